/*
 * Hosts a ScoreProductListFragment and a CardIntegralFragment in a ViewPager under a two-tab
 * header. Tab clicks, swipes and the "tag" intent extra can each select a page. The click handler
 * and the page-change listener repaint the header the same way: the active tab gets red text and a
 * red underline, and the other gets black text and a gray line. initViews builds the fragment
 * list, the adapter and the listeners, and it runs on both create and restart.
 */
package com.zalnetia.weile.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.fragment.CardIntegralFragment;
import com.zalnetia.weile.fragment.ScoreProductListFragment;

import java.util.ArrayList;

public class CardPackIntegralDetail extends FragmentActivity implements View.OnClickListener {
    private ImageButton backButton;
    private TextView tab1Text;
    private TextView tab2Text;
    private View tab1Line;
    private View tab2Line;
    private RelativeLayout tab1Button;
    private RelativeLayout tab2Button;
    private ViewPager viewPager;
    /**
     * Holds the page fragments in adapter order. The adapter's fixed count of 2 must match the
     * size of this list, or getItem indexes past its end.
     */
    private ArrayList<Fragment> fragments;

    /**
     * A tab click paints the header directly and then moves the pager. Moving to a different page
     * also fires onPageSelected, which applies the same colours again.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_1:
                tab1Text.setTextColor(getResources().getColor(R.color.red));
                tab2Text.setTextColor(getResources().getColor(R.color.b_black));
                tab1Line.setBackgroundColor(getResources().getColor(R.color.red));
                tab2Line.setBackgroundColor(getResources().getColor(R.color.low_gray));
                this.viewPager.setCurrentItem(0);
                return;
            case R.id.btn_2:
                tab1Text.setTextColor(getResources().getColor(R.color.b_black));
                tab2Text.setTextColor(getResources().getColor(R.color.red));
                tab1Line.setBackgroundColor(getResources().getColor(R.color.low_gray));
                tab2Line.setBackgroundColor(getResources().getColor(R.color.red));
                this.viewPager.setCurrentItem(1);
                return;
            case R.id.btn_back:
                finish();
                return;
            default:
                return;
        }
    }

    private void initViews() {
        this.backButton = (ImageButton) findViewById(R.id.btn_back);
        this.tab1Text = (TextView) findViewById(R.id.tv_1);
        this.tab2Text = (TextView) findViewById(R.id.tv_2);
        this.tab1Line = findViewById(R.id.line1);
        this.tab2Line = findViewById(R.id.line2);
        this.tab1Button = (RelativeLayout) findViewById(R.id.btn_1);
        this.tab2Button = (RelativeLayout) findViewById(R.id.btn_2);
        this.viewPager = (ViewPager) findViewById(R.id.viewpager);
        // This list is rebuilt on every initViews call, so each restart creates new fragment
        // instances and a new adapter.
        this.fragments = new ArrayList();
        this.fragments.add(new ScoreProductListFragment());
        this.fragments.add(new CardIntegralFragment());
        this.viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            public int getCount() {
                return 2;
            }

            public Fragment getItem(int currentPage) {
                return CardPackIntegralDetail.this.fragments.get(currentPage);
            }
        });
        // The listener is attached before the tag is applied. Moving to page 1 from the tag
        // therefore goes through onPageSelected, and the header shows the second tab as active.
        this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int arg0) {
            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            public void onPageSelected(int position) {
                if (position == 0) {
                    CardPackIntegralDetail.this.tab1Text.setTextColor(CardPackIntegralDetail.this.getResources().getColor(R.color.red));
                    CardPackIntegralDetail.this.tab2Text.setTextColor(CardPackIntegralDetail.this.getResources().getColor(R.color.b_black));
                    CardPackIntegralDetail.this.tab1Line.setBackgroundColor(CardPackIntegralDetail.this.getResources().getColor(R.color.red));
                    CardPackIntegralDetail.this.tab2Line.setBackgroundColor(CardPackIntegralDetail.this.getResources().getColor(R.color.low_gray));
                    CardPackIntegralDetail.this.viewPager.setCurrentItem(0);
                } else if (position == 1) {
                    CardPackIntegralDetail.this.tab1Text.setTextColor(CardPackIntegralDetail.this.getResources().getColor(R.color.b_black));
                    CardPackIntegralDetail.this.tab2Text.setTextColor(CardPackIntegralDetail.this.getResources().getColor(R.color.red));
                    CardPackIntegralDetail.this.tab1Line.setBackgroundColor(CardPackIntegralDetail.this.getResources().getColor(R.color.low_gray));
                    CardPackIntegralDetail.this.tab2Line.setBackgroundColor(CardPackIntegralDetail.this.getResources().getColor(R.color.red));
                    CardPackIntegralDetail.this.viewPager.setCurrentItem(1);
                }
            }
        });
        // A tag of "1", as sent by the exchange success screen, opens the second page. ViewPager
        // clamps out-of-range numbers to 0 or 1, but a non-numeric tag makes parseInt throw.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("tag"))) {
            viewPager.setCurrentItem(Integer.parseInt(getIntent().getStringExtra("tag")));
        }
        this.backButton.setOnClickListener(this);
        this.tab1Button.setOnClickListener(this);
        this.tab2Button.setOnClickListener(this);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cardpackinterakdetail);
        initViews();
    }

    /**
     * Running initViews again on restart re-reads the tag page and rebinds the adapter and
     * listeners.
     */
    protected void onRestart() {
        super.onRestart();
        initViews();
    }
}
