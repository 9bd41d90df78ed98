/*
 * Shows one member's posts in a pull-to-refresh list. A header above the list shows the member's
 * avatar, age, sex and background image. A bottom input bar with an expression picker lets the
 * viewer comment on a post or reply to a comment. onCreate calls initViews, which reads the member
 * id, name and avatar from the intent and wires the list, then calls loadMemberInfo for the
 * profile details. Network callbacks only store results in fields such as newTrends, sex, age and
 * the image URLs, then send a numbered message that handler turns into view updates. pageNum,
 * trends, newTrends and hasNextPage are shared by the pull gestures, the loads and the handler.
 */
package com.zalnetia.weile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import com.zalnetia.weile.adapter.FriendTrendAdapter;
import com.zalnetia.weile.entity.FriendTrendImageEntity;
import com.zalnetia.weile.entity.FriendsTrendCommentEntity;
import com.zalnetia.weile.entity.FriendsTrendEntity;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.net.ResponseCallback;
import com.zalnetia.weile.utils.ActivityManager;
import com.zalnetia.weile.utils.CardPackRequestUtil;
import com.zalnetia.weile.utils.DialogUitl;
import com.zalnetia.weile.utils.ExpressionUtil;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.StringUtils;
import com.zalnetia.weile.utils.system.ScreenUtil;
import com.zalnetia.weile.utils.system.TelephoneUtil;
import com.zalnetia.weile.view.ExpressionView;
import com.zalnetia.weile.view.LoadDataView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the click listeners itself, so onClick handles every button of the title and input
 * bars and onItemClick opens a post's detail screen.
 */
public class FriendCircle_Find_Trend_UserTrend extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private Context context;
	private PullToRefreshListView refreshListView;
	private FriendTrendAdapter adapter;
	private ImageButton backButton;
	private TextView titleView;

	private ImageButton expressionButton, keyboardButton;
	private Button commentButton;
	private EditText inputEdit;
	private RelativeLayout bottomBar, titleBar;
	private ExpressionView expressionView;

	private TextView trendTitleView, ageView;
	private ImageView sexView, avatarView, backgroundView;

	/**
	 * Read from the intent extra "memberid" in initViews and sent unchanged with every profile and
	 * post-list request; it stays null if the extra is absent.
	 */
	private String memberId, userName, age;// 注意：这里的memberId为这里查看动态用户的Id
	private String backgroundUrl;
	/**
	 * 1-based page requested by loadTrends with a fixed page size of 10. Pull-up raises it, a
	 * failed load lowers it again, and every full reload resets it to 1.
	 */
	private int pageNum = 1;
	/**
	 * The adapter is built over this same list object, so it is only ever cleared and appended to,
	 * never reassigned.
	 */
	private List<FriendsTrendEntity> trends = new ArrayList<FriendsTrendEntity>();
	/**
	 * Holds the page most recently parsed by parseTrends until handler case 2 merges it into
	 * trends and clears it.
	 */
	private List<FriendsTrendEntity> newTrends = new ArrayList<FriendsTrendEntity>();
	private LinearLayout newMessageLayout;

	private String avatarUrl;// 用户头像地址
	private String sex = "";// 性别
	/**
	 * Only updated when a non-empty page arrives; it decides whether a pull-up requests another
	 * page.
	 */
	private boolean hasNextPage;
	private View headerView;
	private LoadDataView loadDataView;

	/**
	 * Created as a field of the activity, so it handles messages on the thread that built the
	 * activity, and views may be touched here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Runs for every message, including the unmatched code 1111, so posting 1111 is how
			// other methods stop the pull indicator without changing any data.
			refreshListView.onRefreshComplete();
			DialogUitl.dismissDialog();

			switch (msg.what) {
			case 0: {// 评论成功
				Toast.makeText(context, "评论成功", 200).show();
				inputEdit.setText("");
				bottomBar.setVisibility(View.GONE);
				commentButton.setClickable(true);
				// Reloads from page 1 so that the new comment shows up under its post.
				pageNum = 1;
				loadTrends();
				hideKeyboard();
				break;
			}
			case 1: {// 评论失败
				Toast.makeText(context, "评论失败", 200).show();
				bottomBar.setVisibility(View.GONE);
				commentButton.setClickable(true);
				hideKeyboard();
				break;
			}
			case 2: {// 加载动态列表成功
				// Page 1 replaces the list, for example on pull-down, after a comment or on return
				// to the screen. Later pages append to it.
				// (a page already merged by the other of two overlapping loads leaves the list as it is)
				if (pageNum == 1 && !newTrends.isEmpty()) {
					trends.clear();// 如果是第一页，第清空数据源
				}
				if (!newTrends.isEmpty()) {
					hasNextPage = CardPackRequestUtil.measureHasNextPage(newTrends,
							10);
				}
				trends.addAll(newTrends);
				newTrends.clear();
				adapter.notifyDataSetChanged();
				loadDataView.closed(LoadDataView.LoadResponse.Success);
				break;
			}
			case 3: {// 没有数据
				MyToast.showToast(FriendCircle_Find_Trend_UserTrend.this,
						"暂无数据");
				loadDataView.closed(LoadDataView.LoadResponse.NoData);
				break;
			}
			// Undoes the increment from a pull-up, so the next pull-up asks for the same page
			// again. For example, a failed page 3 sets pageNum back to 2, and the next pull-up
			// requests 3. Page 1 stays 1.
			case 4: {// 加载数据失败
				if (pageNum > 1) {
					pageNum--;
				}
				MyToast.showToast(FriendCircle_Find_Trend_UserTrend.this,
						"加载失败");
				loadDataView.closed(LoadDataView.LoadResponse.Fail);
				break;
			}
			case 5: {// 获取用户背景，年龄，性别头像信息成功
				// 显示性别
				if (sex.equals("0")) {
					sexView.setBackgroundResource(R.drawable.icon_male);
				} else {
					sexView.setBackgroundResource(R.drawable.icon_female);
				}
				if (age != null) {
					ageView.setText(age + "岁");
				}
				if (avatarUrl != null) {
					ImageLoaderHelper.displayImage(avatarUrl, avatarView);// 显示头像
				}
				// A missing or empty background URL falls back to the bundled default image.
				if (backgroundUrl != null && !backgroundUrl.equals("")) {
					ImageLoaderHelper.displayImage(backgroundUrl,
							backgroundView);
				} else {
					backgroundView.setImageResource(R.drawable.zoon_bg);
				}
				break;
			}
			// No method in this class sends 6 or 7; handler is also handed to FriendTrendAdapter.
			case 6: { // 删除评论成功
				DialogUitl.dismissDialog();
				Toast.makeText(context, "删除评论成功", 200).show();
				pageNum = 1;
				loadTrends();
				break;
			}
			case 7: { // 删除评论失败
				DialogUitl.dismissDialog();
				Toast.makeText(context, "删除评论失败", 200).show();
				break;
			}
			default:
				break;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Must run before loadMemberInfo, because memberId is only read from the intent here.
	 */
	private void initViews() {

		titleBar = (RelativeLayout) findViewById(R.id.rl_title);

		// title部分
		backButton = (ImageButton) findViewById(R.id.btn_back);
		titleView = (TextView) findViewById(R.id.title_name);

		// 底部输入栏部分
		bottomBar = (RelativeLayout) findViewById(R.id.rl_bottom);
		expressionButton = (ImageButton) findViewById(R.id.btn_face);
		keyboardButton = (ImageButton) findViewById(R.id.ib_keyboard);
		commentButton = (Button) findViewById(R.id.btn_comment);
		inputEdit = (EditText) findViewById(R.id.et_sendmessage);

		trendTitleView = (TextView) findViewById(R.id.title_trend);

		loadDataView = (LoadDataView) findViewById(R.id.loadDataView);
		// 表情布局部分
		expressionView = (ExpressionView) findViewById(R.id.expression_view);
		expressionView.setMode(ExpressionView.Mode.defaultExpression);
		expressionView
				.setOnItemClickListener(new ExpressionView.OnItemClickListener() {
					@Override
					public void itemClick(String name, int resId, int textSize,
							ExpressionView.ExpressionType type) {
						ExpressionUtil.setText2EditText(ctx, name, resId,
								inputEdit);
					}
				});

		refreshListView = (PullToRefreshListView) findViewById(R.id.xListView);

		refreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 下拉刷新
						pageNum = 1;
						loadTrends();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 上拉加载
						if (hasNextPage) {
							pageNum++;
							loadTrends();
						} else {
							MyToast.showToast(
									FriendCircle_Find_Trend_UserTrend.this,
									"已经是最后一页了");
							// Nothing is loaded; the delayed 1111 only makes handler end the
							// pull-up indicator.
							handler.sendEmptyMessageDelayed(1111, 20L);
						}
					}
				});

		refreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The title bar stays transparent over the header image while the first two rows
				// are visible, and turns solid once the list scrolls past them.
				if (firstVisibleItem > 1) {
					titleBar.setBackgroundDrawable(getResources().getDrawable(
							R.color.title_bg));
				} else {
					titleBar.setBackgroundDrawable(getResources().getDrawable(
							R.color.transparent));
				}
			}
		});

		if (getIntent().getStringExtra("user_name") != null) {
			titleView.setText(getIntent().getStringExtra("user_name") + "的动态");
		}

		headerView = View.inflate(this, R.layout.adapter_friends_trend_header,
				null);
		TextView user_name = (TextView) headerView
				.findViewById(R.id.rl_username);
		avatarView = (ImageView) headerView.findViewById(R.id.user_avatar);// 头像
		ageView = (TextView) headerView.findViewById(R.id.user_age);// 年龄
		sexView = (ImageView) headerView.findViewById(R.id.user_sex);// 性别

		// 背景
		backgroundView = (ImageView) headerView
				.findViewById(R.id.img_background);
		// 新消息条目
		newMessageLayout = (LinearLayout) headerView
				.findViewById(R.id.lay_newMessageCount);
		newMessageLayout.setVisibility(View.GONE);

		// The background is as wide as the screen and two thirds as high, truncated to int; a
		// 1080-pixel screen gives 1080 by 720.
		backgroundView.setLayoutParams(new FrameLayout.LayoutParams(
				ScreenUtil.getScreenWidth(FriendCircle_Find_Trend_UserTrend.this),
				(int) (ScreenUtil
						.getScreenWidth(FriendCircle_Find_Trend_UserTrend.this) / 1.5)));

		userName = getIntent().getStringExtra("user_name");
		memberId = getIntent().getStringExtra("memberid");
		avatarUrl = getIntent().getStringExtra("avatar");

		// 设置头部内容
		if (userName != null) {
			user_name.setText(userName);
		}

		// The header is added before setAdapter, since ListView on older platform versions only
		// accepts header views before an adapter is set.
		refreshListView.getRefreshableView().addHeaderView(headerView);
		// bottomBar is passed to the adapter, and onClick later reads bottomBar's tag to decide
		// whether a comment goes to a post or replies to a comment.
		adapter = new FriendTrendAdapter(context, trends, bottomBar, handler);

		refreshListView.setAdapter(adapter);
		refreshListView.setOnItemClickListener(this);
		refreshListView.setRefreshing(false);

		backButton.setOnClickListener(this);
		expressionButton.setOnClickListener(this);
		keyboardButton.setOnClickListener(this);
		inputEdit.setOnClickListener(this);
		commentButton.setOnClickListener(this);

	}

	/**
	 * The profile response must carry "data" as a string, which JSONReadUtils turns into JSON
	 * text. Each field is overwritten only when its key is present, then message 5 refreshes the
	 * header. A failure is only logged, so the header keeps the intent's avatar and the defaults.
	 */
	private void loadMemberInfo(String memberId) {
		try {
			if (!TelephoneUtil
					.isNetworkAvailable(FriendCircle_Find_Trend_UserTrend.this)) {
				MyToast.showToast(FriendCircle_Find_Trend_UserTrend.this,
						"网络未连接");
				// Offline, no request is made; 1111 only ends any pull indicator.
				handler.sendEmptyMessageDelayed(1111, 20L);
			} else {
				HttpClient.request(
						ServiceUrl.getMemberInfoUrl(),
						ApiRequestBuilder.buildMemberDetailRequest(memberId),
						new ResponseCallback() {
							@Override
							public void onFailure(int errorNo, String errString) {
								LogUitl.SystemOut("返回会员信息失败" + errorNo
										+ errString);
							}

							@Override
							public void onSuccess(String response) {

								JSONObject jsonObject;
								try {
									jsonObject = new JSONObject(response);
									if (jsonObject.get("data") instanceof String) {
										String JSONStr = JSONReadUtils
												.JsonEnncryptToString(jsonObject);

										LogUitl.SystemOut("获取会员信息" + JSONStr);
										if (JSONStr != null) {
											JSONObject data = new JSONObject(
													JSONStr);
											if (data.has("background")) {
												backgroundUrl = data
														.getString("background");
											}
											if (data.has("age")) {
												age = data.getString("age");
											}
											if (data.has("sex")) {
												sex = data.getString("sex");
											}
											if (data.has("avatar")) {
												avatarUrl = data
														.getString("avatar");
											}
											handler.sendEmptyMessage(5);
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
									LogUitl.SystemOut("获取会员信息数据解析异常");
								}
							}
						});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Comments on the post with the given id. Success sends 0 and failure sends 1, and either one
	 * makes handler re-enable the comment button that onClick disabled.
	 */
	private void sendComment(String id, String content) {
		try {
			HttpClient.request(ServiceUrl.getCommentDynamicUrl(),
					ApiRequestBuilder.buildDynamicContentRequest(id, content),
					new ResponseCallback() {
						@Override
						public void onFailure(int errorNo, String errString) {
							handler.sendEmptyMessage(1);
						}

						@Override
						public void onSuccess(String response) {
							handler.sendEmptyMessage(0);
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a fresh newTrends from the "listData" array. An entity field is set only when its key
	 * exists, images are kept only when the array is non-empty, and comments are appended to the
	 * entity's own list. Any malformed item throws JSONException, which the caller reports as
	 * message 4.
	 */
	private void parseTrends(JSONObject data) throws JSONException {

		JSONArray jsonArray = data.getJSONArray("listData");

		// A new list rather than clear(), so nothing from an earlier load is carried into this
		// page.
		newTrends = new ArrayList<FriendsTrendEntity>();
		for (int i = 0; i < jsonArray.length(); i++) {// 动态列表循环

			FriendsTrendEntity temp = new FriendsTrendEntity();

			if (jsonArray.getJSONObject(i).has("id")) {
				temp.setId(jsonArray.getJSONObject(i).getLong("id"));
			}

			if (jsonArray.getJSONObject(i).has("memberId")) {
				temp.setMemberId(jsonArray.getJSONObject(i).getLong("memberId"));
			}

			if (jsonArray.getJSONObject(i).has("avatar")) {
				temp.setAvatar(jsonArray.getJSONObject(i).getString("avatar"));
			}

			if (jsonArray.getJSONObject(i).has("memberName")) {
				temp.setMemberName(jsonArray.getJSONObject(i).getString(
						"memberName"));
			}

			if (jsonArray.getJSONObject(i).has("content")) {
				temp.setContent(jsonArray.getJSONObject(i).getString("content"));
			}

			if (jsonArray.getJSONObject(i).has("location")) {
				temp.setLocation(jsonArray.getJSONObject(i).getString(
						"location"));
			}

			if (jsonArray.getJSONObject(i).has("equipment")) {
				temp.setEquipment(jsonArray.getJSONObject(i).getString(
						"equipment"));
			}

			if (jsonArray.getJSONObject(i).has("data")) {
				temp.setData(jsonArray.getJSONObject(i).getString("data"));
			}

			if (jsonArray.getJSONObject(i).has("createTime")) {
				temp.setCreateTime(jsonArray.getJSONObject(i).getLong(
						"createTime"));
			}

			if (jsonArray.getJSONObject(i).has("type")) {
				temp.setType(jsonArray.getJSONObject(i).getInt("type"));
			}

			if (jsonArray.getJSONObject(i).has("visibility")) {
				temp.setVisibility(jsonArray.getJSONObject(i).getInt(
						"visibility"));
			}

			/**
			 * 解析动态所对应的图片
			 */
			if (jsonArray.getJSONObject(i).has("images")) {
				if (jsonArray.getJSONObject(i).getJSONArray("images") != null) {
					JSONArray trendImagesArray = jsonArray.getJSONObject(i)
							.getJSONArray("images");
					if (trendImagesArray != null
							&& trendImagesArray.length() > 0) {
						ArrayList<FriendTrendImageEntity> trendImageList = new ArrayList<FriendTrendImageEntity>();
						for (int j = 0; j < trendImagesArray.length(); j++) {
							trendImageList.add(new FriendTrendImageEntity(
									trendImagesArray.getJSONObject(j)));
						}
						temp.setImages(trendImageList);
					}
				}
			}

			/**
			 * 解析动态追评部分
			 */
			if (jsonArray.getJSONObject(i).has("comments")) {
				JSONArray commentsArray = jsonArray.getJSONObject(i)
						.getJSONArray("comments");
				if (commentsArray != null && commentsArray.length() > 0) {
					for (int k = 0; k < commentsArray.length(); k++) {
						temp.getCommentsList().add(
								new FriendsTrendCommentEntity(commentsArray
										.getJSONObject(k)));
					}
				}
			}

			if (jsonArray.getJSONObject(i).has("commentCount")) {
				temp.setCommentCount(jsonArray.getJSONObject(i).getLong(
						"commentCount"));
			}

			newTrends.add(temp);
		}
	}

	/**
	 * 获取朋友圈动态信息列表
	 * 
	 */
	private void loadTrends() {
		try {
			loadDataView.show();// 显示加载等待
			if (!TelephoneUtil
					.isNetworkAvailable(FriendCircle_Find_Trend_UserTrend.this)) {
				MyToast.showToast(FriendCircle_Find_Trend_UserTrend.this,
						"网络未连接");
				// The offline path closes the loading view itself and never sends 4, so pageNum
				// keeps any pull-up increment.
				loadDataView.closed(LoadDataView.LoadResponse.Fail);
				handler.sendEmptyMessageDelayed(1111, 20L);
			} else {
				HttpClient.request(
						ServiceUrl.getDynamicsByMemberIdUrl(),
						ApiRequestBuilder.buildMemberCommentsRequest(memberId,
								pageNum + "", "10"),
						new ResponseCallback() {
							@Override
							public void onFailure(int errorNo, String errString) {
								handler.sendEmptyMessage(4);
								LogUitl.SystemOut("获取某个乐友动态列表失败"
										+ errorNo + errString);
							}

							@Override
							public void onSuccess(String response) {

								JSONObject jsonObject;
								try {
									jsonObject = new JSONObject(response);
									if (jsonObject.get("data") instanceof String) {
										String JSONStr = JSONReadUtils
												.JsonEnncryptToString(jsonObject);
										if (JSONStr == null) {
											handler.sendEmptyMessage(3);
										} else {
											LogUitl.SystemOut("获取某个人动态列表"
													+ JSONStr);

											JSONObject data = new JSONObject(
													JSONStr);
											parseTrends(data);

											// An empty page sends 3, which leaves trends and
											// hasNextPage as they were, so a pull-down that
											// returns nothing keeps the old list.
											if (newTrends.size() == 0) {
												handler.sendEmptyMessage(3);
											} else {
												handler.sendEmptyMessage(2);
											}

										}
									} else {
										handler.sendEmptyMessage(3);
									}
								} catch (JSONException e) {
									e.printStackTrace();
									LogUitl.SystemOut("获取某个乐友动态列表解析出错");
									handler.sendEmptyMessage(4);
								}
							}
						});
			}
		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(4);
		}
	}

	/**
	 * Shows a progress dialog, which handler dismisses on any message. Because it reuses codes 0
	 * and 1, a successful reply also clears the input and reloads page 1.
	 */
	private void replyComment(String commentId, String content) {
		DialogUitl.showDialog("正在提交数据",
				FriendCircle_Find_Trend_UserTrend.this);
		try {
			HttpClient.request(ServiceUrl.getReplyCommentUrl(),
					ApiRequestBuilder.buildCommentUpdateRequest(commentId,
							content), new ResponseCallback() {
						@Override
						public void onFailure(int errorNo, String errString) {
							handler.sendEmptyMessage(1);
						}

						@Override
						public void onSuccess(String response) {
							handler.sendEmptyMessage(0);
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void hideKeyboard() {
		if (getCurrentFocus() == null) {

		} else if (getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// 2 is InputMethodManager.HIDE_NOT_ALWAYS.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 reloads the list from page 1.
		if (resultCode == 1) {
			pageNum = 1;
			loadTrends();// 返回结果为1时刷新列表
			adapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		FriendCircle_Find_Trend_UserTrend.this.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back: {
			ActivityManager.getAppManager().finishActivity(this);
			break;
		}
		// Swaps the face button for the keyboard button and shows the expression panel in place of
		// the soft keyboard.
		case R.id.btn_face: {
			hideKeyboard();
			expressionView.setVisibility(View.VISIBLE);
			keyboardButton.setVisibility(View.VISIBLE);
			expressionButton.setVisibility(View.GONE);
			break;
		}
		// Hides the expression panel and the soft keyboard and restores the face button.
		case R.id.ib_keyboard: {
			hideKeyboard();
			expressionView.setVisibility(View.GONE);
			keyboardButton.setVisibility(View.GONE);
			expressionButton.setVisibility(View.VISIBLE);
			break;
		}
		case R.id.et_sendmessage: {
			expressionView.setVisibility(View.GONE);
			keyboardButton.setVisibility(View.GONE);
			expressionButton.setVisibility(View.VISIBLE);
			break;
		}
		case R.id.btn_comment: {
			// Disabled to block repeat submits. Every validation failure re-enables it, and so
			// does handler on message 0 or 1.
			commentButton.setClickable(false);
			String content = inputEdit.getText().toString();
			if (!StringUtils.isValidString(content)) {
				Toast.makeText(context, "评论内容不能含非法字符", 200).show();
				commentButton.setClickable(true);
				break;
			} else if (content == null || content.trim().equals("")) {
				Toast.makeText(context, "评论内容不能为空", 200).show();
				commentButton.setClickable(true);
				break;
			} else {
				Object obj = bottomBar.getTag();
				// The limit counts Java chars, so 141 characters are rejected while 140 pass.
				if (content.length() > 140) {
					Toast.makeText(context, "评论或回复内容不能超过140字符", 200).show();
					commentButton.setClickable(true);
					break;
				} else {
					// The tag chooses the target: a post starts sendComment and a comment starts
					// replyComment. Any other tag, including null, sends nothing.
					if (obj instanceof FriendsTrendEntity) {
						sendComment("" + ((FriendsTrendEntity) obj).getId(),
								content);
					} else if (obj instanceof FriendsTrendCommentEntity) {
						replyComment(
								"" + ((FriendsTrendCommentEntity) obj).getId(),
								content);
					}
					break;
				}
			}
		}
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// context is set before initViews because the adapter and the toasts use it.
		context = this;
		setContentView(R.layout.activity_single_user_trends);

		// Registering here lets the back button end the activity through ActivityManager.
		ActivityManager.getAppManager().addActivity(this);

		initViews();
		loadMemberInfo(memberId);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Rows whose tag is null, such as the profile header, whose tag is never set here, open
		// nothing.
		FriendTrendAdapter.TrendViewHolder holder = (FriendTrendAdapter.TrendViewHolder) view
				.getTag();
		if (holder != null) {
			Intent intent = new Intent(context,
					FriendCircle_Trend_TrendDetail.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("com.yidinghuo.friendtrendentity",
					holder.entity);
			intent.putExtras(bundle);
			// Request code 1; onActivityResult reloads the list when the detail screen returns
			// result code 1.
			startActivityForResult(intent, 1);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the input bar is showing, Back only hides it and the activity stays open.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& bottomBar.getVisibility() == View.VISIBLE) {
			bottomBar.setVisibility(View.GONE);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Each return to this screen reloads the list from page 1.
		pageNum = 1;
		loadTrends();
		adapter.notifyDataSetChanged();
	}
}
