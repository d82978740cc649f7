/*
 * Builds HttpRequest objects without sending them: upload's body file makes a POST, download's
 * target takes a 200 answer, and get keeps the answer as text.
 */
package com.base.net;

import java.io.File;

import com.base.http.HttpRequest;

/**
 * Makes the SDK's HTTP requests; each runs when its execute is called.
 */
public class HttpClient {

	/** A GET whose answer is kept as text. */
	public HttpRequest get(String url) {
		return new HttpRequest(url, null, null);
	}

	/** A GET whose answer is written to file. */
	public HttpRequest download(String url, File file) {
		return new HttpRequest(url, null, file);
	}

	/** A POST that sends the file's bytes as its body. */
	public HttpRequest upload(String url, File file) {
		return new HttpRequest(url, file, null);
	}
}
