/*
 * Shows the user's collected items as a paged list and deletes entries one at a time or in a
 * batch. The list is filled first from the cached first page and then from the server. Network
 * callbacks and the cache path both post Messages to messageHandler, which makes every change to
 * collectList and the list views. what 0 delivers a parsed page, 1 a failed load, 5 an empty or
 * unreadable response, 2 and 3 a delete result, and 4 a delete request. Pulling the header resets
 * page to 1, pulling the footer advances it, and lastPage stops footer loads once a later page
 * comes back empty. The cache entry for RequestType.UserChoicenessCollect holds the first page's
 * JSON and is pruned after deletes.
 */
package com.zalnetia.weile.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.ChoicenessCollectAdapter;
import com.zalnetia.weile.cache.CacheManager;
import com.zalnetia.weile.cache.RequestInfo;
import com.zalnetia.weile.cache.RequestType;
import com.zalnetia.weile.entity.MineChoicenessCollectEntity;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpCallbacks;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.PullToRefresh;
import com.zalnetia.weile.view.LoadDataView;
import com.zalnetia.weile.view.MyListView;
import com.zalnetia.weile.view.WeileLoadingDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChoicenessCollectFragment extends Fragment implements OnClickListener {

	private View rootView;
	private MyListView listView;
	private ScrollView scrollView;
	private LinearLayout innerLayout;
	private PullToRefresh refreshLayout;
	private ChoicenessCollectAdapter adapter;
	private ArrayList<MineChoicenessCollectEntity> collectList;
	private ArrayList<MineChoicenessCollectEntity> selectedList;
	private LoadDataView loadView;
	/**
	 * 1-based page number sent with buildIndexPage20Request; page 1 replaces collectList and later
	 * pages append to it.
	 */
	private int page = 1;
	/**
	 * Set when a page after the first comes back empty; the footer listener then shows a toast
	 * instead of requesting, and the header listener clears it.
	 */
	private boolean lastPage;
	private WeileLoadingDialog loadingDialog;

	public ChoicenessCollectFragment() {
		page = 1;
		lastPage = false;
	}

	/**
	 * Runs on the thread that created the fragment, so results from HttpClient callbacks pass
	 * through it before touching views or collectList; the loading dialog is dismissed first for
	 * every message.
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			dismissLoading();
			switch (msg.what) {
			case 0:
				loadView.closed(LoadDataView.LoadResponse.Success);
				// A first page replaces the list, so the cached page shown by onCreateView is
				// cleared when the network's page 1 arrives and entries are not doubled.
				if (page == 1) {
					collectList.clear();
				}
				ArrayList<MineChoicenessCollectEntity> temp = (ArrayList<MineChoicenessCollectEntity>) msg.obj;
				if (temp.size() == 0) {
					// An empty page 1 means there are no collections at all, so the stale cache
					// entry is dropped too; an empty later page only sets lastPage.
					switch (page) {
					case 1:
						loadView.show();
						loadView.closed(LoadDataView.LoadResponse.NoData);
						refreshLayout.finshRefresh();
						collectList.clear();
						adapter.notifyDataSetChanged();
						CacheManager.getInstance().removeAllOfType(RequestType.UserChoicenessCollect);
						Toast.makeText(getActivity(), "你还未有收藏,快去添加吧", Toast.LENGTH_SHORT).show();
						break;
					default:
						lastPage = true;
						refreshLayout.finshRefresh();
						break;
					}
					return;
				}
				collectList.addAll(temp);
				refreshLayout.finshRefresh();
				adapter.notifyDataSetChanged();
				break;
			case 1:
				// Undoes the footer listener's page++ so the next pull-up asks for the same page
				// again; page 1 stays at 1.
				if (page > 1) {
					page--;
				}
				refreshLayout.finshRefresh();
				break;
			case 2:
				Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
				// Removes the entities staged in selectedList by equality; the ids carried in
				// msg.obj are not read here.
				for (int i = 0; i < selectedList.size(); i++) {
					collectList.remove(selectedList.get(i));
				}
				adapter.notifyDataSetChanged();
				checkEmpty();
				break;
			case 3:
				Toast.makeText(getActivity(), "删除失败,请重试", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				// No code in this class sends what 4; the handler is handed to
				// ChoicenessCollectAdapter in initViews, and such a message must carry the entity
				// to delete.
				deleteEntity((MineChoicenessCollectEntity) msg.obj);
				break;
			// Sent when data is not a String or JsonEnncryptToString returns null; on page 1 the
			// custom no-collect view is shown and the cache entry dropped.
			case 5:
				refreshLayout.finshRefresh();
				if(page == 1){
					loadView.closed(LoadDataView.LoadResponse.Custom);
					collectList.clear();
					adapter.notifyDataSetChanged();
					CacheManager.getInstance().removeAllOfType(RequestType.UserChoicenessCollect);
					Toast.makeText(getActivity(), "你还未有收藏,快去添加吧", Toast.LENGTH_SHORT).show();
				}else{
					lastPage = true;
				}
				break;
			
			default:
				break;
			}
			super.handleMessage(msg);

		};
	};

	/**
	 * Stages the single entity in selectedList so the what 2 branch removes exactly that entity
	 * once the server confirms.
	 */
	private void deleteEntity(MineChoicenessCollectEntity entity) {
		selectedList.clear();
		selectedList.add(entity);
		ArrayList<String> list = new ArrayList<String>();
		list.add(entity.getId());
		deleteIds(list);
	}

	/**
	 * Posts the ids with type 3 to the batch-cancel URL while the loading dialog shows; the outer
	 * JSONException catch covers building the request body.
	 */
	private void deleteIds(final ArrayList<String> ids) {

		try {
			showLoading("正在取消...");
			HttpClient.sendRequest(ServiceUrl.getBatchCancelMyCollectionUrl(), ApiRequestBuilder.buildIdsTypeRequest(ids, 3), new HttpCallbacks.ResponseCallback() {
				@Override
				public void onSuccess(String response) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						int resultCode = jsonObject.getInt("resultCode");
						// resultCode 0 is the only success; any other code, a parse error or
						// onFailure sends what 3 and leaves collectList unchanged.
						if (resultCode == 0) {
							messageHandler.sendMessage(messageHandler.obtainMessage(2, ids));

							// 从缓存中移除已删除的收藏
							RequestInfo info = CacheManager.getInstance().loadByType(RequestType.UserChoicenessCollect);
							if (info != null && info.getSubtitle() != null) {
								try {
									JSONObject oldJsonObject = new JSONObject(info.getSubtitle());
									JSONArray mewJsonArray = new JSONArray();
									JSONArray oldJsonArray = oldJsonObject.getJSONArray("newsList");
									// Rebuilds newsList without the deleted newsIds. For example,
									// cached [a, b, c] with ids [b] saves [a, c]; deleting the
									// last remaining item removes the cache entry instead of
									// saving an empty list.
									for (int i = 0; i < oldJsonArray.length(); i++) {
										String newsId = oldJsonArray.getJSONObject(i).getString("newsId");
										boolean isInSelectList = false;
										for(int j=0; j<ids.size(); j++){
											if(newsId.equals(ids.get(j))){
												isInSelectList = true;
											}
										}
										if(!isInSelectList){
											JSONObject newJsonObject = oldJsonArray.getJSONObject(i);
											mewJsonArray.put(newJsonObject);
										}
										
									}
									
									if(mewJsonArray.length()>0){
										oldJsonObject.put("newsList", mewJsonArray);
										CacheManager.getInstance().saveWithKey(RequestType.UserChoicenessCollect, oldJsonObject.toString());
									}else{
										CacheManager.getInstance().removeAllOfType(RequestType.UserChoicenessCollect);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						} else {
							messageHandler.sendEmptyMessage(3);
						}
					} catch (JSONException e) {
						messageHandler.sendEmptyMessage(3);
						e.printStackTrace();
					}
			
				}

				@Override
				public void onFailure(int errorCode, String error) {
					messageHandler.sendEmptyMessage(3);
				}
			});

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * Builds entities from newsList and posts what 0 even when the list is empty, which the
	 * handler treats as an empty page; getJSONArray throws if newsList is absent.
	 */
	private void handleCollectPage(JSONObject jsonObject) throws JSONException {
		ArrayList<MineChoicenessCollectEntity> temp = new ArrayList<MineChoicenessCollectEntity>();
		JSONArray jsonArray = jsonObject.getJSONArray("newsList");
		if (jsonArray != null && jsonArray.length() > 0) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject item = jsonArray.getJSONObject(i);
				MineChoicenessCollectEntity entity = new MineChoicenessCollectEntity(item);
				temp.add(entity);
			}
		}
		Message msg = new Message();
		msg.what = 0;
		msg.obj = temp;
		messageHandler.sendMessage(msg);

	}

	/**
	 * Only switches to the custom no-collect view; a non-empty list leaves loadView as it is.
	 */
	private void checkEmpty() {
		if (collectList != null && collectList.size() == 0) {
			loadView.show();
			loadView.closed(LoadDataView.LoadResponse.Custom);
		}
	}

	private void initViews() {
		collectList = new ArrayList<MineChoicenessCollectEntity>();
		selectedList = new ArrayList<MineChoicenessCollectEntity>();
		page = 1;
		listView = (MyListView) rootView.findViewById(R.id.listView);
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		scrollView = (ScrollView) rootView.findViewById(R.id.scroll_all);
		loadView = (LoadDataView) rootView.findViewById(R.id.loadView);
		loadView.setLoadSucessView(scrollView);
		loadView.setCustomView(getActivity().getLayoutInflater().inflate(R.layout.include_no_collect_defalut, null));
		innerLayout = (LinearLayout) rootView.findViewById(R.id.layout_inner);
		adapter = new ChoicenessCollectAdapter(getActivity(), collectList, messageHandler);
		listView.setAdapter(adapter);
		// PullToRefresh wraps the scroll view and its inner layout; a header pull reloads page 1
		// and a footer pull fetches the next page.
		refreshLayout = new PullToRefresh(scrollView, innerLayout, getActivity());
		refreshLayout.setOnHeaderUpdatingListener(new PullToRefresh.OnUpdatingListener() {
			@Override
			public void onFooterUpdating(PullToRefresh p) {
				if (!lastPage) {
					page++;
					requestCollects();
				} else {
					Toast.makeText(getActivity(), "已经是最后一页", Toast.LENGTH_SHORT).show();
					refreshLayout.setFooterUpdatingComplete();
				}
			}

			@Override
			public void onHeaderUpdating(PullToRefresh p) {
				adapter.notifyDataSetChanged();
				page = 1;
				lastPage = false;
				requestCollects();
			}
		});

	}

	private void requestCollects() {
		try {
			HttpClient.sendRequest(ServiceUrl.getMyCollectNewsListUrl(), ApiRequestBuilder.buildIndexPage20Request(page), new HttpCallbacks.ResponseCallback() {
				@Override
				public void onSuccess(String response) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						
						if (jsonObject.get("data") instanceof String) {
							String json = JSONReadUtils.JsonEnncryptToString(jsonObject);

							if (json != null) {
								handleCollectPage(new JSONObject(json));
								// Only the first page is cached, which matches what onCreateView
								// restores the next time the view is created.
								if (page == 1) {
									CacheManager.getInstance().saveWithKey(RequestType.UserChoicenessCollect, json);
								}
							} else {
								messageHandler.sendEmptyMessage(5);
							}
						} else {
							messageHandler.sendEmptyMessage(5);
						}
					} catch (JSONException e) {
						messageHandler.sendEmptyMessage(1);
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int errorCode, String error) {
					messageHandler.sendEmptyMessage(1);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public void dismissLoading() {
		if (loadingDialog != null) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
	}

	public void showLoading(String message) {
		// The dialog is created once, with the first message it receives; later calls reuse it and
		// ignore their message text.
		if (loadingDialog == null) {
			if (!TextUtils.isEmpty(message)) {
				loadingDialog = WeileLoadingDialog.obtainDialog(getActivity(), message);
			} else {
				loadingDialog = WeileLoadingDialog.obtainDialog(getActivity(), "正在操作...");
			}
		}
		loadingDialog.show();
	}

	@Override
	public void onClick(View v) {
		// Batch-deletes everything in selectedList; shows a toast instead when the list or the
		// selection is empty.
		if (collectList.size() > 0) {
			if (selectedList != null && selectedList.size() != 0) {
				ArrayList<String> ids = new ArrayList<String>();
				for (int i = 0; i < selectedList.size(); i++) {
					ids.add(selectedList.get(i).getId());
				}
				deleteIds(ids);
			} else {
				Toast.makeText(getActivity(), "请选择要删除的收藏", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(getActivity(), "您还未收藏今日精选,快去收藏吧!", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.mine_choiceness_collect, container, false);
		initViews();

		// 先显示缓存数据,再请求最新数据
		RequestInfo info = CacheManager.getInstance().loadByType(RequestType.UserChoicenessCollect);
		if (info != null && info.getSubtitle() != null) {
			try {
				// Cached items reach the list only when the handler processes the posted what 0
				// message, after this method returns, so the notifyDataSetChanged call below runs
				// before they are added.
				handleCollectPage(new JSONObject(info.getSubtitle()));
				adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		requestCollects();
		return rootView;
	}

}
