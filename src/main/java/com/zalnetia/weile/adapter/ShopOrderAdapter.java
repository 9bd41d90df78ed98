/*
 * Shows a list of shop orders. Each row has the merchant, paid amount, total quantity, goods
 * summary, a colored status label and at most one action button. getView fills a ViewHolder2 and
 * binds the row and button listeners. It then asks getStatusText, getActionText and getGoodsNames
 * for derived text, and getActionText also stores an action code in the button's tag. Tapping the
 * row opens the order detail activity with the order id and this adapter's orderType. Tapping the
 * button passes the stored code and the order to the registered OrderActionListener.
 */
package com.zalnetia.weile.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.ToBeLeShopOrderActivity;
import com.zalnetia.weile.entity.LeShopItemEntity;
import com.zalnetia.weile.entity.LeShopMenuOrderEntity;
import com.zalnetia.weile.utils.PriceUtil;
import com.zalnetia.weile.utils.SafetyUitl;

import java.util.HashMap;
import java.util.List;

/**
 * 乐商订单列表的适配器
 *
 */
public class ShopOrderAdapter extends NullSafeBaseAdapter implements View.OnClickListener {

    /**
     * Status labels keyed by status code. getStatusText also uses keys 9 and 10 for codes 2 to 4,
     * choosing between them by the back-order flag.
     */
    public static HashMap<Integer, String> statusTexts = new HashMap<Integer, String>();

    static {
        statusTexts.put(1, "等待确认");
        statusTexts.put(2, "等待送货");
        statusTexts.put(3, "送货中");
        statusTexts.put(4, "已送达");
        statusTexts.put(5, "订单完成");
        statusTexts.put(6, "订单关闭");
        statusTexts.put(7, "订单取消");
        statusTexts.put(8, "等待付款");
        statusTexts.put(9, "正在退单");
        statusTexts.put(10, "等待收货");
    }

    /**
     * Maps each status code from 1 to 10 to a color resource. Only code 5 gets the finish color;
     * every other code gets the default.
     */
    public static HashMap<Integer, Integer> statusColors = new HashMap<Integer, Integer>();

    static {
        statusColors.put(1, R.color.le_shop_order_status_default);
        statusColors.put(2, R.color.le_shop_order_status_default);
        statusColors.put(3, R.color.le_shop_order_status_default);
        statusColors.put(4, R.color.le_shop_order_status_default);
        statusColors.put(5, R.color.le_shop_order_status_finish);
        statusColors.put(6, R.color.le_shop_order_status_default);
        statusColors.put(7, R.color.le_shop_order_status_default);
        statusColors.put(8, R.color.le_shop_order_status_default);
        statusColors.put(9, R.color.le_shop_order_status_default);
        statusColors.put(10, R.color.le_shop_order_status_default);
    }

    private List<LeShopMenuOrderEntity> orders;
    private LayoutInflater inflater;
    private Activity activity;

    private OrderActionListener actionListener;

    private int orderType;

    /**
     * Labels indexed by getActionText: 0 pay now, 1 cancel order, 2 confirm receipt, 3 cancel back
     * order.
     */
    private String[] actionLabels;

    public ShopOrderAdapter(Activity pActivity, List<LeShopMenuOrderEntity> pOrders, int orderType) {
        super();
        this.activity = pActivity;
        this.orderType = orderType;
        inflater = LayoutInflater.from(this.activity);
        actionLabels = new String[]{
                "立即付款",// 0
                "取消订单", // 1
                "确认收货", // 2
                "取消退单"
        };
        orders = pOrders;
    }

    /**
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return orders.size();
    }

    /**
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the order entity.
        return position;
    }

    /**
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Sums the amount of every goods item after conversion by SafetyUitl.tryInt. A null or empty
     * goods list gives 0, and amounts "2" and "3" give 5.
     */
    public int getGoodsCount(LeShopMenuOrderEntity entity) {
        List<LeShopItemEntity> list = entity.getGoodsList();
        int count = 0;
        if (list == null || list.size() == 0) {
            return count;
        }
        for (LeShopItemEntity itemEntity : list) {
            count += SafetyUitl.tryInt(itemEntity.getAmount());
        }
        return count;
    }

    /**
     * 按钮的 tag 保存操作码, 点击时传给 actionListener
     */
    public String getActionText(LeShopMenuOrderEntity entity, ViewHolder2 holder) {
        // The status must not be null. Code 1 gets cancel order with tag 11, and code 8 gets pay
        // now with tag 13. Codes 2 to 4 get cancel back order (15) when isApplyBackOrder is 1, and
        // confirm receipt (12) otherwise. Any other status returns null and leaves the button tag
        // unchanged; getView then hides the action layout.
        String actionText = null;
        if (entity.getStatus().equals("1")) {
            holder.actionButton.setTag(11);
            actionText = actionLabels[1];
        } else if (entity.getStatus().equals("8")) {
            holder.actionButton.setTag(13);
            actionText = actionLabels[0];
        } else if (entity.getStatus().equals("2") || entity.getStatus().equals("3") || entity.getStatus().equals("4")) {

            if (1 == entity.getIsApplyBackOrder()) {
                holder.actionButton.setTag(15);
                actionText = actionLabels[3];
            } else {
                holder.actionButton.setTag(12);
                actionText = actionLabels[2];
            }
        }
        return actionText;
    }

    public void bindClickListeners(View convertView, final LeShopMenuOrderEntity entity) {
        // The row's tag must already hold its ViewHolder2, so this runs after getView has created
        // or reused it.
        final ViewHolder2 holder = (ViewHolder2) convertView.getTag();
        // New listeners are made on every bind, so a recycled row captures the entity it now
        // shows, not the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ToBeLeShopOrderActivity.launchWithPager(ShopOrderAdapter.this.activity, entity.getId(), orderType);
            }
        });
        holder.actionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The code is read from the tag when the button is clicked, because getView calls
                // getActionText after this method has set the listener.
                int code = (Integer) holder.actionButton.getTag();
                if (actionListener != null)
                    actionListener.onAction(code, entity);
            }
        });
    }

    public void setActionListener(OrderActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public String getGoodsNames(LeShopMenuOrderEntity entity) {
        // Joins each item as name, "x" and amount, with commas between items. Items A with amount
        // 2 and B with amount 1 give "Ax2,Bx1", and no goods gives an empty string.
        StringBuffer sb = new StringBuffer();
        List<LeShopItemEntity> list = entity.getGoodsList();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                LeShopItemEntity itemEntity = list.get(i);
                sb.append(itemEntity.getName());
                sb.append("x");
                sb.append(itemEntity.getAmount());
                if (i != list.size() - 1)
                    sb.append(",");
            }
        }
        return sb.toString();
    }

    public String getStatusText(LeShopMenuOrderEntity entity) {
        String statusText = null;
        // Codes 2, 3 and 4 all show as waiting for receipt (10), or as back order in progress (9)
        // when isApplyBackOrder is 1. Other codes are looked up directly, and a code not in
        // statusTexts gives null.
        if (entity.getStatus().equals("2") || entity.getStatus().equals("3") || entity.getStatus().equals("4")) {

            if (1 == entity.getIsApplyBackOrder()) {
                statusText = statusTexts.get(9);
            } else {
                statusText = statusTexts.get(10);
            }
        } else {
            statusText = statusTexts.get(SafetyUitl.tryInt(entity.getStatus()));
        }
        return statusText;
    }

    /**
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder2 holder = null;

        LeShopMenuOrderEntity entity = orders.get(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_shop_order_item, null);
            holder = new ViewHolder2();
            holder.shopNameView = (TextView) convertView.findViewById(R.id.tv_shop_name);
            holder.statusView = (TextView) convertView.findViewById(R.id.tv_statue);
            holder.payPriceView = (TextView) convertView.findViewById(R.id.tv_pay_price);
            holder.goodsCountView = (TextView) convertView.findViewById(R.id.tv_goods_count);
            holder.actionButton = (Button) convertView.findViewById(R.id.bt_action);
            holder.actionLayout = (RelativeLayout) convertView.findViewById(R.id.rl_action);
            holder.goodsNameView = (TextView) convertView.findViewById(R.id.tv_goods_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder2) convertView.getTag();
        }

        // Must come after the holder setup above, because bindClickListeners reads the holder from
        // the view's tag.
        bindClickListeners(convertView, entity);

        holder.shopNameView.setText(entity.getMerchantName());
        holder.payPriceView.setText("¥" + PriceUtil.round2(SafetyUitl.trydouble(entity.getMoney()), 2));
        holder.goodsCountView.setText("共:" + getGoodsCount(entity) + "份");
        holder.orderId = entity.getId();
        String statusText = getStatusText(entity);
        String actionText = getActionText(entity, holder);
        String goodsNames = getGoodsNames(entity);

        // A null or empty action text hides the whole action layout, so statuses without an action
        // show no button.
        if (!TextUtils.isEmpty(actionText)) {
            holder.actionLayout.setVisibility(View.VISIBLE);
            holder.actionButton.setText(actionText);
        } else {
            holder.actionLayout.setVisibility(View.GONE);
        }

        // The status must convert to a key from 1 to 10 here. A missing key makes statusColors.get
        // return null, and unboxing it for getColor throws NullPointerException.
        holder.statusView.setTextColor(activity.getResources().getColor(statusColors.get(SafetyUitl.tryInt(entity.getStatus()))));

        // When the status text is null, the view keeps its earlier text, which on a recycled row
        // is the previous order's status.
        if (!TextUtils.isEmpty(statusText)) {
            holder.statusView.setText(statusText);
        }
        holder.goodsNameView.setText(goodsNames);

        return convertView;
    }

    /**
     * @see View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {

    }

    public class ViewHolder2 {
        public TextView shopNameView;
        public TextView statusView;
        public TextView payPriceView;
        public TextView goodsNameView;
        public TextView goodsCountView;
        private RelativeLayout actionLayout;
        private Button actionButton;
        public String orderId;
    }

    /**
     * Receives the code stored in the button's tag, which is 11, 12, 13 or 15, together with the
     * order that row shows.
     */
    public interface OrderActionListener {

        public void onAction(int action, LeShopMenuOrderEntity entity);
    }
}
