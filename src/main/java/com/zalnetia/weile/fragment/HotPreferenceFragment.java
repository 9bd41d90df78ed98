/*
 * Shows hot preference tags as swipeable pages of six, first from the cached copy and then from a
 * fresh network reply. onCreateView inflates the layout and calls initLayout, which reads the
 * cache into data_list and builds the pages through setData; getHotPreference then posts the
 * request. On success the reply is parsed into data_list, data_handler is told to rebuild the
 * pages with setData, and the reply text replaces the cache. Every page fragment gets the handler
 * passed to the constructor, so tag taps on any page reach whoever owns that handler.
 */
package com.zalnetia.weile.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.FragmentListAdapter;
import com.zalnetia.weile.cache.CacheEntity;
import com.zalnetia.weile.cache.CacheType;
import com.zalnetia.weile.cache.WeiLeCacheManager;
import com.zalnetia.weile.entity.PreferenceItemEntity;
import com.zalnetia.weile.net.DataFetcherRunnable;
import com.zalnetia.weile.net.FetchDataHelper;
import com.zalnetia.weile.net.HttpRequestBody;
import com.zalnetia.weile.net.HttpRequestUrl;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.view.PageIndicatorView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 热门偏好
 */
@SuppressLint("HandlerLeak")
public class HotPreferenceFragment extends Fragment implements android.support.v4.view.ViewPager.OnPageChangeListener {

	private View contentView;

	/**
	 * 中间的viewpager
	 */
	private ViewPager viewPager;

	/**
	 * Viewpager的线性布局---页码
	 */
	private PageIndicatorView pageView;

	/**
	 * 热门偏好数据列表
	 */
	private ArrayList<PreferenceItemEntity> data_list;

	/**
	 * 查询成功
	 */
	private final int Load_sucess = 0;
	/**
	 * 查询失败
	 */
	private final int Load_fail = 1;

	/**
	 * 子对象列表
	 */
	private List<Fragment> list;

	/**
	 * 刷新
	 */
	private Button btn_refresh;

	/**
	 * Passed unchanged to each HotPreferenceItem1Fragment page; when it is null those pages drop
	 * their tap messages.
	 */
	private Handler handler;

	/**
	 * 加载后返回主线程
	 */
	private Handler data_handler;

	/**
	 * Only this constructor sets handler, which is passed to every page fragment, and creates
	 * data_handler. The no-argument constructor leaves handler null.
	 */
	public HotPreferenceFragment(Handler handler) {
		this.handler = handler;
		// Created in the constructor, so handleMessage runs on the looper of the thread that
		// builds the fragment; the fetch callback hands results over through it rather than
		// calling setData itself.
		data_handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case Load_sucess:
					setData();
					break;
				case Load_fail:
					// A failure leaves the pages as they were, whether they were built from the
					// cache or are still empty.
					break;
				}
				super.handleMessage(msg);
			};
		};
	}

	public HotPreferenceFragment() {
		this(null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Created here, before onCreateView, because initLayout, the refresh button and the fetch
		// callback all clear or fill this list.
		data_list = new ArrayList<PreferenceItemEntity>();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_hot_preference, null);
		// initLayout must come first because it finds viewPager and pageView, and setData needs
		// both when cached data is shown.
		initLayout();
		getHotPreference();
		return contentView;
	}

	/**
	 * 初始化布局
	 */
	private void initLayout() {
		viewPager = (ViewPager) contentView.findViewById(R.id.viewpager);
		pageView = (PageIndicatorView) contentView.findViewById(R.id.pageindex);
		btn_refresh = (Button) contentView.findViewById(R.id.btn_refresh);
		btn_refresh.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Emptied at the tap, before the fetch; getHotPreferenceByJson refills it from the
				// reply.
				data_list.clear();
				getHotPreference(); // 热门偏好
			}
		});
		// 判断数据库有没有热门偏好
		CacheEntity entity = WeiLeCacheManager.getInstance().findCache(CacheType.HotPreference);
		// Cached text is parsed and shown at once, so the page is not empty while the request is
		// under way; cached text that fails to parse is only logged, and the screen waits for the
		// network reply.
		if (entity != null && entity.getContent() != null) {
			try {
				JSONObject data = new JSONObject(entity.getContent());
				getHotPreferenceByJson(data);
				setData();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 解析热门偏好json, replacing the entries in data_list instead of appending to them.
	 * 
	 * @throws JSONException
	 */
	private void getHotPreferenceByJson(JSONObject data) throws JSONException {
		data_list.clear();
		// A missing "sysTagList" key throws JSONException to the caller, with data_list empty.
		JSONArray array = data.getJSONArray("sysTagList");
		for (int i = 0; i < array.length(); i++) {
			data_list.add(new PreferenceItemEntity(array.getJSONObject(i)));
		}
	}

	/**
	 * 设置数据
	 */
	private void setData() {
		try {
			// Splits data_list into runs of six: a new run starts at every index divisible by six,
			// the finished run becomes a page, and the last item closes the final run. For 14
			// items this gives pages holding items 0-5, 6-11 and 12-13. An empty data_list gives
			// no pages.
			list = new ArrayList<Fragment>();
			ArrayList<PreferenceItemEntity> index_list = new ArrayList<PreferenceItemEntity>();
			for (int i = 0; i < data_list.size(); i++) {
				if (i % 6 == 0) {
					if (i != 0) {
						// 每次段落数量应该有几个
						list.add(new HotPreferenceItem1Fragment(handler, index_list));
					}
					index_list = new ArrayList<PreferenceItemEntity>();
				}
				index_list.add(data_list.get(i));
				if (i == data_list.size() - 1) {
					list.add(new HotPreferenceItem1Fragment(handler, index_list));
				}
			}

			// A new adapter replaces the old one on each call, so every page is rebuilt from
			// data_list.
			viewPager.setAdapter(new FragmentListAdapter(getChildFragmentManager(), list));
			viewPager.setOnPageChangeListener(this);
			// The indicator shows only with two or more pages; for 14 items it is set to three
			// pages with page 0 current.
			if (list.size() != 1 && list.size() != 0) {
				pageView.setVisibility(View.VISIBLE);
				pageView.setTotalPage(list.size());
				pageView.setCurrentPage(0);
			} else {
				pageView.setVisibility(View.INVISIBLE);
			}
		} catch (Exception ex) {
			// Any exception while building pages is only logged, and the view keeps whatever was
			// set before it.
			ex.printStackTrace();
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the indicator in step with swipes; setData has already set its page count.
		pageView.setCurrentPage(position);
	}

	/**
	 * 获得热门偏好列表
	 */
	private void getHotPreference() {
		try {
			FetchDataHelper.post(HttpRequestUrl.getHotPreferences(), HttpRequestBody.getHotPreferences(), new DataFetcherRunnable.IFetchCallback() {

				public void fetchSuccess(String content) {
					try {
						JSONObject jsonObject = new JSONObject(content);
						// Only a reply whose "data" value is a String is handled:
						// JsonEnncryptToString turns it into JSON text, which is then parsed. Any
						// other type of "data" sends no message and leaves the cache unchanged; a
						// missing "data" key or unparsable text throws and sends Load_fail.
						if (jsonObject.get("data") instanceof String) {
							String string_data = JSONReadUtils.JsonEnncryptToString(jsonObject);
							JSONObject data = new JSONObject(string_data);
							// 新数据替换缓存中读取的数据
							getHotPreferenceByJson(data);
							// Sent only after data_list is filled, so setData sees the new
							// entries; the cache is then written with the same text that was
							// parsed.
							data_handler.sendEmptyMessage(Load_sucess);
							// 存储到数据库
							WeiLeCacheManager.getInstance().addCache(CacheType.HotPreference, string_data);
						}
					} catch (JSONException e) {
						data_handler.sendEmptyMessage(Load_fail);
						e.printStackTrace();
					}
				}

				public void errorMessage(int resultCode, String data) {

				}

			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
