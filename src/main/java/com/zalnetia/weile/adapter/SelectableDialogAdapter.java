/*
 * Renders a list of strings as dialog rows with a view holder kept in each view's tag. A single
 * row uses the bottom background. With several rows, every row except the last uses the center
 * background and the last uses bottom. selectedPosition is private, starts at -1 and is never
 * changed in this class, so every row gets the normal content color.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnetia.weile.R;

public class SelectableDialogAdapter extends StringArrayAdapter {
	/**
	 * -1 matches no position, and no member of this class assigns it.
	 */
	private int selectedPosition = -1;

	public SelectableDialogAdapter(Context context, String... objects) {
		super(context, objects);
	}
	
  
    @Override  
    public View getView(int position, View convertView, ViewGroup parent) {  
    	SelectableDialogViewHolder listDialogViewHolder = null;
    	View view;
		if (convertView == null) {
			listDialogViewHolder = new SelectableDialogViewHolder();
        	view = inflater.inflate(R.layout.listitem_dialog, null);
        	listDialogViewHolder.label = (TextView) view.findViewById(R.id.listitem_dialog_text);
            view.setTag(listDialogViewHolder);
            
        } else {
            view = convertView;
            listDialogViewHolder = (SelectableDialogViewHolder) view.getTag();
        }
        TextView content = (TextView) view.findViewById(R.id.listitem_dialog_text);
        content.setText((CharSequence) getItem(position));

		// Unlike ListDialogAdapter, no row here ever gets a top or single background: a lone row
		// is drawn as bottom, and position 0 of several is drawn as center.
		if(getCount()==1){
			view.findViewById(R.id.listitem_dialog_text).setBackgroundResource(R.drawable.list_bottom_selector);
		}else{
			if(position==0){
				view.findViewById(R.id.listitem_dialog_text).setBackgroundResource(R.drawable.list_center_selector);
			}else if(position==getCount()-1){
				view.findViewById(R.id.listitem_dialog_text).setBackgroundResource(R.drawable.list_bottom_selector);
			}else{
				view.findViewById(R.id.listitem_dialog_text).setBackgroundResource(R.drawable.list_center_selector);
			}
		}
		// Both branches set a color so a reused row never keeps a color from a previous position.
		if(selectedPosition == position){
			listDialogViewHolder.label.setTextColor(context.getResources().getColor(R.color.red));
		}else{
			listDialogViewHolder.label.setTextColor(context.getResources().getColor(R.color.text_home_leshop_content));
		}
        
        return view;  
    }  
    
    class SelectableDialogViewHolder{  
        public TextView label;  
    }  
}
