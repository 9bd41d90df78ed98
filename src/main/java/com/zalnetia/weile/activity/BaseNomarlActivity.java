/*
 * Base activity that ties each screen to the application's activity manager: onCreate registers
 * it, onNewIntent pushes it again and onDestroy removes it. Pausing, finishing, being destroyed
 * and an unconsumed touch-down all hide the soft keyboard. getResources pins every resource lookup
 * to a default configuration. onStop records an "appIsRun" preference flag once no foreground
 * process remains. Helpers manage a shared loading dialog and a LoadDataView that subclasses wire
 * up with setLoadDataViews or buildLoadDataView.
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
import android.view.MotionEvent;
import android.view.View;

import com.zalnetia.weile.R;
import com.zalnetia.weile.application.WeiLeApplication;
import com.zalnetia.weile.utils.AnimationUtil;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.LoginUtil;
import com.zalnetia.weile.utils.system.SharePrefs;
import com.zalnetia.weile.utils.system.TelephoneUtil;
import com.zalnetia.weile.view.LoadDataView;
import com.zalnetia.weile.view.WeileLoadingDialog;

import java.util.List;

public class BaseNomarlActivity extends Activity {

    /**
     * Set to this activity in onCreate and used as the context for keyboard hiding; it is null
     * until onCreate runs.
     */
    public Context context;
    public LoadDataView loadDataView; // 加载提示的View
    /**
     * Owned by subclasses that create and show it; dismissLoadingDialog clears it once dismissed.
     */
    public WeileLoadingDialog loadingDialog;
    public WeiLeApplication application;
    
    /**
     * Unchecked cast inferred from the assignment target, so a view of another type fails with
     * ClassCastException where the result is assigned, not inside this method.
     */
    public <T extends View> T findView(int id){
        return (T) findViewById(id);
    }
    
    /**
     * The reference is cleared only when the dialog was showing; any exception from dismiss is
     * printed and swallowed, and the field then keeps its value.
     */
    public void dismissLoadingDialog(){
        try{
            if(loadingDialog != null && loadingDialog.isShowing()){
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }catch (Exception e) {
           e.printStackTrace();
        }
    }
   
    /**
     * 初始化加载数据提示控件
     */
    public void setLoadDataViews(View fillView, View viewTipClick, LoadDataView.OnResponseImageClickListener onResponseImageClickListener) {
        // Looked up from R.id.loadDataView only once; later calls reuse the cached view, and if
        // the layout lacks that id every setting below is skipped.
        if(this.loadDataView == null){
            this.loadDataView = (LoadDataView) findViewById(R.id.loadDataView);
        }
        if (this.loadDataView != null) {
            // Each argument is applied only when non-null, so passing null leaves whatever an
            // earlier call set on the LoadDataView.
            if(fillView != null){
                this.loadDataView.setLoadSucessView(fillView);
            }
            if(viewTipClick != null){
                this.loadDataView.setCustomView(viewTipClick);
            }
            
            if(onResponseImageClickListener != null)
                this.loadDataView.setOnResponseImageClickListener(onResponseImageClickListener);
        }
    }

    protected void startActivityWithAnim(Class<?> cls, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(BaseNomarlActivity.this, cls);
        // Registers the push-bottom enter and exit animations with AnimationUtil before the
        // activity starts.
        AnimationUtil.setLayout(R.anim.push_bottom_in_activity, R.anim.push_bottom_out_activity);
        // Below KitKat an existing instance is reused and brought to front instead of stacking a
        // new copy.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
        	intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityForResult(intent, requestCode);
    }
    
    protected void initData() {}
    
    /**
     * 初始化加载数据提示控件
     */
    public void buildLoadDataView(View fillView) {
        setLoadDataViews(fillView, null, null);
    }
    
    /**
     * 判断程序是否在前台运行
     * @return
     */
    public boolean isAppInForeground() {
        // Looks for a process named exactly like the package with IMPORTANCE_FOREGROUND; a process
        // with a suffixed name does not match.
        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        // getRunningAppProcesses can return null, which is read as "not in foreground".
        if (appProcesses == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
    
    public boolean isPhoneBound(){
		return LoginUtil.checkPhoneBind(this);
	}
    
    @Override
    public void finish() {
    	// Hides the keyboard before the window goes away.
    	TelephoneUtil.hiddenSoftInputForm(context);
    	super.finish();
    }
    
    @Override
    public Resources getResources() {
    	//禁止app字体大小跟随系统字体大小调节
    	Resources resources = super.getResources(); 
    	// A fresh default Configuration, font scale 1.0 included, replaces the resource
    	// configuration on every call, so text ignores the system font size setting.
    	Configuration configuration = new Configuration(); 
    	configuration.setToDefaults();
    	resources.updateConfiguration(configuration, resources.getDisplayMetrics()); 
    	return resources;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (WeiLeApplication) getApplication();
        context = this;
        // Runs after context is set, so the manager receives a fully initialised activity.
        application.activityManager.addActivity(this);
   
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so the manager no longer tracks the finishing
        // activity.
        application.activityManager.removeActivity(this);
        TelephoneUtil.hiddenSoftInputForm(context);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The reused instance is pushed to the manager again when a new intent arrives.
        application.activityManager.pushActivity(this);
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        TelephoneUtil.hiddenSoftInputForm(context);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onStop() {
        super.onStop();
        //程序从前台进入后台
        if (!isAppInForeground()) {
            // Only when no foreground process remains is the "appIsRun" preference set to true;
            // switching between screens of the app leaves it untouched.
            LogUitl.SystemOut("app进入后台-----onStop");
            SharePrefs.set(this, "appIsRun", true);
        }
        
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// Only a touch-down that no view consumed reaches here and hides the keyboard; moves and
    	// ups are passed straight on.
    	if(event.getAction() == MotionEvent.ACTION_DOWN){
    		TelephoneUtil.hiddenSoftInputForm(context);
    	}
    	return super.onTouchEvent(event);
    }
}
