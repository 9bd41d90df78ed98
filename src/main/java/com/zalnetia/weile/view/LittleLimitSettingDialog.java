/*
 * Shows a non-cancelable dialog for choosing a small-payment limit from five radio levels and
 * entering text, and reports the choice to abstract okMethod or cancelMethod. The shared map turns
 * each radio id into an amount, and that amount fills a tip line whenever the selection changes.
 * The cancel button calls the hook and then closes the dialog. The confirm button only calls
 * okMethod, so the subclass must call dismissDialog itself.
 */
package com.zalnetia.weile.view;

import android.app.Dialog;
import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.utils.system.TelephoneUtil;

public abstract class LittleLimitSettingDialog {
	/**
	 * The map is keyed by radio-button id and holds the amount for that level. It is static and
	 * shared by all instances.
	 */
	public static SparseIntArray littleLimitLevelValue = new SparseIntArray();
	static {
		littleLimitLevelValue.put(R.id.rb_level0, 50);
		littleLimitLevelValue.put(R.id.rb_level1, 100);
		littleLimitLevelValue.put(R.id.rb_level2, 200);
		littleLimitLevelValue.put(R.id.rb_level3, 500);
		littleLimitLevelValue.put(R.id.rb_level4, 1000);
	}
	protected Context context;
	public Dialog dialog;
	private EditText et_input_info;

	private RadioGroup rgLittleLimitSelect;
	private TextView txtLittleLimitWithoutPwdTip;
	
	private int defaultCheckId;

	public LittleLimitSettingDialog(Context context) {
		super();
		this.context = context;
		this.defaultCheckId = R.id.rb_level0;
		initLayout(R.layout.little_limit_setting_dialog);
	}
	
	/**
	 * checkedValue must be one of the mapped amounts. For example, 200 is looked up by value and
	 * mapped back to R.id.rb_level2, which becomes the initial selection.
	 */
	public LittleLimitSettingDialog(Context context, int checkedValue){
		super();
		this.context = context;
		this.defaultCheckId = littleLimitLevelValue.keyAt(
				littleLimitLevelValue.indexOfValue(checkedValue));
		initLayout(R.layout.little_limit_setting_dialog);
	}
	
	private void initLayout(int parameter){
		dialog = new Dialog(context, R.style.CustomDialogStyle);
		dialog.setContentView(parameter);
		dialog.setCancelable(false);
		dialog.show();
		dialog.getWindow().setContentView(parameter);
		this.et_input_info = (EditText) dialog.findViewById(R.id.et_input_info);
		Button cancel = (Button) dialog.findViewById(R.id.cancel);
		Button confirmation = (Button) dialog.findViewById(R.id.confirmation);
		this.rgLittleLimitSelect = (RadioGroup) dialog.findViewById(R.id.rg_little_limit_select);
		this.txtLittleLimitWithoutPwdTip = (TextView) dialog.findViewById(R.id.txt_little_limit_without_pwd_tip);
		
		// The tip is redrawn with the amount of the newly checked level, for example 500 for
		// rb_level3.
		rgLittleLimitSelect.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int littleAmount = littleLimitLevelValue.get(checkedId);
				txtLittleLimitWithoutPwdTip.setText(
						context.getString(R.string.little_limit_without_pwd_tip, littleAmount));
			}
		});
		
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				cancelMethod();

				dismissDialog();
			}
		});

		// The dialog stays open after this click. If no button is checked, the id is -1 and the
		// amount read from the map is 0.
		confirmation.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				//取到的是当前radiogroup所对应的选择项id
				int checkedId = rgLittleLimitSelect.getCheckedRadioButtonId();
				//取当前的限额信息
				int littleAmount = littleLimitLevelValue.get(checkedId);
				okMethod(et_input_info.getText().toString(), littleAmount);
			}
		});
		// The initial check happens after the listener is attached, so the tip text is filled for
		// the default level without any user tap.
		rgLittleLimitSelect.check(defaultCheckId);
	}

	public abstract void okMethod(String inputText, int littleLimit);

	public abstract void cancelMethod();

	// 设置输入框的输入类型
	public void setInputEditTextType(int inputType) {
		if (et_input_info != null) {
			et_input_info.setInputType(inputType);
		}
	}

	/**
	 * The keyboard is hidden first, while the dialog's window still exists. Dismissal happens only
	 * if the dialog is showing.
	 */
	public void dismissDialog() {
		TelephoneUtil.hiddenSoftInputForm(dialog, context);
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();

	}

}
