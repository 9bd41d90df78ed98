package com.zalnetia.weile.utils;

/** 名字的索引字母（规则同 PingYinUtil：拉丁字母大写，其余为 "#"） */
public class InitialsGetUtil {

	public static String getSpells(String text) {
		return PingYinUtil.getPingYin(text);
	}
}
