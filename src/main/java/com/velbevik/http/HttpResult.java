/*
 * Holds a response's status code and optional stream, and isSuccess accepts codes from 200 through
 * 299.
 */
package com.velbevik.http;

import java.io.InputStream;

public final class HttpResult<T> {
	public T body;
	public int statusCode;
	public InputStream content;

	public final boolean isSuccess() {
		return statusCode >= 200 && statusCode < 300;
	}
}
