/*
 * Encodes AjaxParams as an application/x-www-form-urlencoded body on the caller's thread, then
 * opens, writes and reads the connection on the shared daemon pool, and posts the outcome to the
 * main looper. open, post and read are package-level helpers that UploadFileUtils reuses, and
 * EXECUTOR is the one pool both classes share. getResultWithKey adds the stored credentials before
 * delegating to getResult.
 */
package com.norlemex.dictor.app.net;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.norlemex.afinal.http.AjaxCallBack;
import com.norlemex.afinal.http.AjaxParams;
import com.norlemex.dictor.app.UserInfoConfig;
import com.norlemex.dictor.app.bean.UserBean;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Form POSTs to the backend. The request runs on a background thread; the callback runs on the
 * main thread: onSuccess(body) for HTTP 200, onFailure otherwise.
 */
public class NetUtils {
	/**
	 * Cached pool: idle threads are reused and new ones made on demand with no cap; daemon threads
	 * keep a pending request from holding the JVM open.
	 */
	static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "NetUtils");
			t.setDaemon(true);
			return t;
		}
	});
	private final Context context;

	private NetUtils(Context context) {
		this.context = context;
	}

	/**
	 * Returns a fresh instance on every call; nothing is cached.
	 */
	public static NetUtils getIntence(Context context) {
		return new NetUtils(context);
	}

	/**
	 * Like getResult, with the stored user's uid and ukey added. The context must be an Activity.
	 */
	public void getResultWithKey(String url, AjaxParams params, AjaxCallBack<String> callBack) {
		// The keys are put into the caller's params object, so that same AjaxParams still carries
		// uid and ukey if reused later.
		UserBean user = UserInfoConfig.getUserBean((Activity) context);
		params.put("uid", user.getUid());
		params.put("ukey", user.getUkey());
		getResult(url, params, callBack);
	}

	public void getResult(final String url, AjaxParams params, final AjaxCallBack<String> callBack) {
		final StringBuilder form = new StringBuilder();
		try {
			// Null values are skipped so encode never sees null; in the map's iteration order,
			// {a=1, b=null, c=x y} becomes a=1&c=x+y.
			for (Map.Entry<String, String> e : params.getParams().entrySet()) {
				if (e.getValue() == null) {
					continue;
				}
				form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8"))
						.append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		} catch (IOException e) {
			// encode throws only for an unknown charset, and UTF-8 is always supported, so this
			// branch is not expected to run.
			throw new IllegalStateException(e);
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Opening, writing and reading run here off the main thread, since Android
					// forbids network I/O on the main thread.
					HttpURLConnection conn = open(url);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					OutputStream out = conn.getOutputStream();
					out.write(form.toString().getBytes("UTF-8"));
					out.close();
					deliver(conn, callBack);
				} catch (final IOException e) {
					post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(e, 0, e.getMessage());
						}
					});
				}
			}
		});
	}

	static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// 20 seconds to connect, and 20 seconds for each read that waits for data.
		conn.setConnectTimeout(20000);
		conn.setReadTimeout(20000);
		conn.setRequestMethod("POST");
		// Allows callers to write a request body through getOutputStream.
		conn.setDoOutput(true);
		return conn;
	}

	/**
	 * Reads the reply and hands it to the callback on the main thread.
	 */
	private static void deliver(HttpURLConnection conn, final AjaxCallBack<String> callBack) throws IOException {
		final int status = conn.getResponseCode();
		// Non-200 replies are read from the error stream, which can be null; read turns that into
		// an empty body.
		final String body = read(status == HttpURLConnection.HTTP_OK ? conn.getInputStream() : conn.getErrorStream());
		conn.disconnect();
		post(new Runnable() {
			@Override
			public void run() {
				if (status == HttpURLConnection.HTTP_OK) {
					callBack.onSuccess(body);
				} else {
					callBack.onFailure(null, status, body);
				}
			}
		});
	}

	static void post(Runnable r) {
		// A new Handler on the main looper each time; runnables posted this way run in order on
		// the main thread.
		new Handler(Looper.getMainLooper()).post(r);
	}

	static String read(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1;) {
			bytes.write(buf, 0, n);
		}
		in.close();
		// Bytes are gathered first and decoded once, so multi-byte UTF-8 characters split across
		// 4096-byte reads stay intact.
		return bytes.toString("UTF-8");
	}
}
