/* Stand-in for the DianRu offer wall screen (com.zalnetia.offerwalllib.activity): there are no
 * offers, so it only says so. */
package com.zalnetia.offerwalllib.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class DRActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText("暂无任务");
        setContentView(text);
    }
}
