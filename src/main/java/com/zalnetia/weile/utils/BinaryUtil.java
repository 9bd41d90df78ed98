package com.zalnetia.weile.utils;

import java.util.ArrayList;

/** 二进制位拆分 */
public class BinaryUtil {

	/**
	 * 取 value 的低 count 位，第 0 项为最低位。例如 decryptBinary(5, 3) = [1, 0, 1]
	 */
	public static ArrayList<Integer> decryptBinary(int value, int count) {
		ArrayList<Integer> bits = new ArrayList<Integer>();
		for (int i = 0; i < count; i++) {
			bits.add((value >> i) & 1);
		}
		return bits;
	}
}
