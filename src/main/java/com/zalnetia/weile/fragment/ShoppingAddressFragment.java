/*
 * Shows the signed-in user's delivery addresses in a swipeable list, lets the user delete, edit,
 * add or pick one, and can set the default address. onCreateView fills the shared addressList from
 * the cached JSON for RequestType.UserShopAddress, wires the views, then asks the server for a
 * fresh list. Network callbacks post numbered messages to the handler, which shows toasts, updates
 * addressList and refreshes the adapter. After a successful delete or default change, the cached
 * JSON list is rewritten to match. The handler is also given to the adapter, and codes 7 and 8 are
 * not posted by this fragment's own methods.
 */
package com.zalnetia.weile.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.AddressAdapter;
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
import com.zalnetia.weile.utils.LoginUtil;
import com.zalnetia.weile.utils.RequestCode;
import com.zalnetia.weile.utils.system.ScreenUtil;
import com.zalnetia.weile.view.ConfirmationDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 查询/修改收货地址
 */
@SuppressLint("ValidFragment")
public class ShoppingAddressFragment extends Fragment {

    /**
     * Either passed to the first constructor or, when still null, set to the host activity in
     * onCreateView. It is cast to MineShoppingAddress and Activity, so it must be that activity.
     */
    private Context context;
    private View rootView;
    private Button addButton;
    private AddressAdapter adapter;
    /**
     * The single list the adapter displays. It is only changed in place (clear, addAll, remove),
     * so the adapter built in initViews keeps seeing current data.
     */
    private ArrayList<DeliveryAddressEntity> addressList;
    private List<DeliveryAddressEntity> addressBuffer;
    private SwipeMenuListView listView;

    /**
     * Keeps the given context; the no-argument constructor leaves it null until onCreateView fills
     * it.
     */
    public ShoppingAddressFragment(Context context) {
        this.context = context;
    }

    public ShoppingAddressFragment() {
    }

    /**
     * Needs rootView inflated and addressList created first; onCreateView does both before calling
     * this.
     */
    private void initViews() {
        listView = (SwipeMenuListView) rootView.findViewById(R.id.list_mine_shoppingaddress_compile);
        TextView tv_default = (TextView) rootView.findViewById(R.id.ll_mine_shoppingaddress_default);
        // The default text view is shown in place of the list whenever the adapter has no rows.
        listView.setEmptyView(tv_default);

        // The adapter shares both addressList and the handler, so messages it posts land in
        // handleMessage below.
        adapter = new AddressAdapter(context, addressList,handler);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int location, long id) {
                // The host activity's type decides the mode: 0 opens the edit screen for the
                // tapped address; any other value returns the tapped position as extra itemNumber
                // with the AddressCode result and closes the activity.
                if (((MineShoppingAddress) context).type == 0) {
                    // The click position is used directly as an index into addressList.
                    DeliveryAddressEntity addressEntity = addressList.get(location);
                    ((MineShoppingAddress) context).showEditAddressFragment(addressEntity);
                } else {
                    ((Activity) context).setResult(RequestCode.getName("AddressCode"),
                            new Intent().putExtra("itemNumber",
                                    location));
                    ((Activity) context).finish();
                }
            }
        });
        listView.setAdapter(adapter);

        // 侧滑删除按钮
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        context);
                deleteItem.a(new ColorDrawable(Color.rgb(242,97,78)));
                deleteItem.c(ScreenUtil.dip2px(70.0F));
                deleteItem.setTitle("删除");
                deleteItem.a(18);
                deleteItem.b(Color.WHITE);
                menu.a(deleteItem);
            }
        };
        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Position indexes addressList, the same list the adapter shows.
                DeliveryAddressEntity ress = addressList.get(position);

                // An address flagged as default (isDefault 1) is never deleted; a simple
                // confirmation dialog explains this and no request is sent.
                if(ress.getIsDefault() == 1){
                    ConfirmationDialog dialog = new ConfirmationDialog(getActivity());
                    dialog.setType(ConfirmationDialog.ConfirmationType.Simple);
                    dialog.setContentText("默认地址不能删除");
                    dialog.show();
                }else {
                    String addressId = addressList.get(position).getAddressId();
                    // A blank address id sends no request; deleteAddress itself only rejects null.
                    if (!TextUtils.isEmpty(addressId))
                        deleteAddress(addressId);
                }
                return false;
            }
        });

        addButton = (Button) rootView.findViewById(R.id.btn_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // LoginUtil.checkPhoneBind must pass before the add-address screen is shown.
                if(LoginUtil.checkPhoneBind(getActivity())){
                    ((MineShoppingAddress)getActivity()).showAddAddressFragment();
                }

            }
        });
    }

    /***
     * 加载地址列表
     */
    private void loadAddresses() {
        // 加载配送地址
        try {
            // Sends a plain session request; the callback fills addressList directly and then
            // posts message 0 so the adapter redraws through the handler.
            HttpClient2.request(ServiceUrl.getQueryDeliveryAddressUrl(),
                    ApiRequestBuilder.buildPlainSessionRequest(),
                    new HttpCallbacks2.ResponseCallback() {

                        @Override
                        public void onError(int statusCode, Object error) {
                            handler.sendEmptyMessage(1);
                        }

                        @Override
                        public void onSuccess(Object response) {
                            YDHData addressesResponse = (YDHData) response;
                            int errCode = addressesResponse.getResultCode();
                            // A non-zero result code posts message 12 carrying the server's own
                            // text, which the handler shows as a long toast.
                            if (errCode != 0) {
                                Message msg = new Message();
                                msg.obj = addressesResponse.getMsg();
                                msg.what = 12;
                                handler.sendMessage(msg);
                            } else {
                                // Empty data means the user has no addresses: the list and the
                                // cached copy are both cleared before the redraw.
                                if (TextUtils.isEmpty(addressesResponse.getData())) {
                                    addressList.clear();
                                    CacheManager.getInstance().removeAllOfType(RequestType.UserShopAddress);
                                    handler.sendEmptyMessage(0);
                                } else {
                                    Type type = new TypeToken<List<DeliveryAddressEntity>>() {
                                    }.getType();
                                    try {
                                        // The data string is a JSON object whose addressList field
                                        // holds the array that Gson turns into entities.
                                        String listStr = new JSONObject(addressesResponse.getData()).getString("addressList");
                                        List<DeliveryAddressEntity> list = new Gson().fromJson(listStr, type);
                                        if (list != null) {
                                            for (DeliveryAddressEntity bean : list) {
                                                // Each freshly parsed entity gets its own
                                                // ActivityTracker built from context before it
                                                // enters the list.
                                                bean.setLocationData(new ActivityTracker(context));
                                            }
                                            addressList.clear();
                                            addressList.addAll(list);

                                            // Removing the old entry before saving leaves exactly
                                            // one cached copy, equal to what the server returned.
                                            CacheManager.getInstance().removeAllOfType(RequestType.UserShopAddress);
                                            CacheManager.getInstance().saveWithKey(RequestType.UserShopAddress, new Gson().toJson(list));
                                            handler.sendEmptyMessage(0);
                                        } else {
                                            // A null parse result is reported the same way as a
                                            // network failure, through message 1.
                                            handler.sendEmptyMessage(1);
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        handler.sendEmptyMessage(1);
                                    }
                                }
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(1);
        }
    }


    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Message codes: 0 redraw, 1 load failure, 2 delete success with the id, 3 delete
            // failure, 5 default failure with the entity, 6 default success with the id, 7 set
            // this entity as default, 8 edit this entity, 12 server message text.
            switch (msg.what) {
                case 0:
                    adapter.notifyDataSetChanged();
                    break;
                case 1:
                    Toast.makeText(context,"网络异常，数据加载失败",Toast.LENGTH_SHORT).show();
                    break;
                // Only the first entry with a matching id is removed; the success toast and redraw
                // happen even if no entry matched.
                case 2://删除
                    String addressId = (String) msg.obj;
                    if(!TextUtils.isEmpty(addressId)) {
                        for (int i = 0; i < addressList.size(); i++) {
                            if (addressId.equals(addressList.get(i).getAddressId())) {
                                addressList.remove(i);
                                break;
                            }
                        }
                    }
                    Toast.makeText(context,"删除成功",Toast.LENGTH_SHORT).show();
                    adapter.notifyDataSetChanged();
                    break;
                case 3:
                    Toast.makeText(context,"网络异常，删除失败",Toast.LENGTH_SHORT).show();
                    break;
                // setDefaultAddress flags the entity as default before the request, so a failure
                // sets that flag back to 0 and redraws.
                case 5:
                    if (msg.obj != null) {
                        ((DeliveryAddressEntity) msg.obj).setIsDefault(0);
                        adapter.notifyDataSetChanged();
                    }
                    Toast.makeText(context,"网络异常，设置默认地址失败",Toast.LENGTH_SHORT).show();
                    break;
                // Exactly the entries whose id matches get isDefault 1 and all others 0; e.g.
                // A(1), B(0) with B's id gives A(0), B(1). Result code 4 is also set on the host
                // activity.
                case 6:
                    String successId = (String) msg.obj;
                    for(int i =0;i < addressList.size();i++){
                        if(successId.equals(addressList.get(i).getAddressId())){
                            addressList.get(i).setIsDefault(1);
                        }else{
                            addressList.get(i).setIsDefault(0);
                        }
                    }
                    ((MineShoppingAddress)context).setResult(4);
                    adapter.notifyDataSetChanged();
                    break;
                // Routes to setDefaultAddress, which flags the entity and sends the update
                // request.
                case 7:
                    DeliveryAddressEntity address = (DeliveryAddressEntity) msg.obj;
                    if (address != null) {
                        setDefaultAddress(address);
                    }
                    break;
                case 8:  //修改
                    DeliveryAddressEntity addressEntity = (DeliveryAddressEntity) msg.obj;
                    ((MineShoppingAddress)context).showEditAddressFragment(addressEntity);
                    break;
                case 12:
                    String msgData = (String) msg.obj;
                    Toast.makeText(context,msgData, Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Sends the already-flagged entity as an update. On success it posts message 6 first, then
     * rewrites the cached list so only the same id is marked default.
     */
    private void requestSetDefault(final DeliveryAddressEntity added) {
        try {
            HttpClient2.request(ServiceUrl.getUpdateDeliveryAddressUrl(),
                    ApiRequestBuilder.buildAddressUpdateRequest(added),
                    new HttpCallbacks2.ResponseCallback() {

                        @Override
                        public void onError(int statusCode, Object error) {
                            // Passing the entity lets message 5 undo its optimistic default flag.
                            handler.obtainMessage(5, added).sendToTarget();
                        }

                        @Override
                        public void onSuccess(Object response) {
                            YDHData addressEditResponse = (YDHData) response;
                            int errCode = addressEditResponse.getResultCode();
                            if (errCode != 0) {
                                Message msg = new Message();
                                msg.obj = addressEditResponse.getMsg();
                                msg.what = 12;
                                handler.sendMessage(msg);
                            } else {
                                Message msg = new Message();
                                msg.what = 6;
                                msg.obj = added.getAddressId();
                                handler.sendMessage(msg);
                                // The cached list is only rewritten if an entry already exists; a
                                // missing cache is left missing.
                                RequestInfo rtn = CacheManager.getInstance().loadByType(RequestType.UserShopAddress);
                                if (rtn != null) {
                                    Type type = new TypeToken<List<DeliveryAddressEntity>>() {
                                    }.getType();
                                    // The cached list is parsed fresh from JSON, so changing its
                                    // flags does not touch the entities shown in addressList.
                                    List<DeliveryAddressEntity> list = new Gson().fromJson(rtn.getSubtitle().toString(), type);
                                    DeliveryAddressEntity address;
                                    for (int i = 0; i < list.size(); i++) {
                                        address = list.get(i);
                                        if (added.getAddressId().equals(address.getAddressId())) {
                                            address.setIsDefault(1);
                                        } else {
                                            address.setIsDefault(0);
                                        }
                                    }
                                    CacheManager.getInstance().saveWithKey(RequestType.UserShopAddress, new Gson().toJson(list));
                                }
                            }
                        }
                    });
        } catch (JSONException e) {
            // A failure to build the request is treated like a network error and reverts the flag
            // the same way.
            handler.obtainMessage(5, added).sendToTarget();
            e.printStackTrace();
        }
    }

    /**
     * On success it posts message 2 for the on-screen list, then drops the first cached entry with
     * the same id.
     */
    private void requestDelete(final String addressId) {
        try {
            HttpClient2.request(ServiceUrl.getDeleteDeliveryAddressUrl(),
                    ApiRequestBuilder.buildAddressIdRequest(addressId),
                    new HttpCallbacks2.ResponseCallback() {

                        @Override
                        public void onError(int statusCode, Object error) {
                            handler.sendEmptyMessage(3);

                        }

                        @Override
                        public void onSuccess(Object response) {
                            YDHData deliveryAddressOperateResponse = (YDHData) response;
                            int errCode = deliveryAddressOperateResponse.getResultCode();
                            if (errCode != 0) {
                                Message msg = new Message();
                                msg.obj = deliveryAddressOperateResponse.getMsg();
                                msg.what = 12;
                                handler.sendMessage(msg);
                            } else {
                                // The id travels in msg.obj so the handler can find the matching
                                // row.
                                Message msg = handler.obtainMessage();
                                msg.what = 2;
                                msg.obj = addressId;
                                handler.sendMessage(msg);
                                RequestInfo rtn = CacheManager.getInstance().loadByType(RequestType.UserShopAddress);
                                if (rtn != null) {
                                    Type type = new TypeToken<List<DeliveryAddressEntity>>() {
                                    }.getType();
                                    List<DeliveryAddressEntity> list = new Gson().fromJson(rtn.getSubtitle().toString(), type);
                                    // flag stays -1 when the id is not in the cache, and then
                                    // nothing is removed.
                                    int flag = -1;
                                    for (int i = 0; i < list.size(); i++) {
                                        if (addressId.equals(list.get(i).getAddressId())) {
                                            flag = i;
                                            break;
                                        }
                                    }
                                    if (flag >= 0) {
                                        list.remove(flag);
                                    }
                                    // The cache is saved again only if entries remain; e.g. cached
                                    // A, B minus A saves B alone, while cached A minus A removes
                                    // the cache type entirely.
                                    if(list.size() > 0) {
                                        CacheManager.getInstance().saveWithKey(RequestType.UserShopAddress, new Gson().toJson(list));
                                    }else {
                                        CacheManager.getInstance().removeAllOfType(RequestType.UserShopAddress);
                                    }
                                }
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null is ignored. The flag is set on the entity before the request so the request carries
     * isDefault 1, and message 5 undoes it if the request fails.
     */
    public void setDefaultAddress(DeliveryAddressEntity address) {
        if (address != null) {
            address.setIsDefault(1);
            requestSetDefault(address);
        }
    }

    /**
     * Null is ignored here; blank ids are filtered by the swipe-menu listener before reaching
     * this.
     */
    public void deleteAddress(String addressId) {
        if (addressId != null) {
            requestDelete(addressId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout is not attached to the container here.
        rootView = inflater.inflate(R.layout.include_mine_shoppingaddress_compile, null);
        if (context == null) {
            context = getActivity();
        }
        // Both lists must exist before initViews, which hands addressList to the adapter.
        addressList = new ArrayList<DeliveryAddressEntity>();
        addressBuffer = new ArrayList<>();

        // The cached list is shown at once, and loadAddresses then replaces it with the server's
        // answer.
        RequestInfo rtn = CacheManager.getInstance().loadByType(RequestType.UserShopAddress);
        if (rtn != null && !(rtn.getSubtitle() == null)) {
            try {
                Type type = new TypeToken<List<DeliveryAddressEntity>>() {
                }.getType();
                // Cached entries are added without the ActivityTracker that loadAddresses attaches
                // to fresh ones.
                List<DeliveryAddressEntity> list = new Gson().fromJson(rtn.getSubtitle().toString(), type);
                addressList.clear();
                addressList.addAll(list);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        initViews();
        // Runs after initViews so that the adapter and handler targets exist when the callback
        // posts messages.
        loadAddresses();
        return rootView;

    }
}
