package com.zalnetia.weile.service;

import com.zalnetia.weile.net.ResponseCallback;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.UserInfoManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply to IMConnectService's IM login request: keeps the IM member id and token of the user and
 * marks the service logged in; a failure lets the next start command try again.
 */
public class ConnectListener extends ResponseCallback {

	private final IMConnectService service;

	public ConnectListener(IMConnectService service) {
		this.service = service;
	}

	@Override
	public void onSuccess(String response) throws JSONException {
		service.connecting = false;
		String data = JSONReadUtils.JsonEnncryptToString(new JSONObject(response));
		if (data == null) {
			service.loggedIn = false;
			return;
		}
		JSONObject imLogin = new JSONObject(data);
		UserInfoManager.getUserInfo().memberId = imLogin.getString("memberId");
		UserInfoManager.getUserInfo().token = imLogin.getString("token");
		service.loggedIn = true;
		LogUitl.SystemOut("IM登录成功");
	}

	@Override
	public void onFailure(int code, String msg) {
		service.connecting = false;
		service.loggedIn = false;
		LogUitl.SystemOut("IM登录失败 : " + code);
	}
}
