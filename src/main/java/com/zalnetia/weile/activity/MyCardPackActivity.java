/*
 * Shows the user's card pack as three swipeable fragment pages, with three tab buttons kept in
 * step with the pager in both directions through selectTab. A merchant filter is picked in another
 * activity started for a result. The chosen id and type go into public static fields, and every
 * fragment is flagged to refresh. Tapping the shown merchant clears the filter and reloads all
 * three fragments at once. A broadcast receiver, registered in onCreate and unregistered in
 * onDestroy, also flags the fragments for refresh.
 */
package com.zalnetia.weile.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.fragment.BaseNomarlFragmentActivity;
import com.zalnetia.weile.fragment.CouponFragment;
import com.zalnetia.weile.fragment.CouponFragment2;
import com.zalnetia.weile.fragment.CardPackFragment2;

import java.util.ArrayList;

/**
 * @Description 我的卡包
 */
public class MyCardPackActivity extends BaseNomarlFragmentActivity implements View.OnClickListener {

    private TextView failureText; // 查看失效券

    private TextView merchantNameText; // 商家名称

    private Button youhuiButton;

    private Button daijinButton;

    private Button huiyuanButton;

    private ViewPager viewPager;

    // 筛选
    private LinearLayout searchLayout;

    // 筛选图片
    private LinearLayout searchImgLayout;

    // 商家名称
    private LinearLayout merchantNameLayout;

    // 优惠券fragment
    private CouponFragment2 voucherFragment;

    // 代金券fragment
    private CouponFragment cardFragment;

    // 会员卡fragment
    private CardPackFragment2 memberFragment;

    private ArrayList<Fragment> fragments;

    /**
     * Static, so the last selected page index is shared by every instance of this activity and
     * outlives it.
     */
    private static int currentPage = 0;

    /**
     * Static, so the filter outlives this activity instance. onCreate clears it only on a fresh
     * start, and a recreation from saved state keeps the current filter.
     */
    public static String merchantId;

    public static String merchantType;

    /**
     * The selected button gets the pressed background and white text, and the other two get the
     * normal background and title_button_right text. An index outside 0 to 2 leaves all three
     * unchanged.
     */
    private void selectTab(int tab) {
        switch (tab) {
        // 0->优惠券，1->代金券，2->会员卡，表示当前选择的是什么
        case 0:
            youhuiButton.setBackgroundResource(R.drawable.icon_leyou_mess_pressing);
            daijinButton.setBackgroundResource(R.drawable.icon_leyou_ly_normal);
            huiyuanButton.setBackgroundResource(R.drawable.icon_leyou_find_normal);
            youhuiButton.setTextColor(getResources().getColor(R.color.white));
            daijinButton.setTextColor(getResources().getColor(R.color.title_button_right));
            huiyuanButton.setTextColor(getResources().getColor(R.color.title_button_right));
            break;
        // 代金券
        case 1:
            youhuiButton.setBackgroundResource(R.drawable.icon_leyou_mess_normal);
            daijinButton.setBackgroundResource(R.drawable.icon_leyou_ly_pressing);
            huiyuanButton.setBackgroundResource(R.drawable.icon_leyou_find_normal);
            youhuiButton.setTextColor(getResources().getColor(R.color.title_button_right));
            daijinButton.setTextColor(getResources().getColor(R.color.white));
            huiyuanButton.setTextColor(getResources().getColor(R.color.title_button_right));
            break;
        // 会员卡
        case 2:
            youhuiButton.setBackgroundResource(R.drawable.icon_leyou_mess_normal);
            daijinButton.setBackgroundResource(R.drawable.icon_leyou_ly_normal);
            huiyuanButton.setBackgroundResource(R.drawable.icon_leyou_find_pressing);
            youhuiButton.setTextColor(getResources().getColor(R.color.title_button_right));
            daijinButton.setTextColor(getResources().getColor(R.color.title_button_right));
            huiyuanButton.setTextColor(getResources().getColor(R.color.white));
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null bundle means a fresh start rather than a restore, so any filter an earlier
        // instance left in the static fields is dropped here.
        if (savedInstanceState == null) {
            merchantId = null;
            merchantType = null;
        }
        setContentView(R.layout.mycardpack);
        initViews();
        registerStateReceiver();
    }

    private void initViews() {
        failureText = (TextView) findViewById(R.id.tv_failure);
        merchantNameText = (TextView) findViewById(R.id.tv_mearch);
        youhuiButton = (Button) findViewById(R.id.btn_youhui);
        daijinButton = (Button) findViewById(R.id.btn_daijin);
        huiyuanButton = (Button) findViewById(R.id.btn_huiyuan);
        searchLayout = (LinearLayout) findViewById(R.id.ll_search);
        searchImgLayout = (LinearLayout) findViewById(R.id.ll_searchimg);
        merchantNameLayout = (LinearLayout) findViewById(R.id.ll_mearchname);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        fragments = new ArrayList<Fragment>();
        // After a restore, the fragment manager has already re-created the pager's fragments under
        // their tags, and FragmentPagerAdapter reuses a tagged fragment instead of calling
        // getItem. Taking those instances here keeps the three fields pointing at the fragments
        // actually on screen, so the refresh flags and reload calls reach them. On a fresh start
        // each lookup returns null, and new fragments are made.
        Fragment restored = findPagerFragment(0);
        voucherFragment = restored instanceof CouponFragment2 ? (CouponFragment2) restored : new CouponFragment2();
        restored = findPagerFragment(1);
        cardFragment = restored instanceof CouponFragment ? (CouponFragment) restored : new CouponFragment();
        restored = findPagerFragment(2);
        memberFragment = restored instanceof CardPackFragment2 ? (CardPackFragment2) restored : new CardPackFragment2();
        fragments.add(voucherFragment);
        fragments.add(cardFragment);
        fragments.add(memberFragment);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                // Must match the three fragments added to the list, since getItem indexes it
                // directly.
                return 3;
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }
        });
        // With only three pages, a limit of 5 keeps every page alive, so none is destroyed while
        // the user switches tabs.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageScrolled(int position, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                // Swipes reach the buttons only through this callback, which also records the page
                // in currentPage.
                selectTab(position);
                currentPage = position;
            }
        });

        failureText.setOnClickListener(this);
        youhuiButton.setOnClickListener(this);
        daijinButton.setOnClickListener(this);
        huiyuanButton.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        merchantNameLayout.setOnClickListener(this);
    }

    /**
     * Builds the tag FragmentPagerAdapter gives each page: "android:switcher:", then the pager's
     * view id, then the position. It therefore needs viewPager to be found first.
     */
    private Fragment findPagerFragment(int position) {
        return getSupportFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + position);
    }

    public TicketStateReceiver receiver;

    class TicketStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // All three fragments are flagged before the action is examined, so both registered
            // actions mark them.
            voucherFragment.needRefresh = true;
            cardFragment.needRefresh = true;
            memberFragment.needsRefresh = true;
            if ("com.zalnetia.weile.ConnectAccountSwitchLink".equals(intent.getAction())) {
            } else if ("com.zalnetia.weile.Update_TicketState".equals(intent.getAction())) {
                if (intent.hasExtra("couponId") && !TextUtils.isEmpty(intent.getStringExtra("couponId"))) {
                    if (intent.getIntExtra("state", 0) == -999) {
                    }
                }
            }
        }
    }

    public void registerStateReceiver() {
        receiver = new TicketStateReceiver();
        IntentFilter filter = new IntentFilter("com.zalnetia.weile.ConnectAccountSwitchLink");
        filter.addAction("com.zalnetia.weile.Update_TicketState");
        registerReceiver(receiver, filter);
    }

    /**
     * unregisterReceiver throws if the receiver is not registered, so the call is wrapped and the
     * failure only printed.
     */
    public void unregisterStateReceiver() {
        try {
            if (receiver != null)
                unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 10 is what this screen treats as a merchant chosen in the screen started
        // from ll_search. The filter row then swaps the filter icon for the merchant's name.
        if (resultCode == 10) {
            searchImgLayout.setVisibility(View.GONE);
            merchantNameLayout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(data.getStringExtra("merchantName"))) {
                // Names over 10 characters are cut: a 13-character name shows its first 10
                // characters followed by "……".
                if (data.getStringExtra("merchantName").length() > 10) {
                    merchantNameText.setText(data.getStringExtra("merchantName").substring(0, 10) + "……");
                } else {
                    merchantNameText.setText(data.getStringExtra("merchantName") + "");
                }
            }
            merchantId = data.getStringExtra("merchantId");
            merchantType = data.getStringExtra("merchantType");
            // Fragments are only flagged here, not reloaded, unlike clearing the filter in
            // onClick.
            voucherFragment.needRefresh = true;
            cardFragment.needRefresh = true;
            memberFragment.needsRefresh = true;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_failure:
            Intent intent = new Intent(MyCardPackActivity.this, MyCardPackFailureActivity.class);
            startActivity(intent);
            break;
        case R.id.btn_youhui:// 优惠券
            // The button updates its own look first. setCurrentItem then fires onPageSelected when
            // the page actually changes, which also records currentPage.
            selectTab(0);
            viewPager.setCurrentItem(0);
            break;
        case R.id.btn_daijin:// 代金券
            selectTab(1);
            viewPager.setCurrentItem(1);
            break;
        case R.id.btn_huiyuan:// 会员卡
            selectTab(2);
            viewPager.setCurrentItem(2);
            break;
        case R.id.ll_search:// 筛选
            intent = new Intent(MyCardPackActivity.this, CradPack_SelectMearch.class);
            startActivityForResult(intent, 1);
            break;
        case R.id.ll_mearchname:// 取消选择的商家
            // Clearing the filter reloads each fragment right away instead of flagging it.
            searchImgLayout.setVisibility(View.VISIBLE);
            merchantNameLayout.setVisibility(View.GONE);
            merchantId = null;
            merchantType = null;
            voucherFragment.refresh();
            cardFragment.reload();
            memberFragment.reloadCards();
            break;

        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before the superclass teardown, pairing with registerStateReceiver in
        // onCreate.
        unregisterStateReceiver();
        super.onDestroy();
    }
}
