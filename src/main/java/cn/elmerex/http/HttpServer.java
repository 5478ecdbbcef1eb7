/*
 * Low-level GET and POST helper over Apache HttpClient that returns the raw response body as
 * bytes. Both methods take the sessionid and agent entries out of the parameter map and send them
 * as Cookie and User-Agent headers; the remaining entries go out as a URL query for GET or as a
 * JSON body for POST. A new client with 10-second connect and read timeouts is built per call, so
 * only the HttpServer object itself is shared. The map passed in is changed by these removals.
 */
package cn.elmerex.http;

import android.util.Log;

import cn.elmerex.utils.StringUtils;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * 网络请求底层类
 */
public class HttpServer {
	private static HttpServer httpServer = null;
	private static final int SO_TIMEOUT = 10000;// 超时
	/**
	 * Connection timeout in milliseconds; SO_TIMEOUT is the limit on waiting for data once
	 * connected.
	 */
	private static final int REQUEST_TIMEOUT = 10000;// 请求超时,等待返回超时
	

	public static HttpServer getInstance() {
		if (httpServer == null) {
			httpServer = new HttpServer();
		}
		return httpServer;
	} 

	/**
	 * 创建一个新的 HttpClient, 设置协议版本、编码和超时
	 */
	private HttpClient getHttpClient() {
		// http连接参数设置
		BasicHttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "UTF-8");
		HttpConnectionParams.setConnectionTimeout(params, REQUEST_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
		HttpConnectionParams.setTcpNoDelay(params, false);

		return new DefaultHttpClient(params);
	}

	/**
	 * Failures while executing or reading are caught here and give null, as does any status other
	 * than 200.
	 */
	public byte[] doGet(String url, Map<String, Object> paramMap)
			throws ConnectTimeoutException, ClientProtocolException,
			IOException, Exception {
		HttpClient httpClient = getHttpClient();
		HttpGet request = null;
		Log.i("http_type", "This do get");
		// With a null map the URL is requested unchanged, with no cookie or agent header.
		if (paramMap != null) {
			Log.i("url=", url);
			Set<String> keys = paramMap.keySet();
			Object[] keyArray = keys.toArray();
			int len = keyArray.length;
			// Parameters are logged with the session id masked.
			for (int i = 0; i < len; i++) {
				// 会话 ID 不写入日志
				Log.i("key=", String.valueOf(keyArray[i]) + "--" + "value="
						+ ("sessionid".equals(keyArray[i]) ? "***"
								: String.valueOf(paramMap.get(keyArray[i]))));
			}
			// GET请求参数放置
			String sessionid = (String) paramMap.get("sessionid");
			if (!StringUtils.isNullOrEmpty(sessionid)) {
				paramMap.remove("sessionid");
			}
			String agent = null;
			if (!StringUtils.isNullOrEmpty((String) paramMap.get("agent"))) {
				agent = paramMap.get("agent").toString();
				paramMap.remove("agent");
			}
			// Both entries are removed first so they appear only as headers, not in the query.
			url += "?" + parametersToString(paramMap);
			request = new HttpGet(url);
			request.addHeader("Cookie", "JSESSIONID=" + sessionid);
			if (!StringUtils.isNullOrEmpty(agent)) {
				request.addHeader("User-Agent", agent);
			}
		} else {
			request = new HttpGet(url);
			Log.i("url", url);
		}
 
		request.addHeader("Content-Type", "application/json;charset=utf-8");
		byte[] result = null;
		try {
			HttpResponse response = httpClient.execute(request);
			if (response.getStatusLine().getStatusCode() != 200) {
				result = null;
			} else {
				result = readStream(response.getEntity().getContent());
				request.abort();
			}

		} catch (Exception e) {
			result = null;
		}
		return result;
	}

	/**
	 * Unlike doGet, the execute call below is outside the try block, so connection errors are
	 * thrown to the caller; paramMap must not be null.
	 */
	public byte[] doPost(String url, Map<String, Object> paramMap)
			throws ConnectTimeoutException, ClientProtocolException,
			IOException, Exception {
		HttpClient httpClient = getHttpClient();
		HttpPost request = new HttpPost(url);

		// Parameters are logged with the session id masked.
		Set<String> keys = paramMap.keySet();
		Object[] keyArray = keys.toArray();
		int len = keyArray.length;
		for (int i = 0; i < len; i++) {
			// 会话 ID 不写入日志
			Log.i("key=", String.valueOf(keyArray[i]) + "--" + "value="
					+ ("sessionid".equals(keyArray[i]) ? "***"
							: String.valueOf(paramMap.get(keyArray[i]))));
		}
		request.addHeader("Content-Type", "application/json;charset=utf-8");
		request.addHeader("Accept-Language", "zh-CN");
		String agent = null;
		if (!StringUtils.isNullOrEmpty((String) paramMap.get("agent"))) {
			agent = paramMap.get("agent").toString();
			paramMap.remove("agent");
		}
		if (!StringUtils.isNullOrEmpty(agent)) {
			request.addHeader("User-Agent", agent);
		}
		String sessionid = (String) paramMap.get("sessionid");
		Log.i("http_type", "This do post");
		Log.i("url=", url);
		if (!StringUtils.isNullOrEmpty(sessionid)) {
			request.addHeader("Cookie", "JSESSIONID=" + sessionid);
			paramMap.remove("sessionid");
		}
		// The body is the JSON form of the map after agent and sessionid have been removed, e.g.
		// {"pageIndex":1,"pageSize":12}.
		StringEntity entity = new StringEntity(JSON.toJSONString(paramMap),
				"UTF-8");
		request.setEntity(entity);
		HttpResponse response =  httpClient.execute(request);
		byte[] result = null;
		try {
			// A non-200 reply still has its body read and returned, so an error page reaches the
			// caller as if it were data.
			if (response.getStatusLine().getStatusCode() != 200) {
				result = readStream(response.getEntity().getContent());
			} else {
				result = readStream(response.getEntity().getContent());
				request.abort();
			}
		} catch (Exception e) {
			result = null;
		}
		return result;
	}

	/**
	 * Joins entries as key=value pairs separated by "&", encoding only the values as UTF-8; e.g.
	 * pageIndex 1 and pageSize 12 give "pageIndex=1&pageSize=12", in the map's key order.
	 */
	private String parametersToString(Map<String, Object> paramMap)
			throws UnsupportedEncodingException {
		Set<String> keys = paramMap.keySet();
		Object[] keyArray = keys.toArray();
		StringBuffer paramSB = new StringBuffer();
		int len = keyArray.length;
		for (int i = 0; i < len; i++) {
			paramSB.append(String.valueOf(keyArray[i]) + "=");
			paramSB.append(URLEncoder.encode(
					String.valueOf(paramMap.get(keyArray[i])), "UTF-8"));

			if (i != len - 1) {
				paramSB.append("&");
			}
		}

		String outStr = paramSB.toString();
		if (outStr.indexOf("&") == 0) {
			outStr = outStr.substring(1);
		}

		return outStr;
	}

	/**
	 * 从输入流读出数据
	 */
	private byte[] readStream(InputStream in) {
		ByteArrayOutputStream boStream = new ByteArrayOutputStream();
		byte[] data = null;
		try {
			int ch;
			// Reads one byte at a time until end of stream; any read error makes the whole result
			// null.
			while ((ch = in.read()) != -1) {
				boStream.write(ch);
			}

			close(in);
			close(boStream);
			// Calling toByteArray after close is fine, since closing a ByteArrayOutputStream keeps
			// its contents.
			data = boStream.toByteArray();
		} catch (Exception e) {
			data = null;
		}
		return data;
	}

	/**
	 * 关闭Stream
	 */
	private void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
