/*
 * Builds a multipart body by hand: one part per map in fields, then the file part, then the
 * closing boundary, written straight to the connection NetUtils.open creates. upload runs send on
 * NetUtils' shared pool and posts the outcome to the main thread through NetUtils.post, turning a
 * null reply or an IOException into faile.
 */
package com.norlemex.dictor.app.net;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

/**
 * Uploads one file as multipart/form-data (field "file"), with each map's "key"/"value" as a form
 * field. scuess(reply) on HTTP 200, faile() otherwise; both on the main thread.
 */
public class UploadFileUtils {
	/**
	 * This text must not occur in the file bytes or field values, or the server would split the
	 * body there.
	 */
	private static final String BOUNDARY = "----UploadFileUtilsBoundary7d4a6d158c9";
	private final String url;
	private final List<Map<String, String>> fields;
	private final String path;
	private final CallBack callBack;

	public UploadFileUtils(String url, List<Map<String, String>> fields, String path, CallBack callBack) {
		this.url = url;
		this.fields = fields;
		this.path = path;
		this.callBack = callBack;
	}

	public void upload() {
		NetUtils.EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				// Stays null when send throws, so an exception and a non-200 reply end in the same
				// faile call.
				String result = null;
				try {
					result = send();
				} catch (IOException e) {
					e.printStackTrace();
				}
				final String reply = result;
				NetUtils.post(new Runnable() {
					@Override
					public void run() {
						if (reply != null) {
							callBack.scuess(reply);
						} else {
							callBack.faile();
						}
					}
				});
			}
		});
	}

	/**
	 * Returns the reply body on HTTP 200, or null.
	 */
	private String send() throws IOException {
		// A null path becomes an IOException so upload reports it through faile instead of new
		// File throwing NullPointerException on the pool thread.
		if (path == null) {
			throw new IOException("no file");
		}
		File file = new File(path);
		HttpURLConnection conn = NetUtils.open(url);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		OutputStream out = conn.getOutputStream();
		StringBuilder head = new StringBuilder();
		for (Map<String, String> field : fields) {
			// Each part is a boundary line, a Content-Disposition header, a blank line, then the
			// value; values go out as they are, without escaping.
			head.append("--").append(BOUNDARY).append("\r\n")
					.append("Content-Disposition: form-data; name=\"").append(field.get("key")).append("\"\r\n\r\n")
					.append(field.get("value")).append("\r\n");
		}
		head.append("--").append(BOUNDARY).append("\r\n")
				.append("Content-Disposition: form-data; name=\"file\"; filename=\"").append(file.getName()).append("\"\r\n")
				.append("Content-Type: application/octet-stream\r\n\r\n");
		// The header text goes out as UTF-8 before the file, which is streamed in 4096-byte chunks
		// instead of being loaded whole.
		out.write(head.toString().getBytes("UTF-8"));
		InputStream in = new FileInputStream(file);
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
		in.close();
		// The closing boundary ends with two dashes, telling the server no parts follow.
		out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		out.close();
		int status = conn.getResponseCode();
		String body = status == HttpURLConnection.HTTP_OK ? NetUtils.read(conn.getInputStream()) : null;
		conn.disconnect();
		return body;
	}
}
