/*
 * Inflates the fixed layout shown when the user has no member card, with no data loading or list.
 * The optional Context passed to the constructor is only stored.
 */
package com.zalnetia.weile.fragment;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalnetia.weile.R;

public class MineMemberCardFragment extends Fragment {

	private Context context;
	private View mineMemberCardFragment;

	public MineMemberCardFragment() {
	}

	public MineMemberCardFragment(Context context) {
		this.context = context;
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The filter holds two actions, and onCreate does nothing else with it.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zalnetia.weile.CompileCollect");
		filter.addAction("com.zalnetia.weile.CompileCollectCancel");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mineMemberCardFragment = inflater.inflate(R.layout.activity_no_membercard, container, false);

		return mineMemberCardFragment;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
