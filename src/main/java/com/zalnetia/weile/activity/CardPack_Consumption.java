/*
 * Lists the consumption history for one card membership, page by page, inside a pull-to-refresh
 * scroll view. Each load asks CardPackRequestUtil.getMemberMCardUrList for the current page. The
 * handler appends the results to historyList, which the adapter shares, and advances pageIndex
 * when another page seems to exist. Pulling the header or returning to the screen clears the list
 * and reloads from page 1; pulling the footer loads the next page only if one is expected.
 * LoadDataView switches between the list, an empty view and a failed state.
 */
package com.zalnetia.weile.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.CardPackConsumptionAdapter;
import com.zalnetia.weile.entity.CardPackUseHistory;
import com.zalnetia.weile.utils.CardPackRequestUtil;
import com.zalnetia.weile.utils.PullToRefresh;
import com.zalnetia.weile.view.LoadDataView;
import com.zalnetia.weile.view.MyListView;

import java.util.ArrayList;

/**
 * 消费记录
 * 
 */
public class CardPack_Consumption extends BaseActivity {

	private ImageButton backButton;
	private ScrollView scrollView;
	private LinearLayout innerLayout;
	private PullToRefresh refresh;

	private MyListView listView;
	private View emptyView;
	private LoadDataView loadView;
	private CardPackConsumptionAdapter adapter;
	private ArrayList<CardPackUseHistory> historyList;
	private String cardMemberId;

	private boolean hasNextPage = false;
	/**
	 * The next page to request. It starts at 1 and moves forward only after a page that suggests
	 * more exist.
	 */
	private int pageIndex = 1;
	private int pageSize = 20;

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 901:
				refresh.finshRefresh();
				if (msg.obj != null) {
					loadView.closed(LoadDataView.LoadResponse.Success);
					ArrayList<CardPackUseHistory> temList = (ArrayList<CardPackUseHistory>) msg.obj;
					// Whether another page exists is judged against a literal 20, which matches
					// pageSize; if pageSize changes, this argument must change with it.
					hasNextPage = CardPackRequestUtil.measureHasNextPage(temList, 20);
					if (hasNextPage) {
						pageIndex++;
					}
					// Results are appended rather than replaced, so the list must be cleared
					// before page 1 is reloaded.
					historyList.addAll(temList);
					adapter.notifyDataSetChanged();
				} else {
					// A null result with nothing loaded yet shows the empty view; otherwise the
					// rows already loaded stay visible.
					if (historyList.size() == 0) {
						loadView.closed(LoadDataView.LoadResponse.Custom);
					} else {
						loadView.closed(LoadDataView.LoadResponse.Success);
					}
				}
				break;
			// Failure stops the refresh animation and shows the failed state and a toast; the page
			// state is left as it is.
			case 902:
				refresh.finshRefresh();
				loadView.closed(LoadDataView.LoadResponse.Fail);
				Toast.makeText(CardPack_Consumption.this, "加载消费记录失败", Toast.LENGTH_SHORT).show();
				break;

			}

			super.handleMessage(msg);
		}

	};

	private void loadPage() {
		loadView.show();
		CardPackRequestUtil.getMemberMCardUrList(cardMemberId, pageIndex, pageSize, handler);
	}

	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		historyList = new ArrayList<CardPackUseHistory>();
		scrollView = (ScrollView) findViewById(R.id.scroll_all);
		innerLayout = (LinearLayout) findViewById(R.id.layout_inner);
		listView = (MyListView) findViewById(R.id.list);
		// The adapter receives the islend and isBorrow extras, each defaulting to 0, and the same
		// historyList instance that the handler fills.
		adapter = new CardPackConsumptionAdapter(CardPack_Consumption.this, historyList, getIntent().getIntExtra(
				"islend", 0), getIntent().getIntExtra("isBorrow", 0));
		listView.setAdapter(adapter);

		emptyView = getLayoutInflater().inflate(R.layout.cardpack_noconsumption, null);
		loadView = (LoadDataView) findViewById(R.id.loadView);
		loadView.setLoadSucessView(scrollView);
		loadView.setCustomView(emptyView);

		refresh = new PullToRefresh(scrollView, innerLayout, CardPack_Consumption.this);
		refresh.setOnHeaderUpdatingListener(new PullToRefresh.OnUpdatingListener() {

			@Override
			public void onHeaderUpdating(PullToRefresh refreshView) {
				historyList.clear();
				adapter.notifyDataSetChanged();
				pageIndex = 1;
				loadPage();
			}

			@Override
			public void onFooterUpdating(PullToRefresh refreshView) {
				// When no further page is expected, the footer refresh stops at once and a
				// last-page toast is shown.
				if (hasNextPage) {
					loadPage();
				} else {
					refresh.finshRefresh();
					Toast.makeText(CardPack_Consumption.this, "已经是最后一页了", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cardpack_consumption_list);
		cardMemberId = getIntent().getStringExtra("cardMemberId");
		initViews();
	}

	@Override
	protected void onResume() {
		// Reloads from the first page on every resume, including the first one after onCreate,
		// which is why onCreate does not load on its own.
		historyList.clear();
		adapter.notifyDataSetChanged();
		pageIndex = 1;
		loadPage();
		super.onResume();
	}

}
