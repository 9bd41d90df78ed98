package com.zalnetia.weile.cardpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.CardPack_Borrow_Condition;
import com.zalnetia.weile.activity.CardPack_Borrow_Request;
import com.zalnetia.weile.activity.CardPack_Borrow_SendRequest;
import com.zalnetia.weile.activity.CardPack_CardDetail;
import com.zalnetia.weile.activity.Cardpack_LendRequset;
import com.zalnetia.weile.activity.FriendCircle_FriendDetail;
import com.zalnetia.weile.activity.MessageBox;
import com.zalnetia.weile.activity.MyCardPackActivity;
import com.zalnetia.weile.entity.BorrowRequest_Get;
import com.zalnetia.weile.entity.BorrowUserInfo;
import com.zalnetia.weile.entity.CardPack_Entity;

import java.util.List;

import org.junit.Test;

import stub.backend.CardPackActions;

/**
 * Borrowing a card from a friend: the card on the holder's page, the request (its detail's borrow
 * button, CardPack_Borrow_SendRequest), the holder's answer (CardPack_Borrow_Request from the
 * message box, then CardPack_Borrow_Condition), the lent card in the borrower's card pack; a
 * request to oneself is refused.
 */
public class BorrowTest extends CardPackTestBase {

	/** The borrow request screen for the holder's card, as CardPack_CardDetail.openBorrowRequest(1) opens it. */
	CardPack_Borrow_SendRequest askToBorrow(String holderId, String holderName, String cardNo) {
		BorrowUserInfo holder = new BorrowUserInfo();
		holder.setUserId(holderId);
		holder.setName(holderName);
		holder.setAge(28);
		Intent intent = new Intent(app(), CardPack_Borrow_SendRequest.class);
		intent.putExtra("requsetType", 1);
		intent.putExtra("cardNo", cardNo);
		intent.putExtra("userInfo", holder);
		intent.putExtra("cardType", 5);
		return open(intent);
	}

	static void send(CardPack_Borrow_SendRequest screen, String message) {
		((EditText) screen.findViewById(R.id.et_requestText)).setText(message);
		screen.findViewById(R.id.btn_send).performClick();
	}

	@Test
	public void borrowACardFromAFriend() {
		String holderPhone = phone;
		String holderId = memberId;
		final CardPackActions.Held card = cardpack().cardOf(holderId, CardPackActions.MCARD, "小肥羊");

		// the friend finds the card on the holder's page and asks to borrow it
		String friendPhone = newPhone();
		String friendId = registerAndLogin(friendPhone, "abc123");
		seedCards(friendId);
		Intent page = new Intent(app(), FriendCircle_FriendDetail.class);
		page.putExtra("memberId", holderId);
		page.putExtra("userDomain_id", holderPhone);
		FriendCircle_FriendDetail holderPage = open(page);
		GridView cards = (GridView) holderPage.findViewById(R.id.cardpack_gird);
		int index = waitForRow(cards, "小肥羊储值会员卡");
		cards.performItemClick(null, index, index);
		CardPack_CardDetail detail = next(holderPage, CardPack_CardDetail.class);
		assertTrue(waitForText(detail, "小肥羊储值会员卡"));
		assertTrue(texts(detail.getWindow().getDecorView()).contains("借卡"));
		detail.findViewById(R.id.btn_borrow).performClick();
		send(next(detail, CardPack_Borrow_SendRequest.class), "周末聚餐借用一下");
		assertTrue(waitForToast("请求已经发送"));
		assertEquals(friendId, lendOf(card).requesterId);

		// the holder sees it in the card's lend list, opens it from the message box (the Mine tab's notice button) and
		// lends the card, 20 yuan of it
		registerAndLogin(holderPhone, "abc123");
		CardPack_CardDetail own = openMemberCard();
		assertFalse(texts(own.getWindow().getDecorView()).contains("借卡"));
		own.findViewById(R.id.rl_jieka).performClick();
		assertTrue(waitForText(next(own, Cardpack_LendRequset.class), "周末聚餐借用一下"));
		MessageBox box = open(MessageBox.class);
		ListView messages = null;
		for (Fragment f : box.getSupportFragmentManager().getFragments()) {
			if ((Integer) field(f, "listType") == 0) {
				messages = ((PullToRefreshListView) f.getView().findViewById(R.id.list)).getRefreshableView();
			}
		}
		index = waitForRow(messages, "周末聚餐借用一下");
		messages.getAdapter().getView(index, null, messages).performClick();
		CardPack_Borrow_Request request = next(box, CardPack_Borrow_Request.class);
		assertTrue(waitForText(request, "周末聚餐借用一下"));
		assertTrue(waitForText(request, "请求借卡"));
		request.findViewById(R.id.bottom_button).findViewById(R.id.rl_btn_left).performClick();
		CardPack_Borrow_Condition condition = next(request, CardPack_Borrow_Condition.class);
		condition.findViewById(R.id.ll_borrow_unlimited).performClick();
		((EditText) condition.findViewById(R.id.et_borrow_money)).setText("20");
		condition.findViewById(R.id.btn_borrow).performClick();
		assertTrue(waitForToast("借卡成功"));
		assertEquals(friendId, card.lentTo);
		assertEquals(20000, card.lentLimit);

		// the card shows in the friend's card pack as borrowed
		registerAndLogin(friendPhone, "abc123");
		MyCardPackActivity tab = openTab();
		final Object members = field(tab, "memberFragment");
		assertTrue(waitForCard(members, "cards", "小肥羊储值会员卡"));
		// the friend's own hot-pot card is there too; the borrowed one is the holder's, by its number
		assertTrue(waitFor(new Condition() {
			@Override
			public boolean holds() {
				return list(members, "cards").size() >= 2;
			}
		}, 10000));
		CardPack_Entity borrowed = null;
		for (CardPack_Entity c : list(members, "cards")) {
			if (card.no.equals(c.getNo())) {
				borrowed = c;
			}
		}
		assertEquals("1", borrowed.getIsBorrow());
	}

	@Test
	public void borrowRequestToOneselfIsRefused() {
		CardPackActions.Held card = cardpack().cardOf(memberId, CardPackActions.MCARD, "小肥羊");
		send(askToBorrow(memberId, "我自己", card.no), "借我自己的卡");
		assertTrue(waitForToast("不能向自己借卡"));
		assertNull(lendOf(card));
		assertNull(card.lentTo);
	}

	@Test
	public void theRecoverDateKeptIsSentWithTheLoan() {
		String holderPhone = phone;
		CardPackActions.Held card = cardpack().cardOf(memberId, CardPackActions.MCARD, "小肥羊");
		registerAndLogin(newPhone(), PASSWORD);
		send(askToBorrow(memberId, "持卡人", card.no), "借用一天");
		assertTrue(waitForToast("请求已经发送"));

		// the holder keeps the default recover date, tomorrow
		registerAndLogin(holderPhone, PASSWORD);
		BorrowRequest_Get data = new BorrowRequest_Get();
		data.setRequestLendId(lendOf(card).lendId);
		data.setAmout(String.valueOf(card.amount));
		Intent intent = new Intent(app(), CardPack_Borrow_Condition.class);
		intent.putExtra("data", data);
		CardPack_Borrow_Condition condition = open(intent);
		((EditText) condition.findViewById(R.id.et_borrow_money)).setText("20");
		condition.findViewById(R.id.btn_borrow).performClick();
		assertTrue(waitForToast("借卡成功"));
		assertEquals(1, lendOf(card).days);
	}

	/** Waits until a row of the list shows the text; its position. */
	static int waitForRow(final AdapterView<?> list, final String text) {
		assertTrue("a row shows " + text, waitFor(() -> list.getAdapter() != null && anyContains(rowTexts(list), text), 10000));
		List<String> rows = rowTexts(list);
		for (int i = 0;; i++) {
			if (rows.get(i).contains(text)) {
				return i;
			}
		}
	}

	static CardPackActions.Lend lendOf(CardPackActions.Held card) {
		for (CardPackActions.Lend l : cardpack().lends()) {
			if (l.card == card) {
				return l;
			}
		}
		return null;
	}
}
