/*
 * Sends one GET, or a POST when a body file is given, and keeps the outcome for later reads.
 * execute runs the exchange once, then getStatusCode and getJson read what run left behind. Both
 * result fields are volatile so another thread can poll them after execute(false).
 */
package com.base.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import com.base.util.DecodeUtils;
import com.base.util.Logger;

/**
 * One HTTP request over HttpURLConnection. The status code is -1 until it has an answer, and
 * stays -1 when the server cannot be reached.
 */
public class HttpRequest {
	private final String url;
	private final File body;
	private final File target;
	/**
	 * Written last in run, after the body is stored, so a 200 seen here means text or the target
	 * file is already complete; any exception leaves it at -1.
	 */
	private volatile int statusCode = -1;
	private volatile String text;

	public HttpRequest(String url, File body, File target) {
		this.url = url;
		this.body = body;
		this.target = target;
	}

	/** Sends the request: on this thread when wait is true, else on a thread of its own. */
	public void execute(boolean wait) {
		if (wait) {
			run();
		} else {
			// Returns at once; until that thread finishes, getStatusCode still reads -1, the same
			// value a failure gives.
			new Thread(this::run).start();
		}
	}

	private void run() {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				try (InputStream in = new FileInputStream(body);
						OutputStream out = conn.getOutputStream()) {
					in.transferTo(out);
				}
			}
			int code = conn.getResponseCode();
			// Codes of 400 and above carry their body on the error stream, which can be null when
			// the server sent none.
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			if (in != null) {
				try (InputStream is = in) {
					// Only a 200 goes to the target file; any other code, such as a 404 page on a
					// download, is kept as text instead.
					if (target != null && code == 200) {
						try (OutputStream out = new FileOutputStream(target)) {
							is.transferTo(out);
						}
					} else {
						text = new String(is.readAllBytes(), StandardCharsets.UTF_8);
					}
				}
			}
			statusCode = code;
		} catch (Exception e) {
			Logger.error(e);
		} finally {
			if (conn != null) conn.disconnect();
		}
	}

	public int getStatusCode() {
		return statusCode;
	}

	/** The answer as JSON, or null when there is none or it is not JSON. */
	public JSONObject getJson() {
		return DecodeUtils.parseJson(text);
	}
}
