/*
 * Shows one merchant's detail page: header pictures, name, rating, address, comments, services,
 * cards and coupons, marketing games and nearby recommended shops. onCreate reads merchantId from
 * the intent, builds the fading action bar and views, then calls loadShopDetail, whose HTTP
 * callback runs parseShopDetail to fill the shopDetail and comments fields and posts a what code
 * to mainHandler. The handler calls bindShopDetail to fill the views, and bindShopDetail starts
 * loadMarketGames and loadRecommendShops, whose replies come back through mainHandler as well.
 * Collecting, login prompts, the location check before the menu opens, activity results and an
 * update broadcast all read or change the shared shopDetail, so onClick ignores every click except
 * back until it is loaded.
 */
package com.zalnetia.weile.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.LeShopCommentAdapter2;
import com.zalnetia.weile.adapter.LeShopServiceAdapter;
import com.zalnetia.weile.adapter.leshop.LeShopItemAdapter;
import com.zalnetia.weile.activity.location.LocationHelper;
import com.zalnetia.weile.activity.location.LocationInfo;
import com.zalnetia.weile.activity.allpeoplemarketing.ActiveDetail;
import com.zalnetia.weile.activity.leshop.LeshopDetialPicsActivity;
import com.zalnetia.weile.application.WeiLeApplication;
import com.zalnetia.weile.cache.CacheManager;
import com.zalnetia.weile.cache.RequestInfo;
import com.zalnetia.weile.cache.RequestType;
import com.zalnetia.weile.entity.AnswerResult;
import com.zalnetia.weile.entity.CardEntity;
import com.zalnetia.weile.entity.LeShopCommentEntity;
import com.zalnetia.weile.entity.LeShopDetailEntity;
import com.zalnetia.weile.entity.LeShopDetailImageEntity;
import com.zalnetia.weile.entity.LeShopServiceEntivity;
import com.zalnetia.weile.entity.MarketGame;
import com.zalnetia.weile.entity.MarketGameEntity;
import com.zalnetia.weile.entity.MarketGameListEntity;
import com.zalnetia.weile.entity.Store;
import com.zalnetia.weile.entity.TicketEntity;
import com.zalnetia.weile.entity.YDHData;
import com.zalnetia.weile.entity.leshop.gson.LeShopItemCollectionGsonEntity;
import com.zalnetia.weile.fragment.BaseFragmentActivity;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpCallbacks;
import com.zalnetia.weile.net.HttpCallbacks2;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.HttpClient2;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.popupwindow.ShopMoreMenuPopupWindow;
import com.zalnetia.weile.stats.EventName;
import com.zalnetia.weile.stats.StatsManager;
import com.zalnetia.weile.utils.CommonStringUtils;
import com.zalnetia.weile.utils.CommonTool;
import com.zalnetia.weile.utils.DateUtil;
import com.zalnetia.weile.utils.DialogUitl;
import com.zalnetia.weile.utils.ImageUtility;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.LeshopLocationLoadingDialogHolder;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.LoginUtil;
import com.zalnetia.weile.utils.MyGsonUitl;
import com.zalnetia.weile.utils.OneKeyShareUtil;
import com.zalnetia.weile.utils.PageTool;
import com.zalnetia.weile.utils.PriceUtil;
import com.zalnetia.weile.utils.SafetyUitl;
import com.zalnetia.weile.utils.StringUtils;
import com.zalnetia.weile.utils.common.GuidePageTool;
import com.zalnetia.weile.utils.system.ScreenUtil;
import com.zalnetia.weile.view.LoadDataView;
import com.zalnetia.weile.view.LoadingGameDialog;
import com.zalnetia.weile.view.LoginCustomDialog;
import com.zalnetia.weile.view.MyGridView;
import com.zalnetia.weile.view.MyListView;
import com.zalnetia.weile.view.RewardDialog;
import com.zalnetia.weile.view.fadingbar.FadingActionBarHelper;
import com.zalnetia.weile.view.leshop.ExpandableTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the header pictures, action-bar buttons, contact, address,
 * menu, comment and commission rows and the game icons; onClick dispatches on the view id.
 */
public class LeShopDetailActivity extends BaseFragmentActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * When true, the handler's load results leave loadDataView and the header and title visibility
	 * as they are; it starts false and only this declaration assigns it.
	 */
	private boolean skipLoadView = false;

	/**
	 * what codes for mainHandler; each matches one case in handleMessage, which also handles the
	 * literal 999. As used: msgCollectDone carries the parsed game list, msgGameRequestDone counts
	 * down pendingGameRequests, and msgGameRequestFailed is what loadRecommendShops posts when it
	 * gets no list.
	 */
	private final int msgDetailLoaded = 1;
	private final int msgCollectToggled = 2;
	private final int msgDetailFailed = 3;
	private final int msgDetailRefreshed = 4;
	private final int msgCollectFailed = 5;
	private final int msgCollectDone = 6;
	private final int msgGameRequestDone = 7;
	private final int msgRecommendRefresh = 8;
	private final int msgRecommendLoaded = 9;
	private final int msgGameRequestFailed = 10;
	private final int msgRecommendFailed = 11;

	private ImageButton backButton;
	private ImageButton shareButton;
	private ImageButton collectButton;
	private ImageView specialIcon;
	private ImageView headIcon;
	private TextView nameText;
	private LinearLayout starLayout;
	private TextView starText;
	private TextView addressText;
	private LinearLayout summaryLayout;
	private ExpandableTextView summaryText;
	private LinearLayout contactLayout;
	private TextView businessTimeText;
	private LinearLayout commentLayout;
	private TextView moreCommentText;
	private LinearLayout moreCommentLayout;
	/**
	 * Holds the original children of moreCommentLayout while a "no comments" placeholder replaces
	 * them; null whenever the originals are in the layout.
	 */
	private ArrayList<View> moreCommentChildren;
	private ImageView phoneImage;
	private MyGridView serviceGrid;
	private ImageView contactImage;
	private ViewGroup rightLayout;
	private RelativeLayout addressLayout;
	private TextView hotText;
	private TextView collectCountText;
	private LinearLayout cardsTicketsLayout;

	private TextView hintText;

	private ImageView outSaleImage;

	private ViewGroup menuLayout;
	private LinearLayout commissionLayout;
	private TextView menuFlagText;

	private String title;
	private String merchantId;
	private String merchantType;

	/**
	 * Null until the first successful parse; each parseShopDetail call replaces it with a new
	 * entity rather than updating the old one.
	 */
	private LeShopDetailEntity shopDetail;
	/**
	 * parseShopDetail clears and refills this same list instance, which commentAdapter received
	 * when it was constructed in initViews.
	 */
	private ArrayList<LeShopCommentEntity> comments;
	private LeShopCommentAdapter2 commentAdapter;
	private LoginCustomDialog loginDialog;
	private Context context;
	/**
	 * Created in initViews while shopDetail is still null; parseShopDetail hands it each new
	 * entity through setShopDetail.
	 */
	private ShopMoreMenuPopupWindow sharePopup;

	private PullToRefreshBase refreshView;

	private TextView titleText;
	private View focusView;
	private ViewGroup titleLayout;
	private ViewGroup gameLayout;
	private ViewGroup headPicLayout;
	private TextView picNumberText;
	private ImageView sharePicImage;
	private ListView recommendList;
	private LeShopItemAdapter recommendAdapter;
	private LeShopItemCollectionGsonEntity recommendData;
	private MarketGameListEntity marketGames;

	private FadingActionBarHelper fadingHelper;

	/**
	 * Both counters start at 1 and drop by one each time mainHandler handles a failure message.
	 * The failure callbacks retry only while the counter still reads 1, so once the first
	 * decrement has been handled, no further retries start.
	 */
	private int pendingGameRequests = 1;
	private int pendingRecommendRequests = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initActionBar inflates the header, content and action-bar layouts and attaches them to
		// layout_content_all, so it has to run before initViews, whose findViewById lookups search
		// that attached hierarchy.
		setContentView(R.layout.activity_le_shop_detail_fading);

		initActionBar();

		context = this;
		Intent intent = getIntent();
		// merchantId is reused for every detail request, for the collect toggle, for the menu
		// launch and for the result extra set in finish.
		merchantId = intent.getStringExtra("merchantId");
		merchantType = intent.getStringExtra("merchantType");
		title = intent.getStringExtra("title");

		initViews();
		// Flag 0 makes the reply post msgDetailLoaded, the same path that pull-to-refresh uses.
		loadShopDetail(merchantId, 0);

		// Paired with unregisterUpdateReceiver in onDestroy.
		registerUpdateReceiver();
		LeShopMenuMainActivity.resetLaunchState();
	}

	/**
	 * 更新领取的ID
	 * 
	 * @param cardId
	 *            领取的卡ID
	 * @param ticketId
	 *            领取的券ID
	 * @param isCardOrTicket
	 *            领取状态
	 */
	private void updateReceiveState(String cardId, String ticketId,
			int isCardOrTicket) {
		// Does nothing before the first load or when both ids are blank. Only the entity data
		// changes here; no view is rebuilt, so the new state shows after the next bindShopDetail.
		if (shopDetail == null || (CommonStringUtils.isBlank(cardId) && CommonStringUtils.isBlank(ticketId))) {
			return;
		}
		// A card id is matched against getCardId in both the vcards and the mcards lists, and
		// every match is updated, not only the first one. onActivityResult matches cards by
		// getVcardId instead.
		if(!CommonStringUtils.isBlank(cardId)){
			// 更新卡数据
			List<CardEntity> list_vcards = shopDetail.getList_vcards();
			if (list_vcards != null && list_vcards.size() > 0) {
				for (CardEntity domain : list_vcards) {
					if (domain != null) {
						if (cardId.equals(domain.getCardId())) {
							domain.setIsReceive(isCardOrTicket);
						}
					}
				}
			}
			List<CardEntity> list_mcards = shopDetail.getList_mcards();
			if (list_mcards != null && list_mcards.size() > 0) {
				for (CardEntity domain : list_mcards) {
					if (domain != null) {
						if (cardId.equals(domain.getCardId())) {
							domain.setIsReceive(isCardOrTicket);
						}
					}
				}
			}
		}
		// A ticket id is matched against getCouponId in both the normal and the cash coupon lists,
		// again updating every match.
		if(!CommonStringUtils.isBlank(ticketId)){
			List<TicketEntity> list_coupons = shopDetail.getList_coupons();
			if (list_coupons != null && list_coupons.size() > 0) {
				for (TicketEntity domain : list_coupons) {
					if (domain != null) {
						if (ticketId.equals(domain.getCouponId())) {
							domain.setIsReceive(isCardOrTicket);
						}
					}
				}
			}
			List<TicketEntity> list_cashCoupons = shopDetail.getList_cashCoupons();
			if (list_cashCoupons != null && list_cashCoupons.size() > 0) {
				for (TicketEntity domain : list_cashCoupons) {
					if (domain != null) {
						if (ticketId.equals(domain.getCouponId())) {
							domain.setIsReceive(isCardOrTicket);
						}
					}
				}
			}
		}
	}

	private void shareShop() {
		// Unlike the action-bar share button, this passes true and mainHandler; the handler's 999
		// case expects an AnswerResult in msg.obj.
		OneKeyShareUtil.oneKeyShareLeShopInfo(shopDetail, this, this, true,mainHandler);
	}

	@SuppressWarnings("deprecation")
	private void initActionBar() {

		// The builder records the action-bar, header and content layouts, a background drawable
		// and no parallax; createView then inflates them into one view.
		fadingHelper = new FadingActionBarHelper()
				.actionBarLayout(
						R.layout.activity_le_shop_detail_actionbar)
				.actionBarBackground(R.drawable.fading_title_color_shop_detial)
				.headerLayout(R.layout.activity_le_shop_detail_head)
				.parallax(false)
				.contentLayout(
						R.layout.activity_le_shop_detail_fade_content);

		View view = fadingHelper.createView(this);

		// The inflated view fills layout_content_all, which is forced to fill its parent in both
		// directions before the view is added.
		LinearLayout layout = (LinearLayout) findViewById(R.id.layout_content_all);
		layout.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		layout.addView(view);
		fadingHelper.initActionBar(this);

		// Each scroll passes the helper's current state to updateCollectIcons, which uses 0 to
		// hide the title.
		fadingHelper.setInnerScrollListener(new FadingActionBarHelper.InnerScrollListener() {

			@Override
			public void onNewScroll(int currentScroll) {
				updateCollectIcons(currentScroll);
			}
		});

		// 标题颜色不渐变
		fadingHelper.setGradient(false);

	}

	/**
	 * Last state reported by the scroll listener; bindShopDetail and the collect handler replay it
	 * so the icons redraw without waiting for a scroll event.
	 */
	private int actionBarState;
	/**
	 * The title is hidden only at state 0, and its alpha follows the helper's bar alpha. At the
	 * bottom edge the "curr" share and back icons and the watch-list collect icons are used,
	 * otherwise the plain ones; in both sets the collect icon shows the filled variant only when
	 * shopDetail reports it is collected.
	 */
	private void updateCollectIcons(int barState) {
		actionBarState = barState;
		if(barState == 0){
			titleText.setVisibility(View.INVISIBLE);
		}
		else{
			titleText.setVisibility(View.VISIBLE);
		}
		titleText.setAlpha(fadingHelper.getBarAlpha());
		if (fadingHelper.isBottomEdge()) {
			shareButton.setImageResource(R.drawable.common_icon_share_curr);
			backButton.setImageResource(R.drawable.common_icon_back_curr);

			if (shopDetail != null && shopDetail.isCollection()) {
				collectButton
						.setImageResource(R.drawable.my_watch_list_pressing);
			} else {
				collectButton.setImageResource(R.drawable.my_watch_list_normal);
			}
		} else {
			shareButton.setImageResource(R.drawable.common_icon_share);
			backButton.setImageResource(R.drawable.common_icon_back);
			if (shopDetail != null && shopDetail.isCollection()) {
				collectButton
						.setImageResource(R.drawable.common_icon_fav_full_2);
			} else {
				collectButton.setImageResource(R.drawable.common_icon_fav);
			}
		}
	}

	private void initViews() {

		refreshView = (PullToRefreshBase) findViewById(R.id.scroll_all);
		titleText = (TextView) findViewById(R.id.title_text);
		focusView = findViewById(R.id.layout_focus);
		headPicLayout = (ViewGroup) findViewById(R.id.layout_head_pic);
		picNumberText = (TextView) findViewById(R.id.text_nuber_pic);
		recommendList = (MyListView) findViewById(R.id.listview_recommend);
		titleLayout = (ViewGroup) findViewById(R.id.rl_title);
		commentLayout = (LinearLayout) findViewById(R.id.layout_comment);

		// Only a pull from the top triggers a refresh, which reloads with flag 0 and so runs the
		// full msgDetailLoaded path again.
		refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		refreshView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						loadShopDetail(merchantId, 0);
					}
				});

		gameLayout = (ViewGroup)findViewById(R.id.layout_game);
		sharePicImage =  (ImageView)findViewById(R.id.iv_pic_share);
		// Runs on every layout pass. With a share advert id, the share icon is aligned and shown
		// only once gameLayout has a top above 0, and a top of 0 leaves its visibility unchanged;
		// without an id it is hidden.
		gameLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				if(shopDetail!=null &&
						!CommonStringUtils.isBlank(shopDetail.getShopShareAdvId())){
					if(gameLayout.getTop()>0){
						alignShareIcon();
						sharePicImage.setVisibility(View.VISIBLE);
					}
				}else{
					sharePicImage.setVisibility(View.GONE);
				}
			}
		});
		sharePicImage.setOnClickListener(this);
		// The popup is 130 by 150 dp, converted to pixels, and gets the still-null shopDetail
		// here.
		sharePopup = new ShopMoreMenuPopupWindow(this,
				this, ScreenUtil.dip2px(130),
				ScreenUtil.dip2px(150), shopDetail);
		
		// The loading view covers sv_le_shop_detail until mainHandler closes it with Success, Fail
		// or NoNetWork; the title bar stays hidden until then.
		loadDataView = (LoadDataView) findViewById(R.id.loadDataView);
		
		loadDataView.setLoadSucessView(findViewById(R.id.sv_le_shop_detail));
		loadDataView.show();
		titleLayout.setVisibility(View.GONE);
		
		contactImage = (ImageView) findViewById(R.id.iv_contact_le_shop);
		hotText = (TextView) findViewById(R.id.tv_hot);
		collectCountText = (TextView) findViewById(R.id.tv_collect);
		outSaleImage = (ImageView) findViewById(R.id.iv_out_sale);
		backButton = (ImageButton) findViewById(R.id.btn_back);
		shareButton = (ImageButton) findViewById(R.id.btn_special_share);
		collectButton = (ImageButton) findViewById(R.id.btn_special_collect);
		nameText = (TextView) findViewById(R.id.tv_name);
		specialIcon = (ImageView) findViewById(R.id.iv_icon_special);
		headIcon = (ImageView) findViewById(R.id.iv_icon_head);
		phoneImage = (ImageView) findViewById(R.id.iv_phone);
		rightLayout = (ViewGroup) findViewById(R.id.layout_right_2);
		starLayout = (LinearLayout) findViewById(R.id.lin_star);
		starText = (TextView) findViewById(R.id.tv_star);
		addressLayout = (RelativeLayout) findViewById(R.id.rl_address);
		addressText = (TextView) findViewById(R.id.tv_address);
		menuFlagText = (TextView) findViewById(R.id.tv_menu_flag);
		hintText = (TextView) findViewById(R.id.tv_le_hint);
		summaryLayout = (LinearLayout) findViewById(R.id.lin_le_shop_summary);
		summaryText = (ExpandableTextView) findViewById(R.id.tv_le_shop_summary);
		contactLayout = (LinearLayout) findViewById(R.id.rl_contact_le_shop);
		businessTimeText = (TextView) findViewById(R.id.tv_businessTime);
		serviceGrid = (MyGridView) findViewById(R.id.gv_service);
		moreCommentText = (TextView) findViewById(R.id.iv_more_comment);
		moreCommentLayout = (LinearLayout) findViewById(R.id.rl_more_comment);
		cardsTicketsLayout = (LinearLayout) findViewById(R.id.layout_cards_tickets);
		menuLayout = (ViewGroup) findViewById(R.id.rl_leshop_menu);
		commissionLayout=(LinearLayout)findViewById(R.id.ll_commission);
		// The header picture is three fifths of the screen width, and the header block adds a 10
		// dp gap. For example, 1080 px wide at density 3 gives 648 px for the picture and 648 + 30
		// = 678 px for the block.
		int imageHeight = (int) (getResources().getDisplayMetrics().widthPixels
				* 3f / 5);

		int scrollGap = ScreenUtil.dip2px(getApplicationContext(), 10);
		int headHeight = imageHeight + scrollGap;

		specialIcon.setLayoutParams(new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, imageHeight));
		headPicLayout.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, headHeight));

		specialIcon.setOnClickListener(this);
		headIcon.setOnClickListener(this);
		headPicLayout.setOnClickListener(this);
		backButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		collectButton.setOnClickListener(this);
		phoneImage.setOnClickListener(this);
		rightLayout.setOnClickListener(this);
		addressLayout.setOnClickListener(this);
		summaryLayout.setOnClickListener(this);
		contactLayout.setOnClickListener(this);
		moreCommentLayout.setOnClickListener(this);
		menuLayout.setOnClickListener(this);
		commissionLayout.setOnClickListener(this);


		comments = new ArrayList<LeShopCommentEntity>();
		commentAdapter = new LeShopCommentAdapter2(this, comments);
		if (!TextUtils.isEmpty(merchantId)) {
		}

		if (!TextUtils.isEmpty(title)) {
			titleText.setText(title);
		}

		// These icons get the listener now, but their tags stay null until bindMarketGames sets
		// them, so a tap before that only shows the "game not available" toast.
		ImageView shakeImage = (ImageView) findViewById(R.id.iv_shake);
		ImageView cutPriceImage = (ImageView) findViewById(R.id.iv_cut_price);
		ImageView pickCardImage = (ImageView) findViewById(R.id.iv_pick_card);
		shakeImage.setOnClickListener(this);
		cutPriceImage.setOnClickListener(this);
		pickCardImage.setOnClickListener(this);
	}

	/**
	 * Places the share icon at gameLayout's top plus the measured height of the header block, for
	 * example 900 + 678 = 1578 px. Both values are real only after layout, which is why callers
	 * check that gameLayout's top is above 0 first.
	 */
	private void alignShareIcon(){
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)sharePicImage.getLayoutParams();
		if(params!=null){
			int top = gameLayout.getTop();
			int imageTop = headPicLayout.getMeasuredHeight();
			top += imageTop;
			params.topMargin = top;
		}
	}
	
	/**
	 * With a share advert id, the icon is shown and aligned once laid out. Five seconds later it
	 * slides 60 dp along x over one second, and guideShown is set, so the next tap on it slides it
	 * back instead of sharing. Without an id the icon is hidden.
	 */
	private void showShareGuide(){
		if(shopDetail!=null
				&& !CommonStringUtils.isBlank(shopDetail.getShopShareAdvId())){
			if(gameLayout.getTop()>0){
				sharePicImage.setVisibility(View.VISIBLE);
				alignShareIcon();
			}
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					float toXDelta = ScreenUtil.dip2px(getApplicationContext(), 60);
					com.nineoldandroids.animation.ObjectAnimator.ofFloat(sharePicImage,"translationX",toXDelta).setDuration(1000).start();
					guideShown = true;
				}
			}, 5000);
		}else{
			sharePicImage.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Until shopDetail is loaded, every click except back falls through without action, since
		// most cases below dereference shopDetail.
		if (shopDetail != null || v.getId() == R.id.btn_back) {
			switch (v.getId()) {
			case R.id.btn_back:
				// When the screen was opened with fromBrowser, the main page is opened as well
				// before this one finishes.
				if (getIntent().getBooleanExtra("fromBrowser", false)) {
					PageTool.gotoMainPage(this);
				}
				finish();
				break;
			case R.id.btn_special_share:
				OneKeyShareUtil.oneKeyShareLeShopInfo(shopDetail,
						getApplicationContext(), this, false, null);
				break;
			// Collecting needs a login; without one, showLoginDialog(0) makes a later login
			// success reload with flag 1, and the msgDetailRefreshed case then collects. A "0"
			// state sends type 1 and "1" sends type 0, and any other value does nothing. The
			// button stays unclickable until msgCollectToggled or msgCollectFailed re-enables it.
			case R.id.btn_special_collect:
				if (LoginUtil.hasLogin()) {
					if (CommonStringUtils.isBlank(merchantId)) {
						Toast.makeText(this, "乐商加载中，请稍后！",
								Toast.LENGTH_LONG).show();
						return;
					}

					if ("0".equalsIgnoreCase(shopDetail.getIsCollection())) {
						collectButton.setClickable(false);
						setCollect(merchantId, 1);
					} else if ("1".equalsIgnoreCase(shopDetail
							.getIsCollection())) {
						collectButton.setClickable(false);
						setCollect(merchantId, 0);
					}
				} else {
					showLoginDialog(0);
				}
				break;
			case R.id.iv_phone:
			case R.id.layout_right_2:
				if (CommonStringUtils.isBlank(shopDetail.getPhone())) {
					Toast.makeText(this, "商家暂未设置联系电话!", Toast.LENGTH_LONG)
							.show();
					return;
				}

				// ACTION_DIAL only opens the dialer with the number filled in; it does not place
				// the call.
				Uri uri = Uri.parse("tel:" + shopDetail.getPhone());
				Intent intent = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(intent);
				break;
			case R.id.rl_contact_le_shop:
				String im_id = shopDetail.getIm_id();
				// Chat needs both an IM id and a login; type 1 on the login dialog makes a later
				// login success open the chat directly.
				if (!CommonStringUtils.isBlank(im_id)) {
					if (LoginUtil.hasLogin()) {
						Intent imIntent = new Intent(LeShopDetailActivity.this,
								IMChatActivity.class);
						imIntent.putExtra("user_id", im_id);
						startActivity(imIntent);
					} else {
						showLoginDialog(1);
					}
				} else {
					Toast.makeText(this, "商家还未开通在线服务!", Toast.LENGTH_LONG)
							.show();
				}
				break;
			case R.id.rl_address:
				// Latitude and longitude strings are converted with SafetyUitl.trydouble before
				// the map screen opens.
				LeShopMapActivity.open(this,
						SafetyUitl.trydouble(shopDetail.getLat()),
						SafetyUitl.trydouble(shopDetail.getLng()),
						shopDetail.getName(), shopDetail.getAddress());
				break;
			case R.id.ll_commission:
			Intent activeIntent=new Intent(this, ActiveDetail.class);
				activeIntent.putExtra("marketingId", shopDetail.getMarketingId());
				context.startActivity(activeIntent);
				break;
			case R.id.rl_leshop_menu:
				if (shopDetail != null) {
					// When LocationHelper has no cache valid within five minutes, the menu
					// opens only after a fresh fix through the location dialog. Otherwise it opens
					// at once.
					if(!isLocationCached()){
						showLocationDialog();
					}
					else{
						StatsManager.setEvent(EventName.LeshopDetail_OutsideOrder);
						LeShopMenuMainActivity.launch(this, merchantId, shopDetail.getName());
					}
				}
				break;
			case R.id.rl_more_comment:
				// getCommentCount must be a decimal string, since Long.valueOf throws a
				// NumberFormatException otherwise.
				long commentCount = Long.valueOf(shopDetail.getCommentCount());
				Intent inteContent = new Intent(this,
						LeShopCommentActivity.class);
				inteContent.putExtra("merchantId", merchantId);
				inteContent.putExtra("commentCount", commentCount);
				startActivity(inteContent);
				break;
			// Each game icon needs both a loaded marketGames and a tag set by bindMarketGames; a
			// missing one gives the same toast, and a user who is not logged in gets
			// showLoginPrompt instead of the game.
			case R.id.iv_shake: {
				if (marketGames == null) {
					Toast.makeText(getApplicationContext(), "该商家没有开通此游戏！",
							Toast.LENGTH_SHORT).show();
				} else {
					MarketGame shakeGame = (MarketGame) v.getTag();
					if (shakeGame == null) {
						Toast.makeText(getApplicationContext(), "该商家没有开通此游戏！",
								Toast.LENGTH_SHORT).show();
					} else {
						if (LoginUtil.hasLogin()) {
							openGame("摇一摇", marketGames, shakeGame);
						} else {
							showLoginPrompt();
						}
					}
				}
			}
				break;
			case R.id.iv_pick_card: {
				if (marketGames == null) {
					Toast.makeText(getApplicationContext(), "该商家没有开通此游戏！",
							Toast.LENGTH_SHORT).show();
				} else {
					MarketGame flipGame = (MarketGame) v.getTag();
					if (flipGame == null) {
						Toast.makeText(getApplicationContext(), "该商家没有开通此游戏！",
								Toast.LENGTH_SHORT).show();
					} else {
						if (LoginUtil.hasLogin()) {
							openGame("翻牌", marketGames, flipGame);
						} else {
							showLoginPrompt();
						}
					}
				}
			}
				break;
			case R.id.iv_cut_price: {
				if (marketGames == null) {
					Toast.makeText(getApplicationContext(), "该商家没有开通此游戏！",
							Toast.LENGTH_SHORT).show();
				} else {
					MarketGame cutPriceGame = (MarketGame) v.getTag();
					if (cutPriceGame == null) {
						Toast.makeText(getApplicationContext(), "该商家没有开通此游戏！",
								Toast.LENGTH_SHORT).show();
					} else {
						if (LoginUtil.hasLogin()) {
							openGame("接力砍价", marketGames, cutPriceGame);
						} else {
							showLoginPrompt();
						}
					}
				}
			}
				break;
			case R.id.iv_pic_share:{
				onShareGuideClick();
			}
				break;
			case R.id.iv_icon_head:{
				openDetailPics();
			}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Chooses the flow by which ids bindMarketGames set on mg. With both the shop and the normal
	 * marketing id, the dialog shows both the play view and the shop button. With only the shop
	 * id, it shows only the shop button. With no shop id, the game starts at once. Every path
	 * starts its activity with request code 951.
	 */
	public void openGame(String name, final MarketGameListEntity entity,
			final MarketGame mg) {

		
		if (mg.getShopmerchantMarketingId()!=null
				&& mg.getMerchantMarketingId()!=null) {
			
			gameDialog = new LoadingGameDialog(this);
			gameDialog.setPlayView(true);
			gameDialog.setCancelable(true);
			gameDialog.setTitle(name);
			gameDialog.setGameShopListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// The shop button sends the entity that findMarketEntity matched by the shop
					// marketing id to CaptureActivity.
					Intent inte = new Intent(LeShopDetailActivity.this,CaptureActivity.class);
					Bundle bl_marketgame = new Bundle();
					bl_marketgame.putSerializable("marketGameEntity", findMarketEntity(entity, mg, true));
					inte.putExtras(bl_marketgame);
					
					startActivityForResult(inte, 951);
				}
			});
			
			gameDialog.setGameListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent inte = null;
					// Only plugin ids 1 and 2 map to an activity here: 1 to ShakeActivity and 2 to
					// FlipActivity.
					switch (mg.getMarketingPluginId()) {
					case 1:
						inte = new Intent(LeShopDetailActivity.this, ShakeActivity.class);
						break;
					case 2:
						inte = new Intent(LeShopDetailActivity.this, FlipActivity.class);
						break;
					}

					Bundle bl_marketgame = new Bundle();
					bl_marketgame.putSerializable("marketGameEntity", findMarketEntity(entity, mg, false));
					
					inte.putExtras(bl_marketgame);

					// onActivityResult switches on the result code, not the request code, so its
					// 951 branch runs only if the started screen returns result code 951.
					startActivityForResult(inte, 951);
				}
			});

			gameDialog.show();
			
		} else if(mg.getShopmerchantMarketingId() != null) {
			
			gameDialog = new LoadingGameDialog(this);
			gameDialog.setPlayView(false);
			gameDialog.setCancelable(true);
			gameDialog.setTitle(name);
			gameDialog.setGameShopListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Intent inte = new Intent(LeShopDetailActivity.this,CaptureActivity.class);
					Bundle bl_marketgame = new Bundle();
					bl_marketgame.putSerializable("marketGameEntity", findMarketEntity(entity, mg, true));
					inte.putExtras(bl_marketgame);
					
					startActivityForResult(inte, 951);
				}
			});
			gameDialog.show();
			
		} else {
			Intent inte = null;
			switch (mg.getMarketingPluginId()) {
			case 1:
				inte = new Intent(LeShopDetailActivity.this, ShakeActivity.class);
				break;
			case 2:
				inte = new Intent(LeShopDetailActivity.this, FlipActivity.class);
				break;
			}

			Bundle bl_marketgame = new Bundle();
			bl_marketgame.putSerializable("marketGameEntity", findMarketEntity(entity, mg, false));
			
			inte.putExtras(bl_marketgame);

			startActivityForResult(inte, 951);
		}
	}
	
	/**
	 * Searches the shake list for plugin 1 or the flip list for plugin 2, matching
	 * getMerchantMarketingId against mg's shop id when isshop is true and against its normal id
	 * otherwise. There is no break, so the last match wins. It returns null when nothing matches
	 * or the plugin id is neither 1 nor 2.
	 */
	private MarketGameEntity findMarketEntity(MarketGameListEntity data, MarketGame mg, boolean isshop){
		MarketGameEntity m = null;
		switch (mg.getMarketingPluginId()) {
		case 1:
			for (MarketGameEntity marketGame : data.getMarketGameListShake()) {
					if(isshop){
						if(marketGame.getMerchantMarketingId()!=null && marketGame.getMerchantMarketingId().equals(mg.getShopmerchantMarketingId())){
							m = marketGame;
						}
					}else{
						if(marketGame.getMerchantMarketingId()!=null && marketGame.getMerchantMarketingId().equals(mg.getMerchantMarketingId())){
							m = marketGame;
						}
					}
				}
			break;
		case 2:
			for (MarketGameEntity marketGame : data.getMarketGameListFlip()) {
				if(isshop){
					if(marketGame.getMerchantMarketingId()!=null && marketGame.getMerchantMarketingId().equals(mg.getShopmerchantMarketingId())){
						m = marketGame;
					}
				}else{
					if(marketGame.getMerchantMarketingId()!=null && marketGame.getMerchantMarketingId().equals(mg.getMerchantMarketingId())){
						m = marketGame;
					}
				}
			}
			break;
		default:
			break;
		}
		
		return m;
	}

	/**
	 * Returns the first non-null entry with plugin id 1, or null for a null or empty list.
	 */
	private MarketGame findShakeGame(ArrayList<MarketGame> gameList) {
		MarketGame shakeGame = null;
		if (gameList != null && gameList.size() > 0) {
			for (MarketGame game : gameList) {
				if (game != null) {
					if (game.getMarketingPluginId() == 1) {
						shakeGame = game;
						break;
					}
				}
			}
		}
		return shakeGame;
	}

	/**
	 * Same scan as findShakeGame, for plugin id 2.
	 */
	private MarketGame findFlipGame(ArrayList<MarketGame> gameList) {
		MarketGame flipGame = null;
		if (gameList != null && gameList.size() > 0) {
			for (MarketGame game : gameList) {
				if (game != null) {
					if (game.getMarketingPluginId() == 2) {
						flipGame = game;
						break;
					}
				}
			}
		}
		return flipGame;
	}

	/**
	 * Same scan as findShakeGame, for plugin id 3.
	 */
	private MarketGame findCutPriceGame(ArrayList<MarketGame> gameList) {
		MarketGame cutPriceGame = null;
		if (gameList != null && gameList.size() > 0) {
			for (MarketGame game : gameList) {
				if (game != null) {
					if (game.getMarketingPluginId() == 3) {
						cutPriceGame = game;
						break;
					}
				}
			}
		}
		return cutPriceGame;
	}

	/**
	 * Reuses loginDialog when showLoginDialog has made one; otherwise shows a separate dialog with
	 * neither a listener nor a switch type.
	 */
	private void showLoginPrompt() {
		if (loginDialog != null) {
			if (!loginDialog.isShowing())
				loginDialog.show();
		} else {
			LoginCustomDialog promptDialog = new LoginCustomDialog(this);
			promptDialog.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results without a data intent are ignored entirely, including the rebind at the end.
		if (data != null) {
			switch (resultCode) {
			// Result code 0 returns a card id, which is matched against the mcards' vcard ids. A
			// match marks it received and returns at once, so no rebind follows; with no match the
			// code falls through to bindShopDetail.
			case 0: {
				String cardId = data.getStringExtra("id");
				if (!TextUtils.isEmpty(cardId)) {
					for (int i = 0; i < shopDetail.getList_mcards().size(); i++) {
						if (cardId.equals(shopDetail.getList_mcards().get(i)
								.getVcardId())) {
							shopDetail.getList_mcards().get(i)
									.setIsReceive(1);
							return;
						}
					}
				}
			}
				break;
			// Result code 1 does the same for a coupon id against the normal coupon list.
			case 1: {
				String couponId = data.getStringExtra("id");
				if (!TextUtils.isEmpty(couponId)) {
					for (int i = 0; i < shopDetail.getList_coupons().size(); i++) {
						if (couponId.equals(shopDetail.getList_coupons().get(i)
								.getCouponId())) {
							shopDetail.getList_coupons().get(i)
									.setIsReceive(1);
							return;
						}
					}
				}
			}
				break;
			// Result code 901 carries a full detail JSON. It is parsed, posted as a first load and
			// cached the same way loadShopDetail caches it, with the current date as the url and
			// merchantId as the title. bindShopDetail below also runs at once, before the posted
			// message binds again.
			case 901:
			{
				String detailJson = data.getStringExtra("json");
				if (!TextUtils.isEmpty(detailJson)) {
					try {
						JSONObject jsonObject = new JSONObject(detailJson);
						parseShopDetail(jsonObject);
						
						mainHandler.sendEmptyMessage(msgDetailLoaded);
						
						RequestInfo requestInfo = new RequestInfo();
						requestInfo.setType(RequestType.LeShopDetail);
						requestInfo.setSubtitle(jsonObject.toString());
						requestInfo.setUrl("" + DateUtil.getCurrentDate());
						requestInfo.setTitle("" + merchantId);
						CacheManager.getInstance().saveWeile(requestInfo);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			break;
			// Copies the returned play-count limit onto every entry in marketGames whose
			// merchantMarketingId equals the returned one, in the shake list for plugin 1 and the
			// flip list for plugin 2.
			case 951:
			{
				if(marketGames != null){
					MarketGameEntity bd = (MarketGameEntity) data.getSerializableExtra("marketGameEntity");
					switch (bd.getMarketingPluginId()) {
					case 1:
						for(int i=0; i<marketGames.getMarketGameListShake().size(); i++){
							if(marketGames.getMarketGameListShake().get(i).getMerchantMarketingId().equals(bd.getMerchantMarketingId())){
								marketGames.getMarketGameListShake().get(i).setGameNumLimit(bd.getGameNumLimit());
							}
						}
						break;
					case 2:
						for(int i=0; i<marketGames.getMarketGameListFlip().size(); i++){
							if(marketGames.getMarketGameListFlip().get(i).getMerchantMarketingId().equals(bd.getMerchantMarketingId())){
								marketGames.getMarketGameListFlip().get(i).setGameNumLimit(bd.getGameNumLimit());
							}
						}
						break;
					}
				}
			}
			break;
			}
			// Every other result code that comes with data rebinds too, which assumes shopDetail
			// is loaded and restarts the game and recommendation requests.
			bindShopDetail();
		}
	}

	@Override
	public void onBackPressed() {
		// Going through finish lets the overridden finish set the 202 result. onKeyDown sees the
		// back key first and closes an open guide page instead.
		finish();
	}

	/**
	 * One dialog is kept and reused, and its switch type is read when the login succeeds, so the
	 * latest caller's type wins. Type 0 reloads with flag 1 and type 1 opens the chat; a failed
	 * login does nothing.
	 */
	private void showLoginDialog(final int switchType) {
		if (loginDialog != null) {
			if (!loginDialog.isShowing())
				loginDialog.show();
			loginDialog.setSwitchType(switchType);
		} else {
			loginDialog = new LoginCustomDialog(this);
			loginDialog.setSwitchType(switchType);
			loginDialog
					.setListener(new LoginCustomDialog.onLoginResultListener() {

						@Override
						public void loginSucess() {
							switch (loginDialog.getSwitchType()) {
							case 0:
								loadShopDetail(merchantId, 1);
								break;
							case 1:
								String im_id = shopDetail.getIm_id();
								if (!CommonStringUtils.isBlank(im_id)) {
									Intent imIntent = new Intent(
											LeShopDetailActivity.this,
											IMChatActivity.class);
									imIntent.putExtra("user_id", im_id);
									startActivity(imIntent);
								} else {
									Toast.makeText(LeShopDetailActivity.this,
											"商家还未开通在线服务!", Toast.LENGTH_LONG).show();
								}
								break;
							}
						}

						@Override
						public void loginFail() {
						}
					});
			loginDialog.show();
		}
	}

	// 显示答题获赠的收益和经验
	private void showRewardDialog(Message msg) {
		// msg.obj must be an AnswerResult; the map pairs the experience label with getExp and the
		// income label with the amount formatted by StringUtils.getAmout.
		AnswerResult answerResult = (AnswerResult) msg.obj;
		RewardDialog dialog = new RewardDialog(context);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("经验", answerResult.getExp() + "");
		map.put("收益", StringUtils.getAmout("" + answerResult.getAmount()));
		dialog.setData(map);
		dialog.show(findViewById(R.id.scroll_all));
		TestAdShowDetailActivity.playCoinSound();
	}

	/**
	 * Type 1 adds the shop to the user's collection and type 0 removes it, as onClick uses them.
	 * The success handler flips the local flag without reading the response body.
	 */
	private void setCollect(final String merchantId, final int type) {
		try {
			HttpClient.send((ServiceUrl.getMerchantCollectUrl()),
					ApiRequestBuilder.buildMerchantTypeRequest(merchantId, type), new HttpCallbacks.ResponseCallback() {
				
				@Override
				public void onSuccess(String json) {
					mainHandler.sendEmptyMessage(msgCollectToggled);
				}
				
				@Override
				public void onFailure(int statusCode, String errorMessage) {
					mainHandler.sendEmptyMessage(msgCollectFailed);
				}
			});
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void loadMarketGames(final String merchantId, final Handler mainHandler) {
		// One Message is obtained up front; only the success path fills and sends it, while the
		// other paths send separate empty messages.
		final Message  msg = mainHandler.obtainMessage();
		try {
			HttpClient2.send((ServiceUrl.getMarketingListPageUrl()),
					ApiRequestBuilder.buildMerchantFlagRequest(merchantId), new HttpCallbacks2.ResponseCallback() {
				
				@Override
				public void onSuccess(Object response) {
					YDHData data = (YDHData)response;
					// Result code 0 parses data into marketGames and posts it as msgCollectDone. A
					// parse exception is only logged, and then nothing is posted.
					if(data.getResultCode() == 0 ){
						try {
							marketGames = MyGsonUitl.fromJson(data.getData(), MarketGameListEntity.class);
							msg.obj = marketGames;
							msg.what = msgCollectDone;
							mainHandler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						// A non-zero result code posts msgGameRequestDone, which only counts down
						// and does not retry.
						msg.what = data.getResultCode();
						mainHandler.sendEmptyMessage(msgGameRequestDone);
					}
				}
				
				@Override
				public void onFailure(int statusCode, Object errorMessage) {
					// A transport failure counts down through the handler and retries with
					// shopDetail's merchant id while the counter still reads 1.
					msg.obj = statusCode;
					mainHandler.sendEmptyMessage(msgGameRequestDone);
					if(pendingGameRequests == 1){
						loadMarketGames(shopDetail.getMerchantId(), mainHandler);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same shape as loadMarketGames. Success posts msgRecommendLoaded with the parsed list, while
	 * a non-zero result code or a failure posts msgGameRequestFailed, which counts down and binds
	 * whatever recommendData holds. Failures retry under the pendingRecommendRequests counter.
	 */
	private void loadRecommendShops(final String merchantId, final Handler mainHandler) {
		final Message  msg = mainHandler.obtainMessage();
		try {
			HttpClient2.send((ServiceUrl.getMerchantAroundMerchantUrl()),
					ApiRequestBuilder.buildMerchantRequestPost(merchantId), new HttpCallbacks2.ResponseCallback() {
				
				@Override
				public void onSuccess(Object response) {
					YDHData data = (YDHData)response;
					if(data.getResultCode() == 0 ){
						try {
							recommendData = MyGsonUitl.fromJson(data.getData(), LeShopItemCollectionGsonEntity.class);
							msg.obj = recommendData;
							msg.what = msgRecommendLoaded;
							mainHandler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						msg.what = data.getResultCode();
						mainHandler.sendEmptyMessage(msgGameRequestFailed);
					}
				}
				
				@Override
				public void onFailure(int statusCode, Object errorMessage) {
					msg.obj = statusCode;
					mainHandler.sendEmptyMessage(msgGameRequestFailed);
					if(pendingRecommendRequests == 1){
						loadRecommendShops(shopDetail.getMerchantId(), mainHandler);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void finish() {
		// Sets result 202 with merchantId only when the shop is loaded and its state is "0", not
		// collected; otherwise no result is set here.
		if (shopDetail != null && "0".equals(shopDetail.getIsCollection())) {
			Intent intent = new Intent();
			setResult(202, intent.putExtra("merchantId", merchantId));
		}
		super.finish();
	}

	/**
	 * Replaced by every openGame call that shows a dialog.
	 */
	public LoadingGameDialog gameDialog;

	private LoadDataView loadDataView;

	/**
	 * Needs a non-null shopDetail. It is called after each load or refresh and after most activity
	 * results, and each call rebuilds the comment and card rows and restarts both secondary
	 * requests.
	 */
	private void bindShopDetail() {
		fadingHelper.setAlphaEnd(200);
		if(focusView!=null){
			focusView.setFocusable(true);
			focusView.setFocusableInTouchMode(true);
			focusView.requestFocus();
		}
			// Icons are refreshed only for states "0" and "1"; both replay the last scroll state.
			if ("0".equalsIgnoreCase(shopDetail.getIsCollection())) {
				updateCollectIcons(actionBarState);
			} else if ("1".equalsIgnoreCase(shopDetail.getIsCollection())) {
				updateCollectIcons(actionBarState);
			}
		CommonTool.setTextViewContent(nameText, shopDetail.getName());
		CommonTool.setTextViewContent(addressText, shopDetail.getAddress());
		hotText.setText("热度" + CommonTool.getHotString(shopDetail.getHotDegree()));
		collectCountText.setText("收藏人数  " + shopDetail.getCollectionCount());

		// getStar must parse as a float; the value drawn as stars and printed is what
		// PriceUtil.roundFloat returns with precision argument 1.
		float star = PriceUtil.roundFloat(Float.valueOf(shopDetail.getStar()),1);
		ImageUtility.composeStarViewHalf(this, starLayout, star,
				R.drawable.icon_les_star3_full, R.drawable.icon_les_star3_null, R.drawable.icon_les_star3_half);
		starText.setText("" + star);

		if (!CommonStringUtils.isBlank(shopDetail.getIm_id())) {
			contactImage
					.setImageResource(R.drawable.icon_tec_contact_online);
		} else {
			contactImage.setImageResource(R.drawable.icon_tec_contact_gray);
		}
		// The menu row and its hint show only when merchantMenuEnable is exactly "1".
		if (!TextUtils.isEmpty(shopDetail.getMerchantMenuEnable())
				&& "1".equals(shopDetail.getMerchantMenuEnable())) {
			menuLayout.setVisibility(View.VISIBLE);

			CommonTool.setTextViewContent(hintText,
					shopDetail.getMerchantMenuMsg());
		} else {
			menuLayout.setVisibility(View.GONE);
		}
		// An empty isMarketing leaves the commission row as it was. For "1", the row shows, and
		// the commission guide page opens, with no outside-click listener, only when there is no
		// share advert id.
		if (!TextUtils.isEmpty(shopDetail.getIsMarketing())) {
			if (shopDetail.getIsMarketing().equals("1")) {
				if(CommonStringUtils.isBlank(shopDetail.getShopShareAdvId())){
					guidePage.setOutClickListener(null);
					guidePage.displayGuidePage(this,R.drawable.guide_commission_setting_shop);
				}
				commissionLayout.setVisibility(View.VISIBLE);
			} else {
				commissionLayout.setVisibility(View.GONE);
			}
		}
		// With a share advert id, the detail guide's outside click runs showShareGuide; when
		// displayGuidePage returns false, showShareGuide runs at once instead.
		if(shopDetail!=null
			&& !CommonStringUtils.isBlank(shopDetail.getShopShareAdvId())){
			guidePage.setOutClickListener(guideClickListener);
			if(!guidePage.displayGuidePage(this,R.drawable.guide_shop_detail)){
				showShareGuide();
			}
		}
		businessTimeText.setText("营业时间: "
				+ shopDetail.getBusinessTime());

		// An empty or missing service list leaves the grid's previous adapter in place.
		if (shopDetail.getList_service() != null
				&& shopDetail.getList_service().size() > 0) {
			LeShopServiceAdapter leshopServiceAdapter = new LeShopServiceAdapter(
					LeShopDetailActivity.this, shopDetail.getList_service());
			serviceGrid.setAdapter(leshopServiceAdapter);
		}
		
		String summaryString = shopDetail.getSummary();
		summaryText.setText(summaryString);

		ImageLoaderHelper.displayImageWithPlaceholder(shopDetail.getIcon(), specialIcon, R.drawable.shopping_logo_application_1);
		findViewById(R.id.layer_icon).setVisibility(View.VISIBLE);
		
		// The first detail picture's small image fills the header, and the total number of
		// pictures is shown beside it.
		ArrayList<LeShopDetailImageEntity> list_detailIcon = shopDetail.getList_detailIcon();
		if(list_detailIcon!=null && list_detailIcon.size()>0){
			LeShopDetailImageEntity sde = list_detailIcon.get(0);
			if(sde!=null){
				ImageLoaderHelper.displayImageWithPlaceholder(sde.getSmallImage(), headIcon, R.drawable.color_alpla_0);
			}
			picNumberText.setVisibility(View.VISIBLE);
			picNumberText.setText(String.valueOf(list_detailIcon.size()));
		}
		
		// A count of zero hides the comment section. Otherwise every adapter row is built with
		// getView and a null convertView and added straight into commentLayout after it is
		// cleared.
		long commentCount = Long.valueOf(shopDetail.getCommentCount());
		if(commentCount==0){
			findViewById(R.id.ll_comment).setVisibility(View.GONE);
		}else{
			findViewById(R.id.ll_comment).setVisibility(View.VISIBLE);
			commentLayout.removeAllViewsInLayout();
			int adapterCount = commentAdapter.getCount();
			for(int i=0;i<adapterCount;i++){
				View itemView = commentAdapter.getView(i, null, commentLayout);
				commentLayout.addView(itemView);
			}
		}
		if (commentCount > 0) {
			restoreMoreCommentChildren();
			// The "more comments" entry appears only above three; for example, 3 comments hide it
			// and 4 show it.
			if (commentCount > 3) {
				moreCommentText.setVisibility(View.VISIBLE);
				moreCommentLayout.setVisibility(View.VISIBLE);
			} else {
				moreCommentText.setVisibility(View.GONE);
				moreCommentLayout.setVisibility(View.GONE);
			}
		} else {
			moreCommentText.setVisibility(View.GONE);
			// Replaces the layout's own children with a placeholder and turns off its click. A later
			// bind with comments puts the original children back.
			if (moreCommentChildren == null) {
				moreCommentChildren = new ArrayList<View>();
				for (int i = 0; i < moreCommentLayout.getChildCount(); i++) {
					moreCommentChildren.add(moreCommentLayout.getChildAt(i));
				}
			}
			moreCommentLayout.removeAllViews();
			TextView noCommentText = new TextView(this);
			noCommentText.setText("暂无评论");
			noCommentText.setTextSize(15);
			noCommentText.setTextColor(0xff666666);
			RelativeLayout.LayoutParams commentParam = new RelativeLayout.LayoutParams(-2, -2);
			commentParam.setMargins(0, 5, 0, 5);
			commentParam.addRule(RelativeLayout.CENTER_IN_PARENT);
			commentParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
			moreCommentLayout.addView(noCommentText, commentParam);
			moreCommentLayout.setClickable(false);
		}
		
		// Both requests use the merchant id stored on shopDetail, which parseShopDetail copies
		// from the field.
		loadMarketGames(shopDetail.getMerchantId(),mainHandler);
		loadRecommendShops(shopDetail.getMerchantId(),mainHandler);
		bindCardsAndTickets();
	}
	
	/**
	 * Returns null only before a load and an empty list when there is nothing to show. Each entry
	 * maps "iscard" to a Boolean and "value" to the entity. The order is new-user coupons, other
	 * coupons, vcards, cash coupons, then mcards; for example, coupons A (new user), B and C (new
	 * user) come out as A, C, B.
	 */
	private List<Map<String,Object>> buildCardAndTicketList(){
		if(shopDetail == null){
			return null;
		}
		else{
			List<Map<String,Object>> cardAndTickets = new ArrayList<Map<String,Object>>();
			List<TicketEntity> tickets = shopDetail.getList_coupons();
			List<TicketEntity> cashTickets = shopDetail.getList_cashCoupons();
			List<CardEntity> mcards = shopDetail.getList_mcards();
			List<CardEntity> vcards = shopDetail.getList_vcards();
			if(tickets!=null && tickets.size() > 0){
				List<TicketEntity> newUserTickets = new ArrayList<TicketEntity>();
				List<TicketEntity> normalTickets = new ArrayList<TicketEntity>();
				for(TicketEntity ticket : tickets){
					if(ticket.isNewUserTicket()){
						newUserTickets.add(ticket);
					}
					else{
						normalTickets.add(ticket);
					}
				}
				if(newUserTickets != null && newUserTickets.size() > 0){
					for(TicketEntity ticket : newUserTickets){
						Map<String,Object> data = new HashMap<String,Object>();
						data.put("iscard", false);
						data.put("value", ticket);
						cardAndTickets.add(data);
					}
				}
				if(normalTickets != null && normalTickets.size() > 0){
					for(TicketEntity ticket : normalTickets){
						Map<String,Object> data = new HashMap<String,Object>();
						data.put("iscard", false);
						data.put("value", ticket);
						cardAndTickets.add(data);
					}
				}
			}
			if(vcards!=null && vcards.size() > 0){
				for(CardEntity card : vcards){
					Map<String,Object> data = new HashMap<String,Object>();
					data.put("iscard", true);
					data.put("value", card);
					cardAndTickets.add(data);
				}
			}
			if(cashTickets!=null && cashTickets.size() > 0){
				for(TicketEntity ticket : cashTickets){
					Map<String,Object> data = new HashMap<String,Object>();
					data.put("iscard", false);
					data.put("value", ticket);
					cardAndTickets.add(data);
				}
			}
			if(mcards!=null && mcards.size() > 0){
				for(CardEntity card : mcards){
					Map<String,Object> data = new HashMap<String,Object>();
					data.put("iscard", true);
					data.put("value", card);
					cardAndTickets.add(data);
				}
			}
			return cardAndTickets;
		}
	}
	
	/**
	 * No-op when nothing was saved; otherwise swaps the placeholder out for the saved children,
	 * drops the saved list and makes the row clickable again.
	 */
	private void restoreMoreCommentChildren() {
		if (moreCommentChildren == null) {
			return;
		}
		moreCommentLayout.removeAllViews();
		for (View child : moreCommentChildren) {
			moreCommentLayout.addView(child);
		}
		moreCommentChildren = null;
		moreCommentLayout.setClickable(true);
	}

	/**
	 * Clears the rows and adds one per entry, card or ticket according to "iscard"; the whole
	 * section is hidden when the list is null or empty.
	 */
	private void bindCardsAndTickets(){
		cardsTicketsLayout.removeAllViewsInLayout();
		List<Map<String,Object>> cardsAndTickets = buildCardAndTicketList();
		if(cardsAndTickets != null && cardsAndTickets.size() > 0){
			findViewById(R.id.layout_card_or_ticket).setVisibility(View.VISIBLE);
			for(Map<String,Object> cardOrTicket : cardsAndTickets){
				if(cardOrTicket!=null){
					Object data = cardOrTicket.get("value");
					boolean isCard = (Boolean)cardOrTicket.get("iscard");
					if(data!=null){
						if(isCard){
							addCardView((CardEntity)data, cardsTicketsLayout);
						}
						else{
							addTicketView((TicketEntity)data, cardsTicketsLayout);
						}
					}
				}
			}
		}
		else {
			findViewById(R.id.layout_card_or_ticket).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Builds a new adapter on each call; the section is hidden when there is no data or the seller
	 * list is empty.
	 */
	private void bindRecommendShops(){
		if(recommendData!=null && recommendData.getSellerList()!=null
				&& recommendData.getSellerList().size()!=0){
			findViewById(R.id.layout_recommend_shops).setVisibility(View.VISIBLE);
			recommendAdapter = new LeShopItemAdapter();
			recommendAdapter.setItems(recommendData.getSellerList());
			recommendList.setVisibility(View.VISIBLE);
			recommendList.setAdapter(recommendAdapter);
		}
		else{
			findViewById(R.id.layout_recommend_shops).setVisibility(View.GONE);
		}
	}

	/**
	 * A residue of "0" shows the member-card label in place of a price. A zero buy price swaps the
	 * price views for the zero-price view. Merchant type "2" and "3" show the chain and
	 * multi-store labels, another value hides the label, and an empty type leaves it as inflated.
	 * A tap opens the card detail with the vcard id and type 1.
	 */
	private void addCardView(CardEntity domain, LinearLayout layout) {
		View view = View.inflate(this, R.layout.member_card_list, null);
		ImageView image = (ImageView) view.findViewById(R.id.iv_icon);
		TextView chain = (TextView) view.findViewById(R.id.tv_chain);
		TextView price = (TextView) view.findViewById(R.id.tv_Price);
		TextView priceNow = (TextView) view.findViewById(R.id.tv_price_now);
		TextView name = (TextView) view.findViewById(R.id.tv_name);
		TextView ac = (TextView) view.findViewById(R.id.tv_avtivity);
		TextView number = (TextView) view.findViewById(R.id.tv_has_people);
		TextView priceLeft = (TextView) view.findViewById(R.id.tv_price_now_left);
		TextView label = (TextView) view.findViewById(R.id.label_price);
		TextView now_price_zero = (TextView) view.findViewById(R.id.tv_price_now_zero);
		image.setImageResource(R.drawable.icon_les_card);
		if (domain.getResidue().equals("0")) {
			price.setText("会员卡");
		} else {
			price.setText("¥ " + domain.getResidue());
		}
		String avtivityname = domain.getActivityName();
		if (!CommonStringUtils.isBlank(avtivityname)) {
			ac.setVisibility(View.VISIBLE);
			CommonTool.setTextViewContent(ac, avtivityname);
		} else {
			ac.setVisibility(View.GONE);
		}
		//购买价格
		String buyPrice = domain.getBuyPrice();
		if(CommonStringUtils.isPriceZero(buyPrice)){
			priceLeft.setVisibility(View.GONE);
			priceNow.setVisibility(View.GONE);
			now_price_zero.setVisibility(View.VISIBLE);
			priceLeft.setVisibility(View.GONE);
			label.setVisibility(View.GONE);
		}else {
			priceLeft.setVisibility(View.VISIBLE);
			priceNow.setVisibility(View.VISIBLE);
			now_price_zero.setVisibility(View.GONE); 
			CommonTool.setTextViewContent(priceNow, buyPrice);
			priceLeft.setVisibility(View.VISIBLE);
			label.setVisibility(View.VISIBLE);
		}
		
		if(!TextUtils.isEmpty(domain.getMerchantType())){
			if(domain.getMerchantType().equals("2")){
				chain.setVisibility(View.VISIBLE);
				chain.setText("连锁");
			}else if(domain.getMerchantType().equals("3")){
				chain.setVisibility(View.VISIBLE);
				chain.setText("多店通用");
			}else{
				chain.setVisibility(View.GONE);
			}
		}
		
		CommonTool.setTextViewContent(name, domain.getCardName());
		number.setText(domain.getBuyNum() + "人持有");
		view.setTag(domain);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				StatsManager.setEvent(EventName.LeshopDetail_CardPack);
				
				CardEntity data = (CardEntity) v.getTag();
				Intent intent = new Intent(LeShopDetailActivity.this,
						CardPack_CardDetail.class);
				intent.putExtra("cardId", data.getVcardId());
				intent.putExtra("type", 1);
				startActivity(intent);
			}
		});
		layout.addView(view);
	}

	/**
	 * Fills a coupon row the same way as addCardView. Ticket type 1 shows the coupon icon with the
	 * preferential name, or the price when there is none; type 0 shows the voucher icon and price;
	 * any other type leaves both as inflated.
	 */
	private void addTicketView(TicketEntity domain, LinearLayout layout) {
		if (domain != null) {
			View view = View.inflate(this, R.layout.member_coupon_list, null);
			ImageView image = (ImageView) view.findViewById(R.id.iv_icon);
			TextView chain = (TextView) view.findViewById(R.id.tv_chain);
			TextView price = (TextView) view.findViewById(R.id.tv_Price);
			TextView priceNow = (TextView) view.findViewById(R.id.tv_price_now);
			TextView name = (TextView) view.findViewById(R.id.tv_name);
			TextView ac = (TextView) view.findViewById(R.id.tv_avtivity);
			TextView now_price_zero = (TextView) view.findViewById(R.id.tv_price_now_zero);
			TextView number = (TextView) view.findViewById(R.id.tv_has_people);
			TextView priceLeft = (TextView) view.findViewById(R.id.tv_price_now_left);
			TextView label = (TextView) view.findViewById(R.id.label_price);
			TextView newUserTag = (TextView) view.findViewById(R.id.tv_tag_new_user);
			//购买价格
			String buyPrice = domain.getBuyPrice();
			if(CommonStringUtils.isPriceZero(buyPrice)){
				priceLeft.setVisibility(View.GONE);
				priceNow.setVisibility(View.GONE);
				now_price_zero.setVisibility(View.VISIBLE);
				priceLeft.setVisibility(View.GONE);
				label.setVisibility(View.GONE);
			}else {
				priceLeft.setVisibility(View.VISIBLE);
				priceNow.setVisibility(View.VISIBLE);
				now_price_zero.setVisibility(View.GONE); 
				CommonTool.setTextViewContent(priceNow, buyPrice);
				priceLeft.setVisibility(View.VISIBLE);
				label.setVisibility(View.VISIBLE);
			}
			CommonTool.setTextViewContent(name, domain.getTicketName());
			number.setText(domain.getBuyNum() + "人持有");
			String avtivityname = domain.getActivityName();
			if (!CommonStringUtils.isBlank(avtivityname)) {
				ac.setVisibility(View.VISIBLE);
				CommonTool.setTextViewContent(ac, avtivityname);
			} else {
				ac.setVisibility(View.GONE);
			}
			
			if(!TextUtils.isEmpty(domain.getMerchantType())){
				if(domain.getMerchantType().equals("2")){
					chain.setVisibility(View.VISIBLE);
					chain.setText("连锁");
				}else if(domain.getMerchantType().equals("3")){
					chain.setVisibility(View.VISIBLE);
					chain.setText("多店通用");
				}else{
					chain.setVisibility(View.GONE);
				}
			}
			
			if (domain.getTicketType() == 1) {
				image.setImageResource(R.drawable.icon_les_coupon);
				if (!TextUtils.isEmpty(domain.getPreferentialName())) {
					price.setText(domain.getPreferentialName());
				} else {
					price.setText("¥ " + domain.getPrice());
				}
			} else if (domain.getTicketType() == 0) {
				image.setImageResource(R.drawable.icon_les_voucher);
				price.setText("¥ " + domain.getPrice());
			}
			view.setTag(domain);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					StatsManager.setEvent(EventName.LeshopDetail_CardPack);
					
					TicketEntity data = (TicketEntity) v.getTag();
					Intent intent = new Intent(LeShopDetailActivity.this,
							CardPack_TicketDetail.class);
					intent.putExtra("data", data);
					// Whenever the activity was started with any merchantType extra, the detail
					// receives "1", not that extra's value.
					if(merchantType != null){
						intent.putExtra("merchantType", "1");
					}
					
					intent.putExtra("type", 1);
					startActivity(intent);
				}
			});
			layout.addView(view);
		}
	}

	/**
	 * Builds a new dialog only when none is showing. The cancel button starts hidden and after a
	 * failure works as retry; the confirm button opens the menu without waiting for a fix. A
	 * location request starts at once.
	 */
	private synchronized void showLocationDialog(){
		if(locationDialogHolder == null || !locationDialogHolder.isDialogShow()){
			locationDialogHolder = new LeshopLocationLoadingDialogHolder();
			locationDialogHolder.showDialog("正在获取定位信息，请稍后", this);
			locationDialogHolder.setCancelButtonShow(false);
			locationDialogHolder.setCancelButtonListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					locationDialogHolder.setMessage("正在获取定位信息，请稍后");
					locationDialogHolder.setCancelButtonShow(false);
					requestLocation();
				}
			});
			locationDialogHolder.setConformButtonListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					locationDialogHolder.dismissDialog();
					LeShopMenuMainActivity.launch(LeShopDetailActivity.this,merchantId,shopDetail.getName());
				}
			});
			requestLocation();
		}
	}

	private void requestLocation(){
		// The first argument is five minutes in milliseconds, 300000. A fix dismisses both dialogs
		// and opens the menu.
		LocationHelper.getInstance().locate(5 * 60 * 1000, 0, new LocationHelper.LocationListener() {
			@Override
			public void onLocated(LocationInfo info) {
				locationDialogHolder.dismissDialog();
				DialogUitl.dismissDialog();
				LeShopMenuMainActivity.launch(LeShopDetailActivity.this,merchantId,shopDetail.getName());
			}
			@Override
			public void onLocateFailed(LocationInfo info) {
				showLocationFailed();
			}
		});
	}

	private void showLocationFailed(){
		// Shows the cancel button, whose listener from showLocationDialog retries the request.
		locationDialogHolder.setMessage("获取定位信息失败，请重试!");
		locationDialogHolder.setCancelButtonShow(true);
	}

	private boolean isLocationCached(){
		// True when LocationHelper holds a result no older than 300000 ms, five minutes.
		return  LocationHelper.getInstance().isCacheValid(5 * 60 * 1000L);
	}

	private LeshopLocationLoadingDialogHolder locationDialogHolder;

	/**
	 * Listens for UPDATE_DATE_ACTION. isReceiver defaults to 0, and the ticket id is read under
	 * the key "tickedId", so senders must use that exact key.
	 */
	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent != null) {
				if ("UPDATE_DATE_ACTION".equals(intent.getAction())) {
					int isReceiver = intent.getIntExtra("isReceiver", 0);
					String cardId = intent.getStringExtra("cardId");
					String ticketId = intent.getStringExtra("tickedId");
					updateReceiveState(cardId, ticketId, isReceiver);
				}
			}
		}
	};

	private void registerUpdateReceiver() {
		try {
			IntentFilter filter = new IntentFilter();
			filter.addAction("UPDATE_DATE_ACTION");
			registerReceiver(updateReceiver, filter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Exceptions are only logged, so a second unregister or a failed registration does not crash
	 * onDestroy.
	 */
	private void unregisterUpdateReceiver() {
		try {
			unregisterReceiver(updateReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Collects every detail picture's big image and opens the browser at the clicked position.
		ArrayList<String> images = new ArrayList<String>();
		for(LeShopDetailImageEntity det : shopDetail.getList_detailIcon()){
			images.add(det.getBigImage());
		}
		Intent inteImage = new Intent(this,
				ImageBrowserActivity.class);
		inteImage.putExtra("images", images);
		inteImage.putExtra("position", position);
		inteImage.putExtra("image_type","image_album");
		startActivity(inteImage);
	}

	/**
	 * True after the share icon has slid out; the next tap on it slides it back over 600 ms
	 * instead of sharing.
	 */
	private boolean guideShown = false;
	public void onShareGuideClick(){
		if(guideShown){
			float toXDelta = ScreenUtil.dip2px(getApplicationContext(), 0);
			guideShown = false;
			com.nineoldandroids.animation.ObjectAnimator.ofFloat(sharePicImage,"translationX",toXDelta).setDuration(600).start();
		}else{
			shareShop();
		}
	}

	@Override
	protected void onDestroy() {
		unregisterUpdateReceiver();
		super.onDestroy();
	}

	/**
	 * Shows a toast when there are no pictures, otherwise passes every big image url to the
	 * picture screen.
	 */
	private void openDetailPics(){
		ArrayList<LeShopDetailImageEntity> list_detailIcon = shopDetail.getList_detailIcon();
		if(list_detailIcon==null || list_detailIcon.size()==0){
			Toast.makeText(getApplicationContext(), "暂无图片", Toast.LENGTH_LONG).show();
		}else{
			ArrayList<String> images = new ArrayList<String>();
			int size = list_detailIcon.size();
			for(int i=0;i<size;i++){
				images.add(list_detailIcon.get(i).getBigImage());
			}
			
			Intent inte = new Intent(this,LeshopDetialPicsActivity.class);
			inte.putExtra("images", images);
			startActivity(inte);
		}
	}
	
	/**
	 * Set as the guide page's outside-click listener by bindShopDetail, so dismissing the detail
	 * guide starts the share icon guide.
	 */
	private View.OnClickListener guideClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			showShareGuide();
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// An open guide page consumes the back key and closes, so the activity does not finish.
		if(keyCode == KeyEvent.KEYCODE_BACK && guidePage.displayed){
			guidePage.closeGuidePage();
			return true;
		}
		else{
			return super.onKeyDown(keyCode, event);
		}
	}

	private GuidePageTool guidePage = new GuidePageTool();

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only the down event is dropped when PageTool reports a fast double click; the later
		// events of that gesture still reach super.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && PageTool.isFastDoubleClick()) {
			return true;
		} else {
			return super.dispatchTouchEvent(ev);
		}
	}

	/**
	 * Created with the no-argument constructor while the activity is being built, so it is bound
	 * to that thread's looper and handleMessage runs there.
	 */
	private Handler mainHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// After a first load or refresh: ends the pull refresh, hides the action bar, shows
			// the collect and share buttons, resets the gradient, binds the views and then reveals
			// the content.
			case msgDetailLoaded:{
				refreshView.onRefreshComplete();
				fadingHelper.hideActionBar();
				collectButton.setVisibility(View.VISIBLE);
				shareButton.setVisibility(View.VISIBLE);
				fadingHelper.initializeGradient();
				bindShopDetail();
				if(!skipLoadView){
					loadDataView.closed(LoadDataView.LoadResponse.Success);
					headPicLayout.setVisibility(View.VISIBLE);
					titleLayout.setVisibility(View.VISIBLE);
				}
			}
			break;
			// Flips the local flag from its current value. Going from "0" to "1" also shows the
			// collect guide page and a success toast; going from "1" to "0" shows the cancelled
			// toast.
			case msgCollectToggled:{
				collectButton.setClickable(true);
				if ("0".equalsIgnoreCase(shopDetail.getIsCollection())) {
					shopDetail.setIsCollection("1");
					
					updateCollectIcons(actionBarState);
					guidePage.displayGuidePage(LeShopDetailActivity.this,R.drawable.guide_shop_detail_collect);
					Toast.makeText(LeShopDetailActivity.this, "收藏成功",
							Toast.LENGTH_SHORT).show();
				} else if ("1".equalsIgnoreCase(shopDetail.getIsCollection())) {
					shopDetail.setIsCollection("0");
					
					updateCollectIcons(actionBarState);
					Toast.makeText(LeShopDetailActivity.this, "收藏已取消",
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
			// Status 8000 in arg1 shows the no-network state. Anything else reads msg.obj as an
			// error JSON, either the response body or the failure message, and messages sent with
			// obtainMessage carry arg1 0.
			case msgDetailFailed:{
				refreshView.onRefreshComplete();
				fadingHelper.showActionBar();
				fadingHelper.setGradient(false);//不渐变
				collectButton.setVisibility(View.INVISIBLE);
				shareButton.setVisibility(View.INVISIBLE);
				sharePicImage.setVisibility(View.GONE);
				if(!skipLoadView){
					if(msg.arg1==8000){
						loadDataView.closed(LoadDataView.LoadResponse.NoNetWork);
					}else{
						String errorMessage = parseErrorMessage((String)msg.obj);
						loadDataView.setErrorMessage(errorMessage);
						loadDataView.closed(LoadDataView.LoadResponse.Fail);
					}
					headPicLayout.setVisibility(View.INVISIBLE);
					titleLayout.setVisibility(View.VISIBLE);
				}
			}
			break;
			// Reached after a login made from the collect button: a shop still at "0" is collected
			// at once through setCollect with type 1.
			case msgDetailRefreshed:{
				refreshView.onRefreshComplete();
				bindShopDetail();
				if(!skipLoadView){
					loadDataView.closed(LoadDataView.LoadResponse.Success);
					titleLayout.setVisibility(View.VISIBLE);
				}
				if ("0".equalsIgnoreCase(shopDetail.getIsCollection())) {
					setCollect(merchantId, 1);
				}
			}
			break;
			case msgCollectFailed:{
				collectButton.setClickable(true);
			}
			break;
			case msgCollectDone:{
				// msg.obj holds the same entity that loadMarketGames stored in marketGames.
				marketGames = (MarketGameListEntity)msg.obj;
				bindMarketGames(marketGames);
			}
			break;
			case msgGameRequestDone:{
				pendingGameRequests--;
			}
			break;
			case msgRecommendRefresh:{
				bindRecommendShops();
			}
			break;
			case msgRecommendLoaded:{
				bindRecommendShops();
			}
			break;
			case msgGameRequestFailed:{
				// Binds with whatever recommendData holds, which hides the section when no list
				// has arrived.
				pendingRecommendRequests--;
				bindRecommendShops();
			}
			break;
			case 999:// 显示答题奖励
				showRewardDialog(msg);
				break;
			}
		}
	};

	/**
	 * Falls back to the default retry text unless the input parses as JSON with resultCode 9999;
	 * for example, {"resultCode":9999,"msg":"x"} gives "x". Any other code, non-JSON text or a
	 * parse error keeps the default.
	 */
	private String parseErrorMessage(String errorJson) {
		String errorMessage = "加载失败,请重试!";
		try {
			JSONObject responseJson = new JSONObject(errorJson);
			int resultCode = responseJson.getInt("resultCode");
			if(resultCode==9999){
				errorMessage = responseJson.getString("msg");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return errorMessage;
	}

	/**
	 * Folds each list into one MarketGame. Entries with isInsideGame 1 set the shop marketing id
	 * and the others set the normal id, and the plugin and merchant ids come from the last entry.
	 * For example, shake entries {inside 1, id 7} and {inside 0, id 9} give shop id 7 and id 9,
	 * which takes openGame's two-button path. Both lists must be non-null.
	 */
	private void bindMarketGames(MarketGameListEntity entity){
		if (entity != null) {
			ArrayList<MarketGame> gameList = new ArrayList<MarketGame>();
			if (entity.getMarketGameListShake().size() > 0) {
				MarketGame shakeGame = new MarketGame();
				for (MarketGameEntity ge : entity.getMarketGameListShake()) {
					if (ge.getIsInsideGame() == 1) {
						shakeGame.setShopmerchantMarketingId(ge.getMerchantMarketingId());
					} else {
						shakeGame.setMerchantMarketingId(ge.getMerchantMarketingId());
					}
					shakeGame.setMarketingPluginId(ge.getMarketingPluginId());
					shakeGame.setMerchantId(ge.getMerchantId());
				}
				gameList.add(shakeGame);
			}
			if (entity.getMarketGameListFlip().size() > 0) {
				MarketGame flipGame = new MarketGame();
				for (MarketGameEntity ge : entity.getMarketGameListFlip()) {
					if (ge.getIsInsideGame() == 1) {
						flipGame.setShopmerchantMarketingId(ge.getMerchantMarketingId());
					} else {
						flipGame.setMerchantMarketingId(ge.getMerchantMarketingId());
					}
					flipGame.setMarketingPluginId(ge.getMarketingPluginId());
					flipGame.setMerchantId(ge.getMerchantId());
				}
				gameList.add(flipGame);
			}
			// Icons are updated only for the games found; tags set by an earlier bind stay in
			// place.
			if (gameList.size() > 0) {
				MarketGame shakeGame = findShakeGame(gameList);

				if (shakeGame != null) {
					ImageView shakeimage = (ImageView) findViewById(R.id.iv_shake);
					shakeimage.setImageResource(R.drawable.icon_les_shake);
					shakeimage.setTag(shakeGame);
					shakeimage.setOnClickListener(this);
				}

				MarketGame cutPriceGame = findCutPriceGame(gameList);
				if (cutPriceGame != null) {
					ImageView cutPriceImage = (ImageView) findViewById(R.id.iv_cut_price);
					cutPriceImage.setImageResource(R.drawable.icon_les_kan);
					cutPriceImage.setTag(cutPriceGame);
					cutPriceImage.setOnClickListener(this);
				}
				MarketGame flipGame = findFlipGame(gameList);
				if (flipGame != null) {
					ImageView pickCardImage = (ImageView) findViewById(R.id.iv_pick_card);
					pickCardImage.setImageResource(R.drawable.icon_les_fan);
					pickCardImage.setTag(flipGame);
					pickCardImage.setOnClickListener(this);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A game screen can leave a changed play limit in these preferences. It is copied onto the
		// matching entry by plugin and merchant marketing id, and the flag is cleared even when
		// marketGames is null, in which case the change is dropped.
		SharedPreferences player = WeiLeApplication.instance.getSharedPreferences("GAME_CHANGE_WEILE", Context.MODE_PRIVATE);
		boolean ischange = player.getBoolean("changegame", false);
		if(ischange){
			int MarketingPluginId = player.getInt("MarketingPluginIdB", 0);
			int MerchantMarketingId = player.getInt("MerchantMarketingIdB", 0);
			int GameNumLimit = player.getInt("GameNumLimitB", 0);
			if(marketGames != null){
				switch (MarketingPluginId) {
				case 1:
					for(int i=0; i<marketGames.getMarketGameListShake().size(); i++){
						if(marketGames.getMarketGameListShake().get(i).getMerchantMarketingId() == MerchantMarketingId){
							marketGames.getMarketGameListShake().get(i).setGameNumLimit(GameNumLimit);
						}
					}
					break;
				case 2:
					for(int i=0; i<marketGames.getMarketGameListFlip().size(); i++){
						if(marketGames.getMarketGameListFlip().get(i).getMerchantMarketingId() == MerchantMarketingId){
							marketGames.getMarketGameListFlip().get(i).setGameNumLimit(GameNumLimit);
						}
					}
					break;
				}
			}
			SharedPreferences.Editor ed = player.edit();
			ed.putBoolean("changegame", false);
			ed.commit();
		}
		// Re-enables the share button on every resume and reports the resume to StatService.
		shareButton.setClickable(true);
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(LeShopDetailActivity.this);
	}

	private void parseShopDetail(JSONObject json) throws JSONException {
		// A new entity replaces shopDetail before any field is read. A JSONException from a
		// missing required key therefore leaves shopDetail with only the earlier fields set, and
		// loadShopDetail then posts msgDetailFailed. Keys read with getString or getJSONArray are required, for
		// example "desc", "icon", "detailIcon", "name", "serviceList", "commentCount",
		// "commentList", "star" and "isCollection". Keys behind has or isNull checks are optional.
		shopDetail = new LeShopDetailEntity();

		shopDetail.setMerchantId(merchantId);
		if (json.has("shopShareAdvId")) {
			shopDetail.setShopShareAdvId(json.getString("shopShareAdvId"));
		}
		// The popup gets the new entity right away, before the required fields below are read.
		sharePopup.setShopDetail(shopDetail);
		shopDetail.setSummary(json.getString("desc"));
		shopDetail.setIcon(json.getString("icon"));
		if(json.has("collectionCount")){
			shopDetail.setCollectionCount(json.getString("collectionCount"));
		}
		if(json.has("hotDegree")){
			shopDetail.setHotDegree(json.getString("hotDegree"));
		}
		if(json.has("isMarketing")){
			shopDetail.setIsMarketing(json.getString("isMarketing"));
		}
		if(json.has("marketingId")){
			shopDetail.setMarketingId(json.getString("marketingId"));
		}
		// Each picture object is appended to the list held by the new entity.
		JSONArray detailIconArray = json.getJSONArray("detailIcon");
		if (detailIconArray != null && detailIconArray.length() > 0) {
			for (int j = 0; j < detailIconArray.length(); j++) {
				LeShopDetailImageEntity domain = new LeShopDetailImageEntity(
						detailIconArray.getJSONObject(j));
				shopDetail.getList_detailIcon().add(domain);
			}
		}

		if(json.has("safeGuardInfo")&&!json.isNull("safeGuardInfo")){
			shopDetail.setSafeGuardInfo(json.getString("safeGuardInfo"));
		}
		if(json.has("isSafeGuard")&&!json.isNull("isSafeGuard")){
			shopDetail.setSafeguard(json.getString("isSafeGuard"));
		}
		shopDetail.setName(json.getString("name"));
		shopDetail.setAddress(json.getString("address"));
		shopDetail.setPhone(json.getString("phone"));
		shopDetail.setBusinessTime(json.getString("businessTime"));

		JSONArray service_jsons = json.getJSONArray("serviceList");
		if (service_jsons != null && service_jsons.length() > 0) {
			ArrayList<LeShopServiceEntivity> list_service = new ArrayList<LeShopServiceEntivity>();
			for (int i = 0; i < service_jsons.length(); i++) {
				JSONObject object = service_jsons.getJSONObject(i);
				LeShopServiceEntivity domain = new LeShopServiceEntivity();
				domain.setServiceImageUrl(object.getString("serviceImage"));
				domain.setServiceName(object.getString("serviceName"));

				list_service.add(domain);
			}
			shopDetail.setList_service(list_service);
		}

		shopDetail.setCommentCount(json.getString("commentCount"));
		JSONArray commentsArray = json.getJSONArray("commentList");
		// The comment list is cleared only after the earlier required keys have parsed, so an
		// earlier failure leaves the old comments in place.
		comments.clear();
		if(commentsArray!=null && commentsArray.length()>0){
			for(int i=0;i<commentsArray.length();i++){
				LeShopCommentEntity commentEntity = new LeShopCommentEntity();
				JSONObject object = commentsArray.getJSONObject(i);
				commentEntity.setContent(object.getString("content"));
				commentEntity.setStar(object.getString("star"));
				commentEntity.setUser(object.getString("user"));
				commentEntity.setMemberId(object.getString("memberId"));
				commentEntity.setDate(object.getString("date"));
				commentEntity.setMemberLevel(object.getString("memberLevel"));
				if(!object.isNull("replyState")){
					commentEntity.setReplyState(object.getString("replyState"));
				}
				if(!object.isNull("replyContent")){
					commentEntity.setReplyContent(object.getString("replyContent"));
				}
				if(!object.isNull("replyDate")){
					commentEntity.setReplyDate(object.getString("replyDate"));
				}
				comments.add(commentEntity);
			}
		}

		shopDetail.setStar(json.getString("star"));
		shopDetail.setSale(json.getString("activityDesc"));
		shopDetail.setIm_id(json.getString("uuid"));
		shopDetail.setIsCollection(json.getString("isCollection"));
		shopDetail.setLat(json.getString("lat"));
		shopDetail.setLng(json.getString("lng"));
		shopDetail.setMemberBenefit(json.getString("weilePrivInfo"));
		shopDetail.setMerchantMenuEnable(json.getString("merchantMenuEnable"));
		shopDetail.setMerchantMenuMsg(json.getString("merchantMenuMsg"));
		if(json.has("menuImage")){
			shopDetail.setMenuImage(json.getString("menuImage"));
		}

		// Stores are keyed by id and passed to each coupon constructor, so they have to be parsed
		// before the coupon lists.
		HashMap<String,Store> stores = new HashMap<String,Store>();
		if(json.has("stores")&&!json.isNull("stores")){
			JSONArray storesArray = json.getJSONArray("stores");
			if(storesArray!=null&&storesArray.length()>0){
				for(int storeIndex = 0; storeIndex < storesArray.length();storeIndex++){
					Store store = new Store(storesArray.getJSONObject(storeIndex));
					stores.put(store.getId(), store);
				}
			}
		}

		if (json.has("cashCoupons") && !json.isNull("cashCoupons")) {
			JSONArray list_cash = json.getJSONArray("cashCoupons");
			if (list_cash != null && list_cash.length() > 0) {
				ArrayList<TicketEntity> list_cashCoupons = new ArrayList<TicketEntity>();
				for (int i = 0; i < list_cash.length(); i++) {
					// Each cash coupon and coupon also gets the shop name and merchantId; cash
					// coupons pass 0 as the last constructor argument and normal coupons pass 1.
					TicketEntity domain = new TicketEntity(list_cash.getJSONObject(i), stores,0);
					domain.setName(shopDetail.getName());
					domain.setShopId(merchantId);
					list_cashCoupons.add(domain);
				}
				shopDetail.setList_cashCoupons(list_cashCoupons);
			}
		}
		
		if (json.has("coupons") && !json.isNull("coupons")) {
			JSONArray list_coupons_json = json.getJSONArray("coupons");
			if (list_coupons_json != null && list_coupons_json.length() > 0) {
				ArrayList<TicketEntity> list_coupons = new ArrayList<TicketEntity>();
				for (int i = 0; i < list_coupons_json.length(); i++) {
					TicketEntity domain = new TicketEntity(list_coupons_json.getJSONObject(i),stores,1);
					domain.setName(shopDetail.getName());
					domain.setShopId(merchantId);
					list_coupons.add(domain);
				}
				shopDetail.setList_coupons(list_coupons);
			}
		}

		// The "cards" array fills the mcards list; this parse never sets vcards.
		if(json.has("cards") && !json.isNull("cards")){
			JSONArray cardsJson = json.getJSONArray("cards");
			if(cardsJson != null && cardsJson.length() > 0){
				ArrayList<CardEntity> list_mcards = new ArrayList<CardEntity>();
				for(int i = 0; i< cardsJson.length(); i++){
					CardEntity domain = new CardEntity(cardsJson.getJSONObject(i),0);
					domain.setName(shopDetail.getName());
					domain.setShopId(merchantId);
					list_mcards.add(domain);
				}
				shopDetail.setList_mcards(list_mcards);
			}
		}
	}

	/**
	 * flag 0 posts msgDetailLoaded; the first load and pull-to-refresh both use it. Any other flag
	 * posts msgDetailRefreshed, which may also auto-collect. A successful response whose "data" is
	 * not a string, or a JSON error while parsing, posts msgDetailFailed with the response body.
	 */
	private void loadShopDetail(final String merchantId, final int flag) {

			try {

				HttpClient.send((ServiceUrl.getSellerDetailUrl()),
						ApiRequestBuilder.buildMerchantRequestNew(merchantId),
						new HttpCallbacks.ResponseCallback() {
							@Override
							public void onSuccess(String json) {

								try {
									JSONObject jsonObject = new JSONObject(json);
									// Only a string-valued "data" is treated as success. The whole
									// response object then goes through
									// JSONReadUtils.JsonEnncryptToString, and its result is parsed
									// as the detail object.
									Object object = jsonObject.get("data");
									boolean isString = object instanceof String;
									if (isString) {
										String jsonString = JSONReadUtils.JsonEnncryptToString(jsonObject);
										JSONObject resultObj = new JSONObject(jsonString);
										/*---------------------
										 * BEGIN PARSING SHOP DETAIL
										 *----------------------*/
										parseShopDetail(resultObj);
										/*------------
										 * END PARSING SHOP DETAIL
										 *------------*/
										if (flag == 0) {
											mainHandler.sendEmptyMessage(msgDetailLoaded);
										} else {
											mainHandler.sendEmptyMessage(msgDetailRefreshed);
										}

										// Caches the detail JSON under type LeShopDetail, with the
										// current date as the url and merchantId as the title, the
										// same way the 901 activity result does.
										RequestInfo requestInfo = new RequestInfo();
										requestInfo.setType(RequestType.LeShopDetail);
										requestInfo.setSubtitle(resultObj.toString());
										requestInfo.setUrl("" + DateUtil.getCurrentDate());
										requestInfo.setTitle("" + merchantId);
										CacheManager.getInstance().saveWeile(requestInfo);
									} else {
										mainHandler.obtainMessage(msgDetailFailed, json).sendToTarget();
									}
								} catch (JSONException e) {
									e.printStackTrace();
									mainHandler.obtainMessage(msgDetailFailed, json).sendToTarget();
								}
							}

							@Override
							public void onFailure(int statusCode, String errorMessage) {
								LogUitl.SystemOut("请求乐商详情返回失败" + statusCode
										+ errorMessage);
								// The status code goes into arg1 so the handler can pick the
								// no-network state for 8000.
								Message msg = new Message();
								msg.what = msgDetailFailed;
								msg.arg1 = statusCode;
								msg.obj = errorMessage;
								mainHandler.sendMessage(msg);
							}
						});
			} catch (JSONException e) {
				e.printStackTrace();
			}
	}

}
