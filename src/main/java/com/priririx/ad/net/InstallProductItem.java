package com.priririx.ad.net;

/**
 * An APK handed to the installer whose install is still to be reported to the server.
 */
public class InstallProductItem
{
	public String taskId;
	public String adType;
	public String packageName;

	public InstallProductItem(String taskid, String adtype, String packagename)
	{
		taskId = taskid;
		adType = adtype;
		packageName = packagename;
	}
}
