/*
 * Shows one friend-circle post with its comments and lets the user comment on it, reply to a
 * comment, copy a comment, or open a report or delete menu. initViews reads the post from the
 * launching Intent, and setupListeners builds the list header and the TrendDetailAdapter from it.
 * A send click checks the text and picks a plain comment or a reply from the tag on commentBar,
 * then posts it through replyToComment. On success the new comment is appended to the post's local
 * comment list and the adapter is refreshed, so the screen is not reloaded from the server. Any
 * change sets commentChanged, and leaving then returns result 2 to the caller.
 */
package com.zalnetia.weile.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.FriendsTrendCommentAdapter.ViewHolder;
import com.zalnetia.weile.adapter.TrendDetailAdapter;
import com.zalnetia.weile.entity.BaseMessageEntity;
import com.zalnetia.weile.entity.FriendsTrendCommentEntity;
import com.zalnetia.weile.entity.FriendsTrendEntity;
import com.zalnetia.weile.net.ApiParams;
import com.zalnetia.weile.net.ApiUrls;
import com.zalnetia.weile.net.HttpHelper;
import com.zalnetia.weile.system.AccountInfo;
import com.zalnetia.weile.utils.Constants;
import com.zalnetia.weile.utils.DateUtil;
import com.zalnetia.weile.utils.EmojiParser;
import com.zalnetia.weile.utils.StringUtils;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.view.DetailSingleTrendListView;
import com.zalnetia.weile.view.ExpressionView;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailSingleTrend extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemLongClickListener,
		PopupWindow.OnDismissListener {
	
	Context context = this;
	/**
	 * Message codes for the handler; it has cases only for 0 to 3, so codes such as msgDelete and
	 * msgSendFailed just lead to resetInputState.
	 */
	private final int msgInit = 4;
	private final int msgRefresh = 5;
	private final int msgLoadMore = 6;
	private final int msgDelete = 7;
	private final int msgReply = 8;
	private final int msgCopy = 9;
	private final int msgLike = 10;
	private final int msgSendFailed = 11;

	/** ui */
	private ImageButton backButton;// 返回按钮
	private ImageButton moreButton;// 其他操作按钮
	/** trendlistview 表情键盘相关 */
	private RelativeLayout commentBar;
	private ImageButton emojiButton;
	private ImageButton keyboardButton;
	private ExpressionView expressionView;
	private EditText commentEditText;
	private Button sendButton;
	DetailSingleTrendListView trendListView;

	/** data */
	String trendContent;// 动态内容
	PopupWindow popupWindow;
	String commentContent;// 要添加的评论内容
	long trendId;
	boolean commentChanged;
	boolean isOwner;

	FriendsTrendEntity trend;// 动态
	/**
	 * Target of the comment being sent: the FriendsTrendCommentEntity taken from commentBar's tag
	 * when replying, or null for a plain comment on the post.
	 */
	Object replyTarget;
	TrendDetailAdapter trendAdapter;
	
	private long traceId;// 回复目标评论的 traceId

	/**
	 * The first argument is the server id the text is attached to: a comment's traceId for a
	 * reply, or trendId for a plain comment. Message 1 means success, 2 means a non-success
	 * status, and 3 means the reply JSON could not be read.
	 */
	private void replyToComment(long traceId, String content) {
		try {
			// Content and target are captured when the request is sent and written back on
			// success. This way addCommentLocally builds the entry from what was actually sent,
			// even if the fields changed while the request was in flight.
			final String sentContent = content;
			final Object sentTarget = replyTarget;
			JSONObject jsonObj = ApiParams
					.comment(traceId, content);
			HttpHelper.post(ApiUrls
					.commentUrl(), jsonObj, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, JSONObject jo) {
					try {
						String status = jo
								.getString(BaseMessageEntity.FIELD_STATUS);
						if (status.equals(Constants.SUCCESS)) {
							handler.sendEmptyMessage(1);
							commentChanged = true;
							commentContent = sentContent;
							replyTarget = sentTarget;
							addCommentLocally();// 成功回复，直接更改界面
						} else {
							handler.sendEmptyMessage(2);
						}
					} catch (JSONException e) {
						handler.sendEmptyMessage(3);
					}
				}
			});

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fire-and-forget post: the default JsonHttpResponseHandler ignores the reply, so the caller
	 * learns nothing about success.
	 */
	private void sendTrendText(String targetId, String text) {
		try {
			HttpHelper.post(ApiUrls.trendTextUrl(),
					ApiParams.trendText(targetId, text),
					new JsonHttpResponseHandler());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Each case only shows a toast, and every message ends with resetInputState. Success
			// (1) therefore resets the input twice, which is harmless because the reset only
			// clears fields.
			switch (msg.what) {
			case 0:
				Toast.makeText(context, "加载完成", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				resetInputState();
				Toast.makeText(context, "回复成功", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(context, "回复失败", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(context, "回复失败", Toast.LENGTH_SHORT).show();
				break;
			}
			resetInputState();
		}
	};

	private void showKeyboard(EditText et) {
		InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		m.showSoftInput(et, 0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_single_trend_detail);
		initViews();
		setupListeners(); // 添加监听

	}

	private void initViews() {
		trendListView = (DetailSingleTrendListView) findViewById(R.id.lv_single_trend_detail);
		backButton = (ImageButton) findViewById(R.id.btn_back);
		moreButton = (ImageButton) findViewById(R.id.btn_more);
		// The post must be in the Intent under this key. Its tid must be numeric, because
		// Long.valueOf throws on any other text.
		trend = getIntent().getParcelableExtra("com.yidinghuo.friendtrendentity");
		trendId = Long.valueOf(trend.getTid());
		trendContent = trend.getContent();
		String memberNo = trend.getMemberNo();
		// isOwner changes the more-menu button: owners see "删除", and others get the report action.
		if (memberNo != null && memberNo.equals(AccountInfo.getMemberNo())) {
			// 说明是自己发出的动态
			isOwner = true;
		}
		/** 评论栏 */
		emojiButton = (ImageButton) findViewById(R.id.ibtn_emoji);
		keyboardButton = (ImageButton) findViewById(R.id.ibtn_keyboard);
		expressionView = (ExpressionView) findViewById(R.id.viewpager);
		commentEditText = (EditText) findViewById(R.id.et_reply);
		sendButton = (Button) findViewById(R.id.btn_send);
		commentBar = (RelativeLayout) findViewById(R.id.ll_send_bar);
		/** 绑定输入栏 */
		expressionView.setEditText(commentEditText);
	}

	private void setupListeners() {
		backButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);
		emojiButton.setOnClickListener(this);
		keyboardButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		// A transparent selector hides the list's pressed highlight on rows.
		trendListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		trendListView.initHead(trend, commentBar);// 初始化头部
		trendListView.setOnItemLongClickListener(this);// 监听器
		trendAdapter = new TrendDetailAdapter(context,
				trendListView, trend, commentBar);// 初始化适配器
		// dataChanged starts false; addCommentLocally sets it to true before reloading, after a
		// local comment is added.
		trendAdapter.setDataChanged(false);
		trendAdapter.refresh();
	}

	private void hideKeyboard() {
		if (getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if (getCurrentFocus() != null)
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	final void addCommentLocally() {
		// Type 2 is a reply and stores the replied-to member's id, icon and name; type 1 is a
		// plain comment with those fields null. Both use the current user's info and the current
		// date.
		if (replyTarget != null) {
			FriendsTrendCommentEntity receiver = null;
			if (replyTarget instanceof FriendsTrendCommentEntity) {
				receiver = (FriendsTrendCommentEntity) replyTarget;
			}
			
			// Replying to one's own comment only shows a toast and adds nothing. onClick does the
			// same check before sending.
			if(receiver.getFromMemberId().equals(UserInfoManager.getUserInfo().memberId)){
				Toast.makeText(this, "评论不能回复自己哦", 200)
                .show();
			}else{
				trend.getCommentsList().add(
						new FriendsTrendCommentEntity(
								UserInfoManager.getUserInfo().memberId,
								UserInfoManager.getUserInfo().user_image_small_url,
								UserInfoManager.getUserInfo().user_name, DateUtil
										.getDate(), receiver.getFromMemberId(),
								receiver.getFromMemberIcon(), receiver
										.getFromMemberName(), commentContent,
								null, 2));
			}
		} else {
			trend.getCommentsList().add(
					new FriendsTrendCommentEntity(
							UserInfoManager.getUserInfo().memberId,
							UserInfoManager.getUserInfo().user_image_small_url,
							UserInfoManager.getUserInfo().user_name, DateUtil
									.getDate(), null, null, null,
							commentContent, null, 1));
		}
		trendAdapter.setDataChanged(true);
		trendAdapter.reloadComments();
		trendAdapter.refresh();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sets result 2 so the caller can tell that comments changed; super still handles the key
		// and closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && commentChanged) {
			setResult(2);
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showMoreMenu() {
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// The window is dimmed to half opacity while the menu shows; onDismiss restores it to 1.0.
		lp.alpha = 0.5f;
		window.setAttributes(lp);
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(
				R.layout.pop_menu_trend_personal_item, null);
		popupWindow = new PopupWindow(popupView, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		// On older Android releases a PopupWindow closes on an outside touch or the back key only
		// when it has a background, so an empty BitmapDrawable is set.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOnDismissListener(this);
		popupWindow.setAnimationStyle(R.style.MenuAnimationFade);
		popupWindow.showAtLocation(moreButton, Gravity.BOTTOM, 0, 0);
		popupWindow.update();
		Button deleteTrendBtn = (Button) popupView
				.findViewById(R.id.btn_pop_add_friend);
		if (isOwner) {
			deleteTrendBtn.setText("删除");
		}
		deleteTrendBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// For the owner the button only closes the menu. For others it also opens
				// TrendReportActivity with this post's id.
				if (isOwner) {
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
				} else {
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
					Intent intent = new Intent(DetailSingleTrend.this,
							TrendReportActivity.class);
					intent.putExtra(Constants.TREND_ID, trendId);
					startActivity(intent);
				}
			}
		});
		Button cancelBtn = (Button) popupView.findViewById(R.id.btn_pop_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});
	}

	@Override
	public void onDismiss() {
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 1.0F;
		window.setAttributes(lp);
	}

	/** 重置输入栏状态 */
	final void resetInputState() {
		if (commentBar != null) {
			// Clearing the tag makes the next send a plain comment on the post rather than a
			// reply.
			commentBar.setTag(null);// 设置回复目标tag为空
		}
		if (commentEditText != null) {
			commentEditText.setText("");// 清空评论框文字
			commentEditText.setHint("");
		}
		if (sendButton != null) {
			// Undoes the setClickable(false) done at the start of a send, so the button works
			// again after any outcome.
			sendButton.setClickable(true);
		}
		hideKeyboard();
	}

	public void startReply(FriendsTrendCommentEntity data) {
		EditText mEdit = (EditText) commentBar.findViewById(R.id.et_reply);
		// The tag on commentBar carries the reply target from here to the send click, which reads
		// it back with getTag.
		commentBar.setTag(data);
		mEdit.setHint("回复:" + data.getFromMemberName());
		mEdit.requestFocus();
		showKeyboard(mEdit);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			if (commentChanged) {
				setResult(2);
			}
			finish();
			break;
		case R.id.btn_more:
			showMoreMenu();
			break;
		case R.id.ibtn_emoji:
			expressionView.setVisibility(View.VISIBLE);
			emojiButton.setVisibility(View.GONE);
			keyboardButton.setVisibility(View.VISIBLE);
			break;
		case R.id.ibtn_keyboard:
			expressionView.setVisibility(View.GONE);
			emojiButton.setVisibility(View.VISIBLE);
			keyboardButton.setVisibility(View.GONE);
			break;
		case R.id.btn_send:
			// Disabled first to block a double send. Each path below ends in resetInputState,
			// which enables it again.
			sendButton.setClickable(false);
			commentContent = commentEditText.getText().toString();
			boolean isValidString = StringUtils.isValidString(commentContent);
			boolean includeEmoji = EmojiParser.getInstance(context)
					.inCludeEmoji(commentContent);
			// Checks run in order: valid characters, no emoji, non-empty, at most 140 characters.
			// For example, 141 characters are rejected and 140 are sent.
			if (!isValidString || includeEmoji) {
				Toast.makeText(this, "评论内容不能含非法字符", 200).show();
				resetInputState();
				break;
			}
			if (commentContent != null && commentContent.length() > 0) {
				if (commentContent.length() > 140) {
					Toast.makeText(this, "评论或回复内容不能超过140字符",
							200).show();
					resetInputState();
					break;
				}
				/** 判断是回复还是只是评论 */
				replyTarget = commentBar.getTag();
				if (replyTarget != null) {
					FriendsTrendCommentEntity targetComment = null;
					if (replyTarget instanceof FriendsTrendCommentEntity){
						targetComment = (FriendsTrendCommentEntity) replyTarget;
						if(targetComment.getFromMemberId().equals(UserInfoManager.getUserInfo().memberId)){
							Toast.makeText(this, "评论不能回复自己哦", 200)
					                .show();
						}else{
							try {
								// 回复
								traceId = Long.valueOf(targetComment.getTraceId());
								replyToComment(traceId, commentContent);
							} catch (Exception e) {
								e.printStackTrace();
								handler.sendEmptyMessage(msgSendFailed);
							}
						}
					}
				} else {
					// 评论
					replyToComment(trendId, commentContent);
				}
				// Runs right after the request is sent, so the input clears at once. The server's
				// answer arrives later through the handler.
				resetInputState();
			} else {
				Toast.makeText(this, "评论内容不能为空", 200).show();
				resetInputState();
			}
			break;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View v, int arg2,
			long arg3) {
		// Only comment rows carry a ViewHolder tag; other rows, such as the header, give null and
		// open no dialog.
		ViewHolder holder = (ViewHolder) v
				.getTag();
		// 是否是评论布局
		if (holder != null) {
			final FriendsTrendCommentEntity commentData = holder.comment;
			// 弹出对话框
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setItems(new String[] { "回复", "复制文本" },
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							switch (which) {
							case 0:
								// 点击回复
								if (commentBar.getTag() != commentData) {
									startReply(commentData);
								}
								break;
							case 1:
								// 点击复制文本
								CopyListener onCopyListener = new CopyListener(
										commentData);
								onCopyListener.copy();
								break;
							}
						}
					});
			builder.create().show();
			return false;
		}
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * 删除动态
	 */
	final void deleteTrend(String trendId) {
		JSONObject jsonObj = null;
		try {
			jsonObj = ApiParams
					.deleteTrend(trendId);
			HttpHelper.post(ApiUrls
					.deleteTrendUrl(), jsonObj, new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, JSONObject jo) {
					try {
						String status = jo
								.getString(BaseMessageEntity.FIELD_STATUS);
						// A successful delete sends msgDelete. The handler has no case for it, so
						// the only effect on screen is resetInputState.
						if (status.equals(Constants.SUCCESS)) {
							handler.sendEmptyMessage(msgDelete);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies the comment's text to the clipboard through the older android.text.ClipboardManager,
	 * then shows a toast.
	 */
	class CopyListener {
		private FriendsTrendCommentEntity comment;

		public CopyListener(FriendsTrendCommentEntity comment) {
			this.comment = comment;
		}

		@SuppressWarnings("deprecation")
		public void copy() {
			ClipboardManager cmb = (ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			cmb.setText(comment.getCommentText());
			Toast.makeText(context, "已复制到剪切板", 200).show();
		}
	}

}
