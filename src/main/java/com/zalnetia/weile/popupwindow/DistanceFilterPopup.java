/*
 * Drop-down popup that lets the user pick a distance radius for the shop list. A tap on one option
 * writes its label into the shared label view and hands the distance value to the adapter. It then
 * hides the backdrop container, closes the popup and makes the adapter clear and reload. The
 * container is shown on drop-down and hidden on every way the popup closes, so popup and backdrop
 * appear and vanish together.
 */
package com.zalnetia.weile.popupwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.ShopListAdapter;

/**
 * 描述：距离筛选Popup
 */
public class DistanceFilterPopup extends BasePopupWindow implements View.OnClickListener, PopupWindow.OnDismissListener {

    private Context context;

    /**
     * Receives the chosen distance, then is told to clear and reload once a choice is made.
     */
    private ShopListAdapter filterCallback;
    private TextView allDistanceView;
    private TextView oneKmView;
    private TextView twoKmView;
    private TextView threeKmView;
    private TextView fiveKmView;
    private TextView tenKmView;
    private TextView fullCityView;
    /**
     * Label outside the popup that shows the current choice; each option overwrites its text.
     */
    private TextView selectedLabel;
    /**
     * Backdrop made visible in showAsDropDown and hidden whenever the popup closes.
     */
    private RelativeLayout container;

    public DistanceFilterPopup(Context context, int width, int height,
                               TextView serverLable, ShopListAdapter filterPopupWiondowCallback, RelativeLayout containView) {
        // The layout is inflated here and handed to the base class; initViews looks the option
        // views up in it by id.
        super(context, LayoutInflater.from(context).inflate(R.layout.pop_le_shop_list_distance, null), width, height);
        this.context = context;
        // Registers onDismiss so that closing by an outside touch or the back key still hides the
        // container.
        this.setOnDismissListener(this);
        this.selectedLabel = serverLable;
        this.filterCallback = filterPopupWiondowCallback;
        this.container = containView;
    }

    @Override
    public void initViews() {
        allDistanceView = (TextView) findView(R.id.tv_all);
        oneKmView       = (TextView) findView(R.id.tv_one_thousand_meters);
        twoKmView       = (TextView) findView(R.id.tv_two_thousand_meters);
        threeKmView     = (TextView) findView(R.id.tv_three_thousand_meters);
        fiveKmView      = (TextView) findView(R.id.tv_five_thousand_meters);
        tenKmView       = (TextView) findView(R.id.tv_ten_thousand_meters);
        fullCityView    = (TextView) findView(R.id.tv_full_city);

        allDistanceView.setOnClickListener(this);
        oneKmView.setOnClickListener(this);
        twoKmView.setOnClickListener(this);
        threeKmView.setOnClickListener(this);
        fiveKmView.setOnClickListener(this);
        tenKmView.setOnClickListener(this);
        fullCityView.setOnClickListener(this);
    }

    @Override
    public void onShowing() {

    }

    @Override
    public void onHidden() {
    }

    @Override
    public void onClick(View v) {

        // Option values are distances in metres, e.g. "2km" sends 2000; 0 and -1 stand for all and
        // full city. Ids not listed fall to default and change nothing, leaving the popup open.
        switch (v.getId()) {
            case R.id.tv_all:
                selectedLabel.setText("全部");
                filterCallback.setPageIndex(0); // 0 表示全部
                hideAndNotify();
                break;

            case R.id.tv_one_thousand_meters:
                selectedLabel.setText("1km");
                filterCallback.setPageIndex(1000);
                hideAndNotify();
                break;

            case R.id.tv_two_thousand_meters:
                selectedLabel.setText("2km");
                filterCallback.setPageIndex(2000);
                hideAndNotify();
                break;

            case R.id.tv_three_thousand_meters:
                selectedLabel.setText("3km");
                filterCallback.setPageIndex(3000);
                hideAndNotify();
                break;

            case R.id.tv_five_thousand_meters:
                selectedLabel.setText("5km");
                filterCallback.setPageIndex(5000);
                hideAndNotify();
                break;

            case R.id.tv_ten_thousand_meters:
                selectedLabel.setText("10km");
                filterCallback.setPageIndex(10000);
                hideAndNotify();
                break;

            case R.id.tv_full_city:
                selectedLabel.setText("全城");
                // -1 marks the whole city, kept apart from the 0 used for all distances.
                filterCallback.setPageIndex(-1);
                hideAndNotify();
                break;

            default:
                break;
        }

    }

    /**
     * Shared end step of every option. clearData runs before refreshData so the reload starts from
     * an empty list rather than adding to the old results.
     */
    private void hideAndNotify() {
        container.setVisibility(View.GONE);

        // dismiss also fires onDismiss, which hides the container again; the call above makes the
        // hide not depend on that listener.
        dismiss();
        filterCallback.clearData();
        filterCallback.refreshData();
    }

    @Override
    public void onDismiss() {
        container.setVisibility(View.GONE);
    }

    @Override
    public void showAsDropDown(View anchor) {
        // Made visible before the popup opens so backdrop and popup appear together; onDismiss
        // undoes this.
        container.setVisibility(View.VISIBLE);
        super.showAsDropDown(anchor);
    }

}
