/*
 * Shows the route from the device's last known position to a destination passed in the starting
 * Intent, on an AMap 2D map. On creation the screen reads the destination extras and takes the
 * start from LocationHelper. It then fires asynchronous drive, transit and walk queries; each
 * search callback stores a non-empty result and writes the first path's duration on its radio
 * button. Checking a radio button either issues that mode's query or, once a result is cached,
 * redraws the map for it: transit paths go into a centered pager with a page indicator, walking
 * steps go into a sliding-up list, and driving shows the start and destination markers. The
 * destination marker's info window and the title-bar text open a chooser that hands the route to
 * the installed Baidu or AMap app.
 */
package com.zalnetia.weile.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMap.InfoWindowAdapter;
import com.amap.api.maps2d.AMap.OnInfoWindowClickListener;
import com.amap.api.maps2d.AMap.OnMapLoadedListener;
import com.amap.api.maps2d.AMap.OnMarkerClickListener;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.overlay.BusRouteOverlay;
import com.amap.api.maps2d.overlay.DrivingRouteOverlay;
import com.amap.api.maps2d.overlay.WalkRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.RouteSearch.BusRouteQuery;
import com.amap.api.services.route.RouteSearch.DriveRouteQuery;
import com.amap.api.services.route.RouteSearch.FromAndTo;
import com.amap.api.services.route.RouteSearch.WalkRouteQuery;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.route.BaiduMapRoutePlan;
import com.baidu.mapapi.utils.route.RouteParaOption;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;
import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.location.LocationHelper;
import com.zalnetia.weile.adapter.BusPathPagerAdapter;
import com.zalnetia.weile.adapter.ListDialogAdapter;
import com.zalnetia.weile.adapter.WalkStepAdapter;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.TimerUtil;
import com.zalnetia.weile.view.PageIndicatorView;
import com.zalnetia.weile.view.SimpleListDialog;
import com.zalnetia.weile.view.centermarginviewpager.ViewPager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LeShopMapActivity extends BaseNomarlActivity implements OnClickListener,
        OnCheckedChangeListener, InfoWindowAdapter, OnInfoWindowClickListener,
        OnMapLoadedListener, OnMarkerClickListener, RouteSearch.OnRouteSearchListener,
        SlidingUpPanelLayout.PanelSlideListener,ViewPager.OnPageChangeListener {

    /**
     * Converts an AMap LatLng into Baidu's coordinate system for the Baidu route-plan calls: the
     * input is declared as COMMON coordinates, and the converter maps it into Baidu's own system
     * before the result is logged and returned.
     */
    private com.baidu.mapapi.model.LatLng toBaiduLatLng(LatLng latLng) {
        CoordinateConverter converter  = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.COMMON);
// sourceLatLng待转换坐标
        converter.coord(new com.baidu.mapapi.model.LatLng(latLng.latitude, latLng.longitude));
        com.baidu.mapapi.model.LatLng desLatLng = converter.convert();
        LogUitl.SystemOut("gpsLatLng:" + latLng + ",desLatLng:" + desLatLng);
        return desLatLng;
    }

    /**
     * Attached to a marker with setObject so that getInfoWindow and onInfoWindowClick can tell
     * whether that marker gets the address line, the navigation icon and click-to-chooser
     * behaviour; markers without a tag, such as the start marker, get none of these.
     */
    private class MarkerTag implements Serializable {
        boolean showNavi;

        public MarkerTag(boolean showNavi) {
            this.showNavi = showNavi;
        }
    }

    /**
     * Destination read from the Intent extras in onCreate; destLatLng feeds the markers, the
     * camera and both external apps, while destAddress only appears in the navigation-enabled info
     * window.
     */
    private LatLng destLatLng;
    private String destName, destAddress;

    private ImageButton backButton;
    private RadioGroup mapSwitchGroup;
    private RadioButton busButton, carButton, walkButton;
    private TextView rightTitleText;
    private ViewPager busPathPager;
    private PageIndicatorView pageIndicator;
    private SlidingUpPanelLayout slidingLayout;
    private ImageView dragIcon;
    private ViewGroup slidingContainer;
    private ListView walkPathList;
    private BusPathPagerAdapter busPathAdapter;
    private WalkStepAdapter walkStepAdapter;

    private MapView mapView;
    private AMap aMap;
    private Marker marker;
    private MarkerOptions markerOptions;
    private UiSettings uiSettings;

    /**
     * Shared by all three route queries; its one listener is this activity, so the three search
     * callbacks below can arrive in any order.
     */
    private RouteSearch routeSearch;
    /**
     * startPoint is captured once in onCreate and reused for every query, for the start marker and
     * for the AMap app link; endPoint holds the same coordinates as destLatLng.
     */
    private LatLonPoint startPoint;
    private LatLonPoint endPoint;
    /**
     * Cached search results; each stays null until its callback receives at least one path, and
     * once set it makes the matching search method draw from the cache instead of querying again.
     */
    private BusRouteResult busRouteResult;
    private DriveRouteResult driveRouteResult;
    private WalkRouteResult walkRouteResult;
    /**
     * Set by the show methods and read by onPageSelected to decide which cached result a pager
     * position indexes.
     */
    private int routeType = 0;// 0 公交 1 驾车 2 步行

    /**
     * Starts this screen; the four extra keys must match the ones read in onCreate, and the
     * coordinates travel as doubles.
     */
    public static void open(Context context, double latitude, double longitude, String name,
                            String address) {
        Intent intent = new Intent(context, LeShopMapActivity.class);
        intent.putExtra("EXTRA_LATITUDE", latitude);
        intent.putExtra("EXTRA_LONGITUDE", longitude);
        intent.putExtra("EXTRA_NAME", name);
        intent.putExtra("EXTRA_ADDRESS", address);
        context.startActivity(intent);
    }

    @Override
    public void onPanelSlide(View view, float v) {

    }

    /**
     * 详细规划公交线路搜索回调
     */
    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int rCode) {
        // Any nonzero rCode is treated as failure. On success with at least one path the result is
        // cached and the button shows the first path's duration formatted by TimerUtil; a null or
        // empty result gets the not-found toast. The map is not redrawn here: the cached result is
        // drawn the next time the bus button is checked. Every branch ends by dismissing the
        // loading dialog.
        LogUitl.SystemOut("onBusRouteSearched resultCode:" + rCode);
        if (rCode != 0) {
            MyToast.showToast(LeShopMapActivity.this, "公交地铁路线查询失败");
            busButton.setText("无信息");
        } else if (busRouteResult != null && busRouteResult.getPaths() != null
                && busRouteResult.getPaths().size() != 0) {
            this.busRouteResult = busRouteResult;

            busButton.setEnabled(true);
            long cost = this.busRouteResult.getPaths().get(0).getDuration();
            busButton.setText(TimerUtil.getMapTimeCost(cost));
        } else {
            MyToast.showToast(LeShopMapActivity.this, "没有找到公交地铁路线");
            busButton.setText("无信息");
        }
        dismissLoadingDialog();
    }

    /**
     * 详细规划驾车线路搜索回调
     */
    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int rCode) {
        // Same three-way handling as the transit callback, for driving: only a result with at
        // least one path is kept in driveRouteResult and enables the car button with the first
        // path's duration.
        LogUitl.SystemOut("onDriveRouteSearched resultCode:" + rCode);
        if (rCode != 0) {
            MyToast.showToast(LeShopMapActivity.this, "行车路线查询失败");
            carButton.setText("无信息");
        } else if (driveRouteResult != null && driveRouteResult.getPaths() != null
                && driveRouteResult.getPaths().size() != 0) {
            this.driveRouteResult = driveRouteResult;
            carButton.setEnabled(true);
            long cost = this.driveRouteResult.getPaths().get(0).getDuration();
            carButton.setText(TimerUtil.getMapTimeCost(cost));
        } else {
            MyToast.showToast(LeShopMapActivity.this, "没有找到行车路线");
            carButton.setText("无信息");
        }
        dismissLoadingDialog();
    }

    /**
     * 详细规划步行线路搜索回调
     */
    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int rCode) {
        // Same handling for walking; once walkRouteResult is set, checking the walk button draws
        // it from the cache through showWalkResult.
        LogUitl.SystemOut("onWalkRouteSearched resultCode:" + rCode);
        if (rCode != 0) {
            MyToast.showToast(LeShopMapActivity.this, "步行路线查询失败");
            walkButton.setText("无信息");
        } else if (walkRouteResult != null && walkRouteResult.getPaths() != null
                && walkRouteResult.getPaths().size() != 0) {
            this.walkRouteResult = walkRouteResult;
            walkButton.setEnabled(true);
            long cost = this.walkRouteResult.getPaths().get(0).getDuration();
            walkButton.setText(TimerUtil.getMapTimeCost(cost));
        } else {
            MyToast.showToast(LeShopMapActivity.this, "没有找到步行路线");
            walkButton.setText("无信息");
        }
        dismissLoadingDialog();
    }

    @Override
    public View getInfoContents(Marker marker) {
        // getInfoWindow below supplies the whole window, so no separate content view is returned
        // here.
        return null;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // A fresh view is inflated on each call; the title comes from the marker, and the address
        // row and navigation icon stay hidden unless the marker's tag has showNavi set.
        View rootView = LayoutInflater.from(this).inflate(R.layout.map_maker_window_layout, null);

        // 填入内容数据

        TextView nameText = (TextView) rootView.findViewById(R.id.txt_name);
        Object tag = marker.getObject();

        nameText.setText(marker.getTitle());

        // The cast holds because every object this class sets on a marker is a MarkerTag.
        if (tag != null && ((MarkerTag) tag).showNavi) {
            TextView addrText = (TextView) rootView.findViewById(R.id.txt_addr);
            addrText.setText(destAddress);
            addrText.setVisibility(View.VISIBLE);
            ImageView naviIcon = (ImageView) rootView.findViewById(R.id.iv_navi_icon);
            naviIcon.setVisibility(View.VISIBLE);
        }

        return rootView;
    }

    @Override
    public void onBackPressed() {
        // Closes the screen directly instead of running the superclass's back handling.
        finish();
    }

    @Override
    public void onCheckedChanged(RadioGroup arg0, int checkedId) {
        // All three modes are queried with mode 0. The first time a mode is chosen, its search
        // method issues an async query; after the callback has cached a result, choosing the mode
        // again draws that result at once.
        switch (checkedId) {
            case R.id.rb_car:
                searchDriveRoute(startPoint, endPoint, 0);
                break;
            case R.id.rb_bus:
                searchBusRoute(startPoint, endPoint, 0);
                break;
            case R.id.rb_walk:
                searchWalkRoute(startPoint, endPoint, 0);
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Both views are registered in initViews; the title-bar right text opens the same external
        // map chooser as the navigation info window.
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.txt_titlebar_right_text:
                showMapChooser();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_le_shop_map);
        if (getIntent() != null) {
            Intent intent = getIntent();
            // If the coordinate extras are missing, both default to -1, so the destination becomes
            // (-1, -1).
            double latitude = intent.getDoubleExtra("EXTRA_LATITUDE", -1);
            double longitude = intent.getDoubleExtra("EXTRA_LONGITUDE", -1);

            destName = intent.getStringExtra("EXTRA_NAME");
            destAddress = intent.getStringExtra("EXTRA_ADDRESS");

            destLatLng = new LatLng(latitude, longitude);
            endPoint = new LatLonPoint(latitude, longitude);
        }

        // The start is read only once here, so later location updates do not move it; the Baidu
        // handoff instead reads LocationHelper again at click time.
        startPoint = new LatLonPoint(LocationHelper.getLatitude(), LocationHelper.getLongitude());
        mapView = (MapView) findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);// 此方法必须重写
        // initViews calls mapView.getMap(), so it has to run after the MapView has received
        // onCreate.
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The MapView's lifecycle follows the activity's; onPause, onResume and
        // onSaveInstanceState below forward to it in the same way.
        mapView.onDestroy();
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        Object object = marker.getObject();
        // Only a destination marker added with showNavi true reacts; clicking the window of the
        // plain destination marker or of the start marker does nothing.
        if (object != null && ((MarkerTag) object).showNavi) {
            showMapChooser();
        }
    }

    @Override
    public void onMapLoaded() {
        // Centers on the destination at zoom level 16 once the map has loaded; route overlays
        // drawn later call zoomToSpan and can move the camera again.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(destLatLng, 16));
    }

    /**
     * 对marker标注点点击响应事件
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Toggles the window. Returning true consumes the event, so the map's own
        // marker-click handling does not reopen the window.
        if (marker.isInfoWindowShown()) {
            marker.hideInfoWindow();
        } else {
            marker.showInfoWindow();
        }
        return true;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // position indexes the cached result's path list, which is also the list the pager adapter
        // holds in bus mode; for example, selecting page 2 draws the third BusPath and moves the
        // indicator to page 2. The drive branch replaces the map's overlays with a
        // DrivingRouteOverlay for the chosen path, and walk mode (2) falls to default.
        switch (routeType) {
            case 0:
                drawBusRoute(busRouteResult.getPaths().get(position));
                pageIndicator.setCurrentPage(position);
                break;
            case 1:
                DrivePath drivePath = driveRouteResult.getPaths().get(position);
                aMap.clear();// 清理地图上的所有覆盖物
                DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(this, aMap,
                        drivePath, driveRouteResult.getStartPos(),
                        driveRouteResult.getTargetPos());
                drivingRouteOverlay.removeFromMap();
                drivingRouteOverlay.addToMap();
                drivingRouteOverlay.zoomToSpan();
                pageIndicator.setCurrentPage(position);
                break;
            default:
                break;
        }
    }

    // slidinguppanel 3.x reports state changes through one callback; it is passed on to the
    // per-state methods below.
    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState,
            SlidingUpPanelLayout.PanelState newState) {
        if (newState == SlidingUpPanelLayout.PanelState.ANCHORED) {
            onPanelAnchored(panel);
        } else if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            onPanelCollapsed(panel);
        } else if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
            onPanelExpanded(panel);
        } else if (newState == SlidingUpPanelLayout.PanelState.HIDDEN) {
            onPanelHidden(panel);
        }
    }

    public void onPanelAnchored(View view) {

    }

    public void onPanelCollapsed(View view) {
        // Collapsed shows the up drawable on the drag handle and expanded shows the down one; the
        // anchored and hidden states leave the image as it was.
        dragIcon.setImageResource(R.drawable.icon_map_up);
    }

    public void onPanelExpanded(View view) {
        dragIcon.setImageResource(R.drawable.icon_map_down);
    }

    public void onPanelHidden(View view) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Binds the views, wires the listeners and sets up the map and routing. It then starts all
     * three route searches at once so that each button can show a duration. Finally it shows the
     * drive layout and checks the car button, which reaches searchDriveRoute through
     * onCheckedChanged.
     */
    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.btn_back);
        mapSwitchGroup = (RadioGroup) findViewById(R.id.rg_map_switch);
        busButton = (RadioButton) findViewById(R.id.rb_bus);
        carButton = (RadioButton) findViewById(R.id.rb_car);
        walkButton = (RadioButton) findViewById(R.id.rb_walk);
        rightTitleText = (TextView) findViewById(R.id.txt_titlebar_right_text);
        busPathPager = (ViewPager) findViewById(R.id.vp_busPath);
        pageIndicator = (PageIndicatorView) findViewById(R.id.pageindex);
        slidingLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout_walk);
        dragIcon = (ImageView) findViewById(R.id.sliding_drag);
        slidingContainer = (ViewGroup) findViewById(R.id.sliding_container);

        // Only the drag icon starts a panel drag, so touches on the step list inside the panel
        // scroll the list instead of moving the panel.
        slidingLayout.setDragView(R.id.sliding_drag);

        walkPathList = (ListView) findViewById(R.id.lv_walk_path);

        // The panel stays hidden until showWalkResult collapses it into view.
        slidingLayout.setPanelState(PanelState.HIDDEN);

        // The page-margin dimension is applied to the pager below as the spacing between pages.
        int overlap = getResources().getDimensionPixelSize(R.dimen.center_align_view_pager_page_margin);

        backButton.setOnClickListener(this);
        rightTitleText.setOnClickListener(this);

        mapSwitchGroup.setOnCheckedChangeListener(this);
        busPathPager.setOnPageChangeListener(this);
        busPathPager.setPageMargin(overlap);

        // 初始化AMap对象
        aMap = mapView.getMap();
        uiSettings = aMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);// 隐藏缩放控件
        aMap.setOnMapLoadedListener(this);
        aMap.setOnMarkerClickListener(this);
        aMap.setOnInfoWindowClickListener(this);
        aMap.setInfoWindowAdapter(this);
        // The first destination marker has showNavi false, so its window shows only the name until
        // showDriveResult clears the map and adds the navigation-enabled one.
        addDestMarker(false);

        routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(this);

        slidingLayout.addPanelSlideListener(this);

        // 搜索路线
        searchDriveRoute(startPoint, endPoint, 0);
        searchBusRoute(startPoint, endPoint, 0);
        searchWalkRoute(startPoint, endPoint, 0);

        // showDriveResult draws only the start and destination markers, so it can run here before
        // any drive result has arrived.
        showDriveResult(driveRouteResult);
        mapSwitchGroup.check(R.id.rb_car);
    }

    /**
     * 绘制公交路线
     *
     * @param busPath
     */
    private void drawBusRoute(BusPath busPath) {
        // 路径规划页面添加公交路线
        LogUitl.SystemOut("setupBusRouteOverlay");
        // Clearing first removes the markers and any previous route, so moving between pager pages
        // never leaves two routes drawn; node icons are then hidden, and zoomToSpan fits the
        // camera to the new route.
        aMap.clear();// 清理地图上的所有覆盖物
        BusRouteOverlay busRouteOverlay = new BusRouteOverlayImpl(
                this, aMap, busPath, busRouteResult.getStartPos(),
                busRouteResult.getTargetPos());
        busRouteOverlay.removeFromMap();
        busRouteOverlay.setNodeIconVisibility(false);// 是否显示节点图标 默认显示
        busRouteOverlay.addToMap();
        busRouteOverlay.zoomToSpan();
    }

    private void searchBusRoute(LatLonPoint startPoint, LatLonPoint endPoint, int mode) {
        // 路径规划页面添加公交路线
        LogUitl.SystemOut("busRouteSearched");
        // Only the first request queries; after that the cached result is shown. Transit search
        // needs a city, so without a city name from LocationHelper no query runs and the button
        // keeps its previous text.
        if (null == busRouteResult) {
            String currentCityName = LocationHelper.getCityName();
            if (null != currentCityName && !currentCityName.isEmpty()) {
                LogUitl.SystemOut("cityName:" + currentCityName);
                FromAndTo fromAndTo = new FromAndTo(startPoint, endPoint);
                // 第一个参数表示路径规划的起点和终点，第二个参数表示公交查询模式，第三个参数表示公交查询城市，第四个参数表示是否计算夜班车，0表示不计算
                BusRouteQuery busQuery = new BusRouteQuery(fromAndTo, mode,
                        currentCityName, 0);
                routeSearch.calculateBusRouteAsyn(busQuery);// 异步路径规划公交模式查询
                busButton.setText("搜索中");
            } else {

                MyToast.showToast(this, "无法定位到所在城市");
            }
        } else {
            showBusResult(busRouteResult);
        }
    }

    private void showBusResult(BusRouteResult busRouteResult) {
        // 路径规划页面添加公交路线
        LogUitl.SystemOut("setupBusResult");
        // Bus layout: the pager and indicator are shown and the walk panel is hidden. A new
        // adapter over all paths is set each time and centered on page 0, and the indicator total
        // equals the path count; for example, 3 paths give 3 pages. The first path is drawn to
        // match page 0.
        routeType = 0;

        busPathPager.setVisibility(View.VISIBLE);
        pageIndicator.setVisibility(View.VISIBLE);
        slidingLayout.setPanelState(PanelState.HIDDEN);
        busPathAdapter = new BusPathPagerAdapter(this, busRouteResult.getPaths());
        busPathPager.setAdapter(busPathAdapter);
        busPathPager.enableCenterLockOfChilds();
        busPathPager.setCurrentItemInCenter(0);
        pageIndicator.setTotalPage(busRouteResult.getPaths().size());
        pageIndicator.setCurrentPage(0);
        drawBusRoute(busRouteResult.getPaths().get(0));
    }

    private void showDriveResult(DriveRouteResult driveRouteResult) {
        // 驾车模式只显示起点和终点标记
        routeType = 1;
        busPathPager.setVisibility(View.GONE);
        pageIndicator.setVisibility(View.GONE);
        slidingLayout.setPanelState(PanelState.HIDDEN);
        // Clearing removes any transit or walk overlay before the two markers are added; the
        // destination marker gets showNavi true, so its window offers navigation.
        aMap.clear();// 清理地图上的所有覆盖物
        addStartMarker();
        addDestMarker(true);

        LogUitl.SystemOut("setupDriverResult");

    }

    /**
     * Each call replaces the marker and markerOptions fields, so they refer to the most recently
     * added marker, and its window is opened at once.
     */
    private void addDestMarker(boolean showNavi) {
        markerOptions = new MarkerOptions();
        markerOptions.position(destLatLng);
        markerOptions.title(destName);
        markerOptions.draggable(true);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_stop));
        marker = aMap.addMarker(markerOptions);
        marker.setObject(new MarkerTag(showNavi));

        marker.setTitle(destName);

        marker.showInfoWindow();
    }

    /**
     * The start marker gets no tag, so getInfoWindow shows only its title and onInfoWindowClick
     * ignores it.
     */
    private void addStartMarker() {
        markerOptions = new MarkerOptions();
        markerOptions.position(new LatLng(startPoint.getLatitude(), startPoint.getLongitude()));
        markerOptions.title("我的位置");
        markerOptions.draggable(true);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_start));
        marker = aMap.addMarker(markerOptions);
        marker.setTitle("我的位置");
        marker.showInfoWindow();
    }

    /**
     * 检查指定包名的应用是否已安装
     *
     * @return
     */
    private boolean isAppInstalled(Context context, String packagename) {
        // Collects every installed package name and then checks for an exact match; a null package
        // list yields false.
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
        List<String> packageNames = new ArrayList<String>();
        if (packageInfos != null) {
            // 把所有已安装的应用的包名取出
            for (int i = 0; i < packageInfos.size(); i++) {
                String packageName = packageInfos.get(i).packageName;
                packageNames.add(packageName);
            }
        }
        return packageNames.contains(packagename);
    }

    private void searchDriveRoute(LatLonPoint startPoint, LatLonPoint endPoint, int mode) {
        // Same cache-or-query pattern as the transit search, but without a city requirement.
        if (null == driveRouteResult) {
            FromAndTo fromAndTo = new FromAndTo(startPoint, endPoint);
            DriveRouteQuery driveRouteQuery = new DriveRouteQuery(fromAndTo, mode, null, null, "");
            // 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，
            // 第三个参数表示途经点 ，第四个参数表示避让区域，第五个参数表示避让道路，规划驾车路径
            routeSearch.calculateDriveRouteAsyn(driveRouteQuery);
            carButton.setText("搜索中");
        } else {
            showDriveResult(driveRouteResult);
        }
    }

    private void searchWalkRoute(LatLonPoint startPoint, LatLonPoint endPoint, int mode) {
        // Same cache-or-query pattern for walking; the query uses only the two endpoints and the
        // mode.
        if (null == walkRouteResult) {
            FromAndTo fromAndTo = new FromAndTo(startPoint, endPoint);
            WalkRouteQuery walkQuery = new WalkRouteQuery(fromAndTo, mode);
            routeSearch.calculateWalkRouteAsyn(walkQuery);
            walkButton.setText("搜索中");
        } else {
            showWalkResult(walkRouteResult);
        }
    }

    private void showWalkResult(WalkRouteResult walkRouteResult) {
        // Walk layout: the pager is hidden and the sliding panel is collapsed into view to list
        // the first path's steps, and the map is redrawn with that first path only.
        routeType = 2;
        busPathPager.setVisibility(View.GONE);
        pageIndicator.setVisibility(View.GONE);
        slidingLayout.setPanelState(PanelState.COLLAPSED);

        // 路径规划页面添加步行路线
        WalkPath walkPath = walkRouteResult.getPaths().get(0);
        walkStepAdapter = new WalkStepAdapter(this,walkPath.getSteps());
        walkPathList.setAdapter(walkStepAdapter);

        aMap.clear();// 清理地图上的所有覆盖物
        // The overlay uses the same start and stop drawables as the markers, so the cleared
        // markers are visually replaced at both ends.
        WalkRouteOverlay walkRouteOverlay = new WalkRouteOverlayImpl(
                this, aMap, walkPath, walkRouteResult.getStartPos(),
                walkRouteResult.getTargetPos());
        walkRouteOverlay.removeFromMap();
        walkRouteOverlay.setNodeIconVisibility(false);// 是否显示节点图标 默认显示
        walkRouteOverlay.addToMap();
        walkRouteOverlay.zoomToSpan();
        LogUitl.SystemOut("setupWalkResult");
    }

    private void showMapChooser() {
        // Positions 0 and 1 in this array decide the app MapChooserListener hands the route to.
        String[] mapItems = {"百度地图", "高德地图"};

        SimpleListDialog dialog = new SimpleListDialog(context);
        dialog.setTitle("请选择地图");
        dialog.setAdapter(new ListDialogAdapter(context, 0, mapItems));
        dialog.setOnSimpleListItemClickListener(new MapChooserListener());
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

    /**
     * Keeps the library's transit overlay but colours bus and walking segments #00b4ff and uses
     * the same start and stop drawables as this screen's markers; the other icons come from the
     * superclass.
     */
    private class BusRouteOverlayImpl extends BusRouteOverlay {
        public BusRouteOverlayImpl(Context context, AMap amap,
                                   BusPath busPath, LatLonPoint leavePoint, LatLonPoint destinationPoint) {
            super(context, amap, busPath, leavePoint, destinationPoint);
        }

        @Override
        protected BitmapDescriptor getBusBitmapDescriptor() {
            return super.getBusBitmapDescriptor();
        }

        @Override
        protected int getBusColor() {
            return Color.parseColor("#00b4ff");
        }

        @Override
        protected BitmapDescriptor getDriveBitmapDescriptor() {
            return super.getDriveBitmapDescriptor();
        }

        @Override
        protected BitmapDescriptor getEndBitmapDescriptor() {
            return BitmapDescriptorFactory.fromResource(R.drawable.icon_map_stop);
        }

        @Override
        protected BitmapDescriptor getStartBitmapDescriptor() {
            return BitmapDescriptorFactory.fromResource(R.drawable.icon_map_start);
        }

        @Override
        protected BitmapDescriptor getWalkBitmapDescriptor() {
            return super.getWalkBitmapDescriptor();
        }

        @Override
        protected int getWalkColor() {
            return Color.parseColor("#00b4ff");
        }
    }

    /**
     * Walking counterpart of the transit overlay: the walk line is coloured #00b4ff, the start and
     * end use this screen's marker drawables, and the other icons come from the superclass.
     */
    private class WalkRouteOverlayImpl extends WalkRouteOverlay {
        public WalkRouteOverlayImpl(Context context, AMap amap, WalkPath walkPath, LatLonPoint leavePoint, LatLonPoint destinationPoint) {
            super(context, amap, walkPath, leavePoint, destinationPoint);
        }

        @Override
        protected BitmapDescriptor getBusBitmapDescriptor() {
            return super.getBusBitmapDescriptor();
        }

        @Override
        protected BitmapDescriptor getDriveBitmapDescriptor() {
            return super.getDriveBitmapDescriptor();
        }

        @Override
        protected BitmapDescriptor getEndBitmapDescriptor() {
            return BitmapDescriptorFactory.fromResource(R.drawable.icon_map_stop);
        }

        @Override
        protected BitmapDescriptor getStartBitmapDescriptor() {
            return BitmapDescriptorFactory.fromResource(R.drawable.icon_map_start);
        }

        @Override
        protected BitmapDescriptor getWalkBitmapDescriptor() {
            return super.getWalkBitmapDescriptor();
        }

        @Override
        protected int getWalkColor() {
            return Color.parseColor("#00b4ff");
        }
    }

    /**
     * Hands the route to an external app, chosen by the dialog position, in the mode of the
     * currently checked radio button.
     */
    private class MapChooserListener implements SimpleListDialog.onSimpleListItemClickListener {

        @Override
        public void onItemClick(int position) {
            switch (position) {
                case 0:
                    // Both ends are converted to Baidu coordinates, and the start is read fresh
                    // from LocationHelper. Car opens a driving route and walk opens a walking
                    // route; bus, or no checked button, opens a transit route with the recommended
                    // strategy.
                    if (isAppInstalled(context, "com.baidu.BaiduMap") == true) {
                        RouteParaOption para = new RouteParaOption();
                        para.endPoint(toBaiduLatLng(destLatLng)).endName(destName)
                                .startPoint(toBaiduLatLng(new LatLng(LocationHelper.getLatitude(), LocationHelper.getLongitude())));
                        // 打开百度地图
                        switch (mapSwitchGroup.getCheckedRadioButtonId()) {
                            case R.id.rb_car:
                                BaiduMapRoutePlan.openBaiduMapDrivingRoute(para, context);
                                break;
                            case R.id.rb_bus:
                                para.busStrategyType(RouteParaOption.EBusStrategyType
                                        .bus_recommend_way);
                                BaiduMapRoutePlan.openBaiduMapTransitRoute(para, context);
                                break;
                            case R.id.rb_walk:
                                BaiduMapRoutePlan.openBaiduMapWalkingRoute(para, context);
                                break;
                            default:
                                para.busStrategyType(RouteParaOption.EBusStrategyType
                                        .bus_recommend_way);
                                BaiduMapRoutePlan.openBaiduMapTransitRoute(para, context);
                                break;
                        }
                    } else {
                        MyToast.showToast(context, "手机未安装百度地图");
                    }

                    break;
                case 1:
                    if (isAppInstalled(context, "com.autonavi.minimap")) {
                        String sname = "起点";
                        String dname = destName;
                        // type starts at 1 and stays there for bus or when no button is checked;
                        // car sets 2 and walk sets 4, so with walk checked the URI ends in t=4.
                        int type = 1;
                        switch (mapSwitchGroup.getCheckedRadioButtonId()) {
                            case R.id.rb_car:
                                type = 2;
                                break;
                            case R.id.rb_walk:
                                type = 4;
                                break;
                            default:
                                break;
                        }
                        // Only dname is encoded, since a reserved character such as & in a
                        // destination name would otherwise split the query string; the coordinates
                        // are AMap's own, so unlike in the Baidu branch they are not converted.
                        Uri uri = Uri.parse("androidamap://route?sourceApplication=微乐" + "&slat=" + startPoint.getLatitude()
                                + "&slon=" + startPoint.getLongitude() + "&sname=" + sname
                                + "&dlat=" + destLatLng.latitude + "&dlon=" + destLatLng.longitude + "&dname="
                                + Uri.encode(dname) + "&dev=0&m=0&t=" + type);
                        Intent intent = new Intent();
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setData(uri);
                        // setPackage limits the implicit intent to the AMap app whose presence was
                        // checked above.
                        intent.setPackage("com.autonavi.minimap");
                        startActivity(intent);
                    } else {
                        MyToast.showToast(context, "手机未安装高德地图");
                    }
                    break;
                default:
                    break;
            }

        }

    }
}
