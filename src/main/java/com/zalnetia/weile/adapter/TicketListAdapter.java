/*
 * Binds vouchers or coupons to list rows, showing image, name, grouped ticket id, price, expiry
 * date and a status-dependent badge or days-remaining label. The page type passed in picks the row
 * background. Tapping the QR icon disables it, builds a Base64 code from the ticket id and a code
 * type, and shows a dialog whose dismissal enables the icon again. Tapping the row opens the
 * ticket detail screen with the ticket read from the row's tag.
 */
package com.zalnetia.weile.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.CardPack_TicketDetail;
import com.zalnetia.weile.entity.TicketEntity;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.utils.Base64;
import com.zalnetia.weile.utils.CardPackRequestUtil;
import com.zalnetia.weile.utils.DateUtil;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.view.DaijinView;

import java.util.ArrayList;

public class TicketListAdapter extends NullSafeBaseAdapter {
    private Context context;
    //当前页面 0代表代金券页面   1代表优惠券页面
    private int type;
    /**
     * Must be non-null for getCount and getView.
     */
    private ArrayList<TicketEntity> tickets;

    /**
     * Only swaps the list; callers must call notifyDataSetChanged afterwards for the list to
     * redraw.
     */
    public void setTickets(ArrayList<TicketEntity> tickets) {
        this.tickets = tickets;
    }

    public TicketListAdapter(Context context, ArrayList<TicketEntity> tickets, int type) {
        this.context = context;
        this.tickets = tickets;
        this.type = type;
    }

    @Override
    public int getCount() {
        return tickets.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the TicketEntity.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TicketEntity ticket = tickets.get(position);
        TicketViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.cardpack_ticket_listitem, null);
            holder = new TicketViewHolder();
            holder.rlBackground = (RelativeLayout) convertView.findViewById(R.id.rl_background);
            holder.shopImage = (ImageView) convertView.findViewById(R.id.shop_image);
            holder.shopName = (TextView) convertView.findViewById(R.id.shop_name);
            holder.cardId = (TextView) convertView.findViewById(R.id.card_id);
            holder.price = (TextView) convertView.findViewById(R.id.price);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.residue = (TextView) convertView.findViewById(R.id.residue);
            holder.statusIcon = (ImageView) convertView.findViewById(R.id.iv_status);
            holder.ticketBg = (ImageView) convertView.findViewById(R.id.ticket_bg);
            holder.daijinView = (DaijinView) convertView.findViewById(R.id.daijin_bg);
            holder.qrCodeIcon = (ImageView) convertView.findViewById(R.id.iv_twodimensioncode);

            convertView.setTag(holder);
        } else {
            holder = (TicketViewHolder) convertView.getTag();
        }

        // Fields are set only when non-empty, so an empty value leaves the recycled row's previous
        // text or image.
        if (!TextUtils.isEmpty(ticket.getImage())) {
            ImageLoaderHelper.displayImageWithPlaceholder(ticket.getImage(), holder.shopImage, R.drawable.icon_shop_default2);
        }

        if (!TextUtils.isEmpty(ticket.getTicketName())) {
            holder.shopName.setText(ticket.getTicketName());
        }

        if (!TextUtils.isEmpty(ticket.getTicketId())) {
            // Passes the ticket id and 4 to blankString, which the call names as grouping the id
            // for display.
            String str = CardPackRequestUtil.blankString(ticket.getTicketId(), 4);
            holder.cardId.setText("" + str);
        }

        if (!TextUtils.isEmpty(ticket.getPrice())) {
            holder.price.setText(ticket.getPrice());
        }

        if (!TextUtils.isEmpty(ticket.getExpireTime())) {
            // Reduces a "yyyy-MM-dd HH:mm:ss" timestamp to "yyyy-MM-dd". When conversion returns
            // null the raw expiry string is shown instead.
            String timeStr = DateUtil.changeTimeFormat("yyyy-MM-dd HH:mm:ss", ticket.getExpireTime(), "yyyy-MM-dd");
            if (timeStr != null) {
                holder.time.setText("" + timeStr);
            } else {
                holder.time.setText("" + ticket.getExpireTime());
            }
        }

        // Statuses 1 and 2 hide the badge and show days left. Status 3 shows the used badge, and 4
        // or 5 show the failure badge. Any other status changes neither view.
        if (ticket.getStatus() == 1 || ticket.getStatus() == 2) {
            holder.statusIcon.setVisibility(View.GONE);
            //计算截止日期和当前日期的差 结果判断
            if (!TextUtils.isEmpty(ticket.getExpireTime())) {
                // Only a positive day count is shown as a number. Zero and negative counts set the
                // same text through separate branches.
                int residueDay = DateUtil.calculateResidueDay("", ticket.getExpireTime());
                if (residueDay > 0) {
                    holder.residue.setText("" + residueDay + "");
                } else if (residueDay == 0) {
                    holder.residue.setText("");
                } else {
                    holder.residue.setText("");
                }
                holder.residue.setVisibility(View.VISIBLE);
            } else {
                holder.residue.setVisibility(View.GONE);
            }
        } else if (ticket.getStatus() == 3) {
            holder.statusIcon.setVisibility(View.VISIBLE);
            holder.residue.setVisibility(View.GONE);
            holder.statusIcon.setImageResource(R.drawable.tickets_used);
        } else if (ticket.getStatus() == 4 || ticket.getStatus() == 5) {
            holder.statusIcon.setVisibility(View.VISIBLE);
            holder.residue.setVisibility(View.GONE);
            holder.statusIcon.setImageResource(R.drawable.tickets_failure);
        }
        //判断是否是代金券
        if (type == 0) {
            holder.daijinView.setVisibility(View.VISIBLE);
            holder.ticketBg.setVisibility(View.GONE);
        } else {
            holder.ticketBg.setImageResource(R.drawable.tickets_coupon_bg);
            holder.daijinView.setVisibility(View.GONE);
            holder.ticketBg.setVisibility(View.VISIBLE);
        }

        holder.qrCodeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the icon stops repeated taps from opening several dialogs. showQrCode
                // enables it again. A ticketType other than 0 or 1 calls nothing and leaves the
                // icon disabled.
                v.setEnabled(false);
                if (ticket.getTicketType() == 1) {
                    // ticketType 1 maps to code type 1 and ticketType 0 maps to code type 2; no
                    // token is passed.
                    showQrCode((ImageView) v, 1, null, ticket.getTicketId(), ticket.getTicketName());
                } else if (ticket.getTicketType() == 0) {
                    showQrCode((ImageView) v, 2, null, ticket.getTicketId(), ticket.getTicketName());
                }
            }
        });
        // The row listener reads the ticket from the tag instead of the captured variable, so it
        // always uses the ticket bound most recently.
        holder.rlBackground.setTag(ticket);
        holder.rlBackground.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TicketEntity ticket = (TicketEntity) v.getTag();
                if (ticket != null) {
                    Intent intent = new Intent(context, CardPack_TicketDetail.class);
                    intent.putExtra("data", ticket);
                    context.startActivity(intent);
                }
            }
        });
        return convertView;
    }

    /**
     * 显示二维码，对话框关闭后重新启用按钮
     */
    private void showQrCode(final ImageView view, int type, String token, String id, String cardName) {
        String ticketNo = "";
        if (TextUtils.isEmpty(token)) {
            ticketNo = Base64.encode((id + "" + type).getBytes());
        } else {
            ticketNo = Base64.encode((token + "" + id + "" + type).getBytes());
        }

        Dialog dialog = CardPackRequestUtil.createTwodimensioncodeDialog(context, ticketNo, cardName, id);
        // A null dialog means none could be created, so the icon is enabled at once instead of on
        // dismiss.
        if (dialog != null) {
            dialog.show();
            // The listener is set after show(); the dialog closing, however it is closed, enables
            // the icon again.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    view.setEnabled(true);
                }
            });
        } else {
            MyToast.showToast(context, "");
            view.setEnabled(true);
        }
    }

    private class TicketViewHolder {
        RelativeLayout rlBackground;
        ImageView shopImage;
        TextView shopName;
        TextView cardId;
        TextView price;
        TextView time;
        TextView residue;
        ImageView ticketBg;
        DaijinView daijinView;
        ImageView statusIcon;
        ImageView qrCodeIcon;
    }

}
