/*
 * Lets the user pick one of three visibility ranges and returns the choice to the calling screen
 * as a result. Each row click moves the check mark, puts the matching "tag" extra into an intent
 * and ends the activity with result code 200. Back ends it without setting a result. The layout is
 * the same one the trend range screen uses.
 */
package com.zalnetia.weile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.zalnetia.weile.R;

/**
 * 可见范围选择界面
 * 
 */
public class FriendCircle_MyFriend_AddFriend_Pre extends BaseActivity implements OnClickListener {
    private View      allSeeView;   // 根据id找到布局控件
    private View      friendSeeView;// 根据id找到布局控件
    private View      myselfSeeView;

    /**
     * These check marks are toggled only by clicks; initViews sets no initial check here, so what
     * shows on entry comes from the layout.
     */
    private ImageView allSeeCheck; // 全部可见-对勾
    private ImageView friendSeeCheck;
    private ImageView myselfSeeCheck;

    private ImageButton backButton; // 返回

    /**
     * 初始化view
     */
    private void initViews() {
        allSeeView = findViewById(R.id.allsee);// 根据id找到布局控件
        friendSeeView = findViewById(R.id.friendsee);// 根据id找到布局控件
        myselfSeeView = findViewById(R.id.myselfsee);

        allSeeCheck = (ImageView) findViewById(R.id.gou_img); // 根据id找到布局控件
        friendSeeCheck = (ImageView) findViewById(R.id.gou_img2);
        myselfSeeCheck = (ImageView) findViewById(R.id.gou_img3);
        backButton = (ImageButton) findViewById(R.id.btn_back); // 根据id找到布局控件

        allSeeView.setOnClickListener(this);
        friendSeeView.setOnClickListener(this);
        myselfSeeView.setOnClickListener(this);
        backButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // The intent only carries the result extra back to the caller; it is built on every click,
        // including back, where it is never used.
        Intent intent = new Intent(this, FriendCircle_Find_Trend_MyTrend__SendTrend.class);
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.allsee:
                allSeeCheck.setVisibility(View.VISIBLE);
                friendSeeCheck.setVisibility(View.GONE);
                myselfSeeCheck.setVisibility(View.GONE);
                // Tags here run 1, 2, 3 for the all, friends and self rows, while the trend range
                // screen uses 0, 1, 2 for the same rows, so a caller must read the values of the
                // screen it started.
                intent.putExtra("tag", "1");
                // The result code is 200 rather than RESULT_OK (-1), so the receiving side has to
                // compare against 200.
                setResult(200, intent);
                finish();
                break;

            case R.id.friendsee:
                allSeeCheck.setVisibility(View.GONE);
                friendSeeCheck.setVisibility(View.VISIBLE);
                myselfSeeCheck.setVisibility(View.GONE);
                intent.putExtra("tag", "2");
                setResult(200, intent);
                finish();
                break;
            case R.id.myselfsee:
                allSeeCheck.setVisibility(View.GONE);
                friendSeeCheck.setVisibility(View.GONE);
                myselfSeeCheck.setVisibility(View.VISIBLE);
                intent.putExtra("tag", "3");
                setResult(200, intent);
                finish();
                break;
                
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.sendthrend_pre); // 设置页面布局
        initViews();
    }


}
