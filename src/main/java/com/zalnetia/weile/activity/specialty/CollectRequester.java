/*
 * Sends collection requests through HttpClient2 and reports each outcome to the caller's Handler
 * as one Message. arg1 carries the type passed in; what is 0 on success, or the server or
 * transport result code otherwise. One shared instance is created on first use by getInstance.
 */
package com.zalnetia.weile.activity.specialty;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.zalnetia.weile.entity.YDHData;
import com.zalnetia.weile.entity.specialty.CollectGoodsListEntity;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpCallbacks2;
import com.zalnetia.weile.net.HttpClient2;
import com.zalnetia.weile.net.ServiceUrl;

public class CollectRequester {
	private static CollectRequester instance = null;

	public static CollectRequester getInstance() {
		if (instance == null) {
			instance = new CollectRequester();
		}
		return instance;
	}
	/*
	 * 	批量取消收藏
	 */
	public final void loadCollectList(final int type,final String userId,final Handler handler) {
		// One Message is taken per call and sent once, from whichever callback runs. arg1 lets a
		// handler serving several types tell the replies apart.
		final Message message =handler.obtainMessage();
		message.arg1 = type;
		try {
			HttpClient2.request(ServiceUrl.getBatchCancelMyCollectionUrl(),
					ApiRequestBuilder.buildIdTypeRequest(type, userId),
					new HttpCallbacks2.ResponseCallback() {
						@Override
						public void onSuccess(Object obj) {
							YDHData dt = (YDHData) obj;
							if (dt.getResultCode() == 0) { 
								message.what = 0;
								// On success obj is the userId passed in, not server data, so the
								// handler gets back the id it asked about.
								message.obj = userId;
							} else {
								message.what = dt.getResultCode();
								message.obj = dt.getMsg();
							}
							// sendMessageAtTime takes an absolute uptime in milliseconds, so 20 is
							// already past and the message is due as soon as the looper reaches
							// it.
							handler.sendMessageAtTime(message, 20);
						}

						@Override
						public void onFailure(int resultCode, Object obj) {
							message.what = resultCode;
							message.obj = obj;
							handler.sendMessageAtTime(message, 20);
						}
					});
		} catch (Exception e) {
			// If building or sending the request throws, the error is only printed and the handler
			// receives no message.
			e.printStackTrace();
		}
	}

	/*
	 *         已收藏
	 */
	public final void loadCollectGoods(final String productIds, final String memberId, final int type,final Handler handler) throws Exception {
		final Message message =handler.obtainMessage();
		message.arg1 = type;
		HttpClient2.request(productIds, memberId, new HttpCallbacks2.ResponseCallback() {
					@Override
					public void onFailure(int resultCode, Object obj) {
						message.what = resultCode;
						message.obj = obj;
						handler.sendMessageAtTime(message, 20);
					}

					@Override
					public void onSuccess(Object obj) {
						YDHData dt = (YDHData) obj;
						if (dt.getResultCode() == 0) {
							CollectGoodsListEntity data = JSON.parseObject(dt.getData(), CollectGoodsListEntity.class);
							message.obj = data;
							message.what = 0;
						} else {
							// On a non-zero code obj stays unset, whereas loadCollectList passes
							// the server message.
							message.what = dt.getResultCode();
						}
						handler.sendMessageAtTime(message, 20);
					}
				});
	}
}
