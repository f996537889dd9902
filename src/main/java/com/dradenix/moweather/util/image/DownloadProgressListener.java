/*
 * Callbacks for total size and download progress, both in whole kilobytes, called from
 * downloadToFile.
 */
package com.dradenix.moweather.util.image;

import org.apache.http.conn.ClientConnectionManager;

public interface DownloadProgressListener {
	void onTotalSize(int totalSize);
	/**
	 * 当前下载进度[单位：KB]
	 */
	void onProgress(int cur, ClientConnectionManager connectionManager);
}
