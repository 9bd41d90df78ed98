package com.zalnetia.weile.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.ContactAdapter;
import com.zalnetia.weile.entity.ContactBean;
import com.zalnetia.weile.entity.IMFindUserInfo;
import com.zalnetia.weile.im.IMRequestHelper;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.utils.system.TelephoneUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录好友: the phone's contacts with an 11-digit number; each row (ContactAdapter) looks the
 * number up among the members and offers to add the member as a friend, or to invite by SMS.
 */
public class AddressBookActivity extends BaseActivity implements View.OnClickListener {

	private ListView listView;
	private ContactAdapter adapter;
	private final List<ContactBean> contacts = new ArrayList<ContactBean>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_book);
		ImageButton backButton = (ImageButton) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.lv_adderss_book);
		queryContacts();
		adapter = new ContactAdapter(this, contacts, listView);
		listView.setAdapter(adapter);
		markContacts();
	}

	/**
	 * Looks each number up among the members: a friend's is marked 1 (已添加), another member's 2
	 * (添加), a number no member has 3 (邀请).
	 */
	private void markContacts() {
		for (final ContactBean contact : contacts) {
			IMRequestHelper.findUser(contact.getPhoneNum(), null, null, 1, 1, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what != 303) {
						return;
					}
					@SuppressWarnings("unchecked")
					List<IMFindUserInfo> users = (List<IMFindUserInfo>) msg.obj;
					if (users == null || users.isEmpty()) {
						contact.setStatus(3);
					} else {
						contact.setStatus(UserInfoManager.judegeUserIsFriend(users.get(0).getMemberId()) ? 1 : 2);
					}
					adapter.notifyDataSetChanged();
				}
			});
		}
	}

	/** Reads the contacts in sort-key order; numbers are reduced to their digits. */
	private void queryContacts() {
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(Phone.CONTENT_URI,
					new String[] { Phone.DISPLAY_NAME, Phone.NUMBER, Phone.SORT_KEY_PRIMARY, Phone.CONTACT_ID },
					null, null, Phone.SORT_KEY_PRIMARY + " asc");
			while (cursor != null && cursor.moveToNext()) {
				String number = cursor.getString(1);
				String phoneNum = TelephoneUtil.filterUnNumber(number == null ? "" : number);
				if (phoneNum.length() == 11) {
					ContactBean contact = new ContactBean();
					contact.setDisplayName(cursor.getString(0));
					contact.setPhoneNum(phoneNum);
					contact.setSortKey(cursor.getString(2) == null ? cursor.getString(0) : cursor.getString(2));
					contact.setContactId(cursor.getInt(3));
					contacts.add(contact);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		}
	}
}
