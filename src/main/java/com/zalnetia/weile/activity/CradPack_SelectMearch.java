/*
 * Shows merchants in a pull-to-refresh list with an A–Z side index, and returns the tapped
 * merchant to the calling screen. CardPackRequestUtil posts its result to handler. The handler
 * refills entities, the same list object the adapter was built with, and then notifies the
 * adapter. A floating position label is attached to the WindowManager for the side bar to use, and
 * the paused flag keeps its attach and remove calls paired across onPause, onResume and onDestroy.
 * Tapping a row sets result code 10 with the merchant's id, name and type, raises static refresh
 * flags on two fragments, and finishes.
 */
package com.zalnetia.weile.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.MerchantGroupAdapter;
import com.zalnetia.weile.entity.CardPack_Entity;
import com.zalnetia.weile.fragment.CardPackFragment2;
import com.zalnetia.weile.fragment.CouponFragment;
import com.zalnetia.weile.utils.CardPackRequestUtil;
import com.zalnetia.weile.utils.SideBar;
import com.zalnetia.weile.view.LoadDataView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class CradPack_SelectMearch extends BaseActivity {
    private PullToRefreshListView listView;
    private MerchantGroupAdapter adapter;
    private ImageButton backButton;
    private boolean paused = false;
    private TextView positionTextView;//浮将窗口
    private SideBar sideBar;//右侧A-Z索引
    private LoadDataView loadDataView;
    private WindowManager windowManager;
    private List<CardPack_Entity> entities = new ArrayList<CardPack_Entity>();
    /**
     * Every message first ends the pull-to-refresh animation. Code 200 closes the overlay as
     * Success and replaces the rows only when msg.obj is non-null, so a null payload keeps the old
     * rows. Code 400 closes the overlay as Fail and leaves the rows as they are. Any other code
     * only stops the refresh animation.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            listView.onRefreshComplete();
            if (msg.what == 200) {
                loadDataView.closed(LoadDataView.LoadResponse.Success);
                if (msg.obj != null) {
                    // The list is cleared and refilled in place rather than reassigned, because
                    // the adapter and the item click listener both read this same entities object.
                    entities.clear();
                    entities.addAll((List<CardPack_Entity>) msg.obj);
                    adapter.notifyDataSetChanged();
                }
            } else if (msg.what == 400) {
                loadDataView.closed(LoadDataView.LoadResponse.Fail);
            }

            super.handleMessage(msg);
        }
    };


    /*
     '
     '/**************************************   网络相关
     '
     */
    @SuppressWarnings("unchecked")
    /**
     * 获取按字母分组的商户列表
     */
    private void requestCardPackList() {
        // No request state is kept here, so a pull-down while a request is still running simply
        // starts another request through the same handler.
        CardPackRequestUtil.getCardPackMearchList(handler);
    }


    /*
     '
    '/**************************************   基本控件 相关
    '
    */
    private void initViews() {
        listView = (PullToRefreshListView) findViewById(R.id.mearch_list);
        backButton = (ImageButton) findViewById(R.id.back_button);
        adapter = new MerchantGroupAdapter(this, entities);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                requestCardPackList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

        });
        sideBar = (SideBar) findViewById(R.id.sideBar);
        loadDataView = (LoadDataView) findViewById(R.id.loadDataView);
        // The side bar is given the inner ListView rather than the pull-to-refresh wrapper.
        sideBar.setListView(listView.getRefreshableView(), adapter);
        // The label is inflated with no parent because it lives in its own window; its layout
        // comes from lp when it is added.
        positionTextView = (TextView) LayoutInflater.from(ctx).inflate(R.layout.list_position, null);
        positionTextView.setVisibility(View.INVISIBLE);
        windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        // TYPE_APPLICATION ties the label window to this activity's token. NOT_TOUCHABLE and
        // NOT_FOCUSABLE let taps and key events pass through the label to the list underneath.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // A view added to the WindowManager must be removed before the activity goes away. onPause
        // and onDestroy do this once per attach, and onResume attaches it again.
        windowManager.addView(positionTextView, lp);
        sideBar.setTextView(positionTextView);

        //show dialog
        loadDataView.show();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent rIntent = new Intent(CradPack_SelectMearch.this, MyCardPackActivity.class);
                // List positions are one ahead of entities indices, so position 1 reads
                // entities.get(0).
                rIntent.putExtra("merchantId", entities.get(position - 1).getMerchantId());
                rIntent.putExtra("merchantName", entities.get(position - 1).getMerchantName());
                rIntent.putExtra("merchantType", entities.get(position - 1).getMerchantType());
                // The caller must check result code 10 and read the extras merchantId,
                // merchantName and merchantType.
                setResult(10, rIntent);

                CouponFragment.needRefresh = true;
                CardPackFragment2.needsRefresh = true;
                CardPackFragment2.needsRefresh = true;

                finish();
            }
        });
        //返回键操作
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CradPack_SelectMearch.this.finish();
            }
        });
    }



    /*
    '
    '/**************************************   页面初始化
    '
    */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cardpack_selectmearch);
        initViews();
        requestCardPackList();
    }

    @Override
    public void onDestroy() {
        // removeView throws if the view is not attached. paused is set on pause and cleared when
        // onResume re-adds the label, so the label is removed only while attached.
        if (!paused) {
            windowManager.removeView(positionTextView);
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (!paused) {
            windowManager.removeView(positionTextView);
        }
        paused = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (paused) {
            // This reuses the layout params the label kept from its first addView in initViews.
            windowManager.addView(positionTextView, positionTextView.getLayoutParams());
            paused = false;
        }
    }


    /*
    '
    '/**************************************   内部类
    '
    */
    Comparator pinyinComparator = new Comparator() {
        @Override
        public int compare(Object lhs, Object rhs) {
            // Both arguments are cast to CardPack_Entity, so comparing any other type throws
            // ClassCastException.
            return compareByPinyin((CardPack_Entity) lhs, (CardPack_Entity) rhs);
        }

        /**
         * 根据拼音给商家列表排序，目前只根据首字符排序
         * 扩展可以根据PY进一步排序
         *
         * @param lhs
         * @param rhs
         * @return
         */
        public int compareByPinyin(CardPack_Entity lhs, CardPack_Entity rhs) {
            // Only the first character of pinying is compared, so pinying must be non-null and
            // non-empty or substring throws. For example, "beijing" against "anhui" compares "b"
            // with "a" and returns a positive value. Two names sharing a first letter compare as
            // equal.
            String cha1 = lhs.pinying.substring(0, 1);
            String cha2 = rhs.pinying.substring(0, 1);
            int rst = cha1.compareTo(cha2);
            if (rst == 0) {
                rst = cha1.compareTo(cha2);
            }

            return rst;
        }
    };
}
