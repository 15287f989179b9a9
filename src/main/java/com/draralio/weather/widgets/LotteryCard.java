/*
 * A card view that shows the latest draw of three lotteries, each in its own section with balls,
 * draw number and draw date. Once the views are in place, afterViews binds the in-memory lists
 * from CommonConfig if any of them has entries. Otherwise loadLocleInfo parses the JSON saved
 * under "LotteryLastInfo" in VarStore into the static lists, and those are bound instead. bindView
 * fills or hides each section and wires clicks that open the detail screen or the web page. A
 * preference change on that same key rebinds from CommonConfig.
 */
package com.draralio.weather.widgets;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draralio.weather.AndroidAnnotationsUI;
import com.draralio.weather.R;
import com.draralio.weather.activities.LotteryDetail;
import com.draralio.weather.activities.OpenWebPage;
import com.draralio.weather.net.HttpUtil;
import com.draralio.weather.utils.AndroidAnnotationsUtil;
import com.draralio.weather.utils.CommonConfig;
import com.draralio.weather.utils.Lottery;
import com.draralio.weather.utils.VarStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EViewGroup(R.layout.lottery_card)
public class LotteryCard extends LinearLayout implements AndroidAnnotationsUI,
        SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Shared by every LotteryCard instance. loadLocleInfo replaces a list only when its section
     * parses, so a section missing from the stored JSON keeps whatever an earlier load left here.
     */
    public static List<Lottery> lotterySsq = null;
    public static List<Lottery> lotteryDlt = null;
    public static List<Lottery> lotteryFc3d = null;

    @ViewById(R.id.main_fc3d)
    LinearLayout fc3d;
    @ViewById(R.id.main_dlt)
    LinearLayout dlt;
    @ViewById(R.id.main_ssq)
    LinearLayout ssq;
    @ViewById(R.id.lottery_container)
    LinearLayout lotteryContainer;
    @ViewById(R.id.main_dlt_expect)
    TextView dlt_expect;
    @ViewById(R.id.main_dlt_ball_1)
    TextView dlt_ball_1;
    @ViewById(R.id.main_dlt_ball_2)
    TextView dlt_ball_2;
    @ViewById(R.id.main_dlt_ball_3)
    TextView dlt_ball_3;
    @ViewById(R.id.main_dlt_ball_4)
    TextView dlt_ball_4;
    @ViewById(R.id.main_dlt_ball_5)
    TextView dlt_ball_5;
    @ViewById(R.id.main_dlt_ball_6)
    TextView dlt_ball_6;
    @ViewById(R.id.main_dlt_ball_7)
    TextView dlt_ball_7;
    @ViewById(R.id.main_dlt_opentime)
    TextView dlt_opentime;
    @ViewById(R.id.main_ssq_expect)
    TextView ssq_expect;
    @ViewById(R.id.main_ssq_ball_1)
    TextView ssq_ball_1;
    @ViewById(R.id.main_ssq_ball_2)
    TextView ssq_ball_2;
    @ViewById(R.id.main_ssq_ball_3)
    TextView ssq_ball_3;
    @ViewById(R.id.main_ssq_ball_4)
    TextView ssq_ball_4;
    @ViewById(R.id.main_ssq_ball_5)
    TextView ssq_ball_5;
    @ViewById(R.id.main_ssq_ball_6)
    TextView ssq_ball_6;
    @ViewById(R.id.main_ssq_ball_7)
    TextView ssq_ball_7;
    @ViewById(R.id.main_ssq_opentime)
    TextView ssq_opentime;
    @ViewById(R.id.main_3d_expect)
    TextView fc3d_expect;
    @ViewById(R.id.main_3d_ball_1)
    TextView fc3d_ball_1;
    @ViewById(R.id.main_3d_ball_2)
    TextView fc3d_ball_2;
    @ViewById(R.id.main_3d_ball_3)
    TextView fc3d_ball_3;
    @ViewById(R.id.main_3d_opentime)
    TextView fc3d_opentime;
    @ViewById(R.id.lottery_card_more)
    TextView moreinfo;
    /**
     * The morelink value from the stored JSON. It stays null until loadLocleInfo reads it, and it
     * is passed to bindView only on the stored-data path.
     */
    private String lotteryUrl;

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        // Rebinds from CommonConfig only for the LotteryLastInfo key, and only when
        // CommonConfig.joke has entries; bindView then hides any section whose CommonConfig list
        // is null or empty.
        if(key.equals("LotteryLastInfo")) {
            if(CommonConfig.joke != null && CommonConfig.joke.size() > 0) {
                bindView(CommonConfig.lottery3d, CommonConfig.lotteryssq, CommonConfig.lotterydlt,CommonConfig.lotteryUrl,1);
            }
        }
    }

    public LotteryCard(Context context) {
        super(context);
    }

    public LotteryCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LotteryCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Shows only the first entry of each list. A null or empty list hides its section, and a later
     * bind with data shows it again. lotterystate is 1 when bound from CommonConfig and 2 when bound
     * from stored JSON. It is handed unchanged to the detail screen.
     */
    public void bindView(List<Lottery> lotteryF, List<Lottery> lotteryS, List<Lottery> lotteryD,final String url,final int lotterystate) {
        // One format and one Calendar serve all three sections. Each section sets the time before
        // formatting, so no date carries over from another section. The pattern gives month and
        // day only.
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
        Calendar cal = Calendar.getInstance();
        if(lotteryD != null && lotteryD.size() > 0) {
            dlt.setVisibility(View.VISIBLE);
            Lottery dl = lotteryD.get(0);
            // Splits on commas and on the plus sign, so "01,05,12,20,33+02,09" gives seven parts.
            // Any opencode with fewer than seven parts makes the indexing below throw
            // ArrayIndexOutOfBoundsException.
            String[] dball = dl.getOpencode().split("\\,|\\+");
            dlt_ball_1.setText(dball[0]);
            dlt_ball_2.setText(dball[1]);
            dlt_ball_3.setText(dball[2]);
            dlt_ball_4.setText(dball[3]);
            dlt_ball_5.setText(dball[4]);
            dlt_ball_6.setText(dball[5]);
            dlt_ball_7.setText(dball[6]);
            // opentime must be epoch milliseconds as decimal text, or parseLong throws
            // NumberFormatException.
            cal.setTimeInMillis(Long.parseLong(dl.getOpentime()));
            dlt_opentime.setText("开奖日期：" + sdf.format(cal.getTime()));
            dlt_expect.setText(dl.getExpect());

        } else {
            dlt.setVisibility(View.GONE);
        }
        if(lotteryF != null && lotteryF.size() > 0) {
            fc3d.setVisibility(View.VISIBLE);
            Lottery fl = lotteryF.get(0);
            // Splits on commas only and needs at least three parts, for example "3,0,8" gives 3, 0
            // and 8.
            String[] fball = fl.getOpencode().split("\\,");
            fc3d_ball_1.setText(fball[0]);
            fc3d_ball_2.setText(fball[1]);
            fc3d_ball_3.setText(fball[2]);
            cal.setTimeInMillis(Long.parseLong(fl.getOpentime()));
            fc3d_opentime.setText("开奖日期：" +sdf.format(cal.getTime()));
            fc3d_expect.setText(fl.getExpect());
        } else {
            fc3d.setVisibility(View.GONE);
        }
        if(lotteryS != null && lotteryS.size() > 0) {
            ssq.setVisibility(View.VISIBLE);
            Lottery sl = lotteryS.get(0);
            // Same seven-part split as the dlt section; a code with fewer parts throws on the
            // indexing below.
            String[] sball = sl.getOpencode().split("\\,|\\+");
            ssq_ball_1.setText(sball[0]);
            ssq_ball_2.setText(sball[1]);
            ssq_ball_3.setText(sball[2]);
            ssq_ball_4.setText(sball[3]);
            ssq_ball_5.setText(sball[4]);
            ssq_ball_6.setText(sball[5]);
            ssq_ball_7.setText(sball[6]);
            cal.setTimeInMillis(Long.parseLong(sl.getOpentime()));
            ssq_opentime.setText("开奖日期：" +sdf.format(cal.getTime()));
            ssq_expect.setText(sl.getExpect());
        } else {
            ssq.setVisibility(View.GONE);
        }
        // url must not be null, since equals is called on it. An empty string hides the more link.
        if(url.equals("")) {
            moreinfo.setVisibility(View.GONE);
        } else {
            moreinfo.setVisibility(View.VISIBLE);
        }
        // Listeners are replaced on every bind, so each one captures the lotterystate and url of
        // the latest call.
        fc3d.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent();
                it.setClass(getContext(), AndroidAnnotationsUtil.buildRealClass(LotteryDetail.class));
                // The extra is the string resource id of the lottery name, not the text itself.
                it.putExtra(LotteryDetail.Extra_LotteryName,R.string.lottery_3d);
                it.putExtra(LotteryDetail.Extra_LotteryState,lotterystate);
                getContext().startActivity(it);
            }
        });
        ssq.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent();
                it.setClass(getContext(), AndroidAnnotationsUtil.buildRealClass(LotteryDetail.class));
                it.putExtra(LotteryDetail.Extra_LotteryName,R.string.lottery_ssq);
                it.putExtra(LotteryDetail.Extra_LotteryState,lotterystate);
                getContext().startActivity(it);
            }
        });
        dlt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent();
                it.setClass(getContext(), AndroidAnnotationsUtil.buildRealClass(LotteryDetail.class));
                it.putExtra(LotteryDetail.Extra_LotteryName,R.string.lottery_dlt);
                it.putExtra(LotteryDetail.Extra_LotteryState,lotterystate);
                getContext().startActivity(it);
            }
        });
        moreinfo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(getContext(),AndroidAnnotationsUtil.buildRealClass(OpenWebPage.class));
                it.putExtra(OpenWebPage.Extra_WebUrl,url);
                getContext().startActivity(it);
            }
        });
        // The container is shown even when all three sections were hidden.
        lotteryContainer.setVisibility(View.VISIBLE);
    }
    @AfterViews
    public void afterViews() {

        // In-memory data wins whenever any one of the three CommonConfig lists has entries. Any
        // list that is null or empty is then hidden by bindView rather than filled from storage.
        if((CommonConfig.lottery3d != null && CommonConfig.lottery3d.size() > 0)
                ||(CommonConfig.lotteryssq != null && CommonConfig.lotteryssq.size() > 0)
                ||(CommonConfig.lotterydlt != null && CommonConfig.lotterydlt.size() > 0)) {
            bindView(CommonConfig.lottery3d, CommonConfig.lotteryssq, CommonConfig.lotterydlt,CommonConfig.lotteryUrl,1);
        } else {
            // Fallback path: parse the saved JSON into the static lists and bind them with state 2
            // only if one has entries. Otherwise nothing is bound and the container keeps the
            // visibility set by the layout.
            loadLocleInfo();
            if((lotteryFc3d != null && lotteryFc3d.size() > 0)
                    ||(lotterySsq != null && lotterySsq.size() > 0)
                    ||(lotteryDlt != null && lotteryDlt.size() > 0)) {
                bindView(lotteryFc3d, lotterySsq, lotteryDlt,lotteryUrl,2);
            }
        }




    }

    /**
     * Expects an object with morelink plus fc3d, ssq and dlt keys. Each of those holds a win array
     * whose items carry expect, opencode and opentime. An empty or unparsable stored string leaves
     * json null, so nothing else is read and the static lists stay as they were.
     */
    public void loadLocleInfo() {
        JSONObject json = null;
        VarStore vs = VarStore.getInstance();
        try {
            json = new JSONObject(vs.getString("LotteryLastInfo",""));
            if(json != null) {
                lotteryUrl = HttpUtil.jsonGetString(json, "morelink");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray fc3dJson;
        // Each section has its own try block, so a missing or malformed section skips only that
        // section.
        if(json != null) {
            try {
                fc3dJson = json.getJSONObject("fc3d").getJSONArray("win");
                try {
                    // The list is assigned before the loop, so an item that fails to parse keeps
                    // the items before it and drops the rest.
                    lotteryFc3d = new ArrayList<Lottery>();
                    for(int i = 0;i < fc3dJson.length();i++) {
                        JSONObject fJson = fc3dJson.getJSONObject(i);
                        Lottery fl = new Lottery();
                        fl.setExpect(HttpUtil.jsonGetString(fJson, "expect"));
                        fl.setOpencode(HttpUtil.jsonGetString(fJson, "opencode"));
                        fl.setOpentime(HttpUtil.jsonGetString(fJson, "opentime"));
                        lotteryFc3d.add(fl);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONArray ssqJson;
            try {
                ssqJson = json.getJSONObject("ssq").getJSONArray("win");
                try {
                    lotterySsq = new ArrayList<Lottery>();
                    for(int i = 0;i < ssqJson.length();i++) {
                        JSONObject sJson = ssqJson.getJSONObject(i);
                        Lottery sl = new Lottery();
                        sl.setExpect(HttpUtil.jsonGetString(sJson, "expect"));
                        sl.setOpencode(HttpUtil.jsonGetString(sJson, "opencode"));
                        sl.setOpentime(HttpUtil.jsonGetString(sJson, "opentime"));
                        lotterySsq.add(sl);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONArray dltJson;
            try {
                dltJson = json.getJSONObject("dlt").getJSONArray("win");
                try {
                    lotteryDlt = new ArrayList<Lottery>();
                    for(int i = 0;i < dltJson.length();i++) {
                        JSONObject dJson = dltJson.getJSONObject(i);
                        Lottery dl = new Lottery();
                        dl.setExpect(HttpUtil.jsonGetString(dJson, "expect"));
                        dl.setOpencode(HttpUtil.jsonGetString(dJson, "opencode"));
                        dl.setOpentime(HttpUtil.jsonGetString(dJson, "opentime"));
                        lotteryDlt.add(dl);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }



}
