/*
 * Hosts a card tab and a ticket tab, and shows the checked one by replacing the fragment in the
 * content area with a new one. The intent's "defaultSelected" code picks the starting tab and the
 * "default" value passed to the first fragment: 603 or 604 mean the card tab, and any other value
 * means the ticket tab. That code is used once and then reset, so later tab switches use the
 * defaults. The add-menu popup opens for whichever tab is checked. User info is saved when the
 * user leaves the screen, and the activity is registered with the application's activity manager
 * while it exists.
 */
package com.zalnetia.weile.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;

import com.baidu.mobstat.StatService;
import com.zalnetia.weile.R;
import com.zalnetia.weile.application.WeiLeApplication;
import com.zalnetia.weile.fragment.BaseFragmentActivity;
import com.zalnetia.weile.fragment.CardPackFragment;
import com.zalnetia.weile.fragment.CardPackTicketFragment;
import com.zalnetia.weile.popupwindow.CardPackAddMenuPopupWindow;
import com.zalnetia.weile.utils.UserInfoManager;

/**
 * 卡包
 */
public class CardPack extends BaseFragmentActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
	/**
	 * 当前选项卡
	 */
	private int selectedTab ;
	/**
	 * 选项卡
	 */
	private RadioButton cardRadio,ticketRadio;
	private ImageButton menuButton;
	/**
	 * 弹出框
	 */
	private CardPackAddMenuPopupWindow tabPopup;
	private ImageButton backButton;



	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cardpack_main);
        ((WeiLeApplication) getApplication()).activityManager.addActivity(this);  
        initViews();
    }
	/**
	 * 界面初始化
	 */
	private void initViews(){
		// Defaults to 604, the card tab, when the extra is missing.
		selectedTab = getIntent().getIntExtra("defaultSelected", 604);

		//添加fragment
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		// This first fragment always gets 604; if checking a radio below changes its state,
		// onCheckedChanged replaces the fragment with one for the requested code.
		CardPackFragment cardPackFragment = new CardPackFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("default", 604);
		cardPackFragment.setArguments(bundle);
		fragmentTransaction.add(R.id.content, cardPackFragment);
		fragmentTransaction.commit();

		cardRadio = (RadioButton)findViewById(R.id.radio_card);
		// The listeners are set before a radio is checked, so the first check can load the
		// requested fragment.
		cardRadio.setOnCheckedChangeListener(this);
		ticketRadio = (RadioButton)findViewById(R.id.radio_ticket);
		ticketRadio.setOnCheckedChangeListener(this);
		backButton = (ImageButton)findViewById(R.id.back_button);
		backButton.setOnClickListener(this);
		menuButton = (ImageButton)findViewById(R.id.btn_menu);
		menuButton.setOnClickListener(this);

		/**
		 * 判断是否需要跳转
		 * */
		if(selectedTab == 604 || selectedTab == 603){
			cardRadio.setChecked(true);
		}else{
			ticketRadio.setChecked(true);
		}
	}
	
	/**
	 * 刷新现实的Fragment
	 */
	private void showFragment(int index){
		//重新加载卡包
		if(index == 0){
			//添加fragment
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			CardPackFragment cardPackFragment = new CardPackFragment();
			Bundle bundle = new Bundle();
			// A pending 603 or 604 is passed on once and then reset to 0, so any later switch back
			// to the card tab uses 604.
			if(selectedTab == 603) {
				bundle.putInt("default", 603);
				cardPackFragment.setArguments(bundle);
				selectedTab = 0;
			}else if(selectedTab == 604){
				bundle.putInt("default", 604);
				cardPackFragment.setArguments(bundle);
				selectedTab = 0;
			}else{
				bundle.putInt("default", 604);
				cardPackFragment.setArguments(bundle);
			}

			fragmentTransaction.replace(R.id.content, cardPackFragment);
			fragmentTransaction.commit();
		}else{//重新加载票包
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			CardPackTicketFragment ticketPackFragment = new CardPackTicketFragment();
			Bundle bundle = new Bundle();
			// The ticket tab works the same way: launching with 601 shows 601 first and 602 on any
			// later return; other codes such as 605 get 602 and are not reset.
			if(selectedTab == 602){
				bundle.putInt("default", 602);
				ticketPackFragment.setArguments(bundle);
				selectedTab = 0;
			}else if(selectedTab == 601){
				bundle.putInt("default", 601);
				ticketPackFragment.setArguments(bundle);
				selectedTab = 0;
			}else{
				bundle.putInt("default", 602);
				ticketPackFragment.setArguments(bundle);
			}
			fragmentTransaction.replace(R.id.content, ticketPackFragment);
			fragmentTransaction.commit();
		}

	}
	
	/**
	 * 加载选项菜单弹出框
	 */
	private void showTabPopup(CardPackAddMenuPopupWindow.CardPackTab tabName){
		// The popup is created once and reused; its tab is set before the toggle, and a tap while
		// it is showing closes it.
		if(tabPopup == null)
			tabPopup = new CardPackAddMenuPopupWindow(this);
		tabPopup.setTab(tabName);
		if(tabPopup.isShowing())
			tabPopup.dismiss();
		else tabPopup.showAt(findViewById(R.id.main));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Saves user info when the home key reaches this activity; onUserLeaveHint below saves it
		// too.
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			UserInfoManager.saveUserInfo();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onUserLeaveHint() {
		// Called when the user leaves this screen, for example with the home key.
		UserInfoManager.saveUserInfo();
		super.onUserLeaveHint();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the newly checked button acts, since unchecking the other radio also calls this
		// listener with false.
		if(isChecked){
            switch (buttonView.getId()){
				case R.id.radio_card:
					showFragment(0);
					break;
				case R.id.radio_ticket:
					showFragment(1);
					break;
                default:break;
			}
		}
	}

	@Override
	public void onClick(View v) {
        switch (v.getId()){
			case R.id.back_button:
					finish();
				break;
			case R.id.btn_menu:
				// The menu follows the tab currently checked, the card tab when cardRadio is
				// checked and the ticket tab otherwise.
				if(cardRadio.isChecked())
					showTabPopup(CardPackAddMenuPopupWindow.CardPackTab.CardTab);
				else
					showTabPopup(CardPackAddMenuPopupWindow.CardPackTab.TicketTab);
				break;
            default:break;
		}
	}

	@Override
    protected void onResume() {
        super.onResume();
        // Paired with StatService.onPause below so Baidu statistics can track the time spent on
        // this screen.
        StatService.onResume(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
   
    @Override
	protected void onDestroy() {
		((WeiLeApplication) getApplication()).activityManager.removeActivity(this);  
		super.onDestroy();
	}

}
