/*
 * Runs a paged product search list: the constructor first fills rows from the cached special-goods
 * list, and each doRequest posts a search for page mCurrentPage with the adapter's public filter
 * fields. The network callback parses the reply and posts a LOAD_SUCCESS, LOAD_NULL or NET_ERROR
 * message to handler. On LOAD_SUCCESS the handler clears old rows when the page is 1, appends the
 * new rows and advances the page. On the other messages it only reports a status. gList and
 * mCurrentPage are shared between the callback, the handler and the cache loader. setViewContent
 * binds each row, and a click opens the product detail activity.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.MyGsonUitl;
import com.zalnetia.weile.view.SpecialListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 乐商搜索商品Adapter
 */
public class LeShopSearchSpecialAdapter extends AbsListViewAdapter<SpecialEntity.GoogsList, LeShopSearchSpecialAdapter.ViewHolder> {
    /**
     * The constructor casts its ListView argument to SpecialListView, so passing any other
     * ListView subclass throws ClassCastException.
     */
    private SpecialListView listView;

    /**
     * Holds the rows of one batch only: the cache loader fills the initial list, and fetchSuccess
     * replaces it with a fresh list before each response is handed to the handler.
     */
    private List<SpecialEntity.GoogsList> gList = new ArrayList<SpecialEntity.GoogsList>();

    /**
     * Forwarded unchanged as the last field of every search request body.
     */
    private int logo = 0;
    private Context context;
    private String proId = null;
    /**
     * Never changed in the shown code, so every request is sent with order type 1.
     */
    private int orderType = 1;


    /**
     * cityId, type, keyword and orderValue are read again on each doRequest, so changing them
     * affects the next page requested.
     */
    public int cityId = 1;
    public int type = 1;
    public String keyword;
    public int orderValue = 1;
    public int currentIndex = 1;
    public int pageCount = 5;


    public LeShopSearchSpecialAdapter(Context context, ListView listView, String srt,
                                      String proId, int logo, boolean isAddFooter) {
        super(context, listView);
        this.listView = (SpecialListView)listView;
        this.keyword = srt;
        // The loading text is set before the cache is read, so it is already in place if the cache
        // yields no rows.
        mLoadView.loadText= context.getResources().getString(R.string.loadString);
        this.proId = proId;
        this.context = context;
        this.logo = logo;

        // Runs after super(...), so the base adapter state that appendData uses already exists
        // when cached rows are added.
        getDataByCache();
        if (!isAddFooter) {
            super.isAddFooter = false;
        }
    }

    private void getDataByCache() {
        CacheEntity mCacheEntity = WeiLeCacheManager.getInstance().findCache(CacheType.SpecialList);
        if (mCacheEntity != null) {
            String content = mCacheEntity.getContent();
            if (content != null) {
                // gList starts as an empty list and is replaced inside fetchSuccess, so the
                // cached content is appended before any response has arrived.
                try {
                    // A null entity or goods list throws inside this try and is only printed,
                    // leaving the list without cached rows.
                    SpecialEntity ls = MyGsonUitl.fromJson(content, SpecialEntity.class);

                    List<SpecialEntity.GoogsList> tempList = ls.getGoodsList();
                    int j = tempList.size();
                    for (int i = 0; i < j; i++) {

                        gList.add(tempList.get(i));
                    }
                    // Marking the page as not last keeps further loading enabled after the cached
                    // rows are shown.
                    isLastPage = false;
                    appendData(gList, isLastPage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void doRequest() {
        // The page size is fixed at 20 here. The page number comes from mCurrentPage, which the
        // handler increments after each non-empty reply.
        requestSellerDetail(orderType, cityId, type,keyword, orderValue,mCurrentPage, 20, proId, logo);
    }

    @Override
    protected void setViewContent(ViewHolder viewHolder, SpecialEntity.GoogsList bean, int position) {
        viewHolder.iv_icon_special.setImage(bean.getIcon());
        viewHolder.tv_goods_name.setText(bean.getGoodsName());
        // Example: a special price of 9.9 is shown as ￥9.9.
        viewHolder.tv_price.setText("￥"+bean.getSpecialPrice());
        // Sales and unit are joined with + into one format argument, so a sales value of 12 with
        // unit "kg" passes "12kg" to R.string.sold_count.
        viewHolder.sold_count.setText(context.getString(R.string.sold_count,
                bean.getSales() + bean.getUnit()));
        // The null address is replaced on the bean itself, so later binds of the same item find an
        // empty string.
        if (bean.getAddress() == null) {
            bean.setAddress("");
        }
        viewHolder.tv_place_origin.setText(context.getString(R.string.place_of_origin,
                    bean.getAddress()));

        viewHolder.tv_unit.setText("");


        //-------------商品标签----------
        int ico_mark = bean.getLogo();
        // Bits 0 to 5 of getLogo() map to mark_img_01 to mark_img_06. For example, 5 (binary 101)
        // shows marks 01 and 03 and hides the other four.
        for (int i = 0; i <= 5; i++) {
            if ((ico_mark >> i & 1) == 1) {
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
                // Hiding the unset marks is required because row views are reused, and a mark
                // shown for an earlier item would otherwise stay visible.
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

        viewHolder.merchantId = bean.getGid();

        // The type string selects one badge drawable for "2", "3", "14", "15" or "16". Any other
        // value, including null, hides the badge so a reused row loses its old one.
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

    @Override
    protected View createItem() {
        // Inflated with no parent, so the row is not attached here; the base adapter decides where
        // it goes.
        return View.inflate(mContext, R.layout.adapter_le_shop_special, null);
    }

    @Override
    protected ViewHolder initHolder(final View convertView) {
        ViewHolder viewHolder = new ViewHolder();
        // R.drawable.shopping_logo_application_1 is handed to YdhImageView together with the row's
        // icon view, and setImage later receives the item's icon.
        viewHolder.iv_icon_special = new YdhImageView((ImageView) convertView.findViewById(R.id.iv_icon_special), R.drawable.shopping_logo_application_1);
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
    protected void onDataItemClick(View view, int position) {
        // The clicked item is taken from the base adapter's mBeanList, not from gList, which holds
        // only the latest batch.
        SpecialEntity.GoogsList leShop = mBeanList.get(position);
        Intent intent = new Intent(mContext, SpecialtyInformationActivity.class);
        // The single-top and reorder-to-front flags are added only below KitKat. From KitKat on,
        // each click starts the activity with default flags.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }
        // The goods id travels as the intent's type string, converted from getGid().
        intent.setType(leShop.getGid() + "");
        mContext.startActivity(intent);
    }

    protected class ViewHolder {
        public YdhImageView iv_icon_special;
        public TextView tv_goods_name;
        public TextView tv_price;
        public TextView tv_unit;
        public TextView tv_place_origin;
        public TextView sold_count;
        public ImageView iv_icon_mark;
        public ImageView mark_img_01;
        public ImageView mark_img_02;
        public ImageView mark_img_03;
        public ImageView mark_img_04;
        public ImageView mark_img_05;
        public ImageView mark_img_06;
        public long merchantId;
    }




    /**
     * Values for msg.what, used to route the callback's outcome to the list-updating code in
     * handler.
     */
    private static final int LOAD_SUCCESS = 0x00000000;
    private static final int LOAD_NULL = 0x00000001;
    private static final int NET_ERROR = 0x00000002;

    /**
     * A Handler built with no arguments uses the Looper of the thread that creates the adapter, so
     * the row updates below run there whatever thread delivers the network callback.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case LOAD_SUCCESS:
                    SpecialEntity le = (SpecialEntity) msg.obj;

                    // A first-page reply replaces every existing row, including rows loaded from
                    // the cache, before the new ones are added.
                    if(mCurrentPage == 1){
                        clearBeanList();
                    }
                    List<SpecialEntity.GoogsList> tempList = null;
                    if (le != null) {
                        tempList = le.getGoodsList();
                    }
                    // An empty or missing result sets status 1 on the first page and 4 on later
                    // pages, and the page number is not advanced.
                    if (le == null || tempList == null || tempList.size() == 0) {
                        switch(mCurrentPage){
                            case 1:
                                changeRequestStatus(1);
                                break;
                            default:
                                changeRequestStatus(4);
                                break;
                        }
                        // Returning here skips the super.handleMessage call at the end of this
                        // method.
                        return;
                    }
                    int j = tempList.size();
                    for (int i = 0; i < j; i++) {

                        // gList is the fresh list created in fetchSuccess, so it receives only
                        // this reply's rows and appendData adds just the new page.
                        gList.add(tempList.get(i));
                    }
                    isLastPage = false;
                    appendData(gList,isLastPage);
                    // Advanced only after a non-empty page, so the next doRequest asks for the
                    // following page. For example, a non-empty reply to page 1 makes the next
                    // request page 2.
                    mCurrentPage ++;

                    break;
                // LOAD_NULL comes from a null parse result or a parse exception and uses the same
                // page-dependent status as an empty list.
                case LOAD_NULL:

                    if(mCurrentPage == 1){
                        changeRequestStatus(1);
                    }else{
                        changeRequestStatus(4);
                    }

                    break;
                // Network failures leave mCurrentPage unchanged, so a retry requests the same
                // page.
                case NET_ERROR:
                    notifyRequestError();
                    break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * 商品搜索结果列表
     *
     * @param keyword   搜索的关键字
     * @param currentIndex 当前页数
     * @param pageCount 每页显示条数
     */
    private void requestSellerDetail(int orderType, int cityId, int type, String keyword,
                                     int orderValue, int currentIndex, int pageCount, String proId, int logo) {
        // A JSONException thrown while building or sending the request is only printed; no message
        // reaches handler in that case.
        try {
            LogUitl.SystemOut("keyword = "+keyword +"   proId = "+proId);
            FetchDataHelper_test.post(HttpRequestUrl.requestSearchProductList(),
                    HttpRequestBody.requestSearchProductList(orderType, cityId, type,
                            keyword, orderValue, currentIndex, pageCount, proId, logo),
                    new DataFetcherRunnable_test.IFetchCallback_test() {
                        @Override
                        public void errorMessage(int resultCode, Object errorMessage) {
                            // Any error result code is reduced to NET_ERROR, and errorMessage is
                            // not forwarded.
                            handler.sendEmptyMessage(NET_ERROR);
                        }

                        @Override
                        public void fetchSuccess(Object object) {
                            // The callback object is expected to be a YDHData; its getData()
                            // payload is the JSON parsed into SpecialEntity.
                            YDHData yd = (YDHData) object;
                            Message msg = new Message();

                            try {
                                SpecialEntity ls = MyGsonUitl.fromJson(yd.getData(), SpecialEntity.class);
                                // gList is replaced before the message is sent, even for a null
                                // result, so the handler never appends to the previous batch.
                                gList = new ArrayList<SpecialEntity.GoogsList>();
                                if (ls != null) {
                                    msg.what = LOAD_SUCCESS;
                                    msg.obj = ls;
                                } else {
                                    msg.what = LOAD_NULL;
                            }

                            } catch (Exception e) {
                                // A malformed payload is treated the same as a null entity and
                                // sent as LOAD_NULL.
                                msg.what = LOAD_NULL;
                            e.printStackTrace();
                        }

                        // Sent in every outcome of fetchSuccess, so each successful fetch ends in
                        // exactly one handler message.
                        handler.sendMessage(msg);
                    }

                });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
