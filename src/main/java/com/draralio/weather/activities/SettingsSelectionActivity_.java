package com.draralio.weather.activities;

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

/**
 * Binds the parent's views and click handlers and builds its rows once the layout is set.
 */
public final class SettingsSelectionActivity_
    extends SettingsSelectionActivity
    implements a.a.b.d.a_2, a.a.b.d.b_2
{

    private final a.a.b.d.c helper = new a.a.b.d.c();
    private Handler handler;

    public SettingsSelectionActivity_() {
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * A value is taken from helper before initState and super.onCreate and handed back afterwards.
     * setContentView comes last, so the views are bound only after the superclass is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        a.a.b.d.c contextAwareHelper = a.a.b.d.c.a(helper);
        initState(savedInstanceState);
        super.onCreate(savedInstanceState);
        a.a.b.d.c.a(contextAwareHelper);
        setContentView(R.layout.settings_selection);
    }

    private void initState(Bundle savedInstanceState) {
        a.a.b.d.c.a((a.a.b.d.b_2) this);
        app = MyApp_.getInstance();
    }

    /**
     * Every overload passes this activity to helper after the content view exists. Whichever
     * overload is used, the same follow-up runs.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        helper.a((a.a.b.d.a_2) this);
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        helper.a((a.a.b.d.a_2) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        helper.a((a.a.b.d.a_2) this);
    }

    public static com.draralio.weather.activities.SettingsSelectionActivity_.SettingsSelectionIntentBuilder intentBuilder(Context context) {
        return new com.draralio.weather.activities.SettingsSelectionActivity_.SettingsSelectionIntentBuilder(context);
    }

    public static com.draralio.weather.activities.SettingsSelectionActivity_.SettingsSelectionIntentBuilder intentBuilder(Fragment fragment) {
        return new com.draralio.weather.activities.SettingsSelectionActivity_.SettingsSelectionIntentBuilder(fragment);
    }

    public static com.draralio.weather.activities.SettingsSelectionActivity_.SettingsSelectionIntentBuilder intentBuilder(android.support.v4.app.Fragment fragment) {
        return new com.draralio.weather.activities.SettingsSelectionActivity_.SettingsSelectionIntentBuilder(fragment);
    }

    /**
     * Fields are looked up first because populateItems, called last, adds rows to listContainer.
     */
    @Override
    public void a(a.a.b.d.a_2 hasViews) {
        cancelButton = ((Button) hasViews.findViewById(R.id.selection_cancel));
        listContainer = ((ViewGroup) hasViews.findViewById(R.id.selection_list));
        // The null checks let a layout without the cancel or background id still load. Both views
        // dismiss without a result.
        if (cancelButton!= null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {


                public void onClick(android.view.View view) {
                    dismiss();
                }

            }
            );
        }
        {
            View view = hasViews.findViewById(R.id.selection_bg);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(android.view.View view) {
                        dismiss();
                    }

                }
                );
            }
        }
        populateItems();
    }

    /**
     * The Bitmap setters are posted to the main looper, so they can be called from any thread. The
     * view updates later, not before this method returns.
     */
    @Override
    public void setMyImage(final MyImageView imageView, final Bitmap bitmap) {
        handler.post(new Runnable() {


            public void run() {
                SettingsSelectionActivity_.super.setMyImage(imageView, bitmap);
            }

        }
        );
    }

    @Override
    public void setImage(final ImageView imageView, final Bitmap bitmap) {
        handler.post(new Runnable() {


            public void run() {
                SettingsSelectionActivity_.super.setImage(imageView, bitmap);
            }

        }
        );
    }

    @Override
    public void loadMyImage(final MyImageView imageView, final String imageUrl) {
        a.a.b.a_2.a(new SettingsSelectionMyImageLoadTask(this, "", 0, "", imageView, imageUrl));
    }

    @Override
    public void loadImage(final ImageView imageView, final String imageUrl) {
        a.a.b.a_2.a(new SettingsSelectionImageLoadTask(this, "", 0, "", imageView, imageUrl));
    }

    /**
     * Starts this activity from a Context, a platform Fragment or a support Fragment.
     */
    public static class SettingsSelectionIntentBuilder
        extends a.a.b.a.a_2<com.draralio.weather.activities.SettingsSelectionActivity_.SettingsSelectionIntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public SettingsSelectionIntentBuilder(Context context) {
            super(context, com.draralio.weather.activities.SettingsSelectionActivity_.class);
        }

        public SettingsSelectionIntentBuilder(Fragment fragment) {
            // getActivity() is null for an unattached fragment, so the fragment must be attached
            // when the builder is created.
            super(fragment.getActivity(), com.draralio.weather.activities.SettingsSelectionActivity_.class);
            this.fragment = fragment;
        }

        public SettingsSelectionIntentBuilder(android.support.v4.app.Fragment fragment) {
            super(fragment.q(), com.draralio.weather.activities.SettingsSelectionActivity_.class);
            supportFragment = fragment;
        }

        /**
         * A support fragment is used first, then a platform fragment, then the base behaviour.
         * This way the result goes to the fragment that started the activity.
         */
        @Override
        public void a(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.a(b, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(b, requestCode);
                } else {
                    super.a(requestCode);
                }
            }
        }

    }

}
