package com.zalnetia.weile.utils;

import java.io.File;
import java.io.IOException;

/** 文件上传（同 ImageUploadUtil 的 multipart 格式），在后台线程上传并回调 */
public class FileUploadUtil {

	public interface UpLoadCallBackListener {
		/** progress 为总字节数，total 为已上传比例（0-1） */
		void uploadProgress(int progress, float total);

		void uploadResult(boolean result, String msg);
	}

	public static void uploadFile(final String url, final File file, final String fileName, final String request,
			final UpLoadCallBackListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String response = ImageUploadUtil.post(url, request, fileName, file, new ImageUploadUtil.Progress() {
						@Override
						public void onProgress(int total, float done) {
							listener.uploadProgress(total, done);
						}
					});
					listener.uploadResult(ImageUploadUtil.isSuccess(response), response);
				} catch (OutOfMemoryError e) {
					listener.uploadResult(false, "OutOfMemoryError");
				} catch (IOException e) {
					listener.uploadResult(false, e.getMessage());
				}
			}
		}).start();
	}
}
