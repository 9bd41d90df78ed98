/*
 * Shows the walking-route detail layout and binds no data to it.
 */
package com.zalnetia.weile.activity;

import android.os.Bundle;

import com.zalnetia.weile.R;

/**
 * 步行路径规划详情
 */
public class LeShopMapWalkPathDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_le_shop_map_walk_path_detail);
    }
}
