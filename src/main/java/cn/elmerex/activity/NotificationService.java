/*
 * Service with no behaviour of its own; onBind returns null, so it offers no binding interface.
 */
package cn.elmerex.activity;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 下载更新时通知栏点击所指向的服务
 */
public class NotificationService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
