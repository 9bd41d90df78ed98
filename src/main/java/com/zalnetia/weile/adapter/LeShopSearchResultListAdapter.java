/*
 * Shows shop search results in a paged list. It first resolves the user's coordinates, then posts
 * a search request for the current page and parses the response in a callback. The parsed results
 * reach the list base class through a Handler. initLocation either uses the application's cached
 * coordinates and requests at once, or starts a location fix whose callback posts locationSuccess,
 * which in turn requests. fetchSuccess fills list_leShop and posts a message code. handleMessage
 * then clears the list on page one, appends and advances mCurrentPage, or reports no data, no more
 * data or an error. Each row shows a logo, a shortened name followed by badge icons, a star
 * rating, categories and a distance.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.zalnetia.weile.application.WeiLeApplication;
import com.zalnetia.weile.entity.LeShopEntity;
import com.zalnetia.weile.net.DataFetcherRunnable;
import com.zalnetia.weile.net.FetchDataHelper;
import com.zalnetia.weile.net.HttpRequestBody;
import com.zalnetia.weile.net.HttpRequestUrl;
import com.zalnetia.weile.net.YdhImageView;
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
* @Description: 乐商-搜索
*/

public class LeShopSearchResultListAdapter extends  AbsListViewAdapter<LeShopEntity, LeShopSearchResultListAdapter.ViewHolder>{

    private String searchKeyWord;
    /**
     * Replaced by a new list on each parsed response in fetchSuccess, and read by handleMessage
     * once the success code arrives.
     */
    private List<LeShopEntity> list_leShop;
    private double lat;
    private double lng;

    /**
     * type, distance and mode are sent as filters in every request body, and cityName is sent as
     * well.
     */
    private long type = (long) 0;
    private int distance = 0 ;
    private int mode = 1;
    private String cityName;
    /**
     * Message codes that the location and fetch callbacks post to handler.
     */
    private final int locationSuccess = 1;
    private final int locationFail = 2;
    private final int requestSellerListSuccess = 3;
    private final int requestSellerListNull = 4;
    private final int requestSellerListFail = 5;
    /**
     * Computed lazily by measureTextWidth, and stays zero until the first row is bound.
     */
    private int availableTextWidth;// 可以放文字的宽度
    private int flagDrawableWidth = 0;// 标签的宽度

	/**
	 * The search-type label is looked up inside the list view, so the list must contain a view
	 * with that id, or setText fails on null.
	 */
	public LeShopSearchResultListAdapter(Context context,ListView listView,String searchKeyWord) {
		super(context, listView);
		this.searchKeyWord = searchKeyWord;

        TextView tv_searchType = (TextView) listView.findViewById(R.id.tv_searchType);
        tv_searchType.setText("当前搜索 : "+searchKeyWord);

        initLocation();
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_leshang_card);
        // The card icon's width stands in for all three badge widths when the name's width budget
        // is computed.
        flagDrawableWidth = bitmap.getWidth();// 3个图标中,宽度按card计算
        // Only the width is needed, so the decoded bitmap is released at once.
        bitmap.recycle();
	}
   /**
    * 初始化地址
    */
    private void  initLocation(){
        // Missing coordinates or a missing city name start a fresh location fix. If no network is
        // available, nothing is requested at all.
        if("".equals(WeiLeApplication.user_current_location) || "".equals(WeiLeApplication.cityName) ) {
            if (TelephoneUtil.isNetworkAvailable(mContext)) {
                // The callback posts to handler, so request() runs on the handler's thread rather
                // than inside the location callback. It then stops location updates.
                WeiLeApplication.weiLeCtx.enableMyLocation(2000, 200, new WeiLeApplication.OnLocationSucceedCallBack() {
                    @Override
                    public void OnLocationResult(boolean islocation) {
                        // 无论定位结果如何都按成功处理
                        if(true){
                            handler.sendEmptyMessage(locationSuccess);
                            WeiLeApplication.weiLeCtx.disableMyLocation();
                        }else{
                            handler.sendEmptyMessage(locationFail);
                        }
                    }
                });
            }
        }else {
            // The cached application coordinates are used directly, with no new fix.
            lat = WeiLeApplication.latitude;
            lng = WeiLeApplication.longitude;
            request();
        }
    }

    /**
     * Created with the constructing thread's looper, so all list changes happen on that thread
     * even when the fetch callbacks post from elsewhere.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case locationSuccess:
                    // 得到经纬度
                    lat = WeiLeApplication.latitude;
                    lng = WeiLeApplication.longitude;
                    request();
                    break;
                case requestSellerListSuccess:
                    // Page one replaces the earlier results instead of appending to them, so a new
                    // search starts from an empty list.
                    if (mCurrentPage == 1)
                        clearBeanList();

                    // 判断本页数据的返回结果
                    if (list_leShop.size() == 0) {
                        switch (mCurrentPage){
                            case 1:
                                changeRequestStatus(1);// 无数据
                                break;
                            default:
                                changeRequestStatus(4);// 无更多数据
                                break;
                        }
                    } else {
                        // No page is ever marked as the last one here. The end is detected only
                        // when a later page comes back empty, which yields status 4.
                        isLastPage=false;
                        appendData(list_leShop,isLastPage);
                        // The page number advances only after a non-empty page is appended, so the
                        // next doRequest asks for the following page. Page 1 with results leaves
                        // mCurrentPage at 2.
                        mCurrentPage++;
                    }
                    break;
                // This case covers both a null conversion and a data field that is not a string,
                // and it uses the same no-data / no-more-data split as an empty page.
                case requestSellerListNull:
                    if (mCurrentPage == 1)
                        changeRequestStatus(1);
                    else
                        changeRequestStatus(4);
                    break;
                case requestSellerListFail:
                    notifyRequestError();
                    break;
            }
            super.handleMessage(msg);
        }
    };

	@Override
	protected View createItem() {
		return View.inflate(mContext, R.layout.adapter_le_shop_list, null);
	}

	@Override
	protected ViewHolder initHolder(View convertView) {
		ViewHolder viewHolder = new ViewHolder();
		// The row's image view is wrapped together with the logo drawable resource passed in. The
		// row logo is set through this wrapper in setViewContent.
		viewHolder.iv_icon = new YdhImageView((ImageView)convertView.findViewById(R.id.iv_icon_special),Integer.valueOf(R.drawable.shopping_logo_application_1));
		viewHolder.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
        viewHolder.ll_attribute = (LinearLayout)convertView.findViewById(R.id.ll_attribute);
		viewHolder.lin_star= (LinearLayout)convertView.findViewById(R.id.lin_star);
		viewHolder.tv_address = (TextView)convertView.findViewById(R.id.tv_address);
		viewHolder.tv_distance = (TextView)convertView.findViewById(R.id.tv_distance);
		return viewHolder;
    }

	@Override
	protected void setViewContent(ViewHolder viewHolder, LeShopEntity leShopEntity,int position) {
        // 商家logo
        viewHolder.iv_icon.setImage(leShopEntity.getIcon());

        // Must run before dealFlagString, which subtracts from availableTextWidth.
        measureTextWidth();// 计算可用文字宽度
        dealFlagString(leShopEntity.getName(), viewHolder.tv_name, leShopEntity);// 商家名称

        //商家星级
        float star = Float.valueOf(leShopEntity.getStar());
        ImageUtility.composeStarViewHalf(mContext,viewHolder.lin_star, star,
                R.drawable.leshang_star_full, R.drawable.leshang_star_empty,R.drawable.leshang_star_half);


		// Each category is followed by a space, so ["A","B"] becomes "A B ".
		StringBuffer buffer_category = new StringBuffer();
		List<String> categoryList = leShopEntity.getCategoryList();
		int size = categoryList.size();
		for(int i = 0 ; i < size ; i++){
			buffer_category.append(categoryList.get(i) + " ");
		}
		viewHolder.tv_address.setText(buffer_category);
		// The distance is already formatted, for example "1.53km", or empty, by doRequest.
		viewHolder.tv_distance.setText(leShopEntity.getDistance());
	}


    /**
     * The width is computed once and cached. Taking the value of ScreenUtil.dip2px(155) as 465, a
     * 1080-wide screen gives (1080 − 465) × 2 = 1230. A computed value of zero is recomputed on
     * the next call.
     */
    private void measureTextWidth(){
        if(availableTextWidth==0){
            int screenWidth= ScreenUtil.getScreenWidth(mContext);
            availableTextWidth=screenWidth-ScreenUtil.dip2px(155);
            availableTextWidth=availableTextWidth*2;
        }
    }

    /**
     * 处理商家名称显示问题
     *
     * @param origin
     *            原来的文字
     * @param textView
     *            显示textView
     * @param leShopEntity
     *            对象
     */
    private void dealFlagString(String origin, TextView textView,
                LeShopEntity leShopEntity) {


        // The badges are added with append, so the old text has to be cleared first, or a recycled
        // row would keep its previous name and badges.
        textView.setText("");// 值置空
        TextPaint paint = textView.getPaint();
        // The paint is set to the view's text size so that ellipsize measures the name exactly as
        // it will be drawn.
        paint.setTextSize(textView.getTextSize());

        // 计算省略后的文字
        String temp = (String) TextUtils.ellipsize(origin,
                paint, availableTextWidth - flagDrawableWidth * 3
                        - textView.getTextSize() * 2, TextUtils.TruncateAt.END);
        textView.setText(temp);

        // The card badge appears when either card count is non-zero. The image span covers the
        // whole placeholder text, so the icon is drawn in its place.
        if (leShopEntity.getMcard() != 0 || leShopEntity.getVcard() != 0) {
            textView.append(" ");

            SpannableString spannableString = new SpannableString("[le_card]");
            ImageSpan imageSpan = new ImageSpan(mContext,
                    R.drawable.icon_leshang_card, ImageSpan.ALIGN_BASELINE);
            spannableString.setSpan(imageSpan, 0, "[le_card]".length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            textView.append(spannableString);
        }

        // The ticket badge appears when either coupon count is non-zero.
        if (leShopEntity.getCoupon() != 0 || leShopEntity.getCashCoupon() != 0) {
            textView.append(" ");

            SpannableString spannableString = new SpannableString("[le_ticket]");
            ImageSpan imageSpan = new ImageSpan(mContext,
                    R.drawable.icon_leshang_tickets, ImageSpan.ALIGN_BASELINE);
            spannableString.setSpan(imageSpan, 0, "[le_ticket]".length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            textView.append(spannableString);
        }

        // The badges keep a fixed order of card, ticket and safeguard, each preceded by a space.
        if (leShopEntity.getSafeguard() != 0) {
            textView.append(" ");

            SpannableString spannableString = new SpannableString("[le_safe]");
            ImageSpan imageSpan = new ImageSpan(mContext,
                    R.drawable.icon_leshang_safeguard, ImageSpan.ALIGN_BASELINE);
            spannableString.setSpan(imageSpan, 0, "[le_safe]".length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            textView.append(spannableString);
        }

    }

	@Override
	protected void onDataItemClick(View v, int position) {
		// The row position is used directly as an index into mBeanList.
		LeShopEntity leShopEntity = mBeanList.get(position);
		Intent intent = new Intent(mContext,LeShopDetailActivity.class);
		intent.putExtra("merchantId", leShopEntity.getMerchantId());
		mContext.startActivity(intent);
	}

	@Override
	protected void doRequest() {
		try {
			// The body carries the filters together with mCurrentPage, so the page number at the
			// time of the call decides which page is fetched.
			FetchDataHelper.post(HttpRequestUrl.getBusinessesListUrl(), HttpRequestBody.requestBusinessesList(cityName, type, distance, mode, searchKeyWord,lat, lng, mCurrentPage),new DataFetcherRunnable.IFetchCallback() {
				@Override
				public void fetchSuccess(String result) {
					try {
						JSONObject dataObject = new JSONObject(result);
						// Only a string-valued data field is parsed, through
						// JSONReadUtils.JsonEnncryptToString on the whole object. Any other type,
						// or a null result, is reported as an empty result.
						if(dataObject.get("data") instanceof String){
							String decryptData = JSONReadUtils.JsonEnncryptToString(dataObject);
							if(decryptData==null)
								handler.sendEmptyMessage(requestSellerListNull);
							else{
								JSONObject json = new JSONObject(decryptData);
		 						JSONArray sellerList_array  = json.getJSONArray("sellerList");
		 						// Assigned before handler is notified, so handleMessage reads this
		 						// page's entries.
		 						list_leShop = new ArrayList<LeShopEntity>();
		 						for(int i = 0 ; i < sellerList_array.length() ; i++) {
		 							LeShopEntity leShopEntity = new LeShopEntity(new ArrayList<String>());

                                    JSONObject tempjson =sellerList_array.getJSONObject(i);
									//优惠券
                                    if(tempjson.has("coupon") && !TextUtils.isEmpty(tempjson.getString("coupon"))){
                                        leShopEntity.setCoupon(tempjson.getInt("coupon"));
                                    }
                                    //代金券
                                    if(tempjson.has("cashCoupon") && !TextUtils.isEmpty(tempjson.getString("cashCoupon"))){
                                        leShopEntity.setCashCoupon(tempjson.getInt("cashCoupon"));
                                    }
									//商家会员卡
                                    if(tempjson.has("mcard") && !TextUtils.isEmpty(tempjson.getString("mcard"))){
                                        leShopEntity.setMcard(tempjson.getInt("mcard"));
                                    }
									//微乐优客卡
                                    if(tempjson.has("vcard") && !TextUtils.isEmpty(tempjson.getString("vcard"))) {
                                        leShopEntity.setVcard(tempjson.getInt("vcard"));
                                    }
									//商家保障
									if (tempjson.has("isSafeGuard") && !TextUtils.isEmpty(tempjson.getString("isSafeGuard"))){
                                        leShopEntity.setSafeguard(sellerList_array.getJSONObject(i).getInt("isSafeGuard"));
                                    }

		 							// These fields are required: if any is missing, getString
		 							// throws and the page is reported as a failure.
		 							leShopEntity.setMerchantId(tempjson.getString("merchantId"));
		 							leShopEntity.setIcon(tempjson.getString("icon"));
		 							String distance = tempjson.getString("distance");
		 							if(!TextUtils.isEmpty(distance)) {
		 								// The distance is divided by 1000 before
		 								// PriceUtil.round(dis, 2) and the "km" suffix. For
		 								// example, "1534" gives 1.534 before rounding.
		 								double dis = Double.valueOf(distance) / 1000;
		 								dis = PriceUtil.round(dis, 2);
		 								leShopEntity.setDistance(dis + "km");
		 							}else
		 								leShopEntity.setDistance("");
		 							leShopEntity.setName(tempjson.getString("name"));
		 							leShopEntity.setStar(tempjson.getString("star"));
		 							leShopEntity.setSales(tempjson.getString("sales"));
		 							leShopEntity.setLat(tempjson.getString("lat"));
		 							leShopEntity.setLng(tempjson.getString("lng"));
		 							// categoryList is also required, and each entry must be an
		 							// object with a categoryName.
		 							JSONArray array_categoryList = tempjson.getJSONArray("categoryList");
		 							for(int j = 0 ; j < array_categoryList.length() ; j++){
		 								 String categoryName = array_categoryList.getJSONObject(j).getString("categoryName");
		 								 leShopEntity.getCategoryList().add(categoryName);
		 							}
		 							list_leShop.add(leShopEntity);
		 						}
		 						// Posted only after every entry has parsed, so a page is never
		 						// shown half-built.
		 						handler.sendEmptyMessage(requestSellerListSuccess);
							}
						}else
							handler.sendEmptyMessage(requestSellerListNull);
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(requestSellerListFail);
					}
			    } 
				@Override
			    public void errorMessage(int statusCode, String statusMessage) { 
					// A transport or status error takes the same path as a parse failure.
					handler.sendEmptyMessage(requestSellerListFail);
			    }
			});
		} catch (JSONException e) { 
			e.printStackTrace();
		}
	}
	
	/**
	 * The filter setters only change fields. The new values take effect from the next request.
	 */
	public void setType(long type){
		this.type = type;
	}
	
	public void setDistance(int distance){
		this.distance = distance;
	}
	
	public void setMode(int mode){
		this.mode = mode;
	}
    /**
     * Filled by initHolder; setViewContent binds the logo, name, stars, categories and distance
     * through these fields.
     */
    protected class ViewHolder {
		public	 YdhImageView     iv_icon;
		public   LinearLayout     ll_attribute;
		public	 TextView         tv_name;
		public	 LinearLayout     lin_star;
		public	 TextView         tv_address;
		public	 ImageView        iv_sale;
		public	 TextView         tv_distance;
		public	 String           merchantId;

	}
}
