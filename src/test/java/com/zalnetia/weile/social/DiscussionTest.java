/*
 * Drives the discussion-group screens under Robolectric against the stub backend. Members and
 * friendships are seeded through Store and SocialActions, a member logs in, and taps on real views
 * move through the activities, each new screen taken from the one that started it. Results are
 * checked on the backend's records, on the JSON a Peer receives from the chat server, and on the
 * rows the lists show. Checks poll with timeouts because screens fill in after the taps. The first
 * test is one long sequence: the group created early is reused for sending, adding a member and
 * renaming, so its steps must keep their order.
 */
package com.zalnetia.weile.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.AlbumImageFile;
import com.zalnetia.weile.activity.ChatLocation;
import com.zalnetia.weile.activity.FriendCircleTabBaseActivity;
import com.zalnetia.weile.activity.FriendCircle_MyFriend_DiscussionGroup;
import com.zalnetia.weile.activity.FriendCircle_MyFriend_DiscussionGroupInfo;
import com.zalnetia.weile.activity.FriendCircle_MyFriend_ModifyDiscussionName;
import com.zalnetia.weile.activity.FriendCircle_SelectMember;
import com.zalnetia.weile.activity.IMDiscussionActivity;
import com.zalnetia.weile.entity.IM_DiscussionMsgItem;
import com.zalnetia.weile.entity.IM_Message;
import com.zalnetia.weile.im.storage.ChatRecordChecker;
import com.zalnetia.weile.utils.UserInfoManager;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;

import stub.backend.SocialActions;
import stub.backend.Store;

/** A discussion group made from chosen friends, and a talk in it (a text, an album picture). */
public class DiscussionTest extends SocialTestBase {

	@Test
	public void createAGroupFromFriendsAndTalkInIt() throws Exception {
		// The chat server is put in use before the peer is made and before the login's chat
		// connection, so both attach to it.
		useChatServer();
		final Store.User me = member("群主");
		Store.User a = member("群友甲");
		Store.User b = member("群友乙");
		final Store.User c = member("群友丙");
		// Three friendships, so the friend-list wait below ends at exactly three entries.
		social().befriend(me.memberId, a.memberId);
		social().befriend(me.memberId, b.memberId);
		social().befriend(me.memberId, c.memberId);
		Peer peerA = peer(a);
		login(me);
		connectChat();

		// the friend list is fetched (the friend page's pull), then the message page's menu
		FriendCircleTabBaseActivity tab = open(FriendCircleTabBaseActivity.class, null);
		tab.findViewById(R.id.btn_friend).performClick();
		// The pull loads the friends into UserInfoManager before the member picker is opened from
		// the message page's menu.
		pullFriends(tab);
		assertTrue(waitFor(new Condition() {
			@Override
			public boolean holds() {
				return UserInfoManager.getUserInfo().friendList_map.size() == 3;
			}
		}, 5000));
		tab.findViewById(R.id.btn_message).performClick();
		idle();
		Ui.near(tab.findViewById(R.id.message_list), R.id.btn_menu).performClick();
		Ui.tapInPopup(R.id.ll_liaotian);
		FriendCircle_SelectMember select = next(tab, FriendCircle_SelectMember.class);
		final ListView friends = (ListView) select.findViewById(R.id.friends_range_list);
		assertTrue(rowsShow(friends, 5000, "群友甲", "群友乙"));
		// Only two of the three friends are picked; the third stays out of the group so the add
		// cell can bring it in later.
		Ui.tapRow(friends, "群友甲");
		Ui.tapRow(friends, "群友乙");
		select.findViewById(R.id.sure_tx).performClick();
		final SocialActions social = social();
		assertTrue(waitFor(new Condition() {
			@Override
			public boolean holds() {
				return social.discussionsOf(me.memberId).size() == 1;
			}
		}, 5000));
		// get(0) is reached only after the wait proved exactly one discussion exists for the
		// creator.
		SocialActions.Discussion group = social.discussionsOf(me.memberId).get(0);
		// Three members means the creator joins the two picks automatically.
		assertEquals(3, group.members.size());
		assertTrue(group.members.contains(a.memberId) && group.members.contains(b.memberId));
		// Names are joined with commas, creator first and then the picks in tap order.
		assertEquals("群主,群友甲,群友乙", group.name); // the creator's name and the friends chosen

		// the group's screen: a text reaches the members, a member's text shows
		peerA.joinGroup(group.id);
		IMDiscussionActivity talk = next(select, IMDiscussionActivity.class);
		sendText(talk, "大家好");
		JSONObject got = peerA.next(10000);
		assertNotNull(got);
		// The same code marks the group message saved by hand in the place test below.
		assertEquals("30110001", got.getString("code"));
		assertEquals(group.id, got.getString("sourceToId"));
		assertEquals("大家好", got.getJSONObject("body").getJSONObject("content").getString("msg"));

		// a picture from the album: the group uploads the picks as the album's result comes back
		TrendsTest.album(new File(app().getCacheDir(), "DCIM/d.jpg"));
		AlbumImageFile folders = pickFromAlbum(talk);
		// Hands the album screen's intent and result code back to the talk screen as if the album
		// had finished; the upload and send start from this result.
		shadowOf(talk).receiveResult(folders.getIntent(), shadowOf(folders).getResultCode(), null);
		got = peerA.next(15000);
		assertNotNull(got);
		assertEquals("3", got.getJSONObject("body").getString("messageType"));
		// The message carries messageType "3" and an imgUrl whose download is non-empty, so the
		// upload really stored the picture.
		assertTrue(fetch(got.getJSONObject("body").getJSONObject("content").getString("imgUrl")).length() > 0);

		// A message in the other direction: the peer's group text must appear in the talk screen's
		// list.
		peerA.sendGroup(group.id, "你好群主");
		final ListView messages = ((PullToRefreshListView) talk.findViewById(R.id.listview)).getRefreshableView();
		assertTrue(rowsShow(messages, 10000, "你好群主"));

		// the message page: the member's own text updates the group's row (one row)
		settle(2100); // a text goes at least 2 s after the last
		sendText(talk, "出发吧");
		ListView rows = (ListView) tab.findViewById(R.id.message_list);
		// The message page shows the group as one row in the form "sender : text"; a count of 1
		// shows the new text replaced the row rather than adding another.
		boolean shown = rowsShow(rows, 10000, "群主 : 出发吧");
		assertTrue(Ui.rowTexts(rows).toString(), shown && rows.getAdapter().getCount() == 1);

		// the group's page: its members (and the cell that adds one)
		talk.findViewById(R.id.right_btn).performClick();
		final FriendCircle_MyFriend_DiscussionGroupInfo info = next(talk, FriendCircle_MyFriend_DiscussionGroupInfo.class);
		final GridView members = (GridView) info.findViewById(R.id.myGrid);
		assertTrue(waitFor(new Condition() {
			@Override
			public boolean holds() {
				// Four cells: the three members and the trailing cell that adds one.
				return members.getAdapter().getCount() == 4;
			}
		}, 5000));

		// a friend added from the group's "add" cell joins it
		members.performItemClick(null, 3, 0);
		FriendCircle_SelectMember add = next(info, FriendCircle_SelectMember.class);
		ListView others = (ListView) add.findViewById(R.id.friends_range_list);
		assertTrue(rowsShow(others, 5000, "群友丙"));
		Ui.tapRow(others, "群友丙");
		add.findViewById(R.id.sure_tx).performClick();
		// The condition reads the same Discussion object fetched earlier, so it relies on the
		// backend updating that object in place.
		final SocialActions.Discussion theGroup = group;
		assertTrue(waitFor(new Condition() {
			@Override
			public boolean holds() {
				return theGroup.members.contains(c.memberId);
			}
		}, 5000));

		// renamed on its name page
		info.findViewById(R.id.groupname_layout).performClick();
		FriendCircle_MyFriend_ModifyDiscussionName rename = next(info, FriendCircle_MyFriend_ModifyDiscussionName.class);
		((EditText) rename.findViewById(R.id.et_name)).setText("周末爬山");
		rename.findViewById(R.id.tv_send).performClick();
		assertTrue(waitFor(new Condition() {
			@Override
			public boolean holds() {
				return "周末爬山".equals(theGroup.name);
			}
		}, 5000));

		// the friend page's discussion-group entry lists it under its new name (pulled from the server)
		tab.findViewById(R.id.btn_friend).performClick();
		idle();
		FriendCircle_MyFriend_DiscussionGroup groups = tap(tab, R.id.discussion_group_layout, FriendCircle_MyFriend_DiscussionGroup.class);
		PullToRefreshListView groupList = (PullToRefreshListView) groups.findViewById(R.id.discussiongroup_list);
		// setRefreshing(false) starts a refresh without scrolling the header into view; the new
		// name can only come from this fetch.
		groupList.setRefreshing(false);
		assertTrue(rowsShow(groupList.getRefreshableView(), 5000, "周末爬山"));
	}

	@Test
	public void theMemberSearchWidensAgainWhenTextIsDeleted() {
		Store.User me = member("群主");
		social().befriend(me.memberId, member("群友甲").memberId);
		social().befriend(me.memberId, member("群友乙").memberId);
		login(me);
		FriendCircleTabBaseActivity tab = open(FriendCircleTabBaseActivity.class, null);
		tab.findViewById(R.id.btn_friend).performClick();
		assertTrue(rowsShow(pullFriends(tab), 5000, "群友甲", "群友乙"));
		tab.findViewById(R.id.btn_message).performClick();
		idle();
		Ui.near(tab.findViewById(R.id.message_list), R.id.btn_menu).performClick();
		Ui.tapInPopup(R.id.ll_liaotian);
		FriendCircle_SelectMember select = next(tab, FriendCircle_SelectMember.class);

		// the search panel: one friend's full name, then a character deleted
		select.findViewById(R.id.hint_lay).performClick();
		EditText input = (EditText) select.findViewById(R.id.et_search);
		ListView results = (ListView) select.findViewById(R.id.search_result_list);
		input.setText("群友甲");
		assertTrue(rowsShow(results, 5000, "群友甲"));
		input.setText("群友");
		// The row texts are the failure message, so a failed run shows what the list held.
		assertTrue(Ui.rowTexts(results).toString(), rowsShow(results, 5000, "群友甲", "群友乙"));
	}

	@Test
	public void aPlaceWhoseNameHasACommaOpensOnTheMap() throws Exception {
		Store.User me = member("看位置的人");
		Store.User other = member("发位置的人");
		login(me);
		IM_Message place = new IM_Message();
		place.setTime(String.valueOf(System.currentTimeMillis()));
		place.setSourceFromId(other.memberId);
		// "g-place" matches the discussionId extra given to the screen, which loads this record.
		place.setSourceToId("g-place");
		place.setCode("30110001");
		place.setMessageType("5");
		// Latitude, longitude, then a description that itself holds a comma:
		// "30.25,120.16,西湖公园,北门" must give 30.25, 120.16 and "西湖公园,北门", so only the first two
		// commas may split.
		place.setMsg("30.25,120.16,西湖公园,北门");
		assertTrue(ChatRecordChecker.saveMessage(new IM_DiscussionMsgItem(new JSONObject(place.getJson()))));

		IMDiscussionActivity talk = open(IMDiscussionActivity.class,
				new Intent(app(), IMDiscussionActivity.class).putExtra("discussionId", "g-place"));
		ListView messages = ((PullToRefreshListView) talk.findViewById(R.id.listview)).getRefreshableView();
		View row = messages.getAdapter().getView(1, null, messages); // the list's header, then the place
		row.findViewById(R.id.left_location_layout).performClick();
		// The tap does not start the map itself under Robolectric; the started intent is read back
		// and its extras are checked.
		Intent map = shadowOf(talk).getNextStartedActivity();
		assertEquals(ChatLocation.class.getName(), map.getComponent().getClassName());
		assertEquals(30.25, map.getDoubleExtra("lat", 0), 1e-9);
		assertEquals(120.16, map.getDoubleExtra("lon", 0), 1e-9);
		assertEquals("西湖公园,北门", map.getStringExtra("desc"));
	}
}
