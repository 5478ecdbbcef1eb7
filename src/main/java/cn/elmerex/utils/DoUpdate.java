/*
 * Downloads an APK to a cache folder on external storage, shows its progress in a notification and
 * then opens the system installer on it. doUpdate calls viewInit to set up the notification parts
 * and raise isDownloading, then getFile starts a worker thread that creates the folder, streams
 * the file in 1 KB chunks and posts each percentage to the handler. The handler runs on the thread
 * that built this object; it redraws the notification and at 100% cancels it and lowers
 * isDownloading. The worker calls openFile once downFile returns.
 */
package cn.elmerex.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import cn.elmerex.R;
import cn.elmerex.activity.NotificationService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

// 软件更新
public class DoUpdate {
	private Context context;
	private String currentFilePath = "";
	private String currentTempFilePath = "";
	private int progress = 0;
	private RemoteViews view = null;
	/**
	 * Reused for every progress update, always under notification id 0.
	 */
	private Notification notification = new Notification();
	private NotificationManager manager = null;
	private PendingIntent pIntent = null;
	private boolean isDownloading = false;

	public DoUpdate(Context context) {
		this.context = context;
	}

	// 实现更新
	public void doUpdate(String softUrl) {
		viewInit();
		getFile(softUrl);
	}
 

	/**
	 * The download runs on a new thread so network and file I/O stay off the calling thread.
	 */
	private void getFile(String strPath) {
		try {
			if (strPath.equals(currentFilePath)) {
				getDataSource(strPath);
			}
			currentFilePath = strPath;
			final String strPath_ = strPath;
			Runnable r = new Runnable() {
				public void run() {
					try {
						getDataSource(strPath_);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			};
			Thread thread = new Thread(r);
			thread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getDataSource(String strPath) {
		// mkdirs also creates missing parents and just returns false when the folder already
		// exists.
		new File(PhoneService.getSDCardPath() + "telling/cache").mkdirs();
		downFile(strPath, "haojihui" + ".apk");
		openFile();
	}

	private void downFile(String url, String sdUrl) {
		BasicHttpParams httpParameters = new BasicHttpParams();
		/* 设置联接超时和 Socket 超时 */
		HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
		HttpConnectionParams.setSoTimeout(httpParameters, 60000);
		HttpClient client = new DefaultHttpClient(httpParameters);
		HttpGet httpRequest = new HttpGet(url);
		try {
			HttpResponse response = client.execute(httpRequest);
			HttpEntity entity = response.getEntity();
			long length = entity.getContentLength();
			InputStream is = entity.getContent();
			FileOutputStream fileOutputStream = null;
			if (is != null) {
				// 通知栏初始化
				notification.icon = R.drawable.logo_small;
				view.setImageViewResource(R.id.image, R.drawable.logo_small);
				// 获取文件位置
				File file = new File(PhoneService.getSDCardPath()
						+ "telling/cache", sdUrl);
				// 输出文件
				fileOutputStream = new FileOutputStream(file);
				byte[] buf = new byte[1024];
				int ch = -1;
				int count = 0;
				// Checking isDownloading after each read lets the handler stop the loop once it
				// has shown 100%.
				while ((ch = is.read(buf)) != -1 && isDownloading) {
					fileOutputStream.write(buf, 0, ch);
					count += ch;
					// The 100L makes the product a long so large files don't overflow int:
					// 30,000,000 bytes times 100 exceeds the int range, but as a long over a
					// length of 60,000,000 it gives 50.
					progress = (int) (count * 100L / length);
					handler.obtainMessage(100, progress, 0).sendToTarget();
				}
			}
			fileOutputStream.flush();
			if (fileOutputStream != null) {
				fileOutputStream.close();
				fileOutputStream = null;
			}
		} catch (Exception ex) {
		}
	}

	private void openFile() {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		// Must match the folder and name downFile writes to.
		String fileUrl = PhoneService.getSDCardPath() + "telling/cache" + "/"
				+ "haojihui" + ".apk";
		Uri uri = Uri.fromFile(new File(fileUrl));
		// This MIME type makes ACTION_VIEW go to the package installer.
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	// 删除已经下载的文件
	public void delFile() {
		File myFile = new File(currentTempFilePath);
		if (myFile.exists()) {
			myFile.delete();
		}
	}

	// 通知栏
	private void viewInit() {
		isDownloading = true;
		manager = (NotificationManager) context
				.getSystemService(context.NOTIFICATION_SERVICE);
		view = new RemoteViews(context.getPackageName(), R.layout.notification);
		Intent intent = new Intent(context, NotificationService.class);
		pIntent = PendingIntent.getService(context, 0, intent, 0);
	}

	/**
	 * Built with the no-arg constructor, so it uses the Looper of the thread that constructs
	 * DoUpdate; that thread must have one.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				view.setProgressBar(R.id.pb, 100, msg.arg1, false);
				view.setTextViewText(R.id.tv, msg.arg1 + "%");
				notification.contentView = view;
				notification.contentIntent = pIntent;
				manager.notify(0, notification);
				// 100 is reached only when count equals length, e.g. 2048 of 2048 bytes.
				if (msg.arg1 == 100) {
					manager.cancel(0);
					isDownloading = false;
					Toast.makeText(context, "下载完毕", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
}
