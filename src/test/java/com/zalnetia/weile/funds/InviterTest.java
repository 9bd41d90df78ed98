/*
 * Replaces the phone's address book with a content provider that serves fixed rows. The test then
 * opens the inviter binding screen and follows its request into the contact picker. Only the
 * contact whose phone is registered as a member should be listed. Clicking that row must finish
 * the picker with RESULT_OK and the number in phoneNum, and handing that result back fills the
 * binding screen's inviter field.
 */
package com.zalnetia.weile.funds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.SelectInviterActivity;
import com.zalnetia.weile.activity.user.UserInviterBindActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import stub.backend.Store;

/**
 * Choosing an inviter among the address book (binding the inviter in the personal centre):
 * only the contacts who are members are offered, and the one picked is handed back.
 */
public class InviterTest extends FundsTestBase {

	/** The phone's address book: _id, display name, number, sort key. */
	public static class Contacts extends ContentProvider {
		/**
		 * Static so the test can fill it before Robolectric creates the provider. Each row must
		 * follow the column order below: _id, name, number, sort key. While it is empty, queries
		 * return an empty cursor.
		 */
		static Object[][] rows = new Object[0][];

		@Override
		public boolean onCreate() {
			// Returning true marks the provider as loaded.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// These columns are used only when the caller passes no projection. Selection, args
			// and sort order are ignored, so every row comes back as given.
			String[] columns = { ContactsContract.CommonDataKinds.Phone._ID,
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
					ContactsContract.CommonDataKinds.Phone.NUMBER,
					ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY };
			// MatrixCursor.addRow throws IllegalArgumentException when a row's length differs from
			// the column count, so a projection of other than four columns fails here.
			MatrixCursor cursor = new MatrixCursor(projection != null ? projection : columns);
			for (Object[] row : rows) {
				cursor.addRow(row);
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			// The address book is read-only here: type and write calls change nothing and return
			// null or zero.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void offersTheContactsWhoAreMembers() {
		// The friend is a registered member. The stranger's number is freshly made but never
		// registered, so only the friend should be offered.
		Store.User friend = store().addUser(newPhone(), PASSWORD);
		String stranger = newPhone();
		Contacts.rows = new Object[][] { { 1, "王五", friend.phone, "wang wu" }, { 2, "赵六", stranger, "zhao liu" } };
		// Registered under ContactsContract.AUTHORITY, so queries to the contacts URIs reach
		// Contacts.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		login();

		UserInviterBindActivity bind = open(UserInviterBindActivity.class);
		click(bind, R.id.remmand_from_address);
		// The binding screen starts the picker for a result. request keeps that intent so the
		// result can be routed back to it.
		ShadowActivity.IntentForResult request = shadowOf(bind).getNextStartedActivityForResult();
		assertEquals(SelectInviterActivity.class.getName(), request.intent.getComponent().getClassName());
		SelectInviterActivity select = open(SelectInviterActivity.class, request.intent);

		final ListView list = (ListView) select.findViewById(R.id.lv_adderss_book);
		await("the members among the contacts", new Condition() {
			@Override
			public boolean holds() {
				return list.getAdapter() != null && list.getAdapter().getCount() == 1;
			}
		}, 10000);
		View row = list.getAdapter().getView(0, null, list);
		row.performClick();
		assertTrue(select.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		Intent picked = shadowOf(select).getResultIntent();
		assertEquals(friend.phone, picked.getStringExtra("phoneNum"));

		// handed back, the number fills the inviter field
		shadowOf(bind).receiveResult(request.intent, Activity.RESULT_OK, picked);
		assertEquals(friend.phone, text(bind, R.id.editText_recommend_num));
	}
}
