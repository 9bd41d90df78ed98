/*
 * Draws the user's voucher cards in a list. Resource ids, two status stamp bitmaps and two text
 * colors are loaded once in the constructor. getView recycles rows through a holder in the view
 * tag, lets bindItem draw the card face, then fills the name, minimum spend, validity period and a
 * new-voucher badge. Each row opens the voucher detail screen on tap. On long press it posts the
 * voucher to a handler held by MyVouchersActivity, whose static lastVoucherId also decides which
 * row shows the badge.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.MyVouchersActivity;
import com.zalnetia.weile.activity.MyVouchersDetailActivity;
import com.zalnetia.weile.entity.MineVouchersEntity;
import com.zalnetia.weile.utils.StringUtils;

import java.util.ArrayList;

public class VoucherAdapter extends NullSafeBaseAdapter {
    private Context context;
    private ArrayList<MineVouchersEntity> vouchers;

    /**
     * Decoded once and shared by every row's stamp ImageView.
     */
    private Bitmap usedBitmap;
    private Bitmap failBitmap;

    /**
     * ARGB values: opaque white for usable vouchers and opaque gray for the rest.
     */
    private int activeTextColor;
    private int inactiveTextColor;

    private int greenBgRes;
    private int redBgRes;
    private int grayBgRes;
    private int blueBgRes;

    public VoucherAdapter(Context context, ArrayList<MineVouchersEntity> vouchers){
        this.context = context;
        // Runs after context is set, since the bitmaps are decoded through its resources.
        loadResources();
        this.vouchers = vouchers;
    }

    public void loadResources(){
        greenBgRes = R.drawable.ticket_equal_green_bg;
        redBgRes = R.drawable.ticket_equal_red_bg;
        grayBgRes = R.drawable.ticket_equal_gray_bg;
        blueBgRes = R.drawable.ticket_equal_blue_bg;

        usedBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ticket_equal_used);
        failBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ticket_equal_fail);

        activeTextColor = 0xFFFFFFFF;
        inactiveTextColor = 0xFF929292;
    }

    // 状态: 0 失效, 1 可用, 2 已使用; 不可用时统一显示灰色背景和文字
    public void bindItem(MineVouchersEntity current, VoucherViewHolder holder){
        // The amount is turned into a string and passed through StringUtils.getAmout before being
        // shown.
        holder.amountView.setText(""+ StringUtils.getAmout(current.getVoucherRMB()+""));

        // Status 0 shows the failed stamp, 2 the used stamp, and 1 hides the stamp area. Other
        // values leave the stamp as the recycled row last had it.
        switch (current.getStatus()) {
            case 0:
                holder.usedLayout.setVisibility(View.VISIBLE);
                holder.usedIcon.setImageBitmap(failBitmap);
                break;
            case 1:
                holder.usedLayout.setVisibility(View.GONE);
                break;
            case 2:
                holder.usedLayout.setVisibility(View.VISIBLE);
                holder.usedIcon.setImageBitmap(usedBitmap);
                break;
        }

        // Any status other than 1 counts as inactive and gets a gray background and gray text. A
        // used voucher and an expired one therefore differ only in the stamp.
        if(1 == current.getStatus()){
            holder.moneySign.setTextColor(activeTextColor);
            holder.cardTypeView.setTextColor(activeTextColor);
            holder.amountView.setTextColor(activeTextColor);
        } else {
            holder.contentFrame.setBackgroundResource(grayBgRes);
            holder.moneySign.setTextColor(inactiveTextColor);
            holder.cardTypeView.setTextColor(inactiveTextColor);
            holder.amountView.setTextColor(inactiveTextColor);
        }

        // Scope picks the label: 1 general, 2 card, 3 specialty, 4 delivery. Other scopes keep the
        // previous label.
        switch(current.getScope()){
            case 1:
                holder.cardTypeView.setText("全场通用券");
                break;
            case 2:
                holder.cardTypeView.setText("卡券");
                break;
            case 3:
                holder.cardTypeView.setText("特产券");
                break;
            case 4:
                holder.cardTypeView.setText("外送券");
                break;
        }

        // The scope color is applied only for status 1, so inactive cards keep the gray set above.
        // Example: status 1 with scope 2 gets blue, while status 2 with scope 2 stays gray. Scopes
        // 1 and 4 share green, and another scope keeps the recycled background.
        if(1 == current.getStatus()){
            switch(current.getScope()){
                case 1:
                    holder.contentFrame.setBackgroundResource(greenBgRes);
                    break;
                case 2:
                    holder.contentFrame.setBackgroundResource(blueBgRes);
                    break;
                case 3:
                    holder.contentFrame.setBackgroundResource(redBgRes);
                    break;
                case 4:
                    holder.contentFrame.setBackgroundResource(greenBgRes);
                    break;
            }
        }
    }

    @Override
    public int getCount() {
        return vouchers.size();
    }

    @Override
    public Object getItem(int position) {
        return vouchers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MineVouchersEntity voucher = vouchers.get(position);
        VoucherViewHolder holder;
        View view;

        if(convertView == null){
            holder = new VoucherViewHolder();

            view = LayoutInflater.from(context).inflate(R.layout.activity_my_vouchers_item, parent, false);

            holder.contentFrame = (FrameLayout)view.findViewById(R.id.fl_image_content);
            holder.usedIcon = (ImageView)view.findViewById(R.id.iv_ticked_used);
            holder.usedLayout = (LinearLayout)view.findViewById(R.id.ly_ticket_used);

            holder.cardTypeView = (TextView)view.findViewById(R.id.tv_card_type);
            holder.amountView = (TextView)view.findViewById(R.id.tv_favorable_money);
            holder.moneySign = (TextView)view.findViewById(R.id.tv_money_sign);

            holder.nameView = (TextView)view.findViewById(R.id.tv_vouchers_name);
            holder.priceView = (TextView)view.findViewById(R.id.tv_vouchers_price);
            holder.limitTimeView = (TextView)view.findViewById(R.id.tv_limit_time);

            holder.newIcon = (ImageView)view.findViewById(R.id.iv_ticket_new);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (VoucherViewHolder)view.getTag();
        }

        // 长按时把该券交给MyVouchersActivity的Handler处理
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The handler is fetched at press time, not bind time. If get() returns null,
                // obtainMessage throws a NullPointerException.
                Handler handler = MyVouchersActivity.threathHandler.get();
                Message msg = handler.obtainMessage();
                // A what of 1 marks the message, and obj carries this row's voucher to the
                // handler.
                msg.what = 1;
                msg.obj = voucher;
                handler.sendMessage(msg);
                // Returning true consumes the long press, so the click listener does not run on
                // release and the detail screen stays closed.
                return true;
            }
        });

        // Replaced on every bind, so the captured voucher matches the row's current item.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The whole entity travels to the detail screen as the data extra.
                intent.putExtra("data", voucher);
                intent.setClass(context, MyVouchersDetailActivity.class);
                context.startActivity(intent);
            }
        });

        // Passes the same entity as voucher above, fetched again by position.
        bindItem(vouchers.get(position), holder);

        holder.nameView.setText(voucher.getVouchersName());

        // A nonzero limit becomes a minimum-spend line built from the formatted amount. Zero
        // clears the text, so a recycled row shows nothing.
        if (voucher.getUseLimit() != 0) {
            holder.priceView.setText("满" + StringUtils.getAmout(voucher.getUseLimit() + "") + "元使用");
        } else {
            holder.priceView.setText("");
        }

        // Both times must be non-empty. The part before the first space is kept and dashes become
        // dots, so "Y-M-D hh:mm" shows as "Y.M.D", and the two dates are joined by a long dash.
        if(!TextUtils.isEmpty(voucher.getBeginTime())
                && !TextUtils.isEmpty(voucher.getEndTime())) {

            holder.limitTimeView.setText("使用期限:"
                    + voucher.getBeginTime().split(" ")[0].replace("-", ".")
                    + "—"
                    + voucher.getEndTime().split(" ")[0].replace("-", "."));
        } else {
            holder.limitTimeView.setText("");
        }

        // The badge shows only for the voucher whose flow id equals
        // MyVouchersActivity.lastVoucherId. A null flow id throws a NullPointerException here.
        holder.newIcon.setVisibility(
                voucher.getVouchersFlowId().equals(MyVouchersActivity.lastVoucherId)
                ? View.VISIBLE
                : View.GONE);

        return view;
    }

    class VoucherViewHolder {
        FrameLayout contentFrame;
        LinearLayout usedLayout;
        TextView moneySign;
        TextView amountView;
        TextView cardTypeView;
        TextView nameView;
        TextView priceView;
        TextView limitTimeView;
        ImageView usedIcon;
        ImageView newIcon;
    }
}
