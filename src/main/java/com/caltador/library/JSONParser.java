/*
 * Opens one HttpURLConnection, writes a form body for POST, reads the whole answer as UTF-8 and
 * parses it into a JSONObject; every error ends as a logged null.
 */
package com.caltador.library;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import android.util.Log;

/**
 * Sends one request to the server and parses the answer. GET carries its arguments in the URL
 * path, POST sends the params as a form. Returns null when the request or the parse fails.
 */
public class JSONParser {

	public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Connecting and reading each give up after 15 seconds.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod(method);

			// The check is case-sensitive: only POST writes a body, and params are not read for
			// any other method.
			if (method.equals("POST")) {
				StringBuilder form = new StringBuilder();
				for (NameValuePair param : params) {
					// Pairs are joined with &, names and values are URL-encoded, and a null value
					// is sent empty: a=1 and b=null give a=1&b=.
					if (form.length() > 0) form.append('&');
					form.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
				}
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream os = conn.getOutputStream();
				os.write(form.toString().getBytes("UTF-8"));
				os.close();
			}

			// An HTTP error status throws here and comes back as null through the catch.
			InputStream is = conn.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				// readLine drops the line breaks, so one is put back after each line.
				sb.append(line).append('\n');
			}
			reader.close();

			return new JSONObject(sb.toString());
		} catch (Exception e) {
			Log.e("JSON Parser", "Request to " + url + " failed: " + e);
			return null;
		} finally {
			// The connection is closed on success and failure alike.
			if (conn != null) conn.disconnect();
		}
	}
}
