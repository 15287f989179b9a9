/*
 * Fills in NewsList's title bar fields and list, wires back and item clicks, and sends each of the
 * parent's worker methods to the thread it needs. loadNewsdata and bindImageViewWithUrl run the
 * parent's code on BackgroundExecutor threads. refreshList and bindImageView post the parent's
 * code to the main looper, so they can be called from those background threads. As in the other
 * screens, onCreate registers this instance on its own notifier before the layout is set, and
 * setting the layout drives onViewChanged and then afterViews.
 */
package com.draralio.weather.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.draralio.weather.MyApp_;
import com.draralio.weather.R;
import com.draralio.weather.widgets.MyImageView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Sets the news list layout, binds the title bar and the list, loads news in the background and refreshes on the main looper.
 */
public final class NewsList_ extends NewsList implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Tied to the main looper; refreshList and bindImageView post through it so their parent code
     * runs on the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must come before init_, because registration targets the current static
        // notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.news_list);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Set before super.onCreate so the parent's onCreate sees it.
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
        this.title = ((TextView) hasViews.internalFindViewById(R.id.titlebar_title));
        this.imgContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.titlebar_imgs));
        // The item-click wiring below reads this field, so it is bound first.
        this.list = ((ListView) hasViews.internalFindViewById(R.id.news_list));
        View view_titlebar_back = hasViews.internalFindViewById(R.id.titlebar_back);
        if (view_titlebar_back != null) {
            view_titlebar_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NewsList_.this.goBack();
                }
            });
        }
        // With no list in the layout, no item handler is attached and afterViews still runs.
        if (this.list != null) {
            this.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only the tapped position is passed; it is up to viewNews to map it to an
                    // entry.
                    NewsList_.this.viewNews(position);
                }
            });
        }
        afterViews();
    }

    /**
     * catid is final so the background task can capture it.
     */
    @Override
    public void loadNewsdata(final int catid) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    NewsList_.super.loadNewsdata(catid);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void refreshList() {
        // Posting defers the work even when called on the UI thread: the refresh runs after the
        // current message, not before this method returns.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                NewsList_.super.refreshList();
            }
        });
    }

    @Override
    public void bindImageViewWithUrl(final MyImageView iv, final String url) {
        // The parent's fetch runs on a background thread; iv and url are captured for that run.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    NewsList_.super.bindImageViewWithUrl(iv, url);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void bindImageView(final MyImageView iv, final Bitmap bmp) {
        // Posted to the main looper, so the bitmap reaches the view on the UI thread whichever
        // thread calls this.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                NewsList_.super.bindImageView(iv, bmp);
            }
        });
    }
}
