/*
 * Supplies the labels for a wheel picker as the consecutive integers from minValue to maxValue
 * inclusive, optionally formatted.
 */
package com.zalnetia.weile.adapter;

import com.zalnetia.weile.view.WheelAdapter;

public class NumericWheelAdapter implements WheelAdapter {

	private int minValue;
	private int maxValue;
	private String format;
	
	public NumericWheelAdapter() {
		this(0, 9);
	}
	
	public NumericWheelAdapter(int minValue, int maxValue) {
		this(minValue, maxValue, null);
	}
	
	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}
	
	@Override
	public String getItem(int index) {
		// Indexes outside 0..count-1 return null. With format "%02d" and minValue 0, index 5 gives
		// "05".
		if (index >= 0 && index < getItemsCount()) {
			int value = minValue + index;
			return format != null ? String.format(format, value) : Integer.toString(value);
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	@Override
	public int getMaximumLength() {
        // For min -12 and max 5 the larger magnitude 12 has 2 digits, plus one for the minus sign,
        // giving 3.
        int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
        int maxLen = Integer.toString(max).length();
        if (minValue < 0) {
            maxLen++;
        }
        return maxLen;
	}

}
