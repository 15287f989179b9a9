package com.draralio.weather.activities;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.draralio.weather.R;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Base for screens with the shared title bar. Subclass layouts must contain titlebar_title,
 * titlebar_imgs and titlebar_back.
 */
@EActivity
public abstract class WithTitleActivity extends BaseActivity {

    @ViewById(R.id.titlebar_title)
    TextView title;
    
    @ViewById(R.id.titlebar_imgs)
    LinearLayout imgContainer;
    
    @Click(R.id.titlebar_back)
    public void goBack() {
        finish();
    }
    
    /**
     * Works only after view injection; before that, title is still null.
     */
    @Override
    public void setTitle(CharSequence title) {
        this.title.setText(title);
    }

}
