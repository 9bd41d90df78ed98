/*
 * Builds a paged picker of expression images: the resource ids and names from Expressions are
 * split into pages of eight, each page becomes a GridView, and a ViewPager shows the prebuilt
 * grids through an inline PagerAdapter. All three constructors run initlayout, so the grids exist
 * before any page is requested. A tap in any grid goes to the one listener set by setListener,
 * with the image's name, resource id and position within that page.
 */
package com.zalnetia.weile.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.utils.ExpressionUtil;
import com.zalnetia.weile.utils.Expressions;

import java.util.ArrayList;
import java.util.List;

public class BigExpressionView extends FrameLayout {

	private ViewPager viewPager;
	private ArrayList<GridView> grids;
	private View contentView;
	private Integer[] WeileGIFExpressionImgs;
	private String[] WeileGIFExpressionImgNames;
	private OnItemClickListener listener;
	private PageIndicatorView pageView;
	
	public BigExpressionView(Context context) {
		super(context);
		initlayout();
	}
	
	public BigExpressionView(Context context, AttributeSet attrs, int defStyleAttr){
		super(context, attrs,defStyleAttr);
		initlayout();
	}
	
	public BigExpressionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initlayout();
	}

	
    /**
     * Splits arrays into consecutive chunks of size elements, with a shorter last chunk when the
     * length is not a multiple of size; for 20 items and size 8 the remainder is 4, the quotient
     * rises from 2 to 3, and the chunks hold 8, 8 and 4 items; an empty array yields an empty
     * list.
     */
    private  <T extends Object> List<List<T>> cutArray(int size,T[] arrays) {  
        List<List<T>> cuttedList = new ArrayList<List<T>>();  
        int arrayLength = arrays.length;  
        int remainder;
		{
			remainder = arrayLength % size;
			int quotient = arrayLength / size;
			if (remainder != 0) {
				quotient++;
			}
			for (int i = 0; i < quotient; i++) {
				List<T> childList = new ArrayList<T>();

				// The last chunk copies only remainder elements so the index stays in bounds; with
				// 20 items it is i = 2 and j below 4, reading indices 16 to 19.
				if (i == quotient - 1 && remainder != 0) {
					for (int j = 0; j < remainder; j++) {
						childList.add(arrays[i * size + j]);
					}

				} else {
					for (int j = 0; j < size; j++) {
						childList.add(arrays[i * size + j]);
					}
				}
				cuttedList.add(childList);
			}
		}
        return cuttedList;  
    }
    
	private void initlayout() {
		contentView = LayoutInflater.from(getContext()).inflate(R.layout.default_expression_layout, null);
		addView(contentView);
		viewPager = (ViewPager) contentView.findViewById(R.id.viewpager);
		WeileGIFExpressionImgs = Expressions.WeileGIF_PNG_ExpressionImgs;
		WeileGIFExpressionImgNames = Expressions.WeileGIFExpressionImgNames;
		// Both arrays are cut with the same size and the loop indexes childList2 with childList's
		// indices, so the names array needs at least as many pages as the id array, and page i of
		// ids lines up with page i of names.
		List<List<Integer>> childList = cutArray(8,WeileGIFExpressionImgs);
		List<List<String>> childList2 = cutArray(8,WeileGIFExpressionImgNames);
		grids = new ArrayList<GridView>();
		for(int i=0; i < childList.size(); i++){
			GridView gridview = setGridData( getContext(), childList.get(i), childList2.get(i));
			grids.add(gridview);
		}
		// The adapter is attached only after grids is filled, because getCount and instantiateItem
		// read that list.
		viewPager.setAdapter(mPagerAdapter);
	}
	
	/**
	 * Each page's key object is its GridView, so isViewFromObject can compare by identity and
	 * destroyItem removes the same grid that instantiateItem added.
	 */
	PagerAdapter mPagerAdapter = new PagerAdapter(){
		@Override
		public int getCount() {
			return grids.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		/*** 加载新item */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager)container).addView(grids.get(position));
			return grids.get(position);
		}
		
		/*** 释放老item */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView(grids.get(position));
		}
		
	};
	
	/**
	 * 设置gridview数据
	 * @param context
	 * @param imageIds
	 * @param imageNames
	 * @return
	 */
	public GridView setGridData( Context context,final List<Integer> imageIds, final List<String> imageNames){
		// The click listener closes over this page's two lists, so position counts within the
		// page; the second image on the second page reports position 1, not 9.
		GridView gridview = (GridView) LayoutInflater.from(context).inflate(R.layout.grid2, null);
		gridview.setAdapter(ExpressionUtil.getGifAdapter(imageIds,context));
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// With no listener set, taps are ignored.
				if(listener != null){
					listener.itemClick(imageNames.get(position),imageIds.get(position),position);
				}
			}
		});
		return gridview;
	}
	
	public interface OnItemClickListener{
		public void itemClick(String imageNames,int res,int position);
	}
	
	public void setListener(OnItemClickListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Lets callers follow page changes, since viewPager itself is private.
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener){
		viewPager.setOnPageChangeListener(listener);
	}
}
