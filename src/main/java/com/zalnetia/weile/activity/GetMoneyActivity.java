package com.zalnetia.weile.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.allpeoplemarketing.TaskList;
import com.zalnetia.weile.activity.location.LocationHelper;
import com.zalnetia.weile.activity.location.LocationInfo;
import com.zalnetia.weile.cache.CacheManager;
import com.zalnetia.weile.cache.RequestInfo;
import com.zalnetia.weile.cache.RequestType;
import com.zalnetia.weile.entity.MoneySettingEntity;
import com.zalnetia.weile.im.CachePaths;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpCallbacks;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.system.DeviceConfig;
import com.zalnetia.weile.utils.CommonHttpLoadUtil;
import com.zalnetia.weile.utils.ImageUtil;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.LoginUtil;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.RequestImageUtil2;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.utils.common.GuidePageTool;
import com.zalnetia.weile.utils.common.NoticeTool;
import com.zalnetia.weile.view.PerformanceView;
import com.zalnetia.weile.view.WeileDialogFactory;
import com.zalnetia.weile.view.WeileLoadingDialog;
import com.zalnetia.weile.view.user.UserBindInfoView;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hub screen for earning entries: sign-in, offer wall, ads, commission tasks, profile completeness
 * and head-image upload. Account-switch broadcasts and onResume keep the unread-ad badge current.
 */
public class GetMoneyActivity extends BaseActivity implements View.OnClickListener {

    public static String dismissNoReadAdAlert = "DismissNoReadAdAlert";
    private RelativeLayout downloadAppLayout;
    private RelativeLayout showAdLayout;
    private RelativeLayout signInLayout;
    private RelativeLayout commissionLayout;
    private ImageView headImage;
    private ImageView qrCodeImage;
    private PerformanceView performanceView;
    private View signInTodayAlert;
    private TextView noReadAdCountText;

    private Bitmap headBitmap;
    private WeileLoadingDialog loadingDialog;
    private UserBindInfoView userBindInfoView;

    private final int requestCodeCamera = 5;
    private final int requestCodeGallery = 6;
    private final int requestCodeCrop = 8;
    /**
     * These codes and the config codes 3701 and 3702 all arrive on the same handler, so every
     * value here must stay distinct from the others.
     */
    private final int msgRefreshUserInfo = 607;
    private final int msgUploadFailed = 609;
    private final int msgHeadImageLoaded = 608;
    private final int msgLoadFailed = 700;

    private GuidePageTool guidePageTool = new GuidePageTool();

    private void initViews() {
        signInTodayAlert = findViewById(R.id.isSignInTodayAlert);
        // -1 means the extra was absent. 0 shows the not-signed-in-today alert, and any other
        // value hides it.
        int isSignInToday = getIntent().getIntExtra("isSignInToday", -1);
        if (isSignInToday == -1) {
            onSignInStatusUnknown();
        } else {
            signInTodayAlert.setVisibility(isSignInToday == 0 ? View.VISIBLE : View.GONE);
        }
        noReadAdCountText = (TextView) findViewById(R.id.noReadAdCountAlert);
        userBindInfoView = (UserBindInfoView) findViewById(R.id.layout_user_bind);

        commissionLayout = (RelativeLayout) findViewById(R.id.rl_allpeoplecommission);

        TextView title = (TextView) getViewById(R.id.title_text);
        title.setText("去赚收益");

        downloadAppLayout = (RelativeLayout) getViewById(R.id.rl_downloadApp);
        showAdLayout = (RelativeLayout) getViewById(R.id.rl_showAd);
        signInLayout = (RelativeLayout) getViewById(R.id.rl_signin);
        headImage = (ImageView) getViewById(R.id.iv_headimg);
        qrCodeImage = (ImageView) getViewById(R.id.my_qr_code);
        performanceView = (PerformanceView) getViewById(R.id.performance);

        // Reads the shared user info at build time only; later profile changes do not move this
        // gauge.
        performanceView.setTargetValue(UserInfoManager.getUserInfo().getUserInfoCompleteness());

        // With no image URL the layout's own head image stays in place.
        if (!TextUtils.isEmpty(UserInfoManager.getUserInfo().user_image_url)) {
            ImageLoaderHelper.displayImageDefault(UserInfoManager
                            .getUserInfo().user_image_url,
                    headImage, R.drawable.icon_action_photo);
        }
        qrCodeImage.setOnClickListener(this);
        downloadAppLayout.setOnClickListener(this);
        showAdLayout.setOnClickListener(this);
        signInLayout.setOnClickListener(this);
        headImage.setOnClickListener(this);
        performanceView.setOnClickListener(this);
        commissionLayout.setOnClickListener(this);
        getViewById(R.id.back_button).setOnClickListener(this);

        // The result comes back to the handler as message 3701 or 3702, and both lead to
        // refreshMoneyEntries.
        CommonHttpLoadUtil.getConfigList(this, handler);

        // While this guide page is shown, the back key closes it instead of the activity (see
        // onKeyDown).
        guidePageTool.displayGuidePage(GetMoneyActivity.this, R.drawable.guide_commission_setting);
    }

    /**
     * Offer wall and ad entries are shown or hidden purely from the current money setting. Call
     * this again after the config changes.
     */
    private void refreshMoneyEntries() {
        MoneySettingEntity entity = DeviceConfig.getMoneySetting();
        downloadAppLayout.setVisibility(entity.isOpenMoneyFromOfferwall() ? View.VISIBLE : View.GONE);
        showAdLayout.setVisibility(entity.isOpenMoneyFromAd() ? View.VISIBLE : View.GONE);
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * One loading dialog is created lazily and reused, and it is not shown twice if already
     * visible.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = WeileLoadingDialog.obtainDialog(GetMoneyActivity.this, getResources().getString(R.string.getLocationInfo));
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void openFleeAdList() {
        Intent intent = new Intent();
        intent.setClass(ctx, FleeAdListActivity.class);
        startActivity(intent);
    }

    private void openOfferWall() {
        OfferWall.launch(GetMoneyActivity.this);
    }

    /**
     * Reloads the logged-in user after an upload so the new head-image URL can be shown. A
     * response whose "data" is not a String, or that fails to parse, is dropped without any
     * message.
     */
    private void loadUserInfo() {
        try {
            HttpClient.request(ServiceUrl.getLoginUserInfoUrl(), ApiRequestBuilder.buildNullDataRequest(), new HttpCallbacks.ResponseCallback() {

                @Override
                public void onFailure(int statusCode, String error) {
                    // 请求错误
                    handler.sendEmptyMessage(msgLoadFailed);
                }

                @Override
                public void onSuccess(String jsonString) {
                    try {
                        JSONObject jSon = new JSONObject(jsonString);
                        if (jSon.get("data") instanceof String) {
                            String data = JSONReadUtils.JsonEnncryptToString(jSon);
                            JSONObject jo = new JSONObject(data);
                            UserInfoManager.getUserInfo().setData(jo);
                            // Only sent after setData, so the handler reads the refreshed URL.
                            handler.sendEmptyMessage(msgHeadImageLoaded);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Listens for two actions: today's sign-in, which hides the alert, and the account-switch
     * action registered in registerSignInReceiver, which refreshes status and the unread count.
     */
    private BroadcastReceiver signInReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("signIn_Today")) {
                if (signInTodayAlert != null) {
                    signInTodayAlert.setVisibility(View.GONE);
                }
            } else {
                // An account switch while logged out changes nothing here.
                boolean bool = LoginUtil.hasLogin();
                if (bool) {
                    onSignInStatusUnknown();
                    loadAdUnreadNotice();
                    try {
                        //重启广播，保持广播正常接受
                        unregisterReceiver(signInReceiver);
                        registerSignInReceiver();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    private void registerSignInReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("signIn_Today");
        filter.addAction("com.zalnetia.weile.ConnectAccountSwitchLink");
        registerReceiver(signInReceiver, filter);
    }

    private void onSignInStatusUnknown() {
    }

    private void loadAdUnreadNotice() {
        NoticeTool.hasAdUnreadNumNotice(true, new NoticeTool.AdUnreadNoticeListener() {
            @Override
            public void onAdUnreadNotice(final int count) {
                // The listener may be called off the main thread, so the view update is posted to
                // the handler.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A count of 0 or less hides the badge; otherwise it shows the exact
                        // number.
                        if (noReadAdCountText != null) {
                            if (count > 0) {
                                noReadAdCountText.setVisibility(View.VISIBLE);
                                noReadAdCountText.setText(String.valueOf(count));
                            } else {
                                noReadAdCountText.setVisibility(View.GONE);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Flow: camera or gallery → system crop → upload → msgRefreshUserInfo → loadUserInfo →
     * msgHeadImageLoaded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == requestCodeCamera) {
                Intent intent = new Intent("com.android.camera.action.CROP");
                // The crop input must be the same file the capture intent in onClick wrote to,
                // cacheDir/camera_temp.jpg.
                intent.setDataAndType(Uri.fromFile(new File(CachePaths.userImageCacheDir() + "/camera_temp.jpg")), "image/*");
                intent.putExtra("output", Uri.fromFile(new File(CachePaths.userImageCacheDir() + "/camera_temp_tailor.jpg")));
                intent.putExtra("crop", "true");
                // 1:1 aspect and a 500×500 output give a square head image.
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
                intent.putExtra("outputX", 500);
                intent.putExtra("outputY", 500);
                startActivityForResult(intent, requestCodeCrop);
            }
            // A gallery result without a data URI is ignored and no crop starts.
            if (requestCode == requestCodeGallery) {
                if (data != null) {
                    if (data.getData() != null) {
                        Intent intent = new Intent("com.android.camera.action.CROP");
                        intent.putExtra("output", Uri.fromFile(new File(CachePaths.userImageCacheDir() + "/camera_temp_tailor.jpg")));
                        intent.setDataAndType(Uri.fromFile(new File(ImageUtil.getPath(this, data.getData()))), "image/*");
                        intent.putExtra("crop", "true");
                        intent.putExtra("aspectX", 1);
                        intent.putExtra("aspectY", 1);
                        intent.putExtra("outputX", 500);
                        intent.putExtra("outputY", 500);
                        startActivityForResult(intent, requestCodeCrop);
                    }
                }
            }
        }
        // Handled only when the crop returns RESULT_OK. A missing or undecodable crop file leaves
        // headBitmap null, and nothing is uploaded.
        if (requestCode == requestCodeCrop && resultCode == RESULT_OK) {
            headBitmap = BitmapFactory.decodeFile(CachePaths.userImageCacheDir() + "/camera_temp_tailor.jpg");
            if (headBitmap != null) {
                Map<String, String> postParams = new HashMap<String, String>();
                postParams.put("request", "request");
                Map<String, File> files = new HashMap<String, File>();
                File f = new File(CachePaths.userImageCacheDir() + "/camera_temp_tailor.jpg");
                files.put(CachePaths.userImageCacheDir() + "/camera_temp_tailor.jpg", f);
                try {
                    // The map key is the file's full path, and the value is the same file.
                    new ImageUploadCallback().UploadMemberHeadPortrait(ctx, new Handler(), files);
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(msgUploadFailed);
                }
            }

        }
    }

    class ImageUploadCallback extends RequestImageUtil2 {
        @Override
        public void requestUpdate(int type) {
            // 0 means the upload succeeded, so the user info is reloaded; 1 shows the failure
            // toast. Other values are ignored.
            switch (type) {
                case 0:
                    handler.sendEmptyMessage(msgRefreshUserInfo);
                    break;
                case 1:
                    handler.sendEmptyMessage(msgUploadFailed);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;

            case R.id.rl_allpeoplecommission:
                intent.setClass(ctx, TaskList.class);
                startActivity(intent);
                break;

            case R.id.rl_downloadApp:
                showLoading();
                // 5 * 60000 ms = 300000 ms, five minutes.
                LocationHelper.getInstance().requestLocation(5 * 60000, 0, new LocationHelper.LocationListener() {
                    @Override
                    public void onLocated(LocationInfo info) {
                        // The offer wall opens whether or not a location arrives, and the loading
                        // dialog is closed in both callbacks.
                        openOfferWall();
                        dismissLoading();
                    }

                    @Override
                    public void onLocateFailed(LocationInfo info) {
                        openOfferWall();
                        dismissLoading();
                    }
                });
                break;

            case R.id.rl_showAd:
                showLoading();
                LocationHelper.getInstance().requestLocation(5 * 60000, 0, new LocationHelper.LocationListener() {
                    @Override
                    public void onLocated(LocationInfo info) {
                        openFleeAdList();
                        dismissLoading();
                    }

                    @Override
                    public void onLocateFailed(LocationInfo info) {
                        openFleeAdList();
                        dismissLoading();
                    }
                });
                break;

            case R.id.rl_signin:
                intent.setClass(ctx, SignInActivity.class);
                startActivity(intent);
                break;

            case R.id.iv_headimg:
                WeileDialogFactory.WeileActionSheetDialog actionSheetDialog = WeileDialogFactory.createActionSheet(ctx, "取消", "拍照", "从相册中选择");
                actionSheetDialog.setListener(new WeileDialogFactory.WeileActionSheetDialog.onItemClickListener() {
                    @Override
                    public void itemClick(int position) {
                        // Item 0 is the camera and any other item is the gallery; the labels
                        // follow the order passed to createActionSheet.
                        if (position == 0) {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(CachePaths.userImageCacheDir(), "camera_temp.jpg")));
                            startActivityForResult(intent, requestCodeCamera);
                        } else {
                            Intent intent = new Intent();
                            intent.setType("image/*");
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            startActivityForResult(intent, requestCodeGallery);
                        }
                    }
                });
                actionSheetDialog.show();
                break;

            case R.id.performance:
                intent.setClass(ctx, UserMessageMoreSet.class);
                startActivity(intent);
                break;

            case R.id.my_qr_code:
                startActivity(new Intent(this, MakeDimensionsHeaderCode.class));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yieldprofit);
        initViews();
        registerSignInReceiver();
    }

    @Override
    protected void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException if the receiver is not registered,
        // for instance after a failed re-register in onReceive.
        try {
            if (signInReceiver != null) {
                unregisterReceiver(signInReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes an open guide page and is consumed; otherwise the default back handling
            // runs.
            if (guidePageTool.displayed) {
                guidePageTool.closeGuidePage();
            } else {
                return super.onKeyDown(keyCode, event);
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Runs on every return to this screen, so the bind info and the unread-ad badge reflect
     * changes made elsewhere.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (userBindInfoView != null) {
            userBindInfoView.bindFromUserInfo();
        }
        loadAdUnreadNotice();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgHeadImageLoaded:
                    if (!TextUtils.isEmpty(UserInfoManager.getUserInfo().user_image_url))
                        ImageLoaderHelper.displayImageDefault(
                                UserInfoManager.getUserInfo().user_image_url,
                                headImage, R.drawable.icon_action_photo);
                    break;

                case msgRefreshUserInfo:
                    loadUserInfo();
                    break;

                case msgUploadFailed:
                    MyToast.showToast(ctx, "头像上传失败");
                    break;

                case msgLoadFailed:
                    MyToast.showToast(ctx, "加载失败");
                    break;

                case 3701:
                    refreshMoneyEntries();
                    break;

                // Loads the cached config list, if any, into the app config before refreshing the
                // entries. A missing cache or bad JSON still refreshes from the current setting.
                case 3702:
                    RequestInfo requestInfo = CacheManager.getInstance().loadByType(RequestType.ConfigList);
                    if (requestInfo != null && !TextUtils.isEmpty(requestInfo.getSubtitle())) {
                        try {
                            JSONObject data = new JSONObject(requestInfo.getSubtitle());
                            CommonHttpLoadUtil.setConfig4Json(data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    refreshMoneyEntries();
                    break;
            }
            super.handleMessage(msg);
        }
    };

}
