/*
 * Lists nearby people and lets the user filter them by sex through a three-item action sheet. The
 * adapter gets the list view and an empty list, and it loads data as soon as the views are bound.
 * Choosing a sheet item passes a value to adapter.setRadius and posts a message that updates
 * sexFilter and the title. It then resets and reloads the adapter. Because sexFilter holds the
 * position last chosen, reopening the sheet preselects it.
 */
package com.zalnetia.weile.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.ActionSheetAdapter;
import com.zalnetia.weile.adapter.NearbyPeopleAdapter;
import com.zalnetia.weile.entity.NearbyPeopleEntity;
import com.zalnetia.weile.view.ActionListSheet;
import com.zalnetia.weile.view.NearbyPeopleListView;

import java.util.ArrayList;

/**
 * 发现界面 [附近的人]
 */
public class FriendCircle_Find_NearbyPeople extends BaseActivity implements View.OnClickListener {

	/**
	 * This is the sheet position to preselect: 0 male, 1 female, 2 all.
	 */
	private int sexFilter = 2; // 默认为全部
	private Handler handler;

	private NearbyPeopleAdapter adapter;
	private NearbyPeopleListView listView;
	private ImageButton backButton, selectSexButton;
	private ArrayList<NearbyPeopleEntity> people;
	private TextView titleText;

	/**
	 * The male and female values equal their sheet positions; allValue 3 is what the adapter gets
	 * for "all", while sexFilter keeps 2 for it.
	 */
	private final int femaleValue = 1, maleValue = 0, allValue = 3;

	public FriendCircle_Find_NearbyPeople() {
		// A what of 0, 1 or 3 sets the filter and title for male, female or all; any other value
		// changes nothing.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					sexFilter = maleValue;
					titleText.setText("附近的人(男)");
					break;
				case 1:
					sexFilter = femaleValue;
					titleText.setText("附近的人(女)");
					break;
				case 3:
					sexFilter = 2;
					titleText.setText("附近的人");
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.btn_back);
		selectSexButton = (ImageButton) findViewById(R.id.btn_selectSex);
		titleText = (TextView) findViewById(R.id.tv_nearby_title);
		listView = (NearbyPeopleListView) findViewById(R.id.xListView);

		adapter = new NearbyPeopleAdapter(this, listView, allValue, people);
		adapter.loadData();

		backButton.setOnClickListener(this);
		selectSexButton.setOnClickListener(this);
	}

	class SexSelectSheet extends ActionListSheet {
		@Override
		public void listOnItemClick(int position) {
			switch (position) {
			case 0:// 男
				// For positions 0, 1 and 2 the value passed to setRadius and the message sent are
				// both 0, 1 and 3.
				adapter.setRadius(0);
				handler.sendEmptyMessage(0);
				adapter.reset();
				adapter.loadData();
				break;
			case 1:// 女
				adapter.setRadius(1);
				handler.sendEmptyMessage(1);
				adapter.reset();
				adapter.loadData();
				break;
			case 2:
				adapter.setRadius(3);
				handler.sendEmptyMessage(3);
				adapter.reset();
				adapter.loadData();
				break;
			}
		}
	}

	private void goBack() {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			goBack();
			break;
		case R.id.btn_selectSex:
			SexSelectSheet sheet = new SexSelectSheet();
			ActionSheetAdapter sexSheetAdapter = new ActionSheetAdapter(ctx, "男", "女", "全部");
			// Marks the current choice in the sheet; this works because sexFilter stores sheet
			// positions.
			sexSheetAdapter.selectedPosition = (sexFilter);
			sexSheetAdapter.itemCount = 3;
			sheet.showSheet(this, "取消", sexSheetAdapter);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearby_people);
		// The list must exist before initViews, which hands it to the adapter.
		people = new ArrayList<NearbyPeopleEntity>();
		initViews();
	}
}
