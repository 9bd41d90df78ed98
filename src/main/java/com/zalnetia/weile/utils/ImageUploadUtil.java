package com.zalnetia.weile.utils;

import org.json.JSONObject;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 图片上传：multipart/form-data，表单字段 request 放请求 JSON，文件字段名为文件名。
 * 在后台线程上传，结果在该线程回调；应答 resultCode 为 0 时算成功，msg 为整段应答。
 */
public class ImageUploadUtil {

	public interface UpLoadImageCallBackListener {
		/** totalSize 为总字节数，multiple 为已上传的比例（0-1） */
		void uploadProgress(int totalSize, float multiple);

		void uploadResult(boolean result, String msg);
	}

	/** 进度回调 */
	interface Progress {
		void onProgress(int total, float done);
	}

	private static final String BOUNDARY = "----WeiLeUploadBoundary7MA4YWxk";

	public static void uploadImage(final String url, final File file, final String fileName, final String request,
			final UpLoadImageCallBackListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String response = post(url, request, fileName, file, new Progress() {
						@Override
						public void onProgress(int total, float done) {
							listener.uploadProgress(total, done);
						}
					});
					listener.uploadResult(isSuccess(response), response);
				} catch (IOException e) {
					listener.uploadResult(false, e.getMessage());
				}
			}
		}).start();
	}

	/** 应答中 resultCode 是否为 0 */
	static boolean isSuccess(String response) {
		try {
			return new JSONObject(response).optInt("resultCode", -1) == 0;
		} catch (Exception e) {
			return false;
		}
	}

	/** 上传一个文件，返回应答正文 */
	static String post(String url, String request, String fileName, File file, Progress progress) throws IOException {
		java.util.LinkedHashMap<String, File> files = new java.util.LinkedHashMap<String, File>();
		files.put(fileName, file);
		return post(url, request, files, progress);
	}

	/** 计算 multipart 正文的总字节数 */
	private static long multipartLength(String request, Map<String, File> files) throws IOException {
		long len = 0;
		if (request != null) {
			len += ("--" + BOUNDARY + "\r\n").length();
			len += "Content-Disposition: form-data; name=\"request\"\r\n\r\n".length();
			len += request.getBytes("UTF-8").length;
			len += "\r\n".length();
		}
		for (Map.Entry<String, File> e : files.entrySet()) {
			String name = new File(e.getKey()).getName();
			len += ("--" + BOUNDARY + "\r\n").length();
			len += ("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + name + "\"\r\n")
					.getBytes("UTF-8").length;
			len += "Content-Type: application/octet-stream\r\n\r\n".length();
			len += e.getValue().length();
			len += "\r\n".length();
		}
		len += ("--" + BOUNDARY + "--\r\n").length();
		return len;
	}

	/** 上传多个文件（键为文件名），返回应答正文 */
	static String post(String url, String request, Map<String, File> files, Progress progress) throws IOException {
		long total = 0;
		for (File f : files.values()) {
			if (!f.isFile()) {
				throw new IOException("no such file: " + f);
			}
			total += f.length();
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		long length = multipartLength(request, files);
		if (length <= Integer.MAX_VALUE) {
			conn.setFixedLengthStreamingMode((int) length);
		} else {
			conn.setChunkedStreamingMode(0);
		}
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		try {
			if (request != null) {
				out.writeBytes("--" + BOUNDARY + "\r\n");
				out.writeBytes("Content-Disposition: form-data; name=\"request\"\r\n\r\n");
				out.write(request.getBytes("UTF-8"));
				out.writeBytes("\r\n");
			}
			long sent = 0;
			byte[] buf = new byte[8192];
			for (Map.Entry<String, File> e : files.entrySet()) {
				String name = new File(e.getKey()).getName();
				out.writeBytes("--" + BOUNDARY + "\r\n");
				out.write(("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + name + "\"\r\n")
						.getBytes("UTF-8"));
				out.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
				InputStream in = new FileInputStream(e.getValue());
				try {
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
						sent += n;
						if (progress != null && total > 0) {
							progress.onProgress((int) total, sent / (float) total);
						}
					}
				} finally {
					in.close();
				}
				out.writeBytes("\r\n");
			}
			out.writeBytes("--" + BOUNDARY + "--\r\n");
			out.flush();
		} finally {
			out.close();
		}
		InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
		if (in == null) {
			throw new IOException("HTTP " + conn.getResponseCode());
		}
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				body.write(buf, 0, n);
			}
			return body.toString("UTF-8");
		} finally {
			in.close();
			conn.disconnect();
		}
	}
}
