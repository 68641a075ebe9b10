/*
 * Names a cache for the download state with a fixed string. hasInformation checks a bundle for the
 * fileId key that DownloadFile.toCacheBundle writes, and a null bundle gives false.
 */
package com.solnonia.pt.gamecashflow.operator;

import android.content.Context;
import android.os.Bundle;

import com.solnonia.login.operator.CachingOperator;

/**
 * The cache of the game-cash flow's download.
 */
public class DownloadFileCachingOperator extends CachingOperator {

	public DownloadFileCachingOperator(Context context) {
		super(context, "com.solnonia.pt.gamecashflow.DownloadFileCachingOperator");
	}

	public static boolean hasInformation(Bundle bundle) {
		return bundle != null && bundle.containsKey("fileId");
	}
}
