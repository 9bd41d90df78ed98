/*
 * Activity that implements click and list-item callbacks, both with empty bodies, so it reacts to
 * no input.
 */
package com.zalnetia.weile.activity;

import android.view.View;
import android.widget.AdapterView;

public class LyqFindMyTrendsActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {




	@Override
	public void onClick(View arg0) {
		
		
	}

	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		

	}


}
