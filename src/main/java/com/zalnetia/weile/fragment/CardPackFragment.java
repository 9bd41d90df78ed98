/*
 * Hosts two CardListFragment pages in a ViewPager and keeps them in step with two radio buttons.
 * The pages are built in onCreate with tags 1 and 0, before onCreateView hands them to a
 * FragmentPagerAdapter on the child fragment manager. Swiping checks the matching radio, and
 * checking a radio recolors both labels and moves the pager; the deposit radio is tied to page 0
 * and the membership radio to page 1.
 */
package com.zalnetia.weile.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.zalnetia.weile.R;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class CardPackFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {
	
	private Context context;
	private ViewPager viewPager;
	private View rootView;

	private RadioButton membershipRadio;
	private RadioButton depositRadio;
	private ArrayList<CardListFragment> fragments;
	/**
	 * Starts at 604, but onCreate overwrites it from the "default" argument.
	 */
	private int defaultTab = 604;

	
	private void initViews(){
		viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
		depositRadio = (RadioButton) rootView.findViewById(R.id.radio_depositcard);
		membershipRadio = (RadioButton) rootView.findViewById(R.id.radio_membershipcard);
		
		viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public int getCount() {
				// Fixed at 2 to match the two pages added in onCreate.
				return 2;
			}
			
			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			
			@Override
			public void onPageScrollStateChanged(int state) {}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			@Override
			public void onPageSelected(int position) {
				// Page 0 checks the deposit radio and page 1 the membership radio;
				// onCheckedChanged then sets the same page again.
				if(position == 0){
					depositRadio.setChecked(true);
				}else {
					membershipRadio.setChecked(true);
				}
			}
		});
		// Listeners are set before the initial check below, so that check also applies the colors
		// and the page.
		depositRadio.setOnCheckedChangeListener(this);
		membershipRadio.setOnCheckedChangeListener(this);
		
		
		// Any value other than 603 or 604 checks neither radio.
		if(defaultTab == 603){
			membershipRadio.setChecked(true);
		}else if(defaultTab == 604){
			depositRadio.setChecked(true);
		}
	}
	
	/**
	 * The position goes into the "tag" argument that CardListFragment reads as its card type.
	 */
	public CardListFragment createPage(int position){
		CardListFragment page = new CardListFragment();
		Bundle args = new Bundle();
		args.putInt("tag", position);
		page.setArguments(args);
		return page;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton v, boolean isChecked) {
		// Unchecking is ignored; only the newly checked radio updates the colors and the page.
		if(isChecked){
			switch (v.getId()) {
			case R.id.radio_depositcard:
				depositRadio.setTextColor(getResources().getColor(R.color.oldtitle_bg));
				membershipRadio.setTextColor(getResources().getColor(R.color.gray));
				viewPager.setCurrentItem(0);
				break;
			case R.id.radio_membershipcard:
				depositRadio.setTextColor(getResources().getColor(R.color.gray));
				membershipRadio.setTextColor(getResources().getColor(R.color.oldtitle_bg));
				viewPager.setCurrentItem(1);
				break;
			}
		}
	}
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires arguments: "default", as CardPack puts it (603 members, 604 deposit cards).
		defaultTab = this.getArguments().getInt("default");
		context = this.getActivity();
		fragments = new ArrayList<CardListFragment>();
		// Page 0 holds type 1 cards and page 1 holds type 0.
		fragments.add(createPage(1));
		fragments.add(createPage(0));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.cardpack_card, null);
		initViews();
		return rootView;
	}

}
