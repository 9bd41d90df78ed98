/*
 * Shows a drop-down list of MarketingCity entries and reports the tapped city back to the hosting
 * screen. The constructor fills the list, sets the "all cities" header and sets the caller's label
 * from the first entry. showAsDropDown reveals the caller's overlay container and remembers the
 * anchor. onDismiss hides that container and resets the anchor's arrow icon. A tap updates the
 * adapter highlight and the label, forwards the home-city value to a TaskList host, then closes
 * through dismissPopup.
 */
package com.zalnetia.weile.popupwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.CityAdapter;
import com.zalnetia.weile.activity.allpeoplemarketing.TaskList;
import com.zalnetia.weile.entity.allpeoplemarketing.MarketingCity;
import com.zalnetia.weile.utils.system.ScreenUtil;
import com.zalnetia.weile.utils.system.SharePrefs;

import java.util.List;

/**
 * 地区选择PopupWindow
 */
public class AreaPopupWindow2 extends BasePopupWindow implements PopupWindow.OnDismissListener
{
    /**
     * Kept so the click handler can cast it to the host and onDismiss can test the host's class
     * name.
     */
    private Context context;
    private TextView selectedCityText;
    private ListView areaListView;
    private CityAdapter cityAdapter;
    private RelativeLayout areaContainer;
    private TextView allCityCountText;
    private LinearLayout allCityLayout;
    /**
     * Null until showAsDropDown runs; while it is null, onDismiss skips the icon reset.
     */
    private View anchorView;

    public AreaPopupWindow2(Context context, int width, int height,
                            TextView selectedCityText, RelativeLayout areaContainer,
                            List<MarketingCity> cityList)
    {
        super(context, LayoutInflater.from(context).inflate(R.layout.pop_le_shop_list_area,
                null), width, height);
        this.context = context;
        this.setOnDismissListener(this);
        this.areaContainer = areaContainer;
        this.selectedCityText = selectedCityText;

        // 城市列表设置
        cityAdapter = new CityAdapter(context, cityList);
        allCityCountText = (TextView) findView(R.id.tv_allcity);
        allCityLayout = (LinearLayout) findView(R.id.ll_allcity);

        // The header relies on the first entry carrying the overall count. If the first city
        // reports getTotalNum 120, the header shows 全部城市(120) and that city's name becomes the
        // initial label. An empty list hides the header and leaves the label as the caller set it.
        if (cityList.size() != 0)
        {
            allCityCountText.setText("全部城市("
                    + cityList.get(0).getTotalNum() + ")");
            allCityLayout.setVisibility(View.VISIBLE);
            this.selectedCityText.setText(cityList.get(0).getCityName());
        }
        else
        {
            allCityLayout.setVisibility(View.GONE);
        }

        areaListView = (ListView) findView(R.id.lv_area);
        areaListView.setAdapter(cityAdapter);
        areaListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                                            int position, long arg3)
                    {
                        if (cityAdapter != null)
                        {
                            MarketingCity city = (MarketingCity) cityAdapter
                                    .getItem(position);
                            if (city != null)
                            {
                                cityAdapter.setSelectedCityName(city.getCityName());

                                // Stays null unless the position is non-negative; the home-city
                                // value is passed on as a string, so 53 becomes "53".
                                String cityId = null;
                                if (position >= 0)
                                {
                                    cityId = String.valueOf(city.getHomeCity());
                                }

                                SharePrefs.get(context, "UserLastSelectCityId", "53");
                                selectedCityText.setText(city.getCityName());

                                // Hosts of any other type get only the label update and the
                                // dismissal.
                                if (context instanceof TaskList)
                                {
                                    ((TaskList) context)
                                            .setCityName(cityId);
                                }
                            }
                            // Runs even when the item is null, so every tap closes the window.
                            dismissPopup();
                        }
                    }
                });
    }

    /**
     * Hides the overlay before dismissing. onDismiss hides it again, which covers closings that
     * bypass this method, such as a touch outside.
     */
    private void dismissPopup()
    {
        areaContainer.setVisibility(View.GONE);
        dismiss();
    }

    @Override
    public void initViews()
    {
    }

    @Override
    public void initData()
    {
    }

    @Override
    public void initListeners()
    {
    }

    @Override
    public void onDismiss()
    {
        areaContainer.setVisibility(View.GONE);
        // The arrow icon is reset only when an anchor was recorded and the host's simple class
        // name does not contain CardPack_OrderShopCitySelect. The anchor must contain a view with
        // id iv_tip.
        if ((anchorView != null)
                && !context.getClass().getSimpleName()
                .contains("CardPack_OrderShopCitySelect"))
        {
            ImageView tipImg = (ImageView) anchorView.findViewById(R.id.iv_tip);
            tipImg.setBackgroundResource(R.drawable.icon_les_drop_down_nomarl);
        }
    }

    @Override
    public void showAsDropDown(View anchor)
    {
        // Stored before showing so that onDismiss can reach the anchor's icon. The window sits 0.5
        // dp below the anchor, and the adapter redraws so the latest selected name is marked.
        anchorView = anchor;
        areaContainer.setVisibility(View.VISIBLE);
        super.showAsDropDown(anchor, 0, ScreenUtil.dip2px(0.5f));
        if (cityAdapter != null)
        {
            cityAdapter.notifyDataSetChanged();
        }
    }
}
