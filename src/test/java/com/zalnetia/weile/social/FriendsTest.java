/*
 * Tests the friend screens: searching by phone, sending, receiving and answering requests, the
 * friend list, a friend's detail page, removal, the black list, the address book and greeting a
 * stranger. Backend state is seeded and checked through SocialActions, and chat-dependent tests
 * put the chat server in use and connect before opening screens. requestTo is shared by several
 * tests: it runs the add-friend search and opens the request screen for the row showing the given
 * name. Checks wait with timeouts because screens and the backend update after the taps.
 */
package com.zalnetia.weile.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.MatrixCursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.AddFriend;
import com.zalnetia.weile.activity.AddressBookActivity;
import com.zalnetia.weile.activity.FriendCircleTabBaseActivity;
import com.zalnetia.weile.activity.FriendCircle_FriendDetail;
import com.zalnetia.weile.activity.FriendCircle_MyFriend_AddFriend;
import com.zalnetia.weile.activity.FriendCircle_MyFriend_AddFriendRequest;
import com.zalnetia.weile.activity.FriendCircle_MyFriend_AddFriendResponse;
import com.zalnetia.weile.activity.FriendCircle_MyFriend_Black;
import com.zalnetia.weile.activity.FriendCircle_Search_Friend;
import com.zalnetia.weile.activity.GreetActivity;
import com.zalnetia.weile.entity.FriendRequestEntity;
import com.zalnetia.weile.im.IMConnectionManager;
import com.zalnetia.weile.service.IMConnectService;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.utils.XmppConnectionManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.ApiException;
import stub.backend.SocialActions;
import stub.backend.Store;

/** Friends: find, add, answer, list, detail, remove and black-list friends. */
public class FriendsTest extends SocialTestBase {

	/** From the friend tab: the add-friend search for the phone, then the request screen of the row showing the name. */
	private FriendCircle_MyFriend_AddFriendRequest requestTo(String phone, String name) {
		// Opens the friend tab and taps its add-friend entry.
		FriendCircle_MyFriend_AddFriend add = fromTab(R.id.btn_friend, R.id.addfriend_layout, FriendCircle_MyFriend_AddFriend.class);
		((EditText) add.findViewById(R.id.find_edittext)).setText(phone);
		add.findViewById(R.id.search_tx).performClick();
		ListView results = ((PullToRefreshListView) add.findViewById(R.id.friend_request)).getRefreshableView();
		assertTrue(rowsShow(results, 5000, name));
		// The row is tapped only after the wait proved it is listed; the request screen is taken
		// from the add screen.
		Ui.row(results, name).performClick();
		return next(add, FriendCircle_MyFriend_AddFriendRequest.class);
	}

	@Test
	public void findAMemberByPhoneAndSendARequest() {
		Store.User me = member("阿明");
		Store.User other = member("小芳");
		login(me);
		// she asks to be asked: the request screen, with a note
		FriendCircle_MyFriend_AddFriendRequest request = requestTo(other.phone, "小芳");
		((EditText) request.findViewById(R.id.et_requestText)).setText("我是阿明");
		request.findViewById(R.id.bottom_button).performClick();
		final SocialActions social = social();
		assertTrue(waitFor(new Condition() {
			@Override
			public boolean holds() {
				// Exactly one request must reach the other member, with the note and the sender
				// checked below.
				return social.requestsTo(other.memberId).size() == 1;
			}
		}, 5000));
		assertEquals("我是阿明", social.requestsTo(other.memberId).get(0).msg);
		assertEquals(me.memberId, social.requestsTo(other.memberId).get(0).from);
		assertTrue(toastShown("已发送添加请求", 5000));
	}

	@Test
	public void aRequestArrivesInTheMessagesAndAgreeingMakesFriends() throws Exception {
		useChatServer();
		Store.User me = member("阿强");
		Store.User other = member("小丽");
		login(me);
		connectChat();
		// The request is made on the backend before the tab opens, so it must arrive through the
		// chat connection into the message list.
		social().sendRequest(other.memberId, me.memberId, "一起玩吧");

		FriendCircleTabBaseActivity tab = open(FriendCircleTabBaseActivity.class, null);
		final ListView messages = (ListView) tab.findViewById(R.id.message_list);
		assertTrue(rowsShow(messages, 10000, "一起玩吧"));
		// Among the rows' texts there is also one reading "1".
		assertTrue(Ui.rowTexts(messages).contains("1"));
		// the row's own answer button says what it does
		TextView agree = (TextView) Ui.shownRow(messages, "一起玩吧").findViewById(R.id.btn_receivefriend);
		// The agree button must be laid out and labelled "同意", not just present in the row.
		assertTrue(agree.isShown() && agree.getHeight() > 0 && "同意".equals(agree.getText().toString()));

		Ui.tapRow(messages, "一起玩吧");
		FriendCircle_MyFriend_AddFriendResponse answer = next(tab, FriendCircle_MyFriend_AddFriendResponse.class);
		// The test expects the left button to accept: the wait below needs a friendship.
		answer.findViewById(R.id.rl_btn_left).performClick();
		final SocialActions social = social();
		assertTrue(waitFor(new Condition() {
			@Override
			public boolean holds() {
				return social.areFriends(me.memberId, other.memberId);
			}
		}, 5000));

		// the friend page fetches the list again when pulled
		tab.findViewById(R.id.btn_friend).performClick();
		pullFriends(tab);
		assertTrue(waitFor(new Condition() {
			@Override
			public boolean holds() {
				return UserInfoManager.getUserInfo().friendList_map.containsKey(other.memberId);
			}
		}, 5000));
	}

	@Test
	public void friendListDetailAndRemove() {
		final Store.User me = member("阿伟");
		final Store.User a = member("朋友甲");
		Store.User b = member("朋友乙");
		social().befriend(me.memberId, a.memberId);
		social().befriend(me.memberId, b.memberId);
		login(me);
		FriendCircleTabBaseActivity tab = open(FriendCircleTabBaseActivity.class, null);
		tab.findViewById(R.id.btn_friend).performClick();
		final ListView list = pullFriends(tab);
		assertTrue(rowsShow(list, 5000, "朋友甲", "朋友乙"));
		// the list takes the page: its 添加好友 header and the friends' rows are seen
		assertTrue(waitFor(() -> Ui.shownRow(list, "添加好友") != null && Ui.shownRow(list, "朋友乙") != null, 5000));

		// a friend's page shows the friend
		Ui.shownRow(list, "朋友甲").findViewById(R.id.friend_layout_main).performClick();
		final FriendCircle_FriendDetail detail = next(tab, FriendCircle_FriendDetail.class);
		assertTrue(shows(detail, 5000, "朋友甲"));

		// long press, "删除好友", confirm: no longer friends, the list loses the row
		Ui.row(list, "朋友甲").findViewById(R.id.friend_layout_main).performLongClick();
		Ui.tapInDialog("删除好友");
		Ui.tapInDialog("确定");
		final SocialActions social = social();
		assertTrue(waitFor(new Condition() {
			@Override
			public boolean holds() {
				return !social.areFriends(me.memberId, a.memberId);
			}
		}, 5000));
		// The removal is on the backend; the list drops the row only after a new pull.
		pullFriends(tab);
		assertTrue(waitFor(new Condition() {
			@Override
			public boolean holds() {
				return !Ui.rowTexts(list).contains("朋友甲") && Ui.rowTexts(list).contains("朋友乙");
			}
		}, 5000));
	}

	@Test
	public void requestsToOneselfOrToAFriendAreRefused() throws Exception {
		Store.User me = member("阿杰");
		Store.User friend = member("老朋友");
		social().befriend(me.memberId, friend.memberId);
		// A missing exception falls through to the failing assert; the caught message is the
		// backend's refusal text.
		try {
			social().sendRequest(me.memberId, me.memberId, "");
			assertTrue("a request to oneself is refused", false);
		} catch (ApiException expected) {
			assertEquals("不能添加自己为好友", expected.getMessage());
		}
		try {
			social().sendRequest(me.memberId, friend.memberId, "");
			assertTrue("a request to a friend is refused", false);
		} catch (ApiException expected) {
			assertEquals("对方已经是您的好友", expected.getMessage());
		}

		// the screens show the refusal
		login(me);
		// Searching one's own phone finds oneself, so sending goes to the backend's self-request
		// refusal.
		FriendCircle_MyFriend_AddFriendRequest request = requestTo(me.phone, "阿杰");
		request.findViewById(R.id.bottom_button).performClick();
		assertTrue(toastShown("不能添加自己为好友", 5000));
		// The refusal leaves no request stored.
		assertTrue(social().requestsTo(me.memberId).isEmpty());
	}

	@Test
	public void aBlackListedMemberLeavesTheFriendList() {
		Store.User me = member("阿飞");
		final Store.User bad = member("捣乱者");
		social().befriend(me.memberId, bad.memberId);
		login(me);
		FriendCircleTabBaseActivity tab = open(FriendCircleTabBaseActivity.class, null);
		tab.findViewById(R.id.btn_friend).performClick();
		final ListView list = pullFriends(tab);
		assertTrue(rowsShow(list, 5000, "捣乱者"));

		// long press: the menu's "black list" entry
		Ui.row(list, "捣乱者").findViewById(R.id.friend_layout_main).performLongClick();
		Ui.tapInDialog("加入黑名单");
		Ui.tapInDialog("确定");
		final SocialActions social = social();
		assertTrue(waitFor(new Condition() {
			@Override
			public boolean holds() {
				// Black-listing records the member in my blacks list; the next check shows it also
				// ends the friendship.
				return social.member(me.memberId).blacks.contains(bad.memberId);
			}
		}, 5000));
		assertFalse(social.areFriends(me.memberId, bad.memberId));

		// the friend list no longer has him; the black list does
		pullFriends(tab);
		assertTrue(waitFor(new Condition() {
			@Override
			public boolean holds() {
				return !Ui.rowTexts(list).contains("捣乱者");
			}
		}, 5000));
		// The menu button is found next to the friend list, and its popup's black-list entry opens
		// that screen.
		Ui.near(tab.findViewById(R.id.friends_range_list), R.id.btn_menu).performClick();
		Ui.tapInPopup(R.id.ll_blacklist);
		FriendCircle_MyFriend_Black black = next(tab, FriendCircle_MyFriend_Black.class);
		assertTrue(shows(black, 5000, "捣乱者"));
		// his row holds him alone, none of the screen's controls, and opens his page
		View row = Ui.row(((PullToRefreshListView) black.findViewById(R.id.listview)).getRefreshableView(), "捣乱者");
		// The row must not hold the screen's own back button, so the adapter builds a row view of
		// its own.
		assertNull(row.findViewById(R.id.btn_back));
		row.performClick();
		// The row opens the detail page with the black-listed member's id as its memberId extra.
		assertEquals(bad.memberId, next(black, FriendCircle_FriendDetail.class).getIntent().getStringExtra("memberId"));
	}

	@Test
	public void searchFindsFriendsByNameAndOpensTheirPage() {
		Store.User me = member("阿彬");
		Store.User a = member("球友老王");
		social().befriend(me.memberId, a.memberId);
		social().befriend(me.memberId, member("同事小李").memberId);
		login(me);
		FriendCircleTabBaseActivity tab = open(FriendCircleTabBaseActivity.class, null);
		tab.findViewById(R.id.btn_friend).performClick();
		assertTrue(rowsShow(pullFriends(tab), 5000, "球友老王", "同事小李"));

		Ui.near(tab.findViewById(R.id.friends_range_list), R.id.iv_search_fan).performClick();
		FriendCircle_Search_Friend search = next(tab, FriendCircle_Search_Friend.class);
		settle(300);
		((EditText) search.findViewById(R.id.et_search)).setText("老王");
		ListView results = (ListView) search.findViewById(R.id.listview);
		assertTrue(rowsShow(results, 5000, "球友老王"));
		// "老王" matches only part of one name, so the search matches substrings and drops
		// non-matching friends.
		assertFalse(Ui.rowTexts(results).contains("同事小李"));
		Ui.row(results, "球友老王").performClick();
		FriendCircle_FriendDetail detail = next(search, FriendCircle_FriendDetail.class);
		assertEquals(a.memberId, detail.getIntent().getStringExtra("memberId"));
	}

	/** The phone's contacts: pairs of name and number. */
	private static void phoneContacts(String... nameAndNumber) {
		// The cursor has the four columns the address book reads; the sort key reuses the name.
		final MatrixCursor rows = new MatrixCursor(new String[] { Phone.DISPLAY_NAME, Phone.NUMBER,
				Phone.SORT_KEY_PRIMARY, Phone.CONTACT_ID });
		// Arguments are read in pairs: name at i, number at i + 1, so an odd count fails with an
		// index error on the last name.
		for (int i = 0; i < nameAndNumber.length; i += 2) {
			// The loop index serves as contact id, giving 0, 2, 4 and so on, distinct per contact.
			rows.addRow(new Object[] { nameAndNumber[i], nameAndNumber[i + 1], nameAndNumber[i], i });
		}
		// Every query under the contacts authority gets this cursor.
		provide(ContactsContract.AUTHORITY, () -> rows);
	}

	@Test
	public void addAFriendFromTheAddressBook() {
		final Store.User me = member("阿通");
		final Store.User other = member("老同学");
		// With addSetting at 0, the add below is expected to finish without a request, as the
		// comment further down says.
		social().member(other.memberId).addSetting = 0;
		// One number belongs to a member (a "添加" row), the other to nobody (a "邀请" row).
		phoneContacts("老同学", other.phone, "陌生号码", newPhone("137"));
		login(me);
		FriendCircle_MyFriend_AddFriend add = fromTab(R.id.btn_friend, R.id.addfriend_layout, FriendCircle_MyFriend_AddFriend.class);
		AddressBookActivity book = tap(add, R.id.address_rel, AddressBookActivity.class);
		final ListView contacts = (ListView) book.findViewById(R.id.lv_adderss_book);
		assertTrue(rowsShow(contacts, 5000, "添加", "邀请"));
		assertTrue(Ui.allTexts(Ui.row(contacts, "老同学")).contains("添加"));

		// "添加", confirm: a member who asks no check becomes a friend at once
		Ui.row(contacts, "老同学").findViewById(R.id.status).performClick();
		// The confirm dialog appears after the tap, so the test waits for a shown dialog holding
		// "确定" before tapping it.
		assertTrue(waitFor(new Condition() {
			@Override
			public boolean holds() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
						&& first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.widget.TextView.class, "确定") != null;
			}
		}, 5000));
		Ui.tapInDialog("确定");
		assertTrue(toastShown("添加好友成功", 5000));
		assertTrue(social().areFriends(me.memberId, other.memberId));
	}

	@Test
	public void greetAStrangerFromTheirPage() throws Exception {
		useChatServer();
		Store.User me = member("打招呼的人");
		Store.User other = member("路人甲");
		// The peer is created for the stranger so the greeting can be read as it arrives.
		Peer peer = peer(other);
		login(me);
		connectChat();
		// the add-friend search, the request screen's picture: the stranger's page, its "打招呼"
		FriendCircle_MyFriend_AddFriendRequest request = requestTo(other.phone, "路人甲");
		// The request screen's avatar opens the stranger's page, whose left button opens the
		// greeting screen.
		FriendCircle_FriendDetail page = tap(request, R.id.iv_avatar, FriendCircle_FriendDetail.class);
		assertTrue(shows(page, 5000, "路人甲"));
		GreetActivity greet = tap(page, R.id.rl_btn_left, GreetActivity.class);
		((EditText) greet.findViewById(R.id.et_msg)).setText("你好,认识一下");
		greet.findViewById(R.id.btn_send).performClick();
		JSONObject got = peer.next(10000);
		assertTrue(got != null);
		// The greeting arrives with code "10110101", from my member id, carrying the typed text.
		assertEquals("10110101", got.getString("code"));
		assertEquals(me.memberId, got.getString("sourceFromId"));
		assertEquals("你好,认识一下", got.getJSONObject("body").getJSONObject("content").getString("msg"));
	}

	@Test
	public void aGreetingThatCannotBeSentLeavesTheScreenUsable() throws Exception {
		useChatServer();
		Store.User me = member("掉线的人");
		Store.User other = member("路人乙");
		login(me);
		connectChat();
		FriendCircle_MyFriend_AddFriendRequest request = requestTo(other.phone, "路人乙");
		FriendCircle_FriendDetail page = tap(request, R.id.iv_avatar, FriendCircle_FriendDetail.class);
		assertTrue(shows(page, 5000, "路人乙"));
		GreetActivity greet = tap(page, R.id.rl_btn_left, GreetActivity.class);
		// the chat connection drops after the screen has checked it
		IMConnectionManager.getInstance().getRongClient().disconnect(false);
		((EditText) greet.findViewById(R.id.et_msg)).setText("你好");
		greet.findViewById(R.id.btn_send).performClick();
		assertTrue(toastShown("发送失败", 5000));
		// After the failure the progress dialog is closed and the screen stays open for another
		// try.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(greet.isFinishing());
	}

	@Test
	public void acceptingARequestOnASlowNetworkLeavesTheScreenFree() throws Exception {
		useChatServer();
		Store.User me = member("慢网");
		Store.User other = member("来加我");
		// A chat account is made for the requester, whose address is used in the request below.
		social().chat().account(other.memberId);
		login(me);
		// The connect service is built and started directly (flags 0, start id 1), and the test
		// waits until the chat connection reports connected.
		ServiceController<IMConnectService> connect = Robolectric.buildService(IMConnectService.class,
				new Intent(app(), IMConnectService.class)).create().startCommand(0, 1);
		try {
			assertTrue(waitFor(() -> XmppConnectionManager.getInstance().isConnect(), 15000));
			// The requester's address is the member id followed by the server's realm name.
			FriendRequestEntity request = new FriendRequestEntity(other.memberId + XmppConnectionManager.getServerRealmName(),
					System.currentTimeMillis(), 0);
			request.setVerifyMsg("加个好友");
			UserInfoManager.addFriendRequest(request);
			AddFriend screen = open(AddFriend.class);
			View row = Ui.row((ListView) screen.findViewById(R.id.addFriend_requestListView), "验证:加个好友");
			// the chat server stops answering: the tap returns at once and the row shows the friend added
			ChatServer.get().hold(true);
			long tapped = System.currentTimeMillis();
			row.findViewById(R.id.btn_yes).performClick();
			// Under 2000 ms shows the tap did not wait on the held server; the row already reads
			// "已添加".
			assertTrue(System.currentTimeMillis() - tapped < 2000);
			assertEquals("已添加", ((TextView) row.findViewById(R.id.text)).getText().toString());
		} finally {
			// The hold is released, the service destroyed and the chat connection closed even when
			// an assert fails, so later tests start unconnected.
			ChatServer.get().hold(false);
			connect.destroy();
			XmppConnectionManager.getInstance().disconnect();
		}
	}
}
