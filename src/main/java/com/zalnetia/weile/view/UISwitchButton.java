package com.zalnetia.weile.view;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.zalnetia.weile.R;

/**
 * On/off switch: a check box drawn with the switch-on and switch-off images.
 */
public class UISwitchButton extends CheckBox {

    public UISwitchButton(Context context) {
        super(context);
        init();
    }

    public UISwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_checked},
                getResources().getDrawable(R.drawable.btn_switch_turn_on));
        drawable.addState(new int[]{}, getResources().getDrawable(R.drawable.btn_switch_turn_off));
        setButtonDrawable(drawable);
        setText(null);
    }
}
