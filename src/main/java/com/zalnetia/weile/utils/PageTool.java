/*
 * Central place for opening the app's screens. Each goto method builds an explicit Intent carrying
 * the extras the target screen reads, then hands it to start, which adds FLAG_ACTIVITY_NEW_TASK
 * when the context is not an Activity. onActivityClick maps a clicked banner's link type to a shop
 * page, a chain page or a web page. isFastDoubleClick keeps one timestamp for the whole process to
 * filter out repeated taps.
 */
package com.zalnetia.weile.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zalnetia.weile.activity.DatyForLotteryActivity;
import com.zalnetia.weile.activity.DeliveryShopListActivity;
import com.zalnetia.weile.activity.LeShopActivity;
import com.zalnetia.weile.activity.LeShopDetailActivity;
import com.zalnetia.weile.activity.MainTabActivity;
import com.zalnetia.weile.activity.ModifyPasswordActivity;
import com.zalnetia.weile.activity.PinnedSectionListActivity;
import com.zalnetia.weile.activity.SpecialHompPagerActivity;
import com.zalnetia.weile.activity.leshop.LeShopAllCategorysActivity;
import com.zalnetia.weile.activity.leshop.LeShopChainDetailActivity;
import com.zalnetia.weile.activity.leshop.LeshopJoinShopsActivity;
import com.zalnetia.weile.activity.user.UserInviterBindActivity;
import com.zalnetia.weile.activity.user.UserPhoneBindActivity;
import com.zalnetia.weile.base.BaseWebViewActivity;
import com.zalnetia.weile.entity.gson.HomeActivityGsonEntity;
import com.zalnetia.weile.entity.leshop.LeShopSearchEntity;
import com.zalnetia.weile.entity.leshop.gson.LeShopJoinShopGsonEntity;
import com.zalnetia.weile.entity.leshop.gson.LeShopTypeGsonEntity;

/**
 * 页面跳转。
 * 活动位、广告的跳转类型（linkType）：1 乐店详情（目标 id 为商家 id），3 连锁店详情（目标 id 为连锁 id），
 * 其他类型在目标 id 是网址时打开网页。
 */
public class PageTool {

	/**
	 * Compared with equals against the entity's linkType string, so the server's text must be
	 * exactly "1" or "3"; any other value falls through to the URL check.
	 */
	public static final String LINK_SHOP = "1";
	public static final String LINK_CHAIN = "3";

	/** 消息盒子页（按类名打开：页面类尚不在源码树中） */
	static final String MESSAGE_BOX_ACTIVITY = "com.zalnetia.weile.activity.MessageBox";

	/** 两次点击的最小间隔（毫秒） */
	private static final long DOUBLE_CLICK_INTERVAL = 800;
	/**
	 * One static value shared by all callers, so a tap on one screen counts against a tap on
	 * another within 800 ms; access goes through the synchronized method.
	 */
	private static long lastClickTime;

	/**
	 * startActivity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK throws. Activity
	 * contexts skip the flag and keep the normal back stack.
	 */
	private static void start(Context context, Intent intent) {
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** 距上次调用不到 800 毫秒时为 true */
	public static synchronized boolean isFastDoubleClick() {
		// Example: the first call returns false, because lastClickTime starts at 0. Calls at 1000
		// and 1500 ms then give false and true, and a third at 2400 ms gives false since 900 ≥
		// 800. The timestamp is updated even when true is returned, so taps every 500 ms stay
		// blocked.
		long now = System.currentTimeMillis();
		boolean fast = now - lastClickTime < DOUBLE_CLICK_INTERVAL;
		lastClickTime = now;
		return fast;
	}

	// ---------------- 主页 ----------------

	/** 打开主页并切到 tab（"tab_main"、"tab_shop"、"tab_cardpack"、"tab_more"） */
	public static void gotoMainTabPage(Context context, String tab) {
		Intent intent = new Intent(context, MainTabActivity.class);
		// setFlags replaces any earlier flags, leaving only CLEAR_TOP, and start may then add
		// NEW_TASK. Activities stacked above an existing MainTabActivity in the task are finished.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (tab != null) {
			// A null tab adds no extra, so MainTabActivity chooses the tab itself.
			intent.putExtra("tab", tab);
		}
		start(context, intent);
	}

	/** clearTop 为 true 时关掉主页之上的页面；tab 可为 null */
	public static void gotoMainTabPage(Context context, boolean clearTop, String tab) {
		Intent intent = new Intent(context, MainTabActivity.class);
		// When clearTop is false no flag is set here, so the launch follows the activity's
		// declared launch mode.
		if (clearTop) {
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		if (tab != null) {
			intent.putExtra("tab", tab);
		}
		start(context, intent);
	}

	/** 回到首页 */
	public static void gotoMainPage(Context context) {
		gotoMainTabPage(context, "tab_main");
	}

	/** 城市选择页 */
	public static void gotoCitySelectPage(Context context) {
		start(context, new Intent(context, PinnedSectionListActivity.class));
	}

	public static void gotoMessagePage(Context context) {
		// The page is opened by class-name string, so a name that does not resolve makes
		// startActivity throw ActivityNotFoundException at run time, not at compile time.
		start(context, new Intent().setClassName(context, MESSAGE_BOX_ACTIVITY));
	}

	// ---------------- 乐店 ----------------

	public static void gotoLeShopDetialPage(Context context, String merchantId) {
		// fromBrowser defaults to false.
		gotoLeShopDetialPage(context, merchantId, false);
	}

	/** fromBrowser 为 true 表示从网页链接进入 */
	public static void gotoLeShopDetialPage(Context context, String merchantId, boolean fromBrowser) {
		Intent intent = new Intent(context, LeShopDetailActivity.class);
		intent.putExtra("merchantId", merchantId);
		intent.putExtra("fromBrowser", fromBrowser);
		start(context, intent);
	}

	public static void gotoLeShopChainDetialPage(Context context, String chainMerchantId) {
		Intent intent = new Intent(context, LeShopChainDetailActivity.class);
		intent.putExtra("chainMerchantId", chainMerchantId);
		start(context, intent);
	}

	/** 全部乐店 */
	public static void gotoLeShopListPage(Context context) {
		start(context, new Intent(context, LeShopActivity.class));
	}

	/** 按关键字搜索乐店 */
	public static void gotoLeShopListPage(Context context, String keyword) {
		// The keyword is wrapped in a LeShopSearchEntity, so keyword searches and entity searches
		// deliver the same "leshop_search" extra.
		LeShopSearchEntity search = new LeShopSearchEntity();
		search.setSearch(keyword);
		gotoLeShopListPage(context, search);
	}

	public static void gotoLeShopListPage(Context context, LeShopSearchEntity search) {
		Intent intent = new Intent(context, LeShopActivity.class);
		// putExtra with an object compiles only against its Serializable or Parcelable overloads;
		// the same holds for the type and join-shop extras below.
		intent.putExtra("leshop_search", search);
		start(context, intent);
	}

	public static void gotoLeShopListPage(Context context, LeShopTypeGsonEntity type) {
		Intent intent = new Intent(context, LeShopActivity.class);
		// Each list entry point sets exactly one extra under its own key ("leshop_search",
		// "leshop_type" or "leshop_join_shop").
		intent.putExtra("leshop_type", type);
		start(context, intent);
	}

	/** 某个连锁的门店 */
	public static void gotoLeShopListPage(Context context, LeShopJoinShopGsonEntity joinShop) {
		Intent intent = new Intent(context, LeShopActivity.class);
		intent.putExtra("leshop_join_shop", joinShop);
		start(context, intent);
	}

	/** "逛逛乐店"：全部乐店 */
	public static void gotoEnterShop(Context context) {
		gotoLeShopListPage(context);
	}

	public static void gotoDisplayAllTypes(Context context) {
		start(context, new Intent(context, LeShopAllCategorysActivity.class));
	}

	public static void gotoJoinShopPage(Context context) {
		start(context, new Intent(context, LeshopJoinShopsActivity.class));
	}

	public static void gotoDeleveryShopListPage(Context context) {
		start(context, new Intent(context, DeliveryShopListActivity.class));
	}

	/** 特产首页 */
	public static void gotoSpecialPage(Context context) {
		start(context, new Intent(context, SpecialHompPagerActivity.class));
	}

	// ---------------- 网页与活动 ----------------

	public static void gotoWebViewPage(Context context, String title, String url) {
		Intent intent = new Intent(context, BaseWebViewActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		start(context, intent);
	}

	/** 活动位、广告点击：按 linkType 打开对应页面 */
	public static void onActivityClick(Context context, HomeActivityGsonEntity entity) {
		// A banner with no link target, or with an empty target id, does nothing.
		if (entity == null || entity.getLinkTarget() == null) {
			return;
		}
		String id = entity.getLinkTarget().getId();
		if (TextUtils.isEmpty(id)) {
			return;
		}
		if (LINK_SHOP.equals(entity.getLinkType())) {
			gotoLeShopDetialPage(context, id);
		} else if (LINK_CHAIN.equals(entity.getLinkType())) {
			gotoLeShopChainDetialPage(context, id);
		} else if (id.startsWith("http://") || id.startsWith("https://")) {
			// The banner's own title wins; when it is empty, the link target's name is used
			// instead.
			String title = !TextUtils.isEmpty(entity.getHaTitle()) ? entity.getHaTitle() : entity.getLinkTarget().getName();
			gotoWebViewPage(context, title, id);
		}
	}

	// ---------------- 账号 ----------------

	/** fromLogin 为 true 时（登录流程中）页面显示"跳过" */
	public static void gotoPhoneBindPage(Context context, boolean fromLogin) {
		Intent intent = new Intent(context, UserPhoneBindActivity.class);
		// fromLogin is stored as the int 1 or 0 under "enterFrom".
		intent.putExtra("enterFrom", fromLogin ? 1 : 0);
		start(context, intent);
	}

	/** 从非页面环境（广播等）打开手机绑定页 */
	public static void gotoPhoneBindPageFromBackground(Context context, boolean fromLogin) {
		Intent intent = new Intent(context, UserPhoneBindActivity.class);
		intent.putExtra("enterFrom", fromLogin ? 1 : 0);
		// Unlike start, NEW_TASK is added even for an Activity context, so this also works from a
		// receiver or service.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void gotoUserInviterBindPage(Context context, boolean fromLogin) {
		Intent intent = new Intent(context, UserInviterBindActivity.class);
		intent.putExtra("enterFrom", fromLogin ? 1 : 0);
		start(context, intent);
	}

	public static void gotoInviterBindPageFromBackground(Context context, boolean fromLogin) {
		Intent intent = new Intent(context, UserInviterBindActivity.class);
		intent.putExtra("enterFrom", fromLogin ? 1 : 0);
		// Same rule as the phone-bind variant: NEW_TASK is always added and start is bypassed.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void gotoModifyPasswordPage(Context context) {
		start(context, new Intent(context, ModifyPasswordActivity.class));
	}

	/** 绑定邀请人后的抽奖页 */
	public static void gotoLuckPricePage(Context context) {
		start(context, new Intent(context, DatyForLotteryActivity.class));
	}
}
