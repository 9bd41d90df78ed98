/*
 * Shows a commission list split into three pages in a ViewPager, with three radio buttons acting
 * as tabs above it. Tabs and pages are kept in step both ways: checking a radio button moves the
 * pager, and swiping the pager checks the matching radio button, which then recolors the tabs
 * through onCheckedChanged. The activity registers itself with the application's activity manager
 * for its lifetime. It saves user info when the user leaves with the Home key, and reports pause
 * and resume to the StatService statistics library.
 */
package com.zalnetia.weile.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;

import com.baidu.mobstat.StatService;
import com.zalnetia.weile.R;
import com.zalnetia.weile.application.WeiLeApplication;
import com.zalnetia.weile.fragment.BaseFragmentActivity;
import com.zalnetia.weile.fragment.CommissionDetailFragment;
import com.zalnetia.weile.utils.UserInfoManager;

import java.util.ArrayList;

public class CommissionDetailActivity extends BaseFragmentActivity implements CompoundButton.OnCheckedChangeListener{

    /**
     * Pages in pager order; index i holds the fragment built with mode i. getItem reads straight
     * from this list, so it must hold at least getCount() entries.
     */
    private ArrayList<CommissionDetailFragment> pageFragments;
    private ViewPager viewPager;

    private RadioButton radioAll;
    private RadioButton radioPay;
    private RadioButton radioUnpay;

    private ImageButton btnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTranslucentStatus(true);

        setContentView(R.layout.commission_detil_list_activity);

        ((WeiLeApplication) getApplication()).activityManager.addActivity(this);

        // Views can only be looked up after setContentView, so initViews has to stay after it.
        initViews();
    }

    private void initViews() {
        pageFragments = new ArrayList<>();

        // The second argument is the page index handed to the fragment: 0 backs the "all" tab, 1
        // the "pay" tab and 2 the "unpay" tab, matching the switch cases in onPageSelected and
        // onCheckedChanged.
        pageFragments.add(new CommissionDetailFragment(this,0));
        pageFragments.add(new CommissionDetailFragment(this,1));
        pageFragments.add(new CommissionDetailFragment(this,2));

        radioAll = (RadioButton) findViewById(R.id.radio_all);
        radioPay = (RadioButton) findViewById(R.id.radio_pay);
        radioUnpay = (RadioButton) findViewById(R.id.radio_unpay);

        radioAll.setOnCheckedChangeListener(this);
        radioPay.setOnCheckedChangeListener(this);
        radioUnpay.setOnCheckedChangeListener(this);

        btnBack = (ImageButton) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                // Fixed at three to match the fragments added above; raising it without adding a
                // fragment makes getItem throw IndexOutOfBoundsException.
                return 3;
            }

            @Override
            public Fragment getItem(int position) {
                return pageFragments.get(position);
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Mirrors a swipe onto the tabs. setChecked fires onCheckedChanged, which asks the
                // pager for the page that is already showing.
                switch (position){
                    case 0:
                        radioAll.setChecked(true);
                        break;
                    case 1:
                        radioPay.setChecked(true);
                        break;
                    case 2:
                        radioUnpay.setChecked(true);
                        break;
                }

                // only the first page leaves the swipe gesture to the activity
                setSwipeBackEnable(position == 0?true:false);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Done after the listeners are attached, so that when the check state changes
        // onCheckedChanged colors the first tab and shows page 0.
        radioAll.setChecked(true);

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecked events are ignored. Each checked tab sets all three text colors, highlighting
        // itself with oldtitle_bg, and moves the pager to its own index.
        if (isChecked){
            switch (buttonView.getId()){
                case R.id.radio_all:
                    radioAll.setTextColor(getResources().getColor(R.color.oldtitle_bg));
                    radioPay.setTextColor(getResources().getColor(R.color.title));
                    radioUnpay.setTextColor(getResources().getColor(R.color.title));

                    viewPager.setCurrentItem(0);
                    break;

                case R.id.radio_pay:
                    radioAll.setTextColor(getResources().getColor(R.color.title));
                    radioPay.setTextColor(getResources().getColor(R.color.oldtitle_bg));
                    radioUnpay.setTextColor(getResources().getColor(R.color.title));

                    viewPager.setCurrentItem(1);
                    break;

                case R.id.radio_unpay:
                    radioAll.setTextColor(getResources().getColor(R.color.title));
                    radioPay.setTextColor(getResources().getColor(R.color.title));
                    radioUnpay.setTextColor(getResources().getColor(R.color.oldtitle_bg));

                    viewPager.setCurrentItem(2);
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        ((WeiLeApplication) getApplication()).activityManager.removeActivity(this);
        // Unregisters before the framework teardown, the counterpart of the registration in
        // onCreate.
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 当keyCode等于KEYCODE_HOME时候，则是点击的home键触发的
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            // onUserLeaveHint below also saves user info when the user leaves with the Home key.
            UserInfoManager.saveUserInfo();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // 用户按home键离开时触发
        UserInfoManager.saveUserInfo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with StatService.onResume in onResume below.
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }
}
