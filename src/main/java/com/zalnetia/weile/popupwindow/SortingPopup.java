/*
 * Sort menu for the specialty screen, offering combined ranking, sales, price low, price high,
 * rating and newest. Each tap sets the label text, updates the sort type and, for the two price
 * options, the price direction. It then hides the backdrop, closes the popup and pushes both
 * values to the SpecialtyActivity that the context must be. The two fields keep their values
 * between taps, so the price direction sent with a non-price sort is whatever the last price
 * choice left.
 */
package com.zalnetia.weile.popupwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.SpecialtyActivity;
import com.zalnetia.weile.utils.system.ScreenUtil;

/**
 * 描述：排序Popup
 */
public class SortingPopup extends BasePopupView implements View.OnClickListener, PopupWindow.OnDismissListener {

    /**
     * Starts at 0 and changes only on the two price options.
     */
    private int priceSort; // 价格低到高1或高到低2排序
    private int sortType; // 销量最高1 价格2 好评优先3 最新发布4 综合排名5
    private TextView synthesizeView;
    private TextView salesVolumeView;
    private TextView priceLowView;
    private TextView priceHighView;
    private TextView likeView;
    private TextView latestView;
    private Context context;
    private TextView labelView;
    private RelativeLayout container;

    /**
     * The context is cast to SpecialtyActivity on every option tap, so any other context type
     * throws ClassCastException there.
     */
    public SortingPopup(Context context, int width, int height,TextView serverLable, RelativeLayout containView) {
        super(context, LayoutInflater.from(context).inflate(R.layout.pop_le_shoplist_sorting, null), width, height);
        this.context = context; this.labelView=serverLable; this.container = containView;
    }

    @Override
    public void initView() {
        synthesizeView  = (TextView) findViewById(R.id.tv_sales_synthesize);
        salesVolumeView = (TextView) findViewById(R.id.tv_sales_volume);
        priceLowView    = (TextView) findViewById(R.id.tv_price_l);
        priceHighView   = (TextView) findViewById(R.id.tv_price_h);
        likeView        = (TextView) findViewById(R.id.tv_like);
        latestView      = (TextView) findViewById(R.id.tv_latest_release);

        salesVolumeView.setOnClickListener(this);
        priceLowView.setOnClickListener(this);
        priceHighView.setOnClickListener(this);
        likeView.setOnClickListener(this);
        latestView.setOnClickListener(this);
        synthesizeView.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {

    }

    public void showAnchored(View anchorView) {
        // The backdrop is shown before the menu, which opens half a dp under the anchor with no
        // horizontal shift.
        container.setVisibility(View.VISIBLE);
        int yOffset = ScreenUtil.dip2px(0.5f);
        super.show(anchorView, 0, yOffset);
    }



    @Override
    public void onClick(View view) {
        // Worked case: tapping price high gives sortType 2 and priceSort 2; a later tap on sales
        // sends sortType 1 with priceSort still 2.
        switch (view.getId()) {
            case R.id.tv_sales_synthesize:
                labelView.setText("综合排名");
                sortType = 5;
                // Each case hides the backdrop itself before dismissCompat.
                container.setVisibility(View.GONE);
                dismissCompat();
                ((SpecialtyActivity)context).setSortType(sortType);
                ((SpecialtyActivity)context).setSortMode(priceSort);
                break;

            case R.id.tv_sales_volume:
                labelView.setText("销量最高");
                sortType = 1;
                container.setVisibility(View.GONE);
                dismissCompat();
                ((SpecialtyActivity)context).setSortType(sortType);    ((SpecialtyActivity)context).setSortMode(priceSort);
                break;

            case R.id.tv_price_l:
                labelView.setText("价格最低");
                priceSort = 1;
                sortType = 2;
                container.setVisibility(View.GONE);
                dismissCompat();
                ((SpecialtyActivity)context).setSortType(sortType);
                ((SpecialtyActivity)context).setSortMode(priceSort);
                break;

            case R.id.tv_price_h:
                labelView.setText("价格最高");
                priceSort = 2;
                // Both price options share sort type 2; only priceSort tells them apart.
                sortType = 2;
                container.setVisibility(View.GONE);
                dismissCompat();
                ((SpecialtyActivity)context).setSortType(sortType);
                ((SpecialtyActivity)context).setSortMode(priceSort);
                break;

            case R.id.tv_like:
                sortType = 3;
                labelView.setText("好评优先");
                container.setVisibility(View.GONE);
                dismissCompat();
                ((SpecialtyActivity)context).setSortType(sortType);
                ((SpecialtyActivity)context).setSortMode(priceSort);
                break;

            case R.id.tv_latest_release:
                sortType = 4;
                labelView.setText("最新发布");
                container.setVisibility(View.GONE);
                dismissCompat();
                ((SpecialtyActivity)context).setSortType(sortType);
                ((SpecialtyActivity)context).setSortMode(priceSort);
                break;
        }
    }

    @Override
    public void onDismiss() {
        // Hides the backdrop whenever this dismiss callback runs.
        container.setVisibility(View.GONE);
    }


}
