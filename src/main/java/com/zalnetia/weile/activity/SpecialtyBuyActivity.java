/*
 * Shows an order screen for one specialty item as an expandable list, whose adapter writes the
 * running total into the price view. The intent's "type" extra picks the mode. Type 1 relabels the
 * title and submit button. Any other value adds an address fragment, and the address it picks is
 * stored in deliveryAddress. Views are bound in setupViews before initData wires listeners,
 * because initData uses the back button and root layout assigned there. A size callback from the
 * root layout hides the bottom bar while the keyboard is up and copies that state into static
 * flags.
 */
package com.zalnetia.weile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.SpecialtyBuyAdapter;
import com.zalnetia.weile.entity.DeliveryAddressEntity;
import com.zalnetia.weile.entity.SpecialtyInformationEntity;
import com.zalnetia.weile.fragment.AddressFragment;
import com.zalnetia.weile.utils.system.ScreenUtil;
import com.zalnetia.weile.view.MyRelativeLayout;

public class SpecialtyBuyActivity extends SpecialFragmetActivity implements  View.OnClickListener,
        AddressFragment.OnAddressSelectedListener,MyRelativeLayout.OnSizeChangedListenner {

	private ExpandableListView ordersListView;
	private RelativeLayout bottomLayout;
	private TextView totalPriceView, titleView;
	private SpecialtyInformationEntity specialtyInfo;
	private SpecialtyBuyAdapter orderAdapter;
	private MyRelativeLayout rootLayout;
	private ImageButton backButton;
	public  Button submitButton;
	/**
	 * Value of the "type" extra, 0 when absent. 1 gives the add-to-cart labels and no address
	 * header. Any other value keeps the layout's labels and adds the header.
	 */
	private int entryType = 0;
	private InputMethodManager inputMethodManager;
	/**
	 * Set to true each time the keyboard is reported hidden. Nothing in this class sets it back to
	 * false.
	 */
	public static boolean refreshPending = false;
	/**
	 * Static, so it outlives the instance. onDestroy clears it so the value does not carry past
	 * this activity.
	 */
	public static boolean keyboardVisible = false;


	public DeliveryAddressEntity deliveryAddress;

	/**
	 * Must run after setupViews, since both fields it uses are assigned there.
	 */
	private void initData() {
		backButton.setOnClickListener(this);
		rootLayout.setOnSizeChangedListenner(this);
	}

	@Override
	protected void setupViews() {

		Intent intent = getIntent();
		entryType = intent.getIntExtra("type", 0);
		specialtyInfo = (SpecialtyInformationEntity) intent
				.getSerializableExtra("SpecialtyInformationEntity");
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		backButton = (ImageButton) findViewById(R.id.btn_back);
		totalPriceView = (TextView) findViewById(R.id.total_price);
		submitButton = (Button) findViewById(R.id.submit_order_form);
		rootLayout = (MyRelativeLayout) findViewById(R.id.my_layout);
		bottomLayout = (RelativeLayout) findViewById(R.id.rl_layout);
		titleView = (TextView) findViewById(R.id.tv_title);
		ordersListView = (ExpandableListView) findViewById(R.id.elv_orders);
		// 隐藏软键盘Windows
		ordersListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the first touch of a gesture hides the keyboard. Returning false leaves the
				// touch unconsumed, so the list still scrolls and its rows still receive it.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// 隐藏键盘
					if (getCurrentFocus() != null
							&& getCurrentFocus().getWindowToken() != null) {
						inputMethodManager.hideSoftInputFromWindow(
								getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
				return false;
			}
		});
		// The address layout becomes a list header and the fragment is added into R.id.content.
		// This activity implements the fragment's selection listener, so a pick lands in
		// onAddressSelected.
		if (entryType != 1) {
			View orderForView = LayoutInflater.from(this).inflate(R.layout.address_fragment, null);
			AddressFragment addressFragment = new AddressFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.content, addressFragment).commit();
			ordersListView.addHeaderView(orderForView);
		}
		// An empty view 60dp tall adds blank space after the last row.
		TextView footerView = new TextView(this);
		footerView.setHeight(ScreenUtil.dip2px(60));
		ordersListView.addFooterView(footerView);
		orderAdapter = new SpecialtyBuyAdapter(this, specialtyInfo,
				totalPriceView,entryType);
		ordersListView.setAdapter(orderAdapter);
		// Group 0 is opened at once, which needs the adapter to report at least one group.
		ordersListView.expandGroup(0);

		if (entryType == 1) {
			titleView.setText("加入购物车");
			submitButton.setText("加入购物车");
		}
	}

	@Override
	public void onAddressSelected(DeliveryAddressEntity deliveryAddressEntity) {
		deliveryAddress = deliveryAddressEntity;
	}

	@Override
	protected void loadData() {

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			if (getCurrentFocus() != null) {
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_special_buy);
		super.onCreate(savedInstanceState);
		setupViews();
		initData();
	}

	@Override
	protected void onDestroy() {
		keyboardVisible = false;
		super.onDestroy();
	}

	/**
	 * On hide, the bottom bar returns, the adapter redraws so the list picks up its current state,
	 * and refreshPending is raised. On show, only the bar is hidden.
	 */
	public void onSizeChange(boolean keyboardShown, int width, int height) {
		if (keyboardShown) {
			keyboardVisible = true;
			bottomLayout.setVisibility(View.GONE);
		} else {
			keyboardVisible = false;
			bottomLayout.setVisibility(View.VISIBLE);
			orderAdapter.notifyDataSetChanged();
			refreshPending = true;
		}
	}
}
