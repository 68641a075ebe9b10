/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.lorbemex.login;

public class HandlerManager {
}
