/*
 * Shows the detail card of one shop menu item and lets the user change its cart count and its
 * collected state. The item, host context and shop id come from the three-argument constructor.
 * Views are bound once, from onCreateView or when the fragment becomes visible, and only if an
 * item was given. A count change updates the item, passes it to the host LeShopMenuItemDetail
 * activity and broadcasts the change. A collect toggle calls LeShopMenuUrlUtils and gets its
 * result through likeHandler, which also re-enables the like button.
 */
package com.zalnetia.weile.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.LeShopMenuItemDetail;
import com.zalnetia.weile.entity.LeShopItemEntity;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.utils.LeShopMenuUrlUtils;
import com.zalnetia.weile.utils.LoginUtil;
import com.zalnetia.weile.utils.system.ScreenUtil;
import com.zalnetia.weile.view.LoginCustomDialog;
import com.zalnetia.weile.view.MyListViewButton;

/**
 * 自定义fragment
 */

@SuppressLint("ValidFragment")
public class LeShopMenuItemFragment extends Fragment implements View.OnClickListener {
    /**
     * Host passed to the constructor. changeCount casts it to LeShopMenuItemDetail and the close
     * button casts it to Activity; it also serves the toasts, the login dialog and the broadcasts.
     */
    private Context context;
    private LeShopItemEntity item;
    private MyListViewButton addButton, minusButton;
    private TextView buyNumText;
    ImageButton closeButton;
    ImageView likeButton;
    private String shopId;
    private View rootView;
    /**
     * True from onCreateView until the views are bound, so binding and listener setup run once per
     * inflated view.
     */
    private boolean pendingInit;
    private LoginCustomDialog loginDialog;

    /**
     * Leaves context, item and shopId null, in which case setupIfPending never binds the views.
     */
    public LeShopMenuItemFragment() {

    }

    @SuppressLint("ValidFragment")
    public LeShopMenuItemFragment(Context context, LeShopItemEntity item, String shopId) {
        this.context = context;
        this.item = item;
        this.shopId = shopId;
    }

    /**
     * With a null item it returns without clearing pendingInit, so a later visibility change tries
     * again.
     */
    private void setupIfPending() {
        if (!pendingInit || item == null) return;
        pendingInit = false;
        bindViews();
        bindClickListeners();
    }

    private void bindViews() {
        closeButton = (ImageButton) rootView.findViewById(R.id.ib_close);
        TextView menuName = (TextView) rootView.findViewById(R.id.tv_menu_name);
        TextView price = (TextView) rootView.findViewById(R.id.tv_unit_price);
        TextView sales = (TextView) rootView.findViewById(R.id.tv_month_sales);
        TextView detail = (TextView) rootView.findViewById(R.id.tv_good_detail);
        TextView unit = (TextView) rootView.findViewById(R.id.tv_unit);
        LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.ll_layout);
        minusButton = (MyListViewButton) rootView.findViewById(R.id.iv_min);
        addButton = (MyListViewButton) rootView.findViewById(R.id.iv_add);
        buyNumText = (TextView) rootView.findViewById(R.id.tv_buy_nums);

        ImageView menuImage = (ImageView) rootView.findViewById(R.id.item_img);
        ViewGroup.LayoutParams params = menuImage.getLayoutParams();
        ViewGroup.LayoutParams fl_params = layout.getLayoutParams();
        Log.d("TAG", "layout height0: " + fl_params.height);
        Log.d("TAG", "layout width0: " + fl_params.width);
        Log.d("TAG", "layout height: " + params.height);
        Log.d("TAG", "layout width: " + params.width);
        // Image height is 95% of the screen width, truncated to int, minus 40 converted by
        // ScreenUtil.dip2px. On a 1080-pixel-wide screen the first term is 1026.
        params.height = (int) (getResources().getDisplayMetrics().widthPixels * .95)
                - ScreenUtil.dip2px(40.0F);
        menuImage.setLayoutParams(params);
        likeButton = (ImageView) rootView.findViewById(R.id.iv_menu_like);

        // "1" shows the red icon; any other value shows the gray one.
        if (item.getIsCollect().equals("1")) {
            likeButton.setImageResource(R.drawable.icon_les_like_red_big);
        } else {
            likeButton.setImageResource(R.drawable.icon_les_like_gray_big);
        }
        ImageLoaderHelper.displayImageWithPlaceholder(item.getImage(), menuImage, R.drawable.pic_delivery_default_gray);

        menuName.setText(item.getName());
        price.setText("¥" + item.getPrice());
        unit.setText("/" + item.getUnit());
        sales.setText("月销量" + item.getSales() + item.getUnit());
        detail.setText(item.getDescript());
        detail.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Syncs the count text and minus button with the item's current cart_nums.
        refreshCartCount();
    }

    /**
     * count is +1 from the add button or -1 from minus. Both buttons are disabled for 200 ms to
     * absorb rapid taps; the Runnable posted on likeHandler bypasses handleMessage. The change is
     * then written to the item, handed to the host activity and broadcast with the goods id under
     * "orderId" and updateType 1.
     */
    private void changeCount(int count) {
        addButton.setClickable(false);
        minusButton.setClickable(false);
        likeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                addButton.setClickable(true);
                minusButton.setClickable(true);
            }
        }, 200);
        // For example, cart_nums 1 with minus gives 0, after which refreshCartCount hides the
        // count and makes minus invisible.
        item.cart_nums = item.cart_nums + count;
        ((LeShopMenuItemDetail) context).updateItem(item);
        Intent broad = new Intent("com.zalnetia.weile.Update_Menu_Cart");
        broad.putExtra("orderId", item.getGoodsId());
        broad.putExtra("updateType", 1);
        context.sendBroadcast(broad);
        refreshCartCount();
    }

    private void bindClickListeners() {
        closeButton.setOnClickListener(this);
        likeButton.setOnClickListener(this);
        minusButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
    }

    private void refreshCartCount() {
        // A nonzero count shows the number. At zero the text is hidden and minus becomes invisible
        // but keeps its space.
        if (this.item.cart_nums != 0) {
            buyNumText.setVisibility(View.VISIBLE);
            minusButton.setVisibility(View.VISIBLE);
            buyNumText.setText("" + this.item.cart_nums);
        } else {
            buyNumText.setVisibility(View.GONE);
            buyNumText.setText("0");
            minusButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Any message re-enables the like button that onClick disabled. what 1 is handled as success:
     * isCollect flips from its prior value, with the matching icon and toast. what 2 is handled as
     * failure, with the toast chosen by the unchanged state.
     */
    private Handler likeHandler = new Handler() {
        public void handleMessage(Message msg) {
            likeButton.setClickable(true);
            switch (msg.what) {
                case 1:
                    if ("1".equals(item.getIsCollect())) {
                        Toast.makeText(context, "取消收藏成功", Toast.LENGTH_SHORT).show();
                        item.setIsCollect("0");
                        likeButton.setImageResource(R.drawable.icon_les_like_gray_big);
                    } else {
                        Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT).show();
                        item.setIsCollect("1");
                        likeButton.setImageResource(R.drawable.icon_les_like_red_big);
                    }
                    break;
                case 2:
                    if ("1".equals(item.getIsCollect())) {
                        Toast.makeText(context, "取消收藏失败", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "收藏失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * One dialog is kept per fragment: it is created on the first call and shown again later if
     * hidden. The switch type is set after show when reused and before show when created. Both
     * result callbacks are empty, so a login does not resume the like action.
     */
    public void showLoginDialog(int login_flag) {
        if (loginDialog != null) {
            if (!loginDialog.isShowing()) {
                loginDialog.show();
            }
            loginDialog.setSwitchType(login_flag);
        } else {
            loginDialog = new LoginCustomDialog(context);
            loginDialog.setSwitchType(login_flag);
            loginDialog.setListener(new LoginCustomDialog.onLoginResultListener() {
                @Override
                public void loginSucess() {
                }

                @Override
                public void loginFail() {
                }
            });
            loginDialog.show();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_close:
                ((Activity) context).finish();
                break;
            case R.id.iv_menu_like:
                // A user who is not logged in gets the login dialog with type 1, and no collect
                // request is sent.
                if (!LoginUtil.hasLogin()) {
                    showLoginDialog(1);
                    return;
                }
                // The button stays disabled until likeHandler receives a result message.
                likeButton.setClickable(false);

                // The current state picks the action: "del" when collected, "add" otherwise.
                if ("1".equals(item.getIsCollect())) {
                    LeShopMenuUrlUtils.collectMerchantMenuGoods(likeHandler, shopId, item.getGoodsId(), "del");
                } else {
                    LeShopMenuUrlUtils.collectMerchantMenuGoods(likeHandler, shopId, item.getGoodsId(), "add");
                }
                // The broadcast goes out as soon as the request is issued, before likeHandler
                // learns the result.
                Intent broad = new Intent("com.zalnetia.weile.Update_Menu_Cart");
                broad.putExtra("orderId", item.getGoodsId());
                broad.putExtra("updateType", 1);
                context.sendBroadcast(broad);
                break;
            case R.id.iv_min:
                changeCount(-1);
                break;
            case R.id.iv_add:
                changeCount(1);
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated again on every call. Setting pendingInit makes the new view get
        // its bindings and listeners.
        rootView = inflater.inflate(R.layout.boss_leshop_like_menu, null);
        pendingInit = true;
        setupIfPending();
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Binding is retried when the fragment becomes visible, in case it was skipped in
        // onCreateView.
        if (isVisibleToUser) {
            setupIfPending();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }
}
