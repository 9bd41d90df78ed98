/*
 * Decodes per-day sign-in bitmasks, where bit (day - 1) of a month value marks that day, and sends
 * the sign-in, fill-in and list requests, whose results reach the caller as Handler messages. Each
 * request method posts a request built from mid. When the response's data field is a string, the
 * method decrypts it and maps it with Gson into a SignInResult, then forwards it under a fixed
 * what code. The decoding methods turn the bitmasks from such results into per-day maps or lists
 * of missed days.
 */
package com.zalnetia.weile.utils;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.zalnetia.weile.entity.OmissionEntity;
import com.zalnetia.weile.entity.OtherMonth;
import com.zalnetia.weile.entity.SignInResult;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpCallbacks;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ServiceUrl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class SignInUtil {

	/**
	 * 修改补签或者签到的值
	 */
	public static int changeSignInOrSignFillData(int sigintimes, int key) {

		// Sets the bit for day key by adding 2^(key - 1) and casting the double sum back to int;
		// e.g. sigintimes 5 (days 1 and 3) with key 2 gives 5 + 2 = 7, marking days 1, 2 and 3.
		double s = sigintimes;
		double a = key - 1;
		try {
			sigintimes = (int) (s + Math.pow(2, a));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sigintimes;
	}

	/**
	 * 解析补签列表的数据
	 */
	public static ArrayList<OmissionEntity> decryptOmissionSignData(
			SignInResult signData) throws JSONException {
		// Builds one entry per OtherMonth element: index 0 is the current month and each later
		// index is one month further back, tracked by moving omission_Calendar back a month at the
		// end of every pass.
		ArrayList<OmissionEntity> sections = new ArrayList<OmissionEntity>();
		Calendar omission_Calendar = Calendar.getInstance();
		List<OtherMonth> dayLongs = signData.getOtherMonth();

		if(dayLongs!=null){
			for (int i = 0; i < dayLongs.size(); i++) {
				long tempOtherLongData = dayLongs.get(i).getDay();

				OmissionEntity omissionData = new OmissionEntity();
				// The year comes from the stepped-back calendar, so it rolls to the prior year
				// once stepping passes January, while the month is copied from the server entry.
				omissionData.setYear(omission_Calendar.get(Calendar.YEAR));
				omissionData.setMonth(dayLongs.get(i).getMonth());
				ArrayList<String> omissionTimes = new ArrayList<String>();

				Calendar calendar = Calendar.getInstance();
				calendar.setTime(omission_Calendar.getTime());
				// Walk a copy from day 1 of the month held by omission_Calendar until the month
				// changes.
				calendar.set(Calendar.DATE, 1);

				while (calendar.get(Calendar.MONTH) == omission_Calendar
						.get(Calendar.MONTH)) {

					// Earlier months check every day, listing a day whose bit (day - 1) of
					// getDay() is clear; e.g. getDay() 5 is binary 101, so in a 30-day month days
					// 2 and 4 through 30 are listed.
					if (i != 0) {
						int day = calendar.get(Calendar.DAY_OF_MONTH);
						boolean tempIsSign = ((long) Math.pow(2, day - 1) & tempOtherLongData) == (long) Math.pow(
								2, day - 1);
						if (!tempIsSign) {
							omissionTimes.add(day + "");
						}
					} else if (i == 0) {
						if (calendar.get(Calendar.DAY_OF_MONTH) <= Calendar
								.getInstance().get(Calendar.DAY_OF_MONTH)) {
							int day = calendar.get(Calendar.DAY_OF_MONTH);
							boolean tempIsSign = ((long) Math.pow(2, day - 1) & tempOtherLongData) == (long) Math
									.pow(2, day - 1);
							if (!tempIsSign) {
								omissionTimes.add(day + "");
							}
							if (calendar.get(Calendar.DAY_OF_MONTH) == Calendar
									.getInstance().get(Calendar.DAY_OF_MONTH)) {
								break;
							}
						}

					}
					calendar.add(Calendar.DATE, 1);

				}

				// When no day was missed, the omission list is left unset, but the month entry is
				// still added.
				if (omissionTimes.size() > 0) {
					omissionData.setOmissionTimes(omissionTimes);
				}
				sections.add(omissionData);
				omission_Calendar.add(Calendar.MONTH, -1);

			}
		}

		// Returns an empty list when getOtherMonth() is null.
		return sections;
	}

	/**
	 * 解析签到和补签的数据
	 * 
	 * @param queryCalendar
	 *            查询的日期
	 * */
	public static HashMap<Integer, Boolean> decryptSignData(String sign,
			String fill, Calendar queryCalendar) {
		// Integer.parseInt throws NumberFormatException on a non-numeric sign or fill string, and
		// nothing here catches it.
		int signLong = 0;
		signLong = Integer.parseInt(sign);
		int fillLong = 0;
		fillLong = Integer.parseInt(fill);
		// mothCalendar keeps the queried month and year while queryCalendar itself is rewound to
		// day 1 and stepped forward, so the caller's calendar ends on the first day of the
		// following month.
		Calendar mothCalendar = Calendar.getInstance();
		mothCalendar.setTime(queryCalendar.getTime());
		HashMap<Integer, Boolean> siginCalendar_Map = new HashMap<Integer, Boolean>();
		queryCalendar.set(Calendar.DAY_OF_MONTH, 1);

		while (mothCalendar.get(Calendar.MONTH) == queryCalendar
				.get(Calendar.MONTH)
				&& mothCalendar.get(Calendar.YEAR) == queryCalendar
						.get(Calendar.YEAR)) {

			int day = queryCalendar.get(Calendar.DAY_OF_MONTH);
			// A day maps to true when its bit is set in either mask; e.g. sign 1 and fill 4 give
			// day 1 true, day 2 false and day 3 true.
			boolean isSign = ((long) Math.pow(2, day - 1) & signLong) == (long) Math.pow(2,
					day - 1);
			boolean isFill = ((long) Math.pow(2, day - 1) & fillLong) == (long) Math.pow(2,
					day - 1);
			if (!isSign && !isFill) {
				siginCalendar_Map.put(day, false);
			} else {
				siginCalendar_Map.put(day, true);
			}

			queryCalendar.add(Calendar.DATE, 1);
		}
		// Keys run from 1 to the last day of the queried month.
		return siginCalendar_Map;
	}

	/**
	 * 签到请求
	 */
	public static void requestMemberSign(String mid, final Handler handler,final View v) {

		// Sends the sign-in request; a JSONException from building it is only printed, and then no
		// message reaches the handler.
		try {
			HttpClient.request(ServiceUrl.getMemberSignUrl(),
					ApiRequestBuilder
							.buildDateQueryRequest(mid),
					new HttpCallbacks.ResponseCallback() {
						@Override
						public void onSuccess(String response) {
							try {
								org.json.JSONObject json = new org.json.JSONObject(
										response);
								// Only a string data field is decrypted and mapped; any other type
								// sends nothing, and a missing data key throws into the catch
								// below.
								if (json.get("data") instanceof String) {
									String s = JSONReadUtils
											.JsonEnncryptToString(json);
									org.json.JSONObject dataJson = new org.json.JSONObject(
											s);
									SignInResult mSignInResult = (SignInResult) MyGsonUitl
											.fromJson2(dataJson.toString(),
													SignInResult.class);
									
									// The view travels inside the result, so the handler receives
									// both in message.obj under what 601.
									mSignInResult.setView(v);
									Message message = new Message();
									message.what = 601;
									message.obj = mSignInResult;
									handler.sendMessage(message);
								}
							}catch (Exception e) {
								e.printStackTrace();
							}finally{
								// Re-enables v after every success callback, whether or not
								// parsing worked.
								v.setEnabled(true);
							}
						}

						@Override
						public void onFailure(int statusCode, String error_msg) {
							// A failure body is read as JSON, and only one with a msg field sends
							// what 602 carrying that text; v is re-enabled in every case.
							try {
								SignInResult mSignInResult = new SignInResult();
								org.json.JSONObject json = new org.json.JSONObject(
										error_msg);
								if (json != null) {
									if (json.has("msg")) {
										mSignInResult.setMsg(json.getString("msg"));
										Message message = new Message();
										message.what = 602;
										message.obj = mSignInResult;
										handler.sendMessage(message);
									}
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}finally{
								v.setEnabled(true);
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 补签请求
	 */
	public static void requestMemberSignFill(String mid, final Handler handler,final View v) {

		// Follows the same flow as requestMemberSign but against the fill-in URL, and v is not
		// re-enabled by either callback here.
		try {
			HttpClient.request(ServiceUrl.getMemberSignFillUrl(),
					ApiRequestBuilder
							.buildDateStatRequest(mid),
					new HttpCallbacks.ResponseCallback() {
						@Override
						public void onSuccess(String response) {
							try {
								org.json.JSONObject json = new org.json.JSONObject(
										response);
								if (json.get("data") instanceof String) {
									String s = JSONReadUtils
											.JsonEnncryptToString(json);
									org.json.JSONObject dataJson = new org.json.JSONObject(
											s);
									SignInResult mSignInResult = (SignInResult) MyGsonUitl
											.fromJson2(dataJson.toString(),
													SignInResult.class);
									mSignInResult.setView(v);
									// A parsed result that reports success goes out as what 603;
									// any other parsed result goes out as 604.
									if (mSignInResult != null
											&& mSignInResult.isSuccess()) {
										Message message = new Message();
										message.what = 603;
										message.obj = mSignInResult;
										handler.sendMessage(message);
									} else {
										Message message = new Message();
										message.what = 604;
										message.obj = mSignInResult;
										handler.sendMessage(message);

									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, String error_msg) {
							try {
								SignInResult mSignInResult = new SignInResult();
								org.json.JSONObject json = new org.json.JSONObject(
										error_msg);
								if (json != null) {
									// Failure bodies with a msg field are also sent as 604, so the
									// handler receives both an unsuccessful result and a failed
									// request under one code.
									if (json.has("msg")) {
										mSignInResult.setMsg(json
												.getString("msg"));
										Message message = new Message();
										message.what = 604;
										message.obj = mSignInResult;
										handler.sendMessage(message);

									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 补签列表请求
	 */
	public static void requestMemberSignFillList(String mid,
			final Handler handler) {

		// Posts the same list URL and request as requestMemberSignList, differing only in sending
		// the result as what 901 without arg1.
		try {
			HttpClient.request(ServiceUrl.getMemberSignListUrl(),
					ApiRequestBuilder
							.buildDateReportRequest(mid),
					new HttpCallbacks.ResponseCallback() {
						@Override
						public void onSuccess(String response) {
							try {
								org.json.JSONObject json = new org.json.JSONObject(
										response);
								if (json.get("data") instanceof String) {
									String s = JSONReadUtils
											.JsonEnncryptToString(json);
									org.json.JSONObject dataJson = new org.json.JSONObject(
											s);
									SignInResult mSignInResult = (SignInResult) MyGsonUitl
											.fromJson2(dataJson.toString(),
													SignInResult.class);
									Message message = new Message();
									message.what = 901;
									message.obj = mSignInResult;
									handler.sendMessage(message);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, String error_msg) {
							// Failures are only printed, so the handler gets no message.
							System.out.println(error_msg);
						}
					});

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 签到列表请求
	 */
	public static void requestMemberSignList(final int type, String mid,
			final Handler handler) {

		try {
			HttpClient.request(ServiceUrl.getMemberSignListUrl(),
					ApiRequestBuilder
							.buildDateReportRequest(mid),
					new HttpCallbacks.ResponseCallback() {
						@Override
						public void onSuccess(String response) {
							try {
								org.json.JSONObject json = new org.json.JSONObject(
										response);
								if (json.get("data") instanceof String) {
									String s = JSONReadUtils
											.JsonEnncryptToString(json);
									org.json.JSONObject dataJson = new org.json.JSONObject(
											s);
									SignInResult mSignInResult = (SignInResult) MyGsonUitl
											.fromJson2(dataJson.toString(),
													SignInResult.class);

									Message message = new Message();
									message.what = 701;
									message.obj = mSignInResult;
									// type is passed through unchanged in arg1, so the handler
									// receives the caller's type alongside code 701.
									message.arg1 = type;
									handler.sendMessage(message);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, String error_msg) {
							System.out.println(error_msg);

						}
					});

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
