/*
 * Renders a list of strings as action-sheet rows. Each row reuses its inflated layout through a
 * view holder kept in the view's tag. The row takes a top, middle or bottom background by
 * comparing its position with the caller-set itemCount. Text is always red, and a check icon
 * appears only on selectedPosition. The inflater and context fields are inherited from
 * StringArrayAdapter.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnetia.weile.R;

public class ActionSheetAdapter extends StringArrayAdapter {
	/**
	 * Row that shows the check icon. As an int field it starts at 0, so the first row is checked
	 * until a caller sets another value.
	 */
	public int		selectedPosition;
	/**
	 * Must be set by the caller for the last row to get the bottom background, because nothing
	 * here derives it from the items. Left at 0, no position equals -1, so no row is drawn as
	 * bottom.
	 */
	public int 		itemCount;
	public ActionSheetAdapter(Context context, String... objects) {
		super(context, objects);
	}
	
  
    @Override  
    public View getView(int position, View convertView, ViewGroup parent) {  
    	ActionSheetViewHolder listDialogViewHolder = null;
    	View view;
		if (convertView == null) {
			listDialogViewHolder = new ActionSheetViewHolder();
        	view = inflater.inflate(R.layout.listitem_dialog2, null);
            listDialogViewHolder.label = (TextView) view.findViewById(R.id.listitem_dialog_text);
            listDialogViewHolder.checkIcon = (ImageView) view.findViewById(R.id.iv_select_flag);
            view.setTag(listDialogViewHolder);
            
        } else {
            view = convertView;
            listDialogViewHolder = (ActionSheetViewHolder) view.getTag();
        }
		// Position 0 is tested first, so in a one-row sheet with itemCount 1 the only row gets the
		// top background.
		if(position==0){
			listDialogViewHolder.label.setBackgroundResource(R.drawable.actionsheet_top_selector);
		}else if(position==itemCount-1){
			listDialogViewHolder.label.setBackgroundResource(R.drawable.actionsheet_bottom_selector);
		}else{
			listDialogViewHolder.label.setBackgroundResource(R.drawable.actionsheet_middle_selector);
		}
		
        TextView content = (TextView) view.findViewById(R.id.listitem_dialog_text);
        content.setText((CharSequence) getItem(position)); 
        listDialogViewHolder.label.setTextColor(context.getResources().getColor(R.color.red));
		
		if(selectedPosition==position){
			listDialogViewHolder.checkIcon.setVisibility(View.VISIBLE);
		}else{
			listDialogViewHolder.checkIcon.setVisibility(View.GONE);
		}
        return view;  
    } 
    
    class ActionSheetViewHolder{  
    	private ImageView checkIcon;
        public TextView label;  
    }  
}
