/*
 * Shows a paged list of special-price goods on top of AbsListViewAdapter. The constructor first
 * fills rows from the cached first page, then each doRequest posts a search request for
 * mCurrentPage with 20 goods per page, using the public query fields as they stand at that moment.
 * The network callback parses the reply into a SpecialEntity and hands it to the handler as a
 * message. It also caches page one's raw data under CacheType.SpecialList for the next start. The
 * handler clears old rows on page one, refreshes the cart badge, appends the goods and advances
 * mCurrentPage; setViewContent binds each row and a tap opens the goods detail screen.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.SpecialtyInformationActivity;
import com.zalnetia.weile.cache.CacheEntity;
import com.zalnetia.weile.cache.CacheType;
import com.zalnetia.weile.cache.WeiLeCacheManager;
import com.zalnetia.weile.entity.SpecialEntity;
import com.zalnetia.weile.entity.YDHData;
import com.zalnetia.weile.net.DataFetcherRunnable_test;
import com.zalnetia.weile.net.FetchDataHelper_test;
import com.zalnetia.weile.net.HttpRequestBody;
import com.zalnetia.weile.net.HttpRequestUrl;
import com.zalnetia.weile.net.YdhImageView;
import com.zalnetia.weile.utils.DateUtil;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.MyGsonUitl;
import com.zalnetia.weile.utils.SpecialUrlUtils;
import com.zalnetia.weile.utils.system.SharePrefs;
import com.zalnetia.weile.view.SpecialListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialAdapter extends AbsListViewAdapter<SpecialEntity.GoogsList, SpecialAdapter.ViewHolder> {

    /**
     * Message codes sent from the network callback to handler; the handler's switch picks its
     * branch on them.
     */
    private static final int LOAD_SUCCESS = 0;
    private static final int LOAD_ERROR = 1;
    private static final int NET_ERROR = 2;
    private static final int LOAD_NULL = 3;

    /**
     * Static, so it is shared by every instance: when true, the next setCartNumber adds the
     * locally cached cart count on top of the computed count, then clears the flag so the extra
     * count is added only once.
     */
    public static boolean loginFlag = false;

    /**
     * Goods handed whole to appendData; fetchSuccess replaces it with an empty list before
     * posting, so the handler fills it with only the page just received.
     */
    private List<SpecialEntity.GoogsList> gList;

    /**
     * Search parameters read by doRequest at each request, so changing them affects the next page
     * fetched; proId and keyword start as null.
     */
    public String proId = null;
    public int orderType = 5;
    public int cityId = 1;
    public int type = 1;
    public String keyword;
    public int orderValue = 1;
    private TextView cartNumber;

    /**
     * Set only by getSpecialListByJSON.
     */
    int totalPage;
    /**
     * The same ListView given to the superclass, kept as SpecialListView so onLoadingComplete can
     * be called on a load error.
     */
    private SpecialListView listView;

    private Context context;

    /**
     * 构造函数
     *
     * @param context
     * @param listView 必须是底部有“加载更多”的特制ListView
     */
    public SpecialAdapter(Context context, ListView listView, TextView cartNumber) {
        super(context, listView);
        // Throws ClassCastException when a plain ListView is passed, so callers must supply a
        // SpecialListView.
        this.listView = (SpecialListView) listView;
        this.cartNumber = cartNumber;
        // mLoadView belongs to the superclass and is used right after super returns.
        mLoadView.loadText = context.getResources().getString(R.string.loadString);
        this.context = context;
        gList = new ArrayList<SpecialEntity.GoogsList>();
        // Runs last because it adds to gList, which must already exist; cached goods show at once,
        // before any network reply.
        getDataByCache();
    }

    /**
     * Parses the cached JSON with Gson and appends its goods; with no entry or null content
     * nothing happens, and any exception, such as malformed JSON or a null goods list, is printed
     * and leaves the list as it was.
     */
    private void getDataByCache() {
        CacheEntity entity = WeiLeCacheManager.getInstance().findCache(CacheType.SpecialList);
        if (entity != null && entity.getContent() != null) {
            try {
                SpecialEntity ls = MyGsonUitl.fromJson(entity.getContent(),
                        SpecialEntity.class);

                List<SpecialEntity.GoogsList> tempList = ls.getGoodsList();
                for (int i = 0, j = tempList.size(); i < j; i++) {
                    gList.add(tempList.get(i));
                }
                isLastPage = false;
                appendData(gList, isLastPage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void doRequest() {
        // Page size is fixed at 20; mCurrentPage starts the request and is advanced by the handler
        // only after a non-empty page.
        requestSellerDetail(orderType, cityId, type, keyword, orderValue, mCurrentPage, 20, proId);
    }

    @Override
    protected View createItem() {
        return View.inflate(mContext, R.layout.adapter_le_shop_special, null);
    }

    @Override
    protected ViewHolder initHolder(View convertView) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.iv_icon_special = new YdhImageView((ImageView) convertView.findViewById(R.id.iv_icon_special),
                R.drawable.shopping_logo_application_1);
        viewHolder.tv_goods_name = (TextView) convertView.findViewById(R.id.tv_goods_name);
        viewHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
        viewHolder.tv_unit = (TextView) convertView.findViewById(R.id.tv_unit);
        viewHolder.tv_place_origin = (TextView) convertView.findViewById(R.id.tv_place_origin);
        viewHolder.sold_count = (TextView) convertView.findViewById(R.id.sold_count);
        viewHolder.iv_icon_mark = (ImageView) convertView.findViewById(R.id.iv_icon_mark);
        viewHolder.mark_img_01 = (ImageView) convertView.findViewById(R.id.mark_img_01);
        viewHolder.mark_img_02 = (ImageView) convertView.findViewById(R.id.mark_img_02);
        viewHolder.mark_img_03 = (ImageView) convertView.findViewById(R.id.mark_img_03);
        viewHolder.mark_img_04 = (ImageView) convertView.findViewById(R.id.mark_img_04);
        viewHolder.mark_img_05 = (ImageView) convertView.findViewById(R.id.mark_img_05);
        viewHolder.mark_img_06 = (ImageView) convertView.findViewById(R.id.mark_img_06);
        return viewHolder;
    }

    @Override
    protected void setViewContent(final ViewHolder viewHolder, final SpecialEntity.GoogsList bean, final int position) {
        viewHolder.iv_icon_special.setImage(bean.getIcon());
        viewHolder.tv_goods_name.setText(bean.getGoodsName());
        viewHolder.tv_price.setText("¥" + bean.getSpecialPrice());
        // The unit is cleared here because it is appended to the sold count instead: sales 12 with
        // unit "kg" are formatted into R.string.sold_count as "12kg".
        viewHolder.tv_unit.setText("");
        viewHolder.sold_count.setText(context.getString(R.string.sold_count, bean.getSales() + bean.getUnit()));
        // Writes "" into the bean itself so the place-of-origin format never prints "null".
        if (bean.getAddress() == null)
            bean.setAddress("");
        viewHolder.tv_place_origin.setText(context.getString(R.string.place_of_origin, bean.getAddress()));
        viewHolder.merchantId = bean.getGid();

        // logo is a bitmask in which bit i (0 to 5) controls mark_img_0(i+1). For example, logo 5
        // (binary 101) shows mark_img_01 and mark_img_03 and hides the other four. Each badge is
        // set on every bind because row views are reused, and a badge from a previous item would
        // otherwise stay visible.
        int ico_mark = bean.getLogo();

        for (int i = 0; i <= 5; i++) {
            if (((ico_mark >> i) & 1) == 1) {
                switch (i) {
                    case 0:
                        viewHolder.mark_img_01.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        viewHolder.mark_img_02.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        viewHolder.mark_img_03.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        viewHolder.mark_img_04.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        viewHolder.mark_img_05.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        viewHolder.mark_img_06.setVisibility(View.VISIBLE);
                        break;
                }
            } else {
                switch (i) {
                    case 0:
                        viewHolder.mark_img_01.setVisibility(View.GONE);
                        break;
                    case 1:
                        viewHolder.mark_img_02.setVisibility(View.GONE);
                        break;
                    case 2:
                        viewHolder.mark_img_03.setVisibility(View.GONE);
                        break;
                    case 3:
                        viewHolder.mark_img_04.setVisibility(View.GONE);
                        break;
                    case 4:
                        viewHolder.mark_img_05.setVisibility(View.GONE);
                        break;
                    case 5:
                        viewHolder.mark_img_06.setVisibility(View.GONE);
                        break;
                }
            }
        }

        // The type string picks one badge drawable; any other value, including null, hides the
        // badge so a reused row does not keep an old one.
        if ("2".equals(bean.getType())) {
            viewHolder.iv_icon_mark.setVisibility(View.VISIBLE);
            viewHolder.iv_icon_mark.setBackgroundResource(R.drawable.mark_sign);
        } else if ("3".equals(bean.getType())) {
            viewHolder.iv_icon_mark.setVisibility(View.VISIBLE);
            viewHolder.iv_icon_mark.setBackgroundResource(R.drawable.mark_promotions);
        } else if ("14".equals(bean.getType())) {
            viewHolder.iv_icon_mark.setVisibility(View.VISIBLE);
            viewHolder.iv_icon_mark.setBackgroundResource(R.drawable.mark_new);
        } else if ("15".equals(bean.getType())) {
            viewHolder.iv_icon_mark.setVisibility(View.VISIBLE);
            viewHolder.iv_icon_mark.setBackgroundResource(R.drawable.mark_recommend);
        } else if ("16".equals(bean.getType())) {
            viewHolder.iv_icon_mark.setVisibility(View.VISIBLE);
            viewHolder.iv_icon_mark.setBackgroundResource(R.drawable.mark_hot);
        } else {
            viewHolder.iv_icon_mark.setVisibility(View.GONE);
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the adapter, so list
     * and view updates posted by the network callback run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_SUCCESS:
                    SpecialEntity le = (SpecialEntity) msg.obj;
                    // 如果是第一页，清除原来的数据
                    if (mCurrentPage == 1) {
                        clearBeanList();
                    }
                    // Runs before the empty check, so the badge is refreshed even when the page
                    // has no goods.
                    setCartNumber(le);

                    List<SpecialEntity.GoogsList> tempList = le.getGoodsList();
                    // With no goods, the status code depends on whether this was page one, and
                    // mCurrentPage is not advanced.
                    if (tempList == null || tempList.size() == 0) {
                        switch (mCurrentPage) {
                            case 1:
                                changeRequestStatus(1);
                                break;
                            default:
                                changeRequestStatus(4);
                                break;
                        }
                        return;
                    }

                    for (int i = 0, j = tempList.size(); i < j; i++) {
                        gList.add(tempList.get(i));
                    }
                    isLastPage = false;
                    appendData(gList, isLastPage);
                    // Advanced only after goods arrive, so the next doRequest asks for the
                    // following page.
                    mCurrentPage++;
                    break;
                case LOAD_ERROR:
                    // mCurrentPage stays unchanged, so a retry asks for the same page.
                    listView.onLoadingComplete();
                    mCurrentStatus = -2;
                    break;

                case LOAD_NULL:
                    if (mCurrentPage == 1) {
                        changeRequestStatus(1);
                    } else {
                        changeRequestStatus(4);
                    }
                    break;
            }
            super.handleMessage(msg);
        }

        // getCardCount must be a decimal integer string, or parseInt throws NumberFormatException
        // inside handleMessage. When "IsNormalUser" is false or absent, the server count is
        // replaced by the locally cached cart count; loginFlag then adds that local count once
        // more. Example: a normal user with server count 3, local count 2 and loginFlag true gets
        // 5, and the next load shows 3 again.
        private void setCartNumber(SpecialEntity le) {
            int cardNum = Integer.parseInt(le.getCardCount());
            if (!SharePrefs.get(context, "IsNormalUser", false)) {
                cardNum = SpecialUrlUtils.getShopCartCount(SpecialUrlUtils.getCacheSpecialCartEntity());
                cartNumber.setVisibility(View.VISIBLE);
            }

            if (loginFlag) {
                cardNum += SpecialUrlUtils.getShopCartCount(SpecialUrlUtils.getCacheSpecialCartEntity());
                loginFlag = false;
            }
            if (cardNum == 0) // 如果购物车数量为 0，则购物车角标不显示
            {
                cartNumber.setVisibility(View.GONE);
            } else {
                cartNumber.setVisibility(View.VISIBLE);
                // Only the text is capped: 150 shows "99+".
                if (cardNum > 99) {
                    cartNumber.setText("99+");
                } else {
                    cartNumber.setText("" + cardNum);
                }
            }

            // 缓存购物车数量
            SharedPreferences sharedPreferences = context.getSharedPreferences(
                    "SpecialInfoData", android.content.Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Stores the uncapped count; commit writes synchronously before returning.
            editor.putInt("CartNumber", cardNum);
            editor.commit();
        }
    };

    /**
     * A JSONException while building the request body is only printed, so no message is posted and
     * the list status stays as it was.
     */
    private void requestSellerDetail(int orderType, int cityId, int type, String keyword,
                                     int orderValue, int currentIndex, int pageCount, String proId) {
        try {
            FetchDataHelper_test.post(HttpRequestUrl.requestSearchProductList(),
                    HttpRequestBody.requestSearchProductList(orderType, cityId, type, keyword, orderValue, currentIndex, pageCount, proId, 0),
                    new DataFetcherRunnable_test.IFetchCallback_test() {
                        @Override
                        public void fetchSuccess(Object object) {
                            // The callback object is cast to YDHData, whose getData string is the
                            // JSON parsed below.
                            YDHData yd = (YDHData) object;
                            LogUitl.LogD("weile", "=DataFetcherRunnable===responseContent======" + yd.toString());
                            LogUitl.LogD("weile", "=DataFetcherRunnable===responseContent======数据解析成功");
                            boolean sent = false;
                            try {
                                SpecialEntity ls = MyGsonUitl.fromJson(yd.getData(),
                                        SpecialEntity.class);

                                Message msg = new Message();
                                gList = new ArrayList<>();
                                if (ls != null) {
                                    msg.what = LOAD_SUCCESS;
                                    msg.obj = ls;
                                } else
                                    msg.what = LOAD_NULL;
                                // Read before sending, because once the handler processes the
                                // message it may increment mCurrentPage, and a later check would
                                // miss page one.
                                boolean firstPage = mCurrentPage == 1;
                                handler.sendMessage(msg);
                                // If caching throws after the message was sent, this flag stops a
                                // second LOAD_ERROR message for a page that is already being
                                // shown.
                                sent = true;

                                // Only page one's raw data is cached, stamped with the current
                                // time, and getDataByCache shows it at the next construction.
                                if (firstPage) {
                                    CacheEntity entity = new CacheEntity();
                                    entity.setType(CacheType.SpecialList);
                                    entity.setContent(yd.getData());
                                    entity.setTime("" + DateUtil.getCurrentTimeForLong());
                                    WeiLeCacheManager.getInstance().addCache(entity);
                                }
                            } catch (Exception e) {
                                LogUitl.LogD("weile", "=DataFetcherRunnable===responseContent======数据解析失败");
                                e.printStackTrace();
                                if (!sent)
                                    handler.sendEmptyMessage(LOAD_ERROR);
                            }
                        }

                        @Override
                        public void errorMessage(int resultCode, Object data) {
                            // Every network error is reported as LOAD_ERROR, whatever resultCode
                            // is.
                            handler.sendEmptyMessage(LOAD_ERROR);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads totalPage and the goodsList array; getInt and getJSONArray throw JSONException when a
     * key is missing or has the wrong type.
     */
    public void getSpecialListByJSON(JSONObject json_decryptData) throws JSONException {
        totalPage = json_decryptData.getInt("totalPage");
        JSONArray goodsList_array = json_decryptData.getJSONArray("goodsList");

        for (int i = 0, j = goodsList_array.length(); i < j; i++) {
        }
    }

    /**
     * Takes effect at the next doRequest; rows already loaded are not refetched.
     */
    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public void setOrderValue(int orderValue) {
        this.orderValue = orderValue;
    }

    /**
     * Holds one row's views so setViewContent does not look them up again; merchantId keeps the
     * goods id of the bound item.
     */
    protected class ViewHolder {
        public long merchantId;// 商品id
        public YdhImageView iv_icon_special; // 特价区logo

        public TextView tv_goods_name; // 商品名称
        public TextView tv_price; // 商品价格
        public TextView tv_unit; // 商品价格单位
        public TextView tv_place_origin; // 产地
        public TextView sold_count; // 已售多少件

        public ImageView iv_icon_mark; // 商品类型标记
        public ImageView mark_img_01;
        public ImageView mark_img_02;
        public ImageView mark_img_03;
        public ImageView mark_img_04;
        public ImageView mark_img_05;
        public ImageView mark_img_06;
    }

    @Override
    protected void onDataItemClick(View view, int position) {
        // position indexes mBeanList, the superclass's list of rows.
        SpecialEntity.GoogsList leShop = mBeanList.get(position);
        Intent intent = new Intent(mContext, SpecialtyInformationActivity.class);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // FLAG_ACTIVITY_SINGLE_TOP and FLAG_ACTIVITY_REORDER_TO_FRONT are distinct bits, so
            // adding them gives the same value as OR-ing them.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP + Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }
        // The goods id is passed to the detail screen as the intent's type string.
        intent.setType(leShop.getGid() + "");
        mContext.startActivity(intent);
    }
}
