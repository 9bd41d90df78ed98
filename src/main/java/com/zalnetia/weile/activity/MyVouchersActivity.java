/*
 * Shows the user's vouchers as a paged pull-to-refresh list and lets one be deleted after a
 * confirmation popup. The shown network callbacks only post message codes to uiHandler, which
 * applies each result to the views. A load fills vouchersEntitiesTem through parseVouchers, and
 * the handler then merges that buffer into vouchersEntities, the list the adapter draws. On page 1
 * the merge replaces the list, and on later pages it appends. Deletion relies on message 1 setting
 * temVouchersEntity before the popup's delete row is clicked. onCreate creates both lists and the
 * ThreadLocal before initView starts the first load.
 */
package com.zalnetia.weile.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.VoucherAdapter;
import com.zalnetia.weile.entity.MineVouchersEntity;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpCallbacks;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.utils.CardPackRequestUtil;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.system.TelephoneUtil;
import com.zalnetia.weile.view.LoadDataView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyVouchersActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * pageIndex is 1-based. A pull-down resets it to 1 and a pull-up adds one. When a load fails,
	 * the handler steps it back so the same page is requested on the next pull.
	 */
	public int pageIndex = 1, pageSize = 20;
	/**
	 * The voucher picked for deletion. Only message 1 sets it; deleteVoucher sends its flow id and
	 * message 7 removes it from the list.
	 */
	public MineVouchersEntity temVouchersEntity = null;
	private ProgressDialog progressDialog;
	public static String lastVoucherId = null;

	private PullToRefreshListView recyclerView = null;
	private VoucherAdapter storeAdapter = null;

	private LoadDataView loadDataView;
	/**
	 * ThreadLocal values are per thread, so get() returns uiHandler only on the thread that ran
	 * onCreate.
	 */
	public static ThreadLocal<Handler> threathHandler = null;

	public void initList() {
		// The adapter wraps vouchersEntities itself, so changes the handler makes to that list
		// appear after notifyDataSetChanged.
		storeAdapter = new VoucherAdapter(MyVouchersActivity.this, vouchersEntities);

		recyclerView.setAdapter(storeAdapter);
		emptyView=findViewById(R.id.lc_empty_view);
		recyclerView.getRefreshableView().setSelector(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		recyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The old rows stay visible until message 3 arrives with pageIndex 1 and clears
				// them.
				pageIndex = 1;
				loadVouchers();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// hasNextPage is set in message 3 from the last fetched page and pageSize.
				if (hasNextPage) {
					pageIndex++;
					loadVouchers();
				} else {
					MyToast.showToast(MyVouchersActivity.this, "已经是最后一页了");
					// unhandled message, only makes the handler finish the refresh
					uiHandler.sendEmptyMessageDelayed(1111, 20);
				}
			}
		});
	}

	/***解析卡券json数据**/
	public void parseVouchers(JSONObject json) throws JSONException{
		// A missing "vouchers" key throws JSONException, which the load callback turns into
		// message 6. Parsed entries go into the temporary buffer, not the displayed list.
		JSONArray  jsonArray=json.getJSONArray("vouchers");

		for(int i=0;i<jsonArray.length();i++){
			JSONObject jsonSub = jsonArray.getJSONObject(i);
			MineVouchersEntity vouchersEntity = new MineVouchersEntity();
			// A string field is set only when its key is present and non-empty, so an absent or
			// empty value leaves the entity's default.
			if (jsonSub.has("vouchersFlowId") && !TextUtils.isEmpty(jsonSub.getString("vouchersFlowId"))) {
				vouchersEntity.setVouchersFlowId(jsonSub.getString("vouchersFlowId"));
			}
			if (jsonSub.has("vouchersId") && !TextUtils.isEmpty(jsonSub.getString("vouchersId"))) {
				vouchersEntity.setVouchersId(jsonSub.getString("vouchersId"));
			}
			if (jsonSub.has("vouchersNo") && !TextUtils.isEmpty(jsonSub.getString("vouchersNo"))) {
				vouchersEntity.setVouchersNo(jsonSub.getString("vouchersNo"));
			}
			if (jsonSub.has("vouchersName") && !TextUtils.isEmpty(jsonSub.getString("vouchersName"))) {
				vouchersEntity.setVouchersName(jsonSub.getString("vouchersName"));
			}
			if (jsonSub.has("beginTime") && !TextUtils.isEmpty(jsonSub.getString("beginTime"))) {
				vouchersEntity.setBeginTime(jsonSub.getString("beginTime"));
			}
			if (jsonSub.has("endTime") && !TextUtils.isEmpty(jsonSub.getString("endTime"))) {
				vouchersEntity.setEndTime(jsonSub.getString("endTime"));
			}
			// For numeric fields, a value getInt cannot convert falls back to 0, while a missing
			// key leaves the default untouched. For example, "abc" gives 0 and "5" gives 5.
			if (jsonSub.has("voucherRMB")) {
				try {
					vouchersEntity.setVoucherRMB(jsonSub.getInt("voucherRMB"));
				} catch (Exception e) {
					vouchersEntity.setVoucherRMB(0);
				}
			}
			// The placeholder description is used only when getString throws, not when the key is
			// absent.
			if(jsonSub.has("descript")){
				try {
					vouchersEntity.setDescript(jsonSub.getString("descript"));
				} catch (Exception e) {
					vouchersEntity.setDescript("暂无该商品描述");
				}
			}
			if(jsonSub.has("scope")){
				try {
					vouchersEntity.setScope(jsonSub.getInt("scope"));
				} catch (Exception e) {
					vouchersEntity.setScope(0);
				}
			}
			if(jsonSub.has("applyId")){
				try {
					vouchersEntity.setApplyId(jsonSub.getString("applyId"));
				} catch (Exception e) {
					vouchersEntity.setApplyId("");
				}
			}
			if(jsonSub.has("status")){
				try {
					vouchersEntity.setStatus(jsonSub.getInt("status"));
				} catch (Exception e) {
					vouchersEntity.setStatus(0);
				}
			}
			if(jsonSub.has("useLimit")){
				try {
					vouchersEntity.setUseLimit(jsonSub.getInt("useLimit"));
				} catch (Exception e) {
					vouchersEntity.setUseLimit(0);
				}
			}
			vouchersEntitiesTem.add(vouchersEntity);
		}
	}

	private boolean hasNextPage;
	private View emptyView;

	private ArrayList<MineVouchersEntity> vouchersEntitiesTem;
	private ArrayList<MineVouchersEntity> vouchersEntities;
	/**
	 * loadDataView covers the list with a loading state until the handler closes it. initList must
	 * run before loadVouchers because the handler uses storeAdapter and emptyView.
	 */
	public void initView() {
		loadDataView = (LoadDataView)findViewById(R.id.loadDataView);
		recyclerView = (PullToRefreshListView) findViewById(R.id.listview);
		loadDataView.setLoadSucessView(recyclerView);
		loadDataView.show();
		((ImageButton) findViewById(R.id.btn_back)).setOnClickListener(this);

		progressDialog = new ProgressDialog(this);
		// 拦截所有按键，删除过程中对话框不能被关闭
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
				return true;
			}
		});
		progressDialog.setMessage("正在删除卡券。。。");

		initList();
		initPopup();
		loadVouchers();
	}

	public void loadVouchers() {
		try {
			// When offline, no request is sent. Message 2 still ends the refresh and undoes any
			// page increment.
			if (!TelephoneUtil.isNetworkAvailable(this)) {
				uiHandler.sendEmptyMessage(2);
				return;
			}
			// Paging values are sent as strings. For example, the second pull-up sends "3" and
			// "20".
			HttpClient.sendRequest(ServiceUrl.getMyVouchersUrl(), ApiRequestBuilder.buildPagedRequest(pageIndex + "", pageSize + ""),
					new HttpCallbacks.ResponseCallback() {
						@Override
						public void onSuccess(String response) {
							try {
								// The response is parsed as JSON, turned into a second JSON text
								// by JSONReadUtils, and that text is parsed again.
								String decryptData = JSONReadUtils.JsonEnncryptToString(new JSONObject(response));

								JSONObject json = new JSONObject(decryptData);
								LogUitl.SystemOut("========decryptData" + decryptData);
								parseVouchers(json);
								// Message 3 is sent only after every entry has parsed.
								MyVouchersActivity.this.uiHandler
										.sendEmptyMessage(3);
							} catch (JSONException e) {
								MyVouchersActivity.this.uiHandler.sendEmptyMessage(6);
							}

						}

						@Override
						public void onFailure(int errorCode, String error) {
							MyVouchersActivity.this.uiHandler.sendEmptyMessage(6);
						}

					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void initPopup() {
		View contentView = LayoutInflater.from(this).inflate(R.layout.pop_myvouchers, null);
		LinearLayout ly_delete = (LinearLayout) contentView.findViewById(R.id.ly_delete);
		ly_delete.setOnClickListener(this);
		// The popup is focusable and fills the screen. A background drawable is set so that
		// touches outside it and the back key can dismiss it.
		deletePopup = new PopupWindow(contentView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		deletePopup.setOutsideTouchable(true);
		deletePopup.setBackgroundDrawable(new BitmapDrawable());
	}

	public void deleteVoucher() {
		try {
			if (!TelephoneUtil.isNetworkAvailable(this)) {
				uiHandler.sendEmptyMessage(8);
				return;
			}
			HttpClient.sendRequest( ServiceUrl.getDeleteMyVouchersUrl(),
							ApiRequestBuilder.buildElectronTicketIdRequest(temVouchersEntity.getVouchersFlowId()),
							new HttpCallbacks.ResponseCallback() {

								@Override
								public void onSuccess(String response) {
									try {
										String decryptData = JSONReadUtils.JsonEnncryptToString(new JSONObject(response));
										JSONObject json = new JSONObject(decryptData);

										// "success" is compared as a string, so any value other
										// than "true" gives message 8, and a missing key throws
										// and also gives 8.
										if (json.getString("success").equals("true")) {
											MyVouchersActivity.this.uiHandler.sendEmptyMessage(7);
										} else {
											MyVouchersActivity.this.uiHandler.sendEmptyMessage(8);
										}

									} catch (JSONException e) {
										MyVouchersActivity.this.uiHandler.sendEmptyMessage(8);
									}

								}

								@Override
								public void onFailure(int errorCode, String error) {
									MyVouchersActivity.this.uiHandler.sendEmptyMessage(8);
								}
							});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private PopupWindow deletePopup;

	private Handler uiHandler = new android.os.Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message ends a running pull refresh first, including the unhandled code 1111.
			recyclerView.onRefreshComplete();
			switch (msg.what) {
			case 2: // no network
				// Undoes the pull-up increment. For example, if page 3 fails, pageIndex returns to
				// 2. Page 1 never drops below 1.
				if (pageIndex > 1) {
					pageIndex--;
				}
				// A failure before the first successful load shows the full-screen state; later
				// failures only show a toast.
				if (loadDataView.isShow()) {
					loadDataView.closed(LoadDataView.LoadResponse.NoNetWork);
				} else {
					MyToast.showToast(MyVouchersActivity.this, "网络未连接");
				}
				break;
			case 6: // request or parse error
				if (pageIndex > 1) {
					pageIndex--;
				}
				if (loadDataView.isShow()) {
					loadDataView.closed(LoadDataView.LoadResponse.Fail);
				} else {
					MyToast.showToast(MyVouchersActivity.this, "未知错误");
				}
				break;
			case 3: // list loaded
				loadDataView.closed(LoadDataView.LoadResponse.Success);
				// Page 1 replaces the list and later pages append to it.
				if (pageIndex == 1) {
					vouchersEntities.clear();
				}
				// Measured on the freshly fetched page before the buffer is merged and cleared.
				hasNextPage = CardPackRequestUtil.measureHasNextPage(vouchersEntitiesTem, pageSize);
				vouchersEntities.addAll(vouchersEntitiesTem);
				vouchersEntitiesTem.clear();
				storeAdapter.notifyDataSetChanged();
				// The empty view is attached only after a load succeeds, so it does not show
				// during the first load.
				recyclerView.setEmptyView(emptyView);
				break;
			case 1: // ask to confirm deleting the voucher in msg.obj
				// A second request while the popup is open is ignored, so the first chosen voucher
				// is kept.
				if (!deletePopup.isShowing()) {
					deletePopup.showAtLocation(recyclerView, Gravity.CENTER, 0, 0);
					temVouchersEntity = (MineVouchersEntity) msg.obj;
				}
				break;
			case 7: // delete succeeded
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				MyToast.showToast(MyVouchersActivity.this, "卡券删除成功");
				// Removes the entry by equality with the chosen entity.
				vouchersEntities.remove(temVouchersEntity);
				storeAdapter.notifyDataSetChanged();
				break;
			case 8: // delete failed
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				MyToast.showToast(MyVouchersActivity.this, "卡券删除失败");
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onClick(View vClick) {
		switch (vClick.getId()) {
		// The popup closes and the key-blocking progress dialog stays up until message 7 or 8
		// dismisses it.
		case R.id.ly_delete:
			deletePopup.dismiss();
			progressDialog.show();
			deleteVoucher();
			break;
		case R.id.btn_back:
			finish();
			break;
		default:break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_vouchers);

		// Both lists must exist before initView, because initList hands vouchersEntities to the
		// adapter and loadVouchers fills vouchersEntitiesTem.
		vouchersEntitiesTem = new ArrayList<MineVouchersEntity>();
		vouchersEntities = new ArrayList<MineVouchersEntity>();
		threathHandler = new ThreadLocal<Handler>();
		threathHandler.set(uiHandler);
		initView();
	}

	@Override
	protected void onDestroy() {
		// Clears the static id so it does not outlive this screen.
		lastVoucherId = null;
		super.onDestroy();
	}
}
