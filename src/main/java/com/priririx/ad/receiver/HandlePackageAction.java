/*
 * Listens for package broadcasts and, when a package is added, rebroadcasts its name under the
 * install-succeeded action.
 */
package com.priririx.ad.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.priririx.ad.util.Constants;

public class HandlePackageAction extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        Uri data=intent.getData();
        // The package name is the scheme-specific part of the intent's package URI; other actions
        // are read but ignored.
        String packageName=data.getSchemeSpecificPart();
        if(Intent.ACTION_PACKAGE_ADDED.equals(action))
        {
            Intent i = new Intent();
            i.putExtra(Constants.DownloadResultParam, packageName);
            i.setAction(Constants.InstallSucceedActionName);
            context.sendBroadcast(i);
        }
    }
}
