/*
 * Shows a form for adding a new delivery address or editing an existing one, checks the input, and
 * sends it to the server; it can also delete the address after the user confirms. The constructor
 * picks the mode: 601 adds a new address with a blank entity, and 602 edits the entity passed in.
 * onCreateView binds the views and, in edit mode, fills them from the entity. The area picker and
 * the form fields write into that shared entity before submit sends it. Network callbacks post
 * result codes to resultHandler, which shows a toast and, on success, sends 0 to the caller's
 * callbackHandler.
 */
package com.zalnetia.weile.fragment;

import android.annotation.SuppressLint;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalnetia.weile.R;
import com.zalnetia.weile.cache.CacheManager;
import com.zalnetia.weile.cache.RequestInfo;
import com.zalnetia.weile.cache.RequestType;
import com.zalnetia.weile.entity.DeliveryAddressEntity;
import com.zalnetia.weile.entity.YDHData;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpCallbacks2;
import com.zalnetia.weile.net.HttpClient2;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.utils.DialogUitl;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.RequestCode;
import com.zalnetia.weile.utils.system.TelephoneUtil;
import com.zalnetia.weile.view.AddressSelectView;
import com.zalnetia.weile.view.AddressSelectView.SubmitType;
import com.zalnetia.weile.view.AddressSelectView.onSubmitListener;
import com.zalnetia.weile.view.ConfirmationDialog;
import com.zalnetia.weile.view.ConfirmationDialog.ConfirmationType;
import com.zalnetia.weile.view.ConfirmationDialog.OnButtonClickListener;
import com.zalnetia.weile.view.UISwitchButton;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;

/**
 * 收货地址编辑
 */
@SuppressLint("ValidFragment")
public class AddressEditFragment extends Fragment implements OnClickListener{
	private View rootView;//根视图
	private RelativeLayout locationLayout,defaultLayout;//选择地址 布局  设为默认  布局
	private UISwitchButton defaultSwitch;
	private EditText nameEdit,phoneEdit,postcodeEdit,detailEdit;//姓名 电话 邮编 详细地址 输入框
	private Button submitButton;//提交按钮
	private TextView locationText;//地址显示
	private Context context;
	private Handler callbackHandler;
	private DeliveryAddressEntity addressEntity;//修改收货地址入参实体类
	private PopupWindow popupWindow;
	private InputMethodManager inputMethodManager;//软键盘管理类
	private View maskView;//覆盖弹出框显示View
	/**
	 * Only the constructors set this; 601 selects addAddress and the "添加" label, and 602 selects
	 * updateAddress, the "保存" label and prefilled views.
	 */
	private int mode;//当前模式  添加(601)或编辑(602)
	
	public AddressEditFragment(Context context,Handler callbackHandler,DeliveryAddressEntity entity){
		this.context = context;
		this.addressEntity = entity;
		this.callbackHandler = callbackHandler;
		mode = 602;
		
	}
	
	public AddressEditFragment(Context context,Handler callbackHandler){
		this.context = context;
		this.addressEntity = new DeliveryAddressEntity();
		this.callbackHandler = callbackHandler;
		mode = 601;
	}

	public AddressEditFragment(){
		// Leaves context null; onCreateView replaces a null context with the hosting activity.
		this(null,null);
	}
	
	/**
	 * Receives result codes from the network callbacks. Codes 0 and 1 cover both add and update,
	 * with the toast text chosen by mode. Code 2 is a delete success, 3 a delete network error, 4
	 * a network error, and 12 carries server text in obj. Only 0 and 2 send 0 to callbackHandler,
	 * so the caller is notified only when something changed.
	 */
	private Handler resultHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			case 0://添加成功
				if(mode==602){
					Toast.makeText(context, "编辑成功", Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(context, "添加成功", Toast.LENGTH_SHORT).show();
				}
				callbackHandler.sendEmptyMessage(0);
				break;
			case 1://添加失败
				if(mode==602){
					Toast.makeText(context, "编辑失败,请重试", Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(context, "添加失败,请重试", Toast.LENGTH_SHORT).show();
				}
				break;
			case 2://删除成功
				Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
				callbackHandler.sendEmptyMessage(0);
				break;
			case 3://删除失败
				Toast.makeText(context, "网络异常，删除失败", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(context, "网络异常，信息提交失败", Toast.LENGTH_SHORT).show();
				break;
			case 12:
				String bMsg = (String) msg.obj;
				Toast.makeText(context, bMsg, Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	/**
	 * Needs rootView to be inflated first, because every lookup here goes through it.
	 */
	private void initViews(){
		locationLayout = (RelativeLayout) rootView.findViewById(R.id.rl_mine_shoppingaddress_location);
		defaultLayout = (RelativeLayout) rootView.findViewById(R.id.rl_defalut);
		defaultSwitch = (UISwitchButton) rootView.findViewById(R.id.default_checked);
		maskView = rootView.findViewById(R.id.bg);
		
		nameEdit = (EditText) rootView.findViewById(R.id.ed_mine_shoppingaddress_name);
		phoneEdit = (EditText) rootView.findViewById(R.id.ed_mine_shoppingaddress_phone);
		postcodeEdit = (EditText) rootView.findViewById(R.id.ed_mine_shopping_postcode);
		detailEdit = (EditText) rootView.findViewById(R.id.ed_mine_shoppingaddress_detail);
		submitButton = (Button) rootView.findViewById(R.id.btn_add_shoppingaddress);
		if(mode==602){
			submitButton.setText("保存");
		}else {
			submitButton.setText("添加");
		}
		locationText = (TextView) rootView.findViewById(R.id.tv_mine_shoppingaddress_location);
		
		defaultLayout.setOnClickListener(this);
		locationLayout.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		
		// The switch is the only place in the view layer that writes isDefault, so toggling it
		// changes what add or update sends.
		defaultSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					addressEntity.setIsDefault(1);//设为默认
				}else {
					addressEntity.setIsDefault(0);//不设为默认
				}
			}
		});
		
		// Runs after the listener is attached, so any state change here writes the same value back
		// into the entity and the two stay in sync.
		if(addressEntity.getIsDefault()==1){
			defaultSwitch.setChecked(true);
		}else {
			defaultSwitch.setChecked(false);
		}
			
	}
	
	/**
	 * 加载收货地址信息
	 */
	private void fillViews(){
		locationText.setText(addressEntity.getLocation());
		nameEdit.setText(addressEntity.getPersName());
		phoneEdit.setText(addressEntity.getPersMobile());
		postcodeEdit.setText(addressEntity.getPostcode());
		detailEdit.setText(addressEntity.getAddress());
		LogUitl.SystemOut("addressEntity" + JSON.toJSONString(addressEntity));
		// An address that is already the default hides the toggle row, so the user cannot unset it
		// here; only a non-default address offers the switch.
		if(addressEntity.getIsDefault()==0){
			defaultLayout.setVisibility(View.VISIBLE);
			defaultSwitch.setChecked(false);
		}else {
			defaultLayout.setVisibility(View.GONE);
			defaultSwitch.setChecked(true);
		}
	}
	
	/**
	 * 添加新收货地址
	 * @param addressEntity
	 */
	private void addAddress(DeliveryAddressEntity addressEntity){
		// The dialog opens before the request, and each callback dismisses it after posting its
		// result code.
		DialogUitl.showDialog("提交新收货地址中,请稍等...", context);
		try {
			HttpClient2.sendRequest(ServiceUrl.getAddDeliveryAddressUrl(), ApiRequestBuilder.buildAddressSaveRequest(addressEntity),
					new HttpCallbacks2.ResponseCallback() {

						@Override
						public void onError(int errorCode, Object errMsg) {
							resultHandler.sendEmptyMessage(RequestCode.getName("NetworkAnomaly"));
							DialogUitl.dismissDialog();
						}

						@Override
						public void onSuccess(Object obj) {
							YDHData baseData = (YDHData) obj;
							// A resultCode of 0 means the server accepted the address; any other
							// value becomes code 1, the add or edit failure toast.
							if (baseData.getResultCode() == 0) {
								resultHandler.sendEmptyMessage(0);
							}else {
								resultHandler.sendEmptyMessage(1);
							}
							DialogUitl.dismissDialog();
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 更新收货地址信息
	 * @param addressEntity
	 */
	private void updateAddress(DeliveryAddressEntity addressEntity){
		// Same flow as addAddress, but with the update URL and request builder; resultHandler
		// picks the edit toasts because mode is 602.
		DialogUitl.showDialog("更新收货地址中,请稍等...", context);
		try {
			HttpClient2.sendRequest(ServiceUrl.getUpdateDeliveryAddressUrl(), ApiRequestBuilder.buildAddressUpdateRequest(addressEntity),
					new HttpCallbacks2.ResponseCallback() {

						@Override
						public void onError(int errorCode, Object errMsg) {
							resultHandler.sendEmptyMessage(RequestCode.getName("NetworkAnomaly"));
							DialogUitl.dismissDialog();
						}

						@Override
						public void onSuccess(Object obj) {
							YDHData baseData = (YDHData) obj;
							if (baseData.getResultCode() == 0) {
								resultHandler.sendEmptyMessage(0);
							}else {
								resultHandler.sendEmptyMessage(1);
							}
							DialogUitl.dismissDialog();
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 删除收货地址
	 * @param addressId 收货地址Id
	 */
	private void deleteAddress(final String addressId){
		// Unlike add and update, no progress dialog is shown for delete.
		try {
			HttpClient2.sendRequest(ServiceUrl.getDeleteDeliveryAddressUrl(), ApiRequestBuilder.buildAddressIdRequest(addressId),
					new HttpCallbacks2.ResponseCallback() {

						@Override
						public void onError(int errorCode, Object errMsg) {
							resultHandler.sendEmptyMessage(3);
						}

						@Override
						public void onSuccess(Object obj) {
							YDHData baseData = (YDHData) obj;
							if (baseData.getResultCode() == 0) {
								// The what value 2 triggers the delete toast and the
								// callbackHandler notification; the address id goes in obj.
								Message success = resultHandler.obtainMessage();
								success.what = 2;
								success.obj = addressId;
								resultHandler.sendMessage(success);
								// After the server confirms, the cached address list is pruned so
								// later reads of that cache do not show the deleted address.
								RequestInfo info = CacheManager.getInstance().loadByType(RequestType.UserShopAddress);
								if(info!=null){
									Type type = new TypeToken<List<DeliveryAddressEntity>>() {}.getType();
									// The cached list is stored as JSON in the subtitle and parsed
									// back into entities with Gson.
									List<DeliveryAddressEntity> entities = new Gson().fromJson(info.getSubtitle().toString(), type);
									// Only the first entry whose id matches is removed; if none
									// matches, index stays -1 and the list is saved back
									// unchanged.
									int index = -1 ;
									for(int i = 0 ; i<entities.size();i++){
										if(addressId.equals(entities.get(i).getAddressId())){
											index = i;
											break;
										}
									}
									if(index>=0){
										entities.remove(index);
									}
									// For example, with two cached addresses, deleting one saves a
									// list of one; deleting the only address leaves zero, so the
									// whole cache type is cleared instead of saving an empty list.
									if(entities.size()>0){  
										CacheManager.getInstance().saveWithKey(RequestType.UserShopAddress, new Gson().toJson(entities));
									}else{
										CacheManager.getInstance().removeAllOfType(RequestType.UserShopAddress);
									}
								}
							} else {
								// Code 12 shows the server's own message text as a long toast.
								Message message = new Message();
								message.obj = baseData.getMsg();
								message.what = 12;
								resultHandler.sendMessage(message);
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The checks run in order and only the first failure shows its toast. The phone format is
	 * checked first, then that no field is empty, then the postcode length. Location and province
	 * come from the entity, set by the area picker, not from a text field.
	 */
	private boolean validateInput(){
		boolean flag = false;
		String name = nameEdit.getText().toString().trim();
		String phone = phoneEdit.getText().toString().trim();
		String postcode = postcodeEdit.getText().toString().trim();
		String detail = detailEdit.getText().toString().trim();
		String location = addressEntity.getLocation();
		String province = addressEntity.getProvince();
		addressEntity.getCity();
		if(!TelephoneUtil.isMobileNumber(phone)){
			Toast.makeText(context, R.string.phone_number, Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(name)||TextUtils.isEmpty(phone)||TextUtils.isEmpty(postcode)||TextUtils.isEmpty(detail)|| TextUtils.isEmpty(location)||TextUtils.isEmpty(province)){
			Toast.makeText(context, R.string.mine_shoppingaddress_addHint, Toast.LENGTH_SHORT).show();
		}else if(postcode.length()!=6){
			Toast.makeText(context, "请正确填写您的邮编!", Toast.LENGTH_SHORT).show();
		}else {
			// The trimmed field values are copied into the entity only after every check has
			// passed, so a failed check leaves it unchanged.
			addressEntity.setPersName(name);
			addressEntity.setPersMobile(phone);
			addressEntity.setPostcode(postcode);
			addressEntity.setAddress(detail);
			flag = true;
		}
		return flag;
	}
	
	/**
	 * A failed check shows two messages: the specific toast from validateInput, then this general
	 * prompt.
	 */
	public void submit(){
		if(validateInput()){
			if(mode==601){
				addAddress(addressEntity);
			}else {
				updateAddress(addressEntity);
			}
			
		}else {
			MyToast.showToast(getActivity(), "请完整填写收货地址");
		}
	}
	
	public void confirmDelete(){
		// The default address cannot be deleted; the Simple dialog only shows the message and
		// offers no way to delete.
		if(addressEntity.getIsDefault()==1){
			ConfirmationDialog cd = new ConfirmationDialog(getActivity());
			cd.setType(ConfirmationType.Simple);
			cd.setContentText("默认地址不能删除");
			cd.show();
		}else {
			ConfirmationDialog cd = new ConfirmationDialog(getActivity());
			cd.setContentText("确认删除收货地址,此操作不可逆");
			cd.setOnButtonClickListener(new OnButtonClickListener() {
				
				@Override
				public void onCanelClick() {
					
				}
				
				@Override
				public void onConfirmationClick() {
					// The id is read when the user confirms, so it comes from the entity as it is
					// at that moment.
					deleteAddress(addressEntity.getAddressId());
				}
			});
			cd.show();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_add_shoppingaddress:
			submit();
			break;
		case R.id.rl_mine_shoppingaddress_location://所在地区
			TelephoneUtil.hiddenSoftInputForm(context);//隐藏软件盘
			// The picker popup is built once on the first tap and reused afterwards, so later taps
			// only show it again with the mask.
			if(popupWindow==null){
				AddressSelectView view = new AddressSelectView(context);
				// In edit mode the picker starts at the entity's saved province, city and county.
				if(mode==602){
					view.setInitialData(addressEntity.getProvince(), addressEntity.getCity(), addressEntity.getCounty());
				}
				view.init();
				view.setOnSubmitListener(new onSubmitListener() {
					
					@Override
					public void onChanged(SubmitType type,String whole, String province, String city, String county) {
						if(type==SubmitType.cancel){
							popupWindow.dismiss();
						}else {
							Toast.makeText(context, whole, Toast.LENGTH_SHORT).show();
							String text = whole;
							// When all three levels share one name, the location keeps only the
							// first space-separated part and city and county are stored as "-1".
							// For example, "A A A" becomes "A".
							if(province.equals(city)&&city.equals(county)){
								text = whole.split(" ")[0];
								addressEntity.setCity("-1");
								addressEntity.setCounty("-1");
							}else if(city.equals(county)) {
								text = whole.substring(0, whole.lastIndexOf(" "));
								addressEntity.setCity(city);
								addressEntity.setCounty("-1");
							}else {
								addressEntity.setCity(city);
								addressEntity.setCounty(county);
							}
							addressEntity.setLocation(text);
							addressEntity.setProvince(province);
							locationText.setText(text);
							popupWindow.dismiss();
						}
					}
				});
				popupWindow=new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				// A background drawable is set so that touches outside the popup can close it,
				// together with setOutsideTouchable.
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				popupWindow.setOutsideTouchable(true);
				popupWindow.setFocusable(true);
				popupWindow.setOnDismissListener(new OnDismissListener() {
					
					@Override
					public void onDismiss() {
						// Every way the popup closes, whether confirm, cancel or an outside touch,
						// ends here, so the mask is always hidden.
						maskView.setVisibility(View.GONE);
					}
				});
				popupWindow.showAtLocation((View) rootView.findViewById(R.id.sv_mine_shoppingaddress_add_main), Gravity.BOTTOM, 0, 0);
				popupWindow.update();
				maskView.setVisibility(View.VISIBLE);
			}else {
				popupWindow.showAtLocation((View) rootView.findViewById(R.id.sv_mine_shoppingaddress_add_main), Gravity.BOTTOM, 0, 0);
				maskView.setVisibility(View.VISIBLE);
			}
			
			break;
		case R.id.rl_defalut:
			// The switch is flipped relative to the entity's current value; the switch listener
			// then stores the new value in the entity.
			boolean flag = addressEntity.getIsDefault()==0?false:true;
			defaultSwitch.setChecked(!flag);
			break;
		default:
			break;
		}
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated without a parent, so the container's layout params are not
		// applied to the root view.
		rootView = inflater.inflate(R.layout.include_mine_shoppingaddress_add, null);
		if(context==null){
			context = getActivity();
		}
		// initViews must run before fillViews, because fillViews writes into the views that
		// initViews finds.
		initViews();
		if(mode==602){
			fillViews();
		}
		inputMethodManager=(InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		return rootView;
	}
	

}
