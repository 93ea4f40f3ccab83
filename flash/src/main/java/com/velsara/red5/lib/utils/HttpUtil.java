/*
 * Sends one HTTP request and returns the body decoded as UTF-8; non-null data goes out as a form
 * body that the caller must already have URL-encoded.
 */
package com.velsara.red5.lib.utils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpUtil {
	
	/**
	 * 发送一次 HTTP 请求, data 不为 null 时作为请求体
	 * @return 响应内容
	 */
	public static String sendData(String url, String method, String data) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(method);
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(60000);
		if (data != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(data.getBytes(StandardCharsets.UTF_8));
			out.close();
		}
		// An error status makes getInputStream throw IOException, so the caller never sees that
		// body.
		try (InputStream in = conn.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			conn.disconnect();
		}
	}
}
