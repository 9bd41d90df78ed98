/*
 * Shows two grids of preference tags for a keyword and type: tags found by a search request and
 * related suggestions. Loading is chained, so loadSearchTags fills searchItems and posts 601 or
 * 605, and the handler starts loadRelatedTags in either case; that fills relatedItems and posts
 * 602 or 606. The handler also takes codes 603 and 604, sent by whatever holds it through the
 * adapters, to show the remaining count and to enable or disable unchecked tag views. The count
 * and chosen tags are read from static fields of AdAddPreferenceActivity, and selectedPreferences
 * is static, so all instances share it. A broadcast receiver keeps the count text current, and
 * each resume loads the search tags again.
 */
package com.zalnetia.weile.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.PreferenceAdapter2;
import com.zalnetia.weile.activity.AdAddPreferenceActivity;
import com.zalnetia.weile.activity.FleeAdListActivity;
import com.zalnetia.weile.entity.PreferenceItemEntity;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.net.ResponseCallback;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.view.LoadingDialog;
import com.zalnetia.weile.view.MyGridView;
import com.zalnetia.weile.view.PreferenceCheckView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类说明：搜索偏好标签
 */
@SuppressLint("ValidFragment")
public class PreferenceSearchFragment extends Fragment implements
		View.OnClickListener {

	private Context context;

	private MyGridView searchGrid;
	private MyGridView relatedGrid;

	private View rootView;
	private PreferenceAdapter2 searchAdapter;
	private PreferenceAdapter2 relatedAdapter;

	private int type;
	private String keyword;

	/**
	 * Static, so every instance sees the last value copied from
	 * AdAddPreferenceActivity.availableCount by initViews or the receiver.
	 */
	public static int selectedCount = 5;

	private PreferenceNumReceiver receiver;

	// <标签名,标签控件>
	public static HashMap<String, PreferenceCheckView> selectedPreferences = new HashMap<String, PreferenceCheckView>();
	// 搜索得到的标签
	private ArrayList<PreferenceItemEntity> searchItems;
	// 相关的推荐标签
	private ArrayList<PreferenceItemEntity> relatedItems;

	private TextView countText;
	private Button sendButton;
	private Button refreshButton;

	private LoadingDialog relatedDialog;
	private LoadingDialog searchDialog;

	private Handler handler;

	/**
	 * Codes posted by the request callbacks; 603 and 604 are handled below as bare literals.
	 */
	public final int msgSearchLoaded = 601;
	public final int msgRelatedLoaded = 602;
	public final int msgSearchFailed = 605;
	public final int msgRelatedFailed = 606;
	public final int msgUnused = 607;

	public PreferenceSearchFragment() {
		this(null, 0, null);
	}

	/**
	 * Registers the count receiver on the given context; onDestroy unregisters it. Type and
	 * keyword are kept in the arguments too. The default constructor, with which the system makes
	 * the fragment again, leaves the context unset; onCreate then takes the activity, registers
	 * the receiver on it and reads type and keyword back from the arguments.
	 */
	public PreferenceSearchFragment(Context context, int tagid, String keyword) {
		this.context = context;
		this.type = tagid;
		this.keyword = keyword;
		// 更新剩余选择数目广播
		IntentFilter filter = new IntentFilter(
				"com.zalnetia.weile.UserPreferenceNum");
		receiver = new PreferenceNumReceiver();
		if (context != null) {
			context.registerReceiver(receiver, filter);
			setArguments(new Bundle());
			getArguments().putInt("type", tagid);
			getArguments().putString("keyword", keyword);
		}

		// Created once; both adapters hold these lists, so loaders clear and refill them rather
		// than replacing them.
		searchItems = new ArrayList<PreferenceItemEntity>();
		relatedItems = new ArrayList<PreferenceItemEntity>();

		// Built in the constructor, so it delivers on the thread that constructs the fragment.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// 搜索数据加载完毕
				case msgSearchLoaded:

					// The related request starts only after the search result arrives, whether it
					// was loaded or failed.
					searchAdapter.notifyDataSetChanged();

					searchDialog.closeDialog(true);
					// 加载相关推荐标签

					loadRelatedTags();

					break;
				// 推荐数据加载完毕
				case msgRelatedLoaded:
					rootView.findViewById(R.id.tv_maybewant).setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.fl_maybewant).setVisibility(View.VISIBLE);
					relatedDialog.closeDialog(true);
					// Drops related tags equal, by equals, to any search tag, so one tag is not
					// offered twice.
					relatedItems.removeAll(searchItems);

					relatedAdapter.notifyDataSetChanged();

					break;
				// 当某一个偏好标签状态改变时
				case 603:
					// While choices remain, every tracked tag view whose entity is not selected
					// becomes clickable again.
					countText.setText(AdAddPreferenceActivity.availableCount + "");

					for (Map.Entry<String, PreferenceCheckView> entry : selectedPreferences
							.entrySet()) {
						if (!entry.getValue().getPreference_entity()
								.isSelected()) {
							entry.getValue().setCheckBoxClickAbale(true);
						}
					}

					break;
				case 604:
					// With no free choices left, only views whose names are among the activity's
					// chosen tags stay clickable.
					countText.setText(AdAddPreferenceActivity.availableCount + "");

					// 剩余自由选择次数，所有未被选中的标签全部不能点击
					HashMap<String, PreferenceCheckView> map = new HashMap<String, PreferenceCheckView>();
					// A copy, so removing keys below leaves the shared map untouched. With tracked
					// {a,b,c} and chosen {a}, views b and c are disabled.
					map.putAll(selectedPreferences);

					for (Map.Entry<String, PreferenceItemEntity> entry : AdAddPreferenceActivity.selectedPreferences
							.entrySet()) {
						if (map.get(entry.getKey()) != null) {
							map.remove(entry.getKey());
						}
					}

					for (Map.Entry<String, PreferenceCheckView> entry : map
							.entrySet()) {
						entry.getValue().setCheckBoxClickAbale(false);
					}

					break;
				case msgSearchFailed:
					searchDialog.closeDialog(false);
					loadRelatedTags();
					break;
				case msgRelatedFailed:

						// If related tags are still present from an earlier load, the section
						// stays visible despite the failure.
						if(relatedItems.size()==0){
							rootView.findViewById(R.id.tv_maybewant).setVisibility(View.GONE);
							rootView.findViewById(R.id.fl_maybewant).setVisibility(View.GONE);

						}else{
							rootView.findViewById(R.id.tv_maybewant).setVisibility(View.VISIBLE);
							rootView.findViewById(R.id.fl_maybewant).setVisibility(View.VISIBLE);
						}
					relatedDialog.closeDialog(false);
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}

		};
	}

	private void initViews() {
		// The count is seeded from the activity before it is first shown.
		selectedCount = AdAddPreferenceActivity.availableCount;
		searchGrid = (MyGridView) rootView.findViewById(R.id.gridview_search);
		relatedGrid = (MyGridView) rootView.findViewById(R.id.gridview_maybewant);

		searchAdapter = new PreferenceAdapter2(context, searchItems, handler);
		relatedAdapter = new PreferenceAdapter2(context, relatedItems, handler);

		searchGrid.setAdapter(searchAdapter);
		relatedGrid.setAdapter(relatedAdapter);

		countText = (TextView) rootView.findViewById(R.id.tv_preference_num);
		countText.setText(selectedCount + "");

		sendButton = (Button) rootView.findViewById(R.id.btn_send_preference);
		sendButton.setOnClickListener(this);

		refreshButton = (Button) rootView.findViewById(R.id.btn_refresh);
		refreshButton.setOnClickListener(this);

		relatedDialog = (LoadingDialog) rootView
				.findViewById(R.id.dialog_related);
		relatedDialog.setLocation(relatedGrid);
		relatedDialog.setLoadFailView(rootView
				.findViewById(R.id.nodata_layout_2));

		searchDialog = (LoadingDialog) rootView.findViewById(R.id.dialog_search);
		searchDialog.setLocation(searchGrid);
		searchDialog.setLoadFailView(rootView.findViewById(R.id.nodata_layout_1));

	}

	/**
	 * Clearing the static selectedPreferences also affects every other instance. Both dialogs show
	 * before the chained load starts.
	 */
	private void reloadAll() {
		searchItems.clear();
		relatedItems.clear();
		selectedPreferences.clear();

		relatedDialog.showDialog();
		searchDialog.showDialog();
		loadSearchTags();
	}

	/**
	 * 加载搜索标签
	 */
	private void loadSearchTags() {

		try {
			HttpClient.request(ServiceUrl.getSearchPreferencesListUrl(),
					ApiRequestBuilder.buildKeywordTypeRequest(keyword, type), new ResponseCallback() {

						@Override
						public void onFailure(int code, String msg) {
							handler.sendEmptyMessage(msgSearchFailed);
						}

						@Override
						public void onSuccess(String responseStr) {
							try {

								JSONObject json = new JSONObject(responseStr);
								// Only a string-valued "data" is read; anything else posts 605,
								// which still goes on to the related load.
								if (json.get("data") instanceof String) {
									String str = JSONReadUtils
											.JsonEnncryptToString(json);

									JSONObject data = new JSONObject(str);
									JSONArray sysTagList = data
											.getJSONArray("sysTagList");
									for (int i = 0; i < sysTagList.length(); i++) {
										PreferenceItemEntity entity = new PreferenceItemEntity(
												sysTagList.getJSONObject(i));
										// Items are added from the callback, but the grid is
										// notified only when the handler gets 601.
										searchItems.add(entity);
									}
									handler.sendEmptyMessage(msgSearchLoaded);

								}else{
									handler.sendEmptyMessage(msgSearchFailed);
								}

							} catch (JSONException e) {
								e.printStackTrace();
								handler.sendEmptyMessage(msgSearchFailed);
							}

						}
					});
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 加载相关推荐标签
	 */
	private void loadRelatedTags() {

		try {
			HttpClient.request(ServiceUrl.getSearchRelatedPreferencesListUrl(),
					ApiRequestBuilder.buildKeywordSuggestRequest(keyword, type), new ResponseCallback() {

						@Override
						public void onFailure(int code, String msg) {
							handler.sendEmptyMessage(msgRelatedFailed);
						}

						@Override
						public void onSuccess(String responseStr) {
							try {


								JSONObject json = new JSONObject(responseStr);
								if (json.get("data") instanceof String) {
									String str = JSONReadUtils
											.JsonEnncryptToString(json);

									JSONObject data = new JSONObject(str);
									JSONArray sysTagList = data
											.getJSONArray("sysTagList");
									for (int i = 0; i < sysTagList.length(); i++) {
										PreferenceItemEntity entity = new PreferenceItemEntity(
												sysTagList.getJSONObject(i));
										// A failure partway through keeps the tags added so far,
										// which the 606 case then counts to decide visibility.
										relatedItems.add(entity);
									}

									handler.sendEmptyMessage(msgRelatedLoaded);

								}else{
									handler.sendEmptyMessage(msgRelatedFailed);
								}

							} catch (JSONException e) {
								e.printStackTrace();
								handler.sendEmptyMessage(msgRelatedFailed);
							}

						}
					});
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Replaces keyword and type, in the arguments too, then reloads both grids with them.
	 */
	public void load(String key, int type) {
		this.keyword = key;
		this.type = type;
		// Needs arguments to exist, which the context constructor or the system's restore
		// provides.
		getArguments().putInt("type", type);
		getArguments().putString("keyword", key);
		reloadAll();
	}

	@Override
	public void onClick(View v) {
		// The context must be an AdAddPreferenceActivity, since it is cast to one and finished
		// after opening the ad list.
		if (v.getId() == R.id.btn_send_preference) {
			startActivity(new Intent(context, FleeAdListActivity.class));
			((AdAddPreferenceActivity) context).finish();
		} else if (v.getId() == R.id.btn_refresh) {
			reloadAll();
		}
	}

	/**
	 * Copies the activity's remaining count into the static field and into the text once the view
	 * exists.
	 */
	private class PreferenceNumReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			selectedCount = AdAddPreferenceActivity.availableCount;
			if (countText != null) {
				countText.setText(AdAddPreferenceActivity.availableCount + "");
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the empty-constructor path reaches here; it takes its context, type and keyword
		// from the activity and the saved arguments.
		if (context == null) {
			context = getActivity();
			type = getArguments().getInt("type");
			keyword = getArguments().getString("keyword");
			context.registerReceiver(receiver, new IntentFilter("com.zalnetia.weile.UserPreferenceNum"));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_search_preference, null);
		initViews();

		return rootView;
	}

	@Override
	public void onDestroy() {
		// unregisterReceiver throws for a receiver that was never registered; the catch absorbs
		// that.
		try {
			if (receiver != null) {
				context.unregisterReceiver(receiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onDestroy();
	}

	@Override
	public void onResume() {
		// Each resume clears both lists and runs the chained load again, without showing the
		// dialogs as reloadAll does.
		searchItems.clear();
		relatedItems.clear();
		loadSearchTags();
		super.onResume();
	}

}
