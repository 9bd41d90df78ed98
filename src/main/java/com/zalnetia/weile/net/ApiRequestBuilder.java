/*
 * Turns app-level arguments into the JSON text of request bodies. Most public static methods fill
 * a payload JSONObject, wrap it in an envelope and return the envelope's toString(); a few helpers
 * at the end re-parse such a string into a JSONObject. Most envelopes carry session from
 * DeviceConfig.getSessionId(), a data field and an encryptType flag. Under encryptType 1, data is
 * usually the payload's JSON text encrypted with AESCrypto under DeviceConfig.getAuthKey(),
 * through buildEncryptedPayload, encryptString or encryptRaw; under encryptType 0, the payload
 * object is usually nested unencrypted. The class keeps no state, so DeviceConfig, LocationHelper
 * and UserCityCacher are read at call time and must be ready before a request is built.
 */
package com.zalnetia.weile.net;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.zalnetia.weile.activity.location.LocationHelper;
import com.zalnetia.weile.entity.DeliveryAddressEntity;
import com.zalnetia.weile.entity.GoodEntity_S;
import com.zalnetia.weile.entity.MineRechargeEntity;
import com.zalnetia.weile.entity.PreferenceItemEntity;
import com.zalnetia.weile.entity.TicketEntity;
import com.zalnetia.weile.entity.UserBasisInfoEntity;
import com.zalnetia.weile.entity.WithDrawMoneyEntity;
import com.zalnetia.weile.entity.leshop.DeliveryShopSearchEntity;
import com.zalnetia.weile.entity.leshop.LeShopSearchEntity;
import com.zalnetia.weile.entity.specialty.FreightEntity;
import com.zalnetia.weile.system.DeviceConfig;
import com.zalnetia.weile.utils.CommonStringUtils;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.UserCityCacher;
import com.zalnetia.weile.utils.secret.AESCrypto;
import com.zalnetia.weile.utils.secret.MD5Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and nothing is cached between calls. The same arguments can therefore
 * give different strings at different times, because the session id, the auth key and the location
 * are read afresh on every call, and a string that was already returned keeps the values it was
 * built with.
 */
public class ApiRequestBuilder {

    /**
     * Encrypts an empty payload, whose JSON text is "{}". The result is that data holds the
     * ciphertext of "{}" rather than being left out; buildEncryptedSessionRequest, by contrast,
     * omits data altogether.
     */
    public static String buildSessionOnlyRequest() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // buildEncryptedPayload is handed a fresh object, so the ciphertext covers exactly "{}"
        // and no caller data can leak into it.
        jsonObject.put("data", buildEncryptedPayload(new JSONObject()));
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * The payload is only the orderItemId field. buildOrderItemRequestY builds the same payload
     * and differs only in the encryptType value it writes on the envelope.
     */
    public static String buildOrderItemRequest(String orderItemId) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("orderItemId", orderItemId);
        JSONObject jsonObject1 = new JSONObject();
        jsonObject1.put("session", DeviceConfig.getSessionId());
        jsonObject1.put("data", buildEncryptedPayload(jsonObject));
        jsonObject1.put("encryptType", 0);
        return jsonObject1.toString();
    }

    /**
     * page and pages are written as pageNo and pageSize and stay strings, so the server receives
     * quoted values such as "1" rather than numbers. buildPageRequestY and buildPageRequestZ build
     * the same fields but without the log line.
     */
    public static String buildNewMessagesRequest(String page, String pages) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("pageNo", page);
        jSONObject.put("pageSize", pages);
        // The log is written from the payload before encryption, so the paging values appear in
        // the log unencrypted.
        LogUitl.SystemOut("获取新消息数据"+jSONObject.toString());
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * Carries the same fields as buildSessionOnlyRequest: data is the encrypted "{}", then
     * session, then encryptType 1. The keys are also added in the same order.
     */
    public static String buildEmptyEncryptedRequest() throws JSONException {
        JSONObject jSONObject = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * Sends only vcardId inside the encrypted data. A null vcardId is dropped by JSONObject.put,
     * which leaves the payload as "{}".
     */
    public static String buildVcardRequest(String vcardId) throws JSONException {
        JSONObject jsonObject1 = new JSONObject();
        jsonObject1.put("vcardId", vcardId);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jsonObject1));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * from and num go out as string values of currentIndex and pageCount. buildPagedListRequest
     * and buildPagedQueryRequest produce the same output. buildPageRequest(int, int) sends the
     * same keys as JSON numbers instead.
     */
    public static String buildPagedRequest(String from, String num) throws JSONException {

        JSONObject jsonObject1 = new JSONObject();
        jsonObject1.put("currentIndex", from);
        jsonObject1.put("pageCount", num);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("data", buildEncryptedPayload(jsonObject1));
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();

    }

    /**
     * The data value is copied from the object's own text while it is still empty, so data is the
     * string "{}", not a nested object. upFileKey comes from AESCrypto.encrypt with a literal key
     * and literal text instead of the device auth key. No session is added, so this body does not
     * depend on DeviceConfig at all.
     */
    public static String buildUpfileRequest() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // toString() runs before any other key is put, which is why data captures "{}". If data
        // were set after act or upFileKey, those keys would appear inside the string.
        jsonObject.put("data", jsonObject.toString());
        jsonObject.put("act", "upfile");
        jsonObject.put("upFileKey", AESCrypto.encrypt("YOUR_UPFILE_KEY_", "weile-upfile"));
        jsonObject.put("encryptType", 0);
        return jsonObject.toString();
    }

    /**
     * Sends memberVcardId as the only payload key.
     */
    public static String buildMemberVcardRequest(String memberVcardId) throws JSONException {
        JSONObject jsonObject1 = new JSONObject();
        jsonObject1.put("memberVcardId", memberVcardId);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jsonObject1));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * Same output as buildPagedRequest: the string paging values are passed through to
     * currentIndex and pageCount.
     */
    public static String buildPagedListRequest(String from, String num) throws JSONException {
        JSONObject jsonObject1 = new JSONObject();
        jsonObject1.put("currentIndex", from);
        jsonObject1.put("pageCount", num);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("data", buildEncryptedPayload(jsonObject1));
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * As in buildUpfileRequest, data is taken from the still-empty object and becomes the string
     * "{}". Neither a session nor any other field is sent.
     */
    public static String buildPlainRequest() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("data", jsonObject.toString());
        jsonObject.put("encryptType", 0);
        return jsonObject.toString();
    }

    /**
     * jsonData is encrypted exactly as given, without being parsed or checked, so the caller must
     * pass finished payload text. A null jsonData throws NullPointerException in encryptString
     * before anything is encrypted.
     */
    public static String buildPreEncryptedRequest(String jsonData) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", encryptString(jsonData));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * Same output as buildPagedRequest. startIndex and pageSize remain strings in the payload.
     */
    public static String buildPagedQueryRequest(String startIndex, String pageSize) throws JSONException {
        JSONObject jsonObject1 = new JSONObject();
        jsonObject1.put("currentIndex", startIndex);
        jsonObject1.put("pageCount", pageSize);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("data", buildEncryptedPayload(jsonObject1));
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * The region id and code are read from LocationHelper's current region when the method runs.
     * getRegion() is called once for each value.
     */
    public static String buildRegionRequest() throws JSONException {
        String regionId = LocationHelper.getInstance().getRegion().getRegionId();
        String regionCd = LocationHelper.getInstance().getRegion().getRegionCode();
        JSONObject regionRequest = new JSONObject();
        // String.valueOf on a null regionId produces the four-letter text "null", which is then
        // sent. A null regionCd is instead removed by JSONObject.put, so that key disappears.
        regionRequest.put("regionId", String.valueOf(regionId));
        regionRequest.put("regionCd", regionCd);
        JSONObject body = new JSONObject();
        body.put("session", DeviceConfig.getSessionId());
        body.put("encryptType", 1);
        body.put("data", buildEncryptedPayload(regionRequest));
        return body.toString();
    }

    /**
     * Same output as buildPreEncryptedRequest and buildDataPreEncryptRequest. The caller's text is
     * encrypted without parsing, and a null argument throws NullPointerException.
     */
    public static String buildSessionDataRequest(String jsonData) throws JSONException {
        JSONObject jsonObject1 = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", encryptString(jsonData));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * The data field is the ciphertext of "{}". buildCouponListRequest, buildCouponsRequest and
     * buildMemberCouponListRequest build envelopes with the same fields.
     */
    public static String buildDefaultRequest() throws JSONException {
        JSONObject jsonObject1 = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("encryptType", 1);
        jsonObject.put("data", buildEncryptedPayload(jsonObject1));
        return jsonObject.toString();
    }

    /**
     * The staffId argument is sent under the key cashCouponId. No other payload key is added.
     */
    public static String buildCashCouponRequest(String staffId) throws JSONException {
        JSONObject jsonObject1 = new JSONObject();
        jsonObject1.put("cashCouponId", staffId);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jsonObject1));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * Empty encrypted payload with session and encryptType 1. Apart from the method name it
     * matches buildDefaultRequest.
     */
    public static String buildCouponListRequest() throws JSONException {
        JSONObject jsonObject1 = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("encryptType", 1);
        jsonObject.put("data", buildEncryptedPayload(jsonObject1));
        return jsonObject.toString();
    }

    /**
     * Sends memberCashCouponId as the only payload key.
     */
    public static String buildMemberCashCouponRequest(String id) throws JSONException {
        JSONObject jsonObject1 = new JSONObject();
        jsonObject1.put("memberCashCouponId", id);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jsonObject1));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * Empty encrypted payload. Apart from the method name it matches buildDefaultRequest.
     */
    public static String buildCouponsRequest() throws JSONException {
        JSONObject jsonObject1 = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("encryptType", 1);
        jsonObject.put("data", buildEncryptedPayload(jsonObject1));
        return jsonObject.toString();
    }

    /**
     * Sends couponId as the only payload key.
     */
    public static String buildCouponRequest(String id) throws JSONException {
        JSONObject jsonObject1 = new JSONObject();
        jsonObject1.put("couponId", id);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jsonObject1));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * Empty encrypted payload. Only the order in which data and encryptType are added differs from
     * buildDefaultRequest.
     */
    public static String buildMemberCouponListRequest() throws JSONException {
        JSONObject jsonObject1 = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jsonObject1));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * Sends memberCouponId as the only payload key.
     */
    public static String buildMemberCouponRequest(String id) throws JSONException {
        JSONObject jsonObject1 = new JSONObject();
        jsonObject1.put("memberCouponId", id);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jsonObject1));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * buildOrderDetailRequest and buildOrderIdRequestU produce this same envelope, with orderId
     * encrypted in data. buildOrderIdRequest uses order_id as the key instead.
     */
    public static String buildOrderRequest(String orderId) throws JSONException {
        JSONObject jsonObject1 = new JSONObject();
        jsonObject1.put("orderId", orderId);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jsonObject1));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * Same output as buildOrderRequest.
     */
    public static String buildOrderDetailRequest(String orderId) throws JSONException {
        JSONObject jsonObject1 = new JSONObject();
        jsonObject1.put("orderId", orderId);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jsonObject1));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * Paging is fixed at currentIndex 1 and pageCount 100, both as numbers, so only the first 100
     * records for the card can come back from one call.
     */
    public static String buildCardRecordsRequest(String cardId) throws JSONException {
        JSONObject jsonObject1 = new JSONObject();
        jsonObject1.put("cardId", cardId);
        jsonObject1.put("currentIndex", 1);
        jsonObject1.put("pageCount", 100);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jsonObject1));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * Sends msgId as the only payload key. buildMessageReadRequest builds the same envelope.
     */
    public static String buildMessageRequest(String id) throws JSONException {
        JSONObject jsonObject1 = new JSONObject();
        jsonObject1.put("msgId", id);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jsonObject1));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * Same output as buildMessageRequest.
     */
    public static String buildMessageReadRequest(String msgId) throws JSONException {
        JSONObject jsonObject1 = new JSONObject();
        jsonObject1.put("msgId", msgId);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jsonObject1));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * Sends complaintId as the only payload key. buildComplaintDetailRequest builds the same
     * envelope.
     */
    public static String buildComplaintRequest(String complaint) throws JSONException {
        JSONObject jsonObject1 = new JSONObject();
        jsonObject1.put("complaintId", complaint);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jsonObject1));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * Same output as buildComplaintRequest.
     */
    public static String buildComplaintDetailRequest(String complaint) throws JSONException {
        JSONObject jsonObject1 = new JSONObject();
        jsonObject1.put("complaintId", complaint);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jsonObject1));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * Sends advId. The ad builders further down use adId as the key instead.
     */
    public static String buildAdvertRequest(String id) throws JSONException {
        JSONObject jsonObject1 = new JSONObject();
        jsonObject1.put("advId", id);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jsonObject1));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * Sends the date string unchanged; no format is checked or converted. buildDateStatRequest and
     * buildDateReportRequest produce the same output.
     */
    public static String buildDateQueryRequest(String date) throws JSONException {
        JSONObject jsonObject1 = new JSONObject();
        jsonObject1.put("date", date);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jsonObject1));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * Same output as buildDateQueryRequest.
     */
    public static String buildDateStatRequest(String date) throws JSONException {
        JSONObject jsonObject1 = new JSONObject();
        jsonObject1.put("date", date);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jsonObject1));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * Same output as buildDateQueryRequest.
     */
    public static String buildDateReportRequest(String date) throws JSONException {
        JSONObject jsonObject1 = new JSONObject();
        jsonObject1.put("date", date);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jsonObject1));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * Uses encryptRaw rather than encryptString. The only difference is that encryptString calls
     * toString() on its argument, so there a null data throws NullPointerException, while here the
     * null is handed straight to AESCrypto.encrypt.
     */
    public static String buildEncryptedRawRequest(String data) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", encryptRaw(data));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * Sends memberId as the only payload key. buildMemberInfoRequest, buildMemberStatusRequest and
     * buildMemberDetailRequest build the same envelope.
     */
    public static String buildMemberRequest(String memberId) throws JSONException {
        JSONObject jsonObject1 = new JSONObject();
        jsonObject1.put("memberId", memberId);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jsonObject1));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * Same output as buildMemberRequest.
     */
    public static String buildMemberInfoRequest(String memberId) throws JSONException {
        JSONObject jsonObject1 = new JSONObject();
        jsonObject1.put("memberId", memberId);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jsonObject1));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * Same output as buildMemberRequest.
     */
    public static String buildMemberStatusRequest(String memberId) throws JSONException {
        JSONObject jsonObject1 = new JSONObject();
        jsonObject1.put("memberId", memberId);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jsonObject1));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * Sends the argument under the plain key id.
     */
    public static String buildIdRequest(String id) throws JSONException {
        JSONObject jsonObject1 = new JSONObject();
        jsonObject1.put("id", id);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jsonObject1));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * Same output as buildMemberRequest.
     */
    public static String buildMemberDetailRequest(String memberId) throws JSONException {
        JSONObject jsonObject1 = new JSONObject();
        jsonObject1.put("memberId", memberId);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jsonObject1));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * Plain request: encryptType is 0 and data is nested as the object {"temernalType":1} without
     * encryption. The key spelling temernalType is exactly what the server receives.
     */
    public static String buildTerminalRequest() throws JSONException {
        JSONObject jsonObject1 = new JSONObject();
        jsonObject1.put("temernalType", 1);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("encryptType", 0);
        jsonObject.put("data", jsonObject1);
        return jsonObject.toString();
    }

    /**
     * No session is attached. The coordinates are sent only when neither equals -1000; if either
     * one is -1000, both are dropped and data is {}. A NaN coordinate makes JSONObject.put throw
     * JSONException.
     */
    public static String buildLocationRequest(double lat, double lng) throws JSONException {
        JSONObject jsonObject1 = new JSONObject();
        // Both coordinates are tested together here. buildNearbyPeopleRequest, by contrast, tests
        // only lat.
        if (lat != -1000 && lng != -1000) {
            jsonObject1.put("lat", lat);
            jsonObject1.put("lng", lng);
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("data", jsonObject1);
        jsonObject.put("encryptType", 0);
        return jsonObject.toString();
    }

    /**
     * The int regionId is converted to a string, while regionCd comes from LocationHelper's
     * current region. The two values therefore come from different sources, and nothing checks
     * that they match. The first page of 200 is requested.
     */
    public static String buildRegionProductRequest(int regionId) throws JSONException {
        String regionCd = LocationHelper.getInstance().getRegion().getRegionCode();
        JSONObject hotCategoryRequest = new JSONObject();
        hotCategoryRequest.put("currentIndex", 1);
        hotCategoryRequest.put("pageCount", 200);
        hotCategoryRequest.put("regionId", String.valueOf(regionId));
        hotCategoryRequest.put("regionCd", regionCd);
        JSONObject body = new JSONObject();
        body.put("session", DeviceConfig.getSessionId());
        body.put("encryptType", 1);
        body.put("data", buildEncryptedPayload(hotCategoryRequest));
        return body.toString();
    }

    /**
     * Only lat is compared with -1000; when it differs, lng is sent as well, whatever its value. A
     * sex of 3 is left out and any other value is sent. Example: sex 3 and lat -1000 give a
     * payload of only currentIndex and pageCount 9.
     */
    public static String buildNearbyPeopleRequest(int currentIndex, double lat, double lng, int sex) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        if (lat != -1000) {
            jSONObject.put("lat", lat);
            jSONObject.put("lng", lng);
        }
        // 3 is the only value that leaves sex out. 0, 1 and 2 are all sent as they are.
        if (sex != 3) {
            jSONObject.put("sex", sex);
        }
        jSONObject.put("currentIndex", currentIndex);
        jSONObject.put("pageCount", 9);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("encryptType", 1);
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        return jsonObject.toString();
    }

    /**
     * flag is always 0, and areaId -1 and lat -1000 are treated as absent. Example: areaId -1, lat
     * 30.5, lng 120.1 and addr "x" give flag, lat, lng and addr but no areaId. A null addr is
     * dropped by put.
     */
    public static String buildGoodsMerchantRequest(int areaId, double lat, double lng, String addr) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("flag", 0);
        if (-1 != areaId) {
            jSONObject.put("areaId", areaId);
        }
        if (lat != -1000) {
            jSONObject.put("lat", lat);
            jSONObject.put("lng", lng);
        }
        jSONObject.put("addr", addr);
        // The log is written from the payload before encryption, so the location and address
        // appear unencrypted in the log.
        LogUitl.SystemOut("requestChoiceGoodsAndMerchant = " + jSONObject.toString());
        JSONObject jSONObject1 = new JSONObject();
        jSONObject1.put("session", DeviceConfig.getSessionId());
        jSONObject1.put("data", buildEncryptedPayload(jSONObject));
        jSONObject1.put("encryptType", 1);
        return jSONObject1.toString();
    }

    /**
     * Page size is fixed at 20. currentIndex and memberDegree are sent as JSON numbers.
     */
    public static String buildMemberDegreeRequest(int currentIndex, int memberDegree) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("currentIndex", currentIndex);
        jSONObject.put("pageCount", 20);
        jSONObject.put("memberDegree", memberDegree);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("encryptType", 1);
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        return jsonObject.toString();
    }

    /**
     * The state argument is always sent, with no mapping. Compare buildStateFilterRequest, which
     * translates or drops its state.
     */
    public static String buildStateListRequest(int _from, int num, int state) throws JSONException {
        JSONObject jsonObject1 = new JSONObject();
        jsonObject1.put("currentIndex", _from);
        jsonObject1.put("pageCount", num);
        jsonObject1.put("state", state);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jsonObject1));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * The search criteria go inside the encrypted data. currentIndex and pageCount are written on
     * the envelope next to session and are not part of the payload. A logo of 0 is left out. The
     * id argument is sent as proId.
     */
    public static String buildProductSearchRequest(int orderType, int cityId, int type, String keyword, int orderValue, int currentIndex, int pageSize, String id, int logo) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("orderType", orderType);
        jsonObject.put("cityId", cityId);
        jsonObject.put("type", type);
        jsonObject.put("keyword", keyword);
        jsonObject.put("orderValue", orderValue);
        jsonObject.put("proId", id);
        if (logo != 0) {
            jsonObject.put("logo", logo);
        }
        // The payload is logged before encryption, so the keyword and filters appear unencrypted
        // in the log.
        LogUitl.SystemOut("requestSearchProductList = " + jsonObject.toString());
        JSONObject jsonObject1 = new JSONObject();
        jsonObject1.put("session", DeviceConfig.getSessionId());
        jsonObject1.put("data", buildEncryptedPayload(jsonObject));
        // These two paging keys are added to the envelope object, not to the payload, so a server
        // reading paging from inside data will not find them there.
        jsonObject1.put("currentIndex", currentIndex);
        jsonObject1.put("pageCount", pageSize);
        jsonObject1.put("encryptType", 1);
        return jsonObject1.toString();
    }

    /**
     * A handle of 1 sends only handle, cardType and lendId. Any other handle also sends timelimit,
     * limitationAmount and limitationNumber. Example: handle 2 with timelimit 7 sends all six
     * keys. selectId is sent under lendId.
     */
    public static String buildCardLendRequest(int handle, int cardType, String selectId, int timelimit, String limitationAmount, int limitationNumber) throws JSONException {
        JSONObject jsonObject1 = new JSONObject();
        jsonObject1.put("handle", handle);
        jsonObject1.put("cardType", cardType);
        jsonObject1.put("lendId", selectId);
        // 1 is the only handle value that drops the three limit fields; zero and negative values
        // keep them.
        if (handle != 1) {
            jsonObject1.put("timelimit", timelimit);
            jsonObject1.put("limitationAmount", limitationAmount);
            jsonObject1.put("limitationNumber", limitationNumber);
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jsonObject1));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * Sends incomeId and type. type is an int and goes out as a JSON number.
     */
    public static String buildIncomeRequest(int type, String id) throws JSONException {
        JSONObject jsonObject1 = new JSONObject();
        jsonObject1.put("incomeId", id);
        jsonObject1.put("type", type);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jsonObject1));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * Page size is fixed at 20. cardType and currentIndex are sent as numbers, and cardId as a
     * string.
     */
    public static String buildCardPageRequest(int cardType, String cardId, int from) throws JSONException {
        JSONObject jsonObject1 = new JSONObject();
        jsonObject1.put("cardType", cardType);
        jsonObject1.put("cardId", cardId);
        jsonObject1.put("currentIndex", from);
        jsonObject1.put("pageCount", 20);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jsonObject1));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * cardId is sent under memberCardId and reason under refundReason.
     */
    public static String buildCardRefundRequest(int cardType, String cardId, String reason) throws JSONException {
        JSONObject jsonObject1 = new JSONObject();
        jsonObject1.put("cardType", cardType);
        jsonObject1.put("memberCardId", cardId);
        jsonObject1.put("refundReason", reason);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jsonObject1));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * The price argument is sent as source, and comboId is added only when that value is 5.
     * vouchersFlowIds is dropped when it is null or empty. Example: price 5 with comboId "c1"
     * sends source 5 and comboId "c1"; price 3 drops comboId whatever was passed.
     */
    public static String buildOrderSubmitRequest(int price, String sourceId, String comboId, int quantity, String buyMerchantId, String vouchersFlowIds) throws JSONException {
        JSONObject jsonObject1 = new JSONObject();
        jsonObject1.put("source", price);
        jsonObject1.put("sourceId", sourceId);
        if (5 == price) {
            jsonObject1.put("comboId", comboId);
        }
        jsonObject1.put("quantity", quantity);
        jsonObject1.put("buyMerchantId", buyMerchantId);
        // TextUtils.isEmpty is true for null and for "", so both leave the voucher key out of the
        // payload.
        if (!TextUtils.isEmpty(vouchersFlowIds)) {
            jsonObject1.put("vouchersFlowIds", vouchersFlowIds);
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jsonObject1));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * Arguments do not map to keys of the same name. search goes out as type, type as businessType
     * and current as mode, and the pageSize argument fills currentIndex while pageCount fills
     * pageCount. hasCardOrCashcoupon and from are always 1. The cityId parameter is a string, not
     * a number.
     */
    public static String buildShopSearchRequest(int type, String cityId, String regionId, long search, int distance, int current, double latTo, double lng, int pageSize, int pageCount) throws JSONException {
        JSONObject jsonObject1 = new JSONObject();
        jsonObject1.put("type", search);
        jsonObject1.put("distance", distance);
        jsonObject1.put("hasCardOrCashcoupon", 1);
        jsonObject1.put("mode", current);
        jsonObject1.put("businessType", type);
        jsonObject1.put("from", 1);
        // regionId is added only when CommonStringUtils.isBlank says it is not blank.
        if (!CommonStringUtils.isBlank(regionId)) {
            jsonObject1.put("regionId", regionId);
        }
        // An empty or null cityId falls back to the literal "53", so the payload always has a
        // cityId.
        if (!TextUtils.isEmpty(cityId)) {
            jsonObject1.put("cityId", cityId);
        } else {
            jsonObject1.put("cityId", "53");
        }
        // Each coordinate is checked on its own and sent only when it is greater than 0. A value
        // of 0 or below leaves that key out, so lat can be sent without lng.
        if (latTo > 0) {
            jsonObject1.put("lat", latTo);
        }
        if (lng > 0) {
            jsonObject1.put("lng", lng);
        }
        jsonObject1.put("currentIndex", pageSize);
        jsonObject1.put("pageCount", pageCount);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jsonObject1));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * type is sent as complaintType, businessType as complaintSource, phone as contact and pic as
     * imageUrl. A null argument is dropped by put.
     */
    public static String buildComplaintSubmitRequest(int type, String businessType, String phone, String content, String pic) throws JSONException {
        JSONObject jsonObject1 = new JSONObject();
        jsonObject1.put("complaintType", type);
        jsonObject1.put("complaintSource", businessType);
        jsonObject1.put("contact", phone);
        jsonObject1.put("content", content);
        jsonObject1.put("imageUrl", pic);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jsonObject1));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * gid and itemId are longs and count is an int, so all three go out as JSON numbers.
     */
    public static String buildCartItemRequest(long gid, long itemId, int count) throws JSONException {
        JSONObject postData = new JSONObject();
        postData.put("gid", gid);
        postData.put("itemId", itemId);
        postData.put("count", count);
        JSONObject requestEnvelope = new JSONObject();
        requestEnvelope.put("session", DeviceConfig.getSessionId());
        requestEnvelope.put("encryptType", 1);
        requestEnvelope.put("data", buildEncryptedPayload(postData));
        return requestEnvelope.toString();
    }

    /**
     * MD5Util.getMD5 replaces the password before it enters the payload, so only its result is
     * encrypted and sent.
     */
    public static String buildPayOrderRequest(long orderId, String password) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("orderId", orderId);
        jsonObject.put("payPassword", MD5Util.getMD5(password));
        JSONObject param = new JSONObject();
        param.put("session", DeviceConfig.getSessionId());
        param.put("data", buildEncryptedPayload(jsonObject));
        param.put("encryptType", 1);
        return param.toString();
    }

    /**
     * isDefault is turned into text by concatenation, so a value of 1 is sent as "1".
     * buildAddressUpdateRequest sends these same fields plus addressId.
     */
    public static String buildAddressSaveRequest(DeliveryAddressEntity deliveryAddressEntity) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("province", deliveryAddressEntity.getProvince());
        jsonObject.put("city", deliveryAddressEntity.getCity());
        jsonObject.put("county", deliveryAddressEntity.getCounty());
        jsonObject.put("persMobile", deliveryAddressEntity.getPersMobile());
        jsonObject.put("persName", deliveryAddressEntity.getPersName());
        jsonObject.put("postcode", deliveryAddressEntity.getPostcode());
        jsonObject.put("address", deliveryAddressEntity.getAddress());
        jsonObject.put("isDefault", deliveryAddressEntity.getIsDefault() + "");
        JSONObject jsonObject1 = new JSONObject();
        jsonObject1.put("session", DeviceConfig.getSessionId());
        jsonObject1.put("encryptType", 1);
        jsonObject1.put("data", buildEncryptedPayload(jsonObject));
        return jsonObject1.toString();
    }

    /**
     * payType is added only when it equals "score"; any other value, null included, leaves it out.
     * When getServiceProvider() is null the literal "未知号码" is sent instead. identifyCode is sent
     * only when it is non-null and type is 2.
     */
    public static String buildRechargeRequest(MineRechargeEntity mineRechargeEntity) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("mobileNo", mineRechargeEntity.getMobileNo());
        jSONObject.put("rechargeAmout", mineRechargeEntity.getRechargeAmout());
        jSONObject.put("password", mineRechargeEntity.getPassword());
        // The literal is compared first, so a null getPayType() returns false instead of throwing.
        if ("score".equals(mineRechargeEntity.getPayType())) {
            jSONObject.put("payType", "score");
        }
        if (mineRechargeEntity.getServiceProvider() != null) {
            jSONObject.put("serviceProvider", mineRechargeEntity.getServiceProvider());
        } else {
            jSONObject.put("serviceProvider", "未知号码");
        }
        jSONObject.put("type", mineRechargeEntity.getType());
        // Both conditions must hold. Example: type 1 with a code present sends no identifyCode;
        // type 2 with a null code also sends none.
        if (mineRechargeEntity.getIdentifyCode() != null && mineRechargeEntity.getType() == 2) {
            jSONObject.put("identifyCode", mineRechargeEntity.getIdentifyCode());
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * Sends ticketEntity.getId() under couponMemberId. A null ticketEntity throws
     * NullPointerException.
     */
    public static String buildCouponMemberRequest(TicketEntity ticketEntity) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("couponMemberId", ticketEntity.getId());
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * uuid comes from DeviceConfig.getLastUserName(), not from the entity. Text fields are added
     * only when non-null and non-empty, and height and weight only when non-zero. sex and
     * signature are written unconditionally, though a null signature is dropped by JSONObject.put.
     */
    public static String buildUserInfoUpdateRequest(UserBasisInfoEntity basisInfoEntity) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        String username2 = DeviceConfig.getLastUserName();
        jSONObject.put("uuid", username2);
        if (basisInfoEntity.getNickname() != null && !TextUtils.isEmpty(basisInfoEntity.getNickname())) {
            jSONObject.put("nickName", basisInfoEntity.getNickname());
        }
        jSONObject.put("sex", basisInfoEntity.getSex());
        if (basisInfoEntity.getBirthday() != null && !TextUtils.isEmpty(basisInfoEntity.getBirthday())) {
            jSONObject.put("memberBirthday", basisInfoEntity.getBirthday());
        }
        // The four location keys travel together. homeProvince, homeCity and regionId are sent
        // only when the location text is present, even if the ids themselves are set.
        if (basisInfoEntity.getLocaiton() != null && !TextUtils.isEmpty(basisInfoEntity.getLocaiton())) {
            jSONObject.put("local", basisInfoEntity.getLocaiton());
            jSONObject.put("homeProvince", basisInfoEntity.getLocation_province_id());
            jSONObject.put("homeCity", basisInfoEntity.getLocation_city_id());
            jSONObject.put("regionId", basisInfoEntity.getLocation_district_id());
        }
        jSONObject.put("signature", basisInfoEntity.getSignature());
        if (basisInfoEntity.getMonthlyincome() != null && !TextUtils.isEmpty(basisInfoEntity.getMonthlyincome())) {
            jSONObject.put("monthIncomeScope", basisInfoEntity.getMonthlyincome());
        }
        if (basisInfoEntity.getHouse() != null && !TextUtils.isEmpty(basisInfoEntity.getHouse())) {
            jSONObject.put("hasHouse", basisInfoEntity.getHouse());
        }
        if (basisInfoEntity.getMarry() != null && !TextUtils.isEmpty(basisInfoEntity.getMarry())) {
            jSONObject.put("isMarraied", basisInfoEntity.getMarry());
        }
        if (basisInfoEntity.getPost() != null && !TextUtils.isEmpty(basisInfoEntity.getPost())) {
            jSONObject.put("jobPosition", basisInfoEntity.getPost());
        }
        // A height or weight of 0 counts as unset and is not sent, so this request cannot set
        // either value to 0.
        if (basisInfoEntity.getHeight() != 0) {
            jSONObject.put("height", basisInfoEntity.getHeight());
        }
        if (basisInfoEntity.getWeight() != 0) {
            jSONObject.put("weight", basisInfoEntity.getWeight());
        }
        if (basisInfoEntity.getIndustry() != null && !TextUtils.isEmpty(basisInfoEntity.getIndustry())) {
            jSONObject.put("industry", basisInfoEntity.getIndustry());
        }
        if (basisInfoEntity.getEducation() != null && !TextUtils.isEmpty(basisInfoEntity.getEducation())) {
            jSONObject.put("degree", basisInfoEntity.getEducation());
        }
        if (basisInfoEntity.getTraffic() != null && !TextUtils.isEmpty(basisInfoEntity.getTraffic())) {
            jSONObject.put("tansportation", basisInfoEntity.getTraffic());
        }
        if (basisInfoEntity.getHome() != null && !TextUtils.isEmpty(basisInfoEntity.getHome())) {
            jSONObject.put("address", basisInfoEntity.getHome());
        }

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * getAccountNo() is sent as bankAccountNo, getAccountName() as bankAccountName and
     * getBrandName() as bankName. The password goes into the payload as the entity returns it.
     */
    public static String buildWithdrawRequest(WithDrawMoneyEntity moneyEntity) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("withDrawAmout", moneyEntity.getWithDrawAmout());
        jSONObject.put("password", moneyEntity.getPassword());
        jSONObject.put("bankAccountNo", moneyEntity.getAccountNo());
        jSONObject.put("bankAccountName", moneyEntity.getAccountName());
        jSONObject.put("bankName", moneyEntity.getBrandName());
        jSONObject.put("type", moneyEntity.getType());
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * Errors are caught and printed, never thrown. session, data and encryptType are added last,
     * so a failure while the payload is being filled returns "{}". A null shopSearchEntity also
     * ends in the catch and returns "{}".
     */
    public static String buildDeliveryShopSearchRequest(DeliveryShopSearchEntity shopSearchEntity) {
        JSONObject jsonObjData;
        JSONObject jSONObject = new JSONObject();
        try {
            jsonObjData = new JSONObject();
            String leShopType = shopSearchEntity.getLeshopType();
            String cityId = shopSearchEntity.getCityId();
            double lat = shopSearchEntity.getLat();
            double lng = shopSearchEntity.getLng();
            // The "53" fallback applies only when cityId is empty and both coordinates are -1000.
            // Example: cityId "" with lat 30.1 and lng -1000 keeps the empty cityId.
            if (TextUtils.isEmpty(cityId) && lat == -1000 && lng == -1000) {
                cityId = "53";
            }
            // The shop type is sent under expressCategory here, whereas the LeShop builders send
            // it under type.
            jsonObjData.put("expressCategory", leShopType);
            int distanceFromType = shopSearchEntity.getDistanceFromType();
            // distance is sent only when positive; 0 or a negative value leaves distance filtering
            // off.
            if (distanceFromType > 0) {
                jsonObjData.put("distance", distanceFromType);
            }
            jsonObjData.put("mode", shopSearchEntity.getSortMode());
            jsonObjData.put("regionId", shopSearchEntity.getRegionId());
            jsonObjData.put("cityId", cityId);
            // Each coordinate is dropped on its own when it equals -1000, so one can be sent
            // without the other.
            if (lat != -1000) {
                jsonObjData.put("lat", lat);
            }
            if (lng != -1000) {
                jsonObjData.put("lng", lng);
            }
            // Paging uses getTempPage(). buildDeliveryShopQueryJson uses getCurrentPage() instead,
            // so the two can ask for different pages from the same entity.
            jsonObjData.put("currentIndex", shopSearchEntity.getTempPage());
            jsonObjData.put("pageCount", shopSearchEntity.getPageSize());
            String queryKeywords = shopSearchEntity.getSearch();
            // keyword is added only when CommonStringUtils.isBlank says the text is not blank.
            if (!CommonStringUtils.isBlank(queryKeywords)) {
                jsonObjData.put("keyword", queryKeywords);
            }
            // The envelope keys are added only after the payload has been built without error, so
            // the returned string never carries a partial data field.
            jSONObject.put("session", DeviceConfig.getSessionId());
            jSONObject.put("data", buildEncryptedPayload(jsonObjData));
            jSONObject.put("encryptType", 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jSONObject.toString();
    }

    /**
     * Error handling is the same as in buildDeliveryShopSearchRequest: exceptions are printed, and
     * the envelope built so far is returned, which is "{}" when the payload step fails.
     */
    public static String buildLeShopSearchRequest(LeShopSearchEntity shopSearchEntity) {
        JSONObject jsonObjData;
        JSONObject jSONObject = new JSONObject();
        try {
            jsonObjData = new JSONObject();
            String leShopType = shopSearchEntity.getLeshopType();
            String cityId = shopSearchEntity.getCityId();
            double lat = shopSearchEntity.getLat();
            double lng = shopSearchEntity.getLng();
            // cityId falls back to "53" only when it is empty and both lat and lng equal -1000.
            if (TextUtils.isEmpty(cityId) && lat == -1000 && lng == -1000) {
                cityId = "53";
            }
            // The shop type is sent under type here, not under expressCategory as in the delivery
            // search.
            jsonObjData.put("type", leShopType);
            int distanceFromType = shopSearchEntity.getDistanceFromType();
            if (distanceFromType > 0) {
                jsonObjData.put("distance", distanceFromType);
            }
            jsonObjData.put("mode", shopSearchEntity.getSortMode());
            jsonObjData.put("regionId", shopSearchEntity.getRegionId());
            jsonObjData.put("cityId", cityId);
            if (lat != -1000) {
                jsonObjData.put("lat", lat);
            }
            if (lng != -1000) {
                jsonObjData.put("lng", lng);
            }
            jsonObjData.put("currentIndex", shopSearchEntity.getTempPage());
            jsonObjData.put("pageCount", shopSearchEntity.getPageSize());
            // Each optional flag below is sent only when it is 0 or more. A negative value such as
            // -1 leaves that filter off, while 0 is sent as a real value.
            int deliverServer = shopSearchEntity.getHasSendServer();
            if (deliverServer >= 0) {
                jsonObjData.put("hasDeliver", deliverServer);
            }
            int hasCard = shopSearchEntity.getHasCard();
            if (hasCard >= 0) {
                jsonObjData.put("hasCardOrCashcoupon", hasCard);
            }
            int hasCoupon = shopSearchEntity.getHasCoupon();
            if (hasCoupon >= 0) {
                jsonObjData.put("hasCoupon",hasCoupon);
            }
            int hasMarketGame = shopSearchEntity.getHasMarketGame();
            if(hasMarketGame >= 0){
                jsonObjData.put("hasMarketGame", hasMarketGame);
            }
            // The getHasSale() value is sent under the key hasActivity.
            int sale = shopSearchEntity.getHasSale();
            if (sale >= 0) {
                jsonObjData.put("hasActivity", sale);
            }
            String queryKeywords = shopSearchEntity.getSearch();
            if (!CommonStringUtils.isBlank(queryKeywords)) {
                jsonObjData.put("keyword", queryKeywords);
            }
            // A non-blank chainMerchantId adds isChain "1" alongside the id. A blank one sends
            // neither key.
            String chainMerchantId = shopSearchEntity.getChainMerchantId();
            if (!CommonStringUtils.isBlank(chainMerchantId)) {
                jsonObjData.put("isChain", "1");
                jsonObjData.put("chainMerchantId", chainMerchantId);
            }
            // activityId is sent only when TextUtils.isEmpty is false, meaning it is neither null
            // nor "".
            if (!TextUtils.isEmpty(shopSearchEntity.getActivityId())) {
                jsonObjData.put("activityId", shopSearchEntity.getActivityId());
            }
            jSONObject.put("session", DeviceConfig.getSessionId());
            jSONObject.put("data", buildEncryptedPayload(jsonObjData));
            jSONObject.put("encryptType", 1);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return jSONObject.toString();
    }

    /**
     * Sends recommendNo as the only payload key.
     */
    public static String buildRecommendRequest(String recommendNo) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("recommendNo", recommendNo);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("encryptType", 1);
        jsonObject.put("data", buildEncryptedPayload(object));
        return jsonObject.toString();
    }

    /**
     * Page size is fixed at 20. state is sent under status as a string and is not checked.
     */
    public static String buildStatusListRequest(String state, int currentIndex) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("currentIndex", currentIndex);
        object.put("pageCount", 20);
        object.put("status", state);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(object));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * Page size is fixed at 20. The reviewLevel argument is sent as type, and gid stays a string.
     */
    public static String buildGoodsCommentListRequest(String gid, int currentIndex, int reviewLevel) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("currentIndex", currentIndex);
        object.put("pageCount", 20);
        object.put("gid", gid);
        object.put("type", reviewLevel);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(object));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * Builds the receiver fields from the delivery address entity, plus the product, quantity and
     * the message as receiverRemark. A null deliveryAddressEntity throws NullPointerException.
     */
    public static String buildGoodsOrderRequest(String productId, int quantity, DeliveryAddressEntity deliveryAddressEntity, String message) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("productId", productId);
        object.put("quantity", quantity);
        object.put("receiverName", deliveryAddressEntity.getPersName());
        // Location and address are joined with one space, added only after a present location.
        // Example: location "L" and address "A" give "L A"; location alone gives "L " with a
        // trailing space; address alone gives "A"; neither gives "".
        StringBuffer addressDetail = new StringBuffer();
        if (!TextUtils.isEmpty(deliveryAddressEntity.getLocation())) {
            addressDetail.append(deliveryAddressEntity.getLocation() +" ");
        }
        if (!TextUtils.isEmpty(deliveryAddressEntity.getAddress())) {
            addressDetail.append(deliveryAddressEntity.getAddress());
        }
        object.put("receiverAddr", addressDetail.toString());
        object.put("receiverTel", deliveryAddressEntity.getPersMobile());
        object.put("receiverPostalCode", deliveryAddressEntity.getPostcode());
        object.put("receiverRemark", message);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("encryptType", 1);
        jsonObject.put("data", buildEncryptedPayload(object));
        return jsonObject.toString();
    }

    /**
     * bankAccountName is sent as accountName and bankAccountType as type.
     */
    public static String buildAccountVerifyRequest(String bankAccountName, int bankAccountType, String idNumber) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("accountName", bankAccountName);
        object.put("type", bankAccountType);
        object.put("idNumber", idNumber);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(object));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * ids is sent as dispatchIds, weiLeComboPayment as isEnableSyspay and type as outerpayType.
     * Only the MD5Util.getMD5 result of payPassword enters the payload.
     */
    public static String buildPaymentRequest(String ids, int weiLeComboPayment, String payPassword, int type) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        String pwd = MD5Util.getMD5(payPassword);
        jSONObject.put("dispatchIds", ids);
        jSONObject.put("isEnableSyspay", weiLeComboPayment);
        jSONObject.put("payPassword", pwd);
        jSONObject.put("outerpayType", type);
        // the pay password hash is left out of the log
        JSONObject logObject = new JSONObject(jSONObject.toString());
        logObject.remove("payPassword");
        LogUitl.SystemOut("支付上传数据 ： " + logObject);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }


    /**
     * Every field is added without a condition, including lat, lng and keyword. A null keyword or
     * cityName is dropped by put. search goes out as type and current as mode, and page size is
     * fixed at 20.
     */
    public static String buildNearbyMerchantRequest(String cityName, long search, int distance, int current, String queryKeywords, double latTo, double lng, int currentIndex) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("cityName", cityName);
        object.put("type", search);
        object.put("distance", distance);
        object.put("mode", current);
        object.put("keyword", queryKeywords);
        object.put("lat", latTo);
        object.put("lng", lng);
        object.put("currentIndex", currentIndex);
        object.put("pageCount", 20);
        JSONObject jsRe = new JSONObject();
        jsRe.put("session", DeviceConfig.getSessionId());
        jsRe.put("data", buildEncryptedPayload(object));
        jsRe.put("encryptType", 1);
        return jsRe.toString();
    }

    /**
     * The phone argument is sent under identifyCode, and the password goes into the encrypted
     * payload as the caller passes it.
     */
    public static String buildLoginRequest(String phone, String password) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("identifyCode", phone);
        object.put("password", password);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("encryptType", 1);
        jsonObject.put("data", buildEncryptedPayload(object));
        return jsonObject.toString();
    }

    /**
     * psw goes through MD5Util.getMD5 before it is placed under password. Coordinates are sent
     * only when neither equals -1000. No session is added; the payload is nested unencrypted and
     * encryptType is 0.
     */
    public static String buildLoginLocationRequest(String phone, String psw, double lat, double lng) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("uuid", phone);
        object.put("password", MD5Util.getMD5(psw));
        if (lat != -1000 && lng != -1000) {
            object.put("lat", lat);
            object.put("lng", lng);
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("data", object);
        jsonObject.put("encryptType", 0);
        return jsonObject.toString();
    }

    /**
     * advpId is sent as adpId and shareType as sharePlat, both inside the encrypted data.
     */
    public static String buildAdShareRequest(String advId, String advpId, int shareType) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("advId", advId);
        object.put("adpId", advpId);
        object.put("sharePlat", shareType);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("encryptType", 1);
        jsonObject.put("data", buildEncryptedPayload(object));
        return jsonObject.toString();
    }

    /**
     * anonymous is sent under cardType and star under reviewLevel. id becomes sourceId.
     */
    public static String buildReviewRequest(String id, String review, int anonymous, int star) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("sourceId", id);
        object.put("content", review);
        object.put("cardType", anonymous);
        object.put("reviewLevel", star);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(object));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * name goes out as holder, phone as msg and idCard as cardNo. cardType is turned into a string
     * by concatenation, so 2 is sent as "2", while requestType stays a number.
     */
    public static String buildCardHolderRequest(String name, String phone, int type, String idCard, int action) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("holder", name);
        object.put("msg", phone);
        object.put("cardType", type + "");
        object.put("cardNo", idCard);
        object.put("requestType", action);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(object));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * The two ids are crossed over: the memberId argument is sent as id and userId is sent as
     * memberId. groupName and msg are added only when they are neither null nor empty.
     */
    public static String buildGroupOperationRequest(String memberId, String userId, int action, String name, String phone) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("memberId", userId);
        object.put("id", memberId);
        object.put("result", action);
        if (!TextUtils.isEmpty(name)) {
            object.put("groupName", name);
        }
        if (!TextUtils.isEmpty(phone)) {
            object.put("msg", phone);
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(object));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * message is sent as oldAccountNotify and code as identifyingCode.
     */
    public static String buildPhoneBindRequest(String phone, String code, String message) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("phoneNo", phone);
        object.put("identifyingCode", code);
        object.put("oldAccountNotify", message);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("encryptType", 1);
        jsonObject.put("data", buildEncryptedPayload(object));
        return jsonObject.toString();
    }

    /**
     * serviceType is a double, so it serializes with a decimal, for example 1.0. isRefund is sent
     * under isRefundFee.
     */
    public static String buildOrderRefundRequest(String orderItemId, String price, String message, double serviceType,String remark, String photo, String isRefund) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("orderItemId", orderItemId);
        object.put("amount", price);
        object.put("message", message);
        object.put("serviceType", serviceType);
        object.put("pictureUrl", photo);
        object.put("remark", remark);
        object.put("isRefundFee", isRefund);
        // Logs the whole refund payload before it is encrypted.
        LogUitl.SystemOut(object.toString());
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(object));
        jsonObject.put("encryptType", 0);
        return jsonObject.toString();
    }

    /**
     * Each search filter is added only when it is neither null nor empty, so an all-empty search
     * sends just pageSize and pageIndex. userId is sent under memberId.
     */
    public static String buildMemberSearchRequest(String phone, String nickname, String userId, int pageSize, int currentIndex) throws JSONException {
        JSONObject object = new JSONObject();
        if (!TextUtils.isEmpty(phone)) {
            object.put("mobileNo", phone);
        }
        if (!TextUtils.isEmpty(nickname)) {
            object.put("nickName", nickname);
        }
        if (!TextUtils.isEmpty(userId)) {
            object.put("memberId", userId);
        }
        object.put("pageSize", pageSize);
        object.put("pageIndex", currentIndex);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(object));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * No session is added and the payload is nested unencrypted under encryptType 0. The password
     * argument is sent as vcode. ver is read from the static DeviceConfig.versionName at call
     * time.
     */
    public static String buildRegisterRequest(String phone, String referrer, String password, String from) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("uuid", phone);
        object.put("recommendTelephone", referrer);
        object.put("vcode", password);
        object.put("ver", DeviceConfig.versionName);
        object.put("from", from);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("data", object);
        jsonObject.put("encryptType", 0);
        return jsonObject.toString();
    }

    /**
     * Sends the logistics fields under the names given, including the logisticsCompny spelling. A
     * null field is dropped by put.
     */
    public static String buildLogisticsRequest(String orderItemId, String emsCode, String logisticsCompny, String remark, String pictureUrl) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("orderItemId", orderItemId);
        object.put("emsCode", emsCode);
        object.put("logisticsCompny", logisticsCompny);
        object.put("remark", remark);
        object.put("pictureUrl", pictureUrl);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(object));
        jsonObject.put("encryptType", 0);
        return jsonObject.toString();
    }

    /**
     * Uses snake_case keys merchant_id and goods_id alongside camelCase ones. quantity and price
     * stay strings, while payment and isWeiLePayment are numbers.
     */
    public static String buildMerchantOrderSubmitRequest(String merchantId, String consignor, String address, String smsPhone, String expectedTime, int payment, String comments, String goodsId, String quantity, String price, String vcardNo, int isWeiLePayment, String payPassword, String vouchersFlowId) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        {
            jsonObject.put("merchant_id", merchantId);
            jsonObject.put("consignor", consignor);
            jsonObject.put("address", address);
            jsonObject.put("smsPhone", smsPhone);
            jsonObject.put("expectedTime", expectedTime);
            jsonObject.put("payment", payment);
            jsonObject.put("comments", comments);
            jsonObject.put("goods_id", goodsId);
            jsonObject.put("quantity", quantity);
            jsonObject.put("price", price);
            jsonObject.put("isWeiLePayment", isWeiLePayment);
            // vcardNo and vouchersFlowId are optional and skipped when empty. Every other argument
            // is written, though a null string is dropped by put.
            if (!TextUtils.isEmpty(vcardNo)) {
                jsonObject.put("vcardNo", vcardNo);
            }
            if (!TextUtils.isEmpty(vouchersFlowId)) {
                jsonObject.put("vouchersFlowId", vouchersFlowId);
            }
            // Only the MD5Util.getMD5 result of payPassword enters the payload.
            jsonObject.put("payPassword", MD5Util.getMD5(payPassword));
        }

        JSONObject jsonObject2 = new JSONObject();
        jsonObject2.put("session", DeviceConfig.getSessionId());
        jsonObject2.put("data", buildEncryptedPayload(jsonObject));
        jsonObject2.put("encryptType", 1);
        return jsonObject2.toString();
    }

    /**
     * branchName is sent as bankBranch and brandName as bankName. buildBankBranchRequest sends the
     * same keys taken from a WithDrawMoneyEntity.
     */
    public static String buildBankAccountRequest(String accountNo, String accountName, String brandName, String provinceName, String cityName, String branchName) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("bankAccountNo", accountNo);
        object.put("bankAccountName", accountName);
        object.put("bankName", brandName);
        object.put("bankBranch", branchName);
        object.put("provinceName", provinceName);
        object.put("cityName", cityName);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(object));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * goodsGroup is converted by Gson into a JSON string and stored as a string value. The server
     * therefore receives text such as "[{...}]" inside the payload rather than a nested array.
     */
    public static String buildFreightRequest(String regionId, List<FreightEntity> goodsGroup) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("regionId", regionId);
        jsonObject.put("goodsGroup", new Gson().toJson(goodsGroup));
        // Serializes the list a second time, only to log it.
        LogUitl.SystemOut("goodsGroup = " + "\n" + new Gson().toJson(goodsGroup));
        JSONObject jsonObject3 = new JSONObject();
        jsonObject3.put("data", buildEncryptedPayload(jsonObject));
        jsonObject3.put("session", DeviceConfig.getSessionId());
        jsonObject3.put("encryptType", 1);
        return jsonObject3.toString();
    }

    /**
     * Builds one {gid, itemId} object per entry, in list order. An empty list sends "goods":[] and
     * a null list throws NullPointerException.
     */
    public static String buildGoodsListRequest(ArrayList<GoodEntity_S> ids) throws JSONException {
        JSONObject object = new JSONObject();
        JSONArray array = new JSONArray();
        for (int i = 0; i < ids.size(); i++) {
            JSONObject itemObject = new JSONObject();
            itemObject.put("gid", ids.get(i).getGid());
            itemObject.put("itemId", ids.get(i).getItemId());
            array.put(itemObject);
        }
        object.put("goods", array);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("encryptType", 1);
        jsonObject.put("data", buildEncryptedPayload(object));
        return jsonObject.toString();
    }

    /**
     * Every element of the ids array gets the same type. Example: ids ["a","b"] with type 2 give
     * [{"id":"a","type":2},{"id":"b","type":2}]. buildIdTypeRequest is the one-element form.
     */
    public static String buildIdsTypeRequest(ArrayList<String> ids, int type) throws JSONException {
        JSONObject object = new JSONObject();
        JSONArray array = new JSONArray();
        for (int i = 0; i < ids.size(); i++) {
            JSONObject itemObject = new JSONObject();
            itemObject.put("id", ids.get(i));
            itemObject.put("type", type);
            array.put(itemObject);
        }
        object.put("ids", array);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(object));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * Only the map's values are used and its keys are ignored. The array order follows HashMap
     * iteration, which is not the insertion order. The data is the encrypted text of a JSON array
     * rather than of an object.
     */
    public static String buildPreferenceRequest(HashMap<String, PreferenceItemEntity> preferences) throws JSONException {
        JSONArray array = new JSONArray();
        Iterator iterator = preferences.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry e = (Map.Entry) iterator.next();
            JSONObject object = new JSONObject();
            object.put("tagId", ((PreferenceItemEntity) e.getValue()).getTagId());
            object.put("tagName", ((PreferenceItemEntity) e.getValue()).getTagName());
            object.put("tagClass", ((PreferenceItemEntity) e.getValue()).getTagClass());
            array.put(object);
        }
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("session", DeviceConfig.getSessionId());
        jSONObject.put("encryptType", 1);
        // The array text is encrypted directly, without buildEncryptedPayload, because that helper
        // accepts only a JSONObject.
        jSONObject.put("data", AESCrypto.encrypt(DeviceConfig.getAuthKey(), array.toString()));
        return jSONObject.toString();
    }

    /**
     * Calls toString() on a String, which returns the same text but throws NullPointerException
     * when the argument is null. The text is then encrypted under the current auth key.
     */
    private static String encryptString(String string) {
        return AESCrypto.encrypt(DeviceConfig.getAuthKey(), string.toString());
    }

    /**
     * The caller's JSONArray text is encrypted as the data. An empty array encrypts "[]".
     */
    public static String buildArrayRequest(JSONArray object) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("session", DeviceConfig.getSessionId());
        jSONObject.put("encryptType", 1);
        jSONObject.put("data", AESCrypto.encrypt(DeviceConfig.getAuthKey(), object.toString()));
        return jSONObject.toString();
    }

    /**
     * The shared step behind most encrypted envelopes. It serializes the payload with toString()
     * and encrypts that text under DeviceConfig.getAuthKey(), read when the call runs. An empty
     * payload encrypts "{}".
     */
    private static String buildEncryptedPayload(JSONObject postData) {
        String data = postData.toString();
        return AESCrypto.encrypt(DeviceConfig.getAuthKey(), data);
    }

    /**
     * Sends dynamicId as the only payload key. buildDynamicIdRequestAB and
     * buildDynamicDetailRequest produce the same content.
     */
    public static String buildDynamicIdRequest(String dynamicId) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("dynamicId", dynamicId);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * Same output as buildDynamicIdRequest.
     */
    public static String buildDynamicIdRequestAB(String dynamicId) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("dynamicId", dynamicId);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * The commboId argument is sent under commentId. It is also logged, unencrypted, before
     * encryption.
     */
    public static String buildComentdLike(String commboId) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("commentId", commboId);
        LogUitl.SystemOut("删除评论" + commboId);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * Sends vouchersFlowId, with data added before session. buildElectronicTicketIdRequest
     * produces the same output.
     */
    public static String buildElectronTicketIdRequest(String id) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("vouchersFlowId", id);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("data", buildEncryptedPayload(object));
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * Same output as buildElectronTicketIdRequest.
     */
    public static String buildElectronicTicketIdRequest(String operationId) throws JSONException {

        JSONObject object = new JSONObject();
        object.put("vouchersFlowId", operationId);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("data", buildEncryptedPayload(object));
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * Plain request: userId is sent as showDomain inside an unencrypted data object, with
     * encryptType 0.
     */
    public static String buildElectronicTicketDiamondRequest(String userId) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("showDomain", userId);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("data", object);
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("encryptType", 0);
        return jsonObject.toString();
    }

    /**
     * Plain request: operationId is sent as activityId inside an unencrypted data object, with
     * encryptType 0.
     */
    public static String buildBulletinIdRequest(String operationId) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("activityId", operationId);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("data", object);
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("encryptType", 0);
        return jsonObject.toString();
    }

    /**
     * The same value is sent as both merchantId and flag. buildMerchantRequestNew and
     * buildMerchantFlagRequest build the same fields.
     */
    public static String buildMerchantRequestPost(String ids) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("merchantId", ids);
        jSONObject.put("flag", ids);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("encryptType", 1);
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        return jsonObject.toString();
    }

    /**
     * Same output as buildMerchantRequestPost.
     */
    public static String buildMerchantRequestNew(String id) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("merchantId", id);
        jSONObject.put("flag", id);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("encryptType", 1);
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        return jsonObject.toString();
    }

    /**
     * The operation id is sent as both merchantMarketingId and flag.
     */
    public static String buildMerchantMarketingRequest(String operationId) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("merchantMarketingId", operationId);
        jSONObject.put("flag", operationId);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("encryptType", 1);
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        return jsonObject.toString();
    }



    /**
     * The id argument is sent as productId.
     */
    public static String buildGoodsDetailRequest(String id) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("productId", id);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("encryptType", 1);
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        return jsonObject.toString();
    }

    /**
     * Sends orderId with the same fields as buildOrderRequest; only the order in which the
     * envelope keys are added differs.
     */
    public static String buildOrderDetailRequest1(String id) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("orderId", id);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("encryptType", 1);
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        return jsonObject.toString();
    }

    /**
     * The money argument is sent under moneyId.
     */
    public static String buildElectronicTicketRechargeMoneyRequest(String money) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("moneyId", money);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("encryptType", 1);
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        return jsonObject.toString();
    }

    /**
     * Sends marketingId as the only payload key.
     */
    public static String buildMarketingIdRequest(String marketingId) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("marketingId", marketingId);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("encryptType", 1);
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        return jsonObject.toString();
    }

    /**
     * Encrypts the caller's text without calling any method on it. A null data is therefore handed
     * to AESCrypto.encrypt as null instead of failing here.
     */
    private static String encryptRaw(String data) {
        String postData = data;
        return AESCrypto.encrypt(DeviceConfig.getAuthKey(), postData);
    }

    /**
     * data is the literal string "{}" with encryptType 0 and no session. The flag object built
     * first does not appear in the result.
     */
    public static String buildEmptyDataRequest() throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("flag", 1);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("encryptType", 0);
        jsonObject.put("data", "{}");
        return jsonObject.toString();
    }

    /**
     * adId comes from an int and is sent as a JSON number. buildAdIdDRequest and
     * buildAdDetailRequest2 send it as a string.
     */
    public static String buildAdRequest(int adId) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("adId", adId);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("encryptType", 1);
        jsonObject.put("data", buildEncryptedPayload(object));
        return jsonObject.toString();
    }

    /**
     * Page size is fixed at 20. type is sent alongside the paging keys.
     */
    public static String buildTypedPageRequest(int type, int currentIndex) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("currentIndex", currentIndex);
        jSONObject.put("pageCount", 20);
        jSONObject.put("type", type);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }
    /**
     * type is sent under cardType, and the caller chooses the page size.
     */
    public static String buildCardPageListRequest(int type, int currentIndex, int pageSize) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("cardType",type);
        jSONObject.put("currentIndex", currentIndex);
        jSONObject.put("pageCount", pageSize);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * Wraps a single {id, type} object in an ids array, the same shape buildIdsTypeRequest
     * produces for a one-element list.
     */
    public static String buildIdTypeRequest(int type, String id) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject1 = new JSONObject();
        jsonObject1.put("id", id);
        jsonObject1.put("type", type);
        jsonArray.put(jsonObject1);
        jSONObject.put("ids", jsonArray);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * Sends the same fields as buildAddressSaveRequest plus addressId first. isDefault is turned
     * into a string by concatenation.
     */
    public static String buildAddressUpdateRequest(DeliveryAddressEntity deliveryAddressEntity) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("addressId", deliveryAddressEntity.getAddressId());
        jsonObject.put("province", deliveryAddressEntity.getProvince());
        jsonObject.put("city", deliveryAddressEntity.getCity());
        jsonObject.put("county", deliveryAddressEntity.getCounty());
        jsonObject.put("persMobile", deliveryAddressEntity.getPersMobile());
        jsonObject.put("persName", deliveryAddressEntity.getPersName());
        jsonObject.put("postcode", deliveryAddressEntity.getPostcode());
        jsonObject.put("address", deliveryAddressEntity.getAddress());
        jsonObject.put("isDefault", deliveryAddressEntity.getIsDefault() + "");
        JSONObject jsonObject1 = new JSONObject();
        jsonObject1.put("session", DeviceConfig.getSessionId());
        jsonObject1.put("encryptType", 1);
        jsonObject1.put("data", buildEncryptedPayload(jsonObject));
        return jsonObject1.toString();
    }

    /**
     * Sends ticketEntity.getId() under cashCouponMemberId. A null entity throws
     * NullPointerException.
     */
    public static String buildCashCouponMemberRequest(TicketEntity ticketEntity) throws JSONException {
        JSONObject jsonObject1 = new JSONObject();
        jsonObject1.put("cashCouponMemberId", ticketEntity.getId());
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jsonObject1));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * Sends the bank account fields from a WithDrawMoneyEntity. buildDrawAccountRequest adds
     * drawAccountId to the same set.
     */
    public static String buildBankBranchRequest(WithDrawMoneyEntity withDraw) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("bankAccountNo", withDraw.getAccountNo());
        jSONObject.put("bankAccountName", withDraw.getAccountName());
        jSONObject.put("bankName", withDraw.getBrandName());
        jSONObject.put("bankBranch", withDraw.getBranchName());
        jSONObject.put("provinceName", withDraw.getProvinceName());
        jSONObject.put("cityName", withDraw.getCityName());
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * Returns only the plain payload text: there is no envelope, no session and no encryption, so
     * the caller decides how to send it. Only JSONException is caught, so a null entity throws
     * NullPointerException to the caller.
     */
    public static String buildDeliveryShopQueryJson(DeliveryShopSearchEntity shopSearchEntity) {
        JSONObject jsonObjData = new JSONObject();
        try {
            String leShopType = shopSearchEntity.getLeshopType();
            String cityId = shopSearchEntity.getCityId();
            double lat = shopSearchEntity.getLat();
            double lng = shopSearchEntity.getLng();
            // cityId falls back to "53" only when it is empty and both coordinates are -1000, but
            // the coordinates themselves are never put into this payload.
            if (TextUtils.isEmpty(cityId) && lat == -1000 && lng == -1000) {
                cityId = "53";
            }
            jsonObjData.put("type", leShopType);
            int distanceFromType = shopSearchEntity.getDistanceFromType();
            if (distanceFromType > 0) {
                jsonObjData.put("distance", distanceFromType);
            }
            jsonObjData.put("mode", shopSearchEntity.getSortMode());
            jsonObjData.put("regionId", shopSearchEntity.getRegionId());
            jsonObjData.put("cityId", cityId);
            // Paging comes from getCurrentPage(), not getTempPage() as in
            // buildDeliveryShopSearchRequest.
            jsonObjData.put("currentIndex", shopSearchEntity.getCurrentPage());
            jsonObjData.put("pageCount", shopSearchEntity.getPageSize());
            String queryKeywords = shopSearchEntity.getSearch();
            if (!CommonStringUtils.isBlank(queryKeywords)) {
                jsonObjData.put("keyword", queryKeywords);
            }
            String chainMerchantId = shopSearchEntity.getChainMerchantId();
            if (!CommonStringUtils.isBlank(chainMerchantId)) {
                jsonObjData.put("isChain", "1");
                jsonObjData.put("chainMerchantId", chainMerchantId);
            }
            if (!TextUtils.isEmpty(shopSearchEntity.getActivityId())) {
                jsonObjData.put("activityId", shopSearchEntity.getActivityId());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObjData.toString();
    }

    /**
     * Returns the plain LeShop payload text without envelope or encryption. Only JSONException is
     * caught.
     */
    public static String buildLeShopQueryJson(LeShopSearchEntity shopSearchEntity) {
        JSONObject jsonObjData = new JSONObject();
        try {
            String leShopType = shopSearchEntity.getLeshopType();
            String cityId = shopSearchEntity.getCityId();
            double lat = shopSearchEntity.getLat();
            double lng = shopSearchEntity.getLng();
            if (TextUtils.isEmpty(cityId) && lat == -1000 && lng == -1000) {
                cityId = "53";
            }
            jsonObjData.put("type", leShopType);
            int distanceFromType = shopSearchEntity.getDistanceFromType();
            if (distanceFromType > 0) {
                jsonObjData.put("distance", distanceFromType);
            }
            jsonObjData.put("mode", shopSearchEntity.getSortMode());
            jsonObjData.put("regionId", shopSearchEntity.getRegionId());
            jsonObjData.put("cityId", cityId);
            jsonObjData.put("currentIndex", shopSearchEntity.getCurrentPage());
            jsonObjData.put("pageCount", shopSearchEntity.getPageSize());
            // Filters are added only when 0 or more. Unlike buildLeShopSearchRequest, hasCoupon
            // and hasMarketGame are not sent here.
            int deliverServer = shopSearchEntity.getHasSendServer();
            if (deliverServer >= 0) {
                jsonObjData.put("hasDeliver", deliverServer);
            }
            int hasCard = shopSearchEntity.getHasCard();
            if (hasCard >= 0) {
                jsonObjData.put("hasCardOrCashcoupon", hasCard);
            }
            // getHasSale() is sent under hasActivity, as in the enveloped LeShop search.
            int activity = shopSearchEntity.getHasSale();
            if (activity >= 0) {
                jsonObjData.put("hasActivity", activity);
            }
            String queryKeywords = shopSearchEntity.getSearch();
            if (!CommonStringUtils.isBlank(queryKeywords)) {
                jsonObjData.put("keyword", queryKeywords);
            }
            String chainMerchantId = shopSearchEntity.getChainMerchantId();
            if (!CommonStringUtils.isBlank(chainMerchantId)) {
                jsonObjData.put("isChain", "1");
                jsonObjData.put("chainMerchantId", chainMerchantId);
            }
            if (!TextUtils.isEmpty(shopSearchEntity.getActivityId())) {
                jsonObjData.put("activityId", shopSearchEntity.getActivityId());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObjData.toString();
    }
    /**
     * Plain request: phone is sent as uuid, with encryptType 0 and no session.
     */
    public static String buildUuidRequest(String phone) throws JSONException {
        JSONObject jsonO = new JSONObject();
        jsonO.put("uuid", phone);
        JSONObject object = new JSONObject();
        object.put("data", jsonO);
        object.put("encryptType", 0);
        return object.toString();
    }
    /**
     * Both passwords go into the encrypted payload as the caller passes them.
     */
    public static String buildChangePasswordRequest(String oldPassword, String password) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("oldPassword", oldPassword);
        jSONObject.put("password", password);
        JSONObject object = new JSONObject();
        object.put("session", DeviceConfig.getSessionId());
        object.put("encryptType", 1);

        object.put("data", buildEncryptedPayload(jSONObject));
        return object.toString();
    }

    /**
     * The from argument is sent under type, next to openId and token.
     */
    public static String buildOpenLoginRequest(String openId, String token, String from) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("openId", openId);
        jSONObject.put("token", token);
        jSONObject.put("type", from);
        JSONObject object = new JSONObject();
        object.put("session", DeviceConfig.getSessionId());
        object.put("encryptType", 1);
        object.put("data", buildEncryptedPayload(jSONObject));
        return object.toString();
    }

    /**
     * Plain request with no session: uuid, password, referral and the SMS code are nested
     * unencrypted under encryptType 0. smsCode is sent as identifyingCode.
     */
    public static String buildRegisterPlainRequest(String uuid, String password, String referral, String smsCode) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("uuid", uuid);
        jSONObject.put("password", password);
        jSONObject.put("recommendTelephone", referral);
        jSONObject.put("identifyingCode", smsCode);
        JSONObject object = new JSONObject();
        object.put("data", jSONObject);
        object.put("encryptType", 0);
        return object.toString();
    }

    /**
     * Argument names do not match keys: pageSize is sent as useMerchantId, extra as amountCash and
     * count as paymentType. payPassword goes through MD5Util.getMD5.
     */
    public static String buildCardPaymentRequest(String cardMemberId, String amount, String payPassword, String pageSize, String extra, String count) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("cardMemberId", cardMemberId);
        jSONObject.put("amount", amount);
        jSONObject.put("payPassword", MD5Util.getMD5(payPassword));
        jSONObject.put("useMerchantId", pageSize);
        jSONObject.put("amountCash", extra);
        jSONObject.put("paymentType", count);
        JSONObject object = new JSONObject();
        object.put("session", DeviceConfig.getSessionId());
        object.put("data", buildEncryptedPayload(jSONObject));
        object.put("encryptType", 1);
        return object.toString();
    }
    /**
     * cardType is a string parameter here, so it goes out quoted, unlike the int cardType of
     * buildCardPageRequest.
     */
    public static String buildCardPagedRequest(String cardType, String cardId, int currentIndex,
                                               int pageCount) throws JSONException {

        JSONObject jSONObject = new JSONObject();
        jSONObject.put("cardType",cardType);

        jSONObject.put("cardId", cardId);
        jSONObject.put("currentIndex", currentIndex);
        jSONObject.put("pageCount", pageCount);
        JSONObject object = new JSONObject();
        object.put("session", DeviceConfig.getSessionId());
        object.put("data", buildEncryptedPayload(jSONObject));
        object.put("encryptType", 1);
        return object.toString();
    }
    /**
     * Paging is fixed at currentIndex 1 and pageCount 6. buildKeywordSuggestRequest produces the
     * same output.
     */
    public static String buildKeywordTypeRequest(String keyword, int type) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("type", type);
        object.put("keyword", keyword);
        object.put("currentIndex", 1);
        object.put("pageCount", 6);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(object));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * orderItemG is sent as orderItemId. star is a number and the comment text goes under content.
     */
    public static String buildStarCommentRequest(String orderItemG, int star, String comment) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("orderItemId", orderItemG);
        jSONObject.put("star", star);
        jSONObject.put("content", comment);
        // Only the order item id is logged.
        LogUitl.SystemOut("orderItemId = " + orderItemG);
        JSONObject object = new JSONObject();
        object.put("session", DeviceConfig.getSessionId());
        object.put("data", buildEncryptedPayload(jSONObject));
        object.put("encryptType", 1);
        return object.toString();
    }
    /**
     * syspayType goes out as isEnableSyspay and payType as outerpayType. payPassword goes through
     * MD5Util.getMD5.
     */
    public static String buildOrderPayRequest(String orderID, int syspayType, String payPassword, int payType) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("orderId", orderID);
        jSONObject.put("isEnableSyspay", syspayType);
        jSONObject.put("payPassword", MD5Util.getMD5(payPassword));
        jSONObject.put("outerpayType", payType);
        JSONObject object = new JSONObject();
        object.put("session", DeviceConfig.getSessionId());
        object.put("data", buildEncryptedPayload(jSONObject));
        object.put("encryptType", 1);
        return object.toString();
    }
    /**
     * Page size is fixed at 20. queryKeywords is sent as keyword.
     */
    public static String buildKeywordPageRequest(String queryKeywords, int type, int currentIndex) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("keyword", queryKeywords);
        object.put("type", type);
        object.put("currentIndex", currentIndex);
        object.put("pageCount", 20);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(object));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * The envelope has no data key, only session and encryptType 1. buildEncryptedSessionRequest
     * and buildEncryptedSessionEnvelope produce the same.
     */
    public static String buildSessionRequest() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("session", DeviceConfig.getSessionId());
        object.put("encryptType", 1);
        return object.toString();
    }

    /**
     * Sends the content text as the only payload key.
     */
    public static String buildContentRequest(String content) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("content", content);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("encryptType", 1);
        jsonObject.put("data", buildEncryptedPayload(object));
        return jsonObject.toString();
    }

    /**
     * A null or empty username is replaced by "" so that uuid is always present; put with a null
     * value would remove the key instead. memberId is added only when non-empty.
     */
    public static String buildUuidMemberRequest(String username, String memberIds) throws JSONException {
        if (TextUtils.isEmpty(username)) {
            username = "";
        }
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("uuid", username);
        if (!TextUtils.isEmpty(memberIds)) {
            jSONObject.put("memberId", memberIds);
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * Plain request with no session: uuid, identifyCode and password are nested unencrypted under
     * encryptType 0.
     */
    public static String buildIdentifyPasswordRequest(String uuid, String identifyCode, String password) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("uuid", uuid);
        jSONObject.put("identifyCode", identifyCode);
        jSONObject.put("password", password);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("data", jSONObject);
        jsonObject.put("encryptType", 0);
        return jsonObject.toString();

    }

    /**
     * Plain request: token, openId and type are nested unencrypted without a session. Nothing from
     * shareToken reaches the payload.
     */
    public static String buildOpenTokenRequest(String openId, String token, String shareToken, String type) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("token", token);
        jSONObject.put("openId", openId);
        jSONObject.put("type", type);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("data", jSONObject);
        jsonObject.put("encryptType", 0);
        return jsonObject.toString();
    }

    //将动态发送到后台
    public static String buildPublishDynamicRequest(String content, String location, String equipment,
                                                    String author, String imageUrlString, String contentType) throws JSONException {
        // author is sent as visibility and contentType as type. imageUrlString goes under a
        // payload key also named data, which sits inside the envelope's encrypted data, not beside
        // it.
        JSONObject jSONObject1 = new JSONObject();
        jSONObject1.put("content", content);
        jSONObject1.put("location", location);
        jSONObject1.put("equipment", equipment);
        jSONObject1.put("visibility", author);
        jSONObject1.put("data", imageUrlString);
        jSONObject1.put("type", contentType);

        JSONObject jSONObject = new JSONObject();
        jSONObject.put("session", DeviceConfig.getSessionId());
        jSONObject.put("data", buildEncryptedPayload(jSONObject1));
        jSONObject.put("encryptType", 1);
        // Logs the plaintext payload after the envelope has been built. Logging does not change
        // what is returned.
        LogUitl.SystemOut("发布动态上传参数" + jSONObject1.toString());
        return jSONObject.toString();
    }

    /**
     * Only session and encryptType 0 are sent. buildUnencryptedSessionRequest,
     * buildBareSessionRequest, buildSessionHeaderRequest and several others produce the same
     * output.
     */
    public static String buildPlainSessionRequest() throws JSONException {

        JSONObject jSONObject = new JSONObject();
        jSONObject.put("session", DeviceConfig.getSessionId());
        jSONObject.put("encryptType", 0);
        return jSONObject.toString();
    }



    /**
     * Same output as buildKeywordTypeRequest: first page of 6.
     */
    public static String buildKeywordSuggestRequest(String keyword, int type) throws JSONException {

        JSONObject object = new JSONObject();
        object.put("type", type);
        object.put("keyword", keyword);
        object.put("currentIndex", 1);
        object.put("pageCount", 6);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(object));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }


    /**
     * Id is sent as cardMemberId, with caller-chosen paging as numbers.
     */
    public static String buildCardMemberPageRequest(String Id, int curPos, int pageSize) throws JSONException {

        JSONObject jSONObject = new JSONObject();
        jSONObject.put("cardMemberId", Id);
        jSONObject.put("currentIndex", curPos);
        jSONObject.put("pageCount", pageSize);
        JSONObject object = new JSONObject();
        object.put("session", DeviceConfig.getSessionId());
        object.put("data", buildEncryptedPayload(jSONObject));
        object.put("encryptType", 1);
        return object.toString();

    }

    /**
     * Sends drawAccountId together with the bank fields from the entity.
     */
    public static String buildDrawAccountRequest(WithDrawMoneyEntity withDraw) throws JSONException {

        JSONObject jSONObject = new JSONObject();
        jSONObject.put("drawAccountId", withDraw.getDrawAccountId());
        jSONObject.put("bankAccountNo", withDraw.getAccountNo());
        jSONObject.put("bankAccountName", withDraw.getAccountName());
        jSONObject.put("bankName", withDraw.getBrandName());
        jSONObject.put("bankBranch", withDraw.getBranchName());
        jSONObject.put("provinceName", withDraw.getProvinceName());
        jSONObject.put("cityName", withDraw.getCityName());
        JSONObject object = new JSONObject();
        object.put("session", DeviceConfig.getSessionId());
        object.put("data", buildEncryptedPayload(jSONObject));
        object.put("encryptType", 1);
        return object.toString();

    }

    /**
     * The int advID is sent under adId as a JSON number, the same fields as buildAdRequest.
     */
    public static String buildAdDetailRequest(int advID) throws JSONException {

        JSONObject jSONObject = new JSONObject();
        jSONObject.put("adId", advID);
        JSONObject object = new JSONObject();
        object.put("session", DeviceConfig.getSessionId());
        object.put("data", buildEncryptedPayload(jSONObject));
        object.put("encryptType", 1);
        return object.toString();

    }

    /**
     * Sends the card number as cardNo. buildCardNumberRequest sends the same value under no.
     */
    public static String buildCardNoRequest(int cardType, String no) throws JSONException {

        JSONObject jSONObject = new JSONObject();
        jSONObject.put("cardNo", no);
        jSONObject.put("cardType", cardType);
        JSONObject object = new JSONObject();
        object.put("session", DeviceConfig.getSessionId());
        object.put("data", buildEncryptedPayload(jSONObject));
        object.put("encryptType", 1);
        return object.toString();

    }



    /**
     * from and num go out as numeric currentIndex and pageCount. buildPagingRequest,
     * buildIndexPageRequestE and buildIndexPageFRequest produce the same output.
     */
    public static String buildPageRequest(int from, int num) throws JSONException {

        JSONObject jSONObject = new JSONObject();
        jSONObject.put("currentIndex", from);
        jSONObject.put("pageCount", num);
        JSONObject object = new JSONObject();
        object.put("session", DeviceConfig.getSessionId());
        object.put("data", buildEncryptedPayload(jSONObject));
        object.put("encryptType", 1);
        return object.toString();

    }

    /**
     * The caller's state code is translated before it is sent, and anything other than 1 or 2
     * leaves the key out.
     */
    public static String buildStateFilterRequest(int from, int count, int state) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("currentIndex", from);
        jSONObject.put("pageCount", count);
        // Example: state 2 is sent as "state":0, state 1 as "state":1, and 0 or 5 send no state at
        // all.
        switch (state) {
            case 1:
                //可用
                jSONObject.put("state", 1);
                break;
            case 2:
                //禁用
                jSONObject.put("state", 0);
                break;
            default:
                //所有
                break;

        }
        JSONObject object = new JSONObject();
        object.put("data", buildEncryptedPayload(jSONObject));
        object.put("session", DeviceConfig.getSessionId());
        object.put("encryptType", 1);
        return object.toString();
    }

    /**
     * Page size is fixed at 20. buildPageRequestE produces the same output.
     */
    public static String buildIndexedPageRequest(int currentIndex) throws JSONException {

        JSONObject jSONObject = new JSONObject();
        jSONObject.put("pageCount", 20);
        jSONObject.put("currentIndex", currentIndex);
        JSONObject object = new JSONObject();
        object.put("session", DeviceConfig.getSessionId());
        object.put("data", buildEncryptedPayload(jSONObject));
        object.put("encryptType", 1);
        return object.toString();

    }

    /**
     * Same output as buildPageRequest(int, int).
     */
    public static String buildPagingRequest(int currentIndex, int pageCount) throws JSONException {

        JSONObject jSONObject = new JSONObject();
        jSONObject.put("currentIndex", currentIndex);
        jSONObject.put("pageCount", pageCount);
        JSONObject object = new JSONObject();
        object.put("session", DeviceConfig.getSessionId());
        object.put("data", buildEncryptedPayload(jSONObject));
        object.put("encryptType", 1);
        return object.toString();

    }

    /**
     * Sends cardType and memberCardId. buildCardMemberRequestE produces the same output.
     */
    public static String buildMemberCardTypeRequest(int cardType, String memberCardId) throws JSONException {

        JSONObject jSONObject = new JSONObject();
        jSONObject.put("cardType", cardType);
        jSONObject.put("memberCardId", memberCardId);
        JSONObject object = new JSONObject();
        object.put("session", DeviceConfig.getSessionId());
        object.put("data", buildEncryptedPayload(jSONObject));
        object.put("encryptType", 1);
        return object.toString();
    }

    /**
     * type is the fixed string "1". The account name is sent twice, as accountName and as
     * bankAccountName.
     */
    public static String buildWithdrawAccountVerifyRequest(WithDrawMoneyEntity withDraw) throws JSONException {

        JSONObject jSONObject = new JSONObject();
        jSONObject.put("accountName", withDraw.getAccountName());
        jSONObject.put("type", "1");
        jSONObject.put("idNumber", withDraw.getIdNumber());
        jSONObject.put("bankAccountNo", withDraw.getAccountNo());
        jSONObject.put("bankAccountName", withDraw.getAccountName());
        jSONObject.put("bankName", withDraw.getBrandName());
        jSONObject.put("bankBranch", withDraw.getBranchName());
        jSONObject.put("provinceName", withDraw.getProvinceName());
        jSONObject.put("cityName", withDraw.getCityName());
        // A string encryptType "1" is also written inside the payload, separately from the numeric
        // encryptType on the envelope.
        jSONObject.put("encryptType", "1");
        JSONObject object = new JSONObject();
        object.put("data", buildEncryptedPayload(jSONObject));
        object.put("session", DeviceConfig.getSessionId());
        object.put("encryptType", 1);
        return object.toString();

    }

    /**
     * Page size is fixed at 500. merchantId goes under the snake_case key merchant_id.
     */
    public static String buildMerchantNearbyPageRequest(String merchantId, int currentIndex) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("merchant_id", merchantId);
        jSONObject.put("currentIndex", currentIndex);
        // Each coordinate from LocationHelper is sent only when greater than 0, so 0 or a negative
        // reading drops that key.
        if (LocationHelper.getLatitude() > 0) {
            jSONObject.put("lat", LocationHelper.getLatitude());
        }
        if (LocationHelper.getLongitude() > 0) {
            jSONObject.put("lng", LocationHelper.getLongitude());
        }
        jSONObject.put("pageCount", 500);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * Sends vcardMemberId with caller-chosen paging as numbers.
     */
    public static String buildVcardMemberPageRequest(String vcardMemberId, int currentIndex, int pageCount) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("vcardMemberId", vcardMemberId);
        jSONObject.put("currentIndex", currentIndex);
        jSONObject.put("pageCount", pageCount);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * The keys are lower-case currentindex and snake_case order_id, and both values stay strings.
     */
    public static String buildOrderIndexRequest(String currentIndex, String orderId) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("currentindex", currentIndex);
        jSONObject.put("order_id", orderId);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * oldPassword, identifyCode and password go into the encrypted payload as the caller passes
     * them.
     */
    public static String buildPasswordWithCodeRequest(String oldPassword, String identifyCode, String password) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("oldPassword", oldPassword);
        jSONObject.put("identifyCode", identifyCode);
        jSONObject.put("password", password);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("encryptType", 1);
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        return jsonObject.toString();
    }

    /**
     * payPassword is replaced by its MD5Util.getMD5 result. The other three ids are sent as
     * strings.
     */
    public static String buildVcardPayRequest(String orderId, String vcardMemberId, String payPassword, String useMerchantId) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("orderId", orderId);
        jSONObject.put("vcardMemberId", vcardMemberId);
        jSONObject.put("payPassword", MD5Util.getMD5(payPassword));
        jSONObject.put("useMerchantId", useMerchantId);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * Every argument is a string, so paging and type all go out quoted.
     */
    public static String buildUsableListRequest(String usable, String currentIndex, String pageCount, String type, String merchantId, String merchantType) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("usable", usable);
        jSONObject.put("currentIndex", currentIndex);
        jSONObject.put("pageCount", pageCount);
        jSONObject.put("type", type);
        jSONObject.put("merchantId", merchantId);
        jSONObject.put("merchantType", merchantType);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * Same output as buildPlainSessionRequest.
     */
    public static String buildUnencryptedSessionRequest() throws JSONException {

        JSONObject jSONObject = new JSONObject();
        jSONObject.put("session", DeviceConfig.getSessionId());
        jSONObject.put("encryptType", 0);
        return jSONObject.toString();
    }

    /**
     * Page size is fixed at 20 and num fills currentIndex.
     */
    public static String buildPageRequestE(int num) throws JSONException {

        JSONObject jSONObject = new JSONObject();
        jSONObject.put("pageCount", 20);
        jSONObject.put("currentIndex", num);
        JSONObject object = new JSONObject();
        object.put("session", DeviceConfig.getSessionId());
        object.put("data", buildEncryptedPayload(jSONObject));
        object.put("encryptType", 1);
        return object.toString();

    }

    /**
     * The type argument fills currentIndex and num fills pageCount, so this matches
     * buildPageRequest(int, int).
     */
    public static String buildIndexPageRequestE(int type, int num) throws JSONException {

        JSONObject jSONObject = new JSONObject();
        jSONObject.put("currentIndex", type);
        jSONObject.put("pageCount", num);
        JSONObject object = new JSONObject();
        object.put("session", DeviceConfig.getSessionId());
        object.put("data", buildEncryptedPayload(jSONObject));
        object.put("encryptType", 1);
        return object.toString();

    }

    /**
     * Same output as buildMemberCardTypeRequest.
     */
    public static String buildCardMemberRequestE(int cardType, String memberCardId) throws JSONException {

        JSONObject jSONObject = new JSONObject();
        jSONObject.put("cardType", cardType);
        jSONObject.put("memberCardId", memberCardId);
        JSONObject object = new JSONObject();
        object.put("session", DeviceConfig.getSessionId());
        object.put("data", buildEncryptedPayload(jSONObject));
        object.put("encryptType", 1);
        return object.toString();
    }

    /**
     * advId is a string here, so adId goes out quoted. buildAdDetailRequest2 produces the same
     * output.
     */
    public static String buildAdIdDRequest(String advId) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("adId", advId);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("encryptType", 1);
        jsonObject.put("data", buildEncryptedPayload(object));
        return jsonObject.toString();
    }

    /**
     * The session value is read from the static DeviceConfig.sessionId field rather than through
     * getSessionId().
     */
    public static String buildAdStoredSessionRequest(String advId) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("adId", advId);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.sessionId);
        jsonObject.put("encryptType", 1);
        jsonObject.put("data", buildEncryptedPayload(object));
        return jsonObject.toString();
    }

    /**
     * status is added only when it is neither null nor empty. Page size is fixed at 20.
     */
    public static String buildOptionalStatusPageRequest(String status, int currentIndex) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("currentIndex", currentIndex);
        if (!TextUtils.isEmpty(status)) {
            jSONObject.put("status", status);
        }
        jSONObject.put("pageCount", 20);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * Sends memberCardId with caller-chosen paging as numbers.
     */
    public static String buildMemberCardRecordsRequest(String memberCardId, int currentIndex, int pageCount) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("memberCardId", memberCardId);
        jSONObject.put("currentIndex", currentIndex);
        jSONObject.put("pageCount", pageCount);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * Plain request with encryptType 0. hactivityType is always the string "1", and coordinates
     * are added only when positive.
     */
    public static String buildLocationFlagRequest(String flag, String mActivityClassName) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        String param = flag;
        // A blank flag becomes null, and JSONObject.put then removes the key, so the payload has
        // no flag key at all.
        if (CommonStringUtils.isBlank(flag)) {
            param = null;
        }
        jSONObject.put("flag", param);
        jSONObject.put("hactivityType", "1");
        if (LocationHelper.getLatitude() > 0) {
            jSONObject.put("lat", LocationHelper.getLatitude());
        }
        if (LocationHelper.getLongitude() > 0) {
            jSONObject.put("lng", LocationHelper.getLongitude());
        }
        JSONObject object = new JSONObject();
        object.put("session", DeviceConfig.getSessionId());
        object.put("data", jSONObject);
        object.put("encryptType", 0);
        return object.toString();
    }

    /**
     * An empty or null cityId falls back to "53". page and pageSize stay strings.
     */
    public static String buildCityPageRequest(String cityId, String page, String pageSize) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("cityId", TextUtils.isEmpty(cityId) ? "53" : cityId);
        object.put("currentIndex", page);
        object.put("pageCount", pageSize);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(object));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * username is sent as memberId. groupName and msg are sent only when they are neither null nor
     * empty.
     */
    public static String buildMemberMessageRequest(String username, String toUsername, String groupName, String msg) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("memberId", username);
        jSONObject.put("toMemberId", toUsername);
        if (!TextUtils.isEmpty(groupName)) {
            jSONObject.put("groupName", groupName);
        }
        if (!TextUtils.isEmpty(msg)) {
            jSONObject.put("msg", msg);
        }
        JSONObject object = new JSONObject();
        object.put("session", DeviceConfig.getSessionId());
        object.put("data", buildEncryptedPayload(jSONObject));
        object.put("encryptType", 1);
        return object.toString();
    }

    /**
     * JSONObject.put with a null value removes the key, so the result holds only session and
     * encryptType 0. It is the same as buildPlainSessionRequest.
     */
    public static String buildNullDataRequest() throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("session", DeviceConfig.getSessionId());
        jSONObject.put("data", null);
        jSONObject.put("encryptType", 0);
        return jSONObject.toString();
    }

    /**
     * Same output as buildNullDataRequest; the null data key is removed by put.
     */
    public static String buildSessionNullDataRequest() throws JSONException {

        JSONObject jSONObject = new JSONObject();
        jSONObject.put("session", DeviceConfig.getSessionId());
        jSONObject.put("data", null);
        jSONObject.put("encryptType", 0);
        return jSONObject.toString();
    }

    /**
     * Page size is fixed at 100.
     */
    public static String buildPage100Request(int pageNum) throws JSONException {

        JSONObject jSONObject = new JSONObject();
        jSONObject.put("currentIndex", pageNum);
        jSONObject.put("pageCount", 100);
        JSONObject object = new JSONObject();
        object.put("session", DeviceConfig.getSessionId());
        object.put("data", buildEncryptedPayload(jSONObject));
        object.put("encryptType", 1);
        return object.toString();

    }

    /**
     * Same output as buildPageRequest(int, int).
     */
    public static String buildIndexPageFRequest(int start, int page) throws JSONException {

        JSONObject jSONObject = new JSONObject();
        jSONObject.put("currentIndex", start);
        jSONObject.put("pageCount", page);
        JSONObject object = new JSONObject();
        object.put("session", DeviceConfig.getSessionId());
        object.put("data", buildEncryptedPayload(jSONObject));
        object.put("encryptType", 1);
        return object.toString();

    }

    /**
     * Sends the id under lendId with cardType, matching the keys of buildCardLendRequest's
     * handle-1 case.
     */
    public static String buildLendCardRequest(int cardType, String id) throws JSONException {

        JSONObject jSONObject = new JSONObject();
        jSONObject.put("lendId", id);
        jSONObject.put("cardType", cardType);
        JSONObject object = new JSONObject();
        object.put("session", DeviceConfig.getSessionId());
        object.put("data", buildEncryptedPayload(jSONObject));
        object.put("encryptType", 1);
        return object.toString();

    }

    /**
     * Plain request with no session: memberidList is nested unencrypted under encryptType 0.
     */
    public static String buildMemberListRequest(String memberidList) throws JSONException {

        JSONObject jSONObject = new JSONObject();
        jSONObject.put("memberidList", memberidList);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("encryptType", 0);
        jsonObject.put("data", jSONObject);
        return jsonObject.toString();

    }

    /**
     * Page size is fixed at 20. A null merchantId is dropped by put, which
     * buildMerchantPageRequest(int) relies on.
     */
    public static String buildMerchantPageRequest(String merchantId, int currentIndex) throws JSONException {

        JSONObject jSONObject = new JSONObject();
        jSONObject.put("merchantId", merchantId);
        jSONObject.put("currentIndex", currentIndex);
        jSONObject.put("pageCount", 20);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();

    }

    /**
     * createTime is skipped only when null; an empty string is still sent. With null the output
     * matches buildCreateTimeRequest, since put drops null values anyway.
     */
    public static String buildCreateTimePageRequest(String createTime, int currentIndex, int pageSize) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        if (createTime != null) {
            jSONObject.put("createTime", createTime);
        }
        jSONObject.put("currentIndex", currentIndex);
        jSONObject.put("pageCount", pageSize);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();

    }

    /**
     * Logs the payload before encryption. Both values are sent as the strings given.
     */
    public static String buildCardListRequest(String cardList, String vouchersFlowIds) throws JSONException {

        JSONObject jSONObject = new JSONObject();
        jSONObject.put("vouchersFlowIds", vouchersFlowIds);
        jSONObject.put("cardList", cardList);
        LogUitl.SystemOut("data = " + jSONObject);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();

    }
    /**
     * merchant_id and order_id use snake_case keys. vcardId is added only when it is neither null
     * nor empty.
     */
    public static String buildMerchantOrderVcardRequest(String merchantId, String orderId, String id) throws JSONException {

        JSONObject jSONObject = new JSONObject();
        jSONObject.put("merchant_id", merchantId);
        jSONObject.put("order_id", orderId);
        if (!TextUtils.isEmpty(id)) {
            jSONObject.put("vcardId", id);
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();

    }

    /**
     * desc is sent under orderFlag. All four values stay strings.
     */
    public static String buildCityOrderRequest(String cityId, String desc, String pageNo, String pageSize) throws JSONException {

        JSONObject jSONObject = new JSONObject();
        jSONObject.put("cityId", cityId);
        jSONObject.put("orderFlag", desc);
        jSONObject.put("currentIndex", pageNo);
        jSONObject.put("pageCount", pageSize);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("encryptType", 1);
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        return jsonObject.toString();

    }

    /**
     * Same output as buildPlainSessionRequest.
     */
    public static String buildBareSessionRequest() throws JSONException {

        JSONObject jSONObject = new JSONObject();
        jSONObject.put("session", DeviceConfig.getSessionId());
        jSONObject.put("encryptType", 0);
        return jSONObject.toString();
    }

    /**
     * pageCount is the string "20", not the number. buildStringPageRequest,
     * buildIndexStringPageRequest and buildPage20Request produce the same output.
     */
    public static String buildIndexPage20Request(int start) throws JSONException {

        JSONObject jSONObject = new JSONObject();
        jSONObject.put("currentIndex", start);
        jSONObject.put("pageCount", "20");
        JSONObject object = new JSONObject();
        object.put("session", DeviceConfig.getSessionId());
        object.put("data", buildEncryptedPayload(jSONObject));
        object.put("encryptType", 1);
        return object.toString();
    }

    /**
     * Page size is fixed at 20. LocationHelper's coordinates are sent as they are, with no
     * positive check, unlike buildMerchantNearbyPageRequest.
     */
    public static String buildNearbyActivityPageRequest(int haid, int currentIndex) throws JSONException {

        JSONObject jSONObject = new JSONObject();
        jSONObject.put("currentIndex", currentIndex);
        jSONObject.put("pageCount", 20);
        jSONObject.put("haid", haid);
        jSONObject.put("lat", LocationHelper.getLatitude());
        jSONObject.put("lng", LocationHelper.getLongitude());
        JSONObject object = new JSONObject();
        object.put("data", buildEncryptedPayload(jSONObject));
        object.put("session", DeviceConfig.getSessionId());
        object.put("encryptType", 1);
        return object.toString();
    }

    /**
     * The number string is sent under the short key no.
     */
    public static String buildCardNumberRequest(int cardType, String nums) throws JSONException {

        JSONObject jSONObject = new JSONObject();
        jSONObject.put("cardType", cardType);
        jSONObject.put("no", nums);
        JSONObject object = new JSONObject();
        object.put("session", DeviceConfig.getSessionId());
        object.put("data", buildEncryptedPayload(jSONObject));
        object.put("encryptType", 1);
        return object.toString();
    }

    /**
     * Sends gid as a string. buildGoodsIdRequest and buildGidRequest produce the same output.
     */
    public static String buildGoodsRequest(String gid) throws JSONException {

        JSONObject jSONObject = new JSONObject();
        jSONObject.put("gid", gid);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * The currentIndex argument is sent as type, not as a paging key.
     */
    public static String buildMerchantTypeRequest(String id, int currentIndex) throws JSONException {

        JSONObject jSONObject = new JSONObject();
        jSONObject.put("merchantId", id);
        jSONObject.put("type", currentIndex);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();

    }

    /**
     * createTime is always put; a null one is still removed by put.
     */
    public static String buildCreateTimeRequest(String createTime, int currentIndex, int pageSize) throws JSONException {

        JSONObject jSONObject = new JSONObject();
        jSONObject.put("createTime", createTime);
        jSONObject.put("currentIndex", currentIndex);
        jSONObject.put("pageCount", pageSize);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();

    }

    /**
     * Argument names do not match keys: currentindex is sent as orderItemId and order_id as
     * content.
     */
    public static String buildOrderContentRequest(String currentindex, String order_id) throws JSONException {

        JSONObject jSONObject = new JSONObject();
        jSONObject.put("orderItemId", currentindex);
        jSONObject.put("content", order_id);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();

    }

    /**
     * Sends merchantId, goodsId and status as strings.
     */
    public static String buildMerchantGoodsStatusRequest(String merchantId, String goodsId, String status) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("merchantId", merchantId);
        jSONObject.put("goodsId", goodsId);
        jSONObject.put("status", status);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * Empty encrypted payload, the same fields as buildDefaultRequest.
     */
    public static String buildEmptyPayloadRequest() throws JSONException {

        JSONObject jSONObject = new JSONObject();
        JSONObject object = new JSONObject();
        object.put("session", DeviceConfig.getSessionId());
        object.put("encryptType", 1);
        object.put("data", buildEncryptedPayload(jSONObject));
        return object.toString();
    }

    /**
     * pageCount is the string "20".
     */
    public static String buildStringPageRequest(int currentIndex) throws JSONException {

        JSONObject jSONObject = new JSONObject();
        jSONObject.put("currentIndex", currentIndex);
        jSONObject.put("pageCount", "20");
        JSONObject object = new JSONObject();
        object.put("session", DeviceConfig.getSessionId());
        object.put("data", buildEncryptedPayload(jSONObject));
        object.put("encryptType", 1);
        return object.toString();
    }

    /**
     * Paging uses the pageSize and pageIndex keys, not currentIndex and pageCount.
     */
    public static String buildPageSizeRequest(int pageSize, int pageIndex) throws JSONException {

        JSONObject jSONObject = new JSONObject();
        jSONObject.put("pageSize", pageSize);
        jSONObject.put("pageIndex", pageIndex);
        JSONObject object = new JSONObject();
        object.put("session", DeviceConfig.getSessionId());
        object.put("encryptType", 1);
        object.put("data", buildEncryptedPayload(jSONObject));
        return object.toString();

    }

    /**
     * Same output as buildGoodsRequest.
     */
    public static String buildGoodsIdRequest(String gid) throws JSONException {

        JSONObject jSONObject = new JSONObject();
        jSONObject.put("gid", gid);
        JSONObject object = new JSONObject();
        object.put("session", DeviceConfig.getSessionId());
        object.put("data", buildEncryptedPayload(jSONObject));
        object.put("encryptType", 1);
        return object.toString();
    }

    /**
     * memberid is sent as memberId, with pageSize and pageIndex paging.
     */
    public static String buildMemberPageRequest(String memberid, int pageSize, int pageIndex) throws JSONException {

        JSONObject jSONObject = new JSONObject();
        jSONObject.put("memberId", memberid);
        jSONObject.put("pageSize", pageSize);
        jSONObject.put("pageIndex", pageIndex);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();

    }

    /**
     * Sends orderItemId and message inside the encrypted data, with encryptType 0 on the envelope.
     */
    public static String buildOrderMessageRequest(String orderItemId, String message) throws JSONException {

        JSONObject jSONObject = new JSONObject();
        jSONObject.put("orderItemId", orderItemId);
        jSONObject.put("message", message);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        jsonObject.put("encryptType", 0);
        return jsonObject.toString();
    }

    /**
     * memberId is sent as cashCouponMemberId and pageSize as useMerchantId. payPassword goes
     * through MD5Util.getMD5.
     */
    public static String buildCashCouponPayRequest(String memberId, String payPassword, String pageSize) throws JSONException {

        JSONObject jSONObject = new JSONObject();
        jSONObject.put("cashCouponMemberId", memberId);
        jSONObject.put("payPassword", MD5Util.getMD5(payPassword));
        jSONObject.put("useMerchantId", pageSize);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();

    }

    /**
     * Plain request: data is the unencrypted object {"request":"aa"} with a session and
     * encryptType 0.
     */
    public static String buildRequestAaRequest() throws JSONException {


        JSONObject jSONObject = new JSONObject();
        jSONObject.put("request", "aa");

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("encryptType", 0);
        jsonObject.put("data", jSONObject);
        return jsonObject.toString();
    }

    /**
     * Same output as buildIndexPage20Request.
     */
    public static String buildIndexStringPageRequest(int start) throws JSONException {

        JSONObject jSONObject = new JSONObject();
        jSONObject.put("currentIndex", start);
        jSONObject.put("pageCount", "20");
        JSONObject object = new JSONObject();
        object.put("session", DeviceConfig.getSessionId());
        object.put("data", buildEncryptedPayload(jSONObject));
        object.put("encryptType", 1);
        return object.toString();

    }

    /**
     * arrs is sent as one string under keywords and is not split into an array.
     */
    public static String buildKeywordsRequest(String arrs) throws JSONException {

        JSONObject jSONObject = new JSONObject();
        jSONObject.put("keywords", arrs);
        JSONObject object = new JSONObject();
        object.put("session", DeviceConfig.getSessionId());
        object.put("encryptType", 1);
        object.put("data", buildEncryptedPayload(jSONObject));
        return object.toString();

    }

    /**
     * data is added before session. cityId stays a string and the paging values are numbers.
     */
    public static String buildCityPagedRequest(String cityId, int currentIndex, int pageCount) throws JSONException {

        JSONObject jSONObject = new JSONObject();
        jSONObject.put("cityId", cityId);
        jSONObject.put("currentIndex", currentIndex);
        jSONObject.put("pageCount", pageCount);
        JSONObject object = new JSONObject();
        object.put("data", buildEncryptedPayload(jSONObject));
        object.put("session", DeviceConfig.getSessionId());
        object.put("encryptType", 1);
        return object.toString();

    }
    /**
     * Sends couponMemberId and useMerchantId as strings.
     */
    public static String buildCouponUseRequest(String couponMemberId, String useMerchantId) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("couponMemberId", couponMemberId);
        jSONObject.put("useMerchantId", useMerchantId);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * The adId argument is sent under advId, together with question and answer.
     */
    public static String buildAdQuestionRequest(String adId, String question, String answer) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("advId", adId);
        jSONObject.put("question", question);
        jSONObject.put("answer", answer);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }



    /**
     * Same output as buildIndexPage20Request.
     */
    public static String buildPage20Request(int start) throws JSONException {

        JSONObject jSONObject = new JSONObject();
        jSONObject.put("currentIndex", start);
        jSONObject.put("pageCount", "20");
        JSONObject object = new JSONObject();
        object.put("session", DeviceConfig.getSessionId());
        object.put("data", buildEncryptedPayload(jSONObject));
        object.put("encryptType", 1);
        return object.toString();

    }

    /**
     * Same output as buildPreEncryptedRequest. A null data throws NullPointerException in
     * encryptString.
     */
    public static String buildDataPreEncryptRequest(String data) throws JSONException {

        JSONObject jSONObject = new JSONObject();
        jSONObject.put("session", DeviceConfig.getSessionId());
        jSONObject.put("data", encryptString(data));
        jSONObject.put("encryptType", 1);
        return jSONObject.toString();
    }

    /**
     * state is added only when it is neither null nor empty. Paging uses pageSize and pageIndex.
     */
    public static String buildStateFilterPageRequest(String state, int pageSize, int pageIndex) throws JSONException {

        JSONObject jSONObject = new JSONObject();
        if (!TextUtils.isEmpty(state)) {
            jSONObject.put("state", state);
        }
        jSONObject.put("pageSize", pageSize);
        jSONObject.put("pageIndex", pageIndex);
        JSONObject object = new JSONObject();
        object.put("session", DeviceConfig.getSessionId());
        object.put("encryptType", 1);
        object.put("data", buildEncryptedPayload(jSONObject));
        return object.toString();

    }

    /**
     * Sends couponId and receiveMerchantId. buildCouponReceiveRequest2 produces the same output.
     */
    public static String buildCouponReceiveRequest(String couponId, String receiveMerchantId) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("couponId", couponId);
        jSONObject.put("receiveMerchantId", receiveMerchantId);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * i_username is sent as cardMemberId. The paging values stay strings.
     * buildCardMemberPageRequestK produces the same output.
     */
    public static String buildCardMemberIndexRequest(String i_username, String currentIndex, String pageSize) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("cardMemberId", i_username);
        object.put("currentIndex", currentIndex);
        object.put("pageCount", pageSize);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(object));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * Same output as buildNullDataRequest.
     */
    public static String buildPlainNullDataRequest() throws JSONException {

        JSONObject jSONObject = new JSONObject();
        jSONObject.put("session", DeviceConfig.getSessionId());
        jSONObject.put("data", null);
        jSONObject.put("encryptType", 0);
        return jSONObject.toString();

    }

    /**
     * addressid is sent as addressId.
     */
    public static String buildAddressIdRequest(String addressid) throws JSONException {

        JSONObject jSONObject = new JSONObject();
        jSONObject.put("addressId", addressid);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("encryptType", 1);
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        return jsonObject.toString();
    }

    /**
     * regionCd is read from LocationHelper's current region, while regionId comes from the caller.
     * Paging uses pageSize and pageIndex.
     */
    public static String buildRegionPageRequest(String regionId, int pageSize, int pageIndex) throws JSONException {
        String regionCd = LocationHelper.getInstance().getRegion().getRegionCode();
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("regionId", regionId);
        jSONObject.put("regionCd", regionCd);
        jSONObject.put("pageSize", pageSize);
        jSONObject.put("pageIndex", pageIndex);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("encryptType", 1);
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        return jsonObject.toString();
    }

    /**
     * merchantId is sent as buyMerchantId, next to cardId.
     */
    public static String buildCardBuyMerchantRequest(String cardId, String merchantId) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("cardId", cardId);
        jSONObject.put("buyMerchantId", merchantId);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * Same output as buildCardMemberIndexRequest.
     */
    public static String buildCardMemberPageRequestK(String id, String currentIndex, String pageSize) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("cardMemberId", id);
        object.put("currentIndex", currentIndex);
        object.put("pageCount", pageSize);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(object));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();

    }

    /**
     * Paging is fixed at currentIndex 1 and pageCount 9.
     */
    public static String buildDefaultPageRequest() throws JSONException {

        JSONObject jSONObject = new JSONObject();
        jSONObject.put("currentIndex", 1);
        jSONObject.put("pageCount", 9);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();

    }

    /**
     * dispatchIds is sent under the singular key dispatchId. buildDispatchIdRequest and
     * buildDispatchRequestV produce the same output.
     */
    public static String buildDispatchRequest(String dispatchIds) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("dispatchId", dispatchIds);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * messageIds is sent as one string under msgIds, together with operation.
     */
    public static String buildMsgOperationRequest(String messageIds, String operation) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("msgIds", messageIds);
        jSONObject.put("operation", operation);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * shareToken is sent under expand. The password goes into the encrypted payload as passed.
     */
    public static String buildLoginUsernameRequest(String username, String password, String shareToken) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("username", username);
        jSONObject.put("password", password);
        jSONObject.put("expand", shareToken);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * Same output as buildPlainSessionRequest.
     */
    public static String buildSessionHeaderRequest() throws JSONException {

        JSONObject jSONObject = new JSONObject();
        jSONObject.put("session", DeviceConfig.getSessionId());
        jSONObject.put("encryptType", 0);

        return jSONObject.toString();
    }

    /**
     * Same output as buildDispatchRequest.
     */
    public static String buildDispatchIdRequest(String dispatchId) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("dispatchId", dispatchId);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * receiveMemberId is sent under id and the message id under messageId.
     */
    public static String buildMessageIdRequest(String id, String receiveMemberId) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("messageId", id);
        jSONObject.put("id", receiveMemberId);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * username is sent as memberId and remarkMsg as remark.
     */
    public static String buildRemarkRequest(String username, String toMemberId, String remarkMsg) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("memberId", username);
        jSONObject.put("toMemberId", toMemberId);
        jSONObject.put("remark", remarkMsg);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * Same output as buildPlainSessionRequest.
     */
    public static String buildPlainSessionEnvelope() throws JSONException {

        JSONObject jSONObject = new JSONObject();
        jSONObject.put("session", DeviceConfig.getSessionId());
        jSONObject.put("encryptType", 0);
        return jSONObject.toString();
    }

    /**
     * Sends chargeFlow as the only payload key.
     */
    public static String buildChargeFlowRequest(String chargeFlow) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("chargeFlow", chargeFlow);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }
    /**
     * Same output as buildCouponReceiveRequest.
     */
    public static String buildCouponReceiveRequest2(String couponId, String receiveMerchantId) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("couponId", couponId);
        jSONObject.put("receiveMerchantId", receiveMerchantId);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * group is sent as groupName, memberIds as one string, and id as memberId.
     */
    public static String buildGroupMembersRequest(String group, String memberIds, String id) throws JSONException {

        JSONObject jSONObject = new JSONObject();
        jSONObject.put("groupName", group);
        jSONObject.put("memberIds", memberIds);
        jSONObject.put("memberId", id);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();

    }

    /**
     * Same output as buildPlainSessionRequest.
     */
    public static String buildSessionNoDataRequest() throws JSONException {

        JSONObject jSONObject = new JSONObject();
        jSONObject.put("session", DeviceConfig.getSessionId());
        jSONObject.put("encryptType", 0);

        return jSONObject.toString();
    }

    /**
     * Same output as buildAdIdDRequest: a string adId.
     */
    public static String buildAdDetailRequest2(String id) throws JSONException {


        JSONObject jSONObject = new JSONObject();
        jSONObject.put("adId", id);
        JSONObject object = new JSONObject();
        object.put("session", DeviceConfig.getSessionId());
        object.put("data", buildEncryptedPayload(jSONObject));
        object.put("encryptType", 1);
        return object.toString();

    }

    /**
     * cardNums is sent under cardMemberId. buildScoreProductRequest2 produces the same output.
     */
    public static String buildScoreProductRequest(String id, String cardNums) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("scoreProductId", id);
        jSONObject.put("cardMemberId", cardNums);
        JSONObject object = new JSONObject();
        object.put("session", DeviceConfig.getSessionId());
        object.put("data", buildEncryptedPayload(jSONObject));
        object.put("encryptType", 1);
        return object.toString();
    }

    /**
     * addIds is sent as memberIds and userId as memberId.
     */
    public static String buildGroupIdRequest(String groupId, String addIds, String userId) throws JSONException {

        JSONObject jSONObject = new JSONObject();
        jSONObject.put("groupId", groupId);
        jSONObject.put("memberIds", addIds);
        jSONObject.put("memberId", userId);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();

    }

    /**
     * Same output as buildPlainSessionRequest.
     */
    public static String buildSimpleSessionRequest() throws JSONException {

        JSONObject jSONObject = new JSONObject();
        jSONObject.put("session", DeviceConfig.getSessionId());
        jSONObject.put("encryptType", 0);
        return jSONObject.toString();
    }

    /**
     * tag is sent as memberTagId.
     */
    public static String buildMemberTagRequest(String tag) throws JSONException {

        JSONObject jSONObject = new JSONObject();
        jSONObject.put("memberTagId", tag);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * Same output as buildScoreProductRequest.
     */
    public static String buildScoreProductRequest2(String id, String cardNums) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("scoreProductId", id);
        jSONObject.put("cardMemberId", cardNums);
        JSONObject object = new JSONObject();
        object.put("session", DeviceConfig.getSessionId());
        object.put("data", buildEncryptedPayload(jSONObject));
        object.put("encryptType", 1);
        return object.toString();
    }

    /**
     * Sends groupId, groupName and userId under memberId.
     */
    public static String buildGroupRenameRequest(String groupId, String groupName, String userId) throws JSONException {

        JSONObject jSONObject = new JSONObject();
        jSONObject.put("groupId", groupId);
        jSONObject.put("groupName", groupName);
        jSONObject.put("memberId", userId);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();

    }

    /**
     * The payload object stays empty, so data is the ciphertext of "{}", as in
     * buildDefaultRequest.
     */
    public static String buildCityIdRequest() throws JSONException {

        UserCityCacher.getCityCacher().getCityId();

        JSONObject jSONObject = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * currentIndex is the fixed string "1".
     */
    public static String buildCityCurrentRequest(String cityId) throws JSONException {

        JSONObject jSONObject = new JSONObject();
        jSONObject.put("cityId", cityId);
        jSONObject.put("currentIndex", "1");
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * username is sent as memberId and memberUsername as toMemberId.
     */
    public static String buildMemberToMemberRequest(String username, String memberUsername) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("memberId", username);
        jSONObject.put("toMemberId", memberUsername);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * commentCount is the fixed string "100000". pageNo and pageSize stay strings.
     */
    public static String buildMemberCommentsRequest(String memberId, String pageNo, String pageSize) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("memberId", memberId);
        jSONObject.put("pageNo", pageNo);
        jSONObject.put("pageSize", pageSize);
        jSONObject.put("commentCount", "100000");
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * Plain request: the city id from UserCityCacher is sent under showDomain in an unencrypted
     * data object. A null city id is dropped by put.
     */
    public static String buildCityShowDomainRequest() throws JSONException {

        String cityId = UserCityCacher.getCityCacher().getCityId();

        JSONObject jSONObject = new JSONObject();
        jSONObject.put("showDomain", cityId);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", jSONObject);
        jsonObject.put("encryptType", 0);
        return jsonObject.toString();
    }

    /**
     * Same fields as buildMerchantRequestPost: id is sent as both merchantId and flag.
     */
    public static String buildMerchantFlagRequest(String id) throws JSONException {

        JSONObject jSONObject = new JSONObject();
        jSONObject.put("merchantId", id);
        jSONObject.put("flag", id);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * username is sent as memberId. buildBlockMemberRequestT produces the same output.
     */
    public static String buildBlockMemberRequest(String username, String blockMemberId) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("memberId", username);
        jSONObject.put("blockMemberId", blockMemberId);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * algorithmType is sent under dynamicId. page and pageSize stay strings.
     */
    public static String buildDynamicPageRequest(String algorithmType, String page, String pageSize) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("dynamicId", algorithmType);
        jSONObject.put("pageNo", page);
        jSONObject.put("pageSize", pageSize);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }






    /**
     * Same output as buildSessionRequest: no data, encryptType 1.
     */
    public static String buildEncryptedSessionRequest() throws JSONException {

        JSONObject jSONObject = new JSONObject();
        jSONObject.put("session", DeviceConfig.getSessionId());
        jSONObject.put("encryptType", 1);

        return jSONObject.toString();
    }

    /**
     * merchantId is sent as both chainId and flag. cityId is read from UserCityCacher when the
     * method runs.
     */
    public static String buildChainCityRequest(String merchantId) throws JSONException {


        JSONObject jSONObject = new JSONObject();
        jSONObject.put("chainId", merchantId);
        jSONObject.put("flag", merchantId);
        jSONObject.put("cityId", UserCityCacher.getCityCacher().getCityId());

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * Sends groupId and memberId.
     */
    public static String buildGroupMemberRequest(String groupId, String memberId) throws JSONException {

        JSONObject jSONObject = new JSONObject();
        jSONObject.put("groupId", groupId);
        jSONObject.put("memberId", memberId);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();

    }

    /**
     * productIds is added only when goodId is neither null nor empty. merchantIds and source are
     * always written, though a null value is dropped.
     */
    public static String buildMerchantProductsRequest(String goodId, String merchantId, String scene) throws JSONException {

        JSONObject jSONObject = new JSONObject();
        if (!TextUtils.isEmpty(goodId)) {
            jSONObject.put("productIds", goodId);
        }
        jSONObject.put("merchantIds", merchantId);
        jSONObject.put("source", scene);
        // fastjson's JSON.toJSONString writes the string in quoted form, for logging only.
        LogUitl.SystemOut("merchantIds =" + JSON.toJSONString(merchantId));
        LogUitl.SystemOut("data =" + jSONObject);
        LogUitl.SystemOut("data =" + jSONObject.toString().replaceAll("=", ":"));
        JSONObject object = new JSONObject();
        // The payload is rebuilt by replacing every "=" in its JSON text with ":" and parsing the
        // result. Any "=" inside a value is therefore changed before encryption; for example
        // merchantId "a=b" is sent as "a:b".
        jSONObject = new JSONObject(jSONObject.toString().replaceAll("=", ":"));
        object.put("data", buildEncryptedPayload(jSONObject));
        object.put("session", DeviceConfig.getSessionId());
        object.put("encryptType", 1);
        return object.toString();
    }

    /**
     * bulletinId is the fixed string "1020"; nothing from the caller enters the payload.
     */
    public static String buildBulletinRequest() throws JSONException {


        JSONObject jSONObject = new JSONObject();
        jSONObject.put("bulletinId", "1020");

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * orderId is sent under snake_case order_id, unlike buildOrderRequest's orderId.
     */
    public static String buildOrderIdRequest(String orderId) throws JSONException {

        JSONObject jSONObject = new JSONObject();
        jSONObject.put("order_id", orderId);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * Same output as buildBlockMemberRequest.
     */
    public static String buildBlockMemberRequestT(String username, String blockMemberId) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("memberId", username);
        jSONObject.put("blockMemberId", blockMemberId);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * actionType is sent as handleValue and mMerchantId as merchantId. data is added before
     * session.
     */
    public static String buildOrderHandleRequest(String id, String actionType, String mMerchantId) throws JSONException {

        JSONObject jSONObject = new JSONObject();
        jSONObject.put("orderId", id);
        jSONObject.put("handleValue", actionType);
        jSONObject.put("merchantId", mMerchantId);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("encryptType", 1);

        return jsonObject.toString();
    }

    /**
     * Same output as buildPlainSessionRequest.
     */
    public static String buildPlainSessionOnlyRequest() throws JSONException {

        JSONObject jSONObject = new JSONObject();
        jSONObject.put("session", DeviceConfig.getSessionId());
        jSONObject.put("encryptType", 0);
        return jSONObject.toString();
    }

    /**
     * Same output as buildOrderRequest.
     */
    public static String buildOrderIdRequestU(String orderId) throws JSONException {

        JSONObject jSONObject = new JSONObject();
        jSONObject.put("orderId", orderId);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * commentCount is the fixed string "100000". The plaintext payload is logged after the
     * envelope has been built.
     */
    public static String buildCommentPageRequest(String pageNo, String pageSize) throws JSONException {

        JSONObject jSONObject = new JSONObject();
        jSONObject.put("pageNo", pageNo);
        jSONObject.put("pageSize", pageSize);
        jSONObject.put("commentCount", "100000");
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        jsonObject.put("encryptType", 1);
        LogUitl.SystemOut("获取动态乐友列表请求" + jSONObject.toString());
        return jsonObject.toString();
    }

    /**
     * The session value is read from the static DeviceConfig.sessionId field, not through
     * getSessionId(). All three values stay strings.
     */
    public static String buildMarketingShareRequest(String marketingId, String shareType, String shareTime) throws JSONException {

        JSONObject jSONObject = new JSONObject();
        jSONObject.put("marketingId", marketingId);
        jSONObject.put("shareType", shareType);
        jSONObject.put("shareTime", shareTime);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.sessionId);
        jsonObject.put("encryptType", 1);
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        return jsonObject.toString();

    }

    /**
     * Empty encrypted payload, the same fields as buildDefaultRequest.
     */
    public static String buildEmptyDataEncryptedRequest() throws JSONException {

        JSONObject jSONObject = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * Same output as buildDispatchRequest.
     */
    public static String buildDispatchRequestV(String allDispatchIds) throws JSONException {


        JSONObject jSONObject = new JSONObject();
        jSONObject.put("dispatchId", allDispatchIds);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * Same payload as buildCommentPageRequest without the log line.
     */
    public static String buildCommentPageRequestV(String pageNo, String pageSize) throws JSONException {

        JSONObject jSONObject = new JSONObject();
        jSONObject.put("pageNo", pageNo);
        jSONObject.put("pageSize", pageSize);
        jSONObject.put("commentCount", "100000");
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * Key capitalization is passWord. The password goes through MD5Util.getMD5, and status and
     * amount stay strings.
     */
    public static String buildPassWordRequest(String status, String amount, String passWord) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("status", status);
        jSONObject.put("amount", amount);
        jSONObject.put("passWord", MD5Util.getMD5(passWord));
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("encryptType", 1);
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        return jsonObject.toString();
    }

    /**
     * The payload is the fixed {"count":0}.
     */
    public static String buildZeroCountRequest() throws JSONException {

        JSONObject jSONObject = new JSONObject();
        jSONObject.put("count", 0);

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * Sends payId as the only payload key.
     */
    public static String buildPayIdRequest(String payId) throws JSONException {

        JSONObject jSONObject = new JSONObject();
        jSONObject.put("payId", payId);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();

    }

    /**
     * Sends dynamicId and content.
     */
    public static String buildDynamicContentRequest(String dynamicId, String content) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("dynamicId", dynamicId);
        jSONObject.put("content", content);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();

    }

    /**
     * Argument names do not match keys: dynamicId is sent as type, type as isDelAll, and ids as
     * one string.
     */
    public static String buildDeleteRequest(String dynamicId, String type, String ids) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        JSONObject object = new JSONObject();
        jSONObject.put("type", dynamicId);
        jSONObject.put("isDelAll", type);
        jSONObject.put("ids", ids);
        object.put("session", DeviceConfig.getSessionId());
        object.put("data", buildEncryptedPayload(jSONObject));
        object.put("encryptType", 1);
        return object.toString();
    }

    /**
     * Same output as buildSessionRequest, plus a fixed log line.
     */
    public static String buildMyInfoRequest() throws JSONException {

        JSONObject jSONObject = new JSONObject();
        jSONObject.put("session", DeviceConfig.getSessionId());
        jSONObject.put("encryptType", 1);

        LogUitl.SystemOut("获取我的信息");
        return jSONObject.toString();
    }

    /**
     * Same output as buildGoodsRequest.
     */
    public static String buildGidRequest(String gid) throws JSONException {

        JSONObject jSONObject = new JSONObject();
        jSONObject.put("gid", gid);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /**
     * Sends commentId and content. buildReplyCommentRequest re-parses this output.
     */
    public static String buildCommentUpdateRequest(String commentId, String content) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("commentId", commentId);
        jSONObject.put("content", content);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();

    }

    /**
     * Same output as buildSessionRequest.
     */
    public static String buildEncryptedSessionEnvelope() throws JSONException {

        JSONObject jSONObject = new JSONObject();
        jSONObject.put("session", DeviceConfig.getSessionId());
        jSONObject.put("encryptType", 1);
        return jSONObject.toString();
    }

    /**
     * Same payload as buildOrderItemRequest, with encryptType 1.
     */
    public static String buildOrderItemRequestY(String orderItemId) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("orderItemId", orderItemId);
        JSONObject jsonObject1 = new JSONObject();
        jsonObject1.put("session", DeviceConfig.getSessionId());
        jsonObject1.put("data", buildEncryptedPayload(jsonObject));
        jsonObject1.put("encryptType", 1);
        return jsonObject1.toString();
    }

    /**
     * Same output as buildPageRequestZ: pageNo and pageSize as strings.
     */
    public static String buildPageRequestY(String page, String pageNum) throws JSONException {

        JSONObject jsonObject1 = new JSONObject();
        jsonObject1.put("pageNo", page);
        jsonObject1.put("pageSize", pageNum);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jsonObject1));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();

    }

    /**
     * Same output as buildNullDataRequest; put drops the null data key.
     */
    public static String buildNoPayloadRequest() throws JSONException {

        JSONObject jSONObject = new JSONObject();
        jSONObject.put("session", DeviceConfig.getSessionId());
        jSONObject.put("data", null);
        jSONObject.put("encryptType", 0);
        return jSONObject.toString();
    }

    /**
     * result is sent as clientInfo inside a nested data object that does not pass through
     * encryption.
     */
    public static String buildClientInfoRequest(String result) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("clientInfo", result);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", jSONObject);
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();

    }

    /**
     * Same output as buildPageRequestY.
     */
    public static String buildPageRequestZ(String pageNo, String pageSize) throws JSONException {

        JSONObject jSONObject = new JSONObject();
        jSONObject.put("pageNo", pageNo);
        jSONObject.put("pageSize", pageSize);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jSONObject));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }

    /*
     * 以下请求体与上面已有的请求体相同, 只是调用处用了另一个名字, 故直接交给对应的方法生成.
     */

    // ---------------- 乐友圈 ----------------

    public static JSONObject buildDynamicDetailRequest(String dynamicId) throws JSONException {
        // Re-parses the string from buildDynamicIdRequest, so the returned object holds the same
        // session, ciphertext and encryptType. A parse failure surfaces as JSONException.
        return new JSONObject(buildDynamicIdRequest(dynamicId));
    }

    public static JSONObject buildReplyCommentRequest(String commentId, String content) throws JSONException {
        // Re-parses buildCommentUpdateRequest's string into a JSONObject with commentId and
        // content encrypted in data.
        return new JSONObject(buildCommentUpdateRequest(commentId, content));
    }

    // ---------------- 收藏 ----------------

    /** 我收藏的商家, 每页 20 条 */
    public static String buildMerchantPageRequest(int currentIndex) throws JSONException {
        // Passing null makes JSONObject.put drop merchantId, so the encrypted payload carries only
        // currentIndex and pageCount.
        return buildMerchantPageRequest(null, currentIndex);
    }

    /** 我收藏的商家, 每页 20 条 */
    public static JSONObject buildPageRequest(int currentIndex) throws JSONException {
        // Overloads the name with a different return type: it delegates to the two-int
        // buildPageRequest and re-parses that string into a JSONObject.
        return new JSONObject(buildPageRequest(currentIndex, 20));
    }

    public static JSONObject buildIdsRequest(ArrayList<String> ids, int type) throws JSONException {
        // Re-parses buildIdsTypeRequest's output, so the ids array is encrypted inside data, not
        // readable on the returned object.
        return new JSONObject(buildIdsTypeRequest(ids, type));
    }

    // ---------------- 卡包、抵用券 ----------------

    /** 会员卡信息 */
    public static String buildMCardRequest(String cardId) throws JSONException {
        // Sends cardId as the only payload key, encrypted like the other single-id builders.
        JSONObject jsonObject1 = new JSONObject();
        jsonObject1.put("cardId", cardId);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", DeviceConfig.getSessionId());
        jsonObject.put("data", buildEncryptedPayload(jsonObject1));
        jsonObject.put("encryptType", 1);
        return jsonObject.toString();
    }
}
