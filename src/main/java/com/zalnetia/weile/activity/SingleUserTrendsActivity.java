/*
 * Shows one user's trend list, built from the user's domain id, name and head image passed in the
 * launching intent and a SingleUserTrendsAdapter over the list view and the comment panel. The
 * send button checks the typed comment and posts it against the trend or comment held as the
 * comment panel's tag, and the reply goes to SendCommentResponseHandler. The list reloads by reset
 * then request when the registered receiver gets a broadcast, and when a started screen returns a
 * matching result code. initViews must run before bindListeners, and the receiver registered in
 * onCreate is unregistered in onDestroy.
 */
package com.zalnetia.weile.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.SingleUserTrendsAdapter;
import com.zalnetia.weile.adapter.SingleUserTrendsAdapter.ViewHolder;
import com.zalnetia.weile.net.ApiUrls;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.JsonBuilder;
import com.zalnetia.weile.entity.FriendsTrendCommentEntity;
import com.zalnetia.weile.entity.FriendsTrendEntity;
import com.zalnetia.weile.system.UserConfig;
import com.zalnetia.weile.utils.StringUtils;
import com.zalnetia.weile.view.ExpressionView;
import com.zalnetia.weile.view.SingleUserTrendsListView;

import org.json.JSONException;

public class SingleUserTrendsActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Package-private so the update receiver can reset it and request again; null until initViews
	 * runs.
	 */
	SingleUserTrendsAdapter trendsController;
	private SingleUserTrendsListView trendsListView;
	private Button addTrendButton;
	private ImageButton backButton;
	/**
	 * Its tag holds the FriendsTrendEntity or FriendsTrendCommentEntity that a comment is aimed
	 * at, and the back key hides it before the screen can close.
	 */
	RelativeLayout commentPanel;
	private ImageButton showExpressionButton;
	private ImageButton hideExpressionButton;
	private ExpressionView expressionView;
	EditText commentEditText;
	Button sendButton;
	private String userDomainId;
	private String userName;
	private String userHeadImage;
	private String userId;
	private TextView nameText;
	private SingleUserTrendsActivity$UpdateTrendsReceiver updateTrendsReceiver;

	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_user_trends);

		// All three extras are required; when any is missing a toast is shown and onCreate returns
		// with no views bound and no receiver registered.
		userDomainId = getIntent().getStringExtra("userDomain_id");
		userName = getIntent().getStringExtra("user_name");
		userHeadImage = getIntent().getStringExtra("user_headimage");
		if (userDomainId == null || userName == null || userHeadImage == null) {
			Toast.makeText(context, "数据错误", 200).show();
			return;
		}
		// The user id is the text before the first '@', e.g. "abc@host" gives "abc"; it is
		// compared with the logged-in id to decide whether the add button stays visible.
		userId = userDomainId.substring(0, userDomainId.indexOf('@'));
		initViews();

		bindListeners();

		// 注册广播以便更新列表数据
		updateTrendsReceiver = new SingleUserTrendsActivity$UpdateTrendsReceiver(this);
		// Reloads the list whenever this action is broadcast while the activity is alive.
		IntentFilter mFilter = new IntentFilter("com.zalnetia.weile.UpdateTrendsList");
		registerReceiver(updateTrendsReceiver, mFilter);
	}

	private void initViews() {
		addTrendButton = (Button) findViewById(R.id.button_add_trend);
		// 如果不是自己的，就隐藏按钮
		if (userId == null || !userId.equals(UserConfig.getUserId())) {
			addTrendButton.setVisibility(View.GONE);
		}
		backButton = (ImageButton) findViewById(R.id.back_btn);
		commentPanel = (RelativeLayout) findViewById(R.id.comment_panel);
		showExpressionButton = (ImageButton) findViewById(R.id.show_expression_btn);
		hideExpressionButton = (ImageButton) findViewById(R.id.hide_expression_btn);
		expressionView = (ExpressionView) findViewById(R.id.expression_view);
		sendButton = (Button) findViewById(R.id.send_btn);
		commentEditText = (EditText) findViewById(R.id.comment_edt);
		nameText = (TextView) findViewById(R.id.name);

		expressionView.setEditText(commentEditText);
		nameText.setText(userName);

		trendsListView = (SingleUserTrendsListView) findViewById(R.id.trends_list);
		// A transparent selector, so tapped rows show no highlight.
		trendsListView.setSelector(new ColorDrawable(0));
		// The adapter receives the same commentPanel whose tag onClick reads when sending.
		trendsController = new SingleUserTrendsAdapter(context,
				trendsListView, commentPanel, userId);
		trendsListView.setHeadMes(userName, userHeadImage);
		trendsController.request();
	}

	/**
	 * Request codes for the compose and detail screens; onActivityResult checks the result code
	 * against these same values.
	 */
	private final int addTrendCode = 1;
	private final int trendDetailCode = 2;

	public void bindListeners() {
		addTrendButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		showExpressionButton.setOnClickListener(this);
		hideExpressionButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		trendsListView.setOnItemClickListener(this);
	}

	Handler handler = new CommentResultHandler(this);

	/**
	 * Uses the focused view's window token to hide the soft keyboard, and does nothing when no
	 * view has focus.
	 */
	final void hideSoftKeyboard() {
		if (this.getCurrentFocus() != null) {
			if (getCurrentFocus() != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(this.getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.show_expression_btn:
			// The keyboard is hidden first so it and the expression panel are not both shown; the
			// two toggle buttons swap visibility.
			hideSoftKeyboard();
			hideExpressionButton.setVisibility(View.VISIBLE);
			showExpressionButton.setVisibility(View.GONE);
			expressionView.setVisibility(View.VISIBLE);
			break;
		case R.id.hide_expression_btn:
			hideSoftKeyboard();
			hideExpressionButton.setVisibility(View.GONE);
			showExpressionButton.setVisibility(View.VISIBLE);
			expressionView.setVisibility(View.GONE);
			break;
		case R.id.send_btn:
			String commentString = commentEditText.getText().toString();
			// The button is disabled while checking, and each rejected case below re-enables it
			// before returning.
			sendButton.setClickable(false);
			// Checks run in order: invalid characters, blank after trimming, then more than 140
			// characters, so a 141-character comment passes the first two and is refused by the
			// third.
			if (!StringUtils.isValidString(commentString)) {
				Toast.makeText(context, "评论内容不能含非法字符", 200).show();
				sendButton.setClickable(true);
				return;
			}
			if (commentString == null || commentString.trim().equals("")) {
				Toast.makeText(context, "评论内容不能为空", 200).show();
				sendButton.setClickable(true);
				return;
			}
			Object tag = commentPanel.getTag();
			if (commentString.length() > 140) {
				Toast.makeText(context, "评论或回复内容不能超过140字符", 200).show();
				sendButton.setClickable(true);
				return;
			}
			// The tag's type picks the id sent: a trend supplies getTid, a comment supplies
			// getTraceId, and for any other tag no request is made.
			if (tag instanceof FriendsTrendEntity) {
				FriendsTrendEntity fte = (FriendsTrendEntity) tag;
				long tid = Long.valueOf(fte.getTid());
				sendComment(tid, commentString);
			} else if (tag instanceof FriendsTrendCommentEntity) {
				FriendsTrendCommentEntity ftce = (FriendsTrendCommentEntity) tag;
				long tid = Long.valueOf(ftce.getTraceId());
				sendComment(tid, commentString);
			}
			break;
		case R.id.button_add_trend:
			startActivityForResult(new Intent(this, FriendCircle_Find_Trend_MyTrend__SendTrend.class), addTrendCode);
			break;
		default:
			break;
		}

	}

	/**
	 * Posts the JSON built from the id and text to the comment URL, with the reply handled by
	 * SendCommentResponseHandler; if building the JSON throws, the error is only printed and
	 * nothing is sent.
	 */
	private void sendComment(long tid, String content) {
		try {
			HttpClient.request(ApiUrls.sendCommentUrl(),
					JsonBuilder.commentParams(tid, content),
					new SendCommentResponseHandler(this));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 1 or 2 from any started screen clears the list and loads it again.
		if (resultCode == addTrendCode || resultCode == trendDetailCode) {
			trendsController.reset();
			trendsController.request();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the comment panel is visible, back only hides it, and returning true keeps the
		// activity open.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& commentPanel != null
				&& commentPanel.getVisibility() == View.VISIBLE) {
			commentPanel.setVisibility(View.GONE);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// 数据错误时未注册广播
		if (updateTrendsReceiver != null) {
			unregisterReceiver(updateTrendsReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long l) {
		// Rows whose view has no ViewHolder tag are ignored; other rows open the detail screen
		// with the clicked item as a FriendsTrendEntity parcelable, using trendDetailCode.
		ViewHolder holder = (ViewHolder) view.getTag();
		if (holder != null) {
			Intent intent = new Intent(context, DetailSingleTrend.class);
			Bundle bundle = new Bundle();
			bundle.putParcelable("com.yidinghuo.friendtrendentity",
					(FriendsTrendEntity) parent.getItemAtPosition(index));
			intent.putExtras(bundle);
			startActivityForResult(intent, trendDetailCode);
		}
	}
}
