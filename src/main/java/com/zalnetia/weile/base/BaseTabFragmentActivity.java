/*
 * Builds a tabbed screen in code: a centred title, a row of equal-width tabs taken from
 * getTabTitles, and a ViewPager showing the fragments from createFragments. Tab clicks move the
 * pager, and page changes mark the matching tab selected through selectTab, so the tabs and pages
 * stay in step. Subclasses supply the titles and fragments, and setupTabs runs once the views
 * exist.
 */
package com.zalnetia.weile.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab页面基类: a title, a row of tabs named by getTabTitles and a pager holding the fragments of
 * createFragments, one per tab. Tapping a tab or swiping the pager changes the selected tab.
 */
public abstract class BaseTabFragmentActivity extends FragmentActivity {

	protected TextView titleText;
	protected ViewPager viewPager;
	protected List<TextView> tabViews = new ArrayList<TextView>();
	protected List<Fragment> fragments;

	/** 设置标题等，在页面建好后调用 */
	public abstract void setupTabs();

	/** 每个Tab对应的Fragment */
	public abstract List<Fragment> createFragments();

	/** 每个Tab的标题 */
	public abstract String[] getTabTitles();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 12 dp converted to pixels; at density 2.0 this gives 24 px.
		int padding = (int) (12 * getResources().getDisplayMetrics().density);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		titleText = new TextView(this);
		titleText.setGravity(Gravity.CENTER);
		titleText.setTextSize(18);
		titleText.setPadding(padding, padding, padding, padding);
		root.addView(titleText, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		LinearLayout tabRow = new LinearLayout(this);
		tabRow.setOrientation(LinearLayout.HORIZONTAL);
		root.addView(tabRow, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		viewPager = new ViewPager(this);
		// FragmentPagerAdapter adds its fragments into the pager by view id, so the pager needs an
		// id before the adapter is set.
		viewPager.setId(View.generateViewId());
		// Zero height with weight 1 makes the pager take all the height left below the title and
		// the tab row.
		root.addView(viewPager, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);

		String[] titles = getTabTitles();
		for (int i = 0; i < titles.length; i++) {
			// Copied into a final local so that each click listener keeps its own tab position.
			final int index = i;
			TextView tab = new TextView(this);
			tab.setText(titles[i]);
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(0, padding, 0, padding);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(index);
				}
			});
			// Zero width with weight 1 splits the row equally, so three tabs get a third of the
			// width each.
			tabRow.addView(tab, new LinearLayout.LayoutParams(0,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			tabViews.add(tab);
		}

		fragments = createFragments();
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}

			@Override
			public int getCount() {
				// Only as many pages as the shorter of the two lists are shown; 4 fragments and 3
				// titles give 3 pages.
				return Math.min(fragments.size(), tabViews.size());
			}
		});
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		// Marks the first tab at start, since no page change has happened yet to call selectTab.
		selectTab(0);
		// Runs last so subclasses can use titleText, for example through setTitleText, and the
		// finished tabs.
		setupTabs();
	}

	private void selectTab(int position) {
		for (int i = 0; i < tabViews.size(); i++) {
			tabViews.get(i).setSelected(i == position);
		}
	}

	public void setTitleText(String title) {
		titleText.setText(title);
	}
}
