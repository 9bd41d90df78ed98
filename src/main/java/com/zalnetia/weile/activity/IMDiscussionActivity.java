/*
 * Chat screen for one group conversation, identified by the "discussionId" intent extra. It loads
 * stored history a page at a time and sends text, expression, image, voice and location messages
 * through the shared RongIMClient. After a confirmed send it writes the message to the local chat
 * and message-list stores and appends it to the list. Incoming messages arrive by broadcast, and
 * send outcomes come back through resultHandler, which owns all post-send UI updates. onCreate
 * must run initViews before loadDiscussion, and initImClient before any send. The messages list is
 * shared by the adapter, the history task, the receiver and the handler.
 */
package com.zalnetia.weile.activity;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.ChatMessageAdapter;
import com.zalnetia.weile.adapter.ChatUtilsAdapter;
import com.zalnetia.weile.activity.location.LocationHelper;
import com.zalnetia.weile.activity.location.LocationInfo;
import com.zalnetia.weile.entity.IM_DiscussionMsgItem;
import com.zalnetia.weile.entity.IM_Message;
import com.zalnetia.weile.entity.IM_MessageListItem;
import com.zalnetia.weile.im.storage.ChatRecordChecker;
import com.zalnetia.weile.im.storage.MessageListDb;
import com.zalnetia.weile.im.CachePaths;
import com.zalnetia.weile.im.IMConnectionManager;
import com.zalnetia.weile.im.TextMessageBuilder;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.utils.BitmapUtil;
import com.zalnetia.weile.utils.ChatVoiceUtil;
import com.zalnetia.weile.utils.DateUtil;
import com.zalnetia.weile.utils.ExpressionUtil;
import com.zalnetia.weile.utils.FileUtils;
import com.zalnetia.weile.utils.ImageUploadUtil;
import com.zalnetia.weile.utils.ImageUtil;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.utils.system.ScreenUtil;
import com.zalnetia.weile.utils.system.TelephoneUtil;
import com.zalnetia.weile.view.ExpressionView;
import com.zalnetia.weile.view.photoview.AlbumHelper;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IMDiscussionActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
	int screenWidth;
	private TextView titleText;
	private ImageButton sendButton;
	private Button voiceButton;
	private ImageButton backButton;
	private EditText inputEdit;
	private RongIMClient rongClient;
	/**
	 * Backing list for the adapter. loadDiscussion replaces it with the first queried page before
	 * building the adapter, so every later add or clear on this field changes what the adapter
	 * shows.
	 */
	private List<IM_DiscussionMsgItem> messages = new ArrayList<IM_DiscussionMsgItem>();
	private PullToRefreshListView listView;
	private ChatMessageAdapter adapter;
	private Handler uiHandler = new Handler();
	private DiscussionMsgReceiver messageReceiver;
	private ProgressBar progressBar;
	private LinearLayout utilLayout;
	private GridView utilGrid;
	private ImageButton rightButton,voiceSwitchButton,keyboardSwitchButton;
	private ImageButton  typeSwitchButton;
	private ExpressionView expressionView;
	private View voiceLayout;
	private ChatUtilsAdapter utilAdapter;
	private RelativeLayout voiceContainer,sendContainer,frameContainer;
	private ImageButton faceButton;
	private ChatVoiceUtil voiceUtil;
	/**
	 * One-based history page number. The pull-down listener increments it before each load, so the
	 * first older page fetched is page 2.
	 */
	private int pageIndex=1;
	private final int pageSize=10;
	/**
	 * Message codes understood by resultHandler. Each one except pendingWhat ends the loading
	 * dialog.
	 */
	private final int msgSentWhat=501,networkErrorWhat=504,sendTooFastWhat=505;
	private final int pendingWhat=502,imageFailWhat=503;
	/**
	 * Time of the last confirmed send. It is set only in the msgSentWhat branch, so failed or
	 * throttled sends do not restart the throttle window.
	 */
	private long lastSendTime;
	private String discussionId;
	/**
	 * Built in a field initializer while the activity is constructed, so it is bound to the main
	 * looper. Send callbacks and the upload thread post here so that view changes run on the UI
	 * thread.
	 */
	private Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case msgSentWhat:
				dismissLoadDialog();
				lastSendTime = DateUtil.getCurrentDate();
				sendButton.setEnabled(true);
				// Clearing the input also fires inputWatcher, which swaps the send button back to
				// the voice switch.
				inputEdit.setText("");
				IM_DiscussionMsgItem item = (IM_DiscussionMsgItem) msg.obj;
				messages.add(item);
				adapter.notifyDataSetChanged();
				// Jumps to the newest row, which is the item just appended.
				listView.getRefreshableView().setSelection(listView.getRefreshableView().getCount() - 1);
				break;
			case imageFailWhat:
				dismissLoadDialog();
				MyToast.showToast(IMDiscussionActivity.this, "图片加载失败");
				break;
			case pendingWhat:
				break;
			case networkErrorWhat:
				dismissLoadDialog();
				MyToast.showToast(IMDiscussionActivity.this, "网络异常");
				sendButton.setEnabled(true);
				break;
			case sendTooFastWhat:
				dismissLoadDialog();
				MyToast.showToast(IMDiscussionActivity.this, "您发送的太快了,请稍后重试");
				sendButton.setEnabled(true);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Shows the send button while the input holds at least one character, and the voice switch
	 * while it is empty.
	 */
	private TextWatcher inputWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String content = s.toString();
			if (content != null && content.length() > 0) {
				sendButton.setVisibility(View.VISIBLE);
				voiceSwitchButton.setVisibility(View.GONE);
			} else {
				sendButton.setVisibility(View.GONE);
				voiceSwitchButton.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Sends the built TextMessage to the GROUP conversation keyed by discussionId. The item code
	 * is passed as extra data with a "code:" prefix. Only a successful send is stored locally, and
	 * only then is the message shown. An error posts networkErrorWhat, which re-enables the send
	 * button.
	 */
	private void sendDiscussionMessage(final IM_Message item, final TextMessage message,
			final String messageType, final String pushContent,String localImage) {
		final String localPath=localImage;
		rongClient.sendMessage(Conversation.ConversationType.GROUP, discussionId, message, pushContent, "code:" + item.getCode(),
				new RongIMClient.SendMessageCallback() {

					public void saveSentMessage(Integer messageId) {
						LogUitl.SystemOut("发送讨论组消息成功");
						// The stored copy is rebuilt from the item's JSON. When that JSON is
						// empty, nothing is saved and no result message is posted.
						String json = item.getJson();
						if (!TextUtils.isEmpty(json)) {
							try {
								JSONObject object = new JSONObject(json);
								IM_DiscussionMsgItem imItem = new IM_DiscussionMsgItem(object);
								// image and voice messages keep the local file path in the stored content
								if(!TextUtils.isEmpty(localPath)&&(messageType.equals("3")||messageType.equals("4"))){
									// The content is itself a JSON string. Its "msg" value (the
									// base64 voice data or the encoded image thumbnail) is
									// replaced with the local file path, so the saved record
									// points at the file on disk instead.
									JSONObject js=new JSONObject(imItem.getContent());
									js.put("msg", localPath);
									imItem.setContent(js.toString());
								}
								// The save result is only logged. A failed save still shows the
								// message and counts as sent.
								boolean result = ChatRecordChecker.saveMessage(imItem);
								LogUitl.SystemOut("保存到讨论组聊天数据库 "+(result?"成功":"失败"));
								// the group's row: filed under the group, the sender named by the member's own name
								object.put("sourceFromId", discussionId);
								// Requires body.content to exist in the JSON. If it is absent, the
								// JSONException goes to the catch below, which reports
								// networkErrorWhat even though the server already accepted the
								// message.
								object.getJSONObject("body").getJSONObject("content").put("requestMemberName", UserInfoManager.getUserInfo().user_name);
								// messageType must be a decimal string; "3", for example, becomes
								// 3. The row is stored with zero for both count arguments.
								boolean result2=MessageListDb.addCount(new IM_MessageListItem(object, 0, Integer.parseInt(messageType)), 0);
								LogUitl.SystemOut("保存到消息列表数据库 "+(result2?"成功":"失败"));
								// Broadcasts the message-list update action so any registered
								// receiver can reload its rows.
								sendBroadcast(new Intent("com.zalnetia.weile.UpdateMessageList"));
								// Passes the stored item as msg.obj. The msgSentWhat branch casts
								// it back and appends it.
								resultHandler.sendMessage(resultHandler.obtainMessage(msgSentWhat, imItem));
							} catch (Exception e) {
								e.printStackTrace();
								resultHandler.sendEmptyMessage(networkErrorWhat);
							}
						}
					}

					@Override
					public void onSuccess(Object messageId) {
						saveSentMessage((Integer) messageId);
					}

					@Override
					public void onError(Integer arg0, RongIMClient.ErrorCode arg1) {
						resultHandler.sendEmptyMessage(networkErrorWhat);
					}
				});
	}

	/**
	 * Wraps one path in a list so camera shots use the same upload path as album picks.
	 */
	private void sendImageFile(final String filePath) {
		List<String> list = new ArrayList<String>();
		list.add(filePath);
		uploadImages(list);
	}

	private void sendTextMessage(final String text, final String messageType) {
		sendTypedMessage(text, messageType,null);
	}

	/**
	 * A null image URL means the message carries only its content string.
	 */
	private void sendTypedMessage(final String text, final String messageType,String localImage) {
		buildAndSendMessage(text, null, messageType,localImage);
	}

	
	/**
	 * Fills an IM_Message with the time, sender member id, target discussion, fixed code, type and
	 * content. The image URL is set only when it is non-empty. The push text is the user name
	 * followed by the content for type "1", or by a bracketed label for types "2" to "5"; for any
	 * other type it stays null.
	 */
	private void buildAndSendMessage(String content, String imageUrl, final String messageType,String localImage) {
		final IM_Message item = new IM_Message();
		item.setTime("" + DateUtil.getCurrentDate());
		item.setSourceFromId(UserInfoManager.getUserInfo().memberId);
		item.setSourceToId(discussionId);
		item.setCode("30110001");
		item.setMessageType(messageType);
		item.setMsg(content);
		if (!TextUtils.isEmpty(imageUrl)) {
			item.setImgUrl(imageUrl);
		}
		TextMessage message = TextMessageBuilder.buildTextMessage(item, discussionId);
		String pushContent = null;
		if (messageType == "1") {
			pushContent = UserInfoManager.getUserInfo().user_name + ":" + content;
		} else if (messageType == "2") {
			pushContent = UserInfoManager.getUserInfo().user_name + ":[表情]";
		} else if (messageType == "3") {
			pushContent = UserInfoManager.getUserInfo().user_name + ":[图片]";
		} else if (messageType == "4") {
			pushContent = UserInfoManager.getUserInfo().user_name + ":[语音]";
		} else if (messageType == "5") {
			pushContent = UserInfoManager.getUserInfo().user_name + ":[位置]";
		}

		// When disconnected, nothing is sent and networkErrorWhat is posted, which re-enables the
		// send button.
		if (IMConnectionManager.isConnected()) {
			// Images skip the two-second throttle, so the several uploads of an album batch can
			// each send as soon as they finish.
			if (messageType == "3") {
				sendDiscussionMessage(item, message, messageType, pushContent,localImage);
			} else {
				if (canSendNow()) {
					sendDiscussionMessage(item, message, messageType, pushContent,localImage);
				} else {
					resultHandler.sendEmptyMessage(sendTooFastWhat);
				}
			}
		} else {
			resultHandler.sendEmptyMessage(networkErrorWhat);
		}

	}

	/**
	 * Runs on a new thread. For each path it writes an image to a cache path obtained for this
	 * discussion, then uploads that file with a session-only request under the name "image" plus
	 * the index plus ".png". A successful upload sends a type "3" message carrying the server file
	 * path and an encoded 180x180 thumbnail.
	 */
	private void uploadImages(final List<String> imagePaths) {
		showLoadDialog("正在发送图片..");
		new Thread(new Runnable() {

			@Override
			public void run() {
				for (int i = 0; i < imagePaths.size(); i++) {
					try {
						final String localPath = CachePaths.imageCachePath(discussionId);
						ImageUtil.getImageData4String(imagePaths.get(i), localPath, 0);
						final File file = new File(localPath);
						final int index = i;
						ImageUploadUtil.uploadImage(ServiceUrl.getMobileUploadPhotoUrl(), file, "image" + i + ".png",
								ApiRequestBuilder.buildSessionOnlyRequest(),
								new ImageUploadUtil.UpLoadImageCallBackListener() {

									@Override
									public void uploadResult(boolean result, String jsonString) {
										if (result) {
											try {
												// The cached file is replaced by the thumbnail. The
												// local path saved with the message therefore refers
												// to the small image, not the uploaded one.
												Bitmap bitmap = ImageUtil.getThumbnailBitmap(localPath, 180, 180);
												File file=new File(localPath);
												if(file.exists()){
													file.delete();
												}
												BitmapUtil.saveBitmap(bitmap, localPath, false);
												// The encoded thumbnail becomes the message content,
												// and the server URL goes in the image URL field.
												String imageUrl=ImageUtil.bitmaptoString(bitmap,1);
												bitmap.recycle();
												JSONObject object = new JSONObject(jsonString);
												String url = object.getJSONObject("data").getString("filePath");
												LogUitl.SystemOut(url);
												buildAndSendMessage(imageUrl, url, "3",localPath);
											} catch (JSONException e) {
												e.printStackTrace();
												resultHandler.sendEmptyMessage(networkErrorWhat);
											}
										} else {
											// Only a failure at the last index reports an error.
											// With three images, a failed index 2 shows a toast,
											// while a failed index 0 or 1 passes silently.
											if (index == imagePaths.size() - 1) {
												resultHandler.sendEmptyMessage(networkErrorWhat);
											}
										}
									}

									@Override
									public void uploadProgress(int progress, float precent) {

									}
								});
					} catch (Exception e) {
						e.printStackTrace();
						// A failure while preparing or starting one upload reports imageFailWhat,
						// and the loop moves on to the next path.
						resultHandler.sendEmptyMessage(imageFailWhat);
					}
				}
				FileUtils.deleteDir();
			}
		}).start();
	}

	/**
	 * Reads the discussion id and records it as the current chat in the shared user info. It loads
	 * the first page and picks the title from discussion_map, falling back to a default label. If
	 * the id is empty, no page is loaded and adapter stays null.
	 */
	private void loadDiscussion() {
		discussionId=getIntent().getStringExtra("discussionId");
		UserInfoManager.getUserInfo().current_chatDiscussion=discussionId;
		if(!TextUtils.isEmpty(discussionId))
		{
			messages=ChatRecordChecker.queryMessages(discussionId, pageSize, pageIndex);
			// A null query result becomes an empty list, so the adapter always gets a list.
			if(messages==null)messages=new ArrayList<IM_DiscussionMsgItem>();
			if(UserInfoManager.getUserInfo().discussion_map.get(discussionId)!=null){
				titleText.setText(UserInfoManager.getUserInfo().discussion_map.get(discussionId).getGroupName());
			}else{
				titleText.setText("讨论组");
			}
			adapter=new ChatMessageAdapter(this, messages, discussionId);
			listView.setAdapter(adapter);
			listView.getRefreshableView().setSelection(listView.getRefreshableView().getCount()-1);
			// A short first page means there is no older history. For example, 7 rows against a
			// page size of 10 turns pull-to-refresh off.
			if(messages.size()<pageSize)listView.setMode(PullToRefreshBase.Mode.DISABLED);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Opening the screen cancels every notification this app has posted.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_main);
		screenWidth = ScreenUtil.getScreenWidth(this);
		((NotificationManager) this.getSystemService(NOTIFICATION_SERVICE)).cancelAll();
		// Views must exist first, because loadDiscussion writes to titleText and listView.
		initViews();
		loadDiscussion();
		initImClient();
		registerMessageReceiver();

	}

	/**
	 * Looks up the views, hides the expression and tools panels, and routes the button clicks to
	 * onClick and the hold-to-talk touches to onTouch. It also wires the voice recorder, the
	 * expression picker and the history pull.
	 */
	private void initViews() {
		voiceLayout = findViewById(R.id.voice_layout);
		titleText = (TextView) findViewById(R.id.to_username);
		sendContainer = (RelativeLayout) findViewById(R.id.ll_fasong);
		frameContainer = (RelativeLayout) findViewById(R.id.framelat);
		voiceContainer = (RelativeLayout) findViewById(R.id.ll_yuyin);
		listView = (PullToRefreshListView) findViewById(R.id.listview);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		sendButton = (ImageButton) findViewById(R.id.btn_send);
		backButton = (ImageButton) findViewById(R.id.btn_back);
		voiceButton = (Button) findViewById(R.id.btn_yuyin);
		voiceSwitchButton = (ImageButton) findViewById(R.id.chatting_voice_btn);
		keyboardSwitchButton = (ImageButton) findViewById(R.id.chatting_keyboard_btn);
		typeSwitchButton = (ImageButton) findViewById(R.id.chatting_type_btn);
		rightButton = (ImageButton) findViewById(R.id.right_btn);
		faceButton=(ImageButton) findViewById(R.id.chatting_face);
		inputEdit = (EditText) findViewById(R.id.et_sendmessage);
		expressionView = (ExpressionView) findViewById(R.id.expression_view);
		utilLayout = (LinearLayout) findViewById(R.id.chat_util_layout);
		utilGrid = (GridView) findViewById(R.id.chat_utils);
		expressionView.setVisibility(View.GONE);
		utilLayout.setVisibility(View.GONE);

		sendButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		voiceSwitchButton.setOnClickListener(this);
		keyboardSwitchButton.setOnClickListener(this);
		typeSwitchButton.setOnClickListener(this);
		inputEdit.setOnClickListener(this);
		faceButton.setOnClickListener(this);
		voiceButton.setOnTouchListener(this);

		utilAdapter = new ChatUtilsAdapter(this, this, utilLayout, expressionView);
		utilGrid.setAdapter(utilAdapter);
		voiceUtil=new ChatVoiceUtil(this);
		voiceUtil.setOnVoiceListener(new ChatVoiceUtil.onVoiceListener() {
			
			@Override
			public void onRcordFinish(String filePath) {
				if(!TextUtils.isEmpty(filePath)){
					voiceLayout.setVisibility(View.GONE);
					try {
						showLoadDialog("正在发送语音");
						sendTypedMessage(ImageUtil.encodeBase64File(filePath),"4",filePath);
					} catch (Exception e) {
						// When encoding or sending throws, the dialog is closed and nothing is
						// reported to the user.
						dismissLoadDialog();
						e.printStackTrace();
					}
				}else{
					voiceLayout.setVisibility(View.GONE);
				}
			}
		});
		inputEdit.addTextChangedListener(inputWatcher);
		expressionView.setOnItemClickListener(new ExpressionView.OnItemClickListener() {

			@Override
			public void itemClick(String expression, int targetChar, int expressionId, ExpressionView.ExpressionType type) {
				// Default expressions are inserted into the input at targetChar. Any other
				// expression type is sent at once as a type "2" message, and the panel closes.
				if (type == ExpressionView.ExpressionType.defaultExpression) {
					// 系统表情

					ExpressionUtil.setText2EditText(ctx, expression, targetChar, inputEdit);
				} else {
					expressionView.setVisibility(View.GONE);
					sendTextMessage(expression, "2");
				}

			}
		});
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Incremented before the task starts because HistoryLoadTask reads pageIndex on
				// its background thread.
				pageIndex++;
				new HistoryLoadTask().execute();
			}
		});
		expressionView.setOnPageChangeListener(new PageChangeListener());
	}

	private void initImClient() {
		// May return null. The send click checks for that before sending text.
		rongClient=IMConnectionManager.getInstance().getRongClient();
	}
	
	// non-image messages may be sent at most once every two seconds
	private boolean canSendNow(){
		// lastSendTime starts at 0, so the first send always passes. With a previous send at 10000
		// and now at 11500, the gap of 1500 is not over 2000, and the send is refused.
		return DateUtil.getCurrentDate()-lastSendTime>2000;
	}
	/**
	 * Runs only when a network is available. A fix is written into the shared user info and sent
	 * as a type "5" message.
	 */
	private void requestLocation() {
		if (TelephoneUtil.isNetworkAvailable(this)) {
			LocationHelper.getInstance().requestLocation(new LocationHelper.LocationListener() {

				@Override
				public void onLocated(LocationInfo location) {
					progressBar.setVisibility(View.GONE);
					UserInfoManager.getUserInfo().latitude = location.getLatitude();
					UserInfoManager.getUserInfo().longitude = location.getLongitude();
					UserInfoManager.getUserInfo().user_current_location = location.getAddress();
					// Latitude 30.5, longitude 114.3 and address A give the content
					// "30.5,114.3,A".
					String content = UserInfoManager.getUserInfo().latitude + ","
							+ UserInfoManager.getUserInfo().longitude + ","
							+ UserInfoManager.getUserInfo().user_current_location;
					sendTypedMessage(content, "5",null);
				}

				@Override
				public void onLocateFailed(LocationInfo location) {
					MyToast.showToast(ctx, "定位失败");
					progressBar.setVisibility(View.GONE);
				}
			});
		}
	}
	/**
	 * Listens for the discussion message action until onDestroy unregisters the receiver.
	 */
	private void registerMessageReceiver() {
		messageReceiver = new DiscussionMsgReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zalnetia.weile.DiscussionMsg");
		registerReceiver(messageReceiver, filter);
	}
	private void hideKeyboard() {
		// Hiding needs the window token of the focused view, so it does nothing when no view has
		// focus.
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
					getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	private void showKeyboard() {
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(inputEdit, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			hideKeyboard();
			finish();
			break;
		case R.id.btn_send:
			// The button is disabled first so repeated taps cannot queue duplicate sends. Every
			// exit path, including each resultHandler outcome, turns it back on.
			sendButton.setEnabled(false);
			String sendString = inputEdit.getText().toString();
			utilLayout.setVisibility(View.GONE);
			expressionView.setVisibility(View.GONE);
			// Whitespace-only input, such as "   ", trims to an empty string and is refused like
			// empty input.
			if (TextUtils.isEmpty(sendString) || sendString.trim().equals("")) {
				Toast.makeText(this, "不能发送空消息", Toast.LENGTH_SHORT).show();
				sendButton.setEnabled(true);
				return;
			}
			if (rongClient != null) {
				sendTextMessage(sendString, "1");
			} else {
				Toast.makeText(this, "连接错误,消息发送失败", Toast.LENGTH_SHORT).show();
				sendButton.setEnabled(true);
			}
			break;
		case R.id.right_btn:
			Intent intent=new Intent(this, FriendCircle_MyFriend_DiscussionGroupInfo.class);
			intent.putExtra("discussionId", discussionId);
			// Request code 3. onActivityResult turns this screen's result codes into finish,
			// rename or clear.
			startActivityForResult(intent, 3);
			break;
		case R.id.et_sendmessage:
			// After 200 ms on uiHandler, refreshes the list and scrolls to the last row. This uses
			// adapter, which loadDiscussion sets only for a non-empty id.
			uiHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					adapter.notifyDataSetChanged();
					listView.getRefreshableView().setSelection(listView.getRefreshableView().getCount() - 1);
				}
			}, 200);

			utilLayout.setVisibility(View.GONE);
			typeSwitchButton.setVisibility(View.VISIBLE);
			expressionView.setVisibility(View.GONE);
			break;

		case R.id.chatting_face:
			// Opening the expression panel forces text-input mode, re-applies the send/voice
			// choice as inputWatcher would, and hides the tools panel and the keyboard. A second
			// tap closes the panels.
			if (expressionView.getVisibility() == View.GONE) {
				sendContainer.setVisibility(View.VISIBLE);
				frameContainer.setVisibility(View.VISIBLE);
				voiceContainer.setVisibility(View.GONE);
				if (inputEdit.getText().length() == 0) {
					voiceSwitchButton.setVisibility(View.VISIBLE);
					sendButton.setVisibility(View.GONE);
				} else {
					voiceSwitchButton.setVisibility(View.GONE);
					sendButton.setVisibility(View.VISIBLE);
				}
				utilGrid.setVisibility(View.GONE);
				utilLayout.setVisibility(View.GONE);
				expressionView.setVisibility(View.VISIBLE);

				hideKeyboard();
			} else {
				utilGrid.setVisibility(View.GONE);
				utilLayout.setVisibility(View.GONE);
				expressionView.setVisibility(View.GONE);
			}
			break;
		case R.id.chatting_type_btn:
			// Toggles the tools grid. The expression panel and keyboard are hidden in both
			// directions.
			if (utilLayout.getVisibility() == View.GONE) {
				utilLayout.setVisibility(View.VISIBLE);
				utilGrid.setVisibility(View.VISIBLE);
				expressionView.setVisibility(View.GONE);
				hideKeyboard();
			} else {
				utilLayout.setVisibility(View.GONE);
				utilGrid.setVisibility(View.GONE);
				expressionView.setVisibility(View.GONE);
				hideKeyboard();
			}

			break;
		case R.id.chatting_voice_btn:
			// Switches to hold-to-talk mode by hiding the text containers, showing the voice
			// container and closing both panels.
			voiceSwitchButton.setVisibility(View.GONE);
			keyboardSwitchButton.setVisibility(View.VISIBLE);
			sendContainer.setVisibility(View.GONE);
			frameContainer.setVisibility(View.GONE);
			voiceContainer.setVisibility(View.VISIBLE);
			typeSwitchButton.setVisibility(View.VISIBLE);
			utilLayout.setVisibility(View.GONE);
			expressionView.setVisibility(View.GONE);
			hideKeyboard();
			break;
		case R.id.chatting_keyboard_btn:
			// Returns to text mode, then focuses the input and asks for the keyboard.
			voiceSwitchButton.setVisibility(View.VISIBLE);
			keyboardSwitchButton.setVisibility(View.GONE);
			sendContainer.setVisibility(View.VISIBLE);
			frameContainer.setVisibility(View.VISIBLE);
			voiceContainer.setVisibility(View.GONE);
			typeSwitchButton.setVisibility(View.VISIBLE);
			utilLayout.setVisibility(View.GONE);
			expressionView.setVisibility(View.GONE);
			hideKeyboard();
			if (inputEdit != null) {
				inputEdit.requestFocus();
				showKeyboard();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The camera writes to camera_temp.jpg in the user image cache dir. Request code 0 in
	 * onActivityResult reads that same path back. A failure to launch is only logged.
	 */
	public void openCamera() {
		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(CachePaths.userImageCacheDir(), "camera_temp.jpg")));
			startActivityForResult(intent, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the progress bar, which the location callbacks hide again.
	 */
	public void beginLocation() {
		typeSwitchButton.setVisibility(View.VISIBLE);
		utilLayout.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		requestLocation();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than cancel sends the temp camera file.
		if (requestCode == 0) {
			if (resultCode != RESULT_CANCELED) {
				sendImageFile(CachePaths.userImageCacheDir() + "/camera_temp.jpg");
			}
		}else if(requestCode==1){
			// Album picks come through the static AlbumHelper.pickedPaths and are read only when
			// the result code is RESULT_CANCELED.
			if(resultCode==RESULT_CANCELED){
				if(AlbumHelper.pickedPaths.size()>0){
					// Copying before the clear gives the upload thread its own list, and the
					// static list starts empty for the next pick.
					List<String> pending = new ArrayList<String>(AlbumHelper.pickedPaths);
					AlbumHelper.pickedPaths.clear();
					uploadImages(pending);
				}
			}
		}else if(requestCode==2){
		
		}else if(requestCode==3){
			// From the group info screen: 501 closes this chat, 402 takes a new title from the
			// "name" extra, and 503 empties the shown messages.
			if(resultCode==501){
				finish();
			}else if(resultCode==402){
				String name=data.getStringExtra("name");
				if(!TextUtils.isEmpty(name)){
					titleText.setText(name);
				}
			}else if(resultCode==503){
				messages.clear();
				adapter.notifyDataSetChanged();
			}
		}
		
	}

	@Override
	protected void onDestroy() {
		try {
			// Wrapped in a catch so a failed unregister does not stop the cleanup below.
			unregisterReceiver(messageReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (adapter != null) {
			// Stops any voice clip the adapter is playing. The adapter is null when no discussion
			// was loaded.
			adapter.stopVoice();
		}
		// Clears the current-chat markers. onPause sets them to null, and this sets the discussion
		// to an empty string.
		UserInfoManager.getUserInfo().current_chatDiscussion = "";
		UserInfoManager.getUserInfo().ischatting = false;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes one layer at a time: first the state with the type switch hidden, then the
		// tools panel, then the expression panel. Only when nothing is open does it fall through
		// to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (typeSwitchButton.getVisibility() == View.GONE) {
				utilLayout.setVisibility(View.GONE);
				expressionView.setVisibility(View.GONE);
				typeSwitchButton.setVisibility(View.VISIBLE);
			} else {
				if (utilLayout.getVisibility() == View.VISIBLE) {
					utilLayout.setVisibility(View.GONE);
					hideKeyboard();
				} else if (expressionView.getVisibility() == View.VISIBLE) {
					expressionView.setVisibility(View.GONE);
				} else {
					return super.onKeyDown(keyCode, event);
				}
			}

		}
		// Every key other than back, and every back press that closed a panel, returns false
		// without calling super.
		return false;
	}

	@Override
	protected void onPause() {
		// Together with onResume, marks this discussion as the chat on screen only while the
		// activity is in the foreground.
		UserInfoManager.getUserInfo().current_chatDiscussion = null;
		UserInfoManager.getUserInfo().ischatting = false;
		super.onPause();

	}

	@Override
	protected void onResume() {
		UserInfoManager.getUserInfo().current_chatDiscussion = discussionId;
		UserInfoManager.getUserInfo().ischatting = true;
		super.onResume();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Pressing starts recording and shows the overlay. Releasing or cancelling stops it, and
		// the file then arrives through onRcordFinish.
		if(event.getAction()==MotionEvent.ACTION_DOWN){
			try {
				voiceButton.setText("松开结束");
				voiceLayout.setVisibility(View.VISIBLE);
				voiceUtil.startRecord();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else if(event.getAction()==MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_CANCEL){
			voiceButton.setText("按住说话");
			voiceUtil.stopRecord();
		}
		// Consumes every event so the button keeps receiving the release that ends recording.
		return true;
	}
	/**
	 * Loads the page named by pageIndex off the UI thread and prepends it to the list. The execute
	 * parameters are not used by the query.
	 */
	public class HistoryLoadTask extends AsyncTask<Integer, Void, List<IM_DiscussionMsgItem>> {

		@Override
		protected void onPostExecute(List<IM_DiscussionMsgItem> result) {
			showMessages(result);
		}

		@Override
		protected List<IM_DiscussionMsgItem> doInBackground(Integer... params) {
			return loadMessages(params);
		}

		protected List<IM_DiscussionMsgItem> loadMessages(Integer... params) {
			return ChatRecordChecker.queryMessages(discussionId, pageSize, pageIndex);

		}

		protected void showMessages(List<IM_DiscussionMsgItem> items) {
			dismissLoadDialog();
			listView.onRefreshComplete();
			// The old first row moves down by the number of rows loaded. Selecting that count
			// keeps it in view; with 10 older rows loaded, selection 10 is the row that was on top
			// before.
			int position = items.size();
			messages.addAll(0, items);
			adapter.notifyDataSetChanged();
			// A page shorter than pageSize is the oldest one, so further pulls are turned off.
			if (items.size() < pageSize) {
				listView.setMode(PullToRefreshBase.Mode.DISABLED);
				listView.getRefreshableView().setSelection(items.size());
			} else {
				listView.getRefreshableView().setSelection(position);
			}
		}

	}
	private class DiscussionMsgReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only messages whose discussion id matches this screen are appended. Messages for
			// other discussions are ignored here.
			IM_DiscussionMsgItem item=(IM_DiscussionMsgItem) intent.getSerializableExtra("message");
			if(item.getDiscussionId().equals(discussionId))
			{
				messages.add(item);
				adapter.notifyDataSetChanged();
				listView.getRefreshableView().setSelection(listView.getRefreshableView().getCount() - 1);
			}
		}

	}
	
	 /**
	  * Swipe-back is enabled only while the first expression page is selected, and it is disabled
	  * on every other page.
	  */
	 class PageChangeListener implements ViewPager.OnPageChangeListener {
		 
			@Override
			public void onPageScrollStateChanged(int state) {
	 
			}
	 
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
	 
			}
	 
			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					setSwipeBackEnable(true);
				} else {
					setSwipeBackEnable(false);
				}
			}
		}
}
