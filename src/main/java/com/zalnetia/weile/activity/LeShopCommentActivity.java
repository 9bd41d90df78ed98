/*
 * Shows a merchant's comments in a pull-to-refresh list. The intent gives the merchant id and a
 * comment count. The count only goes into the title, and the id goes to LeShopCommentAdapter,
 * which does the loading. Pulling down calls the adapter's refresh and pulling up calls its
 * loadMore. onCreate calls refresh once itself, so the first page appears without any gesture.
 */
package com.zalnetia.weile.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.LeShopCommentAdapter;
import com.zalnetia.weile.view.LeShopCommentListView;

/**
 * 乐商的全部评论: the shop ("merchantId") comments page by page; pulling down reloads from the first
 * page, pulling up loads the next. The title shows the count passed in "commentCount".
 */
public class LeShopCommentActivity extends BaseNomarlActivity implements View.OnClickListener {

    private LeShopCommentListView listView;
    private LeShopCommentAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leshop_comment);
        String merchantId = getIntent().getStringExtra("merchantId");
        // A missing count defaults to 0, so the title then reads 评论(0).
        long commentCount = getIntent().getLongExtra("commentCount", 0);
        findViewById(R.id.btn_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("评论(" + commentCount + ")");
        listView = (LeShopCommentListView) findViewById(R.id.lv_comment);
        adapter = new LeShopCommentAdapter(this, listView, merchantId);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                adapter.refresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                adapter.loadMore();
            }
        });
        // The first load is started here rather than by a gesture, after setAdapter, so the
        // adapter being filled is the one the list already shows.
        adapter.refresh();
    }

    /**
     * Gives other code access to the adapter this screen fills; it is null until onCreate has run.
     */
    public LeShopCommentAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        }
    }
}
