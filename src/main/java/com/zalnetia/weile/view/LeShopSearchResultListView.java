/*
 * Provides a pull-to-refresh list whose header shows the current search type. Touches inside the
 * header are not intercepted by the list.
 */
package com.zalnetia.weile.view;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.view.pullToRefresh.PullToRefreshListView;

/**
 * 乐商使用的自带下拉刷新头部的ListView
 */
public class LeShopSearchResultListView extends PullToRefreshListView{
	public LeShopSearchResultListView(Context context, AttributeSet attrs) {
		super(context,attrs);
		initView(context);
	}

	public LeShopSearchResultListView(Context context) {
		super(context);
		initView(context);
	}

	public LeShopSearchResultListView(Context context, AttributeSet attrs, int defStyle) {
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
	 * A touch inside the header returns false, so the list leaves it alone. Touches elsewhere go
	 * to the parent.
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
	
	private Context mContext;
	private View head;
	/**
	 * Items are separated by a drawable divider 8 pixels high, with no divider under the header or
	 * above the footer.
	 */
	private void initView(Context context){
		this.mContext = context;
		setCacheColorHint(0);
		setHeaderDividersEnabled(false);
		setFooterDividersEnabled(false);
		setDivider(context.getResources().getDrawable(R.drawable.leshang_classification_bg_bar_pressing));
		setDividerHeight(8);
		setVerticalFadingEdgeEnabled(false);

		head = View.inflate(mContext, R.layout.head_le_shop_search_result_list, null);
		addHeaderView(head);
	}
	
	/**
	 * The header is created in every constructor, so it is non-null here. For example, "food" is
	 * shown as "当前搜索: food".
	 */
	public void setSearchTypeName( String typeName ){
		TextView tv_searchTypeName = 
				((TextView) head.findViewById(R.id.tv_searchType));
		tv_searchTypeName.setText("当前搜索: " + typeName);
	}
	
}
