package com.solnonia.login.constant;

/**
 * The HTTP verb of a request.
 */
public enum HttpMethod {
	/**
	 * name() gives the exact HTTP method token, GET or POST.
	 */
	GET, POST
}
