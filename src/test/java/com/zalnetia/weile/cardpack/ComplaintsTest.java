/*
 * Tests complaints on a paid card order end to end: an order is added in the backend, its detail
 * opened by intent, the complaint filed or cancelled through the screens, and the result checked
 * in the toast and in the backend's order and complaint records. The order's complaintState ties
 * the tests together: filing sets it to 2, cancelling to 4, and an order at 4 refuses a new
 * complaint. Two tests build AboutCardPack from a hand-made CardEntity of the member's seeded
 * card.
 */
package com.zalnetia.weile.cardpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.AboutCardPack;
import com.zalnetia.weile.activity.CancelComplaints;
import com.zalnetia.weile.activity.CardPack_CardDetail;
import com.zalnetia.weile.activity.CardPack_Order_detail;
import com.zalnetia.weile.activity.ComplaintsActivity;
import com.zalnetia.weile.entity.CardEntity;
import com.zalnetia.weile.entity.CardPackOrderEntity;
import com.zalnetia.weile.utils.MyGsonUitl;
import com.zalnetia.weile.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;

import stub.backend.CardPackActions;

/**
 * Complaints about a completed card order: filed from the order's detail, shown and cancelled
 * (CancelComplaints); a cancelled complaint cannot be filed again. AboutCardPack lists the cards an
 * ad names and opens one.
 */
public class ComplaintsTest extends CardPackTestBase {

	/** The order's detail, as the order list's adapter opens it. */
	CardPack_Order_detail orderDetail(CardPackActions.Order order) {
		// as CardPackRequestUtil.searchMerchantCardOrderList reads it
		CardPackOrderEntity entity = MyGsonUitl.fromJson(cardpack().orderJsonText(order), CardPackOrderEntity.class);
		// Price and card value are converted with StringUtils.getAmout before the entity goes in
		// the intent, so the detail gets amounts in the form the list hands it.
		entity.setPrice(StringUtils.getAmout(entity.getPrice()));
		entity.setCardValue(StringUtils.getAmout(entity.getCardValue()));
		Intent intent = new Intent(app(), CardPack_Order_detail.class);
		intent.putExtra("state", order.state);
		intent.putExtra("order", entity);
		intent.putExtra("orderState", 1);
		return open(intent);
	}

	@Test
	public void fileAndCancelAComplaint() {
		CardPackActions.Order order = cardpack().addPaidOrder(memberId, "7003", 1);
		CardPack_Order_detail detail = orderDetail(order);
		detail.findViewById(R.id.complaints_cart).performClick();
		ComplaintsActivity complaint = next(detail, ComplaintsActivity.class);
		// The contact field is prefilled with the phone the member registered with in @Before.
		assertEquals(phone, ((EditText) complaint.findViewById(R.id.commplaints_phone)).getText().toString());
		// two reasons tapped: the last alone is checked and sent
		tapRadio(complaint, R.id.rb_refund3);
		tapRadio(complaint, R.id.rb_refund2);
		complaint.findViewById(R.id.complaints_submission_information).performClick();
		assertTrue(waitForToast("投诉信息提交成功"));
		// Exactly one complaint is recorded for the order, and its content is the string of the
		// last reason tapped, refund_card_2.
		assertEquals(1, countComplaints(order.orderId));
		assertEquals(2, order.complaintState);
		CardPackActions.Complaint filed = complaintOf(order.orderId);
		assertEquals(phone, filed.contact);
		assertEquals(app().getString(R.string.refund_card_2), filed.content);

		// the order now opens its complaint, which can be cancelled
		CardPack_Order_detail again = orderDetail(order);
		again.findViewById(R.id.complaints_cart).performClick();
		CancelComplaints cancel = next(again, CancelComplaints.class);
		assertTrue(waitForText(cancel, filed.content));
		cancel.findViewById(R.id.complaints_submission_information).performClick();
		// Cancelling asks for confirmation first; the toast and isCancel 1 only follow the 确认 tap.
		OrdersRefundTest.confirmWith("确认");
		assertTrue(waitForToast("取消投诉成功"));
		assertEquals(1, filed.isCancel);
		assertEquals(4, order.complaintState);
	}

	@Test
	public void aCancelledComplaintCannotBeFiledAgain() {
		CardPackActions.Order order = cardpack().addPaidOrder(memberId, "7003", 1);
		// Setting complaintState to 4 gives the order the state a cancelled complaint leaves,
		// without going through the screens.
		order.complaintState = 4;
		Intent intent = new Intent(app(), ComplaintsActivity.class);
		intent.putExtra("complaintSource", order.orderId);
		intent.putExtra("complaintType", 2);
		ComplaintsActivity complaint = open(intent);
		complaint.findViewById(R.id.complaints_submission_information).performClick();
		assertTrue(waitForToast("不能再申请投诉"));
		assertEquals(0, countComplaints(order.orderId));
	}

	@Test
	public void aboutCardPackListsTheCardsAndOpensOne() throws Exception {
		AboutCardPack about = aboutCardPack(true);
		LinearLayout rows = (LinearLayout) about.findViewById(R.id.cardpack_lay);
		assertTrue(rows.getChildCount() >= 1);
		assertTrue(anyContains(texts(rows), "小肥羊储值会员卡"));
		rows.getChildAt(0).performClick();
		CardPack_CardDetail detail = next(about, CardPack_CardDetail.class);
		assertNotNull(detail);
		assertTrue(waitForText(detail, "小肥羊储值会员卡"));
	}

	@Test
	public void aboutCardPackListsACardThatComesWithoutABuyPrice() throws Exception {
		AboutCardPack about = aboutCardPack(false);
		LinearLayout rows = (LinearLayout) about.findViewById(R.id.cardpack_lay);
		// Without a price the card must still get its one row rather than be dropped.
		assertEquals(1, rows.getChildCount());
		assertTrue(anyContains(texts(rows), "小肥羊储值会员卡"));
	}

	/** AboutCardPack showing the member's 小肥羊 member card, with or without its buy price. */
	private AboutCardPack aboutCardPack(boolean withPrice) throws Exception {
		CardPackActions.Held vip = cardpack().cardOf(memberId, CardPackActions.MCARD, "小肥羊");
		JSONObject json = new JSONObject();
		json.put("vcardId", vip.def.id);
		json.put("displayName", vip.def.name);
		json.put("description", vip.def.description);
		// price is put only when asked for, and as a string, like cardValue below.
		if (withPrice) {
			json.put("price", String.valueOf(vip.def.price));
		}
		json.put("cardValue", String.valueOf(vip.def.cardValue));
		ArrayList<CardEntity> cards = new ArrayList<CardEntity>();
		cards.add(new CardEntity(json, 5));
		Intent intent = new Intent(app(), AboutCardPack.class);
		intent.putExtra("Mcards", cards);
		return open(intent);
	}

	/**
	 * Counts the complaints whose source is the order id, 0 when none match; c.source is
	 * dereferenced, so each complaint needs a source.
	 */
	static int countComplaints(String orderId) {
		int n = 0;
		for (CardPackActions.Complaint c : cardpack().complaints()) {
			if (c.source.equals(orderId)) {
				n++;
			}
		}
		return n;
	}

	/**
	 * Gives the first complaint whose source is the order id, or null when there is none.
	 */
	static CardPackActions.Complaint complaintOf(String orderId) {
		for (CardPackActions.Complaint c : cardpack().complaints()) {
			if (c.source.equals(orderId)) {
				return c;
			}
		}
		return null;
	}
}
