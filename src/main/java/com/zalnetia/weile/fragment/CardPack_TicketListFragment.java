/*
 * Shows the member's vouchers or coupons one page at a time, with tag choosing which (0 for the
 * cash-coupon request, any other value for the coupon request). onCreateView builds the views,
 * then initData asks CardPackRequestUtil for a page of 20 and passes the handler. The handler
 * appends each delivered page to tickets, the same list the TicketAdapter was given. Pull-down
 * resets to page 1 and reloads, pull-up loads more only while hasNext is set, and LoadDataView
 * switches between loading, list, failure and empty-state views. changeTicketState and
 * clearOneTicket let the owning screen edit the loaded list in place.
 */
package com.zalnetia.weile.fragment;

import android.content.Context;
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
import com.zalnetia.weile.adapter.TicketAdapter;
import com.zalnetia.weile.entity.TicketEntity;
import com.zalnetia.weile.utils.CardPackRequestUtil;
import com.zalnetia.weile.utils.PullToRefresh;
import com.zalnetia.weile.view.LoadDataView;
import com.zalnetia.weile.view.MyListView;

import java.util.ArrayList;

/**
 * 卡包--卡卷列表页
 */
public class CardPack_TicketListFragment extends Fragment {
	private View view;
	private PullToRefresh pull;
	private TicketAdapter adapter;
	private Context context;
	private ScrollView scroll_all;
	private LinearLayout layout_inner;
	private MyListView listView;
	private int tag;
	private View view_nodata;
	private LoadDataView loadData;
	/**
	 * Page number starting at 1, sent with the next request; it is advanced only after a page
	 * reports that more follow.
	 */
	private int currentIndex = 1;
	/**
	 * Set from each successful page, and checked before any pull-up load.
	 */
	private boolean hasNext = false;

	/**
	 * context must be the CardPack activity, because the empty-state button casts it to CardPack
	 * to finish it.
	 */
	public CardPack_TicketListFragment(Context context, int tag) {
		this.context = context;
		this.tag = tag;
		tickets = new ArrayList<TicketEntity>();
	}

	/**
	 * Leaves context, tag and tickets unset, so initLayout and the handler depend on the
	 * two-argument constructor having been used.
	 */
	public CardPack_TicketListFragment() {
	}

	private ArrayList<TicketEntity> tickets;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.cardpack_card_list, null);
		initLayout();
		initData();
		return view;
	}

	private void initLayout() {
		scroll_all = (ScrollView) view.findViewById(R.id.scroll_all);
		layout_inner = (LinearLayout) view.findViewById(R.id.layout_inner);
		listView = (MyListView) view.findViewById(R.id.list);
		adapter = new TicketAdapter(context, tickets, tag);
		listView.setAdapter(adapter);

		pull = new PullToRefresh(scroll_all, layout_inner, context);
		pull.setOnHeaderUpdatingListener(new PullToRefresh.OnUpdatingListener() {

			@Override
			public void onHeaderUpdating(PullToRefresh puller) {
				// Clearing before the reload keeps page 1 from being appended after stale rows.
				tickets.clear();
				adapter.notifyDataSetChanged();
				currentIndex = 1;
				initData();
			}

			@Override
			public void onFooterUpdating(PullToRefresh puller) {
				// With no next page no request is sent, so the footer indicator has to be stopped
				// here.
				if (hasNext) {
					initData();
				} else {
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
		// Retry after a failure shows the loading view again and restarts from an empty list at
		// page 1, as a pull-down does.
		loadData.setOnResponseImageClickListener(new LoadDataView.OnResponseImageClickListener() {

			@Override
			public void OnClickListener() {
				loadData.show();
				tickets.clear();
				adapter.notifyDataSetChanged();
				currentIndex = 1;
				initData();
			}
		});

		TextView tv = (TextView) view_nodata.findViewById(R.id.tv_text);
		Button btn = (Button) view_nodata.findViewById(R.id.btn_buy);

		// Tag 0 keeps the layout's button text; any other tag relabels it for claiming coupons.
		if (tag == 0) {
			tv.setText("您当前还没有代金券哦");
		} else {
			tv.setText("您当前还没有优惠券哦");
			btn.setText("马上去领取");
		}

		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switches the main tabs to index 3, then closes the card pack screen so that tab
				// shows.
				MainTabActivity.instance.selectTab(3);
				((CardPack) context).finish();
			}
		});

	}

	/**
	 * Message codes the handler expects from CardPackRequestUtil's requests.
	 */
	public static final int Load_Success = 901;
	public static final int Load_Fail = 902;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case Load_Success:
				pull.finshRefresh();
				// The success view is shown first; a null result while no rows are loaded then
				// replaces it with the empty-state view.
				loadData.closed(LoadDataView.LoadResponse.Sucess);
				if (msg.obj != null) {
					ArrayList<TicketEntity> temp_tickets = (ArrayList<TicketEntity>) msg.obj;
					// For example, if changePageIndex reports more after page 1, currentIndex
					// becomes 2 before the rows are appended, so the next pull-up asks for page 2.
					hasNext = CardPackRequestUtil.changePageIndex(temp_tickets,
							20, currentIndex, hasNext);
					if (hasNext) {
						currentIndex++;
					}
					tickets.addAll(temp_tickets);
					adapter.notifyDataSetChanged();

				} else {
					if (tickets.size() == 0) {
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

	private void initData() {
		loadData.show();
		if (tag == 0) {
			CardPackRequestUtil.getMemberCashCouponList(currentIndex, 20,
					handler);
		} else {
			CardPackRequestUtil
					.getMemberCouponList(currentIndex, 20, handler);
		}
	}

	/**
	 * 修改本地卡券列表状态
	 * 
	 * @param id
	 * @param state
	 */
	public void changeTicketState(String id, int state) {
		// The entity changes here and the adapter is notified.
		if (tickets == null)
			return;
		// Only the first entry with a matching id is updated.
		for (int i = 0; i < tickets.size(); i++) {
			String userTicket_id = tickets.get(i).getId();
			if (userTicket_id.equals(id)) {
				tickets.get(i).setStatus(state);
				adapter.notifyDataSetChanged();
				return;
			}
		}
	}

	/**
	 * 清除一个具体的卡券
	 * 
	 * @param id
	 */
	public void clearOneTicket(String id) {
		// The loop breaks right after remove, so iteration does not go on over the changed list;
		// when the last ticket goes, the empty-state view is shown.
		for (TicketEntity ticketEntity : tickets) {
			if (ticketEntity.getId().equals(id)) {
				tickets.remove(ticketEntity);
				adapter.setTickets(tickets);
				adapter.notifyDataSetChanged();
				if (tickets.size() == 0) {
					loadData.closed(LoadDataView.LoadResponse.Custom);
				}
				break;
			}
		}

	}

}
