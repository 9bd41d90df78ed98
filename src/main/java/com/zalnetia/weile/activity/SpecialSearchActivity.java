/*
 * Shows search results for the keyword, filter mask, proId and shop name passed as extras.
 * onCreate reads the extras, then builds a SpecialGoodsAdapter over the list and calls loadData.
 * When SpecialSearch relaunches this activity, onNewIntent replaces the parameters, clears the
 * adapter and reloads, but only when proId changed or was null. finish then brings this task to
 * the front on API 19+ when the activity was reordered and is not the task root.
 */
package com.zalnetia.weile.activity;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.SpecialGoodsAdapter;
import com.zalnetia.weile.view.SpecialListView;

public class SpecialSearchActivity extends BaseActivity implements View.OnClickListener{

	private TextView titleText;
	private String keyword=null;
	private ImageButton backButton;
	private SpecialGoodsAdapter searchController;
	private int logo;
	private String proId=null;
	private String shopName;//商家名字
	private boolean initialFlag=false;
	private boolean bringToFrontOnFinish=false;
	
	private SpecialListView listView;
	
	
	private void readIntentExtras(){
		proId=getIntent().getStringExtra("proId");
		keyword=getIntent().getStringExtra("keyWord");
		// The current field is the default, so a missing "logo" extra keeps the previous mask (0
		// at first).
		logo=getIntent().getIntExtra("logo", logo);
		shopName=getIntent().getExtras().getString("ShopName");
	}
	
	private void initViews(){
		titleText=(TextView) findViewById(R.id.title_text);
		listView=(SpecialListView) findViewById(R.id.lv_leShop_search_specialty);
		backButton=(ImageButton) findViewById(R.id.btn_back_search);
		
		// The first load passes initialFlag false, while reloads from onNewIntent pass true.
		searchController=new SpecialGoodsAdapter(this, listView, keyword, proId, logo, initialFlag);
		searchController.loadData();

		backButton.setOnClickListener(this);
		
		setTitleText2();
	}
	
	/**
	 * When both are set, the keyword is applied last and wins the title. When neither is set, the
	 * title stays as laid out.
	 */
	private void setTitleText2(){
		if (!TextUtils.isEmpty(shopName)) {
			titleText.setText(shopName);
		}
		if (!TextUtils.isEmpty(keyword)) {
			titleText.setText(keyword);
		}
	}
	
	@Override
	@TargetApi(11)
	public void finish() {
		super.finish();
		if (android.os.Build.VERSION.SDK_INT>=19) {
			if (!this.isTaskRoot()) {
				if (bringToFrontOnFinish) {
					ActivityManager manager=(ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
					manager.moveTaskToFront(this.getTaskId(), 2);
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back_search:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_le_shop_search_list);
		readIntentExtras();
		initViews();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		String newProId=intent.getStringExtra("proId");
		// SpecialSearch sends no "proId", so both values are null. Because the stored proId is
		// null, every search from it takes this reload branch.
		if (proId==null||!proId.equals(newProId)) {
			this.proId=newProId;
			keyword=intent.getStringExtra("keyWord");
			logo=intent.getIntExtra("logo", logo);
			shopName=intent.getExtras().getString("ShopName");
			setTitleText2();
			
			//更新adapter参数
			searchController.updateParams(this, listView, keyword, proId, logo, true);
			
			searchController.clearData();

			searchController.loadData();
		}
		super.onNewIntent(intent);
		
		// Only relaunches carrying REORDER_TO_FRONT make finish move the task to the front later.
		if ((intent.getFlags()&Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)!=0) {
			bringToFrontOnFinish=true;
		}
	}

	
}
