/*
 * Lists shops matching a search keyword near the user, page by page, from a merchant list service.
 * The constructor shows the keyword and starts location: cached coordinates trigger refresh() at
 * once; otherwise a location request is made and its answer posts typeLocating to messageHandler,
 * which reads the coordinates and refreshes. loadShops sends the keyword, coordinates and pageNo;
 * its callback parses a page into the shops field and posts typeLoaded or typeFailed, and the
 * handler clears or appends rows, or shows an empty or failed state, and advances pageNo. Each row
 * shows icon, name with badge icons, stars, categories and distance, and a tap opens the shop
 * detail by merchant id.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.LeShopDetailActivity;
import com.zalnetia.weile.activity.location.LocationHelper;
import com.zalnetia.weile.activity.location.LocationInfo;
import com.zalnetia.weile.entity.LeShopEntity;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpCallbacks;
import com.zalnetia.weile.net.HttpRequester;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.utils.ImageUtility;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.PriceUtil;
import com.zalnetia.weile.utils.system.ScreenUtil;
import com.zalnetia.weile.utils.system.TelephoneUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * dataList, pageNo, isLoading, refresh, clearData, addData and showState used below come from
 * BaseListAdapter.
 */
public class ShopListAdapter extends BaseListAdapter<LeShopEntity> {

    /**
     * Replaced with a new list by each parsed response and read by the handler on typeLoaded.
     */
    private List<LeShopEntity> shops;
    private double latitude;
    private double longitude;
    /**
     * cursor, pageIndex and pageSize are sent unchanged with each request; their setters affect
     * only later requests.
     */
    private long cursor = 0;
    private int pageIndex = 0;
    private int pageSize = 1;
    /**
     * Zero until the first bind, when computeContentWidth sets it.
     */
    private int contentWidth;
    /**
     * Message codes for messageHandler; typeFailed's value is also passed to showState for a
     * failed or empty later page.
     */
    private final int typeLocating = 1;
    private final int typeLoading = 2;
    private final int typeLoaded = 3;
    private final int typeFailed = 4;
    private String cityName;
    private String keyword;
    /**
     * Pixel width of the card badge bitmap, used to reserve room for badges after the name.
     */
    private int imageWidth = 0;

    /**
     * 构造方法
     *
     * @param context    CONTEXT
     * @param bindView   CONTAINER
     * @param keyword    TYPE_KEYWORD
     */
    public ShopListAdapter(Context context, ListView bindView, String keyword) {
        super(context, bindView);
        this.keyword = keyword;
        TextView searchTypeView = (TextView) bindView.findViewById(com.zalnetia.weile.R.id.tv_searchType);
        searchTypeView.setText("当前搜索 : " + keyword);
        // keyword is assigned before this call, whose cached-location branch calls refresh() at
        // once.
        loadCachedLocation();//加载定位信息

        //获取商家店铺前缀的宽度
        Bitmap bmp = BitmapFactory.decodeResource(this.context.getResources(), com.zalnetia.weile.R.drawable.icon_leshang_card);
        // Only the width is needed, so the decoded bitmap is recycled right away.
        imageWidth = bmp.getWidth();
        bmp.recycle();
    }


    //为店铺名称添加标记图片
    private void setNameWithBadges(String shopName, TextView nameView, LeShopEntity shopEntity) {
        // Ellipsizes the name to contentWidth less three badge widths and two text sizes, then
        // appends up to three image badges: card if mcard or vcard is nonzero, ticket if coupon or
        // cashCoupon is nonzero, safeguard if safeguard is nonzero. Example: contentWidth 1000,
        // imageWidth 40, textSize 30 leave 1000 - 120 - 60 = 820 px for the name.
        nameView.setText("");

        Paint paint = nameView.getPaint();
        paint.setTextSize(nameView.getTextSize());
        float textSize = nameView.getTextSize();
        String showName = (String) TextUtils.ellipsize(shopName, (TextPaint) paint, contentWidth - imageWidth * 3 - textSize * 2, TextUtils.TruncateAt.END);
        nameView.setText(showName);
        if (shopEntity.getMcard() != 0 || shopEntity.getVcard() != 0) {
            nameView.append(" ");
            // The ImageSpan covers the whole placeholder text, so the drawable is drawn in its
            // place; the space appended before it separates the badges.
            SpannableString ss = new SpannableString("[le_card]");
            ImageSpan span = new ImageSpan(context, com.zalnetia.weile.R.drawable.icon_leshang_card, ImageSpan.ALIGN_BASELINE);
            ss.setSpan(span, 0, "[le_card]".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            nameView.append(ss);
        }
        if (shopEntity.getCoupon() != 0 || shopEntity.getCashCoupon() != 0) {
            nameView.append(" ");
            SpannableString ss = new SpannableString("[le_ticket]");
            ImageSpan span = new ImageSpan(context, com.zalnetia.weile.R.drawable.icon_leshang_tickets, ImageSpan.ALIGN_BASELINE);
            ss.setSpan(span, 0, "[le_ticket]".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            nameView.append(ss);
        }
        if (shopEntity.getSafeguard() != 0) {
            nameView.append(" ");
            SpannableString ss = new SpannableString("[le_safe]");
            ImageSpan span = new ImageSpan(context, com.zalnetia.weile.R.drawable.icon_leshang_safeguard, ImageSpan.ALIGN_BASELINE);
            ss.setSpan(span, 0, "[le_safe]".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            nameView.append(ss);
        }
    }

    /**
     * 加载已缓存的定位信息
     */
    private void loadCachedLocation() {
        LocationInfo cachedLocation = LocationHelper.getInstance().getCachedLocation();

        // Loads at once when both cached coordinate strings are non-empty. Otherwise, with a
        // network, a fix is asked for and loading waits for the typeLocating message that its
        // answer sends, located or not.
        if (!"".equals(cachedLocation.getLatitudeString()) && !"".equals(cachedLocation.getLongitudeString())) {
            latitude = cachedLocation.getLatitude();
            longitude = cachedLocation.getLongitude();
            refresh();
        } else {
            // Without a network it returns before asking for a fix, so this path starts no load.
            if (!TelephoneUtil.isNetworkAvailable(context)) {
                return;
            }
            LocationHelper.getInstance().requestLocation(new LocationHelper.LocationListener() {
                @Override
                public void onLocated(LocationInfo info) {
                    messageHandler.sendEmptyMessage(typeLocating);
                }

                @Override
                public void onLocateFailed(LocationInfo info) {
                    messageHandler.sendEmptyMessage(typeLocating);
                }
            });
        }
    }

    private void computeContentWidth() {
        // 如果计算是第一次计算，确定显示内容的宽度
        if (contentWidth == 0) {
            // Set only while still zero, so later binds reuse it. Example: a 1080 px screen where
            // dip2px(155) returns 465 gives (1080 - 465) * 2 = 1230.
            contentWidth = (ScreenUtil.getScreenWidth(context) - ScreenUtil
                    .dip2px(155)) * 2;
        }
    }

    public void setCursor(long cursor) {
        // Takes effect from the next request.
        this.cursor = cursor;
    }

    /**
     * @see com.zalnetia.weile.adapter.BaseListAdapter#onItemClick(android.view.View, int)
     */
    @Override
    protected void onItemClick(View view, int position) {
        // dataList is the base adapter's list, indexed directly by the clicked position.
        LeShopEntity shop = dataList.get(position);
        Intent intent = new Intent(context,
                LeShopDetailActivity.class);
        intent.putExtra("merchantId", shop.getMerchantId());
        context.startActivity(intent);
    }

    @Override
    protected Object createViewHolder(View view) {
        // The holder built by findItemViews is what bindViewHolder later receives.
        return findItemViews(view);
    }

    /**
     * @see com.zalnetia.weile.adapter.BaseListAdapter#createItemView()
     */
    @Override
    protected View createItemView() {
        // Inflated with no parent; the list supplies layout params when it adds the row.
        return View.inflate(context,
                com.zalnetia.weile.R.layout.adapter_le_shop_list, null);
    }

    @Override
    protected void bindViewHolder(Object viewHolder, Object item,
                                  int position) {
        // The casts rely on createViewHolder returning a ShopItemHolder and on the list holding
        // LeShopEntity items.
        bindItem((ShopItemHolder) viewHolder, (LeShopEntity) item, position);
    }

    protected ShopItemHolder findItemViews(View view) {
        // Looks each child up once per row view, so binding avoids repeated findViewById calls.
        ShopItemHolder itemHolder = new ShopItemHolder();
        itemHolder.iconView = (ImageView) view
                .findViewById(com.zalnetia.weile.R.id.iv_icon_special);
        itemHolder.nameView = (TextView) view
                .findViewById(com.zalnetia.weile.R.id.tv_name);
        itemHolder.attributeLayout = (LinearLayout) view
                .findViewById(com.zalnetia.weile.R.id.ll_attribute);
        itemHolder.starLayout = (LinearLayout) view
                .findViewById(com.zalnetia.weile.R.id.lin_star);
        itemHolder.addressView = (TextView) view
                .findViewById(com.zalnetia.weile.R.id.tv_address);
        itemHolder.distanceView = (TextView) view
                .findViewById(com.zalnetia.weile.R.id.tv_distance);
        return itemHolder;
    }

    protected void bindItem(ShopItemHolder holder, LeShopEntity item,
                            @SuppressWarnings("unused") int position) {
        // The placeholder shows until the icon loads or when it is missing.
        ImageLoaderHelper.displayImageWithPlaceholder(item.getIcon(),
                holder.iconView, com.zalnetia.weile.R.drawable.shopping_logo_application_1);
        // setNameWithBadges reads contentWidth, so it is computed before the name is set.
        computeContentWidth();
        setNameWithBadges(item.getName(), holder.nameView, item);

        // star must be a numeric string; Float.valueOf throws on null or non-numeric text.
        float versionNumber = Float.valueOf(item.getStar());
        ImageUtility.composeStarViewHalf(context, holder.starLayout, versionNumber,
                com.zalnetia.weile.R.drawable.leshang_star_full, com.zalnetia.weile.R.drawable.leshang_star_empty,
                com.zalnetia.weile.R.drawable.leshang_star_half);

        // 获取分类列表
        StringBuffer categoryName = new StringBuffer();
        // Names are joined with a trailing space each: ["Food", "Tea"] gives "Food Tea ", shown in
        // the address view.
        List<String> categoryList = item.getCategoryList();
        int size = categoryList.size();
        for (int i = 0; i < size; i++) {
            categoryName.append(categoryList.get(i) + " ");
        }
        holder.addressView.setText(categoryName);
        // Distance arrives already formatted by loadShops, for example "1.53km", or empty.
        holder.distanceView.setText(item.getDistance());
    }

    /**
     * A Handler made with the no-argument constructor uses the looper of the thread that creates
     * it, so messages posted from the network and location callbacks are handled on that thread.
     * As a field initializer it exists before the constructor body calls loadCachedLocation.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case typeLocating:// 收到定位的消息以后，查找周围的店铺
                    // Reads the coordinates from LocationHelper whether the fix succeeded or
                    // failed.
                    latitude = LocationHelper.getLatitude();
                    longitude = LocationHelper.getLongitude();
                    refresh();
                    break;
                case typeLoaded:
                    // Page 1 clears existing rows before its results are added, so a refresh
                    // replaces rather than appends.
                    if (pageNo == 1)
                        clearData();
                    // An empty page 1 shows state 1; an empty later page shows state 4. pageNo
                    // advances only after a non-empty page, so a later load asks for the same page
                    // again.
                    if (shops.size() == 0) {// 没有找到符合条件的记录
                        switch (pageNo) {
                            case 1:
                                showState(1);// 返回空记录的消息
                                break;

                            default:
                                showState(typeFailed);
                                break;
                        }
                    } else {
                        // isLoading is cleared before addData receives it.
                        isLoading = false;
                        addData(shops, isLoading);
                        pageNo = pageNo + 1;
                    }

                    break;
                case typeFailed:
                    // 显示本地加载失败
                    if (pageNo == 1) {
                        showState(1);
                    } else
                        showState(typeFailed);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    @Override
    protected void loadShops() {
        try {
            HttpRequester.sendRequest(ServiceUrl.getMerchantListUrl(),
                    ApiRequestBuilder.buildNearbyMerchantRequest(cityName,
                            cursor, pageIndex, pageSize, keyword, latitude,
                            longitude, pageNo), new HttpCallbacks.ResponseCallback() {
                        @Override
                        public void onSuccess(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // Only a string data field is accepted and turned into JSON text
                                // by JSONReadUtils, where a null result counts as failure; any
                                // other type posts typeFailed, and a missing data field throws
                                // into the catch.
                                if (jsonObject.get("data") instanceof String) {
                                    String jsonString = JSONReadUtils
                                            .JsonEnncryptToString(jsonObject);
                                    if (null == jsonString) {
                                        messageHandler.sendEmptyMessage(typeFailed);
                                    } else {
                                        JSONObject object = new JSONObject(
                                                jsonString);
                                        JSONArray array = object
                                                .getJSONArray("sellerList");
                                        // A new list per response, assigned before typeLoaded is
                                        // posted.
                                        shops = new ArrayList<LeShopEntity>();
                                        for (int i = 0; i < array.length(); i++) {
                                            LeShopEntity shop = new LeShopEntity(
                                                    new ArrayList<String>());
                                            JSONObject temp = array
                                                    .getJSONObject(i);
                                            // Optional integer fields are read only when present
                                            // and non-empty, otherwise the entity keeps its
                                            // default; a non-numeric value makes getInt throw and
                                            // fails the whole response.
                                            if (temp.has("coupon")
                                                    && !TextUtils.isEmpty(temp
                                                    .getString("coupon"))) {
                                                shop.setCoupon(temp.getInt("coupon"));
                                            }
                                            if (temp.has("cashCoupon") && !TextUtils.isEmpty(temp.getString("cashCoupon"))) {
                                                shop.setCashCoupon(temp.getInt("cashCoupon"));
                                            }

                                            if (temp.has("mcard") && !TextUtils.isEmpty(temp.getString("mcard"))) {
                                                shop.setMcard(temp.getInt("mcard"));
                                            }
                                            if (temp.has("vcard") && !TextUtils.isEmpty(temp.getString("vcard"))) {
                                                shop.setVcard(temp.getInt("vcard"));
                                            }

                                            if (temp.has("isSafeGuard") && !TextUtils.isEmpty(temp.getString("isSafeGuard"))) {
                                                // array.getJSONObject(i) is the same object as temp.
                                                shop.setSafeguard(array.getJSONObject(i).getInt("isSafeGuard"));
                                            }

                                            // Required fields throw when missing. That ends the
                                            // whole response in the catch below, which logs it and
                                            // reports typeFailed.
                                            shop.setMerchantId(temp
                                                    .getString("merchantId"));
                                            shop.setIcon(temp.getString("icon"));
                                            String distance = temp
                                                    .getString("distance");
                                            // The value is divided by 1000, rounded to two places
                                            // and suffixed "km": "1534" gives 1.53km; an empty
                                            // value gives an empty distance.
                                            if (!TextUtils.isEmpty(distance)) {
                                                shop.setDistance(PriceUtil
                                                        .round(Double.valueOf(distance) / 1000,
                                                                2) + "km");
                                            } else {
                                                shop.setDistance("");
                                            }
                                            shop.setName(temp.getString("name"));
                                            shop.setStar(temp.getString("star"));
                                            shop.setSales(temp.getString("sales"));
                                            shop.setLat(temp.getString("lat"));
                                            shop.setLng(temp.getString("lng"));
                                            // 加入分类列表
                                            JSONArray categoryArray = temp
                                                    .getJSONArray("categoryList");
                                            // categoryList is required, and each element must be
                                            // an object with a categoryName.
                                            for (int j = 0; j < categoryArray
                                                    .length(); j++) {
                                                String categoryName = categoryArray
                                                        .getJSONObject(j)
                                                        .getString("categoryName");
                                                shop.getCategoryList().add(
                                                        categoryName);
                                            }
                                            shops.add(shop);
                                        }
                                        // Posted only after every entry has parsed, so a page that
                                        // fails midway never reaches the handler.
                                        messageHandler.sendEmptyMessage(typeLoaded);
                                    }
                                } else {
                                    messageHandler.sendEmptyMessage(typeFailed);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                messageHandler.sendEmptyMessage(typeFailed);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String message) {
                            // Any failure status posts typeFailed, handled like an empty or failed
                            // page.
                            messageHandler.sendEmptyMessage(typeFailed);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Views of one shop row, created by findItemViews and filled by bindItem.
     */
    protected class ShopItemHolder {
        public ImageView iconView;
        public TextView nameView, addressView, distanceView;
        public LinearLayout starLayout, attributeLayout;

    }

}
