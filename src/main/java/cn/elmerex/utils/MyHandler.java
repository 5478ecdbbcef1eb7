/*
 * Turns Message codes into UI feedback: code 1 runs the listener's callBack, codes -1 to -5 show a
 * short Toast with a network or server error text using the stored context, and any other code is
 * ignored.
 */
package cn.elmerex.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

public class MyHandler extends Handler {
	private Context contextHandler;
	public MyHandler() {
	}
	public MyHandler(Context context) {
		contextHandler = context;
	}

	public MyHandler(Context context, HandlerListener handlerListener) {
		this.contextHandler = context;
		this.handlerListener = handlerListener;
	}

	/**
	 * A final int with a literal initializer is a compile-time constant, so it can serve as a case
	 * label.
	 */
	public final int RESULT_OK = 1;
	public HandlerListener handlerListener;

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case RESULT_OK: {
			try {
				// The listener is null when one of the first two constructors was used; that
				// NullPointerException, like any exception from callBack, is caught and printed.
				handlerListener.callBack();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		case -1:
			Toast.makeText(contextHandler, "请检查你的网络连接!", Toast.LENGTH_SHORT).show();
			break;
		case -2:
			Toast.makeText(contextHandler, "您的网络不稳定!", Toast.LENGTH_SHORT).show();
			break;
		case -3:
			Toast.makeText(contextHandler, "连接异常，请稍后重试!",Toast.LENGTH_SHORT).show();
			break;
		case -4:
			Toast.makeText(contextHandler, "服务器无响应,请稍后重试",Toast.LENGTH_SHORT).show();
			break;
		case -5:
			Toast.makeText(contextHandler, "无响应,请稍后重试",Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	public interface HandlerListener {
		void callBack() throws Exception;
	}
	
}
