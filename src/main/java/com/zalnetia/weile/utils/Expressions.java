package com.zalnetia.weile.utils;

import com.zalnetia.weile.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 大表情（GIF 表情）集：资源里名为 gif 加三位以上数字的图片（如 gif001），
 * 按编号排列；对应的表情代码为 "/gif001/"。
 */
public class Expressions {

	public static final Integer[] WeileGIF_PNG_ExpressionImgs;
	public static final String[] WeileGIFExpressionImgNames;

	static {
		List<String> names = new ArrayList<String>();
		for (Field f : R.drawable.class.getFields()) {
			if (f.getName().matches("gif\\d{3,}")) {
				names.add(f.getName());
			}
		}
		Collections.sort(names);
		Integer[] ids = new Integer[names.size()];
		String[] codes = new String[names.size()];
		for (int i = 0; i < names.size(); i++) {
			try {
				ids[i] = R.drawable.class.getField(names.get(i)).getInt(null);
			} catch (Exception e) {
				ids[i] = 0;
			}
			codes[i] = "/" + names.get(i) + "/";
		}
		WeileGIF_PNG_ExpressionImgs = ids;
		WeileGIFExpressionImgNames = codes;
	}
}
