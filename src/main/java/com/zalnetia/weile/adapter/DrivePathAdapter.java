package com.zalnetia.weile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.services.route.DriveStep;
import com.zalnetia.weile.R;

import java.util.List;

/**
 * 乐商的去商家导行的详细一览的适配器
 *
 */
public class DrivePathAdapter extends NullSafeBaseAdapter {
    /**
     * Steps are shown in list order, one row each.
     */
    private List<DriveStep> steps;
    private LayoutInflater inflater;

    /**
     * 构造函数
     *
     * @param context
     * @param steps
     */
    public DrivePathAdapter(Context context, List<DriveStep> steps) {
        this.steps = steps;
        inflater = LayoutInflater.from(context);
    }

    /**
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {

        return steps.size();
    }

    /**
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {

        return steps.get(position);
    }

    /**
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {

        return position;
    }

    /**
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        DriveStep step = steps.get(position);

        ViewHolder2 holder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_le_shop_map_drive_path_detail, null);
            holder = new ViewHolder2();
            holder.actionView = (TextView) convertView.findViewById(R.id.tv_action);
            holder.distanceView = (TextView) convertView.findViewById(R.id.tv_distance);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder2) convertView.getTag();
        }

        // Text is written only for steps with a positive distance; other rows are cleared. The action text is the optional
        // action, then "进入", then the road. A null or empty road becomes "无名道路", and a null or
        // empty action is left out. For example, action "左转", road "A路" and distance 120 give
        // "左转进入A路" and "120米".
        if (step.getDistance() > 0) {
            // equalsIgnoreCase against "" only tests for an empty string; case does not matter
            // here.
            if (step.getRoad() != null && !"".equalsIgnoreCase(step.getRoad())) {
                if (step.getAction() != null && !"".equalsIgnoreCase(step.getAction())) {
                    holder.actionView.setText(step.getAction() + "进入" + step.getRoad());
                    holder.distanceView.setText(step.getDistance() + "米");
                } else {
                    holder.actionView.setText("进入" + step.getRoad());
                    holder.distanceView.setText(step.getDistance() + "米");
                }
            } else {
                if (step.getAction() != null && !"".equalsIgnoreCase(step.getAction())) {
                    holder.actionView.setText(step.getAction() + "进入无名道路");
                    holder.distanceView.setText(step.getDistance() + "米");
                } else {
                    holder.actionView.setText("进入无名道路");
                    holder.distanceView.setText(step.getDistance() + "米");
                }
            }
        } else {
            holder.actionView.setText("");
            holder.distanceView.setText("");
        }

        return convertView;
    }

    private class ViewHolder2 {
        public TextView actionView;
        public TextView distanceView;
    }
}
