/*
 * Sends one status report to the server off the calling thread and logs the request fields and the
 * decrypted reply, which is otherwise unused.
 */
package com.priririx.ad.net;

import android.content.Context;

import com.priririx.ad.util.Constants;
import com.priririx.ad.util.MWLog;

public class PostStatusThread extends Thread
{
	private Context mCtx;
	private String taskId;
	private String packageName;
	private int status;
	private String adType;
	
	/**
	 * Captures every field at construction, so run uses fixed values.
	 */
	public PostStatusThread(Context context, String taskid, String packagename, int status, String adtype)
	{
		mCtx = context;
		taskId = taskid;
		packageName = packagename;
		this.status = status;
		adType = adtype;
	}
	
	@Override
	public void run()
	{
		MWLog.writeLog(Constants.LOGTAG, "任务汇报-----taskId：" + taskId + " packageName:" + packageName + " status:" + status + " adType:" + adType);		
		// Blocks this thread for the HTTP exchange, within the 5-second connect and read timeouts.
		String postResult = HttpUtil.postStatusToServer(mCtx, taskId, packageName, status, adType);
		MWLog.writeLog(Constants.LOGTAG, "任务汇报回应报文：" + postResult);				
	}
}
