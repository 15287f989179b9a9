/*
 * Subclass that inflates the lottery_card layout into itself, looks up every view field of
 * LotteryCard and then calls afterViews. Each constructor registers the instance as a listener on
 * its own notifier. onFinishInflate inflates once and fires that notifier, which runs
 * onViewChanged. The build factories create an instance and call onFinishInflate directly, so a
 * card made in code is filled the same way as one inflated from XML.
 */
package com.draralio.weather.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draralio.weather.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LotteryCard_
        extends LotteryCard
        implements HasViews, OnViewChangedListener
{

    /**
     * Makes a second call to onFinishInflate add no second copy of the children and no second
     * onViewChanged or afterViews.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Per-instance notifier with only this view registered, so notifyViewChanged reaches only
     * onViewChanged here.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public LotteryCard_(Context context) {
        super(context);
        init_();
    }

    public LotteryCard_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public LotteryCard_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    /**
     * Calls onFinishInflate itself, because the framework calls it only for views inflated from
     * XML.
     */
    public static LotteryCard build(Context context) {
        LotteryCard_ instance = new LotteryCard_(context);
        instance.onFinishInflate();
        return instance;
    }

    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.lottery_card, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps this instance's notifier in as the current one, registers the listener with it,
        // then restores the previous notifier so other views being built keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static LotteryCard build(Context context, AttributeSet attrs) {
        LotteryCard_ instance = new LotteryCard_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static LotteryCard build(Context context, AttributeSet attrs, int defStyleRes) {
        LotteryCard_ instance = new LotteryCard_(context, attrs, defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a view of another type under the id fails with ClassCastException at the
        // caller's cast.
        return (T) findViewById(id);
    }

    /**
     * Every field must be assigned before afterViews, which binds data into them, so afterViews
     * comes last. An id missing from the layout leaves its field null.
     */
    public void onViewChanged(HasViews hasViews) {
        ssq_opentime = ((TextView) hasViews.internalFindViewById(R.id.main_ssq_opentime));
        fc3d_ball_3 = ((TextView) hasViews.internalFindViewById(R.id.main_3d_ball_3));
        moreinfo = ((TextView) hasViews.internalFindViewById(R.id.lottery_card_more));
        dlt_ball_2 = ((TextView) hasViews.internalFindViewById(R.id.main_dlt_ball_2));
        fc3d_expect = ((TextView) hasViews.internalFindViewById(R.id.main_3d_expect));
        dlt_ball_4 = ((TextView) hasViews.internalFindViewById(R.id.main_dlt_ball_4));
        fc3d = ((LinearLayout) hasViews.internalFindViewById(R.id.main_fc3d));
        dlt_expect = ((TextView) hasViews.internalFindViewById(R.id.main_dlt_expect));
        ssq_ball_1 = ((TextView) hasViews.internalFindViewById(R.id.main_ssq_ball_1));
        ssq_ball_2 = ((TextView) hasViews.internalFindViewById(R.id.main_ssq_ball_2));
        dlt_ball_1 = ((TextView) hasViews.internalFindViewById(R.id.main_dlt_ball_1));
        dlt_ball_6 = ((TextView) hasViews.internalFindViewById(R.id.main_dlt_ball_6));
        ssq_ball_5 = ((TextView) hasViews.internalFindViewById(R.id.main_ssq_ball_5));
        dlt = ((LinearLayout) hasViews.internalFindViewById(R.id.main_dlt));
        lotteryContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.lottery_container));
        dlt_ball_5 = ((TextView) hasViews.internalFindViewById(R.id.main_dlt_ball_5));
        fc3d_ball_2 = ((TextView) hasViews.internalFindViewById(R.id.main_3d_ball_2));
        ssq_ball_7 = ((TextView) hasViews.internalFindViewById(R.id.main_ssq_ball_7));
        ssq_ball_6 = ((TextView) hasViews.internalFindViewById(R.id.main_ssq_ball_6));
        ssq_ball_3 = ((TextView) hasViews.internalFindViewById(R.id.main_ssq_ball_3));
        ssq = ((LinearLayout) hasViews.internalFindViewById(R.id.main_ssq));
        ssq_ball_4 = ((TextView) hasViews.internalFindViewById(R.id.main_ssq_ball_4));
        dlt_ball_7 = ((TextView) hasViews.internalFindViewById(R.id.main_dlt_ball_7));
        fc3d_ball_1 = ((TextView) hasViews.internalFindViewById(R.id.main_3d_ball_1));
        dlt_ball_3 = ((TextView) hasViews.internalFindViewById(R.id.main_dlt_ball_3));
        ssq_expect = ((TextView) hasViews.internalFindViewById(R.id.main_ssq_expect));
        dlt_opentime = ((TextView) hasViews.internalFindViewById(R.id.main_dlt_opentime));
        fc3d_opentime = ((TextView) hasViews.internalFindViewById(R.id.main_3d_opentime));
        afterViews();
    }

}
