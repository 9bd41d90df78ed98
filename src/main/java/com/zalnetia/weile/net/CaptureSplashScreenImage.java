/*
 * Fetches splash-screen and guide images over HTTP into fixed files under
 * SystemConst.storeImagePath, and decodes stored files into Bitmaps. The decode and scaling steps
 * match BitmapLoader's: getOptions reads the bounds first, then sets densities so decoding shrinks
 * the image to a target width, or to a target height when the width is 1. Downloads return
 * nothing, and failures are only printed.
 */
package com.zalnetia.weile.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.text.TextUtils;

import com.zalnetia.weile.application.WeiLeApplication;
import com.zalnetia.weile.system.SystemConst;
import com.zalnetia.weile.utils.system.FileUtil;
import com.zalnetia.weile.utils.system.ScreenUtil;
import com.zalnetia.weile.utils.system.SharePrefs;
import com.zalnetia.weile.utils.system.TelephoneUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Proxy.Type;
import java.net.URL;

public class CaptureSplashScreenImage {
	
	
	/**
	 * Fixed file paths for one splash image and three guide images, built from storeImagePath when
	 * the class loads.
	 */
	public static String splashScreenImagePath = SystemConst.storeImagePath+"/splashScreen";
	public static String guidImagePath0 = SystemConst.storeImagePath+"/guidImage0";
	public static String guidImagePath1 = SystemConst.storeImagePath+"/guidImage1";
	public static String guidImagePath2 = SystemConst.storeImagePath+"/guidImage2";
	
	public static Bitmap getBitmapFromDisk(String pathName,float outWidth, float outHeight) {
		Bitmap b = null;
		if (!TextUtils.isEmpty(pathName)) {
			try {
				// A non-positive width or height decodes at full size; out of memory returns null,
				// and any other exception deletes the file and returns null.
				if((outWidth <= 0) || (outHeight <= 0))
					b = BitmapFactory.decodeFile(pathName);
				else{
					Options options = getOptions(pathName, outWidth, outHeight);
					b = BitmapFactory.decodeFile(pathName, options);
				}
			}
			catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			catch (Exception e)
			{
				new File(pathName).delete();
			}
		}
		return b;
	}
	
	public static BitmapFactory.Options getOptions(String path,float outWidth, float outHeight) {
		Options opt = new Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opt);
		
		if (outWidth > 0 || outHeight > 0) {//宽为1时按高度缩放，否则按宽度缩放
			if(outWidth ==1 && outHeight >1)
			{
				float targetH = ScreenUtil.dip2px(outHeight);
				if (opt.outHeight > targetH) {
					opt.inDensity = 240;
					// Example: an image 960 px tall with targetH 480 gets inTargetDensity
					// 240*480/960 = 120, so it decodes at half size.
					opt.inTargetDensity = (int) (opt.inDensity*targetH/opt.outHeight);
					opt.inScaled = true;
				}
			}
			else
			{
				float targetW = ScreenUtil.dip2px(outWidth);
				if (opt.outWidth > targetW) {
					opt.inDensity = 240;
					opt.inTargetDensity = (int) (opt.inDensity*targetW/opt.outWidth);
					opt.inScaled = true;
				}
			}
		}
		opt.inJustDecodeBounds = false;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		return opt;
	}
	
	public static void downloadAndStoreBitmap(String url, String dir,String saveKey)
	{
		// The URL's key from BitmapLoader.getKeyByUrl is saved under saveKey before the download
		// starts. It is therefore recorded even when the download fails, and it is null for an
		// empty URL.
		SharePrefs.set(WeiLeApplication.weiLeCtx,saveKey, BitmapLoader.getKeyByUrl(url));
		downloadAndStoreBitmap(url,dir);
	}
	
	public static void downloadAndStoreBitmap(String url, String filePath) {
		if (TextUtils.isEmpty(url)||TextUtils.isEmpty(filePath)) {
			return ;
		}
		File file=FileUtil.createFile(filePath);
		// The old file is removed before connecting, so after a failed download no previous image
		// remains at this path.
		if (file.exists()) {
			file.delete();
		}
		url=url.replaceAll("\\\\", "/");
		HttpURLConnection conn=null;
		try {
			Proxy proxy=null;
			if (!TelephoneUtil.isWifiEnable(WeiLeApplication.weiLeCtx)) {
				String hostIp=android.net.Proxy.getDefaultHost();
				if (hostIp!=null&&!hostIp.equals("")) {
					proxy=new Proxy(Type.HTTP, new InetSocketAddress(hostIp, android.net.Proxy.getDefaultPort()));
				}
			}
			if (proxy==null) {
				conn=(HttpURLConnection) new URL(url).openConnection();
			} else {
				conn=(HttpURLConnection) new URL(url).openConnection(proxy);
			}
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			InputStream netin = conn.getInputStream();
			// Nested finally blocks close the file stream before the network stream, whether or
			// not copying succeeds; the outer finally then disconnects.
			try {
				FileOutputStream fos = new FileOutputStream(file);
				try {
					byte[] bs = new byte[1024];
					int len = -1;
					while ((len = netin.read(bs)) != -1) {
						fos.write(bs, 0, len);
					}
					fos.flush();
				} finally {
					fos.close();
				}
			} finally {
				netin.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(conn!=null){
				conn.disconnect();
			}
		}
	}
}
