/*
 * Downloads an APK on a background thread while a horizontal ProgressDialog shows the bytes
 * received, hands the resulting File to the caller's Handler, and launches the system installer
 * for it. The dialog is held in a static field shared by the UI-thread setup and the worker
 * thread. From Android N the file is exposed through a FileProvider content URI with a read grant,
 * and earlier versions use a plain file URI.
 */
package com.zensatra.wallpaper.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadUtil {
	/**
	 * Replaced on each downLoadApk call; the worker thread reads this field when it finishes.
	 */
	private static ProgressDialog pd;//下载用对话框

	/**
	 * @param url      下载apk路径
	 * @param savepath 保存路径
	 */
	public static void downLoadApk(Context context, Handler handler, final String url, final String savepath) {
		pd = new ProgressDialog(context);
		pd.setTitle("下载");
		pd.setMessage("正在下载中...");
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Back press cannot close it; the single button only hides the dialog, and the download
		// keeps running.
		pd.setCancelable(false);
		pd.setButton("后台下载", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				pd.dismiss();
			}
		});
		pd.show();

		new Thread(new Runnable() {
			public void run() {
				// Runs the blocking overload off the UI thread; it returns null on any exception.
				File file = downLoadApk(pd, url, savepath);
				if (file != null && handler != null) {
					Message message = handler.obtainMessage();
					// The Handler gets what 9999 with the File in obj; nothing is sent when the
					// download fails or no Handler is given.
					message.what = 9999;
					message.obj = file;
					handler.sendMessage(message);
				}
				if (pd.isShowing())
					pd.dismiss();
			}
		}).start();
	}

	//下载方法
	public static File downLoadApk(ProgressDialog pd, String urlStr, String savePath) {
		try {
			URL url = new URL(urlStr);//url 定位资源
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			conn.setConnectTimeout(5000);
			conn.setReadTimeout(60 * 1000);
			InputStream in = conn.getInputStream();
			// The dialog maximum is the server's Content-Length, which is -1 when the server does
			// not send one.
			if (pd != null) pd.setMax(conn.getContentLength());

			File file = new File(savePath);//savePath为保存地址
			if (file.exists()) {
				long fileByte = file.length();
				int urlByte = conn.getContentLength();
				// An existing file of the same size as the server's content is reused without
				// downloading, e.g. a 5,000,000-byte file against a Content-Length of 5,000,000.
				if (urlByte == fileByte) {
					pd.dismiss();
					in.close();
					return file;
				}
			}


			// Otherwise the file is overwritten from the start, and progress is the running byte
			// total.
			FileOutputStream out = new FileOutputStream(file);
			byte[] bytes = new byte[1024];
			int length;
			int downloaded = 0;
			while ((length = in.read(bytes)) != -1) {
				out.write(bytes, 0, length);
				downloaded = downloaded + length;
				if (pd != null) pd.setProgress(downloaded);
			}
			out.flush();
			out.close();
			in.close();

			return file;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	//安装程序
	public static void installApk(Context context, File apkFile) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		Uri uri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// The authority must match the FileProvider the app declares; the grant flag lets the
			// installer read the content URI.
			uri = FileProvider.getUriForFile(context, "com.zensatra.wallpaper.fileprovider", apkFile);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			uri = Uri.fromFile(apkFile);
		}

		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		context.startActivity(intent);
		((Activity) context).finish();
	}

}
