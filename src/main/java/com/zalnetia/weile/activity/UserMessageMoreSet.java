/*
 * Edits the signed-in user's extended profile. onCreate copies the shared user info from
 * UserInfoManager into a working UserBasisInfoEntity, basisInfo, and renders it into the row
 * TextViews. Each row opens a wheel popup, an address popup, a list dialog or a child activity;
 * the chosen value is written into basisInfo and shown in its TextView, and in most cases
 * basisInfo is marked as modified. Coded fields hold an info code and display the name that
 * UserInfoDao looks up in a local SQLite file. Network results come back as Handler messages,
 * where submitType picks the toast and decides whether the screen closes; a modified form asks
 * before leaving.
 */
package com.zalnetia.weile.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.ListDialogAdapter;
import com.zalnetia.weile.adapter.NumericWheelAdapter;
import com.zalnetia.weile.db.UserInfoDao;
import com.zalnetia.weile.entity.UserBasisEntity;
import com.zalnetia.weile.entity.UserBasisInfoEntity;
import com.zalnetia.weile.im.CachePaths;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpCallbacks;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.utils.DateUtil;
import com.zalnetia.weile.utils.DialogUitl;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.UIDailogTipUitl;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.view.AddressSelectView;
import com.zalnetia.weile.view.OnWheelChangedListener;
import com.zalnetia.weile.view.SimpleListDialog;
import com.zalnetia.weile.view.TipsToast;
import com.zalnetia.weile.view.WheelView;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single onClick handles every row, the back button and the submit button by switching on the
 * view id, so a new row needs both a listener registration in initViews and a case there.
 */
public class UserMessageMoreSet extends BaseActivity implements View.OnClickListener {
	/**
	 * The activity itself, kept so that inner classes and pickers can build views without writing
	 * UserMessageMoreSet.this.
	 */
	private Context context;
	private ImageButton backButton;
	private Button submitButton;
	/**
	 * Dim layer made visible just before a popup opens and hidden again by each popup's dismiss
	 * listener, so every way of closing a popup must go through dismiss.
	 */
	private View shadeView;

	private TextView nicknameText;
	private TextView signatureText;
	private TextView birthdayText;
	private TextView sexText;
	private TextView heightText;
	private TextView weightText;
	private TextView locationText;
	private TextView industryText;
	private TextView postText;
	private TextView educationText;
	private TextView incomeText;
	private TextView houseText;
	private TextView trafficText;
	private TextView marryText;
	private TextView homeText;

	/**
	 * Created in onCreate with no Looper argument, so it handles messages on the thread that built
	 * it. Message codes: 0 failure, 1 user info refetched, 5 submit accepted, 7 save requested, 8
	 * clear the modified flag.
	 */
	private Handler handler;
	/**
	 * These start as today's date, with the month zero-based from Calendar.MONTH; the birthday
	 * confirm button overwrites them with the picked year, one-based month and day.
	 */
	private int year;
	private int month;
	private int day;
	/**
	 * Built on the first tap of the birthday row and reused afterwards, so the wheels keep their
	 * last positions instead of rereading basisInfo.
	 */
	private PopupWindow birthdayPopup;
	/**
	 * Built once by showLocationPicker, and its starting selection comes from basisInfo only at
	 * that first build.
	 */
	PopupWindow locationPopup;
	private PopupWindow heightPopup;
	private PopupWindow weightPopup;

	private RelativeLayout birthdayContainer;
	private RelativeLayout sexContainer;
	private RelativeLayout heightContainer;
	private RelativeLayout weightContainer;
	private RelativeLayout locationContainer;
	private RelativeLayout industryContainer;
	private RelativeLayout postContainer;
	private RelativeLayout educationContainer;
	private RelativeLayout incomeContainer;
	private RelativeLayout houseContainer;
	private RelativeLayout trafficContainer;
	private RelativeLayout marryContainer;
	private RelativeLayout homeContainer;
	private RelativeLayout nicknameContainer;
	private RelativeLayout signatureContainer;

	/**
	 * Working copy of the profile: every picker writes into it and submitInfo sends it. Its modify
	 * flag drives the leave-without-saving prompt.
	 */
	private UserBasisInfoEntity basisInfo;

	private Thread thread;

	/**
	 * Opened in initViews over info_code.db in the cache directory and closed in onDestroy;
	 * refreshViews and the coded list rows need it while the activity lives.
	 */
	private UserInfoDao infoDb;

	/** 保存提交类型 , 0 表示提交资料 , 1 表示保存资料 */
	private int submitType;
	/** 家庭所在 popupWindow */
	PopupWindow homeAddressPopup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, because the framework rejects
		// feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_message_set2);

		context = this;
		// Today's date seeds year, month and day.
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);

		basisInfo = new UserBasisInfoEntity();

		// initViews must run first, because refreshViews writes to the TextViews it finds and
		// looks up code names through the infoDb it opens.
		initViews();
		loadUserInfo();
		refreshViews();

		// The handler is assigned after the first render; nothing posts to it until a submit or a
		// dialog callback fires later.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Every message dismisses the progress dialog, including codes that did not show
				// one.
				DialogUitl.dismissDialog();
				// 退出对话框
				switch (msg.what) {
				// Failure from either submitInfo or fetchUserInfo. submitType is 0 when the user
				// pressed submit and 1 when the save came from the leave prompt.
				case 0:
					if (submitType == 0) {
						Toast.makeText(UserMessageMoreSet.this, "更新资料失败",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(UserMessageMoreSet.this, "保存资料失败",
								Toast.LENGTH_SHORT).show();
					}
					break;
				case 1:
					// 提交成功
					if (submitType == 0) {
						// Clearing the flag lets a later back press leave without the prompt.
						basisInfo.setModify(false);
						// At completeness 100 the screen closes. Otherwise the fields are reloaded
						// from the freshly fetched user info, so the form shows the values the
						// server returned, unless the user has left and the code table is closed.
						if (UserInfoManager.getUserInfo()
								.getUserInfoCompleteness() == 100) {
							// 资料达到100分后 提示资料提交成功
							Toast.makeText(UserMessageMoreSet.this, "提交资料成功",
									Toast.LENGTH_SHORT).show();
							finish();
						} else {
							if (!isFinishing()) {
								loadUserInfo();
								refreshViews();
							}
							// The tip toast appears while the form stays open for further editing.
							TipsToast toast = TipsToast
									.makeText(
											UserMessageMoreSet.this,
											R.string.user_Info_Completeness_text1,
											Toast.LENGTH_SHORT);
							toast.show();
							toast.setIcon(R.drawable.tips_smile);
						}
					} else {
						// The save path closes the screen once the refetch succeeds, whatever the
						// completeness.
						Toast.makeText(UserMessageMoreSet.this, "保存资料成功",
								Toast.LENGTH_SHORT).show();
						finish();
					}
					break;
				// Code 5 follows a successful submit or save. submitType is kept, so the result of
				// the refetch is reported on the branch of whichever started it.
				case 5:
					// 资料提交完成 , 重新获取用户信息刷新资料完整度
					fetchUserInfo();
					break;
				// submitType is set to 1 before sending, so the failure and success branches above
				// report a save; no progress dialog is shown on this path.
				case 7:
					// 保存资料 , 请求接口
					if (basisInfo != null) {
						submitType = 1;
						submitInfo(basisInfo);
					}
					break;
				// Only clears the modified flag and sends nothing, so the next back press leaves
				// directly.
				case 8:
					if (basisInfo != null) {
						basisInfo.setModify(false);
					}
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * The list listeners get the tapped position. It matches an index in items because onClick
	 * built the dialog's labels from the same list. The item's info code is stored as a string and
	 * its name is shown.
	 */
	private class IncomeClickListener implements SimpleListDialog.onSimpleListItemClickListener {
		private ArrayList<UserBasisEntity> items;

		public IncomeClickListener(ArrayList<UserBasisEntity> items) {
			this.items = items;
		}

		@Override
		public void onItemClick(int position) {
			setWindowAlpha(1);
			// A position outside items, for example from an empty list, is ignored and leaves
			// basisInfo unchanged.
			if (items != null && position < items.size()) {
				// Appending "" turns the code, whatever its type, into the String the entity
				// stores; code 3 becomes "3".
				basisInfo.setMonthlyincome(items.get(position).getInfo_code()
						+ "");
				incomeText.setText(items.get(position).getInfo_name());
				basisInfo.setModify(true);
			}

		}
	}

	/**
	 * Stores the chosen housing code, with the same mapping and bounds rule as
	 * IncomeClickListener.
	 */
	private class HouseClickListener implements SimpleListDialog.onSimpleListItemClickListener {
		private ArrayList<UserBasisEntity> items;

		public HouseClickListener(ArrayList<UserBasisEntity> items) {
			this.items = items;
		}

		@Override
		public void onItemClick(int position) {
			setWindowAlpha(1);
			if (items != null && position < items.size()) {
				basisInfo.setHouse(items.get(position).getInfo_code() + "");
				houseText.setText(items.get(position).getInfo_name());
				basisInfo.setModify(true);
			}

		}
	}

	/**
	 * Stores the chosen traffic code, with the same mapping and bounds rule as
	 * IncomeClickListener.
	 */
	private class TrafficClickListener implements SimpleListDialog.onSimpleListItemClickListener {
		private ArrayList<UserBasisEntity> items;

		public TrafficClickListener(ArrayList<UserBasisEntity> items) {
			this.items = items;
		}

		@Override
		public void onItemClick(int position) {
			setWindowAlpha(1);
			if (items != null && position < items.size()) {
				basisInfo.setTraffic(items.get(position).getInfo_code() + "");
				trafficText.setText(items.get(position).getInfo_name());
				basisInfo.setModify(true);
			}

		}
	}

	/**
	 * Stores the chosen marriage code, with the same mapping and bounds rule as
	 * IncomeClickListener.
	 */
	private class MarryClickListener implements SimpleListDialog.onSimpleListItemClickListener {
		private ArrayList<UserBasisEntity> items;

		public MarryClickListener(ArrayList<UserBasisEntity> items) {
			this.items = items;
		}

		@Override
		public void onItemClick(int position) {
			setWindowAlpha(1);
			if (items != null && position < items.size()) {
				basisInfo.setMarry(items.get(position).getInfo_code() + "");
				marryText.setText(items.get(position).getInfo_name());
				basisInfo.setModify(true);
			}

		}
	}

	/**
	 * Stores the chosen education code, with the same mapping and bounds rule as
	 * IncomeClickListener.
	 */
	private class EducationClickListener implements SimpleListDialog.onSimpleListItemClickListener {
		private ArrayList<UserBasisEntity> items;

		public EducationClickListener(ArrayList<UserBasisEntity> items) {
			this.items = items;
		}

		@Override
		public void onItemClick(int position) {
			setWindowAlpha(1);
			if (items != null && position < items.size()) {
				basisInfo.setEducation(items.get(position).getInfo_code() + "");
				educationText.setText(items.get(position).getInfo_name());
				basisInfo.setModify(true);
			}
		}
	}

	/**
	 * Stores the chosen post code, using the position directly as an index into items.
	 */
	private class PostClickListener implements SimpleListDialog.onSimpleListItemClickListener {
		private ArrayList<UserBasisEntity> items;

		public PostClickListener(ArrayList<UserBasisEntity> items) {
			this.items = items;
		}

		@Override
		public void onItemClick(int position) {
			setWindowAlpha(1);
			basisInfo.setPost(items.get(position).getInfo_code() + "");
			postText.setText(items.get(position).getInfo_name());
			basisInfo.setModify(true);
		}
	}

	/**
	 * Stores the chosen industry code, with the same mapping and bounds rule as
	 * IncomeClickListener.
	 */
	private class IndustryClickListener implements SimpleListDialog.onSimpleListItemClickListener {
		private ArrayList<UserBasisEntity> items;

		public IndustryClickListener(ArrayList<UserBasisEntity> items) {
			this.items = items;
		}

		@Override
		public void onItemClick(int position) {
			setWindowAlpha(1);
			if (items != null && position < items.size()) {
				basisInfo.setIndustry(items.get(position).getInfo_code() + "");
				industryText.setText(items.get(position).getInfo_name());
				basisInfo.setModify(true);
			}

		}
	}

	/**
	 * Position 0 is the first label and 1 the second. The sex stored in basisInfo is the position
	 * itself, and refreshViews maps it back: 0 shows the first label, anything else the second.
	 */
	private class SexClickListener implements SimpleListDialog.onSimpleListItemClickListener {

		@Override
		public void onItemClick(int position) {
			setWindowAlpha(1);
			String sex;
			switch (position) {
			case 0:
				sex = "男";
				break;
			case 1:
				sex = "女";
				break;
			// Position 2 is the cancel entry of showSexDialog's list. It, and any other position,
			// returns without touching basisInfo.
			default:
				return;
			}
			basisInfo.setSex(position);
			sexText.setText(sex);
			basisInfo.setModify(true);
		}
	}

	/**
	 * 返回键的弹框
	 */
	private void confirmSaveDialog() {
		// Shows the save-or-discard prompt and hands it the handler, so the choice can come back
		// as a message.
		new UIDailogTipUitl(this, "您已修改了个人资料 , 是否保存更改 ?", 9, handler);
	}

	/**
	 * Copies every field from the shared user info, overwriting any edits. Called from onCreate
	 * and again after a submit that left completeness below 100.
	 */
	private void loadUserInfo() {
		basisInfo.setNickname(UserInfoManager.getUserInfo().user_name);
		basisInfo.setSignature(UserInfoManager.getUserInfo().user_signature);

		basisInfo.setBirthday(UserInfoManager.getUserInfo().user_birthday);
		basisInfo.setSex(UserInfoManager.getUserInfo().user_sex);
		basisInfo.setHeight(UserInfoManager.getUserInfo().height);
		basisInfo.setWeight(UserInfoManager.getUserInfo().weight);
		basisInfo.setLocaiton(UserInfoManager.getUserInfo().user_address);
		// Region ids arrive as strings and are parsed only when non-empty, so an empty id keeps
		// whatever id basisInfo already held. A non-numeric id makes Integer.parseInt throw
		// NumberFormatException.
		if (UserInfoManager.getUserInfo().user_provinceID != null
				&& UserInfoManager.getUserInfo().user_provinceID.length() > 0) {
			basisInfo.setLocation_province_id(Integer
					.parseInt(UserInfoManager.getUserInfo().user_provinceID));
		}
		if (UserInfoManager.getUserInfo().user_cityID != null
				&& UserInfoManager.getUserInfo().user_cityID.length() > 0) {
			basisInfo.setLocation_city_id(Integer
					.parseInt(UserInfoManager.getUserInfo().user_cityID));
		}
		if (UserInfoManager.getUserInfo().user_regionID != null
				&& UserInfoManager.getUserInfo().user_regionID.length() > 0) {
			basisInfo.setLocation_district_id(Integer
					.parseInt(UserInfoManager.getUserInfo().user_regionID));
		}
		basisInfo.setHome(UserInfoManager.getUserInfo().user_homeaddress);
		basisInfo.setIndustry(UserInfoManager.getUserInfo().industry);
		basisInfo.setPost(UserInfoManager.getUserInfo().jobPosition);
		basisInfo.setEducation(UserInfoManager.getUserInfo().degree);
		basisInfo
				.setMonthlyincome(UserInfoManager.getUserInfo().monthIncomeScope);
		basisInfo.setHouse(UserInfoManager.getUserInfo().hasHouse);
		basisInfo.setTraffic(UserInfoManager.getUserInfo().tansportation);
		basisInfo.setMarry(UserInfoManager.getUserInfo().isMarraied);
	}

	/**
	 * Writes each non-empty field into its TextView. Empty values leave the current text
	 * untouched, so after a reload a field that came back empty still shows its old text.
	 */
	private void refreshViews() {

		if (basisInfo.getNickname() != null
				&& basisInfo.getNickname().length() > 0) {
			nicknameText.setText(basisInfo.getNickname());
		}

		if (basisInfo.getSignature() != null
				&& basisInfo.getSignature().length() > 0) {
			signatureText.setText(basisInfo.getSignature());
		}

		if (basisInfo.getBirthday() != null
				&& basisInfo.getBirthday().length() > 0) {
			birthdayText.setText(basisInfo.getBirthday());
		}

		// Sex has no unset state here: 0 shows the first label and any other value the second.
		sexText.setText(basisInfo.getSex() == 0 ? "男" : "女");

		// Height and weight use 0 for unset; a height of 172 shows "172 CM".
		if (basisInfo.getHeight() != 0) {
			heightText.setText(basisInfo.getHeight() + " CM");
		}

		if (basisInfo.getWeight() != 0) {
			weightText.setText(basisInfo.getWeight() + " KG");
		}

		if (basisInfo.getLocaiton() != null
				&& basisInfo.getLocaiton().length() > 0) {
			locationText.setText(basisInfo.getLocaiton());
		}
		// Coded fields show the name infoDb returns for the stored code, not the code itself.
		if (!TextUtils.isEmpty(basisInfo.getIndustry())) {
			industryText.setText(infoDb.getInfoName(basisInfo.getIndustry()));
		}

		if (basisInfo.getPost() != null && basisInfo.getPost().length() > 0) {
			postText.setText(infoDb.getInfoName(basisInfo.getPost()));
		}

		if (basisInfo.getEducation() != null
				&& basisInfo.getEducation().length() > 0) {
			educationText.setText(infoDb.getInfoName(basisInfo.getEducation()));
		}

		if (basisInfo.getMonthlyincome() != null
				&& basisInfo.getMonthlyincome().length() > 0) {
			incomeText
					.setText(infoDb.getInfoName(basisInfo.getMonthlyincome()));
		}

		if (basisInfo.getHouse() != null && basisInfo.getHouse().length() > 0) {
			houseText.setText(infoDb.getInfoName(basisInfo.getHouse()));
		}

		if (basisInfo.getTraffic() != null
				&& basisInfo.getTraffic().length() > 0) {
			trafficText.setText(infoDb.getInfoName(basisInfo.getTraffic()));
		}

		if (basisInfo.getMarry() != null && basisInfo.getMarry().length() > 0) {
			marryText.setText(infoDb.getInfoName(basisInfo.getMarry()));
		}

		if (basisInfo.getHome() != null && basisInfo.getHome().length() > 0) {
			homeText.setText(basisInfo.getHome());

		}
	}

	/**
	 * Finds all rows and labels and registers this activity as their click listener. It must run
	 * after setContentView, otherwise findViewById returns null.
	 */
	private void initViews() {
		nicknameContainer = (RelativeLayout) findViewById(R.id.nickname_container);
		signatureContainer = (RelativeLayout) findViewById(R.id.signature_container);
		birthdayContainer = (RelativeLayout) findViewById(R.id.birthday_container);
		sexContainer = (RelativeLayout) findViewById(R.id.sex_container);
		heightContainer = (RelativeLayout) findViewById(R.id.height_container);
		weightContainer = (RelativeLayout) findViewById(R.id.weight_container);
		locationContainer = (RelativeLayout) findViewById(R.id.location_container);
		industryContainer = (RelativeLayout) findViewById(R.id.industry_container);
		postContainer = (RelativeLayout) findViewById(R.id.post_container);
		educationContainer = (RelativeLayout) findViewById(R.id.education_container);
		incomeContainer = (RelativeLayout) findViewById(R.id.monthlyincome_container);
		houseContainer = (RelativeLayout) findViewById(R.id.house_container);
		trafficContainer = (RelativeLayout) findViewById(R.id.traffic_container);
		marryContainer = (RelativeLayout) findViewById(R.id.marry_container);
		homeContainer = (RelativeLayout) findViewById(R.id.home_container);

		nicknameText = (TextView) findViewById(R.id.tv_nickname);
		signatureText = (TextView) findViewById(R.id.tv_signature);
		birthdayText = (TextView) findViewById(R.id.tv_birthday);
		sexText = (TextView) findViewById(R.id.tv_sex);
		heightText = (TextView) findViewById(R.id.tv_height);
		weightText = (TextView) findViewById(R.id.tv_weight);
		locationText = (TextView) findViewById(R.id.tv_location);
		industryText = (TextView) findViewById(R.id.tv_industry);
		postText = (TextView) findViewById(R.id.tv_post);
		educationText = (TextView) findViewById(R.id.tv_education);
		incomeText = (TextView) findViewById(R.id.tv_monthlyincome);
		houseText = (TextView) findViewById(R.id.tv_house);
		trafficText = (TextView) findViewById(R.id.tv_traffic);
		marryText = (TextView) findViewById(R.id.tv_marry);
		homeText = (TextView) findViewById(R.id.tv_home);

		shadeView = findViewById(R.id.shade_bg);
		backButton = (ImageButton) findViewById(R.id.edit_mess_back);
		submitButton = (Button) findViewById(R.id.submit_btn);
		submitButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		birthdayContainer.setOnClickListener(this);
		sexContainer.setOnClickListener(this);
		heightContainer.setOnClickListener(this);
		weightContainer.setOnClickListener(this);
		locationContainer.setOnClickListener(this);
		industryContainer.setOnClickListener(this);
		postContainer.setOnClickListener(this);
		educationContainer.setOnClickListener(this);
		incomeContainer.setOnClickListener(this);
		houseContainer.setOnClickListener(this);
		trafficContainer.setOnClickListener(this);
		marryContainer.setOnClickListener(this);
		homeContainer.setOnClickListener(this);
		nicknameContainer.setOnClickListener(this);
		signatureContainer.setOnClickListener(this);

		// openOrCreateDatabase creates the file if it does not exist; the DAO holds the handle
		// until onDestroy closes it.
		infoDb = new UserInfoDao(SQLiteDatabase.openOrCreateDatabase(
				CachePaths.baseCacheDir() + "/info_code.db", null));
	}

	/**
	 * The window attributes are copied out, changed and written back with setAttributes, because
	 * editing the returned LayoutParams alone does not change the window. Alpha is set to 1f here.
	 */
	private void setWindowAlpha(int tag) {
		Window window = this.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		if (tag == 0) {
			lp.alpha = 1f;
		} else {
			lp.alpha = 1f;
		}
		window.setAttributes(lp);
	}

	/**
	 * Builds the home popup on first use and afterwards only shows it again. The tag captured at
	 * the first build stays with the listener, and only tag 7 writes a result.
	 */
	private void showHomeAddressPicker(final int tag) {
		if (homeAddressPopup == null) {
			AddressSelectView addressView = new AddressSelectView(context);
			addressView.init();
			addressView
					.setOnSubmitListener(new AddressSelectView.onSubmitListener() {

						@Override
						public void onChanged(AddressSelectView.SubmitType type,
								String address, String provinceId,
								String cityId, String districtId) {
							// Cancel closes the popup without changing anything.
							if (type == AddressSelectView.SubmitType.cancel) {
								homeAddressPopup.dismiss();
							} else {
								// Ids are compared as strings to drop repeated levels. With ids
								// "10", "10", "10" and address "A B C", only "A" is kept; when
								// only city equals district, "A B C" becomes "A B". onClick sets
								// the modified flag when the row is tapped, not here.
								if (tag == 7) {
									if (provinceId.equals(cityId)
											&& cityId.equals(districtId)) {
										address = address.split(" ")[0];
									} else if (cityId.equals(districtId)) {
										address = address.substring(0, address.lastIndexOf(" "));
									}
									basisInfo.setHome(address);
									homeText.setText(address);
								}
								homeAddressPopup.dismiss();
							}
						}
					});
			homeAddressPopup = new PopupWindow(addressView,
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// 设置背景
			homeAddressPopup.setBackgroundDrawable(new BitmapDrawable());
			homeAddressPopup.setOutsideTouchable(true);
			homeAddressPopup.setFocusable(true);
			// 显示
			homeAddressPopup.showAtLocation(
					(View) findViewById(R.id.main_layout), Gravity.BOTTOM, 0, 0);
			homeAddressPopup.update();
			// The dismiss listener is attached after the first show and hides the shade on every
			// later dismiss too.
			homeAddressPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					shadeView.setVisibility(View.GONE);
				}
			});
		} else {
			homeAddressPopup.showAtLocation(
					(View) findViewById(R.id.main_layout), Gravity.BOTTOM, 0, 0);
		}
	}

	/** 显示位置选择器 */
	private void showLocationPicker(final int tag) {
		// Built only on first use and reused on later calls, so the starting ids are read from
		// basisInfo once per activity.
		if (locationPopup == null) {
			AddressSelectView addressView = new AddressSelectView(context);
			//setInitialData() 需要在init()前调用
			if (tag == 4) {
				addressView.setInitialData(String.valueOf(
						basisInfo.getLocation_province_id()),
								String.valueOf(basisInfo.getLocation_city_id()),
								String.valueOf(basisInfo.getLocation_district_id()));
			}
			addressView.init();
			addressView
			.setOnSubmitListener(new AddressSelectView.onSubmitListener() {

				@Override
				public void onChanged(AddressSelectView.SubmitType type,
						String address, String provinceId,
						String cityId, String districtId) {
					if (type == AddressSelectView.SubmitType.cancel) {
						locationPopup.dismiss();
					} else {
						if (tag == 4) {
							// Integer.valueOf needs numeric id strings and throws
							// NumberFormatException otherwise.
							int province_id = Integer.valueOf(provinceId);
							int city_id = Integer.valueOf(cityId);
							int district_id = Integer.valueOf(districtId);
							// Collapsed levels are stored as -1. Ids 11/11/11 store ("A", 11, -1,
							// -1), ids 11/22/22 store ("A B", 11, 22, -1), and distinct ids keep
							// all three.
							if (province_id == city_id && city_id == district_id) {
								address = address.split(" ")[0];
								basisInfo.setLocationInfo(address, province_id,
										-1, -1);
							} else if (city_id == district_id) {
								address = address.substring(0, address.lastIndexOf(" "));
								basisInfo.setLocationInfo(address, province_id,
										city_id, -1);
							}else {
								basisInfo.setLocationInfo(address, province_id,
										city_id, district_id);
							}
							basisInfo.setModify(true);
							locationText.setText(address);
						}
						locationPopup.dismiss();
					}
				}
			});
			locationPopup = new PopupWindow(addressView,
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// 设置背景
			locationPopup.setBackgroundDrawable(new BitmapDrawable());
			locationPopup.setOutsideTouchable(true);
			locationPopup.setFocusable(true);
			// 显示
			locationPopup.showAtLocation(
					(View) findViewById(R.id.main_layout), Gravity.BOTTOM, 0, 0);
			locationPopup.update();
			locationPopup
			.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					shadeView.setVisibility(View.GONE);
				}
			});
		} else {
			locationPopup.showAtLocation(
					(View) findViewById(R.id.main_layout), Gravity.BOTTOM, 0, 0);
		}
	}

	/**
	 * Parses a stored birthday of the form yyyy-MM-dd into zero-based wheel indices: "1990-05-07"
	 * gives year index 90, month index 4 and day index 6. With no birthday, year index 88 selects
	 * 1988 and month and day start at their first entries.
	 */
	private void showBirthdayPicker() {
		String birthday = basisInfo.getBirthday();
		int monthIndex = 0;
		int dayIndex = 0;
		int yearIndex = 88;
		if (birthday != null && birthday.length() > 0) {
			// The fixed substrings expect a four-digit year at offset 0 and a two-digit month at
			// offset 5; any other layout throws or misparses.
			yearIndex = Integer.parseInt(birthday.substring(0, 4));
			monthIndex = Integer.parseInt(birthday.substring(5, 7));
			dayIndex = Integer.parseInt(birthday.substring(8, birthday.length()));
			monthIndex = monthIndex - 1;
			yearIndex = yearIndex - 1900;
			dayIndex --;
		}

		View view = getLayoutInflater().inflate(R.layout.pop_wheel, null);
		// Stored in the field, so onClick reshows this same popup on later taps instead of calling
		// this method again.
		birthdayPopup = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		final WheelView wheel_m = (WheelView) view.findViewById(R.id.wheel_m);
		final WheelView wheel_dm = (WheelView) view.findViewById(R.id.wheel_dm);
		final WheelView wheel_cm = (WheelView) view.findViewById(R.id.wheel_cm);
		// The year wheel covers 1900 to 2013, so its index is the year minus 1900.
		wheel_m.setAdapter(new NumericWheelAdapter(1900, 2013));
		wheel_m.setCurrentItem(yearIndex);
		wheel_m.setLabel("年");
		// When the year or month changes, the day wheel is rebuilt with that month's length from
		// DateUtil.getDayOfMonth and moved to index 1. The initial day wheel spans 1 to 31
		// whatever the month.
		wheel_m.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(final WheelView wheel, int oldValue,
					int newValue) {
				int maxDaysOfCurrentMonth = DateUtil.getDayOfMonth(
						newValue + 1900, wheel_dm.getCurrentItem() + 1);
				wheel_cm.setAdapter(new NumericWheelAdapter(1,
						maxDaysOfCurrentMonth));
				wheel_cm.setCurrentItem(1);
				wheel_cm.TEXT_SIZE = 20;
			};
		});
		wheel_dm.setAdapter(new NumericWheelAdapter(1, 12));
		wheel_dm.setCurrentItem(monthIndex);
		wheel_dm.setLabel("月");
		wheel_dm.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(final WheelView wheel, int oldValue,
					int newValue) {
				int maxDaysOfCurrentMonth = DateUtil.getDayOfMonth(
						wheel_m.getCurrentItem() + 1900, newValue + 1);
				wheel_cm.setAdapter(new NumericWheelAdapter(1,
						maxDaysOfCurrentMonth));
				wheel_cm.setCurrentItem(1);
				wheel_cm.TEXT_SIZE = 20;
			};
		});
		wheel_cm.setAdapter(new NumericWheelAdapter(1, 31));
		wheel_cm.setCurrentItem(dayIndex);
		wheel_cm.setLabel("日");
		// 设置背景
		birthdayPopup.setBackgroundDrawable(new BitmapDrawable());
		birthdayPopup.setOutsideTouchable(true);
		birthdayPopup.setFocusable(true);
		// 显示
		birthdayPopup.showAtLocation(
				(View) findViewById(R.id.main_layout), Gravity.BOTTOM, 0, 0);
		birthdayPopup.update();
		((Button) view.findViewById(R.id.btn_ok))
		.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Indices are turned back into values, with month and day padded to two digits:
				// indices 90, 4 and 6 give "1990-05-07", the layout the parser above reads.
				year = wheel_m.getCurrentItem() + 1900;
				month = wheel_dm.getCurrentItem() + 1;
				day = wheel_cm.getCurrentItem() + 1;
				StringBuilder builder = new StringBuilder().append(year)
				.append("-").append(month<10?("0"+month):month)
				.append("-").append(day<10?("0"+day):day);
				// 设置birthday布局
				basisInfo.setBirthday(builder.toString());
				basisInfo.setModify(true);
				birthdayText.setText(builder);
				birthdayPopup.dismiss();
			}
		});
		((Button) view.findViewById(R.id.btn_canel))
		.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				birthdayPopup.dismiss();
			}
		});
		birthdayPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				shadeView.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Splits the height into hundreds, tens and units for the three wheels: 172 gives 1, 7, 2.
	 * Without a height the wheels start at 150.
	 */
	private void showHeightPicker() {
		int height = basisInfo.getHeight();
		int h1 = 1;
		int h2 = 5;
		int h3 = 0;
		if (height > 0) {
			h1 = height / 100;
			h2 = (height - h1 * 100) / 10;
			h3 = height - h1 * 100 - h2 * 10;
		}

		View view = getLayoutInflater().inflate(R.layout.pop_wheel, null);
		heightPopup = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		final WheelView wheel_m = (WheelView) view.findViewById(R.id.wheel_m);
		// The hundreds wheel spans 0 to 2, so heights from 0 to 299 can be picked.
		wheel_m.setAdapter(new NumericWheelAdapter(0, 2));
		wheel_m.setCurrentItem(h1);
		final WheelView wheel_dm = (WheelView) view.findViewById(R.id.wheel_dm);
		wheel_dm.setAdapter(new NumericWheelAdapter(0, 9));
		wheel_dm.setCurrentItem(h2);
		final WheelView wheel_cm = (WheelView) view.findViewById(R.id.wheel_cm);
		wheel_cm.setAdapter(new NumericWheelAdapter(0, 9));
		wheel_cm.setCurrentItem(h3);
		// 设置背景
		heightPopup.setBackgroundDrawable(new BitmapDrawable());
		heightPopup.setOutsideTouchable(true);
		heightPopup.setFocusable(true);
		// 显示
		heightPopup.showAtLocation(
				(View) findViewById(R.id.main_layout), Gravity.BOTTOM, 0, 0);
		heightPopup.update();
		((Button) view.findViewById(R.id.btn_ok))
		.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Recombines the digits: 1, 8 and 0 give 180.
				int height = wheel_m.getCurrentItem() * 100
						+ wheel_dm.getCurrentItem() * 10
						+ wheel_cm.getCurrentItem();
				// 设置height布局
				basisInfo.setHeight(height);
				basisInfo.setModify(true);
				heightText.setText(height + " CM");
				heightPopup.dismiss();
			}
		});
		((Button) view.findViewById(R.id.btn_canel))
		.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				heightPopup.dismiss();
			}
		});
		heightPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				shadeView.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Uses the same digit split as showHeightPicker: 65 gives 0, 6, 5, and with no weight the
	 * wheels start at 50.
	 */
	private void showWeightPicker() {
		int weight = basisInfo.getWeight();
		int w1 = 0;
		int w2 = 5;
		int w3 = 0;
		if (weight > 0) {
			w1 = weight / 100;
			w2 = (weight - w1 * 100) / 10;
			w3 = weight - w1 * 100 - w2 * 10;
		}

		View view = getLayoutInflater().inflate(R.layout.pop_wheel, null);
		weightPopup = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		final WheelView wheel_m = (WheelView) view.findViewById(R.id.wheel_m);
		// The hundreds wheel spans 0 to 3, allowing weights from 0 to 399.
		wheel_m.setAdapter(new NumericWheelAdapter(0, 3));
		wheel_m.setCurrentItem(w1);
		wheel_m.TEXT_SIZE = 20;
		final WheelView wheel_dm = (WheelView) view.findViewById(R.id.wheel_dm);
		wheel_dm.setAdapter(new NumericWheelAdapter(0, 9));
		wheel_dm.setCurrentItem(w2);
		wheel_dm.TEXT_SIZE = 20;
		final WheelView wheel_cm = (WheelView) view.findViewById(R.id.wheel_cm);
		wheel_cm.setAdapter(new NumericWheelAdapter(0, 9));
		wheel_cm.setCurrentItem(w3);
		wheel_cm.TEXT_SIZE = 20;
		// 设置背景
		weightPopup.setBackgroundDrawable(new BitmapDrawable());
		weightPopup.setOutsideTouchable(true);
		weightPopup.setFocusable(true);
		// 显示
		weightPopup.showAtLocation(
				(View) findViewById(R.id.main_layout), Gravity.BOTTOM, 0, 0);
		weightPopup.update();
		((Button) view.findViewById(R.id.btn_ok))
		.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Recombines the digits: 0, 7 and 2 give 72.
				int weight = wheel_m.getCurrentItem() * 100
						+ wheel_dm.getCurrentItem() * 10
						+ wheel_cm.getCurrentItem();
				// 设置weight布局
				basisInfo.setWeight(weight);
				basisInfo.setModify(true);
				weightText.setText(weight + " KG");
				weightPopup.dismiss();
			}
		});
		((Button) view.findViewById(R.id.btn_canel))
		.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				weightPopup.dismiss();
			}
		});
		weightPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				shadeView.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Builds a three-entry list whose last entry is cancel. The preselected row is 0 for stored
	 * sex 0 and 1 for anything else.
	 */
	private void showSexDialog() {
		String[] sexArr = { "男", "女", "取消" };
		SimpleListDialog dialog = new SimpleListDialog(context);
		dialog.setTitle("性别");
		int currentItem = basisInfo.getSex() == 0 ? 0 : 1;
		dialog.setAdapter(new ListDialogAdapter(context, currentItem, sexArr));
		dialog.setOnSimpleListItemClickListener(new SexClickListener());
		dialog.show();
		// The dismiss listener sets alpha back to 1 however the dialog closes, including a tap
		// outside it.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
				setWindowAlpha(1);
			}
		});
		setWindowAlpha(0);
	}

	/**
	 * Shows the code names with currentItem preselected; onClick passes -1 when no name matched.
	 * The listener gets items so it can turn the tapped position back into a code.
	 */
	private void showIndustryDialog(String[] industryArr,
			ArrayList<UserBasisEntity> items, int currentItem) {
		SimpleListDialog dialog = new SimpleListDialog(context);
		dialog.setTitle("行业");
		dialog.setAdapter(new ListDialogAdapter(context, currentItem,
				industryArr));
		dialog.setOnSimpleListItemClickListener(new IndustryClickListener(items));
		dialog.show();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
				setWindowAlpha(1);
			}
		});
		setWindowAlpha(0);
	}

	/**
	 * Same pattern as showIndustryDialog, for posts.
	 */
	private void showPostDialog(String[] postArr,
			ArrayList<UserBasisEntity> items, int currentItem) {
		SimpleListDialog dialog = new SimpleListDialog(context);
		dialog.setTitle("职位");
		dialog.setAdapter(new ListDialogAdapter(context, currentItem, postArr));
		dialog.setOnSimpleListItemClickListener(new PostClickListener(items));
		dialog.show();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
				setWindowAlpha(1);
			}
		});
		setWindowAlpha(0);
	}

	/**
	 * Same pattern as showIndustryDialog, for education.
	 */
	private void showEducationDialog(String[] educationArr,
			ArrayList<UserBasisEntity> items, int currentItem) {
		SimpleListDialog dialog = new SimpleListDialog(context);
		dialog.setTitle("学历");
		dialog.setAdapter(new ListDialogAdapter(context, currentItem,
				educationArr));
		dialog.setOnSimpleListItemClickListener(new EducationClickListener(items));
		dialog.show();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
				setWindowAlpha(1);
			}
		});
		setWindowAlpha(0);
	}

	/**
	 * Same pattern as showIndustryDialog, for monthly income.
	 */
	private void showIncomeDialog(String[] incomeArr,
			ArrayList<UserBasisEntity> items, int currentItem) {
		SimpleListDialog dialog = new SimpleListDialog(context);
		dialog.setTitle("月收入");
		dialog.setAdapter(new ListDialogAdapter(context, currentItem, incomeArr));
		dialog.setOnSimpleListItemClickListener(new IncomeClickListener(items));
		dialog.show();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
				setWindowAlpha(1);
			}
		});
		setWindowAlpha(0);
	}

	/**
	 * Same pattern as showIndustryDialog, for housing.
	 */
	private void showHouseDialog(String[] houseArr,
			ArrayList<UserBasisEntity> items, int currentItem) {
		SimpleListDialog dialog = new SimpleListDialog(context);
		dialog.setTitle("住房情况");
		dialog.setAdapter(new ListDialogAdapter(context, currentItem, houseArr));
		dialog.setOnSimpleListItemClickListener(new HouseClickListener(items));
		dialog.show();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
				setWindowAlpha(1);
			}
		});
		setWindowAlpha(0);
	}

	/**
	 * Same pattern as showIndustryDialog, for traffic.
	 */
	private void showTrafficDialog(String[] trafficArr,
			ArrayList<UserBasisEntity> items, int currentItem) {
		SimpleListDialog dialog = new SimpleListDialog(context);
		dialog.setTitle("交通情况");
		dialog.setAdapter(new ListDialogAdapter(context, currentItem, trafficArr));
		dialog.setOnSimpleListItemClickListener(new TrafficClickListener(items));
		dialog.show();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
				setWindowAlpha(1);
			}
		});
		setWindowAlpha(0);
	}

	/**
	 * Same pattern as showIndustryDialog, for marriage.
	 */
	private void showMarryDialog(String[] marryArr,
			ArrayList<UserBasisEntity> items, int currentItem) {
		SimpleListDialog dialog = new SimpleListDialog(context);
		dialog.setTitle("婚恋情况");
		dialog.setAdapter(new ListDialogAdapter(context, currentItem, marryArr));
		dialog.setOnSimpleListItemClickListener(new MarryClickListener(items));
		dialog.show();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
				setWindowAlpha(1);
			}
		});
		setWindowAlpha(0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Location result: id extras that are missing default to 0. Unlike the popup path, this
		// branch does not set the modified flag.
		if (requestCode == 4 && data != null) {
			int province_id = data.getIntExtra("province_id", 0);
			int city_id = data.getIntExtra("city_id", 0);
			int district_id = data.getIntExtra("district_id", 0);
			String address = data.getStringExtra("home_location");
			basisInfo.setLocationInfo(address, province_id, city_id,district_id);
			locationText.setText(address);
		}
		// 家庭所在
		if (requestCode == 7 && data != null) {
			// Home address result under request code 7; it replaces the stored home text as given.
			String home_address = data.getStringExtra("home_location");
			basisInfo.setHome(home_address);
			homeText.setText(home_address);
		}
		// Nickname result. An editor closed without a result intent leaves the field alone, though
		// onClick already marked the form modified when it opened the editor.
		if (requestCode == 18 && data != null) {
			/* 编辑昵称返回页面 */
			String nickName = data.getStringExtra("editNickName");
			basisInfo.setNickname(nickName);
			// 设置nickname
			nicknameText.setText(nickName);
		}
		// Signature result, handled like the nickname under request code 19.
		if (requestCode == 19 && data != null) {
			/* 编辑签名返回页面 */
			String sign = data.getStringExtra("editSign");
			basisInfo.setSignature(sign);
			// 设置签名
			signatureText.setText(sign);
		}
	}

	/**
	 * 判断是否已经修改资料决定是否调用返回键方法
	 */
	@Override
	public void onBackPressed() {
		// A modified form shows the save prompt instead of leaving.
		if (basisInfo.isModify()) {
			confirmSaveDialog();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_mess_back:
			// The back button follows onBackPressed but calls finish directly.
			if (basisInfo != null) {
				if (basisInfo.isModify()) {
					confirmSaveDialog();
				} else {
					finish();
				}
			} else {
				finish();
			}
			break;

		case R.id.submit_btn:
			if (basisInfo != null) {
				// submitType is set to 0 before the request so the handler reports a submit. The
				// progress dialog shown here is dismissed by the first handler message.
				submitType = 0;
				DialogUitl.showDialog("资料保存中...", UserMessageMoreSet.this);
				submitInfo(basisInfo);
			}
			break;
		case R.id.nickname_container:
			Intent nicknameIntent = new Intent();
			// windowType 0 and initName (an empty string when unset) are passed to
			// EditUserNickName, and the result comes back under request code 18.
			nicknameIntent.putExtra("windowType", 0);
			String nickname = basisInfo.getNickname();
			nicknameIntent
			.putExtra("initName", TextUtils.isEmpty(nickname) ? ""
					: nickname);
			nicknameIntent.setClass(UserMessageMoreSet.this, EditUserNickName.class);
			startActivityForResult(nicknameIntent, 18);
			// The form is marked modified as soon as the editor opens, so leaving the editor
			// without changes still triggers the save prompt.
			basisInfo.setModify(true);
			break;
		case R.id.signature_container:
			Intent signatureIntent = new Intent();
			String signature = basisInfo.getSignature();
			signatureIntent.putExtra("initSign", TextUtils.isEmpty(signature) ? ""
					: signature);
			signatureIntent.setClass(UserMessageMoreSet.this, EditUserSign.class);
			// The signature editor returns under request code 19 and is marked modified on
			// opening, like the nickname.
			startActivityForResult(signatureIntent, 19);
			basisInfo.setModify(true);
			break;
		case R.id.birthday_container:
			// The first tap builds the popup; later taps show it again with the wheels where they
			// were left.
			if (birthdayPopup == null) {
				shadeView.setVisibility(View.VISIBLE);
				showBirthdayPicker();
			} else {
				shadeView.setVisibility(View.VISIBLE);
				birthdayPopup.showAtLocation(
						(View) findViewById(R.id.main_layout), Gravity.BOTTOM, 0, 0);
			}
			break;
		case R.id.sex_container:
			showSexDialog();
			break;
		case R.id.height_container:
			if (heightPopup == null) {
				shadeView.setVisibility(View.VISIBLE);
				showHeightPicker();
			} else {
				shadeView.setVisibility(View.VISIBLE);
				heightPopup.showAtLocation(
						(View) findViewById(R.id.main_layout), Gravity.BOTTOM, 0, 0);
			}
			break;
		case R.id.weight_container:
			if (weightPopup == null) {
				shadeView.setVisibility(View.VISIBLE);
				showWeightPicker();
			} else {
				shadeView.setVisibility(View.VISIBLE);
				weightPopup.showAtLocation(
						(View) findViewById(R.id.main_layout), Gravity.BOTTOM, 0, 0);
			}
			break;
		case R.id.location_container:
			shadeView.setVisibility(View.VISIBLE);
			// Tag 4 selects the location branch of the popup's submit listener.
			showLocationPicker(4);
			break;
		// 家庭所在
		case R.id.home_container:
			shadeView.setVisibility(View.VISIBLE);
			showHomeAddressPicker(7);
			// Marked modified when the popup opens, before any address is chosen.
			basisInfo.setModify(true);
			break;
		case R.id.education_container: {
			// Type 3 lists education codes. The stored code's name is matched against each label,
			// and the last equal one is preselected, otherwise -1: labels X, Y, Z with a stored
			// code named Y give currentItem 1.
			ArrayList<UserBasisEntity> items = infoDb
					.getUserInfosByType(3);
			String[] educationArr = new String[items.size()];
			String currentStr = infoDb
					.getInfoName(basisInfo.getEducation());
			int currentItem = -1;
			for (int i = 0; i < items.size(); i++) {
				educationArr[i] = items.get(i).getInfo_name();
				if (currentStr != null && educationArr[i].equals(currentStr)) {
					currentItem = i;
				}
			}
			showEducationDialog(educationArr, items, currentItem);
			break;
		}
		case R.id.industry_container: {
			// Type 1 lists industry codes, with the same name matching as the education case.
			ArrayList<UserBasisEntity> items = infoDb
					.getUserInfosByType(1);
			String[] industryArr = new String[items.size()];
			String currentStr = infoDb
					.getInfoName(basisInfo.getIndustry());
			int currentItem = -1;
			for (int i = 0; i < items.size(); i++) {
				industryArr[i] = items.get(i).getInfo_name();
				if (currentStr != null && industryArr[i].equals(currentStr)) {
					currentItem = i;
				}
			}
			showIndustryDialog(industryArr, items, currentItem);
			break;
		}
		case R.id.monthlyincome_container: {
			// Type 4 lists income codes, with the same name matching.
			ArrayList<UserBasisEntity> items = infoDb
					.getUserInfosByType(4);
			String[] incomeArr = new String[items.size()];
			String currentStr = infoDb
					.getInfoName(basisInfo.getMonthlyincome());
			int currentItem = -1;
			for (int i = 0; i < items.size(); i++) {
				incomeArr[i] = items.get(i).getInfo_name();
				if (currentStr != null && incomeArr[i].equals(currentStr)) {
					currentItem = i;
				}
			}
			showIncomeDialog(incomeArr, items, currentItem);
			break;
		}
		case R.id.post_container: {
			// Type 2 lists post codes, with the same name matching.
			ArrayList<UserBasisEntity> items = infoDb
					.getUserInfosByType(2);
			String[] postArr = new String[items.size()];
			String currentStr = infoDb
					.getInfoName(basisInfo.getPost());
			int currentItem = -1;
			for (int i = 0; i < items.size(); i++) {
				postArr[i] = items.get(i).getInfo_name();
				if (currentStr != null && postArr[i].equals(currentStr)) {
					currentItem = i;
				}
			}
			showPostDialog(postArr, items, currentItem);
			break;
		}
		case R.id.house_container: {
			// Type 5 lists housing codes, with the same name matching.
			ArrayList<UserBasisEntity> items = infoDb
					.getUserInfosByType(5);
			String[] houseArr = new String[items.size()];
			String currentStr = infoDb
					.getInfoName(basisInfo.getHouse());
			int currentItem = -1;
			for (int i = 0; i < items.size(); i++) {
				houseArr[i] = items.get(i).getInfo_name();
				if (currentStr != null && houseArr[i].equals(currentStr)) {
					currentItem = i;
				}
			}
			showHouseDialog(houseArr, items, currentItem);
			break;
		}
		case R.id.traffic_container: {
			// Type 6 lists traffic codes, with the same name matching.
			ArrayList<UserBasisEntity> items = infoDb
					.getUserInfosByType(6);
			String[] trafficArr = new String[items.size()];
			String currentStr = infoDb
					.getInfoName(basisInfo.getTraffic());
			int currentItem = -1;
			for (int i = 0; i < items.size(); i++) {
				trafficArr[i] = items.get(i).getInfo_name();
				if (currentStr != null && trafficArr[i].equals(currentStr)) {
					currentItem = i;
				}
			}
			showTrafficDialog(trafficArr, items, currentItem);
			break;
		}

		case R.id.marry_container: {
			// Type 7 lists marriage codes, with the same name matching.
			ArrayList<UserBasisEntity> items = infoDb
					.getUserInfosByType(7);
			String[] marryArr = new String[items.size()];
			String currentStr = infoDb
					.getInfoName(basisInfo.getMarry());
			int currentItem = -1;
			for (int i = 0; i < items.size(); i++) {
				marryArr[i] = items.get(i).getInfo_name();
				if (currentStr != null && marryArr[i].equals(currentStr)) {
					currentItem = i;
				}
			}
			showMarryDialog(marryArr, items, currentItem);
			break;

		}
		}
	}

	@Override
	protected void onDestroy() {
		// Closes the database opened in initViews, then interrupts the thread field if it holds a
		// live thread.
		this.infoDb.close();
		if (thread != null && thread.isAlive()) {
			thread.interrupt();
		}
		super.onDestroy();
	}

	private void fetchUserInfo() {
		try {
			// Sends a session-only request. On success the response is stored into the shared
			// UserInfoManager object before posting 1, so the handler's completeness check and
			// loadUserInfo read the fresh data.
			HttpClient.request(ServiceUrl.getLoginUserInfoUrl(), ApiRequestBuilder
					.buildSessionNullDataRequest(), new HttpCallbacks.ResponseCallback() {

						@Override
						public void onSuccess(String response) {
							try {
								JSONObject JsonData = new JSONObject(response);
								// Only a String "data" value is converted through
								// JSONReadUtils.JsonEnncryptToString and parsed; for any other
								// type no message is posted. A missing key makes get throw
								// JSONException, which posts 0.
								if (JsonData.get("data") instanceof String) {
									String JData = JSONReadUtils
											.JsonEnncryptToString(JsonData);
									JSONObject jsonData = new JSONObject(JData);
									UserInfoManager.getUserInfo().setData(
											jsonData);
									handler.sendEmptyMessage(1);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								handler.sendEmptyMessage(0);
							}
						}

						@Override
						public void onFailure(int resultCode, String response) {
							handler.sendEmptyMessage(0);
						}
					});
		} catch (JSONException e) {
			// Thrown while building the request. It is only logged, so no handler message follows.
			e.printStackTrace();
		}
	}

	/** 提交用户资料 */
	private void submitInfo(UserBasisInfoEntity basisInfo) {
		try {
			// The parameter shadows the field, and every caller passes the field. Any success
			// posts 5, whose handler case refetches user info; the response body is not examined.
			HttpClient.request(ServiceUrl.getUpdateMemberProfileUrl(), ApiRequestBuilder
					.buildUserInfoUpdateRequest(basisInfo), new HttpCallbacks.ResponseCallback() {
						@Override
						public void onSuccess(String response) {
							handler.sendEmptyMessage(5);
						}

						@Override
						public void onFailure(int resultCode, String response) {
							handler.sendEmptyMessage(0);
						}
					});
		} catch (JSONException e) {
			// Thrown while building the update request. It is only logged, so no handler message
			// follows.
			e.printStackTrace();
		}

	}

}
