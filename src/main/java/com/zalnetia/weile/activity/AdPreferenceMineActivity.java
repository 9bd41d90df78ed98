/*
 * Shows the user's saved preferences in a grid with their current and remaining counts, and
 * deletes single entries. initViews first draws from cached list and count JSON, if both exist.
 * Each onResume then asks the server for both, overwrites the fields, and saves the results back
 * to the cache. A successful delete removes the item by tag id, adjusts the counts, and rewrites
 * both cache entries. Network callbacks report only through the handler's message codes.
 */
package com.zalnetia.weile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.PreferenceAdapter;
import com.zalnetia.weile.cache.CacheManager;
import com.zalnetia.weile.cache.RequestInfo;
import com.zalnetia.weile.cache.RequestType;
import com.zalnetia.weile.entity.PreferenceItemEntity;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpCallbacks;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.view.LoadingDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已设置的偏好列表
 */
public class AdPreferenceMineActivity extends BaseActivity implements
		View.OnClickListener {
	private GridView preferenceGrid;
	private ImageButton backButton;
	private TextView currentCountView;// 当前设置的偏好数量
	private TextView availableCountView;// 剩余可设置的数量
	private Button addPreferenceButton;// 继续设置偏好按钮
	private ArrayList<PreferenceItemEntity> preferenceItems;
	private PreferenceAdapter preferenceAdapter;
	/**
	 * Counts for this screen only, separate from the static count in AdAddPreferenceActivity.
	 */
	private int availableCount;
	private int currentCount;
	private Handler handler;
	private LoadingDialog loadingDialog;
	/**
	 * Handler message codes: refresh the list, remove one item (obj = tag id), delete failed,
	 * load failed (optional toast text in obj), counts updated.
	 */
	private final int msgRefresh = 0;
	private final int msgRemoved = 1;
	private final int msgDeleteFailed = 2;
	private final int msgLoadFailed = 3;
	private final int msgCountUpdated = 4;

	/**
	 * initViews runs before the handler exists, so its cached drawing calls refreshView directly;
	 * the network requests start in onResume, after the handler is assigned.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_preference);
		initViews();
		handler = new Handler() {

			public void handleMessage(Message msg) {
				switch (msg.what) {
				case msgRefresh:
					refreshView();
					break;
				case msgRemoved:
					// The position may be stale by the time the delete response arrives, so the
					// item is looked up by its tag id.
					int index = -1;
					// Items [A, B, C] with obj equal to B's tag id give index 1. An id that is not
					// found changes nothing, so a repeated message cannot remove a second item.
					for (int i = 0; i < preferenceItems.size(); i++) {
						if (msg.obj != null && msg.obj.equals(preferenceItems.get(i).getTagId())) {
							index = i;
							break;
						}
					}
					if (index >= 0) {
						preferenceItems.remove(index);
						preferenceAdapter.notifyDataSetChanged();
						// One delete moves one slot back to available: current 5 and available 3
						// become 4 and 4.
						currentCount = currentCount - 1;
						availableCount = availableCount + 1;
						updateCountViews();
					}
					break;
				case msgDeleteFailed:
					Toast.makeText(AdPreferenceMineActivity.this, "删除失败",
							Toast.LENGTH_SHORT).show();
					break;
				case msgLoadFailed:
					if(loadingDialog != null) {
						loadingDialog.closeDialog(true);
					}
					// Only load failures that carry server text show a toast; either way the
					// loading dialog closes.
					if (msg.obj != null) {
						Toast.makeText(AdPreferenceMineActivity.this,
								(String) msg.obj, Toast.LENGTH_SHORT).show();
					}
					break;
				case msgCountUpdated:
					currentCountView.setText(String.valueOf(currentCount));
					availableCountView.setText(String.valueOf(availableCount));
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * @Title: initViews
	 * @Description: 初始化视图
	 */
	private void initViews() {
		preferenceItems = new ArrayList<PreferenceItemEntity>();
		preferenceGrid = (GridView) findViewById(R.id.gridview_alreadySet);
		backButton = (ImageButton) findViewById(R.id.btn_back);
		currentCountView = (TextView) findViewById(R.id.tv_preference_num);
		availableCountView = (TextView) findViewById(R.id.tv_preference_surplus);
		addPreferenceButton = (Button) findViewById(R.id.btn_add_preference);
		preferenceAdapter = new PreferenceAdapter(
				AdPreferenceMineActivity.this, preferenceItems);
		preferenceGrid.setAdapter(preferenceAdapter);
		backButton.setOnClickListener(AdPreferenceMineActivity.this);
		addPreferenceButton.setOnClickListener(AdPreferenceMineActivity.this);
		loadingDialog = (LoadingDialog) findViewById(R.id.dialog);
		loadingDialog.setLoadText("正在加载您想要的...");
		loadingDialog.setLocation(findViewById(R.id.ll_preference_layout));
		loadingDialog.showDialog();

		// The cache is used only when both the list and the count entries have text, so the screen
		// never shows a list without counts or the reverse.
		RequestInfo requestInfo = CacheManager.getInstance().loadByType(
				RequestType.UserPreference);
		RequestInfo requestInfoCount = CacheManager.getInstance().loadByType(
				RequestType.UserPreferenceNum);
		if (requestInfo != null && requestInfoCount != null
				&& requestInfo.getSubtitle() != null
				&& requestInfoCount.getSubtitle() != null) {
			try {
				JSONObject jobj = new JSONObject(requestInfo.getSubtitle());
				parsePreferenceList(jobj);
				JSONObject countObj = new JSONObject(
						requestInfoCount.getSubtitle());
				currentCount = countObj.getInt("currentCount");
				availableCount = countObj.getInt("availableCount");
				refreshView();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * position is sent along, but the handler finds the item by tagId.
	 */
	private void deletePreference(final String tagId, final int position) {
		try {
			HttpClient.post(ServiceUrl.getDeletePreferenceUrl(),
					ApiRequestBuilder.buildMemberTagRequest(tagId),
					new HttpCallbacks.ResponseCallback() {

						@Override
						public void onSuccess(String response) {
							try {
								int code = new JSONObject(response)
										.getInt("resultCode");
								// resultCode 0 means success; any other code leads to the
								// delete-failed toast.
								if (code == 0) {
									Message msg = new Message();
									msg.what = msgRemoved;
									msg.arg1 = position;
									msg.obj = tagId;
									handler.sendMessage(msg);

									// 同步本地缓存的偏好列表
									RequestInfo requestInfo = CacheManager.getInstance().loadByType(
											RequestType.UserPreference);
									if (requestInfo != null && requestInfo.getSubtitle() != null) {
										JSONObject jobj = new JSONObject(requestInfo.getSubtitle());
										// The cached list is rebuilt without the deleted
										// memberTagId. If nothing remains, the entry is removed,
										// so on the next start initViews skips the cache and waits
										// for the network.
										JSONArray remainingArray = new JSONArray();
										JSONArray preferenceArray = jobj.getJSONArray("memberTagList");
										for (int i = 0; i < preferenceArray.length(); i++) {
											if (!preferenceArray.getJSONObject(i).getString("memberTagId").equals(tagId)) {
												remainingArray.put(preferenceArray.getJSONObject(i));
											}
										}
										if (remainingArray.length() > 0) {
											jobj.put("memberTagList", remainingArray);
											CacheManager.getInstance().saveWithKey(RequestType.UserPreference, jobj.toString());
										} else {
											CacheManager.getInstance().removeByType(RequestType.UserPreference);
										}
									}
									// 同步本地缓存的偏好数量
									RequestInfo requestInfoCount = CacheManager.getInstance().loadByType(
											RequestType.UserPreferenceNum);
									if (requestInfoCount != null && requestInfoCount.getSubtitle() != null) {
										JSONObject countObj = new JSONObject(requestInfoCount.getSubtitle());
										// The cached counts change the same way as the in-memory
										// ones, so a cold start from cache matches the screen.
										int current = countObj.getInt("currentCount");
										int available = countObj.getInt("availableCount");
										JSONObject newCountObj = new JSONObject();
										newCountObj.put("currentCount", current - 1);
										newCountObj.put("availableCount", available + 1);
										CacheManager.getInstance().saveWithKey(RequestType.UserPreferenceNum, newCountObj.toString());
									}
								} else {
									handler.sendEmptyMessage(msgDeleteFailed);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int errorNo, String strMsg) {
							handler.sendEmptyMessage(msgDeleteFailed);
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the contents of preferenceItems while keeping the same list object the adapter
	 * holds. A missing key throws partway, leaving only the items read so far.
	 */
	private void parsePreferenceList(JSONObject jobj) throws JSONException {
		JSONArray preferenceArray = jobj.getJSONArray("memberTagList");
		preferenceItems.clear();
		for (int i = 0; i < preferenceArray.length(); i++) {
			PreferenceItemEntity itemEntity = new PreferenceItemEntity(
					preferenceArray.getJSONObject(i));
			itemEntity.setTagId(preferenceArray.getJSONObject(i).getString(
					"memberTagId"));
			preferenceItems.add(itemEntity);
		}

	}

	/**
	 * Closes the loading dialog because this is the last step of both the cached and the network
	 * load.
	 */
	private void refreshView() {
		updateCountViews();
		preferenceAdapter.notifyDataSetChanged();
		if(loadingDialog != null) {
			loadingDialog.closeDialog(true);
		}
	}

	private void updateCountViews() {
		currentCountView.setText(currentCount + "");
		availableCountView.setText(availableCount + "");
	}

	/**
	 * On success the list is parsed, the refresh is posted, and only then is the text cached.
	 * Non-string data sends the server's msg text; a parse error sends the failure code without
	 * text.
	 */
	private void loadPreferences() {
		try {
			HttpClient.post(ServiceUrl.getInquirePreferencesUrl(),
					ApiRequestBuilder.buildPlainSessionRequest(),
					new HttpCallbacks.ResponseCallback() {

						@Override
						public void onSuccess(String response) {
							try {
								JSONObject object = new JSONObject(response);
								if (object.get("data") instanceof String) {
									// 解密成功
									String result = JSONReadUtils.JsonEnncryptToString(object);
									final JSONObject jobj = new JSONObject(result);
									LogUitl.SystemOut(jobj);
									parsePreferenceList(jobj);
									handler.sendEmptyMessage(msgRefresh);
									CacheManager.getInstance().saveWithKey(RequestType.UserPreference, result);
								} else {
									Message msg = new Message();
									msg.what = msgLoadFailed;
									msg.obj = object.getString("msg");
									handler.sendMessage(msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Message msg = new Message();
								msg.what = msgLoadFailed;
								handler.sendMessage(msg);
							}
						}

						@Override
						public void onFailure(int errorNo, String strMsg) {
							handler.sendEmptyMessage(msgLoadFailed);
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike the list load, a parse error or a network failure here sends no message, and the
	 * count views keep their old values.
	 */
	private void loadPreferenceCount() {
		try {
			HttpClient.post(ServiceUrl.getCountPreferencesUrl(),
					ApiRequestBuilder.buildSessionNoDataRequest(),
					new HttpCallbacks.ResponseCallback() {

						@Override
						public void onSuccess(String response) {
							try {
								JSONObject object = new JSONObject(response);
								if (object.get("data") instanceof String) {
									// 解密成功
									String result = JSONReadUtils.JsonEnncryptToString(object);
									JSONObject jobj = new JSONObject(result);
									currentCount = jobj.getInt("currentCount");
									availableCount = jobj.getInt("availableCount");
									handler.sendEmptyMessage(msgCountUpdated);
									CacheManager.getInstance().saveWithKey(RequestType.UserPreferenceNum, result);
								} else {
									// Non-string data sends msgLoadFailed with no obj, which
									// closes the loading dialog but shows no toast.
									handler.sendEmptyMessage(msgLoadFailed);
								}
							} catch (JSONException e) {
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

	/**
	 * @Title removePreference
	 * @Description: 移除位置为 position 的已设置的偏好
	 */
	public void removePreference(int position) {
		// Positions at or past the end are ignored, so no request is sent for them.
		if (position < preferenceItems.size()) {
			deletePreference(preferenceItems.get(position).getTagId(), position);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_add_preference:
			// This screen finishes so it is not left under the add screen, which opens a fresh
			// mine screen after a button submit.
			startActivity(new Intent(this, AdAddPreferenceActivity.class));
			finish();
			break;
		}
	}

	@Override
	protected void onResume() {
		// Both requests run on every resume, so changes made on the add screen show up when the
		// user returns.
		loadPreferenceCount();
		loadPreferences();
		super.onResume();
	}
	
	
}
