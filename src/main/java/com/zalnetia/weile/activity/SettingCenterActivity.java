/*
 * Settings screen that binds three switches to stored preferences and five rows to actions. The
 * notification and friend-circle switches read and write DeviceConfig directly. The image switch
 * is stored inverted in SharePrefs under "IsLoadImg" and also re-initialises ImageLoaderHelper.
 * Contact matching and clearing chat history require a login: matching falls back to a reusable
 * login dialog, and clearing falls back to a toast. The clear actions go through UIDailogTipUitl
 * with messageHandler, whose message codes pick the confirmation toast.
 */
package com.zalnetia.weile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.system.DeviceConfig;
import com.zalnetia.weile.utils.LoginUtil;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.UIDailogTipUitl;
import com.zalnetia.weile.utils.system.SharePrefs;
import com.zalnetia.weile.utils.system.TelephoneUtil;
import com.zalnetia.weile.utils.system.UpdateApkUtil;
import com.zalnetia.weile.view.LoginCustomDialog;
import com.zalnetia.weile.view.UISwitchButton;

/**
 * 描    述: 设置中心
 */
public class SettingCenterActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Holds the activity itself. It is used as the Context for intents, toasts and the update
     * check, so it is only valid after onCreate sets it.
     */
    private Context context;
    private UISwitchButton notificationSwitch, loadImageSwitch, friendCircleSwitch;
    private RelativeLayout matchContactLayout, clearChatLayout,
            clearCacheLayout, aboutLayout, updateLayout;
    private ImageButton backButton;
    private LoginCustomDialog loginDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = SettingCenterActivity.this;
        setContentView(R.layout.activity_setting_center);
        initViews();
    }

    /**
     * Description：实例化界面组件
     */
    private void initViews() {
        notificationSwitch = (UISwitchButton) findViewById(R.id.notification_checked);
        loadImageSwitch = (UISwitchButton) findViewById(R.id.loadimage_checked);
        friendCircleSwitch = (UISwitchButton) findViewById(R.id.friendcirclemsg_checked);
        matchContactLayout = (RelativeLayout) findViewById(R.id.rl_match_contact);
        clearChatLayout = (RelativeLayout) findViewById(R.id.rl_clear_chatlog);
        clearCacheLayout = (RelativeLayout) findViewById(R.id.rl_clear_cache);
        aboutLayout = (RelativeLayout) findViewById(R.id.rl_weile_about);
        updateLayout = (RelativeLayout) findViewById(R.id.rl_check_for_updates);
        backButton = (ImageButton) findViewById(R.id.ib_back);

        notificationSwitch.setOnCheckedChangeListener(this);
        loadImageSwitch.setOnCheckedChangeListener(this);
        friendCircleSwitch.setOnCheckedChangeListener(this);
        matchContactLayout.setOnClickListener(this);
        clearChatLayout.setOnClickListener(this);
        clearCacheLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        updateLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // The listeners are attached before the initial states are set, so a setChecked call that
        // changes a switch's state can immediately run onCheckedChanged and write the same value
        // back.
        if (DeviceConfig.isHintEnabled()) {
            notificationSwitch.setChecked(true);
        } else {
            notificationSwitch.setChecked(false);
        }
        //是否加载图片
        if (SharePrefs.get(this, "IsLoadImg", true)) {
            loadImageSwitch.setChecked(false);
        } else {
            loadImageSwitch.setChecked(true);
        }

        if ((DeviceConfig.isFriendCircleHintEnabled())) {
            friendCircleSwitch.setChecked(true);
        } else {
            friendCircleSwitch.setChecked(false);
        }
    }

    /**
     * 登录对话框
     */
    private void showLoginDialog() {
        // A single dialog instance is created lazily and reused, and show is skipped while it is
        // already visible, so repeated taps never stack dialogs.
        if (loginDialog != null) {
            if (!loginDialog.isShowing()) {
                loginDialog.show();
            }
        } else {
            loginDialog = new LoginCustomDialog(SettingCenterActivity.this);
            loginDialog.setListener(new LoginCustomDialog.onLoginResultListener() {
                @Override
                public void loginSucess() {
                    Intent intent = new Intent(context, AddressBookActivity.class);
                    // A successful login continues straight into contact matching, using the same
                    // request code 1 as the logged-in path in onClick.
                    startActivityForResult(intent, 1);
                }

                @Override
                public void loginFail() {

                }
            });

            loginDialog.show();
        }
    }

    // 设置窗口透明度
    public void setWindowAlpha(int alpha) {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Any value other than 0 restores full opacity. For example, setWindowAlpha(0) dims the
        // window to 0.5, while setWindowAlpha(1) or setWindowAlpha(5) set 1.0.
        if (alpha == 0) {
            lp.alpha = 0.5f; // 0.0-1.0
        } else {
            lp.alpha = 1.0f; // 0.0-1.0
        }

        window.setAttributes(lp);
    }

    /**
     * Description：OnCheckedChangeListener回调函数
     *
     * @see CompoundButton.OnCheckedChangeListener
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            // 是否开启系统提示
            case R.id.notification_checked:
                DeviceConfig.setHintEnabled(isChecked);
                break;

            case R.id.friendcirclemsg_checked:
                DeviceConfig.setFriendCircleHintEnabled(isChecked);
                break;

            // 是否加载图片
            case R.id.loadimage_checked:
                // Stored as the inverse of the switch, matching the inverted read in initViews:
                // unchecked saves true.
                SharePrefs.set(this, "IsLoadImg", !isChecked);
                // An unchecked switch loads images at FULL_FETCH. A checked switch falls back to
                // the level TelephoneUtil chooses for this device. Each branch then calls a
                // different refresh on the static MainTabActivity.instance.
                if (!isChecked) {
                    ImageLoaderHelper.init(com.image.load.core.LoadLevel.FULL_FETCH);
                    MainTabActivity.instance.refreshMessageBoxBadge();
                } else {
                    ImageLoaderHelper.init(TelephoneUtil.getImageRequestLevel(this));
                    MainTabActivity.instance.checkLoginState();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Description：OnClickListener点击事件响应函数
     *
     * @see View.OnClickListener
     */
    @Override
    public void onClick(android.view.View v) {
        // The empty intent is only filled in by the about case; the contact-matching case replaces
        // it with its own.
        Intent intent = new Intent();

        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;

            case R.id.rl_match_contact:// 多好友匹配
                // Without a login, the contact matching is deferred to the login dialog, whose
                // success callback starts the same screen.
                if (LoginUtil.hasLogin()) {
                    intent = new Intent(context, AddressBookActivity.class);
                    startActivityForResult(intent, 1);
                } else {
                    showLoginDialog();
                }
                break;

            case R.id.rl_clear_chatlog:// 清空聊天记录
                if (LoginUtil.hasLogin()) {
                    // The confirmation dialog gets the type 1 for chat history or 2 for cache,
                    // plus messageHandler to report back through.
                    new UIDailogTipUitl(this,
                            "确认清空聊天记录？", 1, messageHandler);
                } else {
                    MyToast.showToast(this, "\u60A8\u8FD8\u672A\u767B\u9646");
                }

                break;

            case R.id.rl_clear_cache:// 清除缓存
                new UIDailogTipUitl(this, "确认清空缓存？", 2,
                        messageHandler);
                break;

            case R.id.rl_weile_about:// 关于
                intent.setClass(context, AboutSystem.class);
                startActivity(intent);
                break;

            case R.id.rl_check_for_updates:// 检查更新
                UpdateApkUtil.getUpdateApkUtil().checkAppUpdate(context, true);
                break;
            default:
                break;
        }
    }

    /**
     * Code 0 shows the cache-cleared toast and 1 the deletion toast; any other code shows nothing.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(context, "清除缓存成功！", Toast.LENGTH_SHORT).show();
                    break;

                case 1:
                    Toast.makeText(context, "删除成功！", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

}
