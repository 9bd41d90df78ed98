/*
 * Offers five shop sort orders and passes the chosen mode number to any of five host screen types.
 * loadSortModes builds name/mode maps and labels the default entry, and MultiSortAdapter draws
 * them with the selectedIndex row highlighted. A tap stores the index, sets the caller's label,
 * calls the matching host method and closes through hidePopup. showDropDown and showWithOffset
 * both record the anchor, reveal the container and redraw the list. onDismiss hides the container
 * and resets the anchor's arrow icon.
 */
package com.zalnetia.weile.popupwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.DeliveryShopListActivity;
import com.zalnetia.weile.activity.LeShopActivity;
import com.zalnetia.weile.activity.leshop.LeShopChainDetailActivity;
import com.zalnetia.weile.activity.leshop.LeShopHomeActivity;
import com.zalnetia.weile.activity.leshop.LeShopTabBaseActivity;
import com.zalnetia.weile.adapter.NullSafeBaseAdapter;
import com.zalnetia.weile.application.WeiLeApplication;
import com.zalnetia.weile.utils.CommonStringUtils;
import com.zalnetia.weile.utils.system.ScreenUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 门店排序PopupView
 */
public class MultiSourceSortPopupView extends BasePopupView
        implements PopupWindow.OnDismissListener {

    /**
     * Each entry maps "name" to a String and "mode" to an Integer, which the click handler and the
     * adapter cast back.
     */
    private List<Map<String, Object>> sortItems;
    private ListView sortListView;
    private TextView sortLabel;
    private Context context;
    private View anchorView;
    private int selectedIndex = 0; //默认智能排序
    private MultiSortAdapter sortAdapter;
    private RelativeLayout containerLayout;

    public MultiSourceSortPopupView(Context context, int width, int height,
                                    TextView sortLabel, RelativeLayout containerLayout) {
        super(context, LayoutInflater.from(context).inflate(R.layout.pop_le_shop_list_area, null), width, height);
        this.context = context;
        this.sortLabel = sortLabel;
        this.containerLayout = containerLayout;

        // Must follow the sortLabel assignment, since it writes the default name into that label.
        loadSortModes();
        // 排序列表设置
        sortAdapter = new MultiSortAdapter();
        // sortListView is assigned only in initView, so this needs initView to have run by this
        // point.
        sortListView.setAdapter(sortAdapter);
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3)
            {
                // Updated before dispatching so that the next redraw highlights the tapped row.
                selectedIndex = position;
                Map<String, Object> sortItem = (Map<String, Object>) sortAdapter
                        .getItem(position);
                String sortName = (String) sortItem.get("name");
                // Mode numbers are not in list order: tapping 人气优先 at position 3 sends 7, and 智能排序
                // at position 0 sends 6.
                int sortMode = (Integer) sortItem.get("mode");

                applySortMode(sortName, sortMode);
            }
        });
    }

    private void applySortMode(String sortName, int sortMode) {
        sortLabel.setText(sortName);
        // Checked in order, and the first matching host type gets the mode. LeShopHomeActivity
        // receives it through sortBy and LeShopTabBaseActivity through setFragmentMode. Any other
        // host sees only the label change and the closing.
        if (context instanceof LeShopActivity) {
            ((LeShopActivity) context).setSortMode(sortMode);
        } else if (context instanceof DeliveryShopListActivity) {
            ((DeliveryShopListActivity) context).setSortMode(sortMode);
        } else if (context instanceof LeShopHomeActivity) {
            ((LeShopHomeActivity) context).sortBy(sortMode);
        } else if (context instanceof LeShopTabBaseActivity){
            ((LeShopTabBaseActivity)context).setFragmentMode(sortMode);
        } else if (context instanceof LeShopChainDetailActivity){
            ((LeShopChainDetailActivity)context).setSortMode(sortMode);
        }
        hidePopup();
    }

    private void loadSortModes() {
        sortItems = new ArrayList<Map<String, Object>>();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("name", "智能排序");
        map.put("mode", 6);
        sortItems.add(map);
        map = new HashMap<String, Object>();
        map.put("name", "离我最近");
        map.put("mode", 1);
        sortItems.add(map);
        map = new HashMap<String, Object>();
        map.put("name", "好评优先");
        map.put("mode", 2);
        sortItems.add(map);
        map = new HashMap<String, Object>();
        map.put("name", "人气优先");
        map.put("mode", 7);
        sortItems.add(map);
        map = new HashMap<String, Object>();
        map.put("name", "销量最高");
        map.put("mode", 5);
        sortItems.add(map);
        // selectedIndex is 0 here, so the label starts as 智能排序.
        Map<String, Object> selectedItem = sortItems.get(selectedIndex);
        if (selectedItem != null) {
            String name = (String) selectedItem.get("name");
            if (!CommonStringUtils.isBlank(name)) {
                sortLabel.setText(name);
            }
        }
    }

    /**
     * Hides the overlay, then closes through dismissCompat.
     */
    private void hidePopup() {
        containerLayout.setVisibility(View.GONE);
        dismissCompat();
    }

    @Override
    public void initView() {
        sortListView = (ListView) findViewById(R.id.lv_area);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initListener() {
    }

    @Override
    public void onDismiss() {
        containerLayout.setVisibility(View.GONE);
        // No host is exempt from the reset. The anchor must contain an iv_tip view.
        if (anchorView != null) {
            ImageView tipImg = (ImageView) anchorView.findViewById(R.id.iv_tip);
            tipImg.setBackgroundResource(R.drawable.icon_les_drop_down_nomarl);
        }
    }

    /**
     * Opens 0.5 dp below the anchor after recording it for onDismiss. The redraw makes the
     * highlight follow selectedIndex.
     */
    public void showDropDown(View anchor) {
        anchorView = anchor;
        containerLayout.setVisibility(View.VISIBLE);
        super.show(anchor, 0, ScreenUtil.dip2px(0.5f));
        if (sortAdapter != null) {
            sortAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showWithOffset(View anchorView, int orientation) {
        // The parameter shadows the field, so the field is set explicitly. Placement is left to
        // the base showWithOffset, with the same container and redraw handling as showDropDown.
        this.anchorView = anchorView;
        containerLayout.setVisibility(View.VISIBLE);
        super.showWithOffset(anchorView, orientation);
        if (sortAdapter != null) {
            sortAdapter.notifyDataSetChanged();
        }
    }

    class MultiSortAdapter extends NullSafeBaseAdapter {

        @Override
        public int getCount() {
            return sortItems.size();
        }

        @Override
        public Object getItem(int position) {
            return sortItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows keep their holder in the view tag; new rows inflate the layout and
            // store a holder there.
            SortItemViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater
                        .from(parent.getContext())
                        .inflate(
                                R.layout.adapter_le_shop_list_sub_type,
                                null);
                holder = new SortItemViewHolder();
                holder.selectedIcon = (ImageView) convertView
                        .findViewById(R.id.iv_selected);
                holder.nameText = (TextView) convertView
                        .findViewById(R.id.tv_name);
                convertView.setTag(holder);
            } else {
                holder = (SortItemViewHolder) convertView.getTag();
            }
            Map<String, Object> item = (Map<String, Object>) getItem(position);
            if (item != null) {
                holder.nameText.setText((CharSequence) item.get("name"));
                // Both branches set the text colour and the icon visibility, so a recycled row
                // never keeps an earlier selection's look.
                if (selectedIndex == position) {
                    holder.nameText.setTextColor(WeiLeApplication.instance.getResources()
                            .getColor(R.color.red));
                    holder.selectedIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.nameText.setTextColor(WeiLeApplication.instance.getResources()
                            .getColor(R.color.gray));
                    holder.selectedIcon.setVisibility(View.GONE);
                }
            }
            return convertView;
        }
    }

    /**
     * Holds a row's selected-state icon and name view so they are looked up only when the row is
     * inflated.
     */
    public class SortItemViewHolder {
        public ImageView selectedIcon;
        public TextView nameText;
    }
}
