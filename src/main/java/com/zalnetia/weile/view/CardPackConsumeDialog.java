/*
 * Shows a confirmation dialog for card-pack actions, chosen by an integer type code, and leaves
 * the checks and effects to the subclass's okMethod and cancelMethod. The constructor builds and
 * shows the dialog at once, looks up its views, sets the title and input field for the type, and
 * wires both buttons. The three value-card types run a two-step flow tracked by step: at step 0
 * the user enters an amount or count, at step 1 a password, and the boolean from okMethod decides
 * whether to advance or close. At step 1, Cancel steps back and refills the earlier value.
 * Member-card, cancel-order and receive types confirm with one tap.
 */
package com.zalnetia.weile.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.IndividualCenter;
import com.zalnetia.weile.utils.PriceUtil;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.utils.system.TelephoneUtil;

public abstract class CardPackConsumeDialog {

	public abstract void cancelMethod();
	/**
	 * Gets the field text and the current step; true means the input is accepted. For types 904,
	 * 905 and 906 the return value is ignored and the dialog always closes.
	 */
	public abstract boolean okMethod(String pwd ,int step);
	
	public static final int Type_ConsumeTicket = 901;		//代金券
	public static final int Type_ConsumeVCCard_Money = 902;	//增值金额消费
	public static final int Type_ConsumeVCCard_Count = 903;	//增值次数消费
	public static final int Type_ConsumeMCard = 904;		//会员卡消费
	public static final int Type_CanelOrder = 905;			//取消订单
	public static final int Type_Receive    = 906;			//拍码领取
	public static final int Type_ConsumeVCCard_VMoney = 907;	//增值金额消费
	private int type;
	public Dialog dialog;
	protected Context context;
	private EditText et_input_info;
	private Button cancel, confirmation;
	private TextView tv_title;
	private LinearLayout ll_input_main;
	/**
	 * 0 while an amount or count is entered, 1 while the password is entered; it starts at 0 by
	 * default.
	 */
	private int  step;
	private String money; //,设置的的金额
	/**
	 * Set from the parsed step-0 input and used to refill the field when Cancel steps back from
	 * the password.
	 */
	private Double consumePrice = 0.0; //用来存储第一次输入的金额
	private RelativeLayout txt_forward_to_setting_little_limit;
	private String orderId;
	/**
	 * addMoney is shown only for Type_ConsumeVCCard_VMoney, where it prefills the locked amount
	 * field.
	 */
	public CardPackConsumeDialog(Context context,int dialogType,String addMoney) {
		this.context = context;
		this.type = dialogType;
		this.money = addMoney;
		int dialog_style = R.layout.boss_unipay_cardpack_dialog;
		initLayout(dialog_style);
	}
	
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	
	public CardPackConsumeDialog(Context context,int dialogType) {
		this.context = context;
		this.type = dialogType;
		int dialog_style = R.layout.boss_unipay_cardpack_dialog;
		initLayout(dialog_style);
	}
	
	private void initLayout(int dialog_style){
		dialog = new Dialog(context, R.style.CustomDialogStyle);
		dialog.setContentView(dialog_style);
		dialog.setCancelable(false);
		// The views are looked up after show, from the content view set again on the dialog's
		// window.
		dialog.show();
		dialog.getWindow().setContentView(dialog_style);
		et_input_info = (EditText) dialog.findViewById(R.id.et_input_info);
		cancel = (Button) dialog.findViewById(R.id.cancel);
		confirmation = (Button) dialog.findViewById(R.id.confirmation);
		tv_title = (TextView) dialog.findViewById(R.id.tv_title);
		ll_input_main = (LinearLayout) dialog.findViewById(R.id.ll_input_main);
		txt_forward_to_setting_little_limit = (RelativeLayout) dialog.findViewById(R.id.txt_forward_to_setting_little_limit);
		//没有开启，则显示提示信息，并设置点击事在转到“设置”页面
		toggleForwardTipLayoutVisibility(!UserInfoManager.getUserInfo().littleLimitEntity.isLittleLimitOpen());
		txt_forward_to_setting_little_limit.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The context is cast to Activity here, so a dialog built from any other context
				// fails when this row is tapped.
				IndividualCenter.start2((Activity) context);
				dismissDialog();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// cancelMethod runs on every Cancel tap, including the step-back case that keeps
				// the dialog open.
				cancelMethod();
				if(type == Type_ConsumeTicket ){
					dismissDialog();
				}else if(type == Type_ConsumeVCCard_Money || type == Type_ConsumeVCCard_Count || type == Type_ConsumeVCCard_VMoney){
					// At step 1 Cancel acts as a back button: it restores the step-0 labels and
					// input type and returns to step 0.
					if(step == 1){
						confirmation.setText("下一步");
						cancel.setText("取消");
						if(type == Type_ConsumeVCCard_Money || type == Type_ConsumeVCCard_VMoney)
							tv_title.setText("消费金额 ");
						else
							tv_title.setText("消费次数 ");
						et_input_info.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_CAP_WORDS);
						//乐U增值金额卡
						if(type == Type_ConsumeVCCard_VMoney){
							// The preset amount field is locked again, as it was when the dialog
							// first opened.
							et_input_info.setEnabled(false);
						}
						// The refill is formatted by type: a stored 12.5 is shown through round2
						// with two decimals for money types, and 3.0 is shown as 3 for the count
						// type; a stored value of zero leaves the field as it is.
						if(consumePrice != 0.0){
							et_input_info.setText("");
							if(type == Type_ConsumeVCCard_Money || type == Type_ConsumeVCCard_VMoney)
								et_input_info.setText(""+PriceUtil.round2(consumePrice, 2));
							else
								et_input_info.setText(""+consumePrice.intValue());
						}
						step = 0;
					}else{
						dismissDialog();
					}
				}else if(type == Type_ConsumeMCard){
					dismissDialog();
				}else if(type == Type_CanelOrder){
					dismissDialog();
				}else if(type == Type_Receive){
					dismissDialog();
				}else{
					dismissDialog();
				}
			}
		});
		
		// Types 904, 905 and 906 hide the input row because they send no typed input to okMethod.
		if(type == Type_ConsumeTicket){
			confirmation.setText("确认");
			tv_title.setText("请输入交易密码");
			et_input_info.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
			
		}else if(type == Type_ConsumeVCCard_Money){
			confirmation.setText("下一步");
			tv_title.setText("请输入消费金额");
		}
		else if(type == Type_ConsumeVCCard_VMoney){
			confirmation.setText("下一步");
			et_input_info.setText(money+"");
			et_input_info.setEnabled(false);
			tv_title.setText("消费金额");
		}
		else if(type == Type_ConsumeVCCard_Count){
			confirmation.setText("下一步");
			tv_title.setText("请输入消费次数");
		}else if(type == Type_ConsumeMCard){
			confirmation.setText("确认");
			tv_title.setText("消费确认");
			ll_input_main.setVisibility(View.GONE);
			
		}else if(type == Type_CanelOrder){
			confirmation.setText("确认");
			tv_title.setText("取消确认");
			ll_input_main.setVisibility(View.GONE);
		}else if(type == Type_Receive){
			confirmation.setText("确认");
			tv_title.setText("确认领取");
			ll_input_main.setVisibility(View.GONE);
		}
		
		confirmation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(type == Type_ConsumeVCCard_Money || type == Type_ConsumeVCCard_Count || type == Type_ConsumeVCCard_VMoney){
					// The VMoney field is unlocked on the first confirm so the password can be
					// typed into it at step 1.
					if(type == Type_ConsumeVCCard_VMoney)
						et_input_info.setEnabled(true);
					if(step == 0){
						// okMethod checks the text first, and only then is it parsed; if okMethod
						// accepts text that is not a number, the exception is caught, a toast is
						// shown and the flow stays at step 0.
						if (okMethod(et_input_info.getText().toString(),step)) {
							try {
								et_input_info.getText().toString();
								consumePrice = Double.parseDouble(et_input_info.getText().toString());
								et_input_info.setText("");
								confirmation.setText("确认");
								cancel.setText("上一步");
								tv_title.setText("请输入交易密码");
								et_input_info.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
								step = 1;
							} catch (NumberFormatException e) {
								e.printStackTrace();
								if(type == Type_ConsumeVCCard_Count){
									Toast.makeText(context, "请输入正确的消费次数", Toast.LENGTH_SHORT).show();
								}else
									Toast.makeText(context, "请输入正确的消费金额", Toast.LENGTH_SHORT).show();
							}
						}else{
							if(type == Type_ConsumeVCCard_Count){
								Toast.makeText(context, "请输入正确的消费次数", Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(context, "请输入正确的消费金额", Toast.LENGTH_SHORT).show();
							}
						}
					}else{
						// At step 1 the password goes to okMethod with step 1; on rejection the
						// dialog stays open for another try.
						if(okMethod(et_input_info.getText().toString(),step)){
							step = 0;
							dismissDialog();
						}
					}
				}else if(type == Type_ConsumeMCard){
					okMethod(null, 0);
					dismissDialog();
				}else if(type == Type_CanelOrder){
					// The order id, when set, is passed in the password argument; otherwise null
					// is passed.
					if(!TextUtils.isEmpty(orderId)){
						okMethod(orderId, 0);
					}else{
						okMethod(null, 0);
					}
					dismissDialog();
				}else if(type == Type_Receive){
					okMethod(null, 0);
					dismissDialog();
				}else if(type == Type_ConsumeTicket){
					// step is never changed for the ticket type, so okMethod always gets 0 here.
					if(okMethod(et_input_info.getText().toString(),step)){
						step = 0;
						dismissDialog();
					}
				}
			}
		});
	}
	
	public void dismissDialog(){
		// The soft keyboard is hidden before the dialog closes; dialog is assigned in initLayout,
		// so the null check only matters if that field is cleared from outside.
		TelephoneUtil.hiddenSoftInputForm(dialog, context);
		if(dialog != null){
			if(dialog.isShowing()){
				dialog.dismiss();
			}
		}
	}
	/**
	 * Overrides the input type chosen at setup, but the value-card step changes call setInputType
	 * again and replace it.
	 */
	public void setInputEditTextType(int type){
		if(et_input_info != null){
			et_input_info.setInputType(type);
		}
	}
	/**
	 * Shows the hint row when true and removes it from the layout when false.
	 */
	public void toggleForwardTipLayoutVisibility(boolean isVisiable){
		txt_forward_to_setting_little_limit.setVisibility(isVisiable?View.VISIBLE:View.GONE);
	}
}
