/*
 * SubscriberList_ is a subclass of SubscriberList that wires up its views, clicks and threading.
 * onCreate registers this object as a view listener and sets the layout, which leads to
 * onViewChanged. That method looks up the title bar, list and empty-prompt views, makes the back
 * button finish, sends row taps to openNewsList and then runs loadCategories. removeCategory is
 * deferred by 3000 ms on handler, the bindImageView overloads are posted to the main thread, and
 * the bindImageViewWithUrl overloads run on BackgroundExecutor. SubscriberListIntentBuilder builds
 * intents aimed at this subclass.
 */
package com.draralio.weather.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.draralio.weather.MyApp_;
import com.draralio.weather.R;
import com.draralio.weather.net.CalendarResponse.Category;
import com.draralio.weather.widgets.MyImageView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SubscriberList_
    extends SubscriberList
    implements HasViews, OnViewChangedListener
{

    /**
     * Receives the listeners registered during onCreate and calls them after each content view
     * change.
     */
    private final OnViewChangedNotifier helper = new OnViewChangedNotifier();
    private Handler handler;

    public SubscriberList_() {
        // This main-looper handler is shared by the bindImageView overloads and the delayed
        // removeCategory.
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in helper so that registrations made by initState and the base onCreate reach it,
        // then restores the previous notifier so outer code keeps its own.
        OnViewChangedNotifier contextAwareHelper = OnViewChangedNotifier.replaceNotifier(helper);
        initState(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(contextAwareHelper);
        // This runs after registration, because the notification it triggers is what calls
        // onViewChanged and, through it, loadCategories.
        setContentView(R.layout.subscriber_list);
    }

    private void initState(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Sets the inherited application field before the base onCreate runs.
        application = MyApp_.getInstance();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after the layout is set lets onViewChanged find the views of the new layout.
        helper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        helper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        helper.notifyViewChanged(this);
    }

    public static com.draralio.weather.activities.SubscriberList_.SubscriberListIntentBuilder intentBuilder(Context context) {
        return new com.draralio.weather.activities.SubscriberList_.SubscriberListIntentBuilder(context);
    }

    public static com.draralio.weather.activities.SubscriberList_.SubscriberListIntentBuilder intentBuilder(Fragment fragment) {
        return new com.draralio.weather.activities.SubscriberList_.SubscriberListIntentBuilder(fragment);
    }


    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a mismatched view type fails at the caller's own cast.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // title and imgContainer are fields inherited from WithTitleActivity, so the title bar is
        // bound here too.
        title = ((TextView) hasViews.internalFindViewById(R.id.titlebar_title));
        imgContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.titlebar_imgs));
        emptyPrompt = ((TextView) hasViews.internalFindViewById(R.id.subscriber_list_empty_prompt));
        listView = ((ListView) hasViews.internalFindViewById(R.id.subscriber_list));
        {
            View view = hasViews.internalFindViewById(R.id.titlebar_back);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(android.view.View view) {
                        finish();
                    }

                }
                );
            }
        }
        // The item listener passes only the row position, which openNewsList uses to index
        // categories.
        if (listView!= null) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    openNewsList(position);
                }

            }
            );
        }
        // Runs last so that listView and emptyPrompt are assigned before loadCategories uses them.
        loadCategories();
    }

    @Override
    public void bindImageView(final MyImageView imageView, final Bitmap bitmap) {
        // Returns at once, and the base method runs later on the main thread.
        handler.post(new Runnable() {


            public void run() {
                SubscriberList_.super.bindImageView(imageView, bitmap);
            }

        }
        );
    }

    @Override
    public void bindImageView(final ImageView imageView, final Bitmap bitmap) {
        // This uses the same main-thread hand-off as the MyImageView overload.
        handler.post(new Runnable() {


            public void run() {
                SubscriberList_.super.bindImageView(imageView, bitmap);
            }

        }
        );
    }

    /**
     * This returns at once, and the removal runs 3000 ms later on the main thread. Each queued
     * removal finds its row's current position when it runs. With rows A, B, C, scheduling 0 and
     * then 1 removes A and then B.
     */
    @Override
    public void removeCategory(final int position) {
        // The row is read now, so an out-of-range position throws in the caller at once rather
        // than in the delayed task.
        final Category category = categories.get(position);
        // handler runs on the main looper, so categories changes and the adapter is notified on
        // the UI thread.
        handler.postDelayed(new Runnable() {


            public void run() {
                SubscriberList_.super.removeCategory(categories.indexOf(category));
            }

        }
        , 3000L);
    }

    @Override
    public void bindImageViewWithUrl(final MyImageView imageView, final String imageUrl) {
        // Runs the base method on a BackgroundExecutor thread and returns at once. Any Throwable
        // goes to the default uncaught exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SubscriberList_.super.bindImageViewWithUrl(imageView, imageUrl);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void bindImageViewWithUrl(final ImageView imageView, final String imageUrl) {
        // This uses the same background hand-off and error reporting as the MyImageView overload.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SubscriberList_.super.bindImageViewWithUrl(imageView, imageUrl);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Starts SubscriberList_ from a Context, or a platform Fragment.
     */
    public static class SubscriberListIntentBuilder
        extends ActivityIntentBuilder<com.draralio.weather.activities.SubscriberList_.SubscriberListIntentBuilder>
    {

        private Fragment fragment;

        public SubscriberListIntentBuilder(Context context) {
            super(context, com.draralio.weather.activities.SubscriberList_.class);
        }

        public SubscriberListIntentBuilder(Fragment fragment) {
            // The fragment must already be attached, because its activity becomes the intent's
            // context.
            super(fragment.getActivity(), com.draralio.weather.activities.SubscriberList_.class);
            this.fragment = fragment;
        }


        /**
         * Launching through the fragment lets that fragment receive the result. Without one, an
         * activity context starts it for a result and any other context just starts it.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragment!= null) {
                fragment.startActivityForResult(intent, requestCode);
            } else if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent);
            }
            // The returned starter wraps the same context whichever launch path was taken.
            return new PostActivityStarter(context);
        }

    }

}
