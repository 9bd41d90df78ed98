package com.zalnetia.weile.view;

/**
 * Told when a {@link WheelView}'s current item changes.
 */
public interface OnWheelChangedListener {

    void onChanged(WheelView wheel, int oldValue, int newValue);
}
