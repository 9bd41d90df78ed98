/*
 * Lists contacts with a letter header shown above the first row of each run of contacts that share
 * an initial. The constructor scans the list once, keeping the first index of each sort letter and
 * a sorted array of the distinct letters. getSortLetter turns any sort key into one upper-case
 * ASCII letter or "#", and both getView and getPositionForSection rely on it. getView shows the
 * header only when a row's letter differs from the row before it.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.ContactBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class ContactAdapter2 extends NullSafeBaseAdapter {

	private List<ContactBean> contacts;
	private LayoutInflater inflater;
	/**
	 * Only the first index of each letter is stored, because of the containsKey check; for keys
	 * "amy", "Bob", "al" this gives A→0 and B→1, and index 2 is ignored.
	 */
	private HashMap<String, Integer> letterPositions;
	private Context context;

	public ContactAdapter2(Context context, List<ContactBean> contacts) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.contacts = contacts;
		letterPositions = new HashMap<String, Integer>();
		sections = new String[contacts.size()];
		for (int i = 0; i < contacts.size(); i++) {
			String currentStr = getSortLetter(contacts.get(i).getSortKey());
			if (!letterPositions.containsKey(currentStr)) {
				letterPositions.put(currentStr, i);
			}
		}
		Set<String> sectionLetters = letterPositions.keySet();
		ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
		// The sort is by string order, so "#" comes before "A" to "Z".
		Collections.sort(sectionList);
		sections = new String[sectionList.size()];
		sectionList.toArray(sections);
	}

	private String[] sections;

	/**
	 * Gives "#" for a null or blank key or one whose first non-space character is not an ASCII
	 * letter; otherwise that letter in upper case, so " zoe" gives "Z" and "9x" gives "#".
	 */
	private String getSortLetter(String letter) {
		String sortLetter;
		if (letter == null) {
			sortLetter = "#";
		} else if (letter.trim().length() == 0) {
			sortLetter = "#";
		} else {
			char c = (letter.trim().substring(0, 1)).charAt(0);
			Pattern pattern = Pattern.compile("^[A-Za-z]+$");
			if (pattern.matcher(c + "").matches()) {
				sortLetter = (c + "").toUpperCase();
			} else {
				sortLetter = "#";
			}
		}
		return sortLetter;
	}

	public int getPositionForSection(char section) {
		// Compares the section with each sort key's letter as given by getSortLetter, so a
		// lower-case key matches its upper-case section.
		for (int i = 0, length = getCount(); i < length; i++) {
			System.out.println(contacts.get(i).getSortKey().charAt(0));
			if (getSortLetter(contacts.get(i).getSortKey()).charAt(0) == section) {
				return i;
			}
			char firstchar = contacts.get(i).getSortKey().charAt(0);
			// A key whose first character lies outside 'A'..'z' also counts for the '#' section,
			// so the first such row is returned for '#'; -1 means no row matched.
			if (firstchar < 'A' || firstchar > 'z') {
				if (section == '#') {
					return i;
				}
			}
		}
		return -1;
	}


	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ContactViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_adderss_book, null);
			holder = new ContactViewHolder();
			holder.alphaView = (TextView) convertView.findViewById(R.id.alpha);
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.numberView = (TextView) convertView
					.findViewById(R.id.number);
			convertView.setTag(holder);
		} else {
			holder = (ContactViewHolder) convertView.getTag();
		}
		ContactBean contact = contacts.get(position);
		String displayName = contact.getDisplayName();
		String number = contact.getPhoneNum();
		holder.nameView.setText(displayName);
		holder.numberView.setText(number);
		String currentStr = getSortLetter(contact.getSortKey());
		// The first row compares against " ", which no sort letter equals, so row 0 always shows
		// its header; for "Amy", "Al", "Bob" the rows show A, nothing, B.
		String previewStr = (position - 1) >= 0 ? getSortLetter(contacts.get(
				position - 1).getSortKey()) : " ";
		if (!previewStr.equals(currentStr)) {
			holder.alphaView.setVisibility(View.VISIBLE);
			holder.alphaView.setText(currentStr);
		} else {
			// GONE rather than INVISIBLE, so a recycled row that earlier showed a header takes up
			// no space for it.
			holder.alphaView.setVisibility(View.GONE);
		}
		return convertView;
	}

	private static class ContactViewHolder {
		TextView alphaView;
		TextView nameView;
		TextView numberView;
	}
}
