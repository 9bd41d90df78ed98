package com.zalnetia.weile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * Button image inside a list row (e.g. the +/- of a quantity): it shows pressed only when it is
 * touched itself, not when the whole row is pressed.
 */
public class MyListViewButton extends ImageView {

    public MyListViewButton(Context context) {
        super(context);
    }

    public MyListViewButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setPressed(boolean pressed) {
        if (pressed && getParent() instanceof View && ((View) getParent()).isPressed()) {
            return;
        }
        super.setPressed(pressed);
    }
}
