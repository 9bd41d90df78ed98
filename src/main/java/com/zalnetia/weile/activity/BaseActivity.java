/*
 * Shared base for the app's screens. Each screen is registered with the application's appManager
 * in onCreate and removed in onDestroy. In onPostCreate its content view is moved inside a
 * SwipeSlidingPaneLayout, so swiping the pane open finishes the screen with a slide-out animation.
 * It also offers helpers for the load-data view, the loading dialog, hiding the keyboard, setting
 * the title, starting screens and opening a chat. getResources resets the configuration to
 * defaults, and onStop writes "appIsRun" as true when the app is no longer in the foreground.
 */
package com.zalnetia.weile.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnetia.weile.R;
import android.support.v4.widget.SlidingPaneLayout;
import com.zalnetia.weile.activity.swipe.SwipeSlidingPaneLayout;
import com.zalnetia.weile.application.WeiLeApplication;
import com.zalnetia.weile.utils.AnimationUtil;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.LoginUtil;
import com.zalnetia.weile.utils.system.SharePrefs;
import com.zalnetia.weile.utils.system.TelephoneUtil;
import com.zalnetia.weile.view.LoadDataView;
import com.zalnetia.weile.view.WeileLoadingDialog;

import java.util.List;

public class BaseActivity extends Activity implements SlidingPaneLayout.PanelSlideListener {
	public Context ctx;
	public LoadDataView loadDataView;
	// 缓存标示
	public boolean hasCache;
	// 应用application对象
	public WeiLeApplication weileApp;

	/**
	 * Swipe-back flag, stored so a value set before onPostCreate builds the layout is applied
	 * there.
	 */
	private boolean isBlack = true;

	/**
	 * Flag passed to the sliding layout's setMoveEable; like isBlack it is kept until onPostCreate
	 * applies it.
	 */
	private boolean isMoveEable = false;

	private SwipeSlidingPaneLayout slidingPaneLayout;

	/** 加载等待框 **/
	public WeileLoadingDialog loadDialog;

	/**
	 * 构建一个加载视图
	 * 
	 */
	public void buildLoadDataView(View layout_web) {
		buildLoadDataView(layout_web, null, null);
	}

	/**
	 * 构建一个加载视图
	 * 
	 */
	public void buildLoadDataView(View layout_web, View customLayout) {
		buildLoadDataView(layout_web, customLayout, null);
	}

	/**
	 * 构建一个加载视图
	 * 
	 */
	public void buildLoadDataView(View layout_web, View customLayout,
			LoadDataView.OnResponseImageClickListener listener) {
		// The view is found once by id and cached; layouts without R.id.loadDataView leave it
		// null, and all setters below are then skipped.
		if (this.loadDataView == null) {
			this.loadDataView = (LoadDataView) this
					.findViewById(R.id.loadDataView);
		}
		if (loadDataView != null) {
			if (layout_web != null) {
				this.loadDataView.setLoadSucessView(layout_web);
			}
			if (customLayout != null) {
				this.loadDataView.setCustomView(customLayout);
			}
			if (listener != null) {
				this.loadDataView.setOnResponseImageClickListener(listener);
			}
		}
	}

	/**
	 * 构建一个加载视图
	 * 
	 */
	public void buildLoadDataView(View layout_web,
			LoadDataView.OnResponseImageClickListener listener) {
		this.buildLoadDataView(layout_web, null, listener);
	}

	/**
	 * 判断是否绑定手机号
	 */
	public boolean checkPhoneBind() {
		return LoginUtil.checkPhoneBind(this);
	}

	/**
	 * 关闭指定错误类型的错误视图
	 * 
	 * @param errorLayout
	 */
	public void closedLoadDataView(LoadDataView.LoadResponse errorLayout) {
		// Only acts while the view is showing.
		if (loadDataView != null && loadDataView.isShow()) {
			loadDataView.closed(errorLayout);
		}
	}

	/**
	 * 隐藏加载进度对话框
	 */
	public void dismissLoadDialog() {
		try {
			// The field is cleared so the next showLoadDialog builds a fresh dialog; any exception
			// from dismissing is printed, not thrown.
			if (loadDialog != null && loadDialog.isShowing()) {
				loadDialog.dismiss();
				loadDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void finish() {
		// The keyboard is hidden through ctx before the window goes away.
		TelephoneUtil.hiddenSoftInputForm(ctx);
		super.finish();
	}

	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		// Each call replaces the shared configuration with defaults (setToDefaults sets font scale
		// to 1), so user settings such as a larger system font are not applied.
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

	public <T extends View> T getViewById(int layoutId) {
		// Unchecked cast: a wrong T fails with ClassCastException where the result is assigned,
		// not here.
		return (T) findViewById(layoutId);
	}

	/**
	 * 隐藏键盘
	 */
	public void hiddenKeyboard() {
		TelephoneUtil.hiddenSoftInputForm(ctx);
	}

	/**
	 * app是否出于前台
	 */
	public boolean isAppOnForeground() {
		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();

		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses == null)
			return false;

		// Only a process named exactly as the package counts, and only at IMPORTANCE_FOREGROUND; a
		// null process list counts as background.
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application class must be WeiLeApplication or this cast throws; ctx is set here
		// because finish, onPause and onDestroy use it.
		this.weileApp = (WeiLeApplication) getApplication();

		ctx = this;
		this.weileApp.appManager.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		this.weileApp.appManager.removeActivity(this);
		TelephoneUtil.hiddenSoftInputForm(ctx);
		super.onDestroy();

	}

	@Override
	protected void onNewIntent(Intent intent) {
		this.weileApp.appManager.pushActivity(this);
		super.onNewIntent(intent);
	}

	/**
	 * 供子类覆盖的回调，默认为空
	 */
	public void onOnReShowFromBackgroud() {
	}

	@Override
	public void onPanelClosed(View arg0) {

	}

	@Override
	public void onPanelOpened(View arg0) {

		// Opening the pane means the user swiped the content aside, so the screen ends;
		// super.finish skips this class's keyboard hiding, and only an exit animation is played.
		super.finish();
		overridePendingTransition(0, R.anim.push_right_out);
	}

	@Override
	public void onPanelSlide(View arg0, float arg1) {

	}

	@Override
	protected void onPause() {
		TelephoneUtil.hiddenSoftInputForm(ctx);
		super.onPause();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		ViewGroup decor = (ViewGroup) getWindow().getDecorView();
		View decorChild = decor.getChildAt(0);
		// The content must be removed from the decor before it is added to the sliding layout,
		// since a view can have only one parent.
		decor.removeView(decorChild);

		this.slidingPaneLayout = new SwipeSlidingPaneLayout(this);
		this.slidingPaneLayout.setPanelSlideListener(this);
		// 0 is a fully transparent colour, so the uncovered side gets no fade tint.
		this.slidingPaneLayout.setSliderFadeColor(0);
		this.slidingPaneLayout.setShadowResource(R.drawable.shadow);
		this.slidingPaneLayout.setBackgroundColor(this.getResources().getColor(
				R.color.transparent));

		View leftView = new View(this);
		ViewGroup.LayoutParams leftparams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// A blank full-size view is added first as the pane revealed behind the content while it
		// is swiped away.
		slidingPaneLayout.addView(leftView, leftparams);
		this.slidingPaneLayout.addView(decorChild);
		decor.addView(this.slidingPaneLayout);

		// Applies flags set before the layout existed.
		this.setSwipeBackEnable(isBlack);
		this.setMoveEable(isMoveEable);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Checked after super.onStop; when no foreground process of this package remains,
		// "appIsRun" is stored as true.
		if (!isAppOnForeground()) {
			LogUitl.SystemOut("app进入后台-----onStop");
			SharePrefs.set(this, "appIsRun", true);
		}

	}

	protected void onTabReSelect() {

	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// onTouchEvent only receives touches no view consumed, so tapping empty space hides the
		// keyboard.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			TelephoneUtil.hiddenSoftInputForm(ctx);
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflating with a null root drops the layout root's own size settings; the View overload
		// below always fills the window instead.
		setContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * 设置滑动退出是否可以移动窗口
	 * 
	 * @param isMoveEable
	 */
	public void setMoveEable(boolean isMoveEable) {
		if (slidingPaneLayout != null) {
			slidingPaneLayout
					.setMoveEable(isMoveEable);
		}
		// Stored even before the layout exists so onPostCreate can apply it.
		this.isMoveEable = isMoveEable;
	}

	/**
	 * 设置是否允许滑动退出
	 * 
	 * @param isClosed
	 */
	public void setSwipeBackEnable(boolean isClosed) {
		if (slidingPaneLayout != null) {
			slidingPaneLayout
					.setSwipeBackEnable(isClosed);
		}
		isBlack = isClosed;
	}

	/**
	 * 设置标题
	 * 
	 */
	public void setTitleText(String text) {
		// Empty text and layouts without R.id.title_text are ignored.
		if (!TextUtils.isEmpty(text)) {
			TextView title = (TextView) findViewById(R.id.title_text);
			if (title != null) {
				title.setText(text);
			}
		}
	}

	/**
	 * 显示加载进度条
	 * 
	 */
	public void showLoadDataView() {
		// Does nothing before buildLoadDataView has found a view, or while it is already showing.
		if (loadDataView != null && !loadDataView.isShow()) {
			loadDataView.show();
		}
	}

	/**
	 * 显示加载进度对话框
	 */
	public void showLoadDialog() {
		showLoadDialog(null);
	}

	/**
	 * 显示加载进度对话框
	 */
	public void showLoadDialog(String text) {
		try {
			// The dialog is reused across calls; text is replaced only when non-empty, so an
			// earlier message stays when none is given.
			if (loadDialog == null) {
				loadDialog = new WeileLoadingDialog(this);
			}
			if (!TextUtils.isEmpty(text)) {
				loadDialog.setText(text);
			}
			if (!loadDialog.isShowing()) {
				loadDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 打开与该用户的聊天 (the XMPP chat screen ChatActivity, named by class so this base does not
	 * depend on it): the user's JID as "user_id", the shown name as "user_name".
	 *
	 * @param icon       the user's picture, for the chat screen's title
	 * @param fromDetail whether the chat is opened from the user's page
	 */
	public void openChat(com.zalnetia.weile.entity.UserInfo user, String name, String icon, boolean fromDetail) {
		Intent intent = new Intent();
		// Named by string, so a renamed or missing chat class fails only at start time, with
		// ActivityNotFoundException.
		intent.setClassName(this, "com.zalnetia.weile.activity.ChatActivity");
		intent.putExtra("user_id", user.getJid());
		intent.putExtra("user_name", name);
		intent.putExtra("user_icon", icon);
		intent.putExtra("fromDetail", fromDetail);
		startActivity(intent);
	}

	protected void startActivity(Class<?> cls) {

		Intent intent = new Intent();

		intent.setClass(this, cls);

		startActivity(intent);

	}

	protected void startActivity(Class<?> cls, Bundle bundle) {

		Intent intent = new Intent();

		intent.setClass(this, cls);

		// A null bundle starts the screen with no extras.
		if (bundle != null) {

			intent.putExtras(bundle);

		}

		startActivity(intent);

	}

	protected void startBaseActivityForResult(Class<?> cls, int requestCode) {

		Intent intent = new Intent();

		intent.setClass(this, cls);
		AnimationUtil.setLayout(R.anim.push_bottom_in_activity,
				R.anim.push_bottom_out_activity);
		// Before KitKat an existing instance of cls is brought to the front rather than a new one
		// created.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		}
		startActivityForResult(intent, requestCode);

	}

}
