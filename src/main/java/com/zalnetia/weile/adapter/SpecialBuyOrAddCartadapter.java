/*
 * Drives the single-group expandable list on the specialty purchase screen. It shows a header row,
 * one quantity row per product item, a price summary row and, in direct-buy mode, a buyer message
 * row. Plus/minus taps and typed quantities write counts into the shared
 * SpecialtyInformationEntity, and TotalPrice then recomputes totalNumber and totalPrice, updates
 * the external total TextView and rebuilds the rows. The owning SpecialtyBuyActivity's submit
 * button is wired here: it sends either an add-to-cart request or, after an address check, a
 * create-order request, and passes along the Handler whose message codes decide the outcome. On
 * success the Handler opens OrderPayment with data reshaped by Data_reconstruction, or opens
 * ShopCart, and then finishes the activity.
 */
package com.zalnetia.weile.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.OrderPayment;
import com.zalnetia.weile.activity.ShopCart;
import com.zalnetia.weile.activity.SpecialtyBuyActivity;
import com.zalnetia.weile.entity.GoodEntity_S;
import com.zalnetia.weile.entity.SellersList;
import com.zalnetia.weile.entity.SpecialtyInformationEntity;
import com.zalnetia.weile.entity.SpecialtyInformationEntity.ProductItemList;
import com.zalnetia.weile.entity.SpecialtyInformationEntity.SysTagList;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.PriceUtil;
import com.zalnetia.weile.utils.RequestCode;
import com.zalnetia.weile.utils.SpecialUrlUtils;
import com.zalnetia.weile.utils.system.ScreenUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 特产购买或加入购物车的Adapter
 * 
 */
public class SpecialBuyOrAddCartadapter extends BaseExpandableListAdapter {

    /**
     * Records {childPosition, groupPosition} of the last EditText touched, set on ACTION_UP; {-1,
     * -1} means none yet. Every rebuild rebinds reused views, so getChildView uses this to give
     * focus back to that field.
     */
    private int[] index = new int[] { -1, -1 };
    /**
     * Shared state for the whole screen: each item's chosen count, totalNumber, totalPrice and the
     * buyer message all live here and are read back by the requests and by Data_reconstruction.
     */
    private SpecialtyInformationEntity list;
    private Context context;
    private LayoutInflater inflater;
    /**
     * View outside the list that TotalPrice keeps in step with the grand total.
     */
    private TextView total_price;
    private SpecialtyBuyActivity specialtyBuyActivity;
    /**
     * Mode, ADD_SHOPCAR_TYPE (1) or DIRECT_BUY_TYPE (2); it sets the row count, the row types and
     * what the submit button sends.
     */
    private int type;
    private final int ADD_SHOPCAR_TYPE = 1;
    private final int DIRECT_BUY_TYPE = 2;

    public SpecialBuyOrAddCartadapter(Context context,
            SpecialtyInformationEntity list, TextView total_price, int type) {
        this.context = context;
        this.list = list;
        this.total_price = total_price;
        this.type = type;
        // The cast throws ClassCastException unless the context is a SpecialtyBuyActivity; the
        // adapter uses its submitButton, its deliveryAddress and the static keyboardVisible.
        specialtyBuyActivity = (SpecialtyBuyActivity) context;
        inflater = LayoutInflater.from(context);
        // Replaces any click listener already set on the activity's submit button.
        specialtyBuyActivity.submitButton.setOnClickListener(new buttonClick());
        LogUitl.SystemOut("type =  " + type);
        // Runs last because it may call TotalPrice, which needs list and total_price already set.
        setCountNumber();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Rows carry no object of their own; getChildView reads their contents from list by
        // position.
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

        // This local shadows the mode field: inside getChildView, type is the row type from
        // getChildType, not ADD_SHOPCAR_TYPE or DIRECT_BUY_TYPE.
        int type = getChildType(groupPosition, childPosition);
        // A fresh array on each call, stored as the EditText tag, so a watcher attached once to a
        // reused view reads the position of the row it now shows.
        final int[] point = { groupPosition, childPosition };
        if (convertView == null) {
            switch (type) {
            case TYPE_1:
                convertView = inflater
                        .inflate(R.layout.order_total_item, parent, false);
                child1 = new ChildHolder1();
                child1.tv_buttom_number = (TextView) convertView
                        .findViewById(R.id.tv_buttom_name);
                child1.tv_order_type_total_price = (TextView) convertView
                        .findViewById(R.id.tv_order_type_total_price);
                convertView.setTag(child1);
                break;
            case TYPE_2:
                convertView = inflater
                        .inflate(R.layout.ui_buy_item, parent, false);
                child2 = new ChildHolder2();
                child2.buy_name = (TextView) convertView
                        .findViewById(R.id.buy_name);
                child2.buy_minus = (ImageView) convertView
                        .findViewById(R.id.buy_minus);
                child2.buy_plus = (ImageView) convertView
                        .findViewById(R.id.buy_plus);
                child2.buy_count = (EditText) convertView
                        .findViewById(R.id.buy_count);
                child2.buy_count.setTag(point);
                // The watcher is added only when the view is created, so a recycled EditText keeps
                // a single watcher instead of stacking one per bind.
                child2.buy_count.addTextChangedListener(new CustTextWatch(
                        child2) {

                    @Override
                    public void afterTextChanged(Editable s, ChildHolder2 holder) {
                        final int[] point = (int[]) holder.buy_count.getTag();
                        cacheData(s.toString(), point);
                    }
                });
                convertView.setTag(child2);

                break;
            case TYPE_3:
                convertView = inflater.inflate(R.layout.order_button_item,
                        parent, false);
                child3 = new ChildHolder3();
                child3.tv_buttom_number = (TextView) convertView
                        .findViewById(R.id.tv_buttom_name);
                child3.tv_order_type_total_price = (TextView) convertView
                        .findViewById(R.id.tv_order_type_total_price);
                convertView.setTag(child3);
                break;
            case TYPE_4:

                convertView = inflater.inflate(R.layout.order_seller_message,
                        parent, false);

                RelativeLayout msg_layout = (RelativeLayout) convertView
                        .findViewById(R.id.msg_layout);

                child4 = new ChildHolder4();
                child4.tv_order_seller_message = (EditText) convertView
                        .findViewById(R.id.tv_order_seller_message);

                AbsListView.LayoutParams LP = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.WRAP_CONTENT);
                // Shifting left by one doubles the pixel value: when dip2px(68) returns 136, the
                // height is 272 + 65 = 337 pixels.
                LP.height = (ScreenUtil.dip2px(68) << 1) + 65;

                msg_layout.setLayoutParams(LP);

                child4.tv_order_seller_message.setTag(point);
                child4.tv_order_seller_message
                        .addTextChangedListener(new MessageTextWatch(child4) {
                            @Override
                            public void afterTextChanged(Editable s,
                                    ChildHolder4 holder) {
                                final int[] point = (int[]) holder.tv_order_seller_message
                                        .getTag();
                                Message(s.toString(), point);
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
                // Re-tagging on reuse sends later edits to the row now shown, not to the row the
                // view was created for.
                child2.buy_count.setTag(point);

                break;
            case TYPE_3:
                child3 = (ChildHolder3) convertView.getTag();
                break;
            case TYPE_4:
                child4 = (ChildHolder4) convertView.getTag();
                // Same re-tagging for the message field.
                child4.tv_order_seller_message.setTag(point);
                break;
            }
        }

        switch (type) {
        case TYPE_1:
            // The header is filled only when at least one system tag exists; otherwise a reused
            // view keeps its earlier text.
            if (list.getSysTagList() != null
                    && list.getSysTagList().size() >= 1) {
                SysTagList sl = list.getSysTagList().get(0);

                // Reads the first product item, so this row expects a non-empty product list. A
                // non-empty description shows the first tag's name; an empty one shows the place
                // of origin.
                if (!""
                        .equals(list.getProductItemList().get(0).getItemDesc())) {
                    child1.tv_buttom_number.setText(sl.getTagName());
                } else {
                    child1.tv_buttom_number.setText(context.getString(
                            R.string.place_of_origin,
                            list.getProductAddress()));
                }
                child1.tv_order_type_total_price.setText("¥"
                        + String.format("%.2f", list.getSpecialPrice()));
            }
            break;
        case TYPE_2:
            // Child 0 is the header, so product rows start at child 1: child 3 maps to product
            // index 2.
            final ProductItemList t = list.getProductItemList().get(
                    childPosition - 1);

            // An empty item description falls back to a generic quantity label.
            if ("".equals(t.getItemDesc())) {
                child2.buy_name.setText("数量");
            } else {
                child2.buy_name.setText(t.getItemDesc());
            }

            final int childP = childPosition - 1;
            // Tag shared by both buttons. Element 0 is the item's stock limit as a String and
            // element 1 is the EditText, so each click handler works on the view it is bound to.
            final Object pointNum[] = { t.getQuantity() + "",
                    child2.buy_count };
            child2.buy_plus.setTag(pointNum);
            child2.buy_minus.setTag(pointNum);

            // The touch recorder is only installed while SpecialtyBuyActivity.keyboardVisible is false.
            // It returns false so the EditText still handles the touch itself.
            if (!SpecialtyBuyActivity.keyboardVisible) {
                // Returning false leaves the EditText to handle the touch as usual.
                child2.buy_count.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            index[0] = childPosition;
                            index[1] = groupPosition;

                        }
                        return false;
                    }
                });
            }

            // Every rebuild visits each row. Only the recorded row requests focus, and only while
            // SpecialtyBuyActivity.keyboardVisible is true. All other rows clear focus so a recycled
            // EditText does not keep it.
            if (index[0] != -1 && index[1] != -1 && index[0] == childPosition
                    && index[1] == groupPosition) {
                if (SpecialtyBuyActivity.keyboardVisible) {
                    child2.buy_count.requestFocus();
                } else {
                    child2.buy_count.clearFocus();
                }

            } else {
                child2.buy_count.clearFocus();
            }

            // setText fires the watcher. cacheData finds the text equal to the stored count and
            // skips recalculation, which stops an endless rebuild loop.
            child2.buy_count.setText(t.count + "");
            // Keeps the cursor after the last digit.
            child2.buy_count.setSelection(child2.buy_count.getText().length());

            // A new listener is set on every bind, replacing the last one, so childP always
            // matches the row now shown.
            child2.buy_plus.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int pp;
                    Object pointNum[] = (Object[]) v.getTag();
                    EditText editText = (EditText) pointNum[1];
                    int p = Integer.parseInt((String) pointNum[0]);
                    String t = editText.getText().toString();
                    if (!TextUtils.isEmpty(t)) {
                        pp = Integer.parseInt(t);
                        // Increments only while below the limit: with a limit of 5 and text 5, the
                        // tap does nothing and no totals are recomputed.
                        if (pp < p) {
                            pp++;
                            list.getProductItemList().get(childP).count = pp;
                            // The count is stored before setText, so the watcher sees equal values
                            // and does not run TotalPrice a second time.
                            editText.setText(pp + "");
                            TotalPrice(true);
                        }
                    }
                }
            });

            child2.buy_minus.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Object pointNum[] = (Object[]) v.getTag();
                    EditText editText = (EditText) pointNum[1];

                    int pp;
                    String t = editText.getText().toString();
                    if (!TextUtils.isEmpty(t)) {
                        pp = Integer.parseInt(t);
                        // The floor is 0: text 1 becomes 0, and text 0 stays 0.
                        if (pp >= 1) {
                            pp--;
                            list.getProductItemList().get(childP).count = pp;
                            editText.setText(pp + "");
                        }
                    }
                    // Sits outside the if, so totals are refreshed on every tap, including taps
                    // that leave the count unchanged.
                    TotalPrice(true);
                }
            });
            break;
        case TYPE_3:
            // Uses totalNumber and totalPrice as TotalPrice last stored them. For example, a unit
            // price of 12.50 and 4 items shows 12.50*4 and then 50.00.
            child3.tv_buttom_number.setText("¥"
                    + String.format("%.2f", list.getSpecialPrice()) + "*"
                    + list.totalNumber);
            child3.tv_order_type_total_price.setText("¥"
                    + String.format("%.2f", list.totalPrice));
            break;
        case TYPE_4:
            // Same touch recording and focus handling as the product rows, so the message field
            // keeps focus across rebuilds.
            if (!SpecialtyBuyActivity.keyboardVisible) {
                child4.tv_order_seller_message
                        .setOnTouchListener(new View.OnTouchListener() {

                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                if (event.getAction() == MotionEvent.ACTION_UP) {
                                    index[0] = childPosition;
                                    index[1] = groupPosition;

                                }
                                return false;
                            }
                        });
            }

            if (index[0] != -1 && index[1] != -1 && index[0] == childPosition
                    && index[1] == groupPosition) {
                if (SpecialtyBuyActivity.keyboardVisible) {
                    child4.tv_order_seller_message.requestFocus();
                } else {
                    child4.tv_order_seller_message.clearFocus();
                }

            } else {
                child4.tv_order_seller_message.clearFocus();
            }

            // Only a non-empty message is restored; when buyer is empty, a reused view keeps
            // whatever text it already had.
            if (!TextUtils.isEmpty(list.buyer)) {
                child4.tv_order_seller_message.setText(list.buyer);
                child4.tv_order_seller_message.setSelection(child4.tv_order_seller_message.getText().length());
            }
            break;
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // With 2 products this gives 4 rows in add-to-cart mode and 5 rows in direct-buy mode.
        int size = list.getProductItemList().size();
        // Product rows plus header, summary and message rows. In add-to-cart mode the message
        // row is not counted.
        return type == ADD_SHOPCAR_TYPE ? size + 2 : size + 3;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getGroupCount() {
        // All rows hang under one group.
        return 1;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        GroupHolder groupHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.order_title_item, parent,
                    false);
            groupHolder = new GroupHolder();
            groupHolder.tv_order_special_name = (TextView) convertView
                    .findViewById(R.id.tv_order_special_name);
            groupHolder.tv_order_number = (TextView) convertView
                    .findViewById(R.id.tv_order_number);
            groupHolder.tv_order_price = (TextView) convertView
                    .findViewById(R.id.tv_order_price);
             groupHolder.img = (TextView) convertView.findViewById(R.id.img);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder) convertView.getTag();
        }

        // The goods name is set only when the seller list is non-null.
        if (list.getSellerList() != null) {
            groupHolder.tv_order_special_name.setText(list.getGoodsName());
        }
        // Count and price come from the last TotalPrice run.
        groupHolder.tv_order_number.setText(
                "\u5171" + list.totalNumber + "\u4EF6");
        groupHolder.tv_order_price.setText(
                "\u00A5" + String.format("%.2f", list.totalPrice));
        
        Resources res = context.getResources();
        // setCompoundDrawables draws with the bounds already set on the drawable, so setBounds to
        // its minimum size is needed for the icon to appear. It shows a down arrow when expanded
        // and a right arrow when collapsed.
        if (isExpanded) {
            Drawable img_off = res.getDrawable(R.drawable.direction_down);
            img_off.setBounds(0, 0, img_off.getMinimumWidth(),
                    img_off.getMinimumHeight());
            groupHolder.img.setCompoundDrawables(null, null, img_off, null);
        }else{
            Drawable img_on = res.getDrawable(R.drawable.arrow_right);
            img_on.setBounds(0, 0, img_on.getMinimumWidth(),
                    img_on.getMinimumHeight());
            groupHolder.img.setCompoundDrawables(null, null, img_on, null);
        }
        
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they are not stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows are not selectable; all input goes through their EditTexts and buttons.
        return false;
    }

    /**
     * Views of a product quantity row.
     */
    class ChildHolder2 {
        TextView buy_name;
        ImageView buy_minus;
        ImageView buy_plus;
        EditText buy_count;
    }

    /**
     * Views of the header row.
     */
    class ChildHolder1 {
        TextView tv_buttom_number;
        TextView tv_order_type_total_price;
    }

    /**
     * View of the buyer message row.
     */
    class ChildHolder4 {
        EditText tv_order_seller_message;
    }

    /**
     * Views of the price summary row.
     */
    class ChildHolder3 {
        TextView tv_buttom_number;
        TextView tv_order_type_total_price;
    }

    /**
     * Views of the group title row.
     */
    class GroupHolder {
        TextView tv_order_special_name;
        TextView tv_order_number;
        TextView tv_order_price;
        TextView img;
    }

    /**
     * Row type values run from 0 upward because the list recycles views by type and expects values
     * below getChildTypeCount(); TYPE_4 only occurs in direct-buy mode, where that count is 4.
     */
    private final int TYPE_1 = 0;
    private final int TYPE_2 = 1;
    private final int TYPE_3 = 2;
    private final int TYPE_4 = 3;

    /**
     * The count depends on the mode. A change to the row layout in getChildType needs a matching
     * change here.
     */
    @Override
    public int getChildTypeCount() {
        return this.type == ADD_SHOPCAR_TYPE ? 3 : 4;

    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // With 2 products in direct-buy mode, child 0 is the header, 1–2 are products, 3 is the
        // summary and 4 is the message. Any other position keeps i = 0 and maps to TYPE_1.
        int i = 0, listSize = list.getProductItemList().size();
        if (childPosition == 0) {
            i = TYPE_1;
        } else if (childPosition <= listSize) {
            i = TYPE_2;
        } else if (childPosition == listSize + 1) {
            i = TYPE_3;
        } else if (childPosition == listSize + 2 && type != ADD_SHOPCAR_TYPE) {
            i = TYPE_4;
        }

        return i;
    }

    /**
     * Sums every item's count and multiplies the sum by the single special price. For example,
     * price 12.50 with counts 2 and 3 gives totalNumber 5 and totalPrice 62.50. A flag of true
     * invalidates the list and false only reports a change; the buttons and cacheData pass true,
     * setCountNumber passes false.
     */
    public void TotalPrice(boolean flag) {

        double price = list.getSpecialPrice();
        int number = 0;

        for (int i = 0, j = list.getProductItemList().size(); i < j; i++) {
            number += list.getProductItemList().get(i).count;
        }

        list.totalNumber = number;
        // Stored on the entity so the group row, the summary row and Data_reconstruction all read
        // the same figures.
        list.totalPrice = PriceUtil.mul(price, number);
        total_price.setText(
                "\u00A5" + String.format("%.2f", list.totalPrice));

        // Either call rebinds the visible rows, which is why getChildView restores focus from
        // index on each bind.
        if (flag) {
            notifyDataSetInvalidated();
        } else {
            notifyDataSetChanged();
        }
    }

    @SuppressWarnings("unchecked")
    private ArrayList<SellersList> Data_reconstruction() {

        ArrayList<SellersList> arrayList = new ArrayList<SellersList>(1);
        ArrayList<GoodEntity_S> listGs = new ArrayList<GoodEntity_S>();
        ArrayList<ProductItemList> pl = new ArrayList<ProductItemList>();

        // Copies references, so pl holds the same item objects as the entity.
        for (int i = 0, j = list.getProductItemList().size(); i < j; i++) {
            pl.add(list.getProductItemList().get(i));
        }

        SellersList seller = new SellersList();

        // Seller name and provider id are copied only when there is exactly one seller; otherwise
        // they stay unset.
        if (list.getSellerList() != null && list.getSellerList().size() == 1) {
            seller.setSellerName(list.getSellerList().get(0).getSellerName());
            seller.setProviderId(list.getSellerList().get(0).getProId());
        }
        seller.totalPrice = list.totalPrice;
        seller.totalNumber = list.totalNumber;

        // Buyer message as stored by Message() from the message row.
        seller.leave_message = list.buyer;
        seller.setGidcount(list.totalNumber);

        for (int i = 0, j = pl.size(); i < j; i++) {
            final ProductItemList pil = pl.get(i);

            GoodEntity_S gs = new GoodEntity_S();

            gs.setNum(pil.count);
            gs.setPrice(list.getPrice());
            gs.setDesc(list.getDesc());
            gs.setItemQuantity(pil.getQuantity() + "");

            gs.setGid(list.getGid());
            gs.setItemDesc(pil.getItemDesc());
            gs.setItemId(pil.getItemId());
            gs.setGoodsName(list.getGoodsName());
            gs.setSpecialPrice(list.getSpecialPrice());
            gs.setGoodsUnit(list.getUnit());
            // Each goods entry carries the order-wide totals, not per-item totals.
            gs.tNum = list.totalNumber;
            gs.tTotal = list.totalPrice;

            listGs.add(gs);
        }

        seller.setGoodsList(listGs);
        arrayList.add(seller);
        return arrayList;
    }

    /**
     * Built without a Looper argument, so it binds to the thread that constructs the adapter and
     * runs handleMessage there. It receives replies from the SpecialUrlUtils calls made in
     * buttonClick.
     */
    private Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {

            // Runs first for every code, undoing the disable in buttonClick so the user can try
            // again after any reply.
            specialtyBuyActivity.submitButton.setClickable(true);

            switch (msg.what) {
            // Codes 16, 17, 19 and 21 only show fixed toasts.
            case 16:
                MyToast.showToast(context, "\u8bf7\u9009\u62e9\u6536\u8d27\u5730\u5740");
                break;
            case 17:
                MyToast.showToast(context, "\u8bf7\u9009\u62e9\u7279\u4ea7\u6570\u91cf");
                break;
            case 18:
                // A null payload counts as failure; the return also skips super.handleMessage.
                if (msg.obj == null) {
                    MyToast.showToast(context, "\u7acb\u5373\u8d2d\u4e70\u786e\u8ba4\u8ba2\u5355\u5931\u8d25");
                    return;
                }
                Intent confirmOrder_intent = new Intent(context, OrderPayment.class);
                confirmOrder_intent.putExtra("RequestType", RequestCode.getName("SpecialtyBuyActivity"));
                // Built at send time from the current counts, message and totals.
                confirmOrder_intent.putExtra("SellersList", Data_reconstruction());
                // The payload is cast to Serializable, so any other object type throws here.
                confirmOrder_intent.putExtra("OrderEntity_test", (Serializable) msg.obj);
                confirmOrder_intent.putExtra("DeliveryAddressEntity", specialtyBuyActivity.deliveryAddress);
                confirmOrder_intent.putExtra("totalPrice", list.totalPrice);

                ((Activity) context).startActivityForResult(confirmOrder_intent, 0);
                ((Activity) context).finish();

                break;
            case 19:
                MyToast.showToast(context, "\u7f51\u7edc\u5f02\u5e38\uff0c\u7acb\u5373\u8d2d\u4e70\u786e\u8ba4\u8ba2\u5355\u5931\u8d25");
                break;
            case 20:
                Intent intentCart = new Intent(context, ShopCart.class);

                // Below KitKat, an existing ShopCart instance is brought to the front rather than
                // a new one being started.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    intentCart.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                }

                context.startActivity(intentCart);
                MyToast.showToast(context, "\u6dfb\u52a0\u8d2d\u7269\u8f66\u6210\u529f");
                ((Activity) context).finish();
                break;
            case 21:
                MyToast.showToast(context, "\u7f51\u7edc\u5f02\u5e38\uff0c\u6dfb\u52a0\u8d2d\u7269\u8f66\u5931\u8d25\uff01");
                break;
            case 22:
                // Code 22 shows the payload text, so obj must be a String.
                String msgString = (String) msg.obj;
                MyToast.showToast(context,  msgString);
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Submit handler: add-to-cart mode sends the entity at once, while direct-buy mode first needs
     * a delivery address with an id.
     */
    class buttonClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Stays disabled until the Handler replies, so repeated taps don't send duplicate
            // requests.
            specialtyBuyActivity.submitButton.setClickable(false);

            if (type == ADD_SHOPCAR_TYPE) {
                SpecialUrlUtils.AddGoodsCar(handler, list, context);

            } else if (type == DIRECT_BUY_TYPE) {
                // A missing address and an address with an empty id both re-enable the button at
                // once, because no request goes out and no Handler reply will follow.
                if (specialtyBuyActivity.deliveryAddress == null) {
                    specialtyBuyActivity.submitButton.setClickable(true);
                    MyToast.showToast((Activity) context, "\u8bf7\u9009\u62e9\u6536\u8d27\u5730\u5740");
                } else if (TextUtils.isEmpty(specialtyBuyActivity.deliveryAddress.getAddressId())) {
                    specialtyBuyActivity.submitButton.setClickable(true);
                    MyToast.showToast((Activity) context, "\u8bf7\u9009\u62e9\u6536\u8d27\u5730\u5740");
                } else {
                    // Only the address id goes with the entity; the full address travels later in
                    // the OrderPayment intent.
                    SpecialUrlUtils.CreateGoodsOrderService(handler, list, context,
                            specialtyBuyActivity.deliveryAddress.getAddressId());
                }

            }
        }
    }

    /**
     * Keeps the holder so the callback can read the EditText's current tag; subclasses implement
     * only the two-argument afterTextChanged.
     */
    private abstract class CustTextWatch implements TextWatcher {
        private ChildHolder2 mViewHolder;

        public CustTextWatch(ChildHolder2 holder) {
            this.mViewHolder = holder;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            afterTextChanged(s, mViewHolder);
        }

        public abstract void afterTextChanged(Editable s, ChildHolder2 holder);
    }

    /**
     * Same pattern as CustTextWatch, for the message row.
     */
    private abstract class MessageTextWatch implements TextWatcher {
        private ChildHolder4 mViewHolder;

        public MessageTextWatch(ChildHolder4 holder) {
            this.mViewHolder = holder;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            afterTextChanged(s, mViewHolder);
        }

        public abstract void afterTextChanged(Editable s, ChildHolder4 holder);

    }

    /**
     * point[1] is the child position, so point[1] - 1 is the item index. With a limit of 5 and a
     * count of 2, typing 8 stores 5 and TotalPrice(true) rebinds the row to show 5. Empty text is
     * ignored, so clearing the field keeps the old count.
     */
    private void cacheData(String string, int[] point) {
        if (!TextUtils.isEmpty(string)) {
            final int Quantity = Integer.parseInt(string);
            int quantityMax = list.getProductItemList().get(point[1] - 1).getQuantity();

            int data = list.getProductItemList().get(point[1] - 1).count;
            // The equality check is what ends the loop with setText in getChildView.
            if (data != Quantity) {
                // Only the upper bound is clamped here.
                if (Quantity > quantityMax) {
                    list.getProductItemList().get(point[1] - 1).count = quantityMax;
                } else {
                    list.getProductItemList().get(point[1] - 1).count = Quantity;
                }
                TotalPrice(true);
            }

        }
    }

    /**
     * Stores the text in list.buyer only; no totals change, so nothing is rebuilt.
     */
    private void Message(String string, int[] point) {
        list.buyer = string;
    }

    /**
     * With exactly one product item in stock, preselects a count of 1 and computes totals; with
     * several items the counts stay as received.
     */
    private void setCountNumber() {
        if (list != null) {
            List<ProductItemList> pilist = list.getProductItemList();
            if (pilist.size() == 1) {
                if (list.getProductItemList().get(0).getQuantity() >= 1) {
                    list.getProductItemList().get(0).count = 1;
                    // false makes TotalPrice call notifyDataSetChanged rather than invalidate.
                    TotalPrice(false);
                }
            }

        }
    }

}
