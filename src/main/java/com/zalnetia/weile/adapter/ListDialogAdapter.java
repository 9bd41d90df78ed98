/*
 * Renders a list of strings as dialog rows with a view holder kept in each view's tag. The
 * background depends on the row's place among getCount() rows: single, top, center or bottom. The
 * row at selectedPosition gets red text and all others the normal content color. selectedPosition
 * is -1 unless the three-argument constructor supplies one.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnetia.weile.R;

public class ListDialogAdapter extends StringArrayAdapter {
	/**
	 * -1 matches no position, so no row is red unless a selection is passed in.
	 */
	private int selectedPosition = -1;

	public ListDialogAdapter(Context context, int selectedPosition, 
			String... objects) {
		// Runs the shared setup first, then applies the selection, because the this(...) call must
		// come first in a constructor.
		this(context, objects);
		this.selectedPosition = selectedPosition;
	}
	
	public ListDialogAdapter(Context context, String... objects) {
		super(context, objects);
	}
  
    @Override  
    public View getView(int position, View convertView, ViewGroup parent) {  
    	ListDialogViewHolder listDialogViewHolder = null;
		View view;
		if (convertView == null) {
			listDialogViewHolder = new ListDialogViewHolder();
        	view = inflater.inflate(R.layout.listitem_dialog, null);
        	listDialogViewHolder.label = (TextView) view.findViewById(R.id.listitem_dialog_text);

            view.setTag(listDialogViewHolder);
            
        } else {
            view = convertView;
            listDialogViewHolder = (ListDialogViewHolder) view.getTag();
        }
		
        TextView content = (TextView) view.findViewById(R.id.listitem_dialog_text);
        content.setText((CharSequence) getItem(position));
		// A lone row gets the single background. With 3 rows, position 0 is top, 1 is center and 2
		// is bottom.
		if(getCount()==1){
			view.findViewById(R.id.listitem_dialog_text).setBackgroundResource(R.drawable.list_single_selector);
		}else {
			if(position==0){
				view.findViewById(R.id.listitem_dialog_text).setBackgroundResource(R.drawable.list_top_selector);
			}else if(position==getCount()-1){
				view.findViewById(R.id.listitem_dialog_text).setBackgroundResource(R.drawable.list_bottom_selector);
			}else{
				view.findViewById(R.id.listitem_dialog_text).setBackgroundResource(R.drawable.list_center_selector);
			}
		}

		
		// Text color is set in both branches so a reused row that was red before does not keep
		// that color.
		if(selectedPosition == position){
			listDialogViewHolder.label.setTextColor(context.getResources().getColor(R.color.red));
		}else{
			listDialogViewHolder.label.setTextColor(context.getResources().getColor(R.color.text_home_leshop_content));
		}
        
        return view;  
    }  
    
    class ListDialogViewHolder{  
        public TextView label;  
    }  
}
