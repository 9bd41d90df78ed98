/*
 * Card order screen with four tabs, where each title at position i labels the order-list fragment
 * at position i; the first and fourth fragments are both built with type 1.
 */
package com.zalnetia.weile.base;

import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 卡券订单Tab页面
 */
public class TestTabActivity extends BaseTabFragmentActivity {

    @Override
    public void setupTabs() {
        setTitleText("卡券订单");
    }

    @Override
    public List<Fragment> createFragments() {
        List<Fragment> list = new ArrayList<Fragment>();
        list.add(new CardPackOrderListFragment(1));
        list.add(new CardPackOrderListFragment(2));
        list.add(new CardPackOrderListFragment(3));
        list.add(new CardPackOrderListFragment(1));
        return list;
    }

    @Override
    public String[] getTabTitles() {
        // Must stay in the same order and count as createFragments.
        return new String[] {"全部","待付款","已完成","退卡退券"};
    }

}
