/*
 * Checks the server for a newer app version and, when there is one, offers it in a dialog; on
 * confirmation it downloads the package on a worker thread and hands it to the system installer.
 * checkAppUpdate posts the version request and compares the reply's versionCode with the installed
 * one. It then calls showUpdateDialog, whose positive button starts download. One shared instance
 * holds the open dialog and a downloading flag, so a second confirmation during a running download
 * does nothing. Download progress is written to the static DownLoadService.progress for the
 * service started alongside it, and the result is handled back on the main thread.
 */
package com.zalnetia.weile.utils.system;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.zalnetia.weile.im.CachePaths;
import com.zalnetia.weile.net.HttpCallbacks;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.HttpRequestBody;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.service.DownLoadService;
import com.zalnetia.weile.utils.ImageUtil;
import com.zalnetia.weile.utils.JSONReadUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新（act=requestVersionUpdate）：应答 data 中 versionCode、versionName、content、url。
 * 服务端版本号大于本机时提示更新，确认后把安装包下载为 weile.apk（下载进度由 DownLoadService 通知）并打开安装。
 */
public class UpdateApkUtil {

	/**
	 * Created lazily; getUpdateApkUtil is synchronized so concurrent first calls still get the
	 * same object.
	 */
	private static UpdateApkUtil instance;
	/**
	 * Dialog currently shown, or null; showUpdateDialog closes the previous one first, so at most
	 * one is tracked.
	 */
	private AlertDialog dialog;
	/**
	 * Set from the start of download until the worker thread ends, whether it succeeded or failed.
	 */
	private boolean downloading;

	public static synchronized UpdateApkUtil getUpdateApkUtil() {
		if (instance == null) {
			instance = new UpdateApkUtil();
		}
		return instance;
	}

	/** showLatest 为 true 时（手动检查）没有新版本也给出提示 */
	public void checkAppUpdate(final Context context, final boolean showLatest) {
		try {
			HttpClient.request(ServiceUrl.getVersionUpdateUrl(), HttpRequestBody.requestVersionUpdate(),
					new HttpCallbacks.ResponseCallback() {
						@Override
						public void onSuccess(String response) throws JSONException {
							// A null or empty result counts as a failed check, which is reported
							// only on a manual check.
							String content = JSONReadUtils.JsonEnncryptToString(new JSONObject(response));
							if (content == null || content.length() == 0) {
								if (showLatest) {
									Toast.makeText(context, "检查更新失败", Toast.LENGTH_SHORT).show();
								}
								return;
							}
							JSONObject data = new JSONObject(content);
							int serverCode = data.optInt("versionCode", 0);
							// Strictly greater is required: for example, a server code of 12
							// against an installed 11 shows the dialog, while equal codes of 11
							// only give the "already latest" toast when showLatest is set. An
							// empty url never offers an update.
							if (serverCode > TelephoneUtil.getVersionCode(context) && data.optString("url", "").length() > 0) {
								showUpdateDialog(context, data.optString("versionName", ""), data.optString("content", ""),
										data.optString("url"));
							} else if (showLatest) {
								Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(int code, String response) {
							if (showLatest) {
								Toast.makeText(context, "检查更新失败", Toast.LENGTH_SHORT).show();
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void showUpdateDialog(final Context context, String versionName, String content, final String url) {
		// Replaces rather than stacks dialogs when checks overlap.
		dismissDialog();
		try {
			dialog = new AlertDialog.Builder(context).setTitle("发现新版本 " + versionName).setMessage(content)
					.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface d, int which) {
							// The application context is used so the download and the later
							// install do not depend on the page that showed the dialog.
							download(context.getApplicationContext(), url);
						}
					}).setNegativeButton("以后再说", null).create();
			dialog.show();
		} catch (RuntimeException e) {
			// 页面已关闭
			dialog = null;
		}
	}

	private void download(final Context context, final String url) {
		if (downloading) {
			return;
		}
		downloading = true;
		// Reset before the service starts so it does not show a finished value left by an earlier
		// run.
		DownLoadService.progress = 0;
		context.startService(new Intent(context, DownLoadService.class));
		// Fixed name, so each download overwrites the previous package.
		final File apk = new File(CachePaths.baseCacheDir(), "weile.apk");
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok = false;
				HttpURLConnection conn = null;
				InputStream in = null;
				FileOutputStream out = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					// This is -1 when the server sends no length; progress then stays at 0 until
					// it is set to 100 at the end.
					int total = conn.getContentLength();
					in = conn.getInputStream();
					out = new FileOutputStream(apk);
					byte[] buf = new byte[8192];
					long done = 0;
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
						done += n;
						if (total > 0) {
							// Uses long arithmetic, so done * 100 cannot overflow for large files.
							// Example: 4,096,000 of 8,192,000 bytes gives 50.
							DownLoadService.progress = (int) (done * 100 / total);
						}
					}
					// Closed explicitly so that a failing close counts as a failed download; the
					// finally block covers the paths that threw.
					out.close();
					in.close();
					DownLoadService.progress = 100;
					ok = true;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					ImageUtil.closeQuietly(out);
					ImageUtil.closeQuietly(in);
					if (conn != null) {
						conn.disconnect();
					}
				}
				// Cleared on both outcomes, so a failed download can be started again from a new
				// dialog.
				downloading = false;
				final boolean success = ok;
				// Starting the installer and showing the toast are posted to the main thread,
				// since this code runs on the worker thread.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (success) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(apkUri(context, apk), "application/vnd.android.package-archive");
							// NEW_TASK is needed because the context is not an activity; the read
							// grant lets the installer open a content URI.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
							context.startActivity(intent);
						} else {
							Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}).start();
	}

	/** 7.0 起不能把 file:// 交给其他应用，安装包经清单中声明的 FileProvider 读取 */
	public static Uri apkUri(Context context, File apk) {
		// The authority is the package name plus ".fileprovider" and has to match the provider
		// declared for the app; below API 24 a plain file URI is used.
		return Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(context,
				context.getPackageName() + ".fileprovider", apk) : Uri.fromFile(apk);
	}

	/**
	 * Does nothing when no dialog is tracked, and clears the reference even when dismiss throws.
	 */
	public void dismissDialog() {
		if (dialog != null) {
			try {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			} catch (RuntimeException e) {
				// 所属页面已销毁
			}
			dialog = null;
		}
	}
}
