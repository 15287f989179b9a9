package com.draralio.weather.activities;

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

/**
 * Binds the title bar, the category list and the "my subscriptions" button, then loads categories.
 */
public final class SubscriberSetup_
    extends SubscriberSetup
    implements a.a.b.d.a_2, a.a.b.d.b_2
{

    private final a.a.b.d.c helper = new a.a.b.d.c();
    private Handler handler;

    public SubscriberSetup_() {
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * A value is taken from helper before initState and super.onCreate and handed back after. The
     * layout is set last so binding runs after the superclass is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        a.a.b.d.c contextAwareHelper = a.a.b.d.c.a(helper);
        initState(savedInstanceState);
        super.onCreate(savedInstanceState);
        a.a.b.d.c.a(contextAwareHelper);
        setContentView(R.layout.subscriber_setup);
    }

    private void initState(Bundle savedInstanceState) {
        a.a.b.d.c.a((a.a.b.d.b_2) this);
        app = MyApp_.getInstance();
    }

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

    public static com.draralio.weather.activities.SubscriberSetup_.SubscriberSetupIntentBuilder intentBuilder(Context context) {
        return new com.draralio.weather.activities.SubscriberSetup_.SubscriberSetupIntentBuilder(context);
    }

    public static com.draralio.weather.activities.SubscriberSetup_.SubscriberSetupIntentBuilder intentBuilder(Fragment fragment) {
        return new com.draralio.weather.activities.SubscriberSetup_.SubscriberSetupIntentBuilder(fragment);
    }

    public static com.draralio.weather.activities.SubscriberSetup_.SubscriberSetupIntentBuilder intentBuilder(android.support.v4.app.Fragment fragment) {
        return new com.draralio.weather.activities.SubscriberSetup_.SubscriberSetupIntentBuilder(fragment);
    }

    /**
     * The fields are assigned before any listener is attached. loadCategories runs last because it
     * sets the adapter on listView.
     */
    @Override
    public void a(a.a.b.d.a_2 hasViews) {
        titleText = ((TextView) hasViews.findViewById(R.id.titlebar_title));
        titleImages = ((LinearLayout) hasViews.findViewById(R.id.titlebar_imgs));
        listView = ((ListView) hasViews.findViewById(R.id.subscriber_setup_list_categary));
        {
            // Null checks let a layout without these ids still load. Back simply finishes the
            // activity.
            View view = hasViews.findViewById(R.id.titlebar_back);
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
            // This button opens the stored subscriptions instead of a single category.
            View view = hasViews.findViewById(R.id.subscriber_setup_my_subscriber);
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
            // The row position indexes categories directly, so it matches the adapter only while
            // both use the same list.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    openCategory(position);
                }

            }
            );
        }
        loadCategories();
    }

    /**
     * The Bitmap setters are posted to the main looper, so they can be called from any thread. The
     * update happens after return.
     */
    @Override
    public void setMyImage(final MyImageView imageView, final Bitmap bitmap) {
        handler.post(new Runnable() {


            public void run() {
                SubscriberSetup_.super.setMyImage(imageView, bitmap);
            }

        }
        );
    }

    @Override
    public void setImage(final ImageView imageView, final Bitmap bitmap) {
        handler.post(new Runnable() {


            public void run() {
                SubscriberSetup_.super.setImage(imageView, bitmap);
            }

        }
        );
    }

    @Override
    public void loadImage(final ImageView imageView, final String imageUrl) {
        a.a.b.a_2.a(new SubscriberSetupImageLoadTask(this, "", 0, "", imageView, imageUrl));
    }

    @Override
    public void loadMyImage(final MyImageView imageView, final String imageUrl) {
        a.a.b.a_2.a(new SubscriberSetupMyImageLoadTask(this, "", 0, "", imageView, imageUrl));
    }

    /**
     * Starts SubscriberSetup_ from a Context, a platform Fragment or a support Fragment.
     */
    public static class SubscriberSetupIntentBuilder
        extends a.a.b.a.a_2<com.draralio.weather.activities.SubscriberSetup_.SubscriberSetupIntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public SubscriberSetupIntentBuilder(Context context) {
            super(context, com.draralio.weather.activities.SubscriberSetup_.class);
        }

        public SubscriberSetupIntentBuilder(Fragment fragment) {
            // getActivity() is null for an unattached fragment, so the fragment must be attached
            // first.
            super(fragment.getActivity(), com.draralio.weather.activities.SubscriberSetup_.class);
            this.fragment = fragment;
        }

        public SubscriberSetupIntentBuilder(android.support.v4.app.Fragment fragment) {
            super(fragment.q(), com.draralio.weather.activities.SubscriberSetup_.class);
            supportFragment = fragment;
        }

        /**
         * A support fragment takes priority, then a platform fragment. Either way the result
         * returns to the fragment that launched the activity.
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
