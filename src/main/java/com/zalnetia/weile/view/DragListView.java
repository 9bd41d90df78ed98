package com.zalnetia.weile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Chat message list. Rows stack from the bottom and the list follows new rows while it is already
 * showing the last one.
 */
public class DragListView extends ListView {

    public DragListView(Context context) {
        super(context);
        init();
    }

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setTranscriptMode(TRANSCRIPT_MODE_NORMAL);
        setCacheColorHint(0);
    }
}
