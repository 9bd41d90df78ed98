/*
 * Drop-down popup for choosing the shop list's sort order from three options. A tap writes the
 * option's label into the shared label view and passes its code to the adapter. It then hides the
 * backdrop, closes the popup and makes the adapter clear and reload. The backdrop is shown on
 * drop-down and hidden on any way the popup closes.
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
 * 排序模式Popup
 */
public class SortModePopup extends BasePopupWindow implements View.OnClickListener, PopupWindow.OnDismissListener {

    private Context context;

    private TextView likeView;
    private TextView nearestView;
    private TextView topRatedView;
    private TextView labelView;
    /**
     * Receives the sort code through setPageSize, then the clear and reload calls.
     */
    private ShopListAdapter sortCallback;
    private RelativeLayout container;

    public SortModePopup(Context context, int width, int height,
                         TextView labelTextView, ShopListAdapter orderPopupWiondowCallback, RelativeLayout layout) {
        super(context, LayoutInflater.from(context).inflate(R.layout.pop_le_shop_list_mode, null), width, height);
        this.context = context;
        // Any way the popup closes, including an outside touch or the back key, runs onDismiss and
        // hides the container.
        this.setOnDismissListener(this);
        this.labelView = labelTextView;
        this.sortCallback = orderPopupWiondowCallback;
        this.container = layout;
    }

    @Override
    public void initViews() {
        likeView = (TextView) findView(R.id.tv_i_like);
        nearestView = (TextView) findView(R.id.tv_nearest);
        topRatedView = (TextView) findView(R.id.tv_top_rated);

        likeView.setOnClickListener(this);
        nearestView.setOnClickListener(this);
        topRatedView.setOnClickListener(this);
    }

    @Override
    public void onShowing() {

    }

    @Override
    public void onHidden() {
    }

    @Override
    public void onClick(View v) {

        // Ids not listed fall to default, change nothing and leave the popup open.
        switch (v.getId()) {
            case R.id.tv_nearest:
                labelView.setText("离我最近");
                sortCallback.setPageSize(1); // 离我最近
                hideAndNotify();
                break;

            case R.id.tv_top_rated:
                labelView.setText("评价最高");
                sortCallback.setPageSize(2); // 评价最高
                hideAndNotify();
                break;

            case R.id.tv_i_like:
                labelView.setText("我喜欢的");
                sortCallback.setPageSize(3); // 我喜欢的
                hideAndNotify();
                break;

            default:
                break;
        }
    }

    /**
     * Clearing before refreshing makes the reload start from an empty list.
     */
    private void hideAndNotify() {
        container.setVisibility(View.GONE);
        dismiss();
        sortCallback.clearData();
        sortCallback.refreshData();
    }

    @Override
    public void onDismiss() {
        container.setVisibility(View.GONE);
    }

    @Override
    public void showAsDropDown(View anchor) {
        // Backdrop shown first so it opens with the popup; onDismiss hides it again.
        container.setVisibility(View.VISIBLE);
        super.showAsDropDown(anchor);
    }

}
