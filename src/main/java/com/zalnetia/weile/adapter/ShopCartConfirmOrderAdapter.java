/*
 * Builds the order-confirmation screen as an expandable list. It has one group per seller, and
 * under each group the rows come from that seller's goods list. totalNumber walks the goods in
 * order and fills two shared maps: markMap gives each child position its row type, and markData
 * gives the goods index that row shows. getChildType rebuilds both maps for the requested group,
 * and getChildView reads markData right after that, so the maps only ever describe the group last
 * asked about. totalNuber repeats the same walk without the maps to size each group. Text typed
 * into a seller's message row is written back to that seller's leave_message by a text watcher.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.GoodEntity_S;
import com.zalnetia.weile.entity.OrderEntity_test;
import com.zalnetia.weile.entity.SellersList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 确定订单页面listview 的适配器
 */
public class ShopCartConfirmOrderAdapter extends
        BaseExpandableListAdapter {

    private Context context;
    /**
     * Sellers shown as groups. Group positions index this list directly, and message edits are
     * written into its entries.
     */
    public ArrayList<SellersList> list;
    private OrderEntity_test orderEntity;
    private LayoutInflater inflater;// 布局加载器
    /**
     * When true, message rows get a null key listener, so the seller message cannot be typed into.
     */
    private boolean messagFlag;
    /**
     * Maps each child position to its row type (0 to 3) for the group last passed to totalNumber.
     * It is cleared and refilled on every getChildType call.
     */
    private Map<Integer, Integer> markMap = new HashMap<>();
    /**
     * Maps each child position to an index in that group's goods list, filled alongside markMap.
     * The message row maps to size - 1, which is -1 for an empty goods list.
     */
    private Map<Integer, Integer> markData = new HashMap<>();
    /**
     * Row types returned by getChildType: 0 is a block header with goods name and special price, 1
     * is one row per goods item, 2 is a block subtotal, 3 is the seller message. They must stay 0
     * to 3 because getChildTypeCount reports 4.
     */
    final int TYPE_1 = 0;
    final int TYPE_2 = 1;
    final int TYPE_3 = 2;
    final int TYPE_4 = 3;
    /**
     * Set when the hosting context's class name contains SpecialOrderConfirmation. Group headers
     * then show totalPrice without freight and a no-freight label, instead of the
     * freight-inclusive total and the freight text.
     */
    boolean markFlag = false;

    public ShopCartConfirmOrderAdapter(Context context,
                                       ArrayList<SellersList> list, OrderEntity_test orderEntity,
                                       boolean messagFlag) {
        super();
        this.context = context;
        this.list = list;
        this.orderEntity = orderEntity;
        this.messagFlag = messagFlag;
        if (context.getClass().getName().contains("SpecialOrderConfirmation")) {
            markFlag = true;
        }
        inflater = LayoutInflater.from(context);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the child position itself, not a goods object; the row's data is looked up
        // through markData inside getChildView.
        return childPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder1 child1 = null;
        ChildHolder2 child2 = null;
        ChildHolder3 child3 = null;
        ChildHolder4 child4 = null;
        // Also rebuilds markMap and markData for this group, which the markData lookup further
        // down depends on. The type must be known before inflating so that a reused view matches
        // its holder class.
        int type = getChildType(groupPosition, childPosition);
        // ListView only hands back views of the same type as getChildType reports, so the else
        // branch can cast the tag straight to the holder for that type.
        if (convertView == null) {

            switch (type) {
                case TYPE_1:
                    convertView = inflater.inflate(R.layout.order_total_item, parent, false);
                    child1 = new ChildHolder1();

                    child1.tv_buttom_number = (TextView) convertView
                            .findViewById(R.id.tv_buttom_name);
                    child1.tv_order_type_total_price = (TextView) convertView
                            .findViewById(R.id.tv_order_type_total_price);
                    convertView.setTag(child1);
                    break;
                case TYPE_2:

                    convertView = inflater.inflate(R.layout.order_type_item, parent, false);
                    child2 = new ChildHolder2();

                    child2.tv_buttom_name = (TextView) convertView
                            .findViewById(R.id.tv_buttom_name);
                    child2.tv_buttom_total = (TextView) convertView
                            .findViewById(R.id.tv_buttom_total);
                    convertView.setTag(child2);
                    break;
                case TYPE_3:

                    convertView = inflater.inflate(R.layout.order_button_item, parent, false);
                    child3 = new ChildHolder3();

                    child3.tv_buttom_number = (TextView) convertView
                            .findViewById(R.id.tv_buttom_name);
                    child3.tv_order_type_total_price = (TextView) convertView
                            .findViewById(R.id.tv_order_type_total_price);
                    convertView.setTag(child3);
                    break;

                case TYPE_4:
                    convertView = inflater.inflate(R.layout.order_seller_message, parent, false);
                    child4 = new ChildHolder4();
                    child4.tv_order_seller_message = (EditText) convertView
                            .findViewById(R.id.tv_order_seller_message);
                    if (messagFlag) {
                        child4.tv_order_seller_message.setKeyListener(null);
                    }
                    // The tag holds group and child position. The watcher reads it on each change,
                    // so the tag, not the captured position, decides which seller receives the
                    // text.
                    int[] point = new int[]{groupPosition, childPosition};
                    child4.tv_order_seller_message.setTag(point);
                    // The watcher is attached only when the view is first created. Reused views
                    // keep it and are retargeted by resetting the tag.
                    child4.tv_order_seller_message.addTextChangedListener(new CustTextWatch(child4) {
                        @Override
                        public void afterTextChanged(Editable s, ChildHolder4 holder) {
                            int[] point = (int[]) holder.tv_order_seller_message.getTag();
                            cacheData(s.toString(), point);
                        }
                    });
                    convertView.setTag(child4);
                    break;
            }
        } else {
            switch (type) {
                case TYPE_1:
                    child1 = (ChildHolder1) convertView.getTag();
                    break;
                case TYPE_2:
                    child2 = (ChildHolder2) convertView.getTag();

                    break;
                case TYPE_3:
                    child3 = (ChildHolder3) convertView.getTag();

                    break;
                case TYPE_4:
                    child4 = (ChildHolder4) convertView.getTag();
                    int[] point = new int[]{groupPosition, childPosition};
                    // Retagging must come before the setText below. setText fires the watcher, and
                    // a stale tag would copy this seller's message into the seller the view showed
                    // before.
                    child4.tv_order_seller_message.setTag(point);
                    break;
            }
        }
        final SellersList sl = list.get(groupPosition);
        // A subtotal row points at the last item of the block it closes. The message row reads no
        // item.
        GoodEntity_S gs = type == TYPE_4 ? null : sl.getGoodsList().get(markData.get(childPosition));
        final int groupP = groupPosition;
        switch (type) {
            case TYPE_1:
                // Header row: gs is the first item of a gid block. With goods [A g1, B g1, C g2],
                // headers sit at child 0 for A and child 4 for C, and item rows at 1, 2 and 5.
                child1.tv_buttom_number.setText(gs.getGoodsName());
                child1.tv_order_type_total_price.setText("¥" + String.format("%.2f",gs.getSpecialPrice()));

                break;

            case TYPE_2:

                // Item row shows the item description, or the label 数量 when the description is
                // empty, with that item's num beside it.
                if ("".equals(gs.getItemDesc())) {
                    child2.tv_buttom_name.setText("数量");
                } else {
                    child2.tv_buttom_name.setText(gs.getItemDesc());
                }
                child2.tv_buttom_total.setText(gs.getNum() + "");
                break;
            case TYPE_3:

                // Subtotal row reads tNum and tTotal from the block's last item; in the three-item
                // example these are B at child 3 and C at child 6.
                child3.tv_buttom_number.setText("¥" + gs.getSpecialPrice() + "*" + gs.tNum);
                child3.tv_order_type_total_price.setText("¥" + String.format("%.2f",gs.tTotal));

                break;
            case TYPE_4:
                // Reads the message back from the seller entry, so text typed before scrolling
                // reappears when the row is rebuilt.
                child4.tv_order_seller_message.setText(list.get(groupP).leave_message);
                break;
        }


        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // totalNuber returns the position of the last subtotal row; adding 2 turns that position
        // into a count and adds the message row. For [A g1, B g1, C g2] it returns 6, giving 8
        // children. An empty goods list gives -1 + 2 = 1, which is only the message row.
        return totalNuber(groupPosition) + 2;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getGroupCount() {

        return list.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        GroupHolder groupHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.order_title_item, parent,
                    false);

            groupHolder = new GroupHolder();
            groupHolder.tv_order_special_name = (TextView) convertView.findViewById(R.id.tv_order_special_name);
            groupHolder.tv_order_number = (TextView) convertView.findViewById(R.id.tv_order_number);
            groupHolder.tv_order_price = (TextView) convertView.findViewById(R.id.tv_order_price);
            groupHolder.tv_freight = (TextView) convertView.findViewById(R.id.tv_freight);
            groupHolder.img = (TextView) convertView.findViewById(R.id.img);
            convertView.setTag(groupHolder);

        } else {
            groupHolder = (GroupHolder) convertView.getTag();

        }
        SellersList sellers = list.get(groupPosition);
        groupHolder.tv_order_special_name.setText(sellers.getSellerName());
        List<GoodEntity_S> goodEntity_Ss = list.get(groupPosition).getGoodsList();
        // The quantity text is set only when the seller has at least one goods entry.
        if (goodEntity_Ss != null && goodEntity_Ss.size() > 0) {
            groupHolder.tv_order_number.setText("数量：" + sellers.totalNumber);
        }
        if (markFlag) {
            groupHolder.tv_order_price.setText("¥" + String.format("%.2f", sellers.totalPrice));
        } else {
            groupHolder.tv_order_price.setText("¥" + String.format("%.2f", sellers.totalPriceFreight));
        }


        Resources res = context.getResources();

        // Expanded groups show a down arrow and collapsed ones a right arrow, drawn at the end of
        // the img TextView.
        if (isExpanded) {
            Drawable img_off = res.getDrawable(R.drawable.direction_down);
            // setCompoundDrawables draws with the drawable's own bounds, so these are set from its
            // minimum size first.
            img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
            groupHolder.img.setCompoundDrawables(null, null, img_off, null);
        } else {
            Drawable img_on = res.getDrawable(R.drawable.arrow_right);
            img_on.setBounds(0, 0, img_on.getMinimumWidth(), img_on.getMinimumHeight());
            groupHolder.img.setCompoundDrawables(null, null, img_on, null);

        }
        // Freight text: the no-freight label on the special order screen, the TheNationalPost
        // string when the fee is exactly 0, and otherwise pay_freight formatted with the fee.
        double Freight = sellers.getDeliverFee();
        if (markFlag) {
            groupHolder.tv_freight.setText("(不含运费)");

        } else if (Freight == 0) {
            groupHolder.tv_freight.setText(R.string.TheNationalPost);

        } else {
            groupHolder.tv_freight.setText(context.getString(R.string.pay_freight, Freight));

        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they are reported as not stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    @Override
    public int getChildTypeCount() {
        // Matches the four row types 0 to 3 used in markMap.
        return 4;
    }


    /**
     * 获取当前页的个数
     *
     * @param groupPosition
     * @return
     */
    private int totalNuber(int groupPosition) {
        // Same walk as totalNumber but without the maps: total starts at -1 and ends at the last
        // subtotal's position. Each new gid adds a header; every new gid after the first also adds
        // the subtotal closing the previous block. Every item adds one row, and the last item adds
        // the final subtotal. Any change to the row layout must be made in both methods, or child
        // counts and types disagree.
        int total = -1;
        final SellersList sl = list.get(groupPosition);
        String gid_mark = "";
        boolean flag = true;
        int size = sl.getGoodsList().size();
        for (int i = 0; i < size; i++) {
            GoodEntity_S gs = sl.getGoodsList().get(i);
            String gid = gs.getGid();
            if (!gid_mark.equals(gid)) {
                gid_mark = gid;
                total++;
                if (flag) {
                    flag = false;
                } else {

                    total++;
                }
            }
            total++;
            if (i == size - 1) {
                total++;
            }
        }
        return total;
    }

    /**
     * 对item的数量类型，存储位置进行缓存
     *
     * @param groupPosition
     */
    private void totalNumber(int groupPosition) {
        // Cleared first so that entries from a larger group cannot survive for positions this
        // group does not have.
        markMap.clear();
        markData.clear();

        int total = -1;
        final SellersList sl = list.get(groupPosition);
        String gid_mark = "";
        boolean flag = true;
        int size = sl.getGoodsList().size();
        for (int i = 0; i < size; i++) {
            GoodEntity_S gs = sl.getGoodsList().get(i);
            String gid = gs.getGid();
            // Blocks are runs of equal consecutive gid values, so a gid that reappears after
            // another one starts a new block with its own header and subtotal.
            if (!gid_mark.equals(gid)) {
                gid_mark = gid;
                total++;
                if (flag) {
                    // First block: the header at position 0 points to item 0.
                    markData.put(total, i);
                    markMap.put(total, 0);
                    flag = false;
                } else {
                    // Later block: the previous block's subtotal points to item i - 1, then the
                    // new header points to item i, taking two positions.
                    markData.put(total, i - 1);
                    markMap.put(total, 2);
                    total++;
                    markMap.put(total, 0);
                    markData.put(total, i);

                }
            }
            total++;
            markMap.put(total, 1);
            markData.put(total, i);

            // The final block's subtotal is added right after the last item row.
            if (i == size - 1) {
                total++;
                markData.put(total, i);
                markMap.put(total, 2);
            }

        }
        // The message row comes last for every group. Its markData value, size - 1, is never used
        // for a goods lookup.
        total++;
        markData.put(total, size - 1);
        markMap.put(total, 3);

    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // Rebuilds both maps on every call, so each row bound costs a pass over the group's goods.
        totalNumber(groupPosition);


        // Unboxing a missing entry throws NullPointerException, so childPosition must be below
        // getChildrenCount for this group.
        return markMap.get(childPosition);
    }

    class ChildHolder1 {
        TextView tv_buttom_number;// 型号

        TextView tv_order_type_total_price;//型号各个总价
    }

    class ChildHolder2 {
        TextView tv_buttom_name;// 子item名称

        TextView tv_buttom_total;// 子item数量
    }

    class ChildHolder3 {
        TextView tv_buttom_number;// 型号

        TextView tv_order_type_total_price;//型号各个总价
    }

    class ChildHolder4 {
        EditText tv_order_seller_message;//商家留言框
    }

    class GroupHolder {
        TextView tv_order_special_name;//商家名称


        TextView tv_order_number;//商家数量
        TextView tv_order_price;//价格
        TextView tv_freight;//运费
        TextView img;//右箭头
    }

    /**
     * 缓存输入框内容，防止listview滑动后重用改变内容
     *
     * @param string
     */
    private void cacheData(String string, int[] point) {

        // Only the group index is used; the child position stored in the tag is ignored.
        list.get(point[0]).leave_message = string;

    }

    private abstract class CustTextWatch implements TextWatcher {
        /**
         * Holder captured at creation. Because a holder stays with its view, the callback always
         * reads that view's current tag.
         */
        private ChildHolder4 mViewHolder;

        public CustTextWatch(ChildHolder4 holder) {
            this.mViewHolder = holder;
        }

        public abstract void afterTextChanged(Editable s, ChildHolder4 holder);

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Forwards to the two-argument form with the captured holder; the other two callbacks
            // do nothing.
            afterTextChanged(s, mViewHolder);
        }
    }
}
