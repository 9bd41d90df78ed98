/*
 * Sends the shop menu and order requests and reports each outcome to the caller's Handler as a
 * Message. Every method builds a URL from ServiceUrl and a body from ApiRequestBuilder, hands both
 * to HttpClient (or HttpClient2 for payment), and returns at once. The callbacks later post a
 * method-specific what code, with a message text, entity or list in obj. Replies whose data is a
 * string go through JSONReadUtils.JsonEnncryptToString before parsing, and MyGsonUitl maps the
 * decrypted items onto entities. The what values overlap between methods, so each Handler must
 * know which call it made.
 */
package com.zalnetia.weile.utils;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.zalnetia.weile.entity.LeShopItemEntity;
import com.zalnetia.weile.entity.LeShopMenuGoodsEntity;
import com.zalnetia.weile.entity.LeShopMenuOrderEntity;
import com.zalnetia.weile.entity.LeShopMenuTimeEntity;
import com.zalnetia.weile.entity.LeShopPendingPaymentEntity;
import com.zalnetia.weile.entity.PayStoreCardEntity;
import com.zalnetia.weile.entity.YDHData;
import com.zalnetia.weile.net.HttpCallbacks;
import com.zalnetia.weile.net.HttpCallbacks2;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.HttpClient2;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.ServiceUrl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeShopMenuUrlUtils {
	public static ProgressDialog mProDialog;

	/**
	 * Posts what=1 with the new orderId in obj. Posts what=0 when decryption yields null, when the
	 * decrypted text cannot be parsed, or when the request fails; a failure also carries errorNo
	 * in arg1 and the server text in obj. If building the request throws JSONException, nothing is
	 * posted.
	 */
	public static void addMerchantMenuOrder(final Handler handler, String longitude, String merchantId ,String itemInfo, String address, String remark,
			int payType, String reserveTime, String vcardId, String serialNum, String expense, String vcardAmount,
			int orderType, String businessHours, String frontMoneyLimit) {
		try {
			HttpClient.request(ServiceUrl.getAddMerchantMenuOrderUrl(), ApiRequestBuilder.buildMerchantOrderSubmitRequest(
					longitude,merchantId,itemInfo, address, remark, payType, reserveTime, vcardId, serialNum, expense, vcardAmount,
					orderType, businessHours, frontMoneyLimit), new HttpCallbacks.ResponseCallback() {

						@Override
						public void onSuccess(String s) {
							try {
								JSONObject jsonObject = new JSONObject(s);
								// A reply whose data is not a string posts no message at all.
								if (jsonObject.get("data") instanceof String) {
									Message msg = new Message();
									msg.what = 1;
									String content = JSONReadUtils.JsonEnncryptToString(jsonObject);
									if (content == null) {
										msg.obj = "";
										// The prepared what=1 message is not sent on this path;
										// the handler receives only an empty what=0.
										handler.sendEmptyMessage(0);
									} else {
										JSONObject dataJson = new JSONObject(content);
										msg.obj = dataJson.getString("orderId");
										handler.sendMessage(msg);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								handler.sendEmptyMessage(0);
							}
						}

						@Override
						public void onFailure(int errorNo, String strMsg) {
							Message msg = new Message();
							msg.what = 0;
							msg.arg1 = errorNo;
							msg.obj = strMsg;
							handler.sendMessage(msg);
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts what=16 on success and what=17 on failure, each with the server's msg field in obj.
	 * When the body is not JSON or has no msg, a fixed success or failure text is used instead.
	 */
	public static void applyOrCancelBackMerchantMenuOrder(final Handler handler, String orderId, String vcardId, String backType) {
		try {
			HttpClient.request(ServiceUrl.getApplyOrCancelBackMerchantMenuOrderUrl(), ApiRequestBuilder.buildOrderHandleRequest(
					orderId, vcardId, backType), new HttpCallbacks.ResponseCallback() {

						@Override
						public void onSuccess(String s) {
							String msg = "操作成功";
							try {
								JSONObject object = new JSONObject(s);
								if (object.has("msg")) {
									msg = (String) object.get("msg");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							Message message = new Message();
							message.what = 16;
							message.obj = msg;
							handler.sendMessage(message);
						}

						@Override
						public void onFailure(int errorNo, String strMsg) {
							String msg = "操作失败";
							try {
								// The failure text is also parsed as JSON, so a server error body
								// can supply its own message.
								JSONObject object = new JSONObject(strMsg);
								if (object.has("msg")) {
									msg = (String) object.get("msg");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							Message message = new Message();
							message.what = 17;
							message.obj = msg;
							handler.sendMessage(message);
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts what=7 or what=8 with the server's msg or a fixed confirm-receipt text, following the
	 * same parsing steps as applyOrCancelBackMerchantMenuOrder.
	 */
	public static void submitMerchantMenuOrder(final Handler handler, int id, String orderId) {

		try {
			HttpClient.request(ServiceUrl.getSubmitMerchantMenuOrderUrl(), ApiRequestBuilder.buildOrderIdRequestU(orderId),
					new HttpCallbacks.ResponseCallback() {

						@Override
						public void onSuccess(String s) {
							String msg = "确认收货成功";
							try {
								JSONObject object = new JSONObject(s);
								if (object.has("msg")) {
									msg = (String) object.get("msg");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							Message message = new Message();
							message.what = 7;
							message.obj = msg;
							handler.sendMessage(message);
						}

						@Override
						public void onFailure(int errorNo, String strMsg) {
							String msg = "确认收货失败";
							try {
								JSONObject object = new JSONObject(strMsg);
								if (object.has("msg")) {
									msg = (String) object.get("msg");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							Message message = new Message();
							message.what = 8;
							message.obj = msg;
							handler.sendMessage(message);
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Posts what=5 on any success reply without reading it. On failure it posts what=6 with
	 * errorNo in arg1, but the failure text is not passed on.
	 */
	public static void remindMerchantMenuOrder(final Handler handler, String address, String menuInfo) {
		try {
			HttpClient.request(ServiceUrl.getRemindMerchantMenuOrderUrl(), ApiRequestBuilder.buildOrderIndexRequest(address,
					menuInfo), new HttpCallbacks.ResponseCallback() {

						@Override
						public void onSuccess(String s) {
							handler.sendEmptyMessage(5);
						}

						@Override
						public void onFailure(int errorNo, String strMsg) {
							Message msg = new Message();
							msg.what = 6;
							msg.arg1 = errorNo;
							handler.sendMessage(msg);
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts only what=1 or what=2; neither the reply body nor the error details reach the handler.
	 */
	public static void collectMerchantMenuGoods(final Handler handler, String SourceSid, String goodsType, String userId) {
		try {
			HttpClient.request(ServiceUrl.getCollectMerchantMenuGoodsUrl(), ApiRequestBuilder.buildMerchantGoodsStatusRequest(
					SourceSid, goodsType, userId), new HttpCallbacks.ResponseCallback() {

						@Override
						public void onSuccess(String s) {
							handler.sendEmptyMessage(1);
						}

						@Override
						public void onFailure(int errorNo, String strMsg) {
							handler.sendEmptyMessage(2);
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Delegates with an empty extArg, so both overloads share one request and one callback.
	 */
	public static void cancelMerchantMenuOrder(final Handler handler, String orderId, String vcardId) {
		cancelMerchantMenuOrder(handler, orderId, vcardId, "");
	}

	/**
	 * Posts what=9 on success and what=10 on failure, with the msg text in obj. On failure it also
	 * carries errorNo in arg1.
	 */
	public static void cancelMerchantMenuOrder(final Handler handler, String orderId, String vcardId, String extArg) {
		try {
			HttpClient.request(ServiceUrl.getCancelMerchantMenuOrderUrl(), ApiRequestBuilder.buildMerchantOrderVcardRequest(
					orderId, vcardId, extArg), new HttpCallbacks.ResponseCallback() {

						@Override
						public void onSuccess(String s) {
							String msg = "取消订单成功";
							try {
								JSONObject object = new JSONObject(s);
								if (object.has("msg")) {
									msg = (String) object.get("msg");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							Message message = new Message();
							message.what = 9;
							message.obj = msg;
							handler.sendMessage(message);
						}

						@Override
						public void onFailure(int errorNo, String strMsg) {
							String msg = "取消订单失败";
							try {
								JSONObject object = new JSONObject(strMsg);
								if (object.has("msg")) {
									msg = (String) object.get("msg");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							Message message = new Message();
							message.what = 10;
							message.obj = msg;
							message.arg1 = errorNo;
							handler.sendMessage(message);
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reports through four codes: 904 with a List of LeShopMenuOrderEntity in obj, and 902 when
	 * orderList is empty. It posts 901 when the request fails with errorNo 8000, and 903 for any
	 * other failure or when decryption yields null.
	 */
	public static void getMerchantMenuOrderList(final Handler handler, String orderStatus, int size) {

		try {
			HttpClient.request(ServiceUrl.getMerchantMenuOrderListUrl(), ApiRequestBuilder.buildOptionalStatusPageRequest(orderStatus, size),
					new HttpCallbacks.ResponseCallback() {

						@Override
						public void onSuccess(String s) {
							try {

								JSONObject jsonObject = new JSONObject(s);

								// A non-string data field sends no message at all; a parse error
								// below sends 903.
								if (jsonObject.get("data") instanceof String) {

									String content = JSONReadUtils.JsonEnncryptToString(jsonObject);

									if (content == null) {
										handler.sendEmptyMessage(903);
									} else {

										JSONObject dataJson = new JSONObject(content);
										JSONArray jsonArray = dataJson.getJSONArray("orderList");
										if (jsonArray.length() == 0) {
											handler.sendEmptyMessage(902);
										} else {

											List<LeShopMenuOrderEntity> leShopMenuOrderEntities = new ArrayList<LeShopMenuOrderEntity>();

											// Each array element is turned back into JSON text and
											// mapped by Gson. An orderList of three objects gives
											// a list of three entities in the same order.
											for (int i = 0; i < jsonArray.length(); i++) {
												JSONObject obj = jsonArray.getJSONObject(i);
												LeShopMenuOrderEntity menuOrderEntity = MyGsonUitl.fromJson(obj.toString(),
														LeShopMenuOrderEntity.class);
												leShopMenuOrderEntities.add(menuOrderEntity);
											}

											LogUitl.SystemOut("订单数据： " + new Gson().toJson(leShopMenuOrderEntities));
											Message msg = new Message();
											msg.what = 904;
											msg.obj = leShopMenuOrderEntities;
											handler.sendMessage(msg);
										}

									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								handler.sendEmptyMessage(903);
							}
						}

						@Override
						public void onFailure(int errorNo, String strMsg) {
							if (errorNo == 8000) {
								handler.sendEmptyMessage(901);
							} else {
								handler.sendEmptyMessage(903);
							}

						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Posts what=1 with a LeShopPendingPaymentEntity in obj, or an empty what=1 when decryption
	 * yields null. On request failure it posts what=2. A reply that cannot be parsed posts
	 * nothing, because the catch below only logs.
	 */
	public static void getMerchantMenuOrderInfo(final Handler handler, int id, String orderId) {
		try {
			HttpClient.request(ServiceUrl.getMerchantMenuOrderInfoUrl(), ApiRequestBuilder.buildOrderIdRequest(orderId),
					new HttpCallbacks.ResponseCallback() {

						@Override
						public void onSuccess(String s) {

							try {
								JSONObject jsonObject = new JSONObject(s);
								if (jsonObject.get("data") instanceof String) {
									Message msg = new Message();
									msg.what = 1;
									String content = JSONReadUtils.JsonEnncryptToString(jsonObject);
									if (content == null) {
										msg.obj = "";
										handler.sendEmptyMessage(1);

									} else {
										LeShopPendingPaymentEntity leShopPendingPaymentEntity = MyGsonUitl.fromJson(
												content, LeShopPendingPaymentEntity.class);

										msg.obj = leShopPendingPaymentEntity;
										LogUitl.SystemOut("leShopPendingPaymentEntity = " + new Gson().toJson(leShopPendingPaymentEntity));
										handler.sendMessage(msg);

									}
								}

							} catch (Exception e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onFailure(int errorNo, String strMsg) {
							handler.sendEmptyMessage(2);
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends what=1 with a filled LeShopMenuGoodsEntity, 2 when decryption gives nothing or the
	 * reply cannot be read, 3 on request failure.
	 */
	public static void requestMerchantMenuGoodsList(final Handler handler, int id, String merchantId, int needCard) {

		try {
			HttpClient.request(ServiceUrl.getMerchantMenuGoodsListUrl(), ApiRequestBuilder.buildMerchantNearbyPageRequest(merchantId,
					1), new HttpCallbacks.ResponseCallback() {

						@Override
						public void onSuccess(String s) {

							try {
								JSONObject jsonObject = new JSONObject(s);
								if (jsonObject.get("data") instanceof String) {
									Message msg = new Message();
									msg.what = 1;
									String content = JSONReadUtils.JsonEnncryptToString(jsonObject);
									LogUitl.SystemOut("decryptData ======" + content);
									if (content == null) {
										handler.sendEmptyMessage(2);
									} else {
										JSONObject menuJson = new JSONObject(content);

										LeShopMenuGoodsEntity leShopMenuGoodsEntity = new LeShopMenuGoodsEntity();

										// getString coerces any JSON value to text and throws when
										// the key is absent. A missing key therefore ends in
										// what=2.
										leShopMenuGoodsEntity.setEnable(menuJson.getString("enable"));
										leShopMenuGoodsEntity.setTitleMsg(menuJson.getString("titleMsg"));
										leShopMenuGoodsEntity.setIsCard(menuJson.getString("isCard"));
										leShopMenuGoodsEntity.setRespTime(menuJson.getString("respTime"));
										leShopMenuGoodsEntity.setPayment(menuJson.getString("payment"));
										leShopMenuGoodsEntity.setMinimumAmount(menuJson.getString("minimumAmount"));

										// The entity's own lists are filled in place, so
										// getMenuList, getReserveDay and getCards must return
										// non-null mutable lists. These same lists are what the
										// handler receives.
										List<LeShopItemEntity> leShopGoodsEntities = leShopMenuGoodsEntity.getMenuList();

										// "goodsList", "reserveDay" and "cards" must all be
										// present; a missing key throws, is caught below and
										// what=2 is sent.
										JSONArray jsonArray = menuJson.getJSONArray("goodsList");

										// Flattens the categories into one list. Each category
										// adds a header item carrying only its name and id,
										// followed by its subList items. Two categories holding
										// three goods and one good give six entries: a header,
										// three goods, a header, then one good.
										for (int i = 0; i < jsonArray.length(); i++) {
											LeShopItemEntity leShopItemEntity = new LeShopItemEntity();
											JSONObject object = jsonArray.getJSONObject(i);
											String categoryName = object.getString("categoryName");
											String categoryId = object.getString("categoryId");
											leShopItemEntity.setCategoryName(categoryName);
											leShopItemEntity.setCategoryId(categoryId);
											// category header row
											leShopItemEntity.menuType = 1;
											leShopGoodsEntities.add(leShopItemEntity);

											JSONArray subListArray = object.getJSONArray("subList");

											for (int j = 0; j < subListArray.length(); j++) {
												LeShopItemEntity subItem = new LeShopItemEntity();
												JSONObject subItemJson = subListArray.getJSONObject(j);
												// Gson builds each item anew, and the category id
												// and name are then set on it, overriding any values
												// in the item JSON so the item links to its header.
												subItem = MyGsonUitl.fromJson(subItemJson.toString(),
														LeShopItemEntity.class);
												subItem.setCategoryId(categoryId);
												subItem.setCategoryName(categoryName);
												leShopGoodsEntities.add(subItem);
											}

										}

										List<LeShopMenuTimeEntity> reserveDay = leShopMenuGoodsEntity.getReserveDay();

										JSONArray reserveDayArray = menuJson.getJSONArray("reserveDay");

										// Reserve days, and the cards below, are mapped one by one
										// with Gson in array order, with no extra fields set.
										for (int i = 0; i < reserveDayArray.length(); i++) {
											LeShopMenuTimeEntity leShopMenuTimeEntity = new LeShopMenuTimeEntity();
											JSONObject dayJson = reserveDayArray.getJSONObject(i);
											leShopMenuTimeEntity = MyGsonUitl.fromJson(dayJson.toString(),
													LeShopMenuTimeEntity.class);

											reserveDay.add(leShopMenuTimeEntity);

										}

										List<PayStoreCardEntity> cards = leShopMenuGoodsEntity.getCards();

										JSONArray cardsArray = menuJson.getJSONArray("cards");

										for (int i = 0; i < cardsArray.length(); i++) {
											PayStoreCardEntity card = MyGsonUitl.fromJson(cardsArray.getJSONObject(i)
													.toString(), PayStoreCardEntity.class);
											cards.add(card);
										}

										msg.obj = leShopMenuGoodsEntity;
										LogUitl.SystemOut("leShopMenuGoodsEntity = " + new Gson().toJson(leShopMenuGoodsEntity));
										handler.sendMessage(msg);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								handler.sendEmptyMessage(2);
							}

						}

						@Override
						public void onFailure(int errorNo, String strMsg) {
							handler.sendEmptyMessage(3);
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends what=105 with the YDHData when its result code is 0, otherwise 106 with the same
	 * object; a failed request sends 106 with a YDHData whose msg is 网络异常.
	 */
	public static void payMenuOrder(final Handler handler, long orderId, String password) {
		try {
			// The HttpClient2 callback receives objects rather than text, and onSuccess casts its
			// response to YDHData, so that callback must deliver one.
			HttpClient2.request(ServiceUrl.getPayMenuOrderUrl(), ApiRequestBuilder.buildPayOrderRequest(orderId, password),
					new HttpCallbacks2.ResponseCallback() {

						@Override
						public void onFailure(int errorNo, Object errorData) {
							YDHData ydhData = new YDHData();
							// The errorNo of a failed request becomes the result code, with a
							// fixed network-error text as msg. The handler therefore reads both
							// outcomes from the same YDHData type.
							ydhData.setResultCode(errorNo);
							ydhData.setMsg("网络异常");
							Message msg = new Message();
							msg.what = 106;
							msg.obj = ydhData;
							handler.sendMessage(msg);
						}

						@Override
						public void onSuccess(Object response) {
							YDHData ydhData = (YDHData) response;
							Message msg = new Message();
							msg.obj = ydhData;
							if (ydhData.getResultCode() == 0) {
								msg.what = 105;
							} else {
								msg.what = 106;
							}
							handler.sendMessage(msg);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
