/*
 * Sends form-encoded POST requests with device, location and city headers, and returns the
 * response body as a string, reading gzip-encoded bodies when the server sends them. postRequest
 * builds the request, executeGzipRequest adds the Accept-Encoding header, and executeRequest runs
 * it on a fresh client with timeouts and an optional carrier proxy. When a cache file exists for
 * the URL, executeRequest sends If-Modified-Since and can answer a 304 from that file through
 * readCacheFile. A static cookie store is taken from the first client that runs a request, and
 * later requests reuse it, so cookies carry across calls.
 */
package com.zalnetia.weile.net;

import android.net.Proxy;
import android.text.TextUtils;
import android.util.Log;

import com.zalnetia.weile.activity.location.LocationHelper;
import com.zalnetia.weile.application.WeiLeApplication;
import com.zalnetia.weile.logging.LogFileSetup;
import com.zalnetia.weile.system.DeviceConfig;
import com.zalnetia.weile.utils.LocationUtil;
import com.zalnetia.weile.utils.UserCityCacher;
import com.zalnetia.weile.utils.system.TelephoneUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.DateUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil {
    /**
     * Shared by every executeRequest call: null until the first request returns, then set to that
     * client's store and attached to each new client after that.
     */
    private static CookieStore cookieStore;

    /**
     * executeRequest uses the returned string as the path of the local cache file for the URL.
     */
    public static String buildUrl(String url) {
        return "";
    }

    /**
     * Builds the POST: fixed client headers, then headers that depend on location and city, then a
     * form body with one field named "request". Any failure in encoding or execution is passed to
     * the caller as an exception.
     */
    public static String postRequest(String url, String request) throws Exception {
        HttpPost postRequest = new HttpPost(url);
        postRequest.setHeader("clientos", "101");
        postRequest.setHeader("osversion", "" + DeviceConfig.firmwareVersion);
        postRequest.setHeader("clientphone", "" + DeviceConfig.machineName);
        postRequest.setHeader("weiLeversion", "" + DeviceConfig.versionCode);
        LocationUtil.location();
        // Only strictly positive coordinates are sent, so a latitude or longitude of 0.0 or below
        // (for example a longitude of -73.9) leaves that header out.
        if (LocationHelper.getLatitude() > 0.0) {
            postRequest.setHeader("lat", "" + LocationHelper.getLatitude());
        }
        if (LocationHelper.getLongitude() > 0.0) {
            postRequest.setHeader("lng", "" + LocationHelper.getLongitude());
        }
        // All three region headers are added together, and only when a current city is known;
        // cityId is always set from the cached user city.
        if (LocationHelper.getInstance().getCurrentCity() != null)
        {
            postRequest.setHeader("cityLId", LocationHelper.getInstance().getCurrentCity().getCityLId());
            postRequest.setHeader("regionId", LocationHelper.getInstance().getCurrentCity().getRegionId());
            postRequest.setHeader("regionCd", LocationHelper.getInstance().getCurrentCity().getRegionCode());
        }
        postRequest.setHeader("cityId", UserCityCacher.getCityCacher().getCityId());
        postRequest.setHeader("phoneuuid", DeviceConfig.getPhoneUuid());
        postRequest.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");

        // Every header set so far is written to logcat and to the log file. Accept-Encoding and
        // If-Modified-Since are added later, so they are not logged.
        Header[] headers = postRequest.getAllHeaders();
        if (headers != null && headers.length > 0) {
            for (Header h : headers) {
                if (h != null) {
                    Log.i("httpParams", "http header：" + h.getName() + ":" + h.getValue());
                    LogFileSetup.log("httpParams", "http header：" + h.getName() + ":" + h.getValue());
                }
            }
        }

        // The whole request string becomes the value of one form field, URL-encoded as UTF-8; for
        // example "a b" is sent as the body request=a+b.
        NameValuePair pair = new BasicNameValuePair("request", request);
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(pair);
        postRequest.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
        return executeGzipRequest(url, postRequest);
    }

    /**
     * Returns null when the name is null or the file does not exist. Otherwise it returns the
     * file's lines joined with no line breaks, or an empty or partial string if reading fails.
     * After a successful read it resets the file's modified time to the given date.
     */
    public static String readCacheFile(String cacheFileFullName, Date lastModifiDate) {
        String is = null;
        if (cacheFileFullName != null) {
            File f = new File(cacheFileFullName);
            if (f.exists()) {
                is = "";
                try {
                    BufferedReader br = new BufferedReader(new FileReader(f));
                    String line = "";
                    is = "";
                    // Line separators are dropped: a file holding "{\n}" is returned as "{}".
                    while ((line = br.readLine()) != null) {
                        is += line;
                    }
                    br.close();
                    // Runs only after the whole file was read, so a read that fails partway leaves
                    // the timestamp unchanged.
                    if (lastModifiDate != null) {
                        f.setLastModified(lastModifiDate.getTime());// 更改最后一次修改时间
                    }
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        }
        return is;
    }

    /**
     * Asking for gzip here is what can make readResponseBody take its decompressing branch.
     */
    private static String executeGzipRequest(String url, HttpRequestBase request) throws Exception {
        request.addHeader("Accept-Encoding", "gzip");// 设置这个才能支持GZIP
        return executeRequest(request, url);
    }

    /**
     * The gzip branch decompresses the stream and joins its lines without separators, using the
     * platform's default charset. Any other encoding is left to EntityUtils, which applies the
     * entity's own charset.
     */
    private static String readResponseBody(HttpResponse response) throws IllegalStateException, IOException {
        Header contentEncoding = response.getFirstHeader("Content-Encoding");
        if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {// 处理GZIP返回
            InputStream is = response.getEntity().getContent();
            GZIPInputStream gis = new GZIPInputStream(is);
            InputStreamReader reader = new InputStreamReader(gis);
            BufferedReader in = new BufferedReader(reader);
            String read = "";
            StringBuffer sb = new StringBuffer();
            while ((read = in.readLine()) != null) {
                sb.append(read);
            }
            in.close();
            reader.close();
            gis.close();
            is.close();
            return sb.toString();
        } else {
            return EntityUtils.toString(response.getEntity());
        }
    }

    /**
     * Returns null for an empty URL without sending anything. Otherwise it returns either the
     * cached body (on a 304 whose cache parses as JSON) or the body of the live response. Whatever
     * the outcome, the client's connections are shut down before the method returns.
     */
    public static String executeRequest(HttpRequestBase request, String url) throws Exception {
        DefaultHttpClient httpclient = null;
        HttpResponse response;
        String body = null;
        String cacheFileFullName;
        File cacheFile;
        Date lastModifiDate = null;
        try {
            if (TextUtils.isEmpty(url)) {
                return null;
            }
            cacheFileFullName = buildUrl(url);
            cacheFile = new File(cacheFileFullName);
            // The file's modified time is the cache's version stamp: it becomes If-Modified-Since,
            // and a later 304 with Last-Modified moves it forward.
            boolean hasCache = cacheFile.exists();
            if (hasCache) {
                lastModifiDate = new Date(cacheFile.lastModified());
            }

            // Both timeouts are 15 * 1000 = 15000 ms. The proxy is applied only when Wi-Fi is off
            // and the system reports a non-empty default proxy host.
            HttpParams params = new BasicHttpParams();
            // 设置一些基本参数
            HttpProtocolParams.setUserAgent(params, "com.zalnetia.weile");
            /* 连接超时 */
            HttpConnectionParams.setConnectionTimeout(params, 15 * 1000);
            /* 请求超时 */
            HttpConnectionParams.setSoTimeout(params, 15 * 1000);
            /* 设置used proxy. */
            if (!TelephoneUtil.isWifiEnable(WeiLeApplication.instance)) {
                String host = Proxy.getDefaultHost();
                if (host != null && !host.equals("")) {
                    HttpHost proxy = new HttpHost(host, Proxy.getDefaultPort());
                    params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
                }
            }

            // A new client is created for each call and shut down in the finally block, so the
            // connection pool is not reused; only cookies carry over, through cookieStore.
            httpclient = new DefaultHttpClient(params);

            if (hasCache) {
                // 把文件的修改时间设置到if-Modified-Since中
                request.addHeader("If-Modified-Since", DateUtils.formatDate(lastModifiDate));
            }
            // On the very first call cookieStore is still null, so the client keeps its own empty
            // store, and that store is then captured below.
            if (cookieStore != null) {

                httpclient.setCookieStore(cookieStore);

            }
            // 向服务器请求数据
            response = httpclient.execute(request);
            int statusCode = response.getStatusLine().getStatusCode();
            // The store is captured once and then shared, so cookies the server sets on later
            // responses land in this same object.
            if (cookieStore == null) {
                cookieStore = httpclient.getCookieStore();
            }
            boolean needReExecute = false;
            // A 304 is only expected when If-Modified-Since was sent, which happens only when
            // hasCache is true. Any other status, or a 304 without a cache, falls through to
            // reading the live body.
            if (hasCache) {
                if (statusCode == HttpStatus.SC_NOT_MODIFIED) {
                    body = readCacheFile(cacheFileFullName, lastModifiDate);// 读取本地缓存文件

                    // The cache counts as usable only if it parses as a JSON object; a JSON array
                    // or a fragment fails this check and forces a fresh request.
                    boolean isValid = true;
                    try {
                        new JSONObject(body);
                    } catch (JSONException e) {
                        // cache json format unvalid
                        e.printStackTrace();
                        isValid = false;
                    }

                    if (isValid) {
                        // 更改最后一次修改时间
                        Header lastModifyHeader = response.getFirstHeader("Last-Modified");
                        // The cache timestamp is updated only when the 304 carries Last-Modified.
                        // The valid cache is returned either way.
                        if (lastModifyHeader != null) {
                            cacheFile.setLastModified(DateUtils.parseDate(lastModifyHeader.getValue()).getTime());
                        }
                        return body;
                    } else {
                        needReExecute = true;
                    }
                }
            }

            // Set only when the server answered 304 but the cached text did not parse as a JSON
            // object.
            if (needReExecute) {
                // The same request object is sent again, without If-Modified-Since.
                request.removeHeaders("If-Modified-Since");
                response = httpclient.execute(request);
            }

            // The response of the second request, if one was sent, replaces the 304 response, so
            // its body is the one returned here.
            body = readResponseBody(response);
        } catch (Exception ex) {
            throw ex;
        } finally {
            if (httpclient != null) {
                // Runs on every path, including the early return for an empty URL, where
                // httpclient is still null and nothing is shut down.
                httpclient.getConnectionManager().shutdown();
            }
        }
        return body;
    }

}
