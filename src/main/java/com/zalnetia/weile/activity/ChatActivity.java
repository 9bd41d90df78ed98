/*
 * Shows a one-to-one chat with the user whose id and name come in the launching intent, and sends
 * typed text, camera or gallery images, and held-button voice recordings. onCreate registers two
 * broadcast receivers, clears the unread count stored for that user, binds the views and opens an
 * XMPP chat only if the shared connection is up. onResume reloads the stored messages into a new
 * list adapter and marks this user as the current chat partner; onPause and onDestroy clear that
 * mark, and onDestroy also unregisters the receivers and closes the databases. Text and image
 * paths are handed to SendMsgTask, while the bottom panel switches between text, emoji and voice
 * areas by changing visibility.
 */
package com.zalnetia.weile.activity;

import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.ChatMsgViewAdapter;
import com.zalnetia.weile.adapter.ExpressionAdapter;
import com.zalnetia.weile.application.WeiLeApplication;
import com.zalnetia.weile.db.ChatDataStore;
import com.zalnetia.weile.entity.ChatMsgEntity;
import com.zalnetia.weile.service.IMConnectService;
import com.zalnetia.weile.utils.ChatVoiceUtil;
import com.zalnetia.weile.utils.ImageUtil;
import com.zalnetia.weile.utils.ImageZoomState;
import com.zalnetia.weile.utils.SimpleImageZoomListener;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.utils.VoiceUtil;
import com.zalnetia.weile.utils.XmppConnectionManager;
import com.zalnetia.weile.utils.system.ScreenUtil;
import com.zalnetia.weile.utils.system.TelephoneUtil;
import com.zalnetia.weile.view.DragListView;
import com.zalnetia.weile.view.ExpressionView;
import com.zalnetia.weile.view.ImageZoomView;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.Chat;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ChatActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
	/**
	 * Opened again for userId on each onResume and closed in onDestroy.
	 */
	public ChatDataStore chatDb;
	/**
	 * Read from the "user_id" extra; when it is null, onCreate skips initViews and only shows an
	 * error toast.
	 */
	String userId;
	private String userName;
	/**
	 * 界面更新广播接收器
	 */
	private ChatMsgReceiver msgReceiver;
	/**
	 * Receives the NetWorkSwitch broadcast from onCreate until onDestroy unregisters it.
	 */
	private NetWorkReceiver netWorkReceiver;
	/**
	 * 表情适配器
	 */
	private ExpressionAdapter expressionAdapter;
	/**
	 * 表情控件
	 */
	ExpressionView expressionView;
	private GridView expressionGrid;
	private VoiceUtil voiceUtil;
	Button sendButton;
	private Button voiceButton;
	/**
	 * Records voice while the speech button is held down; see onTouch.
	 */
	private ChatVoiceUtil chatVoiceUtil;

	/**
	 * xmpp连接对象
	 */
	private XMPPConnection xmppConnection;
	/**
	 * Null when the connection was down in onCreate, and the send button then refuses text.
	 */
	Chat chatSession;

	private Context context;
	private ImageButton backButton, textModeButton, voiceModeButton, friendDetailButton;
	ImageButton emojiButton;

	EditText inputEditText;
	/**
	 * 聊天内容的listview
	 */
	DragListView chatListView;
	/**
	 * 消息列表数据db
	 */
	public ChatDataStore msgListDb;
	ChatMsgViewAdapter chatAdapter;
	/**
	 * Replaced on every onResume by the messages read from chatDb.
	 */
	List<ChatMsgEntity> chatMessages = new ArrayList<ChatMsgEntity>();
	private TextView titleView;
	ProgressBar progressBar;
	/**
	 * Set by startSendImage and again after a picked or captured image has been written to the
	 * cache.
	 */
	boolean sendingImage = false;
	boolean imageSent = false;
	private LinearLayout voiceLayout, expressionLayout;
	private RelativeLayout textLayout;
	boolean unusedFlag = false;
	View recordView;
	boolean sendingFlag = false;
	/**
	 * 0 while the emoji panel is closed and 1 after the emoji button opened it; reset to 0 when
	 * the button or Back closes the panel.
	 */
	private int emojiState = 0;
	/**
	 * 大图显示
	 */
	FrameLayout zoomLayout;
	private ImageZoomView imageZoomView;
	private ImageZoomState zoomState;
	private SimpleImageZoomListener zoomListener;

	/**
	 * 屏幕宽度
	 */
	int screenWidth;

	/**
	 * Must run after setContentView and after screenWidth and userName are set, since the title
	 * and the speech button size read them.
	 */
	@SuppressWarnings("deprecation")
	private void initViews() {
		recordView = findViewById(R.id.rl_voice_record_show);

		titleView = (TextView) findViewById(R.id.ChatTitle);
		titleView.setText(userName);
		// 文本聊天布局
		textLayout = (RelativeLayout) findViewById(R.id.chat_bottom_rl);
		// 语音聊天布局
		voiceLayout = (LinearLayout) findViewById(R.id.chat_bottom_speech_area);

		chatListView = (DragListView) findViewById(R.id.ChatList);

		expressionLayout = (LinearLayout) findViewById(R.id.exppressionlayout);
		expressionGrid = (GridView) findViewById(R.id.gridView);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		// 发送消息按钮
		sendButton = (Button) findViewById(R.id.SendMsgButton);
		sendButton.setOnClickListener(this);

		backButton = (ImageButton) findViewById(R.id.backBtn);
		backButton.setOnClickListener(this);

		voiceButton = (Button) findViewById(R.id.chat_bottom_speech);
		voiceButton.setOnTouchListener(this);
		// The speech button is as wide as the screen less dip2px(60) and as tall as dip2px(60);
		// with a 1080 px screen and dip2px(60) returning 180, it is 900 by 180 px.
		LinearLayout.LayoutParams voiceButtonParams = new LinearLayout.LayoutParams(
				screenWidth - ScreenUtil.dip2px(60), ScreenUtil.dip2px(60));
		voiceButtonParams.setMargins(0, 0, 0, 5);
		voiceButton.setLayoutParams(voiceButtonParams);

		friendDetailButton = (ImageButton) findViewById(R.id.friend_detail);
		friendDetailButton.setOnClickListener(this);

		textModeButton = (ImageButton) findViewById(R.id.chat_bottom_voice);
		textModeButton.setOnClickListener(this);
		voiceModeButton = (ImageButton) findViewById(R.id.chat_bottom_keyboard);
		voiceModeButton.setOnClickListener(this);

		emojiButton = (ImageButton) findViewById(R.id.chat_bottom_emoji);
		emojiButton.setOnClickListener(this);
		inputEditText = (EditText) findViewById(R.id.ChatInputText);

		expressionView = (ExpressionView) findViewById(R.id.motion);
		expressionView.setEditText(inputEditText);
		expressionView.setVisibility(View.GONE);
		inputEditText.setOnClickListener(this);

		// 表情显示刚开始为
		expressionAdapter = new ExpressionAdapter(this, this, expressionLayout, expressionView);
		expressionGrid.setAdapter(expressionAdapter);
		expressionLayout.setVisibility(View.GONE);

		zoomLayout = (FrameLayout) findViewById(R.id.zoomSection);
		zoomLayout.setVisibility(View.GONE);
		// The listener and the view get the same zoomState in showZoomImage, so touch gestures
		// change the state the view draws from.
		zoomState = new ImageZoomState();
		zoomListener = new SimpleImageZoomListener();
		zoomListener.setZoomState(zoomState);
		imageZoomView = (ImageZoomView) findViewById(R.id.zoomImage);

		// onTouch depends on this object, which exists only when userId was present in onCreate.
		chatVoiceUtil = new ChatVoiceUtil(this);
		chatVoiceUtil.setOnVoiceListener(new VoiceListener(this));

	}

	/**
	 * 获取聊天记录内容,初始化聊天记录
	 */
	private void initChatList() {
		// Called from each onResume with the freshly loaded list, then scrolled to the last row so
		// the newest message shows.
		chatAdapter = new ChatMsgViewAdapter(this, this, chatMessages, userId);
		chatListView.setAdapter(chatAdapter);
		chatListView.setSelection(chatListView.getCount() - 1);
	}

	/**
	 * 隐藏键盘
	 */
	private void hideKeyboard() {
		// Acts only when some view has focus with an attached window, because the keyboard is
		// hidden through that window token.
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
			InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			m.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 弹出文本输入框
	 */
	private void showKeyboard() {
		// Used after inputEditText.requestFocus, so the soft keyboard opens on the input field.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(inputEditText, 0);
	}

	/**
	 * 隐藏语音聊天布局,显示文本布局
	 */
	private void switchToTextMode() {
		// Hides expressionView but leaves expressionLayout alone, so the emoji case in onClick
		// keeps its own choice of panel visibility.
		textModeButton.setVisibility(View.VISIBLE);
		voiceModeButton.setVisibility(View.GONE);

		textLayout.setVisibility(View.VISIBLE);
		voiceLayout.setVisibility(View.GONE);

		emojiButton.setVisibility(View.VISIBLE);
		expressionView.setVisibility(View.GONE);

	}

	private void requestLocation() {
		// Skipped without a network; otherwise the application sends location results to
		// LocationListener.
		if (TelephoneUtil.isNetworkAvailable(this)) {
			((WeiLeApplication) ChatActivity.this.getApplication()).requestLocation(2000L, 200.0F,
					new LocationListener(this));
		}
	}

	/**
	 * 显示大图
	 * 
	 * @param bitmap
	 */
	public void showZoomImage(Bitmap bitmap) {
		// Shows the bitmap over the chat; Back in onKeyDown hides zoomLayout again. The same
		// zoomState is reused for every image.
		zoomLayout.setVisibility(View.VISIBLE);
		imageZoomView.setImage(bitmap);
		imageZoomView.setImageZoomState(zoomState);
		imageZoomView.setOnTouchListener(zoomListener);

		imageZoomView.setOnClickListener(new ZoomClickListener(this));
	}

	/**
	 * 摄像头拍图片
	 */
	public void openCamera() {
		try {
			// The camera writes to camera_temp.jpg in the image cache; request code 0 tells
			// onActivityResult to decode that file.
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(XmppConnectionManager.getImageCachePath(), "camera_temp.jpg")));
			startActivityForResult(intent, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 打开相册
	 */
	public void openGallery() {
		// Request code 1 marks the result as a gallery pick in onActivityResult.
		Intent loadAlbum = new Intent();
		loadAlbum.setType("image/*");
		loadAlbum.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(loadAlbum, 1);
	}

	/**
	 * 开始发送图片
	 */
	public void startSendImage() {
		// Sets both sending flags, closes the emoji panel, shows the progress bar and asks for a
		// location.
		sendingImage = true;
		sendingFlag = true;
		emojiButton.setVisibility(View.VISIBLE);
		expressionLayout.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		requestLocation();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 0 is a camera capture read from camera_temp.jpg; code 1 is a gallery pick read
		// through the content resolver.
		if (requestCode == 0) {
			Bitmap photo = null;
			// Any result other than RESULT_CANCELED is treated as a capture.
			if (resultCode != RESULT_CANCELED) {
				BitmapFactory.Options option = new BitmapFactory.Options();
				// Asks the decoder to subsample the capture, so a smaller bitmap is decoded than
				// the full-size photo.
				option.inSampleSize = 5;
				option.inPurgeable = true;
				option.inInputShareable = true;
				Bitmap stream = BitmapFactory.decodeFile(
						XmppConnectionManager.getImageCachePath() + "/camera_temp.jpg", option);
				try {
					// Each image is saved under a new cache name, and that path is what
					// SendMsgTask receives.
					String path = XmppConnectionManager.getImageCachePath() + "/"
							+ XmppConnectionManager.getImageCacheName();
					FileOutputStream out = new FileOutputStream(path);
					if (stream != null) {
						// The scaled copy goes into photo and the decoded source is recycled at
						// once, since only photo is written.
						photo = ImageUtil.compressImageSize(stream, 480, 300);
						stream.recycle();
					}

					BufferedOutputStream buffOut = new BufferedOutputStream(out);
					if (photo != null) {
						// Camera images are saved as JPEG at quality 100; gallery images below are
						// saved as PNG.
						photo.compress(Bitmap.CompressFormat.JPEG, 100, buffOut);
						buffOut.flush();
						buffOut.close();
						sendingImage = true;
						imageSent = true;
						// The temporary capture is deleted only after the scaled copy has been
						// written and closed.
						File delFile = new File(XmppConnectionManager.getImageCachePath() + "/camera_temp.jpg");
						if (delFile.exists())
							delFile.delete();
						emojiButton.setVisibility(View.VISIBLE);
						expressionLayout.setVisibility(View.GONE);
						new SendMsgTask(this).execute(new String[] { path });
					} else {
						// Reached when decoding or scaling gave no bitmap; nothing is sent.
						Toast.makeText(ChatActivity.this, "图片获取失败", Toast.LENGTH_LONG).show();
					}
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(ChatActivity.this, "图片保存失败", Toast.LENGTH_LONG).show();
				}
			}
		} else if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				// Resolves the picked Uri to a file path through the Media.DATA column, which is
				// needed for the size check and the rotation read.
				Uri originalUri = data.getData();
				// 以下是关键，主要摄像头拍照和打开本地图库都会调用onActivityResult函数，拿到的图片源是不一样的，需要详细区分
				ContentResolver conResolver = getContentResolver();
				try {
					Cursor cur = conResolver.query(originalUri, null, null, null, null);
					int column_index;
					String path;
					try {
						// The cursor is closed in finally even when the row or column is missing;
						// any such failure falls through to the save-failure toast.
						cur.moveToFirst();
						column_index = cur.getColumnIndex(Media.DATA);
						path = cur.getString(column_index);
					} finally {
						cur.close();
					}
					File file = new File(path);
					// Reads the rotation recorded for the file so the bitmap can be turned upright
					// before saving.
					int degree = ImageUtil.readPictureDegree(file.getAbsolutePath());
					Bitmap stream;
					InputStream in = conResolver.openInputStream(originalUri);
					try {
						// Files over 200 * 1024 = 204800 bytes are decoded with subsampling; a 150
						// KB file is decoded at full size.
						if (file.length() > 200 * 1024) {
							BitmapFactory.Options option = new BitmapFactory.Options();
							option.inSampleSize = 5;
							stream = BitmapFactory.decodeStream(in, null, option);
						} else {
							stream = BitmapFactory.decodeStream(in, null, null);
						}
					} finally {
						if (in != null)
							in.close();
					}
					// Rotation runs only for a nonzero angle, so an upright image keeps the
					// decoded bitmap.
					if (degree != 0)
						stream = ImageUtil.rotaingImageView(degree, stream);
					String path_save = XmppConnectionManager.getImageCachePath() + "/"
							+ XmppConnectionManager.getImageCacheName();
					FileOutputStream out = new FileOutputStream(path_save);

					Bitmap photo;
					if (stream != null) {
						photo = ImageUtil.compressImageSize(stream, 480, 300);
						stream.recycle();
					} else
						photo = null;
					BufferedOutputStream buffOut = new BufferedOutputStream(out);
					if (photo != null) {
						photo.compress(Bitmap.CompressFormat.PNG, 100, buffOut);
						buffOut.flush();
						buffOut.close();
						sendingImage = true;
						imageSent = true;
						emojiButton.setVisibility(View.VISIBLE);
						expressionLayout.setVisibility(View.GONE);
						new SendMsgTask(this).execute(new String[] { path_save });

					} else {
						Toast.makeText(ChatActivity.this, "图片获取失败", Toast.LENGTH_LONG).show();
					}
					out.close();
				} catch (Exception e) {
					// Any exception on the gallery path, including a failed query or stream, ends
					// with the save-failure toast and no send.
					Toast.makeText(ChatActivity.this, "图片保存失败", Toast.LENGTH_LONG).show();
				}

			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.SendMsgButton:
			String backMsg = inputEditText.getText().toString();
			expressionLayout.setVisibility(View.GONE);
			expressionView.setVisibility(View.GONE);

			// Rejects both empty and blank input; "   " trims to "" and gets the empty-message
			// toast.
			if (TextUtils.isEmpty(backMsg) || backMsg.trim().equals("")) {
				Toast.makeText(context, "不能发送空消息", Toast.LENGTH_SHORT).show();
				return;
			}
			// Text goes out only while the shared connection reports connected and a chat session
			// exists.
			if (!XmppConnectionManager.getInstance().isConnect() || chatSession == null) {
				Toast.makeText(context, "连接错误,消息发送失败", Toast.LENGTH_SHORT).show();
				return;
			}
			new SendMsgTask(this).execute(new String[] { backMsg });
			break;
		case R.id.backBtn:
			hideKeyboard();
			finish();
			break;
		case R.id.chat_bottom_emoji:
			// The first press opens the emoji panel and hides the keyboard.
			if (emojiState == 0) {
				emojiState = 1;
				emojiButton.setVisibility(View.GONE);
				expressionLayout.setVisibility(View.VISIBLE);
				hideKeyboard();
			} else {
				// switchToTextMode hides expressionView, so a second press normally finds it GONE,
				// closes the panel and resets emojiState to 0.
				if (expressionView.getVisibility() == View.GONE) {
					expressionLayout.setVisibility(View.GONE);
					emojiState = 0;
				} else {
					expressionLayout.setVisibility(View.VISIBLE);
				}
				hideKeyboard();
			}
			// Runs last and sets the emoji button visible again, so hiding it above does not last.
			switchToTextMode();
			break;
		case R.id.chat_bottom_keyboard:
			// Returns from voice mode to text input with the emoji panel closed, then focuses the
			// field and opens the keyboard.
			textModeButton.setVisibility(View.VISIBLE);
			voiceModeButton.setVisibility(View.GONE);

			textLayout.setVisibility(View.VISIBLE);
			voiceLayout.setVisibility(View.GONE);

			emojiButton.setVisibility(View.VISIBLE);
			expressionLayout.setVisibility(View.GONE);
			expressionView.setVisibility(View.GONE);

			hideKeyboard();
			if (inputEditText != null) {
				inputEditText.requestFocus();
				showKeyboard();
			}
			break;
		case R.id.chat_bottom_voice:
			// Shows the hold-to-talk area in place of the text input and closes the emoji panel.
			textModeButton.setVisibility(View.GONE);
			voiceModeButton.setVisibility(View.VISIBLE);

			textLayout.setVisibility(View.GONE);
			voiceLayout.setVisibility(View.VISIBLE);

			emojiButton.setVisibility(View.VISIBLE);
			expressionLayout.setVisibility(View.GONE);
			expressionView.setVisibility(View.GONE);

			break;
		case R.id.ChatInputText:
			// Tapping the input field closes the emoji panel so it does not sit beside the
			// keyboard.
			expressionLayout.setVisibility(View.GONE);
			emojiButton.setVisibility(View.VISIBLE);
			expressionView.setVisibility(View.GONE);
			break;
		// 点进好友详细资料
		case R.id.friend_detail:
			// Opens the friend's details with this chat's userId and the addFriendInfo flag set to
			// true.
			Intent intent = new Intent(this, FriendDetail.class);
			intent.putExtra("userDomain_id", userId);
			intent.putExtra("addFriendInfo", true);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, as Android only accepts window features before content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chat);
		// Measured before initViews, which sizes the speech button from it.
		screenWidth = ScreenUtil.getScreenWidth(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		context = ChatActivity.this;
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();
		// Both receivers are registered before any other setup, and onDestroy unregisters both
		// without checking for null.
		msgReceiver = new ChatMsgReceiver(this);
		IntentFilter intentFilter = new IntentFilter("com.zalnetia.weile.UpdateChattingMsg");
		registerReceiver(msgReceiver, intentFilter);

		netWorkReceiver = new NetWorkReceiver(this);
		IntentFilter netIntent = new IntentFilter("com.zalnetia.weile.NetWorkSwitch");
		registerReceiver(netWorkReceiver, netIntent);

		userName = getIntent().getStringExtra("user_name");
		userId = getIntent().getStringExtra("user_id");
		if (userId != null) {
			// 消息聊天列表数据
			msgListDb = XmppConnectionManager.creatMsgList();

			// Subtracts this user's new messages from the total unread count and clamps at zero; a
			// total of 7 with 3 from this user leaves 4, and a total of 2 with 3 leaves 0.
			if (msgListDb.containsUser(userId)) {
				UserInfoManager.getUserInfo().noReadMsg_num = UserInfoManager.getUserInfo().noReadMsg_num
						- UserInfoManager.getUserNewMsgNum(userId);
				if (UserInfoManager.getUserInfo().noReadMsg_num <= 0) {
					UserInfoManager.getUserInfo().noReadMsg_num = 0;
				}
				UserInfoManager.removeUserMsg(userId);
				msgListDb.setNoReadNum(userId, 0);
			}
			initViews();
		} else {
			Toast.makeText(context, "数据异常,请重试!", Toast.LENGTH_SHORT).show();
		}
		// The session is created with userId as the participant only while connected; otherwise
		// chatSession stays null.
		xmppConnection = XmppConnectionManager.getInstance().getConnection();
		if (xmppConnection.isConnected())
			chatSession = xmppConnection.getChatManager().createChat(userId, null);
	}

	@Override
	protected void onDestroy() {
		// Resets the unread count again, so messages stored while the chat was open are not
		// counted as unread.
		UserInfoManager.getUserInfo().ischatting = false;
		if (userId != null)
			msgListDb.setNoReadNum(userId, 0);
		chatSession = null;
		unregisterReceiver(msgReceiver);
		unregisterReceiver(netWorkReceiver);
		if (chatDb != null)
			chatDb.close();
		if (msgListDb != null)
			msgListDb.close();
		if (voiceUtil != null) {
			// Stops any recording held by voiceUtil before the adapter is released and the
			// activity is torn down.
			voiceUtil.stopRecord();
		}
		if (chatAdapter != null) {
			chatAdapter.release();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first restores a hidden emoji button, then closes the zoomed image, then the emoji
		// panel; only when none of these applies does the default handling run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (emojiButton.getVisibility() == View.GONE) {
				expressionLayout.setVisibility(View.GONE);
				expressionView.setVisibility(View.GONE);
				emojiButton.setVisibility(View.VISIBLE);
				// Returns without calling super, so Back here only closes the emoji input and
				// leaves the activity open.
				return false;
			}
			if (zoomLayout.getVisibility() == View.VISIBLE) {
				zoomLayout.setVisibility(View.GONE);
			} else if (expressionLayout.getVisibility() == View.VISIBLE) {
				emojiState = 0;
				expressionLayout.setVisibility(View.GONE);
				hideKeyboard();
			} else
				return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	@Override
	protected void onPause() {
		// The chatting flag is true only between onResume and onPause.
		UserInfoManager.getUserInfo().ischatting = false;
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Messages are read again on each resume, so messages stored while paused appear.
		chatDb = XmppConnectionManager.creatChatDB(userId);
		chatMessages = chatDb.getMessages(userId);
		initChatList();

		UserInfoManager.getUserInfo().current_chatUser = userId;
		UserInfoManager.getUserInfo().ischatting = true;

		// The messaging service is started on every resume.
		Intent msgService = new Intent(this, IMConnectService.class);
		context.startService(msgService);
		super.onResume();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Pressing the speech button shows the record indicator and starts recording; an
		// IOException hides the indicator again.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			recordView.setVisibility(View.VISIBLE);
			try { chatVoiceUtil.startRecord(); } catch (java.io.IOException e) { recordView.setVisibility(View.GONE); }
		} else if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL) {
			// Lifting the finger or a cancelled gesture both stop the recording.
			chatVoiceUtil.stopRecord();
		}
		// Returns false, so the touch is not consumed here.
		return false;
	}
}
