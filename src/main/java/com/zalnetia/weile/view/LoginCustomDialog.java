/*
 * Wraps a full-screen CommonDialog with a phone/password login form plus QQ and WeChat buttons,
 * and runs a small animation state machine around each login attempt. The login button validates
 * input, slides the avatar down and the form out, and only when the slide ends hands the
 * credentials to LoginUtil along with `handler`; the third-party buttons take the same path but
 * call ThirdLoginTools, whose listener posts its results back onto `handler`. `handler` turns
 * result codes into either the success path (listener, tourist-cart replay through
 * handler_addCart, IMService, account-switch broadcast, dismiss) or a toast plus the reverse
 * animation. Dismissal reports loginFail unless loginResult was set, clears both fields and calls
 * reset, which stops a login already handed off.
 */
package com.zalnetia.weile.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.MainTabActivity;
import com.zalnetia.weile.activity.RegistActivity;
import com.zalnetia.weile.activity.ResetPasswordActivity;
import com.zalnetia.weile.cache.CacheManager;
import com.zalnetia.weile.cache.RequestType;
import com.zalnetia.weile.entity.SpecialCartEntity;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.im.IMService;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.LoginUtil;
import com.zalnetia.weile.utils.PageTool;
import com.zalnetia.weile.utils.SpecialUrlUtils;
import com.zalnetia.weile.utils.StringUtils;
import com.zalnetia.weile.utils.ThirdLoginTools;
import com.zalnetia.weile.utils.system.ScreenUtil;
import com.zalnetia.weile.utils.system.SharePrefs;
import com.zalnetia.weile.utils.system.TelephoneUtil;

public class LoginCustomDialog implements View.OnClickListener, View.OnTouchListener{
    /**
     * Set true only by `handler` on codes 0 and 6 and cleared by show(); the dismiss listener
     * reads it to decide whether loginFail must be reported.
     */
    private  boolean loginResult;// 是否已经登陆成功
    protected  Context context;
    /**
     * Created lazily by showLoadDialog and set back to null by dismissLoadDialog, so the next
     * showLoadDialog builds a fresh one.
     */
    public WeileLoadingDialog loadDialog;

    /**
     * loginSucess is called from `handler` on success codes; loginFail is called from the dismiss
     * listener when the dialog closes without a recorded success.
     */
    public interface onLoginResultListener {
        void loginSucess();

        void loginFail();
    }

    private Button button_login;
    private CircleImageView user_avatar ;
    private ProgressWheel progressBar ;
    private LinearLayout ll_main ;
    private FrameLayout fl_image;
    private ViewGroup ll_main_login;
    private CommonDialog dialog ;
    private EditText editText_username ;
    private EditText editText_password ;
    private TextView find_password , regist;
    private CircleImageView user_avatar2;
    private ImageButton back_btn ;
    private ImageButton mQQLoginButton;
    private ImageButton mWeiXinLoginButton;

    public LoginCustomDialog(Context context) {
        this.context = context;
        initLayout(R.layout.login);
    }


    /**
     * Phase marker: status_anim while an avatar slide plays, status_login once a request has been
     * handed to LoginUtil or ThirdLoginTools, status_normal after the failure slide returns. It
     * starts equal to status_anim, and reset stops a login only when it equals status_login.
     */
    private int status = 404;
    final private int status_login = 401 ;
    final private int status_normal= 403 ;
    final private int status_anim = 404 ;

    /**
     * Only stored and returned here; no other code in this class reads it.
     */
    private int switchType=0;
    private onLoginResultListener listener;

    public onLoginResultListener getListener() {
        return listener;
    }

    public void setListener(onLoginResultListener listener) {
        this.listener = listener;
    }

    public void setSwitchType(int isSwitch) {
        this.switchType = isSwitch;
    }

    public int getSwitchType() {
        return this.switchType;
    }

    /**
     * Empty or null messages are skipped, and any exception thrown while showing the toast is
     * swallowed.
     */
    private void MyToast(Context context, String message) {
        try {
            if (!TextUtils.isEmpty(message)) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
        }
    }
    // 后台添加购物车处理结果
    private Handler handler_addCart = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 20:
                case 22:
                    CacheManager.getInstance().removeByType(
                            RequestType.TouristsShopCartData);
                    break;
                case 21:
                    // 网络异常，添加购物车失败。
                    MyToast(context, "网络异常，添加购物车失败！");
                    break;
                case 200:
                    // 缓存游客未登陆的添加购物车数据
                    SpecialCartEntity cacheSpecialCartEntity = SpecialUrlUtils
                            .getCacheSpecialCartEntity();
                    // No cached tourist cart means there is nothing to replay, so the message ends
                    // here.
                    if (cacheSpecialCartEntity != null) {
                        // 商家列表
                        SpecialUrlUtils.TouristsAddGoodsCar(handler_addCart,
                                cacheSpecialCartEntity.getSellersList(), context);
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Receives LoginUtil result codes and also runs the Runnables posted by mLoginListener and the
     * WeChat watchdog. The keyboard is hidden for every message, and the IMService intent is built
     * each time but started only on codes 0 and 6.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            TelephoneUtil.hiddenSoftInputForm(dialog,context);
            super.handleMessage(msg);
            Intent intent = new Intent(context,IMService.class);
            switch (msg.what) {
                // Order on success: select the tab, notify the listener, set loginResult before
                // dismiss() so the dismiss listener does not report loginFail, queue the cart
                // replay, start IMService and broadcast the switch.
                case 0:// 登陆成功
        			MainTabActivity.selectTabFromIntent();
        			if(listener != null){
    					listener.loginSucess();
    				}
                    loginResult = true;// 设置登陆结果为true
        			//此处发送添加购物车消息
        			handler_addCart.sendEmptyMessageDelayed(200, 50);
        			context.startService(intent);// 登录成功的时候开启服务
                    // 切换成功
                    accountSwitchBroadcase();
                    dialog.dismiss();
                    break;
                // Codes 1, 2 and 5 each show a toast and run the reverse slide; code 3 clears the
                // running avatar and form animations first so the reverse slide starts cleanly.
                case 1:// 登陆失败
                    startLoginFailAnim();
                    Toast.makeText(context, R.string.Login_Fail,
                            Toast.LENGTH_SHORT).show();
                    break;
                case 2:// 没有网络
                    Toast.makeText(context, R.string.Login_NoNetWork,
                            Toast.LENGTH_SHORT).show();
                    startLoginFailAnim();
                    break;
                case 3:
                    user_avatar.clearAnimation();
                    ll_main.clearAnimation();
                    startLoginFailAnim();
                    break;
                case 5:
                    Toast.makeText(context, R.string.Server_Error,
                            Toast.LENGTH_SHORT).show();
                    startLoginFailAnim();
                    break;
                // Same steps as code 0, with loginResult set just before dismiss. Afterwards, if
                // msg.obj is the String "1", the phone-binding page opens; the cast requires obj
                // to be a String or null.
                case 6:// 三方登录成功
        			MainTabActivity.selectTabFromIntent();
        			if(listener != null){
    					listener.loginSucess();
    				}
        			//此处发送添加购物车消息
        			handler_addCart.sendEmptyMessageDelayed(200, 50);
        			context.startService(intent);// 登录成功的时候开启服务
                    // 切换成功
                    accountSwitchBroadcase();
                    loginResult = true;// 设置登陆结果为true
                    dialog.dismiss();
                    if ("1".equals((String)msg.obj)) {
                    	PageTool.gotoPhoneBindPage(context, true);
					}
                    break;
                default:
                    break;
            }
            // Runs for every code, including unknown ones, undoing the setClickable(false) done in
            // onClick.
            button_login.setClickable(true);
        };
    };


    /**
     * The broadcast carries no extras, so receivers can only match on the action string.
     */
    private void accountSwitchBroadcase() {
        Intent intent = new Intent();
        intent.setAction("com.zalnetia.weile.ConnectAccountSwitchLink");
        context.sendBroadcast(intent);
    }

    /**
     * Places the dialog at top-left, full screen width, with height equal to the screen height
     * minus the status bar and y offset by the status bar height. Example: a 1920 px screen with a
     * 60 px status bar gives height 1860 and y 60, so the dialog fills the area just below the
     * bar.
     */
    private void initLayout(int loginLayout) {
        dialog = new CommonDialog(context, R.style.testStyle);
        dialog.setContentView(loginLayout);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.LEFT | Gravity.TOP);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ScreenUtil.getScreenWidth(context); // 设置宽度
        lp.height = ScreenUtil.getScreenHeight(context) - ScreenUtil.getStatusBarHeight(context); // 设置高度
        lp.y = ScreenUtil.getStatusBarHeight(context); // 新位置Y坐标

        window.setAttributes(lp);
        window.setWindowAnimations(R.style.loginDailogStyle);

        // Each lookup is cast directly, so the layout must contain every id with a matching view
        // type or the listener setup below fails.
        ll_main_login  = (ViewGroup) dialog.findViewById(R.id.ll_main_login);
        fl_image = (FrameLayout) dialog.findViewById(R.id.fl_image);
        user_avatar = (CircleImageView) dialog.findViewById(R.id.user_avatar);
        user_avatar2 = (CircleImageView) dialog.findViewById(R.id.user_avatar2);
        progressBar = (ProgressWheel) dialog.findViewById(R.id.progressBar);
        ll_main = (LinearLayout) dialog.findViewById(R.id.ll_main);
        button_login = (Button) dialog.findViewById(R.id.button_login);
        editText_username = (EditText) dialog.findViewById(R.id.editText_username);
        editText_password = (EditText) dialog.findViewById(R.id.editText_password);
        find_password  = (TextView) dialog.findViewById(R.id.find_password);
        regist  = (TextView) dialog.findViewById(R.id.regist);
        back_btn  = (ImageButton) dialog.findViewById(R.id.back_button);
        mQQLoginButton  = (ImageButton) dialog.findViewById(R.id.btn_login_qq);
        mWeiXinLoginButton  = (ImageButton) dialog.findViewById(R.id.btn_login_weixin);

        mQQLoginButton.setOnClickListener(this);
        mWeiXinLoginButton.setOnClickListener(this);

        editText_username.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only a trimmed 11-character name can show a saved avatar, and only when it
                // equals LastTimeUserName and LastTimeAvatar is non-empty; otherwise both avatars
                // fall back to the default. Example: typing the tenth digit keeps the default, and
                // the eleventh digit can load the saved picture.
                String tempName = s.toString().trim();
                //根据用户名加载头像
                if (TextUtils.isEmpty(tempName) || tempName.length() != 11) {
                    user_avatar.setImageResource(R.drawable.default_avatar);
                    user_avatar2.setImageResource(R.drawable.default_avatar);
                    return;
                }
                String tempPhone = SharePrefs.get(context, "LastTimeAvatar", "");
                String phone = SharePrefs.get(context, "LastTimeUserName", null);
                if (TextUtils.isEmpty(tempPhone) || TextUtils.isEmpty(phone) ||
                        !tempName.equals(phone)) {
                    user_avatar.setImageResource(R.drawable.default_avatar);
                    user_avatar2.setImageResource(R.drawable.default_avatar);

                } else {
                    ImageLoaderHelper.displayImageWithPlaceholder(tempPhone, user_avatar, R.drawable.default_avatar);
                    ImageLoaderHelper.displayImageWithPlaceholder(tempPhone, user_avatar2, R.drawable.default_avatar);
                }
            }
        });

        // Prefill is skipped for third-party-login users and when the saved name fails
        // isMobileNumber; the saved password is filled only if one exists.
        if (!LoginUtil.isThirdLoginUser()) {
            String tempr = SharePrefs.get(context, "LastTimeUserName", null);
            if (!TextUtils.isEmpty(tempr) && TelephoneUtil.isMobileNumber(tempr)) {
                editText_username.setText(tempr);
                tempr = SharePrefs.get(context, "LastTimeUserPSW", null);
                if (!TextUtils.isEmpty(tempr)) {
                    editText_password.setText(tempr);
                }
            }
        }

        button_login.setOnClickListener(this);
        back_btn.setOnClickListener(this);
        find_password.setOnClickListener(this);
        regist.setOnClickListener(this);
        // Touching the background hides the keyboard; onTouch returns false so the touch still
        // reaches the views.
        ll_main_login.setOnTouchListener(this);
        // Every dismissal, whether from success, the back button or navigation away, clears both
        // fields and restores the views through reset.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null&&!loginResult) {
                    listener.loginFail();
                }
                editText_username.setText("");
                editText_password.setText("");
                reset();
            }
        });
        // The window focus callbacks feed the WeChat return watchdog in mWindowListener.
        dialog.setWindowListener(mWindowListener);
    }

    /**
     * 开始登陆动画效果
     */
    private void startLoginAnim(final String username, final String password)  {
        // The avatar slides down by half the parent height minus the avatar width; e.g. a 600 px
        // parent and a 120 px avatar give 180 px. The parent height is read now, so an unmeasured
        // parent gives 0. The request is sent only in onAnimationEnd, 800 ms later, and only when
        // LoginUtil.threadIsRun is false; otherwise status stays status_anim.
        status = status_anim;
        View rl = (View) user_avatar.getParent();
        int parentH = rl.getHeight();
        final int height = parentH / 2 ;
        
        TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, height - user_avatar.getWidth());

        animation.setDuration(800);

        user_avatar.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                user_avatar.clearAnimation();
                user_avatar.setVisibility(View.INVISIBLE);
                progressBar.spin();
                progressBar.setVisibility(View.VISIBLE);
                fl_image.setVisibility(View.VISIBLE);
                LogUitl.SystemOut("开始登录      ====> " + LoginUtil.threadIsRun);
                if (!LoginUtil.threadIsRun) {
                    LoginUtil.startLogin(context, username, password, handler);
                    status = status_login;
                }
            }
        });

        // The form is hidden once its slide-out ends so it does not snap back when the animation
        // is cleared.
        Animation animation1 = AnimationUtils.loadAnimation(context, R.anim.login_in);
        ll_main.startAnimation(animation1);
        animation1.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ll_main.clearAnimation();
                ll_main.setVisibility(View.INVISIBLE);
            }
        });

    }

    /**
     * Reverses startLoginAnim: the avatar moves from the same offset back to 0 while the progress
     * wheel is stopped and hidden at once. Status reaches status_normal only when the avatar slide
     * ends, and the form is made visible before login_out plays.
     */
    final void startLoginFailAnim() {
        status = status_anim;
        View rl = (View) user_avatar.getParent();
        int parentH = rl.getHeight();
        int height = parentH / 2;
        TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, height
                - user_avatar.getWidth(), Animation.ABSOLUTE, 0);
        animation.setDuration(800);
        user_avatar.setVisibility(View.VISIBLE);
        progressBar.stopSpinning();
        fl_image.setVisibility(View.GONE);

        user_avatar.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                user_avatar.clearAnimation();
                user_avatar.setVisibility(View.VISIBLE);
                status = status_normal;
            }
        });
        ll_main.setVisibility(View.VISIBLE);
        Animation animation1 = AnimationUtils.loadAnimation(context, R.anim.login_out);
        ll_main.startAnimation(animation1);
        animation1.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ll_main.clearAnimation();
                ll_main.setVisibility(View.VISIBLE);
            }
        });
    }
    
    /**
     * A no-op when the dialog is missing or already hidden, so the dismiss listener cannot fire
     * twice through this call.
     */
    public void dismissDialog(){
    	if (dialog != null && dialog.isShowing()) {
    		dialog.dismiss();
    	}
    }
    
    /**
     * Nulling after dismiss makes the next showLoadDialog create a new dialog; exceptions are only
     * printed.
     */
    public void dismissLoadDialog(){
    	try {
            if (loadDialog != null && loadDialog.isShowing()) {
            	loadDialog.dismiss();
            	loadDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * QQ uses type "2", the value startThirdLoginAnim matches to call loginQQ.
     */
    private void startQQLogin() {
    	startThirdLoginAnim("2");
	}
    
    /**
     * Called on the handler thread from mLoginListener.onLoginSuccess with the type recorded by
     * setType. It is skipped while a LoginUtil thread is already running, and in that case status
     * is left unchanged.
     */
    final void startThirdLogin(String token, String openId, String expire, String type) {
        if (!LoginUtil.threadIsRun) {
            LoginUtil.startThirdLogin(context, token, openId, expire, type, handler);
            status = status_login;
        }
    }
    
	/**
     * 开始登陆动画效果
     */
    private void startThirdLoginAnim(final String loginType)  {
        // The same slide as startLoginAnim, but when it ends it marks thirdLoginStart and records
        // the type on mLoginListener before the SDK call, so the success callback carries it. "2"
        // goes to QQ and "1" to WeChat; any other value starts nothing, yet status still becomes
        // status_login.
        status = status_anim;
        View rl = (View) user_avatar.getParent();
        int parentH = rl.getHeight();
        final int height = parentH / 2 ;
        
        TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, height - user_avatar.getWidth());

        animation.setDuration(800);

        user_avatar.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                user_avatar.clearAnimation();
                user_avatar.setVisibility(View.INVISIBLE);
                progressBar.spin();
                progressBar.setVisibility(View.VISIBLE);
                fl_image.setVisibility(View.VISIBLE);
                thirdLoginStart = true;
                mLoginListener.setType(loginType);
                if ("2".equals(loginType)) {
					ThirdLoginTools.loginQQ(context, mLoginListener);
				} else if("1".equals(loginType)) {
					ThirdLoginTools.loginWeixin(context, mLoginListener);
				}
                status = status_login;
            }
        });

        Animation animation1 = AnimationUtils.loadAnimation(context, R.anim.login_in);
        ll_main.startAnimation(animation1);
        animation1.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ll_main.clearAnimation();
                ll_main.setVisibility(View.INVISIBLE);
            }
        });

    }

	/**
	 * 标志位，标志已经进入授权页面
	 */
    boolean thirdLoginStart = false;
    /**
     * 微信有问题，引导授权并且返回时，回调return fail
     */
	boolean weixnCompleteReturn = false;
	
    /**
     * 回调监听
     */
	public ThirdLoginTools.LoginListener mLoginListener = new ThirdLoginTools.LoginListener() {
		// Written by setType before ThirdLoginTools is called and read only in onLoginSuccess.
		private String type;
		
		@Override
		public void onLoginSuccess(final String token, final String openId, final String expire) {
			// Each callback clears thirdLoginStart and sets weixnCompleteReturn so the WeChat
			// focus watchdog will not add a cancel of its own. UI work is posted to `handler` so
			// it runs on that handler's thread.
			thirdLoginStart = false;
			weixnCompleteReturn = true;
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					startThirdLogin(token, openId, expire, type);
				}
			});
		}
		
		@Override
		public void onLoginError(final String error) {
			// The error text from the SDK is shown as is after the reverse slide begins.
			thirdLoginStart = false;
			weixnCompleteReturn = true;
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					startLoginFailAnim();
					Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
				}
			});
		}
		
		@Override
		public void onLoginCancel() {
			// A cancel is handled like a failure but without a toast.
			thirdLoginStart = false;
			weixnCompleteReturn = true;
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					startLoginFailAnim();
				}
			});
		}

		@Override
		public void setType(String type) {
			this.type = type;
		}
	};

    /**
     * Set only by startWeixinLogin and cleared only by the watchdog below.
     */
    private boolean gotoWeixinLogin;
	private CommonDialog.WindowListener mWindowListener = new CommonDialog.WindowListener() {

		@Override
		public void onWindowFocusChanged(boolean hasFocus) {
			// When the dialog regains focus after WeChat was opened and no callback has arrived
			// yet, it waits 2000 ms and checks again. If there is still no callback, it calls
			// onLoginCancel to run the reverse slide, then disarms itself. A real callback within
			// those 2 s sets weixnCompleteReturn, and the delayed check then does nothing.
			if (hasFocus&&gotoWeixinLogin&&!weixnCompleteReturn) {
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if (gotoWeixinLogin&&!weixnCompleteReturn) {
							if (mLoginListener!=null) {
								mLoginListener.onLoginCancel();
							}
							gotoWeixinLogin = false;
							weixnCompleteReturn = true;
						}
					}
				}, 2000);
			}
		}
		
		@Override
		public void onDetachedFromWindow() {
			
		}
		
		@Override
		public void onAttachedToWindow() {
			
		}
	};


	private void startWeixinLogin() {
		// Both flags are reset before the slide so the watchdog is armed for this attempt only.
		gotoWeixinLogin = true;
		weixnCompleteReturn = false;
		startThirdLoginAnim("1");
	}

	

	/**
	 * Does nothing while the dialog is already showing. Otherwise it refills the form from
	 * preferences, where the saved password may be empty and then clears the field, loads the
	 * saved avatar, re-enables the button and clears loginResult so the dismiss listener can
	 * report failure again.
	 */
	public void show() {
        if (dialog != null && !dialog.isShowing()) {
            if (!LoginUtil.isThirdLoginUser()) {
                if (editText_username != null && editText_password != null) {
                    String userName = SharePrefs.get(context, "LastTimeUserName", "");
                    if (!TextUtils.isEmpty(userName) && TelephoneUtil.isMobileNumber(userName)) {
                        editText_username.setText(userName);
                        userName = SharePrefs.get(context, "LastTimeUserPSW", "");
                        editText_password.setText(userName);
                    }

                    String userAvatar = SharePrefs.get(context, "LastTimeAvatar", null);
                    if (!TextUtils.isEmpty(userAvatar)) {
                        ImageLoaderHelper.displayImageWithPlaceholder(userAvatar, user_avatar, R.drawable.default_avatar);
                        ImageLoaderHelper.displayImageWithPlaceholder(userAvatar, user_avatar2, R.drawable.default_avatar);
                    }
                }
            }
            button_login.setClickable(true);// 设置button可以点击
            loginResult = false;//重置登陆结果
            dialog.show();
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Restores the idle view state. When a login had been handed off (status_login), it sets
     * LoginUtil.threadIsRun to true before calling stopLogin.
     */
    public void reset() {
        user_avatar.clearAnimation();
        user_avatar.setVisibility(View.VISIBLE);
        ll_main.clearAnimation();
        ll_main.setVisibility(View.VISIBLE);
        progressBar.stopSpinning();
        fl_image.setVisibility(View.GONE);
        if (status == status_login) {
            LoginUtil.threadIsRun = true;
            LoginUtil.stopLogin();
        }
    }

    @Override
    public void onClick(View v) {
        // Register and reset-password open their activity and then dismiss, which goes through the
        // dismiss listener and reports loginFail unless login succeeded.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.back_button:
                TelephoneUtil.hiddenSoftInputForm(dialog,context);
                dialog.dismiss();
                break;
            case R.id.regist:
                intent.setClass(context, RegistActivity.class);
                context.startActivity(intent);
                dialog.dismiss();
                break;
            case R.id.find_password:
                intent.setClass(context, ResetPasswordActivity.class);
                context.startActivity(intent);
    			dialog.dismiss();
                break;
            case R.id.button_login:
                TelephoneUtil.hiddenSoftInputForm(dialog,context);
                int[] location = new int[2];
                fl_image.getLocationOnScreen(location);
                String username = editText_username.getText()
                        .toString().trim();
                String password = editText_password.getText()
                        .toString().trim();
                // Checks run in order: empty name, empty password, password shorter than 6, name
                // not 11 characters, then StringUtils.isMobileNumber, and every failure shows the
                // same toast. Example: a 10-digit name with a 6-character password fails the
                // length check. On success the button is disabled until `handler` receives a
                // result.
                if (username== null
                        || "".equals(username.trim())) {
                    Toast.makeText(context, "请输入正确的手机号和密码",
                            Toast.LENGTH_SHORT).show();
                } else if (password == null
                        || "".equals(password.trim())) {
                    Toast.makeText(context, "请输入正确的手机号和密码",
                            Toast.LENGTH_SHORT).show();
                } else if(password.length() < 6){
                    Toast.makeText(context, "请输入正确的手机号和密码",
                            Toast.LENGTH_SHORT).show();
                } else {
                    if (username.length() != 11) {
                        Toast.makeText(context, "请输入正确的手机号和密码",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        if (StringUtils.isMobileNumber(username)) {
                            button_login.setClickable(false);
                            startLoginAnim(username, password);
                        } else {
                            Toast.makeText(context, "请输入正确的手机号和密码",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            case R.id.btn_login_qq:
            	startQQLogin();
                break;
            case R.id.btn_login_weixin:
            	startWeixinLogin();
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Hides the keyboard for any background touch and returns false so the event is not
        // consumed.
        TelephoneUtil.hiddenSoftInputForm(dialog,context);
        return false;
    }

    /**
     * Reuses any existing loading dialog, replaces its text only when msg is non-empty, and shows
     * it only if it is hidden; exceptions are printed.
     */
    public void showLoadDialog(String msg) {
        try {
            if (loadDialog == null) {
            	loadDialog = new WeileLoadingDialog(context);
            }
            if(!TextUtils.isEmpty(msg)){
            	loadDialog.setText(msg);
            }
            if (!loadDialog.isShowing()) {
            	loadDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
