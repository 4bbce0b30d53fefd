package com.elmevan.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Posts keys and values, paired by index, as form fields and returns the reply body.
 */
public class PostDataHelper {

	private ArrayList<String> keys, values;

	public PostDataHelper(ArrayList<String> keys, ArrayList<String> values, Context context) {
		this.keys = keys;
		this.values = values;
	}

	/** Returns the reply body, or null when the call fails. */
	public String postData(String url) {
		HttpURLConnection connection = null;
		try {
			StringBuilder form = new StringBuilder();
			for (int i = 0; i < keys.size(); i++) {
				if (i > 0)
					form.append('&');
				// A missing value (e.g. a share with no Id) is sent as an empty field.
				String value = values.get(i) == null ? "" : values.get(i);
				form.append(URLEncoder.encode(keys.get(i), "UTF-8")).append('=')
						.append(URLEncoder.encode(value, "UTF-8"));
			}
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;)
				body.write(buffer, 0, n);
			in.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}
}
