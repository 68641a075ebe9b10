/*
 * Stand-in for the Facebook SDK (sign-in and share service): what a share dialog shows.
 */
package com.facebook.share.model;

public abstract class ShareContent {
}
