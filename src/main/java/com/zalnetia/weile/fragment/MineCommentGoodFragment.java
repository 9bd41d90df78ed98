/*
 * Shows the user's goods comments in a list with pull-to-refresh paging. getCommentGoodData posts
 * a request for currentPage, and its callback parses the reply into CommentEntity objects and
 * hands them to hanlder as a message. handleMessage then updates list, adapter, loadView and pull.
 * Page 1 replaces the list and later pages append to it, and an empty later page sets isLastPage
 * so further footer pulls only show a toast. handleMessage uses the views from initLayout, so a
 * reply must arrive after onCreateView has run.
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
import com.zalnetia.weile.entity.CommentEntity;
import com.zalnetia.weile.net.DataFetcherRunnable;
import com.zalnetia.weile.net.FetchDataHelper;
import com.zalnetia.weile.net.HttpRequestBody;
import com.zalnetia.weile.net.HttpRequestUrl;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.PullToRefresh;
import com.zalnetia.weile.view.LoadDataView;
import com.zalnetia.weile.view.MyListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的点评-商品点评
 */
public class MineCommentGoodFragment extends Fragment {
	private Context context;
	private View ShopCommentView;
	private MyListView listView;
	private ArrayList<CommentEntity> list;
	private MineCommentListAdapter adapter;
	private ScrollView scroll_all;
	private LinearLayout layout_inner;//下拉刷新
	private PullToRefresh pull;
	private LoadDataView loadView;
	private int currentPage=1;
	private final int COMMENTGOOD_SUCCESS = 1;
	private final int COMMENTGOOD_ERROR = 2;
	private final int COMMENTGOOD_NODATA = 5;
	
	private boolean isLastPage=false;//是否是最后一页

	public MineCommentGoodFragment() {
	}

	public MineCommentGoodFragment(Context context) {
		this.context = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fragment made with the no-argument constructor has no context, so it falls back to the
		// hosting activity.
		if (context == null) context = getActivity();
		getCommentGoodData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ShopCommentView = inflater.inflate(R.layout.mine_comment_list, container, false);
		// list is only created in initLayout, so a non-null list means the view was built before.
		// initLayout resets currentPage to 1, so the refetch reloads the first page.
		boolean recreated = list != null;
		initLayout();
		if (recreated) getCommentGoodData();
		return ShopCommentView;
	}

	private void initLayout() {
		// The list is kept when the view is recreated. Only the page counter and the end mark are
		// reset below.
		if (list == null) {
			list = new ArrayList<CommentEntity>();
		}

		// Back to page 1, so the next reply replaces the list instead of appending to it, and the
		// later pages can be pulled up again.
		currentPage = 1;
		isLastPage = false;
		listView = (MyListView) ShopCommentView.findViewById(R.id.listView);
		listView.setSelector(new ColorDrawable(0));// 点击无色
		scroll_all = (ScrollView) ShopCommentView.findViewById(R.id.scroll_all);
		layout_inner = (LinearLayout) ShopCommentView.findViewById(R.id.layout_inner);
		loadView = (LoadDataView) ShopCommentView.findViewById(R.id.loadView);
		loadView.setLoadSucessView(scroll_all);
		loadView.show();
		adapter = new MineCommentListAdapter(context, list,1);
		listView.setAdapter(adapter);
		
		pull = new PullToRefresh(scroll_all, layout_inner, context);
		pull.setOnHeaderUpdatingListener(new PullToRefresh.OnUpdatingListener() {
			
			@Override
			public void onHeaderUpdating(PullToRefresh puller) {
				// Runs before the page reset. The old rows stay visible until the page 1 reply
				// clears and refills the list.
				adapter.notifyDataSetChanged();
				currentPage=1;
				isLastPage=false;
				getCommentGoodData();
			}
			
			@Override
			public void onFooterUpdating(PullToRefresh puller) {
				if(isLastPage){
					Toast.makeText(context, "已经是最后一页", Toast.LENGTH_SHORT).show();
					pull.setFooterUpdatingComplete();
				}else{
					// The page is advanced before the request. If the request fails, the error
					// branch of handleMessage steps it back.
					currentPage++;
					getCommentGoodData();
				}
			}
		});
	}

	/**
	 * Handler() binds to the looper of the thread that constructs the fragment, so handleMessage
	 * runs there and not in the network callback.
	 */
	private Handler hanlder = new Handler() {

		public void handleMessage(android.os.Message msg) {
			if (msg.what == COMMENTGOOD_SUCCESS) {// 如果成功，就读取数据
				loadView.closed(LoadDataView.LoadResponse.Sucess);
				// Only a page 1 reply drops the old rows. This is what turns a header refresh into
				// a replace.
				if(currentPage == 1)	list.clear();
				@SuppressWarnings("unchecked")
				ArrayList<CommentEntity> tempList = (ArrayList<CommentEntity>) msg.obj;
							
				// An empty page 1 shows the NoData state with an empty list. An empty later page
				// marks the end.
				if(tempList.size() == 0){//已经到倒数第二页，最后一页没数据
					switch (currentPage) {
					case 1:
						loadView.show();
						loadView.closed(LoadDataView.LoadResponse.NoData);
						pull.finshRefresh();

						list.clear();
						adapter.notifyDataSetChanged();

						break;

					default:
						// Example: page 3 comes back empty, so isLastPage becomes true while
						// currentPage stays 3, and the next footer pull only toasts.
						isLastPage=true;//到最后一页
						pull.finshRefresh();
						break;
					}
					

				}else{
					list.addAll(tempList);
					pull.finshRefresh();

					adapter.notifyDataSetChanged();
				}
				

			} else if (msg.what == COMMENTGOOD_ERROR) {// 网络请求错误
				loadView.closed(LoadDataView.LoadResponse.Fail);
				pull.finshRefresh();
				if(currentPage > 1){
					// Example: a pull from page 2 to 3 fails, so currentPage returns to 2 and the
					// next pull asks for page 3 again. On page 1 nothing changes.
					currentPage--;
				}

			} else if(msg.what == COMMENTGOOD_NODATA){
				pull.finshRefresh();
				// On page 1 this clears the list. On later pages the loaded rows are kept and
				// paging stops.
				if(currentPage == 1){
					loadView.closed(LoadDataView.LoadResponse.NoData);
					list.clear();
					adapter.notifyDataSetChanged();
				}else{
					isLastPage=true;
				}
			}else {
				
				pull.finshRefresh();

			}

			super.handleMessage(msg);
		};
	};// hander


	//商品点评列表
	private void getCommentGoodData() {
		try {
			FetchDataHelper.post(HttpRequestUrl.requestMyCommentgoodsList(),
					HttpRequestBody.requestMyCommentgoodsList(currentPage), new DataFetcherRunnable.IFetchCallback() {
						
						@Override
						public void fetchSuccess(String content) {
							try {
								JSONObject jsonObject = new JSONObject(content);
								// A missing "data" key throws JSONException, which becomes ERROR.
								// A non-string value becomes NODATA.
								if ((jsonObject.get("data") instanceof String)) {
									String string_data = JSONReadUtils.JsonEnncryptToString(jsonObject);
									// A null result from JSONReadUtils.JsonEnncryptToString is
									// reported as NODATA. The string is otherwise parsed as JSON
									// holding "goodsList".
									if (string_data != null) {
										JSONArray array_good = new JSONObject(string_data).getJSONArray("goodsList");

										ArrayList<CommentEntity> tempList=new ArrayList<CommentEntity>();
										if (array_good != null && array_good.length() > 0) {
											for (int i = 0; i < array_good.length(); i++) {
												JSONObject jb = array_good.getJSONObject(i);
												
												// Each element of "goodsList" becomes one
												// CommentEntity, kept in reply order.
												CommentEntity ce=new CommentEntity(jb);
												tempList.add(ce);
											}
										}
										Message msg = new Message();
										msg.what = COMMENTGOOD_SUCCESS;
										msg.obj = tempList;
										// An empty tempList is still sent as SUCCESS, and
										// handleMessage tells the empty-page case apart by size.
										hanlder.sendMessage(msg);
										
									} else {// 返回data数据异常
										hanlder.sendEmptyMessage(COMMENTGOOD_NODATA);
									}
								} else {
									//没有数据或者发生变化
									hanlder.sendEmptyMessage(COMMENTGOOD_NODATA);
								}
							} catch (JSONException e) {// 服务器出错 返回的数据不是json格式
								hanlder.sendEmptyMessage(COMMENTGOOD_ERROR);
								e.printStackTrace();
							}
						}
						
						@Override
						public void errorMessage(int resultCode, String data) {
							//网络错误
							hanlder.sendEmptyMessage(COMMENTGOOD_ERROR);
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
