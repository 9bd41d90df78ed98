/*
 * Shows a paged, pull-to-refresh list of merchant reviews. onCreate fills in the context if needed
 * and sends the first request, and onCreateView builds the views. The HttpClient callback parses
 * each reply into LeShopCommentEntity objects and posts a message code to handler, which alone
 * updates the list, adapter, loading view and refresh state. page moves forward only in handler,
 * after a successful batch with hasNextPage set, so footer pulls request the page already advanced
 * to, and a failed request leaves page unchanged.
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
import com.zalnetia.weile.adapter.ShopCommentAdapter;
import com.zalnetia.weile.entity.LeShopCommentEntity;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.net.ResponseCallback;
import com.zalnetia.weile.utils.CardPackRequestUtil;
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

/**
 * 乐商评价
 */
@SuppressLint("ValidFragment")
public class LeShopCommentFragment extends Fragment {
	private View rootView;
	// 列表
	private MyListView listView;
	private ScrollView scrollView;
	// 列表的外布局
	private LinearLayout innerLayout;
	// 刷新布局
	private PullToRefresh refreshLayout;
	private Context context;
	private ArrayList<LeShopCommentEntity> comments;
	private ShopCommentAdapter adapter;
	// 加载提示
	private LoadDataView loadView;
	private int page = 1;
	// 是否有下一页
	private boolean hasNextPage = false;

	private final int MSG_SUCCESS = 1;
	private final int MSG_FAIL = 2;
	private final int MSG_NO_DATA=5;

	public LeShopCommentFragment() {
	}

	/**
	 * The supplied context is kept; with the no-argument constructor, onCreate takes it from the
	 * host activity.
	 */
	public LeShopCommentFragment(Context context) {
		this.context = context;
	}

	private void initView() {
		if (comments==null) {
			comments = new ArrayList<>();
		}
		page = 1;
		listView = (MyListView) rootView.findViewById(R.id.listView);
		listView.setSelector(new ColorDrawable(0x00000000));
		scrollView = (ScrollView) rootView.findViewById(R.id.scroll_all);
		innerLayout = (LinearLayout) rootView.findViewById(R.id.layout_inner);
		loadView = (LoadDataView) rootView.findViewById(R.id.loadView);
		loadView.setLoadSucessView(scrollView);
		loadView.setNodataHint("暂无乐商评价");
		loadView.show();
		adapter = new ShopCommentAdapter(context, comments);
		listView.setAdapter(adapter);
		refreshLayout = new PullToRefresh(scrollView, innerLayout, context);
		refreshLayout
				.setOnHeaderUpdatingListener(new OnUpdatingListener() {

					@Override
					public void onHeaderUpdating(PullToRefresh refreshView) {
						adapter.notifyDataSetChanged();
						// hasNextPage is not reset here; the next successful reply recomputes it.
						page=1;
						loadData();
					}

					@Override
					public void onFooterUpdating(PullToRefresh refreshView) {
						// handler already advanced page when it set hasNextPage, so this requests
						// that next page as it stands.
						if(hasNextPage){
							loadData();
						}else {
							refreshLayout.finshRefresh();
							Toast.makeText(context, "已经是最后一页了", Toast.LENGTH_SHORT).show();
						}
					}
				});

	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		try {
			HttpClient.request(
					ServiceUrl.getMemberMerchantCardReviewUrl(), ApiRequestBuilder.buildIndexStringPageRequest(page), new ResponseCallback() {
				@Override
				public void onFailure(int errorCode, String result) {
					handler.sendEmptyMessage(MSG_FAIL);
				}
				@Override
				public void onSuccess(String result) {
					JSONObject object;
					JSONArray array;
					try {
						// results is created before parsing so it can be sent as msg.obj even when
						// empty.
						ArrayList<LeShopCommentEntity> results = new ArrayList<LeShopCommentEntity>();
						object = new JSONObject(result);
						// When "data" is not a string, no data is reported.
						if ((object != null) && (object.get("data") instanceof String)) {
							// A null helper result is reported here as MSG_FAIL, not as no data.
							String data = JSONReadUtils.JsonEnncryptToString(object);
							if (data!=null) {
								object = new JSONObject(data);
								array = object.getJSONArray("reviews");
								LeShopCommentEntity entity;
								if ((array != null)&&(array.length()>0)) {
									for (int i = 0; i < array.length(); i++) {
										object = array.getJSONObject(i);
										entity = new LeShopCommentEntity();
										// Every field is read with getString, so a review missing
										// any of these keys throws and the whole batch becomes
										// MSG_FAIL; merchantId is stored through setMemberId.
										entity.setMerchantName(object
												.getString("merchantName"));
										entity.setMemberId(object
												.getString("merchantId"));
										entity.setStar(object.getString("star"));
										entity.setContent(object
												.getString("content"));
										entity.setDate(object
												.getString("date"));
										results.add(entity);
									}
								}
								Message message = new Message();
								message.obj=results;
								// An empty reviews array still sends the empty list, but as
								// MSG_NO_DATA.
								if (results.size()==0) {
								  message.what=MSG_NO_DATA;
								}else {
								  message.what=MSG_SUCCESS;
								}
								handler.sendMessage(message);
							}else{
								handler.sendEmptyMessage(MSG_FAIL);
							}
						}else {
							//如果没有数据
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
	 * Bound to the looper of the thread that constructs the fragment, so network replies are
	 * applied there; it relies on the views that initView sets up.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what==MSG_SUCCESS) {
				loadView.closed(LoadResponse.Success);
					// A first-page success replaces the old list instead of appending to it.
					if (page == 1) {
						comments.clear();
					}
				ArrayList<LeShopCommentEntity> newComment=(ArrayList<LeShopCommentEntity>) msg.obj;
				// CardPackRequestUtil decides from this batch and a page size of 20 whether
				// another page exists. For example, if it reports another page after page 1, page
				// becomes 2 and the next footer pull asks for page 2; if not, page stays 1 and
				// footer pulls only show a toast.
				hasNextPage = CardPackRequestUtil.measureHasNextPage(newComment, 20);
				if (hasNextPage) {
					page++;
				}
				comments.addAll(newComment);
				adapter.notifyDataSetChanged();
				refreshLayout.finshRefresh();
				adapter.notifyDataSetChanged();
			}else if (msg.what==MSG_FAIL) {
				//如果是第一页加载时，网络加载失败
				if (page==1) {
					// Only page 1 shows the failure view; on later pages the list is kept and page
					// is unchanged, so a retry asks for the same page.
					loadView.closed(LoadResponse.Fail);
				}
				refreshLayout.finshRefresh();
			}else if (msg.what==MSG_NO_DATA) {
				//空数据
				if (page==1) {
					loadView.closed(LoadResponse.NoData);
					//清除旧数据
					comments.clear();
					adapter.notifyDataSetChanged();
				}
				// On a later page hasNextPage keeps its earlier value, so a new footer pull
				// requests the same page again.
				refreshLayout.finshRefresh();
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
		// The activity is attached by the time onCreate runs, so context is set before the adapter
		// and toasts need it.
		if (context == null) {
			context = getActivity();
		}
		loadData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.mine_comment_list, container,
				false);
		initView();
		return rootView;
	}
}
