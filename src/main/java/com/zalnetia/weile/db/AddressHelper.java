package com.zalnetia.weile.db;

import android.content.Context;
import android.text.TextUtils;

/**
 * Converts between region ids and names in the bundled address database.
 */
public class AddressHelper extends RegionNameResolver {

	public AddressHelper(Context context) {
		super(context);
	}

	/**
	 * 根据地区名称得到地区编号, "" when the name is unknown. A name shared by a province and its
	 * municipality city gives the same id either way.
	 */
	public String getIdByName(String name) {
		if (TextUtils.isEmpty(name)) {
			return "";
		}
		return queryString(
				"select address_id from address where address_name = ? order by level limit 1",
				new String[] { name.trim() });
	}

	/**
	 * 根据地区编号得到地区名称
	 */
	public String getNameById(String id) {
		return getRegionName(id);
	}
}
