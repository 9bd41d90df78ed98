/*
 * Shows a drop-down list of regions for the city id last stored in shared preferences, loaded
 * through ActivityTracker, and reports the tapped region to the host activity that created it. The
 * constructor builds the adapter and the row click handling. showAsDropDown records the anchor and
 * makes the shared container layout visible, and both a row tap and dismissal hide that container
 * again. The host is recognized from the context, so the activity itself must be passed as context
 * for its callbacks to run.
 */
package com.zalnetia.weile.popupwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.CardPack_OrderShopCitySelect;
import com.zalnetia.weile.activity.DeliveryShopListActivity;
import com.zalnetia.weile.activity.LeShopActivity;
import com.zalnetia.weile.adapter.leshop.CitySelectAdapter;
import com.zalnetia.weile.db.ActivityTracker;
import com.zalnetia.weile.entity.CityEntity;
import com.zalnetia.weile.utils.system.ScreenUtil;
import com.zalnetia.weile.utils.system.SharePrefs;

import java.util.List;

public class AreaPopupWindow extends BasePopupWindow implements PopupWindow.OnDismissListener {

    private ListView areaListView;
    private RelativeLayout containerLayout;
    private ActivityTracker activityTracker;
    private CitySelectAdapter cityAdapter;
    private Context context;
    private TextView selectedCityText;
    private View anchorView;
    /**
     * title is the header text view that receives the picked region name; containerLayout is shown
     * and hidden together with the popup.
     */
    public AreaPopupWindow(Context context, int width, int height, TextView title, RelativeLayout containerLayout) {
        super(context, LayoutInflater.from(context).inflate(R.layout.pop_le_shop_list_area, null), width, height);
        this.context=context;
        this.setOnDismissListener(this);
        this.containerLayout = containerLayout;
        selectedCityText = title;

        activityTracker = new ActivityTracker(context.getApplicationContext());

        List<CityEntity> list = loadCities();
        cityAdapter = new CitySelectAdapter(context, list);
        areaListView = (ListView) findViewById(R.id.lv_area);
        areaListView.setAdapter(cityAdapter);
        areaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (cityAdapter != null) {
                    CityEntity city = (CityEntity) cityAdapter.getItem(position);
                    if (city != null) {
                        cityAdapter.setSelectedRegion(city.getRegion_name());
                        String id_str = null;
                        // Row 0 leaves the id null, so LeShopActivity and DeliveryShopListActivity
                        // get a null region for the first row; any later row passes its region_id,
                        // e.g. a row with region_id 7 sends "7".
                        if (position > 0) {
                            id_str = String.valueOf(city.getRegion_id());
                        }

                        // The city comes from the same stored last-selected city id and default
                        // that loadCities uses, so the reported city matches the list that was
                        // loaded.
                        String str_city_last = SharePrefs.get(context, "UserLastSelectCityId", "53");
                        // This host is matched by class simple name and always gets the row's
                        // region id, row 0 included, while the header text is left unchanged.
                        if (AreaPopupWindow.this.context.getClass().getSimpleName().contains("CardPack_OrderShopCitySelect")) {
                            ((CardPack_OrderShopCitySelect)AreaPopupWindow.this.context).filterStores(str_city_last, String.valueOf(city.getRegion_id()));
                        } else {
                            if (AreaPopupWindow.this.context instanceof LeShopActivity) {
                                ((LeShopActivity) AreaPopupWindow.this.context).setCityAndRegion(str_city_last, id_str);
                            } else if (AreaPopupWindow.this.context instanceof DeliveryShopListActivity) {
                                ((DeliveryShopListActivity) AreaPopupWindow.this.context).setCityAndRegion(str_city_last, id_str);
                            }// 只改变选中的地区名称
                            selectedCityText.setText(city.getRegion_name());
                        }
                    }
                    // Runs even when the tapped row yields no city, so any tap closes the list.
                    hideAndDismiss();
                }
            }
        });
    }

    private List<CityEntity> loadCities() {
        String str_city_last = SharePrefs.get(context, "UserLastSelectCityId", "53");
        return activityTracker.loadCities(str_city_last);
    }

    private void hideAndDismiss() {
        containerLayout.setVisibility(View.GONE);
        dismiss();
    }

    @Override
    public void initView() {

    }

    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {

    }

    @Override
    public void onDismiss() {
        containerLayout.setVisibility(View.GONE);
        // Resets the arrow icon inside the last anchor, which needs an iv_tip ImageView; it is
        // skipped before showAsDropDown has run and for the CardPack_OrderShopCitySelect host.
        if (anchorView != null && !context.getClass().getSimpleName().contains("CardPack_OrderShopCitySelect")) {
            ((ImageView) anchorView.findViewById(R.id.iv_tip)).setBackgroundResource(R.drawable.icon_les_drop_down_nomarl);
        }
    }

    @Override
    public void showAsDropDown(View anchor) {
        anchorView = anchor;
        containerLayout.setVisibility(View.VISIBLE);
        // Shown half a dip below the anchor; notifying afterwards redraws the rows so the region
        // set by setSelectedRegion shows as selected.
        super.showAsDropDown(anchor, 0, ScreenUtil.dip2px(0.5f));
        if (cityAdapter != null) {
            cityAdapter.notifyDataSetChanged();
        }
    }
}
