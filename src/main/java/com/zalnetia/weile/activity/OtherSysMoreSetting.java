/*
 * Shows a settings screen of clickable rows and one notification switch. initViews binds each row
 * to this activity's onClick, which opens another activity, starts an update check, or asks for
 * confirmation through showTipPopup before clearing the chat databases or the image cache. The
 * switch reads and writes the hint flag kept by DeviceConfig. Cache clearing runs on a worker
 * thread and reports back through the handler, which shows the toast on the main thread.
 */
package com.zalnetia.weile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.im.CachePaths;
import com.zalnetia.weile.system.DeviceConfig;
import com.zalnetia.weile.system.StoragePaths;
import com.zalnetia.weile.utils.system.FileUtil;
import com.zalnetia.weile.utils.system.UpdateApkUtil;
import com.zalnetia.weile.view.EditTipDialogPopupWindow;
import com.zalnetia.weile.view.SwitchButton;

public class OtherSysMoreSetting extends  BaseActivity  implements  View.OnClickListener, CompoundButton.OnCheckedChangeListener{
	/**
	 * Assigned in onCreate before initViews, and used by the handler's toasts.
	 */
	private Context context;
	private ImageButton backButton;
	private RelativeLayout msgNotificationContainer;//消息提示
	private RelativeLayout matchContactContainer;//匹配通讯录
	private RelativeLayout blackListContainer;//黑名单
	private RelativeLayout clearChatLogContainer;//清空聊天记录
	private RelativeLayout clearCacheContainer;//清空缓存
	private RelativeLayout feedbackContainer;//意见反馈
	private RelativeLayout aboutContainer;//关于
	private RelativeLayout checkUpdatesContainer;
	/**
	 * Replaced on each showTipPopup call; the confirm listener dismisses whichever popup this
	 * field holds at that moment.
	 */
	private EditTipDialogPopupWindow tipPopupWindow;
	private SwitchButton notificationSwitch;
    
	// 0：清除缓存成功
	// 1：删除成功
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The handler is created with the activity on the main thread, so its messages are
			// handled there; this lets the cache worker thread, which sends 0 after deleting, show
			// its toast from the UI thread.
			switch (msg.what) {
			case 0:
				Toast.makeText(context, "清除缓存成功！", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(context, "删除成功！", Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}

	};
	
    private void  initViews(){
    	backButton=(ImageButton)findViewById(R.id.btn_back);
    	msgNotificationContainer=(RelativeLayout)findViewById(R.id.msg_notification);
    	matchContactContainer=(RelativeLayout)findViewById(R.id.matchcontact_container);
    	blackListContainer=(RelativeLayout)findViewById(R.id.blackList_container);
    	clearChatLogContainer=(RelativeLayout)findViewById(R.id.clearchatlog_container);
    	clearCacheContainer=(RelativeLayout)findViewById(R.id.rl_clear_cache);
    	feedbackContainer=(RelativeLayout)findViewById(R.id.feedback);
    	aboutContainer=(RelativeLayout)findViewById(R.id.weile_about);
    	checkUpdatesContainer=(RelativeLayout)findViewById(R.id.check_for_updates);
    	notificationSwitch=(SwitchButton)findViewById(R.id.notification_checked);
    	// The stored flag is applied before the listener is attached at the end of this method, so
    	// loading the saved state does not reach onCheckedChanged and write it back.
    	if(DeviceConfig.isHintEnabled()){
    		notificationSwitch.setChecked(true);
    	}else{
    		notificationSwitch.setChecked(false);
    	}
    	
    	backButton.setOnClickListener(this);
    	msgNotificationContainer.setOnClickListener(this);
    	matchContactContainer.setOnClickListener(this);
    	blackListContainer.setOnClickListener(this);
    	clearChatLogContainer.setOnClickListener(this);
    	clearCacheContainer.setOnClickListener(this);
    	feedbackContainer.setOnClickListener(this);
    	aboutContainer.setOnClickListener(this);
    	checkUpdatesContainer.setOnClickListener(this);
    	notificationSwitch.setOnCheckedChangeListener(this);
    }
    
	/**
	 * Type 0, passed by the clear-chat-log row, deletes the message databases on the calling
	 * thread and shows a toast only when CachePaths reports failure. Any other type (the
	 * clear-cache row passes 1) deletes StoragePaths.imageDir on a new thread and then sends
	 * message 0 to the handler. The popup is dismissed as soon as either action starts, so in the
	 * cache case it closes before the deletion ends.
	 */
	private void showTipPopup(final int type,String[] isShowTitle){
			
		tipPopupWindow = new EditTipDialogPopupWindow(this,
				isShowTitle, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// type 0：清空聊天记录；其他：在后台线程清除缓存

						if (type == 0) {
							if (!CachePaths.deleteMessageDbs()) {
								Toast.makeText(OtherSysMoreSetting.this, "删除失败, 请重试!",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							new Thread(new Runnable() {

								@Override
								public void run() {
									FileUtil.delele(StoragePaths.imageDir);
									handler.sendEmptyMessage(0);
								}
							}).start();

						}
						tipPopupWindow.dismiss();

					}

				});
		// The popup is anchored to the user_info_container view of this layout.
		tipPopupWindow.showAtLocation((View) findViewById(R.id.user_info_container),
				268435456, 0, 0);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the notification switch is handled, and the saved hint flag is set to match its
		// checked state.
		switch(buttonView.getId()){
		  case R.id.notification_checked:
               if(isChecked){
            	   DeviceConfig.setHintEnabled(true);
               }else{
            	   DeviceConfig.setHintEnabled(false);
               }
            break;		
		}
	}

	@Override
	public void onClick(View v) {
		int id=v.getId();
		Intent intent=new Intent();
		switch(id){
		  case R.id.btn_back:
		    finish();
		    break;
		  case R.id.rl_clear_cache:
		  String[] isShowTitle={"提示","确认清空缓存？"};
		     showTipPopup(1,isShowTitle);
		    break;
		  case R.id.msg_notification:
		     intent.setClass(this, ModifyPasswordActivity.class);
		     startActivity(intent);
		    break;
		  case R.id.matchcontact_container:
			  intent.setClass(this, AddressBookActivity.class);
			  startActivityForResult(intent, 1);
		    break;
		  case R.id.blackList_container:
			  intent.setClass(this, FriendCircle_MyFriend_Black.class);
			  startActivity(intent);
		    break;
		  case  R.id.clearchatlog_container:
			  // isShowTitle is declared in the clear-cache case, and all switch cases share one
			  // scope. This case can reuse the name, but it must assign a new array because that
			  // case's initializer does not run on this path.
			  isShowTitle=new  String[]{"提示","确认清空聊天记录？"};
			  showTipPopup(0,isShowTitle);
		    break;
		  case  R.id.feedback:
			  intent.setClass(this, UserFeedBack.class);
			  startActivity(intent);
		    break;
		  case R.id.weile_about:
			  intent.setClass(this, AboutSystem.class);
			  startActivity(intent);
		    break;
		  case  R.id.check_for_updates:
			  UpdateApkUtil.getUpdateApkUtil().checkAppUpdate(this,true);
		     break;
		}
	}
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature to be called before setContentView. context is set
		// before initViews so the handler can use it once any row is clicked.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.othermore_system_setting);
		context=this;
		initViews();
	}

}
