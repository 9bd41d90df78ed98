/*
 * Shows the user's own trend comments in a pull-to-refresh list, fetched in pages of ten, and lets
 * them open the commented trend with a tap or delete a comment with a long press. loadComments
 * requests the current page, and its callback parses the rows into newComments and posts a code to
 * handler. On the main thread, handler merges newComments into comments, rolls page back on
 * failure and closes the loading view. deleteComment posts code 4 or 5, and a successful delete
 * reloads from page 1. The refresh listener, loader and handler all share page and hasNextPage.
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
import com.zalnetia.weile.utils.DialogUitl;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.system.TelephoneUtil;
import com.zalnetia.weile.view.LoadDataView;
import com.zalnetia.weile.view.UiAlertViewDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendCircle_Find_Trend_MyTrend_MyComment extends BaseActivity implements View.OnClickListener {
	private PullToRefreshListView listView;
	private ImageButton backButton;
	private TrendCommentAdapter adapter;
	private LoadDataView loadDataView;

	/**
	 * 当前页
	 */
	private int page = 1;
	/**
	 * Set only when a page loads successfully; until then it is false, so a pull-up reports the
	 * last page.
	 */
	private boolean hasNextPage;
	/**
	 * Backing list of the adapter; handler is the only place that changes it.
	 */
	private List<TrendMyCommentBean> comments = new ArrayList<TrendMyCommentBean>();
	/**
	 * Holds the most recently parsed page until handler copies it into comments.
	 */
	private List<TrendMyCommentBean> newComments = new ArrayList<TrendMyCommentBean>();

	private void initView() {
		listView = (PullToRefreshListView) findViewById(R.id.comment_listView);
		backButton = (ImageButton) findViewById(R.id.back_button);
		loadDataView = (LoadDataView) findViewById(R.id.loadDataView);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				loadComments();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (hasNextPage) {
					// The page is advanced before the request; a failure (code 2) or being offline
					// moves it back, e.g. from 3 to 2.
					page++;
					loadComments();
				} else {
					MyToast.showToast(FriendCircle_Find_Trend_MyTrend_MyComment.this, "已经是最后一页了");
					// Code 1111 matches no case in handler, so only onRefreshComplete runs, which
					// stops the pull-up indicator.
					handler.sendEmptyMessageDelayed(1111, 20);
				}
			}
		});
		adapter = new TrendCommentAdapter(FriendCircle_Find_Trend_MyTrend_MyComment.this, comments);
		listView.setAdapter(adapter);
		// In this pull-to-refresh library, entering the refreshing state calls
		// onPullDownToRefresh, which issues the first load of page 1.
		listView.setRefreshing(false);
		backButton.setOnClickListener(this);
		listView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				new UiAlertViewDialog(FriendCircle_Find_Trend_MyTrend_MyComment.this, "是否删除该条评论", null) {

					@Override
					public void viewActionInit() {
						// The list position runs one ahead of the index in comments, so position 1
						// deletes comments[0].
						deleteComment("" + comments.get(position - 1).getId());
					}
				};
				return true;
			}
		});
		listView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				Intent intent = new Intent(FriendCircle_Find_Trend_MyTrend_MyComment.this, FriendCircle_Trend_TrendDetail.class);
				intent.putExtra("dynamicId", comments.get(position - 1).getDynamicId() + "");
				startActivity(intent);
			}
		});
		loadDataView.show();
	}

	/**
	 * The progress dialog shown here is dismissed by handler codes 4 and 5.
	 */
	private void deleteComment(String id) {
		DialogUitl.showDialog("正在删除评论", this);
		try {
			HttpClient.request(ServiceUrl.getRemoveCommentUrl(), ApiRequestBuilder.buildComentdLike(id),
					new HttpCallbacks.ResponseCallback() {
						@Override
						public void onSuccess(String response) {
							handler.sendEmptyMessage(4);
						}

						@Override
						public void onFailure(int statusCode, String exceptionMessage) {
							LogUitl.SystemOut(statusCode + "---" + exceptionMessage);
							handler.sendEmptyMessage(5);
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each message, including 1111, ends the refresh animation before its case runs.
			listView.onRefreshComplete();
			switch (msg.what) {
			case 1:
				// Only page 1 replaces the list; later pages append. For example, ten rows from
				// page 1 plus four from page 2 show 14.
				if (page == 1) {
					comments.clear();
				}
				// The 10 passed here matches the page size used in the request to
				// buildPageRequest.
				hasNextPage = CardPackRequestUtil.measureHasNextPage(newComments, 10);
				comments.addAll(newComments);
				// Emptied after the copy so the same rows can't be merged twice.
				newComments.clear();
				adapter.notifyDataSetChanged();
				loadDataView.closed(LoadDataView.LoadResponse.Success);
				break;
			case 2:
				MyToast.showToast(FriendCircle_Find_Trend_MyTrend_MyComment.this, "加载失败");
				if (page > 1) {
					page--;
				}
				loadDataView.closed(LoadDataView.LoadResponse.Fail);
				break;
			// Empty result: comments are left as they were and the loading view closes with
			// NoData.
			case 3:
				MyToast.showToast(FriendCircle_Find_Trend_MyTrend_MyComment.this, "赞无评论");
				loadDataView.closed(LoadDataView.LoadResponse.NoData);
				break;
			case 4:
				MyToast.showToast(FriendCircle_Find_Trend_MyTrend_MyComment.this, "删除成功");
				DialogUitl.dismissDialog();
				// The reload starts again from page 1, so it replaces the list.
				page = 1;
				loadComments();
				adapter.notifyDataSetChanged();
				break;
			case 5:
				MyToast.showToast(FriendCircle_Find_Trend_MyTrend_MyComment.this, "删除失败");
				DialogUitl.dismissDialog();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Each field is copied only when its key is present, so missing keys keep the bean's defaults.
	 * A missing listData array throws, and the callback turns that into code 2.
	 */
	private void parseComments(JSONObject jsonData1) throws JSONException {
		JSONArray jsonArray = jsonData1.getJSONArray("listData");
		// Replaces the list object rather than clearing it, so handler merges whatever list was
		// built last.
		newComments = new ArrayList<TrendMyCommentBean>();
		for (int i = 0; i < jsonArray.length(); i++) {
			TrendMyCommentBean trendMyCommentBean = new TrendMyCommentBean();
			if (jsonArray.getJSONObject(i).has("dynamicId")) {
				trendMyCommentBean.setDynamicId(jsonArray.getJSONObject(i).getLong("dynamicId"));
			}
			if (jsonArray.getJSONObject(i).has("createTime")) {
				trendMyCommentBean.setCreateTime(jsonArray.getJSONObject(i).getLong("createTime"));
			}
			if (jsonArray.getJSONObject(i).has("content")) {
				trendMyCommentBean.setContent(jsonArray.getJSONObject(i).getString("content"));
			}
			if (jsonArray.getJSONObject(i).has("id")) {
				trendMyCommentBean.setId(jsonArray.getJSONObject(i).getLong("id"));
			}
			if (jsonArray.getJSONObject(i).has("avatar")) {
				trendMyCommentBean.setAvatar(jsonArray.getJSONObject(i).getString("avatar"));
			}
			newComments.add(trendMyCommentBean);
		}
	}

	private void loadComments() {
		try {
			// Offline is handled like a failed load: page is rolled back, the loading view fails,
			// and 1111 stops the refresh indicator.
			if (!TelephoneUtil.isNetworkAvailable(this)) {
				MyToast.showToast(this, "网络未连接");
				if (page > 1) {
					page--;
				}
				if (loadDataView.isShow()) {
					loadDataView.closed(LoadDataView.LoadResponse.Fail);
				}
				handler.sendEmptyMessageDelayed(1111, 20);
			}else{
				HttpClient.request(ServiceUrl.getMyCommentsUrl(), ApiRequestBuilder.buildPageRequest(page, 10),
						new HttpCallbacks.ResponseCallback() {
							@Override
							public void onSuccess(String response) {
								try {
									JSONObject jsonObject = new JSONObject(response);
									// Only a string data field is read. JsonEnncryptToString
									// returning null counts as no data (3), and any other data
									// type counts as failure (2).
									if (jsonObject.get("data") instanceof String) {
										String Json = JSONReadUtils.JsonEnncryptToString(jsonObject);
										if (Json == null) {
											handler.sendEmptyMessage(3);
										} else {
											JSONObject result = new JSONObject(Json);
											LogUitl.SystemOut("我的评论"+result);
											parseComments(result);
											// A parsed page with no rows posts 3 rather than 1, so
											// an empty page never reaches the merge step.
											if (newComments.size() == 0) {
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
							public void onFailure(int statusCode, String exceptionMessage) {
								handler.sendEmptyMessage(2);
							}
						});
			}
		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(2);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trend_mycomment);
		// Must come after setContentView, because initView looks up views in that layout.
		initView();

	}

}
