/*
 * Shows orders that are in a refund process as an expandable list in which each group is one order
 * and has exactly one child. Both rows are built from the first goods item of the order. The
 * header shows the refund status text and icon, the seller name and the refund amount. The child
 * shows item details and the action buttons that fit the refund flow. A cancel click passes the
 * order item id and this adapter's handler to the host activity. When the server confirms the
 * cancel, the handler removes that order from the activity's orderList and refreshes the list.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.ReturngoodFail;
import com.zalnetia.weile.activity.ReturngoodSuccess;
import com.zalnetia.weile.activity.SpecialFragmetActivity;
import com.zalnetia.weile.entity.GoodsListEntity;
import com.zalnetia.weile.entity.OrderList;
import com.zalnetia.weile.entity.YDHData;
import com.zalnetia.weile.net.YdhImageView;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.RequestCode;

import java.util.HashMap;

/**
 * 退款中 列表
 */
public class RefundmentAdapter extends BaseExpandableListAdapter implements View.OnClickListener {

    /**
     * Used to inflate rows, show toasts and start the refund detail screens.
     */
    private Context context;

    /**
     * Rows are read live from this activity's orderList and never copied here, so changes to that
     * list show only after notifyDataSetChanged.
     */
    private SpecialFragmetActivity completedOrder;

    /**
     * Scratch slot for the holder of the header row being bound; it is overwritten on every
     * getGroupView call.
     */
    private GroupViewHolder groupViewHolder;

    /**
     * Scratch slot for the holder of the detail row being bound; it is overwritten on every
     * getChildView call.
     */
    private ChildViewHolder childViewHolder;

    /**
     * First goods item of the order whose detail row was bound last; it is reassigned on every
     * getChildView call.
     */
    private GoodsListEntity goodsListEntity;

    private LayoutInflater inflater;

    // 退款状态图标
    private static final int refund_01 = R.drawable.icon_order_time_waiting;

    /**
     * The question icon marks failure or problem flows 2, 4 and 6, while the waiting icon covers
     * flows 1, 3, 5 and 7.
     */
    private static final int refund_02 = R.drawable.icon_order_question_waiting;

    /**
     * Used only for flow 8, a finished refund.
     */
    private static final int refund_03 = R.drawable.icon_order_complete;

    /**
     * Maps refundFlow values 1 to 8 to the header status text; any other value looks up null.
     */
    private static HashMap<Integer, String> refundFlowString = new HashMap<Integer, String>();

    /**
     * Seller name of the order whose detail row was bound last; it is copied into the goods entity
     * that the detail screens receive.
     */
    private String SellerName;

    /**
     * Order item id from the most recent cancel click. The handler matches it against orderList
     * when the success message arrives, so a second click before that reply changes which order
     * gets removed.
     */
    private String orderId ;

    private static final String RefundRequestSuccess = "取消退款申请成功";

    private static final String NetworkAnomaly = "网络错误，请求失败";

    /**
     * The context must be a SpecialFragmetActivity, because the cast below throws
     * ClassCastException for any other type.
     */
    public RefundmentAdapter(Context context) {
        this.context = context;
        completedOrder = (SpecialFragmetActivity) context;
        inflater = LayoutInflater.from(context);
    }

    static {
        // Flows 1 and 5 share one text, as do flows 3 and 7.
        refundFlowString.put(1, "商家正在处理中,请耐心等待......");
        refundFlowString.put(2, "退款失败......");
        refundFlowString.put(3, "退款中,请等待查收......");
        refundFlowString.put(4, "退款问题,请及时处理......");
        refundFlowString.put(5, "商家正在处理中,请耐心等待......");
        refundFlowString.put(6, "退货出现问题，请及时处理......");
        refundFlowString.put(7, "退款中,请等待查收......");
        refundFlowString.put(8, "恭喜您！退款成功");
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {

        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // Only the first goods item of an order gets a detail row; later items in its goods list
        // are never shown.
        return 1;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        // childPosition is ignored because each group has a single child.
        return completedOrder.orderList.get(groupPosition).getGoodsList().get(0);
    }

    @Override
    public int getGroupCount() {

        // Reads the activity's list directly, so a removal there must be followed by
        // notifyDataSetChanged.
        return completedOrder.orderList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {

        return completedOrder.orderList.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {

        // The id is the position, so it changes when an earlier order is removed; hasStableIds
        // reports false to match.
        return groupPosition;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {

        return true;
    }

    @Override
    public boolean hasStableIds() {

        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Inflates and caches the child views only for a new row; a recycled row reuses the holder
        // stored in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.refundment_order_title_item, null);
            groupViewHolder = new GroupViewHolder();
            groupViewHolder.tv_refundment_cotent = (TextView) convertView.findViewById(R.id.tv_refundment_cotent);
            groupViewHolder.tv_sellerName = (TextView) convertView.findViewById(R.id.tv_sellerName);
            groupViewHolder.tv_orderTotlePrice = (TextView) convertView.findViewById(R.id.tv_orderTotlePrice);
            groupViewHolder.refund_state_ico = (ImageView) convertView
                    .findViewById(R.id.refund_state_ico);
            convertView.setTag(groupViewHolder);
        }
        else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }
        // The status comes from the first goods item of the order.
        int refundFlow = completedOrder.orderList.get(groupPosition)
                .getGoodsList().get(0).getRefundFlow();
        groupViewHolder.tv_refundment_cotent.setText(refundFlowString.get(refundFlow));

        // Picks the status icon for the flow. For example, flow 6 gets the question icon and flow
        // 8 gets the complete icon. Any value outside 1 to 8 leaves state at 0.
        int state = 0;
        switch (refundFlow) {
            case 1:
                state = refund_01;
                break;
            case 2:
                state = refund_02;
                break;
            case 3:
                state = refund_01;
                break;
            case 4:
                state = refund_02;
                break;
            case 5:
                state = refund_01;
                break;
            case 6:
                state = refund_02;
                break;
            case 7:
                state = refund_01;
                break;
            case 8:
                state = refund_03;
                break;
            default:
                break;
        }
        groupViewHolder.refund_state_ico.setImageResource(state);

        OrderList orderEntity = completedOrder.orderList.get(groupPosition);

        groupViewHolder.tv_sellerName.setText(orderEntity.getSellerName());

        // The refund amount stays 0 when the goods list is null or empty or the first item's
        // refund price is empty. For example, "12.5" shows as "¥12.50" and an empty price shows as
        // "¥0.00".
        double refundPrice = 0;
        if (orderEntity.getGoodsList() != null && orderEntity.getGoodsList().size() >= 1)
            if (!TextUtils.isEmpty(orderEntity.getGoodsList().get(0).getRefundPrice()))
                refundPrice = Double.parseDouble(orderEntity.getGoodsList().get(0).getRefundPrice());

        groupViewHolder.tv_orderTotlePrice.setText("¥" + String.format("%.2f", refundPrice));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.refundment_order_detail_item, null);

            childViewHolder = new ChildViewHolder();
            childViewHolder.iv_icon = new YdhImageView((ImageView) convertView
                    .findViewById(R.id.iv_icon_special), Integer.valueOf(R.drawable.non_pic_defaults));
            childViewHolder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
            childViewHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            childViewHolder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
            childViewHolder.tv_itemdesc = (TextView) convertView.findViewById(R.id.tv_itemdesc);
            childViewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            childViewHolder.line_id = convertView.findViewById(R.id.line_id);
            childViewHolder.btn_show = (Button) convertView.findViewById(R.id.btn_show);
            childViewHolder.btn_cancel_refundment = (Button) convertView
                    .findViewById(R.id.btn_cancel_refundment);
            childViewHolder.btn_return_goods = (Button) convertView.findViewById(R.id.btn_return_goods);
            childViewHolder.btn_to_refund = (Button) convertView.findViewById(R.id.btn_to_refund);
            childViewHolder.btn_Success_refund = (Button) convertView.findViewById(R.id.btn_Success_refund);
            childViewHolder.ll_btn_layout = (LinearLayout) convertView.findViewById(R.id.ll_btn_layout);
            convertView.setTag(childViewHolder);
        }
        else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }
        // Each call rebinds these shared fields to the order at this position.
        goodsListEntity = completedOrder.orderList.get(groupPosition)
                .getGoodsList().get(0);
        SellerName = completedOrder.orderList.get(groupPosition).getSellerName();
        childViewHolder.iv_icon.setImage(goodsListEntity.getIcon());
        childViewHolder.tv_desc.setText(goodsListEntity.getDesc());
        // The price is formatted with two decimals, so 9.9 shows as 9.90.
        childViewHolder.tv_price.setText("价格: ¥" + String.format("%.2f", Double.valueOf(goodsListEntity.getPrice())));
        childViewHolder.tv_num.setText("数量:" + goodsListEntity.getNum());
        childViewHolder.tv_itemdesc.setText(goodsListEntity.getItemdesc());
        childViewHolder.tv_time.setText(completedOrder.orderList.get(groupPosition)
                .getOperateTime());
        // 设置展示的按钮
        childViewHolder.line_id.setVisibility(View.GONE);
        int refundFlow = goodsListEntity.getRefundFlow();
        // The seller name is written into the goods entity because that entity is the button tag
        // the detail screens receive.
        goodsListEntity.sellerName = SellerName;

        childViewHolder.ll_btn_layout.setVisibility(View.GONE);

        LogUitl.SystemOut("refundFlow = " + refundFlow);

        // This always matches, since each group has one child. Every button is hidden first so
        // that a recycled row does not keep the buttons of another flow, and then the switch shows
        // the ones this flow needs.
        if (childPosition == 0) {
            childViewHolder.ll_btn_layout.setVisibility(View.GONE);
            childViewHolder.btn_cancel_refundment.setVisibility(View.GONE);
            childViewHolder.btn_return_goods.setVisibility(View.GONE);
            childViewHolder.btn_to_refund.setVisibility(View.GONE);
            childViewHolder.btn_Success_refund.setVisibility(View.GONE);
            childViewHolder.btn_show.setVisibility(View.INVISIBLE);

            childViewHolder.ll_btn_layout.setVisibility(View.VISIBLE);
            childViewHolder.line_id.setVisibility(View.VISIBLE);
            // 按钮
            switch (refundFlow) {
                // Flows 1 and 5 show only the cancel button. Its tag is the order item id string
                // that onClick reads back.
                case 1:
                    // 商家正在处理中,主要需要已退款 取消申请
                case 5:
                    childViewHolder.btn_show.setVisibility(View.INVISIBLE);
                    childViewHolder.ll_btn_layout.setVisibility(View.VISIBLE);
                    childViewHolder.line_id.setVisibility(View.VISIBLE);
                    childViewHolder.btn_cancel_refundment.setVisibility(View.VISIBLE);
                    childViewHolder.btn_cancel_refundment.setTag(goodsListEntity.getOrderItemId());
                    childViewHolder.btn_cancel_refundment.setOnClickListener(this);
                    break;
                // Flows 2 and 6 show the refund-again button, tagged with the whole goods entity.
                case 2:
                    // 退款失败
                case 6:
                    // 退货失败再次退款。
                    childViewHolder.btn_show.setVisibility(View.INVISIBLE);
                    childViewHolder.ll_btn_layout.setVisibility(View.VISIBLE);
                    childViewHolder.line_id.setVisibility(View.VISIBLE);
                    childViewHolder.btn_to_refund.setVisibility(View.VISIBLE);
                    childViewHolder.btn_to_refund.setOnClickListener(this);
                    childViewHolder.btn_to_refund.setTag(goodsListEntity);
                    break;
                // Flows 3 and 7 show the button area and the divider but no action button.
                case 3:
                    // 退款中
                case 7:
                    childViewHolder.btn_show.setVisibility(View.INVISIBLE);
                    childViewHolder.ll_btn_layout.setVisibility(View.VISIBLE);
                    childViewHolder.line_id.setVisibility(View.VISIBLE);
                    break;
                // Flow 4 uses GONE for btn_show rather than INVISIBLE, so it takes no space. Both
                // cancel and return goods are offered.
                case 4:
                    // 退款中 出现问题 退货/取消申请
                    childViewHolder.btn_show.setVisibility(View.GONE);
                    childViewHolder.ll_btn_layout.setVisibility(View.VISIBLE);
                    childViewHolder.line_id.setVisibility(View.VISIBLE);
                    childViewHolder.btn_cancel_refundment.setVisibility(View.VISIBLE);
                    childViewHolder.btn_return_goods.setVisibility(View.VISIBLE);
                    childViewHolder.btn_cancel_refundment.setTag(goodsListEntity.getOrderItemId());
                    childViewHolder.btn_return_goods.setTag(goodsListEntity);
                    childViewHolder.btn_cancel_refundment.setOnClickListener(this);
                    childViewHolder.btn_return_goods.setOnClickListener(this);
                    break;
                // Flow 8 shows only the success button, which opens the refund result screen.
                case 8:
                    // 退款成功
                    childViewHolder.ll_btn_layout.setVisibility(View.VISIBLE);
                    childViewHolder.btn_show.setVisibility(View.INVISIBLE);
                    childViewHolder.line_id.setVisibility(View.VISIBLE);
                    childViewHolder.btn_Success_refund.setVisibility(View.VISIBLE);
                    childViewHolder.btn_Success_refund.setOnClickListener(this);
                    childViewHolder.btn_Success_refund.setTag(goodsListEntity);
                    break;
                // Any other flow keeps the button area visible with every button hidden.
                default:
                    break;
            }
        }

        return convertView;
    }

    @Override
    public void onClick(View view) {
        // Each button's tag type follows from its id: a String for cancel and a GoodsListEntity
        // for the others, as set in getChildView.
        switch (view.getId()) {
        // 取消退款申请
            case R.id.btn_cancel_refundment:
                // Kept in a field so that the handler can find the order once the cancel reply
                // comes back.
                orderId = (String) view.getTag();
                // The activity shows the confirmation dialog and posts its request result to this
                // handler.
                completedOrder.showCancelRefundDialog(orderId,handler);
                break;
            // 退货
            case R.id.btn_return_goods:
                completedOrder.openReturnApplyAffirm((GoodsListEntity) view.getTag());
                break;
            // 去退款的详情页面
            case R.id.btn_to_refund:
                // Started for result with request code 1, so the result goes to the activity's
                // onActivityResult and not to this adapter.
                Intent returngoodfail = new Intent(context, ReturngoodFail.class);
                returngoodfail.putExtra("GoodsListEntity", (GoodsListEntity) view.getTag());
                ((SpecialFragmetActivity) context).startActivityForResult(returngoodfail, 1);
                break;
            case R.id.btn_Success_refund:
                Intent intent = new Intent(context, ReturngoodSuccess.class);
                intent.putExtra("GoodsListEntity", (GoodsListEntity) view.getTag());
                context.startActivity(intent);
                break;
            default:
                break;
        }

    }

    /**
     * A no-argument Handler binds to the Looper of the thread that builds the adapter. Message
     * codes come from RequestCode.getName.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == RequestCode.getName("NetworkAnomaly")) {
                Toast.makeText(context, NetworkAnomaly, Toast.LENGTH_LONG).show();
            }
            else if (msg.what == RequestCode.getName("CancelRefundOrderSuccess")) {
                YDHData datas = (YDHData) msg.obj;
                // A resultCode of 0 means the cancel succeeded; any other value shows the server's
                // message instead.
                if (datas.getResultCode() == 0) {
                    Toast.makeText(context, RefundRequestSuccess, Toast.LENGTH_LONG).show();
                    // Searches linearly for the order whose first goods item has the cancelled id.
                    // For example, with ids A, B, C and orderId B, index 1 is removed and two
                    // groups remain. If no order matches, nothing is removed.
                    int orderindex = -1;
                    for (int i = 0; i < completedOrder.orderList.size(); i++) {
                        if (orderId.equals(completedOrder.orderList.get(i).getGoodsList().get(0)
                                .getOrderItemId())) {
                            orderindex = i;
                            break;
                        }
                    }
                    if (orderindex >= 0) {
                        completedOrder.orderList.remove(orderindex);
                        notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(context, datas.getMsg(), Toast.LENGTH_LONG).show();
                }
            }
        };
    };

    /**
     * Caches the views of one detail row; iv_icon wraps the item image with a placeholder
     * drawable.
     */
    public class ChildViewHolder {
        public YdhImageView iv_icon;

        public ImageView iv_icon_special;

        public TextView tv_desc;

        public TextView tv_price;

        public TextView tv_num;

        public TextView tv_itemdesc;

        public TextView tv_time;

        public View line_id;

        public Button btn_show;

        public Button btn_cancel_refundment;

        public Button btn_return_goods;

        public Button btn_to_refund;

        public Button btn_Success_refund;

        public LinearLayout ll_btn_layout;
    }

    /**
     * Caches the views of one order header row.
     */
    private class GroupViewHolder {

        public TextView tv_refundment_cotent;

        public TextView tv_sellerName;

        public TextView tv_orderTotlePrice;

        public ImageView refund_state_ico;
    }
}
