/*
 * Confirms a return-goods request: shows the seller's return address, name and phone from the
 * "GoodsListEntity" intent extra, and collects the logistics company, tracking number, remarks and
 * images before submitting. The company is picked from a search overlay; loadLogistics fills it
 * from LogisticsDao, sorted by first letter, and each keystroke in the search box filters it
 * again. Submission runs through initData, which either uploads the images with ReturnUploadTask
 * and then sends their URLs, or calls RefundUitl directly; both are given resultHandler, which
 * also gets message 200 when a list item is picked. onCreate calls setupViews before loadData,
 * because loadData writes into views found in setupViews.
 */
package com.zalnetia.weile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.LogisticsAdapter;
import com.zalnetia.weile.db.ExpressDatabaseHelper;
import com.zalnetia.weile.db.LogisticsDao;
import com.zalnetia.weile.entity.CharacterParser;
import com.zalnetia.weile.entity.GoodsListEntity;
import com.zalnetia.weile.entity.LogisticsEntity;
import com.zalnetia.weile.entity.RefundUitl;
import com.zalnetia.weile.entity.YDHData;
import com.zalnetia.weile.fragment.RefundImageFragment;
import com.zalnetia.weile.fragment.RefundImageFragment.OnImageListListener;
import com.zalnetia.weile.fragment.OrderListFragment;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.RequestCode;
import com.zalnetia.weile.utils.UploadPictureUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReturnGoodApplyAffirm extends SpecialFragmetActivity implements
        OnImageListListener {
    /**
     * 图片列表
     */
    private ArrayList<String> imagePaths = new ArrayList<String>();
    private ImageButton backButton;
    private Button cancelButton, submitButton;
    private TextView sellerAddressView, sellerNameView, sellerPhoneView,
            logisticsCompanyView;
    private EditText trackingNumberEdit, remarksEdit, searchEdit;
    /**
     * Set by initData and read again in ReturnUploadTask.requestSuccessBody after the upload, so
     * they must stay in fields rather than locals.
     */
    private String trackingNumber, remarks;

    private ViewGroup searchLayout;
    private ListView searchListView;
    private LogisticsAdapter logisticsAdapter;
    private Button cancelSearchButton;
    private ScrollView scrollView;

    // 搜索按钮响应添加
    private List<LogisticsEntity> allLogistics = new ArrayList<LogisticsEntity>();
    /**
     * Rebuilt as a new list on every filterLogistics call and handed to the adapter.
     */
    private List<LogisticsEntity> filteredLogistics;
    private CharacterParser characterParser;
    /**
     * Compares only the first character of getPingying(), so "shunfeng" and "shentong" compare
     * equal (both "s"); Collections.sort is stable, so such entries keep their earlier relative
     * order.
     */
    Comparator pinyinComparator = new Comparator() {

        public int compare(Object o1, Object o2) {
            LogisticsEntity entity1 = (LogisticsEntity) o1;
            LogisticsEntity entity2 = (LogisticsEntity) o2;
            String letter1 = entity1.getPingying().substring(0, 1);
            String letter2 = entity2.getPingying().substring(0, 1);
            int flag = letter1.compareTo(letter2);
            if (flag == 0) {
                return letter1.compareTo(letter2);
            } else {
                return flag;
            }
        }
    };

    /**
     * An empty filter shows every company. Otherwise an entry matches if its name contains the
     * filter or if characterParser.getSelling(name) starts with it. The matches are sorted and
     * passed to the adapter.
     */
    private void filterLogistics(String filter) {
        filteredLogistics = new ArrayList<LogisticsEntity>();
        if (TextUtils.isEmpty(filter)) {
            filteredLogistics.addAll(allLogistics);
        } else {
            filteredLogistics.clear();
            for (LogisticsEntity logisticsEntity : allLogistics) {
                String name = logisticsEntity.getLogisticeString();
                if (name.indexOf(filter.toString()) != -1
                        || characterParser.getSelling(name).startsWith(
                        filter.toString())) {
                    filteredLogistics.add(logisticsEntity);
                }
            }
        }
        // 根据a-z进行排序
        Collections.sort(filteredLogistics, pinyinComparator);
        logisticsAdapter.setLogistics(filteredLogistics);
    }

    /**
     * Overriding dispatchMessage means every message lands here directly. Every message, including
     * the 200 selection message, makes the submit button clickable again.
     */
    private Handler resultHandler = new Handler() {
        public void dispatchMessage(Message msg) {
            submitButton.setClickable(true);
            // 200 is the local selection message sent from the list item click listener.
            if (msg.what == 200) {
                // 选中了物流公司
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                hideSearch();
                // selectedLogistics is assigned after this message is queued, but it is still set
                // in time: the message runs on the same thread only after onItemClick returns.
                logisticsCompanyView.setText(selectedLogistics.getLogisticeString());
            } else if (msg.what == RequestCode.getName("NetworkAnomaly")) {
                Toast.makeText(ReturnGoodApplyAffirm.this, "网络错误，请求失败",
                        Toast.LENGTH_LONG).show();
            } else if (msg.what == RequestCode.getName("RequestSuccess")) {
                // For the success and cancel codes, msg.obj is expected to be a YDHData whose
                // result code 0 means the server accepted the request.
                YDHData ydhData = (YDHData) msg.obj;
                if (ydhData.getResultCode() == 0) {
                    Toast.makeText(ReturnGoodApplyAffirm.this, "退款信息提交成功",
                            Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(ReturnGoodApplyAffirm.this,
                            SpecialOrderListActivity.class);
                    // 标记订单列表各页需要刷新
                    OrderListFragment.refreshAll = true;
                    OrderListFragment.refreshPendingPay = true;
                    OrderListFragment.refreshUponReceipt = true;
                    OrderListFragment.refreshToBeShip = true;
                    OrderListFragment.refreshCompleted = true;
                    OrderListFragment.refreshRefund = true;
                    // With CLEAR_TOP, an existing SpecialOrderListActivity is brought forward and
                    // the activities above it are cleared; this screen then finishes itself.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ReturnGoodApplyAffirm.this.startActivityForResult(intent, 20);
                    ReturnGoodApplyAffirm.this.finish();
                } else {
                    Toast.makeText(ReturnGoodApplyAffirm.this, ydhData.getMsg(),
                            Toast.LENGTH_LONG).show();
                }
                LogUitl.SystemOut(new Gson().toJson(ydhData));

            } else if (msg.what == RequestCode.getName("CancelRefundOrderSuccess")) {
                // 取消退款
                YDHData ydhData = (YDHData) msg.obj;
                if (ydhData.getResultCode() == 0) {
                    Toast.makeText(ReturnGoodApplyAffirm.this, "取消退款成功",
                            Toast.LENGTH_LONG).show();
                    // Result code 200 tells the calling activity that the refund was cancelled.
                    ReturnGoodApplyAffirm.this.setResult(200);
                    ReturnGoodApplyAffirm.this.finish();
                } else {
                    Toast.makeText(ReturnGoodApplyAffirm.this, ydhData.getMsg(),
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    };
    /**
     * Set by the list click listener; initData refuses to submit while it is null or has an empty
     * id.
     */
    private LogisticsEntity selectedLogistics;
    /**
     * Taken from the intent entity in loadData and sent with both the submit and the cancel
     * requests.
     */
    private String orderItemId;

    @Override
    protected void setupViews() {
        scrollView = (ScrollView) findViewById(R.id.srrollView);
        backButton = (ImageButton) findViewById(R.id.btn_back);
        cancelButton = (Button) findViewById(R.id.cancel_information);
        submitButton = (Button) findViewById(R.id.submission_information);
        sellerAddressView = (TextView) findViewById(R.id.seller_address);
        sellerNameView = (TextView) findViewById(R.id.seller_name);
        sellerPhoneView = (TextView) findViewById(R.id.seller_telephone);
        logisticsCompanyView = (TextView) findViewById(R.id.Logistics_Company);
        trackingNumberEdit = (EditText) findViewById(R.id.numberlogistics);
        remarksEdit = (EditText) findViewById(R.id.refund_remarks);
        // RefundImageFragment sits in R.id.content; onImagesChanged, the OnImageListListener
        // callback, receives the image paths.
        RefundImageFragment uploadImgListFragment = new RefundImageFragment();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.content, uploadImgListFragment).commit();

        // 搜索物流公司
        new ExpressDatabaseHelper(this);
        searchEdit = (EditText) findViewById(R.id.search_key);
        searchLayout = (ViewGroup) findViewById(R.id.search_friends_layout);
        characterParser = CharacterParser.getInstance();
        cancelSearchButton = (Button) searchLayout.findViewById(R.id.cancel_search);
        // The cancel-search button is shown so that hideSearch can be reached from inside the
        // overlay.
        cancelSearchButton.setVisibility(View.VISIBLE);
        searchListView = (ListView) searchLayout
                .findViewById(R.id.search_friends_listview);
        // The adapter is attached first; loadLogistics then fills allLogistics in place.
        logisticsAdapter = new LogisticsAdapter(this, allLogistics);
        searchListView.setAdapter(logisticsAdapter);
        // ListView 设置
        loadLogistics();// 加载物流

        // The selected entity is read from the tag of the row's title view, not from the adapter
        // position.
        searchListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View itemView,
                                            int position, long id) {
                        TextView name = (TextView) itemView.findViewById(R.id.title);
                        resultHandler
                                .sendEmptyMessage(200);
                        selectedLogistics = (LogisticsEntity) name.getTag();
                    }
                });
        // 搜索物流结束
        searchLayout.setOnTouchListener(this);
        searchListView.setOnTouchListener(this);
        scrollView.setOnTouchListener(this);
        // The search watcher is bound last, after the list and adapter exist, because
        // filterLogistics uses both.
        bindSearchWatcher();

        logisticsCompanyView.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        cancelSearchButton.setOnClickListener(this);
    }

    /**
     * Checks run in order: company chosen, company id not empty, tracking number not empty. Each
     * failure shows a toast and returns before anything is sent.
     */
    private void initData() {
        if (selectedLogistics == null) {
            Toast.makeText(this, "物流公司不可为空！", Toast.LENGTH_LONG).show();
            return;
        }
        trackingNumber = trackingNumberEdit.getText().toString().trim();
        remarks = remarksEdit.getText().toString().trim();
        if (TextUtils.isEmpty(selectedLogistics.getId())) {
            Toast.makeText(this, "物流公司不可为空！", Toast.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(trackingNumber)) {
            Toast.makeText(this, "物流单号不可为空！", Toast.LENGTH_LONG).show();
            return;
        }
        // Disabled before sending to block repeat submissions; resultHandler turns it back on when
        // any message arrives.
        submitButton.setClickable(false);
        if (imagePaths != null && imagePaths.size() != 0) {
            // The map is keyed by path, so two identical paths become one entry and one uploaded
            // file.
            Map<String, File> files = new HashMap<String, File>();
            for (int i = 0; i < imagePaths.size(); i++) {
                String path = imagePaths.get(i);
                File file = new File(path);
                files.put(path, file);// 上传图片逻辑
            }
            new ReturnUploadTask(ReturnGoodApplyAffirm.this, resultHandler,
                    files).execute("");
        } else {
            // Without images, the request is sent at once with an empty image URL string.
            RefundUitl.requestReturnGoodsInfo(orderItemId, trackingNumber,
                    selectedLogistics.getId(), remarks, "", resultHandler);
        }
    }

    /**
     * Waits for the picture upload, then sends the return details with the returned image URLs.
     */
    class ReturnUploadTask extends UploadPictureUtil {

        public ReturnUploadTask(Context context, Handler handler, Map<String, File> files) {
            super(context, handler, files);
        }

        @Override
        public void requestSuccessBody(String imgUrls) {
            // Reads the field values captured by initData before the upload started.
            RefundUitl.requestReturnGoodsInfo(orderItemId, trackingNumber,
                    selectedLogistics.getId(), remarks, imgUrls,
                    resultHandler);
        }
    }

    /**
     * 隐藏搜索框
     */
    private void hideSearch() {
        // Hides the keyboard before hiding the layout, while the search box can still report the
        // focused window.
        hideKeyboard2();
        searchLayout.setVisibility(View.GONE);
    }

    private void hideKeyboard2() {
        // The null check skips hiding when no view has focus.
        if (getCurrentFocus() != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getCurrentFocus()
                                    .getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 搜索
     */
    private void bindSearchWatcher() {
        searchEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 根据输入过滤物流公司列表
                filterLogistics(s.toString());
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Appends to allLogistics rather than replacing it, so it relies on being called once, from
     * setupViews.
     */
    private void loadLogistics() {
        LogisticsDao dao = new LogisticsDao(this);
        List<LogisticsEntity> dbLogistics = dao.getLogisticsList();
        Collections.sort(dbLogistics, pinyinComparator);
        for (int i = 0, len = dbLogistics.size(); i < len; i++) {
            LogisticsEntity dbLogisticsEntity = dbLogistics.get(i);
            allLogistics.add(dbLogisticsEntity);
        }
        // Only the DAO's list is cleared; allLogistics keeps its own references to the entries.
        dbLogistics.clear();
    }

    @Override
    public void onImagesChanged(ArrayList<String> imagePaths) {
        // Replaces the whole list, so initData always uploads the fragment's latest set of paths.
        this.imagePaths = imagePaths;
        LogUitl.SystemOut(imagePaths);
    }

    private GoodsListEntity goodsEntity;

    @Override
    protected void loadData() {
        // Requires the "GoodsListEntity" extra; the seller fields and orderItemId all come from
        // it.
        goodsEntity = (GoodsListEntity) getIntent().getSerializableExtra(
                "GoodsListEntity");
        String address = goodsEntity.getAddress();
        String name = goodsEntity.getName();
        String phone = goodsEntity.getPhone();
        orderItemId = goodsEntity.getOrderItemId();

        sellerAddressView.setText("退货地址：" + address);
        sellerNameView.setText("卖家名称：" + name);
        sellerPhoneView.setText("联系电话：" + phone);
    }

    @Override
    public void onClick(View v) {
        // The parent class handles the click first, then the cases below.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.Logistics_Company:
                // Clears focus from the form fields and moves it to the search box. Emptying the
                // box through setText fires the watcher, so every company is listed.
                logisticsCompanyView.clearFocus();
                trackingNumberEdit.clearFocus();
                remarksEdit.clearFocus();
                searchEdit.requestFocus();
                searchLayout.setVisibility(View.VISIBLE);
                searchEdit.setFocusable(true);
                searchEdit.setText("");
                break;
            case R.id.submission_information:
                initData();
                break;
            case R.id.cancel_information:
                // Passes the order item id and resultHandler to the inherited cancel dialog.
                showCancelRefundDialog(orderItemId, resultHandler);
                break;
            case R.id.cancel_search:
                hideSearch();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar is removed before setContentView, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.returngood_applyfor_affirm);
        // Keeps the soft keyboard hidden when the screen opens, even though the form contains text
        // fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setupViews();
        loadData();
    }
}
