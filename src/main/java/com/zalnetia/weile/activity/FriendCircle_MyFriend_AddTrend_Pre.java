/*
 * Lets the user choose who can see a trend, showing the current choice from the "visibility" extra
 * and returning the new one to the caller. initViews marks the row that matches that extra. After
 * that, each row click moves the check mark, puts a "tag" extra of "0", "1" or "2" into an intent
 * and finishes with result code 200. Back finishes without setting a result.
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
 * 动态可见范围选择界面
 * 
 */
public class FriendCircle_MyFriend_AddTrend_Pre extends BaseActivity implements OnClickListener {
    private View      allSeeView;   // 根据id找到布局控件
    private View      friendSeeView;// 根据id找到布局控件
    private View      myselfSeeView;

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

        allSeeCheck = (ImageView) findViewById(R.id.gou_img);
        friendSeeCheck = (ImageView) findViewById(R.id.gou_img2);
        myselfSeeCheck = (ImageView) findViewById(R.id.gou_img3);
        backButton = (ImageButton) findViewById(R.id.btn_back);

        // The check marks must be found before this call because selectVisibility only toggles
        // them; the extra uses the same 0, 1, 2 scale as the tags returned below, so a returned
        // value can be passed in again.
        selectVisibility(this.getIntent().getStringExtra("visibility"));

        allSeeView.setOnClickListener(this);
        friendSeeView.setOnClickListener(this);
        myselfSeeView.setOnClickListener(this);
        backButton.setOnClickListener(this);

    }

    /**
     * Shows exactly one check mark for "0", "1" or "2"; any other string leaves all three as the
     * layout set them.
     */
    private void selectVisibility(String Visibility) {

        if (Visibility.equals("0")) {// 全部可见
            allSeeCheck.setVisibility(View.VISIBLE);
            friendSeeCheck.setVisibility(View.GONE);
            myselfSeeCheck.setVisibility(View.GONE);
        } else if (Visibility.equals("1")) {// 好友可见
            allSeeCheck.setVisibility(View.GONE);
            friendSeeCheck.setVisibility(View.VISIBLE);
            myselfSeeCheck.setVisibility(View.GONE);
        } else if (Visibility.equals("2")) {// 仅自己可见
            allSeeCheck.setVisibility(View.GONE);
            friendSeeCheck.setVisibility(View.GONE);
            myselfSeeCheck.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the "tag" extra of this intent matters to the caller; the back case builds it but
        // never passes it to setResult.
        Intent intent = new Intent(this, FriendCircle_Find_Trend_MyTrend__SendTrend.class);
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.allsee:
                allSeeCheck.setVisibility(View.VISIBLE);
                friendSeeCheck.setVisibility(View.GONE);
                myselfSeeCheck.setVisibility(View.GONE);
                // For example, choosing the friends row returns tag "1", and passing that back as
                // the "visibility" extra would select the same row on the next visit.
                intent.putExtra("tag", "0");
                // Result code 200 is not RESULT_OK (-1), so the caller has to test for 200 to
                // accept the choice.
                setResult(200, intent);
                finish();
                break;

            case R.id.friendsee:
                allSeeCheck.setVisibility(View.GONE);
                friendSeeCheck.setVisibility(View.VISIBLE);
                myselfSeeCheck.setVisibility(View.GONE);
                intent.putExtra("tag", "1");
                setResult(200, intent);
                finish();
                break;
            case R.id.myselfsee:
                allSeeCheck.setVisibility(View.GONE);
                friendSeeCheck.setVisibility(View.GONE);
                myselfSeeCheck.setVisibility(View.VISIBLE);
                intent.putExtra("tag", "2");
                setResult(200, intent);
                finish();
                break;
                
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.sendthrend_pre);
        initViews();
    }

}
