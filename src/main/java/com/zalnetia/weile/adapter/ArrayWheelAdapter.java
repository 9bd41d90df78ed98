package com.zalnetia.weile.adapter;

import com.zalnetia.weile.view.WheelAdapter;

/**
 * The simple Array adapter
 * 
 * @param <T> the element type
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {
    
    // items
    private T items[];
    // length
    private int maxLength;
    
    /**
     * Constructor
     * @param items the items
     */
    public ArrayWheelAdapter(T[] items) {
    	// When no maximum length is given, -1 is passed on as the maximum length.
    	this(items, -1);
    }
    
    /**
     * Constructor
     * @param items the items
     * @param maxLength the max length
     */
    public ArrayWheelAdapter(T[] items, int maxLength) {
    	this.items = items;
    	this.maxLength = maxLength;
    }

    @Override
    public String getItem(int index) {
        // An out-of-range index returns null instead of throwing.
        if (index >= 0 && index < items.length) {
            return items[index].toString();
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }
    
	@Override
	public int getMaximumLength() {
		// Returns the value given at construction unchanged.
		return maxLength;
	}
	
}
