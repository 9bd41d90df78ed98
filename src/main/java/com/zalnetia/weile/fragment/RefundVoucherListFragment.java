/*
 * Shows a paged list of refunded voucher orders in a pull-to-refresh ListView, requesting pages
 * from CardPackRequestUtil with type 2. Pull-down resets to page 1 and flags the next reply to
 * replace the list; pull-up asks for the current page only while more remain. The Handler ends the
 * refresh animation for every message, then appends pages or shows error text.
 */
package com.zalnetia.weile.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.RefundListAdapter;
import com.zalnetia.weile.entity.Refund;
import com.zalnetia.weile.utils.CardPackRequestUtil;
import com.zalnetia.weile.utils.MyToast;

import java.util.ArrayList;

/**
 * 
 * 描述：退款代金券订单列表
 * @ClassName RefundVoucherListFragment
 */
@SuppressLint("ValidFragment")
public class RefundVoucherListFragment extends Fragment {
	private PullToRefreshListView listView;
	private ArrayList<Refund> refunds;
	private RefundListAdapter adapter;

	private Context context;
	private int page = 1;
	private boolean hasNextPage = false;
	private boolean reloading = false;
	private View rootView;

	public RefundVoucherListFragment() {
	}

	/**
	 * Sets a context before attach. When it is absent, onCreateView falls back to getActivity().
	 */
	public RefundVoucherListFragment(Context context) {
		this.context = context;
	}

	

	private void initListView() {
		// A new list is created each time the view is built, and the adapter below wraps this
		// exact instance.
		refunds = new ArrayList<Refund>();
		listView = (PullToRefreshListView) rootView.findViewById(R.id.listview);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> view) {
				page = 1;
				reloading = true;
		    	// Type 2 selects voucher refunds. Replies arrive on handler as code 707 or 708.
		    	CardPackRequestUtil.getMerchantCardRefundMemberList(2, page, handler);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> view) {
				if (hasNextPage) {
					CardPackRequestUtil.getMerchantCardRefundMemberList(2, page, handler);
				} else {
					MyToast.showToast(context, "已经是最后一页了");
					// Sends no request. The delayed 1111 message lands in handleMessage only so
					// that onRefreshComplete closes the footer.
					handler.sendEmptyMessageDelayed(1111, 20);
				}
			}
		});
		adapter = new RefundListAdapter(context,refunds);
		listView.setAdapter(adapter);
		listView.setAdapter(adapter);
		View view = LayoutInflater.from(context).inflate(R.layout.cardpack_noconsumption, null);
		((TextView)view.findViewById(R.id.tv_text)).setText("未有退款代金券订单");
		listView.setEmptyView(view);

	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			listView.onRefreshComplete();
			switch (msg.what) {
			case 707:
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					ArrayList<Refund> list = (ArrayList<Refund>) msg.obj;
					// 20 is the page size used in the check. Example: page 1 comes back full with
					// more pages, so page becomes 2 and the next pull-up fetches page 2.
					hasNextPage = CardPackRequestUtil.measureHasNextPage(list,20);
					if (hasNextPage) {
						page++;
					}
					// Only a pull-down sets reloading, so the reply that follows it replaces the
					// list instead of appending.
					if (reloading) {
						refunds.clear();
						reloading = false;
					}
					refunds.addAll(list);
					adapter.notifyDataSetChanged();
				}
				break;
			case 708:
				// 708 carries message text that is shown as a toast.
				MyToast.showToast(context,(String) msg.obj);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.cardpack_refund_list, null);
		if (context == null) {
			context = getActivity();
		}
		initListView();
		// Shows the refreshing state when the view opens, without scrolling the header into view.
		listView.setRefreshing(false);
		return rootView;
	}

}
