/*
 * Drives an expandable list where each group is an order (seller name and status text) and each
 * child is one goods item, with two action buttons shown only on the order's last item. mode picks
 * normal order actions (bindChildButtons/handleChildAction) or the refund flow when it is 5
 * (bindRefundButtons/handleRefundAction). Binding stores an Object[] {action code, group, child}
 * in each button's tag; onClick reads it back and dispatches on the code. Network replies reach
 * two Handlers, which on success remove the affected order from the shared list, call initData on
 * the host and redraw. The context must be a SpecialFragmetActivity, and the handlers also cast it
 * to SpecialOrderListActivity.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.Logistics;
import com.zalnetia.weile.activity.OrderActionHelper;
import com.zalnetia.weile.activity.ReturngoodFail;
import com.zalnetia.weile.activity.ReturngoodSuccess;
import com.zalnetia.weile.activity.SpecialFragmetActivity;
import com.zalnetia.weile.activity.SpecialOrderListActivity;
import com.zalnetia.weile.entity.GoodsListEntity;
import com.zalnetia.weile.entity.OrderList;
import com.zalnetia.weile.entity.YDHData;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.RequestCode;
import com.zalnetia.weile.utils.SafetyUitl;
import com.zalnetia.weile.utils.StringUtils;

import java.util.HashMap;
import java.util.List;

public class SpecialOrderAdapter extends BaseExpandableListAdapter implements
        View.OnClickListener {
    // ===========================================================
    // Fields
    // 订单集合
    private List<OrderList> orders;
    // 上下文
    private Context context;
    /**
     * Created once from the context and used to inflate both group and child rows.
     */
    private LayoutInflater inflater;
    // 组视图对象
    private GroupViewHolder groupHolder;
    // 子视图对象
    private ChildViewHolder childHolder;
    // 订单状态
    private HashMap<String, String> statusNames = new HashMap<String, String>() {
        {
            // Keyed by the raw status string from OrderList.getStatus(); "2" and "8" share a
            // label, so both read as awaiting shipment.
            put("1", "待付款");
            put("7", "付款中");
            put("2", "待发货");
            put("8", "待发货");
            put("4", "待收货");
            put("6", "已完成");
            put("9", "暂无退款订单");
        }
    };
    // 订单状态按钮名称
    private String[][] buttonLabels = new String[][] { { "取消订单", "去付款" },
            { "", "提醒发货" }, { "查看物流", "确认收货" }, { "评价", "追加评价", "查看物流" },
            { "", "取消退款" }, { "取消退款", "去退货" }, { "", "查看结果" } };
    // 退款状态
    private HashMap<Integer, String> refundStatusNames = new HashMap<Integer, String>() {
        {
            // Keyed by the refund flow number of an order's first goods item; 3 and 7 share the
            // same label.
            put(1, "等待确认");
            put(2, "退款失败");
            put(3, "退款中");
            put(4, "等待退货");
            put(5, "退货中");
            put(6, "退货失败");
            put(7, "退款中");
            put(8, "退款完成");
        }
    };
    // 模式
    private int mode = 0;
    /**
     * The same object as context, cast once so the open and request methods of the host can be
     * called directly.
     */
    private SpecialFragmetActivity activity;
    /**
     * Set when the cancel-refund dialog is opened and read later by cancelRefundHandler to find
     * which order to drop.
     */
    private String pendingOrderItemId;
    // ===========================================================
    // Constructors
    // ===========================================================

    public SpecialOrderAdapter(Context context, List<OrderList> orders, int mode) {
        this.context = context;
        this.orders = orders;
        this.mode = mode;
        this.inflater = LayoutInflater.from(context);
        activity = (SpecialFragmetActivity) context;
    }

    /**
     * 获取订单评论状态
     *
     * @param index
     * @return 0 有未评论且未退款的商品, 1 有已评论的商品, 否则 999
     */
    private int getCommentState(int index) {
        // Returns 0 at the first item that has isComment 0 and refundStatus 0; if there is none,
        // returns 1 when any item has isComment 1, else 999. For items (comment 1, refund 0) and
        // (comment 0, refund 2) the second is skipped because it is refunded, and the first sets
        // flag, giving 1; a lone (0, 2) gives 999.
        List<GoodsListEntity> goodsList = orders.get(index).getGoodsList();
        int result = 0;
        int flag = 0;
        for (int i = 0; i < goodsList.size(); i++) {
            GoodsListEntity goods = goodsList.get(i);
            int isComment = SafetyUitl.tryInt(goods.getIsComment());
            // 如果有商品未评论 && 商品没有退款
            if (isComment == 0 && goods.getRefundStatus() == 0) {
                return result;
            }
            if (isComment == 1) {
                flag = 1;
            }
        }

        result = flag == 0 ? 999 : flag;

        return result;
    }

    /**
     * 设置子视图按钮
     *
     * @param status
     */
    private void bindChildButtons(int status, int groupPosition,
                                  int childPosition) {
        // Both buttons are made visible first because the holder is recycled and an earlier bind
        // may have hidden one of them.
        childHolder.leftButton.setVisibility(View.VISIBLE);
        childHolder.rightButton.setVisibility(View.VISIBLE);
        // Slot 0 is the action code that handleChildAction switches on, slots 1 and 2 are the
        // group and child positions; slot 0 stays null for a button that this status hides.
        Object[] tag1 = new Object[3];
        Object[] tag2 = new Object[3];

        tag1[1] = groupPosition;
        tag1[2] = childPosition;
        tag2[1] = groupPosition;
        tag2[2] = childPosition;

        switch (status) {
            case 1: // 待付款
            case 7: // 付款中
                tag1[0] = 1004;
                // `取消订单 go to cancel order`
                tag2[0] = 1005; // `去付款 go to pay`
                childHolder.leftButton.setText(buttonLabels[0][0]);
                childHolder.rightButton.setText(buttonLabels[0][1]);
                break;
            case 2: // 待发货WAITING_SEND_GOODS
            case 8:
                tag2[0] = 1006; // 提醒发货
                childHolder.leftButton.setVisibility(View.INVISIBLE);
                childHolder.rightButton.setText(buttonLabels[1][1]);
                break;
            case 4: // 等待收货WAITING_CONFIRM_GOODS
                // 待收货 4
                tag1[0] = 1003; // `查看物流 check logistics`
                tag2[0] = 1007; // `确认收货 confirm take-over`
                childHolder.leftButton.setText(buttonLabels[2][0]);
                childHolder.rightButton.setText(buttonLabels[2][1]);
                break;
            case 6: // 已完成
                // Only 0, 1 and 999 can come back from getCommentState, so every case is covered:
                // 0 offers a first comment (1001), 1 an additional comment (1002), 999 hides the
                // left button.
                switch (getCommentState(groupPosition)) {
                    case 1: // 追加评论
                        tag1[0] = 1002;
                        childHolder.leftButton.setText(buttonLabels[3][1]);
                        break;
                    case 999:
                        childHolder.leftButton.setVisibility(View.INVISIBLE);
                        break;
                    case 0: // 评论
                        tag1[0] = 1001;
                        childHolder.leftButton.setText(buttonLabels[3][0]);
                        break;
                }
                // For a completed order the right button is always the logistics view, whatever
                // the comment state.
                tag2[0] = 1003; // `查看物流 check logistics`
                childHolder.rightButton.setText(buttonLabels[3][2]);
                break;
            // Any status not listed above, including "9" or a value tryInt cannot read as one of
            // these, shows no buttons at all.
            default:
                childHolder.leftButton.setVisibility(View.INVISIBLE);
                childHolder.rightButton.setVisibility(View.INVISIBLE);
                break;
        }

        // 设置监听
        childHolder.leftButton.setTag(tag1);
        // Tags and listeners are set again on every bind, so a recycled button always carries the
        // positions of the row it now shows.
        childHolder.rightButton.setTag(tag2);
        childHolder.leftButton.setOnClickListener(this);
        childHolder.rightButton.setOnClickListener(this);

    }

    private void handleChildAction(Object object) {
        // Unpacks the tag written by bindChildButtons: code, then group and child positions.
        Object[] args = (Object[]) object;

        int code = (Integer) args[0];
        int groupPosition = (Integer) args[1];
        int childPosition = (Integer) args[2];
        // 用户交互操作
        switch (code) {

            case 1003:
                // 查看物流
                String url = orders.get(groupPosition).getUrl();
                if (url != null) {
                    Intent intent = new Intent(context, Logistics.class);
                    // The URL travels in the intent's type field, not as an extra; nothing is
                    // opened when the order has no URL.
                    intent.setType(url);
                    context.startActivity(intent);
                }
                break;
            case 1002:
                // 追加评论 addtional comments
                activity.openAdditionalComments(orders.get(groupPosition)
                        .getGoodsList().get(childPosition));
                break;
            case 1001:
                // 9999 is passed as the second argument here, while operateHandler passes 0 for a
                // single-item order and 9999 otherwise.
                activity.openComment(orders.get(groupPosition), 9999);
                break;
            case 1004:
                // 取消订单
                new OrderActionHelper(context, orders).showCancelDialog(
                        groupPosition, operateHandler);
                break;
            case 1005:
                // 付款
                activity.openOrderPayment(groupPosition, orders);
                break;
            case 1006:
                // 提醒发货
                String orderId = orders.get(groupPosition).getOrderId();
                LogUitl.SystemOut("orderId = " + orderId);
                // The reply to this request is handled by the arg1 == 10 branch of operateHandler.
                new OrderActionHelper(context, orders).remindSeller(orderId,
                        operateHandler);
                break;
            case 1007:
                // 确认收货
                int specialType = orders.get(groupPosition).getType();
                activity.requestOrders(orders, groupPosition, specialType,
                        operateHandler);
                break;
        }
    }

    /**
     * 设置退款子视图按钮
     *
     * @param rstatus
     */
    private void bindRefundButtons(int rstatus, int groupPosition,
                                   int childPosition) {
        // As in bindChildButtons, visibility is reset before the status decides what to hide.
        childHolder.leftButton.setVisibility(View.VISIBLE);
        childHolder.rightButton.setVisibility(View.VISIBLE);
        // 默认显示两个按钮...
        Object[] tag1 = new Object[3];
        Object[] tag2 = new Object[3];

        tag1[1] = groupPosition;
        tag1[2] = childPosition;
        tag2[1] = groupPosition;
        tag2[2] = childPosition;

        switch (rstatus) {
            // Refund flow 7 offers no action, so both buttons are hidden.
            case 7:
                // 退款中...
                childHolder.leftButton.setVisibility(View.INVISIBLE);
                childHolder.rightButton.setVisibility(View.INVISIBLE);
                break;
            case 1: // 等待确认
            case 5: // 退货中
                // Flows 1 and 5 allow only cancelling; the left label is set but the button stays
                // invisible.
                tag2[0] = 1008; // `取消退款 cancel refund`
                childHolder.leftButton.setVisibility(View.INVISIBLE);
                childHolder.leftButton.setText(buttonLabels[4][0]);
                childHolder.rightButton.setText(buttonLabels[4][1]);

                break;
            case 2: // 退款失败
            case 6: // 退货失败
                // Failed refund or return (2, 6) leads to the failure screen via 1010, while 3 and
                // 8 below lead to the success screen via 1009; both use the same "check result"
                // label.
                tag2[0] = 1010; // `查看结果 check result`
                childHolder.leftButton.setVisibility(View.INVISIBLE);
                childHolder.leftButton.setText(buttonLabels[6][0]);
                childHolder.rightButton.setText(buttonLabels[6][1]);
                break;
            case 3: // 退款中
            case 8: // 退款完成
                tag2[0] = 1009; // `查看结果 check result`
                childHolder.leftButton.setVisibility(View.INVISIBLE);
                childHolder.leftButton.setText(buttonLabels[6][0]);
                childHolder.rightButton.setText(buttonLabels[6][1]);
                break;
            case 4: // 等待退货
                // Flow 4 is the only refund state with both buttons active: cancel on the left,
                // start the return on the right.
                tag1[0] = 1008; // `取消退款 cancel refund`
                tag2[0] = 1011; // `去退货 go to return `
                childHolder.leftButton.setText(buttonLabels[5][0]);
                childHolder.rightButton.setText(buttonLabels[5][1]);
                break;
        }

        // 设置监听
        childHolder.leftButton.setTag(tag1);
        // The tag layout matches bindChildButtons, so onClick can pass either kind of tag on by
        // mode alone.
        childHolder.rightButton.setTag(tag2);
        childHolder.leftButton.setOnClickListener(this);
        childHolder.rightButton.setOnClickListener(this);

    }

    /**
     * 退款按钮点击处理
     */
    private void handleRefundAction(Object object) {
        Object[] args = (Object[]) object;

        int code = (Integer) args[0];
        int groupPosition = (Integer) args[1];
        int childPosition = (Integer) args[2];

        // The goods item is looked up from the tagged positions before the switch, so every branch
        // works on the same item.
        GoodsListEntity goodsList = orders
                .get(groupPosition).getGoodsList().get(childPosition);
        switch (code) {
            case 1008:
                // 取消退款
                pendingOrderItemId = goodsList.getOrderItemId();
                activity.showCancelRefundDialog(pendingOrderItemId,
                        cancelRefundHandler);
                break;

            case 1009: {
                // 查看结果
                Intent intent = new Intent(context, ReturngoodSuccess.class);
                // The whole goods entity is handed to the result screen as an intent extra under
                // the key "GoodsListEntity".
                intent.putExtra("GoodsListEntity", goodsList);
                context.startActivity(intent);
                break;
            }
            case 1010: {
                // 重新退货
                Intent intent = new Intent(context, ReturngoodFail.class);
                intent.putExtra("GoodsListEntity", goodsList);
                ((SpecialFragmetActivity) context).startActivityForResult(
                        intent, 1);
                break;
            }
            case 1011:
                // 去退货
                activity.openReturnApplyAffirm(goodsList);
                break;
        }

    }

    /**
     * Receives replies for cancel, remind, pay-related and confirm actions; arg1 selects the kind
     * of reply and what carries the RequestCode outcome.
     */
    Handler operateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 恢复视图可点击
            if (msg.arg1 == Integer.MAX_VALUE) {
                View v = (View) msg.obj;
                v.setClickable(true);
                return;
            }

            if (RequestCode.getName("NetworkAnomaly") == msg.what) {
                MyToast.showToast(context, "连接网络失败");
                return;
            }

            // Every message past the checks above is expected to carry a YDHData in obj.
            YDHData rd = (YDHData) msg.obj;
            if (msg.arg1 == 10) {
                // 提醒卖家发货
                if (RequestCode.getName("RequestSuccess") == msg.what) {
                    MyToast.showToast(context, "提醒卖家发货成功");
                } else {
                    MyToast.showToast(context, rd.getMsg());
                }

            } else {// 其他操作
                // Only a RequestSuccess message with resultCode 0 changes the list; any other what
                // value is ignored in this branch.
                if (RequestCode.getName("RequestSuccess") == msg.what) {
                    if (rd.getResultCode() == 0) {
                        // 取消订单; 或 成功确认收货
                        String orderID = rd.getObjString();
                        int groupPostion = -1;
                        for (int i = 0; i < orders.size(); i++) {
                            if (orderID.equals(orders.get(i).getOrderId())) {
                                groupPostion = i;
                                break;
                            }
                        }
                        // Opens the comment screen for the found order unless arg1 is -999, and
                        // only in modes 0, 3 and 4; a one-item order passes 0 (size 1 minus 1), a
                        // three-item order passes 9999.
                        if (groupPostion != -1 && msg.arg1 != -999
                                && (mode == 3 || mode == 4 || mode == 0)) {
                            activity.openComment(
                                    orders.get(groupPostion),
                                    orders.get(groupPostion).getGoodsList()
                                            .size() == 1 ? orders.get(
                                            groupPostion).getGoodsList()
                                            .size() - 1 : 9999);
                        }

                        // Removal comes after openComment because that call still reads the order
                        // at this position.
                        if (groupPostion != -1) {
                            orders.remove(groupPostion);
                        }
                        ((SpecialOrderListActivity) context).initData();
                        notifyDataSetChanged();
                    } else {
                        MyToast.showToast(context, rd.getMsg());
                    }
                }
            }

        }
    };

    /**
     * Handles the reply to the cancel-refund dialog started in handleRefundAction, reporting
     * network failures and errors with a long toast.
     */
    private Handler cancelRefundHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == RequestCode.getName("NetworkAnomaly")) {
                Toast.makeText(context, "网络错误，请求失败", Toast.LENGTH_LONG).show();
            } else if (msg.what == RequestCode.getName("CancelRefundOrderSuccess")) {
                YDHData rd = (YDHData) msg.obj;
                if (rd.getResultCode() == 0) {
                    Toast.makeText(context, "取消退款申请成功", Toast.LENGTH_LONG).show();
                    int groupPosition = -1;
                    // Only the first goods item of each order is compared with pendingOrderItemId;
                    // for orders whose first items are "a" and "b", a pending "b" selects group 1.
                    for (int i = 0; i < orders.size(); i++) {
                        String orderItemId = orders.get(i).getGoodsList()
                                .get(0).getOrderItemId();
                        if (pendingOrderItemId.equals(orderItemId)) {
                            groupPosition = i;
                            break;
                        }
                    }
                    ((SpecialOrderListActivity) context).initData();
                    if (groupPosition != -1) {
                        orders.remove(groupPosition);
                    }
                    notifyDataSetChanged();
                } else {
                    Toast.makeText(context, rd.getMsg(), Toast.LENGTH_LONG)
                            .show();
                }
            }
        }
    };

    // ===========================================================
    // Getter & Setter
    // ===========================================================

    public void setOrders(List<OrderList> orders) {
        // Replaces the list the handlers also remove from and redraws.
        this.orders = orders;
        notifyDataSetChanged();
    }

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return orders.get(groupPosition).getGoodsList().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions; hasStableIds returns false to match.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        if (convertView != null) {
            // A recycled row brings its holder back from the tag, and the shared childHolder field
            // is pointed at it for the bind methods below.
            childHolder = (ChildViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.special_order_child, null);
            childHolder = new ChildViewHolder(convertView);
            convertView.setTag(childHolder);
        }
        // 绑定数据
        List<GoodsListEntity> goodsList = orders.get(groupPosition)
                .getGoodsList();
        GoodsListEntity goodsListEntity = goodsList.get(childPosition);
        // The entity is kept on the icon view and the image URL is read back from that tag for the
        // rounded image load.
        childHolder.icon.setTag(goodsListEntity);
        ImageLoaderHelper.displayRoundedImage(((GoodsListEntity) childHolder.icon.getTag()).getIcon(), childHolder.icon, R.drawable.non_pic_defaults_title);
        // 子视图数据
        childHolder.desc.setText(goodsListEntity.getDesc());
        // The price string is parsed with Double.valueOf and formatted by customizeOp, then
        // followed by " x " and the quantity.
        childHolder.price.setText(" ¥" + StringUtils.customizeOp(Double.valueOf(goodsListEntity.getPrice()))
                + " x " + goodsListEntity.getNum());
        // 每组订单的总计
        childHolder.itemDesc.setText("共" + orders.get(groupPosition).getOrderTotleNum() + goodsListEntity.getUnit() + "商品");
        // The total line is built from the order's total price and its delivery fee.
        childHolder.totalPrice.setText("¥" + StringUtils.customizeOp(Double.valueOf(orders.get(groupPosition).getOrderTotlePrice()
                + SafetyUitl.trydouble(orders.get(groupPosition).getDeliverFee(), 0D))));
        // Buttons and the last row show only on the order's final item: with 3 items, positions 0
        // and 1 are GONE and 2 is VISIBLE, though buttons are still bound on every row.
        childHolder.buttonLayout
                .setVisibility((goodsList.size() == childPosition + 1) ? View.VISIBLE
                        : View.GONE);
        childHolder
                .lastRow
                .setVisibility((goodsList.size() == childPosition + 1) ? View.VISIBLE
                        : View.GONE);
        // 退货
        if (mode == 5) {
            int refundStatus = orders.get(groupPosition).getGoodsList().get(0)
                    .getRefundFlow();
            bindRefundButtons(refundStatus, groupPosition, childPosition);
        } else {
            // 设置按钮
            int status = SafetyUitl.tryInt(orders.get(groupPosition)
                    .getStatus());

            bindChildButtons(status, groupPosition, childPosition);
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null goods list counts as no children.
        return orders.get(groupPosition).getGoodsList() == null ? 0
                : orders.get(groupPosition).getGoodsList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return orders.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // A null orders list counts as no groups.
        return orders == null ? 0 : orders.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        if (convertView != null)
            groupHolder = (GroupViewHolder) convertView.getTag();
        else {
            convertView = inflater.inflate(R.layout.special_order_group, null);
            groupHolder = new GroupViewHolder(convertView);
            convertView.setTag(groupHolder);
        }

        // 绑定数据
        OrderList orderList = orders.get(groupPosition);
        // In refund mode the header shows the refund state of the first goods item and gets the
        // normal item background color.
        if (mode == 5) {// 退货
            int refundStatus = orders.get(groupPosition).getGoodsList().get(0)
                    .getRefundFlow();
            groupHolder.groupTotalPrice.setText(refundStatusNames
                    .get(refundStatus));
            groupHolder.headerLayout.setBackgroundColor(context.getResources()
                    .getColor(R.color.item_color_normal));
        } else {
            // The label is looked up by the raw status string, so a status missing from
            // statusNames shows null text.
            groupHolder.groupTotalPrice.setText(statusNames.get(orderList
                    .getStatus()));
        }
        groupHolder.sellerName.setText(orderList.getSellerName());
        // This layout is hidden for the first order and shown for every later one.
        groupHolder.groupLayout
                .setVisibility(groupPosition == 0 ? View.GONE : View.VISIBLE);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child can be selected, though the actions come from the two buttons.
        return true;
    }

    public class ChildViewHolder {
        public ImageView icon;
        public TextView desc;
        public TextView price;
        public TextView num;

        public TextView itemDesc;
        public TextView totalPrice;
        public TextView orderTime;
        public FrameLayout buttonLayout;
        public View lineView;
        public Button leftButton;
        public Button rightButton;
        public RelativeLayout lastRow;

        /**
         * Each view is looked up once here, so later binds of a recycled row need no findViewById
         * calls.
         */
        public ChildViewHolder(View view) {
            this.icon = (ImageView) view.findViewById(R.id.iv_icon_special);
            this.desc = (TextView) view.findViewById(R.id.tv_desc);
            this.price = (TextView) view.findViewById(R.id.tv_price);
            this.num = (TextView) view.findViewById(R.id.tv_num);

            this.itemDesc = (TextView) view.findViewById(R.id.tv_itemdesc);
            this.totalPrice = (TextView) view
                    .findViewById(R.id.list_total_price);
            this.orderTime = (TextView) view.findViewById(R.id.tv_ordertime);
            this.buttonLayout = (FrameLayout) view
                    .findViewById(R.id.ll_btn_layout);
            this.lineView = view.findViewById(R.id.line_id);
            this.leftButton = (Button) view.findViewById(R.id.btn_left);
            this.rightButton = (Button) view.findViewById(R.id.btn_right);
            this.lastRow = (RelativeLayout) view.findViewById(R.id.rl_last);
        }
    }

    private class GroupViewHolder {
        public TextView sellerName;
        public TextView groupTotalPrice;
        public LinearLayout groupLayout;
        public RelativeLayout headerLayout;

        /**
         * Looks up the group row's views once for reuse, as ChildViewHolder does for child rows.
         */
        public GroupViewHolder(View view) {
            this.sellerName = (TextView) view.findViewById(R.id.tv_sellerName);
            this.groupTotalPrice = (TextView) view
                    .findViewById(R.id.tv_orderTotlePrice);
            this.groupLayout = (LinearLayout) view
                    .findViewById(R.id.ll_special_group);
            this.headerLayout = (RelativeLayout) view
                    .findViewById(R.id.rl_grouheader);
        }
    }

    // ===========================================================

    @Override
    public void onClick(View v) {
        // Only the two action buttons are handled; their tag is the Object[] set at bind time and
        // mode alone picks which handler reads it.
        switch (v.getId()) {
            case R.id.btn_left:
            case R.id.btn_right:
                if (mode == 5) {
                    handleRefundAction(v.getTag());
                } else {
                    handleChildAction(v.getTag());
                }
                // The tag is logged as JSON after the action has been started.
                LogUitl.SystemOut("onClick   " + JSON.toJSONString(v.getTag()));
                break;

        }
    }

}
