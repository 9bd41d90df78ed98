/*
 * Lists contacts with a letter header on the first row of each run of equal sort letters from
 * getSortLetter. The constructor also maps each letter to its first position and keeps the
 * distinct letters sorted in sections. Both are computed once, so later list changes do not update
 * them. Clicking a row hands its phone number to the hosting activity, so the context must be a
 * SelectInviterActivity.
 */
package com.zalnetia.weile.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.SelectInviterActivity;
import com.zalnetia.weile.entity.ContactBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * 类说明：用来显示联系人的适配器
 */
public class ContactAdapter3 extends NullSafeBaseAdapter implements PopupWindow.OnDismissListener {

	private ListView listView;

	private LayoutInflater inflater;
	private List<ContactBean> contacts;

	private Context  context;
	private HashMap<String, Integer> letterIndex;
	private String[] sections;

	public ContactAdapter3(Context context ,List<ContactBean> objects,ListView listView) {
		this.context = context;
		this.listView = listView;
		inflater = LayoutInflater.from(context);
		contacts = objects;
		letterIndex = new HashMap<String, Integer>();
		sections = new String[contacts.size()];
		for (int j = 0; j < contacts.size(); j++) {
			// 得到拼音首字母
			String letter = getSortLetter(contacts.get(j).getSortKey());
			// 得到首字母第一次出现的位置
			if (!letterIndex.containsKey(letter)) {
				// Only the first index per letter is kept; for sort keys "amy", "bob", "alan" the
				// map holds A to 0 and B to 1.
				letterIndex.put(letter, j);

			}
		}
		Set<String> sectionLetters = letterIndex.keySet();
		ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
		// String order puts "#" ahead of "A" to "Z", so keys giving "#", "B" and "A" yield
		// sections ["#", "A", "B"].
		Collections.sort(sectionList);
		sections = new String[sectionList.size()];
		sectionList.toArray(sections);
	}
	/**
	 * Returns "#" for a null or blank key, otherwise the first character of the trimmed key,
	 * uppercased when it is an ASCII letter and "#" for anything else; " zoe" gives "Z" and
	 * "9lives" gives "#".
	 */
	private String getSortLetter(String sortKey) {
		if(sortKey == null){
			return "#";
		}else if(sortKey.trim().length() == 0){
			return "#";
		}
		char l = sortKey.trim().substring(0, 1).charAt(0);
	    Pattern pattern= Pattern.compile("^[A-Za-z]+$");
	    if (pattern.matcher(l+"").matches()) {
	       return (l+"").toUpperCase();
	    }else {
	    	return "#";
	    }
	}

	//这个函数的作用是： 给定一个字符(A,B,C..)， 返回ListView中的位置， 如果有多个以该字符为首字母，
	//那么返回其中最小的位置。字符为'#'时匹配首字符不在'A'到'z'之间的项。如果找不到，就返回-1.
	public int getPositionForLetter(char letter) {
		// This reads the raw first character of the sort key, not getSortLetter, so letters are
		// compared ignoring case and every sortKey must be non-null and non-empty. Characters between 'Z'
		// and 'a', such as '_', never match '#' here.
		int count = getCount();
		for (int i = 0; i < count; i++) {
			System.out.println(contacts.get(i).getSortKey().charAt(0));
			if (Character.toUpperCase(contacts.get(i).getSortKey().charAt(0)) == Character.toUpperCase(letter)){
				return i;
			}else{
				char firstChar = contacts.get(i).getSortKey().charAt(0);
				if(firstChar < 'A' || firstChar > 'z'){
					if(letter == '#') return i;
				}
			}
		}
		return -1;
	}

	public int getCount() {
		return contacts.size();
	}

	public Object getItem(int position) {
		return contacts.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// 获得对应位置的ContactBean对象
		ContactBean contact = contacts.get(position);
		ContactViewHolder viewHolder=null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_adderss_book,null);
			viewHolder=new ContactViewHolder();
			viewHolder.letterLabel = (TextView) convertView.findViewById(R.id.alpha);
			viewHolder.nameLabel = (TextView) convertView.findViewById(R.id.name);
			viewHolder.numberLabel = (TextView) convertView.findViewById(R.id.number);
			viewHolder.statusLabel = (TextView) convertView.findViewById(R.id.status);
			// The holder and the bound contact are stored under two different tag ids, so both can
			// live on the same view.
			convertView.setTag(R.id.tag_one, viewHolder);

		}else{
			viewHolder=(ContactViewHolder) convertView.getTag(R.id.tag_one);
		}
		viewHolder.statusLabel.setVisibility(View.GONE);
		viewHolder.nameLabel.setText(contact.getDisplayName());
		viewHolder.numberLabel.setText(contact.getPhoneNum());
		String letter = getSortLetter(contact.getSortKey());
		// A single space never equals a result of getSortLetter, so the first row always shows its
		// header; for keys "amy", "alan", "bob" the headers are A at 0, none at 1, B at 2.
		String preLetter = " ";
		if (position - 1 >= 0){
			preLetter = getSortLetter(contacts.get(position - 1).getSortKey());
		}
		if (!preLetter.equals(letter)) {
			viewHolder.letterLabel.setVisibility(View.VISIBLE);
			viewHolder.letterLabel.setText(letter);
		} else {
			viewHolder.letterLabel.setVisibility(View.GONE);
		}

		convertView.setTag(R.id.tag_two,contact);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The contact is read from the tag at click time, and getView updates that tag on
				// every bind, so a recycled view reports the contact it currently shows; rows
				// without a phone number do nothing.
				ContactBean tagContact = (ContactBean) v.getTag(R.id.tag_two);
				if(tagContact != null && !TextUtils.isEmpty(tagContact.getPhoneNum()) ){
					((SelectInviterActivity)context).returnPhoneNum(tagContact.getPhoneNum());

				}
			}
		});

		return convertView;
	}


	@Override
	public void onDismiss() {
		// Sets the window alpha back to 1.0, fully opaque; the cast throws ClassCastException if
		// the context is not an Activity.
		Window window = ((Activity)context).getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.alpha = 1.0f;
		window.setAttributes(layoutParams);
	}

	public static class ContactViewHolder{
		TextView statusLabel;
		TextView nameLabel;
		TextView numberLabel;
		TextView letterLabel;
	}
}
