package com.zalnetia.weile.view;

/**
 * Items of a {@link WheelView}.
 */
public interface WheelAdapter {

    int getItemsCount();

    /** The text of item {@code index}, or null when out of range. */
    String getItem(int index);

    /** Longest item length, or -1 when not limited. */
    int getMaximumLength();
}
