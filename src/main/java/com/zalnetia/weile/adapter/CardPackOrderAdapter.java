/*
 * Drives the card-pack order list: each row shows an order's merchant, card, unit price and
 * quantity, total, creation time and a state label, and depending on state offers cancel and pay
 * buttons. Tapping the title opens the order detail for a result, cancel opens a reason dialog
 * whose confirmation sends a cancel request that reports back through the handler supplied by the
 * caller, and pay builds a purchase description and opens the payment screen. The row's order, or
 * its order id, is stored as a tag on the tapped view so each listener reads the current row's
 * data even after the row is recycled.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.CardPack_Order_detail;
import com.zalnetia.weile.activity.CardPack_pay;
import com.zalnetia.weile.entity.CardCombo;
import com.zalnetia.weile.entity.CardPackBuyEntity;
import com.zalnetia.weile.entity.CardPackOrderEntity;
import com.zalnetia.weile.utils.CardPackRequestUtil;
import com.zalnetia.weile.utils.CommonTool;
import com.zalnetia.weile.utils.SafetyUitl;
import com.zalnetia.weile.utils.StringUtils;
import com.zalnetia.weile.view.CardPackConsumeDialog;
import com.zalnetia.weile.view.CardView;

import java.util.ArrayList;

public class CardPackOrderAdapter extends BaseListAdapter implements ListAdapter {
    private Context context;
    /**
     * Receives the outcome of cancel requests; it is only passed on to CardPackRequestUtil, never
     * read here.
     */
    private Handler handler;
    private ArrayList<CardPackOrderEntity> orders;
    /**
     * Passed through unchanged to the detail screen as the "orderState" extra; it does not affect
     * how rows are drawn.
     */
    private int orderState = 0;

    public CardPackOrderAdapter(Context context, ArrayList<CardPackOrderEntity> orders, Handler handler, int orderState) {
        this.context = context;
        this.orders = orders;
        this.handler = handler;
        this.orderState = orderState;
    }

    /**
     * Casts the context to FragmentActivity, so this adapter must be created with such an
     * activity; the result for request code 0 arrives in that activity's onActivityResult.
     */
    public void openOrderDetail(CardPackOrderEntity order) {
        Intent intent = new Intent(context, CardPack_Order_detail.class);
        intent.putExtra("state", order.getState());
        // The order goes in as an extra, which requires CardPackOrderEntity to be Serializable or
        // Parcelable.
        intent.putExtra("order", order);
        intent.putExtra("orderState", orderState);
        ((FragmentActivity) (context)).startActivityForResult(intent, 0);
    }

    @Override
    public int getCount() {
        return orders.size();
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
        OrderViewHolder holder = null;
        final CardPackOrderEntity order = orders.get(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.cardpack_order_list_item, null);
            holder = new OrderViewHolder();

            holder.titleLayout = (LinearLayout) convertView.findViewById(R.id.rl_title);

            holder.shopName = (TextView) convertView.findViewById(R.id.tv_shopName);
            holder.price = (TextView) convertView.findViewById(R.id.tv_price);

            holder.ticketImage = (ImageView) convertView.findViewById(R.id.iv_ticket_image);
            holder.cardImage = (CardView) convertView.findViewById(R.id.iv_card_image);

            holder.cardName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.normalPrice = (TextView) convertView.findViewById(R.id.tv_price_normal);
            holder.priceAndCount = (TextView) convertView.findViewById(R.id.tv_priceAndCount);
            holder.cancelButton = (Button) convertView.findViewById(R.id.btn_canel);
            holder.payButton = (Button) convertView.findViewById(R.id.btn_pay);

            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            holder.hintView = (TextView) convertView.findViewById(R.id.tv_hint);
            holder.stateView = (TextView) convertView.findViewById(R.id.tv_state);
            holder.countView = (TextView) convertView.findViewById(R.id.num_tv);

            convertView.setTag(holder);
        } else {
            holder = (OrderViewHolder) convertView.getTag();
        }

        holder.shopName.setText(order.getMerchantName());
        // The total is computed by StringUtils.multiply from the unit-price string and the
        // quantity turned into a string.
        String price = StringUtils.multiply(order.getPrice(), order.getQuantity() + "");
        holder.price.setText("总计：¥ " + price);

        holder.cardName.setText(order.getCardName());
        holder.priceAndCount.setText("¥" + order.getPrice() + "x" + order.getQuantity());

        holder.countView.setText("共" + order.getQuantity() + "件商品");

        // States 1, 3 and 4 all read as in trade, 2 as cancelled and 5 as completed; any other
        // value sets no text.
        if (order.getState() == 1) {
            holder.stateView.setText("交易中");
        } else if (order.getState() == 2) {
            holder.stateView.setText("已取消交易");
        } else if (order.getState() == 3) {
            holder.stateView.setText("交易中");
        } else if (order.getState() == 4) {
            holder.stateView.setText("交易中");
        } else if (order.getState() == 5) {
            holder.stateView.setText("交易完成");

        }

        // Source 5 rows are shown as a recharge with no hint, source 4 rows show a face-value hint
        // and an amount from StringUtils.getAmout, and every other source shows the card value
        // with an empty but visible hint.
        if (order.getSource() == 4 || order.getSource() == 5) {
            if (order.getSource() == 5) {
                holder.hintView.setVisibility(View.GONE);
                holder.normalPrice.setText("充值");
                holder.payButton.setText("去充值");
            } else {
                holder.payButton.setText("去付款");
                holder.hintView.setVisibility(View.VISIBLE);
                holder.hintView.setText("面值");
                holder.normalPrice.setText("¥" + StringUtils.getAmout(order.getAmount()));
            }

        } else {
            holder.payButton.setText("去付款");
            holder.hintView.setVisibility(View.VISIBLE);
            holder.hintView.setText("");
            holder.normalPrice.setText("¥" + order.getCardValue());
        }

        // The cancel button carries only the order id; its listener reads it back from the tag.
        holder.cancelButton.setTag(order.getOrderId());
        // An empty create time clears the time view.
        CommonTool.setTextViewContent(holder.timeView, order.getCreateTime());

        // Completed orders hide both buttons; every other state shows them and rebinds their
        // listeners.
        if (order.getState() == 5) {
            holder.cancelButton.setVisibility(View.GONE);
            holder.payButton.setVisibility(View.GONE);
        } else {
            holder.cancelButton.setVisibility(View.VISIBLE);
            holder.payButton.setVisibility(View.VISIBLE);
            holder.cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String id = (String) v.getTag();
                    // Opens the reason dialog with request code 905 and hands it this row's order
                    // id.
                    new CancelOrderDialog(context, 905).setOrderId(id);
                }
            });
            // The pay button carries the whole order so the click handler can build its extras
            // from it.
            holder.payButton.setTag(order);
            holder.payButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    CardPackOrderEntity order = (CardPackOrderEntity) v.getTag();
                    if (order != null) {
                        Intent intent = new Intent();
                        CardPackBuyEntity data = null;
                        CardCombo card = null;

                        // Source 5 orders are described by a CardCombo, others by a
                        // CardPackBuyEntity; exactly one of card and data ends up non-null.
                        if (order.getSource() == 5) {//套餐
                            card = new CardCombo();
                            // The price string is parsed and multiplied by 1000 before being
                            // stored: "1.5" becomes 1500.0 and is stored as "1500.0"; a
                            // non-numeric price throws NumberFormatException.
                            card.setPrice(Double.parseDouble(order.getPrice()) * 1000 + "");
                            card.setComboName(order.getComboName());
                            card.setComboId(order.getCardId());
                        } else {

                            data = new CardPackBuyEntity();
                            data.setTitle(order.getMerchantName());
                            data.setCardName(order.getCardName());
                            data.setNormalPrice(order.getCardValue());
                            data.setPrice(order.getPrice());
                            data.setCount(order.getQuantity());

                            String price = StringUtils.multiply(order.getPrice(), order.getQuantity() + "");
                            String svalue = StringUtils.multiply(order.getCardValue(), order.getQuantity() + "");

                            data.setTotlePrice(price + "");
                            // The discount is StringUtils.subtract of the total card value and the
                            // total price, both scaled by quantity.
                            data.setYouhuiPrice(StringUtils.subtract(svalue, price) + "");
                            data.setCardUseNum(order.getAmount());
                        }

                        // State 3 opens the payment screen with extra fields, "defult" set to 3
                        // and the already paid amount taken from sysPrice; state 1 opens the same
                        // screen without them.
                        if (order.getState() == 3) {
                            intent.setClass(context, CardPack_pay.class);
                            // REORDER_TO_FRONT brings an existing payment activity in the task to
                            // the front instead of stacking a new one.
                            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            intent.putExtra("orderId", order.getOrderId());
                            intent.putExtra("order", order);
                            intent.putExtra("defult", 3);
                            intent.putExtra("alreadyPayLebi", order.getSysPrice());
                            intent.putExtra("vouchersId", order.getVouchersId()); // 代金券id
                            intent.putExtra("vouchersMoney", order.getVouchersMoney());//代金券面值
                            intent.putExtra("vouchersName", order.getVouchersName());


                            if ((order.getSource() == 5) && card != null) {
                                intent.putExtra("combo", card);
                            } else if (data != null) {
                                intent.putExtra("data", data);
                            }
                        } else if (order.getState() == 1) { // 去支付
                            intent.setClass(context, CardPack_pay.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            intent.putExtra("orderId", order.getOrderId());
                            intent.putExtra("order", order);
                            intent.putExtra("vouchersId", order.getVouchersId()); // 代金券id
                            intent.putExtra("vouchersMoney", order.getVouchersMoney());//代金券面值
                            intent.putExtra("vouchersName", order.getVouchersName());
                            if ((order.getSource() == 5) && card != null) {
                                intent.putExtra("combo", card);
                            } else if (data != null) {
                                intent.putExtra("data", data);
                            }
                        }


                        // These extras are added for every state, even when no target class was
                        // set.
                        intent.putExtra("orderType", order.getSource());
                        // The order type is converted with SafetyUitl.tryInt before being sent as
                        // "cartType".
                        intent.putExtra("cartType", SafetyUitl.tryInt(order.getType()));
                        intent.putExtra("shopname", order.getMerchantName());
                        // Only states 1 and 3 set a target class; for any other state the intent
                        // has no component and nothing is started.
                        if (intent.getComponent() != null) {
                            context.startActivity(intent);
                        }
                    }
                }
            });
        }

        // The title is rebound for every state, including completed orders, so the detail screen
        // is always reachable.
        holder.titleLayout.setTag(order);
        holder.titleLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.getTag() != null) {
                    CardPackOrderEntity order = (CardPackOrderEntity) v.getTag();
                    openOrderDetail(order);

                }
            }
        });

        // Sources 4 and 5 show a member-card background and source 1 a voucher background; other
        // sources leave both image views as they were.
        if (order.getSource() == 4 || order.getSource() == 5) {
            holder.cardImage.setVisibility(View.VISIBLE);
            holder.ticketImage.setVisibility(View.GONE);
            holder.cardImage.setImageResource(R.drawable.huiyuancard_bg);
        } else {
            if (order.getSource() == 1) {
                holder.cardImage.setVisibility(View.VISIBLE);
                holder.ticketImage.setVisibility(View.GONE);
                holder.cardImage.setImageResource(R.drawable.daijinticket_bg);
            }
        }

        return convertView;
    }

    /**
     * Confirmation dialog for cancelling an order; its cancel callback does nothing.
     */
    class CancelOrderDialog extends CardPackConsumeDialog {

        public CancelOrderDialog(Context context, int requestcode) {
            super(context, requestcode);
        }

        @Override
        public void cancelMethod() {

        }

        @Override
        public boolean okMethod(String reason, int count) {

            if (!TextUtils.isEmpty(reason)) {
                // 取消订单
                CardPackRequestUtil.cancalMerchantCardOrder(reason, handler);
            } else {
                Toast.makeText(context, "取消订单失败", Toast.LENGTH_SHORT).show();

            }
            return true;
        }
    }

    /**
     * Caches one order row's child views, found once when the row is inflated.
     */
    private class OrderViewHolder {
        LinearLayout titleLayout;
        TextView shopName;
        TextView price; //总价
        ImageView ticketImage;
        CardView cardImage;
        TextView cardName;
        TextView normalPrice; // 卡片原价
        TextView priceAndCount; // 单价*数量
        TextView timeView; // 时间
        TextView hintView; // 提示
        TextView stateView; // 状态
        TextView countView;

        Button cancelButton;
        Button payButton;
    }

}
