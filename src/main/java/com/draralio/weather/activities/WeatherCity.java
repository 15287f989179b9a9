/*
 * A city picker screen that hands the chosen city's name and code back to the screen that started
 * it. With an empty search field it shows a grid of preset cities; typing switches to a list of
 * matches from DB.queryCity. A tap on a grid cell or a list row goes through setCity, which sets
 * the result and closes. The grid cells keep the city code in their view tag, and the list rows
 * read it from searchResult.
 */
package com.draralio.weather.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.draralio.weather.AndroidAnnotationsUI;
import com.draralio.weather.R;
import com.draralio.weather.db.DB;
import com.draralio.weather.widgets.ListDataAdapter;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.weather_city)
public class WeatherCity extends WithTitleActivity implements View.OnClickListener, AndroidAnnotationsUI {
    
    /**
     * Keys of the result extras that setCity fills; a caller reads the city from these.
     */
    public static final String OutExtra_CityName = "CityName";
    public static final String OutExtra_CityCode = "CityCode";
    
    @ViewById(R.id.weather_city_name)
    EditText name;
    
    @ViewById(R.id.weather_city_del)
    ImageView clear;
    
    @ViewById(R.id.weather_city_search_list)
    ListView list;
    
    @ViewById(R.id.weather_city_hot)
    LinearLayout hotCityContainer;
    
    private int listItemPadding;
    /**
     * Current matches as {city_name, city_code} pairs. The adapter wraps this same list, so
     * inputChange changes it in place and calls notifyDataSetChanged rather than replacing it.
     */
    private List<String[]> searchResult = new ArrayList<String[]>();
    private ListDataAdapter<String[]> adapter = new ListDataAdapter<String[]>(searchResult) {

        // Reuses a recycled row when one is given, else builds a new one; only element 0, the
        // name, is shown, and onListItemClick reads the code by position.
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv;
            if (convertView == null) {
                tv = createListItem();
            } else {
                tv = (TextView)convertView;
            }
            tv.setText(searchResult.get(position)[0]); // city name
            return tv;
        }

        private TextView createListItem() {
            TextView tv = new TextView(WeatherCity.this);
            // listItemPadding is set in afterViews before the adapter is attached, so rows built
            // here already get the real padding.
            tv.setPadding(listItemPadding, listItemPadding, listItemPadding, listItemPadding);
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            tv.setLayoutParams(lp);
            return tv;
        }
    };

    
    /**
     * Each hotCitys entry is a "name|code" string; hotHotCity holds the names whose cells are
     * coloured differently.
     */
    private String[] hotCitys;
    private String[] hotHotCity;

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The padding and both arrays must be loaded first, because the adapter rows and initHotCitys
     * read them.
     */
    @AfterViews
    public void afterViews() {
        setTitle(R.string.weather_city_title);
        listItemPadding = getResources().getDimensionPixelSize(R.dimen.card_padding);
        hotCitys = getResources().getStringArray(R.array.hot_citys);
        hotHotCity = getResources().getStringArray(R.array.hot_hot_citys);
        list.setAdapter(adapter);
        initHotCitys();
    }
    
    /**
     * Linear search by exact name; an empty array gives false.
     */
    private boolean isHotHotCity(String name) {
        boolean found = false;
        for (String s : hotHotCity) {
            if (s.equals(name)) {
                found = true;
                break;
            }
        }
        return found;
    }
    
    /**
     * Builds a fixed 7 by 4 grid, so hot_citys needs at least 28 entries, each with a '|' between
     * name and code. Cell (row 2, column 3) reads entry 2*4+3 = 11. The bar is escaped because
     * split takes a regex.
     */
    private void initHotCitys() {
        for (int i = 0; i < 7; i++) {
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            row.setLayoutParams(llp);
            for (int j = 0; j < 4; j++) {
                int index = i * 4 + j;
                String[] sa = hotCitys[index].split("\\|");
                TextView tv = createHotCity(sa[0], sa[1], isHotHotCity(sa[0]));
                row.addView(tv);
            }
            hotCityContainer.addView(row);
        }
    }
    
    /**
     * The code goes into the tag so onClick can read it back; width 0 with weight 1 gives the four
     * cells of a row equal width.
     */
    private TextView createHotCity(String name, String code, boolean hot) {
        TextView tv = new TextView(this);
        tv.setOnClickListener(this);
        tv.setText(name);
        tv.setTag(code);
        tv.setPadding(listItemPadding, listItemPadding, listItemPadding, listItemPadding);
        // Cities listed in hot_hot_citys get yellow instead.
        tv.setTextColor(Color.WHITE);
        tv.setGravity(Gravity.CENTER);
        if (hot) {
            tv.setTextColor(Color.YELLOW);
        }
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        tv.setLayoutParams(llp);
        return tv;
    }

    /**
     * Only grid cells get this listener, so the TextView cast and the String tag always hold here.
     */
    @Override
    public void onClick(View v) {
        TextView tv = (TextView)v;
        String name = tv.getText().toString();
        String code = (String)tv.getTag();
        setCity(name, code);
    }
    
    /**
     * position indexes searchResult, the list behind the adapter's rows.
     */
    @ItemClick(R.id.weather_city_search_list)
    public void onListItemClick(int position) {
        String[] sa = searchResult.get(position);
        setCity(sa[0], sa[1]);
    }
    
    /**
     * Sets RESULT_OK with both extras and finishes; the caller only gets them if it started this
     * screen for a result.
     */
    private void setCity(String name, String code) {
        Intent data = new Intent();
        data.putExtra(OutExtra_CityName, name);
        data.putExtra(OutExtra_CityCode, code);
        setResult(Activity.RESULT_OK, data);
        finish();
    }
    
    /**
     * Runs on every text change. Empty text brings the grid back, empties the list and hides the
     * clear button. Other text runs a fresh prefix query each time: typing "be" matches name,
     * pinyin or first_py starting with "be". With no match a toast appears, and the list stays
     * visible but empty.
     */
    @TextChange(R.id.weather_city_name)
    public void inputChange() {
        String str = name.getText().toString();
        if (str == null || str.length() == 0) {
            showSearchResult(false);
            searchResult.clear();
            clear.setVisibility(View.INVISIBLE);
            adapter.notifyDataSetChanged();
        } else {
            clear.setVisibility(View.VISIBLE);
            showSearchResult(true);
            searchResult.clear();
            List<String[]> rst = DB.queryCity(str);
            // The old matches are already cleared, so a failed search never leaves stale rows.
            if (rst == null || rst.size() == 0) {
                Toast.makeText(this, R.string.weather_city_search_result_empty, Toast.LENGTH_LONG).show();
            } else {
                searchResult.addAll(rst);
            }
            adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Setting empty text fires inputChange, which clears the matches and brings back the grid;
     * showSearchResult(false) then makes sure the grid is visible.
     */
    @Click(R.id.weather_city_del)
    public  void delInput() {
        name.setText("");
        showSearchResult(false);
    }
    
    /**
     * The grid and the list are shown one at a time; GONE rather than INVISIBLE so the hidden one
     * takes no space.
     */
    private void showSearchResult(boolean show) {
        logger.info("showSearchResult %s", show);
        hotCityContainer.setVisibility(show ? View.GONE : View.VISIBLE);
        list.setVisibility(show ? View.VISIBLE : View.GONE);
    }

}
