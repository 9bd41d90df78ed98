package com.zalnetia.weile.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpCallbacks;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ServiceUrl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小额免密：向服务端查询当前用户的免密开关与额度（act=queryMemberAmountFree），
 * 写入 UserInfoManager.getUserInfo().littleLimitEntity 后回调。
 * 应答 data 中 status 为 "1" 表示打开，amount 为额度（元）。
 */
public class LittleLimitUtil {

	public static final int MSG_LOAD_SUCCESS = 1;
	public static final int MSG_LOAD_FAIL = 2;

	public interface LittleLimitLoadListener {
		void onLoadSuccess();
	}

	/** 在主线程通知加载结果；只有成功时回调监听器 */
	public static class LittleLimitHandler extends Handler {
		private final LittleLimitLoadListener listener;

		public LittleLimitHandler(LittleLimitLoadListener listener) {
			super(Looper.getMainLooper());
			this.listener = listener;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_LOAD_SUCCESS && listener != null) {
				listener.onLoadSuccess();
			}
		}
	}

	public static void loadLittleLimitData(final LittleLimitHandler handler) {
		try {
			HttpClient.request(ServiceUrl.getQueryMemberAmountFreeUrl(), ApiRequestBuilder.buildNullDataRequest(),
					new HttpCallbacks.ResponseCallback() {
						@Override
						public void onSuccess(String response) throws JSONException {
							String content = JSONReadUtils.JsonEnncryptToString(new JSONObject(response));
							if (content == null) {
								handler.sendEmptyMessage(MSG_LOAD_FAIL);
								return;
							}
							JSONObject data = new JSONObject(content);
							UserInformation.LittleLimitEntity entity = UserInfoManager.getUserInfo().littleLimitEntity;
							entity.setLittleLimitOpen("1".equals(data.optString("status")));
							entity.setLimitValue(data.optString("amount", "0"));
							handler.sendEmptyMessage(MSG_LOAD_SUCCESS);
						}

						@Override
						public void onFailure(int code, String response) {
							LogUitl.SystemOut("小额免密获取失败 " + code);
							handler.sendEmptyMessage(MSG_LOAD_FAIL);
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(MSG_LOAD_FAIL);
		}
	}
}
