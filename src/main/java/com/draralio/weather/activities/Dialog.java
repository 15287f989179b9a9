/*
 * Shows a two-button dialog as its own activity, with the title, content and both button labels
 * passed as intent extras. The callback cannot travel in an intent, so openDialog stores it in a
 * static field just before starting the activity. Each instance captures that callback when it is
 * constructed, so onDestroy clears the static field only if no newer dialog has replaced it.
 * Pressing a button reports Yes or No and then finishes; pressing back reports Cancel.
 */
package com.draralio.weather.activities;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.draralio.weather.R;
import com.draralio.weather.utils.AndroidAnnotationsUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.dialog)
public class Dialog extends BaseActivity {
    private static final String Extra_Title = "Title";
    private static final String Extra_Content = "Content";
    private static final String Extra_Yes = "Yes";
    private static final String Extra_No = "No";

    /**
     * Resolves the four string resources and delegates to the String overload.
     */
    public static void openDialog(Context context, int title, int content, int yes, int no, DialogResult resultCallback) {
        openDialog(context, context.getString(title), context.getString(content),
                context.getString(yes), context.getString(no), resultCallback);
    }

    public static void openDialog(Context context, String title, String content, String yes, String no, DialogResult resultCallback) {
        Intent it = new Intent();
        it.setClassName(context, AndroidAnnotationsUtil.buildRealClassName(Dialog.class));
        it.putExtra(Extra_Title, title);
        it.putExtra(Extra_Content, content);
        it.putExtra(Extra_Yes, yes);
        it.putExtra(Extra_No, no);
        // Set before startActivity, so the callback is in place when the new activity is created;
        // opening a second dialog replaces the first one's callback.
        result = resultCallback;
        context.startActivity(it);
    }

    /**
     * Shared by all instances and holds one callback at a time.
     */
    private static DialogResult result;

    /** The callback this dialog was opened with; a recreated dialog keeps the same one. */
    private final DialogResult openedWith = result;

    @ViewById(R.id.dialog_title)
    TextView title;

    @ViewById(R.id.dialog_content)
    TextView content;

    @ViewById(R.id.dialog_btn_yes)
    TextView btn_yes;

    @ViewById(R.id.dialog_btn_no)
    TextView btn_no;

    @AfterViews
    protected void afterViews() {
        Intent data = getIntent();
        title.setText(data.getStringExtra(Extra_Title));
        content.setText(data.getStringExtra(Extra_Content));
        btn_yes.setText(data.getStringExtra(Extra_Yes));
        btn_no.setText(data.getStringExtra(Extra_No));
    }

    @Click({R.id.dialog_btn_yes, R.id.dialog_btn_no})
    public void onButtonClick(View v) {
        // A click on the yes button reports Button_Yes (0); any other bound click reports
        // Button_No (1).
        result.result(v.getId() == R.id.dialog_btn_yes ? DialogResult.Button_Yes : DialogResult.Button_No);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The base class handles back first, which finishes the activity, and then Cancel (3) is
        // reported.
        result.result(DialogResult.Cancel);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Once this dialog is gone for good, drops the static reference to its callback, unless a
        // newer dialog has set its own.
        if (isFinishing() && result == openedWith) {
            result = null;
        }
    }

    /**
     * Codes passed to result: 0 for yes, 1 for no, 3 for back.
     */
    public static interface DialogResult {
        public static final int Button_Yes = 0;
        public static final int Button_No = 1;
        public static final int Cancel = 3;

        void result(int btn_index);
    }
}
