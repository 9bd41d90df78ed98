/*
 * Shows a paged, pull-to-refresh list of the friends who hold the card passed in by the intent's
 * "card_id" and "card_type" extras. Pull-down resets to page 1 and marks the next result as a
 * replacement, while pull-up asks for the next page only when the last batch reported more. Each
 * request posts its parsed PossessFriend batch, or a failure code, to the main-thread handler. The
 * handler ends the pull animation, closes the loading view and merges the batch into the shared
 * friends list behind the adapter.
 */
package com.zalnetia.weile.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.PossessFriendListAdapter;
import com.zalnetia.weile.entity.PossessFriend;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpCallbacks;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.utils.CardPackRequestUtil;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.MyGsonUitl;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.view.LoadDataView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardPack_PossessFriends extends BaseActivity{
	PullToRefreshListView pullListView;
	PossessFriendListAdapter friendAdapter;
	private ArrayList<PossessFriend> friends;
	/**
	 * Set by the handler from the last non-empty batch; pull-up requests a new page only while it
	 * is true.
	 */
	private boolean hasNextPage;
	/**
	 * 1-based page number sent with each request; pull-down resets it to 1 and the handler
	 * advances it only after a batch that reports another page.
	 */
	private int page = 1;
	/**
	 * Set by pull-down so that the next non-empty batch clears the old entries before it is added;
	 * the handler clears the flag once it has done so.
	 */
	private boolean isRefreshing = false;
	private LoadDataView loadView;
	private String cardId;
	private int cardType;
	/**
	 * Message codes the response callbacks post to the handler, separating a parsed batch from a
	 * failed load.
	 */
	private final int loadSuccessWhat = 601;
	private final int loadFailWhat = 602;
	
	private void initViews(){
		((TextView)findViewById(R.id.title_text)).setText("好友持有");
		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		cardId = getIntent().getStringExtra("card_id");
		cardType = getIntent().getIntExtra("card_type", 0);
		loadView = (LoadDataView)findViewById(R.id.loadView);
		friends = new ArrayList<>();
		pullListView = (PullToRefreshListView) findViewById(R.id.listview);
		// The adapter is built on the same friends instance that the handler later clears and
		// fills, so notifyDataSetChanged is enough to show new rows.
		friendAdapter = new PossessFriendListAdapter(this, friends);
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				isRefreshing = true;
				requestFriends();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (hasNextPage) {
					requestFriends();
				} else {
					MyToast.showToast(CardPack_PossessFriends.this, "已经是最后一页了");
					// Code 1111 matches no case in the handler, but handleMessage calls
					// onRefreshComplete before its switch, so this short delayed message only ends
					// the pull-up animation.
					handler.sendEmptyMessageDelayed(1111, 20);
				}
			}
		});
		pullListView.setAdapter(friendAdapter);
	}
	
	private void requestFriends() {
		// Shown for every request and closed by the handler with Success or Fail.
		loadView.show();
		try {
			HttpClient.request(ServiceUrl.getHoldCardFriendUrl(),
					ApiRequestBuilder.buildCardPageRequest(cardType,
							cardId, page),
					new HttpCallbacks.ResponseCallback() {
						@Override
						public void onSuccess(String response) {
							try {
								JSONObject jo = new JSONObject(response);
								// Only a string-valued "data" field is read: JSONReadUtils turns
								// it into JSON text, whose "users" array is mapped one element at
								// a time to PossessFriend with Gson.
								if(jo.get("data") instanceof String){
									String data = JSONReadUtils.JsonEnncryptToString(jo);
									LogUitl.SystemOut("获取持卡好友返回"+data);
									JSONArray jsonArray = new JSONObject(data)
									.getJSONArray("users");
									ArrayList<PossessFriend> lists = new ArrayList<>();
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject friendJson = jsonArray.getJSONObject(i);
										PossessFriend friend = MyGsonUitl.fromJson(friendJson.toString(), PossessFriend.class);
										lists.add(friend);
									}
									Message msg = new Message();
									msg.what = loadSuccessWhat;
									msg.obj = lists;
									handler.sendMessage(msg);
								}
							} catch (Exception e) {
								e.printStackTrace();
								handler.sendEmptyMessage(loadFailWhat);
							}
						}

						@Override
						public void onFailure(int code, String msg) {
							handler.sendEmptyMessage(loadFailWhat);
							LogUitl.SystemOut("获取持卡好友返回失败"+msg);
						}
					});
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs before the switch, so every message, including the unmatched 1111, stops the
			// pull-to-refresh indicator.
			pullListView.onRefreshComplete();
			switch (msg.what) {
			case loadSuccessWhat:
				ArrayList<PossessFriend> frs = (ArrayList<PossessFriend>) msg.obj;
				loadView.closed(LoadDataView.LoadResponse.Success);
				if(frs!=null && frs.size()>0){
					// Passes the batch and 20 to measureHasNextPage; when it reports more, page is
					// advanced so the next pull-up fetches the following page.
					hasNextPage = CardPackRequestUtil.measureHasNextPage(frs, 20);
					if (hasNextPage)
						page += 1;
					if(isRefreshing){
						friends.clear();
						isRefreshing = false;
					}
					friends.addAll(frs);
					friendAdapter.notifyDataSetChanged();
				}else{
					// An empty or null batch adds no rows; instead a centred grey text view is set
					// as the list's empty view.
					TextView textView = new TextView(CardPack_PossessFriends.this);
					textView.setGravity(Gravity.CENTER);
					textView.setText("当前未有好友持有");
					textView.setTextColor(getResources().getColor(R.color.gray));
					textView.setTextSize(18);
					pullListView.setEmptyView(textView);
				}
				break;
			case loadFailWhat:
				Toast.makeText(CardPack_PossessFriends.this, "加载失败", Toast.LENGTH_SHORT).show();
				loadView.closed(LoadDataView.LoadResponse.Fail);
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cardpack_possess_friend);
		initViews();
		// Puts the list into its refreshing state, which in this library calls
		// onPullDownToRefresh, so the first page loads without a user pull.
		pullListView.setRefreshing(false);
	}
}
