/*
 * Builds a paged picker of expression images found by reflection on the drawable resource ids. The
 * constructor loads ids and codes, slices them into grids of 7 columns and 21 cells, and shows one
 * grid per ViewPager page with a page-dot indicator below. The grids are built once and reused,
 * and the pager adapter only attaches and detaches them. A tap reads the listener at that moment,
 * so setListener may be called after construction.
 */
package com.zalnetia.weile.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.zalnetia.weile.R;
import com.zalnetia.weile.utils.ExpressionUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Pages of the default (small) expressions, the drawables named "f" plus three or more digits
 * (f001...), 21 to a page with page dots. A tap reports the expression code ("/f001/"), its
 * drawable id and its place on the page.
 */
public class DefaultExpressionView extends FrameLayout {

    public interface OnItemClickListener {
        void itemClick(String data, int position, int group);
    }

    private static final int COLUMNS = 7;
    private static final int PAGE_SIZE = COLUMNS * 3;

    private final ViewPager viewPager;
    private final PageIndicatorView pageView;
    private final List<GridView> grids = new ArrayList<GridView>();
    private OnItemClickListener listener;

    public DefaultExpressionView(Context context) {
        this(context, null);
    }

    public DefaultExpressionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        viewPager = new ViewPager(context);
        // Height 0 with weight 1 gives the pager all the height the dots leave.
        layout.addView(viewPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        pageView = new PageIndicatorView(context);
        pageView.setDafaultColor(0xffcccccc);
        LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dotParams.gravity = Gravity.CENTER_HORIZONTAL;
        layout.addView(pageView, dotParams);
        addView(layout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        List<Integer> ids = new ArrayList<Integer>();
        List<String> codes = new ArrayList<String>();
        loadExpressions(ids, codes);
        // 50 expressions make pages of 0 to 20, 21 to 41 and 42 to 49, the last one shorter. Both
        // sublists use the same bounds, so each cell's id and code stay paired.
        for (int start = 0; start < ids.size(); start += PAGE_SIZE) {
            int end = Math.min(ids.size(), start + PAGE_SIZE);
            grids.add(buildGrid(context, ids.subList(start, end), codes.subList(start, end)));
        }
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return grids.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The grids already exist, so this only attaches one; destroyItem must detach it
                // again, since adding a view that still has a parent throws.
                container.addView(grids.get(position));
                return grids.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // The indicator gets the page count once, as the pages never change after construction.
        pageView.setTotalPage(grids.size());
        pageView.setCurrentPage(0);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                pageView.setCurrentPage(position);
            }
        });
    }

    /** The f### drawables in number order, with their codes. */
    private static void loadExpressions(List<Integer> ids, List<String> codes) {
        List<String> names = new ArrayList<String>();
        for (Field f : R.drawable.class.getFields()) {
            // matches tests the whole name: f001 and f1234 pass, f01 and f001a do not.
            if (f.getName().matches("f\\d{3,}")) {
                names.add(f.getName());
            }
        }
        // Names sort as strings, which equals number order only among names with the same count of
        // digits.
        Collections.sort(names);
        for (String name : names) {
            try {
                // The id and the code are added together and only after the read succeeds, so a
                // skipped field keeps both lists aligned.
                ids.add(R.drawable.class.getField(name).getInt(null));
                codes.add("/" + name + "/");
            } catch (Exception e) {
                // a field that cannot be read is left out
            }
        }
    }

    private GridView buildGrid(Context context, final List<Integer> imageIds, final List<String> imageNames) {
        GridView grid = new GridView(context);
        grid.setNumColumns(COLUMNS);
        // A transparent selector means a tapped cell shows no highlight.
        grid.setSelector(new ColorDrawable(0));
        grid.setAdapter(ExpressionUtil.getGifAdapter(imageIds, context));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // Passes the code, then the drawable id as position, then the cell's index
                    // within this page (0 to 20) as group.
                    listener.itemClick(imageNames.get(position), imageIds.get(position), position);
                }
            }
        });
        return grid;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
