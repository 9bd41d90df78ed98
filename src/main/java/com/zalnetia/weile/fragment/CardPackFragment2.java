/*
 * Shows the member cards of the card pack as a pull-to-refresh list, fetched 20 per page through
 * CardPackRequestUtil, with replies delivered to this fragment's handler. onCreateView sets up the
 * empty state and the list listeners, then asks for the first page. Pulling down restarts at page
 * 1, and pulling up asks for the current page while hasNextPage holds. The handler ends the
 * refresh indicator, closes the loading view, and replaces or appends to cards, the same list the
 * adapter shows. The static needsRefresh flag makes onResume or setUserVisibleHint reload from
 * page 1 once.
 */
package com.zalnetia.weile.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.CardPack_CardDetail;
import com.zalnetia.weile.activity.CardPack_Consumption;
import com.zalnetia.weile.activity.MainTabActivity;
import com.zalnetia.weile.activity.MyCardPackActivity;
import com.zalnetia.weile.adapter.CardPackAdapter2;
import com.zalnetia.weile.entity.CardPack_Entity;
import com.zalnetia.weile.utils.CardPackRequestUtil;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.system.TelephoneUtil;
import com.zalnetia.weile.view.LoadDataView;
import com.zalnetia.weile.view.swipemenulistview.RefreshTime;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * <p>
 * 功能:显示卡包中的会员卡列表
 */
public class CardPackFragment2 extends Fragment {

	private PullToRefreshListView listView;
	private LoadDataView loadDataView;
	private CardPackAdapter2 adapter;
	private RelativeLayout emptyLayout;
	private View rootView;

	/**
	 * This is the next page to request. It starts at 1 and only advances after a successful page
	 * that measureHasNextPage judges to have a successor.
	 */
	private int page = 1;
	public boolean hasNextPage = true;
	/**
	 * The adapter is built with this same list object, and the handler only clears and refills it,
	 * never reassigns it.
	 */
	public List<CardPack_Entity> cards = new ArrayList<CardPack_Entity>();

	/**
	 * Because it is static, it is shared by every instance. It is reset to false right after the
	 * reload it triggers.
	 */
	public static boolean needsRefresh = false;

	public void reloadCards() {
		// getActivity guards against a detached fragment.
		hasNextPage = false;
		page = 1;
		if (getActivity() != null) {
			loadDataView.show();
			requestCardPacks(MyCardPackActivity.merchantId, MyCardPackActivity.merchantType);
		}
	}

	/**
	 * 请求卡包列表数据
	 */
	public void requestCardPacks(String merchantId, String merchantType) {
		if (!TelephoneUtil.isNetworkAvailable(getActivity())) {
			MyToast.showToast(getActivity(), "网络未连接");
			// Offline path: after 20 ms the handler receives -1, shows the no-network state and
			// ends any pull refresh.
			handler.sendEmptyMessageDelayed(-1, 20);
		} else {
			// The page size "20" must match the 20 that the handler passes to measureHasNextPage.
			CardPackRequestUtil.getCardPackList("1", page + "", "20", "3", merchantId, merchantType, handler);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.coupon_fragment, null);
		listView = (PullToRefreshListView) rootView.findViewById(R.id.list);
		ImageView imageView = (ImageView) rootView.findViewById(R.id.img_id);
		TextView emptyText = (TextView) rootView.findViewById(R.id.tv_list_view_content);
		TextView buyCard = (TextView) rootView.findViewById(R.id.tv_buy);
		TextView borrowCard = (TextView) rootView.findViewById(R.id.tv_borrow);
		loadDataView = (LoadDataView) rootView.findViewById(R.id.loadDataView);
		emptyLayout = (RelativeLayout) rootView.findViewById(R.id.rl_nodata);
		buyCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainTabActivity.instance.selectTab(6);
			}
		});
		borrowCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainTabActivity.instance.selectTab(4);
			}
		});
		buyCard.setText("去购买");
		emptyText.setText("您还没有会员卡哦,赶快去购买吧");
		borrowCard.setVisibility(View.VISIBLE);
		buyCard.setVisibility(View.VISIBLE);
		imageView.setImageResource(R.drawable.icon_more_order_no_list);
		listView.setEmptyView(emptyLayout);
		loadDataView.setLoadSucessView(listView);
		loadDataView.show();
		loadDataView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retries only when the loading view is not already showing, so tapping it during
				// a load does not send a duplicate request.
				if (!loadDataView.isShow()) {
					loadDataView.show();
					page = 1;
					requestCardPacks(MyCardPackActivity.merchantId, MyCardPackActivity.merchantType);
				}
			}
		});
		// The adapter shares the cards list and this fragment's handler.
		adapter = new CardPackAdapter2(getActivity(), cards, 3, true, handler);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Setting page to 1 makes the handler clear cards before adding the reply, so a
				// pull-down replaces the list instead of appending to it.
				page = 1;
				hasNextPage = true;

				// The time is stored as month-day hour:minute text.
				SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
				// 保存刷新的时间
				RefreshTime.setRefreshTime(getActivity(), sdf.format(new Date()));

				requestCardPacks(MyCardPackActivity.merchantId, MyCardPackActivity.merchantType);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (hasNextPage) {
					requestCardPacks(MyCardPackActivity.merchantId, MyCardPackActivity.merchantType);
				} else {
					MyToast.showToast(getActivity(), "已经是最后一页了");
					// The handler has no case for 1111, so for this message it only ends the
					// pull-up indicator.
					handler.sendEmptyMessageDelayed(1111, 20);
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), CardPack_CardDetail.class);
				// PullToRefreshListView puts a header at position 0 of its inner ListView, so the
				// first card arrives as position 1. The id text must be numeric for parseInt.
				if (!TextUtils.isEmpty(cards.get(position - 1).getMemberMcardId()))
					intent.putExtra("userCardId", Integer.parseInt(cards.get(position - 1).getMemberMcardId()));
				intent.putExtra("cardType", 0);
				getActivity().startActivity(intent);
			}
		});
		// Registered on the inner ListView, so positions carry the same one-row header offset as
		// clicks.
		listView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(getActivity(), CardPack_Consumption.class);
				if (!TextUtils.isEmpty(cards.get(position - 1).getIsLend()))
					i.putExtra("islend", Integer.parseInt(cards.get(position - 1).getIsLend()));
				// isBorrow is added only when both the card id and isBorrow are non-empty;
				// cardMemberId is always put, even when empty.
				if (!TextUtils.isEmpty(cards.get(position - 1).getMemberMcardId())
						&& !TextUtils.isEmpty(cards.get(position - 1).getIsBorrow()))
					i.putExtra("isBorrow", Integer.parseInt(cards.get(position - 1).getIsBorrow()));
				i.putExtra("cardMemberId", cards.get(position - 1).getMemberMcardId());
				getActivity().startActivity(i);
				// Returning true consumes the long press.
				return true;
			}
		});
		// The first load passes null for merchant id and type, unlike the other calls, which read
		// MyCardPackActivity's static fields.
		requestCardPacks(null, null);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 返回卡列表页时刷新数据
		if (needsRefresh) {
			reloadCards();
			// Clearing the flag after the reload keeps later resumes from reloading again.
			needsRefresh = false;
			LogUitl.SystemOut("onResume === 刷新列表");
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Reloads only when the page becomes visible; onCreateView already loads the first page.
		if (isVisibleToUser && needsRefresh) {
			reloadCards();
			needsRefresh = false;
		}

		super.setUserVisibleHint(isVisibleToUser);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message, including -1 and unhandled codes, first ends the pull refresh.
			listView.onRefreshComplete();
			if (msg.what == -1) {
				loadDataView.closed(LoadDataView.LoadResponse.NoNetWork);
			} else {
				switch (msg.what) {
				case 723:
					loadDataView.closed(LoadDataView.LoadResponse.Success);
					// Message 723 carries the page list in msg.obj. A null list on page 1 empties
					// cards.
					ArrayList<CardPack_Entity> tempCards = (ArrayList<CardPack_Entity>) msg.obj;
					if (tempCards != null) {
						// This is judged against the page size of 20 before page is advanced.
						hasNextPage = CardPackRequestUtil.measureHasNextPage(tempCards, 20);
						if (page == 1)
							cards.clear();
						// When no next page exists, page stays put, and further pull-ups are
						// refused through hasNextPage.
						if (hasNextPage)
							page++;

						cards.addAll(tempCards);
						// addAll has already copied the element references into cards, so clearing
						// tempCards leaves cards intact.
						tempCards.clear();
						adapter.notifyDataSetChanged();
					} else if (page == 1)
						cards.clear();

					if (cards.size() == 0) {
						adapter.notifyDataSetChanged();
						listView.setEmptyView(emptyLayout);
					}
					break;
				case 724:
					// On failure the loading view closes as Fail and the cards already shown are
					// kept.
					loadDataView.closed(LoadDataView.LoadResponse.Fail);
					break;
				}
			}
		};
	};
}
