/*
 * Shows the comment entries returned by the new-messages endpoint as a pull-to-refresh list,
 * fetched ten per page. loadData requests the current page, and its callback parses the reply into
 * newTrendList. On success it posts message 1; on any failure it posts 2. The handler runs on the
 * main thread, moves newTrendList into trendList (the adapter's backing list), and on failure
 * steps page back. Pulling down resets page to 1, and pulling up advances it only while
 * hasNextPage is set. Tapping a row opens the detail screen with that entry's dynamicId.
 */
package com.zalnetia.weile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.TrendCommentAdapter;
import com.zalnetia.weile.entity.TrendMyCommentBean;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpCallbacks;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.utils.CardPackRequestUtil;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.system.TelephoneUtil;
import com.zalnetia.weile.view.LoadDataView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新消息
 *
 */
public class FriendCircle_Find_Trend_NewMessage extends BaseActivity implements
		View.OnClickListener {
	
	private ImageButton backButton;		//返回
	private LoadDataView loadDataView;		//加载动画
	private PullToRefreshListView listView;	//ListView
	
	
	private TrendCommentAdapter adapter;
	private int page = 1;		//请求页码
	private boolean hasNextPage; //标记是否有下一页数据
	
	private List<TrendMyCommentBean> trendList = new ArrayList<TrendMyCommentBean>();
	/**
	 * Holds only the most recently parsed page. parseTrendList replaces it with a fresh list on
	 * the callback side, and the handler empties it after copying its items into trendList.
	 */
	private List<TrendMyCommentBean> newTrendList = new ArrayList<TrendMyCommentBean>();
	
	// 处理信息显示
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Runs for every message, including 1111, which matches no case. That is how the
			// no-network and last-page paths stop the pull indicator without touching the list.
			listView.onRefreshComplete();
			
			switch (msg.what) {
			case 1:// 设置数据
				// Page 1 replaces the list instead of appending to it (a message 1 with nothing newly
				// parsed leaves the list as it is).
				if (page == 1 && !newTrendList.isEmpty()) {
					trendList.clear();
				}
				
				// Must run before the merge and clear below, because it measures only the newly
				// parsed page against the page size of 10 used in the request.
				hasNextPage = CardPackRequestUtil.measureHasNextPage(newTrendList, 10);
				trendList.addAll(newTrendList);
				newTrendList.clear();
				adapter.notifyDataSetChanged();
				
				loadDataView.closed(LoadDataView.LoadResponse.Success);
				break;
			case 2:// 加载失败
				// Undoes the increment made by pull-up, so the next pull-up asks for the same page
				// again. For example, a failed page 3 leaves page at 2, while page 1 stays at 1.
				if (page > 1) {
					page--;
				}
				MyToast.showToast(FriendCircle_Find_Trend_NewMessage.this,
						"加载失败");
				loadDataView.closed(LoadDataView.LoadResponse.Fail);
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}

	};
	
	
	/**
	 * 初始化views
	 */
	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.btn_back);		//返回
		
		loadDataView = (LoadDataView) findViewById(R.id.loadDataView);		//加载动画
		listView = (PullToRefreshListView) findViewById(R.id.xListView);	//ListView
		
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				loadData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (hasNextPage) {
					page++;
					loadData();
				}else {
					MyToast.showToast(FriendCircle_Find_Trend_NewMessage.this, "已经是最后一页了");
					// A message 1111 only ends the pull animation, because the handler has no case
					// for it.
					handler.sendEmptyMessageDelayed(1111, 20);
				}
			}
		});
		
		listView.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(
								FriendCircle_Find_Trend_NewMessage.this,
								FriendCircle_Trend_TrendDetail.class);// 跳转详情
						// Positions here are one ahead of trendList indexes, so the row at
						// position 1 reads trendList.get(0).
						intent.putExtra("dynamicId", trendList.get(position - 1).getDynamicId() + "");
						startActivity(intent);//跳转详情页
					}
				});
		
		adapter = new TrendCommentAdapter(this, trendList);
		listView.setAdapter(adapter);
		listView.setRefreshing(true);
		
		backButton.setOnClickListener(this);
	}
	
	
	/**
	 * 解析请求数据
	 * 
	 * @throws JSONException
	 */
	private void parseTrendList(JSONObject nettip) throws JSONException {
		// If listData is missing, getJSONArray throws, and the catch in onSuccess posts failure
		// message 2.
		JSONArray arr = nettip.getJSONArray("listData");
		newTrendList = new ArrayList<TrendMyCommentBean>();
		
		for (int i = 0; i < arr.length(); i++) {
			TrendMyCommentBean trendCommentBean = new TrendMyCommentBean();
			// A key absent from an entry leaves that bean field at its default. A present but
			// non-numeric dynamicId, createTime or memberId makes getLong throw, which fails the
			// whole page.
			if (arr.getJSONObject(i).has("dynamicId")) {
				trendCommentBean.setDynamicId(arr.getJSONObject(i).getLong("dynamicId"));
			}
			if (arr.getJSONObject(i).has("createTime")) {
				trendCommentBean.setCreateTime(arr.getJSONObject(i).getLong("createTime"));
			}
			if (arr.getJSONObject(i).has("content")) {
				trendCommentBean.setContent(arr.getJSONObject(i).getString("content"));
			}
			if (arr.getJSONObject(i).has("memberId")) {
				trendCommentBean.setMemberId(arr.getJSONObject(i).getLong("memberId"));
			}
			if (arr.getJSONObject(i).has("memberName")) {
				trendCommentBean.setMemberName(arr.getJSONObject(i).getString("memberName"));
			}
			if (arr.getJSONObject(i).has("avatar")) {
				trendCommentBean.setAvatar(arr.getJSONObject(i).getString("avatar"));
			}
			
			newTrendList.add(trendCommentBean);
		}
	}
	
	
	/**
	 * 加载数据
	 */
	private void loadData() {
		try {
			// Shown before the network check so that both branches can close it with a Success or
			// Fail response.
			loadDataView.show();
			
			// 检测网络
			if (!TelephoneUtil.isNetworkAvailable(this)) {
				MyToast.showToast(this, "网络未连接");
				// Without a network the loading view and the pull indicator are stopped; no request is sent.
				loadDataView.closed(LoadDataView.LoadResponse.Fail);
				handler.sendEmptyMessageDelayed(1111, 20);
			}
			else {
				// 请求数据
				HttpClient.request(ServiceUrl.getNewMessagesForMeUrl(),
						ApiRequestBuilder.buildNewMessagesRequest(page + "",
								10 + ""), new HttpCallbacks.ResponseCallback() {
							@Override
							public void onSuccess(String nettip) {
								LogUitl.SystemOut("新消息列表返回" + nettip);
								try {
									JSONObject j_nettip = new JSONObject(nettip);
									// Only a string-typed data field counts as a valid reply; any
									// other type posts 2. A missing data key throws, which also
									// ends in 2.
									if (j_nettip.get("data") instanceof String) {// 加载成功
										nettip = JSONReadUtils.JsonEnncryptToString(j_nettip);
										// A null conversion is treated as success with nothing
										// new. Message 1 then sees an empty newTrendList, so the
										// list is not cleared, and hasNextPage is computed from
										// zero items.
										if (nettip == null) {
											handler.sendEmptyMessage(1);
										} else {
											LogUitl.SystemOut("新消息列表返回2"+ nettip);
											JSONObject obj = new JSONObject(nettip);
											parseTrendList(obj);
											
											if (newTrendList.size() == 0) {
												handler.sendEmptyMessage(1);
											} else {
												handler.sendEmptyMessage(1);
											}
										}
									} else {// 加载失败
										handler.sendEmptyMessage(2);
									}
								} catch (JSONException e) {
									e.printStackTrace();
									handler.sendEmptyMessage(2);
									LogUitl.SystemOut("新消息列表返回解析失败");
								}
							}

							@Override
							public void onFailure(int status_code, String error_str) {
								handler.sendEmptyMessage(2);
								LogUitl.SystemOut("新消息列表返回失败" + status_code
										+ error_str);
							}
						});
			}
		} catch (JSONException e) {
			// Covers a JSONException raised while building or sending the request, and reports it
			// the same way as a failed reply.
			e.printStackTrace();
			handler.sendEmptyMessage(2);
		}
	}

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trend_newmessage);
		// The first page is loaded by the pull-down that initViews starts with setRefreshing.
		initViews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:// 返回
			finish();
			break;
		}
	}
}
