package com.zalnetia.weile.funds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.FundsManagement;
import com.zalnetia.weile.activity.MineBankCard;
import com.zalnetia.weile.activity.MineMainActivity;
import com.zalnetia.weile.fragment.MineBankCardListFragment;
import com.zalnetia.weile.utils.IdcardUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stub.backend.Codes;
import stub.backend.FundsActions;
import stub.backend.Json;
import stub.backend.Reply;
import stub.backend.Store;

/**
 * The withdrawal bank card, added (with the holder's identity) and changed from "my money";
 * an invalid identity number is caught by IdcardUtil before anything is sent.
 */
public class BankCardTest extends FundsTestBase {

	@Test
	public void addsAndChangesTheBankCard() {
		// The member's id keys the stored draw account, and his profile map receives the bankBind
		// flag after a commit.
		Store.User me = login();
		FundsManagement money = tap(open(MineMainActivity.class), R.id.rl_money, FundsManagement.class);
		MineBankCard card = openBankCard(money, R.id.fund_blankcard);
		// Before any card is bound the button reads "添加"; after a commit it reads "修改", which the
		// later assertions rely on.
		assertEquals("添加", text(card, R.id.btn_add));

		fillAndCommitCard(card, "张三", ID_NUMBER, "6222021234567890123");
		awaitToast("添加银行卡成功");
		FundsActions.DrawAccount account = funds().account(me.memberId);
		assertEquals("张三", account.accountName);
		assertEquals(ID_NUMBER, account.idNumber);
		assertEquals("6222021234567890123", account.bankAccountNo);
		assertEquals("中国工商银行", account.bankName);
		assertEquals("福建省", account.provinceName);
		assertEquals("福州市", account.cityName);
		assertEquals(1, me.profile.get("bankBind"));

		assertEquals("修改", text(card, R.id.btn_add));
		// After the commit the card number field stays locked until "修改" is pressed.
		assertFalse(card.findViewById(R.id.ed_mine_bankcard_cardnum).isEnabled());

		// opened again, the page shows the card on record, read-only; "修改" edits it
		MineBankCard again = openBankCard(money, R.id.fund_blankcard);
		awaitText(again, R.id.ed_mine_bankcard_cardnum, "6222021234567890123");
		assertEquals("350102**********234", text(again, R.id.et_idcard));
		assertFalse(again.findViewById(R.id.ed_mine_bankcard_cardnum).isEnabled());
		// Pressing "修改" unlocks only the card number. The identity field stays disabled, so a
		// change keeps the same holder.
		click(again, R.id.btn_add);
		assertTrue(again.findViewById(R.id.ed_mine_bankcard_cardnum).isEnabled());
		assertFalse(again.findViewById(R.id.et_idcard).isEnabled());
		type(again, R.id.ed_mine_bankcard_cardnum, "6222029876543210987");
		click(again, R.id.btn_commit);
		awaitToast("修改银行卡成功");
		// The stored account is fetched again rather than reusing account, so this check sees the
		// changed record.
		assertEquals("6222029876543210987", funds().account(me.memberId).bankAccountNo);
	}

	/** The draw account list shows every bound account, the default one and the others, and again after a rotation. */
	@Test
	public void theAccountListShowsEveryAccountAndIsMadeAgainAfterARotation() {
		login();
		final List<Object> accounts = new ArrayList<Object>();
		accounts.add(Json.obj("drawAccountId", "1", "bankName", "中国工商银行", "bankAccountNo", "6222021234567890123",
				"bankAccountName", "张三", "isdefault", 1));
		accounts.add(Json.obj("drawAccountId", "2", "bankName", "中国银行", "bankAccountNo", "6216611234567890",
				"bankAccountName", "张三", "isdefault", 0));
		// Registers the list call for this test only. The finally block puts back the
		// unknown-interface error, so later tests get the default answer again.
		backend().register("inquireAccDrawAccountList", r -> Reply.data(Json.obj("drawAccountList", accounts)));
		try {
			// setup() takes the host through create, start and resume, so commitNow can attach the
			// fragment at once.
			ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
			host.get().getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new MineBankCardListFragment(host.get())).commitNow();
			// recreate() builds a new activity instance. awaitRows looks the fragment up in that
			// new host, so 2 rows there show the list was made again after the rotation.
			awaitRows(host.get(), 2);
			awaitRows(host.recreate().get(), 2);
		} finally {
			backend().register("inquireAccDrawAccountList", r -> Reply.error(Codes.FAILED, "未知接口: inquireAccDrawAccountList"));
		}
	}

	/**
	 * Looks the fragment up in android.R.id.content of the given host on every call, so it also
	 * works on a recreated activity. It fails after 10 s if the adapter count never equals count.
	 */
	private static void awaitRows(FragmentActivity host, final int count) {
		final ListView list = (ListView) host.getSupportFragmentManager().findFragmentById(android.R.id.content).getView()
				.findViewById(R.id.list_mine_bankcard_compile);
		assertTrue(waitFor(() -> list.getAdapter().getCount() == count, 10000));
	}

	@Test
	public void invalidIdentityNumberIsCaught() {
		// ID_NUMBER passes, BAD_ID_NUMBER, which differs only in its last digit, fails, and a
		// 14-digit number fails too.
		assertTrue(IdcardUtil.isIdcard(ID_NUMBER));
		assertFalse(IdcardUtil.isIdcard(BAD_ID_NUMBER));
		assertFalse(IdcardUtil.isIdcard("35010219900307"));

		Store.User me = login();
		FundsManagement money = tap(open(MineMainActivity.class), R.id.rl_money, FundsManagement.class);
		MineBankCard card = openBankCard(money, R.id.fund_blankcard);
		fillAndCommitCard(card, "张三", BAD_ID_NUMBER, "6222021234567890123");
		awaitToast("身份证号码有误");
		// Lets any late request run first, so assertNull would also catch an account sent after
		// the toast.
		settle(300);
		assertNull(funds().account(me.memberId));
	}
}
