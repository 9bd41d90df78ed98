/*
 * Lays out one page of preference tags as coloured ScaleButtons in up to three horizontal rows,
 * and reports taps to the Handler given at construction. buildLayout first makes one button per
 * item and colours each through a random permutation of the six colours. It then splits the
 * buttons into rows whose sizes follow a random permutation of 1, 2 and 3. randomIndices supplies
 * both permutations, and a tap sends message 600 with the button's text.
 */
package com.zalnetia.weile.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zalnetia.weile.R;
import com.zalnetia.weile.application.WeiLeApplication;
import com.zalnetia.weile.entity.PreferenceItemEntity;
import com.zalnetia.weile.utils.system.ScreenUtil;
import com.zalnetia.weile.view.ScaleButton;

import java.lang.reflect.Field;
import java.util.ArrayList;

@SuppressLint(value = { "ValidFragment" })
public class PreferenceGroupFragment extends Fragment implements
		View.OnClickListener {
	private Handler handler;
	private ArrayList<ScaleButton> buttons;
	private ArrayList<PreferenceItemEntity> items;
	// buildLayout replaces this on every call with a random permutation of 0 to 2, and row k takes
	// columnCounts[k] + 1 buttons.
	private int[] columnCounts = new int[] { 1, 2, 3 };
	private int[] colors = new int[] { R.color.prefrence_color_1,
			R.color.prefrence_color_2, R.color.prefrence_color_3,
			R.color.prefrence_color_4, R.color.prefrence_color_5,
			R.color.prefrence_color_6 };

	// Used by the system when it recreates this fragment; the page then has no items.
	public PreferenceGroupFragment() {
		super();
		this.items = new ArrayList<PreferenceItemEntity>();
	}

	// The items are copied into a new list, so later changes to the caller's list do not alter
	// this page.
	public PreferenceGroupFragment(Handler handler,
			ArrayList<PreferenceItemEntity> items) {
		super();
		this.handler = handler;
		this.items = new ArrayList<PreferenceItemEntity>();
		this.items.addAll(items);
	}

	private LinearLayout buildLayout() {
		int width = ScreenUtil.getScreenWidth(WeiLeApplication.instance);
		buttons = new ArrayList<ScaleButton>();
		ScaleButton preferenceButton;
		// There are six distinct colour slots and index[i] is read for each item, so a page holds
		// at most six items.
		int[] index = randomIndices(6);
		for (int i = 0; i < items.size(); i++) {
			preferenceButton = new ScaleButton(WeiLeApplication.instance);
			preferenceButton.setBackgroundColor(getResources().getColor(
					colors[index[i]]));
			preferenceButton.setData(ScaleButton.ButtonType.Preference, items.get(i)
					.getTagName(), null, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
			// Uses one eightieth of the screen width on every side, e.g. 13 px on a 1080 px screen
			// after integer division.
			params.setMargins(width / 80, width / 80, width / 80, width / 80);
			preferenceButton.setLayoutParams(params);
			preferenceButton.setOnClickListener(this);
			buttons.add(preferenceButton);
		}
		LinearLayout layout = new LinearLayout(WeiLeApplication.instance);
		layout.setPadding(10, 10, 10, 10);
		columnCounts = randomIndices(3);
		layout.setOrientation(LinearLayout.VERTICAL);
		ArrayList<LinearLayout> layouts = new ArrayList<LinearLayout>();
		// 第1行
		if (columnCounts[0] + 1 <= items.size()) {
			LinearLayout layout1 = new LinearLayout(WeiLeApplication.instance);
			layout1.setOrientation(LinearLayout.HORIZONTAL);
			for (int i = 0; i < (columnCounts[0] + 1); i++) {
				layout1.addView(buttons.get(i));
			}
			layouts.add(layout1);
		} else {
			LinearLayout layout1 = new LinearLayout(WeiLeApplication.instance);
			layout1.setOrientation(LinearLayout.HORIZONTAL);
			for (int i = 0; i < items.size(); i++) {
				layout1.addView(buttons.get(i));
			}
			layouts.add(layout1);
		}
		// 第2行
		if ((items.size() - (columnCounts[0] + 1)) >= (columnCounts[1] + 1)) {
			LinearLayout layout1 = new LinearLayout(WeiLeApplication.instance);
			layout1.setOrientation(LinearLayout.HORIZONTAL);
			for (int i = columnCounts[0] + 1; i < (columnCounts[0] + 1)
					+ (columnCounts[1] + 1); i++) {
				layout1.addView(buttons.get(i));
			}
			layouts.add(layout1);
		} else {
			LinearLayout layout1 = new LinearLayout(WeiLeApplication.instance);
			layout1.setOrientation(LinearLayout.HORIZONTAL);
			for (int i = columnCounts[0] + 1; i < items.size(); i++) {
				layout1.addView(buttons.get(i));
			}
			// The second row is not added when it is empty, which happens when row one took every
			// item.
			if (items.size() - (columnCounts[0] + 1) > 0) {
				layouts.add(layout1);
			}
		}
		// 第3行
		if ((columnCounts[0] + columnCounts[1] + 2) < items.size()) {
			LinearLayout layout1 = new LinearLayout(WeiLeApplication.instance);
			layout1.setOrientation(LinearLayout.HORIZONTAL);
			for (int i = (columnCounts[0] + columnCounts[1] + 2); i < items
					.size(); i++) {
				layout1.addView(buttons.get(i));
			}
			layouts.add(layout1);
		}
		for (int i = 0; i < layouts.size(); i++) {
			layout.addView(layouts.get(i), new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
		}
		return layout;
	}

	// 随机产生count个0到count-1之间互不相同的数
	private int[] randomIndices(int count) {
		// Rejection sampling: a value already recorded in the indices string is redrawn until an
		// unused one appears. The contains check needs each value to be one character, which holds
		// for count up to 10.
		int[] re = new int[count];
		String indices = "";
		int index;
		for (int i = 0; i < count; i++) {
			index = (int) (Math.random() * count);
			while (indices.contains(String.valueOf(index))) {
				index = (int) (Math.random() * count);
			}
			indices = indices + String.valueOf(index);
			re[i] = index;
		}
		return re;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return buildLayout();
	}

	@Override
	public void onClick(View v) {
		Message message = new Message();
		message.what = 600;
		message.obj = ((ScaleButton) v).getMidText();
		handler.sendMessage(message);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// After detaching, clears the support Fragment's private child manager field so it is not
		// kept. A missing or inaccessible field is rethrown as an unchecked exception.
		try {
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
