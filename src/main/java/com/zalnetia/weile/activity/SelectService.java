/*
 * Chooses the web server URL, its folder and the IM server address before the app starts, and
 * remembers them in SharePrefs. If any of the three saved values is non-empty, initViews applies
 * the saved web URL and folder to ServiceUrl and goes straight to LogoActivity without showing the
 * screen. Otherwise built-in defaults are set, and each value can be picked from a resource array
 * through a dialog or, when its checkbox is ticked, typed into a text field. The next button saves
 * all three, applies the web values to ServiceUrl and opens LogoActivity.
 */
package com.zalnetia.weile.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.utils.system.SharePrefs;

public class SelectService extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private Button webServiceButton;
	private Button imServiceButton;
	private Button webServiceFileButton;
	private Button nextButton;

	/**
	 * Current choices for each setting; they start from the defaults set in initViews and are
	 * replaced by the choice dialogs.
	 */
	private String webServiceUrl;
	private String imServiceUrl;
	private String webServiceFileUrl;
	/**
	 * Option lists loaded from string array resources and shown in the choice dialogs.
	 */
	private String[] webServiceUrls;
	private String[] imServiceUrls;
	private String[] fileUrls;
	private CheckBox webServiceCheckBox;
	private CheckBox imServiceCheckBox;
	private CheckBox fileCheckBox;
	private EditText webServiceEditText;
	private EditText imServiceEditText;
	private EditText fileEditText;

	private void initViews() {
		webServiceUrls = getResources().getStringArray(R.array.Service_url);
		imServiceUrls = getResources().getStringArray(R.array.IM_url);
		fileUrls = getResources().getStringArray(R.array.file);

		webServiceButton = (Button) findViewById(R.id.btn_web_service);
		imServiceButton = (Button) findViewById(R.id.btn_im_service);
		nextButton = (Button) findViewById(R.id.btn_next);
		webServiceFileButton = (Button) findViewById(R.id.btn_web_service_file);

		webServiceCheckBox = (CheckBox) findViewById(R.id.checkBox1);
		imServiceCheckBox = (CheckBox) findViewById(R.id.checkBox2);
		fileCheckBox = (CheckBox) findViewById(R.id.checkBox3);
		webServiceEditText = (EditText) findViewById(R.id.editText1);
		imServiceEditText = (EditText) findViewById(R.id.editText2);
		fileEditText = (EditText) findViewById(R.id.editText3);

		// The tags link each checkbox to its case in onCheckedChanged.
		webServiceCheckBox.setTag(1);
		imServiceCheckBox.setTag(2);
		fileCheckBox.setTag(3);

		webServiceCheckBox.setOnCheckedChangeListener(this);
		imServiceCheckBox.setOnCheckedChangeListener(this);
		fileCheckBox.setOnCheckedChangeListener(this);

		String WebServiceURL = SharePrefs.get(this, "WebServiceURL", "");
		String ImServiceURL = SharePrefs.get(this, "ImServiceURL", "");
		String WebServiceURLFile = SharePrefs.get(this, "WebServiceURLFile", "");
		// Treated as a first run only when all three saved values are empty. Click listeners are
		// attached only on this path, because the other path finishes the screen.
		if (TextUtils.isEmpty(WebServiceURL) && TextUtils.isEmpty(ImServiceURL) && TextUtils.isEmpty(WebServiceURLFile)) {
			webServiceUrl = "http://127.0.0.1:8080";
			webServiceFileUrl = "WeiLe";
			// im服务器地址
			imServiceUrl = "127.0.0.1";
			webServiceButton.setOnClickListener(this);
			imServiceButton.setOnClickListener(this);
			nextButton.setOnClickListener(this);
			webServiceFileButton.setOnClickListener(this);
		} else {
			ServiceUrl.setServerUrl(WebServiceURL, WebServiceURLFile);
			Intent intent = new Intent(this, LogoActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_service);
		initViews();
	}

	@Override
	public void onClick(View v) {

		// A new dialog is built on each click, and its list always preselects index 0, not the
		// current choice.
		AlertDialog.Builder choiceDialog = new AlertDialog.Builder(this);
		switch (v.getId()) {
		case R.id.btn_web_service:
			choiceDialog.setSingleChoiceItems(webServiceUrls, 0, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					webServiceButton.setText(webServiceUrls[which]);
					webServiceUrl = webServiceUrls[which];
					// Web and folder choices are applied to ServiceUrl at once, together with the
					// other current value; the IM choice only updates its field.
					ServiceUrl.setServerUrl(webServiceUrl, webServiceFileUrl);
					dialog.dismiss();
				}
			});
			choiceDialog.show();
			break;
		case R.id.btn_web_service_file:
			choiceDialog.setSingleChoiceItems(fileUrls, 0, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					webServiceFileButton.setText(fileUrls[which]);
					webServiceFileUrl = fileUrls[which];
					ServiceUrl.setServerUrl(webServiceUrl, webServiceFileUrl);
					dialog.dismiss();
				}
			});
			choiceDialog.show();
			break;
		case R.id.btn_im_service:
			choiceDialog.setSingleChoiceItems(imServiceUrls, 0, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					imServiceButton.setText(imServiceUrls[which]);
					imServiceUrl = imServiceUrls[which];
					dialog.dismiss();
				}
			});
			choiceDialog.show();
			break;
		case R.id.btn_next:
			// Each setting is saved in turn. A ticked box takes the trimmed typed text and stops
			// with a toast if that text is blank; an unticked box saves the current chosen or
			// default value. Settings written before such a return stay saved, and initViews skips
			// this screen on the next start whenever any saved value is non-empty.
			if (webServiceCheckBox.isChecked()) {
				// This local shadows the field of the same name, so the field keeps the dialog
				// choice.
				String webServiceUrl = webServiceEditText.getText().toString().trim();
				if (TextUtils.isEmpty(webServiceUrl)) {
					Toast.makeText(this, "服务器地址不可为空", Toast.LENGTH_LONG).show();
					return;
				} else {
					SharePrefs.set(SelectService.this, "WebServiceURL", webServiceUrl);
				}
			} else {
				SharePrefs.set(SelectService.this, "WebServiceURL", webServiceUrl);
			}
			if (imServiceCheckBox.isChecked()) {
				String imServiceUrl = imServiceEditText.getText().toString().trim();
				if (TextUtils.isEmpty(imServiceUrl)) {
					Toast.makeText(this, "IM服务器地址不可为空", Toast.LENGTH_LONG).show();
					return;
				} else {
					SharePrefs.set(SelectService.this, "ImServiceURL", imServiceEditText.getText().toString().trim());
				}
			} else {
				SharePrefs.set(SelectService.this, "ImServiceURL", imServiceUrl);
			}
			if (fileCheckBox.isChecked()) {
				String webServiceFileUrl = fileEditText.getText().toString().trim();
				if (TextUtils.isEmpty(webServiceFileUrl)) {
					Toast.makeText(this, "web服务器文件夹地址不可为空", Toast.LENGTH_LONG).show();
					return;
				} else {
					SharePrefs.set(SelectService.this, "WebServiceURLFile", fileEditText.getText().toString().trim());
				}
			} else {
				SharePrefs.set(SelectService.this, "WebServiceURLFile", webServiceFileUrl);
			}
			// The web URL and folder are read back from the preferences, so ServiceUrl gets
			// exactly what was saved; the IM address is not passed to ServiceUrl.
			String url = SharePrefs.get(this, "WebServiceURL", "");
			SharePrefs.get(this, "ImServiceURL", "");
			String urlFile = SharePrefs.get(this, "WebServiceURLFile", "");
			ServiceUrl.setServerUrl(url, urlFile);
			Intent intent = new Intent(SelectService.this, LogoActivity.class);
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The tag set in initViews selects the matching pair. Ticking hides the choice button and
		// shows the text field, and unticking reverses this.
		int tag = (Integer) buttonView.getTag();
		switch (tag) {
		case 1:
			if (isChecked) {
				webServiceButton.setVisibility(View.GONE);
				webServiceEditText.setVisibility(View.VISIBLE);
			} else {
				webServiceButton.setVisibility(View.VISIBLE);
				webServiceEditText.setVisibility(View.GONE);
			}
			break;
		case 2:
			if (isChecked) {
				imServiceButton.setVisibility(View.GONE);
				imServiceEditText.setVisibility(View.VISIBLE);
			} else {
				imServiceButton.setVisibility(View.VISIBLE);
				imServiceEditText.setVisibility(View.GONE);
			}
			break;
		case 3:
			if (isChecked) {
				webServiceFileButton.setVisibility(View.GONE);
				fileEditText.setVisibility(View.VISIBLE);
			} else {
				webServiceFileButton.setVisibility(View.VISIBLE);
				fileEditText.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}
}
