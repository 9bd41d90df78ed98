/*
 * Shows a list of chain stores as a horizontally paged carousel, three stores per page, with a
 * page indicator. setDataForUrl copies the list into images_list and rebuilds the adapter, and
 * ChainPagerAdapter fills each page from the slice of the list picked by the page position. With
 * more than three stores the adapter reports Integer.MAX_VALUE pages so swiping can go on. Every
 * position is then folded back onto a real page with position % getPageNum(), both for the page
 * content and for the indicator in onPageSelected. Page views the pager removes are pooled and
 * reused for later pages.
 */
package com.zalnetia.weile.view.leshop;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.gson.ChainListEntity;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.utils.PageTool;
import com.zalnetia.weile.view.MyViewPager;
import com.zalnetia.weile.view.PageIndicatorView;
import com.zalnetia.weile.view.ViewPagerScroller;

import java.util.ArrayList;
import java.util.List;

public class MyHomeChainView extends FrameLayout implements ViewPager.OnPageChangeListener {
    private View view;
    public PageIndicatorView pageView;	
    public MyViewPager viewPager;
    
    private ViewPagerScroller scroller;
    /**
     * Raw pager position from the last selection or setCurrentPage, not folded to a page number,
     * so while looping it can be far larger than the page count.
     */
    private int currentPage = 0;
	/**
	 * Placeholder drawable shown while a store picture loads.
	 */
	private int defaultBg= R.drawable.non_pic_defaults_chain;
    
    /**
     * Copy of the stores last set; it is created empty in initLayout, so the adapter and the page
     * listener never see null.
     */
    private ArrayList<ChainListEntity> images_list;
    private ChainPagerAdapter mPagerAdapter;
    private Context context;
    
    public MyHomeChainView(Context context) {
		super(context);
		this.context = context;
		initLayout();
	}
    
    public MyHomeChainView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initLayout();
    }

    public MyHomeChainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initLayout();
    }
    
    /**
     * The indicator shows the real page count only when looping is on (more than three stores);
     * otherwise it is hidden and set to one page. A new adapter is built on every call, so the
     * pager starts again from its first item.
     */
    private void creatViewPager() {
    	if (images_list.size() > 3) {
            pageView.setVisibility(View.VISIBLE);
            pageView.setTotalPage(getPageNum());
		
		} else {
			pageView.setVisibility(View.INVISIBLE);
	        pageView.setTotalPage(1);
		}
    	
    	pageView.setCurrentPage(0);
    	mPagerAdapter = new ChainPagerAdapter();
    	viewPager.setAdapter(mPagerAdapter);
    	viewPager.setOnPageChangeListener(this);
    }
    
    // 每页显示3个
    private int getPageNum() {
    	// Ceiling of size / 3, at least 1: 7 stores give 3 pages, 6 give 2, and an empty list
    	// gives 1, which keeps the adapter's modulo from dividing by zero.
    	int pageNum;
    	if (images_list.size() % 3 != 0) {
    		pageNum = images_list.size() / 3 + 1;
		} else {
			pageNum = images_list.size() / 3;
		}
    	if (pageNum == 0) {
    		pageNum = 1;
    	}
    	return pageNum;
    }
    
    /**
     * 获取当前页
     * @return
     */
	public Integer getCurrentPage(){
		return currentPage;
	}
	
    /**
     * 隐藏指示器
     */
    public void hideIndicatorView(){
    	if(pageView!=null){
    		pageView.setVisibility(View.INVISIBLE);
    	}
    }
    
    public void initLayout() {
        // The layout is inflated without a parent and then added, so this FrameLayout hosts the
        // pager and the indicator.
        view = LayoutInflater.from(context).inflate(R.layout.viewfpager_layout_homechain, null); 
        addView(view);
        
        viewPager = (MyViewPager) view.findViewById(R.id.viewpager); 
        scroller = new ViewPagerScroller(context);
        scroller.initViewPagerScroll(viewPager);
        
        pageView = (PageIndicatorView)view.findViewById(R.id.pageindex);
        pageView.setDafaultColor(Color.GRAY);
        
        images_list = new ArrayList<>();
    }

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float arg1, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int currentPage) {
		// Folds the raw position onto a real page: with 7 stores (3 pages), position 5 lights
		// indicator dot 2.
		if(images_list.size() > 3){
            // 设置当前指示图片
            pageView.setCurrentPage(currentPage % getPageNum());
        }else{
            pageView.setCurrentPage(0);
        }
        this.currentPage = currentPage;
	}
	
	/**
     * 设置当前页
     * @param currentPage 设置选择的page
     */
	public void setCurrentPage(int currentPage){
    	viewPager.setCurrentItem(currentPage);
    	this.currentPage = currentPage;
    }
    
    /**
     * 设置数据
     * @param list 连锁店列表
     */
    public void setDataForUrl(List<ChainListEntity> list){
    	// A null list is ignored and the current pages stay as they are.
    	if(list != null){
            images_list.clear();
            images_list.addAll(list);
            creatViewPager();
        }
    }
    
    class ChainPagerAdapter extends PagerAdapter{
    	/**
    	 * Page views handed back by destroyItem; instantiateItem takes from here before inflating
    	 * new ones.
    	 */
    	List<View> recycledViews = new ArrayList<>();
    	@Override
    	public void destroyItem(ViewGroup container, int position, Object object) {
    		// The page object is the view itself, so it can be removed and pooled directly.
    		if(object != null && object instanceof View){
    			View convertView = (View) object;
    			container.removeView(convertView);
    			recycledViews.add(convertView);
    		}
    	}
    	
    	// 多于3个时循环翻页
    	@Override
    	public int getCount() {
    		// With three or fewer stores there is a single page, at position 0.
    		return images_list.size() > 3 ? Integer.MAX_VALUE : 1;
    	}
    	
    	@Override
    	public boolean isViewFromObject(View view, Object object) {
    		return view == object;
    	}
    	
    	@Override
    	public Object instantiateItem(ViewGroup container, final int position) {
    		View layoutView;
    		// Reuses a pooled page when one exists; only a freshly inflated page needs its
    		// match-parent layout params set.
    		if(recycledViews.size() > 0){
    			layoutView = recycledViews.remove(0);
    		}else{
    			layoutView = View.inflate(context, R.layout.viewfpager_layout_homechain_item, null);
    			layoutView.setLayoutParams(new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    		}
    			
    		// Slot offsets within a page. The list index is (position % pages) * 3 + offset, since
    		// % and * bind left to right. With 7 stores, position 4 maps to page 1 and indexes 3,
    		// 4 and 5; position 5 maps to page 2, where only index 6 exists, so the second and
    		// third slots are hidden.
    		int firstNum = 0;
    		int secondNum = 1;
    		int threeNum = 2;

    		TextView firstText = (TextView) layoutView.findViewById(R.id.ll_first_text);
    		TextView secondText = (TextView) layoutView.findViewById(R.id.ll_second_text);
    		TextView threeText = (TextView) layoutView.findViewById(R.id.ll_three_text);
    		LinearLayout firstLayout = (LinearLayout) layoutView.findViewById(R.id.ll_first_layout);
    		LinearLayout secondLayout = (LinearLayout) layoutView.findViewById(R.id.ll_second_layout);
    		LinearLayout threeLayout = (LinearLayout) layoutView.findViewById(R.id.ll_three_layout);
    		
    		if (position % getPageNum() * 3 + firstNum < images_list.size()) {
    			if (images_list.get(position % getPageNum() * 3 + firstNum) != null) {
    				firstText.setText(images_list.get(position % getPageNum() * 3 + firstNum).getChainName());
    				ImageLoaderHelper.displayImageWithPlaceholder(images_list.get(position % getPageNum() * 3 + firstNum).getChainImg(), 
    						(RoundedImageView)layoutView.findViewById(R.id.ll_first_img),defaultBg);
    				// The listener recomputes the index at click time from the captured position
    				// and the current images_list.
    				firstLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							PageTool.gotoLeShopChainDetialPage(context, 
									images_list.get(position % getPageNum() * 3 + 0).getChainId());
						}
					});
    				
				} 
			}
    		
    		if (position % getPageNum() * 3 + secondNum < images_list.size()) {
    			if (images_list.get(position % getPageNum() * 3 + secondNum) != null) {
    				secondText.setText(images_list.get(position % getPageNum() * 3 + secondNum).getChainName());
    				ImageLoaderHelper.displayImageWithPlaceholder(images_list.get(position % getPageNum() * 3 + secondNum).getChainImg(), 
    						(RoundedImageView)layoutView.findViewById(R.id.ll_second_img),defaultBg);
    				secondLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							PageTool.gotoLeShopChainDetialPage(context, 
									images_list.get(position % getPageNum() * 3 + 1).getChainId());
						}
					});
    				
    				secondLayout.setVisibility(View.VISIBLE);
				} else {
					secondLayout.setVisibility(View.INVISIBLE);
				}
			} else {
				secondLayout.setVisibility(View.INVISIBLE);
			}
    		
    		if (position % getPageNum() * 3 + threeNum < images_list.size()) {
    			if (images_list.get(position % getPageNum() * 3 + threeNum) != null) {
    				threeText.setText(images_list.get(position % getPageNum() * 3 + threeNum).getChainName());
    				ImageLoaderHelper.displayImageWithPlaceholder(images_list.get(position % getPageNum() * 3 + threeNum).getChainImg(), 
    						(RoundedImageView)layoutView.findViewById(R.id.ll_three_img),defaultBg);
    				threeLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							PageTool.gotoLeShopChainDetialPage(context, 
									images_list.get(position % getPageNum() * 3 + 2).getChainId());
						}
					});
    				
    				threeLayout.setVisibility(View.VISIBLE);
				} else {
					threeLayout.setVisibility(View.INVISIBLE);
				}
			} else {
				threeLayout.setVisibility(View.INVISIBLE);
			}
    		
    		// The page is tagged with its raw adapter position, not the folded page number.
    		layoutView.setTag(position);
			// Any exception from adding the page is swallowed, and the view is still returned to
			// the pager.
			try {
	    		container.addView(layoutView);	
			}catch (Exception e) {}
    		
    		return layoutView;
    	}
    }
}
