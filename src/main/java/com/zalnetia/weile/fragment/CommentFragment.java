/*
 * Shows a paged, pull-to-refresh list of the user's comments on goods. onCreate sends the first
 * request and onCreateView builds the views. The HttpClient callback turns each reply into one of
 * three message codes posted to handler, and only handler updates the list, adapter, loading view
 * and refresh state. The pull listeners and handler share page and hasReachedEnd: a header pull
 * restarts from page 1, a footer pull moves ahead one page, and handler rolls the page back or
 * marks the end depending on the reply.
 */
package com.zalnetia.weile.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.CommentAdapter2;
import com.zalnetia.weile.entity.CommentEntity;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.net.ResponseCallback;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.PullToRefresh;
import com.zalnetia.weile.utils.PullToRefresh.OnUpdatingListener;
import com.zalnetia.weile.view.LoadDataView;
import com.zalnetia.weile.view.LoadDataView.LoadResponse;
import com.zalnetia.weile.view.MyListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class CommentFragment extends Fragment {
	private View rootView;
	// 列表
	private MyListView listView;
	private ScrollView scrollView;
	// 列表的外布局
	private LinearLayout innerLayout;
	// 刷新布局
	private PullToRefresh refreshLayout;
	private Context context;
	private ArrayList<CommentEntity> comments;
	private CommentAdapter2 adapter;
	// 加载提示
	private LoadDataView loadView;
	// 分页
	private int page = 1;

	private final int MSG_SUCCESS = 1;
	private final int MSG_NO_DATA=5;
	private final int MSG_FAIL = 2;
	
	/**
	 * The context given here is used for the adapter, the refresh layout and toasts; the
	 * no-argument constructor leaves it null until onCreateView fills it from the host activity.
	 */
	public CommentFragment(Context context) {
		this.context = context;
	}

	public CommentFragment() {
	}

	private void initView() {
		if (comments==null) {
			comments = new ArrayList<>();	
		}
		// Each view rebuild restarts paging at page 1 but keeps any list already loaded.
		page = 1;
		listView = (MyListView) rootView.findViewById(R.id.listView);
		listView.setSelector(new ColorDrawable(0x00000000));
		scrollView = (ScrollView) rootView.findViewById(R.id.scroll_all);
		innerLayout = (LinearLayout) rootView.findViewById(R.id.layout_inner);
		loadView = (LoadDataView) rootView.findViewById(R.id.loadView);
		loadView.setLoadSucessView(scrollView);
		loadView.setNodataHint("暂无特产评价");
		loadView.show();
		adapter = new CommentAdapter2(context, comments);
		listView.setAdapter(adapter);
		refreshLayout = new PullToRefresh(scrollView, innerLayout, context);
		refreshLayout
				.setOnHeaderUpdatingListener(new OnUpdatingListener() {

					@Override
					public void onHeaderUpdating(PullToRefresh refreshView) {
						adapter.notifyDataSetChanged();
						page=1;
						// Clearing the end flag lets footer pulls load again after a refresh.
						hasReachedEnd=false;
						loadData();
					}

					@Override
					public void onFooterUpdating(PullToRefresh refreshView) {
						// Once a later page has come back empty, the footer only shows a toast and
						// closes; otherwise page moves forward before the request, and handler
						// moves it back if that request fails.
						if (hasReachedEnd) {
							Toast.makeText(context, "已经是最后一页", Toast.LENGTH_SHORT).show();
					        refreshLayout.setFooterUpdatingComplete();
						}else {
							page++;
							loadData();	
						}
					}
				});
	}

	/**
	 * 是否到达了最后一页（用于返回数据后判断）
	 */
	private boolean hasReachedEnd=false;
	/**
	 * 加载数据
	 */
	private void loadData() {

		try {
			 HttpClient.request(ServiceUrl.getMyCommentGoodsListUrl(),
					ApiRequestBuilder.buildPage20Request(page), new ResponseCallback() {
						
						@Override
						public void onFailure(int errorCode, String result) {
							handler.sendEmptyMessage(MSG_FAIL);
						}
						
						@Override
						public void onSuccess(String result) {
							JSONObject object;
							JSONArray array;
							try {
								object = new JSONObject(result);
								// A missing data key makes get throw, which reaches the catch as
								// MSG_FAIL; data that is present but not a string counts as no
								// data.
								if ((object != null) && (object.get("data") instanceof String)) {
									// The helper's string result is parsed as a JSON object
									// holding goodsList; a null result counts as no data.
									String data = JSONReadUtils.JsonEnncryptToString(object);
									if (data!=null) {
										object = new JSONObject(data);
										array = object.getJSONArray("goodsList");
										ArrayList<CommentEntity> entities = new ArrayList<>();
										if ((array != null)&&(array.length()>0)) {
											for (int i = 0; i < array.length(); i++) {
												object = array.getJSONObject(i);
												entities.add(new CommentEntity(object));	
											}
										}
										// Only a non-empty batch is sent as MSG_SUCCESS, with the
										// list in obj; an empty goodsList becomes MSG_NO_DATA.
										if (entities.size()>0) {
									    Message message = new Message();
										message.what=MSG_SUCCESS;
										message.obj=entities;
										handler.sendMessage(message);
										}else {
											handler.sendEmptyMessage(MSG_NO_DATA);
										}										
									}else {
										handler.sendEmptyMessage(MSG_NO_DATA);
									}
								}else {
									handler.sendEmptyMessage(MSG_NO_DATA);
								}
							} catch (JSONException e) {
								handler.sendEmptyMessage(MSG_FAIL);
								e.printStackTrace();
							}
							
						}
					});
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Bound to the looper of the thread that constructs the fragment, so replies from the network
	 * callback are applied there; it relies on the views that initView sets up.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_SUCCESS) {
				loadView.closed(LoadResponse.Success);
				// A first-page success replaces the list; later pages append to it.
				if (page == 1) {
					comments.clear();
				}
				ArrayList<CommentEntity> result=(ArrayList<CommentEntity>) msg.obj;
				if (result.size()==0) {
					//空数据
					switch (page) {
					case 1:
						loadView.show();
						loadView.closed(LoadResponse.NoData);
						refreshLayout.finshRefresh();
						comments.clear();
						adapter.notifyDataSetChanged();	
						return;
					default:
						hasReachedEnd=true;
						return;
					}
				}else {
					comments.addAll(result);
					refreshLayout.finshRefresh();
					adapter.notifyDataSetChanged();	
				}
			}else if (msg.what==MSG_FAIL) {
				//如果是第一页加载时，网络加载失败
				if (page==1) {
					loadView.closed(LoadResponse.Fail);
				}else {
					// Undoes the increment made by the footer pull, so the next pull asks for the
					// same page again; on page 1 the failure view is shown instead.
					page--;
				}
				refreshLayout.finshRefresh();
			}else if (msg.what==MSG_NO_DATA) {
				refreshLayout.finshRefresh();
				if (page==1) {
				   //空数据
					loadView.closed(LoadResponse.NoData);
					comments.clear();
					adapter.notifyDataSetChanged();	
				}else {
					// page stays on the empty page number: if page 3 comes back empty, page stays
					// 3 and the next footer pull only shows the last-page toast.
					hasReachedEnd=true;
				}
			}else {
				//自定义的错误码
				refreshLayout.finshRefresh();
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The first request starts here, before onCreateView has built any view.
		loadData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.mine_comment_list, container,
				false);
		if (context == null) {
			context = getActivity();
		}
		initView();
		return rootView;
	}
}
