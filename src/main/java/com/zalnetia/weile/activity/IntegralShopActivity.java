/*
 * Hosts a two-page ViewPager of IntegralShopFragment instances under a sliding tab strip. It keeps
 * a header link and two indicator views in step with the selected page. The link's text also
 * serves as the page state: onClick compares it with the first page's label to choose between the
 * exchange-record and recharge-record screens. Swipe-back is enabled only while page 0 is
 * selected. onCreate binds views, attaches listeners and then installs the adapter.
 */
package com.zalnetia.weile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.fragment.BaseFragmentActivity;
import com.zalnetia.weile.fragment.IntegralShopFragment;
import com.zalnetia.weile.view.PagerSlidingTabStrip;

@SuppressWarnings("deprecation")
public class IntegralShopActivity extends BaseFragmentActivity implements View.OnClickListener {
    private ImageButton backButton;
    private TextView recorderText;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private ShopPagerAdapter pagerAdapter;
    private View exchangeIndicator;
    private View rechargeIndicator;

    public void initViews() {
        setTranslucentStatus(true);
        backButton = (ImageButton) this.findViewById(R.id.ib_back);
        recorderText = (TextView) this.findViewById(R.id.tv_recorder);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        exchangeIndicator = this.findViewById(R.id.v_left);
        rechargeIndicator = this.findViewById(R.id.v_right);
    }

    public void setListeners() {
        backButton.setOnClickListener(this);
        recorderText.setOnClickListener(this);
        // Page 0 shows the first label and the left indicator, and any other position shows the
        // second label and the right indicator. The label set here is what onClick compares later.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    recorderText.setText("\u5151\u6362\u8bb0\u5f55");
                    exchangeIndicator.setVisibility(View.VISIBLE);
                    rechargeIndicator.setVisibility(View.INVISIBLE);
                } else {
                    recorderText.setText("\u5145\u503c\u8bb0\u5f55");
                    rechargeIndicator.setVisibility(View.VISIBLE);
                    exchangeIndicator.setVisibility(View.INVISIBLE);
                }
                // Swipe-back is enabled on page 0 and disabled on every other page.
                setSwipeBackEnable(position == 0);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * The label and indicators keep the state set in the layout until the first page change is
     * reported.
     */
    public void setupPager() {
        pagerAdapter = new ShopPagerAdapter(getSupportFragmentManager());
        // Set up the ViewPager with the sections adapter.
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
    }

    /**
     * Two pages, one per title. FragmentPagerAdapter calls getItem only for a position whose
     * fragment the fragment manager does not already hold.
     */
    public class ShopPagerAdapter extends FragmentPagerAdapter {
        private final String[] titles = {
                "\u7cbe\u7f8e\u793c\u54c1", "\u8bdd\u8d39\u76f4\u5145"
        };

        public ShopPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets a new IntegralShopFragment built from its position.
            return IntegralShopFragment.newInstance(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
    
    public void openExchangeRecorder(){
    	Intent intent = new Intent(this, MyIntegralRecorderAvtivity.class);
		startActivity(intent);
    }
    
    public void openRechargeRecorder(){
    	Intent intent = new Intent(this, MyRechargeRecorder.class);
    	startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.tv_recorder:
                // The label text is the only state used here, so it must match the string set for
                // page 0 exactly; any other text opens the recharge records.
                if (recorderText.getText().equals("\u5151\u6362\u8bb0\u5f55")) {
                    openExchangeRecorder();
                } else {
                    openRechargeRecorder();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integral_shop);
        initViews();
        setListeners();
        setupPager();
    }
}
