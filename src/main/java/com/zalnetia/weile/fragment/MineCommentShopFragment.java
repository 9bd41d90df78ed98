/*
 * Shows the user's shop comments with pull-to-refresh paging. getMyCommentShopData posts a request
 * for currentPage, and its callback builds LeShopCommentEntity objects and sends them to hanlder.
 * Paging is driven by hasNext: a successful reply recomputes it and, when true, advances
 * currentPage, so a footer pull simply fetches the current page. Page 1 replies replace the list
 * and later ones append to it.
 */
package com.zalnetia.weile.fragment;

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
import com.zalnetia.weile.adapter.MineCommentListAdapter;
import com.zalnetia.weile.entity.LeShopCommentEntity;
import com.zalnetia.weile.net.DataFetcherRunnable;
import com.zalnetia.weile.net.FetchDataHelper;
import com.zalnetia.weile.net.HttpRequestBody;
import com.zalnetia.weile.net.HttpRequestUrl;
import com.zalnetia.weile.utils.CardPackRequestUtil;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.PullToRefresh;
import com.zalnetia.weile.view.LoadDataView;
import com.zalnetia.weile.view.MyListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的点评-商家点评
 */
public class MineCommentShopFragment extends Fragment {
	private Context context;

	private View ShopCommentView;
	private MyListView listView;
	private ArrayList<LeShopCommentEntity> list;
	private MineCommentListAdapter adapter;
	private ScrollView scroll_all;
	private LinearLayout layout_inner;
	private PullToRefresh pull;
	private LoadDataView loadView;
	private int currentPage=1;
	
	private boolean hasNext = false;

	private final int COMMENTSHOP_SUCCESS = 1;
	private final int COMMENTSHOP_ERROR = 2;
	private final int COMMENTSHOP_NODATA = 5;
	
	
	public MineCommentShopFragment() {
	}

	public MineCommentShopFragment(Context context) {
		this.context = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (context == null) {
			context = getActivity();
		}
		// The first fetch starts here, before any view exists. handleMessage needs the views that
		// initLayout builds.
		getMyCommentShopData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ShopCommentView = inflater.inflate(R.layout.mine_comment_list, container, false);
		initLayout();
		return ShopCommentView;
	}

	private void initLayout() {
		if (list == null) {
			list = new ArrayList<LeShopCommentEntity>();
		}
		// The page counter is reset when the view is rebuilt, but hasNext keeps its old value
		// until the next successful reply.
		currentPage = 1;
		listView = (MyListView) ShopCommentView.findViewById(R.id.listView);
		listView.setSelector(new ColorDrawable(0));// 点击无色
		scroll_all = (ScrollView) ShopCommentView.findViewById(R.id.scroll_all);
		layout_inner = (LinearLayout) ShopCommentView.findViewById(R.id.layout_inner);
		loadView = (LoadDataView) ShopCommentView.findViewById(R.id.loadView);
		loadView.setLoadSucessView(scroll_all);
		adapter = new MineCommentListAdapter(context, list,0);
		listView.setAdapter(adapter);

		pull = new PullToRefresh(scroll_all, layout_inner, context);
		pull.setOnHeaderUpdatingListener(new PullToRefresh.OnUpdatingListener() {

			@Override
			public void onHeaderUpdating(PullToRefresh puller) {
				adapter.notifyDataSetChanged();
				// hasNext is not reset here. The page 1 reply recomputes it.
				currentPage = 1;
				getMyCommentShopData();
			}

			@Override
			public void onFooterUpdating(PullToRefresh puller) {
				if (hasNext) {
					// currentPage was already advanced by the last successful reply, so no
					// increment happens here.
					getMyCommentShopData();
				} else {
					pull.finshRefresh();
					Toast.makeText(context, "已经是最后一页了", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private Handler hanlder = new Handler() {

		public void handleMessage(android.os.Message msg) {
			if (msg.what == COMMENTSHOP_SUCCESS) {// 如果成功，就读取数据
				loadView.closed(LoadDataView.LoadResponse.Sucess);
				// Only a page 1 reply clears the list, which is what turns a header refresh into a
				// replace.
				if(currentPage == 1)	list.clear();
				
				@SuppressWarnings("unchecked")
				ArrayList<LeShopCommentEntity> temp_list = (ArrayList<LeShopCommentEntity>) msg.obj;
				
				// hasNext is replaced by what CardPackRequestUtil.changePageIndex returns for this
				// page's items, 20, the current page and the previous hasNext.
				hasNext = CardPackRequestUtil.changePageIndex(temp_list, 20, currentPage, hasNext);
				if (hasNext) {
					// Example: page 1 returns rows and hasNext comes back true, so currentPage
					// becomes 2 and the next footer pull requests page 2.
					currentPage++;
				}
				list.addAll(temp_list);
				adapter.notifyDataSetChanged();
				
				pull.finshRefresh();
				adapter.notifyDataSetChanged();
				

			} else if (msg.what == COMMENTSHOP_ERROR) {// 网络请求错误
				// Errors leave currentPage and hasNext unchanged, so the same page is requested
				// again on the next footer pull.
				loadView.closed(LoadDataView.LoadResponse.Fail);
				pull.finshRefresh();
			} else if (msg.what == COMMENTSHOP_NODATA) {
				pull.finshRefresh();
				if (currentPage == 1) {
					loadView.closed(LoadDataView.LoadResponse.NoData);
					list.clear();
					adapter.notifyDataSetChanged();
				} else {
					// Later pages keep their loaded rows and only stop paging.
					hasNext = false;
				}
			}else {
				pull.finshRefresh();
			}

			super.handleMessage(msg);
		};
	};

	private void getMyCommentShopData() {
		try {
			FetchDataHelper.post(HttpRequestUrl.requestMyCommentSellerList(),
					HttpRequestBody.requestMyCommentSellerList(currentPage), new DataFetcherRunnable.IFetchCallback() {
						
						@Override
						public void fetchSuccess(String content) {
							try {
								// This is a new local list that shadows the field. handleMessage
								// copies it into the field list.
								ArrayList<LeShopCommentEntity> list = new ArrayList<LeShopCommentEntity>();
								JSONObject jsonObject = new JSONObject(content);
								if ((jsonObject.get("data") instanceof String)) {
									String string_data = JSONReadUtils.JsonEnncryptToString(jsonObject);
									if (string_data != null) {
										// The reply's "reviews" array holds the entries. A missing
										// key throws and is reported as ERROR.
										JSONArray array_good = new JSONObject(string_data).getJSONArray("reviews");
										if (array_good != null && array_good.length() > 0) {
											

											for (int i = 0; i < array_good.length(); i++) {
												JSONObject jb = array_good.getJSONObject(i);
												LeShopCommentEntity leShopCommentEntity = new LeShopCommentEntity();
												leShopCommentEntity.setMerchantName(jb.getString("merchantName"));
												// The "merchantId" value is stored with setMemberId.
												leShopCommentEntity.setMemberId(jb.getString("merchantId"));
												leShopCommentEntity.setStar(jb.getString("star"));
												leShopCommentEntity.setContent(jb.getString("content"));
												leShopCommentEntity.setDate(jb.getString("date"));

												list.add(leShopCommentEntity);
											}
										}
										Message mes = new Message();
										mes.obj = list;
										// An empty array is sent as NODATA, with the empty list
										// attached but unread.
										if (list.size() == 0) {
											mes.what = COMMENTSHOP_NODATA;
										} else {
											mes.what = COMMENTSHOP_SUCCESS;
										}
										hanlder.sendMessage(mes);
									} else {
										// A null string from JSONReadUtils.JsonEnncryptToString is
										// treated as a network-style error here, not as no data.
										hanlder.sendEmptyMessage(COMMENTSHOP_ERROR);
									}
								} else {
									// A non-string "data" is reported as no data. On later
									// pages this ends paging without clearing the list.
									hanlder.sendEmptyMessage(COMMENTSHOP_NODATA);

								}
							} catch (JSONException e) {
								hanlder.sendEmptyMessage(COMMENTSHOP_ERROR);
								e.printStackTrace();
							}
						}
						
						@Override
						public void errorMessage(int resultCode, String data) {
							hanlder.sendEmptyMessage(COMMENTSHOP_ERROR);
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
