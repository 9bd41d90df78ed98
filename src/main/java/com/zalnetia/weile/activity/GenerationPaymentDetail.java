/*
 * Shows the detail of one order that still needs payment, using the seller list, delivery address,
 * order list and group position passed in the Intent extras. onCreate runs setupViews before
 * loadData, because loadData needs the views and the adapter that setupViews creates. loadData
 * places an AddressFragment with touch disabled in R.id.content, adds a header, an order-number
 * footer and a spacer footer to an ExpandableListView, expands every group, and shows the first
 * seller's total. The remind button passes groupPosition and the inherited orderList to the
 * inherited openOrderPayment, and a result code of 200 is passed up through setResult.
 */
package com.zalnetia.weile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.GenerationPaymentAdapter;
import com.zalnetia.weile.entity.DeliveryAddressEntity;
import com.zalnetia.weile.entity.SellersList;
import com.zalnetia.weile.fragment.AddressFragment;
import com.zalnetia.weile.utils.StringUtils;
import com.zalnetia.weile.utils.system.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class GenerationPaymentDetail extends SpecialFragmetActivity implements View.OnClickListener,
		AddressFragment.OnAddressSelectedListener {
	private ExpandableListView orderListView;
	private GenerationPaymentAdapter adapter;
	private List<SellersList> sellersList;

	/**
	 * The -1 default is always replaced in setupViews. Bundle.getInt returns 0 when the key is
	 * missing, so a caller that leaves out groupPosition gets 0.
	 */
	private int groupPosition = -1;

	private DeliveryAddressEntity deliveryAddress;
	private Button remindButton;
	private ImageButton backButton;
	private TextView priceText;

	@Override
	protected void setupViews() {
		Bundle extras = getIntent().getExtras();
		sellersList = (List<SellersList>) extras.getSerializable("SellersList");
		deliveryAddress = (DeliveryAddressEntity) extras.getSerializable("DeliveryAddressEntity");
		orderList = (ArrayList) extras.getSerializable("OrderList");
		groupPosition = extras.getInt("groupPosition");

		backButton = (ImageButton) findViewById(R.id.btn_back);
		remindButton = (Button) findViewById(R.id.btn_remind_delivery);
		orderListView = (ExpandableListView) findViewById(R.id.lv_order_detail);
		priceText = (TextView) findViewById(R.id.tv_price);
		adapter = new GenerationPaymentAdapter(this, sellersList);
	}

	@Override
	public void onAddressSelected(DeliveryAddressEntity deliveryAddressEntity) {
	}

	/**
	 * Colours the text from index 4 to the end. The label before "¥" is four characters long, so
	 * only the currency sign and the amount are coloured.
	 */
	public void showTotalPrice(SellersList sList) {
		priceText.setText("总金额：¥" + StringUtils.customizeOp(sList.totalPrice));
		StringUtils.setTextColor(priceText, 4, priceText.getText().toString().length(), getResources().getColor(R.color.title_color));
	}

	@Override
	protected void loadData() {
		View view = LayoutInflater.from(this).inflate(R.layout.address_fragment, null);
		// Even with a null listener, this makes the header clickable, so taps on it do nothing.
		view.setOnClickListener(null);
		AddressFragment addressFragment = new AddressFragment();
		addressFragment.selectedAddress = deliveryAddress;
		// touchEnabled is static, so this value applies to every AddressFragment, not just this
		// instance.
		AddressFragment.touchEnabled = false;
		addressFragment.cached = true;
		addressFragment.setShowButton(true);
		getSupportFragmentManager().beginTransaction().add(R.id.content, addressFragment).commit();

		orderListView.addHeaderView(view);

		view = LayoutInflater.from(this).inflate(R.layout.generation_food_item, null);
		TextView orderId = (TextView) view.findViewById(R.id.generation_tv_orderid);
		// Uses the first seller, so an empty sellersList fails here with an index error. The later
		// get(0) makes the same assumption.
		orderId.setText("微乐订单号：" + sellersList.get(0).getOrderId());
		orderListView.addFooterView(view);

		// An empty 60dp footer that leaves space below the last row.
		TextView tv = new TextView(this);
		tv.setHeight(ScreenUtil.dip2px(60.0f));
		tv.setOnClickListener(null);
		orderListView.addFooterView(tv);

		// groups stay expanded; clicking a group header does nothing
		orderListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});
		orderListView.setAdapter(adapter);
		// Runs after setAdapter, because the group count comes from the adapter.
		int groupCount = adapter.getGroupCount();
		for (int i = 0; i < groupCount; i++) {
			orderListView.expandGroup(i);
		}
		remindButton.setOnClickListener(this);
		backButton.setOnClickListener(this);

		SellersList sList = sellersList.get(0);
		// Both totals must be computed before showTotalPrice reads totalPrice.
		sList.setTotalPrice();
		sList.setTotalNumber();
		showTotalPrice(sList);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_CANCELED is never 200, so at most one of these two branches runs. Either way this
		// screen finishes with 200.
		if (resultCode == RESULT_CANCELED && requestCode == 1) {
			setResult(200);
			finish();
		}
		if (resultCode == 200) {
			setResult(200);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		// super.onClick runs first for every click, before the two buttons handled here.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_remind_delivery:
			openOrderPayment(groupPosition, orderList);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.generation_payment_detail);
		setupViews();
		loadData();
	}
}
