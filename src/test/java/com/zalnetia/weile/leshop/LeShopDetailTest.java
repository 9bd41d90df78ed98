/*
 * Robolectric tests of a shop's detail page and the pages it leads to: the gallery, comments, card
 * offers, collecting, commission tasks, shake games, sharing, joined brands, usable shops and
 * service centres. Most open LeShopDetailActivity through openFromTab and compare what it shows
 * with the LeShopActions backend record that shopNamed finds by name. Tests often change backend
 * state directly, by binding review sources, adding games or sending comments, and then poll with
 * waitFor or await for up to 10 seconds until the page or the backend shows the effect. Several
 * read private activity fields by name and pick list rows by their text, so renaming those fields
 * or changing those texts breaks them.
 */
package com.zalnetia.weile.leshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.CardPack_TicketDetail;
import com.zalnetia.weile.activity.CardPack_UseShop;
import com.zalnetia.weile.activity.CardPack_pay;
import com.zalnetia.weile.activity.LeShopActivity;
import com.zalnetia.weile.activity.LeShopCommentActivity;
import com.zalnetia.weile.activity.LeShopDetailActivity;
import com.zalnetia.weile.activity.LeShopIWantCommentActivity;
import com.zalnetia.weile.activity.ShakeActivity;
import com.zalnetia.weile.activity.allpeoplemarketing.ActiveDetail;
import com.zalnetia.weile.activity.leshop.LeShopTabBaseActivity;
import com.zalnetia.weile.activity.leshop.LeshopDetialPicsActivity;
import com.zalnetia.weile.activity.leshop.LeshopJoinShopsActivity;
import com.zalnetia.weile.activity.specialty.CollectFragment;
import com.zalnetia.weile.activity.specialty.NewMyCollect;
import com.zalnetia.weile.adapter.leshop.LeShopItemAdapter;
import com.zalnetia.weile.entity.leshop.gson.CardOrTicketGsonEntity;
import com.zalnetia.weile.entity.MarketGameEntity;
import com.zalnetia.weile.im.CachePaths;
import com.zalnetia.weile.utils.PageTool;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stub.backend.FundsActions;
import stub.backend.HomeActions;
import stub.backend.LeShopActions;
import stub.backend.Store;

/**
 * A shop's detail page, opened from its row in the LeShop tab: its information, gallery and
 * comments, collecting it (signed-in members), and the chain ("joined") shops.
 */
public class LeShopDetailTest extends LeShopTestBase {

	/**
	 * The shop most tests open; shopNamed turns it into its backend record, and LeShopMapTest
	 * reuses it.
	 */
	static final String BUFFET = "巴贝拉自助餐厅";

	@Test
	public void detailShowsTheShopItsGalleryAndAllItsComments() {
		// The address is checked right after opening without any wait, so openFromTab must return
		// with the shop's details already on screen.
		LeShopDetailActivity detail = openFromTab(BUFFET);
		LeShopActions.Shop shop = shopNamed(BUFFET);
		assertTrue(texts(detail.getWindow().getDecorView()).contains(shop.address));
		awaitServedPicture((ImageView) detail.findViewById(R.id.iv_icon_head), R.drawable.color_alpla_0);

		// Tapping the header image opens the gallery, which is handed a list of 2 image entries
		// for this shop.
		detail.findViewById(R.id.iv_icon_head).performClick();
		LeshopDetialPicsActivity pics = next(detail, LeshopDetialPicsActivity.class);
		assertEquals(2, pics.getIntent().getStringArrayListExtra("images").size());

		// The comments part switches to the hotpot shop, and its expected count is taken from that
		// shop's own backend record.
		shop = shopNamed("小肥羊火锅(五一店)");
		detail = openFromTab(shop.name);
		detail.findViewById(R.id.rl_more_comment).performClick();
		LeShopCommentActivity comments = next(detail, LeShopCommentActivity.class);
		final ListAdapter adapter = comments.getAdapter();
		final int count = shop.comments.size();
		assertTrue("comments shown", waitFor(new Condition() {
			@Override
			public boolean holds() {
				return adapter.getCount() == count;
			}
		}, 10000));
		// rowTexts reads the inner refreshable ListView, not the pull-to-refresh wrapper around
		// it.
		ListView list = ((PullToRefreshListView) comments.findViewById(R.id.lv_comment)).getRefreshableView();
		assertTrue(anyContains(rowTexts(list), "羊肉很新鲜"));
	}

	@Test
	public void aCommentReloadThatFailsEndsTheRefresh() {
		LeShopActions.Shop shop = shopNamed("小肥羊火锅(五一店)");
		// Opened directly with only the merchantId extra, without going through the tab.
		final LeShopCommentActivity comments = open(new android.content.Intent(app(), LeShopCommentActivity.class)
				.putExtra("merchantId", shop.merchantId));
		final int count = shop.comments.size();
		await("comments shown", () -> comments.getAdapter().getCount() == count, 10000);
		settle(1000); // the list's own look for a next page comes back empty
		final PullToRefreshListView pull = (PullToRefreshListView) comments.findViewById(R.id.lv_comment);
		com.zalnetia.weile.net.ServiceUrl.setServerUrl("http://127.0.0.1:1", "WeiLe"); // nothing listens there
		// setRefreshing(false) starts a refresh without the scroll animation; its request fails
		// against the unreachable server, and the list must still leave the refreshing state
		// within 10 seconds.
		pull.setRefreshing(false);
		await("the refresh ended", () -> !pull.isRefreshing(), 10000);
	}

	@Test
	public void theShopsOffersAreTheCardPacksAndOpenTheirDetail() {
		registerAndLogin("13700001011", "abc123");
		LeShopTabBaseActivity tab = open(LeShopTabBaseActivity.class);
		// Waits until all Fuzhou shops are listed, so the buffet's index among the adapter's names
		// is valid for getView.
		LeShopItemAdapter shops = LeShopBrowseTest.shopAdapter(tab);
		LeShopBrowseTest.waitForCount(shops, fuzhouShops().size());
		View row = shops.getView(LeShopBrowseTest.names(shops.getItems()).indexOf(BUFFET), null,
				LeShopBrowseTest.shopList(tab));
		assertTrue(texts(row).toString(), texts(row).contains("免费饮品券"));
		// The offer text can sit in a nested view; walking up the parents until one is tagged with
		// a CardOrTicketGsonEntity finds the view that takes the click.
		View offer = first(row, TextView.class, "50元代金券");
		while (!(offer.getTag() instanceof CardOrTicketGsonEntity)) {
			offer = (View) offer.getParent();
		}
		offer.performClick();
		// The ticket page is started from the tab's context, not from the row, so next is read on
		// the tab.
		CardPack_TicketDetail ticket = next(tab, CardPack_TicketDetail.class);
		assertTrue(waitFor(() -> anyContains(texts(ticket.getWindow().getDecorView()), "50元代金券"), 10000));
		// A failed coupon load shows a toast with this text; its absence confirms the ticket
		// really loaded.
		assertFalse(String.valueOf(lastToast()).contains("加载优惠券信息失败"));
		ticket.findViewById(R.id.btn_buy).performClick();
		// Buying must lead on to the pay page; afterwards the detail page must list the free-drink
		// offer as well.
		next(ticket, CardPack_pay.class);

		LeShopDetailActivity detail = openFromTab(BUFFET);
		assertTrue(waitFor(() -> anyContains(texts(detail.getWindow().getDecorView()), "免费饮品券"), 10000));
	}

	@Test
	public void aSignedInMemberCollectsAndUncollectsTheShop() {
		final String memberId = registerAndLogin("13700001001", "abc123");
		LeShopDetailActivity detail = openFromTab(BUFFET);
		final String merchantId = shopNamed(BUFFET).merchantId;
		// The new member starts with the shop uncollected, so each toggle below is a real change
		// in the backend.
		assertFalse(leshop().isCollected(memberId, merchantId));
		detail.findViewById(R.id.btn_special_collect).performClick();
		assertTrue("collected", waitFor(new Condition() {
			@Override
			public boolean holds() {
				return leshop().isCollected(memberId, merchantId);
			}
		}, 10000));
		// among the collected shops (Mine tab, 我的收藏), whose row opens it
		NewMyCollect collect = open(NewMyCollect.class);
		ListView shops = null;
		// NewMyCollect holds several CollectFragment pages; the one whose private type field is 4
		// is taken as the shop list, and if none matches, shops stays null.
		for (Fragment page : collect.getSupportFragmentManager().getFragments()) {
			if (page instanceof CollectFragment && (Integer) field(page, "type") == 4) {
				shops = ((PullToRefreshListView) page.getView().findViewById(R.id.collect_list)).getRefreshableView();
			}
		}
		final ListView collected = shops;
		assertTrue("listed", waitFor(() -> anyContains(rowTexts(collected), BUFFET), 10000));
		// Position 1, clicked with a null view, skips the list's header row to reach the first
		// shop; the click must start a page carrying that shop's merchantId.
		collected.performItemClick(null, 1, 1);
		assertEquals(merchantId, nextIntent(collect).getStringExtra("merchantId"));
		// The detail activity opened earlier is still usable, and its same button removes the
		// collection again.
		idle();
		detail.findViewById(R.id.btn_special_collect).performClick();
		assertTrue("uncollected", waitFor(new Condition() {
			@Override
			public boolean holds() {
				return !leshop().isCollected(memberId, merchantId);
			}
		}, 10000));
	}

	@Test
	public void earningCommissionOpensTheTaskTheShopRuns() {
		registerAndLogin(newPhone("137"), PASSWORD);
		// taskOf finds the marketing task the backend runs for the buffet; its id and coupon name
		// are what the activity page must show.
		FundsActions.Marketing task = FundsActions.of(backend()).taskOf(shopNamed(BUFFET).merchantId);
		LeShopDetailActivity detail = openFromTab(BUFFET);
		View commission = detail.findViewById(R.id.ll_commission);
		assertTrue(commission.isShown());
		commission.performClick();
		ActiveDetail page = next(detail, ActiveDetail.class);
		assertEquals(String.valueOf(task.marketingId), page.getIntent().getStringExtra("marketingId"));
		// The card name shown is the shop's name, while the tag line must be the task's coupon
		// name.
		await("the task shown", () -> BUFFET.equals(text(page, R.id.tv_cardname)), 10000);
		assertEquals(task.couponName, text(page, R.id.tv_cardtag));
		// a shop running no task has none to open
		assertFalse(openFromTab("小肥羊火锅(五一店)").findViewById(R.id.ll_commission).isShown());
	}

	/** A card's usable shops (CardPack_UseShop, as the card and ticket details open it): a shop's phone icon dials its number. */
	@Test
	public void aUsableShopsPhoneIconDialsItsNumber() {
		// A Store entity built in the test goes in as the serialized shop list, so the page makes
		// no backend call for it.
		com.zalnetia.weile.entity.Store store = new com.zalnetia.weile.entity.Store();
		store.setName(BUFFET);
		store.setPhone("059187654321");
		java.util.ArrayList<com.zalnetia.weile.entity.Store> stores = new java.util.ArrayList<com.zalnetia.weile.entity.Store>();
		stores.add(store);
		CardPack_UseShop shops = open(new android.content.Intent(app(), CardPack_UseShop.class).putExtra("shop", stores));
		ListView list = (ListView) shops.findViewById(R.id.list);
		// The row is built straight from the adapter; its phone icon must start ACTION_DIAL with a
		// tel URI holding the stored number unchanged.
		list.getAdapter().getView(0, null, list).findViewById(R.id.phone_img).performClick();
		android.content.Intent dial = nextIntent(shops);
		assertEquals(android.content.Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:059187654321", dial.getDataString());
	}

	/** A usable shop with no name, address or distance leaves them blank on a row that showed another shop. */
	@Test
	public void aUsableShopWithoutDetailsShowsNoneOfTheShopBefore() {
		com.zalnetia.weile.entity.Store known = new com.zalnetia.weile.entity.Store();
		known.setName(BUFFET);
		known.setAddress("五一中路1号");
		known.setDistance("1534");
		java.util.ArrayList<com.zalnetia.weile.entity.Store> stores = new java.util.ArrayList<com.zalnetia.weile.entity.Store>();
		stores.add(known);
		// The second store has every field unset.
		stores.add(new com.zalnetia.weile.entity.Store());
		CardPack_UseShop shops = open(new android.content.Intent(app(), CardPack_UseShop.class).putExtra("shop", stores));
		ListView list = (ListView) shops.findViewById(R.id.list);
		// Row 0 is built first and passed as the convertView for row 1, so the reused row must
		// clear the buffet's name, address and distance; joining the three texts checks that all
		// three are empty.
		View row = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
		assertEquals("", text(row, R.id.tv_shopname) + text(row, R.id.tv_address) + text(row, R.id.tv_distance));
	}

	@Test
	public void theShopsShakeGameOpensTheShakeScreen() {
		registerAndLogin("13700001002", "abc123");
		// The test later expects 78 back as the marketing id and 2 as the game limit; the other
		// arguments are passed as given.
		HomeActions.of(store()).addMarketingGame(78, shopNamed(BUFFET).merchantId, 1, 2, "C78", "自助餐8折券");
		final LeShopDetailActivity detail = openFromTab(BUFFET);
		// The icon's tag is used as the sign that the game has loaded before the icon is clicked.
		assertTrue("game loaded", waitFor(() -> detail.findViewById(R.id.iv_shake).getTag() != null, 10000));
		detail.findViewById(R.id.iv_shake).performClick();
		android.content.Intent shake = nextIntent(detail);
		assertEquals(ShakeActivity.class.getName(), shake.getComponent().getClassName());
		MarketGameEntity game = (MarketGameEntity) shake.getSerializableExtra("marketGameEntity");
		assertEquals(78, (int) game.getMerchantMarketingId());
		assertEquals(2, game.getGameNumLimit());
	}

	@Test
	public void sharingTheShopWithItsShareAdEarnsTheAdsShareReward() {
		final Store.User member = store().userById(registerAndLogin(newPhone("137"), PASSWORD));
		// the coin sound played with the reward (as HomeTestBase sets it)
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CachePaths.baseCacheDir() + "/coin.mp3"),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		LeShopDetailActivity detail = openFromTab("小肥羊火锅(五一店)");
		seen(detail.findViewById(R.id.iv_pic_share)).performClick();
		shareTo(detail, "微信好友");
		// The share reward shows in a popup, so the latest popup window must be showing and
		// contain the +0.3 earnings text.
		await("share rewarded", () -> {
			android.widget.PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
			return popup != null && popup.isShowing() && anyContains(texts(popup.getContentView()), "收益 +0.3");
		}, 10000);
		// The reward must also reach the member's balance, compared with 0.3 within 0.001.
		assertEquals(0.3, LeShopActions.balance(member), 0.001);
	}

	@Test
	public void joinedShopsOpenTheirBranchesInTheCity() {
		LeShopTabBaseActivity tab = open(LeShopTabBaseActivity.class);
		// PageTool starts the joined-shops page from the tab, and next reads that started
		// activity.
		PageTool.gotoJoinShopPage(tab);
		LeshopJoinShopsActivity joined = next(tab, LeshopJoinShopsActivity.class);
		final ListView list = (ListView) joined.findViewById(R.id.lv_shops);
		assertTrue("brands shown", waitFor(new Condition() {
			@Override
			public boolean holds() {
				return list.getAdapter() != null && list.getAdapter().getCount() == 2;
			}
		}, 10000));
		// The brand row is found by its text; its click opens a LeShopActivity listing the brand's
		// branches in the city, in this order.
		int index = LeShopBrowseTest.position(list, "小肥羊");
		list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
		LeShopActivity branches = next(joined, LeShopActivity.class);
		LeShopItemAdapter shops = (LeShopItemAdapter) LeShopBrowseTest.adapterOf(
				(PullToRefreshListView) branches.findViewById(R.id.lv_leShopList));
		LeShopBrowseTest.waitForNames(shops, "小肥羊火锅(五一店)", "小肥羊火锅(仓山店)");
	}

	@Test
	public void aCommentWrittenAfterAVisitShowsOnTheShop() {
		registerAndLogin("13700005005", "abc123");
		final LeShopActions.Shop shop = shopNamed(BUFFET);
		// a ticket used at the shop: the source of the comment
		leshop().bindReviewSource("T5005", shop.merchantId);
		// The count is taken before writing, so the new comment's index in the list is known: it
		// is appended at position before.
		final int before = shop.comments.size();
		android.content.Intent intent = new android.content.Intent(app(), LeShopIWantCommentActivity.class);
		intent.putExtra("sourceId", "T5005");
		intent.putExtra("cardType", 1);
		intent.putExtra("useMerchantName", shop.name);
		LeShopIWantCommentActivity write = open(intent);

		// no text: caught on the page
		((android.widget.RatingBar) write.findViewById(R.id.rb_comment_level)).setRating(4);
		// With a rating but no text, the page refuses the comment itself: the toast appears and
		// the backend count stays unchanged.
		write.findViewById(R.id.btn_submit).performClick();
		assertEquals("请输入评价内容", lastToast());
		assertEquals(before, shop.comments.size());

		((android.widget.EditText) write.findViewById(R.id.et_comment_content)).setText("自助品种很多");
		write.findViewById(R.id.btn_submit).performClick();
		assertTrue("comment kept", waitFor(new Condition() {
			@Override
			public boolean holds() {
				return shop.comments.size() == before + 1;
			}
		}, 10000));
		// The level kept is the 4 set on the rating bar before the first submit.
		assertEquals(4, shop.comments.get(before).level);

		LeShopDetailActivity detail = openFromTab(BUFFET);
		// Reopening the detail page must show the new comment's text.
		assertTrue(texts(detail.getWindow().getDecorView()).contains("自助品种很多"));
	}

	@Test
	public void commentsComingToAShopWithNoneAreOfferedOnRefresh() {
		registerAndLogin(newPhone("137"), PASSWORD);
		LeShopActions.Shop uncommented = null;
		// Takes the first shop of city 53 that has no comments; if none exists, shop stays null
		// and opening it fails.
		for (LeShopActions.Shop s : leshop().shops()) {
			if (uncommented == null && "53".equals(s.cityId) && s.comments.isEmpty()) {
				uncommented = s;
			}
		}
		final LeShopActions.Shop shop = uncommented;
		final LeShopDetailActivity detail = openFromTab(shop.name);
		assertTrue(texts(detail.findViewById(R.id.rl_more_comment)).contains("暂无评论"));
		// four visits commented on meanwhile
		for (int i = 0; i < 4; i++) {
			// Each source is bound to the shop before addMerchantCardReview sends a comment for
			// it; the main-looper handler receives the answers, which the test does not read.
			leshop().bindReviewSource("T600" + i, shop.merchantId);
			com.zalnetia.weile.utils.CardPackRequestUtil.addMerchantCardReview("T600" + i, "第" + (i + 1) + "次来",
					1, 5, new android.os.Handler(android.os.Looper.getMainLooper()));
		}
		await("comments kept", () -> shop.comments.size() == 4, 10000);
		((com.handmark.pulltorefresh.library.PullToRefreshBase<?>) detail.findViewById(R.id.scroll_all)).setRefreshing(false);
		// The open page is not told about the new comments; the refresh started just before must
		// turn the no-comments label into the more-comments link, and the comment page must then
		// get 4 as a long commentCount.
		await("more comments offered", () -> texts(detail.findViewById(R.id.rl_more_comment)).contains("查看更多评论"), 10000);
		detail.findViewById(R.id.rl_more_comment).performClick();
		assertEquals(4L, next(detail, LeShopCommentActivity.class).getIntent().getLongExtra("commentCount", 0));
	}

	@Test
	public void theServiceCentresOfTheCityOpenTheirShop() {
		// the Mine tab's "service centre" row: the city's delivering shops, then "other regions"
		com.zalnetia.weile.activity.ServeActivity serve = tap(open(com.zalnetia.weile.activity.MineMainActivity.class),
				R.id.rl_serve, com.zalnetia.weile.activity.ServeActivity.class);
		// The expected rows are every delivering shop of city 53 in backend order, followed by the
		// other-regions entry; first keeps the first such shop, which row 0 must open.
		final java.util.List<String> expected = new java.util.ArrayList<String>();
		LeShopActions.Shop first = null;
		for (LeShopActions.Shop s : leshop().shops()) {
			if ("53".equals(s.cityId) && s.delivers()) {
				expected.add(s.name);
				first = first == null ? s : first;
			}
		}
		expected.add("查看其他地区");
		final ListView list = (ListView) serve.findViewById(R.id.listview);
		assertTrue("service centres shown", waitFor(new Condition() {
			@Override
			public boolean holds() {
				return rowTexts(list).equals(expected);
			}
		}, 10000));
		list.getAdapter().getView(0, null, list).findViewById(R.id.tv).performClick();
		LeShopDetailActivity detail = next(serve, LeShopDetailActivity.class);
		assertEquals(first.merchantId, detail.getIntent().getStringExtra("merchantId"));
	}

	/**
	 * Linear search over the backend shops by exact name; the first match wins, and a missing name
	 * throws an AssertionError naming it.
	 */
	static LeShopActions.Shop shopNamed(String name) {
		for (LeShopActions.Shop s : leshop().shops()) {
			if (s.name.equals(name)) {
				return s;
			}
		}
		throw new AssertionError(name);
	}
}
