package com.zalnetia.weile.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Page counter shown over photos ("2/5"): white text with a dark shadow so it reads on any picture.
 */
public class PhotoTextView extends TextView {

    public PhotoTextView(Context context) {
        super(context);
        init();
    }

    public PhotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setTextColor(Color.WHITE);
        setShadowLayer(2f, 1f, 1f, Color.BLACK);
    }
}
