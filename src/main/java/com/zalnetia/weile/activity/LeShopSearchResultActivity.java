/*
 * Shows a list of shop search results under a row of three filter controls (type, distance and
 * sort), each of which opens a drop-down popup. The search keyword comes from the launching
 * intent's "keyWord" extra and goes into a ShopListAdapter bound to the list view. That same
 * adapter, a label TextView and the shared popup background layout are handed to each of the three
 * popups. onCreate sets the layout before initViews runs, and initViews assigns the views and
 * screen width before it builds the popups and adapter from them. The map button forwards the
 * adapter's current shop list to LeShopAllMapActivity.
 */
package com.zalnetia.weile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.ShopListAdapter;
import com.zalnetia.weile.popupwindow.DistanceFilterPopup;
import com.zalnetia.weile.popupwindow.LeShopSearchResultListTypePopupWindow;
import com.zalnetia.weile.popupwindow.SortModePopup;
import com.zalnetia.weile.utils.system.ScreenUtil;
import com.zalnetia.weile.utils.system.TelephoneUtil;
import com.zalnetia.weile.view.LeShopSearchResultListView;

import java.io.Serializable;

/**
 * 乐店结果页
 * 
 */
public class LeShopSearchResultActivity extends BaseActivity implements
		OnClickListener {

	private ImageButton backButton;
	private Button allLocationButton;
	private RelativeLayout typeLayout;
	private RelativeLayout distanceLayout;
	private RelativeLayout sortLayout;
	private RelativeLayout popupBackground;
	private TextView typeText;
	private TextView distanceText;
	private TextView modeText;
	private int screenWidth;

	/** 各种过滤type的宽度 */
	private int itemWidth;
	/** 距离过滤 */
	private DistanceFilterPopup distancePopup;
	/** 乐店类型过滤 */
	private LeShopSearchResultListTypePopupWindow typePopup;
	/** 排序方式 */
	private SortModePopup sortPopup;
	/** 乐店 */
	private LeShopSearchResultListView listView;
	/** adapter */
	private ShopListAdapter adapter;

	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.btn_back);
		allLocationButton = (Button) findViewById(R.id.btn_allLeShopLocation);
		screenWidth = TelephoneUtil.screenWidth(this);
		// Integer division by three, so a 1080-pixel-wide screen gives 360 and any remainder is
		// dropped.
		itemWidth = screenWidth / 3;
		typeLayout = (RelativeLayout) findViewById(R.id.rl_type);
		distanceLayout = (RelativeLayout) findViewById(R.id.rl_distance);
		sortLayout = (RelativeLayout) findViewById(R.id.rl_sort);
		popupBackground = (RelativeLayout) findViewById(R.id.rl_popu_bg);
		typeText = (TextView) findViewById(R.id.tv_type);
		distanceText = (TextView) findViewById(R.id.tv_distance);
		modeText = (TextView) findViewById(R.id.tv_mode);
		listView = (LeShopSearchResultListView) findViewById(R.id.lv_leShopList);
		backButton.setOnClickListener(this);
		allLocationButton.setOnClickListener(this);
		typeLayout.setOnClickListener(this);
		distanceLayout.setOnClickListener(this);
		sortLayout.setOnClickListener(this);
		// Must stay last: the popups and adapter are built from screenWidth, listView, the three
		// label TextViews and popupBackground, all assigned above.
		initPopupsAndAdapter();
	}

	private void initPopupsAndAdapter() {
		String keyWord = getIntent().getStringExtra("keyWord");
		adapter = new ShopListAdapter(this, listView, keyWord);
		// The third constructor argument differs per popup: screenWidth here, 250 dp converted to
		// pixels for distance, and WRAP_CONTENT for sort.
		typePopup = new LeShopSearchResultListTypePopupWindow(this,
				screenWidth, screenWidth, typeText, adapter, popupBackground);
		distancePopup = new DistanceFilterPopup(this, screenWidth,
				ScreenUtil.dip2px(250), distanceText, adapter, popupBackground);
		sortPopup = new SortModePopup(this, screenWidth,
				LayoutParams.WRAP_CONTENT, modeText, adapter, popupBackground);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.rl_type:
			// Each popup drops down anchored to the header cell that was tapped.
			typePopup.showAsDropDown(typeLayout);
			break;
		case R.id.rl_sort:
			sortPopup.showAsDropDown(sortLayout);
			break;
		case R.id.btn_allLeShopLocation:
			// With an empty result list the tap does nothing and no map screen opens.
			if (adapter.getShopList().size() > 0) {
				Intent intent = new Intent(this, LeShopAllMapActivity.class);
				// The cast compiles for any List, but putExtra throws a ClassCastException at run
				// time if the adapter's list object is not Serializable.
				intent.putExtra("list_allLeShop",
						(Serializable) adapter.getShopList());
				startActivity(intent);
			}
			break;
		case R.id.rl_distance:
			distancePopup.showAsDropDown(distanceLayout);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be set before initViews, since findViewById returns null for views
		// that are not yet inflated.
		setContentView(R.layout.activity_le_shop_search_result);
		initViews();
	}
}
