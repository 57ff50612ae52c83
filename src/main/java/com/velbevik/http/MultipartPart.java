/*
 * Contributes parts to a multipart builder, and HttpClient.post calls apply before building the
 * entity.
 */
package com.velbevik.http;

import org.apache.http.entity.mime.MultipartEntityBuilder;

public interface MultipartPart {
	public void apply(MultipartEntityBuilder builder);
}
