/*
 * Shows a modal dialog where the user types the code shown in a server-generated image tied to a
 * phone number. The layout is shown and its views are wired in the constructor, but the image is
 * fetched only when loadCodeImage is called, either by the owner or by tapping the change-other
 * text. While the image loads, an embedded loading view is shown, and every end of the load
 * (success, failure or cancel) closes it. The typed code is handed to the subclass's okMethod, and
 * the dialog stays open until dismissDialog is called.
 */
package com.zalnetia.weile.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zalnetia.weile.R;
import com.zalnetia.weile.net.AppConfig;
import com.zalnetia.weile.net.ImageLoaderHelper;

public abstract class InputCodeDialog {
	
	private Context context;
	private Dialog dialog;
	
	private ImageView iv_code_image;
	private EditText editText_input_code;
	private ImageView iv_delete;
	private TextView tv_changeother;
	private Button btn_sure;
	private LoadingDialog load_dialog ;
	private String phone ;
	
	/**
	 * The dialog is already visible when the constructor returns, but its image is still empty
	 * until loadCodeImage runs.
	 */
	public InputCodeDialog(Context context,String phone) {
		super();
		this.context = context;
		this.phone = phone ;
		initLayout(R.layout.boss_validecode_custom_dialog);
	}
	
	/**
	 * The dialog is shown before any views are looked up, and the content view is set again on the
	 * window. All listeners close over the fields assigned here.
	 */
	private void initLayout(int parameter){
		dialog = new Dialog(context, R.style.CustomDialogStyle);
		dialog.setContentView(parameter);
		dialog.show();
		dialog.getWindow().setContentView(parameter);
		
		this.iv_code_image =  (ImageView) dialog.findViewById(R.id.iv_code_image);
		this.editText_input_code =  (EditText) dialog.findViewById(R.id.editText_input_code);
		this.tv_changeother = (TextView) dialog.findViewById(R.id.tv_changeother);
		this.btn_sure = (Button) dialog.findViewById(R.id.btn_sure);
		this.iv_delete = (ImageView) dialog.findViewById(R.id.iv_delete);
		// The loading indicator is a view inside this layout, not a separate window, so it is
		// found like the other views.
		this.load_dialog = (LoadingDialog) dialog.findViewById(R.id.load_dialog) ;
		load_dialog.setLoadText("正在加载中..", R.color.gray);
		load_dialog.setLoadTextSize(14);
		
		this.btn_sure.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The raw text is passed on, which may be empty. The dialog is not dismissed here,
				// so okMethod decides whether to close it.
				okMethod(editText_input_code.getText().toString());
			}
		});
		
		tv_changeother.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线  
		tv_changeother.getPaint().setAntiAlias(true);//抗锯齿 
		this.tv_changeother.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A tap on the change-other text fetches a new image and then clears the old
				// input, so a code typed for the previous image is never submitted against the new
				// one.
				loadCodeImage();
				clearInputCode();
			}
		});
		
		this.iv_delete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismissDialog();
			}
		});
	}
	
	public void clearInputCode() {
		if( editText_input_code != null ){
			editText_input_code.setText("");
		}
	}

	public abstract void okMethod(String code);
	
	public void dismissDialog() {
		if(dialog != null && dialog.isShowing())
			dialog.dismiss() ;
		
	}
	
	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
	
	/**
	 * The current time in milliseconds is appended to the URL, so each call requests a distinct
	 * URI and an image cached for an earlier request is not shown again. The phone is read at call
	 * time, so a setPhone call takes effect on the next load.
	 */
	public void loadCodeImage(){
		if( load_dialog != null ){
			load_dialog.showDialog();
		}
		ImageLoaderHelper.displayImageWithListener(AppConfig.baseUrl + "regcode.jsp?h=" + phone + "&code=" + System.currentTimeMillis(), iv_code_image, new SimpleImageLoadingListener() {

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				// The loading indicator is closed here and when loading fails or is cancelled.
				closeLoadDialog();
				super.onLoadingComplete(imageUri, view, loadedImage);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				closeLoadDialog();
				super.onLoadingFailed(imageUri, view, failReason);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				closeLoadDialog();
				super.onLoadingCancelled(imageUri, view);
			}
			
		});
	}

	/**
	 * This is called from the image-loading callbacks and hides the embedded indicator when
	 * present.
	 */
	private void closeLoadDialog() {
		if( load_dialog != null ){
			load_dialog.closeDialog(true);
		}
	}
	
	/**
	 * This re-shows the same dialog and views after dismissDialog, keeping the current input and
	 * image.
	 */
	public void showDialog() {
		if(dialog != null && !dialog.isShowing())
			dialog.show() ;
	}
	
}
