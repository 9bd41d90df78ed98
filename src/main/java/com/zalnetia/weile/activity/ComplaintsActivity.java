/*
 * Collects a complaint, made of a contact phone, a reason and optional pictures, and submits it
 * through SpecialUrlUtils.AddMerchantComplaint. From the intent, complaintType relabels and hides
 * some reason buttons and decides what happens after success, while complaintSource is passed to
 * the request unchanged. Reason buttons only set refundType. submitComplaint turns that back into
 * text, checks phone and content, and then either calls the service directly or first uploads the
 * pictures through ComplaintUploadTask, which makes the same call with the upload reply. Both
 * routes report to resultHandler, which re-enables the submit button, dismisses the dialog and
 * handles the result.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.YDHData;
import com.zalnetia.weile.fragment.BaseFragmentActivity;
import com.zalnetia.weile.fragment.OrderListFragment;
import com.zalnetia.weile.fragment.RefundImageFragment;
import com.zalnetia.weile.system.DeviceConfig;
import com.zalnetia.weile.utils.DialogUitl;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.RequestCode;
import com.zalnetia.weile.utils.SpecialUrlUtils;
import com.zalnetia.weile.utils.UploadPictureUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ComplaintsActivity extends BaseFragmentActivity implements View.OnClickListener, View.OnTouchListener, RefundImageFragment.OnImageListListener {

    private ScrollView scrollView;

    private EditText phoneEdit;

    private EditText contentEdit;

    private Button submitButton;

    private ImageView deleteIcon;

    private ImageButton btnBack;

    private String complaintSource;

    /**
     * Set by submitComplaint and read again by ComplaintUploadTask when its upload succeeds, so
     * these fields hold the values from the last submit.
     */
    private String phone;

    private String content;

    /**
     * Paths of the chosen pictures. onImagesChanged replaces the whole list, and a null or empty
     * list means nothing is uploaded.
     */
    private ArrayList<String> pictures = new ArrayList<String>();

    /**
     * 0 if the intent has no extra. Type 1 flags the order lists to refresh after success; type 2
     * relabels the reasons for cards and opens the card order list; type 3 relabels them for
     * menus.
     */
    private int complaintType = 0;

    private RadioButton rbRefund1,rbRefund2,rbRefund3,rbRefund4,rbRefund5;

    private View viewLine;


    /**
     * Marks the selected reason: 0, 1, 2, 4 or 0x10 for buttons one to five. The default 0 matches
     * the first button, so submitting without touching a reason sends that button's text.
     */
    private int refundType = 0x00000000;

    private Handler resultHandler = new Handler() {

        // Runs for every result, success or not, so the button and dialog are reset before the
        // outcome is looked at.
        public void handleMessage(Message msg) {
            submitButton.setClickable(true);
            DialogUitl.dismissDialog();
            if (msg.what == RequestCode.getName("NetworkAnomaly")) {
                Toast.makeText(ComplaintsActivity.this, "网络错误，请求失败", Toast.LENGTH_LONG).show();
            } else if (msg.what == RequestCode.getName("RequestSuccess")) {

                YDHData data = (YDHData) msg.obj;
                // Only result code 0 counts as success. Any other code shows the server's msg and
                // leaves the form open for another try.
                if (data.getResultCode() == 0) {
                    Toast.makeText(ComplaintsActivity.this, "投诉信息提交成功", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent();
                    // Type 1 sets static flags on OrderListFragment so its lists reload. Type 2
                    // opens CardPack_Order with state 5 before closing. Other types just close.
                    if (complaintType == 1){
                        OrderListFragment.refreshAll = true;
                        OrderListFragment.refreshCompleted = true;
                        LogUitl.SystemOut("complaintType  特产投诉信息提交成功");
                    } else if (complaintType == 2){
                        intent .setClass(ComplaintsActivity.this,CardPack_Order.class);
                        intent .putExtra("state",5);

                        startActivity(intent);
                    }

                    // Result code 200 tells the caller that the complaint went through.
                    setResult(200);
                    finish();
                } else {
                    Toast.makeText(ComplaintsActivity.this, data.getMsg(), Toast.LENGTH_LONG).show();
                }
                LogUitl.SystemOut(new Gson().toJson(data));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.complaints_activity);
        // readIntent must run before initViews, which relabels the reasons by complaintType.
        readIntent();
        initViews();
        bindListeners();

    }

    // 初始化数据
    private void readIntent() {
        Intent intent = getIntent();
        complaintType = intent.getIntExtra("complaintType", 0);
        complaintSource = intent.getStringExtra("complaintSource");

    }

    // 初始化界面
    private void initViews() {
        rbRefund1 = (RadioButton) findViewById(R.id.rb_refund1);
        rbRefund2 = (RadioButton) findViewById(R.id.rb_refund2);
        rbRefund3 = (RadioButton) findViewById(R.id.rb_refund3);
        rbRefund4 = (RadioButton) findViewById(R.id.rb_refund4);
        rbRefund5 = (RadioButton) findViewById(R.id.rb_refund5);

        viewLine = findViewById(R.id.view_line_complaints);

        // Types 2 and 3 show three relabelled reasons plus the fifth button; the fourth button and
        // its divider line are hidden.
        if (complaintType == 2) {
            rbRefund1.setText(getString(R.string.refund_card_1));
            rbRefund2.setText(getString(R.string.refund_card_2));
            rbRefund3.setText(getString(R.string.refund_card_3));

            rbRefund4.setVisibility(View.GONE);
            viewLine .setVisibility(View.GONE);
        }

        if (complaintType == 3) {
            rbRefund1.setText(getString(R.string.refund_menu_1));
            rbRefund2.setText(getString(R.string.refund_menu_2));
            rbRefund3.setText(getString(R.string.refund_menu_3));

            rbRefund4.setVisibility(View.GONE);
            viewLine .setVisibility(View.GONE);
        }

        scrollView = (ScrollView) findViewById(R.id.srrollView);
        btnBack = (ImageButton) findViewById(R.id.btn_back);
        phoneEdit = (EditText) findViewById(R.id.commplaints_phone);
        contentEdit = (EditText) findViewById(R.id.complaints_cotent);
        submitButton = (Button) findViewById(R.id.complaints_submission_information);

        deleteIcon = (ImageView) findViewById(R.id.delete_ico);

        RefundImageFragment fragment = new RefundImageFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.complaints_priture, fragment).commit();

        // Prefilled with the last user name. The text watcher is only added later in
        // bindListeners, so this setText does not change the delete icon.
        phoneEdit.setText(DeviceConfig.getLastUserName());

        // A touch on the scroll area hides the keyboard; see onTouch.
        scrollView.setOnTouchListener(this);

    }

    // 给监听器
    private void bindListeners() {
        this.rbRefund1.setOnClickListener(this);
        this.rbRefund2.setOnClickListener(this);
        this.rbRefund3.setOnClickListener(this);
        this.rbRefund4.setOnClickListener(this);
        this.rbRefund5.setOnClickListener(this);

        this.deleteIcon.setOnClickListener(this);
        this.btnBack.setOnClickListener(this);
        this.submitButton.setOnClickListener(this);

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The delete icon shows only while the phone field holds text.
                if (TextUtils.isEmpty(s.toString())) {
                    deleteIcon.setVisibility(View.GONE);
                } else {
                    deleteIcon.setVisibility(View.VISIBLE);
                }

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.complaints_submission_information:
                submitComplaint();
                break;
            case R.id.delete_ico:
                // Clearing the text fires the watcher, which hides this icon.
                phoneEdit.setText("");
                break;

            case R.id.rb_refund1:
                refundType = 0x00000000;
                break;

            case R.id.rb_refund2:
                refundType = 0x00000001;
                break;

            case R.id.rb_refund3:

                refundType = 0x00000002;
                break;

            case R.id.rb_refund4:

                refundType = 0x00000004;

                break;

            case R.id.rb_refund5:

                // The fifth reason is free text: submitComplaint takes content from contentEdit
                // instead of a button label.
                refundType = 0x00000010;

                break;
            default:
                break;
        }
    }

    // 滑动页面时收起软键盘
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        // Returning false leaves the touch unconsumed, so the scroll view still scrolls.
        return false;
    }

    @Override
    public void onImagesChanged(ArrayList<String> pictures) {
        // Keeps the listener's list reference as given.
        this.pictures = pictures;
    }

    // 提交内容
    private void submitComplaint() {
        this.phone = phoneEdit.getText().toString().trim();
        // Maps refundType back to text. For example, tapping rb_refund3 stored 2, so content
        // becomes rbRefund3's label.
        switch (refundType) {
            case 0x00000000:

                this.content = rbRefund1.getText().toString().trim();
                break;

            case 0x00000001:

                this.content = rbRefund2.getText().toString().trim();
                break;

            case 0x00000002:

                this.content = rbRefund3.getText().toString().trim();
                break;

            case 0x00000004:

                this.content = rbRefund4.getText().toString().trim();
                break;
            case 0x00000010:

                this.content = contentEdit.getText().toString().trim();
                break;
        }

        // Phone is checked before content, so only one message shows at a time. Both values are
        // trimmed, so spaces alone count as empty.
        if (TextUtils.isEmpty(this.phone)) {
            Toast.makeText(this, "请留下您的手机号码，联系号码不可为空！", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, "投诉内容不可为空！", Toast.LENGTH_SHORT).show();
        } else {
            // Stays unclickable until resultHandler runs, which blocks repeat submits while a
            // request is out.
            submitButton.setClickable(false);
            if (pictures == null || pictures.size() == 0) {
                DialogUitl.showDialog("提交投诉信息请求中,请稍等...", this);
                // 开始调用接口
                SpecialUrlUtils.AddMerchantComplaint(complaintType, complaintSource, phone,content, "", resultHandler);

            } else {
                // Keyed by path, so the same picture chosen twice is uploaded once.
                Map<String, File> files = new HashMap<String, File>();
                for (int i = 0; i < pictures.size(); i++) {

                    String fileName = pictures.get(i);
                    files.put(fileName, new File(fileName));
                }

                // The pictures go up first; the complaint itself is sent from requestSuccessBody.
                new ComplaintUploadTask(this, resultHandler, files).execute("");
            }
        }
    }

    /**
     * When the upload reports a success body, sends the complaint with that body in the argument
     * where the no-picture path passes an empty string.
     */
    class ComplaintUploadTask extends UploadPictureUtil {

        public ComplaintUploadTask(Context context, Handler handler, Map<String, File> files) {
            super(context, handler, files);
        }

        @Override
        public void requestSuccessBody(String body) {
            // 发请求
            SpecialUrlUtils.AddMerchantComplaint(complaintType, complaintSource, phone, content, body, resultHandler);
        }

    }
}
