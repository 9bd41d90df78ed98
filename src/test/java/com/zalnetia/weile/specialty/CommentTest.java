/*
 * Exercises commenting on received specialty orders and the 我的评价 screens, driving Robolectric
 * activities over the stub backend reached through shop() and backend(). Each test first builds
 * the order state straight in the backend: member, address, and an order that is paid, shipped and
 * received. It then clicks through the screens and uses waitFor until the backend data or a view
 * shows the effect. receivedCoconut and commentOnTheReceivedOrder form the common path: a received
 * one-line order of goods 1003, then the order list's left button starting CommentActivity, which
 * is built from the started intent.
 */
package com.zalnetia.weile.specialty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.AdditionalCommentsActivity;
import com.zalnetia.weile.activity.CommentActivity;
import com.zalnetia.weile.activity.MineComment;
import com.zalnetia.weile.activity.MineMyNewsComment;
import com.zalnetia.weile.activity.SpecialOrderListActivity;
import com.zalnetia.weile.activity.ToBeShipOrderDetailActivity;
import com.zalnetia.weile.cache.CacheManager;
import com.zalnetia.weile.cache.RequestType;
import com.zalnetia.weile.entity.GoodsListEntity;
import com.zalnetia.weile.view.LoadDataView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import stub.backend.Json;
import stub.backend.Reply;
import stub.backend.SpecialtyActions;

/** Commenting on received goods, an empty comment caught, the reviewed order, and my comments. */
public class CommentTest extends SpecialtyTestBase {

	@Test
	public void commentOnReceivedGoodsThenSeeItInMyComments() {
		// The order has one line, so order.lines.get(0) is both the row the comment page shows
		// first and the line whose commented flag the checks watch.
		final SpecialtyActions.Order order = receivedCoconut("13700000091", "YT3000003");
		CommentActivity comment = commentOnTheReceivedOrder();
		ListView rows = comment.findViewById(R.id.comment_list);
		// Position getHeaderViewsCount() skips the list's header views, so this builds the first
		// goods row; its etMessage is the box filled in below.
		View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);

		// an empty comment is not sent
		comment.submitButton.performClick();
		// A condition that never holds makes waitFor simply let 500 ms pass, giving a request from
		// the empty submit time to reach the backend before the flag is checked; the false result
		// is ignored.
		waitFor(() -> false, 500);
		assertFalse(order.lines.get(0).commented);

		((EditText) row.findViewById(R.id.etMessage)).setText("椰汁清甜");
		comment.submitButton.performClick();
		// The same submit that had no effect on empty text now goes through, so the only
		// difference between the two clicks is the etMessage content.
		assertTrue(waitFor(() -> order.lines.get(0).commented, 10000));
		// The comment is read from the end of goods 1003's list, the newest entry, because other
		// tests here also comment on goods 1003.
		assertEquals("椰汁清甜", shop().goods("1003").comments.get(shop().goods("1003").comments.size() - 1).content);

		// every line reviewed: the order shows as completed, and its detail offers 追加评价
		SpecialOrderListActivity reviewed = SpecialOrderListTest.openOrders();
		// The completed badge must read "1": this member's only order, now fully reviewed, is the
		// one counted.
		assertTrue(waitFor(() -> "1".equals(text(reviewed, R.id.special_completed_number)), 10000));
		ExpandableListView list = SpecialOrderListTest.allOrders(reviewed, 1);
		// The group view's tv_orderTotlePrice field holds the order's status text here.
		assertEquals("已完成", text(list.getExpandableListAdapter().getGroupView(0, true, null, list), R.id.tv_orderTotlePrice));
		View orderRow = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
		assertEquals("查看物流", text(orderRow, R.id.btn_right));
		// performItemClick takes the flat row position: getPackedPositionForChild(0, 0) packs
		// group 0, child 0, and getFlatListPosition maps that to the list's row index.
		list.performItemClick(orderRow, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
		// The detail is built from the intent the order list started, so it receives the order
		// that was clicked.
		ToBeShipOrderDetailActivity detail = Robolectric.buildActivity(ToBeShipOrderDetailActivity.class,
				nextStarted(reviewed, ToBeShipOrderDetailActivity.class)).setup().get();
		ListView goods = detail.findViewById(R.id.lv_order_detail);
		// The first goods row after the headers carries btn_additional_comment, which is VISIBLE
		// for this reviewed order, while RefundTest sees it GONE on an unshipped one.
		View addComment = goods.getAdapter().getView(goods.getHeaderViewsCount(), null, goods)
				.findViewById(R.id.btn_additional_comment);
		assertEquals(View.VISIBLE, addComment.getVisibility());
		addComment.performClick();
		// Only the start of AdditionalCommentsActivity is checked; that screen is not built.
		nextStarted(detail, AdditionalCommentsActivity.class);

		// 我的评价, opened from the personal center: 商品评价 shows the goods comment, then 商家点评 and
		// 商品评价 again, one tab checked at a time
		MineComment mine = Robolectric.buildActivity(MineComment.class).setup().get();
		ViewPager pager = mine.findViewById(R.id.viewpager);
		tapRadio(mine, R.id.mine_comment_good);
		@SuppressWarnings("unchecked")
		View goodsPage = ((List<Fragment>) field(mine, "fragments")).get(pager.getCurrentItem()).getView();
		final ListView myComments = goodsPage.findViewById(R.id.listView);
		// One row: the comment just made is this member's only goods comment.
		assertTrue(waitFor(() -> rows(myComments) == 1, 10000));
		tapRadio(mine, R.id.mine_comment_shop);
		// mine_comment_shop maps to page 0 and mine_comment_good to page 1, so going shop and then
		// goods checks both directions.
		assertEquals(0, pager.getCurrentItem());
		tapRadio(mine, R.id.mine_comment_good);
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void theFirstOfTwoGoodsRatedLeavesTheOtherToRate() {
		String memberId = registerAndLogin("13700000092", "123456");
		shop().addAddress(memberId, "钱七", "13900009999", "350000", "350100", "350102", "五一路9号");
		final SpecialtyActions.Order order = shop().placeOrder(memberId, "1003", "100301", 1);
		// addLine puts a second line, goods 1002, into the same order, so lines.get(0) is the
		// coconut (1003) and lines.get(1) is the apple.
		shop().addLine(order.orderId, "1002", "100201", 1);
		shop().markPaid(order.orderId);
		shop().ship(order.orderId, "圆通快递", "YT3000004");
		shop().markReceived(order.orderId);

		// "评价" under the order's last goods row opens the rating of both goods
		SpecialOrderListActivity orders = SpecialOrderListTest.openOrders();
		ExpandableListView list = SpecialOrderListTest.allOrders(orders, 1);
		// Child 1 is the order's second and last goods row; its btn_left is the 评价 that opens the
		// rating of the whole order.
		list.getExpandableListAdapter().getChildView(0, 1, true, null, list).findViewById(R.id.btn_left).performClick();
		final CommentActivity comment = Robolectric.buildActivity(CommentActivity.class,
				nextStarted(orders, CommentActivity.class)).setup().get();
		final ListView rows = comment.findViewById(R.id.comment_list);
		View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);

		// the coconut rated: the page stays open with the apple still to rate
		((EditText) row.findViewById(R.id.etMessage)).setText("椰汁清甜");
		comment.submitButton.performClick();
		assertTrue(waitFor(() -> order.lines.get(0).commented, 10000));
		// Waits for either ending, the page finishing or the list shrinking to one goods row, so
		// the next check fails at once if the page closed. getWrappedAdapter counts goods rows
		// without the header views.
		assertTrue(waitFor(() -> comment.isFinishing()
				|| ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount() == 1, 10000));
		assertFalse(comment.isFinishing());
		assertFalse(order.lines.get(1).commented);
		// The remaining row is the apple's line, matched by orderItemId against the first item
		// after the headers.
		assertEquals(order.lines.get(1).orderItemId,
				((GoodsListEntity) rows.getAdapter().getItem(rows.getHeaderViewsCount())).getOrderItemId());
	}

	@Test
	public void aRatingChosenOnARowStaysWhenTheRowIsDrawnAgain() {
		final SpecialtyActions.Order order = receivedCoconut(newPhone("137"), "YT3000005");
		CommentActivity comment = commentOnTheReceivedOrder();
		ListView rows = comment.findViewById(R.id.comment_list);
		View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
		// bad_review is the choice whose stored star must come out as 1 at the end.
		row.findViewById(R.id.bad_review).performClick();
		((EditText) row.findViewById(R.id.etMessage)).setText("不够新鲜");
		// the list draws the row again (a scroll or a layout pass)
		rows.getAdapter().getView(rows.getHeaderViewsCount(), row, rows);

		// The row was just drawn again with itself as convertView. The chosen rating and typed
		// text must survive that rebinding for this submit to carry them.
		comment.submitButton.performClick();
		assertTrue(waitFor(() -> order.lines.get(0).commented, 10000));
		List<SpecialtyActions.Comment> comments = shop().goods("1003").comments;
		assertEquals("不够新鲜", comments.get(comments.size() - 1).content);
		assertEquals(1, comments.get(comments.size() - 1).star);
	}

	@Test
	public void theFreshFirstPageOfNewsCommentsReplacesTheCachedOne() {
		registerAndLogin(newPhone("137"), "123456");
		// the first page as shown last time, kept in the cache; the server now holds no news comments
		assertTrue(CacheManager.getInstance().saveWithKey(RequestType.UserNewsComment,
				"{\"commmentInfo\":[{\"id\":\"1\",\"title\":\"福州鱼丸\",\"content\":\"好吃\"}]}"));

		// The cache holds one row, but the backend has none for this new member. rows(list)
		// reaching 0 therefore shows that the fresh page replaced the cached one instead of adding
		// to it.
		MineMyNewsComment comments = open(MineMyNewsComment.class);
		final ListView list = comments.findViewById(R.id.listView_news);
		assertTrue(waitFor(() -> rows(list) == 0, 10000));
	}

	@Test
	public void aNewsCommentReplyWithoutTheListEndsTheLoading() {
		registerAndLogin(newPhone("137"), "123456");
		// The reply is an empty data object with no list in it; the test passes only if the
		// loading view is hidden anyway.
		backend().register("requestMyNewsCommentList", r -> Reply.data(Json.object()));
		try {
			MineMyNewsComment comments = open(MineMyNewsComment.class);
			final LoadDataView loading = comments.findViewById(R.id.loadDataView);
			assertTrue(waitFor(() -> !loading.isShow(), 10000));
		} finally {
			// Puts shop() back as the handler inside finally, so later requests get the normal
			// replies even when the wait failed.
			backend().register("requestMyNewsCommentList", shop());
		}
	}

	/** A new member's order of one coconut, paid, shipped under the waybill and received. */
	private SpecialtyActions.Order receivedCoconut(String phone, String waybill) {
		String memberId = registerAndLogin(phone, "123456");
		shop().addAddress(memberId, "郑十", "13900008888", "350000", "350100", "350102", "台江路7号");
		// Goods 1003, 100301, with a count of one; the calls after it move the order through paid
		// and shipped under the given waybill to received.
		SpecialtyActions.Order order = shop().placeOrder(memberId, "1003", "100301", 1);
		shop().markPaid(order.orderId);
		shop().ship(order.orderId, "圆通快递", waybill);
		shop().markReceived(order.orderId);
		return order;
	}

	/** "评价" on the received order of the order list opens its comment page. */
	private static CommentActivity commentOnTheReceivedOrder() {
		SpecialOrderListActivity orders = SpecialOrderListTest.openOrders();
		ExpandableListView list = SpecialOrderListTest.allOrders(orders, 1);
		SpecialOrderListTest.tapOrderButton(list, 0, R.id.btn_left, false);
		return Robolectric.buildActivity(CommentActivity.class,
				nextStarted(orders, CommentActivity.class)).setup().get();
	}
}
