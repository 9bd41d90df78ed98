/*
 * Lists refunds in the same row layout as card-pack orders, hiding the action buttons and showing
 * the card, refund amount, creation time and refund state. Each refund is treated as one item, and
 * tapping a row's title opens the refund detail screen with that refund.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.CardPack_Order_Refund_Detail;
import com.zalnetia.weile.entity.Refund;
import com.zalnetia.weile.utils.StringUtils;
import com.zalnetia.weile.view.CardView;

import java.util.ArrayList;

public class RefundListAdapter extends BaseListAdapter {
  private Context context;
  private ArrayList<Refund> refunds;

  public RefundListAdapter(Context context, ArrayList<Refund> refunds) {
    this.context = context;
    this.refunds = refunds;
  }

  @Override
  public int getCount() {
    return refunds.size();
  }

  @Override
  public Object getItem(int position) {
    return position;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    RefundViewHolder holder = null;
    final Refund refund = refunds.get(position);

    if (convertView == null) {
      // Reuses the order row layout; some views this adapter does not need are hidden below rather
      // than removed.
      convertView = LayoutInflater.from(context).inflate(R.layout.cardpack_order_list_item, null);
      holder = new RefundViewHolder();

      holder.titleLayout = (LinearLayout) convertView.findViewById(R.id.rl_title);

      holder.shopName = (TextView) convertView.findViewById(R.id.tv_shopName);
      holder.price = (TextView) convertView.findViewById(R.id.tv_price);
      holder.cardImage = (CardView) convertView.findViewById(R.id.iv_card_image);
      holder.ticketImage = (ImageView) convertView.findViewById(R.id.iv_ticket_image);
      holder.cardName = (TextView) convertView.findViewById(R.id.tv_name);
      holder.normalPrice = (TextView) convertView.findViewById(R.id.tv_price_normal);
      holder.priceAndCount = (TextView) convertView.findViewById(R.id.tv_priceAndCount);

      holder.btnLayout = (RelativeLayout) convertView.findViewById(R.id.btn_lay);
      holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
      holder.hintView = (TextView) convertView.findViewById(R.id.tv_hint);
      holder.stateView = (TextView) convertView.findViewById(R.id.tv_state);
      holder.countView = (TextView) convertView.findViewById(R.id.num_tv);

      convertView.setTag(holder);
    } else {
      holder = (RefundViewHolder) convertView.getTag();
    }

    // The button area, the ticket image and the card image's visibility are set on every bind, so
    // recycled rows from any refund look the same.
    holder.btnLayout.setVisibility(View.GONE);
    holder.cardImage.setVisibility(View.VISIBLE);
    holder.ticketImage.setVisibility(View.GONE);
    // Card type 2 uses the voucher background and 5 the member-card background; other types keep
    // whatever image the recycled row had.
    if (refund.getCardType() == 2) {
      holder.cardImage.setImageResource(R.drawable.daijinticket_bg);
    } else if (refund.getCardType() == 5) {
      holder.cardImage.setImageResource(R.drawable.huiyuancard_bg);
    }

    // Amounts go through StringUtils.getAmout before display; quantity is fixed at one in both the
    // unit line and the item count.
    holder.normalPrice.setText("¥ " + StringUtils.getAmout(refund.getCardValue()));
    holder.priceAndCount.setText("¥ " + StringUtils.getAmout(refund.getCardPrice()) + "*1");
    holder.timeView.setText(refund.getCreateTime());
    holder.cardName.setText(refund.getCardName());
    holder.shopName.setText(refund.getMerchantName());
    holder.countView.setText("共1件商品");
    // The total shown is the refund amount, not price times quantity.
    holder.price.setText("¥ " + StringUtils.getAmout(refund.getRefundAmout()));

    // State 1 reads as refunding and 2 as refunded; other values set no text.
    if (refund.getRefundState() == 1) {
      holder.stateView.setText("退款中");
    } else if (refund.getRefundState() == 2) {
      holder.stateView.setText("退款成功");
    }

    // The refund rides on the title's tag so the listener opens the refund bound to the row at tap
    // time.
    holder.titleLayout.setTag(refund);
    holder.titleLayout.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        Refund refund = (Refund) v.getTag();
        if (refund != null) {
          Intent intent = new Intent(context, CardPack_Order_Refund_Detail.class);
          // Putting the refund in the intent requires Refund to be Serializable or Parcelable.
          intent.putExtra("refund", refund);
          context.startActivity(intent);
        }
      }
    });

    return convertView;
  }

  /**
   * Caches the child views of one refund row, including the button area it hides.
   */
  private class RefundViewHolder {
    LinearLayout titleLayout;
    TextView shopName;
    TextView price; //总价
    CardView cardImage;
    ImageView ticketImage;
    TextView cardName;
    TextView normalPrice; // 卡片原价
    TextView priceAndCount; // 单价*数量
    RelativeLayout btnLayout;
    TextView timeView; // 时间
    TextView hintView; // 提示
    TextView stateView; // 状态
    TextView countView;

  }
}
