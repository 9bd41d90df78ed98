/*
 * Shows one paged list of cards inside a pull-to-refresh scroll view, with an overlay for loading,
 * errors and the no-data view. The tag picks the card kind: 1 for stored-value cards, 0 for
 * membership cards. The two-argument constructor must be used, because it sets the context and
 * creates the list that initLayout hands to the adapter; onCreateView then wires the views and
 * requests page 1. Replies reach the handler as Load_Success or Load_Fail messages, which append
 * rows, advance currentIndex and close the overlay. Pull-down, the retry image and, for tag 1, the
 * Update_TicketState broadcast all clear the list, reset currentIndex to 1 and request again.
 */
package com.zalnetia.weile.fragment;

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
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.CardPack;
import com.zalnetia.weile.activity.MainTabActivity;
import com.zalnetia.weile.adapter.CardAdapter;
import com.zalnetia.weile.entity.CardEntity;
import com.zalnetia.weile.utils.CardPackRequestUtil;
import com.zalnetia.weile.utils.PullToRefresh;
import com.zalnetia.weile.view.LoadDataView;
import com.zalnetia.weile.view.MyListView;

import java.util.ArrayList;

/**
 * 钱包页面 卡列表
 */
public class CardPack_CardListFragment extends Fragment
{
	private View view;

	private Context context;

	/** 区分显示为储值卡还是会员卡 1为储值卡，0为会员卡 **/
	private int tag;

	/** 下拉刷新 **/
	private PullToRefresh pull;

	/** 加载等待 **/
	private LoadDataView loadData;

	/** 无数据 **/
	private View view_nodata;

	/** 当前页数 **/
	private int currentIndex = 1;

	/** 是否有下一个 **/
	private boolean hasNext = false;

	/** 下拉刷新 **/
	private ScrollView scroll_all;
	/** 下拉刷新 **/
	private LinearLayout layout_inner;

	/** 卡列表 **/
	private MyListView listView;
	/** 卡列表 **/
	private ArrayList<CardEntity> cards;
	/** 卡列表适配器 **/
	private CardAdapter adapter;

	/**
	 * The value msg.what must carry for a page of results; msg.obj then holds an ArrayList of
	 * CardEntity, or null when there is nothing to add.
	 */
	public static final int Load_Success = 901;

	public static final int Load_Fail = 902;

	/**
	 * 默认构造函数
	 */
	public CardPack_CardListFragment()
	{
	}

	/**
	 * 带参数构造
	 * 
	 * @param context
	 *            上下文
	 * @param tag
	 *            标识
	 */
	public CardPack_CardListFragment(Context context, int tag)
	{
		this.context = context;
		this.tag = tag;
		cards = new ArrayList<CardEntity>();

		// Only the tag 1 list listens for broadcasts, and onDestroy unregisters under the same
		// condition, since unregistering a receiver that was never registered throws
		// IllegalArgumentException.
		if (tag == 1)
		{
			// 储值卡
			IntentFilter filter = new IntentFilter("com.zalnetia.weile.Update_TicketState");
			context.registerReceiver(receiver, filter);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.cardpack_card_list, null);

		initLayout();

		initData();

		return view;
	}

	/**
	 * 初始化UI
	 */
	private void initLayout()
	{
		scroll_all = (ScrollView) view.findViewById(R.id.scroll_all);

		layout_inner = (LinearLayout) view.findViewById(R.id.layout_inner);

		listView = (MyListView) view.findViewById(R.id.list);
		adapter = new CardAdapter(context, cards, tag);
		listView.setAdapter(adapter);

		pull = new PullToRefresh(scroll_all, layout_inner, context);
		pull.setOnHeaderUpdatingListener(new PullToRefresh.OnUpdatingListener()
		{

			@Override
			public void onHeaderUpdating(PullToRefresh puller)
			{
				// The list must be cleared before reloading because Load_Success appends with
				// addAll; without this, page 1 would be added below the old rows.
				cards.clear();
				adapter.notifyDataSetChanged();
				currentIndex = 1;
				initData();
			}

			@Override
			public void onFooterUpdating(PullToRefresh puller)
			{
				// The last Load_Success has already advanced currentIndex, so this asks for the
				// next page: after page 1 returns with hasNext true, currentIndex is 2 and page 2
				// is requested.
				if (hasNext)
				{
					initData();
				}
				else
				{
					pull.finshRefresh();
					Toast.makeText(context, "已经是最后一页了", Toast.LENGTH_SHORT).show();
				}
			}
		});

		view_nodata = view.findViewById(R.id.view_nodata);
		view_nodata.setVisibility(View.GONE);

		loadData = (LoadDataView) view.findViewById(R.id.loadView);
		loadData.setLoadSucessView(scroll_all);
		loadData.setCustomView(view_nodata);
		loadData.setOnResponseImageClickListener(new LoadDataView.OnResponseImageClickListener()
		{

			@Override
			public void OnClickListener()
			{
				// 重新获取数据
				loadData.show();
				cards.clear();
				adapter.notifyDataSetChanged();
				currentIndex = 1;
				initData();
			}
		});

		TextView tv = (TextView) view_nodata.findViewById(R.id.tv_text);
		Button btn = (Button) view_nodata.findViewById(R.id.btn_buy);
		if (tag == 1)
		{
			tv.setText("您当前还没有储值卡哦");
		}
		else
		{
			tv.setText("您当前还没有会员卡哦");
			btn.setText("马上去领取");
		}
		// 跳转购买或领取
		btn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Moves the main tab activity to tab 2 and closes the host; the cast requires a
				// CardPack activity as the host.
				MainTabActivity.instance.selectTab(2);
				((CardPack) context).finish();
			}
		});
	}

	/**
	 * 请求卡列表
	 */
	private void initData()
	{
		loadData.show();

		if (tag == 1)
		{
			// The page size of 20 is also passed to changePageIndex in the handler, so the two
			// must change together. A tag other than 0 or 1 sends no request.
			CardPackRequestUtil.getMemberVCardList(currentIndex, 20, handler);
		}
		else if (tag == 0)
		{
			CardPackRequestUtil.getMemberMCardList(currentIndex, 20, handler);
		}
	}

	private Handler handler = new Handler()
	{
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case Load_Success:
					pull.finshRefresh();
					loadData.closed(LoadDataView.LoadResponse.Sucess);
					if (msg.obj != null)
					{
						ArrayList<CardEntity> temp_cards = (ArrayList<CardEntity>) msg.obj;
						hasNext = CardPackRequestUtil.changePageIndex(temp_cards, 20, currentIndex, hasNext);
						if (hasNext)
						{
							currentIndex++;
						}

						cards.addAll(temp_cards);
						adapter.notifyDataSetChanged();
					}
					else
					{
						if (cards.size() == 0)
						{
							// Used when the reply has no list and nothing is loaded yet; the
							// overlay then shows the view given to setCustomView, which is the
							// no-data view.
							loadData.closed(LoadDataView.LoadResponse.Custom);
						}
					}
					break;
				case Load_Fail:
					pull.finshRefresh();
					loadData.closed(LoadDataView.LoadResponse.Fail);
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 接收广播
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			cards.clear();
			adapter.notifyDataSetChanged();
			currentIndex = 1;
			initData();
		}
	};

	@Override
	public void onDestroy()
	{
		if (tag == 1)
		{
			context.unregisterReceiver(receiver);
		}

		super.onDestroy();
	}
}
