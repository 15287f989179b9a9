/*
 * SettingsSelectionActivity_ is a subclass of SettingsSelectionActivity that supplies the view
 * binding, click wiring and threading its annotations ask for. onCreate registers this object as a
 * view listener, runs the base onCreate and then sets the layout. Each setContentView call
 * notifies helper, which calls onViewChanged to look up the views, attach the cancel and
 * background click handlers and finally run populateItems. The bindImageView overloads are posted
 * to the main thread through handler, and the bindImageViewWithUrl overloads run on
 * BackgroundExecutor. SettingsSelectionIntentBuilder builds intents that target this subclass.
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.draralio.weather.MyApp_;
import com.draralio.weather.R;
import com.draralio.weather.widgets.MyImageView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingsSelectionActivity_
    extends SettingsSelectionActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Collects the listeners registered during onCreate and calls them after each content view
     * change.
     */
    private final OnViewChangedNotifier helper = new OnViewChangedNotifier();
    private Handler handler;

    public SettingsSelectionActivity_() {
        // The handler is bound to the main looper, so posted work runs on the UI thread whichever
        // thread calls bindImageView.
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier in use is swapped for helper so that registrations made in initState and
        // the base onCreate land on it. The previous notifier is restored afterwards so any outer
        // code keeps its own.
        OnViewChangedNotifier contextAwareHelper = OnViewChangedNotifier.replaceNotifier(helper);
        initState(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(contextAwareHelper);
        // This must follow registration because it triggers notifyViewChanged. Without the
        // listener in place, onViewChanged would not run, the view fields would stay null and no
        // rows would be added.
        setContentView(R.layout.settings_selection);
    }

    private void initState(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Fills the inherited application field before the base onCreate runs.
        application = MyApp_.getInstance();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after the layout is set means the lookups in onViewChanged see the new views.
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

    public static com.draralio.weather.activities.SettingsSelectionActivity_.SettingsSelectionIntentBuilder intentBuilder(Context context) {
        return new com.draralio.weather.activities.SettingsSelectionActivity_.SettingsSelectionIntentBuilder(context);
    }

    public static com.draralio.weather.activities.SettingsSelectionActivity_.SettingsSelectionIntentBuilder intentBuilder(Fragment fragment) {
        return new com.draralio.weather.activities.SettingsSelectionActivity_.SettingsSelectionIntentBuilder(fragment);
    }


    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked here, so a wrong view type fails with ClassCastException at the
        // caller's own cast.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views are looked up by id in the layout just set; an id absent from it yields null.
        cancelButton = ((Button) hasViews.internalFindViewById(R.id.selection_cancel));
        listContainer = ((ViewGroup) hasViews.internalFindViewById(R.id.selection_list));
        // Click handlers are attached only to views found in the layout. Both the cancel button
        // and the background just call dismiss.
        if (cancelButton!= null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {


                public void onClick(android.view.View view) {
                    dismiss();
                }

            }
            );
        }
        {
            View view = hasViews.internalFindViewById(R.id.selection_bg);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(android.view.View view) {
                        dismiss();
                    }

                }
                );
            }
        }
        // This runs last so that cancelButton and listContainer are assigned before rows are
        // added.
        populateItems();
    }

    @Override
    public void bindImageView(final MyImageView imageView, final Bitmap bitmap) {
        // Returns at once. The base method runs later on the main thread, even when this is called
        // from the main thread.
        handler.post(new Runnable() {


            public void run() {
                SettingsSelectionActivity_.super.bindImageView(imageView, bitmap);
            }

        }
        );
    }

    @Override
    public void bindImageView(final ImageView imageView, final Bitmap bitmap) {
        handler.post(new Runnable() {


            public void run() {
                SettingsSelectionActivity_.super.bindImageView(imageView, bitmap);
            }

        }
        );
    }

    @Override
    public void bindImageViewWithUrl(final MyImageView imageView, final String imageUrl) {
        // Returns at once and runs the base method on a BackgroundExecutor thread. Any Throwable
        // it raises is handed to the default uncaught exception handler for that thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SettingsSelectionActivity_.super.bindImageViewWithUrl(imageView, imageUrl);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void bindImageViewWithUrl(final ImageView imageView, final String imageUrl) {
        // This uses the same hand-off as the MyImageView overload, for a plain ImageView.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SettingsSelectionActivity_.super.bindImageViewWithUrl(imageView, imageUrl);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Starts this activity from a Context, or a platform Fragment.
     */
    public static class SettingsSelectionIntentBuilder
        extends ActivityIntentBuilder<com.draralio.weather.activities.SettingsSelectionActivity_.SettingsSelectionIntentBuilder>
    {

        /**
         * Stays null when the builder was made from a Context, which sends startForResult to the
         * activity or plain-start paths.
         */
        private Fragment fragment;

        public SettingsSelectionIntentBuilder(Context context) {
            super(context, com.draralio.weather.activities.SettingsSelectionActivity_.class);
        }

        public SettingsSelectionIntentBuilder(Fragment fragment) {
            // The fragment must already be attached, because its activity serves as the context
            // for the intent.
            super(fragment.getActivity(), com.draralio.weather.activities.SettingsSelectionActivity_.class);
            this.fragment = fragment;
        }

        /**
         * A platform fragment is used first, then the starting activity.
         * This way the result goes to the fragment that started the activity.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragment!= null) {
                fragment.startActivityForResult(intent, requestCode);
            } else if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                // A context that is not an activity cannot receive a result, so this path only
                // starts the activity and requestCode goes unused.
                context.startActivity(intent);
            }
            return new PostActivityStarter(context);
        }

    }

}
