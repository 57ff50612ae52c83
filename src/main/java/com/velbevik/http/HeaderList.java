/*
 * Groups connection configurers and applies them in insertion order, so that one object can carry
 * every header for a request.
 */
package com.velbevik.http;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public final class HeaderList implements ConnectionConfigurer {
	public ArrayList<ConnectionConfigurer> headers = new ArrayList<ConnectionConfigurer>();

	public HeaderList() {
	}

	public final void addHeader(String name, String value) {
		this.headers.add(new HeaderEntry(name, value));
	}

	@Override
	public final void apply(HttpURLConnection cnx) {
		// Order matters: entries from addHeader overwrite an earlier entry with the same name.
		for (ConnectionConfigurer value : this.headers) {
			value.apply(cnx);
		}
	}
}
