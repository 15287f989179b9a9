/*
 * Shows a card with two digit images for today, picked from date-ranged rules in the stored
 * "CarBanInfo" JSON. afterViews first calls init, which fills seven parallel lists with one entry
 * per rule. It then finds the first rule whose range covers today and reads that rule's string for
 * the current weekday. The card is hidden when no rule matches. On Saturday, Sunday, or when
 * EventMgr.dayType returns 1, a text message replaces the digits.
 */
package com.draralio.weather.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draralio.weather.AndroidAnnotationsUI;
import com.draralio.weather.R;
import com.draralio.weather.calendar.ChineseCalendar;
import com.draralio.weather.calendar.EventMgr;
import com.draralio.weather.net.HttpUtil;
import com.draralio.weather.utils.VarStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EViewGroup(R.layout.tail_restrictions_card)
public class TailRestrictions extends LinearLayout implements AndroidAnnotationsUI {
    @ViewById(R.id.xianxin_card)
    LinearLayout card;
    @ViewById(R.id.xianxing_weekday)
    TextView weekday;
    @ViewById(R.id.xianxing_img_1)
    ImageView number1;
    @ViewById(R.id.xianxing_img_2)
    ImageView number2;
    @ViewById(R.id.xianxing_normal)
    LinearLayout normal;
    @ViewById(R.id.xianxing_special)
    TextView special;

    /**
     * Parallel lists indexed by rule position: entry i of every list comes from the same element
     * of "rulearr", so one index serves all seven.
     */
    private List<String> startdate = new ArrayList<String>();
    private List<String> enddate = new ArrayList<String>();
    private List<String> day1 = new ArrayList<String>();
    private List<String> day2 = new ArrayList<String>();
    private List<String> day3 = new ArrayList<String>();
    private List<String> day4 = new ArrayList<String>();
    private List<String> day5 = new ArrayList<String>();

    /**
     * Gives today as eight digits in yyyyMMdd order, so the value can be parsed to an int and
     * compared with the rule bounds.
     */
    private SimpleDateFormat calendarTitleFmt = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
    /**
     * Maps a digit to its image: imgId[d] is the drawable for digit d, so valid indexes run from 0
     * to 9.
     */
    private int[] imgId = {R.drawable.xianxing_0, R.drawable.xianxing_1, R.drawable.xianxing_2, R.drawable.xianxing_3,
            R.drawable.xianxing_4, R.drawable.xianxing_5, R.drawable.xianxing_6, R.drawable.xianxing_7, R.drawable.xianxing_8,
            R.drawable.xianxing_9};

    public TailRestrictions(Context context) {
        super(context);
    }

    public TailRestrictions(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TailRestrictions(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @AfterViews
    public void afterViews() {
        // init must run before the search, because the lists start empty and with no entries no
        // rule can match.
        init();
        boolean showCard = false;
        int order = 0;
        ChineseCalendar cal = new ChineseCalendar();
        String today = calendarTitleFmt.format(cal.getTime());
        // Dates are compared as yyyyMMdd integers to find the rule covering today
        for (int i = 0; i < startdate.size(); i++) {
            // Dashes are removed from the rule dates so they take the same eight-digit form as
            // today, and both bounds are inclusive. The loop breaks at the first match, so when
            // ranges overlap the earliest rule in the array wins.
            if (Integer.parseInt(today) >= Integer.parseInt(startdate.get(i).replaceAll("-", ""))
                    && Integer.parseInt(today) <= Integer.parseInt(enddate.get(i).replaceAll("-", ""))) {
                showCard = true;
                order = i;
                break;
            }
        }
        if (showCard) {
            card.setVisibility(VISIBLE);
            String weekDay = cal.getChinese(Calendar.DAY_OF_WEEK);
            // The weekend names and a dayType of 1 are checked first, so these days always show
            // the fixed message even when the rule has a weekday entry.
            if (weekDay.equals("星期六") || weekDay.equals("星期日") || EventMgr.dayType(cal) == 1) {
                normal.setVisibility(INVISIBLE);
                special.setVisibility(VISIBLE);
                special.setText("今日不限行");
                weekday.setText(weekDay);

            } else if (weekDay.equals("星期一")) {
                normal.setVisibility(VISIBLE);
                special.setVisibility(INVISIBLE);
                // Each weekday branch splits its rule string on commas and uses the first two
                // parts as digits: "3,8" shows imgId[3] in number1 and imgId[8] in number2.
                String[] strarr = day1.get(order).split(",");
                number1.setImageResource(imgId[Integer.parseInt(strarr[0])]);
                number2.setImageResource(imgId[Integer.parseInt(strarr[1])]);
                weekday.setText(weekDay);
            } else if (weekDay.equals("星期二")) {
                normal.setVisibility(VISIBLE);
                special.setVisibility(INVISIBLE);
                String[] strarr = day2.get(order).split(",");
                number1.setImageResource(imgId[Integer.parseInt(strarr[0])]);
                number2.setImageResource(imgId[Integer.parseInt(strarr[1])]);
                weekday.setText(weekDay);
            } else if (weekDay.equals("星期三")) {
                normal.setVisibility(VISIBLE);
                special.setVisibility(INVISIBLE);
                String[] strarr = day3.get(order).split(",");
                number1.setImageResource(imgId[Integer.parseInt(strarr[0])]);
                number2.setImageResource(imgId[Integer.parseInt(strarr[1])]);
                weekday.setText(weekDay);
            } else if (weekDay.equals("星期四")) {
                normal.setVisibility(VISIBLE);
                special.setVisibility(INVISIBLE);
                String[] strarr = day4.get(order).split(",");
                number1.setImageResource(imgId[Integer.parseInt(strarr[0])]);
                number2.setImageResource(imgId[Integer.parseInt(strarr[1])]);
                weekday.setText(weekDay);
            } else if (weekDay.equals("星期五")) {
                normal.setVisibility(VISIBLE);
                special.setVisibility(INVISIBLE);
                String[] strarr = day5.get(order).split(",");
                number1.setImageResource(imgId[Integer.parseInt(strarr[0])]);
                number2.setImageResource(imgId[Integer.parseInt(strarr[1])]);
                weekday.setText(weekDay);
            }
        } else {
            // GONE takes the card out of the layout when no rule covers today, which includes the
            // case where init loaded nothing.
            card.setVisibility(GONE);
        }
    }

    /**
     * Appends one entry per "rulearr" element to each list. An empty or malformed stored string
     * makes the JSONObject constructor throw; the outer catch prints the exception, the lists stay
     * empty, and the card ends up hidden.
     */
    private void init() {
        JSONObject json;
        try {

            VarStore vs = VarStore.getInstance();
            json = new JSONObject(vs.getString("CarBanInfo", ""));
            if (json != null) {
                // getJSONArray throws when "rulearr" is missing or is not an array, and the outer
                // catch handles that.
                JSONArray jsonArr = json.getJSONArray("rulearr");
                try {
                    for (int i = 0; i < jsonArr.length(); i++) {
                        JSONObject jo = jsonArr.getJSONObject(i);
                        startdate.add(HttpUtil.jsonGetString(jo, "startdate"));
                        enddate.add(HttpUtil.jsonGetString(jo, "enddate"));
                        day1.add(HttpUtil.jsonGetString(jo, "day1"));
                        day2.add(HttpUtil.jsonGetString(jo, "day2"));
                        day3.add(HttpUtil.jsonGetString(jo, "day3"));
                        day4.add(HttpUtil.jsonGetString(jo, "day4"));
                        day5.add(HttpUtil.jsonGetString(jo, "day5"));
                    }


                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
