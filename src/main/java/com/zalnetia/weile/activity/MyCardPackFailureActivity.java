/*
 * Shows expired coupons on two pager pages, each a fragment built with this activity's handler,
 * under two tab buttons, with an edit mode for selecting entries. The text of checkAllText doubles
 * as the edit state: "编辑" means not editing, "全选" means editing without everything selected, and
 * "取消全选" means all selected. onClick branches on that text. The fragments post message 200 to end
 * edit mode and restore the normal header, and message 201 to report whether everything is
 * selected. currentTab decides which fragment each action goes to.
 */
package com.zalnetia.weile.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.fragment.BaseFragmentActivity;
import com.zalnetia.weile.fragment.CouponFailureFragment;
import com.zalnetia.weile.fragment.CouponFailureFragment2;
import com.zalnetia.weile.view.MyViewPager3;

import java.util.ArrayList;

/**
 * @Description 我的卡包
 */
public class MyCardPackFailureActivity extends BaseFragmentActivity implements View.OnClickListener {

    private MyViewPager3 viewPager;
    private Button youhuiButton;
    private Button daijinButton;
    private TextView checkAllText;
    private TextView cancelText;
    private ImageButton backButton;
    private RelativeLayout menuLayout;

    /**
     * Static and reset to 0 in onCreate. It changes only through selectTab, and it names the
     * fragment that edit, select-all and cancel act on.
     */
    private static int currentTab = 0;

    private CouponFailureFragment2 voucherFragment;
    private CouponFailureFragment cardFragment;

    private ArrayList<Fragment> fragments;
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Returns the current tab to the non-editing header with the menu visible. The edit
            // label is shown only when that fragment's hasData is true.
            case 200:
                menuLayout.setVisibility(View.VISIBLE);
                if (currentTab == 0) {
                    checkAllText.setText("编辑");
                    cancelText.setVisibility(View.GONE);
                    backButton.setVisibility(View.VISIBLE);
                    if (voucherFragment.hasData) {
                        checkAllText.setVisibility(View.VISIBLE);
                    } else {
                        checkAllText.setVisibility(View.GONE);
                    }
                    voucherFragment.setEditMode(false);
                } else {
                    checkAllText.setText("编辑");
                    cancelText.setVisibility(View.GONE);
                    backButton.setVisibility(View.VISIBLE);
                    if (cardFragment.hasData) {
                        checkAllText.setVisibility(View.VISIBLE);
                    } else {
                        checkAllText.setVisibility(View.GONE);
                    }
                    cardFragment.setEditMode(false);
                }
                break;
            case 201:
                // obj must hold a Boolean here, or the cast fails. True shows "取消全选" so the next
                // tap deselects everything; false shows "全选".
                boolean b = (Boolean) msg.obj;
                if (b) {
                    checkAllText.setText("取消全选");
                } else {
                    checkAllText.setText("全选");
                }
                break;
            }
        };
    };

    private void initViews() {
        youhuiButton = (Button) findViewById(R.id.btn_youhui);
        daijinButton = (Button) findViewById(R.id.btn_daijin);
        checkAllText = (TextView) findViewById(R.id.tv_checkall);
        cancelText = (TextView) findViewById(R.id.tv_cancel);
        viewPager = (MyViewPager3) findViewById(R.id.viewpager);
        backButton = (ImageButton) findViewById(R.id.btn_back);
        menuLayout = (RelativeLayout) findViewById(R.id.rl_menu);
        // The handler is passed in so the fragments can drive the header through messages 200 and
        // 201.
        voucherFragment = new CouponFailureFragment2(handler);
        cardFragment = new CouponFailureFragment(handler);
        fragments = new ArrayList<Fragment>();
        fragments.add(voucherFragment);
        fragments.add(cardFragment);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }
        });
        // Larger than the two pages, so both fragments stay alive and keep their state while the
        // user switches tabs.
        viewPager.setOffscreenPageLimit(5);
        youhuiButton.setOnClickListener(this);
        daijinButton.setOnClickListener(this);
        checkAllText.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myfailurecardpack);
        initViews();
        // Set after initViews, so each creation starts on the coupon tab whatever an earlier
        // instance left in the static field.
        currentTab = 0;
    }

    /**
     * Selecting tab 0 or 1 takes the newly selected fragment out of edit mode and resets the
     * header to "编辑", with back visible and cancel hidden. The fragment left behind is not
     * touched, and the edit label is hidden when the new fragment has no data.
     */
    private void selectTab(int tab) {
        currentTab = tab;
        checkAllText.setText("编辑");
        cancelText.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        switch (tab) {
        case 0:
            checkAllText.setText("编辑");
            cancelText.setVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);
            if (voucherFragment.hasData) {
                checkAllText.setVisibility(View.VISIBLE);
            } else {
                checkAllText.setVisibility(View.GONE);
            }
            voucherFragment.setEditMode(false);
            youhuiButton.setBackgroundResource(R.drawable.icon_leyou_mess_pressing);
            daijinButton.setBackgroundResource(R.drawable.icon_leyou_find_normal);
            youhuiButton.setTextColor(getResources().getColor(R.color.white));
            daijinButton.setTextColor(getResources().getColor(R.color.title_button_right));
            break;
        case 1:
            checkAllText.setText("编辑");
            cancelText.setVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);
            if (cardFragment.hasData) {
                checkAllText.setVisibility(View.VISIBLE);
            } else {
                checkAllText.setVisibility(View.GONE);
            }
            cardFragment.setEditMode(false);
            youhuiButton.setBackgroundResource(R.drawable.icon_leyou_mess_normal);
            daijinButton.setBackgroundResource(R.drawable.icon_leyou_find_pressing);
            youhuiButton.setTextColor(getResources().getColor(R.color.title_button_right));
            daijinButton.setTextColor(getResources().getColor(R.color.white));
            break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back:// 关闭Activity
            finish();
            break;
        case R.id.btn_youhui:// 优惠券
            selectTab(0);
            viewPager.setCurrentItem(0);
            break;
        case R.id.btn_daijin:// 代金券
            selectTab(1);
            viewPager.setCurrentItem(1);
            break;
        case R.id.tv_checkall:
            // Each tap moves the label one step. From "编辑" it enters edit mode, hides back and the
            // menu, and shows cancel. From "全选" it selects every entry, and from "取消全选" it clears
            // the selection. Example: three taps from the normal header show "全选", then "取消全选",
            // then "全选" again.
            if (checkAllText.getText().equals("编辑")) {
                cancelText.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.GONE);
                menuLayout.setVisibility(View.GONE);
                checkAllText.setText("全选");
                if (currentTab == 0) {
                    voucherFragment.setEditMode(true);
                } else {
                    cardFragment.setEditMode(true);
                }
            } else if (checkAllText.getText().equals("全选")) {
                if (currentTab == 0) {
                    voucherFragment.selectAll(true);
                } else {
                    cardFragment.selectAll(true);
                }
                checkAllText.setText("取消全选");
            } else {
                if (currentTab == 0) {
                    voucherFragment.selectAll(false);
                    checkAllText.setText("全选");
                } else {
                    cardFragment.selectAll(false);
                    checkAllText.setText("全选");
                }
            }
            break;
        case R.id.tv_cancel:
            // Leaves edit mode on the current fragment and restores the back button and menu that
            // entering edit mode hid.
            checkAllText.setText("编辑");
            cancelText.setVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);
            menuLayout.setVisibility(View.VISIBLE);
            if (currentTab == 0) {
                voucherFragment.setEditMode(false);
            } else {
                cardFragment.setEditMode(false);
            }
            break;
        }
    }
}
