/*
 * Fills a ViewPager with pages of hot preference tags, six per PreferenceGroupFragment, with a
 * page indicator. onCreate creates the tag list. onCreateView first shows tags parsed from the
 * cached HotPreference record, then requests fresh tags from the server. A successful response
 * replaces the list, asks innerHandler to rebuild the pages and stores the decoded JSON in the
 * cache. The refresh button repeats the request, and each page receives the Handler passed in to
 * report tag taps.
 */
package com.zalnetia.weile.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.FragmentListAdapter;
import com.zalnetia.weile.cache.CacheManager;
import com.zalnetia.weile.cache.RequestInfo;
import com.zalnetia.weile.cache.RequestType;
import com.zalnetia.weile.entity.PreferenceItemEntity;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpCallbacks;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.view.PageIndicatorView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint(value = {"ValidFragment"})
public class HotPreferenceFragment extends Fragment implements ViewPager.OnPageChangeListener {

	private View rootView;
	private List<Fragment> fragments;
	private ViewPager viewPager;
	private PageIndicatorView pageIndicator;
	private Handler handler;
	private Handler innerHandler;
	private ArrayList<PreferenceItemEntity> preferenceItems;
	private Button refreshButton;
	private final int startIndex = 0;
	private final int itemsPerPage = 1;

	public HotPreferenceFragment() {
		this(null);
	}

	// This constructor creates innerHandler and stores handler. The no-arg constructor delegates
	// here and leaves handler null. handler is passed on to each page to receive tag clicks.
	public HotPreferenceFragment(Handler handler) {
		super();
		this.handler = handler;
		// Created in the constructor, so it posts to the constructing thread's looper. Message 0
		// rebuilds the pages there from the response callback, and message 1 does nothing.
		innerHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					buildPages();
					break;
				case 1:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	private void initViews() {
		viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
		pageIndicator = (PageIndicatorView) rootView
				.findViewById(R.id.pageindex);
		refreshButton = (Button) rootView.findViewById(R.id.btn_refresh);
		// 刷新
		refreshButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Existing tags are cleared before the request, and the pages are rebuilt only if
				// it succeeds.
				preferenceItems.clear();
				loadPreferences();
			}
		});
		// The cached record's subtitle must be a JSON object with a sysTagList array. A parse
		// error keeps whatever was parsed so far and builds no pages.
		preferenceItems.clear();
		RequestInfo info = CacheManager.getInstance().loadByType(
				RequestType.HotPreference);
		if (info != null && info.getSubtitle() != null) {
			try {
				JSONObject json = new JSONObject(info.getSubtitle());
				parsePreferences(json);
				buildPages();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// 处理好玩偏好标签JSON
	private void parsePreferences(JSONObject json) throws JSONException {
		// Entries are appended, so callers clear preferenceItems first.
		JSONArray arrays = json.getJSONArray("sysTagList");
		for (int i = 0; i < arrays.length(); i++) {
			preferenceItems
					.add(new PreferenceItemEntity(arrays.getJSONObject(i)));
		}
	}

	// 生成好玩偏好界面
	private void buildPages() {
		try {
			fragments = new ArrayList<Fragment>();
			ArrayList<PreferenceItemEntity> pageItems = new ArrayList<PreferenceItemEntity>();
			for (int i = 0; i < preferenceItems.size(); i++) {
				// Every sixth item closes the page in progress and starts a new one, and the last
				// item closes the final page. For example, 14 items make pages of 6, 6 and 2.
				if (i % 6 == 0) {
					if (i != 0) {
						fragments.add(new PreferenceGroupFragment(handler,
								pageItems));
					}
					pageItems = new ArrayList<PreferenceItemEntity>();
				}
				pageItems.add(preferenceItems.get(i));
				// 如果已经为最后一个节点则直接生成页面fragment
				if (i == preferenceItems.size() - 1) {
					fragments.add(new PreferenceGroupFragment(handler, pageItems));
				}
			}
			// Each rebuild sets a new adapter over the new fragment list, with the child
			// FragmentManager hosting the pages.
			viewPager
					.setAdapter(new FragmentListAdapter(getChildFragmentManager(), fragments));
			viewPager.setOnPageChangeListener(this);
			// The indicator is hidden when there are zero pages or one.
			if (fragments.size() == 1 || fragments.size() == 0) {
				pageIndicator.setVisibility(View.INVISIBLE);
			} else {
				pageIndicator.setVisibility(View.VISIBLE);
				pageIndicator.setTotalPage(fragments.size());
				pageIndicator.setCurrentPage(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 加载标签信息
	private void loadPreferences() {
		try {
			HttpClient.request(ServiceUrl.getHotPreferencesUrl(),
					ApiRequestBuilder.buildDefaultPageRequest(),
					new HttpCallbacks.ResponseCallback() {

						@Override
						public void onFailure(int errorCode,
								String errorMsg) {
						}

						@Override
						public void onSuccess(String response) {
							try {
								JSONObject json = new JSONObject(response);
								// Only a response whose data field is a string is handled. It is
								// decoded by JSONReadUtils and then parsed as the tag JSON.
								if (json.get("data") instanceof String) {
									String szObject = JSONReadUtils
											.JsonEnncryptToString(json);
									json = new JSONObject(szObject);
									// 避免与缓存中的标签重复
									preferenceItems.clear();
									parsePreferences(json);
									// The pages are built through innerHandler rather than inside
									// this callback.
									innerHandler
											.sendEmptyMessage(0);
									CacheManager
											.getInstance()
											.saveWithKey(
													RequestType.HotPreference,
													szObject);
								}

							} catch (JSONException e) {
								innerHandler
										.sendEmptyMessage(1);
								e.printStackTrace();
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate and before onCreateView, which clears and fills it.
		preferenceItems = new ArrayList<PreferenceItemEntity>();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_hot_preference, null);
		initViews();
		loadPreferences();
		return rootView;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int page) {
		pageIndicator.setCurrentPage(page);
	}
}
