/*
 * Hosts the delivery address screens in one container, swapping between ShoppingAddressFragment
 * for the list and AddressEditFragment for adding or editing. Each edit fragment gets this
 * activity's handler, and posting message 0 to it brings the list back. Leaving from the list sets
 * result 1 and finishes; leaving from an edit page returns to the list instead. deleteButton is
 * made visible only by showEditAddressFragment and is hidden whenever another fragment takes the
 * container.
 */
package com.zalnetia.weile.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.DeliveryAddressEntity;
import com.zalnetia.weile.fragment.AddressEditFragment;
import com.zalnetia.weile.fragment.BaseFragmentActivity;
import com.zalnetia.weile.fragment.ShoppingAddressFragment;

/**
 * 收货地址管理界面
 * 
 */
public class MineShoppingAddress extends BaseFragmentActivity implements
		View.OnClickListener {
	private ImageButton backButton;
	private Button deleteButton;
	private LinearLayout listLayout;
	/**
	 * 进入方式, 由 Intent 的 "type" 传入, 默认 0
	 */
	public int type = 0;

	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.back_button);
		deleteButton = (Button) findViewById(R.id.btn_delet);
		listLayout = (LinearLayout) findViewById(R.id.mine_shoppingaddress_listFragment);

		listLayout.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
	}

	/**
	 * Message 0 from an edit fragment replaces it with a fresh list and hides the delete button.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			FragmentTransaction transaction;
			switch (msg.what) {
			case 0:// 列表界面
				transaction = getSupportFragmentManager().beginTransaction();
				transaction.replace(R.id.mine_shoppingaddress_listFragment,
						new ShoppingAddressFragment(MineShoppingAddress.this));
				transaction.commit();
				deleteButton.setVisibility(View.GONE);
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 显示添加地址页面
	 */
	public void showAddAddressFragment() {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.mine_shoppingaddress_listFragment,
				new AddressEditFragment(this, handler));
		transaction.commit();
		// A new address has nothing to delete, so the button stays hidden.
		deleteButton.setVisibility(View.GONE);
		listLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 编辑地址页面
	 */
	public void showEditAddressFragment(DeliveryAddressEntity entity) {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.mine_shoppingaddress_listFragment,
				new AddressEditFragment(this, handler, entity));
		transaction.commit();
		deleteButton.setText("删除");
		deleteButton.setVisibility(View.VISIBLE);

	}

	@Override
	public void onBackPressed() {
		// The fragment in the container decides the action: the list closes the activity, an edit
		// page goes back to the list.
		if (getSupportFragmentManager().findFragmentById(
				R.id.mine_shoppingaddress_listFragment) instanceof ShoppingAddressFragment) {
			setResult(1);
			finish();
		} else {
			deleteButton.setVisibility(View.GONE);
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			// 显示未选中的地址列表
			transaction.replace(R.id.mine_shoppingaddress_listFragment,
					new ShoppingAddressFragment(this));
			transaction.commit();
		}
	}

	@Override
	public void onClick(View v) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		switch (v.getId()) {
		case R.id.back_button:
			// Same rule as onBackPressed, applied to the on-screen back button.
			if (getSupportFragmentManager().findFragmentById(
					R.id.mine_shoppingaddress_listFragment) instanceof ShoppingAddressFragment) {
				setResult(1);
				finish();
			} else {
				deleteButton.setVisibility(View.GONE);
				// 显示未选中的地址列表
				transaction.replace(R.id.mine_shoppingaddress_listFragment,
						new ShoppingAddressFragment(this));
				transaction.commit();
			}

			break;
		// The cast depends on an AddressEditFragment being in the container; the button is made
		// visible only after showEditAddressFragment put one there.
		case R.id.btn_delet:
			// 调用删除地址方法请求
			((AddressEditFragment) getSupportFragmentManager()
					.findFragmentById(R.id.mine_shoppingaddress_listFragment))
					.confirmDelete();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_shopping_address);
		initViews();

		// Read after initViews and kept in a public field; defaults to 0 when the Intent has no
		// type.
		type = getIntent().getIntExtra("type", 0);

		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		// 先显示未选中的地址列表
		transaction.replace(R.id.mine_shoppingaddress_listFragment,
				new ShoppingAddressFragment(this));
		transaction.commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of the back key, not auto-repeats, sets result 1; super still
		// handles the key as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			setResult(1);
		}
		return super.onKeyDown(keyCode, event);
	}

}
