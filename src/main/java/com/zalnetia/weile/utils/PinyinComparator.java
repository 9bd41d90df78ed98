/*
 * Orders mixed lists of friends, contacts, card-pack merchants or other objects. nameOf picks each
 * item's display name, and PingYinUtil reduces it to a first index letter. compare sorts by that
 * letter, with "#" last, and breaks ties by comparing the full names.
 */
package com.zalnetia.weile.utils;

import com.zalnetia.weile.entity.CardPack_Entity;
import com.zalnetia.weile.entity.ContactBean;
import com.zalnetia.weile.entity.FriendEntity;
import com.zalnetia.weile.entity.IM_Friend;

import java.util.Comparator;

/**
 * 按索引字母排序（"#" 排在最后），字母相同再按名字排。
 * 好友用备注名或昵称，通讯录联系人用 sortKey 或显示名，卡包商家用商家名。
 */
public class PinyinComparator implements Comparator<Object> {

	private static String nameOf(Object o) {
		if (o instanceof IM_Friend) {
			IM_Friend f = (IM_Friend) o;
			return notEmpty(f.getMemberRemarkname()) ? f.getMemberRemarkname() : f.getMemberNickname();
		}
		if (o instanceof FriendEntity) {
			FriendEntity f = (FriendEntity) o;
			return notEmpty(f.getUser_remark_name()) ? f.getUser_remark_name() : f.getUser_name();
		}
		if (o instanceof ContactBean) {
			ContactBean c = (ContactBean) o;
			return notEmpty(c.getSortKey()) ? c.getSortKey() : c.getDisplayName();
		}
		if (o instanceof CardPack_Entity) {
			return ((CardPack_Entity) o).getMerchantName();
		}
		// Other types use their String.valueOf text. A null item stays null, sorts under "#", and
		// compares as an empty name.
		return o == null ? null : String.valueOf(o);
	}

	private static boolean notEmpty(String s) {
		return s != null && s.trim().length() > 0;
	}

	@Override
	public int compare(Object a, Object b) {
		String na = nameOf(a);
		String nb = nameOf(b);
		String la = PingYinUtil.converterToFirstSpell(na);
		String lb = PingYinUtil.converterToFirstSpell(nb);
		// Example: "alice" (A) comes before "Bob" (B), and "乐" (#) comes after both; two "#" names
		// are ordered by their text.
		if (!la.equals(lb)) {
			if ("#".equals(la)) {
				return 1;
			}
			if ("#".equals(lb)) {
				return -1;
			}
			return la.compareTo(lb);
		}
		// Names compare case-sensitively as Java strings, so "Anna" precedes "alice" even though
		// both fall under A.
		return (na == null ? "" : na).compareTo(nb == null ? "" : nb);
	}
}
