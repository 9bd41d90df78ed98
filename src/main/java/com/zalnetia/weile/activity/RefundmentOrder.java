/*
 * Lists orders in the refund state with pull-to-refresh, using RefundmentAdapter, and
 * RefundHandler for results. A boolean "RefreshDataMark", kept in the private preferences file of
 * the same name, decides whether onResume reloads. loadData clears it and requests the current
 * page with status "9", and onResume requests page 1 again only while the flag is true. onCreate
 * calls loadData right after setupViews.
 */
package com.zalnetia.weile.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.RefundmentAdapter;
import com.zalnetia.weile.entity.PendingPaymentEntity;
import com.zalnetia.weile.utils.PullToRefresh;
import com.zalnetia.weile.utils.SpecialUrlUtils;
import com.zalnetia.weile.view.LoadDataView;
import com.zalnetia.weile.view.MyExpandableListView;

/**
 * 退款中的订单
 */
public class RefundmentOrder extends SpecialFragmetActivity {

	private ImageButton backButton;
	MyExpandableListView orderList;
	RefundmentAdapter refundAdapter;
	LoadDataView loadView;
	PendingPaymentEntity pendingPayment;
	private ScrollView scrollView;
	private LinearLayout contentLayout;
	PullToRefresh refreshHelper;
	int pageIndex = 1;
	boolean isLoading = false;

	private final int pageType = 0;

	/***********************************************************/

	protected void setupViews() {
		backButton = (ImageButton) findViewById(R.id.ib_back);
		orderList = (MyExpandableListView) findViewById(R.id.mel_refundment_order_list);
		View refundmentEmpty = findViewById(R.id.rl_order_empty);
		ImageView iv = (ImageView) refundmentEmpty.findViewById(R.id.iv_empty_icon);
		TextView tv =(TextView) refundmentEmpty.findViewById(R.id.tv_empty_info);
		loadView = (LoadDataView) refundmentEmpty.findViewById(R.id.ldv_loading_view);
		tv.setText("暂无退款中订单");
		iv.setImageResource(R.drawable.load_refundment);
		loadView.setLoadSucessView(findViewById(R.id.ll_order_content));
		loadView.show();
		orderList.setEmptyView(refundmentEmpty);
		scrollView= (ScrollView) findViewById(R.id.sv_head);
		contentLayout = (LinearLayout) findViewById(R.id.ll_control);
		refreshHelper = new PullToRefresh(scrollView,contentLayout,this);
		backButton.setOnClickListener(this);
		orderList.setOnGroupClickListener(new RefundGroupClickListener(this));
		orderList.setOnChildClickListener(new RefundChildClickListener(this));
		refreshHelper.setOnHeaderUpdatingListener(new RefundRefreshListener(this));
		// Unlike the other order screens, the adapter is built from the activity alone, with no
		// data list handed in.
		refundAdapter = new RefundmentAdapter(this);
		orderList.setAdapter(refundAdapter);
	}
	/**
	 * 清除刷新标记并加载退款订单
	 */
	protected void loadData(){
		SharedPreferences sp=this.getSharedPreferences("RefreshDataMark", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=sp.edit();
		editor.putBoolean("RefreshDataMark", false);
		// commit writes synchronously, so the flag is already false when onResume reads it. At
		// first launch, onCreate clears it and onResume then skips a second request.
		editor.commit();
		SpecialUrlUtils.getGoodOrderStatusList(handler, "9", pageIndex, pageType);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Either condition triggers a reload. pageIndex and isLoading are left as they are, so the
		// page last loaded is requested again.
		if(1==resultCode||requestCode==1){
			// The status code must match loadData and onResume.
			SpecialUrlUtils.getGoodOrderStatusList(handler, "9", pageIndex, pageType);
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	/***********************************************************/
	Handler handler = new RefundHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.the_order_refundment);
		setupViews();
		loadData();
	}
	@Override
	protected void onResume() {
		SharedPreferences sp=this.getSharedPreferences("RefreshDataMark", Context.MODE_PRIVATE);
		// Defaults to false when the key was never written. The flag is not cleared here, so while
		// it stays true every resume reloads page 1.
		boolean needsRefresh=sp.getBoolean("RefreshDataMark", false);
		if(needsRefresh){
			pageIndex =1;
			isLoading = false;
			SpecialUrlUtils.getGoodOrderStatusList(handler, "9", pageIndex, pageType);
		}
		super.onResume();
	}
}
