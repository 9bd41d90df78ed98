/*
 * Shows comments left on the user's trends as a paged pull-to-refresh list with a loading view.
 * Pulling down reloads page 1, and pulling up asks for the next page while hasNextPage is true;
 * each request asks for 10 comments. requestComments decrypts the reply and parseComments fills
 * parsedComments. The handler then merges that page into comments, which the adapter displays, and
 * closes the loading view. Tapping a row opens the trend detail for that row's dynamicId.
 */
package com.zalnetia.weile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
 * 我的 界面[评论我的]
 */
public class FriendCircle_Find_Trend_MyTrend_CommentForMe extends BaseActivity implements
		View.OnClickListener {

	private ImageButton backButton;

	private PullToRefreshListView listView;

	private LoadDataView loadView;

	private TrendCommentAdapter commentAdapter;

	/**
	 * The 1-based page being requested. It is raised before a pull-up load and lowered again when
	 * that load fails.
	 */
	private int pageIndex = 1;

	/**
	 * Set only from a non-empty page, so a page with no data keeps the earlier value; while it is
	 * false, pulling up only shows the last-page toast.
	 */
	private boolean hasNextPage;

	private List<TrendMyCommentBean> comments = new ArrayList<TrendMyCommentBean>();
	/**
	 * Holds the page just parsed until the handler moves it into comments and clears it.
	 */
	private List<TrendMyCommentBean> parsedComments = new ArrayList<TrendMyCommentBean>();

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			// Runs for every message, so message 1111, which matches no case, only ends the
			// refresh indicator.
			listView.onRefreshComplete();

			switch (msg.what) {
			case 1:// 有数据
				// Page 1, from a pull-down, replaces the list. Later pages append to it.
				// (a page already merged by the other of two overlapping loads leaves the list as it is)
				if (pageIndex == 1 && !parsedComments.isEmpty()) {
					comments.clear();
				}

				if (!parsedComments.isEmpty()) {
					// The page size 10 matches the size sent in the request.
					hasNextPage = CardPackRequestUtil.measureHasNextPage(parsedComments, 10);
				}
				comments.addAll(parsedComments);
				parsedComments.clear();
				commentAdapter.notifyDataSetChanged();
				loadView.closed(LoadDataView.LoadResponse.Success);
				break;
			case 2:// 加载失败
				// Undoes the pull-up increment so that the next pull-up asks for the same page.
				// Example: a failed page 3 leaves pageIndex at 2, and the next pull-up requests
				// page 3 again.
				if (pageIndex > 1) {
					pageIndex -= 1;
				}
				MyToast.showToast(FriendCircle_Find_Trend_MyTrend_CommentForMe.this, "加载失败");
				loadView.closed(LoadDataView.LoadResponse.Fail);
				break;
			case 3:// 暂无数据
				// pageIndex, hasNextPage and the shown list are all left as they were.
				MyToast.showToast(FriendCircle_Find_Trend_MyTrend_CommentForMe.this, "暂无数据");
				loadView.closed(LoadDataView.LoadResponse.NoData);
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void initViews() {
		listView = (PullToRefreshListView) findViewById(R.id.comment_listView);
		backButton = (ImageButton) findViewById(R.id.back_button);
		loadView = (LoadDataView) findViewById(R.id.loadDataView);

		// 设置上拉、下拉的监听
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {// 下拉监听
				pageIndex = 1;
				requestComments();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {// 上拉监听
				if (hasNextPage) {
					pageIndex += 1; // 页码自增
					requestComments();
				} else {
					MyToast.showToast(FriendCircle_Find_Trend_MyTrend_CommentForMe.this, "已经是最后一页了");

					// 延迟时间后关闭列表
					handler.sendEmptyMessageDelayed(1111, 20);
				}
			}
		});

		// 设置点击事件
		listView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(FriendCircle_Find_Trend_MyTrend_CommentForMe.this,
						FriendCircle_Trend_TrendDetail.class);
				// Row positions are offset by one from comments, so position 1 opens comments[0];
				// the dynamicId is passed as a string extra.
				intent.putExtra("dynamicId", "" + comments.get(position - 1).getDynamicId());
				startActivity(intent);
			}
		});

		commentAdapter = new TrendCommentAdapter(this, comments);
		listView.setAdapter(commentAdapter);
		// Puts the list into its refreshing state without scrolling. No other code here requests
		// the first page, which comes from the refresh listener this triggers.
		listView.setRefreshing(false);

		backButton.setOnClickListener(this);
	}

	// 解析集合数据
	private void parseComments(JSONObject myComments) throws JSONException {
		// getJSONArray throws when "listData" is absent, and the caller reports that as a failed
		// load with message 2.
		JSONArray commentList = myComments.getJSONArray("listData");
		parsedComments = new ArrayList<TrendMyCommentBean>();
		for (int i = 0; i < commentList.length(); i++) {
			// Every array entry yields one bean, even with none of the keys; a missing key leaves
			// that bean field at its default.
			TrendMyCommentBean comment = new TrendMyCommentBean();
			if (commentList.getJSONObject(i).has("dynamicId")) {
				long dynamicId = commentList.getJSONObject(i).getLong("dynamicId");
				comment.setDynamicId(dynamicId);
			}

			if (commentList.getJSONObject(i).has("createTime")) {
				long createTime = commentList.getJSONObject(i).getLong("createTime");
				comment.setCreateTime(createTime);
			}

			if (commentList.getJSONObject(i).has("content")) {
				String content = commentList.getJSONObject(i).getString("content");
				comment.setContent(content);
			}

			if (commentList.getJSONObject(i).has("memberId")) {
				long memberId = commentList.getJSONObject(i).getLong("memberId");
				comment.setMemberId(memberId);
			}

			if (commentList.getJSONObject(i).has("memberName")) {
				String memberName = commentList.getJSONObject(i).getString("memberName");
				comment.setMemberName(memberName);
			}

			if (commentList.getJSONObject(i).has("avatar")) {
				String avatar = commentList.getJSONObject(i).getString("avatar");
				comment.setAvatar(avatar);
			}

			if (commentList.getJSONObject(i).has("id")) {
				long id = commentList.getJSONObject(i).getLong("id");
				comment.setId(id);
			}

			parsedComments.add(comment);
		}
	}

	private void requestComments() {
		try {

			loadView.show();

			// Without a network no request is sent. The loading view is closed and message 1111
			// ends the refresh.
			if (!TelephoneUtil.isNetworkAvailable(this)) {
				MyToast.showToast(this, "网络未连接");
				// The page is rolled back the same way as after a failed load.
				if (pageIndex > 1) {
					pageIndex -= 1;
				}
				loadView.closed(LoadDataView.LoadResponse.Fail);
				handler.sendEmptyMessageDelayed(1111, 20);
				return;
			}

			// 发送请求
			HttpClient.request(ServiceUrl.getCommentsForMeUrl(),
					ApiRequestBuilder.buildCommentPageRequestV(pageIndex + "", 10 + ""),
					new HttpCallbacks.ResponseCallback() {

						@Override
						public void onSuccess(String responseInfo) {
							try {
								JSONObject jsonObject = new JSONObject(responseInfo);
								// Only a string "data" is decrypted. Any other shape counts as a
								// failure (2). A null decrypt or an empty page counts as no data
								// (3). A non-empty page counts as success (1).
								if (jsonObject.get("data") instanceof String) {
									String response = JSONReadUtils
											.JsonEnncryptToString(jsonObject);
									if (response == null) {
										handler.sendEmptyMessage(3);
									} else {
										LogUitl.SystemOut("获取评论我的数据" + response);
										JSONObject json = new JSONObject(response);
										parseComments(json);
										if (parsedComments.size() == 0) {
											handler.sendEmptyMessage(3);
										} else {
											handler.sendEmptyMessage(1);
										}
									}
								} else {
									handler.sendEmptyMessage(2);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								handler.sendEmptyMessage(2);
							}
						}

						@Override
						public void onFailure(int errorNo, String strMsg) {
							handler.sendEmptyMessage(2);
							LogUitl.SystemOut("获取评论我的数据失败");
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
			// An exception while building or sending the request is handled as a failed load,
			// which also rolls back pageIndex.
			handler.sendEmptyMessage(2);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:// 返回
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trend_commentforme);
		initViews();
	}
}
