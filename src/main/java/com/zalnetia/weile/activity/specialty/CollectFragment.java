/*
 * Shows one kind of favorites list, goods (type 2), news (type 3) or sellers (type 4), chosen by
 * the type given to the constructor, in a pull-to-refresh list with paging. onCreateView wires the
 * listeners and calls loadPage, which picks the loader for the type; CollectRequester posts each
 * page to loadHandler with the type in arg1, and the handler replaces or extends the matching list
 * and sets or notifies the adapter. A long press opens RemoveDialog, which calls cancelCollect;
 * its answer goes to removeHandler, which drops the entry by id. A tap opens a detail screen for
 * result with the type as request code, and onActivityResult drops whatever id that screen
 * returns. The fields type, page, hasMore and the three lists are shared by all of these paths,
 * and the adapter reads the lists directly.
 */
package com.zalnetia.weile.activity.specialty;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.LeShopDetailActivity;
import com.zalnetia.weile.activity.NewsHtml5Activity;
import com.zalnetia.weile.activity.SpecialtyInformationActivity;
import com.zalnetia.weile.adapter.NullSafeBaseAdapter;
import com.zalnetia.weile.entity.specialty.CollectGoodsListEntity;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.view.UiAlertViewDialog;

import java.util.List;

/**
 * 收藏列表：商品、情报、商家
 */
@SuppressLint("ValidFragment")
public class CollectFragment extends Fragment implements AdapterView.OnItemClickListener {
	private View rootView;
	/**
	 * Set only by the two-argument constructor; used by the adapter's inflater, the tap intents
	 * and the failure toast.
	 */
	private Context context;
	private CollectAdapter adapter;
	private PullToRefreshListView listView;
	private List<CollectGoodsListEntity.GoodsList> goodsList;// 商品信息
	private List<CollectGoodsListEntity.NewsList> newsList;// 情报信息
	private List<CollectGoodsListEntity.SellerList> sellerList;// 商家信息
	/**
	 * 2, 3 or 4 selects the loader, the handler branch, the row layout, the removal method and the
	 * request code; any other value makes loadPage fetch nothing and getCount return 0.
	 */
	private int type = 0;// 数据类型
	/**
	 * 1-based page number sent in each request; reset to 1 by pull-down and raised by pull-up
	 * before the request goes out.
	 */
	private int page = 1;// 数据页
	/**
	 * Cleared when a page comes back with fewer than 20 rows; while false, loadHandler ignores
	 * incoming data.
	 */
	private boolean hasMore = true;// 是否还有更多

	/**
	 * Leaves type at 0, which matches no case, so this instance loads and shows nothing.
	 */
	public CollectFragment() {
		super();
	}

	@SuppressLint("ValidFragment")
	public CollectFragment(Context context, int type) {
		super();
		this.type = type;
		this.context = context;
	}

	/**
	 * 删除Handler
	 */
	Handler removeHandler = new Handler() {
		// what 0 means the cancel succeeded and obj holds the cancelled id, which is removed from
		// the list for the current type; any other what shows obj as the toast text.
		public void handleMessage(android.os.Message msg) {
			try {
				if (msg.what == 0) {
					switch (type) {
					case 2:// 商品
						removeGoods((String) msg.obj);
						break;
					case 3:// 情报
						removeNews((String) msg.obj);
						break;
					case 4:// 商家
						removeSeller((String) msg.obj);
						break;
					default:
						break;
					}
				} else {

					MyToast.showToast(getActivity(), (String) msg.obj);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	/**
	 * 加载Hendler
	 */
	Handler loadHandler = new Handler() {
		// Refresh is completed before anything else so the spinner stops even for the empty 1111
		// message sent when no page is left. If hasMore is already false, the rest is skipped,
		// including the 9999 failure toast.
		public void handleMessage(android.os.Message msg) {
			listView.onRefreshComplete();
			try {
				if (hasMore) {
					CollectGoodsListEntity gEntity;
					CollectGoodsListEntity cEntity;
					CollectGoodsListEntity sEntity;
					// arg1 carries the type passed to loadCollectGoods, or 9999 from a loader's
					// catch block.
					switch (msg.arg1) {
					case 2:// 商品
						gEntity = (CollectGoodsListEntity) msg.obj;
						if (gEntity != null) {
							// Page 1 replaces the list reference, so a pull-down drops stale rows;
							// later pages append to it.
							if (page == 1)
								goodsList = gEntity.goodsList;
							else
								goodsList.addAll(gEntity.goodsList);
							// 20 is taken as the page size: a page of 15 rows ends paging at once,
							// while a final page of exactly 20 leaves hasMore true, so one more
							// request is made and its 0 rows end paging.
							if (gEntity.goodsList.size() < 20) {
								hasMore = false;
							}
							// The adapter is set once per list view and notified after later pages,
							// so the list reads the current goodsList, newsList or sellerList fields.
							if (adapter == null || listView.getRefreshableView().getAdapter() == null) {
								adapter = new CollectAdapter();
								listView.setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
							}
							// Set again on every load; it routes taps to onItemClick.
							listView.setOnItemClickListener(CollectFragment.this);
							LogUitl.SystemOut("gEntity = "
									+ JSON.toJSONString(gEntity));
						}
						break;
					case 3:// 情报
						cEntity = (CollectGoodsListEntity) msg.obj;
						// Unlike the goods and seller branches, this one also requires the inner
						// list to be non-null before touching it.
						if (cEntity != null && cEntity.newsList != null) {
							if (page == 1)
								newsList = cEntity.newsList;
							else
								newsList.addAll(cEntity.newsList);
							if (cEntity.newsList.size() < 20) {
								hasMore = false;
							}
							if (adapter == null || listView.getRefreshableView().getAdapter() == null) {
								adapter = new CollectAdapter();
								listView.setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
							}
							listView.setOnItemClickListener(CollectFragment.this);
							LogUitl.SystemOut("cEntity = "
									+ JSON.toJSONString(cEntity));
						}
						break;
					case 4:// 商家
						sEntity = (CollectGoodsListEntity) msg.obj;
						if (sEntity != null) {
							if (page == 1)
								sellerList = sEntity.sellerList;
							else
								sellerList.addAll(sEntity.sellerList);
							if (sEntity.sellerList.size() < 20) {
								hasMore = false;
							}
							if (adapter == null || listView.getRefreshableView().getAdapter() == null) {
								adapter = new CollectAdapter();
								listView.setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
							}
							listView.setOnItemClickListener(CollectFragment.this);
							LogUitl.SystemOut("sEntity = "
									+ JSON.toJSONString(sEntity));
						}
						break;
					case 9999:// 取数异常
						MyToast.showToast(context, "获取数据失败");
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	/**
	 * 取消收藏方法
	 */
	private void cancelCollect(int position) {
		// position is already a data index (the long-press handler subtracts one); the id at that
		// index goes to CollectRequester with the type, and the answer comes back on
		// removeHandler.
		switch (type) {
		case 2:// 商品
			CollectRequester.getInstance().loadCollectList(type,
					goodsList.get(position).gid, removeHandler);
			break;
		case 3:// 情报
			CollectRequester.getInstance().loadCollectList(type,
					newsList.get(position).newsId, removeHandler);
			break;
		case 4:// 商家
			CollectRequester.getInstance().loadCollectList(type,
					sellerList.get(position).merchantId, removeHandler);
			break;
		}
	}

	/**
	 * 删除情报
	 */
	private void removeNews(String newsId) {
		// Linear scan that removes only the first entry with the same id, then notifies the
		// adapter; an unknown id leaves the list unchanged. The argument must be non-null because
		// equals is called on it.
		for (int i = 0; i < newsList.size(); i++) {
			if (newsId.equals(newsList.get(i).newsId)) {
				newsList.remove(i);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * 删除商品
	 */
	private void removeGoods(String gid) {
		for (int i = 0; i < goodsList.size(); i++) {
			if ((gid).equals(goodsList.get(i).gid)) {
				goodsList.remove(i);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * 删除商家
	 */
	private void removeSeller(String merchantId) {
		for (int i = 0; i < sellerList.size(); i++) {
			if (merchantId.equals(sellerList.get(i).merchantId)) {
				sellerList.remove(i);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * 获取数据
	 */
	private void loadPage() {
		switch (type) {
		case 2:
			loadGoods();
			break;
		case 3:
			loadNews();
			break;
		case 4:
			loadSellers();
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化组件
	 */
	private void initListView() {
		// Pull-down resets page and hasMore before loading, so the handler takes its page == 1
		// branch and replaces the list.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				LogUitl.SystemOut("下拉刷新");
				page = 1;
				hasMore = true;
				loadPage();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (hasMore) {
					LogUitl.SystemOut("加载更多");
					// page is raised before the request, so when the answer arrives page > 1 and
					// the handler appends.
					page++;
					loadPage();
				} else {
					MyToast.showToast(getActivity(), "已经是最后一页了");
					// 1111 matches no case in loadHandler; the message only makes it call
					// onRefreshComplete after 20 ms.
					loadHandler.sendEmptyMessageDelayed(1111, 20);
				}
			}
		});
		listView.getRefreshableView().setOnItemLongClickListener(
				new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View itemView, int position, long id) {
						// Subtracts one to turn the list-view position into a data index, the same
						// offset onItemClick uses.
						new RemoveDialog(getActivity(), position - 1);
						return true;
					}
				});
		// Empty view shown when getCount is 0; tapping it puts the list back into its refreshing
		// state.
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.collect_no_data, null);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listView.setRefreshing(false);
			}
		});
		listView.setEmptyView(view);
	}

	/**
	 * 获取商品数据
	 */
	public void loadGoods() {
		// All three loaders call the same method and differ only in URL and request builder; the
		// page field goes into the request body.
		try {
			CollectRequester.getInstance().loadCollectGoods(
					ServiceUrl.getCollectGoodsListUrl(),
					ApiRequestBuilder.buildIndexedPageRequest(page), type,
					loadHandler);
		} catch (Exception e) {
			e.printStackTrace();
			// On a failure to send, a message with arg1 9999 is queued for an absolute uptime of
			// 20 ms, a time already past, so the handler runs on the next loop pass.
			Message msg = new Message();
			msg.arg1 = 9999;
			loadHandler.sendMessageAtTime(msg, 20);
		}
	}

	/**
	 * 获取商家数据
	 */
	public void loadSellers() {
		try {

			CollectRequester.getInstance().loadCollectGoods(
					ServiceUrl.getMyCollectMerchantListUrl(),
					ApiRequestBuilder.buildMerchantPageRequest(page), type, loadHandler);
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.arg1 = 9999;
			loadHandler.sendMessageAtTime(msg, 20);
		}
	}

	/**
	 * 获取情报数据
	 */
	public void loadNews() {
		try {
			// News pages are built with a different request builder than goods pages.
			CollectRequester.getInstance().loadCollectGoods(
					ServiceUrl.getMyCollectNewsListUrl(),
					ApiRequestBuilder.buildIndexPage20Request(page), type,
					loadHandler);
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.arg1 = 9999;
			loadHandler.sendMessageAtTime(msg, 20);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null result intent leaves the list as it is. Otherwise the request code, which
		// onItemClick set to the type, picks the list, and the id extra that the detail screen
		// returned is removed.
		if (data != null) {
			LogUitl.SystemOut("requestCode = " + requestCode + "   resultCode = "
					+ resultCode);
			switch (requestCode) {
			case 2:// 商品
				removeGoods(data.getStringExtra("gid"));
				break;
			case 3:// 情报
				removeNews(data.getStringExtra("newsId"));
				break;
			case 4:// 商家
				removeSeller(data.getStringExtra("merchantId"));
				break;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initListView must run before loadPage, because loadHandler calls onRefreshComplete on
		// listView.
		rootView = inflater.inflate(R.layout.new_collect_layout, null);
		listView = (PullToRefreshListView) rootView
				.findViewById(R.id.collect_list);
		initListView();
		loadPage();
		return rootView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
		// position - 1 maps the tapped row to a data index. Goods pass their gid through the
		// intent's type field, while news and sellers use named extras.
		Intent intent = new Intent();
		switch (type) {
		case 2:// 商品
			intent.setClass(context, SpecialtyInformationActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.setType(goodsList.get(position - 1).gid);
			startActivityForResult(intent, 2);
			break;
		case 3:// 情报
			String newsId = newsList.get(position - 1).newsId;
			Intent intents = new Intent(getActivity(), NewsHtml5Activity.class);
			intents.putExtra("newsId", newsId);
			startActivityForResult(intents, 3);
			break;
		case 4:// 商家
			intent.setClass(context, LeShopDetailActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("merchantId", sellerList.get(position - 1).merchantId);
			startActivityForResult(intent, 4);
			break;
		default:
			break;
		}
	}

	/**
	 * Confirmation dialog tied to one row index; viewActionInit, called by the base dialog, starts
	 * the cancel for that row.
	 */
	public class RemoveDialog extends UiAlertViewDialog {
		private int position;

		public RemoveDialog(Context context, int position) {
			super(context, "确定移除么?", null);
			this.position = position;
		}

		@Override
		public void viewActionInit() {
			cancelCollect(position);
		}
	}

	/**
	 * Reads the fragment's list fields on every call, so after the handler swaps or extends a list
	 * a notify is enough to refresh the rows.
	 */
	class CollectAdapter extends NullSafeBaseAdapter {

		private LayoutInflater inflater = LayoutInflater.from(context);

		@Override
		public int getCount() {
			// Returns 0 for a null list or an unknown type, which makes the empty view appear.
			int count = 0;
			switch (type) {
			case 2:
				if (goodsList != null)
					count = goodsList.size();
				break;
			case 3:
				if (newsList != null)
					count = newsList.size();
				break;
			case 4:
				if (sellerList != null)
					count = sellerList.size();
				break;
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			// Falls back to a boxed 0 for an unknown type.
			Object item = 0;
			switch (type) {
			case 2:
				item = goodsList.get(position);
				break;
			case 3:
				item = newsList.get(position);
				break;
			case 4:
				item = sellerList.get(position);
				break;
			}
			return item;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Because type is fixed for the fragment's lifetime, a recycled convertView always
			// carries the holder class of the current branch, so the casts from getTag match.
			View view = convertView;
			switch (type) {
			case 2:
				GoodsViewHolder gViewHolder;
				if (view == null) {
					view = inflater.inflate(
							R.layout.adapter_le_shop_special, null);
					gViewHolder = new GoodsViewHolder(view);
					view.setTag(gViewHolder);
				} else {
					gViewHolder = (GoodsViewHolder) view.getTag();
				}
				CollectGoodsListEntity.GoodsList goodsitem = (CollectGoodsListEntity.GoodsList) getItem(position);
				ImageLoaderHelper.displayRoundedImage(goodsitem.icon,
						gViewHolder.specialIcon,
						R.drawable.non_pic_defaults_title);
                gViewHolder.nameView.setText(goodsitem.desc);
                gViewHolder.priceView.setText(goodsitem.price);
                gViewHolder.dateView.setText(goodsitem.collectDate);
				break;
			case 3:
				NewsViewHolder nViewHolder;
				if (view == null) {
					view = inflater.inflate(
							R.layout.new_mine_choiceness_collect_item, null);
					nViewHolder = new NewsViewHolder(view);
					view.setTag(nViewHolder);
				} else {
					nViewHolder = (NewsViewHolder) view.getTag();
				}
                CollectGoodsListEntity.NewsList newslist = (CollectGoodsListEntity.NewsList) getItem(position);
                nViewHolder.titleView.setText(newslist.title);
				nViewHolder.commentView.setText(newslist.commentCount + "人评论");
                nViewHolder.dateView.setText(newslist.collectDate);
				nViewHolder.position = position;

				break;
			case 4:
				SellerViewHolder sViewHolder;
				if (view == null) {
					view = inflater
							.inflate(R.layout.sell_item_layout, null);
					sViewHolder = new SellerViewHolder(view);
					view.setTag(sViewHolder);
				} else {
					sViewHolder = (SellerViewHolder) view.getTag();
				}
				CollectGoodsListEntity.SellerList slist = (CollectGoodsListEntity.SellerList) getItem(position);
				ImageLoaderHelper.displayRoundedImage(
						slist.icon, sViewHolder.iconView,
						R.drawable.non_pic_defaults_title);
				sViewHolder.titleView.setText(slist.name);
				sViewHolder.addressView.setText(slist.address);
				sViewHolder.dateView.setText(slist.collectDate);
				sViewHolder.position = position;
				break;
			}
			return view;
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
		}
	}

	/**
	 * Besides finding its views, the constructor hides sold count, origin and unit and shows the
	 * collect date, fitting the shared goods row to the favorites list.
	 */
	private static class GoodsViewHolder {
		public ImageView specialIcon;// 产品图片
		public ImageView markIcon;// 标记图标
		public TextView dateView;// 时间
		public TextView priceView;// 价格
		public TextView nameView;// 商品名称
		public TextView originView;// 产地
		public TextView soldCountView;// 销售数量
		public TextView markImg01;
		public TextView markImg02;
		public TextView markImg03;
		public TextView markImg04;
		public TextView markImg05;
		public TextView markImg06;

		GoodsViewHolder(View view) {
			specialIcon = (ImageView) view.findViewById(R.id.iv_icon_special);
			markIcon = (ImageView) view.findViewById(R.id.iv_icon_mark);

			markImg01 = (TextView) view.findViewById(R.id.mark_img_01);
			markImg02 = (TextView) view.findViewById(R.id.mark_img_02);
			markImg03 = (TextView) view.findViewById(R.id.mark_img_03);
			markImg04 = (TextView) view.findViewById(R.id.mark_img_04);
			markImg05 = (TextView) view.findViewById(R.id.mark_img_05);
			markImg06 = (TextView) view.findViewById(R.id.mark_img_06);

			dateView = (TextView) view.findViewById(R.id.tv_collectDate);
			soldCountView = (TextView) view.findViewById(R.id.sold_count);
			soldCountView.setVisibility(View.GONE);
			dateView.setVisibility(View.VISIBLE);
			priceView = (TextView) view.findViewById(R.id.tv_price);
			nameView = (TextView) view.findViewById(R.id.tv_goods_name);
			originView = (TextView) view.findViewById(R.id.tv_place_origin);
			originView.setVisibility(View.GONE);
			view.findViewById(R.id.tv_unit).setVisibility(View.GONE);
		}
	}

	/**
	 * Holds the news row views; the content view is looked up but getView never fills it.
	 */
	private static class NewsViewHolder {
		public TextView dateView;// 时间
		public TextView titleView;// 标题
		public TextView contentView;// 内容
		public TextView commentView;// 评论

		public int position;// 位置

		NewsViewHolder(View view) {
			dateView = (TextView) view.findViewById(R.id.tv_collectDate);
			titleView = (TextView) view
					.findViewById(R.id.tv_choiceness_collect_title);
			contentView = (TextView) view
					.findViewById(R.id.tv_choiceness_collect_content);
			commentView = (TextView) view
					.findViewById(R.id.tv_choiceness_collect_commentNum);
			dateView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Holds the seller row views; the date is made visible on creation.
	 */
	private static class SellerViewHolder {
		public ImageView iconView;// 图标
		public TextView titleView;// 标题
		public TextView dateView;// 时间
		public TextView addressView;// 地址

		public int position;// 位置

		SellerViewHolder(View view) {
			iconView = (ImageView) view.findViewById(R.id.iv_collect_image);
			titleView = (TextView) view.findViewById(R.id.tv_collect_title);
			dateView = (TextView) view.findViewById(R.id.tv_collectDate);
			addressView = (TextView) view.findViewById(R.id.tv_address);
			dateView.setVisibility(View.VISIBLE);
		}
	}

}
