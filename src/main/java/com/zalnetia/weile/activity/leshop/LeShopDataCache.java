/*
 * Holds a primary and a secondary copy of both the type collection and the item collection, plus a
 * completion tracker that expects two flags. Every method is synchronized on the instance, so
 * setters and checks from different threads do not interleave. Completeness needs at least one
 * copy of each collection.
 */
package com.zalnetia.weile.activity.leshop;

import com.zalnetia.weile.entity.leshop.gson.LeShopItemCollectionGsonEntity;
import com.zalnetia.weile.entity.leshop.gson.LeShopTypeCollectionGsonEntity;

/**
 * 乐商数据缓存，目前保存以下数据bean：<br/>
 * 1.乐商类型实体<br/>
 * 2.乐商列表实体<br/>
 */
public class LeShopDataCache {
	
	private LeShopTypeCollectionGsonEntity typeCollectionPrimary;// 分类实体
	private LeShopTypeCollectionGsonEntity typeCollectionSecondary;// 分类副实体
	private LeShopItemCollectionGsonEntity itemCollectionPrimary;// 列表实体
	private LeShopItemCollectionGsonEntity itemCollectionSecondary;// 列表副实体
	/**
	 * Starts with no flags, so completion needs exactly two distinct codes to be set.
	 */
	private CompletionTracker tracker = new CompletionTracker(2);// 标记参数

	/**
	 * 设置列表实体
	 * @param itemCollection
	 * @param useNew true标记为主要，false标记为副
	 * */
	public synchronized void setItemCollection(LeShopItemCollectionGsonEntity itemCollection, boolean useNew) {
		if (useNew) {
			itemCollectionPrimary = itemCollection;
		} else {
			itemCollectionSecondary = itemCollection;
		}
	}

	/**
	 * 设置分类实体
	 * @param typeCollection
	 * @param useNew true标记为主要，false标记为副
	 * */
	public synchronized void setTypeCollection(LeShopTypeCollectionGsonEntity typeCollection, boolean useNew) {
		if (useNew) {
			typeCollectionPrimary = typeCollection;
		} else {
			typeCollectionSecondary = typeCollection;
		}
	}

	// 设置标记
	public synchronized void setTrackerFlag(String typedCode, boolean reqState) {
		tracker.setFlag(typedCode, reqState);
	}
	
	// 分类实体或列表实体都为空时表示未完成
	public synchronized boolean isIncomplete() {
		// This is the exact negation of isComplete.
		return (typeCollectionPrimary == null && typeCollectionSecondary == null)
				|| (itemCollectionPrimary == null && itemCollectionSecondary == null);
	}

	// 检查标记——动态获取标记的个数和标记内容是否为true
	public synchronized boolean isFlagDone(String typedCode) {
		// The result depends on the whole tracker: after setting "a" to true only, the size is 1,
		// so it returns false; after also setting "b" to true, it returns true; a third code makes
		// the size 3, so it returns false.
		if (!tracker.isCountReached()) {
			return false;
		}
		return tracker.isAllDone();
	}

	// 查看是否完成，此时的实体类（列表和分类）各有一个不为空就行
	public synchronized boolean isComplete() {
		return (typeCollectionPrimary != null || typeCollectionSecondary != null)
				&& (itemCollectionPrimary != null || itemCollectionSecondary != null);
	}
	
	public synchronized void clearTracker() {
		tracker.clear();
	}
}
