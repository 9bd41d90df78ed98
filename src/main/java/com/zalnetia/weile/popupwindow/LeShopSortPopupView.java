/*
 * Offers a fixed list of five shop sort orders and passes the chosen mode number to the hosting
 * screen. loadSortModes builds name/mode maps and labels the default entry, and SortAdapter draws
 * them with the selectedIndex row highlighted. A tap stores the index, writes the name to the
 * caller's label, calls the host's setSortMode and closes through hidePopup. showDropDown records
 * the anchor and reveals the container; onDismiss hides the container and resets the anchor's
 * arrow icon.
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
public class LeShopSortPopupView extends BasePopupView
        implements PopupWindow.OnDismissListener {

    /**
     * Each entry maps "name" to a String and "mode" to an Integer. The click handler and
     * SortAdapter both cast values read by these keys.
     */
    private List<Map<String, Object>> sortItems;
    private ListView sortListView;
    private TextView sortLabel;
    private Context context;
    private View anchorView;
    /**
     * Read both by loadSortModes for the initial label and by getView for the highlight; a tap
     * keeps it in step with the chosen row.
     */
    private int selectedIndex = 0; //默认智能排序
    private SortAdapter sortAdapter;
    private RelativeLayout containerLayout;

    public LeShopSortPopupView(Context context, int width, int height,
                               TextView sortLabel, RelativeLayout containerLayout) {
        super(context, LayoutInflater.from(context).inflate(R.layout.pop_le_shop_list_area, null), width, height);
        this.context = context;
        this.sortLabel = sortLabel;
        this.containerLayout = containerLayout;

        // Must come after the sortLabel assignment, because it writes the default name into that
        // label.
        loadSortModes();
        // 排序列表设置
        sortAdapter = new SortAdapter();
        // sortListView is assigned only in initView, so this line needs initView to have run by
        // this point.
        sortListView.setAdapter(sortAdapter);
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3)
            {
                // Set before dispatching so that the next getView pass highlights the tapped row.
                selectedIndex = position;
                Map<String, Object> sortItem = (Map<String, Object>) sortAdapter
                        .getItem(position);
                String sortName = (String) sortItem.get("name");
                // Modes here run from 1 in list order, so tapping 好评优先 at position 2 yields mode
                // 3.
                int sortMode = (Integer) sortItem.get("mode");

                applySortMode(sortName, sortMode);
            }
        });
    }

    private void applySortMode(String sortName, int sortMode) {
        sortLabel.setText(sortName);
        // Only LeShopActivity and DeliveryShopListActivity receive the mode. With any other host,
        // a tap only changes the label and closes the window.
        if (context instanceof LeShopActivity) {
            ((LeShopActivity) context).setSortMode(sortMode);
        } else if (context instanceof DeliveryShopListActivity) {
            ((DeliveryShopListActivity) context)
                    .setSortMode(sortMode);
        }
        hidePopup();
    }

    private void loadSortModes() {
        sortItems = new ArrayList<Map<String, Object>>();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("name", "智能排序");
        map.put("mode", 1);
        sortItems.add(map);
        map = new HashMap<String, Object>();
        map.put("name", "离我最近");
        map.put("mode", 2);
        sortItems.add(map);
        map = new HashMap<String, Object>();
        map.put("name", "好评优先");
        map.put("mode", 3);
        sortItems.add(map);
        map = new HashMap<String, Object>();
        map.put("name", "人气优先");
        map.put("mode", 4);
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

    private void hidePopup() {
        containerLayout.setVisibility(View.GONE);
        dismiss();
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
        // Unlike the city pop-ups, no host is exempt. The reset needs an iv_tip view inside the
        // anchor.
        if (anchorView != null) {
            ImageView tipImg = (ImageView) anchorView.findViewById(R.id.iv_tip);
            tipImg.setBackgroundResource(R.drawable.icon_les_drop_down_nomarl);
        }
    }

    public void showDropDown(View anchor) {
        // Stored so that onDismiss can reach the icon. notifyDataSetChanged redraws the rows so
        // the highlight matches selectedIndex.
        anchorView = anchor;
        containerLayout.setVisibility(View.VISIBLE);
        super.show(anchor, 0, ScreenUtil.dip2px(0.5f));
        if (sortAdapter != null) {
            sortAdapter.notifyDataSetChanged();
        }
    }

    class SortAdapter extends NullSafeBaseAdapter {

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
            // Rows are recycled: a newly inflated row stores its holder as the view tag, and a
            // reused row reads it back.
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
                // Both branches set the colour and the icon visibility, because a recycled row may
                // still show the state of an earlier selection.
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
     * Caches a row's selected-state icon and name text so that getView looks them up only once per
     * inflated row.
     */
    public class SortItemViewHolder {
        public ImageView selectedIcon;
        public TextView nameText;
    }
}
