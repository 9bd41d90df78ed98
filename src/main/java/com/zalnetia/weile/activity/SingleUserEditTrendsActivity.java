/*
 * Shows one user's trend list with a comment panel, an expression picker and a send button.
 * Sending checks the text, posts it for the trend or comment stored as the panel's tag, and on
 * success reloads the adapter through the Handler. The list is also reloaded when a child activity
 * returns result 1 or 2, and when the UpdateTrendsList broadcast arrives. The receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.zalnetia.weile.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.SingleUserEditTrendsAdapter.ViewHolder;
import com.zalnetia.weile.adapter.SingleUserEditTrendsAdapter;
import com.zalnetia.weile.entity.FriendsTrendCommentEntity;
import com.zalnetia.weile.entity.FriendsTrendEntity;
import com.zalnetia.weile.net.ApiParams;
import com.zalnetia.weile.net.ApiUrls;
import com.zalnetia.weile.net.HttpRequester;
import com.zalnetia.weile.net.ResponseInfo;
import com.zalnetia.weile.net.ResponseInfoCallBack;
import com.zalnetia.weile.utils.StringUtils;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.view.ExpressionView;
import com.zalnetia.weile.view.SingleUserEditTrendsListView;

import org.json.JSONException;

public class SingleUserEditTrendsActivity extends BaseActivity implements OnClickListener, OnItemClickListener {

	/** 上下文 */
    Context context;

	private SingleUserEditTrendsListView trendsListView;

	SingleUserEditTrendsAdapter trendsAdapter;

	private ImageButton backButton;

	/** 评论布局 */
	RelativeLayout commentPanel;

	/** 打开表情按钮 */
	private ImageButton openPanelButton;

	private ExpressionView expressionView;

	EditText commentEdit;

	Button sendButton;

	/** 当前用户名 */
	private TextView userNameText;

	/** 关闭表情按钮 */
	private ImageButton closeExpressionButton;

	private SingleUserEditTrendsActivity.UpdateTrendsReceiver updateReceiver;

	/** 更新列表 */
	Handler handler=new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Code 1 drops the adapter's data and requests it again; code 2 only redraws with the
			// current data.
			case codeOne:
				trendsAdapter.reset();
				trendsAdapter.request();
				
				break;
			case codeTwo:
				trendsAdapter.notifyDataSetChanged();
				break;
			}
		};
	};
	
	/**
	 * Instance constants used as the Handler's case labels; they work there because they are final
	 * with constant values.
	 */
	private final int codeOne=1;
	private final int codeTwo=2;
	
	/**
	 * 发表评论
	 */
	private void sendComment(long tid,String content) {

		try {
			// 调用评论方法
			HttpRequester.post(ApiUrls.getCommentTrendUrl(), ApiParams.commentTrend(tid, content), new ResponseInfoCallBack(){

				@Override
				public void onSuccess(ResponseInfo responseInfo) {
					commentPanel.setVisibility(View.GONE);
					sendButton.setClickable(true);

					// 清空评论编辑框文本
					commentEdit.setText("");
					
					handler.sendEmptyMessage(codeOne);
				}
				
				
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}

			
	}
	private void initViews() {
		// 返回
		backButton = (ImageButton) this.findViewById(R.id.back_button);
		// 评论布局
		commentPanel = (RelativeLayout) this.findViewById(R.id.comment_panel);
		// 打开表情
		openPanelButton = (ImageButton) this.findViewById(R.id.open_comment_panel_button);
		closeExpressionButton =(ImageButton) this.findViewById(R.id.close_expression_button);
		// 表情列表
		expressionView = (ExpressionView) this.findViewById(R.id.expression_view);
		// 发送
		sendButton = (Button) this.findViewById(R.id.send_button);
		// 写评论edittext
		commentEdit = (EditText) this.findViewById(R.id.comment_edit);
		// 昵称 
		userNameText = (TextView) this.findViewById(R.id.username);

		// Chosen expressions are written into the comment box.
		expressionView.setEditText(commentEdit);

		// Shows the logged-in user's name only when one is stored.
		if (UserInfoManager.getUserInfo().user_name != null) {
			userNameText.setText(UserInfoManager.getUserInfo().user_name);
		}
		// 列表
		trendsListView = (SingleUserEditTrendsListView) this.findViewById(R.id.y_listview);

		// A transparent selector removes the list's press highlight.
		trendsListView.setSelector(new ColorDrawable(0));

		
		// The adapter is given the comment panel; the send handler reads the panel's tag to learn
		// what is being commented on.
		trendsAdapter = new SingleUserEditTrendsAdapter(context, trendsListView, commentPanel);

		trendsListView.setAddTrendListener();
		
		// Starts the first load; later loads go through reset then request.
		trendsAdapter.request();

	}

	/**
	 * 隐藏键盘
	 */
	final void hideKeyboard() {
		View currentFocusView=getCurrentFocus();
		// With no focused view there is no window token and nothing to hide.
		if (currentFocusView != null) {
			if (getCurrentFocus() != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}
	public void bindListeners() {
		backButton.setOnClickListener(this);
		openPanelButton.setOnClickListener(this);
		closeExpressionButton.setOnClickListener(this);
		commentEdit.setOnClickListener(this);
		sendButton.setOnClickListener(this);
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Any request code returning result 1 or 2 reloads the list, including the trend detail
		// opened with request code 2.
		if(resultCode==1||resultCode==2){
			trendsAdapter.reset();
			trendsAdapter.request();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_button:
			finish();
			break;
		// Tapping the text box swaps the expression picker back to the keyboard layout.
		case R.id.comment_edit:
			expressionView.setVisibility(View.GONE);
			closeExpressionButton.setVisibility(View.GONE);
			openPanelButton.setVisibility(View.VISIBLE);
			break;
		case R.id.open_comment_panel_button:
			hideKeyboard();
			expressionView.setVisibility(View.VISIBLE);
			closeExpressionButton.setVisibility(View.VISIBLE);
			openPanelButton.setVisibility(View.GONE);
			break;
		case R.id.close_expression_button:
			hideKeyboard();
			expressionView.setVisibility(View.GONE);
			closeExpressionButton.setVisibility(View.GONE);
			openPanelButton.setVisibility(View.VISIBLE);
			break;
		case R.id.send_button:
			// Send is disabled first to block double taps, and every rejection below turns it back
			// on.
			sendButton.setClickable(false);
			String commentInfo = commentEdit.getText().toString();
			// Checks run in order: invalid characters, blank or whitespace-only text, then length,
			// where 140 characters pass and 141 are rejected.
			if (!StringUtils.isValidString(commentInfo)) {
				Toast.makeText(context, "评论内容不能含非法字符", 200).show();
				sendButton.setClickable(true);
			} else {
				if (commentInfo == null || commentInfo.trim().equals("")) {
					Toast.makeText(context, "评论内容不能为空", 200).show();
					sendButton.setClickable(true);
				} else {
					Object object = commentPanel.getTag();

					if (commentInfo.length() > 140) {
						Toast.makeText(context, "评论或回复内容不能超过140字符", 200).show();
						sendButton.setClickable(true);
					} else {
						// A trend tag sends its tid and a comment tag sends its traceId; any other
						// tag sends nothing.
						if (object instanceof FriendsTrendEntity) {
							sendComment(Long.valueOf(((FriendsTrendEntity) object).getTid()), commentInfo);
						} else if (object instanceof FriendsTrendCommentEntity) {
							sendComment(Long.valueOf(((FriendsTrendCommentEntity) object).getTraceId()), commentInfo);
						}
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
		setContentView(R.layout.activity_single_trends_list);


		initViews();
		bindListeners();
		
		updateReceiver = new UpdateTrendsReceiver();
		// Any broadcast with this action reloads the list through UpdateTrendsReceiver.
		IntentFilter filter = new IntentFilter("com.zalnetia.weile.UpdateTrendsList");
		registerReceiver(updateReceiver, filter);
	}



	@Override
	protected void onDestroy() {
		unregisterReceiver(updateReceiver);
		super.onDestroy();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View trendView, int position, long id) {
		// Items without a ViewHolder tag are ignored; otherwise the trend is passed as a
		// Parcelable to the detail screen.
		ViewHolder trendViewHolder = (ViewHolder) trendView.getTag();
		if (trendViewHolder != null) {
			Intent intent=new Intent(context,DetailSingleTrend.class);
			
			Bundle bundle=new Bundle();
			bundle.putParcelable("com.yidinghuo.friendtrendentity",trendViewHolder.friendsTrend);
			intent.putExtras(bundle);
			
			startActivityForResult(intent, 2);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back closes an open comment panel and is consumed; otherwise normal back handling runs.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && commentPanel.getVisibility() == View.VISIBLE) {
			commentPanel.setVisibility(View.GONE);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * 收到更新广播后刷新动态列表
	 */
	public class UpdateTrendsReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			// The null check skips the reload when the adapter has not been made.
			if (trendsAdapter != null) {
				trendsAdapter.reset();
				trendsAdapter.request();
			}
		}
	}
}
