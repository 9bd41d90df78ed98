/*
 * Lets the user choose the store where a card or voucher will be used, and returns that store's id
 * and name to the caller with result code 10. initView runs first and sets merchantType, which
 * initData passes to the adapter it builds over the stores from the intent. filterStores narrows
 * the list by region and swaps the adapter. The item listener reads from shownStores when it is
 * set, otherwise from stores, so a tapped index matches the list on screen. useMerchantId and
 * useMerchantName hold the current choice and are reset to the first store of each new list.
 */
package com.zalnetia.weile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.StoreListAdapter;
import com.zalnetia.weile.entity.Store;
import com.zalnetia.weile.popupwindow.AreaPopupWindow;
import com.zalnetia.weile.utils.UserCityCacher;
import com.zalnetia.weile.utils.system.ScreenUtil;
import com.zalnetia.weile.view.LoadDataView;

import java.util.ArrayList;

/**
 * 选择适用区域
 */
public class CardPack_OrderShopCitySelect extends BaseActivity implements OnClickListener {
	private ImageButton backButton;
	private TextView titleText;// 标题
	private TextView allianceText;// 所属联盟
	private ListView shopListView;// 商户列表
	private Button buyButton;// 立即购买
	private int screenWidth;
	private RelativeLayout popupLayout;// 弹出框
	private StoreListAdapter storeAdapter;// 商户适配
	private ArrayList<Store> stores = new ArrayList<Store>();
	/**
	 * Null until filterStores runs. After that it is the list the adapter shows: either the full
	 * stores list or the region subset.
	 */
	private ArrayList<Store> shownStores;// 当前显示的门店
	private AreaPopupWindow cityPopupWindow;// 区域弹出
	private String cardType, merchantType;
	private String cityId;
	private String regionId;
	/**
	 * Starts as the first store from the intent. Taps and filtering change it, and the buy button
	 * returns it.
	 */
	private String useMerchantId;
	private String useMerchantName;
	private LinearLayout zoneLayout;// 所属区域

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cardpack_orderselectcity);
		// The order matters: initData uses merchantType and the views that initView sets.
		initView();
		initData();
	}

	private void initData() {
		cityId = UserCityCacher.getCityCacher().getCityId();
		cardType = getIntent().getStringExtra("cardType");
		stores = (ArrayList<Store>) getIntent().getSerializableExtra("stores");
		// A null or empty extra shows a toast and hides the buy button, so nothing can be returned
		// without a store.
		if (stores != null && stores.size() != 0) {
			storeAdapter = new StoreListAdapter(this, stores, merchantType);
			shopListView.setAdapter(storeAdapter);
			storeAdapter.notifyDataSetChanged();
			useMerchantId = stores.get(0).getId();
			useMerchantName = stores.get(0).getName();
		} else {
			Toast.makeText(CardPack_OrderShopCitySelect.this, "暂无适用门店", Toast.LENGTH_SHORT).show();
			buyButton.setVisibility(View.GONE);
		}
	}

	private void initView() {
		backButton = (ImageButton) findViewById(R.id.btn_back);
		titleText = (TextView) findViewById(R.id.title_text);
		allianceText = (TextView) findViewById(R.id.tv_alliance);
		shopListView = (ListView) findViewById(R.id.shop_lv);
		buyButton = (Button) findViewById(R.id.btn_buy);
		popupLayout = (RelativeLayout) findViewById(R.id.popu_id);
		zoneLayout = (LinearLayout) findViewById(R.id.zone_lay);
		loadDataView = (LoadDataView) findViewById(R.id.loadDataView);
		merchantType = getIntent().getStringExtra("merchantType");
		// "3" shows the alliance label in place of the region picker. Any other non-empty value
		// shows the picker. A null or empty value leaves both as the layout sets them.
		if (!TextUtils.isEmpty(merchantType)) {
			// 若没有该属性为非联联盟商户
			if (getIntent().getStringExtra("merchantType").equals("3")) {
				allianceText.setVisibility(View.VISIBLE);
				zoneLayout.setVisibility(View.GONE);
			} else {
				allianceText.setVisibility(View.GONE);
				zoneLayout.setVisibility(View.VISIBLE);
			}
		}
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		// The popup is as wide as the screen and 250 dp tall.
		cityPopupWindow = new AreaPopupWindow(this, screenWidth, ScreenUtil.dip2px(250), titleText, popupLayout);
		storeAdapter = new StoreListAdapter(this, stores, merchantType);
		shopListView.setAdapter(storeAdapter);
		shopListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				storeAdapter.setSelectedIndex(position);
				// Uses the same list the adapter shows, so after filtering a tap at index 0 picks
				// the first filtered store and not the first store overall.
				ArrayList<Store> shown = shownStores != null ? shownStores : stores;
				useMerchantId = shown.get(position).getId();
				useMerchantName = shown.get(position).getName();
				storeAdapter.notifyDataSetChanged();
			}
		});
		backButton.setOnClickListener(this);
		buyButton.setOnClickListener(this);
		zoneLayout.setOnClickListener(this);
	}

	/**
	 * 按区域筛选
	 */
	public void filterStores(String parentCode, String code) {
		cityId = parentCode;
		regionId = code;
		// Filtering is skipped, and buying turned off, when there are no stores or the first store
		// has no region id.
		if (stores == null || stores.size() <= 0 || stores.get(0).getRegionId() == null) {
			buyButton.setVisibility(View.GONE);
			storeAdapter.notifyDataSetChanged();
			return;
		}
		// 筛选门店
		ArrayList<Store> list = new ArrayList<Store>();
		for (int i = 0; i < stores.size(); i++) {
			if (stores.get(i).getRegionId().equals(regionId)) {
				list.add(stores.get(i));
			}
		}
		// Equal codes, for example ("A", "A"), show the full list and ignore the subset. Different
		// codes, for example ("A", "B"), show only the subset.
		if (parentCode.equals(code)) {
			storeAdapter = new StoreListAdapter(this, stores, merchantType);
			shownStores = stores;
			useMerchantId = stores.get(0).getId();
			useMerchantName = stores.get(0).getName();
			if (stores.size() == 0) {
				buyButton.setVisibility(View.GONE);
			} else {
				buyButton.setVisibility(View.VISIBLE);
			}
			shopListView.setAdapter(storeAdapter);
		} else {
			// An empty subset keeps the previous choice of store but hides the buy button, so that
			// choice cannot be returned.
			storeAdapter = new StoreListAdapter(this, list, merchantType);
			shownStores = list;
			if (list.size() > 0) {
				useMerchantId = list.get(0).getId();
				useMerchantName = list.get(0).getName();
			}
			if (list.size() == 0) {
				buyButton.setVisibility(View.GONE);
			} else {
				buyButton.setVisibility(View.VISIBLE);
			}
			shopListView.setAdapter(storeAdapter);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_buy:
			Intent intent;
			// "3" and "5" go the card way, and every other type goes the voucher way. Both
			// branches return the same extras.
			if (cardType.equals("3") || cardType.equals("5")) {// 卡上界面购买，其余为券
				intent = new Intent(CardPack_OrderShopCitySelect.this, CardPack_CardDetail.class);
				intent.putExtra("useMerchantId", useMerchantId);
				intent.putExtra("useMerchantName", useMerchantName);
				// The intent is not used to start an activity. setResult hands it back to the
				// caller with code 10, and finish closes this screen.
				setResult(10, intent);
				finish();
			} else {
				intent = new Intent(CardPack_OrderShopCitySelect.this, CardPack_TicketDetail.class);
				intent.putExtra("useMerchantId", useMerchantId);
				intent.putExtra("useMerchantName", useMerchantName);
				setResult(10, intent);
				finish();
			}
			break;
		case R.id.zone_lay:
			// Opens the region popup directly under the region bar.
			cityPopupWindow.showAsDropDown(zoneLayout);
			break;
		default:
			break;
		}
	}
}
