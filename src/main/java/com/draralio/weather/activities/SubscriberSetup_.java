/*
 * SubscriberSetup_ is a subclass of SubscriberSetup that binds its views and clicks and moves
 * image work between threads. onCreate registers this object as a view listener and sets the
 * layout, and the resulting notification calls onViewChanged. onViewChanged looks up the title bar
 * and category list, makes the back button finish, sends the my-subscriber button to
 * openMyCategories and row taps to openCategory, then runs loadCategories. The bindImageView
 * overloads are posted to the main thread through handler, and the bindImageViewWithUrl overloads
 * run on BackgroundExecutor. SubscriberSetupIntentBuilder builds intents aimed at this subclass.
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
import com.draralio.weather.widgets.MyImageView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SubscriberSetup_
    extends SubscriberSetup
    implements HasViews, OnViewChangedListener
{

    /**
     * Collects the listeners registered during onCreate and calls them after each content view
     * change.
     */
    private final OnViewChangedNotifier helper = new OnViewChangedNotifier();
    private Handler handler;

    public SubscriberSetup_() {
        // Bound to the main looper, so bindImageView work always runs on the UI thread.
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in helper so that registrations from initState and the base onCreate reach it,
        // then puts the previous notifier back.
        OnViewChangedNotifier contextAwareHelper = OnViewChangedNotifier.replaceNotifier(helper);
        initState(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(contextAwareHelper);
        // This must come after registration, because its notification is what runs onViewChanged.
        // Without it, listView would stay null and no categories would load.
        setContentView(R.layout.subscriber_setup);
    }

    private void initState(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Sets the inherited application field before the base onCreate runs.
        application = MyApp_.getInstance();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after the layout is set means onViewChanged looks views up in the new layout.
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

    public static com.draralio.weather.activities.SubscriberSetup_.SubscriberSetupIntentBuilder intentBuilder(Context context) {
        return new com.draralio.weather.activities.SubscriberSetup_.SubscriberSetupIntentBuilder(context);
    }

    public static com.draralio.weather.activities.SubscriberSetup_.SubscriberSetupIntentBuilder intentBuilder(Fragment fragment) {
        return new com.draralio.weather.activities.SubscriberSetup_.SubscriberSetupIntentBuilder(fragment);
    }


    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a wrong view type surfaces as ClassCastException at the
        // caller's own cast.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // title and imgContainer are inherited from WithTitleActivity and must be bound for its
        // title handling.
        title = ((TextView) hasViews.internalFindViewById(R.id.titlebar_title));
        imgContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.titlebar_imgs));
        listView = ((ListView) hasViews.internalFindViewById(R.id.subscriber_setup_list_categary));
        {
            View view = hasViews.internalFindViewById(R.id.titlebar_back);
            // Handlers are attached only when the view exists in the layout. Back finishes, and
            // the next block opens the my-subscriber screen.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(android.view.View view) {
                        finish();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.subscriber_setup_my_subscriber);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(android.view.View view) {
                        openMyCategories();
                    }

                }
                );
            }
        }
        if (listView!= null) {
            // The item listener forwards only the position, which openCategory uses to index
            // categories.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    openCategory(position);
                }

            }
            );
        }
        // Runs last so that listView and the title views are assigned before loadCategories uses
        // them.
        loadCategories();
    }

    @Override
    public void bindImageView(final MyImageView imageView, final Bitmap bitmap) {
        // Returns at once, and the base method runs later on the main thread, even when called
        // from it.
        handler.post(new Runnable() {


            public void run() {
                SubscriberSetup_.super.bindImageView(imageView, bitmap);
            }

        }
        );
    }

    @Override
    public void bindImageView(final ImageView imageView, final Bitmap bitmap) {
        // This uses the same main-thread hand-off as the MyImageView overload.
        handler.post(new Runnable() {


            public void run() {
                SubscriberSetup_.super.bindImageView(imageView, bitmap);
            }

        }
        );
    }

    @Override
    public void bindImageViewWithUrl(final ImageView imageView, final String imageUrl) {
        // Runs the base method on a BackgroundExecutor thread and returns at once. Any Throwable
        // is handed to the default uncaught exception handler for that thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SubscriberSetup_.super.bindImageViewWithUrl(imageView, imageUrl);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void bindImageViewWithUrl(final MyImageView imageView, final String imageUrl) {
        // This uses the same background hand-off and error reporting as the ImageView overload.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SubscriberSetup_.super.bindImageViewWithUrl(imageView, imageUrl);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Starts SubscriberSetup_ from a Context, or a platform Fragment.
     */
    public static class SubscriberSetupIntentBuilder
        extends ActivityIntentBuilder<com.draralio.weather.activities.SubscriberSetup_.SubscriberSetupIntentBuilder>
    {

        /**
         * Set only by the Fragment constructor, and its presence selects the fragment launch path
         * in startForResult.
         */
        private Fragment fragment;

        public SubscriberSetupIntentBuilder(Context context) {
            super(context, com.draralio.weather.activities.SubscriberSetup_.class);
        }

        public SubscriberSetupIntentBuilder(Fragment fragment) {
            // The fragment must be attached, because its activity is taken as the context for the
            // intent.
            super(fragment.getActivity(), com.draralio.weather.activities.SubscriberSetup_.class);
            this.fragment = fragment;
        }


        /**
         * A platform fragment takes priority, then the starting activity. With a fragment the result
         * returns to the fragment that launched the activity.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragment!= null) {
                fragment.startActivityForResult(intent, requestCode);
            } else if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                // A context that is not an activity cannot receive a result, so requestCode is not
                // used on this path.
                context.startActivity(intent);
            }
            // The returned starter wraps the same context whichever launch path was taken.
            return new PostActivityStarter(context);
        }

    }

}
