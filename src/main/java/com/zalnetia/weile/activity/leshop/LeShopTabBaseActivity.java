/*
 * Hosts two pager tabs, a shop list and a brand list, under a header with a city picker and a
 * search entry, and forwards city, filter, sort and search changes to the shop list page. The
 * pager adapter creates both fragments and stores them in fields, so every forwarding method
 * depends on that page having been built first. The chosen city comes from the launching intent,
 * the cached city or the city picker result, and is pushed into the pages. A one-shot "Home_Chain"
 * preference opens the brand tab, and an account-switch broadcast rebuilds the pager on the first
 * tab.
 */
package com.zalnetia.weile.activity.leshop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.PinnedSectionListActivity;
import com.zalnetia.weile.application.WeiLeApplication;
import com.zalnetia.weile.entity.leshop.LeShopSearchEntity;
import com.zalnetia.weile.fragment.BaseNomarlFragmentActivity;
import com.zalnetia.weile.utils.AnimationUtil;
import com.zalnetia.weile.utils.CommonStringUtils;
import com.zalnetia.weile.utils.CommonTool;
import com.zalnetia.weile.utils.PreferenceUtil;
import com.zalnetia.weile.utils.UserCityCacher;

public class LeShopTabBaseActivity extends BaseNomarlFragmentActivity implements View.OnClickListener {

    private TextView leshopTab;
    private TextView chainTab;
    private ImageView leshopLine;
    private ImageView chainLine;

    private ViewPager viewPager;
    LeShopListFragment shopFragment;
    LeShopChainFragment brandFragment;

    public ConnectAccountReceiver receiver;

    class ConnectAccountReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A fresh adapter rebuilds both fragments through getItem, replacing the stored
            // references, and the header and pager are reset to the first tab.
            if ("com.zalnetia.weile.ConnectAccountSwitchLink".equals(intent.getAction())) {
                viewPager.removeAllViews();
                viewPager.setAdapter(new LeShopPagerAdapter(getSupportFragmentManager()));
                updateTabSelection(0);
                viewPager.setCurrentItem(0);
            }
        }
    }

    private ImageView searchIcon;
    private LinearLayout searchLayout;
    private RelativeLayout cityLayout;
    private TextView cityText;
    private int cityId;

    /**
     * These four methods forward to the shop page and need shopFragment to have been assigned by
     * the adapter's getItem(0).
     */
    public void setFragmentMode(int mode) {
        shopFragment.setSortMode(mode);
    }

    public void loadCityData(long id, String name) {
        shopFragment.setTypeFilter(id, name);
    }

    public void applySearch(LeShopSearchEntity entity) {
        shopFragment.onSearchChanged(entity);
    }

    public void loadShopsByCity(String cityId, String cityName) {
        shopFragment.setCityRegion(cityId, cityName);
    }

    class LeShopPagerAdapter extends FragmentPagerAdapter {
        String[] pageTitles = new String[]{"商家", "品牌商家"};

        public LeShopPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return pageTitles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Each call builds a new fragment and records it in a field, so the activity talks to
            // the latest instance the pager created; getCount is 2, so only positions 0 and 1 are
            // requested.
            switch (position) {
            case 0:
                shopFragment = new LeShopListFragment(LeShopTabBaseActivity.this);
                return shopFragment;

            case 1:
                brandFragment = new LeShopChainFragment(LeShopTabBaseActivity.this);
                return brandFragment;

            default:
                return null;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles[position];
        }
    }

    /**
     * Because super is not called, nothing is written to outState, so a recreated activity starts
     * without saved fragment state and the pager builds its pages again through getItem.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //不保存状态
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.leshop_tab_main);
        searchLayout = (LinearLayout) findViewById(R.id.btn_searchLeShop);
        cityLayout = (RelativeLayout) findViewById(R.id.rl_city);
        leshopTab = (TextView) findViewById(R.id.btn_leshop);
        cityText = (TextView) findViewById(R.id.city_text);
        chainTab = (TextView) findViewById(R.id.btn_chain);
        searchIcon = (ImageView) findViewById(R.id.iv_search);
        leshopLine = (ImageView) findViewById(R.id.btn_leshop_line);
        chainLine = (ImageView) findViewById(R.id.btn_chain_line);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        viewPager.setAdapter(new LeShopPagerAdapter(getSupportFragmentManager()));
        leshopTab.setOnClickListener(this);
        chainTab.setOnClickListener(this);
        cityLayout.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        // Shows the city in the header; a city taken from the intent reaches the shop page only if
        // that page already exists.
        initCityName();

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageSelected(int position) {
                updateTabSelection(position);
            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            public void onPageScrollStateChanged(int arg0) {
            }
        });

        registerConnectReceiver();

        // Home_Chain is a one-shot request to open the brand tab: it is read, acted on and reset
        // to false, so later launches start on the shop tab.
        if (PreferenceUtil.getBoolean(WeiLeApplication.instance, "Home_Chain")) {
            updateTabSelection(1);
            viewPager.setCurrentItem(1);
            PreferenceUtil.putBoolean(WeiLeApplication.instance, "Home_Chain", false);
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_leshop:
            updateTabSelection(0);
            viewPager.setCurrentItem(0);
            break;

        case R.id.btn_chain:
            updateTabSelection(1);
            viewPager.setCurrentItem(1);
            break;

        // Search belongs to the shop page only, which is why updateTabSelection hides the search
        // entry on the brand tab.
        case R.id.btn_searchLeShop:
            if (shopFragment != null) {
                shopFragment.showSearchBar();
            }
            break;

        case R.id.rl_city:
            // Opens the city picker with request code 0; a chosen city comes back in
            // onActivityResult with result code 1. Below KitKat the flags bring an existing picker
            // instance to the front instead of stacking a new one.
            Intent intent = new Intent();
            intent.setClass(this, PinnedSectionListActivity.class);
            AnimationUtil.setLayout(R.anim.push_bottom_in_activity, R.anim.push_bottom_out_activity);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }
            startActivityForResult(intent, 0);
            break;
        }
    }

    /**
     * Index 0 underlines and highlights the shop tab and shows search; index 1 does the reverse,
     * removing the search box from layout with GONE while the icon only turns INVISIBLE. Any other
     * index leaves the header unchanged.
     */
    private void updateTabSelection(int index) {
        switch (index) {
        case 0:
            leshopLine.setVisibility(View.VISIBLE);
            chainLine.setVisibility(View.INVISIBLE);
            leshopTab.setTextColor(this.getResources().getColor(R.color.title));
            chainTab.setTextColor(this.getResources().getColor(R.color.pay_text_grey_color));
            searchIcon.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.VISIBLE);
            break;

        case 1:
            leshopLine.setVisibility(View.INVISIBLE);
            chainLine.setVisibility(View.VISIBLE);
            leshopTab.setTextColor(this.getResources().getColor(R.color.pay_text_grey_color));
            chainTab.setTextColor(this.getResources().getColor(R.color.title));
            searchIcon.setVisibility(View.INVISIBLE);  //搜索栏图标隐藏
            searchLayout.setVisibility(View.GONE);
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1 with extras counts as a chosen city. The int id is turned into a
        // string for both pages, e.g. city_id 310 becomes "310" with a null region name, and the
        // shop page also rebuilds its popups and refreshes its location.
        if (data != null) {
            Bundle extras = data.getExtras();
            if (1 == resultCode && extras != null) {
                //设置重新存储首页城市列表
                UserCityCacher.getCityCacher().setLeshopHomePageChangeCity(true);
                String cityCurrent = extras.getString("city");
                CommonTool.setTextViewContent(cityText, cityCurrent);
                cityId = extras.getInt("city_id");

                // 选择城市后需要更新列表数据
                if (shopFragment != null) {
                    shopFragment.setCityRegion(cityId + "", null);
                    shopFragment.initPopups();
                    shopFragment.refreshLocation();
                }
                if (brandFragment != null) {
                    brandFragment.setRegion(cityId + "", null);
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Both actions are registered, but ConnectAccountReceiver reacts only to the account switch,
     * so "Update_Friend" broadcasts arrive and are ignored. The receiver is kept in a field so
     * unregisterConnectReceiver can release it in onDestroy.
     */
    public void registerConnectReceiver() {
        receiver = new ConnectAccountReceiver();
        IntentFilter filter = new IntentFilter("com.zalnetia.weile.ConnectAccountSwitchLink");
        filter.addAction("com.zalnetia.weile.Update_Friend");
        registerReceiver(receiver, filter);
    }

    private void initCityName() {
        Intent intent = getIntent();
        // Clearing the flag in the intent stops onResume, which calls this again, from reapplying
        // the same picked city; later calls fall back to the cached city.
        boolean fromCitySelect = intent.getBooleanExtra("fromCitySelect", false);
        if (fromCitySelect) {
            intent.putExtra("fromCitySelect", false);
            applyCityFromIntent(intent);
        } else {
            // Reloads the cached city via initFromSp; the header changes only when both id and
            // name are non-blank, otherwise it keeps its current text.
            UserCityCacher.getCityCacher().initFromSp(getApplicationContext());
            String currentId = UserCityCacher.getCityCacher().getCityId();
            String currentName = UserCityCacher.getCityCacher().getCityName();
            if (!CommonStringUtils.isBlank(currentId) && !CommonStringUtils.isBlank(currentName)) {
                CommonTool.setTextViewContent(cityText, currentName);
            }
        }
    }

    private void applyCityFromIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            String currentName = extras.getString("city");
            // A missing city_id reads as 0, which is then passed on as "0".
            int currentId = extras.getInt("city_id");

            CommonTool.setTextViewContent(cityText, currentName);
            String cityId = String.valueOf(currentId);
            if (shopFragment != null) {
                loadShopsByCity(cityId, null);
            }
        }
    }

    public void unregisterConnectReceiver() {
        // unregisterReceiver throws when the receiver is not registered; the exception is printed
        // and swallowed so onDestroy continues.
        try {
            if (receiver != null) {
                unregisterReceiver(receiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press while the shop page's search bar is open only closes the search and
        // consumes the key; held-key repeats and other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (shopFragment != null && shopFragment.isSearchShowing()) {
                shopFragment.closeSearch();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        unregisterConnectReceiver();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        initCityName();

        if (viewPager == null) {
            viewPager.setAdapter(new LeShopPagerAdapter(getSupportFragmentManager()));

            if (PreferenceUtil.getBoolean(WeiLeApplication.instance, "Home_Chain")) {
                updateTabSelection(1);
                viewPager.setCurrentItem(1);
                PreferenceUtil.putBoolean(WeiLeApplication.instance, "Home_Chain", false);
            } else {
                updateTabSelection(0);
                viewPager.setCurrentItem(0);
            }
        } else {
            // Checked again on each resume, so a Home_Chain request made while this activity was
            // in the background switches to the brand tab on return.
            if (PreferenceUtil.getBoolean(WeiLeApplication.instance, "Home_Chain")) {
                updateTabSelection(1);
                viewPager.setCurrentItem(1);
                PreferenceUtil.putBoolean(WeiLeApplication.instance, "Home_Chain", false);
            }
        }

        super.onResume();
    }
}
