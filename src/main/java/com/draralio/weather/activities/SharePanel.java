/*
 * Collects a share request's title, link and image path from the launching intent. When any target
 * button is pressed, it sends them through the system chooser as one ACTION_SEND and closes the
 * panel; cancel just closes it.
 */
package com.draralio.weather.activities;

import android.content.Intent;
import android.net.Uri;

import com.draralio.weather.R;

import java.io.File;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

/**
 * Share panel opened by doShare. With no social SDK in the project, each target hands the title,
 * the link and the image to Android's ACTION_SEND.
 */
@EActivity(R.layout.share_panel)
public class SharePanel extends BaseActivity {

    private String shareTitle;
    private String shareUrl;
    private String shareBitmapFilePath;

    @AfterViews
    protected void afterViews() {
        Intent it = getIntent();
        // Any of the three extras may be absent and then stays null; share handles a null link or
        // a null image path.
        shareTitle = it.getStringExtra("ShareTitle");
        shareUrl = it.getStringExtra("ShareUrl");
        shareBitmapFilePath = it.getStringExtra("ShareBitmapFilePath");
    }

    @Click({R.id.share_weixin, R.id.share_weixin_friend, R.id.share_qq_zone})
    public void share() {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
        // With a link the text is the title, a space and the link, e.g. title A and link B give "A
        // B"; without a link it is the title alone.
        send.putExtra(Intent.EXTRA_TEXT, shareUrl == null ? shareTitle : shareTitle + " " + shareUrl);
        if (shareBitmapFilePath != null) {
            send.setType("image/png");
            send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(shareBitmapFilePath)));
        } else {
            send.setType("text/plain");
        }
        startActivity(Intent.createChooser(send, shareTitle));
        finish();
    }

    @Click(R.id.share_cancel)
    public void cancel() {
        finish();
    }
}
