/*
 * Lists the regions of the city stored under the preference UserLastSelectCityId (default "53")
 * and passes the tapped region to whichever host screen opened it. The constructor loads the
 * regions through ActivityTracker, marks and labels the first one, and installs the click handler.
 * showDropDown reveals the caller's container and records the anchor; onDismiss hides the
 * container and restores the anchor's arrow icon. A tap records the index, updates the adapter's
 * selected region and sends city and region ids according to the host's type. It then closes
 * through hidePopup.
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
import com.zalnetia.weile.activity.leshop.LeShopChainDetailActivity;
import com.zalnetia.weile.activity.leshop.LeShopHomeActivity;
import com.zalnetia.weile.activity.leshop.LeShopTabBaseActivity;
import com.zalnetia.weile.adapter.leshop.CitySelectAdapter;
import com.zalnetia.weile.db.ActivityTracker;
import com.zalnetia.weile.entity.CityEntity;
import com.zalnetia.weile.utils.CommonStringUtils;
import com.zalnetia.weile.utils.system.ScreenUtil;
import com.zalnetia.weile.utils.system.SharePrefs;

import java.util.List;

public class CityPopupView extends BasePopupView implements
        PopupWindow.OnDismissListener
{
    private TextView selectedCityText;
    private ListView cityListView;
    private CitySelectAdapter cityAdapter;
    private Context context;
    private RelativeLayout containerLayout;
    private View anchorView;
    private int selectedIndex = 0;
    private ActivityTracker cityDataLoader;

    public CityPopupView(Context context, int width, int height,
                         TextView selectedTextView, RelativeLayout containerLayout)
    {
        super(
                context,
                LayoutInflater.from(context).inflate(
                        R.layout.pop_le_shop_list_area, null), width, height);
        this.context = context;
        this.containerLayout = containerLayout;
        selectedCityText = selectedTextView;

        // 城市列表设置
        cityDataLoader = new ActivityTracker(context.getApplicationContext());

        // Requires a non-empty result, because get(0) on an empty list throws
        // IndexOutOfBoundsException. The first region is marked selected before any tap.
        List<CityEntity> cityList = getCurrentCitys();
        cityAdapter = new CitySelectAdapter(context, cityList);
        cityAdapter.setSelectedRegion(cityList.get(0).getRegion_name());

        cityListView = (ListView) findViewById(R.id.lv_area);
        cityListView.setAdapter(cityAdapter);
        cityListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                                            int position, long arg3)
                    {
                        if (cityAdapter != null)
                        {
                            CityEntity city = (CityEntity) cityAdapter
                                    .getItem(position);
                            selectedIndex = position;
                            if (city != null)
                            {
                                cityAdapter.setSelectedRegion(city
                                        .getRegion_name());

                                String regionId = null;
                                // Position 0 sends a null region id to the instanceof hosts, while
                                // every later row sends its own id. For example, a row at position
                                // 2 with region id 7 sends "7".
                                if (position > 0)
                                {
                                    regionId = String.valueOf(city.getRegion_id());
                                }

                                // Re-read from preferences on each tap, so it reflects any change
                                // to the stored city made after construction.
                                String cityId = SharePrefs.get(context, "UserLastSelectCityId", "53");
                                // 查看当前是哪个页面在调用，同时设置对应的值
                                if (context.getClass().getSimpleName()
                                        .contains("CardPack_OrderShopCitySelect"))
                                {
                                    ((CardPack_OrderShopCitySelect) context)
                                            .filterStores(cityId,
                                                    String.valueOf(city.getRegion_id()));
                                }
                                else
                                {
                                    // Types are checked in order and the first match wins, so a
                                    // host extending several of these classes gets only one call.
                                    // A host of any other type gets only the label update.
                                    if (context instanceof LeShopActivity)
                                    {
                                        ((LeShopActivity) context)
                                                .setCityAndRegion(cityId, regionId);
                                    }
                                    else if (context instanceof DeliveryShopListActivity)
                                    {
                                        ((DeliveryShopListActivity) context)
                                                .setCityAndRegion(cityId, regionId);
                                    }else if (context instanceof LeShopHomeActivity) {
                                        ((LeShopHomeActivity) context).filterByCityAndRegion(cityId, regionId);
                                    }else if(context instanceof LeShopTabBaseActivity){
                                        ((LeShopTabBaseActivity)context).loadShopsByCity(cityId,regionId);
                                    }else if(context instanceof LeShopChainDetailActivity){
                                        ((LeShopChainDetailActivity)context).onAreaSelected(cityId, regionId);
                                    }
                                    selectedCityText.setText(city
                                            .getRegion_name());
                                }
                            }
                            // Runs after every tap, even when the item is null.
                            hidePopup();
                        }
                    }
                });
        // selectedIndex is still 0 here, so the label shows the first region's name. If that name
        // is blank, the caller's label keeps its current text.
        CityEntity city = (CityEntity) cityAdapter.getItem(selectedIndex);
        if (city != null)
        {
            String name = city.getRegion_name();
            if (!CommonStringUtils.isBlank(name))
            {
                selectedCityText.setText(name);
            }
        }
    }

    /**
     * Hides the overlay first. onDismiss hides it again, so closings by an outside touch also
     * clear it.
     */
    private void hidePopup()
    {
        containerLayout.setVisibility(View.GONE);
        dismiss();
    }

    private List<CityEntity> getCurrentCitys()
    {
        String cityId = SharePrefs.get(context, "UserLastSelectCityId", "53");
        return cityDataLoader.queryRegionsByCity(cityId);
    }

    @Override
    public void initView()
    {
    }

    @Override
    public void initData()
    {
    }

    @Override
    public void initListener()
    {
    }

    @Override
    public void onDismiss()
    {
        containerLayout.setVisibility(View.GONE);
        // Same exemption as in the click handler: the CardPack_OrderShopCitySelect host keeps its
        // anchor icon. Every other host gets iv_tip reset once an anchor has been recorded.
        if ((anchorView != null)
                && !context.getClass().getSimpleName()
                .contains("CardPack_OrderShopCitySelect"))
        {
            ImageView tipImg = (ImageView) anchorView.findViewById(R.id.iv_tip);
            tipImg.setBackgroundResource(R.drawable.icon_les_drop_down_nomarl);
        }
    }

    public void showDropDown(View anchor)
    {
        // Recorded before showing so that onDismiss can find the anchor's iv_tip. The window opens
        // 0.5 dp below the anchor, and the adapter redraws to mark the current region.
        anchorView = anchor;
        containerLayout.setVisibility(View.VISIBLE);
        super.show(anchor, 0, ScreenUtil.dip2px(0.5f));
        if (cityAdapter != null)
        {
            cityAdapter.notifyDataSetChanged();
        }
    }
}
