/*
 * Shows a three-row menu for a shop detail screen. Tapping the first row logs a stats event and
 * opens the message page. The second logs an event, opens the main tab page and finishes the
 * current screen. The third shares the shop detail. Every tap then closes the window, and
 * setShopDetail replaces the entity that the share uses.
 */
package com.zalnetia.weile.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.leshop.ShopDetailMoreAdapter;
import com.zalnetia.weile.entity.LeShopDetailEntity;
import com.zalnetia.weile.stats.EventName;
import com.zalnetia.weile.stats.StatsManager;
import com.zalnetia.weile.utils.OneKeyShareUtil;
import com.zalnetia.weile.utils.PageTool;

/**
 * 更多弹出菜单
 *  options = {消息,首页,分享}
 */
public class ShopMoreMenuPopupWindow extends BasePopupWindow implements
		PopupWindow.OnDismissListener {

    private ShopDetailMoreAdapter moreAdapter;
    private ListView moreListView;
    private Context context;
    private Activity activity;
    /**
     * Read only when the share row is tapped, so a later setShopDetail call changes what gets
     * shared.
     */
    LeShopDetailEntity shopDetail;

    public ShopMoreMenuPopupWindow(Context context, final Activity activity, int width, int height,
                                   LeShopDetailEntity shopDetailView) {
        super(context,
                LayoutInflater.from(context).inflate(
                        R.layout.pop_le_shop_detail_more, null), width, height);
        this.context = context;
        this.activity = activity;
        this.shopDetail = shopDetailView;
        this.setOnDismissListener((OnDismissListener) this);

        // 更多菜单选项列表设置
        moreAdapter = new ShopDetailMoreAdapter(context);
        moreListView = (ListView) findView(R.id.lv_more);
        moreListView.setAdapter(moreAdapter);
        moreListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
            {
                // Positions are fixed here, so they must match the row order ShopDetailMoreAdapter
                // presents.
                switch (position)
                {
                    // 消息
                    case 0:
                        StatsManager.setEvent(EventName.LeshopDetail_GoMessageBox);
                        ShopMoreMenuPopupWindow.this.gotoMessage();
                        break;
                    // 主页
                    case 1:
                        StatsManager.setEvent(EventName.LeshopDetail_GoHome);
                        // The context is then cast to Activity and finished; a context that is not
                        // an Activity would throw ClassCastException.
                        ShopMoreMenuPopupWindow.this.gotoHome();
                        ((Activity) ShopMoreMenuPopupWindow.this.context).finish();
                        break;
                    // 分享
                    case 2:
                        // Sharing logs no stats event, unlike the other two rows.
                        ShopMoreMenuPopupWindow.this.shareShop();
                        break;
                    default:
                        break;
                }
                // Runs for every position, including ones outside 0 to 2.
                ShopMoreMenuPopupWindow.this.dismiss();
            }
        });
    }

    private void shareShop()
    {
        // Uses whatever entity is current at tap time, passing both the context and the activity
        // to the share helper.
        OneKeyShareUtil.oneKeyShareLeShopInfo(shopDetail, context, activity, false, null);
    }

    private void gotoHome()
    {
        PageTool.gotoMainTabPage(context, "tab_main");
    }

    private void gotoMessage()
    {
        PageTool.gotoMessagePage(context);
    }

    @Override
    public void initViews()
    {
    }

    public void setShopDetail(LeShopDetailEntity shopDetailView)
    {
        shopDetail = shopDetailView;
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
    }

	@Override
	public void showAsDropDown(View anchor)
	{
		// Opens directly below the anchor with no offset and, unlike the list pop-ups, touches no
		// overlay container.
		super.showAsDropDown(anchor);
	}
}
