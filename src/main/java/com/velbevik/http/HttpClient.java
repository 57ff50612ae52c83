/*
 * Sends a POST request. The configurer first sets up the connection, and any multipart parts are
 * then built into a UTF-8 entity and streamed as the body. The response code is read into an
 * HttpResult, and the response stream is kept only when saveContent is true and the status is 2xx.
 * Any failure, checked or not, is rethrown unchanged through sneakyThrow.
 */
package com.velbevik.http;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;

public final class HttpClient {
	public static HttpResult post(final String url, final boolean saveContent, final MultipartPart parts, final ConnectionConfigurer configurer) {
		try {
			final HttpURLConnection cnx = (HttpURLConnection) new URL(url).openConnection();

			cnx.setDoOutput(true);
			cnx.setDoInput(true);
			cnx.setRequestMethod("POST");
			configurer.apply(cnx);
			if (parts != null) {
				final MultipartEntityBuilder builder = MultipartEntityBuilder.create();

				builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
				builder.setCharset(Charset.forName("UTF-8"));
				parts.apply(builder);
				final HttpEntity entity = builder.build();

				// The entity's Content-Type carries the generated boundary, so it has to be set
				// before getOutputStream opens the body.
				cnx.setRequestProperty(entity.getContentType().getName(),
						entity.getContentType().getValue());

				final OutputStream out = cnx.getOutputStream();

				entity.writeTo(out);
				out.close();
			}

			final HttpResult<String> result = new HttpResult<String>();

			// getResponseCode completes the exchange. For a 404, the result holds only the status,
			// and content stays null.
			result.statusCode = cnx.getResponseCode();
			if (saveContent && result.isSuccess()) {
				// The stream is returned unread and unclosed, so reading and closing it falls to
				// the caller.
				result.content = cnx.getInputStream();
			}

			return result;
		} catch (final Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/* Rethrows any throwable, checked or not, without declaring it */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
		throw (T) thrown;
	}
}
