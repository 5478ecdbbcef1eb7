/*
 * Turns HttpServer results into one string: the UTF-8 body on success or a status code that DoHttp
 * turns into a toast. A null body gives "2", timeout and protocol errors "3", an
 * IllegalStateException "4", other I/O errors "5", and anything else an empty string. The timeout
 * and protocol catches must stay above IOException, since those exceptions are IOException
 * subclasses and would otherwise be reported as "5".
 */
package cn.elmerex.http;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * Http utils
 */
public class HttpTools {
	private static HttpTools instance;
	
	/**
	 * The context is not used; one shared instance is created on the first call.
	 */
	public static HttpTools getInstance(Context mContext) {
		if (instance == null) {
			instance = new HttpTools();
		}
		return instance;
	}
	

	public String doPost(String url, Map<String, Object> params) {
		HttpServer server = HttpServer.getInstance();
		String result = null;
		try {
			byte[] data = server.doPost(url, params);
			if (data == null) {
				// 网络异常
				result = "2";
			} else {
				Log.i("result", new String(data, "utf-8"));
				result = new String(data, "utf-8");
			}
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			// 请求超时
			result = "3";
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			result = "3";
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			result = "3";
		} catch (IOException e) {
			e.printStackTrace();

			// 服务器无应答
			result = "5";
		} catch (IllegalStateException e) {
			e.printStackTrace();
			result = "4";
		} catch (Exception e) {
			e.printStackTrace();
			result = "";
		}
		return result;
	}

	public String doGet(String url, Map<String, Object> params) {
		HttpServer server = HttpServer.getInstance();
		// The start value is replaced on every path; because HttpServer.doGet catches its own
		// execute errors, most GET network failures come back as "2" here.
		String result = "3";
		try {
			byte[] data = server.doGet(url, params);
			if (data == null) {
				// 网络异常
				result = "2";
			} else {
				Log.i("result", new String(data, "utf-8"));
				result = new String(data, "utf-8");
			}
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			// 请求超时
			result = "3";
		} catch (ConnectTimeoutException e) {
			result = "3";
		} catch (ClientProtocolException e) {
			result = "3";
		} catch (IOException e) {
			// 服务器无应答
			result = "5";
		} catch (IllegalStateException e) {
			result = "4";
		} catch (Exception e) {
			e.printStackTrace();
			result = "";
		}
		return result;
	}
}
