/*
 * Sends form-encoded or hand-built multipart POST requests through Apache HttpClient and returns
 * the response body as a string. Both post methods end in request, which asks for gzip and passes
 * the URL to cacheFilterBusiness as the cache key. That method builds a fresh client with
 * 15-second timeouts and an optional carrier proxy, and sends a conditional request when a cache
 * file exists. On a 304 it serves that file, but only if the file parses as JSON. A static cookie
 * store taken from the first client is handed to every later client, so session cookies carry
 * across calls, and the cache file's modification time drives If-Modified-Since.
 */
package com.zalnetia.weile.net;

import android.net.Proxy;
import android.text.TextUtils;

import com.zalnetia.weile.application.WeiLeApplication;
import com.zalnetia.weile.system.SystemVal;
import com.zalnetia.weile.utils.LocationUtil;
import com.zalnetia.weile.utils.WeiLeFakeUUID;
import com.zalnetia.weile.utils.system.FileUtil;
import com.zalnetia.weile.utils.system.SharePrefs;
import com.zalnetia.weile.utils.system.TelephoneUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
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
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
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

/**
 * 网络请求封装，提供post请求，并支持基于本地缓存的条件请求。
 */
public class JsonFetcher
{
	/**
	 * Both timeouts are in milliseconds and are applied to each new client in cacheFilterBusiness.
	 */
	static final int HTTPCON_TIMEOUT = 15000;
	static final int SOCKET_TIMEOUT = 15000;
	/**
	 * Null until the first response; after that it holds the first client's store, which every new
	 * client is given, so cookies from any response are kept for as long as the class is loaded.
	 */
	private static CookieStore cookieStore;

	/**
	 * post请求
	 * 
	 * @return
	 * @throws Exception
	 */
	public static String post(String url, String json) throws Exception
	{
		// The headers set below describe and identify the device; post sets them on every request,
		// but postPic does not.
		HttpPost request = new HttpPost(url);
		// 请求头
		// 固定从请求header传过去的参数
		// 操作系统，固定101(Android)
		request.setHeader("clientos", "101");
		// 操作系统版本
		request.setHeader("osversion", "" + SystemVal.sdk);
		// 手机型号
		request.setHeader("clientphone", "" + SystemVal.model);
		// weileVersion
		request.setHeader("weiLeversion", "" + SystemVal.versionCode);
		LocationUtil.location();
		// 获取phoneUuid
		String phoneUuid = SharePrefs.get(WeiLeApplication.weiLeCtx,
				"Phoneuuid", null);
		// 如果没有获取到uuid
		if (TextUtils.isEmpty(phoneUuid))
		{
			// A device id not yet stored is built as imei_mac, with either part left out when
			// empty (IMEI 123 and no MAC gives "123_"); it is saved so later calls send the same
			// value.
			StringBuilder sbBuilder = new StringBuilder();
			if (!TextUtils.isEmpty(SystemVal.imei))
			{
				sbBuilder.append(SystemVal.imei);
			}
			sbBuilder.append("_");
			if (!TextUtils.isEmpty(SystemVal.mac))
			{
				sbBuilder.append(SystemVal.mac);
			}
			// imei和mac都为空
			if (TextUtils.isEmpty(SystemVal.imei)
					&& TextUtils.isEmpty(SystemVal.mac))
			{
				// With neither IMEI nor MAC the built text would be a bare "_", so a random id is
				// generated and saved instead.
				String randUuid = WeiLeFakeUUID.makeRandUUID();
				request.setHeader("phoneuuid", randUuid);
				SharePrefs.set(WeiLeApplication.weiLeCtx, "Phoneuuid",
						randUuid);
			}
			else
			{
				request.setHeader("phoneuuid", sbBuilder.toString());
				SharePrefs.set(WeiLeApplication.weiLeCtx, "Phoneuuid",
						sbBuilder.toString());
			}

		}
		else
		{
			request.setHeader("phoneuuid", phoneUuid);
		}

		request.setHeader("Content-Type",
				"application/x-www-form-urlencoded;charset=utf-8");

		// The whole JSON text travels as the single form field named request, URL-encoded as
		// UTF-8.
		NameValuePair ctxArray = new BasicNameValuePair("request",
				json);

		List<NameValuePair> lis = new ArrayList<NameValuePair>();
		lis.add(ctxArray);

		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(lis, "UTF-8");
		request.setEntity(entity);

		// The URL doubles as the cache key that cacheFilterBusiness receives.
		return request(url, request);
	}

	/**
	 * 以multipart/form-data的Content-Type提交请求
	 * 
	 * @throws Exception
	 */
	public static String postPic(String url, String body) throws Exception
	{
		HttpPost request = new HttpPost(url);
		// One fixed boundary is used both in the Content-Type header and to frame the single part
		// built below.
		String key = "######";
		request.setHeader("Content-Type", "multipart/form-data;boundary="
				+ key);

		NameValuePair ctxArray = new BasicNameValuePair("request",
				body);

		List<NameValuePair> lis = new ArrayList<NameValuePair>();
		lis.add(ctxArray);

		// For body x the entity is --######, CRLF, Content-Disposition: form-data; name="request",
		// a blank line, x, then the closing --######-- line, encoded as UTF-8.
		StringEntity entity = new StringEntity("--" + key + "\r\n"
				+ "Content-Disposition: form-data; name=\""
				+ ctxArray.getName() + "\"\r\n\r\n" + ctxArray.getValue()
				+ "\r\n--" + key + "--\r\n", "UTF-8");
		request.setEntity(entity);

		return request(url, request);
	}

	/**
	 * 
	 * @param url
	 * @param request
	 *            采取压缩传数据
	 * @return 获取响应内容
	 * @throws Exception
	 */
	private static String request(String url, HttpRequestBase request)
			throws Exception
	{
		String retSrc = "";
		// Asking for gzip is what lets getHttpContent take its decompressing branch.
		request.addHeader("Accept-Encoding", "gzip");
		// 缓存数据并做过滤请求处理
		retSrc = cacheFilterBusiness(request, url);

		return retSrc;
	}

	/**
	 * 对于过滤需求 需要传入过滤准则
	 * 
	 * @param request
	 * @param filter
	 * @return
	 * @throws Exception
	 */
	public static String cacheFilterBusiness(HttpRequestBase request,
			String filter) throws Exception
	{
		String retSrc = null;
		DefaultHttpClient client = null;      // HTTP请求客户端
		try
		{
			// A null or empty key returns null without any network call.
			if (TextUtils.isEmpty(filter))
			{
				return null;
			}

			// 根据URL获得缓存的路径
			String fileName = getCacheHttpPath(filter);

			// True when a cache file exists, not when new data must be loaded; it enables both the
			// conditional header and the 304 branch.
			boolean isLoadNew = false;        // 本地是否已有缓存文件
			Date lastModified = null;         // 缓存文件的最后修改时间
			File file = new File(fileName);
			if (file.exists())
			{
				isLoadNew = true;
				 // 获取本地最后更新时间
				lastModified = new Date(file.lastModified());
			}

			// 实例化WIFI或者GPRS类型的HTTP连接
			HttpParams httpParameters = new BasicHttpParams();
			// 设置连接时的参数，相关信息的设置
			HttpProtocolParams.setUserAgent(httpParameters,
					"com.zalnetia.weile");
			// 设置连接超时
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					HTTPCON_TIMEOUT);
			// 设置socket超时
			HttpConnectionParams.setSoTimeout(httpParameters, SOCKET_TIMEOUT);
			// The system default proxy is used only when Wi-Fi is off and a non-empty proxy host
			// is reported.
			if (!TelephoneUtil
					.isWifiEnable(WeiLeApplication.weiLeCtx))
			{
				String proxyHost = Proxy.getDefaultHost();
				if (proxyHost != null && !proxyHost.equals(""))
				{
					HttpHost proxy = new HttpHost(proxyHost, Proxy
							.getDefaultPort());
					httpParameters.setParameter(
							"http.route.default-proxy", proxy);
				}
			}
			// 使用上面实例化的设置添加实例化客户端HTTP请求
			client = new DefaultHttpClient(httpParameters);
			// The date sent is the file's own modification time, so whatever time jsonObjectToFile
			// or the 304 branch stored on the file decides what the server compares against.
			if (isLoadNew)
			{
				// 是否启动条件请求的判断
				request.addHeader("If-Modified-Since", DateUtils
						.formatDate(lastModified));
			}

			if (cookieStore != null)
			{
				// 将cookieStore的值传给请求客户端
				client.setCookieStore(cookieStore);
			}
			// 获取服务器的响应状态
			HttpResponse httpResponse = client.execute(request);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			// Taken after execute, so the shared store already holds cookies from this first
			// response.
			if (cookieStore == null)
			{
				// 如果cookieStore已经是空的没有赋值，则给其赋值
				cookieStore = client.getCookieStore();
			}
			// A 304 without a cache file falls through, and getHttpContent reads that response's
			// body below.
			if (isLoadNew && statusCode == 304)
			{
				// 如果条件请求成功 并设置缓存文件的路径以及时间等信息
				retSrc = getContentFromFile(fileName, lastModified);
				// The cached text is served only if it parses as a JSON object; an empty or
				// corrupt file falls back to a full request.
				boolean isCachaCorrect = false;
				try
				{
					new JSONObject(retSrc);
					isCachaCorrect = true;
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				if (isCachaCorrect)
				{
					// 设定当前更新时间
					Header lastModifiedHead = httpResponse
							.getFirstHeader("Last-Modified");
					if (lastModifiedHead != null)
					{
						// Moving the file time to the server's Last-Modified makes the next
						// If-Modified-Since carry the server's own date.
						file.setLastModified(DateUtils.parseDate(
								lastModifiedHead.getValue()).getTime());
					}
					return retSrc;
				}
				else
				{
					// The same request object is executed again, without If-Modified-Since.
					request.removeHeaders("If-Modified-Since");
					// Without the header the server can no longer answer 304, and the replacement
					// response is the one read below.
					httpResponse = client.execute(request);
				}
			}
			// 读取网络返回的内容
			retSrc = getHttpContent(httpResponse);
		}
		catch (Exception e)
		{
			// Errors are rethrown unchanged, and the finally block still shuts the client down.
			throw e;
		}
		finally
		{
			// Each call owns its client, so shutting its connection manager here releases
			// connections on every exit, including the early return of cached text.
			if (client != null)
			{
				// 关闭网络连接
				client.getConnectionManager().shutdown();
			}
		}
		return retSrc;
	}

	/**
	 * 获取响应数据
	 * 
	 * @param httpResponse
	 * @return
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	private static String getHttpContent(HttpResponse httpResponse)
			throws IllegalStateException, IOException
	{
		String retSrc;
		Header contentEncoding = httpResponse.getFirstHeader("Content-Encoding");
		// Only a Content-Encoding of gzip, matched case-insensitively, is decompressed by hand;
		// any other response is decoded by EntityUtils.
		if (contentEncoding != null
				&& contentEncoding.getValue().equalsIgnoreCase("gzip"))
		{
			InputStream inputStream = httpResponse.getEntity().getContent();
			GZIPInputStream zipInputStream = new GZIPInputStream(inputStream);
			InputStreamReader inputrReader = new InputStreamReader(
					zipInputStream);
			BufferedReader bufReader = new BufferedReader(inputrReader);
			StringBuffer sb = new StringBuffer();
			String line;
			// readLine drops line terminators, so a multi-line body comes back as one joined line;
			// this reader uses the platform default charset.
			while ((line = bufReader.readLine()) != null)
			{
				sb.append(line);
			}
			bufReader.close();
			inputrReader.close();
			zipInputStream.close();
			inputStream.close();
			retSrc = sb.toString();
		}
		else
		{
			retSrc = EntityUtils.toString(httpResponse.getEntity());
		}
		return retSrc;
	}

	/**
	 * 根据文件的路径获取文件里面的内容
	 * 
	 * @param filePath
	 * @param lastModifiedDate
	 */
	public static String getContentFromFile(String filePath,
			Date lastModifiedDate)
	{
		// A null path or missing file yields null, while an existing file yields at least an empty
		// string, so callers can tell the two apart.
		String jsonStr = null;
		// 如果传入的用于缓存的路径不等于空
		if (filePath != null)
		{
			File file = new File(filePath);
			if (file.exists())
			{
				jsonStr = "";
				try
				{
					BufferedReader reader = new BufferedReader(new FileReader(
							file));
					String tempString = null;
					// Lines are joined with no separator, matching getHttpContent.
					while ((tempString = reader.readLine()) != null)
					{
						jsonStr += tempString;
					}

					reader.close();
					// Passing a date rewrites the file's time, which changes the date the next
					// conditional request sends.
					if (lastModifiedDate != null)
					{
						// 更新文件的时间为传进来的时间
						file.setLastModified(lastModifiedDate.getTime());
					}
				}
				catch (Exception e)
				{
					// A read error ends the loop, and whatever text was read so far is returned.
					e.getStackTrace();
				}
			}
		}

		return jsonStr;
	}

	
	/**
	 * 获得输出的json对象，并根据一个日期存储到制定的路径
	 * 
	 * @param srcJson
	 * @param dstFile
	 * @param date
	 * @throws IOException
	 */
	public static void jsonObjectToFile(String srcJson, String dstFile,
			Date date) throws IOException
	{
		// 如果传入的用于缓存的文件路径不为空
		if (dstFile != null)
		{
			// 获得创建的文件
			File file = FileUtil.createFile(dstFile);
			// 如果文件存在则清空
			if (file.exists())
			{
				// The old file is removed and recreated empty before writing; srcJson must not be
				// null or the write throws.
				file.delete();
			}
			// 然后创建一个新的文件
			file.createNewFile();
			// 写入缓存文件
			FileWriter writer = new FileWriter(dstFile);
			try
			{
				writer.write(srcJson.toString());
			}
			finally
			{
				// Closing in finally releases the file even when the write fails.
				writer.close();
			}
			// The time is set after closing so the write cannot move it to now; this is the date
			// later sent as If-Modified-Since.
			if (date != null)
			{
				file.setLastModified(date.getTime());
			}
		}
	}

	/**
	 * 获取http缓存文件的地址
	 * 
	 * @param filter
	 * @return 缓存的文件路径，目前固定返回空字符串
	 */
	public static String getCacheHttpPath(String filter)
	{
		// Every filter maps to the same returned path, so all URLs share one cache location.
		return "";
	}

}
