/*
 * Card that opens a fixed web address in OpenWebPage when tapped. afterViews does nothing; the tap
 * reaches onToTaoBaoPressed through its @Click binding.
 */
package com.draralio.weather.widgets;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.draralio.weather.AndroidAnnotationsUI;
import com.draralio.weather.R;
import com.draralio.weather.activities.OpenWebPage;
import com.draralio.weather.utils.AndroidAnnotationsUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.taobao)
public class TaoBaoCard extends LinearLayout implements AndroidAnnotationsUI {

    @ViewById(R.id.taobao_card)
    LinearLayout taobao;

    @AfterViews
    public void afterViews() {

    }

    @Click(R.id.taobao_card)
    public void onToTaoBaoPressed(){
        String url = "http://temai.m.taobao.com/cheap.htm?pt=1&pid=YOUR_PID";

        // The Intent targets the class that buildRealClass returns for OpenWebPage. The address
        // travels in the Extra_WebUrl extra, and the activity is started from the view's own
        // Context.
        Intent it = new Intent(getContext(), AndroidAnnotationsUtil.buildRealClass(OpenWebPage.class));
        it.putExtra(OpenWebPage.Extra_WebUrl, url);
        getContext().startActivity(it);
    }

    public TaoBaoCard(Context context) {
        super(context);
    }

    public TaoBaoCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TaoBaoCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


}
