/*
 * Static helpers that send card-pack, coupon, member-card, refund, lending and points requests
 * through HttpClient and report each outcome to the caller's Handler as a Message. The Message's
 * what field holds a fixed code and obj holds the parsed entity, list or map. Most success
 * callbacks turn the response JSON into a payload string with JSONReadUtils.JsonEnncryptToString,
 * parse it with org.json or MyGsonUitl, and send one message; failure callbacks send a failure
 * code, often built by ErrorMessageUtil. The list parsers first index the response's stores by
 * storeId, then build card or coupon templates, then merge each member record onto its template.
 * The only shared state is alreadyGetCardTemp, which getCardTempList and getTempImageForDisk use
 * together with the SharePrefs records written by downloadImage, so template images are fetched
 * once and later decoded from disk.
 */
package com.zalnetia.weile.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.CardCodeActivity;
import com.zalnetia.weile.application.WeiLeApplication;
import com.zalnetia.weile.cache.CacheManager;
import com.zalnetia.weile.cache.RequestInfo;
import com.zalnetia.weile.cache.RequestType;
import com.zalnetia.weile.entity.BorrowRequest_Get;
import com.zalnetia.weile.entity.CardCombo;
import com.zalnetia.weile.entity.CardComboRecord;
import com.zalnetia.weile.entity.CardEntity;
import com.zalnetia.weile.entity.CardLend;
import com.zalnetia.weile.entity.CardPackOrderCount;
import com.zalnetia.weile.entity.CardPackOrderEntity;
import com.zalnetia.weile.entity.CardPackUseHistory;
import com.zalnetia.weile.entity.CardPack_Entity;
import com.zalnetia.weile.entity.CardTemp;
import com.zalnetia.weile.entity.CardVipLevel;
import com.zalnetia.weile.entity.CodeEntity;
import com.zalnetia.weile.entity.ImCardMsg;
import com.zalnetia.weile.entity.Refund;
import com.zalnetia.weile.entity.RefundMoney;
import com.zalnetia.weile.entity.ScoreExchange;
import com.zalnetia.weile.entity.ScoreFlow;
import com.zalnetia.weile.entity.ScoreProduct;
import com.zalnetia.weile.entity.ScoreProductDetail;
import com.zalnetia.weile.entity.Store;
import com.zalnetia.weile.entity.TicketEntity;
import com.zalnetia.weile.entity.VipLevelList;
import com.zalnetia.weile.net.HttpCallbacks;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.system.StoragePaths;
import com.zalnetia.weile.utils.system.ScreenUtil;
import com.zalnetia.weile.utils.system.SharePrefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field and method here is static. The int constants below are the what values sent by some
 * methods, but many others send bare literals such as 0, 1, 2, 200, 400 and 899 to 910. The same
 * literal can mean success for one request and failure for another, so a Handler must switch on
 * the codes of the specific request it started.
 */
public class CardPackRequestUtil {
	/**
	 * Success and failure codes come in pairs and the numbering is not contiguous; for example,
	 * 609 is followed by 700. Some pairs serve more than one method: SendRefundRequestSuccess and
	 * SendRefundRequestFail are sent by both appMerchantCardRefund and cancelledCard, so a
	 * receiver cannot tell those two requests apart by code alone.
	 */
	public static final int LoadVcardMemberComboSuccess = 601;// 获取电子会员卡的充值套餐列表返回，
	public static final int LoadVcardMemberComboFail = 602;
	public static final int LoadVcardMemberComboOrderSuccess = 603;// 电子会员卡充值记录
	public static final int LoadVcardMemberComboOrderFail = 604;
	public static final int LoadBorrowRequestSuccess = 605;
	public static final int LoadBorrowRequestFail = 606;
	public static final int BorrowSuccess = 607;
	public static final int BorrowFail = 608;
	public static final int RequestBorrowCardSuccess = 609;
	public static final int RequestBorrowCardFail = 700;
	public static final int CardTakeBackSuccess = 701;
	public static final int CardTakeBackFail = 702;
	public static final int GetRefundMoneySuccess = 703;
	public static final int GetRefundMoneyFail = 704;
	public static final int SendRefundRequestSuccess = 705;
	public static final int SendRefundRequestFail = 706;
	public static final int GetRefundOrderSuccess = 707;
	public static final int GetRefundtOrderFail = 708;
	public static final int getVipLevelDetailSuccess = 709;
	public static final int getVipLevelDetailOrderFail = 710;
	public static final int getMerchantScoreProductListSuccess = 711;
	public static final int getMerchantScoreProductListFail = 712;
	public static final int getMerchantScoreProductDetailSuccess = 713;
	public static final int getMerchantScoreProductDetailFail = 714;
	public static final int getMerchantScoreFlowListSuccess = 715;
	public static final int getMerchantScoreFlowListFail = 716;
	public static final int reuqestScoreExchangeMerchantScoreInfoSuccess = 717;
	public static final int reuqestScoreExchangeMerchantScoreInfoFail = 718;
	public static final int getCardMessageImageInfoSuccess = 719;
	public static final int getCardMessageImageInfoFail = 720;
	public static final int receiveGiveCouponSuccess = 721;
	public static final int receiveGiveCouponFail = 722;
	public static final int getCardPackListSuccess = 723;
	public static final int getCardPackListFail = 724;
	public static final int deleteListsuccess = 725;
	public static final int deleteListfail = 726;
	/**
	 * getBorrowCardLendList sends the bare numbers 6051 and 6061 rather than these names. Changing
	 * a value here would not change what that method sends, so the two must be edited together.
	 */
	public static final int BorrowCardLendListSuccess = 6051;//借卡记录
	public static final int BorrowCardLendListFail = 6061;//借卡记录


	/**
	 * Sent by GetMerchantCardCodeKey; the success message carries a CodeEntity holding both code
	 * keys in obj.
	 */
	public static final int GetMerchantCardCodeKey_Success = 801;// 获取卡券二维码串成功
	public static final int GetMerchantCardCodeKey_Fail = 802;// 获取卡券二维码串失败

	// 正在请求卡模板列表
	public static boolean alreadyGetCardTemp = false;

	/**
	 * 获取卡券二维码串
	 *
	 * @param cardNumberType 卡券类型
	 * @param cardNumber     卡券ID
	 */

	public static void GetMerchantCardCodeKey(int cardNumberType, String cardNumber, final Handler handler) {

		// If request setup throws JSONException, it is only printed here and the handler gets no
		// message at all. Every request method in this class wraps HttpClient.request in the same
		// kind of outer catch, so callers should not wait indefinitely on a reply.
		try {
			HttpClient.request(ServiceUrl.getCardCouponsCodeUrl(),
					ApiRequestBuilder.buildCardNumberRequest(cardNumberType, cardNumber), new HttpCallbacks.ResponseCallback() {
						@Override
						public void onSuccess(String resultString) {
							CodeEntity ce = null;
							try {
								// This method tests the payload string for null instead of
								// checking that data is a string, as most methods below do. When
								// the payload is null, no message of any kind reaches the handler.
								String dataString = JSONReadUtils.JsonEnncryptToString(new JSONObject(resultString));
								if (dataString != null) {
									JSONObject dataJson = new JSONObject(dataString);
									// getString throws when a key is missing, so a payload lacking
									// barCodeKey or qrCodeKey falls into the catch below. The
									// handler then gets GetMerchantCardCodeKey_Fail with obj left
									// empty.
									String barCodeKey = dataJson.getString("barCodeKey");
									String qrCodeKey = dataJson.getString("qrCodeKey");
									ce = new CodeEntity();
									ce.setBarCodeKey(barCodeKey);
									ce.setQrCodeKey(qrCodeKey);

									Message message = new Message();
									message.what = GetMerchantCardCodeKey_Success;
									message.obj = ce;
									handler.sendMessage(message);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								handler.sendEmptyMessage(GetMerchantCardCodeKey_Fail);
							}
						}

						@Override
						public void onFailure(int resultCode, String data) {
							// ErrorMessageUtil builds the Message from the raw response body, with
							// GetMerchantCardCodeKey_Fail as the code it carries.
							handler.sendMessage(ErrorMessageUtil.getErrorMessage(data, "", GetMerchantCardCodeKey_Fail));

						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * 添加商家的卡券评分
	 *
	 * @param shopId        商家ID
	 * @param cardId        卡券ID
	 * @param reviewScore   评分
	 * @param reviewCheckId 卡券类型
	 */
	public static void addMerchantCardReview(String shopId, String cardId, int reviewScore, int reviewCheckId, final Handler handler) {

		try {
			// Replies with the bare codes 1 on success and 2 on failure; the success body is never
			// read. On failure, ErrorMessageUtil.getServeError gets the first chance to turn the
			// result code and body into its own Message.
			HttpClient.request(ServiceUrl.getAddMerchantCardReviewUrl(),
					ApiRequestBuilder.buildReviewRequest(shopId, cardId, reviewScore, reviewCheckId),
					new HttpCallbacks.ResponseCallback() {
						@Override
						public void onSuccess(String resultString) {
							handler.sendEmptyMessage(1);
						}

						@Override
						public void onFailure(int resultCode, String data) {
							// A null return means getServeError produced nothing for this
							// response, so the generic code 2 is sent instead and the caller still
							// hears back.
							Message message = ErrorMessageUtil.getServeError(resultCode, data);
							if (message != null) {
								handler.sendMessage(message);
							} else {
								handler.sendEmptyMessage(2);
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 申请退款
	 *
	 * @param cardQty 退款退卡数量
	 * @param refundReason 退款原因
	 * @param orderId 订单ID
	 */
	public static void appMerchantCardRefund(int cardQty,String refundReason,String orderId,final Handler handler){

		try {
			// Any successful reply becomes SendRefundRequestSuccess without parsing the body.
			// cancelledCard sends the same code, so a screen that issues both must track which
			// request is outstanding.
			HttpClient.request(ServiceUrl.getAppMerchantCardRefundUrl(),
					ApiRequestBuilder.buildCardRefundRequest(cardQty,refundReason,orderId),
					new HttpCallbacks.ResponseCallback() {
						@Override
						public void onSuccess(String resultString) {
							handler.sendEmptyMessage(SendRefundRequestSuccess);
						}

						@Override
						public void onFailure(int resultCode, String data) {
							handler.sendMessage(ErrorMessageUtil.getErrorMessage(data, "", SendRefundRequestFail));

						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 每隔 groupSize 个字符插入一个空格
	 */
	public static String blankString(String text, int groupSize) {
		// Groups text into blocks for display, such as card numbers. A null text gives the empty
		// string rather than throwing.
		String result;
		if (text == null) {
			result = "";
		} else {
			StringBuilder builder = new StringBuilder(text);
			// One space goes between groups, so n full groups need n-1 spaces. For example,
			// "12345678" with groupSize 4 gives 8/4 = 2, and since the length divides evenly one
			// is subtracted, leaving one space: "1234 5678". groupSize must be positive, because
			// zero throws ArithmeticException on this line.
			int blankCount = text.length() / groupSize;
			// For an empty text this gives 0 - 1 = -1, so the loop below never runs and "" is
			// returned unchanged.
			if (text.length() % groupSize == 0) {
				blankCount--;
			}
			for (int i = 0; i < blankCount; i++) {
				// The + i skips the spaces already inserted, because each insert shifts later
				// characters right. For "123456789" with groupSize 4, there are two blanks: the
				// first lands at index 4 and the second at 2*4+1 = 9, giving "1234 5678 9".
				builder.insert((i + 1) * groupSize + i, " ");
			}
			result = builder.toString();
		}
		return result;
	}

	/**
	 * 显示二维码对话框
	 */
	public static Dialog createTwodimensioncodeDialog(Context context, String content, String name, String cardNo) {
		// Returns null when the QR bitmap cannot be created, so callers must check the result
		// before calling show. The dialog is only built here; it is not shown.
		Dialog dialog = null;
		// Two spaces are appended to content before encoding. The QR image is 150dp square,
		// converted to pixels for the current screen density by ScreenUtil.
		Bitmap bitmap = TwoDimensionCodeFactory.createDimensionCode(content + "  ", ScreenUtil.dip2px(150.0F),
				ScreenUtil.dip2px(150.0F));
		if (bitmap != null) {
			View view = LayoutInflater.from(context).inflate(R.layout.cardpack_twodimensioncode_dialog, null);
			final Dialog codeDialog = new Dialog(context, R.style.CustomDialogStyle);
			codeDialog.setContentView(view);
			Window window = codeDialog.getWindow();
			WindowManager.LayoutParams attributes = window.getAttributes();
			window.setGravity(Gravity.CENTER);
			// The window is a fixed 350dp by 400dp, centred, whatever the screen size.
			// showTwodimensioncode instead sizes its window to the full screen.
			attributes.width = ScreenUtil.dip2px(350.0F);
			attributes.height = ScreenUtil.dip2px(400.0F);
			window.setAttributes(attributes);
			((ImageView) view.findViewById(R.id.iv_code)).setImageBitmap(bitmap);
			ImageButton closeButton = (ImageButton) view.findViewById(R.id.btn_close);
			// The listener sits on the whole inflated view, so a tap on the dialog's content
			// dismisses it.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					codeDialog.dismiss();
				}
			});
			TextView tvNo = (TextView) view.findViewById(R.id.tv_no);
			TextView tvName = (TextView) view.findViewById(R.id.tv_name);
			// Name and number keep the layout's own text when the arguments are null or empty. The
			// number is shown grouped in fours through blankString.
			if (!TextUtils.isEmpty(name)) {
				tvName.setText(name);
			}
			if (!TextUtils.isEmpty(cardNo)) {
				tvNo.setText("" + blankString(cardNo, 4));
			}
			dialog = codeDialog;
		}
		return dialog;
	}

	/**
	 * 下载卡模板图片并记录文件名
	 */
	public static void downloadImage(ArrayList<CardTemp> list) {
		// Null or empty lists are ignored. Each template's URL is Base64-encoded to form a file
		// name under StoragePaths.imageDir, and the same name is stored in SharePrefs under temp_
		// plus the template id. getTempImageForDisk later reads that record to find the file.
		if (list != null && list.size() != 0) {
			String imageDir = StoragePaths.imageDir;
			for (int i = 0; i < list.size(); i++) {
				CardTemp temp = list.get(i);
				try {
					// getBytes uses the platform default charset, so the file name depends on it.
					// A failure for one template, such as a null URL, is caught below and skips
					// only that template, while the loop continues with the rest.
					String encodedUrl = Base64.encode(temp.getUrl().getBytes());
					String fileName = "" + encodedUrl;
					ImageLoaderHelper.saveImage(temp.getUrl(), imageDir + fileName);
					// getTempImageForDisk relies on this record alone. If the file it names cannot
					// be decoded, BitmapFactory returns null, and no new download is started
					// because the record is present.
					SharePrefs.set(WeiLeApplication.instance, "temp_" + temp.getId(), encodedUrl);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 借卡记录
	 */
	public static void getBorrowCardLendList(String cardId,String type,int pageIndex, int pageSize,final Handler handler){

		// Parses the lends array into CardLend objects and sends 6051 with the list, which may be
		// empty. A failure reported by HttpClient sends 6061 through ErrorMessageUtil.
		try {
			HttpClient.request(ServiceUrl.getBorrowCardLendListUrl(),
					ApiRequestBuilder.buildCardPagedRequest(type,cardId,pageIndex,pageSize),
					new HttpCallbacks.ResponseCallback() {
						@Override
						public void onSuccess(String resultString) {

							try {
								JSONObject dataJson = new JSONObject(resultString);
								// get("data") throws when the key is absent, which lands in the
								// catch below. When data is present but not a string, this method
								// sends nothing. Most parsing methods below share this check.
								if (dataJson.get("data") instanceof String) {
									String dataString = JSONReadUtils.JsonEnncryptToString(dataJson);
									LogUitl.SystemOut(""+dataString);

									JSONObject json = new JSONObject(dataString);

									ArrayList<CardLend> lendlieList = new ArrayList<>();
									// lends is read with getString and then reparsed, which
									// accepts either a JSON array value or a string that holds
									// one.
									JSONArray cardlendsJa = new JSONArray(json.getString("lends"));

									for(int i = 0; i< cardlendsJa.length();i++){
										CardLend lendList = MyGsonUitl.fromJson(cardlendsJa.getJSONObject(i).toString(), CardLend.class);
										lendlieList.add(lendList);
									}

									Message msg = new Message();
									msg.what = 6051;// 返回成功
									msg.obj = lendlieList;
									handler.sendMessage(msg);
								}
							} catch (Exception e) {
								// A parse failure on the success path is only printed. Unlike
								// onFailure, it sends no 6061, so the handler gets no reply.
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int resultCode, String data) {
							LogUitl.SystemOut(""+data);
							handler.sendMessage(ErrorMessageUtil.getErrorMessage(data, "", 6061));
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 借卡
	 */
	private static void responseBorrowCard(int isAccept, int isBorrow, String borrowMemberId, int borrowExpirationTime,
			String message, int cardType, final Handler handler) {

		// Shared by responseBorrowCard_YES and responseBorrowCard_NO, which differ mainly in the
		// isAccept value they pass. Both outcomes are reported with BorrowSuccess or BorrowFail,
		// and the success body is not read.
		try {
			HttpClient.request(ServiceUrl.getResponseBorrowCardUrl(),
					ApiRequestBuilder.buildCardLendRequest(isAccept, isBorrow, borrowMemberId, borrowExpirationTime,
							message, cardType),
					new HttpCallbacks.ResponseCallback() {
						@Override
						public void onSuccess(String resultString) {

							handler.sendEmptyMessage(BorrowSuccess);

						}

						@Override
						public void onFailure(int resultCode, String data) {

							handler.sendMessage(ErrorMessageUtil.getErrorMessage(data, "", BorrowFail));

						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 同意对方借卡
	 */
	public static void responseBorrowCard_YES(int isBorrow, String borrowMemberId, int borrowExpirationTime,
			String message, int cardType, final Handler handler) {
		// Accepting passes isAccept 0; the remaining arguments go to responseBorrowCard as given.
		responseBorrowCard(0, isBorrow, borrowMemberId, borrowExpirationTime, message, cardType, handler);
	}

	/**
	 * 拒绝对方借卡
	 */
	public static void responseBorrowCard_NO(int cardType, String borrowMemberId, final Handler handler) {
		// Refusing passes isAccept 1, against YES's 0, with fixed values 0 for the expiration time
		// and "0" for the message.
		responseBorrowCard(1, cardType, borrowMemberId, 0, "0", 0, handler);
	}

	/**
	 * 向商家借卡
	 */
	public static void requestBorrowCard(String borrowMemberId, String borrowNickName, int isBorrow,
			String borrowBorrowExpirationTime, int cardType, final Handler handler) {

		try {
			// Success sends RequestBorrowCardSuccess without reading the body. The expiration time
			// is a String here, while responseBorrowCard takes an int.
			HttpClient.request(ServiceUrl.getRequestBorrowCardUrl(),
					ApiRequestBuilder.buildCardHolderRequest(borrowMemberId, borrowNickName, isBorrow,
							borrowBorrowExpirationTime, cardType),
					new HttpCallbacks.ResponseCallback() {
						@Override
						public void onSuccess(String resultString) {

							handler.sendEmptyMessage(RequestBorrowCardSuccess);

						}

						@Override
						public void onFailure(int resultCode, String data) {

							handler.sendMessage(ErrorMessageUtil.getErrorMessage(data, "", RequestBorrowCardFail));

						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 借卡申请记录
	 */
	public static void cardLendInfo(int cardType, String lendNickName, final Handler handler) {
		// The whole payload is read by Gson into a single BorrowRequest_Get rather than walked
		// field by field.
		try {
			HttpClient.request(ServiceUrl.getCardLendInfoUrl(),
					ApiRequestBuilder.buildLendCardRequest(cardType, lendNickName),
					new HttpCallbacks.ResponseCallback() {
						@Override
						public void onSuccess(String resultString) {

							try {
								JSONObject dataJson = new JSONObject(resultString);
								if (dataJson.get("data") instanceof String) {
									String dataString = JSONReadUtils.JsonEnncryptToString(dataJson);

									BorrowRequest_Get info = null;
									info = MyGsonUitl.fromJson(dataString, BorrowRequest_Get.class);
									Message message = new Message();
									message.what = LoadBorrowRequestSuccess;
									// obj stays null when Gson gives no object. Handlers of
									// LoadBorrowRequestSuccess must therefore accept a success
									// message that carries no payload.
									if (info != null) {
										message.obj = info;
									}

									handler.sendMessage(message);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onFailure(int resultCode, String data) {
							handler.sendMessage(ErrorMessageUtil.getErrorMessage(data, "", LoadBorrowRequestFail));
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 手动召回借卡
	 */
	public static void cardTakeBack(int cardType, String lendNickName, final Handler handler) {

		try {

			// Success sends CardTakeBackSuccess without inspecting the body; failure goes through
			// ErrorMessageUtil with CardTakeBackFail.
			HttpClient.request(ServiceUrl.getCardTakeBackUrl(),
					ApiRequestBuilder.buildCardNoRequest(cardType, lendNickName),
					new HttpCallbacks.ResponseCallback() {
						@Override
						public void onSuccess(String resultString) {
							handler.sendEmptyMessage(CardTakeBackSuccess);
						}

						@Override
						public void onFailure(int resultCode, String data) {
							handler.sendMessage(ErrorMessageUtil.getErrorMessage(data, "", CardTakeBackFail));

						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 退款记录列表
	 *
	 * @param type
	 *            过滤类型
	 * @param pageIndex
	 *            第几页
	 */
	public static void getMerchantCardRefundMemberList(int type, int pageIndex, final Handler handler) {

		try {
			// The page size is fixed at 20 here, and callers pass only the filter type and page
			// index. Any next-page check on the caller's side must use 20 as the page size.
			HttpClient.request(ServiceUrl.getMerchantCardRefundMemberListUrl(),
					ApiRequestBuilder.buildCardPageListRequest(type, pageIndex, 20),
					new HttpCallbacks.ResponseCallback() {
						@Override
						public void onSuccess(String resultString) {

							try {
								JSONObject dataJson = new JSONObject(resultString);
								if (dataJson.get("data") instanceof String) {
									String dataString = JSONReadUtils.JsonEnncryptToString(dataJson);
									LogUitl.SystemOut("" + dataString);
									JSONArray ja = new JSONObject(dataString).getJSONArray("refunds");
									List<Refund> mList = new ArrayList<Refund>();
									for (int i = 0; i < ja.length(); i++) {
										Refund info = MyGsonUitl.fromJson(ja.get(i).toString(), Refund.class);
										mList.add(info);
									}

									Message message = new Message();
									message.what = GetRefundOrderSuccess;
									// An empty refunds array yields GetRefundOrderSuccess with obj
									// null rather than an empty list, so receivers must treat null
									// as no rows.
									if (mList.size() > 0) {
										message.obj = mList;
									}

									handler.sendMessage(message);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onFailure(int resultCode, String data) {
							handler.sendMessage(ErrorMessageUtil.getErrorMessage(data, "", GetRefundtOrderFail));
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取商家卡券的余额退款申请
	 *
	 * @param refundType
	 *            退款类型
	 * @param cardId
	 *            卡券Id
	 */
	public static void getMerchantCardRefundMoney(int refundType, String cardId,final Handler handler){

		try {
			HttpClient.request(ServiceUrl.getMerchantCardRefundMoneyUrl(),
					ApiRequestBuilder.buildMemberCardTypeRequest(refundType,cardId),
					new HttpCallbacks.ResponseCallback() {
						@Override
						public void onSuccess(String resultString) {

							try {
								JSONObject dataJson = new JSONObject(resultString);
								if (dataJson.get("data") instanceof String) {
									String dataString = JSONReadUtils.JsonEnncryptToString(dataJson);
									// The payload is parsed and re-serialised before Gson reads it
									// into RefundMoney. obj is left null when Gson returns
									// nothing.
									RefundMoney info = MyGsonUitl.fromJson(new JSONObject(dataString).toString(), RefundMoney.class);
									Message msg = new Message();
									msg.what = GetRefundMoneySuccess;
									if (info != null) {
										msg.obj = info;
									}
									handler.sendMessage(msg);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onFailure(int resultCode, String data) {
							handler.sendMessage(ErrorMessageUtil.getErrorMessage(data, "", GetRefundMoneyFail));
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * 商家卡券退款
	 *
	 * @param cardQty
	 * @param refundReason
	 * @param handler
	 */
	public static void cancelledCard(int cardQty, String refundReason, final Handler handler) {

		try {
			// Uses the same SendRefundRequestSuccess and SendRefundRequestFail codes as
			// appMerchantCardRefund, and the success body is not read.
			HttpClient.request(ServiceUrl.getCancelledCardUrl(),
					ApiRequestBuilder.buildCardMemberRequestE(cardQty, refundReason),
					new HttpCallbacks.ResponseCallback() {
						@Override
						public void onSuccess(String resultString) {

							handler.sendEmptyMessage(SendRefundRequestSuccess);

						}

						@Override
						public void onFailure(int resultCode, String data) {

							handler.sendMessage(ErrorMessageUtil.getErrorMessage(data, "", SendRefundRequestFail));
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	/**
	 * 读取消息的卡券信息 (读取消息内卡的信息)
	 *
	 * @param messageId
	 *            消息ID
	 * @param replaceId
	 *            卡券ID
	 * @param handler
	 */
	public static void getMessageImageInfo(String messageId, String replaceId,final Handler handler){

		try {
			HttpClient.request(ServiceUrl.getMessageImageInfoUrl(),
					ApiRequestBuilder.buildMessageIdRequest(messageId,replaceId),
					new HttpCallbacks.ResponseCallback() {
						@Override
						public void onSuccess(String resultString) {

							try {
								JSONObject dataJson = new JSONObject(resultString);
								if (dataJson.get("data") instanceof String) {
									String dataString = JSONReadUtils.JsonEnncryptToString(dataJson);
									LogUitl.SystemOut(""+dataString);
									// Fields are copied only when their key exists, so absent keys
									// keep ImCardMsg's defaults. merchantType, merchantId and
									// couponId are read with getInt, so a non-numeric value throws
									// into the catch below.
									JSONObject json = new JSONObject(dataString);
									ImCardMsg imCardMsg = new ImCardMsg();
									if(json.has("couponTypeName")){
										imCardMsg.setCouponTypeName(json.getString("couponTypeName"));
									}
									if(json.has("couponName")){
										imCardMsg.setCouponName(json.getString("couponName"));
									}
									if(json.has("description")){
										imCardMsg.setDescription(json.getString("description"));
									}
									if(json.has("rule")){
										imCardMsg.setRule(json.getString("rule"));
									}
									if(json.has("merchantType")){
										imCardMsg.setMerchantType(json.getInt("merchantType"));
									}
									if(json.has("cardValue")){
										imCardMsg.setCardValue(json.getString("cardValue"));
									}
									if(json.has("merchantId")){
										imCardMsg.setMerchantId(json.getInt("merchantId"));
									}
									if(json.has("couponId")){
										imCardMsg.setCouponId(json.getInt("couponId"));
									}
									if(json.has("cardType")){
										imCardMsg.setCardType(json.getString("cardType"));
									}
									// imageInfo is a string holding a JSON array. The has check
									// runs first, so getString is never called on a missing key,
									// and empty URLs inside the array are dropped.
									if (json.has("imageInfo")&&!TextUtils.isEmpty(json.getString("imageInfo"))) {
										JSONArray json_imageInfo = new JSONArray(	json.getString("imageInfo"));
										List<String> imageInfo = new ArrayList<String>();
										if (json_imageInfo != null) {
											for (int j = 0; j < json_imageInfo.length(); j++) {
												String imageUrl = json_imageInfo.getString(j);
												if (!TextUtils.isEmpty(imageUrl)) {
													imageInfo.add(imageUrl);
												}
											}
											imCardMsg.setImageInfo(imageInfo);
										}
									}
									Message msg = new Message();
									msg.what = getCardMessageImageInfoSuccess;
									msg.obj = imCardMsg;
									handler.sendMessage(msg);


								}
							} catch (Exception e) {
								handler.sendEmptyMessage(getMerchantScoreProductListFail);
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int resultCode, String data) {

							handler.sendMessage(ErrorMessageUtil.getErrorMessage(data, "", getMerchantScoreProductListFail));
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 领取赠送的卡券
	 */
	public static void receiveGiveCoupon(String cardPrice, String cardCount, final Handler handler) {

		try {
			// The reply is logged and not parsed, so any successful response counts as a received
			// coupon.
			HttpClient.request(ServiceUrl.getReceiveGiveCouponUrl(),
					ApiRequestBuilder.buildCouponReceiveRequest2(cardPrice,cardCount),
					new HttpCallbacks.ResponseCallback() {

						public void onSuccess(String resultString) {
							LogUitl.SystemOut(""+resultString);
							handler.sendEmptyMessage(receiveGiveCouponSuccess);
						}

						@Override
						public void onFailure(int resultCode, String data) {
							handler.sendMessage(ErrorMessageUtil.getErrorMessage(data, "",
									receiveGiveCouponFail));
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 商家积分商品详情
	 *
	 * @param merchantId
	 *            商家ID
	 * @param productId
	 *            积分商品ID
	 */
	public static void getMerchantScoreProductDetailApp(String merchantId, String productId, final Handler handler) {

		try {
			// obj is set to whatever Gson returns for ScoreProductDetail, null included, so
			// receivers of the success code must check it.
			HttpClient.request(ServiceUrl.getMerchantScoreProductDetailUrl(),
					ApiRequestBuilder.buildScoreProductRequest(merchantId,productId), new HttpCallbacks.ResponseCallback() {
						@Override
						public void onSuccess(String resultString) {

							try {
								JSONObject dataJson = new JSONObject(resultString);
								if (dataJson.get("data") instanceof String) {
									String dataString = JSONReadUtils.JsonEnncryptToString(dataJson);
									LogUitl.SystemOut(""+dataString);
									ScoreProductDetail info = MyGsonUitl.fromJson(new JSONObject(dataString).toString(), ScoreProductDetail.class);
									Message msg = new Message();
									msg.what = getMerchantScoreProductDetailSuccess;
									msg.obj = info;
									handler.sendMessage(msg);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onFailure(int resultCode, String data) {
							handler.sendMessage(ErrorMessageUtil.getErrorMessage(data, "", getMerchantScoreProductDetailFail));
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 商家积分商品列表
	 *
	 * @param merchantId
	 *            商家ID
	 * @param pageSize
	 *            容量
	 * @param pageIndex
	 *            第几页
	 */
	public static void getMerchantScoreProductListApp(String merchantId, String pageSize, String pageIndex, final Handler handler) {

		try {
			// Besides the product list in obj, the remaining points value travels in the message's
			// data Bundle under residualIntegral. When the payload lacks it, no Bundle is
			// attached, and Message.getData on the receiving side yields an empty one.
			HttpClient.request(ServiceUrl.getMerchantScoreProductListUrl(),
					ApiRequestBuilder.buildCardMemberIndexRequest(merchantId,pageSize,pageIndex), new HttpCallbacks.ResponseCallback() {
						@Override
						public void onSuccess(String resultString) {

							try {
								JSONObject dataJson = new JSONObject(resultString);
								if (dataJson.get("data") instanceof String) {
									String dataString = JSONReadUtils.JsonEnncryptToString(dataJson);
									LogUitl.SystemOut(""+dataString);
									JSONObject json = new JSONObject(dataString);
									Message message = new Message();

									// getJSONArray throws when scoreProductList is missing. The
									// catch below only prints the error, so such a reply produces
									// no message.
									JSONArray mchantArray = json.getJSONArray("scoreProductList");
									List<ScoreProduct> mList = new ArrayList<ScoreProduct>();
									for (int i = 0; i < mchantArray.length(); i++) {
										ScoreProduct info = MyGsonUitl.fromJson(mchantArray.get(i).toString(), ScoreProduct.class);
										mList.add(info);
									}
									if(json.has("residualIntegral"))
									{
										Bundle data = new Bundle();
										data.putString("residualIntegral", json.getString("residualIntegral"));
										message.setData(data);
									}
									message.what = getMerchantScoreProductListSuccess;
									message.obj = mList;
									handler.sendMessage(message);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int resultCode, String data) {
							handler.sendMessage(ErrorMessageUtil.getErrorMessage(data, "", getMerchantScoreProductListFail));

						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 商家积分流水表
	 *
	 * @param merchantId
	 *            商家ID
	 * @param pageSize
	 *            容量
	 * @param pageIndex
	 *            第几页
	 */
	public static void getMerchantScoreFlowListApp(String merchantId, String pageSize, String pageIndex, final Handler handler) {

		try {
			// Same shape as getMerchantScoreProductListApp, but it reads scoreFlowList into
			// ScoreFlow items. The residualIntegral value again rides in the data Bundle, not in
			// obj.
			HttpClient.request(ServiceUrl.getMerchantScoreFlowListUrl(),
					ApiRequestBuilder.buildCardMemberPageRequestK(merchantId,pageSize,pageIndex), new HttpCallbacks.ResponseCallback() {
						@Override
						public void onSuccess(String resultString) {

							try {
								JSONObject dataJson = new JSONObject(resultString);
								if (dataJson.get("data") instanceof String) {
									String dataString = JSONReadUtils.JsonEnncryptToString(dataJson);
									LogUitl.SystemOut(""+dataString);
									JSONObject json = new JSONObject(dataString);
									Message message = new Message();

									JSONArray mchantArray = json.getJSONArray("scoreFlowList");
									List<ScoreFlow> mList = new ArrayList<ScoreFlow>();
									for (int i = 0; i < mchantArray.length(); i++) {
										ScoreFlow info = MyGsonUitl.fromJson(mchantArray.get(i).toString(), ScoreFlow.class);
										mList.add(info);
									}
									if(json.has("residualIntegral"))
									{
										Bundle data = new Bundle();
										data.putString("residualIntegral", json.getString("residualIntegral"));
										message.setData(data);
									}

									message.what = getMerchantScoreFlowListSuccess;
									message.obj = mList;
									handler.sendMessage(message);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int resultCode, String data) {
							handler.sendMessage(ErrorMessageUtil.getErrorMessage(data, "", getMerchantScoreFlowListFail));

						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取兑换账户信息
	 *
	 * @param merchantScoreId
	 *            商家积分的主键
	 * @param receiveMemberId
	 *            接收方的ID
	 */
	public static void reuqestScoreExchangeMerchantScoreInfo(String merchantScoreId, String receiveMemberId,final Handler handler){

		try {
			// The payload goes to Gson as one ScoreExchange, and obj is set even when the result
			// is null.
			HttpClient.request(ServiceUrl.getScoreExchangeMerchantScoreInfoUrl(),
					ApiRequestBuilder.buildScoreProductRequest2(merchantScoreId,receiveMemberId),
					new HttpCallbacks.ResponseCallback() {
						@Override
						public void onSuccess(String resultString) {

							try {
								JSONObject dataJson = new JSONObject(resultString);
								if (dataJson.get("data") instanceof String) {
									String dataString = JSONReadUtils.JsonEnncryptToString(dataJson);
									LogUitl.SystemOut(""+dataString);

									ScoreExchange info = MyGsonUitl.fromJson(new JSONObject(dataString).toString(), ScoreExchange.class);
									Message msg = new Message();
									msg.what = reuqestScoreExchangeMerchantScoreInfoSuccess;

									msg.obj = info;
									handler.sendMessage(msg);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int resultCode, String data) {
							handler.sendMessage(ErrorMessageUtil.getErrorMessage(data, "", reuqestScoreExchangeMerchantScoreInfoFail));

						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取会员卡的充值套餐列表
	 *
	 * @param cardId
	 *            电子会员卡Id
	 */
	public static void getMerchantVcardMemberCombo(String cardId,final Handler handler){

		try {
			// Reads the combos array into CardCombo objects and sends the list even when it is
			// empty. The refund and card pack lists, by contrast, send null for an empty result.
			HttpClient.request(ServiceUrl.getMerchantCardComboListUrl(),
					ApiRequestBuilder.buildCardRecordsRequest(cardId),
					new HttpCallbacks.ResponseCallback() {
						@Override
						public void onSuccess(String resultString) {

							try {
								JSONObject dataJson = new JSONObject(resultString);
								if (dataJson.get("data") instanceof String) {
									String dataString = JSONReadUtils.JsonEnncryptToString(dataJson);
									LogUitl.SystemOut("获取会员卡的充值套餐列表返回"+dataString);

									JSONObject json = new JSONObject(dataString);

									ArrayList<CardCombo> comboList = new ArrayList<CardCombo>();
									JSONArray combosJa = new JSONArray(json.getString("combos"));

									for(int i = 0; i< combosJa.length();i++){
										CardCombo combo = MyGsonUitl.fromJson(combosJa.getJSONObject(i).toString(), CardCombo.class);
										comboList.add(combo);
									}

									Message msg = new Message();
									msg.what = LoadVcardMemberComboSuccess;// 返回成功
									msg.obj = comboList;
									handler.sendMessage(msg);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int resultCode, String data) {
							LogUitl.SystemOut("获取会员卡的充值套餐列表返回失败"+data);
							handler.sendMessage(ErrorMessageUtil.getErrorMessage(data, "", LoadVcardMemberComboFail));
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * 获取会员卡的充值记录
	 *
	 * @param cardId
	 *            电子会员卡Id
	 * @param pageIndex
	 *            : 页码
	 */
	public static void getMerchantVcardComboOrdreMemberList(String cardId,int pageIndex,final Handler handler){

		try {
			// The page size is fixed at 20. The orders array becomes a list of CardComboRecord,
			// sent as is, empty or not.
			HttpClient.request(ServiceUrl.getMerchantCardComboOrderMemberListUrl(),
					ApiRequestBuilder.buildMemberCardRecordsRequest(cardId,pageIndex,20),
					new HttpCallbacks.ResponseCallback() {
						@Override
						public void onSuccess(String resultString) {

							try {
								JSONObject dataJson = new JSONObject(resultString);
								if (dataJson.get("data") instanceof String) {
									String dataString = JSONReadUtils.JsonEnncryptToString(dataJson);
									LogUitl.SystemOut("获取会员卡的充值记录"+dataString);

									JSONObject json = new JSONObject(dataString);

									ArrayList<CardComboRecord> comboRecordList = new ArrayList<CardComboRecord>();
									JSONArray combosJa = new JSONArray(json.getString("orders"));

									for(int i = 0; i< combosJa.length();i++){
										CardComboRecord combo = MyGsonUitl.fromJson(combosJa.getJSONObject(i).toString(), CardComboRecord.class);
										comboRecordList.add(combo);
									}

									Message msg = new Message();
									msg.what = LoadVcardMemberComboOrderSuccess;// 返回成功
									msg.obj = comboRecordList;
									handler.sendMessage(msg);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onFailure(int resultCode, String data) {
							LogUitl.SystemOut("获取会员卡的充值记录失败"+data);
							handler.sendMessage(ErrorMessageUtil.getErrorMessage(data, "", LoadVcardMemberComboOrderFail));
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取电子会员卡的等级数据
	 *
	 * @param merchantId
	 *            商家ID
	 */
	public static void getMerchantCardLevelList(String merchantId,final Handler handler){

		try {
			// The same payload is read twice: once whole into CardVipLevel by Gson, and once for
			// its levels array, whose items become VipLevelList objects that are then attached to
			// that CardVipLevel.
			HttpClient.request(ServiceUrl.getMerchantCardLevelListUrl(),
					ApiRequestBuilder.buildEncryptedRawRequest(merchantId),
					new HttpCallbacks.ResponseCallback() {
						@Override
						public void onSuccess(String resultString) {

							try {
								JSONObject dataJson = new JSONObject(resultString);
								if (dataJson.get("data") instanceof String) {
									String dataString = JSONReadUtils.JsonEnncryptToString(dataJson);
									LogUitl.SystemOut("会员等级返回"+dataString);
									JSONObject json = new JSONObject(dataString);

									CardVipLevel CardVipLevel = MyGsonUitl.fromJson(json.toString(), CardVipLevel.class);
									JSONArray ja =  json.getJSONArray("levels");
									ArrayList<VipLevelList> vipLevelLists = new ArrayList<VipLevelList>();
									for (int i = 0; i < ja.length(); i++) {
										VipLevelList info = MyGsonUitl.fromJson(ja.get(i).toString(), VipLevelList.class);
										vipLevelLists.add(info);
									}
									CardVipLevel.setVipLevelLists(vipLevelLists);

									Message msg = new Message();
									msg.what = getVipLevelDetailSuccess;// 返回成功
									msg.obj = CardVipLevel;
									handler.sendMessage(msg);

								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onFailure(int resultCode, String data) {
							System.out.println("");
							handler.sendMessage(ErrorMessageUtil.getErrorMessage(data, "", getVipLevelDetailOrderFail));
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 获取卡包列表
	 *
	 * @param userId
	 *            关联用户Id
	 * @param userType
	 *            关联用户类型
	 * @param longitude
	 *            用户经度
	 * @param latitude
	 *            用户纬度
	 * @param pageIndex
	 *            页码
	 * @param pageSize
	 *            每页数量
	 */
	public static void getCardPackList(String userId,String userType,String longitude,String latitude,String pageIndex,String pageSize,final Handler handler){

		try {
			// All six arguments, including coordinates and paging, are passed as strings to the
			// request builder. The cards array becomes a CardPack_Entity list, and obj is left
			// null when the list is empty.
			HttpClient.request(ServiceUrl.getMyKabawListUrl(),
					ApiRequestBuilder.buildUsableListRequest(userId,userType,longitude,latitude,pageIndex,pageSize),
					new HttpCallbacks.ResponseCallback() {
						@Override
						public void onSuccess(String resultString) {

							try {
								JSONObject dataJson = new JSONObject(resultString);
								if (dataJson.get("data") instanceof String) {
									String dataString = JSONReadUtils.JsonEnncryptToString(dataJson);
									LogUitl.SystemOut(""+dataString);
									JSONObject json = new JSONObject(dataString);
									JSONArray ja =  json.getJSONArray("cards");
									ArrayList<CardPack_Entity> mList = new ArrayList<CardPack_Entity>();

									for (int i = 0; i < ja.length(); i++) {
										CardPack_Entity info = MyGsonUitl.fromJson(ja.get(i).toString(), CardPack_Entity.class);
										mList.add(info);
									}
									Message message = new Message();
									message.what = getCardPackListSuccess;
									if(mList.size()>0)
									{
										message.obj = mList;
									}
									handler.sendMessage(message);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onFailure(int resultCode, String data) {
							handler.sendMessage(ErrorMessageUtil.getErrorMessage(data, "", getCardPackListFail));
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 删除已使用卡券
	 *
	 * @param userId
	 *            关联用户Id
	 * @param userType
	 *            关联用户类型
	 * @param userCardId
	 *            卡标识
	 */
	public static void deleteCardPackMearchList(String userId,String userType,String userCardId,final Handler handler){

		try {
			// deleteListsuccess is sent only when data is a string. The payload is logged but its
			// content is not examined, so the message carries no obj.
			HttpClient.request(ServiceUrl.getDelUnusableCouponUrl(),
					ApiRequestBuilder.buildDeleteRequest(userId,userType,userCardId),
					new HttpCallbacks.ResponseCallback() {
						@Override
						public void onSuccess(String resultString) {

							try {
								JSONObject dataJson = new JSONObject(resultString);
								if (dataJson.get("data") instanceof String) {
									String dataString = JSONReadUtils.JsonEnncryptToString(dataJson);
									LogUitl.SystemOut(""+dataString);
									Message msg = new Message();
									msg.what = deleteListsuccess;
									handler.sendMessage(msg);
								}
							}
							catch (Exception e) {
								e.printStackTrace();
							}

						}
						@Override
						public void onFailure(int resultCode, String data) {
							handler.sendMessage(ErrorMessageUtil.getErrorMessage(data, "", deleteListfail));
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取卡包商家列表
	 *
	 */
	public static void getCardPackMearchList(final Handler handler){

		try {
			// Uses the bare codes 200 for success and 400 for failure. The merchants are sorted
			// with PinyinComparator before sending, and an empty result leaves obj null.
			HttpClient.request(ServiceUrl.getMyKabawMerchantListUrl(),
					ApiRequestBuilder.buildMemberCouponListRequest(),
					new HttpCallbacks.ResponseCallback() {
						@Override
						public void onSuccess(String resultString) {

							try {
								JSONObject dataJson = new JSONObject(resultString);
								if (dataJson.get("data") instanceof String) {
									String dataString = JSONReadUtils.JsonEnncryptToString(dataJson);
									LogUitl.SystemOut("卡包商家列表返回"+dataString);
									JSONObject json = new JSONObject(dataString);
									JSONArray ja =  json.getJSONArray("merchants");
									ArrayList<CardPack_Entity> mList = new ArrayList<CardPack_Entity>();

									for (int i = 0; i < ja.length(); i++) {
										CardPack_Entity info = MyGsonUitl.fromJson(ja.get(i).toString(), CardPack_Entity.class);
										mList.add(info);
									}
									Collections.sort(mList, new PinyinComparator());

									Message message = new Message();
									message.what = 200;
									if(mList.size()>0)
									{
										message.obj = mList;
									}

									handler.sendMessage(message);

								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onFailure(int resultCode, String data) {
							handler.sendMessage(ErrorMessageUtil.getErrorMessage(data, "", 400));
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取卡模板列表并下载模板图片
	 */
	public static void getCardTempList() {
		try {
			// Marks a template-list request as in flight before sending. Both callbacks clear the
			// flag as their first step, so getTempImageForDisk does not start a second request
			// while this one is outstanding.
			alreadyGetCardTemp = true;
			HttpClient.request(ServiceUrl.getCardTempListUrl(),
					ApiRequestBuilder.buildEmptyDataEncryptedRequest(),
					new HttpCallbacks.ResponseCallback() {
						@Override
						public void onFailure(int resultCode, String data) {
							CardPackRequestUtil.alreadyGetCardTemp = false;
							System.out.println(data);
						}

						@Override
						public void onSuccess(String resultString) {
							// The flag is cleared before parsing, so even a malformed reply leaves
							// the way open for a later retry through getTempImageForDisk.
							CardPackRequestUtil.alreadyGetCardTemp = false;
							try {
								JSONObject dataJson = new JSONObject(resultString);
								if (dataJson.get("data") instanceof String) {
									String dataString = JSONReadUtils.JsonEnncryptToString(dataJson);
									JSONObject json = new JSONObject(dataString);
									JSONArray tempsJa = new JSONArray(json.getString("temps"));
									ArrayList<CardTemp> tempList = new ArrayList<>();
									for (int i = 0; i < tempsJa.length(); i++) {
										CardTemp temp = MyGsonUitl.fromJson(tempsJa.getJSONObject(i).toString(), CardTemp.class);
										tempList.add(temp);
									}
									// Only a non-empty list reaches downloadImage, which also
									// ignores empty lists itself. The templates' images and
									// SharePrefs records are written there, not here.
									if (tempList.size() > 0) {
										CardPackRequestUtil.downloadImage(tempList);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从本地读取卡模板图片，没有记录时请求模板列表
	 */
	public static Bitmap getTempImageForDisk(int tempId) {
		// Returns null when no record exists yet, and in that case starts getCardTempList unless
		// one is already in flight. A later call, after the download has saved the file and
		// record, can then decode it.
		Bitmap bitmap = null;
		String fileName = SharePrefs.get(WeiLeApplication.instance, "temp_" + tempId, null);
		if (!TextUtils.isEmpty(fileName)) {
			String imageDir = StoragePaths.imageDir;
			String path = "" + fileName;
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// A sample size of 2 decodes the image at half width and half height, a quarter of
				// the pixels, which reduces the memory each template bitmap takes.
				options.inSampleSize = 2;
				bitmap = BitmapFactory.decodeFile(imageDir + path, options);
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		} else if (!alreadyGetCardTemp) {
			getCardTempList();
		}
		return bitmap;
	}

	/**
	 * 获取现金券信息
	 *
	 * @param cashCouponId
	 *            现金券ID
	 */
	public static void getCashCoupon(String cashCouponId,final Handler handler){

		try {
			// Success and failure use the bare codes 901 and 902. The constructor's 0 matches the
			// ticket type given to cash coupons elsewhere in this class, where coupons use 1. A
			// null payload sends nothing.
			HttpClient.request(ServiceUrl.getCashCouponUrl(),
					ApiRequestBuilder.buildCashCouponRequest(cashCouponId),
					new HttpCallbacks.ResponseCallback() {

						@Override
						public void onSuccess(String resultString) {
							try {
								String dataString = JSONReadUtils.JsonEnncryptToString(new JSONObject(resultString));
								if (dataString != null) {
									JSONObject dataJson = new JSONObject(dataString);
									TicketEntity mdc = new TicketEntity(dataJson, 0);
									Message message = new Message();
									message.what = 901;
									message.obj = mdc;
									handler.sendMessage(message);
								}
							}
							catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int resultCode, String data) {
							handler.sendEmptyMessage(902);
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取优惠券信息
	 *
	 * @param couponId
	 *            优惠券ID
	 */
	public static void getCoupon(String couponId,final Handler handler){

		try {
			// Same flow as getCashCoupon, except that TicketEntity receives type 1, the value used
			// for coupons throughout this class.
			HttpClient.request(ServiceUrl.getCouponUrl(),
					ApiRequestBuilder.buildCouponRequest(couponId),
					new HttpCallbacks.ResponseCallback() {
						@Override
						public void onSuccess(String resultString) {

							try {
								JSONObject dataJson = new JSONObject(resultString);
								String dataString = JSONReadUtils.JsonEnncryptToString(dataJson);
								System.out.println(""+dataString);
								if (dataString != null) {
									dataJson = new JSONObject(dataString);
									HashMap<String, Store> mMerchantStores =new HashMap<String, Store>();
									TicketEntity mdc = new TicketEntity(dataJson, 1);
									Message message = new Message();
									message.what = 901;
									message.obj = mdc;
									handler.sendMessage(message);
								}
							}catch (Exception e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onFailure(int resultCode, String data) {
							handler.sendEmptyMessage(902);
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取资金数据并缓存
	 */
	public static void getFundData(final Handler handler) {
		try {
			// Writes three balances into UserInfoManager's user info, reports 901, and then caches
			// the raw payload through CacheManager under RequestType.UserFunds.
			HttpClient.request(ServiceUrl.getWeiLeAccountUrl(),
					ApiRequestBuilder.buildSessionNullDataRequest(),
					new HttpCallbacks.ResponseCallback() {
						@Override
						public void onFailure(int resultCode, String data) {
							handler.sendEmptyMessage(902);
						}

						@Override
						public void onSuccess(String resultString) {
							try {
								JSONObject dataJson = new JSONObject(resultString);
								if (dataJson.get("data") instanceof String) {
									String dataString = JSONReadUtils.JsonEnncryptToString(dataJson);
									JSONObject json = new JSONObject(dataString);
									// StringUtils.getAmout normalises each amount string.
									// getString throws when a field is missing, and the catch then
									// sends 902; any balance already written on the lines before
									// stays updated, and nothing is cached.
									UserInfoManager.getUserInfo().user_balance = StringUtils.getAmout(json.getString("lebiMoney"));
									UserInfoManager.getUserInfo().user_rechargeBalance = StringUtils.getAmout(json.getString("cashMoney"));
									UserInfoManager.getUserInfo().user_balance_afterTax = StringUtils.getAmout(json.getString("aferTaxLebiMoney"));
									// The message is sent before the cache write, and both use the
									// same payload.
									handler.sendEmptyMessage(901);
									RequestInfo requestInfo = new RequestInfo();
									requestInfo.setType(RequestType.UserFunds);
									requestInfo.setSubtitle(dataString);
									// The cached RequestInfo's url field holds the current date
									// string rather than an address, and its subtitle holds the
									// payload itself.
									requestInfo.setUrl("" + DateUtil.getCurrentDate());
									CacheManager.getInstance().save(requestInfo);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								handler.sendEmptyMessage(902);
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取会员卡信息
	 */
	public static void getMCard(String cardId, final Handler handler) {
		try {
			// The CardEntity argument 0 matches setCardType(0), which getMemberMCardDataList uses
			// for member cards. getVCard passes 1 for the electronic card.
			HttpClient.request(ServiceUrl.getCardUrl(),
					ApiRequestBuilder.buildMCardRequest(cardId),
					new HttpCallbacks.ResponseCallback() {
						@Override
						public void onFailure(int resultCode, String data) {
							LogUitl.SystemOut("" + data);
							handler.sendEmptyMessage(902);
						}

						@Override
						public void onSuccess(String resultString) {
							try {
								String dataString = JSONReadUtils.JsonEnncryptToString(new JSONObject(resultString));
								LogUitl.SystemOut("获取会员卡信息" + dataString);
								if (dataString != null) {
									JSONObject dataJson = new JSONObject(dataString);
									CardEntity mdc = new CardEntity(dataJson, 0);
									Message message = new Message();
									message.what = 901;
									message.obj = mdc;
									handler.sendMessage(message);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取电子会员卡信息
	 */
	public static void getVCard(String cardId, final Handler handler) {
		try {
			// Same as getMCard, but it calls the electronic-card endpoint and passes 1 to
			// CardEntity.
			HttpClient.request(ServiceUrl.getVCardUrl(),
					ApiRequestBuilder.buildVcardRequest(cardId),
					new HttpCallbacks.ResponseCallback() {
						@Override
						public void onFailure(int resultCode, String data) {
							LogUitl.SystemOut("" + data);
							handler.sendEmptyMessage(902);
						}

						@Override
						public void onSuccess(String resultString) {
							try {
								String dataString = JSONReadUtils.JsonEnncryptToString(new JSONObject(resultString));
								LogUitl.SystemOut("获取会员卡信息" + dataString);
								if (dataString != null) {
									JSONObject dataJson = new JSONObject(dataString);
									CardEntity mdc = new CardEntity(dataJson, 1);
									Message message = new Message();
									message.what = 901;
									message.obj = mdc;
									handler.sendMessage(message);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取token的现金券信息
	 *
	 * @param cashCouponId
	 *            现金券ID
	 */
	public static void getMemberCashCoupon(String cashCouponId,final Handler handler){

		try {
			// Builds one TicketEntity from three optional parts of the payload: cashCoupons for
			// the coupon itself, stores for its shops, and memberCashCoupons for this member's
			// claim record. Each part, and each key inside it, is read only when present.
			HttpClient.request(ServiceUrl.getMemberCashCouponUrl(),
					ApiRequestBuilder.buildMemberCashCouponRequest(cashCouponId),
					new HttpCallbacks.ResponseCallback() {
						@Override
						public void onSuccess(String resultString) {

							try {
								JSONObject dataJson = new JSONObject(resultString);
								String dataString = JSONReadUtils.JsonEnncryptToString(dataJson);
								LogUitl.SystemOut(""+dataString);
								if (dataString != null) {
									dataJson = new JSONObject(dataString);
									TicketEntity mdc = new TicketEntity();
									mdc.setTicketType(0);
									if (dataJson.has("cashCoupons")) {
										JSONObject cashCoupons = new JSONObject(dataJson.getString("cashCoupons"));
										if (cashCoupons.has("cashCouponId")) {// 现金券ID
											mdc.setCouponId(cashCoupons.getString("cashCouponId"));
										}
										if (cashCoupons.has("merchantType")) {// 商家类型
											mdc.setMerchantType(cashCoupons.getString("merchantType"));
										}
										if (cashCoupons.has("merchantId")) {// 商家id
											mdc.setShopId(cashCoupons.getString("merchantId"));
										}
										if (cashCoupons.has("name")) {// 名称
											mdc.setName(cashCoupons.getString("name"));
										}
										if (cashCoupons.has("description")) {// 介绍
											mdc.setIntroduce(cashCoupons.getString("description"));
										}
										if (cashCoupons.has("rule")) {// 使用说明
											mdc.setUseExplain(cashCoupons.getString("rule"));
										}
										if (cashCoupons.has("provideDateBegin")) {// 有效期开始日期
											mdc.setStartTime(cashCoupons.getString("provideDateBegin"));
										}
										if (cashCoupons.has("provideDateEnd")) {// 有效期截止日期
											mdc.setEndTime(cashCoupons.getString("provideDateEnd"));
										}
										if (cashCoupons.has("logoUrl")) {// logo地址
											mdc.setImage(cashCoupons.getString("logoUrl"));
										}
										if (cashCoupons.has("displayName")) {// 卡券显示名称
											mdc.setTicketName(cashCoupons.getString("displayName"));
										}
										if (cashCoupons.has("cardValue")) {//面额
											// Money values pass through StringUtils.getAmout, as
											// they do everywhere else in this class.
											mdc.setPrice(StringUtils.getAmout(cashCoupons.getString("cardValue")));
										}
										if (cashCoupons.has("price")) {// 购买价格
											mdc.setBuyPrice(StringUtils.getAmout(cashCoupons.getString("price")));
										}
										if (cashCoupons.has("stockCount")) {// 库存数量
											mdc.setStockCount(cashCoupons.getString("stockCount"));
										}
										if (cashCoupons.has("stockCount")) {// 库存数量
											mdc.setStockCount(cashCoupons.getString("stockCount"));
										}
										// Same imageInfo handling as getMessageImageInfo: the
										// string is parsed as a JSON array and empty URLs are
										// dropped.
										if (cashCoupons.has("imageInfo")&&!TextUtils.isEmpty(cashCoupons.getString("imageInfo"))) {
											JSONArray json_imageInfo = new JSONArray(	cashCoupons.getString("imageInfo"));
											List<String> imageInfo = new ArrayList<String>();
											if (json_imageInfo != null) {
												for (int j = 0; j < json_imageInfo.length(); j++) {
													String imageUrl = json_imageInfo.getString(j);
													if (!TextUtils.isEmpty(imageUrl)) {
														imageInfo.add(imageUrl);
													}
												}
												mdc.setImageInfo(imageInfo);
											}
										}
									}
									// stores must be present and not JSON null. When it holds at
									// least one store, the stock count set above is replaced by
									// the number of stores.
									if (dataJson.has("stores")&&!dataJson.isNull("stores")) {
										ArrayList<Store> storeList = new ArrayList<Store>();
										JSONArray storesJson = dataJson.getJSONArray("stores");
										if (storesJson != null&&storesJson.length()>0) {
											for (int i = 0; i < storesJson.length(); i++) {
												Store store = new Store(storesJson.getJSONObject(i));
												storeList.add(store);
											}
											mdc.setStores(storeList);
											mdc.setStockCount(storeList.size()+"");
										}
									}

									if (dataJson.has("memberCashCoupons")) {
										JSONObject redInfo = new JSONObject(
												dataJson.getString("memberCashCoupons"));
										if (redInfo.has("memberCashCouponId")) {// 现金券领券记录ID
											mdc.setId(redInfo.getString("memberCashCouponId"));
										}
										if (redInfo.has("useMerchantName")) {// 使用商家名字
											mdc.setUseMerchantName(redInfo.getString("useMerchantName"));
										}
										if (redInfo.has("")) {
											mdc.setTicketId(redInfo.getString(""));
										}
										if (redInfo.has("state")) {// 状态
											// state and reviewState arrive as strings and are
											// parsed with Integer.parseInt. A non-numeric value
											// throws NumberFormatException, which the Exception
											// catch below turns into 902.
											mdc.setStatus(Integer.parseInt(redInfo.getString("state")));
										}
										if (redInfo.has("useTime")) {// 使用时间
											mdc.setUseTime(redInfo.getString("useTime"));
										}
										if (redInfo.has("reviewState")) {// 评价信息
											mdc.setReviewState(Integer.parseInt(redInfo.getString("reviewState")));
										}
										if (redInfo.has("expireTime")) {// 过期时间
											mdc.setExpireTime(redInfo.getString("expireTime"));
										}
										if (redInfo.has("guaranteeRate")) {// 保证金率
											mdc.setGuaranteeRate(redInfo.getString("guaranteeRate"));
										}
										if (redInfo.has("merchantIsDel")) {// 商家是否删除
											mdc.setMerchantIsDel(redInfo.getString("merchantIsDel"));
										}
										if (redInfo.has("msg")) {// 提示信息
											mdc.setMsg(redInfo.getString("msg"));
										}
									}
									Message message = new Message();
									message.what = 901;
									message.obj = mdc;
									handler.sendMessage(message);
								}
							}
							catch (Exception e) {
								// This catch handles JSON and number errors alike and sends 902
								// for both.
								e.printStackTrace();
								handler.sendEmptyMessage(902);
							}
						}

						@Override
						public void onFailure(int resultCode, String data) {
							LogUitl.SystemOut(""+data);
							handler.sendEmptyMessage(902);
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取token的优惠券信息
	 *
	 * @param memberCouponId
	 *            优惠券ID
	 */
	public static void getMemberCoupon(String memberCouponId,final Handler handler){

		try {
			// Same three-part layout as getMemberCashCoupon, using coupons, stores and
			// memberCoupons; ticket type 1 marks a coupon.
			HttpClient.request(ServiceUrl.getMemberCouponUrl(),
					ApiRequestBuilder.buildMemberCouponRequest(memberCouponId),
					new HttpCallbacks.ResponseCallback() {
						@Override
						public void onSuccess(String resultString) {

							try {
								JSONObject dataJson = new JSONObject(resultString);
								String dataString = JSONReadUtils.JsonEnncryptToString(dataJson);
								LogUitl.SystemOut(""+dataString);
								if (dataString != null) {
									dataJson = new JSONObject(dataString);
									TicketEntity mdc = new TicketEntity();
									mdc.setTicketType(1);
									if (dataJson.has("coupons")) {
										JSONObject coupons = new JSONObject(dataJson.getString("coupons"));
										if (coupons.has("couponId")) {// 优惠券ID
											mdc.setCouponId(coupons.getString("couponId"));
										}
										if (coupons.has("merchantType")) {// 商家类型
											mdc.setMerchantType(coupons.getString("merchantType"));
										}
										if (coupons.has("merchantId")) {// 商家id
											mdc.setShopId(coupons.getString("merchantId"));
										}
										if (coupons.has("name")) {// 名称
											mdc.setName(coupons.getString("name"));
										}
										if (coupons.has("description")) {// 介绍
											mdc.setIntroduce(coupons.getString("description"));
										}
										if (coupons.has("rule")) {// 使用说明
											mdc.setUseExplain(coupons.getString("rule"));
										}
										if (coupons.has("provideDateBegin")) {// 有效期开始日期
											mdc.setStartTime(coupons.getString("provideDateBegin"));
										}
										if (coupons.has("provideDateEnd")) {// 有效期截止日期
											mdc.setEndTime(coupons.getString("provideDateEnd"));
										}
										if (coupons.has("logoUrl")) {// logo地址
											mdc.setImage(coupons.getString("logoUrl"));
										}
										if (coupons.has("displayName")) {// 卡券显示名称
											mdc.setTicketName(coupons.getString("displayName"));
										}
										if (coupons.has("cardValue")) {//面额
											mdc.setPrice(StringUtils.getAmout(coupons.getString("cardValue")));
										}
										if (coupons.has("price")) {// 购买价格
											mdc.setBuyPrice(StringUtils.getAmout(coupons.getString("price")));
										}
										if (coupons.has("stockCount")) {// 库存数量
											mdc.setStockCount(coupons.getString("stockCount"));
										}
										if (coupons.has("useCount")) {// 使用数量
											mdc.setUseCount(coupons.getString("useCount"));
										}
										// effectiveType and effectiveTime are read with getInt
										// only after has, isNull and empty-string checks. A JSON
										// null or an empty value therefore leaves the field
										// untouched instead of throwing.
										if (coupons.has("effectiveType")&&!coupons.isNull("effectiveType")&&!TextUtils.isEmpty(coupons.getString("effectiveType"))) {// 过期时间类型
											mdc.setEffectiveType(coupons.getInt("effectiveType"));
										}
										if (coupons.has("effectiveDate")) {// 固定时间
											mdc.setEffectiveDate(coupons.getString("effectiveDate"));
										}
										if (coupons.has("effectiveTime")&&!coupons.isNull("effectiveTime")&&!TextUtils.isEmpty(coupons.getString("effectiveTime"))) {// 有效时间
											mdc.setEffectiveTime(coupons.getInt("effectiveTime"));
										}
										if (coupons.has("isEnableDistanceLimit")&&!TextUtils.isEmpty(coupons.getString("isEnableDistanceLimit"))) {	// 是否限制接收距离
											mdc.setIsEnableDistanceLimit(coupons.getInt("isEnableDistanceLimit"));
										}
										if (coupons.has("distanceLimit")&&!coupons.isNull("distanceLimit")&&!TextUtils.isEmpty(coupons.getString("distanceLimit"))) {	//距离限制
											mdc.setDistanceLimit(coupons.getString("distanceLimit"));
										}
										if (coupons.has("type")) {// 类型
											mdc.setType(coupons.getString("type"));
										}
										if (coupons.has("rule")) {// 规则
											mdc.setRule(coupons.getString("rule"));
										}
										if (coupons.has("receiveLimitType")) {// 领取限制类型
											mdc.setReceiveLimitType(coupons.getString("receiveLimitType"));
										}
										if (coupons.has("receiveLimitCount")) {// 领取限制数量
											mdc.setReceiveLimitCount(coupons.getString("receiveLimitCount"));
										}
										if (coupons.has("preferentialName")) {// 优惠名称
											mdc.setPreferentialName(coupons.getString("preferentialName"));
										}
										if (coupons.has("preferentialType")) {// 优惠类型
											mdc.setPreferentialType(coupons.getString("preferentialType"));
										}
										if (coupons.has("isMarketing")) {// 是否为营销活动
											mdc.setIsMarketing(coupons.getString("isMarketing"));
										}
										if (coupons.has("marketingId")) {// 营销活动ID
											mdc.setMarketingId(coupons.getString("marketingId"));
										}
										if (coupons.has("imageInfo")&&!TextUtils.isEmpty(coupons.getString("imageInfo"))) {
											JSONArray json_imageInfo = new JSONArray(	coupons.getString("imageInfo"));
											List<String> imageInfo = new ArrayList<String>();
											if (json_imageInfo != null) {
												for (int j = 0; j < json_imageInfo.length(); j++) {
													String imageUrl = json_imageInfo.getString(j);
													if (!TextUtils.isEmpty(imageUrl)) {
														imageInfo.add(imageUrl);
													}
												}
												mdc.setImageInfo(imageInfo);
											}
										}
									}
									if (dataJson.has("stores")&&!dataJson.isNull("stores")) {
										ArrayList<Store> storeList = new ArrayList<Store>();
										JSONArray storesJson = dataJson.getJSONArray("stores");
										if (storesJson != null&&storesJson.length()>0) {
											for (int i = 0; i < storesJson.length(); i++) {
												Store store = new Store(storesJson.getJSONObject(i));
												storeList.add(store);
											}
											mdc.setStores(storeList);
											mdc.setStockCount(storeList.size()+"");
										}
									}
									if (dataJson.has("memberCoupons")) {
										JSONObject redInfo = new JSONObject(
												dataJson.getString("memberCoupons"));
										if (redInfo.has("memberCouponId")) {// 优惠券领取记录ID
											mdc.setId(redInfo.getString("memberCouponId"));
										}
										if (redInfo.has("useMerchantName")) {// 使用商家名字
											mdc.setUseMerchantName(redInfo.getString("useMerchantName"));
										}
										if (redInfo.has("")) {
											mdc.setTicketId(redInfo.getString(""));
										}
										if (redInfo.has("state")) {// 状态
											mdc.setStatus(Integer.parseInt(redInfo.getString("state")));
										}
										if (redInfo.has("createTime")) {// 创建时间
											mdc.setUseTime(redInfo.getString("createTime"));
										}
										if (redInfo.has("expireTime")) {// 过期时间
											mdc.setExpireTime(redInfo.getString("expireTime"));
										}
										if (redInfo.has("reviewState")) {// 包含评价信息
											mdc.setReviewState(Integer.parseInt(redInfo.getString("reviewState")));
										}
										if (redInfo.has("merchantIsDel")) {// 卡券商家信息是否被删除
											mdc.setMerchantIsDel(redInfo.getString("merchantIsDel"));
										}
										if (redInfo.has("msg")) {// 提示信息
											mdc.setMsg(redInfo.getString("msg"));
										}
									}
									Message message = new Message();
									message.what = 901;
									message.obj = mdc;
									handler.sendMessage(message);
								}
							}
							catch (Exception e) {
								e.printStackTrace();
								handler.sendEmptyMessage(902);
							}
						}

						@Override
						public void onFailure(int resultCode, String data) {
							System.out.println(data);
							LogUitl.SystemOut(""+data);
							handler.sendEmptyMessage(902);
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取现金券列表（获取用户身上的券）
	 *
	 */
	public static void getMemberCashCouponList(int page, int pageSize,
			final Handler handler) {

		try {
			// The list built by getMemberCashCouponDataList goes in obj. An empty result still
			// sends 901, but with obj null.
			HttpClient.request(ServiceUrl.getMemberCashCouponListUrl(),
					ApiRequestBuilder.buildPagingRequest(page, pageSize),
					new HttpCallbacks.ResponseCallback() {
						@Override
						public void onSuccess(String resultString) {

							try {
								String dataString = JSONReadUtils.JsonEnncryptToString(new JSONObject(resultString));
								if (dataString != null) {
									JSONObject dataJson = new JSONObject(dataString);

									List<TicketEntity> tcmList = getMemberCashCouponDataList(dataJson);
									if (tcmList.size() > 0) {
										Message msg = new Message();
										msg.what = 901;
										msg.obj = tcmList;
										handler.sendMessage(msg);
									}
									else {
										Message msg = new Message();
										msg.what = 901;
										handler.sendMessage(msg);
									}
								}
							}
							catch (JSONException e) {
								// Only JSONException is caught here, and it is only printed, so a
								// parse failure in the helper gives the handler no reply.
								e.printStackTrace();
							}

						}

						@Override
						public void onFailure(int resultCode, String data) {
							System.out.println(data);
							handler.sendEmptyMessage(902);
						}
					});
		}
		catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 解析现金券列表数据
	 *
	 * @param dataJson
	 */
	private static ArrayList<TicketEntity> getMemberCashCouponDataList(JSONObject dataJson) throws JSONException {

		// Resolves three parallel arrays in order: stores indexed by storeId, cashCoupons as
		// templates keyed by cashCouponId, and memberCashCoupons as the member's claims merged
		// over those templates. getJSONArray throws when any of the three is missing, which fails
		// the whole parse. Example: stores [{storeId:"7"}], cashCoupons [{cashCouponId:"c1",
		// stores:["7","9"]}] and memberCashCoupons [{cashCouponId:"c1", memberCashCouponId:"m1"}]
		// give one ticket, with id m1 and one store.
		Map<String, Store> storeMap = new HashMap<String, Store>();// 门店(key:storeId)
		JSONArray merchantStoreArray = dataJson.getJSONArray("stores");
		for (int i = 0; i < merchantStoreArray.length(); i++) {
			JSONObject storeJson = merchantStoreArray.getJSONObject(i);
			Store mStore = new Store();
			if (storeJson.has("storeId"))
			{// storeId
				mStore.setId(storeJson.getString("storeId"));
			}
			if (storeJson.has("name"))
			{// name
				mStore.setName(storeJson.getString("name"));
			}
			if (storeJson.has("address"))
			{// address
				mStore.setAddress(storeJson.getString("address"));
			}
			if (storeJson.has("phone"))
			{// phone
				mStore.setPhone(storeJson.getString("phone"));
			}
			if (storeJson.has("longitude"))
			{// 经度
				mStore.setLongitude(storeJson.getDouble("longitude"));
			}
			if (storeJson.has("latitude"))
			{// 纬度
				mStore.setLatitude(storeJson.getDouble("latitude"));
			}
			if (storeJson.has("distance"))
			{// 距离
				mStore.setDistance(storeJson.getString("distance"));
			}
			// Stores without an id are not indexed, so coupons that name them find nothing. A
			// repeated storeId keeps the last entry.
			if (!TextUtils.isEmpty(mStore.getId()))
			{// 有效性
				storeMap.put(mStore.getId(), mStore);
			}
		}

		Map<String, TicketEntity> mMemberCashCouponMap = new HashMap<String, TicketEntity>();// (key:cashCouponId)
		JSONArray cashCouponArray = dataJson.getJSONArray("cashCoupons");
		for (int i = 0; i < cashCouponArray.length(); i++) {
			JSONObject cashCoupon = cashCouponArray.getJSONObject(i);
			// A template needs a non-null cashCouponId, because that id is its map key. A repeated
			// id replaces the earlier template.
			if (cashCoupon.has("cashCouponId") && !cashCoupon.isNull("cashCouponId")) {
				TicketEntity mmc = new TicketEntity();
				mmc.setTicketType(0);
				
				if (cashCoupon.has("cashCouponId"))
				{// 现金券ID
					mmc.setCouponId(cashCoupon.getString("cashCouponId"));
				}
				if (cashCoupon.has("merchantId"))
				{// 商家id
					mmc.setShopId(cashCoupon.getString("merchantId"));
				}
				if (cashCoupon.has("name"))
				{// 名称
					mmc.setName(cashCoupon.getString("name"));
				}
				if (cashCoupon.has("description"))
				{// 介绍
					mmc.setIntroduce(cashCoupon.getString("description"));
				}
				if (cashCoupon.has("rule"))
				{// 使用说明
					mmc.setUseExplain(cashCoupon.getString("rule"));
				}
				if (cashCoupon.has("logoUrl"))
				{// logo地址
					mmc.setImage(cashCoupon.getString("logoUrl"));
				}
				if (cashCoupon.has("displayName"))
				{// 卡券显示名称
					mmc.setTicketName(cashCoupon.getString("displayName"));
				}
				if (cashCoupon.has("cardValue"))
				{// 卡面值
					mmc.setPrice(StringUtils.getAmout(cashCoupon.getString("cardValue")));
				}
				if (cashCoupon.has("receiveCount"))
				{
					mmc.setBuyNum(cashCoupon.getString("receiveCount"));
				}

				// 适用门店
				if (cashCoupon.has("stores")) {
					// stores lists store ids. Each id is looked up in storeMap and unknown ids are
					// dropped, so userShop counts matched stores only: ids ["7","9"] with only
					// store 7 indexed give a list of one and userShop 1. The Store objects are
					// shared, not copied, so the same instance can sit in several tickets' lists.
					String storeString = cashCoupon.getString("stores");
					if (!TextUtils.isEmpty(storeString))
					{// 不为空
						JSONArray storeIdArray = new JSONArray(storeString);
						ArrayList<Store> mStoreList = new ArrayList<Store>();
						Store mStore;
						for (int s = 0; s < storeIdArray.length(); s++) {
							mStore = storeMap.get(storeIdArray.getString(s));
							if (mStore != null) {
								mStoreList.add(mStore);
							}
						}
						mmc.setUserShop(mStoreList.size());
						mmc.setStores(mStoreList);
					}
				}
				mMemberCashCouponMap.put(mmc.getCouponId(), mmc);
			}
		}

		ArrayList<TicketEntity> mMemberCashCouponList = new ArrayList<TicketEntity>();// 会员现金券列表
		JSONArray clientMemberCashCouponArray = dataJson.getJSONArray("memberCashCoupons");
		for (int i = 0; i < clientMemberCashCouponArray.length(); i++) {
			JSONObject memberCashCoupon = clientMemberCashCouponArray.getJSONObject(i);
			if (memberCashCoupon.has("cashCouponId") && !memberCashCoupon.isNull("cashCouponId")) {
				TicketEntity mmc = new TicketEntity();
				// copyTicketData receives the template for this claim's cashCouponId, or null when
				// no template carries that id.
				mmc.copyTicketData(mMemberCashCouponMap.get(memberCashCoupon.getString("cashCouponId")));// 复制现金券信息

				if (memberCashCoupon.has("cashCouponId"))
				{// 现金券ID
					mmc.setCouponId(memberCashCoupon.getString("cashCouponId"));
				}
				if (memberCashCoupon.has("memberCashCouponId"))
				{// 现金券领取记录ID
					mmc.setId(memberCashCoupon.getString("memberCashCouponId"));
				}
				if (memberCashCoupon.has(""))
				{
					mmc.setTicketId(memberCashCoupon.getString(""));
				}
				if (memberCashCoupon.has("state"))
				{// 状态
					mmc.setStatus(memberCashCoupon.getInt("state"));
				}
				if (memberCashCoupon.has("createTime"))
				{// 领取时间
					// The claim's createTime is written as the start time, in place of anything
					// the template supplied.
					mmc.setStartTime(memberCashCoupon.getString("createTime"));
				}
				if (memberCashCoupon.has("expireTime"))
				{// 过期时间
					mmc.setExpireTime(memberCashCoupon.getString("expireTime"));
				}
				if (memberCashCoupon.has("useTime"))
				{// 使用时间
					mmc.setUseTime(memberCashCoupon.getString("useTime"));
				}
				if (memberCashCoupon.has("reviewState")&&!memberCashCoupon.isNull("reviewState")&&!TextUtils.isEmpty(memberCashCoupon.getString("reviewState"))) {// 评价信息
					mmc.setReviewState(memberCashCoupon.getInt("reviewState"));
				}
				else{
					// A missing, null or empty reviewState defaults to 1.
					mmc.setReviewState(1);
				}

				// Claims without a memberCashCouponId are left out of the result, even when a
				// template matched them.
				if (!TextUtils.isEmpty(mmc.getId())) {// 有效性
					mMemberCashCouponList.add(mmc);
				}
			}
		}
		return mMemberCashCouponList;
	}
	/**
	 * 获取优惠券列表
	 *
	 */
	public static void getMemberCouponList(int page, int pageSize,
			final Handler handler) {

		try {
			// Same pattern as getMemberCashCouponList, with getMemberCouponDataList doing the
			// parsing: 901 with the list, 901 with null obj when it is empty, and 902 on network
			// failure.
			HttpClient.request(ServiceUrl.getMemberCouponListUrl(),
					ApiRequestBuilder.buildPageRequest(page, pageSize),
					new HttpCallbacks.ResponseCallback() {
						@Override
						public void onSuccess(String resultString) {

							try {
								String dataString = JSONReadUtils.JsonEnncryptToString(new JSONObject(resultString));
								if (dataString != null) {
									JSONObject dataJson = new JSONObject(dataString);

									List<TicketEntity> tcmList = getMemberCouponDataList(dataJson);
									if (tcmList.size() > 0) {
										Message msg = new Message();
										msg.what = 901;
										msg.obj = tcmList;
										handler.sendMessage(msg);
									}
									else {
										Message msg = new Message();
										msg.what = 901;
										handler.sendMessage(msg);
									}
								}
							}
							catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int resultCode, String data) {
							System.out.println(data);
							handler.sendEmptyMessage(902);
						}
					});
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析优惠券列表数据
	 *
	 * @param dataJson
	 */
	private static ArrayList<TicketEntity> getMemberCouponDataList(JSONObject dataJson) throws JSONException {

		// Mirrors getMemberCashCouponDataList, using coupons keyed by couponId and memberCoupons
		// as claims. The templates additionally receive the effective-time and distance-limit
		// fields.
		Map<String, Store> storeMap = new HashMap<String, Store>();// 门店(key:storeId)
		JSONArray merchantStoreArray = dataJson.getJSONArray("stores");
		for (int i = 0; i < merchantStoreArray.length(); i++) {
			JSONObject storeJson = merchantStoreArray.getJSONObject(i);
			Store mStore = new Store();
			if (storeJson.has("storeId"))
			{// storeId
				mStore.setId(storeJson.getString("storeId"));
			}
			if (storeJson.has("name"))
			{// name
				mStore.setName(storeJson.getString("name"));
			}
			if (storeJson.has("address"))
			{// address
				mStore.setAddress(storeJson.getString("address"));
			}
			if (storeJson.has("phone"))
			{// phone
				mStore.setPhone(storeJson.getString("phone"));
			}
			if (storeJson.has("longitude"))
			{// 经度
				mStore.setLongitude(storeJson.getDouble("longitude"));
			}
			if (storeJson.has("latitude"))
			{// 纬度
				mStore.setLatitude(storeJson.getDouble("latitude"));
			}
			if (storeJson.has("distance"))
			{// 距离
				mStore.setDistance(storeJson.getString("distance"));
			}
			if (!TextUtils.isEmpty(mStore.getId()))
			{// 有效性
				storeMap.put(mStore.getId(), mStore);
			}
		}

		Map<String, TicketEntity> mMemberCouponMap = new HashMap<String, TicketEntity>();// (key:couponId)
		JSONArray couponArray = dataJson.getJSONArray("coupons");
		for (int i = 0; i < couponArray.length(); i++) {
			JSONObject coupon = couponArray.getJSONObject(i);
			if (coupon.has("couponId") && !coupon.isNull("couponId")) {
				TicketEntity mmc = new TicketEntity();
				mmc.setTicketType(1);
				if (coupon.has("couponId"))
				{// 优惠券ID
					mmc.setCouponId(coupon.getString("couponId"));
				}
				if (coupon.has("merchantId"))
				{// 商家id
					mmc.setShopId(coupon.getString("merchantId"));
				}
				if (coupon.has("name"))
				{// 名称
					mmc.setName(coupon.getString("name"));
				}
				if (coupon.has("description"))
				{// 介绍
					mmc.setIntroduce(coupon.getString("description"));
				}
				if (coupon.has("rule"))
				{// 使用说明
					mmc.setUseExplain(coupon.getString("rule"));
				}
				if (coupon.has("logoUrl"))
				{// logo地址
					mmc.setImage(coupon.getString("logoUrl"));
				}
				if (coupon.has("displayName"))
				{// 卡券显示名称
					mmc.setTicketName(coupon.getString("displayName"));
				}
				if (coupon.has("cardValue"))
				{// 卡面值
					mmc.setPrice(StringUtils.getAmout(coupon.getString("cardValue")));
				}
				if (coupon.has("receiveCount"))
				{
					mmc.setBuyNum(coupon.getString("receiveCount"));
				}
				// getInt runs only when the value's string form is non-empty, so "" leaves the
				// field unset instead of throwing.
				if (coupon.has("effectiveType")&&!TextUtils.isEmpty(coupon.getString("effectiveType"))) {// 过期时间类型
					mmc.setEffectiveType(coupon.getInt("effectiveType"));
				}
				if (coupon.has("effectiveTime")&&!TextUtils.isEmpty(coupon.getString("effectiveTime"))) {// 有效时间
					mmc.setEffectiveTime(coupon.getInt("effectiveTime"));
				}
				if (coupon.has("isEnableDistanceLimit")&&!TextUtils.isEmpty(coupon.getString("isEnableDistanceLimit"))) {	// 是否限制接收距离
					mmc.setIsEnableDistanceLimit(coupon.getInt("isEnableDistanceLimit"));
				}
				if (coupon.has("distanceLimit")&&!TextUtils.isEmpty(coupon.getString("distanceLimit"))) {	//距离限制
					mmc.setDistanceLimit(coupon.getString("distanceLimit"));
				}
				if (coupon.has("effectiveDate"))
				{// 固定时间
					mmc.setEffectiveDate(coupon.getString("effectiveDate"));
				}
				

				// 适用门店
				if (coupon.has("stores")) {
					String storeString = coupon.getString("stores");
					if (!TextUtils.isEmpty(storeString))
					{// 不为空
						JSONArray storeIdArray = new JSONArray(storeString);
						ArrayList<Store> mStoreList = new ArrayList<Store>();
						Store mStore;
						for (int s = 0; s < storeIdArray.length(); s++) {
							mStore = storeMap.get(storeIdArray.getString(s));
							if (mStore != null) {
								mStoreList.add(mStore);
							}
						}
						mmc.setUserShop(mStoreList.size());
						mmc.setStores(mStoreList);
					}
				}
				// A repeated couponId replaces the earlier template in the map.
				mMemberCouponMap.put(mmc.getCouponId(), mmc);
			}
		}

		ArrayList<TicketEntity> mMemberCouponList = new ArrayList<TicketEntity>();// 会员优惠券列表
		JSONArray clientMemberCouponArray = dataJson.getJSONArray("memberCoupons");
		for (int i = 0; i < clientMemberCouponArray.length(); i++) {
			JSONObject memberCoupon = clientMemberCouponArray.getJSONObject(i);
			if (memberCoupon.has("couponId") && !memberCoupon.isNull("couponId")) {
				TicketEntity mmc = new TicketEntity();
				// The claim's couponId is only used to find the template; unlike the cash coupon
				// parser, it is not written onto the ticket afterwards.
				mmc.copyTicketData(mMemberCouponMap.get(memberCoupon.getString("couponId")));// 复制优惠券信息

				if (memberCoupon.has("memberCouponId"))
				{// 优惠券领取记录ID
					mmc.setId(memberCoupon.getString("memberCouponId"));
				}
				if (memberCoupon.has(""))
				{
					mmc.setTicketId(memberCoupon.getString(""));
				}
				if (memberCoupon.has("state"))
				{// 状态
					mmc.setStatus(memberCoupon.getInt("state"));
				}
				if (memberCoupon.has("createTime"))
				{// 领取时间
					mmc.setStartTime(memberCoupon.getString("createTime"));
				}
				if (memberCoupon.has("expireTime"))
				{// 过期时间
					mmc.setExpireTime(memberCoupon.getString("expireTime"));
				}
				if (memberCoupon.has("useTime"))
				{// 使用时间
					mmc.setUseTime(memberCoupon.getString("useTime"));
				}

				if (memberCoupon.has("reviewState")&&!memberCoupon.isNull("reviewState")&&!TextUtils.isEmpty(memberCoupon.getString("reviewState"))) {// 包含评价信息
					mmc.setReviewState(memberCoupon.getInt("reviewState"));
				}
				else{
					mmc.setReviewState(1);
				}

				// Only claims with a memberCouponId reach the result list.
				if (!TextUtils.isEmpty(mmc.getId())) {// 有效性
					mMemberCouponList.add(mmc);
				}
			}
		}
		return mMemberCouponList;
	}

	/**
	 * 获取会员卡的列表
	 *
	 */
	public static void getMemberMCardList(int page,
			int pageSize, final Handler handler) {
		try {
			// Parsed by getMemberMCardDataList, with the same convention as the other lists: 901
			// with the list, 901 with null obj when it is empty, 902 on network failure.
			HttpClient.request(ServiceUrl.getMemberMCardListUrl(),
					ApiRequestBuilder.buildIndexPageRequestE(page, pageSize),
					new HttpCallbacks.ResponseCallback() {
						@Override
						public void onSuccess(String resultString) {

							try {
								String dataString = JSONReadUtils.JsonEnncryptToString(new JSONObject(resultString));
								if (dataString != null) {
									JSONObject dataJson = new JSONObject(dataString);
									List<CardEntity> tcmList = getMemberMCardDataList(dataJson);// 可用的会员卡
									if (tcmList.size() > 0) {
										Message msg = new Message();
										msg.what = 901;
										msg.obj = tcmList;
										handler.sendMessage(msg);
									}
									else {
										Message msg = new Message();
										msg.what = 901;
										handler.sendMessage(msg);
									}
								}
							}
							catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int resultCode, String data) {
							System.out.println(data);
							handler.sendEmptyMessage(902);
						}
					});
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析会员卡列表数据
	 *
	 * @param dataJson
	 */
	private static ArrayList<CardEntity> getMemberMCardDataList(JSONObject dataJson) throws JSONException {

		// Member cards arrive in one mcards array rather than as templates plus claims. Only the
		// store index is built first, and each card's store ids are resolved through it.
		Map<String, Store> storeMap = new HashMap<String, Store>();// 门店(key:storeId)
		JSONArray merchantStoreArray = dataJson.getJSONArray("stores");
		for (int i = 0; i < merchantStoreArray.length(); i++) {
			JSONObject storeJson = merchantStoreArray.getJSONObject(i);
			Store mStore = new Store();
			if (storeJson.has("storeId"))
			{// storeId
				mStore.setId(storeJson.getString("storeId"));
			}
			if (storeJson.has("name"))
			{// name
				mStore.setName(storeJson.getString("name"));
			}
			if (storeJson.has("address"))
			{// address
				mStore.setAddress(storeJson.getString("address"));
			}
			if (storeJson.has("phone"))
			{// phone
				mStore.setPhone(storeJson.getString("phone"));
			}
			if (storeJson.has("longitude"))
			{// 经度
				mStore.setLongitude(storeJson.getDouble("longitude"));
			}
			if (storeJson.has("latitude"))
			{// 纬度
				mStore.setLatitude(storeJson.getDouble("latitude"));
			}
			if (storeJson.has("distance"))
			{// 距离
				mStore.setDistance(storeJson.getString("distance"));
			}
			if (!TextUtils.isEmpty(mStore.getId()))
			{// 有效性
				storeMap.put(mStore.getId(), mStore);
			}
		}
		ArrayList<CardEntity> mMemberCardList = new ArrayList<CardEntity>();// 会员卡列表
		JSONArray clientMemberCardArray = dataJson.getJSONArray("mcards");
		for (int i = 0; i < clientMemberCardArray.length(); i++) {
			JSONObject memberCard = clientMemberCardArray.getJSONObject(i);
			// Only merchantId is required. Unlike the coupon parsers, there is no final id check,
			// so every entry with a merchantId is added.
			if (memberCard.has("merchantId") && !memberCard.isNull("merchantId")) {
				CardEntity mmc = new CardEntity();
				// Type 0 is the value getMCard also passes, as opposed to 1 in the electronic-card
				// parsers.
				mmc.setCardType(0); // 0卡

				if (memberCard.has("merchantId"))
				{// 商家ID
					mmc.setShopId(memberCard.getString("merchantId"));
				}
				if (memberCard.has(""))
				{
					mmc.setCardId(memberCard.getString(""));
				}
				if (memberCard.has("createTime"))
				{// 领取时间
					mmc.setStartTime(memberCard.getString("createTime"));
				}
				if (memberCard.has("totalConsumeAmount"))
				{// 累计消费金额
					mmc.setTotalConsumeAmount(StringUtils.getAmout(memberCard.getString("totalConsumeAmount")));
				}
				if (memberCard.has("integralBalance"))
				{// 剩余积分
					mmc.setIntegralBalance(memberCard.getString("integralBalance"));
				}
				if (memberCard.has("integralConsume"))
				{// 消费积分
					mmc.setIntegralConsume(memberCard.getString("integralConsume"));
				}
				if (memberCard.has("name"))
				{// 名称
					mmc.setName(memberCard.getString("name"));
				}
				if (memberCard.has("logoUrl"))
				{// logo地址
					mmc.setImage(memberCard.getString("logoUrl"));
				}
				if (memberCard.has("customBgUrl"))
				{// 自定义背景地址
					mmc.setType_image(memberCard.getString("customBgUrl"));
				}
				if (memberCard.has("displayName"))
				{// 卡号显示名称
					mmc.setCardName(memberCard.getString("displayName"));
				}
				if (memberCard.has("stockCount"))
				{
					mmc.setStockCount(memberCard.getString("stockCount"));
				}
				if (memberCard.has("receiveCount"))
				{
					mmc.setBuyNum(memberCard.getString("receiveCount"));
				}

				// getInt runs only for a non-empty value, so "" leaves isActivate unset.
				if (memberCard.has("isActivate")&&!TextUtils.isEmpty(memberCard.getString("isActivate"))) {// 是否激活
					mmc.setIsActivate(memberCard.getInt("isActivate"));
				}
				if (memberCard.has("receivePrice"))
				{// 接受价格
					mmc.setBuyPrice(StringUtils.getAmout(memberCard.getString("receivePrice")));
				}

				// As in the coupon parsers, a missing, null or empty reviewState becomes 1.
				if (memberCard.has("reviewState")&&!memberCard.isNull("reviewState")&&!TextUtils.isEmpty(memberCard.getString("reviewState"))) {// 包含评价信息
					mmc.setReviewState(memberCard.getInt("reviewState"));
				}
				else{
					mmc.setReviewState(1);
				}

				// isBorrow and isLend are set only for present, non-null values, so absent lending
				// flags keep CardEntity's defaults.
				if (memberCard.has("isBorrow")&&!memberCard.isNull("isBorrow")) {
					mmc.setIsBorrow(memberCard.getInt("isBorrow"));
				}

				if (memberCard.has("isLend")&&!memberCard.isNull("isLend")) {
					mmc.setIsLend(memberCard.getInt("isLend"));
				}

				if (memberCard.has("borrowExpirationTime"))
				{// 借入过期时间
					mmc.setBorrowExpirationTime(memberCard.getInt("borrowExpirationTime"));
				}

				if (memberCard.has("stores"))
				{// 适用门店
					String storeString = memberCard.getString("stores");
					if (!TextUtils.isEmpty(storeString))
					{// 不为空
						JSONArray storeIdArray = new JSONArray(storeString);
						ArrayList<Store> mStoreList = new ArrayList<Store>();
						Store mStore;
						for (int s = 0; s < storeIdArray.length(); s++) {
							mStore = storeMap.get(storeIdArray.getString(s));
							if (mStore != null) {
								mStoreList.add(mStore);
							}
						}
						// userShop counts only the store ids found in storeMap, and the Store
						// objects are shared with any other card that names them.
						mmc.setUserShop(mStoreList.size());
						mmc.setStores(mStoreList);
					}

				}
				mMemberCardList.add(mmc);
			}
		}
		return mMemberCardList;
	}

	/**
	 * 获取用户会员卡卡详情
	 *
	 */
	public static void getMemberMCard(String cardId,
			final Handler handler) {
		try {
			// The single-argument CardEntity constructor parses the whole payload. A JSON error
			// sends 902, and a null payload sends nothing.
			HttpClient.request(ServiceUrl.getMemberCardUrl(),
					ApiRequestBuilder.buildSessionDataRequest(cardId),
					new HttpCallbacks.ResponseCallback() {
						@Override
						public void onSuccess(String resultString) {

							try {
								String dataString = JSONReadUtils.JsonEnncryptToString(new JSONObject(resultString));
								LogUitl.SystemOut("获取用户会员卡卡详情"+dataString);
								if (dataString != null) {
									JSONObject dataJson = new JSONObject(dataString);
									CardEntity mdc = new CardEntity(dataJson);
									Message message = new Message();
									message.what = 901;
									message.obj = mdc;
									handler.sendMessage(message);
								}
							}
							catch (JSONException e) {
								e.printStackTrace();
								handler.sendEmptyMessage(902);
							}
						}

						@Override
						public void onFailure(int resultCode, String data) {
							System.out.println(data);
							handler.sendEmptyMessage(902);
						}
					});
		}
		catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取会员卡使用记录列表
	 *
	 * @param memberCardUserId
	 * @param page
	 * @param pageSize
	 * @param handler
	 */
	public static void getMemberMCardUrList(String memberCardUserId, int page, int pageSize, final Handler handler) {
		try {
			// History items are parsed with Gson. Any exception on the success path sends 902, and
			// an empty list sends 901 with obj null.
			HttpClient.request(ServiceUrl.getMemberCardUrListUrl(),
					ApiRequestBuilder.buildCardMemberPageRequest(memberCardUserId, page, pageSize),
					new HttpCallbacks.ResponseCallback() {
						@Override
						public void onSuccess(String resultString) {

							try {
								JSONObject dataJson = new JSONObject(resultString);
								if (dataJson.get("data") instanceof String) {
									String dataString = JSONReadUtils.JsonEnncryptToString(dataJson);
									JSONObject json = new JSONObject(dataString);
									List<CardPackUseHistory> mList = new ArrayList<CardPackUseHistory>();
									JSONArray mchantArray = json.getJSONArray("");
									for (int i = 0; i < mchantArray.length(); i++) {
										CardPackUseHistory info = MyGsonUitl.fromJson(mchantArray.getJSONObject(i).toString(),
												CardPackUseHistory.class);
										mList.add(info);
									}
									if (mList.size() > 0) {
										Message msg = new Message();
										msg.what = 901;
										msg.obj = mList;
										handler.sendMessage(msg);
									}
									else {
										Message msg = new Message();
										msg.what = 901;
										handler.sendMessage(msg);
									}
								}
							}
							catch (Exception e) {
								e.printStackTrace();
								handler.sendEmptyMessage(902);
							}
						}

						@Override
						public void onFailure(int resultCode, String data) {
							LogUitl.SystemOut(data);
							handler.sendEmptyMessage(902);
						}
					});
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取电子会员卡使用记录列表
	 *
	 * @param memberCardUserId
	 * @param page
	 * @param pageSize
	 * @param handler
	 */
	public static void getMemberVCardUrList(String memberCardUserId, int page, int pageSize, final Handler handler) {
		try {
			// Same handling as getMemberMCardUrList, but for the electronic-card endpoint. The
			// callbacks are declared failure first, which has no bearing on when either runs.
			HttpClient.request(ServiceUrl.getMemberVCardUrListUrl(),
					ApiRequestBuilder.buildVcardMemberPageRequest(memberCardUserId, page, pageSize),
					new HttpCallbacks.ResponseCallback() {
						@Override
						public void onFailure(int resultCode, String data) {
							LogUitl.SystemOut(data);
							handler.sendEmptyMessage(902);
						}

						@Override
						public void onSuccess(String resultString) {
							try {
								JSONObject dataJson = new JSONObject(resultString);
								if (dataJson.get("data") instanceof String) {
									String dataString = JSONReadUtils.JsonEnncryptToString(dataJson);
									LogUitl.SystemOut("" + dataString);
									JSONObject json = new JSONObject(dataString);
									List<CardPackUseHistory> mList = new ArrayList<CardPackUseHistory>();
									JSONArray historyArray = json.getJSONArray("");
									for (int i = 0; i < historyArray.length(); i++) {
										CardPackUseHistory info = MyGsonUitl.fromJson(historyArray.getJSONObject(i).toString(),
												CardPackUseHistory.class);
										mList.add(info);
									}
									if (mList.size() > 0) {
										Message msg = new Message();
										msg.what = 901;
										msg.obj = mList;
										handler.sendMessage(msg);
									}
									else {
										Message msg = new Message();
										msg.what = 901;
										handler.sendMessage(msg);
									}
								}
							}
							catch (Exception e) {
								e.printStackTrace();
								handler.sendEmptyMessage(902);
							}
						}
					});
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取电子会员卡详情
	 */
	public static void getMemberVCard(String cardId,
			final Handler handler) {
		try {
			// Assembles one electronic card from vcards, stores and merchantVCards. Keys missing
			// from any part leave CardEntity's defaults.
			HttpClient.request(ServiceUrl.getMemberVCardUrl(),
					ApiRequestBuilder.buildMemberVcardRequest(cardId),
					new HttpCallbacks.ResponseCallback() {
						@Override
						public void onSuccess(String resultString) {

							try {
								String dataString = JSONReadUtils.JsonEnncryptToString(new JSONObject(resultString));
								LogUitl.SystemOut("获取用户会员卡详情"+dataString);
								if (dataString != null) {
									JSONObject dataJson = new JSONObject(dataString);

									CardEntity mdc = new CardEntity();
									mdc.setCardType(1); // 1电子会员卡
									if (dataJson.has("vcards")) {
										JSONObject vcards = new JSONObject(dataJson.getString("vcards"));
										if (vcards.has("vcardId")) {// vcardId
											mdc.setVcardId(vcards.getString("vcardId"));
										}
										if (vcards.has("merchantType")) {// 商家类型
											mdc.setMerchantType(vcards.getString("merchantType"));
										}
										if (vcards.has("merchantId")) {// 商家id
											mdc.setShopId(vcards.getString("merchantId"));
										}
										if (vcards.has("name")) {// 名称
											mdc.setName(vcards.getString("name"));
										}
										if (vcards.has("description")) {// 介绍
											mdc.setIntroduce(vcards.getString("description"));
										}
										if (vcards.has("rule")) {// 使用说明
											mdc.setUseExplain(vcards.getString("rule"));
										}
										if (vcards.has("provideDateBegin")) {// 有效期开始日期
											mdc.setStartTime(vcards.getString("provideDateBegin"));
										}
										if (vcards.has("provideDateEnd")) {// 有效期截止日期
											mdc.setEndTime(vcards.getString("provideDateEnd"));
										}
										if (vcards.has("logoUrl")) {// logo地址
											mdc.setImage(vcards.getString("logoUrl"));
										}
										if (vcards.has("displayName")) {// 卡券显示名称
											mdc.setCardName(vcards.getString("displayName"));
										}
										if (vcards.has("cardValue")) {//面额
											mdc.setPrice(StringUtils.getAmout(vcards.getString("cardValue")));
										}
										if (vcards.has("price")) {// 购买价格
											mdc.setBuyPrice(StringUtils.getAmout(vcards.getString("price")));
										}

										if (vcards.has("comboCount")) {// 套餐数量
											mdc.setComboCount(vcards.getString("comboCount"));
										}							

										if (vcards.has("functionEnable")&&!TextUtils.isEmpty(vcards.getString("functionEnable"))) {
											mdc.setFunctionEnable(vcards.getInt("functionEnable"));
										}
										if (vcards.has("amount")) {// 会员卡内余额
											// amount is read from vcards here and again from
											// merchantVCards below. When both exist, the member
											// record's balance wins because it is set last.
											mdc.setResidue(StringUtils.getAmout(vcards.getString("amount")));
										}

										if (vcards.has("stockCount")) {// 库存数量
											mdc.setStockCount(vcards.getString("stockCount"));
										}

										// Same imageInfo handling as the coupon details: the
										// string is parsed as an array and empty URLs are dropped.
										if (vcards.has("imageInfo")&&!TextUtils.isEmpty(vcards.getString("imageInfo"))) {
											JSONArray json_imageInfo = new JSONArray(	vcards.getString("imageInfo"));
											List<String> imageInfo = new ArrayList<String>();
											if (json_imageInfo != null) {
												for (int j = 0; j < json_imageInfo.length(); j++) {
													String imageUrl = json_imageInfo.getString(j);
													if (!TextUtils.isEmpty(imageUrl)) {
														imageInfo.add(imageUrl);
													}
												}
												mdc.setImageInfo(imageInfo);
											}
										}
									}
									if (dataJson.has("stores")&&!dataJson.isNull("stores")) {
										ArrayList<Store> storeList = new ArrayList<Store>();
										JSONArray storesJson = dataJson.getJSONArray("stores");
										if (storesJson != null&&storesJson.length()>0) {
											for (int i = 0; i < storesJson.length(); i++) {
												Store store = new Store(storesJson.getJSONObject(i));
												storeList.add(store);
											}
											mdc.setStores(storeList);
											// As in the coupon details, a non-empty store list
											// replaces stockCount with the store count.
											mdc.setStockCount(storeList.size() + "");
										}
									}

									if (dataJson.has("merchantVCards")) {
										JSONObject redInfo = new JSONObject(
												dataJson.getString("merchantVCards"));
										if (redInfo.has("merchantVCardId")) {// 商家电子卡ID
											mdc.setId(redInfo.getString("merchantVCardId"));
										}
										if (redInfo.has("")) {
											mdc.setCardId(redInfo.getString(""));
										}

										if (redInfo.has("amount")) {// 领取后剩余余额
											mdc.setResidue(StringUtils.getAmout(redInfo.getString("amount")));
										}
										if (redInfo.has("useAmount")) {// 累计使用现金
											mdc.setUseAmount(redInfo.getString("useAmount"));
										}

										if (redInfo.has("useAmount")) {// 累计使用现金
											mdc.setUseAmount(redInfo.getString("useAmount"));
										}
										if (redInfo.has("integralBalance")) {// 积分余额
											mdc.setIntegralBalance(redInfo.getString("integralBalance"));
										}
										if (redInfo.has("integralConsume")) {// 消费积分
											mdc.setIntegralConsume(redInfo.getString("integralConsume"));
										}
										if (redInfo.has("modifyTime")) {// 修改时间
											mdc.setModifyTime(redInfo.getString("modifyTime"));
										}
										if (redInfo.has("reviewState")) {// 包含评价信息
											// reviewState, isBorrow, borrowExpirationTime and
											// isLend are read with getInt behind only a has check.
											// A null or non-numeric value throws, and the
											// JSONException catch sends 902.
											mdc.setReviewState(redInfo.getInt("reviewState"));
										}
										if (redInfo.has("isBorrow")) {
											mdc.setIsBorrow(redInfo.getInt("isBorrow"));
										}

										if (redInfo.has("borrowExpirationTime")) {// 借入失效时间
											mdc.setBorrowExpirationTime(redInfo.getInt("borrowExpirationTime"));
										}
										if (redInfo.has("isLend")) {
											mdc.setIsLend(redInfo.getInt("isLend"));
										}
										if (redInfo.has("unReviewCount")) {
											mdc.setUnReviewCount(redInfo.getString("unReviewCount"));
										}

									}
									Message message = new Message();
									message.what = 901;
									message.obj = mdc;
									handler.sendMessage(message);
								}
							}
							catch (JSONException e) {
								e.printStackTrace();
								handler.sendEmptyMessage(902);
							}
						}

						@Override
						public void onFailure(int resultCode, String data) {
							System.out.println(data);
							handler.sendEmptyMessage(902);
						}
					});
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取电子会员卡列表
	 *
	 */
	public static void getMemberVCardList(int page, int pageSize,
			final Handler handler) {

		try {
			// getMemberVCardDataList builds the list. Here a JSON error sends 902, whereas the
			// cash coupon and coupon lists send nothing in that case.
			HttpClient.request(ServiceUrl.getMemberVCardListUrl(),
					ApiRequestBuilder.buildIndexPageFRequest(page, pageSize),
					new HttpCallbacks.ResponseCallback() {
						@Override
						public void onSuccess(String resultString) {

							try {
								String dataString = JSONReadUtils.JsonEnncryptToString(new JSONObject(resultString));
								LogUitl.SystemOut("会员卡列表返回"+dataString);
								if (dataString != null) {
									JSONObject dataJson = new JSONObject(dataString);
									List<CardEntity> tcmList = getMemberVCardDataList(dataJson);// 可用的会员卡
									if (tcmList.size() > 0) {
										Message msg = new Message();
										msg.what = 901;
										msg.obj = tcmList;
										handler.sendMessage(msg);
									}
									else {
										Message msg = new Message();
										msg.what = 901;
										handler.sendMessage(msg);
									}
								}
							}
							catch (JSONException e) {
								e.printStackTrace();
								handler.sendEmptyMessage(902);
							}

						}

						@Override
						public void onFailure(int resultCode, String data) {
							System.out.println(data);
							handler.sendEmptyMessage(902);
						}
					});
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析电子会员卡列表数据
	 *
	 * @param dataJson
	 */
	private static ArrayList<CardEntity> getMemberVCardDataList(JSONObject dataJson) throws JSONException {

		// Templates come from vcards keyed by vcardId, and member records from merchantVCards. The
		// store index is built first, exactly as in the other list parsers.
		Map<String, Store> storeMap = new HashMap<String, Store>();// 门店(key:storeId)
		JSONArray merchantStoreArray = dataJson.getJSONArray("stores");
		for (int i = 0; i < merchantStoreArray.length(); i++) {
			JSONObject storeJson = merchantStoreArray.getJSONObject(i);
			Store mStore = new Store();
			if (storeJson.has("storeId"))
			{// storeId
				mStore.setId(storeJson.getString("storeId"));
			}
			if (storeJson.has("name"))
			{// name
				mStore.setName(storeJson.getString("name"));
			}
			if (storeJson.has("address"))
			{// address
				mStore.setAddress(storeJson.getString("address"));
			}
			if (storeJson.has("phone"))
			{// phone
				mStore.setPhone(storeJson.getString("phone"));
			}
			if (storeJson.has("longitude"))
			{// 经度
				mStore.setLongitude(storeJson.getDouble("longitude"));
			}
			if (storeJson.has("latitude"))
			{// 纬度
				mStore.setLatitude(storeJson.getDouble("latitude"));
			}
			if (storeJson.has("distance"))
			{// 距离
				mStore.setDistance(storeJson.getString("distance"));
			}
			if (!TextUtils.isEmpty(mStore.getId()))
			{// 有效性
				storeMap.put(mStore.getId(), mStore);
			}
		}

		Map<String, CardEntity> mMemberVCardMap = new HashMap<String, CardEntity>();// (key:vcardId)
		JSONArray vcardArray = dataJson.getJSONArray("vcards");
		for (int i = 0; i < vcardArray.length(); i++) {
			JSONObject cashCoupon = vcardArray.getJSONObject(i);
			if (cashCoupon.has("vcardId") && !cashCoupon.isNull("vcardId")) {
				CardEntity mmc = new CardEntity();
				mmc.setCardType(1); // 1电子会员卡
				
				if (cashCoupon.has("vcardId"))
				{// 电子会员卡ID
					mmc.setVcardId(cashCoupon.getString("vcardId"));
				}
				if (cashCoupon.has("merchantId"))
				{// 商家id
					mmc.setShopId(cashCoupon.getString("merchantId"));
				}
				if (cashCoupon.has("name"))
				{// 名称
					mmc.setName(cashCoupon.getString("name"));
				}
				if (cashCoupon.has("description"))
				{// 介绍
					mmc.setIntroduce(cashCoupon.getString("description"));
				}
				if (cashCoupon.has("rule"))
				{// 使用说明
					mmc.setUseExplain(cashCoupon.getString("rule"));
				}
				if (cashCoupon.has("provideDateBegin"))
				{// 有效期开始日期
					mmc.setStartTime(cashCoupon.getString("provideDateBegin"));
				}
				if (cashCoupon.has("provideDateEnd"))
				{// 有效期截止日期
					mmc.setEndTime(cashCoupon.getString("provideDateEnd"));
				}
				if (cashCoupon.has("logoUrl"))
				{// logo地址
					mmc.setImage(cashCoupon.getString("logoUrl"));
				}
				if (cashCoupon.has("customBgUrl")&&!cashCoupon.isNull("customBgUrl")) {// 自定义背景地址
					mmc.setType_image(cashCoupon.getString("customBgUrl"));
				}
				if (cashCoupon.has("displayName"))
				{// 卡券显示名称
					mmc.setCardName(cashCoupon.getString("displayName"));
				}
				if (cashCoupon.has("cardValue"))
				{// 卡面值
					mmc.setPrice(StringUtils.getAmout(cashCoupon.getString("cardValue")));
				}
				if (cashCoupon.has("price"))
				{// 购买价格
					mmc.setBuyPrice(StringUtils.getAmout(cashCoupon.getString("price")));
				}
				if (cashCoupon.has("functionEnable")&&!TextUtils.isEmpty(cashCoupon.getString("functionEnable"))) {
					mmc.setFunctionEnable(cashCoupon.getInt("functionEnable"));
				}
				if (cashCoupon.has("amount"))
				{// 会员卡内余额
					mmc.setResidue(StringUtils.getAmout(cashCoupon.getString("amount")));
				}

				if (cashCoupon.has("stockCount"))
				{// 库存数量
					mmc.setStockCount(cashCoupon.getString("stockCount"));
				}

				if (cashCoupon.has("saleCount"))
				{// 销售数量
					mmc.setBuyNum(cashCoupon.getString("saleCount"));
				}
				// 适用门店
				if (cashCoupon.has("stores")) {
					String storeString = cashCoupon.getString("stores");
					if (!TextUtils.isEmpty(storeString))
					{// 不为空
						JSONArray storeIdArray = new JSONArray(storeString);
						ArrayList<Store> mStoreList = new ArrayList<Store>();
						Store mStore;
						for (int s = 0; s < storeIdArray.length(); s++) {
							mStore = storeMap.get(storeIdArray.getString(s));
							if (mStore != null) {
								mStoreList.add(mStore);
							}
						}
						mmc.setUserShop(mStoreList.size());
						mmc.setStores(mStoreList);
					}
				}
				// The "" + prefix makes the key a String, so the lookup by the record's vcardId
				// string below finds it. A repeated vcardId replaces the earlier template.
				mMemberVCardMap.put("" + mmc.getVcardId(), mmc);
			}
		}

		ArrayList<CardEntity> mMemberVCardList = new ArrayList<CardEntity>();// 会员卡列表
		JSONArray clientMemberVCardArray = dataJson.getJSONArray("merchantVCards");
		for (int i = 0; i < clientMemberVCardArray.length(); i++) {
			JSONObject memberCashCoupon = clientMemberVCardArray.getJSONObject(i);
			if (memberCashCoupon.has("vcardId") && !memberCashCoupon.isNull("vcardId")) {
				CardEntity mmc = new CardEntity();
				CardEntity vcard = mMemberVCardMap.get(memberCashCoupon.getString("vcardId"));
				// When the record's vcardId matches a template, thirteen fields are copied one by
				// one. startTime, endTime, residue, stockCount and userShop are not among them, so
				// the record's own values or CardEntity's defaults apply to those.
				if (vcard != null)
				{// 复制电子会员卡信息
					mmc.setCardType(vcard.getCardType());
					mmc.setShopId(vcard.getShopId());
					mmc.setName(vcard.getName());
					mmc.setIntroduce(vcard.getIntroduce());
					mmc.setUseExplain(vcard.getUseExplain());
					mmc.setImage(vcard.getImage());
					mmc.setType_image(vcard.getType_image());
					mmc.setCardName(vcard.getCardName());
					mmc.setPrice(vcard.getPrice());
					mmc.setBuyPrice(vcard.getBuyPrice());
					mmc.setFunctionEnable(vcard.getFunctionEnable());
					mmc.setBuyNum(vcard.getBuyNum());
					mmc.setStores(vcard.getStores());
				}

				if (memberCashCoupon.has("vcardId"))
				{// 电子会员卡ID
					mmc.setVcardId(memberCashCoupon.getString("vcardId"));
				}
				if (memberCashCoupon.has("merchantVCardId"))
				{// 领取记录ID
					mmc.setId(memberCashCoupon.getString("merchantVCardId"));
				}
				if (memberCashCoupon.has(""))
				{
					mmc.setCardId(memberCashCoupon.getString(""));
				}
				if (memberCashCoupon.has("createTime"))
				{// 领取时间
					mmc.setStartTime(memberCashCoupon.getString("createTime"));
				}
				if (memberCashCoupon.has("amount"))
				{// 余额
					mmc.setResidue(StringUtils.getAmout(memberCashCoupon.getString("amount")));
				}
				if (memberCashCoupon.has("useAmount"))
				{// 累计使用金额
					mmc.setUseAmount(StringUtils.getAmout(memberCashCoupon.getString("useAmount")));
				}
				if (memberCashCoupon.has("modifyTime")&&!memberCashCoupon.isNull("modifyTime")) {// 修改时间
					mmc.setModifyTime(memberCashCoupon.getString("modifyTime"));
				}
				
				if (memberCashCoupon.has("integralBalance"))
				{// 电子会员卡的积分余额
					mmc.setIntegralBalance(memberCashCoupon.getString("integralBalance"));
				}
				if (memberCashCoupon.has("integralConsume"))
				{// 电子会员卡的消费积分
					mmc.setIntegralConsume(memberCashCoupon.getString("integralConsume"));
				}
				// A missing, null or empty reviewState defaults to 1, as in the other parsers.
				if (memberCashCoupon.has("reviewState")&&!memberCashCoupon.isNull("reviewState")&&!TextUtils.isEmpty(memberCashCoupon.getString("reviewState"))) {// 包含评价信息
					mmc.setReviewState(memberCashCoupon.getInt("reviewState"));
				}
				else{
					mmc.setReviewState(1);
				}

				if (memberCashCoupon.has("isBorrow")&&!memberCashCoupon.isNull("isBorrow")) {
					mmc.setIsBorrow(memberCashCoupon.getInt("isBorrow"));
				}

				if (memberCashCoupon.has("isLend")&&!memberCashCoupon.isNull("isLend")) {
					mmc.setIsLend(memberCashCoupon.getInt("isLend"));
				}

				if (memberCashCoupon.has("borrowExpirationTime"))
				{// 借入过期时间
					mmc.setBorrowExpirationTime(memberCashCoupon.getInt("borrowExpirationTime"));
				}
				
				if (memberCashCoupon.has("guaranteeRate")&&!memberCashCoupon.isNull("guaranteeRate")) {// 保证金率
					mmc.setGuaranteeRate(memberCashCoupon.getString("guaranteeRate"));
				}

				// Records without a merchantVCardId are dropped from the result.
				if (!TextUtils.isEmpty(mmc.getId())) {// 有效性
					mMemberVCardList.add(mmc);
				}
			}
		}
		return mMemberVCardList;
	}


	/**
	 * 商家新订单数量
	 *
	 */
	public static void getMerchantCardOrderCount(final Handler handler){

		try {
			// Uses bare codes: 1 with a CardPackOrderCount on success, and 0 on either a parse
			// failure or a network failure.
			HttpClient.request(ServiceUrl.getMerchantCardOrderCountUrl(),
					ApiRequestBuilder.buildZeroCountRequest(),
					new HttpCallbacks.ResponseCallback() {
						@Override
						public void onSuccess(String resultString) {
							try {
								JSONObject dataJson = new JSONObject(resultString);
								if (dataJson.get("data") instanceof String) {
									String dataString = JSONReadUtils.JsonEnncryptToString(dataJson);
									LogUitl.SystemOut(""+dataString);
									CardPackOrderCount count = null;
									count = MyGsonUitl.fromJson(new JSONObject(dataString).toString(), CardPackOrderCount.class);
									Message message = new Message();
									message.obj = count;
									message.what = 1;
									handler.sendMessage(message);
								}
							}
							catch (Exception e) {
								e.printStackTrace();
								handler.sendEmptyMessage(0);
							}
						}

						@Override
						public void onFailure(int resultCode, String data) {
							LogUitl.SystemOut(data);
							handler.sendEmptyMessage(0);

						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 获取商家卡券订单列表
	 *
	 * @param orderState
	 *            订单状态
	 * @param pageIndex
	 *            加载第几页
	 * @param pageSize
	 *            每页行数
	 *
	 */
	public static void searchMerchantCardOrderList(int orderState, int pageIndex, int pageSize,
			final Handler handler){
		try {
			// Three outcomes: 901 with a non-empty order list, 903 when the list is empty, and 902
			// on a parse or network failure.
			HttpClient.request(ServiceUrl.getSearchCardOrderListUrl(),
					ApiRequestBuilder.buildStateListRequest(orderState,pageIndex,pageSize),
					new HttpCallbacks.ResponseCallback() {
						@Override
						public void onSuccess(String resultString) {

							try {
								JSONObject dataJson = new JSONObject(resultString);
								if (dataJson.get("data") instanceof String) {
									String dataString = JSONReadUtils.JsonEnncryptToString(dataJson);
									LogUitl.SystemOut("-----------string_data------" + dataString);

									JSONObject json = new JSONObject(dataString);

									ArrayList<CardPackOrderEntity> orderList = new ArrayList<CardPackOrderEntity>();
									JSONArray ordersJa = json.getJSONArray("orders");
									for (int i = 0; i < ordersJa.length(); i++) {
										CardPackOrderEntity info = MyGsonUitl.fromJson(ordersJa.getJSONObject(i).toString(),
												CardPackOrderEntity.class);

										// price and cardValue are normalised with
										// StringUtils.getAmout after Gson fills the entity, so
										// receivers get the same amount format as the other
										// parsers produce.
										String price = StringUtils.getAmout(info.getPrice());
										String cardValue = StringUtils.getAmout(info.getCardValue());
										info.setPrice(price);
										info.setCardValue(cardValue);

										orderList.add(info);

									}
									if (orderList.size() > 0) {
										Message msg = new Message();
										msg.obj = orderList;
										msg.what = 901;
										handler.sendMessage(msg);
									}

									else {
										handler.sendEmptyMessage(903);
									}
								}
							}
							catch (Exception e) {
								e.printStackTrace();
								handler.sendEmptyMessage(902);
							}
						}

						@Override
						public void onFailure(int resultCode, String data) {
							LogUitl.SystemOut(data);
							handler.sendEmptyMessage(902);
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据订单ID取消商家卡券订单
	 *
	 * @param orderId
	 *            订单ID
	 */
	public static void cancalMerchantCardOrder(final String orderId, final Handler handler) {
		try {
			// orderId is final so the success message can return it in obj with code 904, telling
			// the receiver which order was cancelled. Failure sends 905 without reading the body.
			// payMerchantCardOrder uses 904 for a failure, so a handler serving both must track
			// which request it made.
			HttpClient.request(ServiceUrl.getCancelMerchantCardOrderUrl(),
					ApiRequestBuilder.buildOrderDetailRequest(orderId),
					new HttpCallbacks.ResponseCallback() {
						@Override
						public void onSuccess(String resultString) {

							Message msg = new Message();
							msg.obj = orderId;
							msg.what = 904;
							handler.sendMessage(msg);
						}

						@Override
						public void onFailure(int resultCode, String data) {
							handler.sendEmptyMessage(905);
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 提交订单
	 * @param payType
	 * @param priceId
	 * @param cardId
	 * @param qty
	 * @param payMsg
	 * @param userId
	 * @param handler
	 */
	public static void makeMerchantCardOrder(final int payType, String priceId,
			String cardId, int qty, String payMsg, String userId, final Handler handler) {
		try {
			// On success, the whole payload string goes in obj with code 900, whatever payType is.
			// A parse error or a failure reply sends 899.
			HttpClient.request(ServiceUrl.getMakeMerchantCardOrderUrl(),
					ApiRequestBuilder.buildOrderSubmitRequest(payType, priceId, cardId, qty, payMsg, userId),
					new HttpCallbacks.ResponseCallback() {
						@Override
						public void onSuccess(String resultString) {
							try {
								String dataString = JSONReadUtils.JsonEnncryptToString(new JSONObject(resultString));
								if (dataString != null) {
									if (payType == 5) {
										Message msg = handler.obtainMessage(
												900, dataString);
										handler.sendMessage(msg);
									}
									else {
										Message msg = handler.obtainMessage(
												900, dataString);
										handler.sendMessage(msg);
									}
								}
							}
							catch (JSONException e) {
								e.printStackTrace();
								handler.sendEmptyMessage(899);
							}
						}

						@Override
						public void onFailure(int resultCode, String data) {
							// On failure, obj carries the server's msg when the body is JSON
							// containing msg. It carries an empty string when the body is JSON
							// without msg, and a fixed fallback text when the body is not JSON.
							Message msg = handler.obtainMessage();
							String message = "";
							try {
								JSONObject json = new JSONObject(data);
								if (json.has("msg")) {
									message = json.getString("msg");
								}
							}
							catch (JSONException e) {
								message = "数据操作失败。。";
							}
							msg.obj = message;
							msg.what = 899;
							handler.sendMessage(msg);
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 是否还有下一页
	 */
	public static boolean measureHasNextPage(List list, int pageSize) {
		// A full page implies more rows may follow: pageSize 20 with 20 items gives true, and 19
		// gives false. A null list, or an empty one even with pageSize 0, gives false.
		boolean hasNext = false;
		if (list != null) {
			int size = list.size();
			if (size > 0 && size >= pageSize) {
				hasNext = true;
			}
		}
		return hasNext;
	}

	/**
	 * 付款
	 *
	 * @param orderId
	 * @param payType
	 *            支付类型
	 * @param payMsg
	 * @param userId
	 * @param handler
	 */
	public static void payMerchantCardOrder(String orderId, int payType, String payMsg,
			final int userId, final Handler handler){

		try {
			// Success sends 903 with a HashMap of outerpayId, unionPayTn and amount. All three are
			// read with getString, so a missing key ends in 904 with no obj.
			HttpClient.request(ServiceUrl.getPayMerchantCardOrderUrl(),
					ApiRequestBuilder.buildOrderPayRequest(orderId, payType, payMsg, userId),
					new HttpCallbacks.ResponseCallback() {
						@Override
						public void onSuccess(String resultString) {
							try {
								String dataString = JSONReadUtils.JsonEnncryptToString(new JSONObject(resultString));
								if (dataString != null) {
									JSONObject dataJson = new JSONObject(dataString);
									LogUitl.SystemOut(dataJson);
									String outerpayId = dataJson.getString("outerpayId");
									String amount = dataJson.getString("amount");
									String unionPayTn = dataJson.getString("unionPayTn");

									HashMap<String, String> map = new HashMap<String, String>();
									map.put("outerpayId", outerpayId);
									map.put("unionPayTn", unionPayTn);
									map.put("amount", amount);

									Message msg = new Message();
									msg.what = 903;
									msg.obj = map;
									handler.sendMessage(msg);
								}
							}
							catch (JSONException e) {
								e.printStackTrace();
								handler.sendEmptyMessage(904);
							}
						}

						@Override
						public void onFailure(int resultCode, String data) {
							LogUitl.SystemOut(data);
							// Failure sends 904 with the server's msg. obj is an empty string when
							// the body is empty, is not JSON, or lacks msg; in the last case
							// getString throws and the catch supplies "".
							Message msg = handler.obtainMessage();
							String message = "";
							try {
								if (TextUtils.isEmpty(data)) {
									message = "";
								} else {
									JSONObject json = new JSONObject(data);
									message = json.getString("msg");
								}
							}
							catch (JSONException e) {
								message = "";
							}
							msg.obj = message;
							msg.what = 904;
							handler.sendMessage(msg);
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 支付完成返回
	 *
	 */
	public static void payMerchantCardOrderSuccess(final String orderId){

		try {
			// Notifies the server after a payment without any handler. The result is only printed,
			// and a failure is ignored.
			HttpClient.request(ServiceUrl.getPayMerchantCardOrderSuccessUrl(),
					ApiRequestBuilder.buildOrderRequest(orderId),
					new HttpCallbacks.ResponseCallback() {
						@Override
						public void onSuccess(String resultString) {
							System.out.println(resultString);

						}

						@Override
						public void onFailure(int resultCode, String data) {

						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 领取现金券,优惠券
	 * @param ticketId
	 * @param couponId
	 * @param handler
	 */
	public static void receiveMerchantCoupon(String ticketId,String couponId,final Handler handler){
		try {
			// 903 on success and 904 on failure; the body is logged but never inspected.
			HttpClient.request(ServiceUrl.getReceiveMerchantCouponUrl(),
					ApiRequestBuilder.buildCouponReceiveRequest(ticketId,couponId),
					new HttpCallbacks.ResponseCallback() {
						@Override
						public void onSuccess(String resultString) {
							LogUitl.SystemOut(resultString);
							handler.sendEmptyMessage(903);
						}

						@Override
						public void onFailure(int resultCode, String data) {
							handler.sendEmptyMessage(904);

						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 领取活动现金券,优惠券
	 * @param ticketId
	 * @param couponId
	 * @param handler
	 */
	public static void receiveActivityMerchantCoupon(String ticketId,String couponId,final Handler handler){
		try {
			// Calls the same URL with the same request builder as receiveMerchantCoupon, and sends
			// the same codes; only the failure logging differs.
			HttpClient.request(ServiceUrl.getReceiveMerchantCouponUrl(),
					ApiRequestBuilder.buildCouponReceiveRequest(ticketId,couponId),
					new HttpCallbacks.ResponseCallback() {
						@Override
						public void onSuccess(String resultString) {
							LogUitl.SystemOut(resultString);
							handler.sendEmptyMessage(903);
						}

						@Override
						public void onFailure(int resultCode, String data) {
							System.out.println("resultCode"+resultCode);
							System.out.println("data"+data);
							LogUitl.SystemOut(data);
							handler.sendEmptyMessage(904);
							
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * 领取会员卡
	 *
	 * @param cardId
	 *            会员卡Id
	 * @param amount
	 *            领取金额
	 */
	public static void receiveMerchantMCard(String cardId, String amount, final Handler handler){
		try {
			// 903 on success. On failure, getServeError may supply a specific Message; otherwise
			// 904 is sent.
			HttpClient.request(ServiceUrl.getReceiveMerchantCardUrl(),
					ApiRequestBuilder.buildCardBuyMerchantRequest(cardId,amount),
					new HttpCallbacks.ResponseCallback() {
						@Override
						public void onSuccess(String resultString) {
							LogUitl.SystemOut(resultString);
							handler.sendEmptyMessage(903);
						}

						@Override
						public void onFailure(int resultCode, String data) {
							LogUitl.SystemOut(data);
							Message message = ErrorMessageUtil.getServeError(resultCode, data);
							if (message != null) {
								handler.sendMessage(message);
							}
							else {
								handler.sendEmptyMessage(904);
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * 使用优惠券
	 *
	 */
	public static void useMerchantCoupon(String ticketId,String barcode, final Handler handler){
		try {
			// 905 on success and 906 on failure, neither carrying obj.
			HttpClient.request(ServiceUrl.getUseMerchantCouponUrl(),
					ApiRequestBuilder.buildCouponUseRequest(ticketId, barcode),
					new HttpCallbacks.ResponseCallback() {
						@Override
						public void onSuccess(String resultString) {
							LogUitl.SystemOut(resultString);
							handler.sendEmptyMessage(905);
						}

						@Override
						public void onFailure(int resultCode, String data) {
							LogUitl.SystemOut(data);
							handler.sendEmptyMessage(906);						
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 使用会员现金券
	 * @param memberCashCouponId
	 * @param ticketId
	 * @param barcode
	 * @param handler
	 */
	public static void useMerchantCashCoupon(String memberCashCouponId,String ticketId,String barcode, final Handler handler){
		try {
			// Uses the same 905 and 906 codes as useMerchantCoupon, so a shared handler sees no
			// difference between the two.
			HttpClient.request(ServiceUrl.getUseMerchantCashCouponUrl(),
					ApiRequestBuilder.buildCashCouponPayRequest(memberCashCouponId,ticketId, barcode),
					new HttpCallbacks.ResponseCallback() {
						@Override
						public void onSuccess(String resultString) {
							handler.sendEmptyMessage(905);
						}

						@Override
						public void onFailure(int resultCode, String data) {
							System.out.println(data);						
							handler.sendEmptyMessage(906);	
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除会员现金券
	 * @param ticketEntity
	 * @param handler
	 */
	public static void requestDeleteTicketCashCoupon(TicketEntity ticketEntity,final Handler handler){
		try {
			// 909 on success. A failure prefers getServeError's Message and falls back to 910.
			HttpClient.request(ServiceUrl.getDeleteMerchantCashCouponUrl(),
					ApiRequestBuilder.buildCashCouponMemberRequest(ticketEntity),
					new HttpCallbacks.ResponseCallback() {
						@Override
						public void onSuccess(String resultString) {
							try {
								handler.sendEmptyMessage(909);
							}
							catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int resultCode, String data) {
							Message message = ErrorMessageUtil.getServeError(resultCode, data);
							if (message != null) {
								handler.sendMessage(message);
							}
							else {
								handler.sendEmptyMessage(910);
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除会员卷
	 * @param ticketEntity
	 * @param handler
	 */
	public static void requestDeleteTicketCoupon(TicketEntity ticketEntity,final Handler handler){
		try {
			// Same codes and fallback as requestDeleteTicketCashCoupon, but for coupons.
			HttpClient.request(ServiceUrl.getDeleteMerchantCouponUrl(),
					ApiRequestBuilder.buildCouponMemberRequest(ticketEntity),
					new HttpCallbacks.ResponseCallback() {
						@Override
						public void onSuccess(String resultString) {
							try {
								handler.sendEmptyMessage(909);
							}
							catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int resultCode, String data) {
							Message message = ErrorMessageUtil.getServeError(resultCode, data);
							if (message != null) {
								handler.sendMessage(message);
							}
							else {
								handler.sendEmptyMessage(910);
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示二维码与条形码对话框
	 */
	public static void showTwodimensioncode(final Context context, final ImageView trigger, int cardType,
			final String barCodeKey, String qrContent, String cardNo, String cardName) {
		// The QR payload is qrContent Base64-encoded, and that encoded text, not qrContent, is
		// what CardCodeActivity receives later. qrContent must not be null, because getBytes is
		// called on it.
		final String encodedText = Base64.encode(qrContent.getBytes());
		final Dialog codeDialog = new Dialog(context, R.style.CustomDialogStyle);
		// The QR code is 250dp square and has two trailing spaces, as in
		// createTwodimensioncodeDialog. The bar code's 600 by 150 size goes straight to
		// OneCodeUtil without density conversion.
		Bitmap qrBitmap = TwoDimensionCodeFactory.createDimensionCode(encodedText + "  ", ScreenUtil.dip2px(250.0F),
				ScreenUtil.dip2px(250.0F));
		Bitmap barBitmap = OneCodeUtil.createOneCode(barCodeKey, 600, 150, context);
		if (qrBitmap != null) {
			View contentView = LayoutInflater.from(context).inflate(R.layout.cardpack_twodimensioncode_dialog, null);
			codeDialog.setContentView(contentView);
			Window window = codeDialog.getWindow();
			WindowManager.LayoutParams attributes = window.getAttributes();
			window.setGravity(Gravity.CENTER);
			// The window is sized to the whole screen rather than to a fixed dp box.
			attributes.width = ScreenUtil.getScreenWidth(context);
			attributes.height = ScreenUtil.getScreenHeight(context);
			window.setAttributes(attributes);
			ImageView ivCode = (ImageView) contentView.findViewById(R.id.iv_code);
			ImageView ivOneCode = (ImageView) contentView.findViewById(R.id.iv_onecode);
			RelativeLayout mainLayout = (RelativeLayout) contentView.findViewById(R.id.main);
			// When no bar code can be made, its view is hidden and only the QR code shows.
			if (barBitmap != null) {
				ivOneCode.setVisibility(View.VISIBLE);
				ivOneCode.setImageBitmap(barBitmap);
			} else {
				ivOneCode.setVisibility(View.GONE);
			}
			ivCode.setImageBitmap(qrBitmap);
			ImageButton closeButton = (ImageButton) contentView.findViewById(R.id.btn_close);
			// A tap on the main layout dismisses the dialog, which in turn runs the dismiss
			// listener set below.
			mainLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					codeDialog.dismiss();
				}
			});
			TextView tvNo = (TextView) contentView.findViewById(R.id.tv_no);
			TextView tvName = (TextView) contentView.findViewById(R.id.tv_name);
			if (!TextUtils.isEmpty(barCodeKey)) {
				tvName.setText(barCodeKey);
			}
			if (!TextUtils.isEmpty(cardNo)) {
				tvNo.setText("" + blankString(cardNo, 4));
			}
			// Tapping either code opens CardCodeActivity: type "0" with the encoded QR text, or
			// type "1" with barCodeKey in both the encode_text and barCodeKey extras.
			ivCode.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, CardCodeActivity.class);
					intent.putExtra("encode_text", encodedText);
					intent.putExtra("type", "0");
					context.startActivity(intent);
				}
			});
			ivOneCode.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, CardCodeActivity.class);
					intent.putExtra("encode_text", barCodeKey);
					intent.putExtra("barCodeKey", barCodeKey);
					intent.putExtra("type", "1");
					context.startActivity(intent);
				}
			});
		}
		if (codeDialog != null) {
			codeDialog.show();
			// trigger is re-enabled on dismiss, so a caller that disables it while the dialog is
			// open gets it back when the dialog closes.
			codeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					trigger.setEnabled(true);
				}
			});
		} else {
			MyToast.showToast(context, "");
			trigger.setEnabled(true);
		}
	}


	/**
	 * 商家会员卡使用
	 */
	public static void useMerchantVCard(String ticketId,String costPrice, String orderId,String token,final Handler handler){
		try {
			// 905 on success with no obj; on failure, ErrorMessageUtil builds the message with
			// 906.
			HttpClient.request(ServiceUrl.getMenuUseMerchantVCardUrl(),
					ApiRequestBuilder.buildVcardPayRequest(ticketId,costPrice,orderId,token),
					new HttpCallbacks.ResponseCallback() {
						@Override
						public void onSuccess(String resultString) {
							LogUitl.SystemOut(resultString);
							Message message = new Message();
							message.what = 905;
							handler.sendMessage(message);
						}

						@Override
						public void onFailure(int resultCode, String data) {
							handler.sendMessage(ErrorMessageUtil.getErrorMessage(data, "", 906));
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 会员卡使用--电子会员卡模块
	 *
	 * @param cardId
	 *            会员卡Id
	 * @param merchantVCardId
	 *            会员卡表ID
	 * @param consumeAmount
	 *            实际消费金额
	 * @param orderId
	 *            关联订单Id
	 * @param ticket
	 *            规则TOKEN
	 */
	public static void useNewMerchantVCard(String cardId,final String merchantVCardId,String consumeAmount, String orderId,String ticket,String price,final Handler handler){
		try {
			// The builder takes its arguments in the order cardId, merchantVCardId, orderId,
			// ticket, consumeAmount, price, which differs from this method's own parameter order,
			// so keep them matched by name when editing. Success returns merchantVCardId in obj
			// with 905, so the receiver knows which card was charged.
			HttpClient.request(ServiceUrl.getUseMerchantCardUrl(),
					ApiRequestBuilder.buildCardPaymentRequest(cardId,merchantVCardId,orderId,ticket,consumeAmount,price),
					new HttpCallbacks.ResponseCallback() {
						@Override
						public void onSuccess(String resultString) {
							LogUitl.SystemOut(resultString);
							Message message = new Message();
							message.obj = merchantVCardId;
							message.what = 905;
							handler.sendMessage(message);
						}

						@Override
						public void onFailure(int resultCode, String data) {
							LogUitl.SystemOut("会员卡使用失败"+resultCode+data);
							handler.sendMessage(ErrorMessageUtil.getErrorMessage(data, "", 906));
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 分页: 本次返回满一页时才还有下一页
	 */
	public static boolean changePageIndex(List<?> list, int pageSize, int pageIndex, boolean hasNext) {
		// True when list is non-null and holds at least pageSize items, so 20 of 20 gives true and
		// 19 gives false. Unlike measureHasNextPage, an empty list with pageSize 0 also gives
		// true.
		return list != null && list.size() >= pageSize;
	}
}
