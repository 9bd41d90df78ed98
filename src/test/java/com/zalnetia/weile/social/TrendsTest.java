/*
 * Drives the trends screens end to end against the stub backend, checking both the stored trends
 * and comments and the rows the screens show. The helpers each test calls set up the stage:
 * `member` and `login` create and sign in a user, `social()` befriends users and posts trends,
 * `store()` holds the uploaded files, and `album` fakes the phone's media store. The navigation
 * helpers (`fromTab`, `next`, `open`) reach each screen. The camera and place screens are answered
 * through Robolectric shadows with `receiveResult`, so the send screen sees their results as if
 * the user came back from them.
 */
package com.zalnetia.weile.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.MatrixCursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.AlbumActivity;
import com.zalnetia.weile.activity.AlbumImageFile;
import com.zalnetia.weile.activity.FriendCircle_Find_Trend;
import com.zalnetia.weile.activity.FriendCircle_Find_Trend_MyTrend__SendTrend;
import com.zalnetia.weile.activity.FriendCircle_Find_Trend_SendTrend_Location;
import com.zalnetia.weile.activity.FriendCircle_Trend_TrendDetail;
import com.zalnetia.weile.activity.ImageBrowserActivity;
import com.zalnetia.weile.im.CachePaths;
import com.zalnetia.weile.view.photoview.AlbumHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import stub.backend.Store;
import stub.backend.TrendActions;

/** Sending a trend with text, a picture and a place; comments. */
public class TrendsTest extends SocialTestBase {

	/** The trends page's "add" button: the send screen. */
	private FriendCircle_Find_Trend_MyTrend__SendTrend openSend() {
		// The send screen is reached the way a user reaches it, through the Find tab, the trends
		// entry and its add button, so the send screen starts from the trends page.
		FriendCircle_Find_Trend trends = fromTab(R.id.btn_find, R.id.rl_friend_trends, FriendCircle_Find_Trend.class);
		trends.findViewById(R.id.btn_add_trend).performClick();
		return next(trends, FriendCircle_Find_Trend_MyTrend__SendTrend.class);
	}

	@Test
	public void sendATrendWithTextPictureAndPlace() throws Exception {
		Store.User me = member("发动态的人");
		login(me);
		// a first trend: the trends page shows 暂无数据 until it is back from sending
		FriendCircle_Find_Trend trends = fromTab(R.id.btn_find, R.id.rl_friend_trends, FriendCircle_Find_Trend.class);
		// The no-data view is kept, so that after sending it can be checked to be hidden once the
		// new trend is listed.
		View noData = trends.findViewById(R.id.loadDataView);
		assertTrue(shows(noData, 5000, "暂无数据"));
		trends.findViewById(R.id.btn_add_trend).performClick();
		FriendCircle_Find_Trend_MyTrend__SendTrend send = next(trends, FriendCircle_Find_Trend_MyTrend__SendTrend.class);

		((EditText) send.findViewById(R.id.et_msg)).setText("今天天气真好");

		// a picture: the grid's add cell, "拍照", the camera writes the photo
		GridView grid = (GridView) send.findViewById(R.id.myGrid);
		// Position 0 is the grid's add cell. Its view is made fresh by the adapter, because the
		// grid may not be laid out yet.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Ui.tapInDialog("拍照");
		// Taking the started intent both checks that a camera was asked for and gives the request
		// that `receiveResult` must answer.
		Intent camera = shadowOf(send).getNextStartedActivityForResult().intent;
		// The photo is written where the send screen reads the camera output, before the result
		// arrives; without it there is nothing to compress.
		ChatTest.writePicture(new File(CachePaths.userImageCacheDir(), "camera_temp.jpg"));
		shadowOf(send).receiveResult(camera, Activity.RESULT_OK, null);
		resume(send);
		// `AlbumHelper.compressedPaths` is read statically. A size of 1 means the one camera photo
		// has been compressed and is ready to upload.
		assertTrue(waitFor(new Condition() {
			@Override
			public boolean holds() {
				return AlbumHelper.compressedPaths.size() == 1;
			}
		}, 10000));

		// a place: searched by keyword near the member (in 福州) on the place screen, which answers
		// with the one picked
		inFuzhou();
		send.findViewById(R.id.rl_location).performClick();
		Intent place = shadowOf(send).getNextStartedActivityForResult().intent;
		// The place screen is built from the very intent the send screen started, so it gets the
		// same extras.
		FriendCircle_Find_Trend_SendTrend_Location places = open(FriendCircle_Find_Trend_SendTrend_Location.class, place);
		((EditText) places.findViewById(R.id.find_edittext)).setText("西湖");
		places.findViewById(R.id.search_tx).performClick();
		final ListView found = ((PullToRefreshListView) places.findViewById(R.id.location_listview)).getRefreshableView();
		// Equality, not containment: `Ui.rowTexts` includes header and footer texts, so any extra
		// text in the made rows fails the wait.
		assertTrue(waitFor(() -> Ui.rowTexts(found).equals(java.util.Arrays.asList("西湖公园")), 10000));
		// Position 1 picks the one found place, past the pull-to-refresh header at position 0.
		found.performItemClick(null, 1, 1);
		// Result code 20 is what the send screen is given. The picked place travels in the intent
		// the place screen set as its result.
		shadowOf(send).receiveResult(place, 20, shadowOf(places).getResultIntent());

		send.findViewById(R.id.btn_send).performClick();
		assertTrue(toastShown("发表成功", 10000));
		// The newest trend is the last in the backend's list.
		TrendActions.Trend trend = social().trends().trends().get(social().trends().trends().size() - 1);
		assertEquals(me.memberId, trend.memberId);
		assertEquals("今天天气真好", trend.content);
		assertEquals("西湖公园", trend.location);
		assertEquals(1, trend.images.size());
		// A non-empty stored file shows that the picture's bytes were uploaded, not just a path.
		assertTrue(store().file(trend.images.get(0)).length > 0);

		// Resuming the trends page is what makes it load again after sending.
		resume(trends);
		ListView list = ((PullToRefreshListView) trends.findViewById(R.id.xListView)).getRefreshableView();
		// `Ui.shownRow` requires a laid-out row with some height, so this waits for the row to
		// really be on screen, not just in the adapter.
		assertTrue(waitFor(() -> Ui.shownRow(list, "今天天气真好") != null, 5000));
		assertEquals(View.GONE, noData.getVisibility());
		int[] at = new int[2];
		Ui.shownRow(list, "今天天气真好").getLocationInWindow(at);
		// The row's top y must lie above the bottom of the root view; a row pushed below the
		// window would fail this.
		assertTrue("the row starts inside the window", at[1] < list.getRootView().getHeight());
	}

	@Test
	public void sendATrendWithTwoPicturesFromAnAlbumFolder() throws Exception {
		Store.User me = member("晒相册的人");
		login(me);
		File folder = new File(app().getCacheDir(), "DCIM");
		// Both pictures go in one folder under the app's cache dir, which `album` lists as bucket
		// "DCIM".
		album(new File(folder, "a.jpg"), new File(folder, "b.jpg"));
		FriendCircle_Find_Trend_MyTrend__SendTrend send = openSend();
		((EditText) send.findViewById(R.id.et_msg)).setText("相册里的两张");

		// the add cell, "从相册选择", the folder, two of its pictures, "完成"
		GridView grid = (GridView) send.findViewById(R.id.myGrid);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Ui.tapInDialog("从相册选择");
		AlbumImageFile folders = next(send, AlbumImageFile.class);
		// `Ui.tapRow` picks the first folder cell whose texts include "2" and fails if none does.
		Ui.tapRow((GridView) folders.findViewById(R.id.fileGridView), "2");
		AlbumActivity pictures = next(folders, AlbumActivity.class);
		final GridView cells = (GridView) pictures.findViewById(R.id.album_grid);
		// The cells are clicked through `getChildAt`, so both must be laid out, and the second
		// must have a height, before they can be tapped.
		assertTrue(waitFor(() -> cells.getChildCount() == 2 && cells.getChildAt(1).getHeight() > 0, 5000));
		for (int i = 0; i < 2; i++) {
			cells.getChildAt(i).findViewById(R.id.image_view).performClick();
		}
		click(pictures, R.id.btn_ok);
		resume(send);
		// Two compressed paths mean both picked pictures came back to the send screen.
		assertTrue(waitFor(() -> AlbumHelper.compressedPaths.size() == 2, 10000));

		send.findViewById(R.id.btn_send).performClick();
		assertTrue(toastShown("发表成功", 10000));
		TrendActions.Trend trend = social().trends().trends().get(social().trends().trends().size() - 1);
		assertEquals("相册里的两张", trend.content);
		assertEquals(2, trend.images.size());
		assertTrue(store().file(trend.images.get(1)).length > 0);
	}

	/** The phone's album: one folder of these pictures in the media store, each its own thumbnail. */
	static void album(final File... pictures) throws Exception {
		// The picture files must exist on disk, because the cursor only gives their paths.
		for (File picture : pictures) {
			ChatTest.writePicture(picture);
		}
		// The lambda builds a new cursor each time it is called. Every row has bucket "DCIM", so
		// all pictures form one folder, and image_id equals _id, so each picture serves as its own
		// thumbnail.
		provide(MediaStore.AUTHORITY, () -> {
			MatrixCursor rows = new MatrixCursor(new String[] { "_id", "_data", "bucket_id", "image_id" });
			for (int i = 0; i < pictures.length; i++) {
				rows.addRow(new Object[] { i, pictures[i].getPath(), "DCIM", i });
			}
			return rows;
		});
	}

	@Test
	public void anEmptyTrendIsNotSent() {
		Store.User me = member("空动态");
		login(me);
		FriendCircle_Find_Trend_MyTrend__SendTrend send = openSend();
		((EditText) send.findViewById(R.id.et_msg)).setText("  ");
		send.findViewById(R.id.btn_send).performClick();
		// With no toast to wait for when the check fails, a fixed settle gives the click time to
		// act before the last toast is read.
		settle(500);
		assertEquals("发表的动态不能为空哦!", lastToast());
		// No trend by this member may exist at all, not just no trend with this text.
		for (TrendActions.Trend t : social().trends().trends()) {
			assertTrue(!t.memberId.equals(me.memberId));
		}
	}

	@Test
	public void aFriendsTrendIsCommentedOnInItsDetail() {
		final Store.User me = member("评论者");
		Store.User friend = member("被评论者");
		social().befriend(me.memberId, friend.memberId);
		final TrendActions.Trend trend = social().trends().post(friend.memberId, "我的新车", 1);
		login(me);
		FriendCircle_Find_Trend trends = fromTab(R.id.btn_find, R.id.rl_friend_trends, FriendCircle_Find_Trend.class);
		final ListView list = ((PullToRefreshListView) trends.findViewById(R.id.xListView)).getRefreshableView();
		// `rowsShow` confirms the adapter lists the trend. The next wait also needs the row laid
		// out, because its buttons are clicked on the shown view.
		assertTrue(rowsShow(list, 5000, "我的新车"));
		assertTrue(waitFor(() -> Ui.shownRow(list, "我的新车") != null, 5000));

		// the row's 评论 opens the comment bar under the list
		Ui.shownRow(list, "我的新车").findViewById(R.id.feed_item_layout_commentcount).performClick();
		((EditText) trends.findViewById(R.id.et_sendmessage)).setText("颜色不错");
		trends.findViewById(R.id.btn_comment).performClick();
		// The comment is checked in the backend, not on screen, through `commented`.
		assertTrue(waitFor(() -> commented(trend, me, "颜色不错"), 5000));

		Ui.shownRow(list, "我的新车").findViewById(R.id.rl_user_trend).performClick();
		FriendCircle_Trend_TrendDetail detail = next(trends, FriendCircle_Trend_TrendDetail.class);
		sendText(detail, "真漂亮");
		assertTrue(waitFor(() -> commented(trend, me, "真漂亮"), 5000));
	}

	private static boolean commented(TrendActions.Trend trend, Store.User member, String text) {
		// Linear scan over every stored comment. A trend matches by id, the member and the exact
		// text must match too, and the first match ends the scan.
		for (TrendActions.Comment c : social().trends().comments()) {
			if (c.trendId == trend.id && c.memberId.equals(member.memberId) && c.content.equals(text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void aTrendsPictureOpensInTheBrowser() throws Exception {
		Store.User me = member("看图的人");
		Store.User friend = member("晒图的人");
		social().befriend(me.memberId, friend.memberId);
		TrendActions.Trend trend = social().trends().post(friend.memberId, "两张风景照", 1);
		// One real picture's bytes are stored twice, under two paths named by trend id and index.
		// The trend's image list gets both paths, so the trend carries two pictures.
		File picture = File.createTempFile("trend", ".jpg");
		ChatTest.writePicture(picture);
		for (int i = 0; i < 2; i++) {
			store().putFile("files/trends/" + trend.id + "_" + i + ".png", Files.readAllBytes(picture.toPath()));
			trend.images.add("files/trends/" + trend.id + "_" + i + ".png");
		}
		login(me);
		FriendCircle_Find_Trend trends = fromTab(R.id.btn_find, R.id.rl_friend_trends, FriendCircle_Find_Trend.class);
		ListView list = ((PullToRefreshListView) trends.findViewById(R.id.xListView)).getRefreshableView();
		assertTrue(rowsShow(list, 5000, "两张风景照"));

		// the second picture of the row's grid: the browser at 2 of 2
		GridView grid = (GridView) Ui.row(list, "两张风景照").findViewById(R.id.iv_content);
		// `Ui.row` makes the row through the adapter. Position 1 in its grid is the second
		// picture, which the browser must open at page "2/2".
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		ImageBrowserActivity browser = next(trends, ImageBrowserActivity.class);
		assertEquals("2/2", text(browser, R.id.imagebrowser_ptv_page));
		assertEquals(2, ((android.support.v4.view.ViewPager) browser.findViewById(R.id.imagebrowser_svp_pager)).getAdapter().getCount());
	}

	@Test
	public void backOnTheTrendsAfterTheSecondPageEachTrendShowsOnce() {
		Store.User me = member("翻页的人");
		Store.User friend = member("常发动态的人");
		social().befriend(me.memberId, friend.memberId);
		// Twelve trends are posted, so the list needs a second page: "第12条动态" is newest, and
		// "第1条动态" is the oldest and only appears after paging.
		for (int i = 1; i <= 12; i++) {
			social().trends().post(friend.memberId, "第" + i + "条动态", 1);
		}
		login(me);
		FriendCircle_Find_Trend trends = fromTab(R.id.btn_find, R.id.rl_friend_trends, FriendCircle_Find_Trend.class);
		PullToRefreshListView pull = (PullToRefreshListView) trends.findViewById(R.id.xListView);
		ListView list = pull.getRefreshableView();
		assertTrue(rowsShow(list, 5000, "第12条动态"));

		// the second page, pulled up from the end of the list
		pull.setCurrentMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pull.setRefreshing(false);
		assertTrue(rowsShow(list, 5000, "第1条动态"));

		// back on the screen (as after a screen it opened): no trend is listed twice
		resume(trends);
		// No row text is awaited here, so a fixed settle lets a reload that resuming might start
		// finish before the rows are read.
		settle(2000);
		List<String> texts = Ui.rowTexts(list);
		// `Ui.rowTexts` counts rows the adapter makes, on screen or not. The newest trend must
		// still be listed, and each text may appear at most once.
		assertTrue(texts.contains("第12条动态"));
		for (int i = 1; i <= 12; i++) {
			assertTrue("第" + i + "条动态 once", Collections.frequency(texts, "第" + i + "条动态") <= 1);
		}
	}

	@Test
	public void aPlaceSearchThatFindsNothingListsNoEarlierPlace() {
		login(member("找地方的人"));
		FriendCircle_Find_Trend_MyTrend__SendTrend send = openSend();
		inFuzhou();
		send.findViewById(R.id.rl_location).performClick();
		Intent place = shadowOf(send).getNextStartedActivityForResult().intent;
		FriendCircle_Find_Trend_SendTrend_Location places = open(FriendCircle_Find_Trend_SendTrend_Location.class, place);
		EditText keyword = (EditText) places.findViewById(R.id.find_edittext);
		keyword.setText("西湖");
		places.findViewById(R.id.search_tx).performClick();
		final ListView found = ((PullToRefreshListView) places.findViewById(R.id.location_listview)).getRefreshableView();
		assertTrue(waitFor(() -> Ui.rowTexts(found).contains("西湖公园"), 10000));

		keyword.setText("月球基地");
		places.findViewById(R.id.search_tx).performClick();
		// An empty result also means no header text and no row is left from the earlier search for
		// "西湖".
		assertTrue(waitFor(() -> Ui.rowTexts(found).isEmpty(), 10000));
	}
}
