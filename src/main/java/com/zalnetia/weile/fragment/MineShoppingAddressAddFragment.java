/*
 * A form fragment that creates a new delivery address or edits an existing one. The constructor
 * used picks the mode and the entity the form fills in, and onCreateView binds the views, filling
 * them from that entity in edit mode. The location row opens a region-picker popup that writes the
 * location text and the province, city and county ids into the entity. The submit button runs
 * infoIsFull, which copies the typed fields into the entity, and then posts the entity to the add
 * or update URL. The network callbacks send codes to the inner handler, which shows toasts and, on
 * success, sends message 0 to the caller's mainHandler.
 */
package com.zalnetia.weile.fragment;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.DeliveryAddressEntity;
import com.zalnetia.weile.entity.YDHData;
import com.zalnetia.weile.net.DataFetcherRunnable_test;
import com.zalnetia.weile.net.FetchDataHelper_test;
import com.zalnetia.weile.net.HttpRequestBody;
import com.zalnetia.weile.net.HttpRequestUrl;
import com.zalnetia.weile.utils.DialogUitl;
import com.zalnetia.weile.utils.RequestCode;
import com.zalnetia.weile.view.AddressSelectView;

import org.json.JSONException;

/**
 * 添加收货地址
 * 步骤：1，填写相关地址信息，2，提交
 */
public class MineShoppingAddressAddFragment extends Fragment implements View.OnClickListener {

    /**
     * Used for toasts, the progress dialog and the picker view; it comes from the constructor
     * rather than from getActivity().
     */
    private Context context;

    private View contentView;
    private RelativeLayout rl_mine_shoppingaddress_location;
    private EditText ed_mine_shoppingaddress_name, ed_mine_shoppingaddress_phone, ed_mine_shopping_postcode,
            ed_mine_shoppingaddress_detail;
    private TextView tv_mine_shoppingaddress_location;
    private Button btn_add_shoppingaddress;
    private PopupWindow addressPop;

    /**
     * The single object that the picker and the validated fields both write into, and the one that
     * gets posted. In edit mode it is the caller's own instance, so changes made here also show up
     * in the caller's reference.
     */
    private DeliveryAddressEntity addressEntity;

    /**
     * Receives an empty message with what 0 after a successful add or update, so the caller can
     * react, for example by refreshing its list.
     */
    private Handler mainHandler;

    /**
     * Set only by the constructors, to 601 or 602. It decides the button label, the prefill, the
     * picker's starting region, which URL is posted to and the wording of the toasts.
     */
    private int type;

    // 新建地点
    public static final int NewShoppingAddressCard = 601;
    // 更新地点
    public static final int UpdateShoppingAddress = 602;
    /**
     * Internal message codes sent from the network callbacks to the handler below.
     */
    private static final int Load_Sucess = 0;
    private static final int Load_Fail = 1;
    /**
     * Obtained in onCreateView, so the location click handler depends on the view already being
     * created.
     */
    private InputMethodManager imm;

    /**
     * New-address mode starts from an empty entity, so the location and province stay empty until
     * a region is picked.
     */
    public MineShoppingAddressAddFragment(Context context, Handler mainHandler) {
        this.context = context;
        addressEntity = new DeliveryAddressEntity();
        this.mainHandler = mainHandler;
        type = NewShoppingAddressCard;
    }

    /**
     * Edit mode needs a non-null entity, because setData and the picker read from it right away.
     */
    public MineShoppingAddressAddFragment(Context context, Handler mainHandler, DeliveryAddressEntity addressEntity) {
        this.context = context;
        this.addressEntity = addressEntity;
        this.mainHandler = mainHandler;
        type = UpdateShoppingAddress;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.include_mine_shoppingaddress_add, null);
        initLayout();
        // setData must run after initLayout, since it writes into the views that initLayout binds.
        if (type == UpdateShoppingAddress) {
            setData();
        }
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        return contentView;
    }

    /**
     * 初始化布局
     */
    private void initLayout() {
        rl_mine_shoppingaddress_location = (RelativeLayout) contentView.findViewById(R.id.rl_mine_shoppingaddress_location);
        ed_mine_shoppingaddress_name = (EditText) contentView.findViewById(R.id.ed_mine_shoppingaddress_name);
        ed_mine_shoppingaddress_phone = (EditText) contentView.findViewById(R.id.ed_mine_shoppingaddress_phone);
        ed_mine_shopping_postcode = (EditText) contentView.findViewById(R.id.ed_mine_shopping_postcode);
        ed_mine_shoppingaddress_detail = (EditText) contentView.findViewById(R.id.ed_mine_shoppingaddress_detail);
        btn_add_shoppingaddress = (Button) contentView.findViewById(R.id.btn_add_shoppingaddress);
        if (type == UpdateShoppingAddress) {
            btn_add_shoppingaddress.setText("提交");
        } else {
            btn_add_shoppingaddress.setText("添加");
        }
        tv_mine_shoppingaddress_location = (TextView) contentView.findViewById(R.id.tv_mine_shoppingaddress_location);
        rl_mine_shoppingaddress_location.setOnClickListener(this);
        btn_add_shoppingaddress.setOnClickListener(this);
    }

    /**
     * Copies the entity's stored values into the form. The location goes into a TextView, because
     * it can only be changed through the picker.
     */
    private void setData() {
        tv_mine_shoppingaddress_location.setText(addressEntity.getLocation());
        ed_mine_shoppingaddress_name.setText(addressEntity.getPersName());
        ed_mine_shoppingaddress_phone.setText(addressEntity.getPersMobile());
        ed_mine_shopping_postcode.setText(addressEntity.getPostcode());
        ed_mine_shoppingaddress_detail.setText(addressEntity.getAddress());
    }

    /**
     * 添加收货地址
     */
    private void addDeliveryAddress(DeliveryAddressEntity deliveryAddressEntity) {
        // The progress dialog is shown before the request and dismissed in both callbacks.
        DialogUitl.showDialog("提交新收货地址中,请稍等...", context);
        try {
            FetchDataHelper_test.post(HttpRequestUrl.getAddDeliveryAddressUrl(),
                    HttpRequestBody.addDeliveryAddress(deliveryAddressEntity)
                    , new DataFetcherRunnable_test.IFetchCallback_test() {

                        public void fetchSuccess(Object yourObj) {
                            // Only a result code of 0 counts as success. Any other code sends
                            // Load_Fail, which leaves the form in place for another try.
                            YDHData ydh = (YDHData) yourObj;
                            int resultCode = ydh.getResultCode();
                            if (resultCode == 0) {
                                //成功
                                handler.sendEmptyMessage(Load_Sucess);
                            } else {
                                //失败
                                handler.sendEmptyMessage(Load_Fail);
                            }
                            DialogUitl.dismissDialog();
                        }

                        public void errorMessage(int resultCode, Object yourObj) {
                            // A network error is reported with the code that RequestCode maps to
                            // "NetworkAnomaly". The handler shows its network toast only when that
                            // code is 4.
                            handler.sendEmptyMessage(RequestCode.getName("NetworkAnomaly"));
                            DialogUitl.dismissDialog();
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新收货地址(修改)
     */
    private void updateDeliveryAddress(DeliveryAddressEntity deliveryAddressEntity) {
        // Follows the same flow as addDeliveryAddress but posts to the update URL, and success or
        // failure is reported through the same codes.
        DialogUitl.showDialog("更新收货地址中,请稍等...", context);
        try {
            FetchDataHelper_test.post(HttpRequestUrl.getUpdateDeliveryAddressUrl(),
                    HttpRequestBody.updateDeliveryAddress(deliveryAddressEntity)
                    , new DataFetcherRunnable_test.IFetchCallback_test() {

                        public void fetchSuccess(Object yourObj) {
                            YDHData ydh = (YDHData) yourObj;
                            int resultCode = ydh.getResultCode();
                            if (resultCode == 0) {
                                //成功
                                handler.sendEmptyMessage(Load_Sucess);
                            } else {
                                //失败
                                handler.sendEmptyMessage(Load_Fail);
                            }
                            DialogUitl.dismissDialog();
                        }

                        public void errorMessage(int resultCode, Object yourObj) {
                            handler.sendEmptyMessage(RequestCode.getName("NetworkAnomaly"));
                            DialogUitl.dismissDialog();
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The callbacks send only message codes here, so the toasts and the mainHandler notification
     * run on this handler's looper thread instead of the network callback thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Load_Sucess:
                    if (type == MineShoppingAddressAddFragment.UpdateShoppingAddress) {
                        Toast.makeText(context, "编辑成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "添加成功", Toast.LENGTH_SHORT).show();
                    }
                    // Sent only on success; a failure leaves the caller unnotified.
                    mainHandler.sendEmptyMessage(0);
                    break;
                case Load_Fail:
                    if (type == MineShoppingAddressAddFragment.UpdateShoppingAddress) {
                        Toast.makeText(context, "编辑失败,请重试", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "添加失败,请重试", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // 网络异常
                case 4:
                    Toast.makeText(context, "网络异常，信息提交失败", Toast.LENGTH_SHORT).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_mine_shoppingaddress_location:
                // 弹出选择地址窗口
                if (addressPop == null) {
                    // Toggles the soft keyboard when the input method is active, before the picker
                    // is shown at the bottom.
                    if (imm.isActive()) {
                        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    AddressSelectView view = new AddressSelectView(context);
                    // In edit mode the picker opens at the stored province, city and county ids.
                    if (type == MineShoppingAddressAddFragment.UpdateShoppingAddress) {
                        view.setInitialData(addressEntity.getProvince(), addressEntity.getCity(), addressEntity.getCounty());
                    }
                    view.init();
                    view.setOnSubmitListener(new AddressSelectView.onSubmitListener() {

                        @Override
                        public void onChanged(AddressSelectView.SubmitType type, String homeAddress, String select_province_id, String select_city_id, String select_district_id) {
                            // This type parameter hides the fragment's type field inside this
                            // callback. Cancelling only closes the popup and leaves the entity
                            // unchanged.
                            if (type == AddressSelectView.SubmitType.cancel) {
                                addressPop.dismiss();
                            } else {
                                Toast.makeText(context, homeAddress, Toast.LENGTH_SHORT).show();
                                // When all three ids are equal, only the first space-separated
                                // part of the text is kept and city and county become "-1". For
                                // example, "A B C" becomes "A".
                                if (select_province_id.equals(select_city_id) && select_city_id.equals(select_district_id)) {
                                    homeAddress = homeAddress.split(" ")[0];
                                    addressEntity.setCity("-1");
                                    addressEntity.setCounty("-1");
                                } else if (select_city_id.equals(select_district_id)) {
                                    // When the city and district ids are equal, the last
                                    // space-separated part is dropped and the county becomes "-1".
                                    // For example, "A B C" becomes "A B".
                                    homeAddress = homeAddress.substring(0, homeAddress.lastIndexOf(" "));
                                    addressEntity.setCity(select_city_id);
                                    addressEntity.setCounty("-1");
                                } else {
                                    addressEntity.setCity(select_city_id);
                                    addressEntity.setCounty(select_district_id);
                                }
                                // Both location and province must be non-empty for infoIsFull to
                                // pass, so in new mode a region has to be picked before
                                // submitting.
                                addressEntity.setLocation(homeAddress);
                                addressEntity.setProvince(select_province_id);
                                tv_mine_shoppingaddress_location.setText(homeAddress);
                                addressPop.dismiss();
                            }
                        }
                    });
                    // The popup is full width and sized to its content. The background drawable
                    // plus outside touch lets a tap outside it dismiss it, and focusability lets
                    // the picker take input.
                    addressPop = new PopupWindow(view, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    addressPop.setBackgroundDrawable(new BitmapDrawable());
                    addressPop.setOutsideTouchable(true);
                    addressPop.setFocusable(true);
                    // Anchored to the bottom of the form's scroll view, with no offset.
                    addressPop.showAtLocation((View) contentView.findViewById(R.id.sv_mine_shoppingaddress_add_main), Gravity.BOTTOM, 0, 0);
                    addressPop.update();
                } else {
                    addressPop.showAtLocation((View) contentView.findViewById(R.id.sv_mine_shoppingaddress_add_main), Gravity.BOTTOM, 0, 0);
                }

                break;
            case R.id.btn_add_shoppingaddress:
                // infoIsFull both validates the form and writes the typed fields into the entity,
                // so it must run before either request.
                if (infoIsFull()) {
                    if (type == MineShoppingAddressAddFragment.NewShoppingAddressCard) {
                        addDeliveryAddress(addressEntity);
                    } else {
                        updateDeliveryAddress(addressEntity);
                    }

                }
                break;
        }
    }

    /**
     * Accepts exactly 11 digits, starting with 1 and with a second digit of 3, 5, 7 or 8. For
     * example, "13812345678" passes and "14812345678" fails; null or empty input returns false.
     */
    public static boolean isMobileNO(String mobiles) {

        String telRegex = "[1][3578]\\d{9}";// "[1]"代表第1位为数字1，"[3578]"代表第二位可以为3、5、7、8中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
        if (TextUtils.isEmpty(mobiles)) return false;
        else return mobiles.matches(telRegex);

    }
    /**
     * 判断输入信息是否齐全
     *
     * @return 是否齐全
     */
    private boolean infoIsFull() {
        // The checks run in order and only the first failure shows a toast. Because the phone is
        // checked first, an empty phone field gets the phone-number message rather than the
        // general "fill everything" hint.
        boolean isFull = false;
        String shoppingaddress_name = ed_mine_shoppingaddress_name.getText().toString().trim();
        String shoppingaddress_phone = ed_mine_shoppingaddress_phone.getText().toString().trim();
        String shopping_postcode = ed_mine_shopping_postcode.getText().toString().trim();
        String shoppingaddress_detail = ed_mine_shoppingaddress_detail.getText().toString().trim();
        // These three values come from the entity and not from the views. In edit mode they hold
        // the stored address until the picker replaces them.
        String shoppingaddress_location = addressEntity.getLocation();
        String shoppingaddress_province = addressEntity.getProvince();
        String shoppingaddress_city = addressEntity.getCity();
        if (!isMobileNO(shoppingaddress_phone)) {
            Toast.makeText(context, R.string.phone_number, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(shoppingaddress_name) || TextUtils.isEmpty(shoppingaddress_phone) ||
                TextUtils.isEmpty(shopping_postcode) || TextUtils.isEmpty(shoppingaddress_detail) || TextUtils.isEmpty(shoppingaddress_location) ||
                TextUtils.isEmpty(shoppingaddress_province)) {
            Toast.makeText(context, R.string.mine_shoppingaddress_addHint, Toast.LENGTH_SHORT).show();
        } else if (shopping_postcode.length() != 6) {
            Toast.makeText(context, "请正确填写您的邮编!", Toast.LENGTH_SHORT).show();
        } else {
            isFull = true;
            // The entity is updated only when every check passes, so a rejected submit leaves the
            // previously stored values in place.
            addressEntity.setPersName(shoppingaddress_name);
            addressEntity.setPersMobile(shoppingaddress_phone);
            addressEntity.setPostcode(shopping_postcode);
            addressEntity.setAddress(shoppingaddress_detail);
        }
        return isFull;
    }
}
