/*
 * Starts QQ or WeChat authorization through ShareSDK and reports the outcome to a LoginListener.
 * Both login methods follow the same order: initialise the SDK with the application context, fetch
 * the platform, set SSOSetting(false), attach a PlatformActionListener and only then call
 * authorize. This order puts the listener in place before any result arrives. On completion, the
 * user id and token are read from the platform's stored data and passed, with the refresh token,
 * to onLoginSuccess. Missing data, errors and cancellation map to onLoginError or onLoginCancel.
 * The listener is called directly inside the SDK callbacks, with no thread switch.
 */
package com.zalnetia.weile.utils;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

import java.util.HashMap;

public class ThirdLoginTools {
    /**
     * Type codes are kept as strings: "2" for QQ and "1" for WeChat.
     */
    public static final String LOGIN_TYPE_QQ= "2";
    public static final String LOGIN_TYPE_WEIXIN = "1";
    /**
     * Each SDK callback below invokes at most one of these methods.
     */
    public interface LoginListener{
        public void onLoginSuccess(String openId, String token,String refreshToken);
        public void onLoginError(String msg);
        public void onLoginCancel();
        public void setType(String type);
    }
    public static void  loginQQ(final Context context, final LoginListener listener){
        ShareSDK.initSDK(context.getApplicationContext());
        Platform qq= ShareSDK.getPlatform(QQ.NAME);
        qq.SSOSetting(false);  //设置false表示使用SSO授权方式
        qq.setPlatformActionListener(new PlatformActionListener() {  //回调信息，可以在这里获取基本的授权返回的信息，但是注意如果做提示和UI操作要传到主线程handler里去执行
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                // Results are dropped when context is null; onCancel below has no such check.
                if (context!=null) {
                	if(platform != null && platform.getDb() != null){
                		String openId = platform.getDb().getUserId(); //获取授权用户的openId
                		String token = platform.getDb().getToken(); //获取授权用户的token
                		// Success needs both the user id and the token. The refresh token is read
                		// by key and is not checked before being passed on.
                		if (openId != null && token != null) {
                			System.out.println("------User Name ---------"+platform.getDb().getUserName());
                			System.out.println("------User ID ---------"+platform.getDb().getUserId());
                			String refresh_token =platform.getDb().get("refresh_token");
                			if(listener != null){
                				listener.onLoginSuccess(openId,token,refresh_token);
                			}
                		}else{
                			if(listener != null){
                				listener.onLoginError("第三方登陆获取的数据不完整");
                			}
                		}
                	}else{
                		if(listener != null){
                			listener.onLoginError("第三方登陆获取的数据不完整");
                		}
                	}
                }
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                if (context!=null) {
                    if (listener != null) {
                        // The throwable's own message is forwarded as the error text.
                        listener.onLoginError(throwable.getMessage());
                    }
                }
            }

            @Override
            public void onCancel(Platform platform, int i) {
                if (listener!=null){
                    listener.onLoginCancel();
                }
            }
        });
        // authorize starts the flow; results come back later through the listener set above.
        qq.authorize(); //单独授权
    }

    public static void loginWeixin(final Context context, final LoginListener listener){
        ShareSDK.initSDK(context.getApplicationContext());
        Platform weixin= ShareSDK.getPlatform(Wechat.NAME);
        weixin.SSOSetting(false);
        weixin.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                if (context!=null) {
                	if(platform != null && platform.getDb() != null){
                		String openId = platform.getDb().getUserId(); //获取授权用户的openId
                		String token = platform.getDb().getToken(); //获取授权用户的token
                		if (openId != null && token != null) {
                			System.out.println("------User Name ---------"+platform.getDb().getUserName());
                			System.out.println("------User ID ---------"+platform.getDb().getUserId());
                			String refresh_token =platform.getDb().get("refresh_token");
                			if(listener != null){
                				listener.onLoginSuccess(openId,token,refresh_token);
                			}
                		}else{
                			if(listener != null){
                				listener.onLoginError("第三方登陆获取的数据不完整");
                			}
                		}
                	}else{
                		if(listener != null){
                			listener.onLoginError("第三方登陆获取的数据不完整");
                		}
                	}
                }
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                if (context!=null) {
                    // A missing WeChat client gets a fixed prompt to install it; any other error
                    // forwards the throwable's message.
                    if (throwable!=null && throwable instanceof WechatClientNotExistException){
                        if (listener!=null){
                            listener.onLoginError("未检测到微信，请先安装微信客户端！");
                        }
                    }else {
                        if (listener != null) {
                            listener.onLoginError(throwable.getMessage());
                        }
                    }
                }
            }

            @Override
            public void onCancel(Platform platform, int i) {
                if (listener!=null){
                    listener.onLoginCancel();
                }
            }
        });
        // As with QQ, authorize is called last, after the listener is attached.
        weixin.authorize();
    }

}
