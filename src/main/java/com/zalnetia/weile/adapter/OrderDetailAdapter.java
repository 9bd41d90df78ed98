/*
 * Binds the goods lines of one order in an order detail screen. The context must be a
 * SpecialFragmetActivity; what a row shows is decided on every bind from that activity's public
 * state (selectedIndex, selectedGroup, selectedOrder, expanded) and from whether the host is a
 * to-be-shipped detail screen opened from completed orders. Rows can open goods details, a
 * complaint, a comment, an additional comment, a chat with the seller, or one of several refund
 * steps, all by calling back into the activity. Click handlers read their data from view tags set
 * during binding, because the shared holder and current-goods fields are overwritten for each row.
 * Cancel-refund results come back through refundHandler, which finishes the host activity with
 * result 200 when the server accepts the cancellation.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.ReturngoodFail;
import com.zalnetia.weile.activity.ReturngoodSuccess;
import com.zalnetia.weile.activity.SpecialFragmetActivity;
import com.zalnetia.weile.activity.SpecialtyInformationActivity;
import com.zalnetia.weile.activity.ToBeShipOrderDetailActivity;
import com.zalnetia.weile.activity.specialty.SpecialtyApi;
import com.zalnetia.weile.entity.GoodsListEntity;
import com.zalnetia.weile.entity.OrderList;
import com.zalnetia.weile.entity.YDHData;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.RequestCode;

import java.util.HashMap;
import java.util.List;

public class OrderDetailAdapter extends NullSafeBaseAdapter {

    private LayoutInflater inflater;

    /**
     * Points at whichever row was bound last; it is reassigned on every getView call.
     */
    private OrderViewHolder holder;

    private List<GoodsListEntity> goodsList;
    private Context context;
    private SpecialFragmetActivity activity;
    /**
     * Set only when the context is a ToBeShipOrderDetailActivity, and used for the seller name in
     * the header.
     */
    private ToBeShipOrderDetailActivity toBeShipActivity;

    private boolean isToBeShip = false;
    /**
     * True only for a to-be-shipped host whose tag contains "CompletedOrderActivity"; it enables
     * the complaint button.
     */
    private boolean isCompletedOrder = false;

    /**
     * The goods entity of the row being bound; it is overwritten on each bind, so listeners take
     * their goods from tags instead.
     */
    private GoodsListEntity currentGoods;

    /**
     * Stored for later binds; it is copied onto a goods entity only when it is positive and the
     * refund-apply button is set up.
     */
    private double deliveryFee;

    public void setDeliveryFee(double deliveryFee) {
        this.deliveryFee = deliveryFee;
    }

    private class OrderViewHolder {
        public ImageView ivIcon;
        public TextView tvDesc;
        public TextView tvPrice;
        public TextView tvNum;
        public TextView tvTitleContent;
        public TextView tvTotalPrice;
        public TextView tvTotalPriceStyle1;
        public Button btnRefund;
        public LinearLayout llStyle1;
        public TextView tvSubtotal;

        public LinearLayout llBusiness;
        public ImageView ivBusiness;
        public TextView tvBusiness;

        public Button btnComplaints;
        public Button btnDetailed;

        public RelativeLayout rlHead;
        public RelativeLayout rlItem;
        public RelativeLayout rlContent;
        public Button btnAdditionalComment;
    }

    public OrderDetailAdapter(Context context, List<GoodsListEntity> objects) {
        this.context = context;

        // Precondition: every host must be a SpecialFragmetActivity, or this cast throws
        // ClassCastException.
        this.activity = (SpecialFragmetActivity) context;

        // The check is a substring match on the fully qualified class name.
        if (context.getClass().getName().contains(
                "ToBeShipOrderDetailActivity")) {
            this.isToBeShip = true;
            this.toBeShipActivity = (ToBeShipOrderDetailActivity) context;
            if (toBeShipActivity.tag.contains("CompletedOrderActivity")) {
                this.isCompletedOrder = true;
            }
        }
        this.goodsList = objects;
        inflater = LayoutInflater.from(context);

        // Field initializers run before the constructor body, so the map already exists here.
        // Flows 1, 2, 4, 6 and 8 get action labels and 3, 5 and 7 an in-progress label. Any other
        // flow has no entry, so the refund branch of the default layout treats it as unmapped.
        refundFlowLabels.put(1, "取消退款");
        refundFlowLabels.put(2, "查看结果");
        refundFlowLabels.put(4, "去退货");
        refundFlowLabels.put(6, "查看结果");
        refundFlowLabels.put(8, "查看结果");
        refundFlowLabels.put(3, "退款中");
        refundFlowLabels.put(5, "退款中");
        refundFlowLabels.put(7, "退款中");

    }

    @Override
    public int getCount() {
        return goodsList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the goods entity; code that needs the entity must index the
        // list itself.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater
                    .inflate(R.layout.adapter_order_detail, null);
            holder = new OrderViewHolder();
            holder.rlItem = (RelativeLayout) convertView.findViewById(R.id.order_rl_item);
            holder.ivIcon = (ImageView) convertView
                    .findViewById(R.id.iv_icon_special);
            holder.tvDesc = (TextView) convertView.findViewById(R.id.tv_desc);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
            holder.tvNum = (TextView) convertView.findViewById(R.id.tv_num);
            holder.rlHead = (RelativeLayout) convertView.findViewById(R.id.rl_head);
            holder.llStyle1 = (LinearLayout) convertView.findViewById(R.id.ll_style1);
            holder.tvTitleContent = (TextView) convertView.findViewById(R.id.tv_title_contetn);
            holder.tvSubtotal = (TextView) convertView.findViewById(R.id.tv_xj);
            holder.tvTotalPriceStyle1 = (TextView) convertView
                    .findViewById(R.id.tv_total_price_style1);//显性价格
            holder.tvTotalPrice = (TextView) convertView.findViewById(R.id.tv_total_price);
            holder.llBusiness = (LinearLayout) convertView.findViewById(R.id.ll_bussiness);
            holder.ivBusiness = (ImageView) convertView.findViewById(R.id.iv_business);
            holder.tvBusiness = (TextView) convertView.findViewById(R.id.tv_businesstv);
            holder.btnDetailed = (Button) convertView.findViewById(R.id.btn_detailed);
            holder.btnRefund = (Button) convertView.findViewById(R.id.btn_refundment_request);
            holder.rlContent = (RelativeLayout) convertView.findViewById(R.id.rl_relativeLayout);
            holder.btnComplaints = (Button) convertView.findViewById(R.id.btn_complaints);
            holder.btnAdditionalComment = (Button) convertView.findViewById(R.id.btn_additional_comment);

            convertView.setTag(holder);
        } else {
            holder = (OrderViewHolder) convertView.getTag();
        }

        // The position travels in the tag so that the click opens the goods of this row even after
        // the holder is reused.
        holder.rlItem.setTag(position);
        holder.rlItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int index = (Integer) v.getTag();
                Intent intent = new Intent(context, SpecialtyInformationActivity.class);
                // Reorder-to-front and single-top bring an existing details activity forward
                // instead of stacking a new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // The goods id is carried as the intent's MIME type string, so the receiving
                // screen has to read it with getType().
                intent.setType("" + goodsList.get(index).getGid());
                context.startActivity(intent);
            }
        });

        // Every row is tagged with the same selected order, so each complaint button acts on the
        // whole order.
        holder.btnComplaints.setTag(activity.selectedOrder);
        if (isCompletedOrder
                && activity.selectedGroup != 4) {
            holder.btnComplaints.setVisibility(View.VISIBLE);
            holder.btnComplaints.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    OrderList orderList = (OrderList) v.getTag();
                    LogUitl.SystemOut("orderList.getComplaintState()  = " + orderList.getComplaintState());
                    // A complaint state that is empty, "0" or "1" opens a new complaint. Any other
                    // state must be a numeric string, because it is parsed with Integer.parseInt
                    // to open the cancel-complaint flow.
                    if (TextUtils.isEmpty(orderList.getComplaintState())
                            || "1".equals(orderList.getComplaintState())
                            || "0".equals(orderList.getComplaintState()))
                        activity.openComplaint(1, orderList.getOrderId());
                    else
                        activity.openCancelComplaint(orderList.getComplaintId(), Integer.parseInt(orderList.getComplaintState()), 1);
                }
            });
        } else {
            holder.btnComplaints.setVisibility(View.GONE);
        }

        currentGoods = goodsList.get(position);

        String commentStatus = currentGoods.getIsComment();
        boolean isRefunding = false; // 为 true 时跳过下方的默认显示逻辑

        // The four branches below apply only when selectedIndex is 2. A nonzero refund status
        // takes precedence over the comment status.
        if (currentGoods.getRefundStatus() != 0
                && activity.selectedIndex == 2) {
            isRefunding = true;
            holder.tvSubtotal.setVisibility(View.GONE);
            holder.tvTotalPrice.setVisibility(View.GONE);


            holder.btnRefund.setVisibility(View.VISIBLE);
            holder.btnRefund.setTag(currentGoods);
            // The label is fixed to "view result" whatever the flow; only the click dispatch
            // depends on the flow.
            holder.btnRefund.setText("查看结果");
            holder.btnRefund.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    GoodsListEntity goods = (GoodsListEntity) v.getTag();
                    // Flow 1 opens the cancel-refund dialog, which reports back to refundHandler.
                    // Flow 8 opens the success screen. Flows 2 and 6 open the failure screen with
                    // request code 1. Flow 4 opens return confirmation. Any other flow does
                    // nothing.
                    switch (goods.getRefundFlow()) {
                        case 1:
                            activity.showCancelRefundDialog(goods.getOrderItemId(), refundHandler);
                            break;
                        case 2:
                        case 6:
                        case 8:

                            Intent intent =null;
                            if(goods.getRefundFlow() ==8){
                                intent = new Intent(context, ReturngoodSuccess.class);
                                intent.putExtra("GoodsListEntity", goods);
                                context.startActivity(intent);
                            }else{
                                // Started through the activity with startActivityForResult so that
                                // the host receives the failure screen's result under request code
                                // 1.
                                intent = new Intent(context, ReturngoodFail.class);
                                intent.putExtra("GoodsListEntity", goods);
                                ((SpecialFragmetActivity) context).startActivityForResult(intent, 1);
                            }

                            break;

                        case 4:
                            activity.openReturnApplyAffirm((GoodsListEntity) v.getTag());
                            break;
                        default:
                            break;
                    }
                }
            });

        } else if ("2".equals(commentStatus)
                && activity.selectedIndex == 2) {
            // Comment status "2" leaves isRefunding false, so the default layout block further
            // down also runs for this row.
            isRefunding = false;
            holder.tvSubtotal.setVisibility(View.VISIBLE);
            holder.tvTotalPrice.setVisibility(View.VISIBLE);


        } else if ("0".equals(commentStatus)
                && activity.selectedIndex == 2) {
            // Comment status "0" shows the comment button. It opens the comment screen for the
            // selected order at this row's position, captured when the listener is created.
            isRefunding = true;
            // The price string is parsed and shown with two decimals, so "12.5" becomes "¥12.50";
            // a non-numeric price throws NumberFormatException.
            holder.tvPrice.setText("¥"
                    + String.format("%.2f", Double.valueOf(currentGoods.getPrice()))); // 价格
            holder.tvNum.setText(" x" + currentGoods.getNum()); // 数量

            holder.btnDetailed.setVisibility(View.VISIBLE);
            holder.tvSubtotal.setVisibility(View.GONE);
            holder.tvTotalPrice.setVisibility(View.GONE);

            holder.btnDetailed.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    activity.openComment(activity.selectedOrder, position);
                }

            });

        } else if ("1".equals(commentStatus)
                && activity.selectedIndex == 2) {
            // Comment status "1" shows the additional-comment button. In group 4, isRefunding
            // stays false, so the default block runs and hides that button again.
            if (activity.selectedGroup == 4)
                isRefunding = false;
            else
                isRefunding = true;
            holder.tvPrice.setText("¥"
                    + String.format("%.2f", Double.valueOf(currentGoods.getPrice()))); // 价格
            holder.tvNum.setText(" x" + currentGoods.getNum()); // 数量

            holder.btnDetailed.setVisibility(View.GONE);
            holder.tvSubtotal.setVisibility(View.GONE);
            holder.tvTotalPrice.setVisibility(View.GONE);
            holder.btnAdditionalComment.setVisibility(View.VISIBLE);
            holder.btnAdditionalComment.setTag(goodsList.get(position));
            holder.btnAdditionalComment.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    activity.openAdditionalComments((GoodsListEntity) v.getTag());

                }

            });

        }

        Drawable drawable;

        // An empty or null uuid shows the gray contact icon and gray text; any other value shows
        // the online icon in red.
        if (TextUtils.isEmpty(goodsList.get(position).uuid)) {
            drawable = context.getResources().getDrawable(
                    R.drawable.icon_tec_contact_gray2x);
            holder.tvBusiness.setTextColor(context.getResources().getColor(
                    R.color.gray));
        } else {
            drawable = context.getResources().getDrawable(
                    R.drawable.icon_tec_contact_online2x);
            holder.tvBusiness.setTextColor(context.getResources().getColor(
                    R.color.red));
        }

        // Bounds are set to the drawable's minimum size; the drawable is then used as an ImageView
        // image.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());

        holder.ivBusiness.setImageDrawable(drawable);

        // The uuid is passed as both chat arguments, and it is passed even when empty.
        holder.llBusiness.setTag(goodsList.get(position).uuid);
        holder.llBusiness.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String uuid = (String) v.getTag();
                LogUitl.SystemOut("uuuid = " + uuid);
                SpecialtyApi.getInstance().openChat(context, uuid, uuid);
            }

        });

        // Only the first row shows the header, so the seller name appears once per order. It is
        // filled in only on a to-be-shipped host.
        if (position == 0) {
            if (isToBeShip && toBeShipActivity != null)
                holder.tvTitleContent.setText(toBeShipActivity.selectedOrder
                        .getSellerName());
            holder.rlHead.setVisibility(View.VISIBLE);
        } else
            holder.rlHead.setVisibility(View.GONE);

        holder.tvTotalPrice.setText("¥"
                + String.format("%.2f", Double.valueOf(currentGoods.getTotlePrice()))); // 总价
        ImageLoaderHelper.displayImageWithPlaceholder(currentGoods.getIcon(),
                holder.ivIcon, R.drawable.non_pic_defaults2);
        holder.tvDesc.setText(currentGoods.getDesc());
        // Default layout: group 4 and selectedIndex 0 or 2 show labeled price and quantity (for
        // example "价格: ¥12.50" and "数量:3") with subtotal and total. Every other tab uses the
        // style1 layout, with the total on the right and the refund controls.
        if (!isRefunding) {
            holder.btnRefund.setVisibility(View.GONE);
            if (activity.selectedGroup == 4) {
                holder.btnAdditionalComment.setVisibility(View.GONE);
                holder.btnDetailed.setVisibility(View.GONE);
                holder.tvSubtotal.setVisibility(View.VISIBLE);
                holder.tvTotalPrice.setVisibility(View.VISIBLE);
                holder.tvPrice.setText("价格: ¥"
                        + String.format("%.2f", Double.valueOf(currentGoods.getPrice()))); // 价格
                holder.tvNum.setText("数量:" + currentGoods.getNum()); // 数量
            } else if (activity.selectedIndex == 0
                    || activity.selectedIndex == 2) {

                holder.btnDetailed.setVisibility(View.GONE);
                holder.tvSubtotal.setVisibility(View.VISIBLE);
                holder.tvTotalPrice.setVisibility(View.VISIBLE);
                holder.tvPrice.setText("价格: ¥"
                        + String.format("%.2f", Double.valueOf(currentGoods.getPrice()))); // 价格
                holder.tvNum.setText("数量:" + currentGoods.getNum()); // 数量

            } else {
                holder.btnDetailed.setVisibility(View.GONE);
                holder.tvSubtotal.setVisibility(View.GONE);
                holder.tvTotalPrice.setVisibility(View.GONE);
                holder.llStyle1.setVisibility(View.VISIBLE);

                holder.tvTotalPriceStyle1.setText("¥"
                        + String.format("%.2f", Double.valueOf(currentGoods.getTotlePrice()))); // 总价
                // This path shows the unformatted price string, so "12.5" appears as "¥12.5 x".
                holder.tvPrice.setText("¥" + currentGoods.getPrice() + " x"); // 价格
                holder.tvNum.setText(currentGoods.getNum()); // 数量

                int refundFlow = currentGoods.getRefundFlow();
                // The button is shown only for a mapped flow with a nonzero refund status. With
                // flow 3 and status 0, for example, the row falls to the refund-apply branch
                // instead.
                if (refundFlowLabels.containsKey(refundFlow)
                        && currentGoods.getRefundStatus() != 0) {

                    holder.btnRefund.setVisibility(View.VISIBLE);
                    holder.btnRefund.setText(refundFlowLabels.get(refundFlow));
                    holder.btnRefund.setTag(currentGoods);

                    // In-progress flows 3, 5 and 7 hide the button and switch back to the subtotal
                    // layout; the label set above is never seen.
                    if ((refundFlow == 3 || refundFlow == 7 || refundFlow == 5)) {
                        holder.tvPrice.setText("价格：¥" + currentGoods.getPrice() + " 数量：");
                        holder.btnRefund.setVisibility(View.GONE);
                        holder.tvSubtotal.setVisibility(View.VISIBLE);
                        holder.llStyle1.setVisibility(View.GONE);
                        holder.tvTotalPrice.setVisibility(View.VISIBLE);
                    } else {
                        holder.btnRefund.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                GoodsListEntity goods = (GoodsListEntity) v.getTag();
                                switch (goods.getRefundFlow()) {
                                    case 1:
                                        activity.showCancelRefundDialog(goods.getOrderItemId(), refundHandler);
                                        break;
                                    case 2:
                                    case 6:
                                    case 8:
                                        Intent intent =null;
                                        if(goods.getRefundFlow()==8){
                                            intent = new Intent(context, ReturngoodSuccess.class);
                                            intent.putExtra("GoodsListEntity", goods);
                                            context.startActivity(intent);
                                        }else{
                                            intent = new Intent(context, ReturngoodFail.class);
                                            intent.putExtra("GoodsListEntity", goods);
                                            ((SpecialFragmetActivity) context).startActivityForResult(intent, 1);
                                        }
                                        break;

                                    case 4:
                                        activity.openReturnApplyAffirm((GoodsListEntity) v.getTag());
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                    }

                } else {
                    // An unmapped flow with a nonzero status ends with no refund button. Only
                    // status 0 offers the refund/return application.
                    holder.btnRefund.setVisibility(View.GONE);

                    if (currentGoods.getRefundStatus() == 0) {
                        holder.btnRefund.setVisibility(View.VISIBLE);
                        holder.btnRefund.setText("退款/退货");

                        // Copied onto the entity so that the fee travels with the goods into the
                        // refund application.
                        if (deliveryFee > 0)
                            currentGoods.deliverFee = deliveryFee;
                        holder.btnRefund.setTag(currentGoods);
                        holder.btnRefund.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                GoodsListEntity goods = (GoodsListEntity) v.getTag();
                                activity.openRefundApply(goods);
                            }
                        });
                    }
                }
            }
        }
        // The activity's expanded flag hides the content area of every row together.
        if (activity.expanded) {
            holder.rlContent.setVisibility(View.GONE);
        } else {
            holder.rlContent.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    private String[] refundLabels = {"取消退款", "退款失败......",
            "退款中,请等待查收......", "退款问题,请及时处理......",
            "退款中,请等待查收......", "退款失败......", "退款中,请等待查收......", "退款成功"};
    private HashMap<Integer, String> refundFlowLabels = new HashMap<Integer, String>();

    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * builds the adapter. Message codes other than the two looked up from RequestCode are ignored.
     */
    private Handler refundHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == RequestCode.getName("NetworkAnomaly")) {
                Toast.makeText(context, "网络错误，请求失败", Toast.LENGTH_LONG).show();
            } else if (msg.what == RequestCode
                    .getName("CancelRefundOrderSuccess")) {
                // For the success code, msg.obj must be a YDHData. A result code of 0 closes the
                // host with result 200; any other code shows the server's message.
                YDHData resultData = (YDHData) msg.obj;
                if (resultData.getResultCode() == 0) {
                    activity.setResult(200);
                    activity.finish();
                } else {
                    Toast.makeText(context, resultData.getMsg(), Toast.LENGTH_LONG)
                            .show();
                }
            }

        }
    };


}
