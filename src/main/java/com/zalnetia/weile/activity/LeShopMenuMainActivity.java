/*
 * Shows one merchant's menu and lets the user fill a cart before ordering. onCreate reads the
 * merchant from the Intent, builds the views and adapters, hides the content, and sends a menu
 * request whose replies reach the handler as message codes. A successful reply fills menuItems and
 * merchantGoods, then the handler refreshes the notice, the cart totals and every adapter in that
 * order. Four lists share the menu data: a category list, a pinned section list of goods, a
 * favourites list and a search list. Adapter change callbacks and a cart broadcast trigger the
 * total recalculation, and a static flag stops a second copy of the screen from starting until
 * finish() clears it.
 */
package com.zalnetia.weile.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.CategoryAdapter;
import com.zalnetia.weile.adapter.LeShopMenuAdapter;
import com.zalnetia.weile.adapter.MenuCartAdapter;
import com.zalnetia.weile.adapter.ShopCartAdapter;
import com.zalnetia.weile.entity.LeShopItemEntity;
import com.zalnetia.weile.entity.LeShopMenuGoodsEntity;
import com.zalnetia.weile.popupwindow.LeShopMenuItemBottomPopupWindow;
import com.zalnetia.weile.task.BaseAsyncTask;
import com.zalnetia.weile.task.TaskListener;
import com.zalnetia.weile.task.TaskListenerAdapter;
import com.zalnetia.weile.task.TaskParams;
import com.zalnetia.weile.task.TaskResult;
import com.zalnetia.weile.utils.DisplayUtils;
import com.zalnetia.weile.utils.LeShopMenuUrlUtils;
import com.zalnetia.weile.utils.LoginUtil;
import com.zalnetia.weile.utils.PageTool;
import com.zalnetia.weile.utils.PriceUtil;
import com.zalnetia.weile.utils.SafetyUitl;
import com.zalnetia.weile.utils.system.ScreenUtil;
import com.zalnetia.weile.view.LoadDataView;
import com.zalnetia.weile.view.LoadDataView.LoadResponse;
import com.zalnetia.weile.view.LoginCustomDialog;
import com.zalnetia.weile.view.LoginCustomDialog.onLoginResultListener;
import com.zalnetia.weile.view.MarqueeTextView;
import com.zalnetia.weile.view.MyListView;
import com.zalnetia.weile.view.PinnedSectionListView;
import com.zalnetia.weile.view.PinnedSectionListView.PinenedToTopListener;
import com.zalnetia.weile.view.SearchBarWidgetStyle2;
import com.zalnetia.weile.view.SearchBarWidgetStyle2.OnSearchListener;
import com.zalnetia.weile.view.SearchBarWidgetStyle2.SearchViewType;

import java.util.ArrayList;
import java.util.List;

public class LeShopMenuMainActivity extends BaseActivity implements OnClickListener,
		AdapterBinder, PinenedToTopListener {
	/**
	 * Guard used by launch() and cleared by finish() and resetLaunchState(); while it is true,
	 * further launch calls do nothing.
	 */
	private static Boolean launching = false;

	/** 主页模式: 1 收藏列表, 2 分类菜单 */
	private int viewMode = 2;

	/**
	 * Receives the menu request's replies on the main thread: what 1 carries the goods entity, 2
	 * and 3 close the loader with no data or a failure, and 929 pushes searchResults into the
	 * search adapter.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message message) {
			switch (message.what) {
			case 1:

				LeShopMenuGoodsEntity merchantGoodsEntity = (LeShopMenuGoodsEntity) message.obj;
				if (merchantGoodsEntity == null) {
					loadView.closed(LoadResponse.Fail);
					return;
				}
				// Re-evaluated on every reply, so the card flag follows the latest server value
				// even when the rest of the entity is kept.
				cardEnabled = "1".equals(merchantGoodsEntity.getIsCard());
				// On the first reply the entity and its menu list are adopted. A later reply, such
				// as the one sent after a login, only replaces the cards, so the cart counts held
				// in menuItems survive.
				if (merchantGoods == null) {
					menuItems = merchantGoodsEntity.getMenuList();
					merchantGoods = merchantGoodsEntity;
					merchantGoods.setMerchantName(merchantName);
				}
				else {
					merchantGoods.setCards(merchantGoodsEntity.getCards());
				}
				// Mode 1 makes the menu views visible again after onCreate hid them with mode 2.
				switchViewMode(1);
				// The minimum must be parsed before updateTotals, which compares the cart total
				// against it.
				minimumAmount = SafetyUitl.trydouble(merchantGoods.getMinimumAmount());
				updateNoticeText();
				updateTotals();
				syncAdapters();
				loadView.closed(LoadResponse.Success);
				break;

			case 3:
				// An arg1 of 8000 shows the no-network state; any other code in this branch shows
				// a generic failure.
				if (message.arg1 == 8000) {
					loadView.closed(LoadResponse.NoNetWork);
				}
				else {
					loadView.closed(LoadResponse.Fail);
				}
				break;
			case 2:
				loadView.closed(LoadResponse.NoData);
				break;

			case 929:
				// Routed through the handler so the adapter is always updated on the main thread,
				// including after syncSearchResults and refreshSearchView.
				searchAdapter.setItems(searchResults);
				break;
			default:
				break;
			}
			super.handleMessage(message);
		}
	};

	/**
	 * Reads the height of the system navigation bar from the platform dimen resource. onClick
	 * calls it only after hasSoftNavigationBar returned true.
	 */
	public static int getNavigationBarHeight(Activity activity) {
		Resources resources = activity.getResources();
		int identifier = resources.getIdentifier("navigation_bar_height", "dimen", "android");
		return resources.getDimensionPixelSize(identifier);
	}

	private LeShopMenuAdapter likeAdapter;

	private LeShopMenuAdapter searchAdapter;

	private RelativeLayout bottomBar;
	private Button nextStepButton;

	private ImageView searchIcon;
	/**
	 * Snapshot of the cart taken from menuAdapter by updateTotals; getCartCount and getCartTotal
	 * read this list, so they are current only after updateTotals has run.
	 */
	private List<LeShopItemEntity> cartItems;
	private RelativeLayout popupContainer;

	private LeShopMenuItemBottomPopupWindow bottomPopup;

	private List<LeShopItemEntity> menuItems;
	private SearchBarWidgetStyle2 searchBar;
	private BaseAsyncTask searchTask;
	private List<LeShopItemEntity> searchResults;
	private LoginCustomDialog loginDialog;
	/**
	 * Set when the detail screen is started and cleared in onResume, so a second tap made before
	 * the detail screen appears does not open it twice.
	 */
	private boolean detailOpening;
	/**
	 * Set by CartUpdateReceiver. onActivityResult then re-syncs the adapters only when a cart
	 * broadcast arrived while the detail screen was open.
	 */
	private boolean needsRefresh;
	private boolean fromList;
	private boolean cardEnabled;

	public LeShopMenuGoodsEntity merchantGoods;
	public TaskListener taskListener = new TaskListenerAdapter() {
		@Override
		public void onTaskResult(BaseAsyncTask task, TaskResult result) {
			// Comparing with the current searchTask drops results from a task that has since been
			// replaced, so an older, slower search cannot overwrite a newer one.
			if (TaskResult.OK == result && task == searchTask) {
				// searchResults now points at the task's own list. Each search creates a new task,
				// so this list is not reused by the next search.
				searchResults = ((SearchTask) task).results;
				refreshSearchView();
			}
		}
	};

	public static void resetLaunchState() {
		launching = false;
	}

	public static void launch(Context context, String merchantId, String merchantName) {
		launch(context, merchantId, merchantName, false);
	}

	/**
	 * Passes the merchant id, name and fromList flag as extras. onCreate reads them under the same
	 * keys.
	 */
	public static void launch(Context context, final String merchantId, String merchantName, boolean fromList) {
		synchronized (launching) {
			// Only the first call starts the activity; later calls are ignored until the flag is
			// cleared.
			if (!launching) {
				Intent intent = new Intent(context, LeShopMenuMainActivity.class);
				intent.putExtra("merchant_id", merchantId);
				intent.putExtra("merchantName", merchantName);
				intent.putExtra("fromList", fromList);
				context.startActivity(intent);
				launching = true;
			}
		}
	}

	/**
	 * Every call starts a new search and cancels one that has not finished, so the results reflect
	 * the latest filter.
	 */
	private void searchItems(String filer) {
		// A cancelled task may still finish its compute, but taskListener ignores it because
		// searchTask has already been replaced.
		if ((searchTask != null) && (searchTask.getStatus() != AsyncTask.Status.FINISHED)) {
			searchTask.cancel(true);
		}
		{
			searchTask = new SearchTask();
			searchTask.setListener(taskListener);
			TaskParams taskParams = new TaskParams();
			taskParams.putParam("filter", filer);
			searchTask.execute(taskParams);
		}
	}

	/**
	 * Showing the bar adds a bottom margin of the bar height plus one pixel to the category,
	 * favourites and section lists, so their last rows are not hidden behind the bar. Hiding the
	 * bar resets every margin to zero.
	 */
	private void setBottomBarVisible(boolean visibility) {
		if (visibility) {
			bottomBar.setVisibility(RelativeLayout.VISIBLE);
			LinearLayout.LayoutParams menuListParams = (LinearLayout.LayoutParams) menuList.getLayoutParams();
			// bottomBar is made visible before its height is read through ScreenUtil.getHeight.
			menuListParams.setMargins(0, 0, 0, ScreenUtil.getHeight(bottomBar) + 1);
			menuList.setLayoutParams(menuListParams);
			RelativeLayout.LayoutParams likeListParams = (RelativeLayout.LayoutParams) likeList.getLayoutParams();
			likeListParams.setMargins(0, 0, 0, ScreenUtil.getHeight(bottomBar) + 1);
			likeList.setLayoutParams(likeListParams);
			LinearLayout.LayoutParams sectionListParams = (LinearLayout.LayoutParams) menuSectionList.getLayoutParams();
			sectionListParams.setMargins(0, 0, 0, ScreenUtil.getHeight(bottomBar) + 1);
			menuSectionList.setLayoutParams(sectionListParams);

			android.widget.RelativeLayout.LayoutParams searchListParams = (android.widget.RelativeLayout.LayoutParams) searchList
					.getLayoutParams();
			// The search list gets 50 extra pixels instead of 1, so it stays further clear of the
			// bar than the other lists.
			searchListParams.setMargins(0, 0, 0, ScreenUtil.getHeight(bottomBar) + 50);
			searchList.setLayoutParams(searchListParams);

		}
		else {
			bottomBar.setVisibility(RelativeLayout.GONE);

			RelativeLayout.LayoutParams likeListParams = (RelativeLayout.LayoutParams) likeList.getLayoutParams();
			likeListParams.setMargins(0, 0, 0, 0);
			likeList.setLayoutParams(likeListParams);

			LinearLayout.LayoutParams menuListParams = (LinearLayout.LayoutParams) menuList.getLayoutParams();
			menuListParams.setMargins(0, 0, 0, 0);
			menuList.setLayoutParams(menuListParams);

			LinearLayout.LayoutParams sectionListParams = (LinearLayout.LayoutParams) menuSectionList.getLayoutParams();
			sectionListParams.setMargins(0, 0, 0, 0);
			menuSectionList.setLayoutParams(sectionListParams);

			android.widget.RelativeLayout.LayoutParams searchListParams = (android.widget.RelativeLayout.LayoutParams) searchList
					.getLayoutParams();
			searchListParams.setMargins(0, 0, 0, 0);
			searchList.setLayoutParams(searchListParams);

		}
	}

	/**
	 * 菜单分类适配器
	 */
	private CategoryAdapter categoryAdapter;

	View headerView;
	private RelativeLayout normalMenuLayout;
	private ImageButton backButton;
	private LoadDataView loadView;
	private ImageView selectArrow;
	private FrameLayout noticeFrame;
	private ListView menuList;
	private ListView likeList;
	private MyListView searchList;
	private PinnedSectionListView menuSectionList;

	public String merchantId;
	public String merchantName;
	private LeShopMenuAdapter menuAdapter;
	TextView categoryTitle;
	TextView totalPrice;
	ImageView headerArrow;
	TextView totalCount;
	TextView minimumHint;
	TextView shopNameView;
	public double minimumAmount;
	CartUpdateReceiver cartReceiver;
	RelativeLayout headerBg;
	MarqueeTextView noticeView;

	@SuppressLint("NewApi")
	public static boolean hasSoftNavigationBar(Context context) {
		boolean hasKey = ViewConfiguration.get(context).hasPermanentMenuKey();
		boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
		if (!hasKey && !hasBackKey) {
			return true;
		}
		return false;
	}

	/** 相应的View显示和隐藏 */
	private void switchViewMode(int viewPattern) {
		// Mode 1 shows the menu, mode 0 opens search, and mode 2 hides everything while loading.
		// Each call first empties searchResults and the search adapter, so leaving or re-entering
		// search always starts with an empty result list.
		searchResults.clear();
		searchAdapter.setItems(searchResults);
		findViewById(R.id.fl_bg_attach).setVisibility(View.GONE);
		switch (viewPattern) {
		case 1:
			DisplayUtils.hideSoftInput(this);
			bottomBar.setVisibility(View.VISIBLE);
			noticeFrame.setVisibility(View.VISIBLE);
			menuList.setVisibility(View.VISIBLE);
			// viewMode chooses the list inside menu mode: 1 shows favourites with the normal
			// layout, and any other value shows the pinned section list.
			if (viewMode == 1) {
				likeList.setVisibility(View.VISIBLE);
				normalMenuLayout.setVisibility(View.VISIBLE);
				menuSectionList.setVisibility(View.GONE);
			}
			else {
				likeList.setVisibility(View.GONE);
				normalMenuLayout.setVisibility(View.GONE);
				menuSectionList.setVisibility(View.VISIBLE);
			}
			searchIcon.setVisibility(View.VISIBLE);
			shopNameView.setVisibility(View.VISIBLE);
			if (fromList) {
				shopNameView.setMaxEms(6);
				findViewById(R.id.icon_direction).setVisibility(View.VISIBLE);
			}
			searchBar.setVisibility(View.GONE);
			searchList.setVisibility(View.GONE);
			menuAdapter.notifyDataSetChanged();
			likeAdapter.notifyDataSetChanged();
			// The overlay container stays visible only while the bottom cart popup is open.
			if (bottomPopup.isShowing()) {
				popupContainer.setVisibility(View.VISIBLE);
			}
			else {
				popupContainer.setVisibility(View.GONE);
			}
			break;
		case 0:
			// onSearchChange calls mode 0 on every keystroke. Recording whether the bar was
			// already visible lets the keyboard toggle run only on the first entry, so later
			// keystrokes do not close the keyboard again.
			boolean searchBarShown = searchBar.getVisibility() == View.VISIBLE;
			searchIcon.setVisibility(View.INVISIBLE);
			shopNameView.setVisibility(View.GONE);
			findViewById(R.id.icon_direction).setVisibility(View.GONE);
			searchBar.setVisibility(View.VISIBLE);
			searchBar.mSearchEditText.requestFocus();
			popupContainer.setVisibility(View.VISIBLE);
			if (!searchBarShown) {
				DisplayUtils.toggleSoftInput(getApplicationContext());
			}
			// Returning true consumes every touch on the overlay, so the menu behind it cannot be
			// tapped while search is open.
			popupContainer.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			menuAdapter.notifyDataSetChanged();
			likeAdapter.notifyDataSetChanged();
			break;
		case 2:
			// The loading state hides the content but leaves the search bar and shop name as they
			// are.
			noticeFrame.setVisibility(View.GONE);
			menuList.setVisibility(View.GONE);
			likeList.setVisibility(View.GONE);
			normalMenuLayout.setVisibility(View.GONE);
			menuSectionList.setVisibility(View.GONE);
			searchIcon.setVisibility(View.INVISIBLE);
			bottomBar.setVisibility(View.GONE);

			break;
		default:
			break;
		}
	}

	/** 清空购物车 */
	private void resetCartCounts() {
		// Only rows whose menuType is 0 have their count reset; rows of other types are left
		// unchanged. syncAdapters and updateTotals must follow, as onActivityResult does, for the
		// change to show.
		for (int i = 0; i < menuItems.size(); i++) {
			if (menuItems.get(i).menuType == 0) {
				menuItems.get(i).cart_nums = 0;
			}
		}
	}

	/**
	 * The server title message takes priority over the ordering-disabled text. When neither
	 * applies, the notice frame is hidden; switchViewMode(1) shows it again before this method is
	 * next called.
	 */
	private void updateNoticeText() {
		if (merchantGoods == null) {
			return ;
		}
		// 商家通知
		if (!TextUtils.isEmpty(merchantGoods.getTitleMsg())) {
			noticeView.setText(merchantGoods.getTitleMsg());
		}
		else if ("2".equals(merchantGoods.getEnable())) {
			noticeView.setText("当前商家不支持下单");
		}
		else {
			noticeFrame.setVisibility(View.GONE);
		}
	}

	/**
	 * The order matters: the category headers and favourites are read back from menuAdapter, so
	 * they are derived from menuItems only after setItems has run.
	 */
	private void syncAdapters() {
		needsRefresh = false;
		merchantGoods.setMenuList(menuItems);
		menuAdapter.setItems(menuItems);
		categoryAdapter.setItems(menuAdapter.getCategoryHeaders());
		likeAdapter.setItems(menuAdapter.getCollectedItems());
	}

	/**
	 * With results, every view except the search list is hidden. With none, the code falls back to
	 * the plain search mode, which also clears searchResults. In both cases the 929 message then
	 * pushes the list into the search adapter.
	 */
	private void refreshSearchView() {
		if (searchResults.size() > 0) {
			popupContainer.setVisibility(View.GONE);
			noticeFrame.setVisibility(View.GONE);
			menuList.setVisibility(View.GONE);
			likeList.setVisibility(View.GONE);
			normalMenuLayout.setVisibility(View.GONE);
			menuSectionList.setVisibility(View.GONE);
			searchIcon.setVisibility(View.INVISIBLE);
			shopNameView.setVisibility(View.GONE);
			findViewById(R.id.icon_direction).setVisibility(View.GONE);
			searchList.setVisibility(View.VISIBLE);
			nextStepButton.setEnabled(true);
			selectArrow.setEnabled(true);
		}
		else {
			switchViewMode(0);
		}
		handler.sendEmptyMessage(929);
	}

	/**
	 * 给View绑定监听
	 */
	private void bindListeners() {
		// All three menu adapters report cart changes to bindAdapter through this activity. The
		// cast requires LeShopMenuAdapter to be a ShopCartAdapter.
		nextStepButton.setOnClickListener(this);
		selectArrow.setOnClickListener(this);
		totalPrice.setOnClickListener(this);
		searchIcon.setOnClickListener(this);
		backButton.setOnClickListener(this);
		menuSectionList.setPinenedToTopListener(this);
		menuSectionList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openItemDetail(menuAdapter, position);
			}
		});
		likeList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openItemDetail(likeAdapter, position);
			}
		});

		((ShopCartAdapter) menuAdapter).setChangeListener(this);
		((ShopCartAdapter) likeAdapter).setChangeListener(this);
		((ShopCartAdapter) searchAdapter).setChangeListener(this);
	}

	/**
	 * Sums the quantity of every cartItems entry. For example, entries with quantities 2 and 3
	 * give 5.
	 */
	private int getCartCount() {
		int count = 0;
		for (int i = 0; i < cartItems.size(); i++) {
			count += cartItems.get(i).cart_nums;
		}
		return count;
	}

	/**
	 * Each price string is parsed with SafetyUitl.trydouble and multiplied by its quantity. For
	 * example, prices 12.5 and 3 with quantities 2 and 1 give 28.0.
	 */
	private double getCartTotal() {
		double sTotal = 0;
		for (int i = 0; i < cartItems.size(); i++) {
			sTotal += SafetyUitl.trydouble(cartItems.get(i).getPrice()) * cartItems.get(i).cart_nums; // 购物车中的商品总价
		}
		return sTotal;
	}

	/**
	 * Recomputes the bar, minimum-order hint and order button from menuAdapter's current cart.
	 * merchantGoods must already be set, because its enable flag is read here.
	 */
	private void updateTotals() {
		cartItems = menuAdapter.getCartItems();
		int cartCount = getCartCount();
		if (cartCount > 0) {
			setBottomBarVisible(true);
		}
		else {
			setBottomBarVisible(false);
		}

		double sTotal = getCartTotal();

		// At or above the minimum, the order button is shown but is disabled and grey when enable
		// is 2. Below the minimum, the shortfall is shown instead. For example, a minimum of 20
		// and a total of 12.5 gives a hint of round2(7.5, 2).
		if (sTotal >= minimumAmount) {
			minimumHint.setVisibility(View.GONE);
			nextStepButton.setVisibility(View.VISIBLE);
			if ("2".equals(merchantGoods.getEnable())) {
				nextStepButton.setBackgroundResource(R.drawable.btn_corner_gray);
				nextStepButton.setEnabled(false);
			}
			else {
				nextStepButton.setBackgroundResource(R.drawable.btn_buy_now);
				nextStepButton.setEnabled(true);
			}
		}
		else {
			minimumHint.setText("还差" + "\u00a5" + PriceUtil.round2((minimumAmount - sTotal), 2) + "起送");
			minimumHint.setVisibility(View.VISIBLE);
			nextStepButton.setVisibility(View.GONE);
		}
		totalPrice.setText("\u00a5" + PriceUtil.round2(sTotal, 2));
		totalCount.setText("已选:" + cartCount + "份");
	}

	/**
	 * The dialog is created once and then reused, with only its switch type updated. A successful
	 * login requests the menu again with code 1, and the handler then refreshes only the cards.
	 */
	public void showLoginDialog(int showType) {
		if (loginDialog != null) {
			if (!loginDialog.isShowing()) {
				loginDialog.show();
			}
			loginDialog.setSwitchType(showType);
		}
		else {
			loginDialog = new LoginCustomDialog(this);
			loginDialog.setSwitchType(showType);
			loginDialog.setListener(new onLoginResultListener() {

				@Override
				public void loginSucess() {
					LeShopMenuUrlUtils.requestMerchantMenuGoodsList(handler, 1, merchantId, 1);
				}

				@Override
				public void loginFail() {
				}
			});
			loginDialog.show();
		}
	}

	/**
	 * Does nothing when the position is already selected. Otherwise it switches to category mode,
	 * restyles the favourites header as unselected and jumps the section list to the category's
	 * first row; -1 means the category was not found.
	 */
	public void selectCategory(int position, View view) {
		if (categoryAdapter.getSelectedIndex() != position) {
			categoryAdapter.setSelectedIndex(position);
			viewMode = 2;
			categoryAdapter.highlightSelected = true;
			categoryAdapter.notifyDataSetChanged();
			likeList.setVisibility(View.GONE);
			normalMenuLayout.setVisibility(View.GONE);
			menuSectionList.setVisibility(View.VISIBLE);
			categoryTitle.setTextColor(Color.WHITE);
			headerBg.setBackgroundColor(getResources().getColor(R.color.menu_list_bg));
			headerArrow.setImageResource(R.drawable.icon_les_like_white);
			int indexOfCategory = menuAdapter.indexOfCategory(categoryAdapter.getCategoryId(categoryAdapter
					.getSelectedIndex()));
			if (indexOfCategory != -1) {
				menuSectionList.setSelection(indexOfCategory);
			}

		}
	}

	/** 绑定 */
	@Override
	public void bindAdapter(BaseAdapter adapter) {
		// Totals are refreshed for a change from any adapter. Only a MenuCartAdapter change also
		// refreshes the section list, rebuilds favourites, trims the search results and updates
		// the cart popup.
		updateTotals();
		if (adapter instanceof MenuCartAdapter) {

			menuAdapter.notifyDataSetChanged();
			likeAdapter.setItems(menuAdapter.getCollectedItems());

			// Search results are trimmed only when a search is active, so this method does not
			// create a search list.
			if (searchResults.size() != 0) {
				syncSearchResults();
			}
			bottomPopup.refreshSummary();
			bottomPopup.refreshItems();
		}

	}

	/**
	 * Only plain items open the detail screen. Its list is handed over through the static
	 * LeShopMenuItemDetail.items, and the list row is converted into an index within the goods
	 * list, which can differ from the row position. The request code is 100.
	 */
	public void openItemDetail(LeShopMenuAdapter adapter, int position) {
		if (adapter.isPlainItemAt(position)) {
			if (!detailOpening) {
				Intent detailIntent = new Intent();
				detailIntent.setClass(this, LeShopMenuItemDetail.class);
				String goodsId = adapter.getGoodsIdAt(position);
				int indexOfGoods = adapter.indexOfGoods(goodsId);
				LeShopMenuItemDetail.items = adapter.getGoodsItems();
				detailIntent.putExtra("selectMenuIndex", indexOfGoods);
				detailIntent.putExtra("merchant_id", merchantId);
				startActivityForResult(detailIntent, 100);
				detailOpening = true;
			}
		}
	}

	/** 页面初始化 */
	protected void initViews() {
		// The views and adapters are created in dependency order: menuAdapter comes first because
		// the category and favourites adapters are seeded from its headers and collected items,
		// and the popup receives it as well.
		normalMenuLayout = (RelativeLayout) findViewById(R.id.rl_normal_meny);
		backButton = (ImageButton) findViewById(R.id.back_button);
		menuList = (ListView) findViewById(R.id.mlv_menu_list);
		likeList = (ListView) findViewById(R.id.mlv_menu_like);
		searchList = (MyListView) findViewById(R.id.mlv_seatch_list);
		searchList.setDivider(new ColorDrawable(getResources().getColor(R.color.special_backgroud)));
		searchList.setDividerHeight(1);
		noticeFrame = (FrameLayout) findViewById(R.id.ll_notice);
		selectArrow = (ImageView) findViewById(R.id.iv_select_arrow);
		searchIcon = (ImageView) findViewById(R.id.iv_search_menu);
		totalPrice = (TextView) findViewById(R.id.tv_total_price);
		totalCount = (TextView) findViewById(R.id.tv_total_unit);
		minimumHint = (TextView) findViewById(R.id.tv_to_send_price);
		shopNameView = (TextView) findViewById(R.id.tv_leshop_name);
		noticeView = (MarqueeTextView) findViewById(R.id.tv_leshop_notice);

		loadView = (LoadDataView) findViewById(R.id.loadDataView);
		loadView.setLoadSucessView(findViewById(R.id.fl_bg_attach));
		loadView.show();

		// The header is inflated without a parent and added to the category list as its first row;
		// clicking it switches to favourites mode.
		headerView = LayoutInflater.from(LeShopMenuMainActivity.this).inflate(
				R.layout.include_leshop_lmenu_item_head, null);
		shopNameView.setText(merchantName);
		if (fromList) {
			findViewById(R.id.icon_direction).setVisibility(View.VISIBLE);
			shopNameView.setMaxEms(6);
			shopNameView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PageTool.gotoLeShopDetialPage(LeShopMenuMainActivity.this, merchantId);
				}
			});
		}
		headerBg = (RelativeLayout) headerView.findViewById(R.id.rl_head_bg);
		categoryTitle = (TextView) headerView.findViewById(R.id.tv_menu_type);
		headerArrow = (ImageView) headerView.findViewById(R.id.iv_right);
		View view = findViewById(R.id.rl_layout);
		ImageView imgView = (ImageView) view.findViewById(R.id.img_id);
		TextView txtView = (TextView) view.findViewById(R.id.tv_list_view_content);
		txtView.setText("暂无收藏");
		imgView.setImageResource(R.drawable.icon_more_order_no_list);
		likeList.setEmptyView(view);

		headerView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// viewMode 1 is read by switchViewMode(1). Setting the category selection to -1
				// lets the next selectCategory call for any position take effect.
				viewMode = 1;
				categoryTitle.setTextColor(Color.RED);
				headerArrow.setImageResource(R.drawable.icon_les_like_red_big);
				headerBg.setBackgroundColor(getResources().getColor(R.color.white));
				categoryAdapter.highlightSelected = false;
				categoryAdapter.notifyDataSetChanged();
				menuSectionList.setVisibility(View.GONE);
				likeList.setVisibility(View.VISIBLE);
				normalMenuLayout.setVisibility(View.VISIBLE);
				likeAdapter.notifyDataSetChanged();
				if (categoryAdapter != null) {
					categoryAdapter.setSelectedIndex(-1);
				}
			}
		});

		// The header takes position 0, so category index i sits at list position i + 1.
		menuList.addHeaderView(headerView);
		menuSectionList = (PinnedSectionListView) findViewById(R.id.mlv_menu_value);

		menuSectionList.isTitleColor = false;
		menuSectionList.setShadowVisible(false);

		menuItems = new ArrayList<LeShopItemEntity>();

		/** 菜单适配器 */
		menuAdapter = new LeShopMenuAdapter(this, menuItems, menuSectionList);
		menuSectionList.setAdapter(menuAdapter);

		categoryAdapter = new CategoryAdapter(this, menuAdapter.getCategoryHeaders());
		menuList.setAdapter(categoryAdapter);

		/** 喜欢列表适配器 */
		likeAdapter = new LeShopMenuAdapter(this, menuAdapter.getCollectedItems(), menuSectionList);
		likeList.setAdapter(likeAdapter);

		bottomBar = (RelativeLayout) findViewById(R.id.rl_menu_bottom);
		popupContainer = (RelativeLayout) findViewById(R.id.popu_id);
		searchResults = new ArrayList<LeShopItemEntity>();

		/** 搜索适配器 */
		searchAdapter = new LeShopMenuAdapter(this, searchResults, menuSectionList);
		searchList.setAdapter(searchAdapter);
		bottomPopup = new LeShopMenuItemBottomPopupWindow(this, ScreenUtil.getScreenWidth(this),
				ScreenUtil.getScreenHeight(this) * 3 / 5, selectArrow, popupContainer, menuAdapter);
		nextStepButton = (Button) findViewById(R.id.btn_next_step);
		menuSectionList.setDivider(new ColorDrawable(getResources().getColor(R.color.special_backgroud)));
		menuSectionList.setDividerHeight(1);
		likeList.setDivider(new ColorDrawable(getResources().getColor(R.color.special_backgroud)));
		likeList.setDividerHeight(1);
		searchBar = (SearchBarWidgetStyle2) findViewById(R.id.menu_searchbar);
		searchBar.setSearchInputStyle(SearchViewType.NewCloseStyle);
		searchBar.setSearchBarState(3);
		searchBar.setOnSearchListener(new OnSearchListener() {

			@Override
			public void onSearchChange(String text) {
				// Typing is ignored until the menu has loaded, because SearchTask searches
				// menuAdapter's goods.
				if ((menuAdapter.getGoodsItems() == null) || (menuAdapter.getGoodsItems().size() == 0)) {
					return;
				}

				// Text that is empty or only whitespace clears the results. Any other text opens
				// search mode and starts a new task, which cancels the previous one.
				if (text != null && !"".equals(text.trim())) {
					switchViewMode(0);
					searchItems(text);
				}
				else {
					searchResults.clear();
					refreshSearchView();
				}
			}

			@Override
			public void onSearchCancel() {
				searchBar.hideInputStatus();
				switchViewMode(1);
				updateNoticeText();
			}
		});

		// The receiver stays registered until onDestroy unregisters it.
		IntentFilter filter = new IntentFilter("com.zalnetia.weile.Update_Menu_Cart");
		cartReceiver = new CartUpdateReceiver();
		registerReceiver(cartReceiver, filter);
	}

	/**
	 * The cart must not be empty, and an enable value of 2 blocks ordering first. The entity is
	 * passed on with an empty menu list, and the card flag comes from the last handler reply.
	 */
	public void goToOrder() {
		if ("2".equals(merchantGoods.getEnable())) {
			Toast.makeText(this, "此刻不可下单", Toast.LENGTH_SHORT).show();
			return;
		}

		if (menuAdapter.getCartItems().size() == 0) {
			Toast.makeText(this, "请先选择菜单", Toast.LENGTH_SHORT).show();
		}
		else {
			LeShopMenuGoodsEntity merchantGoodsLite = merchantGoods;
			merchantGoodsLite.setMenuList(new ArrayList<LeShopItemEntity>());
			LeShopMenuOrderReadingPayActivity.openOrderForResult(this, cardEnabled, merchantId,
					menuAdapter.getCartItems(), merchantGoodsLite);
		}
	}

	/**
	 * Keeps only search results whose goods id still appears in menuItems, in menu order. For
	 * example, menu ids A, B, C with results C, A give A, C; a result whose id was removed is
	 * dropped.
	 */
	public void syncSearchResults() {
		List<LeShopItemEntity> items = new ArrayList<LeShopItemEntity>();
		LeShopItemEntity item;
		for (int i = 0; i < menuItems.size(); i++) {
			for (int j = 0; j < searchResults.size(); j++) {
				item = searchResults.get(j);
				if (item.getGoodsId().equals(menuItems.get(i).getGoodsId())) {
					items.add(item);
				}
			}
		}
		searchResults = items;
		handler.sendEmptyMessage(929);
	}

	@Override
	public void finish() {
		// Clearing the flag lets launch() open the screen again after this instance closes.
		synchronized (launching) {
			launching = false;
		}
		super.finish();
	}

	/**
	 * 菜单切换条目
	 * 
	 */
	@Override
	public void firstVisibleItemSection(int position, boolean hasItem) {
		// When hasItem is false, the position is treated as a category row whose id can be read
		// directly; otherwise the category is found by searching back from the position. The
		// category list is then scrolled and highlighted to match, but only when the index differs
		// from the current selection.
		String categoryId = null;
		if (!hasItem) {
			categoryId = menuAdapter.getCategoryIdAt(position);
		}
		else {
			categoryId = menuAdapter.findCategoryIdBefore(position);
		}
		if (!TextUtils.isEmpty(categoryId)) {

			int indexOfCategory = categoryAdapter.getPositionByCategoryId(categoryId);
			if (indexOfCategory != -1) {
				if (indexOfCategory != categoryAdapter.getSelectedIndex()) {
					viewMode = 2;
					categoryTitle.setTextColor(Color.WHITE);
					headerArrow.setImageResource(R.drawable.icon_les_like_white);
					categoryAdapter.highlightSelected = true;
					// Because of the header, index 9 scrolls to position 10, while index 3 scrolls
					// to position 3.
					if(indexOfCategory>=8)
						menuList.smoothScrollToPosition(indexOfCategory+1);
					else
						menuList.smoothScrollToPosition(indexOfCategory);
					categoryAdapter.selectedIndex = indexOfCategory;
					categoryAdapter.notifyDataSetChanged();
					likeList.setVisibility(View.GONE);
					normalMenuLayout.setVisibility(View.GONE);
					menuSectionList.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Branches on resultCode, not on requestCode: 100 re-syncs only after a cart broadcast, 820
	 * empties the cart counts and re-syncs, and 404 closes this screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if ((resultCode == 100) && needsRefresh) {
			syncAdapters();
			updateTotals();
		}
		if (resultCode == 820) {
			resetCartCounts();
			syncAdapters();
			updateTotals();
		}
		if (resultCode == 404) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_search_menu:
			switchViewMode(0);
			break;
		case R.id.back_button:
			// While search is open, back leaves search instead of closing the screen.
			if (searchBar != null && searchBar.isShown()) {
				searchBar.hideInputStatus();
				switchViewMode(1);
				updateNoticeText();
			}
			else {
				finish();
			}
			break;
		case R.id.iv_select_arrow:
		case R.id.tv_total_price:
			// The cart popup opens only when the cart has at least one item.
			if (getCartCount() == 0) {
				break;
			}
			selectArrow.setImageResource(R.drawable.icon_les_arrow_red_down);
			popupContainer.setVisibility(View.VISIBLE);
			int ySize = ScreenUtil.getScreenHeight(this);
			// The list height is three fifths of the screen minus the bar and 36dp. For example, a
			// 1920 px screen, a 150 px bar and 108 px for 36dp give 1152 − 150 − 108 = 894.
			bottomPopup.setListHeight((ySize * 3 / 5) - ScreenUtil.getHeight(bottomBar) - ScreenUtil.dip2px(36.0F));
			// With a soft navigation bar, the popup is raised by that bar's height so it is not
			// drawn under it.
			if (hasSoftNavigationBar(this)) {
				bottomPopup.showAt(bottomBar, 0, getNavigationBarHeight(this));
			}
			else {
				bottomPopup.showAt(bottomBar, 0, 0);
			}
			bottomPopup.refreshSummary();
			bottomPopup.bindAdapter(LeShopMenuMainActivity.this);
			break;
		case R.id.btn_next_step:
			if (merchantGoods != null) {
				// A user who is not logged in gets the login dialog; after a successful login the
				// menu is reloaded, not the order.
				if (LoginUtil.hasLogin()) {
					goToOrder();
				}
				else {
					showLoginDialog(1);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leshop_main_menu);
		// The extras are read before initViews, which uses merchantName and fromList.
		merchantId = getIntent().getStringExtra("merchant_id");
		merchantName = getIntent().getStringExtra("merchantName");
		fromList = getIntent().getBooleanExtra("fromList", false);
		initViews();
		bindListeners();
		// The content stays hidden until the handler's what 1 reply calls switchViewMode(1).
		switchViewMode(2);
		LeShopMenuUrlUtils.requestMerchantMenuGoodsList(handler, 1, merchantId, 1);
	}

	@Override
	protected void onDestroy() {
		// Matches the registration in initViews.
		if (cartReceiver != null) {
			unregisterReceiver(cartReceiver);
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		// Returning from the detail screen re-enables item taps.
		detailOpening = false;
		noticeView.setFocusable(true);
		noticeView.setFocusableInTouchMode(true);
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Every broadcast recomputes the totals at once and sets needsRefresh for the next result 100
	 * from the detail screen.
	 */
	class CartUpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				needsRefresh = true;
				int type = intent.getIntExtra("updateType", 0);
				String orderId = intent.getStringExtra("orderId");
				updateTotals();
			}
		}
	}

	/**
	 * A case-sensitive substring match on the goods name. It fills its own results list, which
	 * the task listener hands over as searchResults.
	 */
	public class SearchTask extends BaseAsyncTask {
		/**
		 * Created on the first compute and cleared on reuse; the listener takes this list over as
		 * searchResults.
		 */
		private List<LeShopItemEntity> results;

		@Override
		public TaskResult compute(TaskParams... taskParams) {
			String filer = (String) taskParams[0].getParam("filter");
			if (results == null) {
				results = new ArrayList<LeShopItemEntity>();
			}
			else {
				results.clear();
			}
			// Before the menu has loaded there are no goods, so the search ends OK with an empty
			// result list.
			if (menuAdapter.getGoodsItems() != null) {
				for (LeShopItemEntity entity : menuAdapter.getGoodsItems()) {
					if (entity.getName().contains(filer)) {
						results.add(entity);
					}
				}
			}

			return TaskResult.OK;
		}

	}

}
