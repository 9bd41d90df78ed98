/*
 * Shows the friend-circle feed: a pull-to-refresh list of trend posts under a header with the
 * user's avatar, background and new-message banner, plus a bottom bar for commenting on a post or
 * replying to a comment. Network callbacks never touch views directly; they post numbered messages
 * to uiHandler, which ends the refresh, dismisses any dialog and then updates the list or header.
 * Pages are parsed by parseTrends into pendingTrendList and merged into trendList, the adapter's
 * list, on the handler or, for the cached first page, directly in initViews. onCreate sets context
 * and registers the receiver before initViews runs, and onResume reloads user info and page 1 each
 * time the screen returns. Tapping the header background starts a pick, clip and multipart upload
 * chain for a new background image.
 */
package com.zalnetia.weile.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.ActionSheetAdapter;
import com.zalnetia.weile.adapter.FriendTrendAdapter;
import com.zalnetia.weile.cache.CacheManager;
import com.zalnetia.weile.cache.RequestInfo;
import com.zalnetia.weile.cache.RequestType;
import com.zalnetia.weile.entity.FriendTrendImageEntity;
import com.zalnetia.weile.entity.FriendsTrendCommentEntity;
import com.zalnetia.weile.entity.FriendsTrendEntity;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpCallbacks;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.utils.CardPackRequestUtil;
import com.zalnetia.weile.utils.DateUtil;
import com.zalnetia.weile.utils.DialogUitl;
import com.zalnetia.weile.utils.ExpressionUtil;
import com.zalnetia.weile.utils.ImageUtil;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.StringUtils;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.utils.system.ScreenUtil;
import com.zalnetia.weile.utils.system.SharePrefs;
import com.zalnetia.weile.utils.system.TelephoneUtil;
import com.zalnetia.weile.view.ActionListSheet;
import com.zalnetia.weile.view.CircleImageView;
import com.zalnetia.weile.view.ExpressionView;
import com.zalnetia.weile.view.LoadDataView;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 朋友圈-动态主页
 */
public class FriendCircle_Find_Trend extends BaseActivity implements View.OnClickListener {

	/**
	 * Set to this activity in onCreate before initViews, so the adapter, preferences and toasts
	 * built there receive a non-null context.
	 */
	private Context context;
	/** 标题布局 */
	private RelativeLayout titleLayout;
	/** 返回键 */
	private ImageButton backButton;
	/** 底部评论栏 */
	private RelativeLayout bottomLayout;
	/** 表情按钮 */
	private ImageButton expressionButton;
	/** 键盘按钮 */
	private ImageButton keyboardButton;
	/** 表情面板 */
	private ExpressionView expressionView;
	/** 评论框 */
	private EditText commentEditText;
	/** 评论按钮 */
	private Button commentButton;
	private ImageButton addTrendButton;
	// 异常提示视图
	private LoadDataView loadDataView;
	// 好友动态
	private PullToRefreshListView refreshListView;

	// 头部视图
	private View headerView;
	// 用户名
	private TextView usernameView;
	// 用户头像
	private CircleImageView userAvatarView;
	// 最新消息头像
	private CircleImageView newMessageAvatarView;
	// 用户性别
	private ImageView sexView;
	// 用户年龄
	private TextView ageView;
	// 新消息数量
	private TextView newMessageCountView;
	// 新消息布局
	private LinearLayout newMessageLayout;
	// 用户背景
	private ImageView backgroundView;

	/**
	 * Backing list handed to FriendTrendAdapter; it is only cleared or appended to, never
	 * reassigned, so the adapter keeps seeing the same list object.
	 */
	private List<FriendsTrendEntity> trendList = new ArrayList<FriendsTrendEntity>();
	/**
	 * Holds the page most recently parsed by parseTrends until message 2 or the cache load in
	 * initViews moves it into trendList; parseTrends replaces this reference rather than clearing
	 * it.
	 */
	private List<FriendsTrendEntity> pendingTrendList = new ArrayList<FriendsTrendEntity>();
	private FriendTrendAdapter trendAdapter;
	/**
	 * One-based page number sent with each trend request; it is incremented before a pull-up load
	 * and stepped back by messages 3 and 4 when that page is empty or fails, e.g. page 3 failing
	 * returns it to 2.
	 */
	private int currentPage = 1;
	/**
	 * Set by message 2 from the size of the page just received, and forced false when a later page
	 * comes back empty; pull-up checks it before asking for more.
	 */
	private boolean hasNextPage;
	/**
	 * The camera intent writes its photo here, and request code 8 passes this same path on to the
	 * clipping screen.
	 */
	public static final String cameraImagePath = Environment.getExternalStorageDirectory() + "/camera_chace.jpg";
	/**
	 * Read at startup to show the last background, uploaded after clipping, and decoded again by
	 * message 13 once the upload succeeds.
	 */
	public static final String cropImagePath = Environment.getExternalStorageDirectory() + "/extra_key_image_path.jpg";

	public FriendCircle_Find_Trend() {

	}

	/**
	 * 初始化组件
	 */
	private void initViews() {
		// Finds every view, wires listeners, attaches the header, seeds the list from cache and
		// picks the background; it relies on setContentView having run first.
		titleLayout = (RelativeLayout) findViewById(R.id.rl_title);
		backButton = (ImageButton) findViewById(R.id.btn_back);
		bottomLayout = (RelativeLayout) findViewById(R.id.rl_bottom);
		expressionButton = (ImageButton) findViewById(R.id.ib_expression);
		keyboardButton = (ImageButton) findViewById(R.id.ib_keyboard);
		expressionView = (ExpressionView) findViewById(R.id.expression_view);

		commentButton = (Button) findViewById(R.id.btn_comment);
		addTrendButton = (ImageButton) findViewById(R.id.btn_add_trend);
		loadDataView = (LoadDataView) findViewById(R.id.loadDataView);
		commentEditText = (EditText) findViewById(R.id.et_sendmessage);

		// 设置默认表情集
		expressionView.setMode(ExpressionView.Mode.defaultExpression);
		// Each expression picked from the panel is handed to ExpressionUtil to be put into the
		// comment box.
		expressionView.setOnItemClickListener(new ExpressionView.OnItemClickListener() {

			@Override
			public void itemClick(String localPath, int resId, int childPosition, ExpressionView.ExpressionType type) {
				ExpressionUtil.setText2EditText(ctx, localPath, resId, commentEditText);
			}
		});

		refreshListView = (PullToRefreshListView) findViewById(R.id.xListView);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down always restarts at page 1; message 2 then clears trendList before
				// appending, so the list is replaced rather than extended.
				currentPage = 1;
				loadTrends();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up asks for the next page only while the last page looked full; otherwise
				// it toasts and sends message 1111, which no case handles but which still makes
				// handleMessage end the refresh indicator.
				if (hasNextPage) {
					currentPage++;
					loadTrends();
				} else {
					MyToast.showToast(FriendCircle_Find_Trend.this, "已经是最后一页了");
					uiHandler.sendEmptyMessageDelayed(1111, 20);
				}

			}
		});

		refreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The title stays transparent over the header image and switches to the title
				// colour once the first visible row index passes 1, i.e. from index 2 on.
				if (firstVisibleItem > 1) {
					titleLayout.setBackgroundDrawable(getResources().getDrawable(R.color.title_bg));
				} else {
					titleLayout.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
				}

			}
		});

		headerView = View.inflate(this, R.layout.adapter_friends_trend_header, null);
		usernameView = (TextView) headerView.findViewById(R.id.rl_username);
		userAvatarView = (CircleImageView) headerView.findViewById(R.id.user_avatar);
		newMessageAvatarView = (CircleImageView) headerView.findViewById(R.id.newMessage_user_avatar);
		sexView = (ImageView) headerView.findViewById(R.id.user_sex);
		ageView = (TextView) headerView.findViewById(R.id.user_age);
		newMessageCountView = (TextView) headerView.findViewById(R.id.tx_newMessageCount);
		newMessageLayout = (LinearLayout) headerView.findViewById(R.id.lay_newMessageCount);
		backgroundView = (ImageView) headerView.findViewById(R.id.img_background);

		LogUitl.SystemOut("屏幕宽" + ScreenUtil.getScreenWidth(this));
		LogUitl.SystemOut("屏幕高" + ScreenUtil.getScreenHeight(this));
		// The background is sized to a 3:2 box, full screen width by width divided by 1.5, e.g.
		// 1080 px wide gives 720 px tall.
		backgroundView.setLayoutParams(new FrameLayout.LayoutParams(ScreenUtil.getScreenWidth(this), (int) (ScreenUtil.getScreenWidth(this) / 1.5)));

		backgroundView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Offers camera as item 0 and gallery as item 1; ImageSourceSheet starts the
				// matching activity and onActivityResult continues the chain.
				ImageSourceSheet imageSourceSheet = new ImageSourceSheet();
				ActionSheetAdapter actionSheetAdapter = new ActionSheetAdapter(ctx, "照相机", "从相册选择");
				actionSheetAdapter.itemCount = 2;
				imageSourceSheet.showSheet(ctx, "取消", actionSheetAdapter);

			}
		});

		newMessageLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stores "0" as the seen count before opening the new-message screen; message 5
				// then compares the server count against "0", so the banner stays hidden only
				// while the server also reports "0".
				SharePrefs.set(context, "newMessageCount", "0");
				Intent intent = new Intent(FriendCircle_Find_Trend.this, FriendCircle_Find_Trend_NewMessage.class);

				startActivity(intent);

			}
		});

		userAvatarView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(FriendCircle_Find_Trend.this, FriendCircle_Find_Trend_MyTrend.class);
				// The "tag" extra is added only when the stored unread count exists and is not
				// "0"; age is whatever loadUserInfo last parsed and is null until one call has
				// succeeded.
				if (SharePrefs.get(context, "newMessageCount", null) != null
						&& !SharePrefs.get(context, "newMessageCount", null).equals("0")) {
					intent.putExtra("tag", "");
				}
				intent.putExtra("age", age);
				startActivity(intent);

			}
		});

		// The avatar URL is read from the full user info, but only once UserInfoManager reports a
		// user image.
		if (UserInfoManager.getUserImage() != null) {
			ImageLoaderHelper.displayImage(UserInfoManager.getUserInfo().user_image_mid_url, userAvatarView);
		}

		// The header is added before setAdapter; on older Android versions ListView only accepts
		// headers added before its adapter is set.
		refreshListView.getRefreshableView().addHeaderView(headerView);

		// The adapter receives bottomLayout and uiHandler; onClick later reads the comment target
		// from bottomLayout's tag.
		trendAdapter = new FriendTrendAdapter(context, trendList, bottomLayout, uiHandler);
		refreshListView.setAdapter(trendAdapter);

		// 设置异常视图
		View noDataView = getLayoutInflater().inflate(R.layout.include_no_leshop, null);
		((TextView) noDataView.findViewById(R.id.tv_data_status)).setText("没有找到您想要的数据");
		noDataView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				refreshListView.setRefreshing(false);
			}
		});

		refreshListView.setRefreshing(false);

		backButton.setOnClickListener(this);
		expressionButton.setOnClickListener(this);
		keyboardButton.setOnClickListener(this);
		commentEditText.setOnClickListener(this);
		commentButton.setOnClickListener(this);
		addTrendButton.setOnClickListener(this);

		// 加载缓存中的好友动态数据
		RequestInfo requestInfo = CacheManager.getInstance().loadByType(RequestType.UserFirendTrends);
		// Shows the cached first page at once, parsed like a live response and moved straight into
		// trendList without going through the handler; a later message 2 for page 1 clears it.
		if (requestInfo != null && requestInfo.getSubtitle() != null) {
			try {
				JSONObject jsonObject = new JSONObject(requestInfo.getSubtitle());
				parseTrends(jsonObject);
				trendList.addAll(pendingTrendList);
				pendingTrendList.clear();
				trendAdapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		// A previously clipped background on external storage takes precedence over the bundled
		// default; message 5 may later replace it with the server's background URL.
		File file = new File(cropImagePath);
		if (file.exists()) {
			backgroundView.setImageBitmap(BitmapFactory.decodeFile(cropImagePath));
		} else {

			backgroundView.setImageResource(R.drawable.zoon_bg);
		}

		// The loading overlay stays up until message 2, 3 or 4 or the offline branch of loadTrends
		// closes it.
		loadDataView.show();
	}

	/**
	 * Posts a comment on a trend; success sends message 0, which clears the box, hides the bar and
	 * reloads page 1, and failure sends message 1.
	 */
	private void postTrendComment(String trendId, String commentContent) {
		try {
			HttpClient.request(ServiceUrl.getCommentDynamicUrl(),
					ApiRequestBuilder.buildDynamicContentRequest(trendId, commentContent), new HttpCallbacks.ResponseCallback() {

						@Override
						public void onSuccess(String data) {
							uiHandler.sendEmptyMessage(0);
						}

						@Override
						public void onFailure(int code, String msg) {
							uiHandler.sendEmptyMessage(1);
						}

					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 上传背景图片
	 * 
	 * @param params
	 * @param files
	 * @throws IOException
	 */
	private void uploadImage(final Map<String, String> params, final Map<String, File> files) throws IOException {
		// Without a network the upload is skipped with a toast, and message 1111 only ends any
		// refresh in progress.
		if (!TelephoneUtil.isNetworkAvailable(this)) {
			MyToast.showToast(this, "网络未连接");
			uiHandler.sendEmptyMessageDelayed(1111, 20);
			return;
		}
		// The progress dialog shown here is dismissed by handleMessage when message 13 or 14
		// arrives.
		DialogUitl.showDialog("上传图片中..", context);
		// The request runs on a plain background thread because Android rejects blocking network
		// calls on the main thread; results reach the UI only through uiHandler.
		new Thread() {
			public void run() {

				// A random UUID serves as the multipart boundary, so it is very unlikely to occur
				// inside the image bytes.
				String BOUNDARY = UUID.randomUUID().toString();
				String LINEND = "\r\n";
				String MULTIPART_FROM_DATA = "multipart/form-data";
				String CHARSET = "UTF-8";
				URL uri;
				HttpURLConnection conn = null;
				DataOutputStream outStream = null;
				try {
					uri = new URL(ServiceUrl.getSetBackgroundUrl());

					conn = (HttpURLConnection) uri.openConnection();
					conn.setReadTimeout(10 * 1000); // 读取超时
					conn.setDoInput(true);// 允许输入
					conn.setDoOutput(true);// 允许输出
					conn.setUseCaches(false); // 不允许使用缓存
					conn.setRequestMethod("POST");
					conn.setRequestProperty("connection", "keep-alive");
					conn.setRequestProperty("Charsert", "UTF-8");
					conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA + ";boundary=" + BOUNDARY);

					String TWO_HYPHENS = "--";
					String LINE_END = "\r\n";
					String FIELD_CONTENT_TYPE = "Content-Type: text/plain; charset=";
					// The first part is a text field named "request" carrying the session request,
					// with a blank line between its headers and its value as multipart requires.
					String request = ApiRequestBuilder.buildEncryptedSessionRequest();
					StringBuilder buffer = new StringBuilder();
					buffer.append(TWO_HYPHENS + BOUNDARY + LINE_END);
					buffer.append("Content-Disposition: form-data; name=\"request\"" + LINE_END);
					buffer.append(FIELD_CONTENT_TYPE + CHARSET + LINE_END);
					buffer.append("Content-Transfer-Encoding: 8bit" + LINE_END);// 此处需要有\r\n
					buffer.append(LINE_END);
					buffer.append(request + LINE_END);

					outStream = new DataOutputStream(conn.getOutputStream());
					outStream.write(buffer.toString().getBytes());

					// The closing boundary and the response read happen only inside this branch.
					if (files != null) {
						// Each file becomes a part named "file[]" whose filename is the map key;
						// onActivityResult uses the full crop path as that key.
						for (Map.Entry<String, File> file : files.entrySet()) { // 发送文件数据
							String fileName = file.getKey();
							StringBuilder spsb = new StringBuilder();
							spsb.append(TWO_HYPHENS + BOUNDARY + LINE_END);
							spsb.append("Content-Disposition: form-data; name=\"file[]\"; filename=\"" + fileName + "\"" + LINE_END);
							spsb.append("Content-Type: application/octet-stream; charset=" + CHARSET + LINE_END);
							spsb.append(LINE_END);
							outStream.write(spsb.toString().getBytes());
							InputStream is = new FileInputStream(file.getValue());
							try {
								// Copies the file in 1 KB chunks; the inner finally closes the
								// file stream even when a write fails.
								byte[] buffer1 = new byte[1024];
								int len = 0;
								while ((len = is.read(buffer1)) != -1) {// 读取文件数据并写到Http请求中
									outStream.write(buffer1, 0, len);
								}
							} finally {
								is.close();
							}
							outStream.write(LINEND.getBytes());
						}
						// The closing boundary is the boundary with "--" on both sides, which ends
						// the multipart body.
						byte[] end_data = (TWO_HYPHENS + BOUNDARY + TWO_HYPHENS + LINE_END).getBytes(); // 数据结束标志

						outStream.write(end_data);
						outStream.flush();
						// Only HTTP 200 counts as success; the body is read a byte at a time into
						// chars and only logged, then message 13 is sent.
						if (conn.getResponseCode() == 200) {
							InputStream inStream = conn.getInputStream();
							StringBuilder sb1 = new StringBuilder();
							int len;
							while ((len = inStream.read()) != -1) {
								sb1.append((char) len);

							}
							LogUitl.SystemOut(sb1.toString());
							uiHandler.sendEmptyMessage(13);
						} else {
							uiHandler.sendEmptyMessage(14);
						}
						outStream.close();
						conn.disconnect();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception, such as a file that cannot be opened or a connection error,
					// reports message 14.
					uiHandler.sendEmptyMessage(14);
				} finally {
					// The finally block closes the stream and disconnects whether or not the
					// branch above already did.
					if (outStream != null) {
						try {
							outStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (conn != null) {
						conn.disconnect();
					}
				}
			};
		}.start();

	}

	/**
	 * 解析我的好友动态数据，结果存入 pendingTrendList
	 * 
	 * @param result
	 * @throws JSONException
	 */
	private void parseTrends(JSONObject result) throws JSONException {
		// A missing "listData" array throws JSONException to the caller; each element is copied
		// field by field, and absent keys leave the entity's defaults.
		JSONArray array = result.getJSONArray("listData");
		// A fresh list is assigned on each call, so a page parsed but not yet merged by the
		// handler is dropped when the next parse runs.
		pendingTrendList = new ArrayList<FriendsTrendEntity>();
		for (int i = 0; i < array.length(); i++) {
			FriendsTrendEntity entity = new FriendsTrendEntity();
			JSONObject propetry = array.getJSONObject(i);
			if (propetry.has("memberId")) {
				entity.setMemberId(propetry.getLong("memberId"));
			}
			if (propetry.has("avatar")) {
				entity.setAvatar(propetry.getString("avatar"));
			}
			if (propetry.has("memberName")) {
				entity.setMemberName(propetry.getString("memberName"));
			}
			if (propetry.has("content")) {
				entity.setContent(propetry.getString("content"));
			}
			if (propetry.has("location")) {
				entity.setLocation(propetry.getString("location"));
			}
			if (propetry.has("equipment")) {
				entity.setEquipment(propetry.getString("equipment"));
			}
			if (propetry.has("data")) {
				entity.setData(propetry.getString("data"));
			}
			if (propetry.has("createTime")) {
				entity.setCreateTime(propetry.getLong("createTime"));
			}
			if (propetry.has("id")) {
				entity.setId(propetry.getLong("id"));
			}
			if (propetry.has("type")) {
				entity.setType(propetry.getInt("type"));
			}
			if (propetry.has("visibility")) {
				entity.setVisibility(propetry.getInt("visibility"));
			}
			// Images are set only when the array is non-empty, so a trend with no pictures keeps
			// whatever the entity holds by default.
			if (propetry.has("images")) {
				if (propetry.getJSONArray("images") != null) {

					JSONArray imageArray = array.getJSONObject(i).getJSONArray("images");
					if (imageArray != null && imageArray.length() > 0) {
						ArrayList<FriendTrendImageEntity> imageList = new ArrayList<FriendTrendImageEntity>();
						for (int j = 0; j < imageArray.length(); j++) {
							imageList.add(new FriendTrendImageEntity(imageArray.getJSONObject(j)));
						}
						entity.setImages(imageList);
					}
				}
			}

			// Comments are appended to the entity's own list one by one, each built from its JSON
			// object.
			if (propetry.has("comments")) {
				if (propetry.getJSONArray("comments") != null) {
					JSONArray commentArray = array.getJSONObject(i).getJSONArray("comments");
					if (commentArray != null && commentArray.length() > 0) {
						for (int j = 0; j < commentArray.length(); j++) {
							entity.getCommentsList().add(new FriendsTrendCommentEntity(commentArray.getJSONObject(j)));
						}
					}
				}
			}

			if (propetry.has("commentCount")) {
				entity.setCommentCount(propetry.getLong("commentCount"));
			}
			pendingTrendList.add(entity);

		}
	}

	/** 获取我的好友动态列表 */
	private void loadTrends() {
		// Requests page currentPage with a page size of "10", the same size message 2 uses to
		// judge whether another page exists.
		try {
			// Offline, it closes the loading overlay as failed if it is shown and sends 1111 so
			// any pull indicator stops.
			if (!TelephoneUtil.isNetworkAvailable(this)) {
				MyToast.showToast(this, "网络未连接");
				if (loadDataView.isShow()) {
					loadDataView.closed(LoadDataView.LoadResponse.Fail);
				}
				uiHandler.sendEmptyMessageDelayed(1111, 20);
				return;
			}
			HttpClient.request(ServiceUrl.getAllVisibleDynamicsByMemberIdUrl(),
					ApiRequestBuilder.buildCommentPageRequest(currentPage + "", "10"), new HttpCallbacks.ResponseCallback() {

						@Override
						public void onFailure(int statusCode, String content) {
							LogUitl.SystemOut("获取乐友动态返回失败" + statusCode + content);
							uiHandler.sendEmptyMessage(4);
						}

						@Override
						public void onSuccess(String response) {
							try {
								JSONObject jsonObject = new JSONObject(response);
								// Only a string "data" field is decrypted and parsed. Any other
								// type is reported as message 3, which clears the shown list on page 1.
								if (jsonObject.get("data") instanceof String) {

									// JSONReadUtils turns the response into the plain trends JSON,
									// which is both parsed and, for page 1, cached verbatim.
									String trendsJson = JSONReadUtils.JsonEnncryptToString(jsonObject);

									LogUitl.SystemOut("返回好友动态数据" + trendsJson);

									JSONObject result = new JSONObject(trendsJson);
									parseTrends(result);
									// An empty listData gives message 3 rather than 2, so an empty
									// later page never clears the rows already shown.
									if (pendingTrendList.size() == 0) {
										uiHandler.sendEmptyMessage(3);
									} else {
										uiHandler.sendEmptyMessage(2);

										// 第一页数据写入缓存
										if (currentPage == 1) {

											// Only a non-empty page 1 is cached, under
											// RequestType.UserFirendTrends with the current date
											// in the url slot; initViews reads it back on the next
											// launch.
											RequestInfo requestInfo = new RequestInfo();
											requestInfo.setType(RequestType.UserFirendTrends);
											requestInfo.setSubtitle(trendsJson);
											requestInfo.setUrl("" + DateUtil.getCurrentDate());
											CacheManager.getInstance().saveWeile(requestInfo);
										}
									}

								} else {
									uiHandler.sendEmptyMessage(3);
								}

							} catch (JSONException e) {
								e.printStackTrace();
								// A malformed response is treated like a network failure, so a
								// later page steps currentPage back.
								uiHandler.sendEmptyMessage(4);
								LogUitl.SystemOut("解析好友动态数据异常");

							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
			LogUitl.SystemOut("解析好友动态数据异常");
		}
	}

	/**
	 * 回复评论
	 * 
	 * @param discussId 留言ID
	 * @param replyContext 留言内容
	 */
	private void postCommentReply(String discussId, final String replyContext) {
		// Shows a progress dialog that handleMessage dismisses on message 0 or 1, the same
		// messages postTrendComment uses, so a reply and a comment end the same way.
		DialogUitl.showDialog("正在提交数据", this);
		try {
			HttpClient.request(ServiceUrl.getReplyCommentUrl(), ApiRequestBuilder.buildCommentUpdateRequest(discussId, replyContext),
					new HttpCallbacks.ResponseCallback() {

						@Override
						public void onSuccess(String data) {
							uiHandler.sendEmptyMessage(0);
						}

						@Override
						public void onFailure(int code, String msg) {
							uiHandler.sendEmptyMessage(1);
						}

					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 获取我的详细信息 */
	private void loadUserInfo() {
		// Fetches the user's profile into fields and preferences, then message 5 updates the
		// banner and background; failures send message 6, which no case handles and so only ends
		// any refresh and dialog.
		try {
			if (!TelephoneUtil.isNetworkAvailable(this)) {
				MyToast.showToast(this, "网络未连接");
				uiHandler.sendEmptyMessageDelayed(1111, 20);
				return;
			}
			HttpClient.request(ServiceUrl.getMyInfoUrl(), ApiRequestBuilder.buildMyInfoRequest(), new HttpCallbacks.ResponseCallback() {

				@Override
				public void onFailure(int statusCode, String content) {
					LogUitl.SystemOut("获取我的个人数据失败" + statusCode + content);
					uiHandler.sendEmptyMessage(6);
				}

				@Override
				public void onSuccess(String response) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						if (jsonObject.get("data") instanceof String) {

							String myInfoJson = JSONReadUtils.JsonEnncryptToString(jsonObject);

							LogUitl.SystemOut("获取我的信息" + myInfoJson);

							if (myInfoJson == null) {
								uiHandler.sendEmptyMessage(3);
							} else {
								JSONObject result = new JSONObject(myInfoJson);
								// Each field is stored only when present; the counts and age are
								// also written to SharePrefs under the keys shown, e.g.
								// recievedCommentCount under "dynamicBeRepliedCount".
								if (result.has("background")) {
									backgroundUrl = result.getString("background");
									SharePrefs.set(context, "myimg_background", backgroundUrl);
								}

								// newMessageCount is kept in memory only; message 5 compares it
								// with the stored seen value.
								if (result.has("newMessageCount")) {
									newMessageCount = result.getString("newMessageCount");

								}

								if (result.has("latestMessageAvatar")) {
									latestMessageAvatar = result.getString("latestMessageAvatar");

								}
								if (result.has("dynamicCount")) {
									dynamicCount = result.getString("dynamicCount");
									SharePrefs.set(context, "dynamicCount", dynamicCount);

								}
								if (result.has("commentCount")) {
									commentCount = result.getString("commentCount");
									SharePrefs.set(context, "replyCount", commentCount);
								}

								if (result.has("recievedCommentCount")) {
									beRepliedCount = result.getString("recievedCommentCount");
									SharePrefs.set(context, "dynamicBeRepliedCount", beRepliedCount);

								}

								if (result.has("age")) {
									age = result.getString("age");
									SharePrefs.set(context, "age", age);

								}
								uiHandler.sendEmptyMessage(5);

							}

						} else {
							uiHandler.sendEmptyMessage(3);
						}

					} catch (JSONException e) {
						e.printStackTrace();
						LogUitl.SystemOut("获取我的个人数据解析异常");
						uiHandler.sendEmptyMessage(6);

					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
			uiHandler.sendEmptyMessage(6);
		}
	}

	/** 注册广播 */
	private void registerUpdateReceiver() {
		// Listens for the "com.zalnetia.weile.UpdateTrendsList" broadcast; the receiver only
		// redraws the adapter and is unregistered in onDestroy.
		updateReceiver = new UpdateTrendsReceiver();
		IntentFilter intentFilter = new IntentFilter("com.zalnetia.weile.UpdateTrendsList");
		registerReceiver(updateReceiver, intentFilter);
	}

	/**
	 * Hides the soft keyboard from whichever view holds focus; with no focused view there is no
	 * window token, so nothing is done.
	 */
	private void hideKeyboard() {
		if (getCurrentFocus() != null) {
			if (getCurrentFocus() != null) {
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Image chain: the camera returns request 8 and the gallery 9, each forwarded to
		// ClipActivity with request 22, and the clipped result then triggers the upload.
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			// 拍照返回
			if (requestCode == 8) {
				Intent in = new Intent(context, ClipActivity.class);
				in.putExtra("extra_key_image_path", cameraImagePath);
				startActivityForResult(in, 22);
			}

			// 相册选择返回
			if (requestCode == 9) {
				// A gallery result without a data URI is ignored; the URI is resolved to a file
				// path by ImageUtil before clipping.
				if (data != null && data.getData() != null) {
					Intent in = new Intent(context, ClipActivity.class);
					Uri mImageCaptureUri = data.getData();
					String filePaht = ImageUtil.getPath(context, mImageCaptureUri);
					in.putExtra("extra_key_image_path", filePaht);
					startActivityForResult(in, 22);
				}
			}
		}

		// 裁剪完成，上传背景
		if (resultCode == ClipActivity.RESULT_CLIPPED) {
			// This branch checks only resultCode, so any activity returning RESULT_CLIPPED starts
			// an upload of the file at cropImagePath.
			Map<String, String> params = new HashMap<String, String>();
			params.put("image", "image");

			Map<String, File> files = new HashMap<String, File>();
			File tempFile = new File(cropImagePath);
			files.put(cropImagePath, tempFile);
			try {
				uploadImage(params, files);
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		// 发布动态成功
		if (resultCode == 17 || resultCode == 15) {
			// Either code reloads page 1; the notify call here only redraws the current rows,
			// since the new page arrives later through message 2.
			currentPage = 1;
			loadTrends();
			trendAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回键
			case R.id.btn_back:
				finish();
				break;
			// 表情按钮
			case R.id.ib_expression:
				// Swaps the keyboard for the expression panel and shows the keyboard button in
				// place of the expression button; the keyboard case does the reverse.
				hideKeyboard();
				expressionView.setVisibility(View.VISIBLE);
				expressionButton.setVisibility(View.GONE);
				keyboardButton.setVisibility(View.VISIBLE);
				break;
			// 键盘按钮
			case R.id.ib_keyboard:
				hideKeyboard();
				expressionView.setVisibility(View.GONE);
				expressionButton.setVisibility(View.VISIBLE);
				keyboardButton.setVisibility(View.GONE);
				break;
			// 显示键盘
			case R.id.et_sendmessage:
				// Tapping the text box takes the panel down the same way as the keyboard button
				// but does not call hideKeyboard.
				expressionView.setVisibility(View.GONE);
				expressionButton.setVisibility(View.VISIBLE);
				keyboardButton.setVisibility(View.GONE);
				break;
			// 提交评论
			case R.id.btn_comment:
				String commentContent = commentEditText.getText().toString();
				// The button is disabled before validation; each rejection below enables it again,
				// and after a send it stays disabled until message 0 or 1 arrives.
				commentButton.setClickable(false);
				if (!StringUtils.isValidString(commentContent)) {
					Toast.makeText(context, "评论内容不能含非法字符", 200).show();
					commentButton.setClickable(true);
					break;
				}

				// Blank or whitespace-only text is rejected with the same toast as invalid
				// characters.
				if (commentContent == null || commentContent.trim().equals("")) {
					Toast.makeText(context, "评论内容不能含非法字符", 200).show();
					commentButton.setClickable(true);
					break;
				}

				// The length limit counts Java chars, so 140 chars pass and 141 are refused before
				// any request is made.
				Object tag = bottomLayout.getTag();
				// 如果输入评论超过140个字符
				if (commentContent.length() > 140) {
					Toast.makeText(context, "评论或回复内容不能超过140字符", 200).show();
					commentButton.setClickable(true);
					break;
				}
				// The bar's tag decides the target: a trend entity means a new comment on that
				// trend, a comment entity means a reply to that comment.
				if (tag instanceof FriendsTrendEntity) {
					FriendsTrendEntity trendEntity = (FriendsTrendEntity) tag;
					postTrendComment(trendEntity.getId() + "", commentContent);
					break;
				}

				if (tag instanceof FriendsTrendCommentEntity) {
					FriendsTrendCommentEntity commentEntity = (FriendsTrendCommentEntity) tag;
					postCommentReply(commentEntity.getId() + "", commentContent);
					break;
				}

				break;
			case R.id.btn_add_trend:

				Intent intentSendTrend = new Intent(this, FriendCircle_Find_Trend_MyTrend__SendTrend.class);

				// A result code of 17 or 15 from the started screen makes onActivityResult reload
				// page 1.
				startActivityForResult(intentSendTrend, 17);

				break;
			default:
				break;
		}

	}

	public final int pageSize = 18;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// context is set before initViews, and the receiver is registered before the first load.
		context = this;
		setContentView(R.layout.activity_friends_trend);
		registerUpdateReceiver();
		initViews();
		loadUserInfo();
	}

	@Override
	protected void onDestroy() {
		try {
			// Unregistering is wrapped in try so a failure there cannot stop super.onDestroy from
			// running.
			if (updateReceiver != null) {
				unregisterReceiver(updateReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Back first closes an open comment bar and consumes the key; only a second press
			// leaves the screen.
			if (bottomLayout.getVisibility() == View.VISIBLE) {
				bottomLayout.setVisibility(View.GONE);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every return to the screen, from page 1, so message 2 replaces the whole
		// list.
		loadUserInfo();
		// The notify call below redraws the current rows; the reloaded page arrives later via
		// message 2.
		currentPage = 1;
		loadTrends();
		trendAdapter.notifyDataSetChanged();
	};

	private UpdateTrendsReceiver updateReceiver;

	public class UpdateTrendsReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only redraws the adapter's current rows; no data is fetched.
			trendAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Server background URL from loadUserInfo; message 5 loads it into the header, or sets the
	 * bundled background when it is null or empty.
	 */
	private String backgroundUrl;

	private String newMessageCount;

	private String latestMessageAvatar;

	private String dynamicCount;

	private String commentCount;

	private String beRepliedCount;

	private String age;

	/**
	 * Action sheet behind the background tap: item 0 starts the camera and item 1 the gallery
	 * picker, with request codes 8 and 9 that onActivityResult maps to the clipping step.
	 */
	class ImageSourceSheet extends ActionListSheet {
		@Override
		public void listOnItemClick(int which) {
			switch (which) {
				case 0:
					Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

					// EXTRA_OUTPUT makes the camera write the full photo to cameraImagePath, which
					// request 8 then passes on.
					Uri cameraUri = Uri.fromFile(new File(cameraImagePath));
					// 指定照片保存路径
					cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);

					FriendCircle_Find_Trend.this.startActivityForResult(cameraIntent, 8);

					break;
				case 1:

					Intent intent = new Intent();
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					FriendCircle_Find_Trend.this.startActivityForResult(intent, 9);

					break;
				default:
					break;
			}
		}
	}

	/**
	 * Single point where background results touch the UI; it is created with the activity on the
	 * main thread, so handleMessage runs there.
	 */
	private Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Every message first ends the pull indicator and dismisses any dialog, so even codes
			// no case handles, such as 1111 or 6, stop a refresh in progress.
			refreshListView.onRefreshComplete();
			DialogUitl.dismissDialog();
			switch (msg.what) {
				// Comment or reply sent: clears the box, hides the bar, re-enables the button and
				// reloads page 1 to show the new comment.
				case 0:
					Toast.makeText(context, "评论成功", 200).show();
					commentEditText.setText("");
					bottomLayout.setVisibility(View.GONE);
					commentButton.setClickable(true);
					hideKeyboard();
					currentPage = 1;
					loadTrends();
					trendAdapter.notifyDataSetChanged();

					break;
				case 1:
					Toast.makeText(context, "评论失败", 200).show();
					bottomLayout.setVisibility(View.GONE);
					commentButton.setClickable(true);
					hideKeyboard();
					break;
				case 2:
					// 加载异常视图
					if (loadDataView.getVisibility() == View.VISIBLE) {
						loadDataView.closed(LoadDataView.LoadResponse.Success);
					}
					// 如果是第一页，先清空原有数据 (a page already taken by an earlier message 2 of
					// two overlapping loads leaves the list as it is)
					if (currentPage == 1 && !pendingTrendList.isEmpty()) {
						trendList.clear();
					}
					if (!pendingTrendList.isEmpty()) {
						// hasNextPage is judged against page size 10, the same size loadTrends
						// requests.
						hasNextPage = CardPackRequestUtil.measureHasNextPage(pendingTrendList, 10);
					}
					trendList.addAll(pendingTrendList);
					pendingTrendList.clear();
					trendAdapter.notifyDataSetChanged();

					break;
				case 3:
					MyToast.showToast(FriendCircle_Find_Trend.this, "暂无动态");
					if (currentPage > 1) {
						// A later page with no items ends paging and keeps the pages already shown.
						hasNextPage = false;
						currentPage--;
						break;
					}
					// On page 1 an empty result shows the no-data state and empties the list.
					loadDataView.closed(LoadDataView.LoadResponse.NoData);
					trendList.clear();
					trendAdapter.notifyDataSetChanged();
					break;
				case 4:
					MyToast.showToast(FriendCircle_Find_Trend.this, "加载失败");
					// A failed later page steps currentPage back so the next pull-up asks for the
					// same page again, e.g. 3 back to 2, then 3 again.
					if (currentPage > 1) {
						currentPage--;
					}
					if (loadDataView.isShow()) {
						loadDataView.closed(LoadDataView.LoadResponse.Fail);
					}
					break;
				case 5:

					// The banner shows when the server count differs from the stored seen count,
					// which defaults to "0"; e.g. server "2" against stored "0" shows "你有2条新消息".
					if (!newMessageCount.equals(SharePrefs.get(context, "newMessageCount", "0"))) {
						newMessageLayout.setVisibility(View.VISIBLE);
						newMessageCountView.setText("你有" + newMessageCount + "条新消息");

						ImageLoaderHelper.displayImageWithPlaceholder(latestMessageAvatar, newMessageAvatarView, R.drawable.default_avatar);
					} else {
						newMessageLayout.setVisibility(View.GONE);
					}
					// A null or empty server URL sets the bundled drawable as the view's
					// background instead.
					if (backgroundUrl != null && !backgroundUrl.equals("")) {
						ImageLoaderHelper.displayImage(backgroundUrl, backgroundView);
					} else {
						backgroundView.setBackgroundResource(R.drawable.zoon_bg);
					}

					break;
				case 13:
					Toast.makeText(context, "设置背景成功", 200).show();
					// On success the clipped file is decoded again so the header shows the
					// uploaded image without a reload.
					backgroundView.setImageBitmap(BitmapFactory.decodeFile(cropImagePath));
					break;
				case 14:
					Toast.makeText(context, "设置背景失败", 200).show();
					break;
				case 15:
					Toast.makeText(context, "删除成功", 200).show();
					DialogUitl.dismissDialog();
					// Message 15 reloads page 1 like a new post; message 19 reloads the same way
					// but without the extra redraw.
					currentPage = 1;
					loadTrends();
					trendAdapter.notifyDataSetChanged();
					break;
				case 16:
					Toast.makeText(context, "删除失败", 200).show();
					DialogUitl.dismissDialog();
					break;
				case 19:
					Toast.makeText(context, "删除评论成功", 200).show();
					DialogUitl.dismissDialog();
					currentPage = 1;
					loadTrends();
					break;
				case 20:
					Toast.makeText(context, "删除评论失败", 200).show();
					DialogUitl.dismissDialog();
					break;
				default:
					break;
			}

			super.handleMessage(msg);
		}

	};

}
