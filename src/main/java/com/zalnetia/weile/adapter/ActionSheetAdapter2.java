/*
 * Binds each action-sheet option string into a row and picks its background by place, so the top,
 * middle, bottom or lone row each gets its own selector.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.utils.ViewHolder;

import java.util.List;

/**ActionSheet(底部弹出菜单的)选项的适配器**/
public class ActionSheetAdapter2 extends ViewHolderListAdapter<String> {

	public ActionSheetAdapter2(Context context,List<String> items) {
		super(context, items, R.layout.weile_dialog_actionsheet_item);
	}

	@Override
	public void convert(ViewHolder holder, String obj) {
		// 获取TextView
		TextView listitem_dialog_text = (TextView) holder.getView(R.id.listitem_dialog_text);
		
		//设置背景
		if (items.size() > 1) {
			// position is the inherited index of the row being bound; e.g. with three items, rows
			// 0, 1 and 2 get the top, middle and bottom selectors.
			if(position == 0){
				listitem_dialog_text.setBackgroundResource(R.drawable.actionsheet_top_selector);
			}else if(position == items.size()-1){
				listitem_dialog_text.setBackgroundResource(R.drawable.actionsheet_bottom_selector);
			}else{
				listitem_dialog_text.setBackgroundResource(R.drawable.actionsheet_middle_selector);
			}
		}else{
			listitem_dialog_text.setBackgroundResource(R.drawable.actionsheet_single_selector);
		}
		
		listitem_dialog_text.setText(obj);
	}

}
