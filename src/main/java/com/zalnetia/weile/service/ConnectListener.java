package com.zalnetia.weile.service;

import android.content.Intent;

import com.zalnetia.weile.net.ResponseCallback;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.utils.XmppConnectionManager;

import java.net.URI;

import org.jivesoftware.smack.XMPPConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply to IMConnectService's IM login request: keeps the IM member id and token of the user,
 * marks the service logged in and signs the shared chat connection in with the token's account; a
 * failure lets the next start command try again.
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
		final String account = UserInfoManager.getUserInfo().token;
		new Thread(new Runnable() {
			@Override
			public void run() {
				loginChat(account);
			}
		}, "im-login").start();
	}

	/**
	 * Signs the shared XMPP connection (XmppConnectionManager) in with the chat account of the
	 * token, "xmpp://USER:PASSWORD@HOST:PORT/DOMAIN"; then the packet listener service starts and
	 * the open chat screens take the new connection ("com.zalnetia.weile.NetWorkSwitch").
	 */
	void loginChat(String token) {
		try {
			URI uri = new URI(token);
			String userInfo = uri.getUserInfo();
			if (userInfo == null || userInfo.indexOf(':') < 0 || uri.getPath() == null || uri.getPath().length() < 2) {
				return;
			}
			XmppConnectionManager.setIPAdress(uri.getHost());
			XmppConnectionManager.setProt(uri.getPort());
			XmppConnectionManager.setServerDomainname(uri.getPath().substring(1));
			XMPPConnection connection = XmppConnectionManager.getInstance().getConnection();
			if (!connection.isConnected() || !connection.isAuthenticated()) {
				if (connection.isConnected()) {
					connection.disconnect();
				}
				connection = XmppConnectionManager.getInstance().init();
				connection.connect();
				connection.login(userInfo.substring(0, userInfo.indexOf(':')),
						userInfo.substring(userInfo.indexOf(':') + 1));
			}
			service.connection = connection;
			service.startService(new Intent(service, IMPacketReceiveService.class));
			service.sendBroadcast(new Intent("com.zalnetia.weile.NetWorkSwitch"));
		} catch (Exception e) {
			LogUitl.SystemOut("IM连接失败 : " + e);
		}
	}

	@Override
	public void onFailure(int code, String msg) {
		service.connecting = false;
		service.loggedIn = false;
		LogUitl.SystemOut("IM登录失败 : " + code);
	}
}
