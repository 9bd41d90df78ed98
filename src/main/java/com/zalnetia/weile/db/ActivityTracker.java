package com.zalnetia.weile.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zalnetia.weile.entity.AddressEntity;
import com.zalnetia.weile.entity.CityEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 地区数据库查询: provinces, cities and districts of the bundled address database, for the
 * address pickers, the city area lists and the id/name/code lookups.
 */
public class ActivityTracker extends AddressHelper {

	public ActivityTracker(Context context) {
		super(context);
	}

	/**
	 * 城市及其下属区域: the city itself first (standing for the whole city), then its districts.
	 */
	public List<CityEntity> loadCities(String cityId) {
		List<CityEntity> list = new ArrayList<CityEntity>();
		if (TextUtils.isEmpty(cityId)) {
			return list;
		}
		SQLiteDatabase db = openDatabase();
		if (db == null) {
			return list;
		}
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(
					"select address_id, address_name from address where address_id = ? and level = 2",
					new String[] { cityId.trim() });
			if (cursor.moveToFirst()) {
				list.add(new CityEntity(cursor.getInt(0), cursor.getString(1)));
			}
			cursor.close();
			cursor = db.rawQuery(
					"select address_id, address_name from address where parent_id = ? and level = 3 order by address_id",
					new String[] { cityId.trim() });
			while (cursor.moveToNext()) {
				list.add(new CityEntity(cursor.getInt(0), cursor.getString(1)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		return list;
	}

	public List<CityEntity> queryRegionsByCity(String cityId) {
		return loadCities(cityId);
	}

	/**
	 * 地区列表: both arguments empty gives the provinces, a parent id as the first argument
	 * gives that province's cities, and a city id as the second gives that city's districts.
	 */
	public List<AddressEntity> queryAddressList(String provinceId, String cityId) {
		String sql;
		String[] args;
		if (!TextUtils.isEmpty(provinceId)) {
			sql = "select address_id, address_name from address where parent_id = ? and level = 2 order by address_id";
			args = new String[] { provinceId.trim() };
		} else if (!TextUtils.isEmpty(cityId)) {
			sql = "select address_id, address_name from address where parent_id = ? and level = 3 order by address_id";
			args = new String[] { cityId.trim() };
		} else {
			sql = "select address_id, address_name from address where level = 1 order by address_id";
			args = null;
		}
		List<AddressEntity> list = new ArrayList<AddressEntity>();
		SQLiteDatabase db = openDatabase();
		if (db == null) {
			return list;
		}
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, args);
			while (cursor.moveToNext()) {
				list.add(new AddressEntity(cursor.getInt(0), cursor.getString(1)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		return list;
	}

	public List<AddressEntity> queryAddresses(String provinceId, String cityId) {
		return queryAddressList(provinceId, cityId);
	}

	/**
	 * 根据编号查找地区, null when the id is unknown.
	 */
	public AddressEntity queryAddressById(String id) {
		String name = getRegionName(id);
		if (TextUtils.isEmpty(name)) {
			return null;
		}
		return new AddressEntity(Integer.parseInt(id.trim()), name);
	}

	public String queryAddressName(String id) {
		return getRegionName(id);
	}

	public String getAddressName(String id) {
		return getRegionName(id);
	}

	public String getAreaName(String id) {
		return getRegionName(id);
	}

	/**
	 * 根据名称查找地区编号, "" when unknown.
	 */
	public String lookup(String name) {
		return getIdByName(name);
	}

	/**
	 * 地区的行政区划代码 (e.g. "350100" for 福州市), "" when the id is unknown.
	 */
	public String getRegionCode(String id) {
		if (TextUtils.isEmpty(id)) {
			return "";
		}
		return queryString(
				"select region_code from address where address_id = ? order by level limit 1",
				new String[] { id.trim() });
	}
}
