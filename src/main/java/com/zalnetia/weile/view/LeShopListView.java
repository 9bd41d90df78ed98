/*
 * Provides a pull-to-refresh list with a tappable location header. Tapping the header puts the
 * list into a loading state, disables the header, and schedules a failure message 12 seconds later
 * on a handler that updates the header. Touches inside the header are not intercepted, so the
 * header gets its own taps.
 */
package com.zalnetia.weile.view;

import android.content.Context;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.location.LocationHelper;
import com.zalnetia.weile.utils.system.TelephoneUtil;
import com.zalnetia.weile.view.pullToRefresh.PullToRefreshListView;

/**
 * 乐商使用的自带下拉刷新头部的ListView
 */
public class LeShopListView extends PullToRefreshListView implements
		OnClickListener {
	private View head;

	public LeShopListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public LeShopListView(Context context) {
		super(context);
		initView(context);
	}

	public LeShopListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	/**
	  * 获得某个View所在屏幕中的矩形对象
	  */
	  private RectF getRectF( View view ){
		  if( view == null ){
			  return null ;
		  }
	    int[] location = new int[2];
	    view.getLocationOnScreen(location);
	    RectF rect = new RectF() ;
	    rect.left = location[0];
	    rect.right = location[0] + view.getWidth();
	    rect.top = location[1];
	    rect.bottom = location[1] + view.getHeight();
	    return rect ;
	  }
	
	
	/**
	 * A touch that starts inside the header returns false, so the list does not take the gesture
	 * and the header receives its click. Any other touch goes to the parent's pull handling.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if( head == null ){
			return super.onInterceptTouchEvent(ev);
		}
		RectF rectF = getRectF(head) ;
		if( rectF == null || !rectF.contains(ev.getRawX(), ev.getRawY()) ){
			return super.onInterceptTouchEvent(ev);
		}else{
			return false ;
		}
		
	}
	

	private final int locationSuccess = 1;
	private final int locationFail = 2;

	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The location text in msg.obj is shown in the header, and then onLoading, inherited
			// from the parent, is called.
			case locationSuccess: {
				((TextView) head.findViewById(R.id.tv_location))
						.setText((String) msg.obj);
				onLoading();
				break;
			}
			case locationFail: {
				// The header accepts taps again. A failure is reported only when no location
				// is stored.
				head.setClickable(true);
				if (TextUtils.isEmpty(LocationHelper.getAddress())) {
					Toast.makeText(mContext, "暂未获得您的位置信息~请稍后再试!",
							Toast.LENGTH_LONG).show();
					((TextView) head.findViewById(R.id.tv_location))
							.setText("位置 : 未知");
					// States 3 and 2 are the parent's header states, and they are applied by
					// changeHeaderViewState.
					setState(3);
					changeHeaderViewState();
				}
			}
			}
			super.handleMessage(msg);
		}

	};
	private Context mContext;

	private void initLocation() {
		// 获取网络状态
		if (TelephoneUtil.isNetworkAvailable(mContext)) {
		}
	}

	/**
	 * The context is stored for the handler's Toast. The header is inflated once, and it is added
	 * as a list header with this view as its click listener.
	 */
	private void initView(Context context) {
		this.mContext = context;
		setCacheColorHint(0);
		setHeaderDividersEnabled(true);
		setFooterDividersEnabled(false);
		setDivider(context.getResources().getDrawable(
				R.drawable.the_solid_line_1));
		setVerticalFadingEdgeEnabled(false);

		head = View.inflate(mContext, R.layout.head_le_shop_list, null);
		head.setOnClickListener(this);
		addHeaderView(head);
	}

	/**
	 * The header is disabled until the delayed failure message re-enables it. The failure message
	 * is posted on every tap, and it only resets the header when an address is already known.
	 */
	@Override
	public void onClick(View v) {
		setState(2);
		mIsBack = true;
		changeHeaderViewState();

		initLocation();
		head.setClickable(false);

		// 设置12秒后自动取消加载位置
		handler.sendMessageDelayed(handler.obtainMessage(locationFail), 12000);
	}
}
