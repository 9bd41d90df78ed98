/*
 * Shows one page of the card pack: a pull-to-refresh list of cards of the type given by the "tag"
 * argument, loaded 20 at a time through CardPackRequestUtil. Requests reply to handler with what
 * 901, carrying a page of cards or null, or 902 for failure. The handler appends pages, tracks
 * pageNumber and hasNextPage, and tells the LoadDataView which state to show. Pull-down and the
 * update broadcast restart at page 1 with reload set, so the next result replaces the list. The
 * receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.zalnetia.weile.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.CardPack;
import com.zalnetia.weile.activity.FriendCircle_MyFriend;
import com.zalnetia.weile.activity.MainTabActivity;
import com.zalnetia.weile.adapter.CardListAdapter;
import com.zalnetia.weile.entity.CardEntity;
import com.zalnetia.weile.utils.CardPackRequestUtil;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.view.LoadDataView;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class CardListFragment extends Fragment {

	private Context context;
	private View rootView;
	private LoadDataView loadView;
	private PullToRefreshListView listView;
	private CardListAdapter adapter;
	private View emptyView;

	/**
	 * Card type from the "tag" argument: 1 requests VCard lists, 0 MCard lists, and any other
	 * value makes loadCards send nothing.
	 */
	private int cardType;
	private ArrayList<CardEntity> cards;
	/**
	 * Set when the next result must replace the list instead of being appended; cleared once that
	 * result is applied.
	 */
	private boolean reload = false;

	/**
	 * Next page to request, starting at 1; it advances only when measureHasNextPage reports
	 * another page.
	 */
	private int pageNumber = 1;
	private boolean hasNextPage = false;

	private void initViews() {  
		if(context == null){
			context = this.getActivity();
		}
		
		listView = (PullToRefreshListView) rootView.findViewById(R.id.list);
		// The adapter is given the cards list; the handler changes that list and then calls
		// notifyDataSetChanged.
		adapter = new CardListAdapter(context, cards, cardType);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				reload = true;
				pageNumber = 1;
				loadCards();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (hasNextPage) {
					loadCards();
				} else {
					MyToast.showToast(context, "已经是最后一页了");
					// No request is made, so this delayed message 1111, which no case handles,
					// only makes the handler run onRefreshComplete and end the pull-up indicator.
					handler.sendEmptyMessageDelayed(1111, 20);
				}
			}
		});

		emptyView = LayoutInflater.from(context).inflate(R.layout.cardpack_nodata, null);
		loadView = (LoadDataView) rootView.findViewById(R.id.loadView);
		loadView.setLoadSucessView(listView);
		// emptyView is what LoadResponse.Custom shows, used when a load leaves no cards at all.
		loadView.setCustomView(emptyView);
		loadView.setOnResponseImageClickListener(new LoadDataView.OnResponseImageClickListener() {
			@Override
			public void OnClickListener() {
				// Tapping the response image retries by putting the list back into its refreshing
				// state.
				listView.setRefreshing(false);
			}
		});
		TextView text = (TextView) emptyView.findViewById(R.id.tv_text);
		Button btn_buy = (Button) emptyView.findViewById(R.id.btn_buy);
		Button btn_borrow = (Button) emptyView.findViewById(R.id.btn_borrow);
		
		// Both types show the same text; for any type other than 1 the buy button is relabelled.
		if(cardType == 1){
			text.setText("您当前还没有会员卡哦");
		}else {
			text.setText("您当前还没有会员卡哦");	
			btn_buy.setText("马上去领取");
		}

		btn_buy.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				// Switches the main screen to tab 3 and closes the host, which must be a CardPack
				// for this cast.
				MainTabActivity.instance.selectTab(3);
				((CardPack)context).finish();
			}
		});
		
		btn_borrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(context, FriendCircle_MyFriend.class);
				startActivity(intent);
			}
		});
	}
	
	private void loadCards() {
		if (cardType == 1) {
			// Both requests use a page size of 20, the same size passed to measureHasNextPage.
			CardPackRequestUtil.getMemberVCardList(pageNumber, 20, handler);
		} else if (cardType == 0) {
			CardPackRequestUtil.getMemberMCardList(pageNumber, 20, handler);
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Runs for every message, including 1111, so any reply ends the pull indicator.
			listView.onRefreshComplete();
			switch (msg.what) {
			case 901:
				if (msg.obj != null) {
					loadView.closed(LoadDataView.LoadResponse.Success);
					ArrayList<CardEntity> arrayList = (ArrayList<CardEntity>) msg.obj;
					// Because pageNumber moves on only when another page is reported, a repeated
					// pull-up after the last page never skips ahead.
					hasNextPage = CardPackRequestUtil.measureHasNextPage(arrayList, 20);
					if (hasNextPage) {
						pageNumber++;
					}
					// The old cards are cleared only when the first new page arrives, so they stay
					// visible until then.
					if (reload) {
						cards.clear();
						reload = false;
					}
					cards.addAll(arrayList);
					adapter.notifyDataSetChanged();
				} else {
					// A null result on a reload clears the old cards first. It then shows the empty
					// view only when no cards are loaded. Otherwise the current list stays.
					if (reload) {
						cards.clear();
						reload = false;
						adapter.notifyDataSetChanged();
					}
					if (cards.size() == 0) {
						loadView.closed(LoadDataView.LoadResponse.Custom);
					} else {
						loadView.closed(LoadDataView.LoadResponse.Success);
					}
				}
				break;
			case 902:
				// A failure shows the fail state and leaves cards and reload as they were.
				loadView.closed(LoadDataView.LoadResponse.Fail);
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires a "tag" argument; getArguments() must not be null, which createPage in
		// CardPackFragment ensures.
		cardType = this.getArguments().getInt("tag");
		context = this.getActivity();
		cards = new ArrayList<CardEntity>();
		IntentFilter filter = new IntentFilter("com.zalnetia.weile.Update_TicketState");
		// Registered on the activity context; a broadcast of this action reloads from page 1.
		context.registerReceiver(updateReceiver, filter);
	}
	
	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			reload = true;
			pageNumber = 1;
			loadCards();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.cardpack_card_list, null);
		initViews();
		loadView.show();
		// loadView.show() puts up the loading state, and setRefreshing(false) enters the list's
		// refreshing state without scrolling.
		listView.setRefreshing(false);
		return rootView;
	}
	
	@Override
	public void onDestroy() {
		try {
			// Wrapped so that an already unregistered receiver, which makes unregisterReceiver
			// throw, only prints a stack trace.
			context.unregisterReceiver(updateReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

}
