package com.melrivio.socall.etc;

import org.apache.http.client.HttpClient;

/**
 * Hands AsyncHttp the HTTP client to send its requests with. The app's pages are plain http, so the
 * client goes on as it was made, with its default connection handling.
 */
public class WebClientDevWrapper {
	public static HttpClient wrapClient(HttpClient base) {
		return base;
	}
}
