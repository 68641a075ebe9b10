/*
 * Reads the whole HTTP reply into a UTF-8 string, or turns an I/O failure into a
 * TWMLoginException, so each Response carries a body or an error, together with the request and
 * connection that produced it.
 */
package com.solnonia.login;

import com.solnonia.login.exception.TWMLoginException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * The answer to a Request: the raw body, or the error that kept it from coming.
 */
public class Response {
	private final Request request;
	private final HttpURLConnection connection;
	private final String rawResponse;
	private final TWMLoginException error;

	private Response(Request request, HttpURLConnection connection, String rawResponse, TWMLoginException error) {
		this.request = request;
		this.connection = connection;
		this.rawResponse = rawResponse;
		this.error = error;
	}

	static Response fromHttpConnection(HttpURLConnection connection, Request request) {
		try {
			int status = connection.getResponseCode();
			// Statuses of 400 and above are read from the error stream, so an error page's body
			// still reaches the caller as a normal response with no error set; when that stream is
			// null the body is the empty string.
			InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0;) {
					body.write(buffer, 0, n);
				}
				in.close();
			}
			return new Response(request, connection, body.toString("UTF-8"), null);
		} catch (IOException e) {
			// Any IOException, including one from getResponseCode, gives a response whose raw body
			// is null.
			return constructErrorResponse(request, connection, new TWMLoginException(e));
		}
	}

	static Response constructErrorResponse(Request request, HttpURLConnection connection, TWMLoginException error) {
		return new Response(request, connection, null, error);
	}

	public TWMLoginException getError() {
		return error;
	}

	public String getRawResponse() {
		return rawResponse;
	}

	public Request getRequest() {
		return request;
	}
}
