/*
 * Hosts three tabbed commission lists ("最高佣金", "最新发布", "最高人气") in a ViewPager, with a region
 * drop-down above them. Each page is a CommissionListFragment created with this activity's
 * handler. Message 904 carries a city list; it turns on the region button and builds the popup.
 * setCityName stores the chosen region in CommissionListFragment's static cityId and refreshes the
 * current page's fragment, found through currentPage and pageFragments. Page scrolls, mask taps
 * and the back key close an open popup.
 */
package com.zalnetia.weile.activity.allpeoplemarketing;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.MyCommissionActivity;
import com.zalnetia.weile.base.BaseWebViewActivity;
import com.zalnetia.weile.entity.allpeoplemarketing.MarketingCity;
import com.zalnetia.weile.fragment.BaseFragmentActivity;
import com.zalnetia.weile.fragment.CommissionListFragment;
import com.zalnetia.weile.popupwindow.AreaPopupWindow2;
import com.zalnetia.weile.utils.LoginUtil;
import com.zalnetia.weile.utils.system.ScreenUtil;
import com.zalnetia.weile.view.LoginCustomDialog;
import com.zalnetia.weile.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class TaskList extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Mask view handed to the popup. Tapping it hides the popup.
     */
    private RelativeLayout popupLayout;//蒙版
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private TextView areaText;// 地区textview
    /**
     * Stays null until message 904 arrives with a non-empty list, so toggleCityPopup, the scroll
     * listener and onKeyDown check it first.
     */
    private AreaPopupWindow2 cityPopup;// 地区选择popup
    private List<MarketingCity> cities;// 地区集合
    private LinearLayout cityLayout;
    private ImageButton backButton;
    private ImageView myCommissionIcon;//我的佣金
    private TextView gainText;//我怎么赚
    private int screenWidth;// 屏幕宽度
    private int popupHeight;// 下拉框高度
    private int popupMaxHeight;
    private String cityName;// 地区名字
    private CommissionListFragment currentFragment;
    private TaskPagerAdapter pagerAdapter;
    /**
     * Set in onPageSelected. setCityName uses it as the key into pageFragments.
     */
    public int currentPage = 0;
    /**
     * Receives every fragment getItem creates, in creation order.
     */
    private List<CommissionListFragment> fragments = new ArrayList<CommissionListFragment>();
    /**
     * Maps each page position to the fragment the pager actually shows, including fragments the
     * manager restores without calling getItem.
     */
    private SparseArray<CommissionListFragment> pageFragments = new SparseArray<CommissionListFragment>();

    private LoginCustomDialog loginDialog;//登录dialog

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 904:
                    // The region button gets its listener only here, so tapping it does nothing
                    // before the first message 904.
                    cityLayout.setOnClickListener(TaskList.this);
                    cities = (List<MarketingCity>) msg.obj;
                    // With a null or empty list the listener is still set but no popup is built,
                    // so toggleCityPopup then does nothing.
                    if (cities != null && cities.size() != 0) {
                        cityPopup = new AreaPopupWindow2(TaskList.this, screenWidth, ScreenUtil.dip2px(255), areaText, popupLayout, cities);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before setupViewPager, because the adapter is attached to the pager
        // and tab strip found there.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.allpeoplemarket_tasklist);

        initViews();
        setupViewPager();
    }

    /**
     * 更新箭头状态
     */
    private void updateArrow(LinearLayout l, boolean isArrowUp) {
        // Looks up iv_tip inside the given layout. The pressed icon shows while the popup is open,
        // the normal icon while it is closed.
        ImageView arrow = (ImageView) l.findViewById(R.id.iv_tip);
        if (isArrowUp) {
            arrow.setBackgroundResource(R.drawable.icon_les_drop_down_pressing);
        } else {
            arrow.setBackgroundResource(R.drawable.icon_les_drop_down_nomarl);
        }
    }

    /**
     * 创建所有tab
     */
    private void setupViewPager() {
        pagerAdapter = new TaskPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // The tab strip takes its titles and page count from the pager's adapter, so it must be
        // bound after setAdapter.
        tabStrip.setViewPager(viewPager);
    }

    /**
     * 切换地区列表下拉框的显示状态
     */
    private void toggleCityPopup() {
        if (cityPopup != null) {
            if (cityPopup.isShowing()) {
                cityPopup.dismiss();
                updateArrow(cityLayout, false);
            } else {
                cityPopup.showAsDropDown(cityLayout);
                updateArrow(cityLayout, true);
            }
        }
    }

    /**
     * 隐藏地区列表下拉框
     */
    private void hideCityPopup() {
        if (cityPopup.isShowing()) {
            cityPopup.dismiss();
            updateArrow(cityLayout, false);
        }
    }


    /**
     * 获取屏幕和下拉框的的尺寸和高度
     */
    private void initScreenSize() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        // Takes three fifths of the screen height left after 148dp. For example, with 1920 px and
        // 148dp = 444 px at density 3: (1920 - 444) * 3 / 5 = 885 after integer division.
        int pHeight = (dm.heightPixels - ScreenUtil.dip2px(148)) * 3 / 5;
        popupHeight = pHeight;
        popupMaxHeight = pHeight;
    }

    /**
     * 显示登录框
     */
    private void showLoginDialog() {
        // Same lazy reuse as in the detail screen, but no login listener is attached here.
        if (null != loginDialog) {
            if (!loginDialog.isShowing()) {
                loginDialog.show();
            }
        } else {
            loginDialog = new LoginCustomDialog(this);
            loginDialog.show();
        }
    }

    /**
     * 初始化view
     */
    public void initViews() {
        setTranslucentStatus(true);
        backButton = (ImageButton) findViewById(R.id.ib_back);
        myCommissionIcon = (ImageView) findViewById(R.id.iv_mycommission);
        gainText = (TextView) findViewById(R.id.tv_gain);
        cityLayout = (LinearLayout) findViewById(R.id.ll_city);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        areaText = (TextView) findViewById(R.id.tv_area);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        popupLayout = (RelativeLayout) findViewById(R.id.popu_id);

        initScreenSize();

        backButton.setOnClickListener(this);
        gainText.setOnClickListener(this);
        myCommissionIcon.setOnClickListener(this);
        popupLayout.setOnClickListener(this);

        // The page listener is set on tabStrip, which receives the pager's page events. Any scroll
        // between pages hides an open popup.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setFirstPageSelected(position == 0);
                currentPage = position;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                if (cityPopup != null) {
                    if (cityPopup.isShowing()) {
                        hideCityPopup();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * 设置地区名
     */
    public void setCityName(String name) {
        // cityId is static, so every CommissionListFragment instance sees the new region, not only
        // the one being refreshed.
        CommissionListFragment.cityId = name;
        cityName = name;
        // This looks up the fragment by page position, as recorded by the adapter's instantiateItem.
        pageFragments.get(currentPage).startRefresh();
    }

    /**
     * 获取地区名
     */
    public String getCityName() {
        return cityName;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.popu_id:
                hideCityPopup();
                break;

            case R.id.ib_back://返回
                finish();
                break;

            case R.id.tv_gain://我怎么赚
                Intent intent = new Intent(TaskList.this, BaseWebViewActivity.class);
                intent.putExtra("from", "怎么赚");
                intent.putExtra("title", "怎么赚");
                intent.putExtra("url", "http://marketing.example/");
                startActivity(intent);
                break;

            case R.id.ll_city://地区
                toggleCityPopup();
                break;

            case R.id.iv_mycommission://我的佣金
                if (LoginUtil.hasLogin()) {
                    Intent incomeIntent = new Intent(TaskList.this, MyCommissionActivity.class);
                    startActivity(incomeIntent);
                } else {
                    showLoginDialog();
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // A first back press while the popup is open only closes it and is consumed. Repeats and
        // every other key go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (cityPopup != null) {
                if (cityPopup.isShowing()) {
                    hideCityPopup();
                    result = true;
                } else {
                    result = super.onKeyDown(keyCode, event);
                }
            } else {
                result = super.onKeyDown(keyCode, event);
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    public class TaskPagerAdapter extends FragmentPagerAdapter {
        /**
         * The number of titles sets the page count, and each position 0 to 2 indexes its own
         * title.
         */
        private final String[] titles = {"最高佣金", "最新发布", "最高人气"};

        public TaskPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only for a position that has no fragment in the
            // manager yet. Each new fragment is also added to fragments.
            currentFragment = CommissionListFragment.newInstance(position, handler);
            // currentFragment ends up as the most recently created fragment, which is not
            // necessarily the page on screen.
            fragments.add(currentFragment);
            return currentFragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super returns either the fragment already held by the manager or a new one from
            // getItem. Recording it here keeps pageFragments correct after the activity is
            // recreated.
            Object item = super.instantiateItem(container, position);
            pageFragments.put(position, (CommissionListFragment) item);
            return item;
        }
    }
}
