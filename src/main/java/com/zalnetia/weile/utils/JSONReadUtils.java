/*
 * Reads server JSON replies and copies values between JSON objects and plain objects by
 * reflection. JsonEnncryptToString picks the reply's data field, and decrypts it with AESCrypto
 * and the DeviceConfig auth key when encryptCode is 1. Callers then parse the text it returns.
 * jsonToObject and ObjectTojson both walk the declared fields of the object's own class and match
 * them to JSON keys by field name. They convert values by the simple name of the field type and
 * share the same set of type cases.
 */
package com.zalnetia.weile.utils;

import android.text.TextUtils;

import com.zalnetia.weile.system.DeviceConfig;
import com.zalnetia.weile.utils.secret.AESCrypto;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONReadUtils {

	/**
	 * Returns null when encryptCode is 1 but data is not a string. It also returns null when
	 * either key is missing, because JSONObject.get throws JSONException, which is caught here.
	 * The cast requires encryptCode to be held as an Integer. With any other encryptCode, the data
	 * value is returned as its JSON text, so a nested object comes back serialized.
	 */
	public static String JsonEnncryptToString(JSONObject jsonObject) {
		String content = null;
		try {

			if ((Integer) jsonObject.get("encryptCode") == 1) {
				if(jsonObject.get("data") instanceof String){
					String data = jsonObject.getString("data");
					content = AESCrypto.decrypt(DeviceConfig.getAuthKey(), data.toString());			
				}
			} else {
				content = jsonObject.get("data").toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return content;
	}

	/**
	 * Only fields declared directly on the object's class are filled. JSON keys with no matching
	 * field are ignored, and fields with no matching key keep their current values.
	 */
	public static void jsonToObject(JSONObject jsonObject, Object object) {
		Field[] declaredFields = object.getClass().getDeclaredFields();
		for (int i = 0; i < declaredFields.length; i++) {
			try {
				String name = declaredFields[i].getName();
				if (jsonObject.has(name)) {
					declaredFields[i].setAccessible(true);// 标明可以修改私有成员变量的值
					String simpleName = declaredFields[i].getType().getSimpleName();// 获取该变量的类型
					Object value = jsonObject.get(name);// 获取属性
					if ("String".equals(simpleName)) {
						// A value whose trimmed text is null in any letter case, such as a JSON
						// null, leaves the String field untouched rather than writing that word
						// into it.
						if (!"null".equalsIgnoreCase(value.toString().trim())) {
							declaredFields[i].set(object, value.toString());
						}
					} else if ("int".equals(simpleName)
							|| "Integer".equals(simpleName)) {// 如果是int类型的，jsonObject会自动转成Interger
						// Empty text becomes 0, so "" gives 0 while "12" gives 12. Numbers already
						// held as Integer are reparsed from their text.
						if (TextUtils.isEmpty(value.toString())) {
							value = "0";
						}
						declaredFields[i].set(object,
								Integer.parseInt(value.toString()));
					} else if ("float".equals(simpleName)
							|| "Float".equals(simpleName)) {
						if (TextUtils.isEmpty(value.toString())) {
							value = "0";
						}
						declaredFields[i].set(object,
								Float.parseFloat(value.toString()));
					} else if ("double".equals(simpleName)
							|| "Double".equals(simpleName)) {
						if (TextUtils.isEmpty(value.toString())) {
							value = "0";
						}
						declaredFields[i].set(object,
								Double.parseDouble(value.toString()));
					} else if ("boolean".equals(simpleName)
							|| "Boolean".equals(simpleName)) {
						// Any text but true, in any letter case, gives false, so "1" or "yes" sets
						// the field to false.
						declaredFields[i].set(object,
								Boolean.parseBoolean(value.toString()));
					} else if ("long".equals(simpleName)
							|| "Long".equals(simpleName)) {
						if (TextUtils.isEmpty(value.toString())) {
							value = "0";
						}
						declaredFields[i].set(object,
								Long.parseLong(value.toString()));
					} else {
						// Every other field type, including nested objects and lists, is set to
						// null whatever the JSON holds.
						declaredFields[i].set(object, null);
					}
					declaredFields[i].setAccessible(false);
				}
			} catch (Exception e) {
				// The catch is per field, so a value that does not fit (a null or 3.0 for an int)
				// skips only that field.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Writes each declared field of the object's class into jsonObject under the field's name.
	 * Each value is taken through toString and reparsed for its type, so a Float holding 1.5 is
	 * written as the number 1.5.
	 */
	public static void ObjectTojson(JSONObject jsonObject, Object object) {
		Field[] declaredFields = object.getClass().getDeclaredFields();
		for (int i = 0; i < declaredFields.length; i++) {
			String name = declaredFields[i].getName();
			String simpleName = declaredFields[i].getType().getSimpleName();// 获取变量的类型
			try {
				declaredFields[i].setAccessible(true);
				if (declaredFields[i].get(object) != null) {
					String value = declaredFields[i].get(object).toString();
					if ("String".equals(simpleName)) {
						jsonObject.put(name, value);
					} else if ("int".equals(simpleName)
							|| "Integer".equals(simpleName)) {// 如果是int类型的，jsonObject会自动转成Interger
						if ("".equals(value)) {
							value = "0";
						}
						jsonObject.put(name, Integer.parseInt(value));
					} else if ("float".equals(simpleName)
							|| "Float".equals(simpleName)) {
						if ("".equals(value)) {
							value = "0";
						}
						jsonObject.put(name, Float.parseFloat(value));
					} else if ("double".equals(simpleName)
							|| "Double".equals(simpleName)) {
						if ("".equals(value)) {
							value = "0";
						}
						jsonObject.put(name, Double.parseDouble(value));
					} else if ("boolean".equals(simpleName)
							|| "Boolean".equals(simpleName)) {
						jsonObject.put(name, Boolean.parseBoolean(value));
					} else if ("long".equals(simpleName)
							|| "Long".equals(simpleName)) {
						if ("".equals(value)) {
							value = "0";
						}
						jsonObject.put(name, Long.parseLong(value));
					} else {
						jsonObject.put(name, null);
					}
				} else {
					// A null field, like an unsupported type above, is passed to put with null. On
					// Android's JSONObject this removes any existing key rather than writing a
					// JSON null.
					jsonObject.put(name, null);
				}
				declaredFields[i].setAccessible(false);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}

}
