/*
 * Hosts five tabs of a merchant's takeaway orders, each a LeShopMenuOrderFragment, plus two badges
 * with the counts of orders waiting for confirmation and for receipt. The counts come from an
 * encrypted server request whose callbacks post messages to a handler on the main thread. Status
 * changes arrive either from fragments through onStatusChanged or as broadcasts with action
 * "LeShopMenuOrderActivity". Both paths go through updateOrderCount, which adjusts the badges and
 * then either reloads a tab at once or marks it to refresh later. fragmentMap, keyed by tab tag,
 * is how this code reaches the fragments the pager has created.
 */
package com.zalnetia.weile.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.LeShopMenuOrderEntity;
import com.zalnetia.weile.fragment.BaseFragmentActivity;
import com.zalnetia.weile.fragment.LeShopMenuOrderFragment;
import com.zalnetia.weile.net.HttpCallbacks;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.SafetyUitl;
import com.zalnetia.weile.view.PagerSlidingTabStrip;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 外卖订单处理界面
 */
public class LeShopMenuOrderActivity extends BaseFragmentActivity implements View.OnClickListener, LeShopMenuOrderFragment.OnStatusChangeListener {

    private ImageButton backButton;
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private TextView waitGoodsNumText;
    private TextView waitConfirmNumText;
    private OrderPagerAdapter pagerAdapter;
    private HashMap<String, LeShopMenuOrderFragment> fragmentMap;
    /**
     * Holds one distinct tag per tab position, in the same order as the adapter titles. The tags
     * are used only as fragmentMap keys.
     */
    private String[] tabTags = {"", "1,8", "2,3,4", "5", "6,7"};
    private BroadcastReceiver orderReceiver;

    private void initFragmentMap() {
        fragmentMap = new HashMap<String, LeShopMenuOrderFragment>();
    }

    /**
     * The pager adapter calls this only when the fragment manager has no fragment for the
     * position. A tab that has not been built yet therefore has no map entry, which is why every
     * lookup below checks for null.
     */
    public LeShopMenuOrderFragment createFragment(int position) {
        LeShopMenuOrderFragment instance = LeShopMenuOrderFragment.newInstance(position);
        fragmentMap.put(tabTags[position], instance);
        instance.setListener(this);
        return instance;
    }

    public void initViews() {
        backButton = (ImageButton) findViewById(R.id.btn_back);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        waitGoodsNumText = (TextView) findViewById(R.id.tv_wait_goods_num);
        waitConfirmNumText = (TextView) findViewById(R.id.tv_wait_confirm_num);

        pagerAdapter = new OrderPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        tabStrip.setViewPager(viewPager);

        viewPager.setCurrentItem(0);
    }

    @Override
    public void onStatusChanged(int currentIndex, int animalReason, LeShopMenuOrderEntity order) {
        updateOrderCount(currentIndex, animalReason, order);
    }

    /**
     * The response JSON is decrypted into a second JSON string. "DDQR" feeds the confirm badge and
     * "DDSH" feeds the receipt badge. A badge is shown only for a count above zero; otherwise it
     * keeps its previous state. A missing key makes getString throw, and the handler catches that.
     */
    public void handleOrderCounts(String result) throws Exception{
        String decrypted = JSONReadUtils.JsonEnncryptToString(new JSONObject(result));
        JSONObject jo = new JSONObject(decrypted);
        String counts = jo.getString("DDQR");
        String sendCounts = jo.getString("DDSH");
        if (SafetyUitl.tryInt(counts) > 0) {
            waitConfirmNumText.setVisibility(View.VISIBLE);
            waitConfirmNumText.setText(counts);
        }
        if (SafetyUitl.tryInt(counts) > 0) {
            waitConfirmNumText.setVisibility(View.VISIBLE);
            waitConfirmNumText.setText(counts);
        }
        if (SafetyUitl.tryInt(sendCounts) > 0) {
            waitGoodsNumText.setVisibility(View.VISIBLE);
            waitGoodsNumText.setText(sendCounts);
        }
    }

    public void bindListeners() {
        backButton.setOnClickListener(this);
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Swipe-back is allowed only on the first tab. On the other tabs a horizontal
                // swipe changes page instead.
                setSwipeBackEnable(position == 0);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * The reason codes are: 9 and 7 decrement the confirm and receipt badges, 16 refetches both
     * counts from the server, and 905 only marks tabs for refresh. currentIndex is the tab where
     * the change happened. That tab is updated at once, and the others are marked pending. An
     * unmatched code, such as the broadcast default of 0, does nothing.
     */
    public void updateOrderCount(int currentIndex, int animalReason, LeShopMenuOrderEntity order) {
        switch (animalReason) {
            case 9:
                // one order fewer waiting for confirmation
                int counts = SafetyUitl.tryInt(waitConfirmNumText.getText().toString()) - 1;
                // With a badge of "3" the new count is 2, which is shown. With "1" the count
                // reaches 0, and the text is cleared rather than showing zero.
                if (counts > 0) {
                    waitConfirmNumText.setText("" + counts);
                } else {
                    waitConfirmNumText.setText("");
                }
                if(fragmentMap.get(tabTags[4]) != null) {
                    fragmentMap.get(tabTags[4]).setPendingRefresh(true);
                }
                // If the change came from tab 1, the order is removed there and the "all" tab is
                // marked. If it came from tab 0, that list reloads and tab 1 drops the order. Tab
                // 4 is marked in either case.
                if (currentIndex == 1) {
                    if(fragmentMap.get(tabTags[1]) != null) {
                        fragmentMap.get(tabTags[1]).removeOrder(order);
                    }
                    if(fragmentMap.get(tabTags[0]) != null) {
                        fragmentMap.get(tabTags[0]).setPendingRefresh(true);
                    }
                } else if (currentIndex == 0) {
                    if(fragmentMap.get(tabTags[0]) != null) {
                        fragmentMap.get(tabTags[0]).reload();
                    }
                    if(fragmentMap.get(tabTags[1]) != null) {
                        fragmentMap.get(tabTags[1]).removeOrder(order);
                    }
                }
                break;

            case 7:
                // one order fewer waiting for receipt
                counts = SafetyUitl.tryInt(waitGoodsNumText.getText().toString()) - 1;
                if (counts > 0) {
                    waitGoodsNumText.setText("" + counts);
                } else {
                    waitGoodsNumText.setText("");
                }
                if(fragmentMap.get(tabTags[3]) != null) {
                    fragmentMap.get(tabTags[3]).setPendingRefresh(true);
                }
                // This mirrors case 9 for the receipt flow: tab 2 drops the order, and tab 3 is
                // marked for refresh.
                if (currentIndex == 0) {
                    if(fragmentMap.get(tabTags[0]) != null) {
                        fragmentMap.get(tabTags[0]).reload();
                    }
                    if(fragmentMap.get(tabTags[2]) != null) {
                        fragmentMap.get(tabTags[2]).removeOrder(order);
                    }
                } else if (currentIndex == 2) {
                    if(fragmentMap.get(tabTags[2]) != null) {
                        fragmentMap.get(tabTags[2]).removeOrder(order);
                    }
                    if(fragmentMap.get(tabTags[0]) != null) {
                        fragmentMap.get(tabTags[0]).setPendingRefresh(true);
                    }
                }
                break;

            case 16:
                // The count is refetched from the server rather than computed locally. Tabs 2 and
                // 0 are reloaded or marked depending on which one raised the change.
                requestOrderCounts();
                if(currentIndex == 2){
                    if(fragmentMap.get(tabTags[2]) != null) {
                        fragmentMap.get(tabTags[2]).reload();
                    }
                    if(fragmentMap.get(tabTags[0]) != null) {
                        fragmentMap.get(tabTags[0]).setPendingRefresh(true);
                    }
                }else if(currentIndex == 0){
                    if(fragmentMap.get(tabTags[0]) != null) {
                        fragmentMap.get(tabTags[0]).reload();
                    }
                    if(fragmentMap.get(tabTags[2]) != null) {
                        fragmentMap.get(tabTags[2]).setPendingRefresh(true);
                    }
                }
                // falls through to refresh the "all" and "to confirm" tabs
            case 905:
                // This is also reached from case 16. The number 905 here is a reason code and is
                // separate from the handler's message code 905.
                if(fragmentMap.get(tabTags[1]) != null) {
                    fragmentMap.get(tabTags[1]).setPendingRefresh(true);
                }
                if(fragmentMap.get(tabTags[0]) != null) {
                    fragmentMap.get(tabTags[0]).setPendingRefresh(true);
                }
                break;
        }
    }

    /**
     * A Handler built with no arguments uses the looper of the thread that creates it. Because
     * this is a field of the activity, that is the main thread, so network callbacks can safely
     * update the badges through it.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 904:
                    try {
                        // Code 904 carries the raw success body. Decryption or parsing errors are
                        // only printed, and the badges stay as they were.
                        handleOrderCounts(msg.obj.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case 905:
                    // An empty failure message is replaced by a "network unavailable" text before
                    // it is shown as a toast.
                    if(msg.obj.equals("")){
                        msg.obj = "当前网络不可用!";
                    }
                    MyToast.showToast(LeShopMenuOrderActivity.this, msg.obj.toString());
                    break;
            }

            super.handleMessage(msg);
        }

    };

    public void requestOrderCounts() {

        try {
            HttpCallbacks.ResponseCallback responseCallback = new HttpCallbacks.ResponseCallback() {
                @Override
                public void onSuccess(String result) {
                    Message msg = handler.obtainMessage();
                    msg.obj = result;
                    msg.what = 904;
                    handler.sendMessage(msg);
                }

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    Message msg = handler.obtainMessage();
                    msg.obj = strMsg;
                    msg.what = 905;
                    handler.sendMessage(msg);
                }
            };
            String requestUrl = ServiceUrl.getAppMerchantMenuOrderCountUrl();
            // Sends an encrypted request with an empty payload. The callbacks convert success and
            // failure into messages 904 and 905. Errors thrown while building the request are
            // shown as a toast.
            HttpClient.request(requestUrl, ApiRequestBuilder.buildEmptyEncryptedRequest(), responseCallback);
        } catch (Exception e) {
            MyToast.showToast(this, e.toString());
        }
    }

    public class OrderPagerAdapter extends FragmentPagerAdapter {
        /**
         * The order must match tabTags, because position indexes both arrays.
         */
        private final String[] titles = { "全部", "待确认", "待收货", "已完成", "已取消"};

        public OrderPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            return createFragment(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    /**
     * Listens for the activity's own action string. onDestroy unregisters the receiver.
     */
    public void registerOrderReceiver() {
        orderReceiver = new OrderReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("LeShopMenuOrderActivity");
        registerReceiver(orderReceiver, filter);
    }

    class OrderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("LeShopMenuOrderActivity".equals(intent.getAction())) {
                int animalReason = intent.getIntExtra("tag", 0);
                // A missing "pager" extra gives -1, which matches none of the currentIndex
                // branches, so only the pending-refresh marks and badge changes apply. The entity
                // carries only the merchant id and the order id.
                int currentIndex = intent.getIntExtra("pager", -1);
                LeShopMenuOrderEntity entity = new LeShopMenuOrderEntity();
                entity.setMerchantId(intent.getStringExtra("MerchantID"));
                entity.setId(intent.getStringExtra("ID"));
                updateOrderCount(currentIndex, animalReason, entity);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Layout, receiver, fragment map, views and the first count request are all set up before
        // super.onCreate runs.
        setWindowStyle(true);
        setContentView(R.layout.activity_deliver_order);
        registerOrderReceiver();
        initFragmentMap();
        initViews();
        bindListeners();
        requestOrderCounts();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // unregisterReceiver throws if the receiver is not registered, so the call is wrapped in a
        // try and any failure is only printed.
        try{
            if(orderReceiver != null){
                unregisterReceiver(orderReceiver);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
