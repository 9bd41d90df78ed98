/*
 * Lets the user write and publish a post with text, picked images, an optional location and a
 * visibility setting, or share a merchant or service card when the launching Intent carries
 * merchantId or gid. Images pass through the static lists in AlbumHelper. The camera or album
 * fills pickedPaths, each onResume posts message 200 so uiHandler compresses them on a worker
 * thread, and message 300 appends the results to compressedPaths, which backs the image grid.
 * submitTrend validates the text, then either posts a JSON request through postTrend or streams a
 * multipart body from uploadMultipart on its own thread. Both report back only by sending message
 * 17 or 18 to uiHandler, which finishes every activity in activityStack on success and clears the
 * image lists on failure.
 */
package com.zalnetia.weile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.ActionSheetAdapter;
import com.zalnetia.weile.adapter.TrendImageAdapter;
import com.zalnetia.weile.im.CachePaths;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpCallbacks;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.system.DeviceConfig;
import com.zalnetia.weile.utils.DateUtil;
import com.zalnetia.weile.utils.DialogUitl;
import com.zalnetia.weile.utils.EmojiParser;
import com.zalnetia.weile.utils.ExpressionUtil;
import com.zalnetia.weile.utils.FileUtils;
import com.zalnetia.weile.utils.ImageUtil;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.StringUtils;
import com.zalnetia.weile.view.ActionListSheet;
import com.zalnetia.weile.view.ExpressionView;
import com.zalnetia.weile.view.MyGridView;
import com.zalnetia.weile.view.photoview.AlbumHelper;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发动态
 */
public class FriendCircle_Find_Trend_MyTrend__SendTrend extends
		BaseActivity implements View.OnClickListener {

	private ExpressionView expressionView;// 表情区域
	private ImageButton backButton;// 返回按钮
	public ImageButton faceButton;// 表情按钮
	private Button sendButton;// 发送按钮
	private EditText contentEdit;// 输入框
	private TextView locationText;// 地址位置
	private RelativeLayout locationLayout;// 地理位置布局
	private View previewLayout;// 预览
	private TrendImageAdapter imageAdapter;// 图片列表
	private MyGridView imageGrid;// 图片列表视图
	private LinearLayout gridLayout; // 图片列表布局，分享页面隐藏该布局
	private LinearLayout shareLayout;// 分享布局，动态列表页面隐藏该布局
	private ImageView shareImage;// 分享图标
	private TextView shareText, titleText;// 分享内容标题
	/**
	 * Starts empty and is set only from the location screen's result (resultCode 20); it is sent
	 * with every post, text-only or with images.
	 */
	private String locationAddress = "";// 地理位置
	private List<String> tempFilePaths;// 拍照图片文件集合
	private TextView visibilityText;// 谁可以看，权限
	private boolean sendingFlag = false;
	/**
	 * Static, so it is shared by every instance: each one adds itself in onCreate and removes
	 * itself in onDestroy, and finishAllActivities finishes every entry.
	 */
	public static List<Activity> activityStack = new ArrayList<Activity>();
	private String pendingText = "";
	private Context context;
	private String visibilityTag = "0"; // 0所有人可见，1仅乐友可见，2仅自己可见

	/**
	 * Built with no Looper argument, so it binds to the thread that creates the activity, the main
	 * thread; the worker threads use it to get back to the UI. 17 means published, 18 failed, 200
	 * starts a compression pass and 300 delivers its results.
	 */
	private Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Every message first dismisses the progress dialog, so case 200 can open a fresh one
			// and 17 or 18 closes the "发表动态中.." dialog opened by submitTrend.
			DialogUitl.dismissDialog();
			switch (msg.what) {
			// 图片最多选择9张
			case 10:
				Toast.makeText(context, "图片最多选择9张", Toast.LENGTH_LONG)
						.show();
				break;
			case 0:
				Toast.makeText(context, "定位成功", Toast.LENGTH_LONG).show();
				break;
			// 发表成功
			case 17:
				sendButton.setClickable(true);
				Toast.makeText(context, "发表成功", Toast.LENGTH_SHORT).show();
				// Hands result code 17 back to the caller before the whole stack is finished.
				setResult(17);
				finishAllActivities();
				break;
			// 发表失败
			case 18:
				Toast.makeText(context, "发表动态失败", Toast.LENGTH_SHORT).show();
				// On failure the picked and compressed images and the files removed by
				// FileUtils.deleteDir are dropped, and the send button accepts a new attempt.
				AlbumHelper.pickedPaths.clear();
				AlbumHelper.compressedPaths.clear();
				FileUtils.deleteDir();
				sendButton.setClickable(true);
				break;
			// Sent on every onResume. pickedPaths holds only the latest camera or album picks, because
			// every path that leaves this screen clears it first; otherwise they would be
			// compressed again and added twice to compressedPaths.
			case 200:
				if (AlbumHelper.pickedPaths.size() != 0) {
					DialogUitl.showDialog("请稍等，正在处理图片", context);
					// Compression runs off the UI thread on a copy of the picks. The outputs are
					// appended to compressedPaths on the UI thread by message 300, so earlier images
					// stay and new ones follow them.
					final List<String> picks = new ArrayList<String>(AlbumHelper.pickedPaths);
					AlbumHelper.pickedPaths.clear();
					new Thread(new Runnable() {
						@Override
						public void run() {
							List<String> compressed = new ArrayList<String>();
							for (int i = 0; i < picks.size(); i++) {
								// One output per pick, built as cache dir +
								// DateUtil.getCurrentDate() + ".jpg", added in the same order, so
								// compressed.get(i) is the output for picks.get(i).
								String url = CachePaths.userImageCacheDir()
										+ DateUtil.getCurrentDate() + ".jpg";
								ImageUtil.compressPic(picks.get(i),
										url);
								compressed.add(url);
							}
							// The list travels as msg.obj, so the worker never touches
							// compressedPaths itself; only the UI thread changes it.
							uiHandler.obtainMessage(300, compressed).sendToTarget();
						}
					}).start();

				} else {
					// With nothing newly picked, the grid is only redrawn from compressedPaths as
					// it stands.
					imageAdapter.notifyDataSetChanged();
				}
				LogUitl.SystemOut("相册返回成功" + AlbumHelper.compressedPaths.size());
				break;
			case 300:
				LogUitl.SystemOut("图片压缩成功");
				// The cast matches the List sent as obj at 146. For example, two images already
				// shown plus one new pick leaves three entries.
				AlbumHelper.compressedPaths.addAll((List<String>) msg.obj);
				imageAdapter.notifyDataSetChanged();
				DialogUitl.dismissDialog();
				break;
			case 3:
				imageAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_trend);
		context = this;
		// Registers this instance so finishAllActivities can close it together with the other
		// entries.
		activityStack.add(this);
		initViews();
	}

	@Override
	protected void onDestroy() {
		// The AlbumHelper lists are static and the adapter reads compressedPaths directly, so
		// clearing them here keeps a later instance from starting with this session's images.
		activityStack.remove(this);
		FileUtils.deleteDir();
		AlbumHelper.pickedPaths.clear();
		AlbumHelper.compressedPaths.clear();
		if (tempFilePaths != null) {
			for (int i = 0; i < tempFilePaths.size(); i++) {
				File imageFile = new File(tempFilePaths.get(i));
				if (imageFile.exists()) {
					imageFile.delete();
				}
			}
		}
		super.onDestroy();
	}

	/**
	 * @Description:监听返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isPress = true;
		// Back first closes an open expression panel and shows the grid again, consuming the key.
		// Only with the panel hidden does it finish every registered activity and clear
		// pickedPaths.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (expressionView.getVisibility() == View.VISIBLE) {
				expressionView.setVisibility(View.GONE);
				imageGrid.setVisibility(View.VISIBLE);
			} else {
				finishAllActivities();
				isPress = super.onKeyDown(keyCode, event);
			}
		} else {
			isPress = super.onKeyDown(keyCode, event);
		}
		return isPress;
	}

	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.btn_back);// 返回主页面
		contentEdit = (EditText) findViewById(R.id.et_msg);
		expressionView = (ExpressionView) findViewById(R.id.expression_view);
		sendButton = (Button) findViewById(R.id.btn_send);
		faceButton = (ImageButton) findViewById(R.id.btn_face);
		locationText = (TextView) findViewById(R.id.tv_location);
		previewLayout = findViewById(R.id.rl_pre);
		visibilityText = (TextView) findViewById(R.id.per_tx);
		locationLayout = (RelativeLayout) findViewById(R.id.rl_location);
		expressionView.setMode(ExpressionView.Mode.defaultExpression);
		imageGrid = (MyGridView) findViewById(R.id.myGrid);
		gridLayout = (LinearLayout) findViewById(R.id.lay_gridview);
		shareLayout = (LinearLayout) findViewById(R.id.ll_share);
		shareImage = (ImageView) findViewById(R.id.img_share);
		shareText = (TextView) findViewById(R.id.tv_share);
		titleText = (TextView) findViewById(R.id.tv_title);
		contentEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Pasting up to 305 characters deletes indexes 300 to 304. That delete re-enters
				// this callback with length 300, so it stops there. showToast also makes
				// sendButton clickable again.
				if (contentEdit.getText().toString().length() > 300) {
					s.delete(300, s.length());
					showToast("发表动态内容不能超过300字符");
				}
				LogUitl.SystemOut(contentEdit.getText().toString());
			}

		});
		expressionView.setOnItemClickListener(new ExpressionView.OnItemClickListener() {
			@Override
			public void itemClick(String faceName, int faceId,
					int faceSize, ExpressionView.ExpressionType faceType) {
				// Inserts the chosen face into contentEdit through ExpressionUtil; faceSize and
				// faceType are not used here.
				ExpressionUtil.setText2EditText(context, faceName,
						faceId, contentEdit);
				return;
			};
		});
		// 如果由分享页面调用该页面，商户ID和服务ID不会为空
		if (TextUtils.isEmpty(getIntent().getStringExtra("merchantId"))
				&& TextUtils.isEmpty(getIntent().getStringExtra("gid"))) {
			gridLayout.setVisibility(View.VISIBLE);
			shareLayout.setVisibility(View.GONE);
		} else {
			gridLayout.setVisibility(View.GONE);
			shareLayout.setVisibility(View.VISIBLE);
			// FIT_XY is applied only when an Icon value is present; displayImage is called either
			// way.
			if (!TextUtils.isEmpty(getIntent().getStringExtra("Icon"))) {
				shareImage.setScaleType(ImageView.ScaleType.FIT_XY);
			}
			ImageLoaderHelper.displayImage(getIntent().getStringExtra("Icon"),
					shareImage);
			if (!TextUtils.isEmpty(getIntent().getStringExtra("name"))) {
				shareText.setText(getIntent().getStringExtra("name")
						+ ",同城服务方便您生活");
			}
			titleText.setText("分享到乐友圈");
		}
		backButton.setOnClickListener(this);
		contentEdit.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		faceButton.setOnClickListener(this);
		locationLayout.setOnClickListener(this);
		previewLayout.setOnClickListener(this);
		// The adapter is given AlbumHelper.compressedPaths itself, so changes made by the handler
		// appear after notifyDataSetChanged.
		imageAdapter = new TrendImageAdapter(this, AlbumHelper.compressedPaths);
		imageGrid.setAdapter(imageAdapter);
		imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The tile one past the last image is the add tile. With 3 images, positions 0 to
				// 2 are images and position 3 opens the camera/album sheet; taps on images do
				// nothing.
				if (position == AlbumHelper.compressedPaths.size()) {
					// 最后一个加号，点击添加照片
					ImageSourceSheet sheet = new ImageSourceSheet();
					ActionSheetAdapter adapter = new ActionSheetAdapter(
							context, "拍照", "从相册选择");
					// Two options, so ImageSourceSheet.listOnItemClick receives position 0 for the
					// camera and 1 for the album.
					adapter.itemCount=2;
					sheet.showSheet(context, "取消", adapter);
				}
			}
		});
	}

	/**
	 * @Description:弹出提示信息
	 * @param content
	 */
	private void showToast(String content) {
		// Also makes sendButton clickable again, so every rejection in submitTrend undoes the
		// disabling done at its start.
		Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
		sendButton.setClickable(true);
		return;
	}

	/**
	 * 发表动态(不带图片)
	 * 
	 * @param content
	 *            发表的内容
	 * @param address
	 *            地址
	 * @param trendType
	 *            动态类型
	 * @param customInfo
	 *            自定义信息
	 */
	private void postTrend(String content, String address, String trendType,
			String customInfo) {
		try {
			// Sends the request built by ApiRequestBuilder with the device name and current
			// visibilityTag. Failure posts 18. Any success callback posts 17 and only logs the
			// body, whereas uploadMultipart checks resultCode.
			HttpClient.post(ServiceUrl.getAddDynamicUrl(),
					ApiRequestBuilder.buildPublishDynamicRequest(content, address,
							DeviceConfig.machineName, visibilityTag, customInfo, trendType),
					new HttpCallbacks.ResponseCallback() {
						@Override
						public void onFailure(int errorNo, String doc) {
							System.out.println("失败" + doc + "--------"
									+ errorNo);
							uiHandler.sendEmptyMessage(18);
						}

						@Override
						public void onSuccess(String callString) {
							LogUitl.SystemOut(callString);
							uiHandler.sendEmptyMessage(17);
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @Description:发表动态
	 */
	private void submitTrend() {
		String content = contentEdit.getText().toString();
		// Disabled before validation so a second tap cannot start another send. On the upload path
		// it stays disabled until message 17 or 18 arrives.
		sendButton.setClickable(false);
		// Whitespace-only text counts as empty.
		if (content == null || content.trim().equals("")) {
			showToast("发表的动态不能为空哦!");
			return;

		}
		// Both checks run before the length test, but rejections come in this order: empty, over
		// 300 characters, then invalid characters or emoji.
		boolean isvalidString = StringUtils.isValidString(content);
		boolean inCludeEmoji = EmojiParser.getInstance(context).inCludeEmoji(
				content);
		if (content.length() > 300) {
			showToast("发表动态内容不能超过300字符");
			return;
		}
		if (!isvalidString || inCludeEmoji) {
			showToast("发表动态内容不许包含特殊字符");
			return;
		}
		// 有图片,普通动态
		if (AlbumHelper.compressedPaths != null) {
			DialogUitl.showDialog("发表动态中..", context);
			Map<String, String> textParams = new HashMap<String, String>();
			// The only text part is keyed "request"; uploadMultipart writes the built publish
			// request as that part's body, not this value.
			textParams.put("request", locationAddress);
			Map<String, File> fileparams = new LinkedHashMap<String, File>();
			// A lone "camera_default" entry is removed so no file part is built for it.
			if (AlbumHelper.compressedPaths.size() == 1
					&& AlbumHelper.compressedPaths.get(0).equals("camera_default")) {
				AlbumHelper.compressedPaths.clear();
			}
			try {
				// Names come from the index: three images give trend0.png, trend1.png and
				// trend2.png. LinkedHashMap keeps the list order in the request body.
				for (int i = 0; i < AlbumHelper.compressedPaths.size(); i++) {
					fileparams.put("trend" + i + ".png", new File(
							AlbumHelper.compressedPaths.get(i)));
				}
				// 表示分享的乐友圈
				if (shareLayout.getVisibility() == View.VISIBLE) {
					try {
						JSONObject object = new JSONObject();
						object.put("merchantId", getIntent()
								.getStringExtra("merchantId"));
						object.put("Icon",
								getIntent().getStringExtra("Icon"));
						object.put(
								"name",
								getIntent()
										.getStringExtra("name"));
						object.put(
								"trendType",
								getIntent().getStringExtra(
										"trendType"));
						object.put("gid",
								getIntent().getStringExtra("gid"));
						postTrend(content, locationAddress, "2",
								object.toString());

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// Returns at once; the upload runs on its own thread and reports only through
					// messages 17 and 18.
					uploadMultipart(content, textParams, fileparams);
				}

			} catch (IOException e) {
				// Only the declared IOException of uploadMultipart can land here; errors inside
				// its thread arrive as message 18 instead.
				e.printStackTrace();
				DialogUitl.dismissDialog();
				showToast("发表动态失败");
			}
		} else {
			// 没有图片,普通动态
			DialogUitl.showDialog("发表动态中..", context);
			// 表示分享的乐友圈
			if (shareLayout.getVisibility() == View.VISIBLE) {
				try {
					JSONObject object = new JSONObject();
					object.put("merchantId", getIntent()
							.getStringExtra("merchantId"));
					object.put("Icon",
							getIntent().getStringExtra("Icon"));
					object.put("name", getIntent()
							.getStringExtra("name"));
					object.put("trendType", getIntent()
							.getStringExtra("trendType"));
					object.put("gid",
							getIntent().getStringExtra("gid"));
					System.out.println("客户端定制信息"+object.toString());
					postTrend(content, locationAddress, "2",object.toString());

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// Text-only post: type "1" and no custom info.
				postTrend(content, locationAddress, "1", null);
			}
		}
	}

	/**
	 * @Description:隐藏键盘
	 */
	private void hideKeyboard() {
		// Hides the soft keyboard only when some view has focus and is attached to a window.
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(
							getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 销毁所有Activity
	 */
	private void finishAllActivities() {
		// finish() does not run onDestroy at once, so the list is not shrunk while this loop walks
		// it by index.
		for (int i = 0; i < activityStack.size(); i++) {
			if (activityStack.get(i) != null) {
				activityStack.get(i).finish();
			}
		}
		// compressedPaths is not cleared here; each instance's onDestroy clears it.
		AlbumHelper.pickedPaths.clear();
		FileUtils.deleteDir();
	}

	/**
	 * android上传文件到服务器
	 * 
	 * @param content
	 *            发表的内容
	 * @param textParams
	 *            表单参数
	 * @param fileparams
	 *            图片文件路径
	 */
	public void uploadMultipart(final String content,
			final Map<String, String> textParams,
			final Map<String, File> fileparams) throws IOException {
		new Thread() {
			public void run() {
				// Each part is written as "--" + BOUNDARY + CRLF, its headers, a blank line, the
				// content and a CRLF. The body closes with "--" + BOUNDARY + "--" + CRLF.
				String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成
																// string
				String PREFIX = "--"; // 必须存在
				String LINE_END = "\r\n";
				String CHARSET = "UTF-8";
				String result;
				URL uri = null;
				HttpURLConnection conn = null;
				DataOutputStream outStream = null;
				try {
					uri = new URL(ServiceUrl.getAddDynamicUrl());
					conn = (HttpURLConnection) uri.openConnection();
					// A 10-second read timeout; no connect timeout is set here.
					conn.setReadTimeout(10000);
					conn.setDoInput(true);
					conn.setDoOutput(true);
					conn.setUseCaches(false);
					conn.setRequestMethod("POST");

					conn.setRequestProperty("connection", "keep-alive");
					conn.setRequestProperty("Charsert", "UTF-8");
					conn.setRequestProperty("Content-Type",
							"multipart/form-data;boundary=" + BOUNDARY);
					// 文本参数，值为发表动态的请求内容
					StringBuilder sb = new StringBuilder();
					for (Map.Entry<String, String> entry : textParams
							.entrySet()) {
						sb.append(PREFIX);
						sb.append(BOUNDARY);
						sb.append(LINE_END);
						sb.append("Content-Disposition: form-data; name=\""
								+ entry.getKey() + "\"" + LINE_END);
						sb.append("Content-Type: text/plain; " + "charset="
								+ CHARSET + LINE_END);
						sb.append(LINE_END);
						// The part body is always the publish request with type "1" and no custom
						// info, built from the content, locationAddress and visibilityTag.
						sb.append(ApiRequestBuilder.buildPublishDynamicRequest(content,
								locationAddress, DeviceConfig.machineName,visibilityTag, null,
								"1"));
						sb.append(LINE_END);
					}
					outStream = new DataOutputStream(
							conn.getOutputStream());
					outStream.write(sb.toString().getBytes());
					// 发送文件数据
					if (fileparams != null) {
						for (Map.Entry<String, File> file : fileparams
								.entrySet()) {
							StringBuilder sb1 = new StringBuilder();
							sb1.append(PREFIX);
							sb1.append(BOUNDARY);
							sb1.append(LINE_END);
							// Every file goes under the field name "file[]" with the map key as
							// filename. Its bytes are copied in 1 KB chunks, then a CRLF ends the
							// part.
							sb1.append("Content-Disposition: form-data; name=\"file[]\"; filename=\""
									+ file.getKey() + "\"" + LINE_END);
							sb1.append("Content-Type: application/octet-stream; charset="
									+ CHARSET + LINE_END);
							sb1.append(LINE_END);
							outStream.write(sb1.toString().getBytes());
							InputStream is = new FileInputStream(
									file.getValue());
							try {
								int len = 0;
								byte[] buffer = new byte[1024];
								while ((len = is.read(buffer)) != -1) {
									outStream.write(buffer, 0, len);
								}
							} finally {
								is.close();
							}
							outStream.write(LINE_END.getBytes());
						}

						// 请求结束标志
						byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END)
								.getBytes();
						outStream.write(end_data);
						outStream.flush();
						// getResponseCode sends the body and waits for the reply. With HTTP 200
						// the body is parsed as JSON: resultCode 0 posts 17 and any other value
						// posts 18. Any other status also posts 18.
						int cah = conn.getResponseCode();
						if (cah == 200) {
							InputStream inputStream = conn.getInputStream();
							StringBuilder stringBuilder = new StringBuilder();
							int i;
							while ((i = inputStream.read()) != -1) {
								stringBuilder.append((char) i);
							}
							result = stringBuilder.toString();
							JSONObject json = new JSONObject(result);
							int errorNo = json.getInt("resultCode");
							if (errorNo == 0) {
								uiHandler.sendEmptyMessage(17);
							} else {
								System.out.println("失败" + "--------" + errorNo);
								uiHandler.sendEmptyMessage(18);
							}
						} else {
							uiHandler.sendEmptyMessage(18);
						}
						outStream.close();
						conn.disconnect();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					System.out.println("失败");
					uiHandler.sendEmptyMessage(18);
				} catch (Exception e) {
					e.printStackTrace();
					uiHandler.sendEmptyMessage(18);
					System.out.println("失败");
				} finally {
					// Runs on every path, so the stream and connection are released after failures
					// too.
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
			}
		}.start();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The album result (request 1) returns before the resultCode checks and nothing is read
		// from data. Its picks reach the grid only through pickedPaths in the onResume pass.
		switch (requestCode) {
		case 1:
			return;
		case 2:
			// The camera writes to the fixed camera_temp.jpg, which is added only on RESULT_OK and
			// while pickedPaths holds fewer than 9. onActivityResult runs before onResume, so the
			// message 200 sent there compresses it to a new file at once.
			if (AlbumHelper.pickedPaths.size() < 9 && resultCode == RESULT_OK) {
				String captureFilePath = CachePaths.userImageCacheDir()+ "/camera_temp.jpg";
				System.out.println("拍照图片路径"+captureFilePath);
				AlbumHelper.pickedPaths.add(captureFilePath);
			}
			break;
		}
		// These branches test resultCode, not requestCode: the visibility screen answers with 200
		// and the location screen with 20. A tag other than "0", "1" or "2" leaves the setting
		// unchanged.
		if (resultCode == 200) {
			LogUitl.SystemOut(data.getStringExtra("tag"));
			data.getStringExtra("tag");
			if (data.getStringExtra("tag").equals("0")) {
				visibilityText.setText("所有人可见");
				visibilityTag = "0";
			} else if (data.getStringExtra("tag").equals("1")) {
				visibilityText.setText("仅乐友可见");
				visibilityTag = "1";
			} else if (data.getStringExtra("tag").equals("2")) {
				visibilityText.setText("仅自己可见");
				visibilityTag = "2";
			}
		}
		if (resultCode == 20) {
			locationText.setText(data.getStringExtra("address"));
			locationAddress = data.getStringExtra("address");
		}
	}

	@Override
	public void onBackPressed() {
		// Finishes only this activity, unlike the Back-key path in onKeyDown, which finishes the
		// whole stack.
		finish();
	}

	/**
	 * Menu behind the add tile: position 0 starts the camera with request 2 and position 1 starts
	 * the album screen with request 1.
	 */
	class ImageSourceSheet extends ActionListSheet {

		@Override
		public void listOnItemClick(int position) {
			switch (position) {
			// 拍照
			case 0:
				// pickedPaths is cleared before each new pick, so the compression run on return handles
				// only this batch.
				AlbumHelper.pickedPaths.clear();
				try {
					// The camera is told to write into the cache dir as camera_temp.jpg. A failure
					// to launch is only printed.
					Intent cameraIntent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// 指定调用相机拍照后照片的储存路径
					cameraIntent.putExtra(
							MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(CachePaths
									.userImageCacheDir(), "camera_temp.jpg")));
					FriendCircle_Find_Trend_MyTrend__SendTrend.this.startActivityForResult(cameraIntent, 2);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// 从相册选择
			case 1:
				AlbumHelper.pickedPaths.clear();
				Intent photoPickerIntent = new Intent(
						FriendCircle_Find_Trend_MyTrend__SendTrend.this,
						AlbumImageFile.class);
				FriendCircle_Find_Trend_MyTrend__SendTrend.this.startActivityForResult(photoPickerIntent, 1);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * @Description:监听点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back://返回按钮
			finish();
			break;
		case R.id.btn_send://发送动态
			hideKeyboard();
			submitTrend();
			break;
		case R.id.rl_location://选择地址
			// Cleared before leaving so the onResume compression pass does not process images that
			// are already in compressedPaths.
			AlbumHelper.pickedPaths.clear();
			Intent locationIntent = new Intent(this,
					FriendCircle_Find_Trend_SendTrend_Location.class);
			// The current location text is passed as the "tag" extra.
			locationIntent.putExtra("tag", locationText.getText());
			startActivityForResult(locationIntent, 20);
			break;
		case R.id.et_msg:
			expressionView.setVisibility(View.GONE);
			imageGrid.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_face://表情栏
			hideKeyboard();
			// Opening the panel leaves the grid as it is; closing it shows the grid again.
			if (expressionView.getVisibility() == View.VISIBLE) {
				expressionView.setVisibility(View.GONE);
				imageGrid.setVisibility(View.VISIBLE);
			} else {
				expressionView.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.rl_pre://动态权限设置
			// Sends the current visibilityTag so the visibility screen can show it; the choice
			// comes back as resultCode 200.
			AlbumHelper.pickedPaths.clear();
			Intent intent = new Intent(this,
					FriendCircle_MyFriend_AddTrend_Pre.class);
			intent.putExtra("visibility", visibilityTag);
			startActivityForResult(intent, 200);
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Compression is started through the handler rather than directly, so it runs after
		// onResume returns, including after the camera or album returns.
		uiHandler.sendEmptyMessage(200);
	}
	

}
