/*
 * Filter panel for the shop search, with four check boxes for shop features, four distance choices
 * of which one is selected, and reset and submit buttons. The controls are filled from a
 * LeShopSearchEntity at construction. Submit writes them back into that same object, hands it to
 * whichever of four activity types the context is, and closes the panel. Reset clears the entity
 * and refills the controls from it, so the entity stays the single source of state. A backdrop
 * container and an arrow icon in the anchor follow the panel's visibility.
 */
package com.zalnetia.weile.popupwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.LeShopActivity;
import com.zalnetia.weile.activity.leshop.LeShopChainDetailActivity;
import com.zalnetia.weile.activity.leshop.LeShopHomeActivity;
import com.zalnetia.weile.activity.leshop.LeShopTabBaseActivity;
import com.zalnetia.weile.entity.leshop.LeShopSearchEntity;
import com.zalnetia.weile.utils.system.ScreenUtil;

/**
 * 描述：列表筛选Popup
 */
public class SearchFilterPopup extends BasePopupView implements View.OnClickListener, PopupWindow.OnDismissListener {

    /**
     * The boxes map to setHasSendServer, setHasCard, setHasSale and setHasMarketGame, in that
     * order.
     */
    private CheckBox serviceCheckBox;
    private CheckBox hasCardCheckBox;
    private CheckBox activityCheckBox;
    private CheckBox gameCheckBox;

    /**
     * Distance options for 0, 1000, 2000 and 3000; the views' selected state, not a field, records
     * which one is chosen.
     */
    private TextView distance0kmText;
    private TextView distance1kmText;
    private TextView distance2kmText;
    private TextView distance3kmText;

    private Button resetButton;
    private Button submitButton;

    private RelativeLayout container;
    private TextView distanceLabel;
    private Context context;

    /**
     * The caller's search object, changed in place; every read and write of it is skipped when it
     * is null.
     */
    private LeShopSearchEntity searchEntity;

    /**
     * Stored when the panel is shown so onDismiss can reset its arrow icon; stays null if the
     * panel was never shown.
     */
    private View anchorView;

    public SearchFilterPopup(Context context, LeShopSearchEntity searchEntity, int width, int height,
                             TextView serverLable, RelativeLayout containView) {
        super(context, LayoutInflater.from(context).inflate(R.layout.pop_le_shop_list_search, null), width, height);
        this.context = context;
        this.container = containView;
        this.distanceLabel = serverLable;
        this.searchEntity = searchEntity;

        // Reads the entity into the controls, so the view fields must already be found by the time
        // super returns.
        restoreFilters();

        submitButton.setOnClickListener(this);
        // Replaces the listener set in initView, so distance taps go to distanceClickListener and
        // never reach onClick.
        distance0kmText.setOnClickListener(distanceClickListener);
        distance1kmText.setOnClickListener(distanceClickListener);
        distance2kmText.setOnClickListener(distanceClickListener);
        distance3kmText.setOnClickListener(distanceClickListener);
    }

    /**
     * Finds every control and points all of them at onClick; the constructor later re-points the
     * distance options.
     */
    @Override
    public void initView() {
        serviceCheckBox = (CheckBox) findViewById(R.id.tb_service);
        hasCardCheckBox = (CheckBox) findViewById(R.id.tb_hascard);
        activityCheckBox = (CheckBox) findViewById(R.id.tb_activity);
        gameCheckBox = (CheckBox) findViewById(R.id.tb_game);

        distance0kmText = (TextView) findViewById(R.id.tv_distance_0km);
        distance1kmText = (TextView) findViewById(R.id.tv_distance_1km);
        distance2kmText = (TextView) findViewById(R.id.tv_distance_2km);
        distance3kmText = (TextView) findViewById(R.id.tv_distance_3km);

        resetButton = (Button) findViewById(R.id.tb_reset);
        submitButton = (Button) findViewById(R.id.tb_submit);

        serviceCheckBox.setOnClickListener(this);
        hasCardCheckBox.setOnClickListener(this);
        activityCheckBox.setOnClickListener(this);
        gameCheckBox.setOnClickListener(this);

        distance0kmText.setOnClickListener(this);
        distance1kmText.setOnClickListener(this);
        distance2kmText.setOnClickListener(this);
        distance3kmText.setOnClickListener(this);

        resetButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {

    }

    @Override
    public void showWithOffset(View anchorView, int offset) {
        this.anchorView = anchorView;
        container.setVisibility(View.VISIBLE);
        super.showWithOffset(anchorView, offset);
    }

    public void showAnchored(View anchorView) {
        this.anchorView = anchorView;
        container.setVisibility(View.VISIBLE);
        // Places the panel half a dp below the anchor, converted to pixels, with no horizontal
        // shift.
        int yOffset = ScreenUtil.dip2px(0.5f);
        super.show(anchorView, 0, yOffset);
    }

    // 点击距离选项的事件
    private View.OnClickListener distanceClickListener = new View.OnClickListener() {
        // Keeps exactly one distance option selected: the tapped one is selected and the other
        // three are cleared. Only the views change here; the entity is updated on submit.
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_distance_0km:
                    distance0kmText.setSelected(true);
                    distance1kmText.setSelected(false);
                    distance2kmText.setSelected(false);
                    distance3kmText.setSelected(false);
                    break;
                case R.id.tv_distance_1km:
                    distance0kmText.setSelected(false);
                    distance1kmText.setSelected(true);
                    distance2kmText.setSelected(false);
                    distance3kmText.setSelected(false);
                    break;
                case R.id.tv_distance_2km:
                    distance0kmText.setSelected(false);
                    distance1kmText.setSelected(false);
                    distance2kmText.setSelected(true);
                    distance3kmText.setSelected(false);
                    break;
                case R.id.tv_distance_3km:
                    distance0kmText.setSelected(false);
                    distance1kmText.setSelected(false);
                    distance2kmText.setSelected(false);
                    distance3kmText.setSelected(true);
                    break;
            }
        }
    };

    /**
     * Copies the controls into the entity. The checks try 0 first, and if no option is selected
     * the value stays 0; e.g. with the 2 km option selected it stores 2000.
     */
    private void collectFilters() {
        if (searchEntity != null) {
            searchEntity.setHasSendServer(serviceCheckBox.isChecked());
            searchEntity.setHasCard(hasCardCheckBox.isChecked());
            searchEntity.setHasSale(activityCheckBox.isChecked());
            searchEntity.setHasMarketGame(gameCheckBox.isChecked());

            int distance = 0;
            if (distance0kmText.isSelected()) {
                distance = 0;
            } else if (distance1kmText.isSelected()) {
                distance = 1000;
            } else if (distance2kmText.isSelected()) {
                distance = 2000;
            } else if (distance3kmText.isSelected()) {
                distance = 3000;
            }
            searchEntity.setDistanceType(distance);
        }
    }

    /**
     * Reverse of collectFilters. A null flag in the entity unchecks its box, so null and false
     * look the same in the panel.
     */
    private void restoreFilters() {
        if (searchEntity != null) {
            Boolean hasService = searchEntity.isHasSendServer();
            Boolean hasCard = searchEntity.isHasCard();
            Boolean hasActivity = searchEntity.isHasSale();
            Boolean hasGame = searchEntity.isHasMarketGame();

            if (hasService != null) {
                serviceCheckBox.setChecked(searchEntity.isHasSendServer());
            } else {
                serviceCheckBox.setChecked(false);
            }
            if (hasCard != null) {
                hasCardCheckBox.setChecked(searchEntity.isHasCard());
            } else {
                hasCardCheckBox.setChecked(false);
            }
            if (hasActivity != null) {
                activityCheckBox.setChecked(searchEntity.isHasSale());
            } else {
                activityCheckBox.setChecked(false);
            }
            if (hasGame != null) {
                gameCheckBox.setChecked(searchEntity.isHasMarketGame());
            } else {
                gameCheckBox.setChecked(false);
            }

            // A distance other than 0, 1000, 2000 or 3000 matches no case and leaves the current
            // selection as it was.
            int distance = searchEntity.getDistanceType();
            switch (distance) {
                case 0:
                    distance0kmText.setSelected(true);
                    distance1kmText.setSelected(false);
                    distance2kmText.setSelected(false);
                    distance3kmText.setSelected(false);
                    break;
                case 1000:
                    distance0kmText.setSelected(false);
                    distance1kmText.setSelected(true);
                    distance2kmText.setSelected(false);
                    distance3kmText.setSelected(false);
                    break;
                case 2000:
                    distance0kmText.setSelected(false);
                    distance1kmText.setSelected(false);
                    distance2kmText.setSelected(true);
                    distance3kmText.setSelected(false);
                    break;
                case 3000:
                    distance0kmText.setSelected(false);
                    distance1kmText.setSelected(false);
                    distance2kmText.setSelected(false);
                    distance3kmText.setSelected(true);
                    break;
            }
        }
    }

    /**
     * Puts the entity back to no feature flags (null) and distance 0; the controls are not touched
     * here.
     */
    private void resetFilters() {
        if (searchEntity != null) {
            searchEntity.setHasSendServer(null);
            searchEntity.setHasCard(null);
            searchEntity.setHasSale(null);
            searchEntity.setHasMarketGame(null);
            searchEntity.setDistanceType(0);
        }
    }

    /**
     * Hides the backdrop directly instead of relying only on onDismiss.
     */
    private void dismissPanel() {
        container.setVisibility(View.GONE);
        dismiss();
    }

    @Override
    public void onClick(View view) {
        // Only submit and reset act here; check box taps just toggle themselves and distance taps
        // go to distanceClickListener.
        switch (view.getId()) {
            case R.id.tb_submit:
                collectFilters();
                // The first matching activity type receives the entity. A context of none of these
                // types receives nothing, but the panel still closes.
                if (context instanceof LeShopActivity) {
                    LeShopActivity stlDrawerActivity = (LeShopActivity) context;
                    stlDrawerActivity.refreshWithSearch(searchEntity);
                } else if (context instanceof LeShopHomeActivity) {
                    LeShopHomeActivity leShopHomeActivity = (LeShopHomeActivity) context;
                    leShopHomeActivity.refreshWithSearch(searchEntity);
                } else if (context instanceof LeShopTabBaseActivity) {
                    LeShopTabBaseActivity tabBaseActivity = (LeShopTabBaseActivity) context;
                    tabBaseActivity.applySearch(searchEntity);
                } else if (context instanceof LeShopChainDetailActivity){
                    LeShopChainDetailActivity leShopChainDetailActivity = (LeShopChainDetailActivity) context;
                    leShopChainDetailActivity.onSearchChanged(searchEntity);
                }

                dismissPanel();
                break;

            case R.id.tb_reset:
                resetFilters();
                // With a non-null entity, this refills the controls from the just-cleared values:
                // all boxes unchecked and 0 km selected. The panel stays open and nothing is
                // submitted.
                restoreFilters();
                break;

        }
    }

    @Override
    public void onDismiss() {
        // Hides the backdrop and sets the anchor's iv_tip image back to the normal drop-down icon;
        // the anchor must contain an ImageView with that id.
        container.setVisibility(View.GONE);

        if (anchorView != null) {
            ImageView imageView = (ImageView) anchorView.findViewById(R.id.iv_tip);
            imageView.setBackgroundResource(R.drawable.icon_les_drop_down_nomarl);
        }
    }

}
