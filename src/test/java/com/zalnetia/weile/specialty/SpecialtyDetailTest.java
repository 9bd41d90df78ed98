/*
 * Opens goods 1001 through openDetail and walks its detail screen. It checks the name and the two
 * parameter rows, toggles collect on and off against the member's collectedGoods, opens the
 * graphic detail and comments screens from intents captured by nextStarted, checks that 立即购买 hands
 * the goods over in a SellersList extra, and opens the share panel twice. The second test builds
 * SpecialtyBuyActivity from the detail screen's detailEntity field. It checks the first row's
 * price and that the seller in the group header opens the chat with that seller's uuid.
 */
package com.zalnetia.weile.specialty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.IMChatActivity;
import com.zalnetia.weile.activity.OrderPayment;
import com.zalnetia.weile.activity.ShopGoodsCommentActivity;
import com.zalnetia.weile.activity.SpecialGraphicDetailActivity;
import com.zalnetia.weile.activity.SpecialtyBuyActivity;
import com.zalnetia.weile.activity.SpecialtyInformationActivity;
import com.zalnetia.weile.entity.SellersList;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A goods item's detail: pictures, parameters, graphic detail, comments, collect. */
public class SpecialtyDetailTest extends SpecialtyTestBase {

	@Test
	public void detailShowsTheGoodsAndCollectsIt() {
		final String memberId = registerAndLogin("13700000011", "123456");
		SpecialtyInformationActivity detail = openDetail("1001");
		assertEquals("福建安溪铁观音", text(detail, R.id.tv_goods_name));
		ListView params = detail.findViewById(R.id.lv_goods_parameter);
		assertEquals(2, params.getAdapter().getCount());

		detail.findViewById(R.id.btn_special_collect).performClick();
		assertTrue(waitFor(() -> shop().member(memberId).collectedGoods.containsKey("1001"), 10000));
		// a second tap takes it back
		assertTrue(waitFor(() -> detail.findViewById(R.id.btn_special_collect).isClickable(), 10000));
		detail.findViewById(R.id.btn_special_collect).performClick();
		assertTrue(waitFor(() -> !shop().member(memberId).collectedGoods.containsKey("1001"), 10000));

		detail.findViewById(R.id.rl_graphic_detail).performClick();
		Intent pictures = nextStarted(detail, SpecialGraphicDetailActivity.class);
		// The graphic detail receives exactly one entry in the ImageContent extra.
		assertEquals(1, pictures.getStringArrayListExtra("ImageContent").size());
		SpecialGraphicDetailActivity graphic = Robolectric.buildActivity(SpecialGraphicDetailActivity.class, pictures)
				.setup().get();
		// the item shows as a picture, not as its address
		ListView graphicList = graphic.findViewById(R.id.mlv_graphic);
		// With a null convertView the adapter inflates and binds row 0 directly, so no layout pass
		// is needed to inspect it.
		View item = graphicList.getAdapter().getView(0, null, graphicList);
		assertEquals(View.VISIBLE, item.findViewById(R.id.iv_graphic).getVisibility());
		assertEquals(View.GONE, item.findViewById(R.id.tv_text).getVisibility());
		tapBackAboveList(graphic, R.id.btn_back, R.id.mlv_graphic);

		detail.findViewById(R.id.rl_more_comment).performClick();
		Intent comments = nextStarted(detail, ShopGoodsCommentActivity.class);
		ShopGoodsCommentActivity list = Robolectric.buildActivity(ShopGoodsCommentActivity.class, comments).setup().get();
		final ListView commentList = list.findViewById(R.id.lv_goods_comment);
		// The comments screen loads asynchronously; two comments are expected for this goods item.
		assertTrue(waitFor(() -> rows(commentList) == 2, 10000));

		// the bottom bar's 加入购物车 and 立即购买 are there to tap; 立即购买 opens the order with the goods
		View cart = detail.findViewById(R.id.btn_addToShopCart), buy = detail.findViewById(R.id.btn_buy);
		assertTrue(cart.isShown() && cart.getHeight() > 0 && texts(cart).contains("加入购物车"));
		assertTrue(buy.isShown() && buy.getHeight() > 0 && texts(buy).contains("立即购买"));
		buy.performClick();
		Intent order = nextStarted(detail, OrderPayment.class);
		// An unchecked cast: the extra is read as a list of sellers, and the first seller's first
		// goods must be 1001.
		List<SellersList> sellers = (List<SellersList>) order.getSerializableExtra("SellersList");
		assertEquals("1001", sellers.get(0).getGoodsList().get(0).getGid());

		// 分享 opens the share panel each time, after a share too
		for (String platform : new String[] { "微信好友", "QQ" }) {
			View share = seen(detail.findViewById(R.id.btn_special_share));
			assertTrue(share.isClickable());
			share.performClick();
			shareTo(detail, platform);
		}
	}

	/**
	 * The goods' order screen (SpecialtyBuyActivity) opens with the unit price in its first row; a tap
	 * on the seller in the group header opens the chat with the seller's IM account.
	 */
	@Test
	public void theOrderScreenShowsThePriceAndItsSellerOpensTheChat() {
		registerAndLogin("13700000012", "123456");
		SpecialtyInformationActivity detail = openDetail("1001");
		// putExtra needs a Serializable, so the detail's entity is cast to it; type 1 goes
		// alongside it.
		SpecialtyBuyActivity buy = open(SpecialtyBuyActivity.class, new Intent().putExtra("type", 1)
				.putExtra("SpecialtyInformationEntity", (java.io.Serializable) field(detail, "detailEntity")));
		ExpandableListView orders = buy.findViewById(R.id.elv_orders);
		// Child 0 of group 0 is built straight from the adapter; it is the first goods row,
		// holding the unit price ¥98.00.
		View price = orders.getExpandableListAdapter().getChildView(0, 0, false, null, orders);
		assertEquals("¥98.00", ((android.widget.TextView) price.findViewById(R.id.tv_order_type_total_price)).getText().toString());
		orders.getExpandableListAdapter().getGroupView(0, true, null, orders).findViewById(R.id.tv_business).performClick();
		Intent chat = nextStarted(buy, IMChatActivity.class);
		// The chat's user_id extra must equal the uuid of the seller the backend records for goods
		// 1001.
		assertEquals(shop().goods("1001").seller.uuid, chat.getStringExtra("user_id"));
	}
}
