/*
 * Sorts conversation lists and friend requests with the newest first. It can also reorder a
 * LinkedHashMap of either type by its values, reusing the same two comparators. Times that cannot
 * be read as numbers count as 0.
 */
package com.zalnetia.weile.utils;

import com.zalnetia.weile.entity.FriendRequestEntity;
import com.zalnetia.weile.entity.UserMsgListEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** 列表排序：最新的排在前面 */
public class CollectionManager {

	public enum CollectionType {
		MsgList, FriendRequest
	}

	/**
	 * Any value whose text is not a long, including null (which becomes "null"), counts as 0, so
	 * such entries sort after every positive time.
	 */
	private static long toLong(Object value) {
		try {
			return Long.parseLong(String.valueOf(value));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static final Comparator<UserMsgListEntity> MSG_BY_DATE = new Comparator<UserMsgListEntity>() {
		@Override
		public int compare(UserMsgListEntity a, UserMsgListEntity b) {
			long l = toLong(a.getUser_msg_date());
			long r = toLong(b.getUser_msg_date());
			// The comparison is reversed so larger times come first: 300 against 100 returns -1,
			// which puts the 300 entry ahead.
			return l < r ? 1 : (l == r ? 0 : -1);
		}
	};

	private static final Comparator<FriendRequestEntity> REQUEST_BY_TIME = new Comparator<FriendRequestEntity>() {
		@Override
		public int compare(FriendRequestEntity a, FriendRequestEntity b) {
			long l = a.getRequest_time();
			long r = b.getRequest_time();
			return l < r ? 1 : (l == r ? 0 : -1);
		}
	};

	/** 会话按最后消息时间倒序 */
	public static void sortMessagesByDate(ArrayList<UserMsgListEntity> list) {
		if (list != null) {
			Collections.sort(list, MSG_BY_DATE);
		}
	}

	/** 好友请求按请求时间倒序 */
	public static void sortFriendRequestsByTime(ArrayList<FriendRequestEntity> list) {
		if (list != null) {
			Collections.sort(list, REQUEST_BY_TIME);
		}
	}

	/** 按类型排序后重新放回 map（LinkedHashMap 才会保留顺序） */
	@SuppressWarnings("unchecked")
	public static <T> void collectinMap(Map<String, T> map, CollectionType type) {
		// Only a LinkedHashMap keeps insertion order, so any other map, or an empty or null one,
		// is left as it is.
		if (map == null || map.isEmpty() || !(map instanceof LinkedHashMap)) {
			return;
		}
		List<Map.Entry<String, T>> entries = new ArrayList<Map.Entry<String, T>>(map.entrySet());
		final Comparator<Object> values;
		if (type == CollectionType.MsgList) {
			// The casts let one comparator compare values of type T. If the map's values do not
			// match the chosen type, compare throws ClassCastException.
			values = (Comparator<Object>) (Comparator<?>) MSG_BY_DATE;
		} else {
			values = (Comparator<Object>) (Comparator<?>) REQUEST_BY_TIME;
		}
		Collections.sort(entries, new Comparator<Map.Entry<String, T>>() {
			@Override
			public int compare(Map.Entry<String, T> a, Map.Entry<String, T> b) {
				return values.compare(a.getValue(), b.getValue());
			}
		});
		LinkedHashMap<String, T> sorted = new LinkedHashMap<String, T>();
		for (Map.Entry<String, T> e : entries) {
			sorted.put(e.getKey(), e.getValue());
		}
		// Clearing the map and adding the entries back in sorted order changes its iteration order
		// while callers keep the same map object.
		map.clear();
		map.putAll(sorted);
	}
}
