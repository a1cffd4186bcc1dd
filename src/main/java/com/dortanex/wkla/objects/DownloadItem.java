package com.dortanex.wkla.objects;

/* A song being downloaded: its url, the bytes read and the size (-1 while unknown) */
public class DownloadItem {

	public String path;
	public long read = 0;
	/**
	 * Stays -1 until the size is known; MP3Songs shows "0%" until then.
	 */
	public long size = -1;

	public DownloadItem(String path) {
		this.path = path;
	}

}
