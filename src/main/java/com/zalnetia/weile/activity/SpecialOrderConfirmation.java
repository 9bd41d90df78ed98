/*
 * Confirms an order for sale goods: the seller list arrives as a serializable intent extra, and
 * setupViews computes each item's running quantity and subtotal and the order total, then shows
 * them in an expandable list. An AddressFragment reports the chosen address through
 * onAddressSelected. The confirm button submits the adapter's goods with that address id, and
 * CreateOrderHandler receives the reply. The button is disabled on submit and re-enabled in
 * onResume. Leaving through the back button, the title area or the back key sets result 200.
 */
package com.zalnetia.weile.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.ShopCartConfirmOrderAdapter;
import com.zalnetia.weile.entity.DeliveryAddressEntity;
import com.zalnetia.weile.entity.GoodEntity_S;
import com.zalnetia.weile.entity.SellersList;
import com.zalnetia.weile.fragment.AddressFragment;
import com.zalnetia.weile.fragment.AddressFragment.OnAddressSelectedListener;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.PriceUtil;
import com.zalnetia.weile.utils.SpecialUrlUtils;
import com.zalnetia.weile.utils.system.ScreenUtil;
import com.zalnetia.weile.view.MyExpandableListView;
import com.zalnetia.weile.view.MyRelativeLayout;
import com.zalnetia.weile.view.MyRelativeLayout.OnSizeChangedListenner;

import java.util.ArrayList;
import java.util.List;

/**
 * 特卖商品订单确定界面
 */
public class SpecialOrderConfirmation extends SpecialFragmetActivity implements
		View.OnClickListener, OnAddressSelectedListener, MyRelativeLayout.OnSizeChangedListenner {
	/** 标题 */
	private TextView titleText;
	/** back(返回) */
	private ImageButton backButton;
	/** 确定支付button */
	Button confirmButton;
	/** 总价格 */
	private TextView totalPriceText;
	/** 列表Layout */
	private MyExpandableListView goodsListView;
	/**
	 * Deserialized from the "SellersList" extra; setupViews writes tNum and tTotal into its goods,
	 * and the adapter is built over the same list.
	 */
	private ArrayList<SellersList> sellersList;
	/** 地址Layout */
	private RelativeLayout addressLayout;
	private RelativeLayout leftLayout;
	ShopCartConfirmOrderAdapter goodsAdapter;
	private MyRelativeLayout sizeChangeLayout;
	private RelativeLayout bottomLayout;

	/** 请求码 */
	private final int addressRequestCode = 2;
	/** 确认收货地址 */
	public DeliveryAddressEntity address;
	/** 总支付 */
	double totalPrice;

	Handler handler = new CreateOrderHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_goods_order_confirmation);
		super.onCreate(savedInstanceState);
		// 初始化数据
		setupViews();
		// 绑定监听器
		bindListeners();
	}

	/**
	 * 初始化数据
	 */
	@SuppressWarnings("unchecked")
	protected void setupViews() {

		sellersList = (ArrayList<SellersList>) getIntent().getSerializableExtra(
				"SellersList");
		LogUitl.SystemOut("3=" + new Gson().toJson(sellersList));

		// totalPrice is the sum of PriceUtil.mul(num, specialPrice) over every item of every
		// seller, formatted later to two decimals.
		int sellerCount = sellersList.size();
		for (int i = 0; i < sellerCount; i++) {
			List<GoodEntity_S> goodsList = sellersList.get(i).getGoodsList();

			// gid starts as the seller's first item id; tNum then keeps a running quantity across
			// consecutive items that share a gid.
			String gid = goodsList.get(0).getGid();
			int goodsCount = goodsList.size();

			for (int j = 0; j < goodsCount; j++) {
				GoodEntity_S g = goodsList.get(j);

				totalPrice += PriceUtil.mul(g.getNum(), g.getSpecialPrice());
				// 相同商品连续出现时累计数量
				if (gid.equals(g.getGid())) {
					// For items A(2), A(3), B(1): the first A gets tNum 2 and the second 2+3=5,
					// while B starts a new run; tTotal is always PriceUtil.mul of the item's tNum
					// and special price.
					if (j == 0) {
						sellersList.get(i).getGoodsList().get(j).tNum = g
								.getNum();
					} else {
						sellersList.get(i).getGoodsList().get(j).tNum = goodsList
								.get(j - 1).tNum + g.getNum();
					}
					// 计算价格
					sellersList.get(i).getGoodsList().get(j).tTotal = PriceUtil
							.mul(sellersList.get(i).getGoodsList().get(j).tNum,
									g.getSpecialPrice());
				} else {
					// A new gid restarts the run, and += adds num to whatever tNum this item
					// already holds.
					gid = g.getGid();
					sellersList.get(i).getGoodsList().get(j).tNum += g.getNum();
					// 计算价格
					sellersList.get(i).getGoodsList().get(j).tTotal = PriceUtil
							.mul(sellersList.get(i).getGoodsList().get(j).tNum,
									g.getSpecialPrice());
				}

			}
		}

		bottomLayout = (RelativeLayout) findViewById(R.id.empty_view);
		sizeChangeLayout = (MyRelativeLayout) findViewById(R.id.size_change_layout);
		totalPriceText = (TextView) findViewById(R.id.order_count_txt);
		titleText = (TextView) findViewById(R.id.title_txt);
		backButton = (ImageButton) findViewById(R.id.back_btn);
		leftLayout = (RelativeLayout) findViewById(R.id.left_title_btn_layout);
		addressLayout = (RelativeLayout) findViewById(R.id.layout_address);
		confirmButton = (Button) findViewById(R.id.btn_order_pay);
		goodsListView = (MyExpandableListView) findViewById(R.id.expand_list_view);
		// 添加表头
		View v = LayoutInflater.from(this).inflate(
				R.layout.list_goods_confirmation_header, null);

		// A null listener still marks the header view clickable, so taps on it are taken by the
		// header instead of the list.
		v.setOnClickListener(null);

		// The fragment placed in lefe_menu_conent reports the chosen address back through
		// onAddressSelected.
		AddressFragment fragment = new AddressFragment();
		getSupportFragmentManager().beginTransaction()
				.add(R.id.lefe_menu_conent, fragment).commit();
		goodsListView.addHeaderView(v);
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// Keeps the list 50dp, converted to pixels, above the bottom of its parent.
		ll.setMargins(0, 0, 0, ScreenUtil.dip2px(50.0F));

		goodsListView.setLayoutParams(ll);
		// 配置列表
		goodsAdapter = new ShopCartConfirmOrderAdapter(this, sellersList, null, false);

		goodsListView.setAdapter(goodsAdapter);

		titleText.setText("确认订单");
		confirmButton.setText("确认订单");
		// Two decimal places, e.g. a total of 24.0 shows as "¥24.00".
		totalPriceText.setText("¥" + String.format("%.2f", totalPrice));

	}

	/** 商品和价格都随 Intent（SellersList）传入，不另外请求 */
	@Override
	protected void loadData() {
	}

	private void bindListeners() {
		sizeChangeLayout.setOnSizeChangedListenner(this);
		backButton.setOnClickListener(this);
		leftLayout.setOnClickListener(this);
		addressLayout.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		goodsListView.setOnTouchListener(this);
	}

	/**
	 * 更新购物车数目
	 */
	final void updateCartNumber() {
		int number = 0;
		if (sellersList != null) {
			List<SellersList> goodsList = sellersList;
			for (int i = 0, len = goodsList.size(); i < len; i++) {
				List<GoodEntity_S> cartGoodEntities = goodsList.get(i)
						.getGoodsList();

				for (int j = 0, length = cartGoodEntities.size(); j < length; j++) {
					number = number + cartGoodEntities.get(j).getNum();
				}
			}
		}

		SharedPreferences sp = getSharedPreferences(
				"SpecialInfoData", Context.MODE_PRIVATE);
		// 使用SharedPreferences存储
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("CartNumber",
				sp.getInt("CartNumber", 0) - number);
		editor.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_title_btn_layout:
		case R.id.back_btn:
			hideKeyboard();
			// Result 200 is returned on each way out through the back controls.
			setResult(200);
			finish();
			break;
		case R.id.layout_address:
		case R.id.layout_select_address:
		case R.id.btn_select_address:
			startActivityForResult(new Intent(this, 
					MineShoppingAddress.class), addressRequestCode);
			break;
		case R.id.btn_order_pay:
			// The address must exist and carry a non-empty id before anything is submitted.
			if (address == null) {
				MyToast.showToast(this, "请选择收货地址");
				return;
			}

			if (TextUtils.isEmpty(address.getAddressId())) {
				MyToast.showToast(this, "请选择收货地址");
				return;

			}
			 // Disabled so a second tap cannot submit again; onResume re-enables it.
			 confirmButton.setClickable(false);
			 SpecialUrlUtils.CreateGoodsOrderServiceCart(goodsAdapter.list,
					 handler,this,address.getAddressId());
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {

		confirmButton.setClickable(true);
		super.onResume();
	}

	@Override
	public void onAddressSelected(DeliveryAddressEntity address) {
		this.address = address;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event, not key repeats, sets result 200 and finishes; super still
		// handles the key afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			setResult(200);
			finish();
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A RESULT_CANCELED (0) result for request code 1 closes this screen too; the address
		// picker's result is not read here.
		if (resultCode == 0 && requestCode == 1) {
			finish();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onSizeChange(boolean shown, int width, int height) {
		// keyboard show
		if (shown) {
			bottomLayout.setVisibility(View.GONE);
		} else {
			bottomLayout.setVisibility(View.VISIBLE);
			goodsAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		// Empties the seller list this screen holds when it is destroyed.
		if (sellersList != null) {
			sellersList.clear();
		}

		super.onDestroy();
	}
}
