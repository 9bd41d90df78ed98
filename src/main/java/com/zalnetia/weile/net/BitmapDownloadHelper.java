/*
 * Downloads an image from a URL into a file named after a key of that URL under
 * SystemConst.IMAGE_DIR, then decodes it into a Bitmap through BitmapLoader. The URL-only methods
 * first build the path, then stream the bytes with downloadBtimap over a connection from
 * NetChoose, then hand the path to BitmapLoader.getBitmapFromDisk. Failures end in null or false
 * rather than an exception.
 */
package com.zalnetia.weile.net;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.zalnetia.weile.application.WeiLeApplication;
import com.zalnetia.weile.system.SystemConst;
import com.zalnetia.weile.utils.ImageUtil;
import com.zalnetia.weile.utils.system.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public class BitmapDownloadHelper {
	private static final int READ_TIMEOUT = 5 * 1000;
	private static final int CONNECT_TIMEOUT = 5 * 1000;

	public static String downloadBitmap(String url) {
		// The file name is ImageCache.getKeyByUrl(url) appended to the image directory;
		// downloadBitmapPath builds the same path without downloading.
		StringBuffer sb = new StringBuffer(SystemConst.IMAGE_DIR);
		sb.append(ImageCache.getKeyByUrl(url));
		String pathName = sb.toString();
		if (downloadBitmap(url, pathName)) {
			return sb.toString();
		}
		return null;
	}
	
	public static String downloadBitmapPath(String url){
		StringBuffer sb = new StringBuffer(SystemConst.IMAGE_DIR);
		sb.append(ImageCache.getKeyByUrl(url));
		return sb.toString();
	}


	public static Bitmap downloadBitmap(String url, float width, float height) {
		Bitmap b = null;
		// An empty URL or a non-positive size returns null without any network access; otherwise
		// the file is decoded scaled down through BitmapLoader.getOptions.
		if (TextUtils.isEmpty(url) || width <= 0 || height <= 0) {
			return b;
		}
		String pathName = BitmapDownloadHelper.downloadBitmap(url);
		if (!TextUtils.isEmpty(pathName)) {
			b = BitmapLoader.getBitmapFromDisk(pathName, width,height);
		}
		return b;
	}

	public static boolean downloadBtimap(String url,String dir,boolean needSign){
		if(TextUtils.isEmpty(url)||TextUtils.isEmpty(dir)){
			return false;
		}
		//解决部分服务器获得的文件目录是反斜杠不是正斜的问题
		url=url.replaceAll("\\\\", "/").replaceAll("[\\[]", "%5B").replaceAll("[\\]]", "%5D");
		boolean result=false;
		File file=FileUtil.createFile(dir);
		// Any earlier file at this path is removed before connecting, so a failed download leaves
		// no old copy behind.
		if (file.exists()) {
			file.delete();
		}
		disableConnectionReuseIfNecessary();
		HttpURLConnection conn=NetChoose.getAvailableNetwork(WeiLeApplication.weiLeCtx, url);
		InputStream netin = null;
		OutputStream fos = null;
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			netin = conn.getInputStream();
			fos = new FileOutputStream(file);
			byte[] bs = new byte[1024];
			ByteArrayOutputStream baos=new ByteArrayOutputStream();
			int len = -1;
			// With needSign the body streams straight to the file; otherwise it is first collected
			// whole in memory, and an OutOfMemoryError there is reported as false.
			if (needSign) {
				while((len=netin.read(bs))!=-1){
					fos.write(bs,0,len);
				}
			} else {
				while ((len = netin.read(bs)) != -1) {
					baos.write(bs, 0, len);
				}
				
				fos.write(baos.toByteArray());
				fos.close();
				fos.flush();
			}
			baos.close();
			baos.flush();
			result=true;
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e){
			result=false;
		}finally{
			ImageUtil.closeQuietly(fos);
			ImageUtil.closeQuietly(netin);
			if(conn!=null){
				conn.disconnect();
			}
		}
		return result;
	}

	public static boolean downloadBitmap(String url, String dir) {
		return downloadBtimap(url, dir, false);
	}

	public static Bitmap getBitmapFromUrl(String url) {
		Bitmap b = null;
		String pathName = BitmapDownloadHelper.downloadBitmap(url);
		if (!TextUtils.isEmpty(pathName)) {
			// A size of 0,0 makes getBitmapFromDisk decode at the file's full resolution.
			b = BitmapLoader.getBitmapFromDisk(pathName, 0, 0);
		}
		return b;
	}
	
	
	private static void disableConnectionReuseIfNecessary() {
	}
}
