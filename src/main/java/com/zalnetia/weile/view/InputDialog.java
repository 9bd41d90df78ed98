/*
 * Shows a non-cancelable dialog with a title and one text field and reports the outcome to
 * abstract okMethod or cancelMethod. Each button both closes the dialog and calls the matching
 * hook. Before the dialog is dismissed, the soft keyboard is hidden. setInputEditTextType lets
 * callers restrict what the field accepts after construction.
 */
package com.zalnetia.weile.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.utils.system.TelephoneUtil;

public abstract class InputDialog {
	protected Context context;
	public Dialog dialog ;
	private EditText et_input_info;
	
	private String titleString = "";

	public InputDialog(Context context , String titleString){
		super();
		this.context = context;
		this.titleString = titleString;
		initLayout(R.layout.boss_unipay_custom_dialog);
	}
	
	private void initLayout(int parameter){
		dialog = new Dialog(context, R.style.CustomDialogStyle);
		dialog.setContentView(parameter);
		// Back presses and outside taps do nothing, so the dialog closes only through the two
		// buttons or an explicit dismissDialog call.
		dialog.setCancelable(false);
		dialog.show();
		dialog.getWindow().setContentView(parameter);
		this.et_input_info = (EditText) dialog.findViewById(R.id.et_input_info);
		Button cancel = (Button) dialog.findViewById(R.id.cancel);
		Button confirmation = (Button) dialog.findViewById(R.id.confirmation);
		
		TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
		tv_title.setText(titleString);
		
		cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The hook runs while the dialog is still showing, and it is closed afterwards.
				cancelMethod();
				
				dismissDialog() ;
			}
		});
		
		confirmation.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This order is the reverse of cancel: the dialog is closed first, and then the
				// field is read. The EditText still holds its text after dismissal.
				dismissDialog() ;
				
				okMethod(et_input_info.getText().toString());
				System.out.println(et_input_info.getText().toString());
			}
		});
	}

	public abstract void okMethod(String inputText);

	public abstract void cancelMethod();
	
	// 设置输入框的输入类型
	public void setInputEditTextType(int inputType) {
		if( et_input_info != null ){
			et_input_info.setInputType(inputType);
		}
	}
	
	public void dismissDialog() {
		// The keyboard is hidden before dismissal, while the dialog's window still exists.
		TelephoneUtil.hiddenSoftInputForm(dialog , context) ;
		if(dialog != null && dialog.isShowing())
			dialog.dismiss() ;
		
	}
	
	
}
