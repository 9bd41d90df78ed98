/*
 * Lets the user find ad preferences by keyword, pick them, and submit the picks to the server. As
 * the user types, the text watcher filters the app-wide name list into a dropdown. The search
 * button, or a message with code 600, stores the keyword and posts 601, which loads or creates a
 * PreferenceSearchFragment for that keyword and search type; clearing the text puts the
 * hot-preference fragment back. Picks live in the static map selectedPreferences. The set button
 * submits them in mode 1. onDestroy submits any left over in mode 0. Every network result reaches
 * the UI through the handler.
 */
package com.zalnetia.weile.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.AdPreferenceAdapter;
import com.zalnetia.weile.application.WeiLeApplication;
import com.zalnetia.weile.entity.PreferenceItemEntity;
import com.zalnetia.weile.fragment.BaseFragmentActivity;
import com.zalnetia.weile.fragment.HotPreferenceFragment;
import com.zalnetia.weile.fragment.PreferenceSearchFragment;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpCallbacks;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.utils.system.ScreenUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户搜索设置广告偏好
 */
public class AdAddPreferenceActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	// 已选中的偏好
	public static HashMap<String, PreferenceItemEntity> selectedPreferences = new HashMap<>();

	// 搜索文本框
	private EditText searchInput;

	// 搜索按钮
	private Button searchButton;

	// 设置偏好按钮
	private Button setPreferenceButton;

	// 返回按钮
	private ImageButton backButton;

	// 清空文本框按钮
	private ImageButton clearButton;

	// 搜索类型按钮
	private TextView searchTypeView;

	// 搜索类型
	private int searchType = 6;

	/**
	 * Last non-empty keyword accepted by doSearch; message 601 reads it when it builds or reloads
	 * the search fragment.
	 */
	private String keyword;
	/**
	 * Created in onCreate on the main thread, so the network callbacks' messages are handled on
	 * the main thread.
	 */
	private Handler handler;

	// 搜索类型选择窗口
	private PopupWindow typePopup;
	/**
	 * Anchor for the relevance dropdown, which also takes its width.
	 */
	private RelativeLayout searchBarLayout;

	// 相关搜索窗口
	private PopupWindow relevancePopup;// 相关搜索
	private ListView relevanceList;// 相关搜索列表
	private AdPreferenceAdapter relevanceAdapter;// 相关搜索适配器
	/**
	 * The same list instance is handed to relevanceAdapter, so it is cleared and refilled in place
	 * and never reassigned.
	 */
	private ArrayList<String> relevanceItems;// 相关搜索结果
	/**
	 * Preference counts: totalCount and currentCount belong to this instance, while availableCount
	 * is static and shared with any other reader of this class.
	 */
	public int totalCount;
	public static int availableCount = 0;
	public int currentCount;

	// 设置按钮提交的请求是否尚未返回
	private volatile boolean submitting = false;

	// 提交结果消息
	public final int msgSubmitFailed = 606;
	/**
	 * Codes 606 and 607 mean failure and 608 and 609 mean success; the AndShowMine codes come from
	 * a submit by the set button and also open the mine screen. The handler switch uses the same
	 * literal numbers.
	 */
	public final int msgSubmitFailedAndShowMine = 607;
	public final int msgSubmitSucceeded = 608;
	public final int msgSubmitSucceededAndShowMine = 609;

	/**
	 * The handler must exist before initViews runs, because initViews hands it to
	 * HotPreferenceFragment; in the other order the fragment would receive null.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preference_search);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 606:
					// 提交失败
					Toast.makeText(AdAddPreferenceActivity.this, "偏好提交失败", Toast.LENGTH_SHORT).show();
					break;
				case 607:
					// 提交失败
					Toast.makeText(AdAddPreferenceActivity.this, "偏好提交失败", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(AdAddPreferenceActivity.this, AdPreferenceMineActivity.class);
					startActivity(intent);
					break;
				case 608:
					// 提交成功
					Toast.makeText(AdAddPreferenceActivity.this, "偏好提交成功", Toast.LENGTH_SHORT).show();
					// Clearing the static map after success keeps onDestroy from submitting the
					// same picks a second time.
					UserInfoManager.getUserInfo().isFirst = 0;
					selectedPreferences.clear();
					break;
				case 609:
					// 提交成功
					Toast.makeText(AdAddPreferenceActivity.this, "偏好提交成功", Toast.LENGTH_SHORT).show();
					UserInfoManager.getUserInfo().isFirst = 0;
					selectedPreferences.clear();
					Intent i = new Intent(AdAddPreferenceActivity.this, AdPreferenceMineActivity.class);
					startActivity(i);
					break;
				// Setting the text fires afterTextChanged, which may open the relevance dropdown;
				// doSearch then closes it before the search runs.
				case 600:
					// 搜索关键字
					if ((String) msg.obj != null) {
						searchInput.setText((String) msg.obj);
						doSearch(searchInput.getText().toString().trim());
					}
					break;
				case 601:
					// 搜索品类结果
					Fragment fragment = getSupportFragmentManager()
							.findFragmentById(R.id.content);
					// An already-shown search fragment is reloaded in place with the new keyword
					// and type; anything else is replaced by a new one.
					if (fragment instanceof PreferenceSearchFragment) {
						((PreferenceSearchFragment)fragment).load(keyword, searchType);
					} else {
						FragmentTransaction transaction = getSupportFragmentManager()
								.beginTransaction();
						transaction.replace(R.id.content,
								new PreferenceSearchFragment(
										AdAddPreferenceActivity.this,
										searchType, keyword));
						transaction.commit();
					}
					break;
				default:
					break;
				}
			}
		};
		initViews();
	}

	@Override
	protected void onDestroy() {
		// Leftover picks are submitted on exit unless a button submit is still pending. Mode 0
		// only shows a toast on the result and opens no screen.
		if (!submitting && selectedPreferences.size() > 0) {
			// 自动提交设置偏好，不用管返回结果
			savePreferences(selectedPreferences, 0);
		}
		super.onDestroy();
	}

	/**
	 * @Title: initViews
	 * @Description: 初始化视图
	 */
	private void initViews() {

		relevanceItems = new ArrayList<String>();
		searchBarLayout = (RelativeLayout) findViewById(R.id.search_bar_layout);
		searchInput = (EditText) findViewById(R.id.et_search_preference_text);
		searchButton = (Button) findViewById(R.id.btn_search_preference);
		setPreferenceButton = (Button) findViewById(R.id.btn_set_preference);
		backButton = (ImageButton) findViewById(R.id.btn_back);
		clearButton = (ImageButton) findViewById(R.id.btn_clear);
		searchTypeView = (TextView) findViewById(R.id.tv_search_type);
		searchTypeView.setText("分类");
		// 默认显示热门偏好. After a rotation the system has made the shown page again: a search
		// page is kept, and a hot page, made without this handler, is replaced by one with it.
		if (!(getSupportFragmentManager().findFragmentById(R.id.content) instanceof PreferenceSearchFragment)) {
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			transaction.replace(R.id.content, new HotPreferenceFragment(
					handler));
			transaction.commit();
		}
		backButton.setOnClickListener(AdAddPreferenceActivity.this);
		clearButton.setOnClickListener(AdAddPreferenceActivity.this);
		searchTypeView.setOnClickListener(AdAddPreferenceActivity.this);
		searchButton.setOnClickListener(AdAddPreferenceActivity.this);
		setPreferenceButton.setOnClickListener(AdAddPreferenceActivity.this);
		// Only afterTextChanged does work, so every edit, including setText from code, refreshes
		// the dropdown or the fragment.
		searchInput.addTextChangedListener(new TextWatcher() {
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
				// Empty text closes the dropdown and restores the hot fragment, but only when one
				// is not already shown, so it is not rebuilt on every clear.
				if ("".equals(s.toString())) {
					// 输入为空时关闭相关搜索窗口并显示热门偏好
					if (relevancePopup != null && relevancePopup.isShowing()) {
						relevancePopup.dismiss();
					}
					Fragment fragment = getSupportFragmentManager()
							.findFragmentById(R.id.content);
					if (!(fragment instanceof HotPreferenceFragment)) {
						FragmentTransaction transaction = getSupportFragmentManager()
								.beginTransaction();
						transaction
								.replace(
										R.id.content,
										new HotPreferenceFragment(
												AdAddPreferenceActivity.this.handler));
						transaction.commit();
					}
				} else if (s.toString().length() > 0) {
					// 显示相关搜索内容
					if (relevancePopup == null) {
						searchRelevance(s.toString());
						if (relevanceItems.size() > 0) {
							showRelevancePopup();
						}
					} else {
						// searchRelevance only appends, so the list must be cleared first or old
						// matches would pile up.
						relevanceItems.clear();
						searchRelevance(s.toString());
						if (relevanceItems.size() > 0) {
							relevanceAdapter.notifyDataSetChanged();
							relevancePopup.showAsDropDown(searchBarLayout);
						} else {
							if (relevancePopup != null
									&& relevancePopup.isShowing()) {
								relevancePopup.dismiss();
							}
						}
					}

				}
			}

		});
	}

	/**
	 * @Title: savePreferences
	 * @Description: 保存用户偏好
	 * @param mode
	 *            0 为退出时自动提交，其他为点击设置按钮提交
	 */
	private void savePreferences(
			final HashMap<String, PreferenceItemEntity> preferenceContents,final int mode) {
		// mode picks the message codes: 0 gives 606 or 608, anything else 607 or 609. submitting
		// is reset in both callbacks so that onDestroy may submit again.
		try {
			HttpClient.post(ServiceUrl.getSubmitPreferencesUrl(),
					ApiRequestBuilder.buildPreferenceRequest(preferenceContents),
					new HttpCallbacks.ResponseCallback() {

						@Override
						public void onSuccess(String response) {
							submitting = false;
							try {
								JSONObject jobj = new JSONObject(response);
								LogUitl.SystemOut(jobj.toString());
								// If data is not a String, no message is sent and the user sees no
								// toast.
								if (jobj.get("data") instanceof String) {
									String result = JSONReadUtils
											.JsonEnncryptToString(jobj);
									JSONObject object = new JSONObject(result);
									// The counts move by the number of submitted picks, read
									// before the map is cleared by message 608 or 609: with
									// available 10, current 2 and 3 picks, they become 7 and 5.
									availableCount -= selectedPreferences.size();
									currentCount += selectedPreferences.size();
									if (mode == 0) {
										// 强行退出进行提交
										handler.sendEmptyMessage(608);
									} else {
										handler.sendEmptyMessage(609);
									}

								}
							} catch(JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int errorNo, String strMsg) {
							submitting = false;
							if (mode == 0) {
								handler.sendEmptyMessage(606);
							}else{
								handler.sendEmptyMessage(607);
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		// Besides the screen's buttons, this listener also gets clicks from the two rows inside
		// the type popup.
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_clear:
			searchInput.setText("");
			break;
		case R.id.tv_search_type:
			if (relevancePopup != null && relevancePopup.isShowing()) {
				relevancePopup.dismiss();
			}
			// The type label toggles its popup: a shown popup closes, a closed one reopens, and
			// the first click builds it.
			if (typePopup != null && typePopup.isShowing()) {
				typePopup.dismiss();
				break;
			} else if (typePopup == null) {
				showTypePopup();
			} else {
				typePopup.showAsDropDown(searchTypeView);
			}
			break;
		// These row ids exist only in the view that showTypePopup inflates, and that method also
		// assigns typePopup, so it is non-null here. The "分类" label maps to type 6 and "品牌" to
		// type 1.
		case R.id.search_type_all:
			// 搜索类型：全部
			searchType = 6;
			searchTypeView.setText("分类");
			typePopup.dismiss();
			break;
		case R.id.search_type_brand:
			// 搜索类型：品牌
			searchType = 1;
			searchTypeView.setText("品牌");
			if (typePopup != null && typePopup.isShowing()) {
				typePopup.dismiss();
			}
			break;
		case R.id.btn_search_preference:
			// 点搜索前将相关窗口关闭
			String search = searchInput.getText().toString().trim();
			doSearch(search);
			break;
		case R.id.btn_set_preference:
			// With no picks, the button just opens the mine screen; otherwise submitting blocks
			// the exit auto-submit until the response returns.
			if (selectedPreferences.size() > 0) {
				submitting = true;
				savePreferences(selectedPreferences,1);
			} else {
				startActivity(new Intent(AdAddPreferenceActivity.this,
						AdPreferenceMineActivity.class));
			}
			break;
		}
	}

	/**
	 * @Title: doSearch
	 * @Description: 根据提交的关键字和类型更新搜索结果
	 */
	public void doSearch(String keyword) {
		// Empty or blank keywords are ignored, so keyword keeps its last value.
		if (!TextUtils.isEmpty(keyword)) {
			this.keyword = keyword;
			if (relevancePopup != null && relevancePopup.isShowing()) {
				relevancePopup.dismiss();
			}
			if (typePopup != null && typePopup.isShowing()) {
				typePopup.dismiss();
			}
			// The fragment swap is posted through the handler instead of being run here; message
			// 600 reaches this method from inside the handler too.
			handler.sendEmptyMessage(601);
		}
	}

	/**
	 * @Title: showTypePopup
	 * @Description: 搜索类型选择窗口
	 */
	private void showTypePopup() {
		// The popup is 100dp wide. Its listeners are attached after it is shown, and update() then
		// applies the settings.
		View popupView = getLayoutInflater().inflate(R.layout.pop_search_type,
				null);
		typePopup = new PopupWindow(popupView, ScreenUtil.dip2px(100.0F),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// 需要设置一下此参数，点击外边可消失
		typePopup.setBackgroundDrawable(new BitmapDrawable());
		// 设置点击窗口外边窗口消失
		typePopup.setOutsideTouchable(true);
		// 设置此参数获得焦点，否则无法点击
		typePopup.setFocusable(true);
		typePopup.showAsDropDown(searchTypeView);
		LinearLayout allType = (LinearLayout) popupView
				.findViewById(R.id.search_type_all);
		LinearLayout brandType = (LinearLayout) popupView
				.findViewById(R.id.search_type_brand);
		allType.setOnClickListener(AdAddPreferenceActivity.this);
		brandType.setOnClickListener(AdAddPreferenceActivity.this);
		typePopup.update();
	}

	/**
	 * @Title: searchRelevance
	 * @Description: 查询输入关键字的相关结果
	 */
	private void searchRelevance(String keyword) {
		if (keyword.length() > 0) {
			// Plain substring match over the shared name list, in list order: the names "apple",
			// "grape" and "kiwi" with the keyword "ap" add "apple" and "grape".
			for (int i = 0; i < WeiLeApplication.preferenceNames.size(); i++) {
				if (WeiLeApplication.preferenceNames.get(i).contains(keyword)) {
					relevanceItems.add(WeiLeApplication.preferenceNames.get(i));
				}
			}
		}
	}

	/**
	 * @Title: showRelevancePopup
	 * @Description: 查询输入关键字的相关结果窗口
	 */
	private void showRelevancePopup() {
		// 获取seachBar的宽度
		int width = searchBarLayout.getWidth();
		// The popup is 250 pixels tall. Since it is not focusable and ignores outside touches, the
		// keyboard stays on the search box while it is open.
		View popupView = getLayoutInflater().inflate(
				R.layout.pop_search_relevance, null);
		relevancePopup = new PopupWindow(popupView, width, 250);
		relevancePopup.setBackgroundDrawable(new BitmapDrawable());
		// 点击窗口外边窗口不消失
		relevancePopup.setOutsideTouchable(false);
		// 不获取焦点
		relevancePopup.setFocusable(false);
		relevancePopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		relevanceList = (ListView) popupView.findViewById(R.id.serchPreference_list);
		relevanceAdapter = new AdPreferenceAdapter(AdAddPreferenceActivity.this,
				relevanceItems, searchInput);
		relevanceList.setAdapter(relevanceAdapter);
		relevancePopup.showAsDropDown(searchBarLayout);
		relevancePopup.update();
	}

	@Override
	protected void onResume() {
		// The counts are fetched again on every resume, including after returning from the mine
		// screen.
		super.onResume();
		// 刷新数量信息
		loadPreferenceCount();
	}

	/**
	 * @Title: loadPreferenceCount
	 * @Description: 请求用户已设置的偏好数量和剩余偏好数量
	 */
	private void loadPreferenceCount() {
		// On success, all three counts are overwritten and a broadcast with this action is sent so
		// other components can refresh. Failures are ignored.
		try {
			HttpClient.post(ServiceUrl.getCountPreferencesUrl(),
					ApiRequestBuilder.buildSessionNoDataRequest(),
					new HttpCallbacks.ResponseCallback() {

						@Override
						public void onSuccess(String response) {
							try {
								JSONObject jobj = new JSONObject(response);
								if (jobj.get("data") instanceof String) {
									String result = JSONReadUtils.JsonEnncryptToString(jobj);
									JSONObject object = new JSONObject(result);
									totalCount = object.getInt("totalCount");
									currentCount = object.getInt("currentCount");
									availableCount = object.getInt("availableCount");
									// 发送广播
									Intent intent = new Intent("com.zalnetia.weile.UserPreferenceNum");
									sendBroadcast(intent);
								}
							} catch(JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int errorNo, String strMsg) {
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open relevance dropdown, along with the type popup, and consumes
		// the key; only when no dropdown is open does it leave the screen.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (relevancePopup != null && relevancePopup.isShowing()) {
				relevancePopup.dismiss();
				if (typePopup != null && typePopup.isShowing()) {
					typePopup.dismiss();
				}
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
