/*
 * Collects named form parts and, when applied, adds each one to the builder in insertion order, so
 * a whole form passes to HttpClient.post as a single MultipartPart.
 */
package com.velbevik.http;

import java.util.ArrayList;

import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ContentBody;

public final class MultipartParts implements MultipartPart {
	public ArrayList<MultipartPart> parts = new ArrayList<MultipartPart>();

	public MultipartParts() {
	}

	public final void addPart(String name, ContentBody body) {
		this.parts.add(new FormPart(name, body));
	}

	@Override
	public final void apply(MultipartEntityBuilder builder) {
		for (MultipartPart value : this.parts) {
			value.apply(builder);
		}
	}
}
