/*
 * Manages the user's saved cities, kept in VarStore under "LocaleList" as "name,code" strings, and
 * lets the user add, delete or pick one, or choose automatic location. Adding goes through the
 * WeatherCity activity for a result, and deleting uses the row's delete icon. Every change to the
 * in-memory list is followed by a list refresh and by saveCityListData, which writes the whole
 * array back. Picking a row returns its code as the activity result and stores it as "UserCity".
 * Choosing automatic location clears "LocaleGps", asks the application for a location and returns
 * "locale" instead of a code.
 */
package com.draralio.weather.activities;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draralio.weather.R;
import com.draralio.weather.net.DataMgr;
import com.draralio.weather.utils.AndroidAnnotationsUtil;
import com.draralio.weather.utils.VarStore;
import com.draralio.weather.widgets.ListDataAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.city_manager)
public class CityManagerActivity extends WithTitleActivity {
    /**
     * Result extra key; it holds a city code, or "locale" when automatic location is chosen.
     */
    public static final String OutExtra_CityCode = "CityCode";

    private static final int RequestCode_SelectCity = 1;

    /**
     * Set in afterViews; autoLoc uses this field, so it relies on afterViews having run first.
     */
    private VarStore vs;

    @ViewById(R.id.city_mgr_list)
    ListView cityList;

    /**
     * One listener serves every row's delete icon; it learns which entry to delete from the view
     * tag that getView sets.
     */
    private View.OnClickListener delCity = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            deleteCityItem((String) v.getTag());
        }
    };

    /**
     * Each entry has the form "name,code", for example "A,101"; the list is loaded from and saved
     * to "LocaleList".
     */
    private List<String> cityListData = new ArrayList<String>(5);

    private ListDataAdapter<String> adapter = new ListDataAdapter<String>(cityListData) {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled row views are reused, and a new row is inflated only when none is supplied.
            View v = convertView;
            if (v == null) {
                v = View.inflate(CityManagerActivity.this,
                        R.layout.weather_detail_city_list_item,
                        null);
            }
            TextView tv = (TextView) v.findViewById(R.id.weather_detail_city_list_item_name);
            ImageView iv = (ImageView) v.findViewById(R.id.weather_detail_city_list_item_del);
            String data = cityListData.get(position);
            // Shows only the text before the first comma, so "A,101" displays "A".
            tv.setText(data.split(",")[0]);
            iv.setOnClickListener(delCity);
            // The tag carries the full entry string, so deleting removes the entry by equality
            // rather than by position.
            iv.setTag(data);
            return v;
        }
    };

    @AfterViews
    public void afterViews() {
        setTitle(R.string.city_mgr_title);

        vs = VarStore.getInstance();

        // This is null when nothing has been saved yet, which leaves the list empty.
        String[] sa = vs.getStringArray("LocaleList");
        if (sa != null) {
            cityListData.addAll(Arrays.asList(sa));
        }

        cityList.setAdapter(adapter);
    }

    @Click(R.id.city_mgr_add)
    public void addCity() {
        Intent intent = new Intent();
        intent.setClassName(this, AndroidAnnotationsUtil.buildRealClassName(WeatherCity.class));
        // The request code lets onActivityResult tell this reply apart from others.
        startActivityForResult(intent, RequestCode_SelectCity);
    }

    private void deleteCityItem(String cityInfo) {
        // remove(Object) drops the first equal entry; when nothing matches, neither the view nor
        // the store changes.
        boolean ok = cityListData.remove(cityInfo);
        if (ok) {
            adapter.notifyDataSetChanged();
            saveCityListData();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick, or a reply to any other request, is ignored.
        if (resultCode == RESULT_OK && requestCode == RequestCode_SelectCity) {
            String name = data.getStringExtra(WeatherCity.OutExtra_CityName);
            String code = data.getStringExtra(WeatherCity.OutExtra_CityCode);
            // A missing name reads "null", so a null name and code "123" give "null,123".
            String newStr = name + "," + code;
            // Duplicates are skipped, so each string appears once and a tag-based delete removes
            // exactly one row.
            if (!cityListData.contains(newStr)) {
                cityListData.add(newStr);
                // Runs on a background thread because of @Background, so the weather load does not
                // block the UI.
                fireLoadWeatherInfo();
                saveCityListData();
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Background
    protected void fireLoadWeatherInfo() {
        DataMgr.instance.loadCalendarData(this, DataMgr.Module_Weather);
    }

    /**
     * Replaces the stored array with the whole current list, in its displayed order.
     */
    private void saveCityListData() {
        VarStore vs = VarStore.getInstance();
        vs.edit(new VarStore.VarEdit() {
            @Override
            public void edit(VarStore vs) {
                String[] ary = cityListData.toArray(new String[cityListData.size()]);
                vs.setStringArray("LocaleList", ary);
            }
        });
    }

    @Click(R.id.city_mgr_auto_loc)
    public void autoLoc() {
        vs.edit( new VarStore.VarEdit() {
            @Override
            public void edit(VarStore vs) {
                // Drops the saved GPS locale before a new location is requested.
                vs.clear("LocaleGps");
            }
        });

        application.requestLocation();

        Intent data = new Intent();
        data.putExtra(OutExtra_CityCode, "locale");
        setResult(RESULT_OK, data);
        finish();
    }

    @ItemClick(R.id.city_mgr_list)
    public void listItemClick(int position) {
        // Splits "name,code", so "A,101" yields sa[1] = "101", which is both returned and saved as
        // "UserCity".
        String[] sa = cityListData.get(position).split(",");
        Intent data = new Intent();
        data.putExtra(OutExtra_CityCode, sa[1]);
        setResult(RESULT_OK, data);
        if (sa[1] != null) {
            VarStore vs = VarStore.getInstance();
            vs.edit(new VarStore.VarEdit() {
                @Override
                public void edit(VarStore vs) {
                    vs.setString("UserCity", sa[1]);
                }
            });
        }
        // setResult is called first, so the caller receives the code when this activity closes.
        finish();
    }
}
