/*
 * Collects feedback text, appends device and location details, and posts it to the feedback URL.
 * onClick disables submit, then either signals empty input or sends the request. The empty check
 * and the HTTP callbacks both report to feedbackHandler by message code. The handler re-enables
 * the button, hides the keyboard and shows the matching toast; on success it also clears the field
 * and closes the screen.
 */
package com.zalnetia.weile.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.location.LocationHelper;
import com.zalnetia.weile.activity.location.LocationInfo;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpCallbacks;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.system.DeviceConfig;
import com.zalnetia.weile.utils.system.SharePrefs;
import com.zalnetia.weile.utils.system.TelephoneUtil;

import org.json.JSONException;

public class UserFeedBack extends BaseActivity implements View.OnClickListener {
	private EditText feedbackContent;
	private Button submitButton;
	// 标题栏
	private ImageButton backButton;
	Handler feedbackHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_feed_back);

		feedbackContent = (EditText) this.findViewById(R.id.feedback_content);
		submitButton = (Button) this.findViewById(R.id.feedback_submit);
		
		backButton = (ImageButton) this.findViewById(R.id.feedback_back);
		submitButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		// Created in onCreate, so it is bound to the main thread's looper, and its toasts and view
		// changes run there whichever thread sends the codes. The codes are 0 success, 1 empty
		// input, 2 text too long and 3 failure.
		feedbackHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int what = msg.what;
				submitButton.setClickable(true);
				TelephoneUtil.hiddenSoftInputForm(ctx);
				switch (what) {
				case 0:
					if (feedbackContent != null) {
						feedbackContent.setText("");
					}
					Toast.makeText(UserFeedBack.this, "反馈意见成功", Toast.LENGTH_SHORT)
							.show();
					finish();
					break;
				case 1:
					Toast.makeText(UserFeedBack.this, "亲,请输入您的意见",
							Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Toast.makeText(UserFeedBack.this, "亲,您输入的内容太多",
							Toast.LENGTH_SHORT).show();
					break;
				case 3:
					Toast.makeText(UserFeedBack.this, "意见反馈失败，请稍候再试",
							Toast.LENGTH_SHORT).show();
					break;

				default:
					break;
				}
				// Each code first re-enables submit and hides the soft keyboard before its toast.
				super.handleMessage(msg);
			}
		};

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedback_submit:
			// Submit stays disabled until the handler processes a code, which blocks repeated taps
			// meanwhile.
			submitButton.setClickable(false);
			String str = feedbackContent.getText().toString();
			// Only an exactly empty string counts as empty, so whitespace-only text is still sent.
			if (str.equals("")) {
				feedbackHandler.sendEmptyMessage(1);
			} else {
				// LocationHelper must return non-null location info, since its fields are read
				// directly for the bracketed suffix.
				String adcode = LocationHelper.getInstance().getLocationInfo()
						.getAdCode();
				LocationInfo info = LocationHelper.getInstance()
						.getLocationInfo();
				// The suffix holds the phone model, OS and app versions, IMEI, MAC, the stored
				// "Phoneuuid", adcode, region id, location, city, district, street and
				// coordinates.
				submitFeedback(str
						+ "[手机品牌:"
						+ TelephoneUtil.getMachineName()
						+ "手机版本系统版本号:"
						+ TelephoneUtil.getFirmWareVersion()
						+ "微乐版本号:"
						+ TelephoneUtil.getVersionName(ctx)
						+ "广告标识imei:"
						+ TelephoneUtil.getIMEI(ctx)
						+ "设备唯一标识MAC:"
						+ DeviceConfig.getMacAddress2(ctx)
						+ "phoneuuid:"
						+ SharePrefs.get(ctx, "Phoneuuid","")
						+ "adCode:"
						+ adcode
						+ "RegionID:"
						+ LocationHelper.getInstance().getLocationInfo()
								.getRegionId()
						+ "location:"
						+ info.getLocation()
						+ "."
						+ "城市信息:"
						+ info.getCity()
						+ "."
						+ "区县信息:"
						+ info.getDistrict()
						+ "."
						+ "镇,街道:"
						+ info.getStreet()
						+ "lat:"
						+ info.getLatitude()
						+ "lon:" + info.getLongitude() + "]");
			}
			break;
		// There is no break here, so control falls into default, which does nothing.
		case R.id.feedback_back:
			finish();
		default:
			break;
		}
	}

	private void submitFeedback(String content) {
		try {
			// onSuccess maps to code 0 and onFailure to code 3. A JSONException while building the
			// request is only printed, and no code is sent.
			HttpClient.send(ServiceUrl.getFeedBackUrl(),
					ApiRequestBuilder.buildContentRequest(content),
					new HttpCallbacks.ResponseCallback() {
						@Override
						public void onSuccess(String responseString) {
							feedbackHandler.sendEmptyMessage(0);
						}

						@Override
						public void onFailure(int statusCode, String content) {
							feedbackHandler.sendEmptyMessage(3);
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
