package com.priririx.ad.net;

/**
 * What to download: the URL, the folder (ending with a separator), the file name, and how many
 * parts the download may be split into.
 */
public class SiteInfoBean {
	private final String siteURL;
	private final String filePath;
	private final String fileName;
	private final int splitter;

	public SiteInfoBean(String siteURL, String filePath, String fileName, int splitter) {
		this.siteURL = siteURL;
		this.filePath = filePath;
		this.fileName = fileName;
		this.splitter = splitter;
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

	public int getSplitter() {
		return splitter;
	}
}
