/*
 * Shows the pop_wheel layout with its wheel backed by a numeric adapter built with bounds 0 and 2,
 * and selects item index 1.
 */
package com.zalnetia.weile.activity;

import android.os.Bundle;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.NumericWheelAdapter;
import com.zalnetia.weile.view.WheelView;

public class TestWheelView extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pop_wheel);
		WheelView wva_1 = (WheelView) findViewById(R.id.wheel_m);
		
		NumericWheelAdapter adapter=new NumericWheelAdapter(0,2);
		
		
		wva_1.setAdapter(adapter);
		
		
		wva_1.setCurrentItem(1);
	}

}
