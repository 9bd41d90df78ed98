/*
 * Pages through the menu items in the static items list, one LeShopMenuItemFragment per item,
 * starting at the index passed as "selectMenuIndex". The caller must assign items before starting
 * the activity, because fillItemMap, getCount, getItem and updateItem all read it directly.
 * Fragments receive this activity and the merchant id, and can write edited items back through
 * updateItem. finish returns result code 100.
 */
package com.zalnetia.weile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.LeShopItemEntity;
import com.zalnetia.weile.fragment.BaseFragmentActivity;
import com.zalnetia.weile.fragment.LeShopMenuItemFragment;

import java.util.HashMap;
import java.util.List;

public class LeShopMenuItemDetail extends BaseFragmentActivity {
    /**
     * This is static and shared across instances. If it is null when onCreate runs, fillItemMap
     * throws.
     */
    public static List<LeShopItemEntity> items;
    private int selectedIndex = 0;

    private ViewPager viewPager;
    /**
     * Maps each position to its item. It is filled once in onCreate from items.
     */
    private HashMap<Integer, LeShopItemEntity> itemMap = new HashMap<Integer, LeShopItemEntity>();
    public String merchantId;

    private void fillItemMap(){
        int size = items.size();
        for(int i = 0; i < size; i++){
            itemMap.put(i, items.get(i));
        }
    }

    private void bindViews() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
    }

    private void setupPager() {
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Fragment getItem(int position) {
                // A fresh fragment is built for the current item in the list at this position.
                return new LeShopMenuItemFragment(LeShopMenuItemDetail.this,
                        items.get(position), merchantId);
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Swipe-back is turned off after setup and again on every page change, so
                // horizontal drags move the pager instead of closing the activity.
                setSwipeBackEnable(false);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        setSwipeBackEnable(false);
        // The index is applied after setAdapter so that the pager can resolve it against the item
        // count.
        viewPager.setCurrentItem(selectedIndex);
        // Keeps up to four pages on each side of the current one alive rather than rebuilding
        // their fragments.
        viewPager.setOffscreenPageLimit(4);
    }

    /**
     * Replaces every entry whose goods id equals that of the given item. Several matches are all
     * replaced, and no match leaves the list unchanged. A null goods id in the list throws.
     */
    public void updateItem(LeShopItemEntity item){
        int size = items.size();
        for(int i = 0; i < size; i++){
            if(items.get(i).getGoodsId().equals(item.getGoodsId())){
                items.set(i, item);
            }
        }
    }

    @Override
    public void finish() {
        if(items != null){
            // Sends result code 100 with a null list under "menuItemsList". This happens only when
            // items is set.
            setResult(100, new Intent().putParcelableArrayListExtra("menuItemsList", null));
        }
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWindowStyle(true);

        setContentView(R.layout.leshop_menu_query);
        // Makes the window full width but only as tall as its content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        selectedIndex = getIntent().getIntExtra("selectMenuIndex", 0);
        merchantId = getIntent().getStringExtra("merchant_id");

        fillItemMap();
        bindViews();
        setupPager();
    }
}
