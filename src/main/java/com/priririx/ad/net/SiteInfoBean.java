package com.priririx.ad.net;

/**
 * What to download: the URL, the folder (ending with a separator) and the file name. The callers'
 * part count is taken and not kept: the download runs in one part.
 */
public class SiteInfoBean {
	private final String siteURL;
	private final String filePath;
	private final String fileName;

	public SiteInfoBean(String siteURL, String filePath, String fileName, int splitter) {
		this.siteURL = siteURL;
		this.filePath = filePath;
		this.fileName = fileName;
	}

	public String getSiteURL() {
		return siteURL;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getFileName() {
		return fileName;
	}
}
