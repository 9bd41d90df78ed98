/*
 * Bottom cart popup for the menu screen: it lists cart items through a MenuCartAdapter and shows
 * the item count, the total price and either an order button or the amount still needed to reach
 * the host's minimum. Cart contents come from the LeShopMenuAdapter passed in, and host state
 * comes from super.context, which must be a LeShopMenuMainActivity. A mask and an arrow image
 * passed in are toggled on show and dismiss. bindAdapter, setListHeight and refreshSummary need
 * the views found in initViews first.
 */
package com.zalnetia.weile.popupwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.AdapterBinder;
import com.zalnetia.weile.activity.LeShopMenuMainActivity;
import com.zalnetia.weile.adapter.LeShopMenuAdapter;
import com.zalnetia.weile.adapter.MenuCartAdapter;
import com.zalnetia.weile.adapter.ShopCartAdapter;
import com.zalnetia.weile.entity.LeShopItemEntity;
import com.zalnetia.weile.utils.PriceUtil;
import com.zalnetia.weile.utils.SafetyUitl;

import java.util.List;

public class LeShopMenuItemBottomPopupWindow extends BasePopupWindow implements
		View.OnClickListener, PopupWindow.OnDismissListener {
	private FrameLayout headerLayout;
	private ListView menuListView;
	private ImageView selectArrow;
	private TextView totalPriceView;
	private TextView toSendPriceView;
	private TextView totalUnitView;
	private Button nextButton;
	private List<LeShopItemEntity> items;
	private Context context;
	private MenuCartAdapter menuAdapter;
	private RelativeLayout maskLayout;
	private ImageView arrowImage;
	private LeShopMenuAdapter cart;

	public LeShopMenuItemBottomPopupWindow(Context context, int windowWidth,
			int windowHeight, ImageView imageView, RelativeLayout maskLayout,
			LeShopMenuAdapter cart) {
		super(context, LayoutInflater.from(context).inflate(
				R.layout.pop_le_shop_menu_bottom, null), windowWidth,
				windowHeight);
		setOnDismissListener(this);
		this.context = context;
		this.maskLayout = maskLayout;
		this.arrowImage = imageView;
		this.cart = cart;
	}

	public LeShopMenuItemBottomPopupWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public LeShopMenuItemBottomPopupWindow(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	/**
	 * Sums cart_nums over items; items stays null until refreshSummary assigns it.
	 */
	private int totalCount() {
		int total = 0;
		for (int i = 0; i < items.size(); i++) {
			total = total + items.get(i).cart_nums;
		}
		return total;
	}

	/**
	 * Each price string is parsed by SafetyUitl.trydouble and multiplied by its quantity; for
	 * example, price "3.5" with 2 in the cart adds 7.0.
	 */
	private double totalPrice() {
		double total = 0;
		for (int i = 0; i < items.size(); i++) {
			total = total
					+ SafetyUitl.trydouble(items.get(i).getPrice())
					* items.get(i).cart_nums;
		}
		return total;
	}

	@Override
	public void initViews() {
		this.setAnimationStyle(R.style.ActionSheetAnimation);
		nextButton = (Button) findView(R.id.btn_next_step);
		headerLayout = (FrameLayout) findView(R.id.ll_bmenu_header);
		selectArrow = (ImageView) findView(R.id.iv_select_down);
		totalPriceView = (TextView) findView(R.id.tv_total_price);
		toSendPriceView = (TextView) findView(R.id.tv_to_send_price);
		totalUnitView = (TextView) findView(R.id.tv_total_unit);
		menuListView = (ListView) findView(R.id.lv_menu_bottom);
		menuListView.setDivider(new ColorDrawable(super.context.getResources().getColor(R.color.special_backgroud)));
		menuListView.setDividerHeight(1);
	}

	/**
	 * The cast requires MenuCartAdapter to be a ShopCartAdapter; the binder is registered as its
	 * change listener.
	 */
	public void bindAdapter(AdapterBinder adapterBinder) {
		menuAdapter = new MenuCartAdapter(super.context, cart.getCartItems());
		menuListView.setAdapter(menuAdapter);
		((ShopCartAdapter) this.menuAdapter).setChangeListener(adapterBinder);
	}

	@Override
	public void bindClicks() {
		headerLayout.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		selectArrow.setOnClickListener(this);
		totalPriceView.setOnClickListener(this);
	}

	@Override
	public void onShow() {

	}

	/**
	 * menuListView's layout params must be LinearLayout params; the call does nothing before
	 * initViews.
	 */
	public void setListHeight(int height) {
		if (menuListView != null) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) menuListView
					.getLayoutParams();
			lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
			lp.height = height;
			menuListView.setLayoutParams(lp);
		}
	}

	/**
	 * For example, a minimum of 20 and a total of 15.5 show the 4.5 shortfall and hide the button.
	 * Reaching the minimum hides the shortfall and shows the button, which is grey and disabled
	 * when the merchant's enable value is "2".
	 */
	public void refreshSummary() {
		items = cart.getCartItems();
		int count = totalCount();
		double total = totalPrice();
		if (total >= ((LeShopMenuMainActivity) super.context).minimumAmount) {
			toSendPriceView.setVisibility(View.GONE);
			nextButton.setVisibility(View.VISIBLE);
			if ("2".equals(((LeShopMenuMainActivity) super.context).merchantGoods
					.getEnable())) {
				nextButton.setBackgroundResource(R.drawable.btn_corner_gray);
				nextButton.setEnabled(false);
			} else {
				nextButton.setBackgroundResource(R.drawable.btn_buy_now);
				nextButton.setEnabled(true);
			}
		} else {
			toSendPriceView
					.setText("还差¥"
							+ PriceUtil.round2(
									((LeShopMenuMainActivity) super.context).minimumAmount
											- total, 2) + "起送");
			toSendPriceView.setVisibility(View.VISIBLE);
			nextButton.setVisibility(View.GONE);
		}
		totalPriceView.setText("￥" + PriceUtil.round2(total, 2));
		totalUnitView.setText("已选:" + count + "份");
	}

	/**
	 * Only swaps the adapter's items and needs bindAdapter first; totals change only through
	 * refreshSummary.
	 */
	public void refreshItems() {
		this.menuAdapter.setItems(cart.getCartItems());
	}

	/**
	 * The next-step button opens the order in the host before dismissing; the header, arrow and
	 * total price only close the popup.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next_step:
			((LeShopMenuMainActivity) super.context).goToOrder();
			dismiss();
			break;
		case R.id.tv_total_price:
		case R.id.iv_select_down:
		case R.id.ll_bmenu_header:
			this.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * Runs on every dismiss, whatever the trigger, restoring the up arrow and hiding the mask.
	 */
	@Override
	public void onDismiss() {
		arrowImage.setImageResource(R.drawable.icon_les_arrow_red_up);
		maskLayout.setVisibility(View.GONE);
	}

	@Override
	public void showAsDropDown(View anchor) {
		// The mask is made visible before the popup so that it lies behind it.
		maskLayout.setVisibility(View.VISIBLE);
		super.showAsDropDown(anchor);
	}

}
