/*
 * Lists the tickets in the card pack, styled as vouchers (tag 0) with a DaijinView background or
 * as coupons with an image background. Each row fills in image, name, number, price and expiry
 * date when present, then chooses a status badge or a days-remaining text from the ticket's status
 * code. Tapping a row opens CardPack_TicketDetail with the ticket read from the row view's tag and
 * isBuy set to false. setTickets swaps the backing list, and the adapter does not call
 * notifyDataSetChanged for it.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.CardPack_TicketDetail;
import com.zalnetia.weile.entity.TicketEntity;
import com.zalnetia.weile.net.YdhImageView;
import com.zalnetia.weile.utils.DateUtil;
import com.zalnetia.weile.view.DaijinView;

import java.util.ArrayList;

public class TicketAdapter extends BaseAdapter {


    private Context context;
    private ArrayList<TicketEntity> tickets;
    /**
     * Fixed at construction and applied to every row: 0 gives voucher styling, any other value
     * coupon styling.
     */
    private int tag;// 0:代金券,其它优惠券

    public TicketAdapter(Context context, ArrayList<TicketEntity> tickets, int tag) {
        this.context = context;
        this.tickets = tickets;
        this.tag = tag;
    }

    public ArrayList<TicketEntity> getTickets() {
        return tickets;
    }

    /**
     * Only replaces the reference; the caller has to call notifyDataSetChanged for the list view
     * to show the new tickets.
     */
    public void setTickets(ArrayList<TicketEntity> tickets) {
        this.tickets = tickets;
    }

    @Override
    public int getCount() {
        return tickets.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position rather than the ticket; code that needs the ticket can use
        // getTickets().get(position).
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        TicketEntity ticket = tickets.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.cardpack_ticket_listitem, null);
            holder = new ViewHolder();

            holder.rl_background = (RelativeLayout) convertView.findViewById(R.id.rl_background);
            holder.shop_image = (ImageView) convertView.findViewById(R.id.shop_image);
            holder.shop_name = (TextView) convertView.findViewById(R.id.shop_name);
            holder.card_id = (TextView) convertView.findViewById(R.id.card_id);
            holder.price = (TextView) convertView.findViewById(R.id.price);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.residue = (TextView) convertView.findViewById(R.id.residue);
            holder.iv_status = (ImageView) convertView.findViewById(R.id.iv_status);
            holder.youhui_bg = (ImageView) convertView.findViewById(R.id.ticket_bg);
            holder.daijin_bg = (DaijinView) convertView.findViewById(R.id.daijin_bg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 设置图片
        if (!TextUtils.isEmpty(ticket.getImage())) {
            // Image loading starts only when an image string is present, with icon_shop_default2
            // passed along as the default picture.
            new YdhImageView(holder.shop_image, R.drawable.icon_shop_default2).setImage(ticket.getImage());
        }
        // 优惠券名称
        if (!TextUtils.isEmpty(ticket.getTicketName())) {
            holder.shop_name.setText(ticket.getTicketName());
        }
        if (!TextUtils.isEmpty(ticket.getTicketId())) {
            // Shown as the ticket id after the prefix "NO. : ".
            holder.card_id.setText("NO. : " + ticket.getTicketId());
        }
        if (!TextUtils.isEmpty(ticket.getPrice())) {
            holder.price.setText(ticket.getPrice());
        }
        if (!TextUtils.isEmpty(ticket.getExpireTime())) {

            // Cuts the expiry from "yyyy-MM-dd HH:mm:ss" to its date part; when changeTimeFormat
            // returns null the raw expiry string is shown instead.
            String endTime = DateUtil.changeTimeFormat("yyyy-MM-dd HH:mm:ss", ticket.getExpireTime(), "yyyy-MM-dd");
            if (endTime != null) {
                holder.time.setText("有效期至: " + endTime);
            } else {
                holder.time.setText("有效期至: " + ticket.getExpireTime());
            }
        }

        // 0:未使用，1：已领取未使用(可使用 )
        // 2：即将到期(可使用) 3：已使用（不可使用） 4：已经过期（不可使用） 5：被领取完了 （不可使用）
        if (ticket.getStatus() == 1 || ticket.getStatus() == 2) {
            holder.iv_status.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(ticket.getExpireTime())) {
                int residueTime = DateUtil.calculateResidueDay("yyy-MM-dd HH:mm:ss",
                        ticket.getExpireTime());
                // Zero remaining days shows the expires-today text; any other count, such as 3,
                // shows "还有3天过期".
                if (residueTime != 0) {
                    holder.residue.setText("还有" + residueTime + "天过期");
                } else {
                    holder.residue.setText("今天过期");
                }
                holder.residue.setVisibility(View.VISIBLE);
            } else {
                holder.residue.setVisibility(View.GONE);
            }

        } else if (ticket.getStatus() == 3) {
            holder.iv_status.setVisibility(View.VISIBLE);
            holder.residue.setVisibility(View.GONE);
            holder.iv_status.setImageResource(R.drawable.tickets_used);
        } else if (ticket.getStatus() == 4 || ticket.getStatus() == 5) {
            holder.iv_status.setVisibility(View.VISIBLE);
            holder.residue.setVisibility(View.GONE);
            holder.iv_status.setImageResource(R.drawable.tickets_failure);
        } else {
            holder.iv_status.setVisibility(View.GONE);
            holder.residue.setVisibility(View.GONE);
        }

        // 0:代金券,其它优惠券
        if (tag == 0) {
            holder.daijin_bg.setVisibility(View.VISIBLE);
            holder.youhui_bg.setVisibility(View.GONE);
        } else {
            holder.youhui_bg.setImageResource(R.drawable.tickets_coupon_bg);
            holder.daijin_bg.setVisibility(View.GONE);
            holder.youhui_bg.setVisibility(View.VISIBLE);
        }
        // 实现点击goto详情
        holder.rl_background.setTag(ticket);
        holder.rl_background.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TicketEntity tag_ticket = (TicketEntity) v.getTag();
                if (tag_ticket != null) {
                    Intent intent = new Intent(context, CardPack_TicketDetail.class);
                    // The ticket goes in the "data" extra, and isBuy false marks the detail screen
                    // as opened from the card pack list.
                    intent.putExtra("data", tag_ticket);
                    intent.putExtra("isBuy", false);
                    context.startActivity(intent);
                }
            }
        });

        return convertView;
    }

    /**
     * Cached on the row view through setTag so recycled rows skip the findViewById lookups.
     */
    private class ViewHolder {
        RelativeLayout rl_background;
        // 图片
        ImageView shop_image;
        // 商家名称
        TextView shop_name;
        // ID
        TextView card_id;
        // 面值
        TextView price;
        // 时间
        TextView time;
        // 优惠券剩余
        TextView residue;

        // 状态图片
        ImageView iv_status;
        // 优惠券背景图片
        ImageView youhui_bg;
        // 代金券背景图片
        DaijinView daijin_bg;
    }

}
