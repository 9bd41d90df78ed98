/*
 * Adds nothing to SwitchButton; both constructors only pass their arguments through, so it looks
 * and behaves the same.
 */
package com.zalnetia.weile.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * On/off switch, the same as {@link SwitchButton}.
 */
public class UISwitchButton extends SwitchButton {

    public UISwitchButton(Context context) {
        super(context);
    }

    public UISwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
