package com.zalnetia.weile.service;

import com.zalnetia.weile.application.WeiLeApplication;
import com.zalnetia.weile.utils.LoginUtil;
import com.zalnetia.weile.utils.UserInfoManager;

/**
 * Connecting step of IMConnectService: for a logged-in user, asks the server for the IM login
 * (phone number and last known position); ConnectListener handles the reply.
 */
public class ConnectRunnable implements Runnable {

	private final IMConnectService service;

	public ConnectRunnable(IMConnectService service) {
		this.service = service;
	}

	@Override
	public void run() {
		if (service.connecting || !LoginUtil.hasLogin()) {
			return;
		}
		service.connecting = true;
		service.sendRequest(UserInfoManager.getUserInfo().user_phone,
				String.valueOf(WeiLeApplication.latitude),
				String.valueOf(WeiLeApplication.longitude));
	}
}
