/*
 * Holds one queued download request: the task and ad identifiers reported to the server, the URL
 * to fetch, the package name that also names the APK file, and whether to open the installer
 * afterwards.
 */
package com.priririx.ad.net;

public class DownloadProductItem 
{
	public String taskId;
	public String adType;	
	public String downloadUrl;
	public String packageName;	
	public boolean installAfterDownloaded;	
	
	public DownloadProductItem()
	{
		ResetAll();
	}
	
	public DownloadProductItem(String taskid, String adtype, String packagename, String downloadurl, boolean installAfter)
	{
		taskId = taskid;
		adType = adtype;
		downloadUrl = downloadurl;
		packageName = packagename;
		installAfterDownloaded = installAfter;
	}
	
	/**
	 * Used by the no-argument constructor; nulls the text fields and sets installAfterDownloaded
	 * to true.
	 */
	public void ResetAll()
	{
		taskId = null;
		adType = null;
		downloadUrl = null;
		packageName = null;
		installAfterDownloaded = true;        		
	}
}
