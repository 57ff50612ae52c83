/*
 * Adds one named body to a multipart builder, and HttpClient.post calls apply while it assembles
 * the request entity from the given parts.
 */
package com.velbevik.http;

import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ContentBody;

public final class FormPart implements MultipartPart {
	final String name;
	final ContentBody body;

	public FormPart(final String name, final ContentBody body) {
		this.name = name;
		this.body = body;
	}

	@Override
	public final void apply(MultipartEntityBuilder builder) {
		builder.addPart(this.name, this.body);
	}
}
