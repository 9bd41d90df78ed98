/*
 * Shows the order page's delivery-address header and keeps the host activity told which address is
 * selected. On view creation it either displays a preset selectedAddress (when cached is true) or
 * runs refreshSelection, which reads the address list from CacheManager and picks the default
 * entry or an indexed one. On a cache miss it calls requestAddresses once per cycle. The reply
 * rewrites the cache and posts a message to handler, which finds the default index and runs
 * refreshSelection again, so the view is rebuilt from the fresh cache. Tapping the header opens
 * MineShoppingAddress for a result, and onActivityResult reselects either by default or by the
 * returned index, with addressList, selectedIndex and requested shared across all these steps.
 */
package com.zalnetia.weile.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.MineShoppingAddress;
import com.zalnetia.weile.cache.CacheManager;
import com.zalnetia.weile.cache.RequestInfo;
import com.zalnetia.weile.cache.RequestType;
import com.zalnetia.weile.db.ActivityTracker;
import com.zalnetia.weile.entity.DeliveryAddressEntity;
import com.zalnetia.weile.entity.YDHData;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpCallbacks2;
import com.zalnetia.weile.net.HttpClient2;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.utils.RequestCode;
import com.zalnetia.weile.utils.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 物流地址类
 */
@SuppressLint("ValidFragment")
public class AddressFragment extends Fragment implements View.OnClickListener {
    /**物流信息整体布局*/
    private FrameLayout receiveGoodsInfoLayout;
    /**物流地址提示*/
    private TextView addressText;
    /**物流地址姓名*/
    private TextView nameCodeText;
    /**物流地址图标*/
    private ImageView addressIcon;
    /**Button样式布局*/
    private View buttonView;
    /**带有提示信息的物流布局*/
    private RelativeLayout deliveryAddressLayout;
    /**地理位置工具集合*/
    private ActivityTracker locationUtil;
    /**地理位置集合*/
    private ArrayList<DeliveryAddressEntity> addressList;
    /**需要显示地址*/
    public DeliveryAddressEntity selectedAddress;
    /**默认下标*/
    private int selectedIndex = 0;
    /**地址接口*/
    private OnAddressSelectedListener callback = AddressFragment.emptyCallback;
    /**是否需要显示*/
    public boolean cached = false;
    /**是否能够点击*/
    public static boolean touchEnabled = true;
    /**地址接口*/
    public static OnAddressSelectedListener emptyCallback = new OnAddressSelectedListener() {

        // Does nothing; it is callback's starting value, so calls made before onAttach replaces it
        // go nowhere instead of failing on null.
        @Override
        public void onAddressSelected(DeliveryAddressEntity address) {

        }

    };
    /**是否显示*/
    private boolean showButton;
    /**是否请求*/
    private boolean requested = false;
    /**
     * Holds the inflated header layout set in onCreateView.
     */
    View rootView;
    
    /**
     * 初始化组件
     * @param rootView 当前视图
     */
    private void initViews(View rootView) {
        // A fresh empty list on each view creation; refreshSelection and the network reply both
        // fill it.
        addressList = new ArrayList<DeliveryAddressEntity>();
        // locationUtil turns an entry's province, city and county codes into display names through
        // getAreaName.
        locationUtil = new ActivityTracker(getActivity());
        receiveGoodsInfoLayout = (FrameLayout) rootView.findViewById(R.id.lin_receive_goods_info);//物流地址布局
        addressText = (TextView) rootView.findViewById(R.id.tv_address);//物流显示信息
        nameCodeText = (TextView) rootView.findViewById(R.id.tv_name_code);//物流显示地址信息
        addressIcon = (ImageView) rootView.findViewById(R.id.iv_ico);//地址图标
        buttonView = rootView.findViewById(R.id.btn_view);// 按钮(添加)
        deliveryAddressLayout = (RelativeLayout) rootView.findViewById(R.id.lin_delivery_address);//提示信息

        // Starts in the no-address state, with the hint layout visible and details hidden, until
        // an address is found; showButton only takes effect if setShowButton ran before the view
        // was created.
        receiveGoodsInfoLayout.setVisibility(View.GONE);//默认关闭
        deliveryAddressLayout.setVisibility(View.VISIBLE);
        buttonView.setVisibility(showButton ? View.VISIBLE : View.GONE);

        // When cached is true the header is display only, so neither layout gets a click listener;
        // otherwise both route taps to onClick.
        if (cached) {
            receiveGoodsInfoLayout.setOnClickListener(null);
            deliveryAddressLayout.setOnClickListener(null);
        } else {
            receiveGoodsInfoLayout.setOnClickListener(this);
            deliveryAddressLayout.setOnClickListener(this);
        }
        // Applies the static touchEnabled flag, which is shared by every instance of this
        // fragment.
        setTouchEnabled(touchEnabled);//设置地址是否能够点击
    }
    /**
     * 显示地址
     * @param address 要显示的地址
     */
    private void showAddress(DeliveryAddressEntity address) {
        // A null address leaves the labels unchanged; the caller has already set which layout is
        // visible.
        if (address != null) {
            String province = locationUtil.getAreaName(address.getProvince());//获取省份名
            String city = locationUtil.getAreaName(address.getCity());//获取城市名称
            String county = locationUtil.getAreaName(address.getCounty());//获取所属地域名称
            addressText.setText(address.getPersName() + " " + address.getPersMobile());//设置地址
            // Passes the range from the end of the name to the end of the text; for name "Li" and
            // mobile "138" the text is "Li 138" and the range is 2 to 6, the space plus the
            // number.
            StringUtils.setTextColor(addressText, address.getPersName().length(), addressText.getText().toString().length(), getResources().getColor(R.color.title_color));//设置字体颜色
            // Parts are joined without skipping blanks: province, a space, city and county run
            // together, a space, then the street address.
            nameCodeText.setText(province + " " + city + county + " " + address.getAddress());//获取地址信息
        }
    }
    /**
     * 刷新选择地址
     * @param refreshAndUseDefault true 选择默认地址
     * @param position 指定地址下标
     */
    private void refreshSelection(boolean refreshAndUseDefault, int position) {
        // Resets to the hint layout; it is swapped back only if an entry is actually picked below.
        receiveGoodsInfoLayout.setVisibility(View.GONE);//关闭地址布局
        deliveryAddressLayout.setVisibility(View.VISIBLE);//显示提示信息布局
        // Cleared before the cache is read, so after this call addressList holds just the cached
        // entries, or nothing on a miss.
        addressList.clear();//清楚地址集合
        if (loadCachedAddresses()) {
            DeliveryAddressEntity select = null;//用于接收选定地址
            // With refreshAndUseDefault the first entry whose isDefault is 1 is taken and
            // selectedIndex set to it; if none is marked, select stays null and the hint remains.
            // Otherwise position picks an entry only inside the list: with three entries, position
            // 2 picks the third and position 3 picks nothing.
            if (refreshAndUseDefault) {
                for (int i = 0, size = addressList.size(); i < size; i++) {
                    if (addressList.get(i).getIsDefault() == 1) {//判定是否收获地址为默认
                        select = addressList.get(i);//获取地址
                        receiveGoodsInfoLayout.setVisibility(View.VISIBLE);//显示收货地址布局
                        deliveryAddressLayout.setVisibility(View.GONE);//关闭默认提示信息布局
                        selectedIndex = i;//下标获取(下标 -- 当前对象属于集合内下标)
                        break;
                    }
                }
            } else if (position < addressList.size()) {
                //该部分属于指定下标用
                select = addressList.get(position);//通过下标获取
                receiveGoodsInfoLayout.setVisibility(View.VISIBLE);
                deliveryAddressLayout.setVisibility(View.GONE);
            }
            // The listener is called even when select is null, so the host learns that no address
            // is chosen.
            callback.onAddressSelected(select);//通过回调对当前选中收货地址进行保存
            showAddress(select);//显示地址
        } else {
            // On a cache miss the network is asked only once until openAddressList resets
            // requested; a later miss, such as after an empty server reply cleared the cache,
            // reports null instead of asking again.
            if (!requested) {
                requested = true;
                requestAddresses();//请求收货地址列表
            } else {
                callback.onAddressSelected(null);
            }
        }
    }
    /**
     * 显示选中地址栏信息
     */
    private void showSelectedAddress() {
        // Shows the preset selectedAddress instead of loading from cache, and hides the icon; used
        // when cached is true.
        receiveGoodsInfoLayout.setVisibility(View.GONE);//关闭收货地址布局
        deliveryAddressLayout.setVisibility(View.VISIBLE);//显示请求地址提示布局

        if (selectedAddress != null) {
            addressIcon.setVisibility(View.GONE);
            receiveGoodsInfoLayout.setVisibility(View.VISIBLE);
            deliveryAddressLayout.setVisibility(View.GONE);

            // Province and county carry a trailing space and city none, and blank parts are
            // skipped below: names P, C, Q with street S give "P CQ S", and with a blank city "P Q
            // S".
            String province = locationUtil.getAreaName(selectedAddress.getProvince()) + " ";//获取省份名称
            String city = "" + locationUtil.getAreaName(selectedAddress.getCity());//地址信息
            String county = locationUtil.getAreaName(selectedAddress.getCounty()) + " ";//地址信息

            addressText.setText(selectedAddress.getPersName() + " " + selectedAddress.getPersMobile());//设置地址
            StringUtils.setTextColor(addressText, selectedAddress.getPersName().length(), addressText.getText().toString().length(), getResources().getColor(R.color.title_color));
            StringBuffer buffer = new StringBuffer();
            if (!TextUtils.isEmpty(province.trim())) {
                buffer.append(province);//省份名称
            }
            if (!TextUtils.isEmpty(city.trim())) {
                buffer.append(city);//城市名称
            }
            if (!TextUtils.isEmpty(county.trim())) {
                buffer.append(county);//所属名称
            }
            if (!TextUtils.isEmpty(selectedAddress.getAddress())) {
                buffer.append(selectedAddress.getAddress());//用户输入地址
            }
            nameCodeText.setText(buffer.toString());
        }
    }
    /**
     * 加载缓存的收货地址
     * @return true 加载地址集合成功
     *         false 加载地址集合失败
     */
    private boolean loadCachedAddresses() {
        // 加载收货地址集合
        RequestInfo requestInfo = CacheManager.getInstance().loadByType(RequestType.UserShopAddress);
        // A missing record or subtitle counts as a miss; otherwise the subtitle text is parsed as
        // a JSON array of DeliveryAddressEntity.
        if(requestInfo != null && requestInfo.getSubtitle() != null) {
            try {
                Type type = new TypeToken<List<DeliveryAddressEntity>>() {
                }.getType();
                List<DeliveryAddressEntity> array = new Gson().fromJson(requestInfo.getSubtitle().toString(), type);
                
                addressList.clear();
                addressList.addAll(array);
                
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        return false;
    }
    /**
     * 查询用户收货地址
     */
    private void requestAddresses() {
        // Results reach the UI through handler messages, except a parse failure, which calls the
        // listener directly; if the call throws JSONException it is handled like a network
        // failure.
        try {
            HttpClient2.request(ServiceUrl.getQueryDeliveryAddressUrl(), ApiRequestBuilder.buildPlainSessionRequest(),
                    new HttpCallbacks2.ResponseCallback() {
                        @Override
                        public void onFailure(int status, Object response) {
                            // The handler ignores this message, so on failure the listener is not
                            // called and the hint layout stays.
                            handler.sendEmptyMessage(RequestCode.getName("NetworkAnomaly"));
                        }
                        
                        @Override
                        public void onSuccess(Object response) {
                            YDHData respData = (YDHData)response;//获取响应对象
                            // resultCode 0 means success; any other code sends the server's msg
                            // text as AddressRequestError, which resets selectedIndex and reports
                            // null.
                            if(respData.getResultCode() == 0) {//判定响应状态码是否成功
                                // An empty data field means the user has no addresses: the list
                                // and the cache are emptied, so the next cache read misses.
                                if(TextUtils.isEmpty(respData.getData())) {
                                    addressList.clear();
                                    CacheManager.getInstance().removeAllOfType(RequestType.UserShopAddress);//清除特定数据
                                    handler.sendEmptyMessage(RequestCode.getName("AddressRequestSuccess"));//发送响应OK消息
                                } else {
                                    Type type = new TypeToken<List<DeliveryAddressEntity>>() {
                                    }.getType();
                                    try {
                                        JSONObject jsonObj = new JSONObject(respData.getData());//将响应数据变为Json对象
                                        // The entries sit under the "addressList" key of the data
                                        // object.
                                        String addressListJson = jsonObj.getString("addressList");//获取地址集合
                                        List<DeliveryAddressEntity> array = new Gson().fromJson(addressListJson, type);//解析地址集合

                                        // 初始化地址util
                                        for (DeliveryAddressEntity i : array) {
                                            // Each parsed entry gets its own ActivityTracker for
                                            // resolving area names.
                                            i.setLocationData(new ActivityTracker(getActivity()));
                                        }

                                        if (array != null) {
                                            addressList.clear();//清楚地址数据集合
                                        }
                                        addressList.addAll(array);//添加新地址集合
                                        
                                     // 更新缓存
                                        CacheManager.getInstance().removeAllOfType(RequestType.UserShopAddress);
                                        CacheManager.getInstance().saveWithKey(RequestType.UserShopAddress, new Gson().toJson(array));

                                        handler.sendEmptyMessage(RequestCode.getName("AddressRequestSuccess"));//发送响应OK消息
                                    } catch (Exception e) {
                                        // A parse failure skips the success message and reports no
                                        // address straight to the listener.
                                        e.printStackTrace();
                                        callback.onAddressSelected(null);//地址保存为空
                                    }
                                }
                            } else {
                                Message message = new Message();
                                message.obj = respData.getMsg();
                                message.what = RequestCode.getName("AddressRequestError");
                                handler.sendMessage(message);
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(RequestCode.getName("NetworkAnomaly"));
        }
    }
    /**
     * Handles the outcomes posted by requestAddresses; built with the default constructor, it runs
     * on the looper of the thread that constructs the fragment.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A reply that comes once the user has left the screen is dropped.
            if (getActivity() == null) {
                return;
            }
            if (msg.what == RequestCode.getName("NetworkAnomaly")) {
                // 网络异常时不做处理
            } else if (msg.what == RequestCode.getName("AddressRequestError")) {
                // A server error drops back to the first index and tells the host nothing is
                // selected.
                selectedIndex = 0;
                callback.onAddressSelected(null);
            } else if (msg.what == RequestCode.getName("AddressRequestSuccess")) {
                if (addressList != null) {
                    // Finds the default entry's index. If none is marked default, selectedIndex
                    // keeps its earlier value, or goes back to 0 when the list is now shorter.
                    if (selectedIndex >= addressList.size()) {
                        selectedIndex = 0;
                    }
                    int id = 0;
                    for (DeliveryAddressEntity entity : addressList) {
                        if (entity.getIsDefault() == 1) {
                            selectedIndex = id;
                            break;
                        }
                        id++;
                    }
                    // refreshSelection rereads the list from the cache just written, using the
                    // index found above. Example: three entries with the second marked default
                    // give selectedIndex 1, so the second is shown and passed to the listener
                    // there and again below.
                    refreshSelection(false, selectedIndex);
                    // After the reread an empty list means no address, as after an empty server
                    // reply.
                    if (addressList.size() == 0) {
                        callback.onAddressSelected(null);
                        return;
                    }
                    callback.onAddressSelected(addressList.get(selectedIndex));
                } else {
                    callback.onAddressSelected(null);
                }
            }
        };
    };
    /**
     * 打开地址目录
     */
    public void openAddressList() {
        // Clears requested so a cache miss after returning from the list screen fetches from the
        // network again.
        requested = false;
        Intent intent = new Intent(getActivity(), MineShoppingAddress.class);
        intent.putExtra("type", 1);
        startActivityForResult(intent, RequestCode.getName("AddressCode"));
    }
    /**
     * 设置是否可以显示状态
     * @param showButton 是否显示按钮
     */
    public void setShowButton(boolean showButton) {
        // Read only in initViews, so it must be set before the view is created.
        this.showButton = showButton;
    }
    /**
     * 设置是否能够点击属性
     * @param enabled true 为能够点击
     *                false 为不能够点击
     */
    public void setTouchEnabled(final boolean enabled) {
        // Does nothing before initViews has found the views. Returning true from onTouch consumes
        // the event, so when disabled, taps on the details layout never reach onClick; the hint
        // layout is not covered.
        if (receiveGoodsInfoLayout != null) {
            receiveGoodsInfoLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return !enabled;
                }
            });
            if (addressIcon != null) {
                // The icon is visible only while the header can be tapped.
                addressIcon.setVisibility(enabled ? View.VISIBLE : View.GONE);
            }
        }
    }
    /**
     * 处理相应普通回调事件
     * @param requestCode 请求码
     * @param resultCode 结果码
     * @param data 数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode picks the branch: 1 reselects the default address from cache, and a
        // value equal to AddressCode selects the entry at the returned itemNumber, 0 if the extra
        // is absent.
        if (resultCode == 1) {
            refreshSelection(true, 0);
        }
        if(resultCode == RequestCode.getName("AddressCode")) {
            //获取指定下标地址
            selectedIndex = data.getIntExtra("itemNumber", 0);
            refreshSelection(false, selectedIndex);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        // The host activity must implement OnAddressSelectedListener, or this cast throws
        // ClassCastException.
        callback = (OnAddressSelectedListener) activity;
    }
    
    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            // No break here: a tap on the details layout falls through to the hint layout's case,
            // so both open the address list.
            case R.id.lin_receive_goods_info: {

            }
            case R.id.lin_delivery_address: {
                // Opens the list with type 1; the choice comes back through onActivityResult.
                Intent intent = new Intent(getActivity(), MineShoppingAddress.class);
                intent.putExtra("type", 1);
                startActivityForResult(intent, RequestCode.getName("AddressCode"));
                break;
            }
            default:
                break;
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated against the container but not attached; the fragment manager attaches it.
        rootView = inflater.inflate(R.layout.head_order_list, container, false);
        initViews(rootView);
        
        // cached chooses between the preset selectedAddress and a cache or network lookup that
        // starts from the default address.
        if (cached) {
            //是否显示
            showSelectedAddress();
        } else {
            refreshSelection(true, 0);
        }

        return rootView;
    }
    
    /**
     * 地址选中监听器
     */
    public static interface OnAddressSelectedListener {
        /**
         * Called with the chosen address, or with null when none is selected, including after
         * failures.
         */
        public void onAddressSelected(DeliveryAddressEntity address);
    }

}
