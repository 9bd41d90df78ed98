/*
 * Shows one membership card and runs the actions on it: receiving or buying the card, paying with
 * it, lending, taking it back, refunding, recharging and opening related screens. onCreate finds
 * the views in initViews and then calls initData. initData either posts the card handed in by the
 * caller or requests it, and each request reply reaches messageHandler as a Message whose what
 * code picks the UI update; 901 leads to bindData. The card entity, the launch mode in type and
 * the pay-dialog views are fields shared by these methods, so handleBuy must build the pay dialog
 * before useCard or isWithinLittleLimit read its inputs. In mode 0 a receiver registered by
 * initData can close the screen or reload the card when a broadcast carries a type extra.
 */
package com.zalnetia.weile.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.GraphicDetailAdapter;
import com.zalnetia.weile.entity.BorrowUserInfo;
import com.zalnetia.weile.entity.CardEntity;
import com.zalnetia.weile.entity.CardPackBuyEntity;
import com.zalnetia.weile.entity.CodeEntity;
import com.zalnetia.weile.entity.RefundMoney;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpCallbacks;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.stats.EventName;
import com.zalnetia.weile.stats.StatsManager;
import com.zalnetia.weile.utils.CardPackRequestUtil;
import com.zalnetia.weile.utils.DialogUitl;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.LittleLimitUtil;
import com.zalnetia.weile.utils.LittleLimitUtil.LittleLimitHandler;
import com.zalnetia.weile.utils.LittleLimitUtil.LittleLimitLoadListener;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.LoginUtil;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.StringUtils;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.utils.system.ScreenUtil;
import com.zalnetia.weile.utils.system.TelephoneUtil;
import com.zalnetia.weile.view.ConfirmationDialog;
import com.zalnetia.weile.view.ConfirmationDialog.OnButtonClickListener;
import com.zalnetia.weile.view.LoadDataView;
import com.zalnetia.weile.view.LoadDataView.LoadResponse;
import com.zalnetia.weile.view.LoginCustomDialog;
import com.zalnetia.weile.view.LoginCustomDialog.onLoginResultListener;
import com.zalnetia.weile.view.MyListView;
import com.zalnetia.weile.view.UISwitchButton;
import com.zalnetia.weile.view.UiAlertViewDialog;
import com.zalnetia.weile.view.WeilePayInputPwdDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardPack_CardDetail extends BaseActivity implements View.OnClickListener {
	/**
	 * Card category. initData reads it from the intent and then replaces it with the entity's own
	 * value whenever an entity is passed in. Only the value 1 lets the update broadcast refetch
	 * the card, and the rl_record click forwards it as the record screen's type.
	 */
	private int cardType;
	private String cardNo;
	private TextView useExplainShortText;
	private TextView useExplainLongText;
	private TextView introduceLongText;
	private TextView buyNumText;
	private TextView normalPriceText;
	private TextView priceText;
	private TextView tuwenText;
	/** 拥有好友数 */
	private TextView possessFriendsNumText;
	/** 评论数 */
	private TextView commentNumText;
	/** 店铺名称 */
	private TextView shopNameTv;
	/** 店铺地址 */
	private TextView shopAddText;
	/** 店铺距离 */
	private TextView shopDistanceText;
	/** 可用店铺数量 */
	private TextView useShopNumText;
	/** 活动 */
	private TextView huodongText;
	/** 安全保障 */
	private TextView guaranteeText;
	/** 类型 连锁，单店， */
	private TextView chainText;
	private TextView nearestText;
	private RelativeLayout refundLayout;
	private RelativeLayout rechargeLayout;
	private RelativeLayout outsourceLayout;
	private RelativeLayout takeBackLayout;
	private LinearLayout introduceLayout;
	private LinearLayout cardDetailLayout;
	private LinearLayout useExplainLayout;
	private LinearLayout btnLayout;
	private LinearLayout btnLayoutBorrow;
	private TextView usableText;
	private TextView offlineValueText;
	private UISwitchButton paySwitch;
	private RelativeLayout useStoreLayout;
	private TextView storeText;
	private Button cancelButton;
	private Button confirmButton;
	private MyListView graphicListView;
	private ScrollView mainScrollView;
	// 图文详情
	private ScrollView imageInfoScrollView;
	// 添加影藏的内容
	private FrameLayout introduceFrame;
	private FrameLayout useExplainFrame;
	private ProgressDialog loadProgressDialog;
	private LinearLayout chuzhiMenuLayout;
	/** 店铺布局 */
	private LinearLayout shopLayout;
	private RelativeLayout guaranteeLayout;
	private RelativeLayout pointLayout;
	/** 可以使用的商铺 */
	private RelativeLayout useShopLayout;
	/** 记录 */
	private RelativeLayout recordLayout;
	/** 使用说明布局 */
	private RelativeLayout useExplainRowLayout;
	/** 介绍布局 */
	private RelativeLayout introduceRowLayout;
	/** 购买布局 */
	private RelativeLayout buyLayout;
	/** 充值记录 */
	private RelativeLayout rechargeRecordLayout;
	private RelativeLayout titleLayout;
	/** 乐店活动布局 */
	private RelativeLayout leshopActivityLayout;
	private RelativeLayout jiekaLayout;
	/** 拥有此卡的好友 */
	private RelativeLayout possessFriendsLayout;
	private ImageButton backButton;
	private Button shopPhoneButton;
	private Button buyButton;
	private Button commentButton;
	private Button borrowButton;
	private Button presentButton;
	private ImageView twoDimCodeImage;

	private ProgressDialog submitProgressDialog;
	/** 登录弹窗 */
	private LoginCustomDialog loginDialog;
	/**
	 * Use dialog built by handleBuy. It stays null until the first use attempt, which is why
	 * onKeyDown checks for null before asking whether it is showing.
	 */
	private Dialog usePopupDialog;
	private View usePopupView;
	// 用户卡id
	private String userCardId;
	private String cardId;
	/**
	 * Lend flag from the intent. bindData copies it into the entity only in mode 2, where a value
	 * of 1 greys out and disables the borrow and present buttons.
	 */
	private int isLend;
	private EditText inputEditText;
	/**
	 * Launch mode from the intent, default 0. Mode 0 fetches the user's card by userCardId and
	 * registers updateReceiver; modes 1 and 2 fetch by cardId. bindData uses 1 for the
	 * receive-or-buy layout and 2 for the borrow/present buttons, and handleBuy treats 1 as
	 * receive or buy and any other value as paying with the card.
	 */
	private int type;
	/**
	 * Current card, set from the intent or from a 901 reply. The click cases and handler branches
	 * read it without a null check, so they rely on a card having been bound first.
	 */
	private CardEntity cardEntity;
	/**
	 * Store a payment is charged to. bindData sets it to the card's shop id, a result code of 10
	 * from the store picker replaces it, and useCard sends it with every use request.
	 */
	private String useMerchantId;
	private String useMerchantName;
	private ImageView backgroundImage;
	private ImageView shopImage;
	// 借卡人信息
	private BorrowUserInfo borrowUserInfo;
	private TextView priceHintText;
	private TextView titleText;
	private TextView cardPriceText;
	private TextView shopNameText;
	private TextView shopIdText;
	private TextView residueText;
	private TextView pointText;
	private TextView levelNameText;
	private TextView introduceShortText;
	private ImageView accountMoreImage;
	private ImageView introduceMoreImage;
	private ImageView useExplainMoreImage;
	/**
	 * Ensures the pre-draw measurement of the introduce text runs only once; the listener stays
	 * attached and fires before every frame.
	 */
	private boolean introduceMeasured = false;
	/**
	 * While true, a tap on the introduce arrow shows the long text; each tap flips it.
	 */
	private boolean introduceExpanded = true;
	/**
	 * Same pair of flags for the use-explain section.
	 */
	private boolean useExplainMeasured = false;
	private boolean useExplainExpanded = true;
	private ImageView cardStateImage;

	/**
	 * 刷新
	 */
	public static boolean needReload = false;
	/**
	 * Single entry point for request replies. It closes both progress dialogs before anything
	 * else, so no reply path leaves one showing, and then stops before touching any view when the
	 * activity is finishing.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (submitProgressDialog != null) {
				if (submitProgressDialog.isShowing()) {
					submitProgressDialog.dismiss();
				}
			}
			dismissLoadDialog();
			if (isFinishing())
				return;
			TelephoneUtil.hiddenSoftInputForm(ctx);
			switch (msg.what) {
			// Generic error reply: a toast appears only when obj is a non-empty string.
			case -9999:
				TelephoneUtil.hiddenSoftInputForm(ctx);
				if (msg.obj != null) {
					String errorMsg = (String) msg.obj;
					if (!TextUtils.isEmpty(errorMsg)) {
						Toast.makeText(CardPack_CardDetail.this, errorMsg, Toast.LENGTH_SHORT).show();
					}
				}
				break;
			// 收回成功
			case 701:
				cardEntity.setIsLend(0);
				cardStateImage.setVisibility(View.GONE);
				takeBackLayout.setVisibility(View.GONE);
				refundLayout.setVisibility(View.VISIBLE);
				buyButton.setText("立即使用");
				buyButton.setBackgroundColor(Color.parseColor("#e62f16"));
				buyButton.setEnabled(true);
				buyButton.setVisibility(View.VISIBLE);
				Toast.makeText(CardPack_CardDetail.this, "收回成功", Toast.LENGTH_SHORT).show();
				sendBroadcast(new Intent("com.zalnetia.weile.Update_TicketState"));
				break;
			case 702:
				MyToast.showToast(CardPack_CardDetail.this, (String) msg.obj);
				break;
			// Refund amount reply. The RefundMoney is tagged with card type 5 before openRefund
			// passes it to the refund screen.
			case 703:
				if (msg.obj != null) {
					RefundMoney mRefundMoney = (RefundMoney) msg.obj;
					mRefundMoney.setCardType(5);
					openRefund(mRefundMoney);
				}
				break;
			case 704:
				MyToast.showToast(CardPack_CardDetail.this, (String) msg.obj);
				break;
			// Card cancelled. The try absorbs the exception Android throws for a receiver that is
			// not registered, which is the case outside mode 0. onDestroy later makes the same
			// call inside its own try.
			case 705:
				try {
					unregisterReceiver(updateReceiver);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				sendBroadcast(new Intent("com.zalnetia.weile.Update_TicketState"));
				MyToast.showToast(CardPack_CardDetail.this, "销卡成功");
				CardPack_CardDetail.this.finish();
				break;
			case 706:
				MyToast.showToast(CardPack_CardDetail.this, (String) msg.obj);
				break;
			// 获取二维码
			case 801:
				// Code-key reply: draws the bar code and QR code for this card (type 5) into the
				// code image.
				CodeEntity entity = (CodeEntity) msg.obj;
				if (entity != null) {
					CardPackRequestUtil.showTwodimensioncode(CardPack_CardDetail.this, twoDimCodeImage, 5,
							entity.getBarCodeKey(), entity.getQrCodeKey(), cardEntity.getCardId(),cardEntity.getCardName());
				}
				dismissLoadDialog();
				break;
			// Code request failed: re-enables the code image that the click disabled, so the user
			// can tap again.
			case 802:
				MyToast.showToast(CardPack_CardDetail.this, (String) msg.obj);
				twoDimCodeImage.setEnabled(true);
				break;
			// A card arrived, either posted by initData from the intent or fetched; the loading
			// view is hidden before binding.
			case 901:
				closedLoadDataView(LoadResponse.Success);
				loadDataView.setVisibility(View.GONE);
				if (msg.obj != null) {
					cardEntity = (CardEntity) msg.obj;
					bindData();
				}
				break;
			// Load failed. Both branches show the same toast, and the bottom buttons are hidden so
			// no action can run without a card.
			case 902:
				closedLoadDataView(LoadResponse.Fail);
				if (cardType == 1) {
					Toast.makeText(CardPack_CardDetail.this, "加载会员卡信息失败", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(CardPack_CardDetail.this, "加载会员卡信息失败", Toast.LENGTH_SHORT).show();
				}
				btnLayout.setVisibility(View.GONE);
				break;
			// 领取商家会员卡成功
			case 903:
				// Free receive succeeded. The button now leads to the card pack, listeners are
				// told the card is received (flag 1), and the caller gets RESULT_CANCELED with the
				// vcard id before the success screen opens.
				Toast.makeText(CardPack_CardDetail.this, "领取会员卡成功", Toast.LENGTH_SHORT).show();
				buyButton.setText("已持有,进入卡包使用");
				sendUpdateBroadcast(1);

				setResult(RESULT_CANCELED, new Intent().putExtra("vCardId", cardEntity.getVcardId()));

				openGetTicketSuccess();
				break;
			case 904:
				Toast.makeText(CardPack_CardDetail.this, "领取会员卡失败", Toast.LENGTH_SHORT).show();
				break;
			// 使用会员卡
			case 905:
				// Use succeeded. obj holds the paid amount, which is subtracted from the residue
				// kept in the entity, so the screen shows the new balance without a reload.
				Toast.makeText(CardPack_CardDetail.this, "会员卡使用成功,请等待商家确认!", Toast.LENGTH_SHORT).show();
				String payAmount = (String) msg.obj;
				String residue = StringUtils.subtract(cardEntity.getResidue(), StringUtils.getAmout(payAmount));
				cardEntity.setResidue(residue);
				residueText.setText("剩余金额  :  ¥" + residue);
				cardPriceText.setText("¥" + residue);
				// The prefix is 9 characters long (four characters, two spaces, the colon, two
				// spaces), so the colour starts at the currency sign and covers the amount.
				int ss = "剩余金额  :  ".length();
				StringUtils.setTextColor(residueText, ss, residueText.getText().toString().length(),
						CardPack_CardDetail.this.getResources().getColor(R.color.oldtitle_bg));
				CardPack_CardDetail.this.sendBroadcast(new Intent("com.zalnetia.weile.Update_TicketState"));
				break;
			case 906:
				Toast.makeText(CardPack_CardDetail.this, "会员卡使用失败", Toast.LENGTH_SHORT).show();
				break;
			// 是否已领取该会员卡
			case 911:
				// Ownership check posted by requestMemberCards: arg1 is the first card's isReceive
				// and obj is the decrypted JSON. Listeners get the flag either way. A value of 0
				// continues into handleBuy; any other value marks the card as held and returns the
				// JSON to the caller with result code 901.
				int isReceive = msg.arg1;
				sendUpdateBroadcast(isReceive);
				if (isReceive == 0) {
					handleBuy();
				} else {
					buyButton.setText("已持有,进入卡包使用");
					setResult(901, new Intent().putExtra("json", ((JSONObject) msg.obj).toString()));
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	// 打开退款界面
	private void openRefund(RefundMoney mRefundMoney) {
		// Opens the refund screen for card type 5 with the entity id; the data extra is added only
		// when the reply carried one.
		Intent i = new Intent();
		i.setClass(CardPack_CardDetail.this, CardPack_Refund.class);
		i.putExtra("cardType", 5);
		i.putExtra("memberCardId", cardEntity.getId());
		if (mRefundMoney != null) {
			i.putExtra("data", mRefundMoney);
		}
		startActivity(i);
	}

	/**
	 * Sends the use request. Each amount goes as the value times 1000, turned into text by Double
	 * concatenation, so 12.5 becomes "12500.0". The last argument picks the split. Switch on and
	 * input above the residue gives mode "2", which sends the whole residue from the usable label
	 * plus the excess from the offline label. Switch on and input within the residue gives mode
	 * "0", which sends the input from the card. Switch off gives mode "1", which sends 0 from the
	 * card and the whole amount as offline.
	 */
	private void useCard(String payPwd) {
		// The handler closes this dialog whatever reply code comes back.
		showLoadDialog("正在使用中");
		if (paySwitch.isChecked()) {
			// Example: residue 50 and input 80 give -30, so mode "2" sends 50000.0 from the card
			// and the offline label's 30 as 30000.0. The offline label must already hold the value
			// the text watcher wrote.
			if ((Double.parseDouble(cardEntity.getResidue()) - Double.parseDouble(inputEditText.getText().toString())) < 0) {
				CardPackRequestUtil.useNewMerchantVCard(
						cardEntity.getId(),
						Double.parseDouble(usableText.getText().toString().replace("¥", "")) * 1000 + "",
						Double.parseDouble(offlineValueText.getText().toString().replace("¥", "").replace(",", ""))
								* 1000 + "", payPwd, useMerchantId, "2", messageHandler);
			} else {
				CardPackRequestUtil.useNewMerchantVCard(cardEntity.getId(), Double.parseDouble(inputEditText.getText()
						.toString()) * 1000 + "", Double.parseDouble(offlineValueText.getText().toString()
						.replace("¥", "").replace(",", "")) * 1000 + "", payPwd, useMerchantId, "0", messageHandler);
			}
		} else {
			CardPackRequestUtil.useNewMerchantVCard(cardEntity.getId(), "0", Double.parseDouble(offlineValueText
					.getText().toString().replace("¥", "").replace(",", "")) * 1000 + "", payPwd, useMerchantId, "1",
					messageHandler);
		}
	}

	/**
	 * Asks for confirmation, then starts one of two requests for card type 5. Type "0" cancels the
	 * card outright, and the 705 branch finishes the screen. Any other value asks for the refund
	 * amount, and the 703 branch opens the refund screen. The rl_tuika click passes "0" only when
	 * the residue is zero or less.
	 */
	private void showCancelConfirm(String content, final String type) {

		final ConfirmationDialog confirmationDiaog = new ConfirmationDialog(CardPack_CardDetail.this);
		confirmationDiaog.setContentText(content);

		confirmationDiaog.show();
		confirmationDiaog.setOnButtonClickListener(new OnButtonClickListener() {
			@Override
			public void onConfirmationClick() {
				showLoadDialog();
				if (type.equals("0")) {
					CardPackRequestUtil.cancelledCard(5, cardEntity.getId(), messageHandler);
				} else {
					CardPackRequestUtil.getMerchantCardRefundMoney(5, cardEntity.getId(), messageHandler);
				}
			}
			@Override
			public void onCanelClick() {
			}
		});
	}
	/**
	 * Registered in initData for the ticket-state action in mode 0 only. It acts only on the type
	 * extra: the close value finishes this screen, and the update value refetches the card when
	 * cardType is 1. The ticket-state broadcasts this class sends carry no type extra, so they
	 * pass through without effect.
	 */
	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String flag = intent.getStringExtra("type");
			if (!TextUtils.isEmpty(flag)) {
				if (flag.equals("com.zalnetia.weile.Closed_Detail")) {
					finish();
				} else if (flag.equals("com.zalnetia.weile.Update_Detail")) {
					if(cardType==1){
						CardPackRequestUtil.getMemberVCard(cardEntity.getId(), messageHandler);
					}
				}
			}
		}

	};

	/**
	 * 
	 * 方法描述：更新折叠的布局内容
	 * 
	 * @param hiddeText
	 *            隐藏折叠的内容
	 * @param showText
	 *            显示折叠的内容
	 */
	private boolean updateFoldState(TextView hiddeText, TextView showText) {
		// Heights mean something only after layout, so this is called from pre-draw listeners;
		// before layout both read 0 and nothing folds. Example: a short text 60 px high against a
		// long text 180 px high folds, showing the short one and returning true so the caller
		// reveals the arrow. Equal heights keep the long text and return false.
		boolean isShow = false;
		int totalHeight = hiddeText.getHeight();
		int maxHeight = showText.getHeight();
		boolean canFold = maxHeight > totalHeight;
		if (canFold) {
			hiddeText.setVisibility(View.VISIBLE);
			showText.setVisibility(View.GONE);
			isShow = true;
		} else {
			hiddeText.setVisibility(View.GONE);
			showText.setVisibility(View.VISIBLE);
		}
		return isShow;
	}

	/**
	 * Reads the launch extras and starts loading. A card passed in whole is bound through a 901
	 * message rather than directly, so it takes the same path as a fetched card and binds only
	 * after onCreate has returned.
	 */
	private void initData() {
		// 从另外的页面传过来的
		this.cardEntity = (CardEntity) getIntent().getSerializableExtra("data");
		this.type = getIntent().getIntExtra("type", 0);
		this.isLend = getIntent().getIntExtra("isLend", 0);
		this.borrowUserInfo = (BorrowUserInfo) getIntent().getSerializableExtra("userInfo");
		// The id arrives as an int and is turned into text, so a missing extra gives "0" rather
		// than an empty string, and the emptiness check below always passes.
		this.userCardId = getIntent().getIntExtra("userCardId", 0) + "";
		this.cardId = getIntent().getStringExtra("cardId");
		this.cardType = getIntent().getIntExtra("cardType", 0);
		this.cardNo = getIntent().getStringExtra("cardNo");
		if (cardEntity != null) {
			// The entity's own category wins over the cardType extra.
			cardType = cardEntity.getCardType();
			Message msg = new Message();
			msg.what = 901;
			msg.obj = cardEntity;
			messageHandler.sendMessage(msg);
		} else {
			if (type == 0) {
				showLoadDataView();
				// 会员卡不为空
				if (!TextUtils.isEmpty(userCardId)) {
					CardPackRequestUtil.getMemberMCard(userCardId, messageHandler);
				}
			} else if (type == 1 || type == 2) {
				showLoadDataView();
				CardPackRequestUtil.getMCard(cardId, messageHandler);
			}
		}

		// The receiver is tied to mode 0. That is why onDestroy and the 705 branch unregister it
		// inside try blocks: in other modes it was never registered. initData also runs again from
		// onResume when needReload is set, and in mode 0 it registers again then.
		if (type == 0) {
			IntentFilter filter = new IntentFilter("com.zalnetia.weile.Update_TicketState");
			registerReceiver(updateReceiver, filter);
		}
		// The small no-password limit is fetched up front for logged-in users, so it is ready when
		// a payment is confirmed. A later login triggers the same load from the login listener.
		if (LoginUtil.hasLogin()) {
			loadLittleLimit();
		}
	}

	// 借卡或赠卡
	private void openBorrowRequest(int type) {
		// Starts the borrow/present request screen with card type 5. onClick passes 1 for the
		// borrow button and 2 for the present button. cardNo and the borrower info are added only
		// when the intent supplied them.
		Intent intent = new Intent(this, CardPack_Borrow_SendRequest.class);
		intent.putExtra("requsetType", type);
		if (!TextUtils.isEmpty(cardNo)) {
			intent.putExtra("cardNo", cardNo);
		}
		if (borrowUserInfo != null) {
			intent.putExtra("userInfo", borrowUserInfo);
		}
		intent.putExtra("cardType", 5);
		startActivity(intent);
	}

	/**
	 * Asks the seller detail endpoint about the shop's member cards; the login listener calls this
	 * for category-0 cards. A string data field is decrypted into an object whose mcards array is
	 * read. Only the first card's isReceive counts, and it is posted as 911 together with the
	 * whole object. An empty array or a non-string data field posts nothing, so the flow stops
	 * with the dialog closed.
	 */
	private void requestMemberCards(String shopId) {
		String content;
		// A new progress dialog is created on every call; each callback path closes it, including
		// the finally block after parsing.
		loadProgressDialog = new ProgressDialog(ctx);
		loadProgressDialog.setMessage("正在加载...");
		loadProgressDialog.show();
		try {
			content = ApiRequestBuilder.buildMerchantRequestNew(shopId);
			HttpClient.post(ServiceUrl.getSellerDetailUrl(), content, new HttpCallbacks.ResponseCallback() {
				@Override
				public void onSuccess(String json) {
					try {
						JSONObject jbd = new JSONObject(json);
						Object data = jbd.get("data");
						if (data instanceof String) {
							if (data != null) {
								String s = JSONReadUtils.JsonEnncryptToString(jbd);
								JSONObject josnObject = new JSONObject(s);
								JSONArray jar = josnObject.getJSONArray("mcards");
								if (0 < jar.length()) {
									JSONObject jb = jar.getJSONObject(0);

									int isReceive = jb.getInt("isReceive");
									Message msg = new Message();
									msg.what = 911;
									msg.obj = josnObject;
									msg.arg1 = isReceive;
									messageHandler.sendMessage(msg);
								}
							}
						} else {
							// Closed here and again in finally; dismissing a dialog that is no
							// longer showing does nothing.
							loadProgressDialog.dismiss();
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						loadProgressDialog.dismiss();
					}

				}

				@Override
				public void onFailure(int code, String msg) {
					loadProgressDialog.dismiss();
				}

			});
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	private void initViews() {
		// Created once and reused; the handler dismisses it at the start of every message.
		submitProgressDialog = new ProgressDialog(this);
		submitProgressDialog.setMessage("正在提交,请稍后...");
		// 背景图
		backgroundImage = (ImageView) findViewById(R.id.iv_background);
		// Both sizes use integer division of the screen width minus 20 px. Example: a width of
		// 1080 gives (1060 / 15) * 7 = 70 * 7 = 490, and 1060 / 5 = 212 for the square icon
		// parameters. In mode 1 the top margin is 490 / 4 - 20 = 102.
		int width = ScreenUtil.getScreenWidth(this);
		// 计算比例
		int widthMargin = (width - 20) / 15 * 7;
		// 商家图标
		shopImage = (ImageView) findViewById(R.id.shop_image);
		int ss = (width - 20) / 5;
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ss, ss);
		if (type == 1) {
			p.addRule(RelativeLayout.CENTER_HORIZONTAL);
			p.setMargins(0, widthMargin / 4 - 20, 0, 15);
		} else {
			p.addRule(RelativeLayout.CENTER_HORIZONTAL);
			p.setMargins(0, 10, 0, 15);
		}
		loadDataView = (LoadDataView) findViewById(R.id.loadDataView);
		// 展开
		accountMoreImage = (ImageView) findViewById(R.id.iv_account_more);
		// 介绍的图标
		introduceMoreImage = (ImageView) findViewById(R.id.iv_introduce_more);
		// 使用说明图标
		useExplainMoreImage = (ImageView) findViewById(R.id.iv_useExplain_more);
		// 状态图片
		cardStateImage = (ImageView) findViewById(R.id.iv_cardState);
		// 二维码
		twoDimCodeImage = (ImageView) findViewById(R.id.iv_twodimensioncode);
		// 标题
		titleText = (TextView) findViewById(R.id.title_text);
		// 会员卡 卡片余额 当前价格
		cardPriceText = (TextView) findViewById(R.id.tv_cardprice);
		// 原价
		normalPriceText = (TextView) findViewById(R.id.tv_price_normal);
		// 商家名字
		shopNameText = (TextView) findViewById(R.id.shop_name);
		// 卡号
		shopIdText = (TextView) findViewById(R.id.shop_id);
		// 卡片剩余金额
		residueText = (TextView) findViewById(R.id.tv_residue);
		pointText = (TextView) findViewById(R.id.tv_point);
		// 介绍短文本
		introduceShortText = (TextView) findViewById(R.id.tv_introduce_short);
		// 介绍长文本
		introduceLongText = (TextView) findViewById(R.id.tv_introduce_long);
		// 使用说明短文本
		useExplainShortText = (TextView) findViewById(R.id.tv_useExplain_short);
		// 使用说明长文本
		useExplainLongText = (TextView) findViewById(R.id.tv_useExplain_long);
		// 购买人数数量
		buyNumText = (TextView) findViewById(R.id.tv_buynum);
		// 现在价格
		priceText = (TextView) findViewById(R.id.tv_price);
		// 最近
		nearestText = (TextView) findViewById(R.id.tv_nearest);
		// 连锁
		chainText = (TextView) findViewById(R.id.tv_chain);
		// 现在价格
		priceHintText = (TextView) findViewById(R.id.tv_price_hint);
		tuwenText = (TextView) findViewById(R.id.tuwen_tx);
		// 收回布局
		takeBackLayout = (RelativeLayout) findViewById(R.id.rl_shouhui);
		// 退货布局
		refundLayout = (RelativeLayout) findViewById(R.id.rl_tuika);
		// 充值布局
		rechargeLayout = (RelativeLayout) findViewById(R.id.rl_chongzhi);
		// 外送布局
		outsourceLayout = (RelativeLayout) findViewById(R.id.rl_waisong);
		// 活动
		huodongText = (TextView) findViewById(R.id.huodong_tv);
		// 评论数量
		commentNumText = (TextView) findViewById(R.id.commentnum_tv);
		// 等级名称
		levelNameText = (TextView) findViewById(R.id.tv_levelname);
		// 安全保障
		guaranteeText = (TextView) findViewById(R.id.tv_guarantee);
		// 返回
		backButton = (ImageButton) findViewById(R.id.back_button);
		// 购买
		buyButton = (Button) findViewById(R.id.btn_buy);
		// 评价
		commentButton = (Button) findViewById(R.id.btn_comment);
		borrowButton = (Button) findViewById(R.id.btn_borrow);
		presentButton = (Button) findViewById(R.id.btn_present);
		cardDetailLayout = (LinearLayout) findViewById(R.id.ll_cardDeatil);
		// 介绍布局
		introduceLayout = (LinearLayout) findViewById(R.id.ll_introduce_layout);
		// 使用说明布局
		useExplainLayout = (LinearLayout) findViewById(R.id.ll_useExplain);
		// 底部按钮
		btnLayout = (LinearLayout) findViewById(R.id.ll_btn_layout);
		btnLayoutBorrow = (LinearLayout) findViewById(R.id.ll_btn_layout_borrow);

		chuzhiMenuLayout = (LinearLayout) findViewById(R.id.chuzhicard_menu);
		// 安全保障
		guaranteeLayout = (RelativeLayout) findViewById(R.id.ll_guarantee);
		shopLayout = (LinearLayout) findViewById(R.id.shop_lay);
		// 积分
		pointLayout = (RelativeLayout) findViewById(R.id.lay_point);

		// 可以使用的商铺
		useShopLayout = (RelativeLayout) findViewById(R.id.rl_useShop);
		// 记录
		recordLayout = (RelativeLayout) findViewById(R.id.rl_record);

		useExplainRowLayout = (RelativeLayout) findViewById(R.id.rl_useExplain);
		introduceRowLayout = (RelativeLayout) findViewById(R.id.rl_introduce);
		// 购买布局
		buyLayout = (RelativeLayout) findViewById(R.id.rl_buylayout);
		// 充值记录布局
		rechargeRecordLayout = (RelativeLayout) findViewById(R.id.rl_recharge_record);

		possessFriendsLayout = (RelativeLayout) findViewById(R.id.rl_possessFriends);
		// 借卡
		jiekaLayout = (RelativeLayout) findViewById(R.id.rl_jieka);
		// 乐店活动父布局
		leshopActivityLayout = (RelativeLayout) findViewById(R.id.rl_leshophuodong);

		buildLoadDataView(findViewById(R.id.scroll_main));

		// 使用图文
		graphicListView = (MyListView) findViewById(R.id.mlv_graphic);
		// 拥有此卡的好友数量
		possessFriendsNumText = (TextView) findViewById(R.id.possessFriendsnum_tv);
		// 可以使用此卡的商铺数量
		useShopNumText = (TextView) findViewById(R.id.tv_useShopnum);
		// 商铺名称
		shopNameTv = (TextView) findViewById(R.id.shopname_tv);
		// 商铺地址
		shopAddText = (TextView) findViewById(R.id.shopadd_tv);
		// 商铺距离
		shopDistanceText = (TextView) findViewById(R.id.shopdistance_tv);
		// 商铺电话
		shopPhoneButton = (Button) findViewById(R.id.shopphone_img);
		titleLayout = (RelativeLayout) findViewById(R.id.title_layout);

		mainScrollView = (ScrollView) findViewById(R.id.scroll_main);
		imageInfoScrollView = (ScrollView) findViewById(R.id.scroll_imageInfo);
		introduceFrame = (FrameLayout) findViewById(R.id.fl_introduce);
		useExplainFrame = (FrameLayout) findViewById(R.id.fl_useExplain);

		// All these views share onClick, which dispatches on view id. handleBuy adds the pay
		// dialog's cancel, confirm and store views to the same listener.
		useShopLayout.setOnClickListener(this);
		recordLayout.setOnClickListener(this);
		useExplainRowLayout.setOnClickListener(this);
		introduceRowLayout.setOnClickListener(this);
		rechargeRecordLayout.setOnClickListener(this);
		backButton.setOnClickListener(this);
		buyButton.setOnClickListener(this);
		commentButton.setOnClickListener(this);
		borrowButton.setOnClickListener(this);
		presentButton.setOnClickListener(this);
		possessFriendsLayout.setOnClickListener(this);
		twoDimCodeImage.setOnClickListener(this);
		shopPhoneButton.setOnClickListener(this);
		takeBackLayout.setOnClickListener(this);
		refundLayout.setOnClickListener(this);
		rechargeLayout.setOnClickListener(this);
		outsourceLayout.setOnClickListener(this);
		jiekaLayout.setOnClickListener(this);
		leshopActivityLayout.setOnClickListener(this);
		introduceMoreImage.setOnClickListener(this);
		useExplainMoreImage.setOnClickListener(this);
		shopAddText.setOnClickListener(this);
		shopNameTv.setOnClickListener(this);
		pointLayout.setOnClickListener(this);
		levelNameText.setOnClickListener(this);
		guaranteeLayout.setOnClickListener(this);
	}

	/**
	 * 登录结果回调
	 */
	private onLoginResultListener createOnLoginResultListener(final int loginAction) {
		// loginAction 2 comes from the friends row and only refreshes the limit. Any other action
		// continues the buy flow: category 0 first checks ownership through requestMemberCards,
		// and its 911 reply continues from there; other categories go straight to handleBuy. A
		// failed login does nothing and leaves the user on this screen.
		return new onLoginResultListener() {
			@Override
			public void loginSucess() {
				loadLittleLimit();
				if (loginAction != 2) {
					if (cardEntity.getCardType() == 0) {
						requestMemberCards(cardEntity.getShopId());
					} else {
						handleBuy();
					}
				}
			}

			@Override
			public void loginFail() {
			}
		};
	}

	/**
	 * 显示登录窗口
	 * 
	 * @param loginAction
	 *            登录后的操作
	 */
	private void showLoginDialog(final int loginAction) {
		// The listener is replaced on every call, so the latest loginAction is used.
		if (loginDialog != null) {
			loginDialog.setListener(createOnLoginResultListener(loginAction));
			if (!loginDialog.isShowing()) {
				loginDialog.show();
			}
		} else {
			// Created on the first call and kept for reuse.
			loginDialog = new LoginCustomDialog(this);
			onLoginResultListener lister = createOnLoginResultListener(loginAction);
			loginDialog.setListener(lister);
			loginDialog.show();
		}
	}

	/**
	 * 
	 * 方法描述：会员卡数据绑定UI
	 */
	private void bindData() {
		// 二维码
		twoDimCodeImage.setVisibility(View.VISIBLE);
		// Lays out the screen from cardEntity in stages. A later stage overwrites visibility set
		// by an earlier one, so order matters: defaults, then the receive/buy or owned layout,
		// then lend and borrow state, then the launch mode, then merchant removal and merchant
		// type, and last the menu check. A new visibility rule must go where no later stage undoes
		// it.
		btnLayout.setVisibility(View.VISIBLE);
		backgroundImage.setImageResource(R.drawable.huiyuancard_bg);
		titleLayout.setBackgroundResource(R.drawable.huiyuancard_bg);
		useMerchantId = cardEntity.getShopId();
		if (!TextUtils.isEmpty(cardEntity.getImage())) {
			ImageLoaderHelper.displayImageWithPlaceholder(cardEntity.getImage(), shopImage,
					R.drawable.icon_shop_default2);
		}
		// In mode 2 the lend flag from the intent replaces the entity's, and every lend check
		// below reads the entity.
		if (type == 2) {
			cardEntity.setIsLend(isLend);
		}
		if (!TextUtils.isEmpty(cardEntity.getCardName())) {
			titleText.setText(cardEntity.getCardName());
		}
		if (!TextUtils.isEmpty(cardEntity.getCardId())) {
			String spacedCardId = CardPackRequestUtil.blankString(cardEntity.getCardId(), 4);
			shopIdText.setText("NO. " + spacedCardId);
		}
		// Hidden and then shown again at once, so introduceLayout always ends visible. The menu's
		// visibility is then decided by the friendcard extra.
		introduceLayout.setVisibility(View.GONE);
		chuzhiMenuLayout.setVisibility(View.GONE);

		introduceLayout.setVisibility(View.VISIBLE);

		boolean isFriendCard = getIntent().getBooleanExtra("friendcard", false);
		if (isFriendCard) {
			chuzhiMenuLayout.setVisibility(View.GONE);
		} else {
			chuzhiMenuLayout.setVisibility(View.VISIBLE);
		}

		// 卡的剩余金额
		if (!TextUtils.isEmpty(cardEntity.getResidue())) {
			cardPriceText.setText("¥" + cardEntity.getResidue());
		}

		// A null or empty activity id hides the activity row.
		if (cardEntity.getActivityId() == null || TextUtils.isEmpty(cardEntity.getActivityId())) {
			leshopActivityLayout.setVisibility(View.GONE);
		} else {
			leshopActivityLayout.setVisibility(View.VISIBLE);
			huodongText.setText(cardEntity.getActivityTitle() + "");
		}
		// Mode 1 is the receive/buy layout: ownership details, records and the level are hidden
		// and the price area shows. Receive type 2 shows the buy price and a buy label; any other
		// value is a free receive. The struck-through original price uses the residue and appears
		// only when the residue is neither empty nor "0". A card already received changes the
		// button label.
		if (type == 1) {
			buyButton.setVisibility(View.VISIBLE);
			commentButton.setVisibility(View.GONE);
			cardDetailLayout.setVisibility(View.GONE);
			shopIdText.setVisibility(View.GONE);
			buyLayout.setVisibility(View.VISIBLE);
			rechargeRecordLayout.setVisibility(View.GONE);
			recordLayout.setVisibility(View.GONE);
			chuzhiMenuLayout.setVisibility(View.GONE);
			possessFriendsLayout.setVisibility(View.VISIBLE);
			jiekaLayout.setVisibility(View.GONE);
			levelNameText.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(cardEntity.getSaleCount())) {
				buyNumText.setText("已有" + cardEntity.getSaleCount() + "人持有");
			}
			if (!TextUtils.isEmpty(cardEntity.getReceiveType())) {
				if (cardEntity.getReceiveType().equals("2")) {
					priceText.setText("¥" + cardEntity.getBuyPrice());
					priceHintText.setVisibility(View.VISIBLE);
					cardPriceText.setVisibility(View.VISIBLE);
					buyButton.setText("立即购买");
				} else {
					priceText.setTextSize(12);
					priceText.setText("免费领取");
					buyButton.setText("立即领取");
					priceHintText.setVisibility(View.GONE);
					cardPriceText.setVisibility(View.GONE);
				}
			}

			// 原价
			if (!TextUtils.isEmpty(cardEntity.getResidue()) && !cardEntity.getResidue().equals("0")) {
				normalPriceText.setText("原价 : ¥" + cardEntity.getResidue());
				normalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				normalPriceText.getPaint().setAntiAlias(true);
				normalPriceText.setVisibility(View.VISIBLE);
			} else {
				normalPriceText.setVisibility(View.GONE);
			}
			if (cardEntity.getIsReceive() == 1) {
				buyButton.setText("已持有,进入卡包使用");
			}
		} else {
			// Every other mode shows a card the user holds: the card number, records, the lend row
			// and the level, with a use button. For bought cards (receive type 2) the residue line
			// is shown with its amount coloured.
			cardDetailLayout.setVisibility(View.VISIBLE);
			shopIdText.setVisibility(View.VISIBLE);
			buyLayout.setVisibility(View.GONE);
			recordLayout.setVisibility(View.VISIBLE);
			rechargeRecordLayout.setVisibility(View.VISIBLE);
			possessFriendsLayout.setVisibility(View.GONE);
			buyButton.setVisibility(View.VISIBLE);
			commentButton.setVisibility(View.GONE);
			jiekaLayout.setVisibility(View.VISIBLE);
			levelNameText.setVisibility(View.VISIBLE);
			buyButton.setText("立即使用");
			if (!TextUtils.isEmpty(cardEntity.getReceiveType())) {
				if (cardEntity.getReceiveType().equals("2")) {
					priceText.setText("¥" + cardEntity.getBuyPrice());
					cardPriceText.setVisibility(TextView.VISIBLE);
					if (!TextUtils.isEmpty(cardEntity.getResidue())) {
						residueText.setVisibility(View.VISIBLE);
						residueText.setText("剩余金额 : ¥" + cardEntity.getResidue());
						// This prefix has single spaces, so its length is 8, one less than the
						// label in the 905 branch; either way the colour covers the currency sign
						// and the amount.
						int ss = "剩余金额 : ".length();
						StringUtils.setTextColor(residueText, ss, residueText.getText().toString().length(),
								this.getResources().getColor(R.color.oldtitle_bg));
					} else {
						residueText.setVisibility(View.GONE);
					}
				} else {
					priceText.setTextSize(12);

					if (!TextUtils.isEmpty(cardEntity.getResidue())) {
						if (cardEntity.getResidue().equals("0")) {
							cardPriceText.setVisibility(TextView.VISIBLE);
						} else {
							cardPriceText.setVisibility(TextView.VISIBLE);
						}
					}
					residueText.setVisibility(View.GONE);
				}
			}

			// 卡评价状态
			if (cardEntity.getReviewState() == 0) {
				// Review state 0 keeps the comment button looking active; any other value disables
				// the button and hides it.
				commentButton.setBackgroundResource(R.drawable.red_radius_btn);
			} else {
				commentButton.setText("已评价");
				commentButton.setEnabled(false);
				commentButton.setBackgroundResource(R.drawable.gray_radius_btn);
				commentButton.setVisibility(View.GONE);
			}
			if (getIntent().getBooleanExtra("friendcard", false)) {
				chuzhiMenuLayout.setVisibility(View.GONE);
			} else {
				chuzhiMenuLayout.setVisibility(View.VISIBLE);
			}
			if (!TextUtils.isEmpty(cardEntity.getLevelName())) {
				levelNameText.setText(cardEntity.getLevelName());
			}
		}

		// Borrow state. For a card that was not borrowed in, a combo count enables recharge. A
		// card lent out (isLend 1) shows the lent badge and take-back row and hides refund, the
		// code and the use button. A card borrowed in (isBorrow 1) shows the borrowed badge and
		// hides take-back, refund, lending, recharge and the recharge record.
		if (cardEntity.getIsBorrow() == 0) {
			if (cardEntity.getComboCount() != null) {
				rechargeLayout.setVisibility(View.VISIBLE);
			}
			// 未借出、未借入
			if (cardEntity.getIsLend() == 0) {
				cardStateImage.setVisibility(View.GONE);
				takeBackLayout.setVisibility(View.GONE);
			} else if (cardEntity.getIsLend() == 1) {
				cardStateImage.setImageResource(R.drawable.card_sign_has_by);
				cardStateImage.setVisibility(View.VISIBLE);
				takeBackLayout.setVisibility(View.VISIBLE);
				refundLayout.setVisibility(View.GONE);
				// 二维码
				twoDimCodeImage.setVisibility(View.GONE);
				buyButton.setBackgroundColor(Color.parseColor("#b2b2b2"));
				buyButton.setEnabled(false);
				buyButton.setVisibility(View.GONE);
				commentNumText.setVisibility(View.GONE);
				rechargeLayout.setVisibility(View.VISIBLE);
			}
		} else if (cardEntity.getIsBorrow() == 1) {
			cardStateImage.setImageResource(R.drawable.card_sign_borrow);
			cardStateImage.setVisibility(View.VISIBLE);
			takeBackLayout.setVisibility(View.GONE);
			refundLayout.setVisibility(View.GONE);
			jiekaLayout.setVisibility(View.GONE);
			rechargeLayout.setVisibility(View.GONE);
			rechargeRecordLayout.setVisibility(View.GONE);
		}

		// Missing points hide the whole points row. A missing level name hides the level label,
		// even when an earlier stage showed it.
		if (!TextUtils.isEmpty(cardEntity.getIntegralBalance())) {
			pointText.setText(cardEntity.getIntegralBalance() + "分");
		} else {
			pointLayout.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(cardEntity.getLevelName())) {
			levelNameText.setText(cardEntity.getLevelName());
		} else {
			levelNameText.setVisibility(View.GONE);
		}

		// Both views get the same text. On the first pre-draw updateFoldState compares their
		// measured heights to decide whether the arrow is needed.
		if (!TextUtils.isEmpty(cardEntity.getIntroduce())) {
			introduceShortText.setText(cardEntity.getIntroduce());
			introduceLongText.setText(cardEntity.getIntroduce());
			introduceFrame.getViewTreeObserver().addOnPreDrawListener(new OnPreDrawListener() {

				@Override
				public boolean onPreDraw() {
					if (!introduceMeasured) {
						boolean isShow = updateFoldState(introduceShortText, introduceLongText);
						if (isShow) {
							introduceMoreImage.setVisibility(View.VISIBLE);
						}
						introduceMeasured = true;
					}
					// Returning true lets the frame draw. The listener is never removed, so only
					// the measured flag stops the fold being reset on later frames.
					return true;
				}

			});
		}
		if (!TextUtils.isEmpty(cardEntity.getUseExplain())) {
			useExplainShortText.setText(cardEntity.getUseExplain());
			useExplainLongText.setText(cardEntity.getUseExplain());
			useExplainFrame.getViewTreeObserver().addOnPreDrawListener(new OnPreDrawListener() {

				@Override
				public boolean onPreDraw() {
					if (!useExplainMeasured) {
						boolean isShow = updateFoldState(useExplainShortText, useExplainLongText);
						if (isShow) {
							useExplainMoreImage.setVisibility(View.VISIBLE);
						}
						useExplainMeasured = true;
					}
					return true;
				}
			});
		}

		// The launch mode runs after the card state and can show or hide rows set there again.
		// Mode 0 shows the lend row again unless the card was borrowed in. Mode 1 hides the code.
		// Mode 2 hides the owner rows and shows the borrow/present buttons, greyed and disabled
		// when the card is lent.
		if (type == 0) {
			btnLayout.setVisibility(View.VISIBLE);
			jiekaLayout.setVisibility(View.VISIBLE);
			if (cardEntity.getIsLend() == 1) {
				commentButton.setVisibility(View.GONE);
			}
			if (cardEntity.getIsBorrow() == 1) {
				jiekaLayout.setVisibility(View.GONE);
			}
			btnLayoutBorrow.setVisibility(View.GONE);
		} else if (type == 1) {
			twoDimCodeImage.setVisibility(View.GONE);
			btnLayout.setVisibility(View.VISIBLE);
			btnLayoutBorrow.setVisibility(View.GONE);
		} else if (type == 2) {
			twoDimCodeImage.setVisibility(View.GONE);
			cardDetailLayout.setVisibility(View.GONE);
			btnLayout.setVisibility(View.GONE);
			buyLayout.setVisibility(View.GONE);
			jiekaLayout.setVisibility(View.GONE);
			possessFriendsLayout.setVisibility(View.GONE);
			recordLayout.setVisibility(View.GONE);
			rechargeRecordLayout.setVisibility(View.GONE);
			shopIdText.setVisibility(View.GONE);
			if (cardEntity.getIsLend() == 1) {
				borrowButton.setBackgroundResource(R.drawable.gray_radius_btn);
				presentButton.setBackgroundResource(R.drawable.gray_radius_btn);
				borrowButton.setEnabled(false);
				presentButton.setEnabled(false);
			} else {
				borrowButton.setBackgroundResource(R.drawable.red_radius_btn);
				presentButton.setBackgroundResource(R.drawable.red_radius_btn);
				borrowButton.setEnabled(true);
				presentButton.setEnabled(true);
				// When the card is not lent, only the borrow button remains; the present button is
				// hidden.
				presentButton.setVisibility(View.GONE);
			}
			btnLayoutBorrow.setVisibility(View.VISIBLE);
			jiekaLayout.setVisibility(View.GONE);
		}

		// The scroll view's tag records whether image details exist (1) or not (null). When they
		// exist, a scroll view shorter than the screen is resized to the full screen width and
		// height, and the image list gets its adapter.
		if (cardEntity == null || cardEntity.getImageInfo() == null || cardEntity.getImageInfo().size() == 0) {
			mainScrollView.setTag(null);
			tuwenText.setVisibility(View.GONE);
		} else {
			tuwenText.setVisibility(View.VISIBLE);
			mainScrollView.setTag(1);

			if (ScreenUtil.getHeight(mainScrollView) < ScreenUtil.getScreenHeight(this)) {
				System.out.println("低了低了");
				mainScrollView.setLayoutParams(new RelativeLayout.LayoutParams(ScreenUtil.getScreenWidth(this), ScreenUtil
						.getScreenHeight(this)));
			}

			GraphicDetailAdapter adapter = new GraphicDetailAdapter(this, cardEntity.getImageInfo(), "1");
			graphicListView.setAdapter(adapter);
		}
		possessFriendsNumText.setText(cardEntity.getFriendCardCount() + "");
		// The unreviewed count shows only when it is non-empty, not "0" and the card is not lent.
		if (!TextUtils.isEmpty(cardEntity.getUnReviewCount())) {
			if (cardEntity.getUnReviewCount().equals("0")) {
				commentNumText.setVisibility(View.GONE);
			} else if (cardEntity.getIsLend() == 1) {
				commentNumText.setVisibility(View.GONE);
			} else {
				commentNumText.setVisibility(View.VISIBLE);
				commentNumText.setText(cardEntity.getUnReviewCount() + "条未评论");
			}
		}

		// ** 商铺布局
		if (cardEntity.getStores() != null && cardEntity.getStores().size() > 0) {
			shopLayout.setVisibility(View.VISIBLE);
			shopNameTv.setText(cardEntity.getStores().get(0).getName() + "");
			shopAddText.setText(cardEntity.getStores().get(0).getAddress() + "");
			if (cardEntity.getStores().get(0).getDistance() != null
					&& !TextUtils.isEmpty(cardEntity.getStores().get(0).getDistance())) {
				shopDistanceText.setText(StringUtils.getDistance(cardEntity.getStores().get(0).getDistance()) + "km");
			}
			useShopNumText.setText("查看全部" + cardEntity.getStores().size() + "家门店");
			if (cardEntity.getStores().size() == 1) {
				useShopLayout.setVisibility(View.GONE);
				nearestText.setVisibility(View.GONE);
			} else {
				useShopLayout.setVisibility(View.VISIBLE);
				nearestText.setVisibility(View.VISIBLE);
			}
		} else {
			shopLayout.setVisibility(View.GONE);
		}

		if (cardEntity.getFunctionEnable() == 0) {
			outsourceLayout.setVisibility(View.GONE);
		} else {
			outsourceLayout.setVisibility(View.VISIBLE);
		}
		// 安全保障
		if (!TextUtils.isEmpty(cardEntity.getGuaranteeRate())) {
			if (cardEntity.getGuaranteeRate().equals("100")) {
				guaranteeText.setText("随时退");
			} else {
				guaranteeText.setText("未使用 随时退");
			}
		}
		// 商家类型：2 连锁，3 多店通用
		if (!TextUtils.isEmpty(cardEntity.getMerchantType())) {
			// Types 2 and 3 show a tag and any other non-empty type hides it; an empty type leaves
			// the tag as laid out.
			if (cardEntity.getMerchantType().equals("2")) {
				chainText.setVisibility(View.VISIBLE);
				chainText.setText("连锁");
			} else if (cardEntity.getMerchantType().equals("3")) {
				chainText.setVisibility(View.VISIBLE);
				chainText.setText("多店通用");
			} else {
				chainText.setVisibility(View.GONE);
			}
		}

		// A removed merchant (flag "1") hides recharge and outsource and replaces the button text;
		// in that case handleBuy shows the entity's message instead of paying.
		if (!TextUtils.isEmpty(cardEntity.getMerchantIsDel()) && cardEntity.getMerchantIsDel().equals("1")) {
			rechargeLayout.setVisibility(View.GONE);
			outsourceLayout.setVisibility(View.GONE);
			buyButton.setText("所属商家已下架,会员卡无法继续使用!");
		}
		// Merchant type 3 hides the residue line, even where the owned layout showed it.
		if (!TextUtils.isEmpty(cardEntity.getMerchantType()) && cardEntity.getMerchantType().equals("3")) {
			residueText.setVisibility(View.GONE);
		}
		// Must stay last: the menu is hidden only when all four of its rows are hidden after every
		// earlier stage.
		if (takeBackLayout.getVisibility() == View.GONE && refundLayout.getVisibility() == View.GONE
				&& rechargeLayout.getVisibility() == View.GONE && outsourceLayout.getVisibility() == View.GONE) {
			chuzhiMenuLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * Runs the main button's action. In mode 1 it opens the card pack when the card is already
	 * held, opens the pay screen when the card must be bought, or sends a free receive request. In
	 * other modes it opens the use dialog after the merchant and trade-password checks. It is also
	 * re-entered from the 911 branch, the login listener and onActivityResult.
	 */
	private void handleBuy() {
		// A shopId extra replaces the card's shop for everything below, including the buy entity
		// and the receive request.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("shopId"))) {
			cardEntity.setShopId(getIntent().getStringExtra("shopId"));

		}
		if (type == 1) {
			if (cardEntity.getIsReceive() == 1) {
				// Already held: go back to the main tab showing the card pack; CLEAR_TOP closes
				// the screens above an existing main tab.
				Intent intent = new Intent(this, MainTabActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("tab", "tab_cardpack");
				startActivity(intent);

			} else {
				// 领取方式：2 为购买，其余为免费领取
				if (cardEntity.getReceiveType().equals("2")) {
					// getReceiveType must be non-null here. The buy entity's price is set twice,
					// and the later call, with the buy price, is the one that stays. The residue
					// goes in as both the normal price and the usable amount, and order type 4 and
					// type 5 are passed as extras.
					Intent intent = new Intent(this, CardPack_pay.class);
					CardPackBuyEntity buyEntity = new CardPackBuyEntity();
					buyEntity.setPrice(cardEntity.getPrice());
					buyEntity.setUsercardId(cardEntity.getId());
					buyEntity.setCardName(cardEntity.getCardName());
					int orderType = 4;
					intent.putExtra("orderType", orderType);
					if (cardEntity.getName() != null && !TextUtils.isEmpty(cardEntity.getName())) {
						buyEntity.setTitle(cardEntity.getName());
					} else {
						buyEntity.setTitle(getIntent().getStringExtra("shopName"));
					}
					buyEntity.setCardName(cardEntity.getCardName());
					buyEntity.setNormalPrice(cardEntity.getResidue());
					// 卡购买时的价格
					buyEntity.setPrice(cardEntity.getBuyPrice());
					buyEntity.setCount(1);
					buyEntity.setYouhuiPrice(cardEntity.getBuyPrice());
					buyEntity.setCardUseNum(cardEntity.getResidue());
					if (getIntent().getStringExtra("shopId") != null
							&& !TextUtils.isEmpty(getIntent().getStringExtra("shopId"))) {
						buyEntity.setShopId(getIntent().getStringExtra("shopId"));
					} else {
						buyEntity.setShopId(cardEntity.getShopId());
					}
					buyEntity.setCardId(cardEntity.getVcardId() + "");
					intent.putExtra("type", 5);
					intent.putExtra("data", buyEntity);
					startActivity(intent);
				} else {
					// 没有领取成功过的需要领取，领取成功后不需要再领取
					if (!TextUtils.isEmpty(cardEntity.getVcardId())) {
						// Free receive by vcard id and shop id; the 903 and 904 branches show the
						// outcome.
						showLoadDialog("正在领取中");
						CardPackRequestUtil.receiveMerchantMCard(cardEntity.getVcardId(), cardEntity.getShopId(),
								messageHandler);
					} else {
						Toast.makeText(CardPack_CardDetail.this, "cardId为空", Toast.LENGTH_SHORT).show();
					}
				}
			}
		} else {
			// getMerchantIsDel must be non-null in these modes. The value "1" stops here with the
			// entity's message.
			if (cardEntity.getMerchantIsDel().equals("1")) {
				MyToast.showToast(CardPack_CardDetail.this, cardEntity.getMsg());
			} else {
				// Without a trade password nothing is paid, and the method returns either way. The
				// prompt opens only when checkPhoneBind returns true, and its settings screen
				// reports back to onActivityResult.
				if (UserInfoManager.getUserInfo().passwordBind == 0) {
					if(checkPhoneBind()){
					new FundsPasswordPromptDialog(this, "您未设置交易密码，需要设置交易密码后才可以进行支付操作？", "继续进行支付，请点击确认");
					}
					return;
				}
				// The use dialog and its views are rebuilt on every call and kept in fields, so
				// useCard, isWithinLittleLimit and the confirm click read the dialog built most
				// recently.
				usePopupDialog = new Dialog(this, R.style.CustomDialogStyle);
				usePopupView = LayoutInflater.from(this).inflate(R.layout.card_usedialog, null);
				inputEditText = (EditText) usePopupView.findViewById(R.id.et_input_info);
				usableText = (TextView) usePopupView.findViewById(R.id.tv_usable);
				offlineValueText = (TextView) usePopupView.findViewById(R.id.tv_offlinevalue);
				paySwitch = (UISwitchButton) usePopupView.findViewById(R.id.pay_checked);
				useStoreLayout = (RelativeLayout) usePopupView.findViewById(R.id.rl_usestore);
				// 选择商铺
				storeText = (TextView) usePopupView.findViewById(R.id.tv_store);
				cancelButton = (Button) usePopupView.findViewById(R.id.cancel);
				confirmButton = (Button) usePopupView.findViewById(R.id.confirmation);
				usePopupDialog.setContentView(usePopupView);
				usableText.setText("¥" + cardEntity.getResidue());
				// Merchant type 1 hides the store picker and other non-empty types show it; the
				// confirm click requires a store only for type 2.
				if (!TextUtils.isEmpty(cardEntity.getMerchantType())) {
					if (cardEntity.getMerchantType().equals("1")) {
						useStoreLayout.setVisibility(View.GONE);
					} else {
						useStoreLayout.setVisibility(View.VISIBLE);
					}
				}
				// Keeps the offline value in step with the typed amount.
				inputEditText.addTextChangedListener(new TextWatcher() {
					@Override
					public void afterTextChanged(Editable s) {
						if (!TextUtils.isEmpty(s.toString())) {
							// Keeps the amount below 1,000,000 by deleting the character before
							// the cursor: typing 0 after 100000 removes that 0 again. The setText
							// call runs this watcher again with the shorter text.
							if (Double.parseDouble(inputEditText.getText().toString()) >= 1000000) {
								inputEditText.setText(inputEditText.getText().delete(
										inputEditText.getSelectionStart() - 1, inputEditText.getSelectionEnd()));
								inputEditText.setSelection(s.length());
							}
						}
						// With the switch on, the card pays first and the offline part is the
						// excess: residue 50 with input 80 gives 30, and input 40 gives 0. With
						// the switch off, the whole amount is offline. An empty input with the
						// switch on leaves the previous offline text.
						if (paySwitch.isChecked()) {
							if (!TextUtils.isEmpty(s.toString())) {
								if ((Double.parseDouble(cardEntity.getResidue()) - Double.parseDouble(inputEditText
										.getText().toString())) < 0) {
									offlineValueText.setText("¥"
											+ StringUtils.formatDouble(Double.parseDouble(inputEditText.getText()
													.toString()) - Double.parseDouble(cardEntity.getResidue())));
								} else {
									offlineValueText.setText("¥0.0");
								}
							}
						} else {
							if (TextUtils.isEmpty(s.toString())) {
								offlineValueText.setText("¥0.0");
							} else {
								offlineValueText.setText("¥"
										+ StringUtils.formatDouble(Double.parseDouble(inputEditText.getText()
												.toString())));
							}
						}
					}
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// Limits the amount to two decimals, so "3.456" becomes "3.45". Each
						// setText runs the watcher again, and because the rewritten text passes
						// these checks the repetition ends.
						if (s.toString().contains(".")) {
							if (s.length() - 1 - s.toString().indexOf(".") > 2) {
								s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
								inputEditText.setText(s);
								inputEditText.setSelection(s.length());
							}
						}
						// A lone dot becomes "0." with the cursor after it.
						if (s.toString().trim().substring(0).equals(".")) {
							s = "0" + s;
							inputEditText.setText(s);
							inputEditText.setSelection(2);
						}
						// A leading zero may only be followed by a dot, so "05" becomes "0".
						if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
							if (!s.toString().substring(1, 2).equals(".")) {
								inputEditText.setText(s.subSequence(0, 1));
								inputEditText.setSelection(1);
								return;
							}
						}
					}
				});
				// Recomputes the offline value by the same rules when the switch flips, so the
				// label is right without retyping.
				paySwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							if (!TextUtils.isEmpty(inputEditText.getText())) {
								if ((Double.parseDouble(cardEntity.getResidue()) - Double.parseDouble(inputEditText
										.getText().toString())) < 0) {
									offlineValueText.setText("¥"
											+ StringUtils.formatDouble(Double.parseDouble(inputEditText.getText()
													.toString()) - Double.parseDouble(cardEntity.getResidue())));
								} else {
									offlineValueText.setText("¥0.0");
								}
							}
						} else {
							if (TextUtils.isEmpty(inputEditText.getText())) {
								offlineValueText.setText("¥0.0");
							} else {
								offlineValueText.setText("¥"
										+ StringUtils.formatDouble(Double.parseDouble(inputEditText.getText()
												.toString())));
							}
						}
					}
				});
				// These three views go through onClick by id: cancel, confirmation and
				// rl_usestore.
				useStoreLayout.setOnClickListener(this);
				confirmButton.setOnClickListener(this);
				cancelButton.setOnClickListener(this);
				usePopupDialog.show();
			}
		}
	}

	/**
	 * Opens the consumption screen only while the card is unreviewed; otherwise the tap does
	 * nothing.
	 */
	private void openComment() {
		if (cardEntity.getReviewState() == 0) {
			Intent intent = new Intent(this, CardPack_Consumption.class);
			intent.putExtra("cardMemberId", cardEntity.getId());
			startActivity(intent);
		}
	}

	/**
	 * 加载小额免密数据
	 */
	private void loadLittleLimit() {
		// The success callback only logs. isWithinLittleLimit later reads the limit from the
		// current user info.
		LittleLimitUtil.loadLittleLimitData(new LittleLimitHandler(new LittleLimitLoadListener() {
			@Override
			public void onLoadSuccess() {
				LogUitl.SystemOut("小额免密获取成功");
			}
		}));
	}

	/**
	 * Compares the typed amount with the user's small-amount limit, inclusive: a limit of 200
	 * allows 200 and refuses 200.01. Parsing throws on empty or non-numeric text, so callers check
	 * for empty input first.
	 */
	private boolean isWithinLittleLimit() {
		if (Double.valueOf(inputEditText.getText().toString()) <= UserInfoManager.getUserInfo().littleLimitEntity
				.getLittleLimitValue()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Passes the card's shop id and merchant type when the shop id is known; otherwise only the
	 * use store id is passed.
	 */
	public void openGetTicketSuccess() {
		Intent intent = new Intent(this, CardPack_GetTicketSuccess.class);
		if (cardEntity != null && !TextUtils.isEmpty(cardEntity.getShopId())) {
			// 商家Id
			intent.putExtra("merchantId", cardEntity.getShopId());
			// 商家类型
			intent.putExtra("merchantType", cardEntity.getMerchantType());
		} else {
			intent.putExtra("merchantId", useMerchantId);
		}
		startActivity(intent);
	}

	/**
	 * Announces the receive state under UPDATE_DATE_ACTION. The card id is the entity's vcard id
	 * when an entity exists, else the cardId extra, and is sent as text.
	 */
	public void sendUpdateBroadcast(int type) {
		Intent intent = new Intent();
		intent.setAction("UPDATE_DATE_ACTION");
		intent.putExtra("isReceiver", type);
		if (cardEntity != null) {
			intent.putExtra("cardId", cardEntity.getVcardId() + "");
		} else {
			intent.putExtra("cardId", cardId);
		}
		sendBroadcast(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Result codes are tested before the request code, so a result of 1 or 10 counts as
		// password-set or store-picked whichever request produced it. Code 1 is treated as a
		// successful password setup. Code 10 follows the store picker, which is started with
		// request 1.
		if (resultCode == 1) {
			// 交易密码设置成功
			MyToast.showToast(this, "交易密码设置成功");
		} else if (resultCode == 10) {
			// The picked store replaces useMerchantId for the next use request; the store label
			// changes only when a name came back.
			useMerchantId = intent.getStringExtra("useMerchantId");
			useMerchantName = intent.getStringExtra("useMerchantName");
			if (!TextUtils.isEmpty(useMerchantName)) {
				storeText.setText(useMerchantName);
			}
		} else if (requestCode == 2451) {
			// For request 2451 the buy button becomes clickable again. When the small no-password
			// limit is on and the amount is within it, the user confirms before handleBuy runs;
			// otherwise handleBuy runs at once.
			buyButton.setClickable(true);
			if (UserInfoManager.getUserInfo().littleLimitEntity.isLittleLimitOpen() && isWithinLittleLimit()) {
				final ConfirmationDialog confirmDialog = new ConfirmationDialog(this);
				confirmDialog.setContentText("您的小额免密设置已生效，是否立即付款？");
				confirmDialog.setConfirmationText("是");
				confirmDialog.setCancelText("否");
				confirmDialog.setOnButtonClickListener(new OnButtonClickListener() {
					@Override
					public void onCanelClick() {
						confirmDialog.dismiss();
					}

					@Override
					public void onConfirmationClick() {
						handleBuy();
						confirmDialog.dismiss();
					}
				});
				confirmDialog.show();
			} else {
				handleBuy();
			}
		}
	}

	/** 点击事件处理 */
	@Override
	public void onClick(View v) {
		// One Intent is created up front and filled in by whichever case needs it.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.cancel:
			usePopupDialog.cancel();
			break;
		case R.id.back_button:
			finish();
			break;
		case R.id.btn_comment:
			openComment();
			break;
		case R.id.btn_buy:
			if (LoginUtil.hasLogin()) {
				handleBuy();
			} else {
				showLoginDialog(0);
			}
			break;
		case R.id.confirmation:
			// Checks run in this order: empty amount, then the exact text "0", then a chosen store
			// for type 2 merchants. Only the exact text "0" is rejected by the second check.
			if (TextUtils.isEmpty(inputEditText.getText())) {
				MyToast.showToast(this, "请输入金额");
				return;
			}
			if (inputEditText.getText().toString().equals("0")) {
				MyToast.showToast(this, "请输入大于0的金额");
				return;
			}
			if (TextUtils.isEmpty(storeText.getText()) && "2".equals(cardEntity.getMerchantType())) {
				MyToast.showToast(this, "请选择使用店铺");
				return;
			}
			double inputValue = Double.valueOf(inputEditText.getText().toString());
			// Within an enabled small limit the card is used without a password (null). Otherwise
			// the password dialog collects one and calls useCard. The use dialog closes in both
			// cases.
			if (UserInfoManager.getUserInfo().littleLimitEntity.isLittleLimitOpen() && isWithinLittleLimit()) {
				useCard(null);
			} else {
				new PayPasswordDialog(ctx);
			}
			usePopupDialog.cancel();

			break;
		case R.id.rl_usestore:

			intent.setClass(this, CardPack_OrderShopCitySelect.class);
			intent.putExtra("stores", cardEntity.getStores());
			intent.putExtra("cardType", "5");
			intent.putExtra("merchantType", cardEntity.getMerchantType());
			// Request 1; the picker's result code 10 brings the chosen store back to
			// onActivityResult.
			startActivityForResult(intent, 1);

			break;
		case R.id.tv_levelname:
			intent.setClass(this, CardPack_Level.class);
			intent.putExtra("membercardId", cardEntity.getId());
			intent.putExtra("cardname", cardEntity.getCardName());
			startActivity(intent);
			break;
		case R.id.btn_borrow:
			openBorrowRequest(1);
			break;
		case R.id.iv_twodimensioncode:
			// Disabled until the reply arrives, so repeated taps do not start more requests; the
			// 802 failure branch enables it again.
			twoDimCodeImage.setEnabled(false);
			// 请求会员卡二维码
			showLoadDialog("正在加载二维码...");
			CardPackRequestUtil.GetMerchantCardCodeKey(5, cardEntity.getCardId(), messageHandler);

			break;
		case R.id.lay_point:
			intent.setClass(this, CardPackIntegralDetail.class);
			intent.putExtra("membercardId", cardEntity.getId());
			startActivity(intent);
			break;
		case R.id.ll_guarantee:
			intent.setClass(this, SafeGuardInfoActivity.class);
			intent.putExtra("title", 1);
			startActivity(intent);
			break;
		case R.id.rl_leshophuodong:
			intent.setClass(this, ActivityLeshop.class);
			// 活动id
			intent.putExtra("activityId", cardEntity.getActivityId());
			// 活动标题
			intent.putExtra("title", cardEntity.getActivityTitle());
			startActivity(intent);
			break;
		case R.id.rl_tuika:
			// A lent card cannot be refunded. A residue of zero or less offers plain cancellation
			// (type "0"), and the break leaves the switch. Otherwise, including an empty residue,
			// a refund amount is requested (type "1"). parseDouble throws on non-numeric residue
			// text.
			if (cardEntity.getIsLend() == 0) {
				if (!TextUtils.isEmpty(cardEntity.getResidue())) {
					Double residue = Double.parseDouble(cardEntity.getResidue());

					if (residue != null) {
						if (residue <= 0) {
							showCancelConfirm("退卡后会员卡将被系统删除, 你确定需要退卡吗 ?", "0");
							break;
						}
					}
				}
				showCancelConfirm("退款后会员卡将被系统删除, 你确定需要退款吗 ?", "1");

			} else if (cardEntity.getIsLend() == 1) {
				Toast.makeText(CardPack_CardDetail.this, "卡已借出，暂时无法退卡", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.rl_chongzhi:

			// 跳转充值界面
			if (cardEntity.getId() != null) {
				// Requires a user card id. The recharge screen gets the vcard id as text, the user
				// card id and the shop name.
				intent.setClass(this, Cardpack_Recharge.class);
				intent.putExtra("card_id", cardEntity.getVcardId() + "");
				intent.putExtra("userCard_id", cardEntity.getId());
				intent.putExtra("shopname", cardEntity.getName());
				startActivity(intent);
			}
			break;
		case R.id.rl_waisong:
			LeShopMenuMainActivity.launch(this, cardEntity.getShopId(), cardEntity.getName());
			break;
		case R.id.rl_shouhui:
			// Take-back asks for confirmation naming the card. The request runs only when there is
			// a card id, and the 701 branch updates the screen on success.
			if (cardEntity.getIsLend() == 0) {
				Toast.makeText(CardPack_CardDetail.this, "您的卡还未借出", Toast.LENGTH_SHORT).show();
			} else if (cardEntity.getIsLend() == 1) {
				final ConfirmationDialog dialog = new ConfirmationDialog(CardPack_CardDetail.this);
				dialog.setContentText("确认收回" + cardEntity.getCardName() + " - (" + cardEntity.getCardId()
						+ ") , 收回后对方将无法继续使用");
				dialog.show();
				dialog.setOnButtonClickListener(new OnButtonClickListener() {

					@Override
					public void onConfirmationClick() {
						if (cardEntity.getCardId() != null) {
							if (messageHandler != null) {
								CardPackRequestUtil.cardTakeBack(5, cardEntity.getCardId(), messageHandler);
							}
						}

					}

					@Override
					public void onCanelClick() {
					}
				});
			}
			break;
		case R.id.iv_introduce_more:
			// While the flag is true, a tap shows the long text and the up arrow; the next tap
			// brings back the short text.
			if (introduceExpanded) {
				introduceShortText.setVisibility(View.GONE);
				introduceLongText.setVisibility(View.VISIBLE);
				introduceMoreImage.setImageResource(R.drawable.icon_card_up);
			} else {
				introduceShortText.setVisibility(View.VISIBLE);
				introduceLongText.setVisibility(View.GONE);
				introduceMoreImage.setImageResource(R.drawable.icon_card_down);
			}
			introduceExpanded = !introduceExpanded;
			break;
		case R.id.iv_useExplain_more:
			if (useExplainExpanded) {
				useExplainShortText.setVisibility(View.GONE);
				useExplainLongText.setVisibility(View.VISIBLE);
				useExplainMoreImage.setImageResource(R.drawable.icon_card_up);
			} else {
				useExplainShortText.setVisibility(View.VISIBLE);
				useExplainLongText.setVisibility(View.GONE);
				useExplainMoreImage.setImageResource(R.drawable.icon_card_down);
			}
			useExplainExpanded = !useExplainExpanded;
			break;
		case R.id.rl_possessFriends:
			// The friends list needs a login; loginAction 2 makes the login listener skip the buy
			// flow.
			if (LoginUtil.hasLogin()) {
				intent.setClass(this, CardPack_PossessFriends.class);
				intent.putExtra("card_type", 5);
				intent.putExtra("card_id", cardEntity.getVcardId() + "");
				startActivity(intent);
			} else {
				showLoginDialog(2);
			}
			break;
		case R.id.shopname_tv:
			intent.setClass(this, LeShopDetailActivity.class);
			// This case and the next two read the first store, so they need a non-empty store
			// list; bindData hides the store row when there is none.
			intent.putExtra("merchantId", cardEntity.getStores().get(0).getId());
			startActivity(intent);
			break;
		case R.id.shopadd_tv:
			LeShopMapActivity.open(this, cardEntity.getStores().get(0).getLatitude(), cardEntity.getStores().get(0)
					.getLongitude(), cardEntity.getStores().get(0).getName(), cardEntity.getStores().get(0).getAddress());
			break;
		case R.id.shopphone_img:
			Uri uri = Uri.parse("tel:" + cardEntity.getStores().get(0).getPhone());
			// Opens the dialer with the number filled in rather than placing the call.
			startActivity(new Intent("android.intent.action.DIAL", uri));
			break;
		case R.id.rl_useShop:
			intent.setClass(this, CardPack_UseShop.class);
			intent.putExtra("shop", cardEntity.getStores());
			startActivity(intent);
			break;
		case R.id.rl_record:
			intent.setClass(this, CardPack_Consumption.class);
			intent.putExtra("type", cardType);
			intent.putExtra("islend", cardEntity.getIsLend());
			intent.putExtra("isBorrow", cardEntity.getIsBorrow());
			intent.putExtra("cardMemberId", cardEntity.getId());
			startActivity(intent);
			break;
		case R.id.rl_recharge_record:
			if (!TextUtils.isEmpty(cardEntity.getId())) {
				intent.setClass(this, Cardpack_RechargeRecord.class);
				intent.putExtra("userCard_id", cardEntity.getId());
				intent.putExtra("shopname", cardEntity.getName());
				startActivity(intent);
			} else {
				Toast.makeText(CardPack_CardDetail.this, "用户数据出错", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.rl_jieka:
			// Records a stats event before opening the lend request list.
			StatsManager.setEvent(EventName.CardPackDetail_BorrowList);
			intent.setClass(this, Cardpack_LendRequset.class);
			intent.putExtra("cardId", cardEntity.getId() + "");
			intent.putExtra("cardType", "5");
			startActivity(intent);
			break;
		case R.id.btn_present:
			openBorrowRequest(2);
			break;
		default:
			break;
		}

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initViews must come first, because initData starts requests and posts 901, and the
		// handler branches write into the views found there.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cardpack_card_detail);
		initViews();
		initData();
	}

	@Override
	protected void onDestroy() {
		// The receiver is registered only in mode 0 and may already be gone after a 705 reply; the
		// catch absorbs the exception Android throws for a receiver that is not registered.
		try {
			if (updateReceiver != null) {
				unregisterReceiver(updateReceiver);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/** 
	 * android实体按键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the use dialog when it is showing; both paths still hand the event to the
		// superclass.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (usePopupDialog != null) {
				if (usePopupDialog.isShowing()) {
					usePopupDialog.dismiss();
					usePopupDialog.cancel();
					return super.onKeyDown(keyCode, event);
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onRestart();
		// needReload is static, so a flag set once reloads whichever instance resumes next; it is
		// cleared after the reload.
		if (needReload) {
			initData();
			needReload = false;
		}
	}

	/* 对话框事件监听内部实现 */
	private class PayPasswordDialog extends WeilePayInputPwdDialog {
		/**
		 * Password dialog for paying with the card; the confirm click creates it when the small
		 * no-password limit does not apply.
		 */
		public PayPasswordDialog(Context context) {
			super(context);
		}

		@Override
		public void okMethod(String password) {
			// Accepts passwords of 6 to 16 characters inclusive: "12345" is refused, while
			// "123456" and a 16-character password go to useCard. A refusal closes the dialog
			// through DialogUitl and shows a toast.
			if (password == null) {
				DialogUitl.dismissDialog();
				MyToast.showToast(context, "请输您的交易密码！");
			} else if (password.length() < 6) {
				DialogUitl.dismissDialog();
				MyToast.showToast(context, "输入的交易密码必须大于6位数！");
			} else if (password.length() > 16) {
				DialogUitl.dismissDialog();
				MyToast.showToast(context, "密码不能超过十六位");
			} else {
				useCard(password);
				dismissDialog();
			}
		}

		@Override
		public void cancelMethod() {
			DialogUitl.dismissDialog();
		}
	}

	/* 对话框事件监听内部实现 */
	private class FundsPasswordPromptDialog extends UiAlertViewDialog {
		/**
		 * Prompt shown when no trade password is set. Its action opens the password settings
		 * screen with request 0, and onActivityResult handles the result code that comes back.
		 */
		public FundsPasswordPromptDialog(Context ctx, String viewTitle, String viewAction) {
			super(ctx, viewTitle, viewAction);
		}

		@Override
		public void viewActionInit() {
			startActivityForResult(new Intent(CardPack_CardDetail.this, FundsPasswordSettingActivity.class), 0);
		}

	}


}
