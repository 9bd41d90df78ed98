/*
 * Downloads images into files keyed by a hash of their URL and decodes files into Bitmaps,
 * optionally scaled down to a target width or height in dip. A URL download picks a direct or
 * system-proxy HTTP connection and streams the body to disk. The resulting path is then decoded
 * with options from getOptions, which reads only the image bounds and sets density fields so
 * BitmapFactory shrinks the image while decoding. Errors are printed or swallowed and surface as
 * null or false.
 */
package com.zalnetia.weile.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.text.TextUtils;

import com.zalnetia.weile.application.WeiLeApplication;
import com.zalnetia.weile.system.SystemConst;
import com.zalnetia.weile.utils.ImageUtil;
import com.zalnetia.weile.utils.system.FileUtil;
import com.zalnetia.weile.utils.system.ScreenUtil;
import com.zalnetia.weile.utils.system.TelephoneUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Proxy.Type;
import java.net.URL;

public class BitmapLoader {
	private static final int READ_TIMEOUT = 5 * 1000;
	private static final int CONNECT_TIMEOUT = 5 * 1000;

	public static String downloadBitmap(String url) {
		StringBuffer sb = new StringBuffer(SystemConst.IMAGE_DIR);
		// An empty URL gives a null key and a path ending in "null", but the two-argument download
		// then rejects the empty URL, so this returns null.
		sb.append(getKeyByUrl(url));
		String pathName = sb.toString();
		if (downloadBitmap(url, pathName)) {
			return sb.toString();
		}
		return null;
	}

	public static Bitmap downloadBitmap(String url, float width, float height) {
		Bitmap b = null;
		if (TextUtils.isEmpty(url) || width <= 0 || height <= 0) {
			return b;
		}
		String pathName = BitmapLoader.downloadBitmap(url);
		if (!TextUtils.isEmpty(pathName)) {
			b = BitmapLoader.getBitmapFromDisk(pathName, width, height);
		}
		return b;
	}

	public static Bitmap getBitmapFromDisk(String pathName,
			Options options) {
		Bitmap b = null;
		// Out of memory yields null and keeps the file; any other exception deletes the file and
		// yields null.
		try {
			b = BitmapFactory.decodeFile(pathName, options);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			new File(pathName).delete();
		}
		return b;
	}

	public static Bitmap getBitmapFromDisk(String pathName) {
		return getBitmapFromDisk(pathName, 0, 0);
	}

	public static Bitmap getBitmapFromDisk(String pathName,
			float outWidth, float outHeight) {
		Bitmap b = null;
		if (!TextUtils.isEmpty(pathName)) {
			try {
				// A non-positive width or height means a full-size decode; otherwise getOptions
				// computes a downscale.
				if ((outWidth <= 0) || (outHeight <= 0)) {
					b = BitmapFactory.decodeFile(pathName);
				} else {
					Options options = getOptions(pathName, outWidth,
							outHeight);
					b = BitmapFactory.decodeFile(pathName, options);
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (Exception e) {
				new File(pathName).delete();
			}
		}
		return b;
	}

	public static boolean downloadBitmap(String url, String dir) {
		boolean result = false;
		if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(dir)) {
			url=url.replaceAll("\\\\", "/");
			File file = FileUtil.createFile(dir);
			if (file.exists()) {
				file.delete();
			}
			HttpURLConnection conn = null;
			InputStream netin = null;
			FileOutputStream fos = null;

			try {
				Proxy proxy = null;
				// A proxy is used only off Wi-Fi, and only when the system reports a non-empty
				// default proxy host.
				if (!TelephoneUtil.isWifiEnable(WeiLeApplication.weiLeCtx)) {
					String hostIp = android.net.Proxy.getDefaultHost();
					if (hostIp != null && !hostIp.equals("")) {
						proxy = new Proxy(Type.HTTP, new InetSocketAddress(
								hostIp, android.net.Proxy.getDefaultPort()));
					}
				}
				if (proxy == null) {
					conn = (HttpURLConnection) new URL(url).openConnection();
				} else {
					conn = (HttpURLConnection) new URL(url)
							.openConnection(proxy);
				}
				conn.setConnectTimeout(CONNECT_TIMEOUT);
				conn.setReadTimeout(READ_TIMEOUT);
				netin = conn.getInputStream();
				fos = new FileOutputStream(file);
				byte[] bs = new byte[1024];
				int len = -1;
				// Bytes are copied 1 KB at a time; if reading fails midway, the partly written
				// file stays on disk and the method returns false.
				while ((len = netin.read(bs)) != -1) {
					fos.write(bs, 0, len);
				}
				fos.flush();
				fos.close();
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				ImageUtil.closeQuietly(fos);
				ImageUtil.closeQuietly(netin);
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
		return result;
	}

	public static Bitmap getBitmapFromUrl(String url) {
		Bitmap b = null;
		String pathName = BitmapLoader.downloadBitmap(url);
		if (!TextUtils.isEmpty(pathName)) {
			b = BitmapLoader.getBitmapFromDisk(pathName, 0, 0);
		}
		return b;
	}

	public static Options getOptions(String path, float outWidth,
			float outHeight) {
		Options opt = new Options();
		opt.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this call fills only opt.outWidth and opt.outHeight and
		// decodes no pixels.
		BitmapFactory.decodeFile(path, opt);
		if (outWidth > 0 || outHeight > 0) {// 宽为1时按高度缩放，否则按宽度缩放
			// A width of 1 with a height above 1 selects scaling by height; any other size scales
			// by width.
			if (outWidth == 1 && outHeight > 1) {
				float targetH = ScreenUtil.dip2px(outHeight);
				if (opt.outHeight > targetH) {
					opt.inDensity = 240;
					// Decoding with inDensity 240 and this target density scales by target/actual:
					// a 1200 px tall image with targetH 600 gets 240*600/1200 = 120, which halves
					// it. Images already within the target keep their own size.
					opt.inTargetDensity = (int) (opt.inDensity * targetH / opt.outHeight);
					opt.inScaled = true;
				}
			} else {
				float targetW = ScreenUtil.dip2px(outWidth);
				if (opt.outWidth > targetW) {
					opt.inDensity = 240;
					opt.inTargetDensity = (int) (opt.inDensity * targetW / opt.outWidth);
					opt.inScaled = true;
				}
			}
		}
		opt.inJustDecodeBounds = false;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		return opt;
	}

	public static String getKeyByUrl(String url) {
		String key = null;
		if (!TextUtils.isEmpty(url)) {
			key = String.valueOf(url.replaceAll("[.:/,%?&=]", "+")
					.replaceAll("[+]+", "+").hashCode());
		}
		return key;
	}

}
