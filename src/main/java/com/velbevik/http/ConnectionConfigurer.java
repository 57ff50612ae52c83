/*
 * Lets callers adjust an HttpURLConnection, such as setting headers, before the request is sent.
 */
package com.velbevik.http;

import java.net.HttpURLConnection;

public interface ConnectionConfigurer {
	public void apply(HttpURLConnection cnx);
}
