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
 * Binds the title bar, list and empty prompt, and delays removeCategory on the main looper.
 */
public final class SubscriberList_
    extends SubscriberList
    implements a.a.b.d.a_2, a.a.b.d.b_2
{

    private final a.a.b.d.c helper = new a.a.b.d.c();
    private Handler handler;

    public SubscriberList_() {
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * A value is taken from helper before initState and super.onCreate and handed back after. The
     * layout is set last so binding follows superclass creation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        a.a.b.d.c contextAwareHelper = a.a.b.d.c.a(helper);
        initState(savedInstanceState);
        super.onCreate(savedInstanceState);
        a.a.b.d.c.a(contextAwareHelper);
        setContentView(R.layout.subscriber_list);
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

    public static com.draralio.weather.activities.SubscriberList_.SubscriberListIntentBuilder intentBuilder(Context context) {
        return new com.draralio.weather.activities.SubscriberList_.SubscriberListIntentBuilder(context);
    }

    public static com.draralio.weather.activities.SubscriberList_.SubscriberListIntentBuilder intentBuilder(Fragment fragment) {
        return new com.draralio.weather.activities.SubscriberList_.SubscriberListIntentBuilder(fragment);
    }

    public static com.draralio.weather.activities.SubscriberList_.SubscriberListIntentBuilder intentBuilder(android.support.v4.app.Fragment fragment) {
        return new com.draralio.weather.activities.SubscriberList_.SubscriberListIntentBuilder(fragment);
    }

    /**
     * The title bar fields belong to the parent. loadCategories runs last because it needs
     * listView and emptyPrompt.
     */
    @Override
    public void a(a.a.b.d.a_2 hasViews) {
        titleText = ((TextView) hasViews.findViewById(R.id.titlebar_title));
        titleImages = ((LinearLayout) hasViews.findViewById(R.id.titlebar_imgs));
        emptyPrompt = ((TextView) hasViews.findViewById(R.id.subscriber_list_empty_prompt));
        listView = ((ListView) hasViews.findViewById(R.id.subscriber_list));
        {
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
        if (listView!= null) {
            // A tapped row's position goes to openNewsList, which indexes categories directly.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    openNewsList(position);
                }

            }
            );
        }
        loadCategories();
    }

    /**
     * Posted to the main looper, so callers on any thread are allowed. The view updates after this
     * method returns.
     */
    @Override
    public void setMyImage(final MyImageView imageView, final Bitmap bitmap) {
        handler.post(new Runnable() {


            public void run() {
                SubscriberList_.super.setMyImage(imageView, bitmap);
            }

        }
        );
    }

    @Override
    public void setImage(final ImageView imageView, final Bitmap bitmap) {
        handler.post(new Runnable() {


            public void run() {
                SubscriberList_.super.setImage(imageView, bitmap);
            }

        }
        );
    }

    /**
     * This returns at once, and the removal runs 3000 ms later on the main thread. Each queued
     * removal resolves its position when it runs. With rows A, B, C, scheduling 0 and then 1
     * removes A and then C.
     */
    @Override
    public void removeCategory(final int position) {
        handler.postDelayed(new Runnable() {


            public void run() {
                SubscriberList_.super.removeCategory(position);
            }

        }
        , 3000L);
    }

    @Override
    public void loadMyImage(final MyImageView imageView, final String imageUrl) {
        a.a.b.a_2.a(new SubscriberListMyImageLoadTask(this, "", 0, "", imageView, imageUrl));
    }

    @Override
    public void loadImage(final ImageView imageView, final String imageUrl) {
        a.a.b.a_2.a(new SubscriberListImageLoadTask(this, "", 0, "", imageView, imageUrl));
    }

    /**
     * Starts SubscriberList_ from a Context, a platform Fragment or a support Fragment.
     */
    public static class SubscriberListIntentBuilder
        extends a.a.b.a.a_2<com.draralio.weather.activities.SubscriberList_.SubscriberListIntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public SubscriberListIntentBuilder(Context context) {
            super(context, com.draralio.weather.activities.SubscriberList_.class);
        }

        public SubscriberListIntentBuilder(Fragment fragment) {
            // getActivity() is null for an unattached fragment, so the fragment must be attached.
            super(fragment.getActivity(), com.draralio.weather.activities.SubscriberList_.class);
            this.fragment = fragment;
        }

        public SubscriberListIntentBuilder(android.support.v4.app.Fragment fragment) {
            super(fragment.q(), com.draralio.weather.activities.SubscriberList_.class);
            supportFragment = fragment;
        }

        /**
         * Launching through the fragment lets that fragment receive the result. Without one, the
         * base behaviour is used.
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
