/*
 * Adds a pull-down refresh header to a ListView. The header is inflated and measured once, then
 * hidden by a negative top padding equal to its height. dispatchTouchEvent sends down, move, up
 * and cancel events into a four-state machine held in mRefreshState (DONE, PULL_TO_REFRESH,
 * RELEASE_TO_REFRESH, REFRESHING) before the list sees them. While the user drags, the header's
 * padding follows the drag. Releasing past the header height enters REFRESHING and reports
 * STATE_LOADING to the listener; the caller then calls onLoadingComplete to hide the header and
 * stamp the update time.
 */
package com.zalnetia.weile.view.pullToRefresh;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.utils.system.TelephoneUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PullToRefreshListView extends ListView {
	
	
	

	/**
	 * The header moves half as far as the finger: a 200px drag changes the top padding by 100px.
	 */
	protected static final int RATIO = 2;  // 实际的padding的距离与界面上偏移距离的比例
	protected static final int RELEASE_TO_REFRESH = 0; // 放开刷新
	protected static final int PULL_TO_REFRESH = 1;  // 下拉刷新
	protected static final int REFRESHING = 2; // 正在刷新
	protected static final int DONE = 3;  // 下拉刷新完成

	protected Context mContext = null;
	/**
	 * Set on entering RELEASE_TO_REFRESH and cleared on up, on cancel, or on dropping back to
	 * PULL_TO_REFRESH; both text branches show the same string, so only the flag differs.
	 */
	protected boolean mIsBack = false;
	protected boolean mIsRecored = false;  //  是否已经记录了下拉的起点
	protected int mHeadContentWidth = 0;  // ListView的头部 下拉刷新界面的宽度
	protected int mHeadContentHeight = 0; // ListView的头部 下拉刷新界面的高度
	/**
	 * The y coordinate where vertical dragging was first recorded; every header offset is measured
	 * from it.
	 */
	protected int mStartY = 0;
	protected float mLastMotionX = 0;  // 记录上一次移动的x位置
	protected float mLastMotionY = 0;  // 记录上一次活动的y位置
	/**
	 * Holds one of the four state constants, but setState can store any int without updating the
	 * header.
	 */
	protected int mRefreshState = DONE;
	protected boolean mIsPullAble = true;  //  是否允许被拉动下来刷新
	protected LayoutInflater mInflater = null;
	protected LinearLayout mHeadView = null;
	protected ImageView mArrowImageView = null;  //  显示箭头
	protected TextView mTipsTextView = null;    //  显示当前的状态
	protected TextView mLastUpdatedTextView = null;  // 显示更新的时间
	protected ProgressBar mProgressBar = null;
	
	protected P2RListViewStateListener mListener = null;  // 相应的监听器，用来进行回调
	
	public interface P2RListViewStateListener{
		public static final int  STATE_PULL = 0;  // 下拉了
		public static final int STATE_LOADING = 1; // 正在加载
		public static final int STATE_RECOVER = 2; // 恢复正常的界面
		public void onStateChanged(int state);
	}
	
	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context);
	}
	
	public PullToRefreshListView(Context context) {
		super(context);
		this.init(context);
	}
	
	public PullToRefreshListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.init(context);
	}

	/**
	 * Resets only the two dragging states, leaving DONE and REFRESHING untouched, so a refresh in
	 * progress is not cancelled.
	 */
	public void onAttached(){
		if((DONE != mRefreshState) && (REFRESHING != mRefreshState)){
			this.mRefreshState = DONE;
			this.changeHeaderViewState();
			this.onRecover();
		}
	}
	
	/**
	 * REFRESHING shows the full header (padding 0) and DONE hides it (padding minus its height);
	 * the two pull states leave padding to onTouchMove. anim stays null until the runnable posted
	 * in init has run, so each use checks for null.
	 */
	protected void changeHeaderViewState(){
		switch(this.mRefreshState){
			case RELEASE_TO_REFRESH:{
				mProgressBar.setVisibility(GONE);
				mTipsTextView.setVisibility(VISIBLE);
				mLastUpdatedTextView.setVisibility(VISIBLE);

				mTipsTextView.setText(R.string.overefresh_releasetorefresh);
				if(anim != null){
					anim.stop();
				}
			}
			break;
			case PULL_TO_REFRESH:{
				mProgressBar.setVisibility(GONE);
				mTipsTextView.setVisibility(VISIBLE);
				mLastUpdatedTextView.setVisibility(VISIBLE);
				mArrowImageView.setVisibility(VISIBLE);
				if(anim != null){
					anim.stop();
				}
				// 是有RELEASE_To_REFRESH状态转变过来的

				if(true == mIsBack){
					mIsBack = false;
					mTipsTextView.setText(R.string.overefresh_pulltorefresh);
				}else{
					mTipsTextView.setText(R.string.overefresh_pulltorefresh);
				}
			}
			break;
			
			case REFRESHING:{

				mHeadView.setPadding(0, 0, 0, 0);

				mProgressBar.setVisibility(VISIBLE);
				mTipsTextView.setText(R.string.overefresh_loading);
				mLastUpdatedTextView.setVisibility(VISIBLE);
				if(anim != null){
					anim.start();
				}
			}
			break;
			case DONE:
			{
				mHeadView.setPadding(0, -1 * mHeadContentHeight, 0, 0);
				
				mProgressBar.setVisibility(GONE);
				mTipsTextView.setText(R.string.overefresh_pulltorefresh);
				mLastUpdatedTextView.setVisibility(VISIBLE);
				if(anim != null){
					anim.stop();
				}
			}
			break;
		}
	}

	/**
	 * Tracking happens here, before the list handles the event, and the event is always passed on,
	 * so normal scrolling keeps working. When pulling is disabled nothing is tracked; a cancel
	 * collapses the header unless a refresh is running.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		if(true == this.mIsPullAble){
			switch(e.getAction()){
				case MotionEvent.ACTION_DOWN:{
					this.onTouochDown(e);
				}
				break;
				case MotionEvent.ACTION_MOVE:{
					this.onTouchMove(e);
				}
				break;
				case MotionEvent.ACTION_UP:{
					this.onTouchUp(e);
				}
				break;
				case MotionEvent.ACTION_CANCEL:{
					if(REFRESHING != this.mRefreshState){
						this.setRecover();
					}
					this.mIsRecored = false;
					this.mIsBack    = false;
				}
				break;
			}
		}
		
		return super.dispatchTouchEvent(e);
	}
	
	protected void init(Context context){
		this.mContext = context;
		mInflater = LayoutInflater.from(this.mContext);
		// Inflated with no parent, so the header has no layout params and measureView falls back
		// to its defaults.
		mHeadView = (LinearLayout)mInflater.inflate(R.layout.head_pull_refresh, null);
		mArrowImageView   = (ImageView)mHeadView.findViewById(R.id.arrowImageView);

		mArrowImageView.setMinimumWidth(70);
		mArrowImageView.setMinimumHeight(70);
		// Reading the drawable is deferred to a posted runnable, so anim is null until then.
		mArrowImageView.post(new Runnable() {
			@Override public void run() {
				if (mArrowImageView != null) {
					Drawable drawable = mArrowImageView.getDrawable();
					  anim = (AnimationDrawable) drawable;

				}
			}
		});


		this.mProgressBar     = (ProgressBar)mHeadView.findViewById(R.id.progressBar);
		this.mTipsTextView    = (TextView)mHeadView.findViewById(R.id.tipsTextView);
		this.mLastUpdatedTextView = (TextView)mHeadView.findViewById(R.id.lastUpdatedTextView);
		
		this.measureView(mHeadView);
		// The divider height is included so the negative padding hides the divider under the
		// header as well.
		this.mHeadContentHeight = mHeadView.getMeasuredHeight() + this.getDividerHeight();
		this.mHeadContentWidth  = mHeadView.getMeasuredWidth();
		
		// 设置下拉出现刷新的界面不可见
		this.mHeadView.setPadding(0, -1 * mHeadContentHeight, 0, 0);
		this.mHeadView.invalidate();
		
		// Added as a non-selectable header with no data object.
		this.addHeaderView(mHeadView, null, false);
		// 设置初始状态
		this.mRefreshState = DONE;
		this.setListViewOverScrollModeNever();
	}

    AnimationDrawable anim = null;
	/**
	 * Measures the header before it is attached. With a parent spec of 0, which is UNSPECIFIED
	 * mode, the width is unconstrained. The height is exact only for a positive layout height;
	 * otherwise it is UNSPECIFIED, giving the content's natural height.
	 */
	protected void measureView(View view){
		ViewGroup.LayoutParams p = view.getLayoutParams();
		if(p == null){
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		}
		view.measure(childWidthSpec, childHeightSpec);
	}

	protected void onLoading(){
		if(null != this.mListener){
			this.mListener.onStateChanged(P2RListViewStateListener.STATE_LOADING);
		}
	}

	/**
	 * Callers use this after handling STATE_LOADING. It collapses the header, stamps the time and
	 * reports STATE_RECOVER.
	 */
	public void onLoadingComplete(){
		this.mRefreshState = DONE;
		
		// 设置更新的时间
		SimpleDateFormat format   = new SimpleDateFormat("MM-dd HH:mm");
		Date             date     = new Date();
		String           dateStr  = format.format(date);
		this.mLastUpdatedTextView.setText(this.mContext.getString(R.string.overefresh_update) + dateStr);
		
		this.changeHeaderViewState();
		this.onRecover();
	}
	
	protected void onPull(){
		if(null != this.mListener){
			this.mListener.onStateChanged(P2RListViewStateListener.STATE_PULL);
		}
	}

	protected void onRecover(){
		if(null != this.mListener){
			this.mListener.onStateChanged(P2RListViewStateListener.STATE_RECOVER);
		}
	}
	
	/**
	 * Recording starts only while the first item is visible and the latest step is more vertical
	 * than horizontal. dx and dy compare consecutive events, not the distance from touch-down.
	 * Example, with header height 100 and mStartY 500: at y=650 the offset is 150/2=75, below 100,
	 * so the state is PULL_TO_REFRESH and the padding is -25. At y=720 the offset is 110, so the
	 * state becomes RELEASE_TO_REFRESH with padding 10. At y≤500 the state returns to DONE.
	 */
	protected void onTouchMove(MotionEvent e){
		 int x = (int)e.getX();
		 int y = (int)e.getY();
		 
		 if(false == this.mIsRecored && (0 == this.getFirstVisiblePosition())){
			 int dx = (int)Math.abs(x - this.mLastMotionX);
			 int dy = (int)Math.abs(y - this.mLastMotionY);
			 // 按下的x方向上的移动距离小于y方向，认为是下拉
			 if(dy > dx){
				 this.mIsRecored = true;
				 this.mStartY = y;
			 }
		 }
		this.mLastMotionX = e.getX();
		this.mLastMotionY = e.getY();
	
		 // The RELEASE block runs before the PULL block, so a drop from RELEASE to PULL in one
		 // event is handled by the PULL checks in the same event. setSelection(0) keeps the list
		 // pinned to the top while the header is pulled.
		 if(REFRESHING != this.mRefreshState && (true == this.mIsRecored)){
			 if(RELEASE_TO_REFRESH == this.mRefreshState){
				 this.setSelection(0);
				 // 下拉未超过下拉刷新界面，同时下拉了
				 if(((y - this.mStartY) / RATIO) < this.mHeadContentHeight && ((y - this.mStartY) > 0)){
					 this.mRefreshState = PULL_TO_REFRESH;
					 this.changeHeaderViewState();
				 }else if(y - this.mStartY <= 0){
					 this.mRefreshState = DONE;
					 this.changeHeaderViewState();
				 }
			 }
			 
			 if(PULL_TO_REFRESH == this.mRefreshState){
				 this.setSelection(0);
				 if(((y - this.mStartY) / RATIO) >= this.mHeadContentHeight){
					 this.mRefreshState = RELEASE_TO_REFRESH;
					 this.mIsBack = true;
					 this.changeHeaderViewState();
				 }else if(y - this.mStartY <= 0){
					 this.mRefreshState = DONE;
					 this.changeHeaderViewState();
				 }
			 }
			 
			 // Every move from DONE to PULL_TO_REFRESH fires onPull, so one gesture can report
			 // STATE_PULL more than once if the finger crosses the start line back and forth.
			 if((DONE == this.mRefreshState) && ((y - this.mStartY) > 0)){
				 this.mRefreshState = PULL_TO_REFRESH;
				 this.changeHeaderViewState();
				 this.onPull();
			 }
			 
			 if(PULL_TO_REFRESH == this.mRefreshState){
				 mHeadView.setPadding(0, -1 * mHeadContentHeight + (y - this.mStartY) / RATIO, 0, 0);
			 }
			 
			 if(RELEASE_TO_REFRESH == this.mRefreshState){
				 mHeadView.setPadding(0, (y - this.mStartY) / RATIO - mHeadContentHeight, 0, 0);
			 }
		 }
	}
	

	
	/**
	 * Releasing past the threshold starts loading; releasing short of it collapses the header. In
	 * DONE, even a plain tap reports STATE_RECOVER. The drag flags are reset in every case,
	 * including during a refresh.
	 */
	protected void onTouchUp(MotionEvent e) {
		if(REFRESHING != this.mRefreshState){
			switch(mRefreshState){
				case RELEASE_TO_REFRESH:{
					this.mRefreshState = REFRESHING;
					this.changeHeaderViewState();
					// 加载数据
					this.onLoading();
				}
				break;
				case PULL_TO_REFRESH:{
					this.mRefreshState = DONE;
					this.changeHeaderViewState();
					this.onRecover();
				}
				break;
				case DONE:{
					this.onRecover();
				}
				break;
			}
		}
		
		this.mIsRecored = false;
		this.mIsBack    = false;
	}
	

	/**
	 * Stores the first reference point for the dx/dy test in onTouchMove.
	 */
	protected void onTouochDown(MotionEvent e){
		this.mLastMotionX = e.getX();
		this.mLastMotionY = e.getY();
	}
	
	/**
	 * This takes a BaseAdapter, so it overloads ListView.setAdapter(ListAdapter) rather than
	 * replacing it. A call through a ListAdapter-typed reference skips the time stamp.
	 */
	public void setAdapter(BaseAdapter adapter){
		SimpleDateFormat format   = new SimpleDateFormat("MM-dd HH:mm");
		Date             date     = new Date();
		String           dateStr  = format.format(date);
		this.mLastUpdatedTextView.setText(this.mContext.getString(R.string.overefresh_update) + dateStr);
		super.setAdapter(adapter);
	}
	
	/**
	 * The method is called by reflection only at API level 9 or higher; any failure is printed and
	 * ignored.
	 */
	protected void setListViewOverScrollModeNever(){
		if(TelephoneUtil.getApiLevel() >= 9){
			// only available in 2.3 or higher
			try {
				this.getClass().getMethod("setOverScrollMode", int.class).invoke(this, OVER_SCROLL_NEVER);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}
	
	public void setListener(P2RListViewStateListener listener){
		this.mListener = listener;
	}
	
	/**
	 * Forces DONE even during REFRESHING, hides the header and reports STATE_RECOVER.
	 */
	public void setRecover(){
		this.mRefreshState = DONE;
		this.changeHeaderViewState();
		this.onRecover();
	}

	public void setPullEnable(boolean enable){
		this.mIsPullAble = enable;
	}
	
	/**
	 * Writes the same "MM-dd HH:mm" stamp as onLoadingComplete, without changing the state.
	 */
	public void setRefreshTime(){
		// 设置更新的时间
		SimpleDateFormat format   = new SimpleDateFormat("MM-dd HH:mm");
		Date             date     = new Date();
		String           dateStr  = format.format(date);
		this.mLastUpdatedTextView.setText(this.mContext.getString(R.string.overefresh_update) + dateStr);
	}
	
	/**
	 * 设置下拉刷新的回调状态
	 * @param[in]state 回调的情况有：
	 * 				   RELEASE_TO_REFRESH 松开刷新
	 * 				   PULL_TO_REFRESH    下拉刷新
	 * 				   REFRESHING         正在刷新
	 * 				   DONE               刷新完成
	 * */
	public void setState(int state){
		// The header is not redrawn here; the new state shows only on the next
		// changeHeaderViewState call.
		this.mRefreshState = state;
	}
}
