/*
 * Shows a list of friend trends with an inline comment bar, lets the user post a new trend, and
 * opens a single trend's detail screen on tap. onCreate stores the context and inflates the
 * layout. initViews then builds the adapter and fires its first request, and only after that does
 * bindListeners attach the click handlers. The comment bar's tag decides which trend a typed
 * comment goes to, and sendComment posts it through ApiClient with TrendCommentCallback. A result
 * code of 1 from another screen clears the adapter and requests again.
 */
package com.zalnetia.weile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.FriendsTrendAdapter;
import com.zalnetia.weile.adapter.FriendsTrendAdapter.ViewHolder;
import com.zalnetia.weile.entity.FriendsTrendCommentEntity;
import com.zalnetia.weile.entity.FriendsTrendEntity;
import com.zalnetia.weile.net.ApiClient;
import com.zalnetia.weile.net.ApiUrls;
import com.zalnetia.weile.net.JsonBuilder;
import com.zalnetia.weile.view.ExpressionView;
import com.zalnetia.weile.view.FriendsTrendsListView;

import org.json.JSONException;

/**
 * 好友动态列表界面
 */
public class MyTrendsListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * 发布好友动态的请求码
	 */
	private final int requestCode = 1;
	/**
	 * 发布好友动态按钮
	 */
	private Button addTrendButton;
	/**
	 * 返回按钮
	 */
	private ImageButton closeButton;
	/**
	 * 评论框
	 */
	RelativeLayout commentBar;
	/**
	 * 表情按钮
	 */
	private ImageButton expressionButton;
	/**
	 * 表情面板
	 */
	private ExpressionView expressionView;
	/**
	 * 评论内容
	 */
	EditText commentEdit;
	/**
	 * 发送按钮
	 */
	private Button sendButton;
	/**
	 * 好友动态列表视图
	 */
	private FriendsTrendsListView trendsListView;
	/**
	 * 好友动态控制器
	 */
	FriendsTrendAdapter trendsController;
	/**
	 *上下文
	 */
	Context context;
	/**
	 * 发送评论
	 * @param friendTrendId 动态ID
	 * @param content 评论内容
	 */
	private void sendComment(long friendTrendId, String content) {
		// Building the JSON body can throw JSONException; it is only printed, so no request is
		// sent and the user sees no message.
		try {
			ApiClient.post(ApiUrls.trendCommentUrl(), JsonBuilder.trendComment(friendTrendId, content), new TrendCommentCallback(this));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 处理回调
	 */
	Handler handler = new TrendsListHandler(this);
	/**
	 * 初始化视图组件
	 */
	private void initViews() {
		addTrendButton = (Button) findViewById(R.id.btn_add_trend);
		closeButton = (ImageButton) findViewById(R.id.ib_back);
		commentBar = (RelativeLayout) findViewById(R.id.trend_details_comment_rl_comment_bar);
		expressionButton = (ImageButton) findViewById(R.id.trend_details_comment_ib_expression);
		expressionView = (ExpressionView) findViewById(R.id.trend_details_comment_ev_expression_view);
		sendButton = (Button) findViewById(R.id.trend_details_comment_b_send);
		commentEdit = (EditText) findViewById(R.id.trend_details_comment_et_comment);
		expressionView.setEditText(commentEdit);
		trendsListView = (FriendsTrendsListView) findViewById(R.id.lv_trends);
		// Uses context, so onCreate must set context before calling initViews, or the adapter is
		// built with null.
		trendsController = new FriendsTrendAdapter(context, trendsListView, commentBar);
		trendsController.request();
	}
	/**
	 * 绑定点击事件
	 */
	public void bindListeners() {
		addTrendButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		expressionButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		trendsListView.setOnItemClickListener(this);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode is checked, so any request that ends with result code 1 resets the
		// adapter and loads again.
		if (resultCode == 1) {
			trendsController.reset();
			trendsController.request();
		}			
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 返回键的触发事件
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add_trend:
			Intent intent = new Intent(MyTrendsListActivity.this,FriendCircle_Find_Trend_MyTrend__SendTrend.class);
			startActivityForResult(intent, requestCode);
			break;
		case R.id.ib_back:
			this.finish();
			break;
		case R.id.trend_details_comment_ib_expression:
			// isShown is true only when the panel and all its ancestors are visible, so a panel
			// hidden by a parent counts as hidden and this press makes it VISIBLE.
			if (expressionView != null && expressionView.isShown()) {
				expressionView.setVisibility(View.GONE);
			} else {
				expressionView.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.trend_details_comment_b_send:
			String comment = commentEdit.getText().toString();
			// Whitespace-only text such as "   " trims to empty and is rejected with a toast.
			if (comment == null || comment.trim().equals("")) {
				Toast.makeText(context, "评论内容不能为空", 200).show();
			} else {
				Object object = commentBar.getTag();
				// The limit uses the untrimmed length in UTF-16 units, so 201 characters including
				// spaces are rejected and exactly 200 pass.
				if(comment.length()>200){
					Toast.makeText(context, "评论或回复内容不能超过200字符", 200).show();
				}else{
					// The bar's tag picks the target: a trend uses its tid and a comment uses its
					// trace id; any other tag, including null, sends nothing and shows no message.
					if (object instanceof FriendsTrendEntity) {
						sendComment(Long.valueOf(((FriendsTrendEntity) object).getTid()).longValue(), comment);
					} else if (object instanceof FriendsTrendCommentEntity) {
						sendComment(Long.valueOf(((FriendsTrendCommentEntity) object).getTraceId()).longValue(), comment);
					}
				}
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.my_trends_list);
		initViews();
		bindListeners();
	}
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,long arg3) {
		// Rows whose view carries no ViewHolder tag are ignored.
		ViewHolder holder = (ViewHolder) view.getTag();
		if(holder != null){
			Intent mIntent = new Intent(context,DetailSingleTrend.class);
			Bundle bundle = new Bundle();
			// The item at the tapped position is cast to FriendsTrendEntity and passed as a
			// Parcelable under this key, and the detail screen has to read it with the same
			// string.
			bundle.putParcelable("com.yidinghuo.friendtrendentity",(FriendsTrendEntity) adapter.getItemAtPosition(position));
			mIntent.putExtras(bundle);
			context.startActivity(mIntent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
