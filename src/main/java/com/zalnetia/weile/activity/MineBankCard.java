/*
 * Shows the user's withdrawal bank card and lets them add or change it. On create it fetches the
 * bound account. Each network callback posts a message code to handler, and handler moves the form
 * between three view modes: idle read-only, editing, and bound (the empty add form).
 * bankCardEntity is shared state: the load fills it, the address popup and checkInput update it,
 * and then addBankCard, updateBankCard or modifyBankCard send it. onClick picks the request from
 * viewMode and the user's bind flags, and requestType decides how loaded data and a successful add
 * are handled.
 */
package com.zalnetia.weile.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.db.ActivityTracker;
import com.zalnetia.weile.entity.WithDrawMoneyEntity;
import com.zalnetia.weile.fragment.BaseFragmentActivity;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpCallbacks;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.utils.IdcardUtil;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.utils.system.TelephoneUtil;
import com.zalnetia.weile.view.AddressSelectView;
import com.zalnetia.weile.view.LoadDataView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 银行卡管理
 */
public class MineBankCard extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * Covers the form until the first handler message arrives; handleMessage closes it on every
	 * message, including add and modify results.
	 */
	private LoadDataView loadDataView;
	//绑定类型
	private int requestType = 901;

	private ScrollView addScrollView;
	private LinearLayout defaultLayout;

	private TextView provinceText;
	private EditText cardNumEdit;
	private EditText subbranchEdit;
	private EditText nameEdit;
	private EditText idCardEdit;
	private ImageButton backButton;
	private Button addButton;
	private Button commitButton;
	private RelativeLayout provinceLayout;

	private PopupWindow addressPopup;
	private View bgView;

	/**
	 *封装提款卡账户信息
	 */
	private WithDrawMoneyEntity bankCardEntity;

	/**
	 * Codes 601 to 607 are posted by the request callbacks and dispatched in handleMessage.
	 */
	private final int msgDataLoaded = 601;

	private final int msgNoData = 602;

	private final int msgLoadFailed = 603;

	private final int msgAddSuccess = 604;

	private final int msgAddFailed = 605;

	private final int msgModifySuccess = 606;

	private final int msgModifyFailed = 607;

	private final int msgCode608 = 608;

	private final int msgCode609 = 609;

	/**
	 * 银行卡管理界面显示模式：
	 * idle: 初始状态
	 * editing: 提款卡账户信息修改界面
	 * bound: 空白界面，等待用户添加银行卡
	 */
	private int viewMode = 0;

	/**
	 * viewMode takes one of these three values; onClick and the address popup branch on it.
	 */
	private final int modeIdle = 0;

	private final int modeEditing = 1;

	private final int modeBound = 2;

	/**
	 * Built on the thread that initializes the activity's fields, so view updates posted from the
	 * network callbacks run here rather than in the callbacks.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@SuppressLint("NewApi") @Override
		public void handleMessage(Message msg) {
			loadDataView.closed(LoadDataView.LoadResponse.Success);
			switch (msg.what) {
			//已绑定提款卡
			case msgDataLoaded:
				// The entity sent by loadBankCard replaces the empty one made in initViews, so
				// later edits and requests work on the server data.
				bankCardEntity = (WithDrawMoneyEntity) msg.obj;
				// With requestType 901 the loaded card opens read-only; any other value opens it
				// straight into editing.
				if(requestType == 901) {
					viewMode = modeIdle;
					setFormReadOnly();
					fillForm();
				}else {
					viewMode = modeEditing;
					fillForm();
					setFormEditable();
				}

				break;
				//绑定空的提款卡
			case msgNoData:
				viewMode = modeBound;
				showAddForm();
				break;
				//进入添加提款卡界面
			case msgLoadFailed:
				// A failed load also shows the add form and sets the mode to modeBound, so the add
				// button opens the form as for an unbound card.
				viewMode = modeBound;
				showAddForm();
				break;
				//提款卡添加成功
			case msgAddSuccess:
				// Only requestType 903 leaves the screen after a successful add, going to password
				// setup when passwordBind is 0 and to the withdrawal screen otherwise.
				if(requestType == 903) {
					Intent intent = new Intent();
					if(UserInfoManager.getUserInfo().passwordBind == 0){
						intent.setClass(MineBankCard.this, FundsPasswordSettingActivity.class);
						MineBankCard.this.startActivity(intent);
					}else{
						intent.setClass(MineBankCard.this, FundsWithDrawAgain1.class);
						MineBankCard.this.startActivity(intent);
					}
					finish();
				}else {
					// fillForm is not called here, so the fields keep the values the user typed.
					viewMode = modeIdle;
					setFormReadOnly();
					Toast.makeText(MineBankCard.this, "添加银行卡成功", Toast.LENGTH_SHORT).show();
				}

				break;
				//提款卡添加失败
			case msgAddFailed:
				Toast.makeText(MineBankCard.this, "添加银行卡失败,请重试!", Toast.LENGTH_SHORT).show();
				break;
				//提款卡信息更新成功
			case msgModifySuccess:
				viewMode = modeIdle;
				setFormReadOnly();
				Toast.makeText(MineBankCard.this, "修改银行卡成功", Toast.LENGTH_SHORT).show();
				break;
				//提款卡信息更新失败
			case msgModifyFailed:
				Toast.makeText(MineBankCard.this, "修改银行卡失败,请重试!", Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};



	private void initViews() {
		//提款卡信息
		bankCardEntity = new WithDrawMoneyEntity();
		
		provinceLayout=(RelativeLayout) findViewById(R.id.rl_mine_bankcard_cardprovince);
		//返回
		backButton = (ImageButton) findViewById(R.id.back_button);
		// 添加/修改提款卡
		addButton = (Button) findViewById(R.id.btn_add);
		//未添加提款卡提示
		defaultLayout = (LinearLayout) findViewById(R.id.ll_mine_bankcard_default);
		//编辑提款卡
		addScrollView = (ScrollView) findViewById(R.id.sv_mine_bankcard_add_main);
		//姓名
		nameEdit = (EditText) findViewById(R.id.et_name);
		//身份证
		idCardEdit = (EditText) findViewById(R.id.et_idcard);
		//开户行所在省市
		provinceText = (TextView) findViewById(R.id.tv_mine_bankcard_cardprovince);
		//银行卡号
		cardNumEdit = (EditText) findViewById(R.id.ed_mine_bankcard_cardnum);
		//开户行
		subbranchEdit = (EditText) findViewById(R.id.ed_mine_bankcard_cardsubbranch);
		commitButton = (Button) findViewById(R.id.btn_commit);
		commitButton.setVisibility(View.GONE);
		bgView = findViewById(R.id.bg);
		
		//添加监听器
		addButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		commitButton.setOnClickListener(this);
		
		provinceLayout.setOnClickListener(this);

		//初始化加载提款卡成功前不显示银行卡信息
		addButton.setVisibility(View.GONE);
		// Until a load result arrives, the add button and the empty-card hint stay hidden and only
		// the form is shown.
		defaultLayout.setVisibility(View.GONE);
		addScrollView.setVisibility(View.VISIBLE);

		loadDataView = (LoadDataView) findViewById(R.id.loadDataView);
		// Tells the loading view which content to reveal when it closes with Success.
		loadDataView.setLoadSucessView(findViewById(R.id.sv_mine_bankcard_add_main));
		loadDataView.show();
	}



	/**
	 * 用提款卡信息填充表格
	 */
	private void fillForm(){
		addButton.setText("修改");
		commitButton.setVisibility(View.GONE);
		nameEdit.setText(bankCardEntity.getAccountName());
		String idCard = bankCardEntity.getIdNumber();
		if(!TextUtils.isEmpty(idCard)){
			// Long ID numbers are masked as the first 6 characters, ten asterisks, then the last
			// 3. For example, 18 characters display as 6+10+3 = 19 characters. Shorter values are
			// shown in full.
			if(idCard.length() >= 18){
				idCardEdit.setText(idCard.substring(0, 6)+"**********"+idCard.substring(idCard.length()-3, idCard.length()));
			}else{
				idCardEdit.setText(idCard);
			}
		}
		
		cardNumEdit.setText(bankCardEntity.getAccountNo());
		// For a municipality the city is stored as an empty string, not null, so the text becomes
		// the province followed by three spaces.
		if(bankCardEntity.getProvinceName()!=null&&bankCardEntity.getCityName()!=null){
			provinceText.setText(bankCardEntity.getProvinceName()+"   "+bankCardEntity.getCityName());
		}
		subbranchEdit.setText(bankCardEntity.getBranchName());
		
	}


	/**
	 * 设置表格为只读状态
	 */
	private void setFormReadOnly(){
		addButton.setText("修改");
		addButton.setVisibility(View.VISIBLE);
		commitButton.setVisibility(View.GONE);
		// Blocks the address popup while read-only.
		provinceLayout.setClickable(false);
		cardNumEdit.setEnabled(false);
		subbranchEdit.setEnabled(false);

		nameEdit.setEnabled(false);
		idCardEdit.setEnabled(false);
		nameEdit.setTextColor(getResources().getColor(R.color.low_gray));
		idCardEdit.setTextColor(getResources().getColor(R.color.low_gray));
	}

	/**
	 * 设置表格为可编辑状态
	 */
	private void setFormEditable(){
		addButton.setVisibility(View.GONE);
		commitButton.setVisibility(View.VISIBLE);
		provinceLayout.setClickable(true);
		cardNumEdit.setEnabled(true);
		subbranchEdit.setEnabled(true);

		// Name and ID become editable only when the entity lacks one of them; once both are known
		// they stay locked and grey.
		if(TextUtils.isEmpty(bankCardEntity.getAccountName()) || TextUtils.isEmpty(bankCardEntity.getIdNumber())) {
			nameEdit.setEnabled(true);
			idCardEdit.setEnabled(true);
			nameEdit.setTextColor(getResources().getColor(R.color.black));
			idCardEdit.setTextColor(getResources().getColor(R.color.black));
		}else {
			nameEdit.setEnabled(false);
			idCardEdit.setEnabled(false);
			nameEdit.setTextColor(getResources().getColor(R.color.low_gray));
			idCardEdit.setTextColor(getResources().getColor(R.color.low_gray));
		}
	}


	/**
	 * 检查一下提款卡是否绑定
	 */
	private void loadBankCard(){
		try {

			// Every outcome ends in one message. Complete data gives msgDataLoaded with the
			// entity. A missing or non-string "data" field, or a missing name or ID, gives
			// msgNoData. A transport or parse failure gives msgLoadFailed.
			HttpClient.request(ServiceUrl.getDrawAccountInfoUrl(), ApiRequestBuilder.buildSessionNullDataRequest(), new HttpCallbacks.ResponseCallback() {

				@Override
				public void onFailure(int errorNo, String msg) {
					handler.sendEmptyMessage(msgLoadFailed);

				}

				@Override
				public void onSuccess(String msg) {

					try {
						JSONObject object = new JSONObject(msg);
						//提款卡信息参数不为空 !空表示未绑定提款卡
						if (object.has("data") && object.get("data") instanceof String) {

				    	    // The string "data" is passed through
				    	    // JSONReadUtils.JsonEnncryptToString before being parsed into the
				    	    // entity.
				    	    JSONObject tmpObj = new JSONObject(JSONReadUtils.JsonEnncryptToString(object));
							WithDrawMoneyEntity entity = new WithDrawMoneyEntity(tmpObj);
							if(!TextUtils.isEmpty(entity.getIdNumber()) && !TextUtils.isEmpty(entity.getAccountName())){
								handler.sendMessage(handler.obtainMessage(msgDataLoaded, entity));
							}else {
								//提款卡信息有数据缺失！显示银行卡输入界面
								handler.sendEmptyMessage(msgNoData);
							}
						} else {
							handler.sendEmptyMessage(msgNoData);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(msgLoadFailed);
					}

				}
			});
		} catch (JSONException e) {
			// If building the request throws, no message is sent, so the loading view stays open.
			e.printStackTrace();
		}
	}

	/**
	 * 保存提款卡
	 */
	private void addBankCard(){
		try {
			// Used for the first binding, when isAccountBind is 0; it expects checkInput to have
			// already written the form into bankCardEntity.
			HttpClient.request(ServiceUrl.getUpdateAccountAndBindDrawBankUrl(), ApiRequestBuilder.buildWithdrawAccountVerifyRequest(bankCardEntity), new HttpCallbacks.ResponseCallback() {

				@Override
				public void onFailure(int errorNo, String msg) {
					handler.sendEmptyMessage(msgAddFailed);
				}

				@Override
				public void onSuccess(String msg) {

					try {
						JSONObject jsonObject = new JSONObject(msg);
						if(jsonObject.getInt("resultCode") == 0) {
							// Setting both flags makes a later commit in the bound mode take the
							// updateBankCard branch in onClick.
							UserInfoManager.getUserInfo().isAccountBind = 1;
							UserInfoManager.getUserInfo().bankBind = 1;
							handler.sendEmptyMessage(msgAddSuccess);
						}else {
							handler.sendEmptyMessage(msgAddFailed);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(msgAddFailed);
					}

				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存提款卡（账户已绑定时）
	 */
	private void updateBankCard(){
		try {
			// Used when the account is already bound. It reports through the same add success and
			// failure messages, so its result follows the same requestType 903 logic.
			HttpClient.request(ServiceUrl.getSaveOrUpdateAccountUrl(), ApiRequestBuilder.buildBankBranchRequest(bankCardEntity), new HttpCallbacks.ResponseCallback() {

				@Override
				public void onFailure(int errorNo, String msg) {
					handler.sendEmptyMessage(msgAddFailed);
				}

				@Override
				public void onSuccess(String msg) {

					try {
						JSONObject jsonObject = new JSONObject(msg);
						if(jsonObject.getInt("resultCode") == 0) {
							UserInfoManager.getUserInfo().bankBind = 1;
							handler.sendEmptyMessage(msgAddSuccess);
						}else {
							handler.sendEmptyMessage(msgAddFailed);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(msgAddFailed);
					}

				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}




	/**
	 * 更新提款卡信息
	 */
	private void modifyBankCard(){
		try {

			// Sends edits of an existing card. A resultCode of 0 returns the form to read-only,
			// and any other result keeps the form editable so the user can retry.
			HttpClient.request(ServiceUrl.getUpdateAccDrawAccountUrl(), ApiRequestBuilder.buildDrawAccountRequest(bankCardEntity), new HttpCallbacks.ResponseCallback() {


				@Override
				public void onFailure(int errorNo, String msg) {
					handler.sendEmptyMessage(msgModifyFailed);
				}

				@Override
				public void onSuccess(String msg) {

					try {
						JSONObject jsonObject = new JSONObject(msg);
						if(jsonObject.getInt("resultCode") == 0){
							handler.sendEmptyMessage(msgModifySuccess);
						}else{
							handler.sendEmptyMessage(msgModifyFailed);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(msgModifyFailed);
					}

				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}



	/**
	 * 检查	填写内容是否处理完整
	 * 内容包括：银行名称，分行名称，银行账号，开户名称，身份证号
	 * 和开户行所在省市
	 * @return 内容是否完整
	 */
	private boolean checkInput(){
		
		String accountName =  nameEdit.getText().toString().trim();
		// A disabled ID field may show the masked value from fillForm, so the stored full number
		// is used instead of the text.
		String idNumber = idCardEdit.isEnabled() ? idCardEdit.getText().toString().trim() : bankCardEntity.getIdNumber();
		String bankNum = cardNumEdit.getText().toString().trim();
		String branchName = subbranchEdit.getText().toString().trim();
		// Province and city are read from the entity, not from a field, so they must come from the
		// load or from the address popup.
		String provinceName = bankCardEntity.getProvinceName();
		String cityName = bankCardEntity.getCityName();
		
		boolean result = false;
		// cityName is only checked for null, so a municipality choice with an empty city passes.
		if(TextUtils.isEmpty(bankNum) || TextUtils.isEmpty(accountName)  || TextUtils.isEmpty(idNumber) || TextUtils.isEmpty("中国工商银行") || TextUtils.isEmpty(branchName)||TextUtils.isEmpty(provinceName)||cityName == null){
			Toast.makeText(this, R.string.mine_bankcard_addHint, Toast.LENGTH_SHORT).show();
			result = false;
		}else{
			// The entity is written only when every check passes, so a failed check leaves it
			// unchanged.
			bankCardEntity.setAccountName(accountName);
			bankCardEntity.setIdNumber(idNumber);
			bankCardEntity.setBrandName("中国工商银行");
			bankCardEntity.setBranchName(branchName);
			bankCardEntity.setAccountNo(bankNum);
			result = true;
		}
		return result;
	}

	/**
	 * 显示添加银行卡界面
	 */
	public void showAddForm(){
		// Shows the empty-card hint in place of the form, with the button labelled for adding and
		// name and ID open for input.
		defaultLayout.setVisibility(View.VISIBLE);
		addScrollView.setVisibility(View.GONE);
		addButton.setText("添加");
		addButton.setVisibility(View.VISIBLE);
		
		nameEdit.setEnabled(true);
		idCardEdit.setEnabled(true);
		nameEdit.setTextColor(getResources().getColor(R.color.black));
		idCardEdit.setTextColor(getResources().getColor(R.color.black));
	}

	/**
	 * 显示银行卡修改界面
	 */
	public void showEditForm(){
		// Swaps the empty-card hint for the form and the add button for commit.
		defaultLayout.setVisibility(View.GONE);
		addScrollView.setVisibility(View.VISIBLE);
		addButton.setVisibility(View.GONE);
		commitButton.setVisibility(View.VISIBLE);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//返回
		case R.id.back_button:
			finish();
			break;
		//添加提款卡
		case R.id.btn_add:
			// In idle mode the button unlocks the existing card for editing; in bound mode it
			// reveals the blank form; in editing mode it is hidden and does nothing.
			if(viewMode == modeIdle){
				viewMode = modeEditing;
				setFormEditable();
			}else if(viewMode == modeBound){
				showEditForm();
			}
			break;
		case R.id.btn_commit:
			// Nothing is sent unless checkInput fills the entity, and a commit in idle mode sends
			// nothing.
			if(checkInput()){
				if(viewMode == modeBound){
					if(UserInfoManager.getUserInfo().isAccountBind == 0){//未绑定银行卡
						// The raw field text is validated here; the form shown for a new card
						// leaves the ID field editable, so the text is the full number.
						if (IdcardUtil.isIdcard(idCardEdit.getText().toString().trim())) {
							addBankCard();
						}else{
							MyToast.showToast(MineBankCard.this, "身份证号码有误");
						}
					}else{ //已绑定账户
						updateBankCard();
					}
				}else if(viewMode == modeEditing){
					modifyBankCard();
				}
			}
			break;
			//提款卡地址
		case R.id.rl_mine_bankcard_cardprovince:
			TelephoneUtil.hiddenSoftInputForm(this);
			// The popup is built once and reused, so the initial wheel selection from the saved
			// card is set only on the first open.
			if (addressPopup == null) {
				AddressSelectView addressSelectView=new  AddressSelectView(this);
				if (viewMode == modeEditing) {
					ActivityTracker activityTracker = new ActivityTracker(this);
					String provinceId;
					// An empty province name, or "-1", starts the wheel at province id "0"; the
					// city falls back to "-1" in the same way.
					if (TextUtils.isEmpty(bankCardEntity.getProvinceName()) || bankCardEntity.getProvinceName().equals("-1")) {
						provinceId = "0";
					}else{
						provinceId = activityTracker.getIdByName(bankCardEntity.getProvinceName());
					}
					String cityId;
					if (TextUtils.isEmpty(bankCardEntity.getCityName()) || bankCardEntity.getCityName().equals("-1")) {
						cityId = "-1";
					}else{
						cityId = activityTracker.getIdByName(bankCardEntity.getCityName());
					}
					// Initial data is applied only if both names resolved to an id through
					// ActivityTracker.
					if (!TextUtils.isEmpty(provinceId) && !TextUtils.isEmpty(cityId)) {
						addressSelectView.setInitialData(provinceId, cityId, "-1");
					}
				}

				// Two wheels give province and city only; the area id passed in initial data is
				// "-1".
				addressSelectView.setShowWheelMode(AddressSelectView.ShowWheelMode.TwoWheelMode);
				addressSelectView.init();
				addressSelectView.setOnSubmitListener(new AddressSelectView.onSubmitListener() {

					@Override
					public void onChanged(AddressSelectView.SubmitType type, String finalAddress,
										  String provinceId, String cityId, String areaId) {
						if (type == AddressSelectView.SubmitType.cancel) {
							addressPopup.dismiss();
						}else{
							ActivityTracker activityTracker = new ActivityTracker(MineBankCard.this);
							String provinceName = null;
							if (provinceId != null) {
								provinceName = activityTracker.getNameById(provinceId);
							}
							String cityName = null;
							if (cityId != null) {
								cityName = activityTracker.getNameById(cityId);
							}
							// Equal province and city ids mark a municipality: only the province
							// name is shown, and the city is stored as an empty string.
							if(provinceId.equals(cityId)){//直辖市
								provinceText.setText(provinceName);
								bankCardEntity.setProvinceName(provinceName);
								bankCardEntity.setCityName("");
							}else{
								provinceText.setText(finalAddress);
								bankCardEntity.setProvinceName(provinceName);
								bankCardEntity.setCityName(cityName);
							}

							addressPopup.dismiss();
						}
					}
				});
				// -1 and -2 are the platform values for match-parent width and wrap-content
				// height.
				addressPopup = new PopupWindow(addressSelectView, -1, -2);
				// A background drawable together with outside touch lets a tap outside the popup
				// dismiss it, which hides bgView through the dismiss listener.
				addressPopup.setBackgroundDrawable(new BitmapDrawable());
				addressPopup.setOutsideTouchable(true);
				addressPopup.setFocusable(true);
				addressPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						bgView.setVisibility(View.GONE);
					}
				});
				// Anchored at the bottom of the form's scroll view while bgView dims the screen
				// behind it.
				addressPopup.showAtLocation(addScrollView, Gravity.BOTTOM, 0, 0);
				addressPopup.update();
				bgView.setVisibility(View.VISIBLE);
			}else {
				addressPopup.showAtLocation(addScrollView, Gravity.BOTTOM, 0, 0);
				bgView.setVisibility(View.VISIBLE);
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_bankcard);
		// Read before loadBankCard because handleMessage branches on requestType; without the
		// extra it stays 901, the read-only display.
		requestType = getIntent().getIntExtra("midifType", 901);
		initViews();
		// Must follow initViews, because every load result ends in handleMessage, which uses the
		// views and loadDataView set there.
		loadBankCard();
	}
}
