/*
 * A FrameLayout that inflates a layout holding a ViewFlipper and a PageIndicatorView. setValues
 * fills the flipper with image-and-caption pages. Horizontal flings flip pages and keep the
 * indicator in step, wrapping at both ends. Every constructor runs initLayout, so the flipper,
 * indicator and detector exist before setValues or any gesture. The detector sees only the events
 * a caller passes to getTouchEvent; setTouchListener attaches a listener to the flipper, not to
 * this view.
 */
package com.zalnetia.weile.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zalnetia.weile.R;
import com.zalnetia.weile.view.PageIndicatorView;

/**
 * 可左右滑动切换图片的ViewFlipper, 带页码指示
 */

public class myView extends FrameLayout implements OnGestureListener{
	/**手势状态记录*/
	private GestureDetector m_GestureDetector;
	/**
	 * Root of the inflated layout, added as this view's child.
	 */
	private View view;
	/**
	 * Pages are appended after any already in the flipper. txt needs an entry for each image
	 * index, or the loop throws.
	 */
	public void setValues(Integer[] imageSrcId,String[] txt) {
		for (int i = 0;i < imageSrcId.length;i ++) {
			FrameLayout layout = new FrameLayout(context);
			ImageView imageView = new ImageView(context);
			imageView.setImageResource(imageSrcId[i]);   
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			TextView textView = new TextView(context);
			textView.setText(txt[i]);
			textView.setTextColor(getResources().getColor(R.color.white));
			textView.setGravity(Gravity.LEFT|Gravity.CENTER);
			textView.setBackgroundColor(getResources().getColor(R.color.gray));
			layout.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			// The caption sits over the bottom of the image, since both share a FrameLayout and
			// the text uses BOTTOM gravity.
			layout.addView(textView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.BOTTOM));
			viewFlipper.addView(layout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		}
		
		// The indicator total is this call's array length, and the indicator is reset to the first
		// page.
		pageView.setTotalPage(imageSrcId.length);
		pageView.setCurrentPage(0); 
	}
	
	/**
	 * Kept for building child views and loading flip animations.
	 */
	private Context context;
	private ViewFlipper viewFlipper;  
	private PageIndicatorView pageView;
	
	/*父类中的构造方法*/
	public myView(Context context){
		super(context);
		
		this.context = context;
		initLayout();  //初始化
	}
	
	public myView(Context context, AttributeSet attrs){
		super(context, attrs);
		
		this.context = context;
		initLayout();  //初始化
	}
	
	public myView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		
		this.context = context;
		initLayout();  //初始化
	}

	public Integer getCurrentPage() {
		return pageView.getCurrentPage();		
	}

	/**
	 * Hands the event to the detector, which calls onFling and the other callbacks below, and
	 * returns the detector's result.
	 */
	public boolean getTouchEvent(MotionEvent event)
	{
		if (m_GestureDetector.onTouchEvent(event))  
            return true;  
        else  
            return false;
	}

	public void initLayout(){
		// With a null parent, the layout's own root layout parameters are not applied; addView
		// gives the root default parameters.
		view = LayoutInflater.from(context).inflate(R.layout.viewfillper_layout, null);
		addView(view);
		
		viewFlipper = (ViewFlipper) view.findViewById(R.id.viewFlipper);
		viewFlipper.setLongClickable(true);  //将此控件设置为可识别长按事件属性
		
		pageView = (PageIndicatorView) view.findViewById(R.id.pageindex);
		
		// This view is the detector's listener, so flings reach onFling.
		m_GestureDetector = new GestureDetector(this);  //创建手势类对象
		
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A swipe needs more than 100 pixels of horizontal travel and more than 200 pixels per
		// second. For example, moving from x 400 to x 250 at -800 px/s passes both tests and
		// counts as a left swipe.
		int minDistance = 100;  
	    float minVelocity = 200.0f;  
	
	    if (e1.getX() - e2.getX() > minDistance && Math.abs(velocityX) > minVelocity)  // 向左滑动
	    { 
	    	// Past the last page, the indicator wraps to 0, in step with showNext wrapping the
	    	// flipper. With 3 pages at index 2, the next page is 0.
	    	if(getCurrentPage() >= viewFlipper.getChildCount() - 1) {
	    		pageView.setCurrentPage(0);
	    	}
	    	else pageView.setCurrentPage(pageView.getCurrentPage()+1);
	    	
	    	viewFlipper.setInAnimation(context, R.anim.push_left_in);
	    	viewFlipper.setOutAnimation(context, R.anim.push_left_out);
    		viewFlipper.showNext();
	    }
	    else if (e2.getX() - e1.getX() > minDistance && Math.abs(velocityX) > minVelocity)  // 向右滑动
	    {
	    	if(getCurrentPage() == 0) {
	    		// From the first page, the indicator wraps to the last page. Math.max keeps it at
	    		// 0 when the flipper is empty.
	    		pageView.setCurrentPage(Math.max(viewFlipper.getChildCount() - 1, 0));
	    	}
	    	else pageView.setCurrentPage(pageView.getCurrentPage()-1);
	    	
	    	// The right-side animations are set before showPrevious so this flip uses them and not
	    	// the left ones.
	    	viewFlipper.setOutAnimation(context, R.anim.push_right_out);
	    	viewFlipper.setInAnimation(context, R.anim.push_right_in);
	    	viewFlipper.showPrevious();
	    }
		// Returns false even when a page was flipped.
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	public void setTouchListener(OnTouchListener l)
	{
		// The listener goes on the flipper, so a caller can forward its touches to getTouchEvent.
		viewFlipper.setOnTouchListener(l);
	}

}
