/*
 * Hosts a three-page collection screen (shop, goods and a third choiceness page) in a ViewPager
 * kept in step with three radio tabs. Checking a tab moves the pager, and swiping a page checks
 * the matching tab; both paths record the tab index in position. Every page change broadcasts a
 * cancel-edit action that carries position. Results with codes 202 and 203 reload the shop or
 * goods fragment. The activity registers itself with the application's c_3 when created and
 * removes itself when destroyed.
 */
package com.zalnetia.weile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.FragmentListAdapter;
import com.zalnetia.weile.application.WeiLeApplication;
import com.zalnetia.weile.fragment.BaseFragmentActivity;
import com.zalnetia.weile.fragment.CollectGoodsFragment;
import com.zalnetia.weile.fragment.ShopCollectFragment;
import com.zalnetia.weile.utils.UserInfoManager;

import java.util.ArrayList;

public class ShopCollect extends BaseFragmentActivity implements CompoundButton.OnCheckedChangeListener{
	/**
	 * Order is fixed as 0 shop, 1 goods, 2 choiceness; onActivityResult casts by index, so
	 * reordering breaks those casts.
	 */
	private ArrayList<Fragment> fragments;  
	private ViewPager viewPager;
	private ImageButton backButton;
	private RadioButton shopRadio,goodsRadio,newsRadio;
	/**
	 * Index of the last checked tab, set only in onCheckedChanged and sent as the broadcast extra.
	 */
	private int position;
	
	private void initViews(){
		fragments = new ArrayList<Fragment>(3);
		fragments.add(new ShopCollectFragment(this));
		fragments.add(new CollectGoodsFragment(this));
		fragments.add(new ChoicenessCollectFragment());
		
		viewPager = (ViewPager) this.findViewById(R.id.viewpager);
		FragmentListAdapter adapter = new FragmentListAdapter(this.getSupportFragmentManager(), fragments);
		viewPager.setAdapter(adapter);
		// Runs before the page listener is attached, so it triggers no broadcast.
		viewPager.setCurrentItem(0);
		// With three pages, a limit of 3 keeps every page's fragment attached, so the instances in
		// fragments stay the ones shown when onActivityResult reloads them.
		viewPager.setOffscreenPageLimit(3);
		
		//切换页面时发送广播取消编辑状态
		ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int page) {
				Intent intent = new Intent();
				// Sends the field, not page. After a swipe it still holds the tab index from
				// before the swipe, because the radio check below updates it later. After a tab
				// tap, onCheckedChanged has already set it to the new index.
				intent.putExtra("position", position);
				intent.setAction("com.zalnetia.weile.CompileCollectCancel");
				sendBroadcast(intent);
				// Checking the radio re-enters onCheckedChanged, which recolours the tabs, stores
				// position and calls setCurrentItem on the page already shown.
				switch (page) {
				case 0:
					shopRadio.setChecked(true);
					break;
				case 1:
					goodsRadio.setChecked(true);
					break;
				case 2:
					newsRadio.setChecked(true);
					break;
				default:
					break;
				}
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			@Override
			public void onPageScrollStateChanged(int state) {}
		};
		// onPageSelected reads the radio fields assigned next; no page change can occur before
		// they are set.
		viewPager.setOnPageChangeListener(pageChangeListener);
		
		shopRadio = (RadioButton) this.findViewById(R.id.mine_collect_shop);
		shopRadio.setOnCheckedChangeListener(this);
		goodsRadio = (RadioButton) this.findViewById(R.id.mine_collect_goods);
		goodsRadio.setOnCheckedChangeListener(this);
		newsRadio = (RadioButton) this.findViewById(R.id.mine_collect_news);
		newsRadio.setOnCheckedChangeListener(this);
		
		// Fires onCheckedChanged for the shop tab, which sets the initial red and black colours
		// and position 0.
		shopRadio.setChecked(true);
		
		backButton = (ImageButton) this.findViewById(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShopCollect.this.finish();
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Saves user info on a home key event, then lets the base class handle the key as usual.
		if(keyCode == KeyEvent.KEYCODE_HOME){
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results without data are ignored entirely. Code 202 reloads the shop fragment with
		// merchantId, and 203 reloads the goods fragment with gid.
		if(data != null){
			if(resultCode == 202){
				String merchantId = data.getStringExtra("merchantId");
				((ShopCollectFragment)fragments.get(0)).reload(merchantId);
			}
			if(resultCode == 203){
				String gid = data.getStringExtra("gid");
				((CollectGoodsFragment)fragments.get(1)).reload(gid);
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the newly checked button is handled and the unchecking call is ignored; each case
		// recolours all three tabs itself.
		if(isChecked){
			switch (buttonView.getId()) {
			case R.id.mine_collect_shop:
				//商店收藏
				shopRadio.setTextColor(getResources().getColor(R.color.red));
				goodsRadio.setTextColor(getResources().getColor(R.color.black));
				newsRadio.setTextColor(getResources().getColor(R.color.black));
				position=0;
				viewPager.setCurrentItem(0);
				break;
			case R.id.mine_collect_goods:
				//商品收藏
				shopRadio.setTextColor(getResources().getColor(R.color.black));
				goodsRadio.setTextColor(getResources().getColor(R.color.red));
				newsRadio.setTextColor(getResources().getColor(R.color.black));
				position=1;
				viewPager.setCurrentItem(1);
				break;
			case R.id.mine_collect_news:
				//行业资讯收藏
				shopRadio.setTextColor(getResources().getColor(R.color.black));
				goodsRadio.setTextColor(getResources().getColor(R.color.black));
				newsRadio.setTextColor(getResources().getColor(R.color.red));
				position=2;
				viewPager.setCurrentItem(2);
				break;
			default:
				break;
			}
		}
	}
	/** 编辑模式下勾选的收藏条目（列表适配器的选择框报上来） */
	private ArrayList<Object> selectIds = new ArrayList<Object>();

	/**
	 * Ignores null and any item already present by equals, so each item appears at most once.
	 */
	public void addSelectId(Object item) {
		if (item != null && !selectIds.contains(item)) {
			selectIds.add(item);
		}
	}

	/**
	 * Removes the first equal item; an absent item leaves the list unchanged.
	 */
	public void removeSelectId(Object item) {
		selectIds.remove(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// the content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shop_collect);
		((WeiLeApplication) getApplication()).c_3.addActivity(this);
		initViews();
	}
	
	@Override
	protected void onDestroy() {
		((WeiLeApplication) getApplication()).c_3.removeActivity(this);
		super.onDestroy();
	}
	
}
