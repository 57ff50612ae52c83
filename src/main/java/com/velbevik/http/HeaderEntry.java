/*
 * Sets one request header on a connection. HeaderList holds these, and HttpClient.post applies
 * them before it writes the body.
 */
package com.velbevik.http;

import java.net.HttpURLConnection;

public final class HeaderEntry implements ConnectionConfigurer {
	final String name;
	final String value;

	public HeaderEntry(final String name, final String value) {
		this.name = name;
		this.value = value;
	}

	@Override
	public final void apply(HttpURLConnection cnx) {
		// setRequestProperty overwrites any earlier value for the same header name.
		cnx.setRequestProperty(this.name, this.value);
	}
}
