/*
 * Static helpers for the screens: toasts, an OK-only dialog, network and keyboard checks, a
 * blocking HTTP GET, and lenient number and text conversion. getUrl builds its own client from
 * getHttpClient on every call and shuts it down afterwards, so no connection is shared between
 * calls.
 */
package com.dortanex.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class Utils {

	private static final String TAG = "Utils";
	private static final int TIMEOUT = 15000;

	public static void toastCenter(Context context, String msg) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public static void toast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	public static void alert(Context context, String title, String msg) {
		new AlertDialog.Builder(context)
			.setTitle(title)
			.setMessage(msg)
			.setPositiveButton(android.R.string.ok, null)
			.show();
	}

	/**
	 * False when the connectivity service is unavailable or there is no active network; true only
	 * when the active network reports connected.
	 */
	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void hideKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/* Body of a GET answered with 200, else null */
	public static byte[] getUrl(String url) {
		// Stays null for any status but 200, even 204, and for any exception, which is logged and
		// not rethrown. The call blocks until the body is read or a 15-second timeout hits, so the
		// callers run it in background tasks.
		byte[] data = null;
		HttpClient httpClient = getHttpClient();
		try {
			HttpResponse response = httpClient.execute(new HttpGet(url));
			if (response.getStatusLine().getStatusCode() == 200) {
				data = EntityUtils.toByteArray(response.getEntity());
			}
		} catch (Exception e) {
			Log.i(TAG, "getUrl " + url + ": " + e);
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return data;
	}

	public static HttpClient getHttpClient() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		return new DefaultHttpClient(params);
	}

	/**
	 * Trims, then parses; null, empty or non-numeric text such as "12a" gives 0, which can't be
	 * told apart from a real zero.
	 */
	public static long getLong(String value) {
		try {
			return Long.parseLong(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/* The text as clean UTF-8, trimmed; never null */
	public static String getUTF(String value) {
		if (value == null) return "";
		// The round trip through UTF-8 bytes replaces characters that can't be encoded, such as a
		// lone surrogate, before trimming.
		return new String(value.getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8).trim();
	}

	public static String getEncodedQuery(String value) {
		try {
			// Spaces become '+' and reserved characters are percent-encoded, e.g. "a b&c" gives
			// "a+b%26c"; value must not be null.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
