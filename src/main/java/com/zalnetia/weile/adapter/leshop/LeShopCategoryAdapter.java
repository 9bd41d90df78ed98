/*
 * Drives an expandable list of shop categories in which each top-level category is a group. Each
 * group has a single child row holding a grid of that category's subcategories. getGroupView
 * styles headers by position: group 0 and group 1 each get their own look, later groups share a
 * third, and each group gets a coloured point from typeBackgrounds. getChildView builds one grid
 * per group position and keeps it in childViewCache instead of recycling convertView. Tapping a
 * grid cell links the subcategory to its parent and opens the shop list page through PageTool.
 * Because the cache is keyed by position, callers replacing the data must call clearCache as well
 * as setCategories so the grids are rebuilt.
 */
package com.zalnetia.weile.adapter.leshop;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.NullSafeBaseAdapter;
import com.zalnetia.weile.entity.leshop.gson.LeShopTypeGsonEntity;
import com.zalnetia.weile.utils.CommonTool;
import com.zalnetia.weile.utils.PageTool;
import com.zalnetia.weile.utils.system.ScreenUtil;
import com.zalnetia.weile.view.leshop.FollowListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 乐商全部分类的可展开列表适配器
 *
 */
public class LeShopCategoryAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<LeShopTypeGsonEntity> categories;
    /**
     * Maps a group position to its inflated child grid; entries stay until clearCache, even across
     * setCategories.
     */
    private Map<Integer, View> childViewCache = new HashMap<Integer, View>();

    /**
     * Thirteen point backgrounds indexed by group position modulo the array length. The first two
     * entries are the same drawable, so groups 0 and 1 share a point, and group 13 wraps back to
     * index 0.
     */
    private int[] typeBackgrounds = {R.drawable.circle_type_1, R.drawable.circle_type_1, R.drawable.circle_type_2,
            R.drawable.circle_type_3, R.drawable.circle_type_4, R.drawable.circle_type_5, R.drawable.circle_type_6,
            R.drawable.circle_type_7, R.drawable.circle_type_8, R.drawable.circle_type_9, R.drawable.circle_type_10,
            R.drawable.circle_type_11, R.drawable.circle_type_12};

    public LeShopCategoryAdapter(Context context, List<LeShopTypeGsonEntity> categories) {
        this.context = context;
        this.categories = categories;
        childViewCache.clear();
    }

    /**
     * Group 0 gets the first-group colours, 7dp vertical padding and a visible iv_enter. Group 1
     * gets a white row, a light grey shape behind the title, 20dp padding on all sides and no
     * iv_enter. Every later group gets the other colours, 15dp top and 5dp bottom padding and an
     * invisible iv_enter.
     */
    private void applyParentStyle(int groupPosition, TextView textTitle, ImageView ivEnter, View layout_list) {
        if (groupPosition == 0) {
            layout_list.setBackgroundColor(context.getResources().getColor(R.color.join_shop_first_bg));
            textTitle.setBackgroundColor(context.getResources().getColor(R.color.join_shop_first_bg));
            layout_list.setPadding(0, ScreenUtil.dip2px(7), 0, ScreenUtil.dip2px(7));
            ivEnter.setVisibility(View.VISIBLE);
            textTitle.setTextColor(context.getResources().getColor(R.color.join_shop_first));
        } else if (groupPosition == 1) {
            layout_list.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            textTitle.setBackgroundResource(R.drawable.btn_shape_light_gray);
            ivEnter.setVisibility(View.GONE);
            layout_list.setPadding(ScreenUtil.dip2px(20), ScreenUtil.dip2px(20), ScreenUtil.dip2px(20),
                    ScreenUtil.dip2px(20));
            textTitle.setTextColor(context.getResources().getColor(R.color.join_shop_other));
        } else {
            layout_list.setBackgroundColor(context.getResources().getColor(R.color.join_shop_other_bg));
            textTitle.setBackgroundColor(context.getResources().getColor(R.color.join_shop_other_bg));
            layout_list.setPadding(0, ScreenUtil.dip2px(15), 0, ScreenUtil.dip2px(5));
            ivEnter.setVisibility(View.INVISIBLE);
            textTitle.setTextColor(context.getResources().getColor(R.color.join_shop_other));
        }
    }

    /**
     * Sets title gravity and the visibility of whatever image it is passed. getGroupView passes
     * the point view here, so group 1 hides its point and centres its title, while every other
     * group shows the point and left-aligns the title.
     */
    private void applyParentLayout(View layout_list, TextView textTitle, ImageView ivEnter, int groupPosition) {
        if (groupPosition == 1) {
            ivEnter.setVisibility(View.GONE);
            textTitle.setGravity(Gravity.CENTER);
        } else {
            ivEnter.setVisibility(View.VISIBLE);
            textTitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        }
    }

    private void setPointBackground(ImageView pointView, int groupPosition) {
        // Example: with 13 backgrounds, group 15 uses index 2, circle_type_2.
        int position = groupPosition % typeBackgrounds.length;
        pointView.setBackgroundResource(typeBackgrounds[position]);
    }

    /**
     * Drops every cached child grid so the next getChildView inflates fresh ones from the current
     * categories.
     */
    public void clearCache() {
        childViewCache.clear();
    }

    /**
     * Only swaps the list; cached child grids keep their old subcategory lists until clearCache is
     * called.
     */
    public void setCategories(List<LeShopTypeGsonEntity> categories) {
        this.categories = categories;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        LeShopTypeGsonEntity parent = (LeShopTypeGsonEntity) getGroup(groupPosition);
        if (parent == null) return null;

        List<LeShopTypeGsonEntity> subItems = parent.getSubClass();
        if (subItems == null || subItems.size() <= childPosition) return null;

        LeShopTypeGsonEntity childItem = subItems.get(childPosition);

        return childItem;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        // Looked up by group position instead of using convertView, so each group keeps its own
        // grid, built once until the cache is cleared.
        View childView = childViewCache.get(groupPosition);
        if (childView == null) {
            childView = LayoutInflater.from(context).inflate(R.layout.adapter_le_shop_all_categorys_child, null);
            childViewCache.put(groupPosition, childView);

            FollowListView gridView = (FollowListView) childView.findViewById(R.id.GridView_toolbar);
            LeShopTypeGsonEntity parentGroupItem = (LeShopTypeGsonEntity) getGroup(groupPosition);

            if (parentGroupItem != null) {
                childView.setVisibility(View.VISIBLE);
                List<LeShopTypeGsonEntity> subItems = parentGroupItem.getSubClass();

                ChildGridAdapter childGridAdapter = new ChildGridAdapter(context, subItems);
                gridView.setAdapter(childGridAdapter);

                // The grid is tagged with its parent category so the click listener can find the
                // parent through the AdapterView it receives.
                gridView.setTag(parentGroupItem);
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                        LeShopTypeGsonEntity parent = (LeShopTypeGsonEntity) adapterView.getTag();
                        if (parent == null) return;

                        List<LeShopTypeGsonEntity> subItems = parent.getSubClass();
                        if (subItems == null || subItems.size() <= index) return;

                        LeShopTypeGsonEntity childItem = subItems.get(index);
                        if (childItem != null) {
                            // Sets the parent on the subcategory before handing it to PageTool, so
                            // the entity passed on carries its parent.
                            childItem.setParent(parent);
                            PageTool.gotoLeShopListPage(context, childItem);
                        }
                    }
                });

                // A group with no subcategories still gets a cached view, but it is hidden with
                // GONE.
                if (subItems == null || subItems.size() == 0) {
                    childView.setVisibility(View.GONE);
                    return childView;
                }
            } else {
                childView.setVisibility(View.GONE);
            }
        }

        // Visibility is checked again on every call, including cache hits, because a cached view
        // can belong to a group whose data has changed or gone.
        LeShopTypeGsonEntity parentGroupItem = (LeShopTypeGsonEntity) getGroup(groupPosition);
        if (parentGroupItem != null) {
            childView.setVisibility(View.VISIBLE);
            List<LeShopTypeGsonEntity> subItems = parentGroupItem.getSubClass();
            if (subItems == null || subItems.size() == 0) {
                childView.setVisibility(View.GONE);
                return childView;
            }
        } else {
            childView.setVisibility(View.GONE);
            return childView;
        }

        return childView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        LeShopTypeGsonEntity parent = (LeShopTypeGsonEntity) getGroup(groupPosition);
        // Every present group reports exactly one child, the grid, however many subcategories it
        // has; a missing group reports none.
        return parent == null ? 0 : 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Null-safe and bounds-checked, so positions past the end give null rather than throwing,
        // and callers then hide the view.
        if (categories == null) return null;

        if (categories.size() <= groupPosition)
            return null;

        return categories.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return categories == null ? 0 : categories.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_le_shop_all_categorys_parent, null);
        }

        LeShopTypeGsonEntity parentItem = (LeShopTypeGsonEntity) getGroup(groupPosition);
        if (parentItem != null) {
            view.setVisibility(View.VISIBLE);
            TextView textTitle = (TextView) view.findViewById(R.id.text_parent);
            CommonTool.setTextViewContent(textTitle, parentItem.getName());

            //乐商大分类美化
            final ImageView pointView = (ImageView) view.findViewById(R.id.iv_point);
            ImageView ivEnter = (ImageView) view.findViewById(R.id.iv_enter);
            setPointBackground(pointView, groupPosition);
            // applyParentStyle sets iv_enter's visibility, while applyParentLayout receives
            // pointView in its image slot, so the two calls set visibility on different images.
            applyParentStyle(groupPosition, textTitle, ivEnter, view);
            applyParentLayout(view, textTitle, pointView, groupPosition);
        } else {
            view.setVisibility(View.GONE);
        }
        // Set even when the group is missing, in which case the tag is null.
        view.setTag(parentItem);
        return view;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, which shift when the data changes, so they are reported as unstable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Adapter for the three-column subcategory grid inside one child row, holding the list it was
     * built with.
     */
    class ChildGridAdapter extends NullSafeBaseAdapter {
        private Context context;
        private List<LeShopTypeGsonEntity> categories;

        ChildGridAdapter(Context context, List<LeShopTypeGsonEntity> categories) {
            this.context = context;
            this.categories = categories;
        }

        @Override
        public int getCount() {
            return categories == null ? 0 : categories.size();
        }

        @Override
        public Object getItem(int index) {
            // Only guards a null list; an index past the end throws from List.get, so callers rely
            // on getCount.
            return categories == null ? null : categories.get(index);
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        @Override
        public View getView(int index, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.adapter_le_shop_child_grid_item, null);
            }

            LeShopTypeGsonEntity item = (LeShopTypeGsonEntity) getItem(index);
            if (item != null) {
                CommonTool.setTextViewContent((TextView) view.findViewById(R.id.textchild), item.getName());

                View bottomLine = view.findViewById(R.id.line_bottom);
                View rightLine = view.findViewById(R.id.line_right);

                // Hides the divider after the last column; with three columns, indexes 2, 5, 8 and
                // so on lose it.
                if ((index % 3) == 2) {
                    rightLine.setVisibility(View.INVISIBLE);
                } else {
                    rightLine.setVisibility(View.VISIBLE);
                }

                // Finds the first index of the last row. For example, 7 items give 7 - 1 = 6, so
                // only index 6 loses its bottom line, and 9 items give 9 - 3 = 6, so indexes 6 to
                // 8 lose it.
                int count = this.getCount();
                if ((count % 3) == 0)
                    count -= 3;
                else
                    count -= (count % 3);

                if (index >= count) {
                    bottomLine.setVisibility(View.INVISIBLE);
                } else {
                    bottomLine.setVisibility(View.VISIBLE);
                }
            }

            return view;
        }
    }
}
