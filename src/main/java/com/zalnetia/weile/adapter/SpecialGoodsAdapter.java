/*
 * Loads goods search results page by page into product rows, and opens a detail screen when a row
 * is tapped. loadNextPage sends a search for currentPage. The network callback parses the reply
 * and posts a message to messageHandler. The handler then appends the items to goodsList, passes
 * them to setList and advances currentPage, or, on an empty or failed reply, shows a state chosen
 * by page number. The public filter fields are read each time a request is built, so callers can
 * change them between pages. bindItem fills each row, using a logo bitmask for six tags and the
 * type string for a badge.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.SpecialtyInformationActivity;
import com.zalnetia.weile.cache.CacheManager;
import com.zalnetia.weile.cache.RequestInfo;
import com.zalnetia.weile.cache.RequestType;
import com.zalnetia.weile.entity.SpecialEntity;
import com.zalnetia.weile.entity.YDHData;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpCallbacks2;
import com.zalnetia.weile.net.HttpClient2;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.MyGsonUitl;
import com.zalnetia.weile.view.SpecialListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 特产的商品列表
 */
public class SpecialGoodsAdapter extends BaseListAdapter {
	private Context context;
	private SpecialListView listView;
	private List<SpecialEntity.GoogsList> goodsList;
	/**
	 * sourceType and proId are passed unchanged into every search request.
	 */
	private int sourceType = 0;
	private String proId = null;

	/**
	 * These public fields are read when each request is built. pageSize is not sent, because
	 * loadNextPage passes 20.
	 */
	public int sortOrder;
	public int regionId;
	public int pageSize;
	public int filterId;
	public int categoryId;
	public String keyword;
	/**
	 * Always 1, since nothing in this class assigns categoryType after this.
	 */
	private int categoryType = 1;

	public SpecialGoodsAdapter(Context context, ListView listView,
			String keyWord, String proId, int sourceType, boolean loadOnStart) {
		super(context, listView);
		this.listView = (SpecialListView) listView;
		this.keyword = keyWord;
		// Writes a static field, so this loading text is shared by every user of LoadingStrings.
		LoadingStrings.loadText = context.getResources().getString(
				R.string.loadString);
		this.proId = proId;
		this.context = context;
		this.categoryId = 1;
		this.sortOrder = 1;
		this.regionId = 1;
		this.pageSize = 5;
		this.filterId = 1;
		this.sourceType = sourceType;
		// Fills rows only when goodsList is already non-null and a cached SpecialList entry with a
		// subtitle exists.
		restoreCache();
		// When loadOnStart is false, initialLoad keeps whatever value the base class gives it.
		if (loadOnStart) {
			initialLoad = true;
		}
	}
	
	/**
	 * If building the request throws JSONException, the exception is printed and no message is
	 * posted to the handler.
	 */
	private void requestSpecialList(int categoryType, int categoryId,
			int sortOrder, String keyword, int filterId, int page,
			int pageSize, String proId, int sourceType) {
		try {
			LogUitl.SystemOut("keyword = "+keyword+"   proId = "+proId);
			
			HttpClient2.sendRequest(ServiceUrl.getSearchProductListUrl(),
					ApiRequestBuilder.buildProductSearchRequest(
							categoryType, categoryId, sortOrder, keyword, filterId,
							page, pageSize, proId, sourceType),
					new HttpCallbacks2.ResponseCallback() {

						@Override
						public void onSuccess(Object data) {
							YDHData map = (YDHData) data;
							Message msg = new Message();
							SpecialEntity yslbu = null;
							try {
								String dataStr = map.getData();
								yslbu = MyGsonUitl.fromJson(dataStr,
										SpecialEntity.class);
								// goodsList is replaced with a new empty list on every successful
								// reply, before the handler appends this page's items.
								goodsList = new ArrayList<SpecialEntity.GoogsList>();
								// A reply that parses to null, or any exception during parsing,
								// posts what 1, the same as a network failure.
								if (yslbu != null) {
									msg.what = 0;
									msg.obj = yslbu;
								} else {
									msg.what = 1;
								}
							} catch (Exception e) {
								msg.what = 1;
								e.printStackTrace();
							}
							// Posting through the handler moves the list update onto the looper of
							// the thread that created this adapter.
							messageHandler.sendMessage(msg);
						}

						@Override
						public void onFailure(int errorType, Object error) {
							messageHandler.sendEmptyMessage(1);
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void restoreCache() {
		RequestInfo cacheLoaded = CacheManager.getInstance().loadByType(RequestType.SpecialList);
		if (cacheLoaded != null && cacheLoaded.getSubtitle() != null
				&& goodsList != null) {
			try {
				// The cached JSON is parsed the same way as a live reply. If parsing fails, the
				// error is printed and the cache is skipped.
				SpecialEntity yslbu = MyGsonUitl.fromJson(
						cacheLoaded.getSubtitle(), SpecialEntity.class);
				List<SpecialEntity.GoogsList> myList = yslbu.getGoodsList();
				for (int i = 0, l = myList.size(); i < l; i++) {
					goodsList.add(myList.get(i));
				}
				loading = false;
				setList(goodsList, loading);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Message what 0 carries a parsed SpecialEntity in obj, and what 1 carries nothing.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				SpecialEntity newsList = (SpecialEntity) msg.obj;

				// Page one clears the old rows first, so a new search replaces the list instead of
				// extending it.
				if (currentPage == 1) {
					clearData();
				}

				List<SpecialEntity.GoogsList> myList = null;
				if (newsList != null) {
					myList = newsList.getGoodsList();
				}
				// An empty page shows state 1 on page one and state 4 on later pages. currentPage
				// is not advanced, so the next load asks for the same page again.
				if (newsList == null || myList == null || myList.size() == 0) {
					switch (currentPage) {
					case 1:
						showState(1);
						break;
					default:
						showState(4);
						break;
					}
					return;
				}
				int l = myList.size();
				for (int i = 0; i < l; i++) {
					goodsList.add(myList.get(i));
				}
				loading = false;
				setList(goodsList, loading);
				// Advances only after a non-empty page. For example, after page 1 returns items,
				// the next loadNextPage requests page 2.
				currentPage++;
				break;
			// A failure shows the same states as an empty reply and also leaves currentPage
			// unchanged.
			case 1:
				if (currentPage == 1) {
					showState(1);
				} else {
					showState(4);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	
	/**
	 * Changes the search inputs but leaves currentPage, goodsList and the public filter fields as
	 * they are.
	 */
	public void updateParams(Context context, ListView listView, String keyWord, String proId, int sourceType, boolean loadOnStart){
		this.listView = (SpecialListView) listView;
		this.keyword = keyWord;
		LoadingStrings.loadText = context.getResources().getString(
				R.string.loadString);
		this.proId = proId;
		this.context = context;
		this.sourceType = sourceType;
		if (loadOnStart) {
			initialLoad = true;
		}
		
		
	}
	
	
	
	
	@Override
	protected void onItemClick(View view, int position) {
		// The cast assumes the base list holds only SpecialEntity.GoogsList items.
		SpecialEntity.GoogsList tip = (SpecialEntity.GoogsList) items.get(position);
		Intent intent = new Intent(mContext,
				SpecialtyInformationActivity.class);

		// These flags bring an existing detail activity to the front instead of stacking a new
		// one.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// The goods id is sent as the intent's type string, not as an extra.
		intent.setType(tip.getGid() + "");

		mContext.startActivity(intent);
	}

	@Override
	protected View inflateItemView() {
		return View.inflate(mContext, R.layout.adapter_le_shop_special, null);
	}

	@Override
	protected Object createViewHolder(View convertView) {

		return findViews(convertView);
	}

	@Override
	protected void bindViewHolder(Object holderObject, Object item, int position) {
		bindItem((SpecialViewHolder) holderObject,
				(SpecialEntity.GoogsList) item, position);

	}

	@Override
	protected void loadNextPage() {
		// Always asks for 20 items per page, whatever pageSize holds.
		requestSpecialList(categoryType, categoryId, sortOrder, keyword,
				filterId, currentPage, 20, proId, sourceType);
	}

	protected SpecialViewHolder findViews(View view) {
		SpecialViewHolder viewHolder = new SpecialViewHolder();
		viewHolder.icon = (ImageView) view.findViewById(R.id.iv_icon_special);
		viewHolder.goodsName = (TextView) view.findViewById(R.id.tv_goods_name);
		viewHolder.price = (TextView) view.findViewById(R.id.tv_price);
		viewHolder.unit = (TextView) view.findViewById(R.id.tv_unit);
		viewHolder.placeOrigin = (TextView) view
				.findViewById(R.id.tv_place_origin);
		viewHolder.soldCount = (TextView) view.findViewById(R.id.sold_count);
		viewHolder.markIcon = (ImageView) view.findViewById(R.id.iv_icon_mark);
		viewHolder.mark1 = (TextView) view.findViewById(R.id.mark_img_01);
		viewHolder.mark2 = (TextView) view.findViewById(R.id.mark_img_02);
		viewHolder.mark3 = (TextView) view.findViewById(R.id.mark_img_03);
		viewHolder.mark4 = (TextView) view.findViewById(R.id.mark_img_04);
		viewHolder.mark5 = (TextView) view.findViewById(R.id.mark_img_05);
		viewHolder.mark6 = (TextView) view.findViewById(R.id.mark_img_06);
		return viewHolder;
	}

	protected void bindItem(SpecialViewHolder viewHolder,
			SpecialEntity.GoogsList item, int position) {
		viewHolder.icon.setTag(item);
		// 获取图片
		SpecialEntity.GoogsList newsIcon = (SpecialEntity.GoogsList) viewHolder.icon
				.getTag();
		// The tag was set just above, so this check passes whenever item is non-null.
		if (newsIcon != null) {
			ImageLoaderHelper.displayRoundedImage(newsIcon.getIcon(),
					viewHolder.icon,
					com.zalnetia.weile.R.drawable.non_pic_defaults_title);
		}
		viewHolder.icon.setTag(item);
		// 商品名称
		viewHolder.goodsName.setText(item.getGoodsName());
		// 价格
		viewHolder.price.setText(item.getSpecialPrice());
		// Sales and unit are combined into a single argument for the sold_count format string.
		viewHolder.soldCount.setText(context.getString(R.string.sold_count,
				item.getSales() + item.getUnit()));
		// 原产地
		if (item.getAddress() == null) {
			// Stores an empty address in the item itself, so the formatted origin text never shows
			// "null".
			item.setAddress("");
		}
		viewHolder.placeOrigin.setText(context.getString(
				R.string.place_of_origin, item.getAddress()));
		// Cleared on every bind so a recycled row shows no unit here.
		viewHolder.unit.setText("");
		// 获取商品的logo图标
		int mark = item.getLogo();
		// Bit i of the logo value controls mark i+1. For example, logo 5 (binary 101) shows mark1
		// and mark3 and hides the other four. Bits above 5 are ignored.
		for (int i = 0; i <= 5; i++) {
			int bit = (mark >> i) & 1;
			int status = bit == 1 ? View.VISIBLE : View.GONE;
			switch (i) {
			case 0:
				viewHolder.mark1.setVisibility(status);
				break;
			case 1:
				viewHolder.mark2.setVisibility(status);
				break;
			case 2:
				viewHolder.mark3.setVisibility(status);
				break;
			case 3:
				viewHolder.mark4.setVisibility(status);
				break;
			case 4:
				viewHolder.mark5.setVisibility(status);
				break;
			case 5:
				viewHolder.mark6.setVisibility(status);
				break;
			}
		}

		// A type other than 2, 3, 14, 15 or 16 hides markIcon.
		viewHolder.gid = item.getGid();
		// 标识的Logo
		if ("2".equals(item.getType())) {
			viewHolder.markIcon.setVisibility(View.VISIBLE);
			viewHolder.markIcon.setBackgroundResource(R.drawable.mark_sign);

		} else if ("3".equals(item.getType())) {
			// 促销
			viewHolder.markIcon.setVisibility(View.VISIBLE);
			viewHolder.markIcon.setBackgroundResource(R.drawable.mark_promotions);

		} else if ("14".equals(item.getType())) {
			// 新品
			viewHolder.markIcon.setVisibility(View.VISIBLE);
			viewHolder.markIcon.setBackgroundResource(R.drawable.mark_new);

		} else if ("15".equals(item.getType())) {
			// 推荐
			viewHolder.markIcon.setVisibility(View.VISIBLE);
			viewHolder.markIcon.setBackgroundResource(R.drawable.mark_recommend);

		} else if ("16".equals(item.getType())) {
			// 热卖
			viewHolder.markIcon.setVisibility(View.VISIBLE);
			viewHolder.markIcon.setBackgroundResource(R.drawable.mark_hot);
		} else {
			// Any other type, including null, ends up here, because each comparison calls equals
			// on the string literal.
			viewHolder.markIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * gid is copied into the holder, but onItemClick reads the id from the item instead.
	 */
	protected class SpecialViewHolder {
		public long gid;
		public ImageView icon;
		public TextView goodsName;
		public TextView price;
		public TextView placeOrigin;
		public TextView unit;
		public TextView soldCount;
		public ImageView markIcon;
		public TextView mark1;
		public TextView mark2;
		public TextView mark3;
		public TextView mark4;
		public TextView mark5;
		public TextView mark6;
	}

}
