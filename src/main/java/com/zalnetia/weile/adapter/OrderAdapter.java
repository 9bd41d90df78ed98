/*
 * Drives the expandable list on the order payment screen. Each group is one seller from `sellers`,
 * and its children are one row per good followed by one summary row showing freight, voucher,
 * buyer message and total. The constructor starts a voucher-list request and a freight request,
 * whose replies come back to `handler`, and schedules a delayed voucher-detail load for the first
 * seller. Replies fill `freight` and each seller's voucher list; `selectBestVouchers` then picks a
 * voucher per seller, and `usedVouchers` keeps one voucher number tied to one provider. Quantity
 * buttons, the edit toggle and a wheel popup change the sellers' state in place and rebind through
 * `notifyDataSetChanged`, while the adapter reads address, order type and layout fields from the
 * `OrderPayment` activity it is built with.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.gson.reflect.TypeToken;
import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.OrderPayment;
import com.zalnetia.weile.activity.specialty.SpecialtyApi;
import com.zalnetia.weile.entity.GoodEntity_S;
import com.zalnetia.weile.entity.MineVouchersEntity;
import com.zalnetia.weile.entity.SellersList;
import com.zalnetia.weile.entity.YDHData;
import com.zalnetia.weile.entity.specialty.FreightEntity;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.MyGsonUitl;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.SafetyUitl;
import com.zalnetia.weile.utils.StringUtils;
import com.zalnetia.weile.view.MyListViewButton;
import com.zalnetia.weile.view.OnWheelChangedListener;
import com.zalnetia.weile.view.WheelView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

import org.json.JSONObject;

/**
 * 订单页面适配器
 **/
public class OrderAdapter extends BaseExpandableListAdapter implements OnClickListener, OnWheelChangedListener {

    private Context context;
    /**
     * The same object as `context`, cast in the constructor. Its `addressEditable` flag gates
     * editing, both network requests and the voucher popup.
     */
    private OrderPayment paymentActivity;
    /**
     * One entry per group. The adapter writes into these entries directly: quantities, voucher
     * index and money, delivery fee, leave message and the edit flag.
     */
    public List<SellersList> sellers;
    private LayoutInflater inflater;
    /**
     * These popup fields are rebuilt every time `showVoucherPopup` runs. The cancel and confirm
     * paths dismiss `popupWindow`, so they assume a popup has been built.
     */
    private PopupWindow popupWindow;
    private View popupView;
    private Button confirmButton, cancelButton;
    /**
     * Maps a voucher number to the provider id that claimed it. `filterAvailableVouchers` and
     * `selectBestVouchers` skip a voucher that is claimed by a different provider.
     */
    private HashMap<String, String> usedVouchers = new HashMap<String, String>();
    private WheelView wheelView;
    /**
     * An index into the filtered list shown in the wheel, not into the seller's full
     * `vouchersEntity`. It is -1 when nothing is chosen, reset to 0 when a popup opens and updated
     * by `onChanged`.
     */
    private int selectedVoucherIndex = -1;
    /**
     * Stays null until a freight reply parses. While it is null, the summary row hides the freight
     * area and `resetDeliverFee` zeroes every fee.
     */
    public FreightEntity freight;
    /**
     * Built with the no-argument constructor, so messages are handled on the Looper of the thread
     * that created the adapter. It receives both API replies and the delayed 99999 message.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Freight reply. On success, fees are written to sellers, vouchers are re-picked
                // against the new totals, the current sellers' claims are then dropped from
                // `usedVouchers`, and the list is rebound.
                case 100101:
                    YDHData data = (YDHData) msg.obj;
                    if (data.getResultCode() == 0) {
                        try {
                            freight = MyGsonUitl.fromJson(data.getData(), FreightEntity.class);
                            applyDeliverFees();
                            selectBestVouchers();
                            LogUitl.SystemOut("orderConfigHandler获取运费成功");
                            releaseUnusedVouchers();
                            notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A non-zero result code leaves `freight` untouched and only shows the
                        // server message.
                        MyToast.showToast(context, data.getMsg());
                    }
                    break;
                // Voucher-list reply. The data is a JSON object keyed by provider id, and each
                // value is a list of vouchers.
                case 100103:
                    YDHData mineData = (YDHData) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(mineData.getData());
                        // The outer loop repeats the same pass once per key. The pass looks values
                        // up by each seller's provider id, so repeats assign the same lists, and
                        // an empty object assigns nothing.
                        for (int i = 0; i < jsonObject.length(); i++) {
                            for (int j = 0; j < sellers.size(); j++) {
                                // A seller whose id is missing, or whose id maps to JSON null,
                                // keeps whatever voucher list it already had.
                                if (!jsonObject.isNull(sellers.get(j).getProviderId())) {
                                    sellers.get(j).vouchersEntity = MyGsonUitl.fromJson(jsonObject.getString(sellers.get(j).getProviderId()), new TypeToken<List<MineVouchersEntity>>() {
                                    }.getType());
                                }
                            }
                        }
                        // Picks run only after every seller's list is in place, because a claim by
                        // an earlier seller blocks that voucher for later sellers.
                        selectBestVouchers();
                        notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Sent by the constructor 1200 ms after construction, so the first seller's extra
                // voucher is loaded after the initial requests were started.
                case 99999:
                    fetchVoucherDetail();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Caches the header views for one seller group. It is static because it touches no adapter
     * state.
     */
    static class TitleViewHolder {
        TextView businessNameShadow, businessName, editButton;
        LinearLayout specialGroup;

        public TitleViewHolder(View view) {
            editButton = (TextView) view.findViewById(R.id.tv_edit);
            businessName = (TextView) view.findViewById(R.id.tv_business);
            specialGroup = (LinearLayout) view.findViewById(R.id.ll_special_group);
            businessNameShadow = (TextView) view.findViewById(R.id.tv_businessSS);
            // Starts clickable. The edit listener turns clickability off when leaving edit mode,
            // and setting a listener again on the next bind turns it back on.
            editButton.setClickable(true);
        }
    }

    /**
     * Caches one goods row. It is an inner class because its constructor reads
     * `paymentActivity.addressEditable` to set the first visibility, which `getChildView` then
     * overrides on every bind according to the seller's `isEdit`.
     */
    class GoodsViewHolder {
        public TextView goodDetail, priceText, totalPriceText, xText, buyNums;
        public ImageView goodImage;
        public LinearLayout editView;
        public View topLine;
        public MyListViewButton addButton, minButton;

        public GoodsViewHolder(View view) {
            minButton = (MyListViewButton) view.findViewById(R.id.iv_min);
            buyNums = (TextView) view.findViewById(R.id.tv_buy_nums);
            addButton = (MyListViewButton) view.findViewById(R.id.iv_add);
            goodImage = (ImageView) view.findViewById(R.id.good_image);
            goodDetail = (TextView) view.findViewById(R.id.good_detail);
            totalPriceText = (TextView) view.findViewById(R.id.tv_total_price);
            editView = (LinearLayout) view.findViewById(R.id.ll_edit_view);
            priceText = (TextView) view.findViewById(R.id.price_text);
            xText = (TextView) view.findViewById(R.id.tv_x);
            topLine = view.findViewById(R.id.top_line);

            if (paymentActivity.addressEditable == true) {
                totalPriceText.setVisibility(View.GONE);
            } else {
                totalPriceText.setVisibility(View.VISIBLE);
                editView.setVisibility(View.GONE);
                // This is the same view as `xText`, looked up again.
                view.findViewById(R.id.tv_x).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Caches the summary row. The buyer-message box is editable only while `addressEditable` is
     * true.
     */
    class CouponViewHolder {
        TextView couponPrice, couponContent, shopCount, totalPrice, freightText;
        EditText messageEdit;
        LinearLayout couponLayout;
        FrameLayout distributionLayout;

        public CouponViewHolder(View view) {
            couponPrice = (TextView) view.findViewById(R.id.tv_coupons_price);
            couponContent = (TextView) view.findViewById(R.id.tv_coupons_content);
            couponLayout = (LinearLayout) view.findViewById(R.id.ll_coupons);
            messageEdit = (EditText) view.findViewById(R.id.tv_buyers_message);
            shopCount = (TextView) view.findViewById(R.id.tv_shop_count);
            totalPrice = (TextView) view.findViewById(R.id.tv_total_price);
            freightText = (TextView) view.findViewById(R.id.tv_freight);
            distributionLayout = (FrameLayout) view.findViewById(R.id.fl_In_distribution);
            // When editable, `setEditTextEditable` calls `requestFocus`, so each newly inflated
            // summary row pulls focus to its message box.
            setEditTextEditable(messageEdit, paymentActivity.addressEditable);
        }
    }

    /**
     * `context` must be an `OrderPayment`, or the cast throws ClassCastException. Both requests
     * start here, and their replies only take effect later through `handler`.
     */
    public OrderAdapter(Context context, ArrayList<SellersList> sellers) {
        this.context = context;
        this.sellers = sellers;
        this.paymentActivity = ((OrderPayment) context);
        this.inflater = LayoutInflater.from(context);
        requestFreightFees();
        requestFreight();
        handler.sendEmptyMessageDelayed(99999, 1200);
    }

    /**
     * Goods plus one summary row. For example, 3 goods give 4 children: positions 0 to 2 are goods
     * and 3 is the summary.
     */
    private int countChildRows(int groupPosition) {
        return this.sellers.get(groupPosition).getGoodsList().size() + 1;
    }

    /**
     * Returns the first index whose voucher number equals `targetNo`, or -1. `targetNo` must be
     * non-null because `equals` is called on it.
     */
    private int findVoucherIndex(List<MineVouchersEntity> vouchers, String targetNo) {
        int index = -1;
        for (int i = 0; i < vouchers.size(); i++) {
            if (targetNo.equals(vouchers.get(i).getVouchersNo())) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Flattens all sellers into one entry per good, holding merchant id, product id and count, in
     * seller-then-good order. For example, sellers with 2 and 1 goods give 3 entries. A null input
     * returns null.
     */
    private List<FreightEntity> buildFreightEntities(List<SellersList> sellerList) {
        if (sellerList == null) {
            return null;
        }
        List<FreightEntity> freightEntities = new ArrayList<>();
        int size = sellerList.size();
        for (int i = 0; i < size; i++) {
            List<GoodEntity_S> goodEntityList = sellerList.get(i).getGoodsList();
            for (int ii = 0; ii < goodEntityList.size(); ii++) {
                GoodEntity_S goodEntity = goodEntityList.get(ii);
                FreightEntity freightEntity = new FreightEntity();
                freightEntity.merchantId = sellerList.get(i).getProviderId();
                freightEntity.productId = goodEntity.getGid();
                freightEntity.count = goodEntity.getNum();
                freightEntities.add(freightEntity);
            }
        }
        return freightEntities;
    }

    /**
     * Keeps vouchers whose use limit divided by 1000 is at most `totalPrice` and that are
     * unclaimed or claimed by `providerId` itself. A null list gives an empty list, never null.
     */
    private List<MineVouchersEntity> filterAvailableVouchers(List<MineVouchersEntity> vouchers, double totalPrice, String providerId) {
        List<MineVouchersEntity> filteredList = new ArrayList<MineVouchersEntity>();
        if (vouchers != null) {
            for (int i = 0; i < vouchers.size(); i++) {
                MineVouchersEntity voucher = vouchers.get(i);
                // Example: a use limit of 50000 becomes 50. A seller total of 49.9 excludes the
                // voucher, and 50 includes it.
                String useLimitDivided = StringUtils.divide(voucher.getUseLimit() + "", "1000");
                boolean meetsPriceCondition = totalPrice >= SafetyUitl.trydouble(useLimitDivided);
                boolean isAvailable = usedVouchers.get(voucher.getVouchersNo()) == null ||
                        providerId.equals(usedVouchers.get(voucher.getVouchersNo()));
                if (meetsPriceCondition && isAvailable) {
                    filteredList.add(voucher);
                }
            }
        }
        return filteredList;
    }

    /**
     * Converts the wheel position, which indexes the filtered list, back to an index in the
     * seller's full list by voucher number. It relies on the filter giving the same list as when
     * the popup was built. If nothing was chosen, it only dismisses the popup.
     */
    private void onVoucherConfirmed(View button) {
        if (selectedVoucherIndex != -1) {
            int[] posArray = (int[]) button.getTag();
            List<MineVouchersEntity> availableVouchers = filterAvailableVouchers(
                    sellers.get(posArray[0]).vouchersEntity,
                    sellers.get(posArray[0]).totalPrice,
                    sellers.get(posArray[0]).getProviderId()
            );
            String voucherNo = availableVouchers.get(selectedVoucherIndex).getVouchersNo();
            sellers.get(posArray[0]).vochersSelectIndex = findVoucherIndex(sellers.get(posArray[0]).vouchersEntity, voucherNo);
            // Drops every claim held by the current sellers, then claims only the confirmed
            // voucher for this provider.
            releaseUnusedVouchers();
            usedVouchers.put(sellers.get(posArray[0]).vouchersEntity.get(sellers.get(posArray[0]).vochersSelectIndex).getVouchersNo(), sellers.get(posArray[0]).getProviderId());
            notifyDataSetChanged();
        }
        popupWindow.dismiss();
    }

    /**
     * Sets cursor, focusable and focusable-in-touch-mode together. Gaining focus is requested only
     * when `flag` is true.
     */
    private void setEditTextEditable(EditText editText, boolean flag) {
        if (flag == true) {
            editText.setCursorVisible(flag);
            editText.setFocusable(flag);
            editText.setFocusableInTouchMode(flag);
            editText.requestFocus();// 由于已经设置为可编辑的，此时要主动获得焦点
        } else {
            editText.setCursorVisible(flag);// 设置输入框中的光标不可见
            editText.setFocusable(flag);// 无焦点
            editText.setFocusableInTouchMode(flag);// 触摸时也得不到焦点
        }
    }

    /**
     * The tag is `Object[]{int[]{group, child}, quantity TextView}`, as set in `getChildView`. The
     * quantity is kept within 1 and the parsed stock, and a press at either bound returns without
     * any change or refresh. For example, with stock "3", quantity 3 plus one is ignored, and
     * quantity 2 becomes 3. A malformed tag is printed and swallowed.
     */
    private void changeGoodsNum(Object adjustmentData, boolean isIncrement) {
        try {
            Object[] tagData = (Object[]) adjustmentData;
            int[] positions = (int[]) tagData[0];
            TextView quantityDisplay = (TextView) tagData[1];

            int sellerIndex = positions[0];
            int goodIndex = positions[1];

            String totalStockValue = sellers.get(sellerIndex).getGoodsList().get(goodIndex).getItemQuantity();
            int maxQuantity = SafetyUitl.tryInt(totalStockValue);

            int currentQuantity = sellers.get(sellerIndex).getGoodsList().get(goodIndex).getNum();
            int newQuantity = currentQuantity;

            if (isIncrement) {
                if (newQuantity >= maxQuantity) {
                    return;
                }
                newQuantity++;
            } else {
                if (newQuantity <= 1) {
                    return;
                }
                newQuantity--;
            }

            sellers.get(sellerIndex).getGoodsList().get(goodIndex).setNum(newQuantity);
            quantityDisplay.setText("" + sellers.get(sellerIndex).getGoodsList().get(goodIndex).getNum());
            // Rebinds every row so subtotals and summary rows show the new count.
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the group index is used; the child index in `selection` is ignored.
     */
    private void setLeaveMessage(String message, int[] selection) {
        sellers.get(selection[0]).leave_message = message;
    }

    /**
     * For each fee group, it sets the fee divided by 1000 on every seller whose provider id
     * matches. For example, 8000 becomes 8. Sellers without a group keep their current fee, and
     * each group's `merchantId` must be non-null.
     */
    private void applyDeliverFees() {
        if (freight == null || freight.deliverFeeGroup == null || sellers == null) return;
        for (int i = 0; i < freight.deliverFeeGroup.size(); i++) {
            FreightEntity.DeliverFeeGroup feeGroup = freight.deliverFeeGroup.get(i);
            for (int j = 0; j < sellers.size(); j++) {
                if (feeGroup.merchantId.equals(sellers.get(j).getProviderId())) {
                    sellers.get(j).setDeliverFee(SafetyUitl.trydouble(StringUtils.divide(feeGroup.deliverFee + "", "1000")));
                }
            }
        }
    }

    /**
     * Acts only while `freight` is null, zeroing each seller's fee so totals carry no freight.
     */
    private void resetDeliverFee() {
        if (freight != null) return;

        int size = sellers.size();
        for (int i = 0; i < size; i++) {
            sellers.get(i).setDeliverFee(0);
        }
    }

    /**
     * 释放优惠券
     */
    private void releaseUnusedVouchers() {
        // Keys are collected first and removed after the loop, because removing from the map while
        // iterating its entry set would throw ConcurrentModificationException. Any claim whose
        // provider matches one of the current sellers is removed, and claims by other providers
        // remain. Each stored provider id must be non-null.
        List<String> keysToRemove = new ArrayList<String>();
        Iterator<Entry<String, String>> iterator = usedVouchers.entrySet().iterator();
        while (iterator.hasNext()) {
            Entry<String, String> entry = iterator.next();
            for (int i = 0; i < sellers.size(); i++) {
                if (entry.getValue().equals(sellers.get(i).getProviderId())) {
                    keysToRemove.add(entry.getKey());
                }
            }
        }
        for (int i = 0; i < keysToRemove.size(); i++) {
            usedVouchers.remove(keysToRemove.get(i));
        }
    }

    /**
     * Looks only at the first seller, so `sellers` must be non-empty. When `isVouchers` is set, it
     * loads the voucher named by `vouchersFlowId` and, on reply 607, appends it and selects it.
     */
    private void fetchVoucherDetail() {
        LogUitl.SystemOut("list.get(0).isVouchers = " + sellers.get(0).isVouchers);
        LogUitl.SystemOut("list.get(0).vouchersFlowId = " + sellers.get(0).vouchersFlowId);
        if (sellers.get(0).isVouchers == true) {
            // 获取抵用券详情
            SpecialtyApi.getInstance().loadSpecialList(sellers.get(0).vouchersFlowId, new Handler() {
                public void handleMessage(Message msg) {
                    if (msg.what == 607) {
                        YDHData ydhData = (YDHData) msg.obj;
                        if (ydhData.getResultCode() == 0) {
                            LogUitl.SystemOut("获取抵用券详情 = " + ydhData.getData());
                            MineVouchersEntity vouchersEntity = JSON.parseObject(ydhData.getData(), MineVouchersEntity.class);
                            // `selectBestVouchers` and the summary row read `getVoucherRMB`, so
                            // the loaded value is copied there.
                            vouchersEntity.setVoucherRMB(vouchersEntity.getRmbValue());
                            // The seller's `vouchersEntity` must already be non-null when the
                            // reply arrives.
                            sellers.get(0).vouchersEntity.add(vouchersEntity);

                            // Selects the just-appended last entry. A later `selectBestVouchers`
                            // run resets the index and may choose differently.
                            sellers.get(0).vochersSelectIndex = sellers.get(0).vouchersEntity.size() - 1;
                            // Divided by 1000, like the other money fields. The summary row
                            // recomputes this same value from the selected voucher on each bind.
                            sellers.get(0).vochersMoney = SafetyUitl.trydouble(StringUtils.divide(vouchersEntity.getRmbValue() + "", "1000"));
                            notifyDataSetChanged();
                        } else {
                            MyToast.showToast(context, ydhData.getMsg());
                        }
                    }
                }
            });
        }
    }

    /**
     * 订单页面请求运费接口
     */
    public void requestFreight() {
        // A freight request is sent only when editable, with an empty order type and a chosen
        // delivery address. Otherwise nothing is requested and `freight` keeps its last value.
        if (paymentActivity.addressEditable == true) {
            if (TextUtils.isEmpty(paymentActivity.orderType)) {
                if (paymentActivity.deliveryAddress != null) {
                    LogUitl.SystemOut("获取运费");
                    SpecialtyApi.getInstance().loadFreight(paymentActivity.deliveryAddress.getCounty(), buildFreightEntities(sellers), handler);
                }
            }
        }
    }


    /**
     * Builds, but does not show, the voucher wheel popup for the group in `tag` (`int[]{group,
     * child}`). The wheel lists only the vouchers `filterAvailableVouchers` allows. `onClick`
     * shows the popup.
     */
    public void showVoucherPopup(Object tag) {
        int[] selectedIndices = (int[]) tag;
        // Starts at 0, so confirming without scrolling picks the first wheel item.
        selectedVoucherIndex = 0;
        LayoutInflater inflater = LayoutInflater.from(context);
        popupView = inflater.inflate(R.layout.pop_pay_card, null);
        wheelView = (WheelView) popupView.findViewById(R.id.wv_pay_card);
        confirmButton = (Button) popupView.findViewById(R.id.btn_certain);
        cancelButton = (Button) popupView.findViewById(R.id.btn_cancel);

        List<MineVouchersEntity> voucherList = sellers.get(selectedIndices[0]).vouchersEntity;
        double priceTotal = sellers.get(selectedIndices[0]).totalPrice;
        String providerId = sellers.get(selectedIndices[0]).getProviderId();

        List<MineVouchersEntity> availableVouchers = filterAvailableVouchers(voucherList, priceTotal, providerId);
        MineVouchersWheelAdapter wheelAdapter = new MineVouchersWheelAdapter(availableVouchers);

        wheelView.setAdapter(wheelAdapter);
        // -1 is MATCH_PARENT for both width and height, and `true` makes the popup focusable.
        popupWindow = new PopupWindow(popupView, -1, -1, true);
        ColorDrawable transparentDrawable = new ColorDrawable(0);
        popupWindow.setBackgroundDrawable(transparentDrawable);

        // The confirm button carries the group so `onVoucherConfirmed` knows which seller to
        // update.
        confirmButton.setTag(selectedIndices);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        wheelView.addChangingListener(this);
        wheelView.setTag(selectedIndices);
    }


    /**
     * 订单页面请求卡券接口
     */
    public void requestFreightFees() {
        if (paymentActivity.addressEditable == true) {
            if (sellers == null || sellers == null)
                return;

            StringBuffer merchantIds = new StringBuffer();
            StringBuffer productIdsBuffer = new StringBuffer();

            productIdsBuffer.append("{");
            for (int i = 0; i < sellers.size(); i++) {
                List<GoodEntity_S> goodList = sellers.get(i).getGoodsList();
                productIdsBuffer.append("\"").append(sellers.get(i).getProviderId()).append("\"").append(":[");
                for (int j = 0; j < goodList.size(); j++) {
                    GoodEntity_S good = goodList.get(j);
                    if (j != 0) {
                        productIdsBuffer.append(",");
                    }
                    // Product ids are written as parsed integers, without quotes.
                    productIdsBuffer.append(SafetyUitl.tryInt(good.getGid()));
                }
                productIdsBuffer.append("]");
                // Commas go between entries only, never after the last seller or before the first
                // merchant id.
                if (i != sellers.size() - 1) {
                    productIdsBuffer.append(",");
                }
                if (i != 0) {
                    merchantIds.append(",");
                }
                merchantIds.append(sellers.get(i).getProviderId());
            }
            productIdsBuffer.append("}");
            SpecialtyApi.getInstance().loadCardInfo(productIdsBuffer.toString(), merchantIds.toString(), handler);
        }
    }

    /**
     * For each seller, it refreshes the total, clears the selection and picks the eligible voucher
     * that leaves the smallest remainder (total minus value). A voucher is eligible when its limit
     * is within the total and it is not claimed by another provider. Sellers earlier in the list
     * claim first.
     */
    public void selectBestVouchers() {
        if (sellers == null) return;
        int size = sellers.size();
        for (int i = 0; i < size; i++) {
            sellers.get(i).setTotalPrice();
            SellersList currentSeller = sellers.get(i);
            currentSeller.vochersSelectIndex = -1;
            List<MineVouchersEntity> vouchers = currentSeller.vouchersEntity;
            if (vouchers == null || vouchers.size() < 1) continue;
            // A starting remainder larger than any expected total, so the first eligible voucher
            // always wins.
            double bestDifference = 1000000000;
            for (int j = 0, length = vouchers.size(); j < length; j++) {
                MineVouchersEntity currentVoucher = vouchers.get(j);
                double voucherLimit = SafetyUitl.trydouble(StringUtils.divide(currentVoucher.getUseLimit() + "", "1000"));
                if (currentSeller.totalPrice < voucherLimit) continue;
                double voucherValue = SafetyUitl
                        .trydouble(StringUtils.divide(currentVoucher.getVoucherRMB() + "", "1000"));
                double difference = SafetyUitl
                        .trydouble(StringUtils.subtract(currentSeller.totalPrice + "", voucherValue + ""));
                // Each improving candidate is claimed, so earlier candidates stay claimed by this
                // provider too. For example, with total 100: A (limit 0, value 10) gives remainder
                // 90 and is picked; B (limit 50, value 30) gives 70 and replaces it; C (limit 150)
                // is skipped. A and B both end up claimed, and on a tie the first voucher is kept
                // because the comparison is strict.
                if (difference < bestDifference && (usedVouchers.get(currentVoucher.getVouchersNo()) == null || currentSeller.getProviderId().equals(usedVouchers.get(currentVoucher.getVouchersNo())))) {
                    usedVouchers.put(currentVoucher.getVouchersNo(), currentSeller.getProviderId());
                    currentSeller.vochersSelectIndex = j;
                    bestDifference = difference;
                }
            }
        }
    }


    /**
     * Passes `afterTextChanged` to the subclass together with the holder captured at construction.
     */
    abstract class MessageWatcher implements TextWatcher {
        private CouponViewHolder holder;

        public MessageWatcher(CouponViewHolder couponViewHolder) {
            super();
            this.holder = couponViewHolder;
        }

        @Override
        public void afterTextChanged(Editable s) {
            onEditTextChanged(s, holder);
        }

        public abstract void onEditTextChanged(Editable s,
                                               CouponViewHolder couponViewHolder);

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

    }

    /**
     * Returns the position itself as the child object. Ids are positions too, and `hasStableIds`
     * is false.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Type 1 marks the summary row, whose position equals the goods count; every other row is type
     * 0. These match the two layouts, so recycled views come back with the right holder.
     */
    @Override
    public int getChildType(int groupPosition, int childPosition) {
        return this.sellers.get(groupPosition).getGoodsList().size() == childPosition ? 1 : 0;
    }


    @Override
    public int getChildTypeCount() {
        return 2;
    }


    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        int[] positions = {groupPosition, childPosition};
        GoodsViewHolder goodsViewHolder = null;
        CouponViewHolder couponViewHolder = null;
        int type = getChildType(groupPosition, childPosition);
        SellersList sellersList = sellers.get(groupPosition);
        if (convertView == null) {
            switch (type) {
                case 0:
                    convertView = this.inflater.inflate(R.layout.order_total_item, parent,
                            false);
                    goodsViewHolder = new GoodsViewHolder(convertView);
                    goodsViewHolder.topLine.setVisibility(View.VISIBLE);
                    convertView.setTag(goodsViewHolder);
                    break;
                case 1:
                    convertView = this.inflater.inflate(R.layout.order_type_item, parent, false);
                    couponViewHolder = new CouponViewHolder(convertView);
                    sellersList.setTotalPrice();
                    sellersList.setTotalNumber();
                    convertView.setTag(couponViewHolder);

                    break;
                default:
                    break;
            }
        }
        switch (type) {
            case 0:
                goodsViewHolder = (GoodsViewHolder) convertView.getTag();
                // Pairs the positions with the quantity TextView so `changeGoodsNum` can update
                // both the model and the display.
                Object[] buttonTag = {new int[]{groupPosition,
                        childPosition}, goodsViewHolder.buyNums};
                goodsViewHolder.addButton.setTag(buttonTag);
                goodsViewHolder.minButton.setTag(buttonTag);

                break;
            case 1:
                couponViewHolder = (CouponViewHolder) convertView.getTag();
                couponViewHolder.messageEdit.setTag(positions);
                // The watcher reads positions from the EditText tag at the moment the text
                // changes, so it writes to whichever group the row is bound to then.
                couponViewHolder.messageEdit
                        .addTextChangedListener(new MessageWatcher(couponViewHolder) {
                            @Override
                            public void onEditTextChanged(Editable s, CouponViewHolder holder) {
                                int[] ints = (int[]) holder.messageEdit.getTag();
                                setLeaveMessage(s.toString(), ints);
                            }
                        });
                break;
            default:
                break;
        }
        // The summary row reuses the last good's index to stay in range. For example, with 2
        // goods, summary child 2 maps to index 1. With no goods, `i` is -1 and nothing is bound.
        int i = childPosition;
        if (childPosition == this.sellers.get(groupPosition).getGoodsList().size()) {
            i = childPosition - 1;
        }
        if (i >= 0) {
            GoodEntity_S goodEntity = sellersList.getGoodsList().get(i);
            switch (type) {
                case 0:
                    // In edit mode, the row shows the unit price and the +/- editor. Otherwise it
                    // shows "price x count" and a subtotal computed as price times count.
                    if (sellersList.isEdit == true) {
                        goodsViewHolder.priceText.setText("¥"
                                + goodEntity.getSpecialPrice());
                        goodsViewHolder.editView.setVisibility(View.VISIBLE);
                        goodsViewHolder.totalPriceText.setVisibility(View.GONE);
                        goodsViewHolder.xText.setVisibility(View.VISIBLE);
                    } else {
                        goodsViewHolder.xText.setVisibility(View.GONE);
                        goodsViewHolder.editView.setVisibility(View.GONE);
                        goodsViewHolder.totalPriceText.setVisibility(View.VISIBLE);
                        goodsViewHolder.priceText.setText("¥"
                                + StringUtils.customizeOp(goodEntity.getSpecialPrice()) + " x "
                                + goodEntity.getNum());
                        goodEntity.tTotal = SafetyUitl.trydouble(StringUtils.multiply(goodEntity.getSpecialPrice() + "", goodEntity.getNum() + ""));
                        goodsViewHolder.totalPriceText.setText("小计："
                                + "¥"
                                + StringUtils.customizeOp(goodEntity.tTotal));
                    }
                    goodsViewHolder.buyNums.setText(goodEntity.getNum() + "");
                    goodsViewHolder.goodDetail.setText(goodEntity.getGoodsName());
                    goodsViewHolder.goodImage.setTag(goodEntity);
                    ImageLoaderHelper.displayRoundedImage(goodEntity.getIcon(), goodsViewHolder.goodImage, R.drawable.non_pic_defaults_title);
                    goodsViewHolder.addButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            changeGoodsNum(v.getTag(), true);
                        }
                    });
                    goodsViewHolder.minButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            changeGoodsNum(v.getTag(), false);
                        }
                    });
                    break;
                case 1:
                    // Outside edit mode, the payment fragment refreshes. The activity recomputes
                    // its total on every summary bind.
                    if (sellers.get(groupPosition).isEdit == false) {
                        paymentActivity.payMethodFragment.updateLebVisibility();
                    }
                    paymentActivity.calculateTotal();

                    // Without an address or freight, fees are zeroed and the freight area is
                    // hidden.
                    if (paymentActivity.deliveryAddress == null || freight == null) {
                        resetDeliverFee();
                        couponViewHolder.distributionLayout.setVisibility(View.GONE);
                    } else {
                        // A fee of 0 shows the free-shipping text; otherwise the fee amount is
                        // shown.
                        couponViewHolder.freightText
                                .setText(sellersList.getDeliverFee() == 0 ? "快递  包邮" :
                                        "快递  " + "¥" +
                                        StringUtils.customizeOp(sellersList.getDeliverFee()));

                        // Colors from character 4 onward, which skips the four-character "快递  "
                        // prefix and highlights the amount or label after it.
                        StringUtils.setTextColor(couponViewHolder.freightText, 4,
                                couponViewHolder.freightText.length(), context.getResources()
                                        .getColor(R.color.oldtitle_bg));
                        couponViewHolder.distributionLayout.setVisibility(View.VISIBLE);
                    }

                    if (sellersList.vouchersEntity == null ||
                            sellersList.vochersSelectIndex == -1) {
                        couponViewHolder.couponLayout.setVisibility(View.GONE);
                        // With no voucher the deduction is zeroed, so the shown total equals
                        // totalPriceFreight (the goods and the freight).
                        sellersList.vochersMoney = 0;
                        couponViewHolder.totalPrice.setText("总计：" + "¥"
                                + StringUtils.customizeOp(
                                StringUtils.subtract_1(sellersList.totalPriceFreight + "",
                                        sellersList.vochersMoney + "")));
                        couponViewHolder.shopCount.setText("共" + sellersList.totalNumber + "件商品");
                    } else {
                        couponViewHolder.couponLayout.setVisibility(View.VISIBLE);
                        couponViewHolder.couponLayout.setTag(positions);
                        couponViewHolder.couponLayout.setOnClickListener(this);
                        // The deduction is recomputed on each bind from the selected voucher,
                        // divided by 1000. For example, 20000 becomes 20.
                        sellersList.vochersMoney = SafetyUitl
                                .trydouble(StringUtils.divide(sellersList.vouchersEntity
                                        .get(sellersList.vochersSelectIndex).getVoucherRMB() + "", "1000"));
                        couponViewHolder.couponPrice.setText("¥"
                                + StringUtils.customizeOp(sellersList.vochersMoney));
                        MineVouchersEntity mVEntity = sellersList.vouchersEntity
                                .get(sellersList.vochersSelectIndex);
                        couponViewHolder.couponContent.setText(":" + mVEntity.getVouchersName());

                        // The total shown is `totalPriceFreight` minus the voucher deduction.
                        couponViewHolder.totalPrice.setText("总计：" + "¥"
                                + StringUtils.customizeOp(
                                StringUtils.subtract_1(sellersList.totalPriceFreight + "",
                                        sellersList.vochersMoney + "")));
                        couponViewHolder.shopCount.setText("共" + sellersList.totalNumber + "件商品");
                    }

                    // Starts coloring after the three-character "总计：" prefix.
                    StringUtils.setTextColor(couponViewHolder.totalPrice, 3,
                            couponViewHolder.totalPrice.length(), context.getResources()
                                    .getColor(R.color.oldtitle_bg));

                    break;

                default:
                    break;
            }
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return countChildRows(groupPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getGroupCount() {
        return this.sellers == null ? 0 : this.sellers.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Binds a seller header. The contact icon is gray when the first good has no uuid and "online"
     * otherwise; with no goods, no icon is set.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TitleViewHolder titleViewHolder;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.order_title_item, parent, false);
            titleViewHolder = new TitleViewHolder(convertView);
            convertView.setTag(titleViewHolder);
        } else {
            titleViewHolder = (TitleViewHolder) convertView.getTag();
        }
        SellersList sellersList = this.sellers.get(groupPosition);

        Drawable contactIcon = null;
        int len = sellersList.getGoodsList().size();
        if (len >= 1) {
            GoodEntity_S firstGood = sellersList.getGoodsList().get(0);

            if (TextUtils.isEmpty(firstGood.getUuid()))
                contactIcon = context.getResources().getDrawable(
                        R.drawable.icon_tec_contact_gray2x);
            else
                contactIcon = context.getResources().getDrawable(
                        R.drawable.icon_tec_contact_online2x);
            contactIcon.setBounds(0, 0, contactIcon.getMinimumWidth(),
                    contactIcon.getMinimumHeight());
        }
        titleViewHolder.businessName.setCompoundDrawables(null, null, contactIcon, null);
        titleViewHolder.businessName.setText(sellersList.getSellerName());
        titleViewHolder.businessNameShadow.setText(sellersList.getSellerName());
        // Returning true consumes every touch on the shadow text.
        titleViewHolder.businessNameShadow.setOnTouchListener(new android.view.View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        titleViewHolder.businessName.setTag(groupPosition);
        // Opens a chat using the first good's uuid, so the seller must have at least one good.
        titleViewHolder.businessName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int intValue = (Integer) v.getTag();
                String uuid = sellers.get(intValue).getGoodsList().get(0).getUuid();
                SpecialtyApi.getInstance().openChat(context, sellers.get(intValue).getSellerName(), uuid);
            }
        });

        // The edit toggle shows only when `addressEditable` is true. Its label flips between 完成
        // (done) and 编辑 (edit).
        titleViewHolder.editButton.setVisibility(paymentActivity.addressEditable == true ? View.VISIBLE : View.GONE);
        titleViewHolder.editButton.setText(sellersList.isEdit ? "完成" : "编辑");
        titleViewHolder.editButton.setTag(groupPosition);
        titleViewHolder.editButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                int intValue = (Integer) v.getTag();

                SellersList clickedSeller = sellers.get(intValue);
                clickedSeller.isEdit = !clickedSeller.isEdit;

                // Entering edit mode rebinds at once, so the rows switch to the +/- editor.
                if (clickedSeller.isEdit == true) {
                    LogUitl.SystemOut("刷新列表");
                    notifyDataSetChanged();
                } else {
                    // Leaving edit mode disables the button and requests new freight; the list is
                    // refreshed here only when no delivery address is chosen. On the next bind,
                    // setOnClickListener makes the button clickable again.
                    v.setClickable(false);
                    requestFreight();
                    if (paymentActivity.deliveryAddress == null) {
                        notifyDataSetChanged();
                    }
                    LogUitl.SystemOut("跟新运费");
                }
            }
        });
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Records the wheel position as an index into the filtered voucher list; `onVoucherConfirmed`
     * maps it back to the full list.
     */
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        selectedVoucherIndex = newValue;
        LogUitl.SystemOut("oldValue = " + oldValue);
        LogUitl.SystemOut("newValue = " + newValue);
    }

    /**
     * Handles the popup's confirm and cancel buttons and taps on a summary row's voucher area.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_certain:
                onVoucherConfirmed(v);
                break;

            case R.id.btn_cancel:
                popupWindow.dismiss();
                break;

            case R.id.ll_coupons:
                // The popup is built from the row's positions and then shown at the bottom-left of
                // the activity's confirmation layout, only when `addressEditable` is true.
                if (paymentActivity.addressEditable == true) {
                    showVoucherPopup(v.getTag());
                    popupWindow.showAtLocation(paymentActivity.confirmationLayout, Gravity.BOTTOM
                            | Gravity.LEFT, 0, 0);
                }
                break;

            default:
                break;
        }
    }

}
