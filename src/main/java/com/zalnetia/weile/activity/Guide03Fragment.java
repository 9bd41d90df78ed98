/*
 * Inflates the guide_03 layout with no parent and returns it as the fragment's view, keeping it in
 * rootView; nothing else is done.
 */
package com.zalnetia.weile.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalnetia.weile.R;

@SuppressLint("ValidFragment") public class Guide03Fragment extends Fragment {
	private View rootView;

	public Guide03Fragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.guide_03, null);
		return rootView;
	}
}
