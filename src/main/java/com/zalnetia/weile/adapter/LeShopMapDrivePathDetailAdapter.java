/*
 * Binds a list of driving-route steps to list rows, one step per row, each showing an action line
 * and a distance in metres. Rows are recycled through a holder kept as the view's tag, so the two
 * text views are looked up once per inflated row and every bind has to overwrite both texts.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.route.DriveStep;
import com.zalnetia.weile.R;

import java.util.List;

public class LeShopMapDrivePathDetailAdapter  extends BaseAdapter {
	 private LayoutInflater inflater;
	 private List<DriveStep> list_driveStep;

	 public LeShopMapDrivePathDetailAdapter(Context context, List<DriveStep> list_driveStep) {
		 this.list_driveStep = list_driveStep;
		 inflater = LayoutInflater.from(context);
	 }

	 public int getCount() {
	        return list_driveStep.size();
	 }
	 public Object getItem(int position) {
	        return list_driveStep.get(position);
	 }
	    
	 public long getItemId(int position) {
	    	return position;
	 }
	    
	 /**
	  * Builds the action line from the step's action and road. An empty or null road switches to
	  * the unnamed-road wording, and an empty or null action drops the action prefix. For example,
	  * action "A", road "R" and distance 120 give "A进入R" and "120米".
	  */
	 public View getView( int position,View convertView, ViewGroup parent) {
		 DriveStep driveStep = list_driveStep.get(position);
		 ViewHolder viewHolder;

		  if (convertView == null) {
			   // Inflated with a null root, so layout parameters from a parent are not applied to
			   // the row's root.
			   convertView = inflater.inflate(R.layout.adapter_le_shop_map_drive_path_detail,null);
			   viewHolder = new ViewHolder();
			   viewHolder.tv_action = (TextView) convertView.findViewById(R.id.tv_action);
			   viewHolder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
			   convertView.setTag(viewHolder);
		 } else {
			   // A recycled row already holds its holder, so no lookups are repeated.
			   viewHolder = (ViewHolder) convertView.getTag();
		 }
		 
		 // A step whose distance is zero or less gets empty text, so a recycled row does not keep
		 // the step it held before.
		 if(driveStep.getDistance() > 0) {
			 // Comparing against "" with equalsIgnoreCase is an emptiness test, because case does
			 // not matter for an empty string.
			 if(driveStep.getRoad()!=null && !"".equalsIgnoreCase(driveStep.getRoad())) {
				 if(driveStep.getAction()!=null && !"".equalsIgnoreCase(driveStep.getAction()))
					 viewHolder.tv_action.setText(driveStep.getAction()+"进入"+driveStep.getRoad());
				 else
					 viewHolder.tv_action.setText("进入"+driveStep.getRoad());	 
				 viewHolder.tv_distance.setText(driveStep.getDistance() + "米");
			 }
		 	 else{
		 		 if(driveStep.getAction()!=null && !"".equalsIgnoreCase(driveStep.getAction())) {
		 			 viewHolder.tv_action.setText(driveStep.getAction()+"进入无名道路");
					 viewHolder.tv_distance.setText(driveStep.getDistance() + "米");
		 		 }else {
		 			 viewHolder.tv_action.setText("进入无名道路");
					 viewHolder.tv_distance.setText(driveStep.getDistance() + "米");
		 		 }
		 	 }
		 } else {
			 viewHolder.tv_action.setText("");
			 viewHolder.tv_distance.setText("");
		 }
		 return convertView;
	 }

	 private class ViewHolder {
		  public TextView    tv_action;
		  public TextView    tv_distance;
	 }

}
