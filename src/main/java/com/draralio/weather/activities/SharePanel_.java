/*
 * Gives the share panel its layout and wiring. Setting the layout in onCreate fires onViewChanged
 * through this activity's notifier, which attaches one shared listener to all three target buttons
 * and attaches cancel. It then calls afterViews to read the intent extras. All of this happens in
 * the same pass, before any click can arrive, so share always sees the extras.
 */
package com.draralio.weather.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.draralio.weather.MyApp_;
import com.draralio.weather.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Sets the share panel layout and wires its three targets to share and cancel to cancel.
 */
public final class SharePanel_ extends SharePanel implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Listeners registered while init_ and the base onCreate run go to this activity's
        // notifier; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.share_panel);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.application = MyApp_.getInstance();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // One listener instance serves all three targets, since each of them sends the same
        // content.
        View.OnClickListener share = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharePanel_.this.share();
            }
        };
        // Ids missing from the layout return null and are skipped, so a layout with fewer targets
        // still works.
        for (int id : new int[] { R.id.share_weixin, R.id.share_weixin_friend, R.id.share_qq_zone }) {
            View view = hasViews.internalFindViewById(id);
            if (view != null) {
                view.setOnClickListener(share);
            }
        }
        View cancel = hasViews.internalFindViewById(R.id.share_cancel);
        if (cancel != null) {
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SharePanel_.this.cancel();
                }
            });
        }
        // Reads the extras only after the clicks are wired; no click can be handled before
        // onCreate returns.
        afterViews();
    }
}
