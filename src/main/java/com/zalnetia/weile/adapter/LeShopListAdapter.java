/*
 * Feeds a paged list of nearby merchants. It first shows the cached first page at once, then
 * resolves the city and the device position, then posts list requests whose JSON replies are
 * decrypted and parsed into LeShopEntity objects. Network callbacks only fill the shared
 * list_leShop and send a message code to the Handler, which runs on the thread that built the
 * adapter. The Handler then clears, appends or marks the page as empty or failed. Each row shows
 * the shop icon, a name trimmed to leave room for up to three flag icons, stars, categories and
 * distance, and a tap opens the detail screen with the merchant id.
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
import com.zalnetia.weile.activity.LeShopActivity;
import com.zalnetia.weile.activity.LeShopDetailActivity;
import com.zalnetia.weile.application.WeiLeApplication;
import com.zalnetia.weile.cache.CacheEntity;
import com.zalnetia.weile.cache.CacheType;
import com.zalnetia.weile.cache.WeiLeCacheManager;
import com.zalnetia.weile.db.AddressHelper;
import com.zalnetia.weile.entity.LeShopEntity;
import com.zalnetia.weile.net.DataFetcherRunnable;
import com.zalnetia.weile.net.FetchDataHelper;
import com.zalnetia.weile.net.HttpRequestBody;
import com.zalnetia.weile.net.HttpRequestUrl;
import com.zalnetia.weile.net.YdhImageView;
import com.zalnetia.weile.utils.DateUtil;
import com.zalnetia.weile.utils.ImageUtility;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.PriceUtil;
import com.zalnetia.weile.utils.system.ScreenUtil;
import com.zalnetia.weile.utils.system.SharePrefs;
import com.zalnetia.weile.view.LeShopListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeShopListAdapter extends AbsListViewAdapter<LeShopEntity, LeShopListAdapter.ViewHolder> {
    public static final int RequestType_CityId = 902;
    public static final int RequestType_latAndLon = 901;
    /*定位成功*/
    private final int locationSuccess = 1;
    /*定位失败*/
    private final int locationFail = 2;
    /*乐商户列表成功*/
    private final int requestSellerListSuccess = 3;
    /*乐商户列表数据为空*/
    private final int requestSellerListNull = 4;
    /*乐商户列表数据失败*/
    private final int requestSellerListFail = 5;
    /*可用文字宽度*/
    private int availableTextWidth;
    /*从后台获取的乐商户列表数据*/
    private List<LeShopEntity> list_leShop;
    /*标签图片宽度*/
    private int flagDrawableWidth = 0;
    /*位置文本框*/
    private TextView tv_location;
    /*城市ID*/
    private String cityId;
    /*界面处理*/
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each code is one of the private constants above; for the list codes, the callback
            // has already replaced list_leShop or decided the outcome before posting.
            switch (msg.what) {
                case locationSuccess:
                    if (!TextUtils.isEmpty(WeiLeApplication.user_current_location)) {
                        // Splitting with a limit of 2 keeps everything after the first space, so
                        // "A B C" shows "B C" and drops the leading word.
                        String[] desc = WeiLeApplication.user_current_location.split(" ", 2);
                        tv_location.setText(desc[1]);
                    }
                    // The coordinates are only stored here and no request is sent, so they take
                    // effect on the next doRequest.
                    lat = WeiLeApplication.latitude;
                    lng = WeiLeApplication.longitude;
                    break;
                case locationFail:
                    break;
                case requestSellerListSuccess:
                    // A reply for page 1 replaces the rows already shown, including rows restored
                    // from the cache, instead of adding to them.
                    if (mCurrentPage == 1) {
                        clearBeanList();
                    }
                    if (list_leShop.size() == 0) {
                        // An empty page means no results at all when it is page 1 (status 1), and
                        // no further results on a later page (status 4).
                        switch (mCurrentPage) {
                            case 1:
                                changeRequestStatus(1);
                                break;
                            default:
                                changeRequestStatus(4);
                                break;
                        }
                    } else {
                        isLastPage = false;
                        appendData(list_leShop, isLastPage);
                        // The page counter advances only after a non-empty page has been appended,
                        // so the next request asks for the following page only when this one
                        // produced rows.
                        mCurrentPage++;
                    }
                    break;
                case requestSellerListNull:
                    if (mCurrentPage == 1) {
                        changeRequestStatus(1);
                    } else {
                        changeRequestStatus(4);
                    }
                    break;
                case requestSellerListFail:
                    // A failure stops the loading indicator and leaves mCurrentPage unchanged.
                    listView.onLoadingComplete();
                    mCurrentStatus = -2;
                    break;
            }
            super.handleMessage(msg);
        }
    };
    private LeShopListView listView;
    //请求的类型
    private long type = 0;
    //请求的距离范围
    private int distance = 0;
    //排序方式，默认是1
    private int mode = 1;
    //商家类型
    private int businessType = 1;
    //经纬度
    private double lat = -1000;
    private double lng = -1000;
    private AddressHelper helper;

    public LeShopListAdapter(Context context, ListView parent) {
        super(context, parent);
        // The cast requires the hosting ListView to be a LeShopListView.
        listView = (LeShopListView) parent;
        tv_location = (TextView) parent.findViewById(R.id.tv_location);
        helper = new AddressHelper(mContext);
        // initLocation sends the first request, so listView, tv_location and helper must already
        // be set before this call.
        initLocation();
        // The card badge is decoded only to learn its pixel width, which sizes the room kept for
        // flag icons in dealFlagString; it is recycled at once to free its pixels.
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_leshang_card);
        flagDrawableWidth = bitmap.getWidth();
        bitmap.recycle();
    }


    /*刚进来时定位,*/
    private void initLocation() {
        //先使用缓存
        CacheEntity entity = null;
        // This method is called only from the constructor, where businessType still holds its
        // default of 1, so this branch picks the ticket cache.
        if (businessType == 1) {
            entity = WeiLeCacheManager.getInstance().findCache(CacheType.LeShopList_Ticket);
        } else {
            entity = WeiLeCacheManager.getInstance().findCache(CacheType.LeShopList_Card);
        }
        // Showing the cached first page before the network reply gives the list content at once; a
        // JSON error just skips the cached display.
        if (entity != null && entity.getContent() != null) {
            try {
                getShopListByJSON(new JSONObject(entity.getContent()));
                appendData(list_leShop, isLastPage);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String cityName;
        // The stored city id defaults to "53"; id "1" is shown as the nationwide label and is not
        // looked up.
        cityId = SharePrefs.get(mContext, "UserLastSelectCityId", "53");
        if(cityId.equals("1")){
            cityName = "全国";
        }else{
            cityName = helper.getNameById(cityId);
        }


        // The cast requires the context to be a LeShopActivity; an empty lookup result falls back
        // to a fixed city label.
        if (!TextUtils.isEmpty(cityName)) {
            ((LeShopActivity)mContext).changeCityText(cityName);
        } else {
            ((LeShopActivity)mContext).changeCityText("福州市");
        }
        // Without both a cached address and a city name, the position is treated as unknown and a
        // location fix is requested; the callback only posts to the handler, which then fills lat
        // and lng.
        if (TextUtils.isEmpty(WeiLeApplication.user_current_location) || TextUtils.isEmpty(WeiLeApplication.cityName)) {
            lat = -1000;
            lng = -1000;
            tv_location.setText("位置 : 未知");
            WeiLeApplication.weiLeCtx.enableMyLocation(2000l, 200f, new WeiLeApplication.OnLocationSucceedCallBack() {

                @Override
                public void OnLocationResult(boolean islocation) {
                    if (islocation) {
                        handler.sendEmptyMessage(locationSuccess);
                        // Updates are switched off after the first successful fix; after a failure
                        // they stay enabled.
                        WeiLeApplication.weiLeCtx.disableMyLocation();
                    } else {
                        handler.sendEmptyMessage(locationFail);
                    }
                }
            });
        } else {
            String[] location = WeiLeApplication.user_current_location.split(" ", 2);
            tv_location.setText(location[1]);
            lat = WeiLeApplication.latitude;
            lng = WeiLeApplication.longitude;
        }
        // The first request goes out without waiting for a location fix, so it may carry the -1000
        // values and rely on cityId alone.
        request();
    }

    @Override
    protected View createItem() {
        return View.inflate(mContext, R.layout.adapter_le_shop_list, null);
    }

    @Override
    protected ViewHolder initHolder(View reuserView) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.iv_icon = new YdhImageView((ImageView) reuserView.findViewById(R.id.iv_icon_special), R.drawable.shopping_logo_application_1);
        viewHolder.tv_name = (TextView) reuserView.findViewById(R.id.tv_name);
        viewHolder.lin_star = (LinearLayout) reuserView.findViewById(R.id.lin_star);
        viewHolder.tv_address = (TextView) reuserView.findViewById(R.id.tv_address);
        viewHolder.tv_distance = (TextView) reuserView.findViewById(R.id.tv_distance);
        return viewHolder;
    }

    @Override
    protected void setViewContent(ViewHolder viewHolder, final LeShopEntity leShopEntity, int position) {
        viewHolder.iv_icon.setImage(leShopEntity.getIcon());
        // The width budget is computed on first bind because it needs the screen size.
        measureTextWidth();
        dealFlagString(leShopEntity.getName(), viewHolder.tv_name, leShopEntity);
        // The star text must parse as a float, since Float.valueOf throws NumberFormatException
        // otherwise.
        float star = Float.valueOf(leShopEntity.getStar()).floatValue();
        ImageUtility.composeStarViewHalf(mContext, viewHolder.lin_star, star, R.drawable.leshang_star_full, R.drawable.leshang_star_empty, R.drawable.leshang_star_half);
        StringBuffer buffer_category = new StringBuffer();
        List<String> categoryList = leShopEntity.getCategoryList();
        int size = categoryList.size();
        // A space follows every category, so the categories "A" and "B" give "A B ".
        for (int i = 0; i < size; i++) {
            buffer_category.append(categoryList.get(i) + " ");
        }
        viewHolder.tv_address.setText(buffer_category);
        // Visibility is set in both branches because a recycled row keeps the previous shop's
        // state.
        if (!TextUtils.isEmpty(leShopEntity.getDistance())) {
            viewHolder.tv_distance.setVisibility(View.VISIBLE);
            viewHolder.tv_distance.setText(leShopEntity.getDistance());
        } else {
            viewHolder.tv_distance.setVisibility(View.GONE);
        }
    }

    /**
     * Computed once, while it is still 0: the screen width minus 155dp, doubled so the name can
     * use two lines. On a 1080px screen at density 3, 1080 - 465 = 615, which gives 1230.
     */
    private void measureTextWidth() {
        if (availableTextWidth == 0) {
            int width = ScreenUtil.getScreenWidth(mContext);
            width = width - ScreenUtil.dip2px(155);
            availableTextWidth = width * 2;
        }
    }

    private int getflagCount(LeShopEntity shop) {
        int flagCount = 0;
        if (shop != null) {
            if (shop.getMcard() != 0 || shop.getVcard() != 0) {
                flagCount++;
            }
            if (shop.getCoupon() != 0 || shop.getCashCoupon() != 0) {
                flagCount++;
            }
            if (shop.getSafeguard() != 0) {
                flagCount++;
            }
        }
        return flagCount;
    }

    /**
     * Trims the name with an ellipsis to the two-line budget, less room for three flag icons and
     * two text sizes of spacing, then appends a space and an icon for each flag that applies. With
     * a 1230px budget, 48px icons and 42px text, the name gets 1230 - 144 - 84 = 1002px.
     */
    private void dealFlagString(String text, TextView textView, LeShopEntity leShopEntity) {
        // Clearing first matters because the icons are appended below and the view may be
        // recycled.
        textView.setText("");
        Paint paint = textView.getPaint();
        // Measuring with the view's own text size keeps the ellipsis width in line with what is
        // drawn.
        paint.setTextSize(textView.getTextSize());
        String temp = (String) TextUtils.ellipsize(text, (TextPaint) paint,
                availableTextWidth - flagDrawableWidth * 3 - textView.getTextSize() * 2, TextUtils.TruncateAt.END);
        textView.setText(temp);
        if (leShopEntity.getMcard() != 0 || leShopEntity.getVcard() != 0) {
            textView.append(" ");
            // The bracketed text is only a placeholder: the ImageSpan covers its whole length and
            // draws the icon in its place.
            SpannableString spannable = new SpannableString("[le_card]");
            ImageSpan span = new ImageSpan(mContext, R.drawable.icon_leshang_card, ImageSpan.ALIGN_BASELINE);
            spannable.setSpan(span, 0, "[le_card]".length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            textView.append(spannable);
        }
        // Coupon and cashCoupon share the ticket icon, just as mcard and vcard share the card icon
        // above.
        if (leShopEntity.getCoupon() != 0 || leShopEntity.getCashCoupon() != 0) {
            textView.append(" ");
            SpannableString spannable = new SpannableString("[le_ticket]");
            ImageSpan span = new ImageSpan(mContext, R.drawable.icon_leshang_tickets, ImageSpan.ALIGN_BASELINE);
            spannable.setSpan(span, 0, "[le_ticket]".length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            textView.append(spannable);
        }
        if (leShopEntity.getSafeguard() != 0) {
            textView.append(" ");
            SpannableString spannable = new SpannableString("[le_safe]");
            ImageSpan span = new ImageSpan(mContext, R.drawable.icon_leshang_safeguard, ImageSpan.ALIGN_BASELINE);
            spannable.setSpan(span, 0, "[le_safe]".length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            textView.append(spannable);
        }
    }

    @Override
    protected void onDataItemClick(View itemView, int position) {
        LeShopEntity leShopEntity = mBeanList.get(position);
        Intent intent = new Intent(mContext, LeShopDetailActivity.class);
        // The detail screen receives only the merchant id, under the key "merchantId".
        intent.putExtra("merchantId", leShopEntity.getMerchantId());
        mContext.startActivity(intent);
    }

    /**
     * Holds the row's child views so that binding does not repeat findViewById.
     */
    protected class ViewHolder {
        public YdhImageView iv_icon;
        public TextView tv_name;
        public LinearLayout lin_star;
        public TextView tv_address;
        public TextView tv_distance;
        public String merchantId;
    }

    @Override
    protected void doRequest() {
        try {
            // With no city and no position, the request falls back to city "53", the same default
            // used for the stored city id.
            if(TextUtils.isEmpty(cityId)&&lat==-1000&&lng==-1000){
                cityId="53";
            }
            // The page number is read from mCurrentPage when the call is made, so the handler's
            // increment after a success selects the next page.
            FetchDataHelper.post(HttpRequestUrl.getBusinessesListUrl(), HttpRequestBody.requestBusinessesList(businessType, cityId, type, distance, mode, lat, lng, mCurrentPage), new DataFetcherRunnable.IFetchCallback() {


                @Override
                public void errorMessage(int resultCode, String msg) {
                    handler.sendEmptyMessage(requestSellerListFail);
                }

                @Override
                public void fetchSuccess(String jsonStr) {
                    try {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        // A string "data" field carries an encrypted payload that is decrypted
                        // before parsing; any other type is treated as an empty result.
                        if (jsonObject.get("data") instanceof String) {
                            String decryptData = JSONReadUtils.JsonEnncryptToString(jsonObject);
                            if (decryptData == null) {
                                handler.sendEmptyMessage(requestSellerListNull);
                                return;
                            }
                            JSONObject json_decryptData = new JSONObject(decryptData);
                            // Parsing fills list_leShop before the success message is posted, so
                            // the handler reads the newly parsed list.
                            getShopListByJSON(json_decryptData);
                            handler.sendEmptyMessage(requestSellerListSuccess);
                            //缓存第一页的数据
                            if(mCurrentPage==1){
                                CacheEntity entity=new CacheEntity();
                                if(businessType==1){
                                    entity.setType(CacheType.LeShopList_Ticket);
                                }else{
                                    entity.setType(CacheType.LeShopList_Card);
                                }
                                entity.setContent(json_decryptData.toString());
                                entity.setTime(DateUtil.getCurrentTimeForLong() + "");
                                WeiLeCacheManager.getInstance().addCache(entity);
                            }

                        } else {
                            handler.sendEmptyMessage(requestSellerListNull);
                        }
                    } catch (JSONException e) {
                        // Malformed JSON is reported to the handler as a failed request.
                        e.printStackTrace();
                        handler.sendEmptyMessage(requestSellerListFail);
                    }

                }
            });
        } catch (JSONException e) {
            // Building the request body can throw JSONException; in that case nothing is sent and
            // no message reaches the handler.
            e.printStackTrace();
        }
    }

    //解析乐商户列表数据
    public void getShopListByJSON(JSONObject json_decryptData) throws JSONException {
        // Each call replaces list_leShop with a new list; a missing required field throws
        // JSONException and drops the whole page.
        JSONArray sellerList_array = json_decryptData.getJSONArray("sellerList");


        list_leShop = new ArrayList<LeShopEntity>();
        for (int i = 0; i < sellerList_array.length(); i++) {
            LeShopEntity leShopEntity = new LeShopEntity(new ArrayList<String>());
            JSONObject json = sellerList_array.getJSONObject(i);
            // optString yields an empty string for a missing key, so each flag keeps the entity's
            // default unless the key is present; a present non-numeric value makes getInt throw.
            if (!TextUtils.isEmpty(json.optString("coupon"))) {
                leShopEntity.setCoupon(json.getInt("coupon"));
            }
            if (!TextUtils.isEmpty(json.optString("cashCoupon"))) {
                leShopEntity.setCashCoupon(json.getInt("cashCoupon"));
            }
            if (!TextUtils.isEmpty(json.optString("mcard"))) {
                leShopEntity.setMcard(json.getInt("mcard"));
            }
            if (!TextUtils.isEmpty(json.optString("vcard"))) {
                leShopEntity.setVcard(json.getInt("vcard"));
            }
            if (json.has("isSafeGuard") && !TextUtils.isEmpty("isSafeGuard")) {
                try {
                    // An unreadable safeguard value is logged and stored as 0, so it does not fail
                    // the page.
                    leShopEntity.setSafeguard(json.getInt("isSafeGuard"));
                } catch (Exception e) {
                    e.printStackTrace();
                    leShopEntity.setSafeguard(0);
                }
            }
            leShopEntity.setMerchantId(json.getString("merchantId"));
            leShopEntity.setIcon(json.getString("icon"));
            String distance = json.getString("distance");
            if (!TextUtils.isEmpty(distance)) {
                // The value is divided by 1000 and labelled km, so "1534" gives 1.534 before
                // PriceUtil.round with 2; an empty string gives an empty distance, which hides the
                // row's distance view.
                double d = PriceUtil.round(Double.valueOf(distance) / 1000, 2);
                leShopEntity.setDistance(d + "km");
            } else {
                leShopEntity.setDistance("");
            }
            leShopEntity.setName(json.getString("name"));
            leShopEntity.setStar(json.getString("star"));
            leShopEntity.setSales(json.getString("sales"));
            leShopEntity.setLat(json.getString("lat"));
            leShopEntity.setLng(json.getString("lng"));
            JSONArray array_categoryList = json.getJSONArray("categoryList");
            for (int j = 0; j < array_categoryList.length(); j++) {
                // Only the categoryName of each category object is kept.
                String categoryName = array_categoryList.getJSONObject(j).getString("categoryName");
                leShopEntity.getCategoryList().add(categoryName);
            }
            list_leShop.add(leShopEntity);
        }
    }

    public void setType(long type) {
        // The value is only stored and is used by the next request; setDistance and setMode work
        // the same way.
        this.type = type;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setBusinessType(int businessType) {
        this.businessType = businessType;
        // Unlike the plain setters, changing the business type resets paging and sends a request
        // at once.
        this.reset();
        this.request();
    }

    public void setCityId(int cityId) {
        // The int id is stored as a string for the request body.
        this.cityId = cityId + "";
        this.reset();
        this.request();
    }
}
