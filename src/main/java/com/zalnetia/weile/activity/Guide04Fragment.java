/*
 * Inflates the guide_04 layout with no parent and looks up its LoadDataView once the view exists.
 * The Context constructor only stores the context, and the message handler accepts messages but
 * acts on none.
 */
package com.zalnetia.weile.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalnetia.weile.R;
import com.zalnetia.weile.view.LoadDataView;

@SuppressLint("ValidFragment") public class Guide04Fragment extends Fragment{
	private View rootView;
	private Context context;
	private LoadDataView loadView;
	
	public Guide04Fragment() {
		super();
	}
	public Guide04Fragment(Context context){
		this.context = context;
	}
	
	private void initLoadView(){
		loadView  = (LoadDataView) rootView.findViewById(R.id.loadDataView);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.guide_04, null);
		// Must run after inflation, because the lookup reads rootView.
		initLoadView();
		return rootView;
	}
	
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The switch has no cases, so a message gets only the base Handler processing called
			// above.
			switch (msg.what) {
			
			}
		}
	};
}
