/*
 * Shows a member's commission campaigns as list rows. Each row gets the merchant and campaign
 * names, a level icon and a status button, and opens the campaign detail screen when tapped. Four
 * level icons are decoded once when the adapter is built and shared by all rows. getView recycles
 * rows through a holder in the view tag and hands the icon and button to bindItem, which picks
 * them by the entity's level and open state.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.allpeoplemarketing.ActiveDetail;
import com.zalnetia.weile.entity.MyCommissionEntity;

import java.util.ArrayList;

public class CommissionAdapter2 extends NullSafeBaseAdapter {
    private Context context;
    private ArrayList<MyCommissionEntity> commissions;

    /**
     * Decoded once and set into every row's ImageView, so rows share these bitmaps instead of
     * decoding them on each bind.
     */
    private Bitmap normalBitmap;
    private Bitmap bronzeBitmap;
    private Bitmap silverBitmap;
    private Bitmap goldBitmap;

    public CommissionAdapter2(Context context,
                              ArrayList<MyCommissionEntity> commissions) {
        this.context = context;
        // Must follow the context assignment, because loadBitmaps reads resources through context.
        loadBitmaps();

        this.commissions = commissions;
    }

    /**
     * Public, so calling it again replaces the four shared bitmaps with fresh decodes. Rows
     * already bound keep the older ones until they are bound again.
     */
    public void loadBitmaps(){
        normalBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_marketing_weike_normasmall);
        bronzeBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_marketing_weike_bronzesmall);
        silverBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_marketing_weike_silversmall);
        goldBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_marketing_weike_goldsmall);
    }

    // 根据等级设置图标,根据活动状态设置状态按钮
    public void bindItem(MyCommissionEntity commission, CommissionViewHolder holder) {
        // Levels 1 to 4 map to normal, bronze, silver and gold. Any other level sets nothing, so a
        // recycled row keeps the icon it showed before.
        switch (commission.getLevel()) {
            case 1:
                holder.levelImage.setImageBitmap(normalBitmap);
                break;
            case 2:
                holder.levelImage.setImageBitmap(bronzeBitmap);
                break;
            case 3:
                holder.levelImage.setImageBitmap(silverBitmap);
                break;
            case 4:
                holder.levelImage.setImageBitmap(goldBitmap);
                break;
        }

        // Open state 1 shows in progress, 2 finished and 3 stopped, each with its own text color
        // and outlined background. Other values leave the button as it was last bound.
        switch (commission.getOpenState()) {
            case 1:
                holder.statusButton.setText("进行中");
                holder.statusButton.setTextColor(context.getResources().getColor(R.color.commission_pay));
                holder.statusButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_red_stroke_round_in));
                break;
            case 2:
                holder.statusButton.setText("已结束");
                holder.statusButton.setTextColor(context.getResources().getColor(R.color.lightgray));
                holder.statusButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_red_stroke_round_in_gray));
                break;
            case 3:
                holder.statusButton.setText("已中止");
                holder.statusButton.setTextColor(context.getResources().getColor(R.color.commission_unpay));
                holder.statusButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_red_stroke_round_in_yellow));
                break;
        }
    }

    @Override
    public int getCount() {
        return commissions.size();
    }

    @Override
    public Object getItem(int position) {
        return commissions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Read before the view is resolved; the final local lets the click listener capture this
        // exact entity.
        final MyCommissionEntity commission = commissions.get(position);
        View view;
        CommissionViewHolder holder;

        if(convertView == null){
            holder = new CommissionViewHolder();
            // Passing parent with false applies the parent's layout params to the row without
            // attaching it, since the ListView attaches rows itself.
            view = LayoutInflater.from(context).inflate(R.layout.activity_my_commission_item, parent, false);
            holder.name = (TextView)view.findViewById(R.id.tv_name);
            holder.content = (TextView)view.findViewById(R.id.tv_content);

            holder.statusButton = (Button)view.findViewById(R.id.img_status);
            holder.levelImage = (ImageView)view.findViewById(R.id.img_level);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (CommissionViewHolder) view.getTag();
        }

        // A new listener is set on every bind, so the captured commission matches the row's
        // current item, not the one it held before recycling.
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                // The id is sent as a string extra; an id of 42 becomes "42".
                intent.putExtra("marketingId", ""+commission.getMarketingId());
                intent.setClass(context, ActiveDetail.class);
                context.startActivity(intent);
            }
        });

        holder.name.setText(commission.getMerchantName());
        holder.content.setText(commission.getMarketingName());
        bindItem(commission, holder);
        return view;
    }

    class CommissionViewHolder {
        ImageView levelImage;
        TextView name;
        TextView content;
        Button statusButton;
    }
}
