/*
 * Lists the fans directly recommended by the member, page by page, inside a pull-to-refresh scroll
 * view. requestRecommendRelationshipStatistics posts a page request, and its callback decrypts the
 * response. It appends one OneCountEntity per userInfo entry to list_oneCount, stores totalPage in
 * pageTotle, and signals the handler with 1 for success, 2 for a parse problem or 3 for a server
 * error. The handler stops the refresh animation and then either refreshes the adapter, which was
 * given list_oneCount itself, or shows an error toast. Pull-down clears the list and restarts at
 * page 1; pull-up moves to the next page until pageTotle is reached.
 */
package com.zalnetia.weile.fragment;

import android.content.Context;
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
import com.zalnetia.weile.adapter.OneCountListAdapter;
import com.zalnetia.weile.entity.OneCountEntity;
import com.zalnetia.weile.net.DataFetcherRunnable;
import com.zalnetia.weile.net.FetchDataHelper;
import com.zalnetia.weile.net.HttpRequestBody;
import com.zalnetia.weile.net.HttpRequestUrl;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.PullToRefresh;
import com.zalnetia.weile.view.MyListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DirectFansFragment extends Fragment {

	private ArrayList<OneCountEntity> list_oneCount;
	private OneCountListAdapter adapter;
	private Context context;
	private View view;
	private MyListView listView;
	private PullToRefresh pull;
	private ScrollView scroll_all;
	private LinearLayout layout_inner;
	/**
	 * Page last requested, starting at 1; pull-up raises it before the request, and a failed
	 * request lowers it again.
	 */
	private int currentPage=1;
	/**
	 * Total pages from the last successful response; it is 0 until then, so a pull-up before any
	 * data arrives only shows the last-page toast.
	 */
	private int pageTotle;

	public DirectFansFragment() {
		list_oneCount = new ArrayList<OneCountEntity>();
	}

	public DirectFansFragment(Context context) {
		this.context = context;
		list_oneCount = new ArrayList<OneCountEntity>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Falls back to the host activity when the no-argument constructor was used.
		if (context == null) {
			context = getActivity();
		}
		view = inflater.inflate(R.layout.fragment_direct_fans, null);
		initLayout();
		return view;
	}

	private void initLayout() {

		scroll_all = (ScrollView) view.findViewById(R.id.scroll_all);
		layout_inner = (LinearLayout) view.findViewById(R.id.layout_inner);
		listView = (MyListView) view.findViewById(R.id.list);

		adapter = new OneCountListAdapter(context, list_oneCount);
		listView.setAdapter(adapter);

		pull = new PullToRefresh(scroll_all, layout_inner, context);
		pull.setOnHeaderUpdatingListener(new PullToRefresh.OnUpdatingListener() {

			@Override
			public void onHeaderUpdating(PullToRefresh puller) {
				list_oneCount.clear();
				adapter.notifyDataSetChanged();
				currentPage = 1;
				requestRecommendRelationshipStatistics(currentPage);

			}

			@Override
			public void onFooterUpdating(PullToRefresh puller) {
				// With currentPage 3 and pageTotle 3, 4 > 3, so no request is made and only the
				// footer is closed.
				if ((currentPage + 1) > pageTotle) {
					Toast.makeText(context, "已经是最后一页", Toast.LENGTH_SHORT)
							.show();
					pull.setFooterUpdatingComplete();
					return;
				} else {
					currentPage++;
					requestRecommendRelationshipStatistics(currentPage);
				}

			}
		});

		// Starts the first load from the header side; the list is still empty at creation.
		pull.headerUpdating(false);

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				pull.finshRefresh();
				adapter.notifyDataSetChanged();
			} else if (msg.what == 2) {
				pull.finshRefresh();
				// Undoes the footer's increment so the next pull-up asks for the same page again;
				// page 1 is never lowered.
				if (currentPage > 1) {
					currentPage--;
				}
				Toast.makeText(context, "解析过程出错!", Toast.LENGTH_SHORT).show();
			} else if (msg.what == 3) {
				pull.finshRefresh();
				if (currentPage > 1) {
					currentPage--;
				}
				Toast.makeText(context, "服务器通讯出错!", Toast.LENGTH_SHORT).show();
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 获取平台推荐人列表
	 * 
	 * @param pageIndex
	 */
	private void requestRecommendRelationshipStatistics(int pageIndex) {
		try {
			FetchDataHelper.post(HttpRequestUrl.getRecomandedRelationshipList(),
					HttpRequestBody.requestRecomandedRelationshipList(
							pageIndex, 1), new DataFetcherRunnable.IFetchCallback() {
						@Override
						public void errorMessage(int resultCode, String data) {
							handler.sendEmptyMessage(3);
						}

						@Override
						public void fetchSuccess(String content) {
							try {
								JSONObject jsonObject = new JSONObject(content);
								// The payload must arrive as an encrypted string under data; any
								// other type is reported as a parse failure (message 2).
								if (jsonObject.get("data") instanceof String) {
									String decryptData = JSONReadUtils
											.JsonEnncryptToString(jsonObject);
									JSONObject json_decryptData = new JSONObject(
											decryptData);
									JSONArray userInfo_array = json_decryptData
											.getJSONArray("userInfo");
									// Read before the loop, so a missing totalPage fails with
									// message 2 before any row is appended; a bad field inside the
									// loop leaves that page's earlier rows in the list.
									pageTotle = json_decryptData
											.getInt("totalPage");
									for (int i = 0; i < userInfo_array.length(); i++) {
										OneCountEntity oneCount = new OneCountEntity();
										oneCount.setIconUrl(userInfo_array
												.getJSONObject(i).getString(
														"iconUrl"));
										oneCount.setNickName(userInfo_array
												.getJSONObject(i).getString(
														"nickName"));
										oneCount.setMemberNo(userInfo_array
												.getJSONObject(i).getString(
														"memberNo"));
										oneCount.setSignature(userInfo_array
												.getJSONObject(i).getString(
														"signature"));
										list_oneCount.add(oneCount);
									}
									handler.sendEmptyMessage(1);
								} else {
									handler.sendEmptyMessage(2);
								}

							} catch (JSONException e) {
								handler.sendEmptyMessage(2);
								e.printStackTrace();
							}

						}
					});
		} catch (JSONException e) {
			// Reached only when building the request body throws, before anything is posted.
			e.printStackTrace();
		}
	}

}
