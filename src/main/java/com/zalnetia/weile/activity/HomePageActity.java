/*
 * Runs a home screen hosted inside MainTabActivity. The screen is a pull-to-refresh page with a
 * rotating top ad banner, three activity tiles, a paged category grid, a shop ad strip, chain
 * merchants and recommended shops, plus an in-page search mode, a city picker and shortcuts that
 * need a login. Each refresh clears networkDataLoaded and then does three things: it reads the
 * cached collection off the UI thread, reloads the banner ads from cache and then from the
 * network, and requests the collection from the network. Cached tiles are painted only while no
 * network result has arrived. Network, location and badge callbacks hand their results to
 * messageHandler, or post a Runnable on it, so views change on the main thread. Actions that need
 * a login open LoginCustomDialog with a type code, and the success listener reads that code back
 * to pick the next screen.
 */
package com.zalnetia.weile.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.HomeLeShopAdapter;
import com.zalnetia.weile.adapter.SearchAdapter;
import com.zalnetia.weile.adapter.leshop.LeShopTypeAdapter;
import com.zalnetia.weile.activity.location.LocationHelper;
import com.zalnetia.weile.activity.location.LocationInfo;
import com.zalnetia.weile.activity.leshop.HomeDialogLoader;
import com.zalnetia.weile.application.WeiLeApplication;
import com.zalnetia.weile.asyncload.TaskRunner;
import com.zalnetia.weile.asyncload.DataLoader;
import com.zalnetia.weile.asyncload.WeakActivityCallback;
import com.zalnetia.weile.asyncload.WeakActivityResult;
import com.zalnetia.weile.asyncload.WeakActivityTask;
import com.zalnetia.weile.base.BaseWebViewActivity;
import com.zalnetia.weile.cache.CacheManager;
import com.zalnetia.weile.cache.RequestInfo;
import com.zalnetia.weile.cache.RequestType;
import com.zalnetia.weile.db.ActivityTracker;
import com.zalnetia.weile.entity.ADEntity;
import com.zalnetia.weile.entity.MoneySettingEntity;
import com.zalnetia.weile.entity.SearchItemEntity;
import com.zalnetia.weile.entity.gson.ActivityLinkTypeEntity;
import com.zalnetia.weile.entity.gson.HomeActivityAndShopsCollectionGsonEntity;
import com.zalnetia.weile.entity.gson.HomeActivityDialogCouponGsonEntity;
import com.zalnetia.weile.entity.gson.HomeActivityDialogGsonEntity;
import com.zalnetia.weile.entity.gson.HomeActivityGsonEntity;
import com.zalnetia.weile.entity.gson.HomeChainMerchantGsonEntity;
import com.zalnetia.weile.entity.gson.HomeLeShopGsonEntity;
import com.zalnetia.weile.entity.leshop.LeShopSearchEntity;
import com.zalnetia.weile.entity.leshop.gson.LeShopHomeAdGsonEntity;
import com.zalnetia.weile.entity.leshop.gson.LeShopItemGsonEntity;
import com.zalnetia.weile.entity.leshop.gson.LeShopTypeGsonEntity;
import com.zalnetia.weile.im.storage.SearchHistoryDb;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpCallbacks;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.popupwindow.LeShopCityList;
import com.zalnetia.weile.stats.EventName;
import com.zalnetia.weile.stats.PageName;
import com.zalnetia.weile.stats.StatsManager;
import com.zalnetia.weile.system.DeviceConfig;
import com.zalnetia.weile.utils.CardPackRequestUtil;
import com.zalnetia.weile.utils.CommonStringUtils;
import com.zalnetia.weile.utils.CommonTool;
import com.zalnetia.weile.utils.DateUtil;
import com.zalnetia.weile.utils.DisplayUtils;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.LoginUtil;
import com.zalnetia.weile.utils.MyGsonUitl;
import com.zalnetia.weile.utils.PageTool;
import com.zalnetia.weile.utils.PreferenceUtil;
import com.zalnetia.weile.utils.StringUtils;
import com.zalnetia.weile.utils.UserCityCacher;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.utils.common.NoticeTool;
import com.zalnetia.weile.utils.system.ScreenUtil;
import com.zalnetia.weile.utils.system.UpdateApkUtil;
import com.zalnetia.weile.view.CirPageIndicator;
import com.zalnetia.weile.view.CustomAlertViewDialog;
import com.zalnetia.weile.view.GridViewPager;
import com.zalnetia.weile.view.LoginCustomDialog;
import com.zalnetia.weile.view.MyAutoView;
import com.zalnetia.weile.view.MyListView;
import com.zalnetia.weile.view.WeileLoadingDialog;
import com.zalnetia.weile.view.fadingbar.FadingActionBarHelper;
import com.zalnetia.weile.view.leshop.LeShopItemView;
import com.zalnetia.weile.view.leshop.MyHomeChainView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePageActity extends BaseNomarlActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Becomes true 2000 ms after onCreate, when delayTask sets it from the timer thread. Until
     * then a tap on the scan icon opens nothing.
     */
    private boolean delayElapsed = false;
    //轮播时间 5秒
    private final int adRollTime = 5000;
    /**
     * Message codes handled by messageHandler. 601 repaints the top banner from adList, and 602 is
     * sent when an ad load fails and is then just dropped by the switch.
     */
    private final int msgAdUpdated = 601;
    private final int msgLoadFailed = 602;

    /**
     * Built on the first login prompt and then reused, so later prompts only change its switch
     * type.
     */
    private LoginCustomDialog loginDialog;
    /**
     * Stays -1 until a "signIn_Today" broadcast sets it to 1. It is passed to GetMoneyActivity as
     * "isSignInToday".
     */
    private int signInToday = -1;
    /**
     * Stays -1 until NoticeTool reports a count. It decides whether the sign-in dot may be hidden
     * after signing in, and it is passed to GetMoneyActivity as "noReadAdCount".
     */
    private int unreadAdCount = -1;

    /**
     * Failure path for the network collection request. It stops the pull-to-refresh spinner so the
     * page can be pulled again, and it shows the server message as a long toast.
     */
    protected void onLoadFailed(int reqType, String msg) {
        refreshLayout.onRefreshComplete();
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    private LinearLayout luckyDrawLayout, taskLayout, clearAllLayout;
    private ImageView taskIcon, luckIcon;
    private MyAutoView topAdView;
    private MyAutoView shopAdView;
    private View shopAdLayout;
    private ImageButton shopAdCloseButton;
    private GridViewPager categoryPager;
    private LeShopTypeAdapter categoryAdapter;
    private MyListView recommendList;
    private HomeLeShopAdapter recommendAdapter;
    private CirPageIndicator categoryIndicator;
    private RelativeLayout cityLayout;
    private TextView cityText;
    private LinearLayout chainLayout;
    private LinearLayout moreChainLayout;
    private TextView chainCountText;

    private MyHomeChainView chainView;
    private View recommendShopsLayout;
    private LeShopItemView recommendShopView;
    private int layoutState;

    private View focusLayout;

    private final int msgUnused606 = 606;

    /**
     * Codes messageHandler treats as the outcome of a coupon claim. Success opens the success page
     * with pendingMerchantId; failure shows a short toast.
     */
    private static final int msgGetCouponSuc = 903;
    private static final int msgGetCouponFailed = 904;

    /**
     * Reads the "city" and "city_id" extras from a city-picker result. getInt returns 0 when
     * "city_id" is absent, so the id string becomes "0". The name goes to the label and the popup,
     * and refreshHome then starts a reload. Without an extras bundle nothing changes.
     */
    private void applyCityFromIntent(Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null) {
            String cityName = extras.getString("city");
            String cityId = String.valueOf(extras.getInt("city_id"));
            CommonTool.setTextViewContent(cityText, cityName);
            cityListPopup.setCurrentCity(cityName);
            refreshHome(cityId, null);
        }
    }

    /**
     * Depends on fillActivityGroup having tagged the tile with its HomeActivityGsonEntity. It
     * opens a web page titled with the tile title, using the link target's id as the page address.
     */
    private void openWebPageFromActivity(View view) {
        if (view != null) {
            HomeActivityGsonEntity entity = (HomeActivityGsonEntity) view.getTag();
            StatsManager.setEvent(EventName.HomePage_Activity);
            PageTool.gotoWebViewPage(this, entity.getHaTitle(), entity.getLinkTarget().getId());
        }
    }

    /**
     * Used for tiles bound from server data. PageTool.onActivityClick picks the destination from
     * the tagged entity.
     */
    private void openActivityDetail(View view) {
        if (view != null) {
            HomeActivityGsonEntity entity = (HomeActivityGsonEntity) view.getTag();
            StatsManager.setEvent(EventName.HomePage_Activity);
            PageTool.onActivityClick(this, entity);
        }
    }

    /**
     * Fallback content for the bottom tile when the server sends none. It uses a fixed title,
     * subtitle and link target, and an image written as "res:" plus a resource id so
     * fillActivityGroup loads a bundled drawable instead of fetching. A click opens the link
     * target as a web page.
     */
    private void loadBottomGroup(ViewGroup viewGroup) {
        HomeActivityGsonEntity activity = new HomeActivityGsonEntity();
        activity.setHaTitle("邀您入驻");
        activity.setHaTitleSub("加入微乐共享未来");
        ActivityLinkTypeEntity linkEntity = new ActivityLinkTypeEntity();
        linkEntity.setId("http://m.partner.example/cooper");
        activity.setLinkTarget(linkEntity);
        activity.setImgUrl("res:2130838741");

        TextView titleTextView = (TextView) viewGroup.findViewById(R.id.title_bottom);
        TextView subTitleView = (TextView) viewGroup.findViewById(R.id.sub_title_bottom);
        ImageView imageView = (ImageView) viewGroup.findViewById(R.id.iv_pic_bottom);

        fillActivityGroup(activity, viewGroup, titleTextView, subTitleView, imageView);
        viewGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebPageFromActivity(v);
            }
        });
    }

    //活动信息处理
    private void bindActivityGroup(HomeActivityGsonEntity entity, ViewGroup viewGroup) {
        // The tile is made visible in both branches. A null entity falls back to a built-in
        // default chosen by the group's id, and each default installs its own click behaviour.
        if (viewGroup != null) {
            viewGroup.setVisibility(View.VISIBLE);
            if (entity == null) {
                loadDefaultGroupEntity(viewGroup);
            } else {
                bindActivityContent(entity, viewGroup);
                // Server tiles all go through openActivityDetail, and this listener replaces
                // whatever default listener an earlier bind left on the group.
                viewGroup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openActivityDetail(v);
                    }
                });
            }
        }
    }

    //绑定内容
    private void bindActivityContent(HomeActivityGsonEntity entity, ViewGroup viewGroup) {
        if (viewGroup != null) {
            TextView titleTextView = null;
            TextView subTitleView = null;
            ImageView imageView = null;
            // Each tile layout has its own view ids, so the group id decides which title, subtitle
            // and image views are filled. Any other id leaves all three null for
            // fillActivityGroup.
            switch (viewGroup.getId()) {
                case R.id.layout_left:
                    titleTextView = (TextView) viewGroup.findViewById(R.id.title_left);
                    subTitleView = (TextView) viewGroup.findViewById(R.id.sub_title_left);
                    imageView = (ImageView) viewGroup.findViewById(R.id.iv_pic_left);
                    break;
                case R.id.layout_top:
                    titleTextView = (TextView) viewGroup.findViewById(R.id.title_top);
                    subTitleView = (TextView) viewGroup.findViewById(R.id.sub_title_top);
                    imageView = (ImageView) viewGroup.findViewById(R.id.iv_pic_top);
                    break;
                case R.id.layout_bottom:
                    titleTextView = (TextView) viewGroup.findViewById(R.id.title_bottom);
                    subTitleView = (TextView) viewGroup.findViewById(R.id.sub_title_bottom);
                    imageView = (ImageView) viewGroup.findViewById(R.id.iv_pic_bottom);
                    break;
                default:
                    break;
            }
            fillActivityGroup(entity, viewGroup, titleTextView, subTitleView, imageView);
        }
    }

    //活动信息补全
    private void fillActivityGroup(HomeActivityGsonEntity entity, ViewGroup viewGroup, TextView titleTextView, TextView subTitleView, ImageView imageView) {
        CommonTool.setTextViewContent(titleTextView, entity.getHaTitle());
        // The subtitle is parsed as HTML, so markup from the server renders instead of showing raw
        // tags.
        CommonTool.setTextViewContent(subTitleView, Html.fromHtml(entity.getHaTitleSub()));
        String url = entity.getImgUrl();
        int defPicId;
        // A blank URL leaves the image view as it was. A URL starting with "res:" is a bundled
        // resource. Any other URL is loaded as a rounded image, with the left placeholder for
        // layout_left and the right-side placeholder for the top and bottom tiles.
        if (!CommonStringUtils.isBlank(url)) {
            if (url.startsWith("res:")) {
                loadResourceImage(url, imageView);
            } else {
                if (viewGroup.getId() == R.id.layout_left) {
                    defPicId = R.drawable.pic_default_home_activity_left;
                } else {
                    defPicId = R.drawable.pic_default_home_activity_right;
                }
                ImageLoaderHelper.displayRoundedImage(entity.getImgUrl(), imageView, defPicId);
            }
        }
        // Every tile click handler reads this tag back, so it must be set for default and server
        // tiles alike.
        viewGroup.setTag(entity);
    }

    // "res:<资源id>" 形式的图片地址，直接加载本地资源
    private void loadResourceImage(String url, ImageView imageView) {
        // Strips the four-character "res:" prefix and parses the rest as an int. Input such as
        // "res:abc" throws NumberFormatException and is swallowed, and a parsed value of 0 or
        // below is skipped. In both cases the image stays unchanged.
        try {
            int resId = Integer.parseInt(url.substring("res:".length()));
            if (resId > 0) {
                imageView.setImageResource(resId);
            }
        } catch (Exception e) {
        }
    }


    //默认活动
    private void loadDefaultGroupEntity(ViewGroup viewGroup) {
        // Maps each tile id to its default builder; any other id gets no content.
        if (viewGroup != null) {
            switch (viewGroup.getId()) {
                case R.id.layout_left:
                    loadLeftGroup(viewGroup);
                    break;
                case R.id.layout_top:
                    loadTopGroup(viewGroup);
                    break;
                case R.id.layout_bottom:
                    loadBottomGroup(viewGroup);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Default left tile. Unlike the other defaults it sets no link target, because its click
     * builds a shop search instead of opening a link.
     */
    private void loadLeftGroup(ViewGroup viewGroup) {
        HomeActivityGsonEntity activity = new HomeActivityGsonEntity();
        activity.setHaTitle("周边优惠");
        activity.setHaTitleSub("微乐卡券便捷生活");
        activity.setImgUrl("res:2130838742");

        TextView titleTextView = (TextView) viewGroup.findViewById(R.id.title_left);
        TextView subTitleView = (TextView) viewGroup.findViewById(R.id.sub_title_left);
        ImageView imageView = (ImageView) viewGroup.findViewById(R.id.iv_pic_left);

        fillActivityGroup(activity, viewGroup, titleTextView, subTitleView, imageView);
        viewGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLeShopListFromGroup(v);
            }
        });
    }

    //处理周边优惠数据
    private void openLeShopListFromGroup(View view) {
        // Builds a shop-list query with sort mode "1" and the has-card flag set. The display title
        // is the tile title read back from the view's tag.
        if (view != null) {
            HomeActivityGsonEntity entity = (HomeActivityGsonEntity) view.getTag();
            LeShopSearchEntity searchEntity = new LeShopSearchEntity();
            searchEntity.setSortMode("1");
            searchEntity.setHasCard(true);
            searchEntity.setDisplayTitle(entity.getHaTitle());
            StatsManager.setEvent(EventName.HomePage_Activity);
            PageTool.gotoLeShopListPage(this, searchEntity);
        }
    }

    //默认特产信息
    private void loadTopGroup(ViewGroup viewGroup) {
        // Default top tile. Its click opens SpecialHompPagerActivity directly rather than going
        // through the tagged entity.
        HomeActivityGsonEntity activity = new HomeActivityGsonEntity();
        activity.setHaTitle("特产商城");
        activity.setHaTitleSub("舌尖上的故乡");
        activity.setImgUrl("res:2130838743");

        TextView titleTextView = (TextView) viewGroup.findViewById(R.id.title_top);
        TextView subTitleView = (TextView) viewGroup.findViewById(R.id.sub_title_top);
        ImageView imageView = (ImageView) viewGroup.findViewById(R.id.iv_pic_top);

        fillActivityGroup(activity, viewGroup, titleTextView, subTitleView, imageView);
        viewGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSpecialPage(v);
            }
        });
    }

    /**
     * The null check matches the other tile handlers. The stats event is logged before the page
     * opens.
     */
    private void openSpecialPage(View view) {
        if (view != null) {
            StatsManager.setEvent(EventName.HomePage_Activity);
            Intent intent = new Intent();
            intent.setClass(this, SpecialHompPagerActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Callers in this class pass 4 (points page), 5 (task page) and 6 (offer wall after a location
     * request); the listener also routes 0 to 3. The listener reads getSwitchType only when login
     * succeeds, so on a reused dialog calling setSwitchType after show still takes effect.
     */
    private void showLoginDialog(final int type) {
        if (loginDialog != null) {
            if (!loginDialog.isShowing()) {
                loginDialog.show();
            }
            loginDialog.setSwitchType(type);
        } else {
            loginDialog = new LoginCustomDialog(this);
            loginDialog.setSwitchType(type);
            // The listener is attached once, when the dialog is built, and serves every later
            // prompt with whatever type was set last.
            loginDialog.setListener(new LoginCustomDialog.onLoginResultListener() {
                @Override
                public void loginSucess() {
                    Intent intent = new Intent();
                    switch (loginDialog.getSwitchType()) {
                        case 0:
                            intent.setClass(HomePageActity.this, SpecialHompPagerActivity.class);
                            startActivity(intent);
                            break;
                        case 1:
                            intent.setClass(HomePageActity.this, MakeDimensionsHeaderCode.class);
                            startActivity(intent);
                            break;
                        case 2:
                            intent.setClass(HomePageActity.this, FleeAdListActivity.class);
                            startActivity(intent);
                            break;
                        case 3:
                            intent.setClass(HomePageActity.this, SignInActivity.class);
                            startActivity(intent);
                            break;
                        case 4:
                            StatsManager.setEvent(EventName.HomePage_Menu_2);
                            intent.setClass(HomePageActity.this, IntegralParadiseActivity.class);
                            startActivity(intent);
                            break;
                        case 5:
                            StatsManager.setEvent(EventName.HomePage_Menu_1);
                            intent.setClass(HomePageActity.this, GetMoneyActivity.class);
                            startActivity(intent);
                            break;
                        case 6:
                            // Shows the loading dialog, then launches the offer wall whether or
                            // not a location fix arrives. The dialog is dismissed in both
                            // branches.
                            showLoading();
                            LocationHelper.getInstance().requestLocation(300000, 0, new LocationHelper.LocationListener() {
                                @Override
                                public void onLocated(LocationInfo info) {
                                    showOfferWall();
                                    dismissLoading();
                                }

                                @Override
                                public void onLocateFailed(LocationInfo info) {
                                    showOfferWall();
                                    dismissLoading();
                                }
                            });
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void loginFail() {
                }
            });
            loginDialog.show();
        }
    }

    //分类图标适配
    private void bindCategories(List<LeShopTypeGsonEntity> entityList, boolean fromCache) {
        // A null or empty list hides the grid. Otherwise the caller's list object gets a trailing
        // "更多" entry, so the entity passed in is itself changed. The pager is set to 2 rows of 4
        // cells, and the dot indicator is attached only when the pager reports more than one page.
        if (entityList != null && entityList.size() != 0) {
            categoryPager.setVisibility(View.VISIBLE);
            appendMoreCategory(entityList);
            categoryAdapter.setData(getApplicationContext(), entityList);
            categoryPager.setRowNumber(2);
            categoryPager.setColumnNumber(4);
            categoryPager.setAdapter(categoryAdapter);
            categoryAdapter.setItemClickListener(categoryItemClickListener);
            if (categoryPager.getPageCount() > 1) {
                categoryIndicator.setViewPager(categoryPager);
            }
        } else {
            categoryPager.setVisibility(View.GONE);
        }
    }

    /**
     * The stats event name is built from the 1-based position, so position 0 logs
     * "LeshopHome_menu_1". Enum.valueOf throws for a name EventName lacks, and the catch drops
     * only that event. The item's flags then pick the destination, tested in order: isMoreType,
     * isSpecial, isServerHome, and otherwise a shop list for that type.
     */
    private AdapterView.OnItemClickListener categoryItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            try {
                StatsManager.setEvent(Enum.valueOf(EventName.class, "LeshopHome_menu_" + (pos + 1)));
            } catch (Exception e) {

            }
            LeShopTypeGsonEntity ety = (LeShopTypeGsonEntity) categoryAdapter.getItem(pos);
            if (ety != null) {
                if (ety.isMoreType()) {
                    PageTool.gotoDisplayAllTypes(HomePageActity.this);
                } else if (ety.isSpecial()) {
                    StatsManager.setEvent(EventName.HomePage_Menu_4);
                    PageTool.gotoSpecialPage(HomePageActity.this);
                } else if (ety.isServerHome()) {
                    StatsManager.setEvent(EventName.HomePage_Menu_3);
                    PageTool.gotoDeleveryShopListPage(HomePageActity.this);
                } else {
                    PageTool.gotoLeShopListPage(HomePageActity.this, ety);
                }
            }
        }
    };

    //更多类型
    private void appendMoreCategory(List<LeShopTypeGsonEntity> entityList) {
        // The placeholder carries only a class id and the label "更多". The click listener tests
        // isMoreType before any other flag.
        LeShopTypeGsonEntity ety = new LeShopTypeGsonEntity();
        ety.setClassId("-88888888");
        ety.setName("更多");
        entityList.add(ety);
    }

    private void bindShopAds(List<LeShopHomeAdGsonEntity> shopAdEntityList, boolean fromCache) {
        // The strip stays hidden when the first ad's image URL is in closedAdImages, meaning that
        // same image was closed earlier in this process. The entity list is tagged on the carousel
        // even when hidden, so clicks resolve against the latest data.
        boolean hide = false;
        if (shopAdEntityList != null && shopAdEntityList.size() > 0) {
            LeShopHomeAdGsonEntity ad = shopAdEntityList.get(0);
            if (ad != null) {
                String url = ad.getIndexAdImage();
                if (!CommonStringUtils.isBlank(url) && closedAdImages.contains(url)) {
                    hide = true;
                }
            }
        }
        shopAdView.setTag(shopAdEntityList);
        if (shopAdEntityList != null && shopAdEntityList.size() > 0 && !hide) {
            shopAdLayout.setVisibility(View.VISIBLE);
            List<String> urls = new ArrayList<String>();
            // One URL per entity, in the same order, so carousel position i maps to entity i in
            // the click handler. The first URL is tagged on the strip so the close button can
            // record it.
            for (LeShopHomeAdGsonEntity ety : shopAdEntityList) {
                urls.add(ety.getIndexAdImage());
            }
            if (urls.size() > 0) {
                shopAdLayout.setTag(urls.get(0));
            }
            shopAdView.setDataForUrl(urls, R.drawable.bg_leshop_home_ad);
        } else {
            shopAdLayout.setVisibility(View.GONE);
        }
    }

    private void openShopAd(LeShopHomeAdGsonEntity entity) {
        PageTool.onActivityClick(this, entity);
    }

    /**
     * The whole block is hidden when the entity is null or its chain list is null or empty.
     */
    private void bindChainMerchants(HomeChainMerchantGsonEntity entity, boolean fromCache) {
        if (entity == null) {
            chainLayout.setVisibility(View.GONE);
        } else {
            if (entity.getChainList() == null || entity.getChainList().size() == 0) {
                chainLayout.setVisibility(View.GONE);
            } else {
                chainLayout.setVisibility(View.VISIBLE);
                // The label is "更多" + count + "家商家", and indices 2 to length minus 3 cover only
                // the count. For a count of 12 the text has 7 characters, the range is 2 to 4, and
                // those are the digits "12".
                chainCountText.setText("更多" + entity.getChainCount() + "家商家");
                StringUtils.setTextColor(chainCountText, 2, chainCountText.getText().toString().length() - 3, getResources().getColor(R.color.oldtitle_bg));
                moreChainLayout.setOnClickListener(this);
                chainView.setDataForUrl(entity.getChainList());
            }
        }
    }

    /**
     * Cached data may only add content. A null or empty cached list is ignored so it does not wipe
     * a list already shown. A network result is always applied, and an empty one hides the special
     * label and still goes to the adapter.
     */
    protected void bindRecommendShopList(List<HomeLeShopGsonEntity> entityList, boolean fromCache) {
        if (!fromCache || entityList != null && entityList.size() != 0) {
            if (entityList == null || entityList.size() == 0) {
                specialLabelLayout.setVisibility(View.GONE);
            } else {
                specialLabelLayout.setVisibility(View.VISIBLE);
            }
            recommendAdapter.setItems(entityList);
            recommendAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The single recommended shop block is shown only when the collection carries one.
     */
    private void bindRecommendShop(LeShopItemGsonEntity entity) {
        if (entity != null) {
            recommendShopsLayout.setVisibility(View.VISIBLE);
            recommendShopView.bindShopView(entity);
        } else {
            recommendShopsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Dismisses whichever dialog loadingDialog2 holds at the moment. The field is shared by the
     * location wait and the coupon claim.
     */
    private void dismissLoading() {
        if (loadingDialog2 != null && loadingDialog2.isShowing()) {
            loadingDialog2.dismiss();
        }
    }

    /**
     * The dialog shows merchantName as the shop name and displayName as the coupon name, and sends
     * merchantId and couponId with the claim. merchantId is stored first so the success message
     * can still forward it after the dialog is gone. A dialog that is already showing is
     * dismissed, and a new one is built on each call.
     */
    public void showFreeTicketDialog(final String merchantId, String merchantName, final String couponId, String displayName, String massage, String fromName, String imageUrl) {
        pendingMerchantId = merchantId;
        if (freeTicketDialog != null && freeTicketDialog.isShowing()) {
            freeTicketDialog.dismiss();
        }
        freeTicketDialog = new Dialog(this, R.style.CustomDialogStyle_dark);
        freeTicketDialog.setContentView(R.layout.freegetticket);
        Display display = getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高
        android.view.WindowManager.LayoutParams p = freeTicketDialog.getWindow().getAttributes(); //获取对话框当前的参数值
        // Stretches the dialog to the full display width.
        p.width = display.getWidth();
        freeTicketDialog.getWindow().setAttributes(p);

        TextView textView_shopName = (TextView) freeTicketDialog.findViewById(R.id.text_shop_name);
        TextView textView_cpounName = (TextView) freeTicketDialog.findViewById(R.id.text_coupn_name);
        textView_shopName.setText(merchantName);
        textView_cpounName.setText(displayName);
        View view = freeTicketDialog.findViewById(R.id.getbtn);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (freeTicketDialog != null) {
                    freeTicketDialog.dismiss();
                }
                // The loading dialog is attached to the activity that ActivityTracker reports as
                // current. The claim result comes back through messageHandler.
                loadingDialog2 = new WeileLoadingDialog(WeiLeApplication.instance.activityTracker.currentActivity(), "正在领取中……");
                loadingDialog2.show();
                CardPackRequestUtil.receiveActivityMerchantCoupon(couponId, merchantId, messageHandler);
            }
        });
        freeTicketDialog.setCanceledOnTouchOutside(true);
        freeTicketDialog.show();

    }

    /**
     * Neither argument is read. setRefreshing triggers the pull-to-refresh listener, and the
     * request then reads city and district from UserCityCacher in getParams.
     */
    public void refreshHome(String cityId, String districtId) {
        refreshLayout.setRefreshing();
    }


    /**
     * Top banner ads in display order. parseAdInfo refills this list, and the whole list is passed
     * to the ad detail screen on a tap.
     */
    public ArrayList<ADEntity> adList;
    private ActivityTracker activityTracker;
    private ArrayList<ADEntity> secondaryAdList;
    private UpdateHomeAdReceiver updateReceiver;
    private HashMap<String, ADEntity> adMap;
    private PullToRefreshBase refreshLayout;

    /**
     * Created with the no-argument Handler constructor while the activity is being built on the
     * main thread, so everything sent or posted here runs on the UI thread.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgAdUpdated:
                    // Ads with an empty image URL are left out of the carousel's URL list.
                    List<String> urls = new ArrayList<String>();
                    for (int i = 0; i < adList.size(); i++) {
                        String url = adList.get(i).getAd_imageURL();
                        if (!TextUtils.isEmpty(url)) {
                            urls.add(url);
                        }
                    }
                    topAdView.setAutoRollTime(adRollTime);
                    topAdView.setDataForUrl(urls, R.drawable.pic_default_home_ad);
                    // The fading title bar starts with its gradient off, set in initFadingHeader,
                    // and switches it on once the banner has been given data.
                    fadingBarHelper.setGradient(true);
                    break;
                case msgLoadFailed:
                    break;

                case msgGetCouponSuc:
                    // Both coupon outcomes dismiss the loading dialog created by the free-coupon
                    // dialog's button before showing the result.
                    loadingDialog2.dismiss();
                    Intent intent = new Intent(HomePageActity.this, CardPack_GetTicketSuccess.class);
                    intent.putExtra("merchantId", pendingMerchantId);
                    startActivity(intent);
                    break;
                case msgGetCouponFailed:
                    loadingDialog2.dismiss();
                    Toast.makeText(HomePageActity.this, "领取优惠券失败", Toast.LENGTH_SHORT).show();
                case msgUnused606:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Startup entry point, called from onCreate, into the same refresh path that pull-to-refresh
     * uses.
     */
    private void loadHomeData() {
        refreshHomeData();
    }

    /**
     * Stores the collection and paints the tiles only for network data; cached tiles arrive
     * through loadCollectionFromCache instead. It then rebinds every section. Only network data
     * stops the refresh spinner, so a delivery from cache leaves it running.
     */
    protected void renderHomeCollection(HomeActivityAndShopsCollectionGsonEntity collectionEy, boolean fromCache) {
        if (collectionEy != null) {
            homeCollection = collectionEy;
            if (!fromCache) {
                applyHomeCollection(collectionEy, fromCache);
            }

            MoneySettingEntity moneySettingEntity = DeviceConfig.getMoneySetting();
            // The offer-wall shortcut is shown only when DeviceConfig's money setting enables it.
            // Setting the listener again on each delivery replaces the previous one.
            shopAdBadgeIcon.setVisibility(moneySettingEntity.isOpenMoneyFromOfferwall() ? View.VISIBLE : View.GONE);
            shopAdBadgeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        // A logged-out tap opens the login dialog with type 6. Its success path
                        // runs the same location-then-offer-wall sequence.
                        if (LoginUtil.hasLogin()) {
                            showLoading();
                            LocationHelper.getInstance().requestLocation(300000, 0, new LocationHelper.LocationListener() {
                                @Override
                                public void onLocated(LocationInfo info) {
                                    showOfferWall();
                                    dismissLoading();
                                }

                                @Override
                                public void onLocateFailed(LocationInfo info) {
                                    showOfferWall();
                                    dismissLoading();
                                }
                            });
                        } else {
                            showLoginDialog(6);
                        }
                }
            });
            // Sections are bound in this order, and each one hides itself when its part of the
            // collection is null or empty.
            bindCategories(collectionEy.getMerchantClass(), fromCache);
            bindShopAds(collectionEy.getIndexAd(), fromCache);
            bindChainMerchants(collectionEy.getChainMerchants(), fromCache);
            bindRecommendShopList(collectionEy.getMerchantList(), fromCache);
            bindRecommendShop(collectionEy.getRecommendMerchant());
            if (!fromCache) {
                refreshLayout.onRefreshComplete();
            }
        }
    }

    /**
     * Called for network data from renderHomeCollection and for cached data from
     * loadCollectionFromCache. A null slot in the collection paints that tile's default.
     */
    public void applyHomeCollection(HomeActivityAndShopsCollectionGsonEntity collectionEy, boolean fromCache) {
        if (collectionEy != null) {
            HomeActivityGsonEntity leftEntity = collectionEy.getLeftPositionEntity();
            HomeActivityGsonEntity topEntity = collectionEy.getTopPositionEntity();
            HomeActivityGsonEntity bottomEntity = collectionEy.getBottomPositionEntity();
            ViewGroup leftGroup = (ViewGroup) findViewById(R.id.layout_left);
            ViewGroup topGroup = (ViewGroup) findViewById(R.id.layout_top);
            ViewGroup bottomGroup = (ViewGroup) findViewById(R.id.layout_bottom);
            bindActivityGroup(leftEntity, leftGroup);
            bindActivityGroup(topEntity, topGroup);
            bindActivityGroup(bottomEntity, bottomGroup);
        }
    }

    /**
     * Asks to switch only when the cached city id is non-null, the located one non-empty (a city
     * the fix could not resolve is ""), and they differ.
     * Confirming stores the new city, clears the district, repaints the city name and starts a
     * refresh.
     */
    private void checkCityChange() {
        LocationHelper.getInstance().requestLocation(300000, 0, new LocationHelper.LocationListener() {
            @Override
            public void onLocated(LocationInfo info) {
                if (info != null) {
                    final String locationCityId = info.getCityId();
                    String localCacheCityId = UserCityCacher.getCityCacher().getCityId();
                    final String locationCity = info.getCityName();
                    if (localCacheCityId != null && !TextUtils.isEmpty(locationCityId) && !localCacheCityId.equals(locationCityId)) {
                        new CustomAlertViewDialog(HomePageActity.this, "提示", "系统定位到您当前位置在" + locationCity + "，是否切换?").setConfirmationText("切换").setDialogListener(new CustomAlertViewDialog.DialogListener() {
                            @Override
                            public void onConform() {
                                UserCityCacher.getCityCacher().setCityInfo(getApplicationContext(), locationCityId, locationCity);
                                UserCityCacher.getCityCacher().setRegionInfo(getApplicationContext(), null, null);
                                restoreCity();
                                refreshLayout.setRefreshing();
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    }
                }
            }

            // When no fix arrives, the cached city is kept and no prompt is shown.
            @Override
            public void onLocateFailed(LocationInfo info) {
            }
        });
    }

    /**
     * Reads the current user's "LeShop" search history on a worker thread. onPostExecute, on the
     * UI thread, copies it into searchHistory in place. The adapter wraps that same list, so
     * clear, addAll and notifyDataSetChanged refresh it without a new adapter.
     */
    public class SearchHistoryTask extends AsyncTask<Integer, Void, ArrayList<SearchItemEntity>> {

        protected ArrayList<SearchItemEntity> loadHistoryInBackground(Integer... params) {
            return SearchHistoryDb.getSearchHistory(UserInfoManager.getUserInfo().uid, "LeShop");
        }

        protected void showSearchHistory(ArrayList<SearchItemEntity> entityList) {
            searchHistory.clear();
            searchHistory.addAll(entityList);
            searchHistoryAdapter.notifyDataSetChanged();
            // The history list is shown only when at least one entry came back.
            if (searchHistory != null && searchHistory.size() > 0) {
                searchListView.setVisibility(View.VISIBLE);
            } else {
                searchListView.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPostExecute(ArrayList<SearchItemEntity> searchHistory) {
            showSearchHistory(searchHistory);
        }

        @Override
        protected ArrayList<SearchItemEntity> doInBackground(Integer... params) {
            return loadHistoryInBackground(params);
        }

    }

    class UpdateHomeAdReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }

    }

    /**
     * Runs only for a logged-in user. Every outcome clears HomeDialogLoader.loading, so onStart and
     * initData do not ask again. The result is posted to messageHandler so the dialog is built on
     * the UI thread.
     */
    private void checkInviteDialog() {
        if (!LoginUtil.hasLogin()) {
            LogUitl.LogD(" HomePageActity", "用户未登陆，无需检测递推活动！");
        } else {
            new HomeDialogLoader().loadHomeDialog(new HomeDialogLoader.HomeDialogListener() {
                @Override
                public void onError() {
                    HomeDialogLoader.loading = false;
                }

                @Override
                public void onShow(final HomeActivityDialogGsonEntity entity) {
                    HomeDialogLoader.loading = false;
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A null dialog entity shows nothing. countName is filled only when a
                            // coupon exists, so a dialog without a coupon shows empty shop and
                            // coupon names.
                            if (entity != null) {
                                String toShop = entity.getMerchantId();
                                String couponId = "";
                                String couponName = "";
                                String cardPrice = "";
                                String logoUrl = "";
                                String detail = "";
                                String countName = "";
                                HomeActivityDialogCouponGsonEntity couponEntity = entity.getCoupon();
                                if (couponEntity != null) {
                                    couponId = couponEntity.getCouponId();
                                    couponName = couponEntity.getName();
                                    cardPrice = StringUtils.getAmout(couponEntity.getCardValue());
                                    logoUrl = couponEntity.getLogoUrl();
                                    detail = couponEntity.getRule();
                                    countName = entity.getMerchantName();
                                }
                                showFreeTicketDialog(toShop, countName, couponId, couponName, cardPrice, detail, logoUrl);
                            }
                        }
                    });
                }

                @Override
                public void onSkip(HomeActivityDialogGsonEntity entity) {
                    HomeDialogLoader.loading = false;
                }
            });
        }
    }


    /**
     * adList is cleared first, so a false result from a missing or non-array "adInfo" leaves it
     * empty. Each entry needs adId, title, content, isRead and listImages; otherwise a getter
     * throws, and the catch returns false with the entries read so far kept. Only the first
     * image's smallImage becomes the banner URL, and advTargetUrl is copied only when present and
     * not empty.
     */
    private boolean parseAdInfo(JSONObject jsonObject) {
        try {
            adList.clear();
            if (!jsonObject.has("adInfo")) {
                return false;
            }
            Object adInfo = jsonObject.get("adInfo");
            if (adInfo instanceof JSONArray) {
                JSONArray jar = (JSONArray) adInfo;
                for (int i = 0; i < jar.length(); i++) {
                    JSONObject jo = jar.getJSONObject(i);
                    ADEntity ad = new ADEntity();
                    ad.setAd_id(jo.getString("adId"));
                    ad.setAd_title(jo.getString("title"));
                    ad.setAd_content(jo.getString("content"));
                    ad.setIsRead(jo.getInt("isRead"));
                    if (jo.has("advTargetUrl") && !TextUtils.isEmpty(jo.getString("advTargetUrl"))) {
                        ad.setAdvTargetUrl(jo.getString("advTargetUrl"));
                    }
                    JSONArray imagejar = (JSONArray) jo.get("listImages");
                    if (imagejar.length() > 0) {
                        JSONObject imagejo = imagejar.getJSONObject(0);
                        ad.setAd_imageURL(imagejo.getString("smallImage"));
                    }
                    adList.add(ad);
                }
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private RelativeLayout popupContainer;
    private LeShopCityList cityListPopup;

    private Dialog freeTicketDialog;

    private WeileLoadingDialog loadingDialog2;


    private ImageView shopAdBadgeIcon;


    /**
     * Paints the banner from the last stored ad response before the network answers. The cached
     * subtitle holds the decoded JSON that fetchHomeAds saved.
     */
    private void loadAdsFromCache() {
        RequestInfo info = CacheManager.getInstance().loadTouristByKey(RequestType.HomePageAd, RequestType.HomePageAd.toString());
        if (info != null) {
            try {
                JSONObject jsonObject = new JSONObject(info.getSubtitle());
                if (parseAdInfo(jsonObject)) {
                    messageHandler.sendEmptyMessage(msgAdUpdated);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * The cache is read synchronously first, then the network request runs. Either one can post
     * msgAdUpdated, so the banner may repaint twice per refresh.
     */
    private void fetchHomeAds() {
        try {
            loadAdsFromCache();
            HttpClient.request(ServiceUrl.getHomePageAdListUrl(), ApiRequestBuilder.buildPlainSessionRequest(), new HttpCallbacks.ResponseCallback() {
                @Override
                public void onFailure(int errorCode, String errorMessage) {
                    messageHandler.sendEmptyMessage(msgLoadFailed);
                }

                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject response_ = new JSONObject(response);
                        // A string "data" field is decoded by JSONReadUtils into the JSON that
                        // parseAdInfo reads. Any other type is treated as a failed load.
                        if (response_.get("data") instanceof String) {
                            String status = JSONReadUtils.JsonEnncryptToString(response_);
                            JSONObject responseData = new JSONObject(status);
                            if (parseAdInfo(responseData)) {
                                messageHandler.sendEmptyMessage(msgAdUpdated);
                                // Only a successful parse is cached, under the HomePageAd key,
                                // with the decoded response in the subtitle and the current date
                                // in the url field.
                                RequestInfo info = new RequestInfo();
                                info.setType(RequestType.HomePageAd);
                                info.setTitle(RequestType.HomePageAd.toString());
                                info.setSubtitle(responseData.toString());
                                info.setUrl("" + DateUtil.getCurrentDate());
                                CacheManager.getInstance().saveTouristByKey(info);
                            } else {
                                // A failed parse still repaints, so the banner shows whatever
                                // adList holds after parseAdInfo cleared it.
                                messageHandler.sendEmptyMessage(msgAdUpdated);
                            }
                        } else {
                            messageHandler.sendEmptyMessage(msgLoadFailed);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private ViewGroup titleBar;

    private ViewGroup searchBar;
    private View signInPoint;
    private View overlayLayer;

    private LinearLayout specialLabelLayout;

    private ImageView searchIcon;
    private ImageButton clearSearchButton;
    private EditText searchEntry;
    /**
     * Handles the sign-in and account-switch broadcasts registered in registerReceivers. The third
     * registered action matches neither branch and has no effect here.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("signIn_Today")) {
                signInToday = 1;
                NoticeTool.clearSignInNotice();
                // After signing in, the dot stays visible while unreadAdCount is above 0.
                if (signInPoint != null && unreadAdCount <= 0) {
                    signInPoint.setVisibility(View.GONE);
                }
            } else if (intent.getAction().equals("com.zalnetia.weile.ConnectAccountSwitchLink")) {
                if (LoginUtil.hasLogin()) {
                    refreshSignInBadge();
                    refreshAdUnreadBadge();
                    try {
                        // Unregisters and registers again with the same filter. The try catches
                        // the exception unregisterReceiver throws when the receiver is not
                        // registered.
                        unregisterReceiver(loginReceiver);
                        registerReceivers();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    if (signInPoint != null) {
                        signInPoint.setVisibility(View.GONE);
                    }
                }
            }
        }
    };
    private TextView moneyNoticeBadge;
    private FadingActionBarHelper fadingBarHelper;

    /**
     * Registered in onCreate and unregistered in onDestroy, with one re-registration on an account
     * switch.
     */
    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("signIn_Today");
        filter.addAction("com.zalnetia.weile.ConnectAccountSwitchLink");
        filter.addAction(GetMoneyActivity.dismissNoReadAdAlert);
        registerReceiver(loginReceiver, filter);
    }

    /**
     * Counts below 10 use circle_red_notice as the background, and 10 and above use
     * btn_shape_inner_red; for example 9 gets the circle and 12 the other shape. A count of 0 or
     * less hides the badge.
     */
    private void refreshAdUnreadBadge() {
        if (!LoginUtil.hasLogin()) {
            moneyNoticeBadge.setVisibility(View.GONE);
        } else {
            NoticeTool.hasAdUnreadNumNotice(true, new NoticeTool.AdUnreadNoticeListener() {
                @Override
                public void onAdUnreadNotice(final int promotionCount) {
                    // The count is stored before posting, so loginReceiver and the task shortcut
                    // can read it even before the badge repaints.
                    unreadAdCount = promotionCount;
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (unreadAdCount > 0) {
                                moneyNoticeBadge.setVisibility(View.VISIBLE);
                                moneyNoticeBadge.setText(String.valueOf(unreadAdCount));
                                if (unreadAdCount < 10) {
                                    moneyNoticeBadge.setBackgroundResource(R.drawable.circle_red_notice);
                                } else {
                                    moneyNoticeBadge.setBackgroundResource(R.drawable.btn_shape_inner_red);
                                }
                            } else {
                                moneyNoticeBadge.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            });
        }
    }


    private EditText searchInput;

    private Button searchCancelButton;


    private ImageButton searchCloseButton;

    private LeShopSearchEntity searchParams;

    private ListView searchListView;
    private ArrayList<SearchItemEntity> searchHistory;
    private SearchAdapter searchHistoryAdapter;

    private ImageView scanIcon;

    /**
     * Builds the fading action bar from the header, ad-header and content layouts, without
     * parallax. It adds the resulting root to layout_content_all as a full-size child and starts
     * with the gradient off until ads arrive.
     */
    private void initFadingHeader() {
        fadingBarHelper = new FadingActionBarHelper()
                .actionBarLayout(R.layout.activity_home_page_header)
                .actionBarBackground(R.drawable.fading_title_color)
                .headerLayout(R.layout.activity_home_page_ads)
                .parallax(false)
                .contentLayout(R.layout.activity_home_page_scroll_content_no_ads);


        View root = fadingBarHelper.createView(this);
        LinearLayout mContentLayout = (LinearLayout) findViewById(R.id.layout_content_all);
        mContentLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mContentLayout.addView(root);

        fadingBarHelper.initActionBar(this);
        fadingBarHelper.setGradient(false);

    }


    private void initViews() {
        layoutState = 1;
        shopAdBadgeIcon = (ImageView) findViewById(R.id.menu_get_money);
        shopAdBadgeIcon.setVisibility(View.GONE);
        categoryPager = (GridViewPager) this.findViewById(R.id.vp_cates);
        categoryIndicator = (CirPageIndicator) this.findViewById(R.id.cp_indicator);
        shopAdLayout = findViewById(R.id.layout_ad_shop);
        shopAdView = (MyAutoView) findViewById(R.id.homePage_autoView_shop);
        shopAdCloseButton = (ImageButton) findViewById(R.id.btn_homepage_ad_close);
        shopAdCloseButton.setOnClickListener(this);
        initShopAdCarousel();
        moreChainLayout = (LinearLayout) this.findViewById(R.id.more_chain);
        chainLayout = (LinearLayout) this.findViewById(R.id.main_ChainView);
        chainCountText = ((TextView) this.findViewById(R.id.tv_chainNum));
        chainView = (MyHomeChainView) this.findViewById(R.id.homePage_chainView);
        recommendShopsLayout = findViewById(R.id.layout_recommend_shops);
        recommendShopView = (LeShopItemView) recommendShopsLayout.findViewById(R.id.shop_recommend);
        categoryAdapter = new LeShopTypeAdapter();

        focusLayout = this.findViewById(R.id.layout_focus);
        titleBar = (ViewGroup) this.findViewById(R.id.rl_title);
        signInPoint = this.findViewById(R.id.newMessage_points);
        moneyNoticeBadge = (TextView) this.findViewById(R.id.notice_money);



        // The title bar takes focus at start so that no text field takes it.
        titleBar.setFocusable(true);
        titleBar.setFocusableInTouchMode(true);
        titleBar.requestFocus();


        overlayLayer = this.findViewById(R.id.area_layer);
        searchBar = (ViewGroup) this.findViewById(R.id.rl_search_bar);
        searchCloseButton = (ImageButton) this.findViewById(R.id.btn_search_close);
        searchInput = (EditText) this.findViewById(R.id.et_search);
        searchCancelButton = (Button) this.findViewById(R.id.bt_search_cancel);

        searchEntry = (EditText) this.findViewById(R.id.et_searchData);
        // The visible search field cannot take focus but is clickable. A tap goes to onClick and
        // opens search mode instead of editing in place.
        searchEntry.setFocusable(false);
        searchEntry.setClickable(true);
        searchEntry.setOnClickListener(this);

        overlayLayer.setOnClickListener(this);

        // Requesting focus pulls it off the search input. Returning false lets the touch go on to
        // the click listener, which leaves search mode.
        overlayLayer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                overlayLayer.requestFocus();
                return false;
            }
        });
        searchCloseButton.setOnClickListener(this);
        searchCancelButton.setOnClickListener(this);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // The button label also serves as its mode: "搜索" while there is text, "取消" when the
            // input is empty. onClick compares against "取消" to choose between exiting and
            // submitting.
            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.length() > 0) {
                    searchCancelButton.setText("搜索");
                    searchCloseButton.setVisibility(View.VISIBLE);
                } else {
                    searchCancelButton.setText("取消");
                    searchCloseButton.setVisibility(View.GONE);
                }
            }
        });

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search key hides the keyboard and reuses the cancel button's
                // click, so an empty input exits and a non-empty one submits. Returning false
                // leaves the editor's default handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    DisplayUtils.hideSoftInput(HomePageActity.this);
                    searchCancelButton.performClick();
                }
                return false;
            }
        });
        cityText = (TextView) this.findViewById(R.id.city_text);
        cityLayout = (RelativeLayout) this.findViewById(R.id.rl_city);
        popupContainer = (RelativeLayout) this.findViewById(R.id.popu_id);
        cityLayout.setOnClickListener(this);

        int screen_width = getResources().getDisplayMetrics().widthPixels;

        // The city popup spans the screen width and is 275 dp tall, converted to pixels.
        cityListPopup = new LeShopCityList(this, screen_width, ScreenUtil.dip2px(275), popupContainer, cityText);


        recommendList = (MyListView) this.findViewById(R.id.list_recommend);
        recommendAdapter = new HomeLeShopAdapter();
        recommendList.setAdapter(recommendAdapter);
        recommendList.setOnItemClickListener(this);

        this.findViewById(R.id.bt_shop_all).setOnClickListener(this);

        int width_win = ScreenUtil.getScreenWidth(this);
        topAdView = (MyAutoView) this.findViewById(R.id.homePage_autoView);
        // The banner keeps a 640 by 295 ratio to the screen width. On a screen 1080 pixels wide
        // that is 1080 * 295 / 640 = 497.8, truncated to 497.
        topAdView.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) (width_win * 295.0000f / 640.0000f)));
        topAdView
                .setOnImageClickListener(new MyAutoView.OnImageViewClickListener() {

                    @Override
                    public void OnItemClickListener(int position) {
                        // Ignores taps on positions that have no matching entry in adList.
                        if (adList == null || position >= adList.size()) {
                            return;
                        }
                        StatsManager.setEvent(EventName.HomePage_Ad);
                        // Ads without a target URL open the in-app detail screen with the whole
                        // list, the tapped index and rewardType 1. Ads with a target URL open in a
                        // web view.
                        if (TextUtils.isEmpty(adList.get(position).getAdvTargetUrl())) {
                            Intent intent = new Intent(HomePageActity.this, TestAdShowDetailActivity.class);
                            intent.putExtra("adId", adList.get(position).getAd_id());
                            intent.putExtra("ad_id_list", adList);
                            intent.putExtra("index", position);
                            intent.putExtra("rewardType", 1);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(HomePageActity.this, BaseWebViewActivity.class);
                            intent.putExtra("url", adList.get(position).getAdvTargetUrl());
                            intent.putExtra("shareTitle", adList.get(position).getAd_title());
                            intent.putExtra("title", "微乐推荐");
                            startActivity(intent);
                        }
                    }
                });
        taskLayout = (LinearLayout) this.findViewById(R.id.ll_task);
        luckyDrawLayout = (LinearLayout) this.findViewById(R.id.ll_luckyDraw);
        taskIcon = (ImageView) this.findViewById(R.id.cb_task);
        luckIcon = (ImageView) this.findViewById(R.id.cb_luck);
        taskIcon.setOnClickListener(this);
        luckIcon.setOnClickListener(this);
        taskLayout.setOnClickListener(this);
        luckyDrawLayout.setOnClickListener(this);
        refreshLayout = (PullToRefreshBase) this.findViewById(R.id.scroll_all);
        // Only pulling down from the top is enabled. Every refresh, including setRefreshing calls
        // elsewhere, reaches refreshHomeData through this listener.
        refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                refreshHomeData();
            }
        });

        scanIcon = (ImageView) this.findViewById(R.id.iv_sacnning);
        scanIcon.setOnClickListener(this);
        searchIcon = (ImageView) this.findViewById(R.id.iv_search);

        clearSearchButton = (ImageButton) this.findViewById(R.id.btn_clear);
        specialLabelLayout = (LinearLayout) this.findViewById(R.id.ll_special_label);
        clearSearchButton.setOnClickListener(this);

        searchIcon.setOnClickListener(this);

        searchEntry.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button on the visible search field appears only while it holds text.
                if (s.toString().length() > 0) {
                    clearSearchButton.setVisibility(View.VISIBLE);
                } else {
                    clearSearchButton.setVisibility(View.GONE);
                }
            }
        });


        //下方search搜索历史列表
        searchListView = (ListView) this.findViewById(R.id.search_list);
        // The footer holds the clear-all button, whose click is handled in onClick under
        // btn_clear_all.
        View search_clear_view = getLayoutInflater().inflate(R.layout.clear_search_view, null);
        clearAllLayout = (LinearLayout) search_clear_view.findViewById(R.id.btn_clear_all);
        searchListView.addFooterView(search_clear_view);
        searchHistory = new ArrayList<SearchItemEntity>();
        searchHistoryAdapter = new SearchAdapter(this, searchHistory);
        searchListView.setAdapter(searchHistoryAdapter);
        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Puts the tapped history entry into the search box and submits it at once.
                searchInput.setText(searchHistory.get(position).getSearchName());
                submitSearch();
            }
        });
        clearAllLayout.setOnClickListener(this);
        adjustBannerSizes();
    }

    private void initShopAdCarousel() {
        // The click handler looks up the entity list tagged by bindShopAds at tap time, so taps
        // use the latest data. An out-of-range position or a null entry is ignored.
        shopAdView.setOnImageClickListener(new MyAutoView.OnImageViewClickListener() {

            @Override
            public void OnItemClickListener(int position) {
                List<LeShopHomeAdGsonEntity> entityList = (List<LeShopHomeAdGsonEntity>) shopAdView.getTag();
                if (entityList != null && entityList.size() > position) {
                    LeShopHomeAdGsonEntity entity = entityList.get(position);
                    if (entity != null) {
                        openShopAd(entity);
                    }
                }
            }
        });
        shopAdView.hideIndicatorView();
    }

    /**
     * Sizes are scaled from a 480-pixel-wide design. On a screen 1080 pixels wide the left image
     * is 135 * 1080 / 480 = 303 wide and 303 * 92 / 135 = 206 tall. The right images are 104 *
     * 1080 / 480 = 234 wide and 69 * 303 / 104 = 201 tall, their height derived from the left
     * width. It runs from onCreate, before the first layout pass, which then uses these params.
     */
    private void adjustBannerSizes() {
        View topIcon = findViewById(R.id.iv_pic_left);
        ViewGroup rightIcons1 = (ViewGroup) findViewById(R.id.layout_iv_pic);
        ViewGroup rightIcons2 = (ViewGroup) findViewById(R.id.layout_iv_pic2);
        View rightIcon1 = rightIcons1.findViewById(R.id.iv_pic_top);
        View rightIcon2 = rightIcons2.findViewById(R.id.iv_pic_bottom);

        int width = getResources().getDisplayMetrics().widthPixels;
        int topIconWidth = (int)(135f * width / 480f);
        int rightIconWidth = (int)(104f * width / 480f);
        int rightIconHeight = (int)(69f * topIconWidth / 104f);

        // The casts require each image's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams topIconParams = (RelativeLayout.LayoutParams) topIcon.getLayoutParams();
        RelativeLayout.LayoutParams rightIconParams1 = (RelativeLayout.LayoutParams) rightIcon1.getLayoutParams();
        RelativeLayout.LayoutParams rightIconParams2 = (RelativeLayout.LayoutParams) rightIcon2.getLayoutParams();
        topIconParams.width = topIconWidth;
        topIconParams.height = (int) (topIconWidth * 92 / 135f);
        rightIconParams1.width = rightIconWidth;
        rightIconParams1.height = rightIconHeight;
        rightIconParams2.width = rightIconWidth;
        rightIconParams2.height = rightIconHeight;
    }


    private void restoreCity() {
        Intent intent = getIntent();
        if (intent.getBooleanExtra("fromCitySelect", false)) {
            // Clearing the flag on the Intent stops later calls, such as the one in initData, from
            // applying the same picker result again.
            intent.putExtra("fromCitySelect", false);
            applyCityFromIntent(intent);
        } else {
            // Without a picker result, the city is reloaded from shared preferences, and the label
            // changes only when both id and name are non-blank.
            UserCityCacher.getCityCacher().initFromSp(getApplicationContext());
            String cityId = UserCityCacher.getCityCacher().getCityId();
            String cityName = UserCityCacher.getCityCacher().getCityName();
            if (!CommonStringUtils.isBlank(cityId) && !CommonStringUtils.isBlank(cityName)) {
                CommonTool.setTextViewContent(cityText, cityName);
                cityListPopup.setCurrentCity(cityName);
            }
        }
    }

    /**
     * The text is read and saved before exitSearchMode, because exitSearchMode clears the input;
     * reversing the order would search for an empty string. searchParams is created on first use
     * and then reused.
     */
    private void submitSearch() {
        if (searchParams == null) {
            searchParams = new LeShopSearchEntity();
        }
        searchParams.setSearch(searchInput.getText().toString());
        saveSearchKeyword(searchInput.getText().toString());
        exitSearchMode();
        StatsManager.setEvent(EventName.HomePage_Search);
        PageTool.gotoLeShopListPage(this, searchParams.getSearch());
    }

    /**
     * History is stored per user uid under the "LeShop" scope, with the current time.
     */
    private void saveSearchKeyword(String keyword) {
        SearchItemEntity entity = new SearchItemEntity();
        entity.setSearchName(keyword);
        entity.setTime(System.currentTimeMillis());
        SearchHistoryDb.saveSearch(entity, UserInfoManager.getUserInfo().uid, "LeShop");
    }


    /**
     * getParent must be a MainTabActivity, or the cast at the end throws. The close button stays
     * hidden until the text watcher sees input.
     */
    private void enterSearchMode() {
        loadSearchHistory();
        titleBar.setVisibility(View.INVISIBLE);
        searchBar.setVisibility(View.VISIBLE);
        overlayLayer.setVisibility(View.VISIBLE);
        searchCloseButton.setVisibility(View.GONE);
        searchInput.requestFocus();
        DisplayUtils.toggleSoftInput(getApplicationContext());
        ((MainTabActivity) getParent()).showBottomOverlay();
    }

    private void clearSearchInput() {
        searchInput.setText("");
    }

    private void exitSearchMode() {
        titleBar.setVisibility(View.VISIBLE);
        searchBar.setVisibility(View.INVISIBLE);
        overlayLayer.setVisibility(View.GONE);
        // Clearing the input fires its watcher, which resets the button label to "取消" for the next
        // search.
        searchInput.setText("");
        DisplayUtils.hideSoftInput(this);
        ((MainTabActivity) getParent()).hideBottomOverlay();
    }

    /**
     * Logged out hides the dot at once. Logged in posts the listener's answer to messageHandler so
     * the view changes on the main thread.
     */
    private void refreshSignInBadge() {
        if (!LoginUtil.hasLogin()) {
            signInPoint.setVisibility(View.GONE);
        } else {
            NoticeTool.hasSignInNotice(false, new NoticeTool.SignInNoticeListener() {
                @Override
                public void onSignInNotice(final boolean hasSignInNotice) {
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (signInPoint != null) {
                                signInPoint.setVisibility(hasSignInNotice ? View.VISIBLE : View.GONE);
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void initData() {
        // The focus layout takes focus so that no search field holds it when the page returns.
        if (focusLayout != null) {
            focusLayout.setFocusable(true);
            focusLayout.setFocusableInTouchMode(true);
            focusLayout.requestFocus();
        }
        fadingBarHelper.refreshTitleBar();
        restoreCity();
        // The one-shot city-change flag is cleared only when the refresh view exists, so the flag
        // is kept until a refresh can actually start.
        if (UserCityCacher.getCityCacher().isLeshopHomePageChangeCity()) {
            if (refreshLayout != null) {
                refreshLayout.setRefreshing();
                UserCityCacher.getCityCacher().setLeshopHomePageChangeCity(false);
            }
        }

        // HomeDialogLoader.loading stays true until checkInviteDialog clears it, so the check
        // repeats on each initData and onStart until then.
        if (HomeDialogLoader.loading) {
            checkInviteDialog();
        }
    }

    public void loadSearchHistory() {
        // Logged-out users get no history load, and the list keeps its previous contents.
        if (LoginUtil.hasLogin()) {
            new SearchHistoryTask().execute();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 1 carries a chosen city: the cacher's home-page change flag is set and the
        // city is applied at once. super is reached only when data is not null.
        if (data != null) {
            if (1 == resultCode) {
                UserCityCacher.getCityCacher().setHomePageChangeCity(true);
                applyCityFromIntent(data);
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        // Cases that open a plain activity only set cls, and the shared intent is started once
        // after the switch. Cases that navigate another way leave cls null.
        Class<?> cls = null;
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.iv_sacnning:
                // Tapping scan does nothing during the first 2000 ms after onCreate.
                if (delayElapsed) {
                    cls = CaptureActivity.class;
                }
                break;
            case R.id.iv_search:
            case R.id.et_searchData:
                enterSearchMode();
                break;
            case R.id.bt_search_cancel:
                if ("取消".equals(searchCancelButton.getText())) {
                    exitSearchMode();
                } else {
                    submitSearch();
                }
                break;
            case R.id.btn_clear:
                //清空输入
                searchEntry.setText("");
                break;
            case R.id.btn_search_close:
                clearSearchInput();
                break;

            case R.id.area_layer:
                exitSearchMode();
                break;
            case R.id.bt_shop_all:
                PageTool.gotoLeShopListPage(this);
                break;
            case R.id.btn_homepage_ad_close:
                // Records the closed image in the static closedAdImages, so later binds in this
                // process keep that same ad hidden.
                shopAdLayout.setVisibility(View.GONE);
                String closedImage = (String) shopAdLayout.getTag();
                if (!CommonStringUtils.isBlank(closedImage)) {
                    closedAdImages.add(closedImage);
                }
                break;
            case R.id.ll_special:
            case R.id.cb_special:
                StatsManager.setEvent(EventName.HomePage_Menu_4);
                cls = SpecialHompPagerActivity.class;
                break;
            case R.id.ll_longtimeCustom:
            case R.id.cb_longtime:
                StatsManager.setEvent(EventName.HomePage_Menu_3);
                PageTool.gotoDeleveryShopListPage(this);
                break;
            case R.id.ll_luckyDraw:
            case R.id.cb_luck:
                if (LoginUtil.hasLogin()) {
                    StatsManager.setEvent(EventName.HomePage_Menu_2);
                    StatsManager.trackPage(PageName.IntegralParadiseActivity);
                    cls = IntegralParadiseActivity.class;
                } else {
                    showLoginDialog(4);
                }
                break;
            case R.id.ll_task:
            case R.id.cb_task:
                if (LoginUtil.hasLogin()) {
                    StatsManager.setEvent(EventName.HomePage_Menu_1);
                    cls = GetMoneyActivity.class;
                    // The task page receives the sign-in state and the unread ad count, both -1 if
                    // not yet known.
                    intent.putExtra("isSignInToday", signInToday);
                    intent.putExtra("noReadAdCount", unreadAdCount);
                } else {
                    showLoginDialog(5);
                }
                break;
            case R.id.rl_city:
                StatsManager.setEvent(EventName.HomePage_CitySelect);
                this.startActivityWithAnim(PinnedSectionListActivity.class, 0);
                break;
            case R.id.btn_clear_all:
                //清除所有的历史记录
                SearchHistoryDb.deleteTable(UserInfoManager.getUserInfo().uid, "LeShop");
                searchHistory.clear();
                searchHistoryAdapter.notifyDataSetChanged();
                searchListView.setVisibility(View.GONE);
                break;
            case R.id.more_chain:
                // Stores the "Home_Chain" preference as true, then switches the main tab page to
                // "tab_shop".
                PreferenceUtil.putBoolean(WeiLeApplication.instance, "Home_Chain", true);
                PageTool.gotoMainTabPage(WeiLeApplication.instance, "tab_shop");
                break;
            default:
                break;
        }

        if (cls != null) {
            intent.setClass(this, cls);
            startActivity(intent);
        }
    }

    private void showOfferWall() {
        OfferWall.launch(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the fading header builds the view tree before initViews looks views up,
        // and adList exists before loadHomeData can fill it. delayTask is scheduled last, 2000 ms
        // out.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page_fading);
        initFadingHeader();

        adList = new ArrayList<ADEntity>();
        secondaryAdList = new ArrayList<ADEntity>();
        adMap = new HashMap<String, ADEntity>();
        activityTracker = new ActivityTracker(this);
        updateReceiver = new UpdateHomeAdReceiver();
        IntentFilter updateFilter = new IntentFilter("com.zalnetia.weile.UpdateHomeAdList");
        registerReceiver(updateReceiver, updateFilter);
        initViews();
        loadHomeData();
        UpdateApkUtil.getUpdateApkUtil().checkAppUpdate(this, false);

        checkInviteDialog();

        checkCityChange();
        registerReceivers();
        delayTimer.schedule(delayTask, 2000);
    }

    @Override
    protected void onDestroy() {
        // Stops the banner's auto-roll timer. Each unregister is wrapped in its own try so that
        // one failure does not skip the other.
        if (topAdView.getTimerIsRun()) {
            topAdView.stopTimer();
        }
        try {
            if (loginReceiver != null) {
                unregisterReceiver(loginReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (updateReceiver != null) {
                unregisterReceiver(updateReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        UpdateApkUtil.getUpdateApkUtil().dismissDialog();
        super.onDestroy();
    }


    /**
     * Rows of the recommended list open the tapped merchant's detail page by id.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (recommendAdapter != null) {
            final HomeLeShopGsonEntity entity = (HomeLeShopGsonEntity) recommendAdapter.getItem(position);
            if (entity != null) {
                StatsManager.setEvent(EventName.HomePage_Leshop);
                PageTool.gotoLeShopDetialPage(this, entity.getMerchantId());
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while search mode is open only leaves search mode. Otherwise it returns false
        // without calling super, so this activity does not handle back itself.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (searchBar.getVisibility() == View.VISIBLE) {
                exitSearchMode();
                return true;
            }
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        // The banner timer is stopped whenever the screen is paused. The stats service pause and
        // resume calls are paired in onPause and onResume.
        if (topAdView.getTimerIsRun()) {
            topAdView.stopTimer();
        }
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reloads the city cacher from shared preferences after the activity is recreated.
        UserCityCacher.getCityCacher().initFromSp(getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        // Both badges are queried again on every resume, so they reflect sign-ins and reads made
        // on other screens.
        refreshSignInBadge();
        refreshAdUnreadBadge();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (HomeDialogLoader.loading) {
            checkInviteDialog();
        }
    }

    /**
     * Last collection delivered to renderHomeCollection, cached or network.
     */
    private HomeActivityAndShopsCollectionGsonEntity homeCollection;

    private void refreshHomeData() {
        // The flag is cleared before the cache read starts, so a cached result from this refresh
        // can paint tiles until the network result arrives.
        networkDataLoaded = false;
        loadCollectionFromCache();
        fetchHomeAds();
        loadCollectionFromNetwork();
    }

    private void loadCollectionFromCache() {
        // compute runs on a worker thread; onResult gets the parsed collection, or null when
        // nothing is cached or parsing fails.
        TaskRunner.runAsync(null, new WeakActivityTask(this) {
            @Override
            public Object compute() throws Exception {
                return loadCachedCollection();
            }

            public HomeActivityAndShopsCollectionGsonEntity loadCachedCollection() throws Exception {
                if (getActivity() != null) {
                    try {
                        RequestInfo requestInfo = CacheManager.getInstance().loadTouristByKey(RequestType.HomePageActivityAndShop, RequestType.HomePageActivityAndShop.toString());
                        if (requestInfo != null) {
                            String subTitle = requestInfo.getSubtitle();
                            if (!CommonStringUtils.isBlank(subTitle)) {
                                return MyGsonUitl.fromJson(subTitle, HomeActivityAndShopsCollectionGsonEntity.class);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }
        }, new WeakActivityResult<HomeActivityAndShopsCollectionGsonEntity>(this) {
            @Override
            public void onResult(HomeActivityAndShopsCollectionGsonEntity entity) {
                // A cached result that arrives after network data is dropped so it cannot
                // overwrite fresh tiles. A null result becomes an empty collection, which paints
                // every tile's default.
                if (getActivity() != null && !networkDataLoaded) {
                    if (entity == null) {
                        entity = new HomeActivityAndShopsCollectionGsonEntity();
                    }
                    ((HomePageActity)getActivity()).applyHomeCollection(entity, true);
                }
            }
        });
    }

    /**
     * Set only by a network result and cleared at the start of each refresh.
     */
    private boolean networkDataLoaded;
    /**
     * Merchant id of the last free-coupon dialog, read when the claim succeeds.
     */
    private String pendingMerchantId;

    private void loadCollectionFromNetwork() {
        new DataLoader<HomeActivityAndShopsCollectionGsonEntity>(HomeActivityAndShopsCollectionGsonEntity.class).load(new WeakActivityCallback<HomeActivityAndShopsCollectionGsonEntity>(this) {
            @Override
            public Map<String, String> getParams() {
                // DataLoader reads the "url" and "params" keys. A JSONException while building the
                // request leaves "params" out of the map.
                Map<String, String> map = new HashMap<String, String>();
                try {
                    String cityId = UserCityCacher.getCityCacher().getCityId();
                    String districtId = UserCityCacher.getCityCacher().getRegionId();
                    map.put("url", ServiceUrl.getActivityHShopMobileUrl());
                    map.put("params", ApiRequestBuilder.buildLocationFlagRequest(cityId, districtId));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return map;
            }

            @Override
            public void onError(int reqType, String msg) {
                if (getActivity() != null) {
                    ((HomePageActity) getActivity()).onLoadFailed(reqType, msg);
                }
            }

            @Override
            public void onResult(HomeActivityAndShopsCollectionGsonEntity entity, boolean fromCache) {
                // A null entity is dropped. Only a non-cache result marks network data as loaded.
                if (getActivity() != null && entity != null) {
                    if (!fromCache) {
                        networkDataLoaded = true;
                    }
                    ((HomePageActity) getActivity()).renderHomeCollection(entity, fromCache);
                }
            }

            @Override
            public void onCacheSaved(String evp) {

            }
        }, RequestType.HomePageActivityAndShop);
    }

    /**
     * Process-wide set of closed shop-ad image URLs. This class only adds to it, in onClick, and
     * bindShopAds reads it.
     */
    public static List<String> closedAdImages = new ArrayList<String>();

    /**
     * A daemon timer, since the constructor argument is true, so its thread does not keep the
     * process alive.
     */
    private Timer delayTimer = new Timer(true);

    private TimerTask delayTask = new TimerTask() {
        @Override
        public void run() {
            // Sets the flag, then cancels the timer so its thread ends after this single run.
            delayElapsed = true;
            delayTimer.cancel();
        }
    };

    /**
     * The loading dialog is created once with the location text and reused. It is shown only if it
     * is not already showing.
     */
    private void showLoading() {
        if (loadingDialog2 == null) {
            loadingDialog2 = WeileLoadingDialog.obtainDialog(this, getResources().getString(R.string.getLocationInfo));
        }
        if (!loadingDialog2.isShowing()) {
            loadingDialog2.show();
        }
    }

}
