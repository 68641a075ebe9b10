/*
 * Download callbacks: completion, or an error carrying one of Downloader's status codes.
 */
package com.drarilio.network;

public interface DownloadLinstener {

	public void onDownloadCompleted();

	public void onError(int status);
	
}
