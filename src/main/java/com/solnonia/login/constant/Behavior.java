package com.solnonia.login.constant;

/**
 * The path of a request: its toString() is the URL path under the server address.
 */
public interface Behavior {
}
