/*
 * Lets the user pick a city from a server list shown under pinned section headers. loadCities asks
 * for the list. showCities flattens the reply into rows: a 热门 block of cities with isHot 1, then
 * every city sorted by pinyin under its first letter. CityAdapter draws those rows and pins the
 * header type. A tap on a city row goes to pickCity, which may save the city and builds the result
 * extras. When the screen was not started for a result, pickCity opens the main tabs before
 * finishing.
 */
package com.zalnetia.weile.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ResponseCallback;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.UserCityCacher;
import com.zalnetia.weile.view.PinnedSectionListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 城市选择: the server's cities grouped under pinned section headers ("热门" first, then by the
 * first letter of the pinyin). Picking a city returns result code 1 with the extras "city" (name)
 * and "city_id" (int), and saves it as the user's city unless "isFlushCityInfo" is false.
 */
public class PinnedSectionListActivity extends BaseNomarlActivity implements View.OnClickListener {

    /** Result code of a picked city. */
    public static final int RESULT_CITY = 1;

    /** A list row: a section header (city null) or a city. */
    static class Row {
        /**
         * The section label the row sits under; for a header row it is also the text shown.
         */
        final String section;
        /**
         * Null marks a header row, and isSection relies on this. City rows come from optString,
         * which gives "" rather than null for a missing id, so they never count as headers.
         */
        final String cityId;
        final String cityName;

        Row(String section, String cityId, String cityName) {
            this.section = section;
            this.cityId = cityId;
            this.cityName = cityName;
        }

        boolean isSection() {
            return cityId == null;
        }
    }

    private PinnedSectionListView listView;
    /**
     * A flat list shared by the adapter and the click listener; ListView positions index straight
     * into it.
     */
    private final List<Row> rows = new ArrayList<Row>();
    private CityAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pinned_section_city);
        findViewById(R.id.btn_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("选择城市");
        String current = UserCityCacher.getCityCacher().getCityName();
        ((TextView) findViewById(R.id.tv_current_city)).setText(current == null ? "" : "当前城市: " + current);
        listView = (PinnedSectionListView) findViewById(R.id.lv_city);
        adapter = new CityAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Row row = rows.get(position);
                // Headers are also disabled in the adapter's isEnabled, so this check is a second
                // guard.
                if (!row.isSection()) {
                    pickCity(row);
                }
            }
        });
        loadCities();
    }

    private void loadCities() {
        try {
            // The reply is read through JSONReadUtils.JsonEnncryptToString and parsed again as
            // JSON; a null result leaves the rows as they were.
            HttpClient.request(ServiceUrl.serviceUrl + "act=requestCityList",
                    ApiRequestBuilder.buildPlainSessionRequest(), new ResponseCallback() {
                        @Override
                        public void onSuccess(String response) throws JSONException {
                            String data = JSONReadUtils.JsonEnncryptToString(new JSONObject(response));
                            if (data != null) {
                                showCities(new JSONObject(data).optJSONArray("cityList"));
                            }
                        }

                        @Override
                        public void onFailure(int resultCode, String response) {
                            MyToast.showToast(PinnedSectionListActivity.this, "城市列表加载失败");
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showCities(JSONArray list) throws JSONException {
        // Rows are rebuilt from scratch on each reply, so a second load does not duplicate cities.
        rows.clear();
        if (list != null) {
            List<JSONObject> hot = new ArrayList<JSONObject>();
            List<JSONObject> all = new ArrayList<JSONObject>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject city = list.getJSONObject(i);
                all.add(city);
                // A hot city is listed twice: once in the 热门 block and again under its letter.
                if (city.optInt("isHot") == 1) {
                    hot.add(city);
                }
            }
            if (!hot.isEmpty()) {
                // The 热门 header is added only if at least one city is hot.
                rows.add(new Row("热门", null, null));
                for (JSONObject city : hot) {
                    rows.add(new Row("热门", city.optString("cityId"), city.optString("cityName")));
                }
            }
            // Sorting is case-insensitive by pinyin, so cities with the same first letter sit
            // together and each letter gets one header.
            Collections.sort(all, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    return a.optString("pinyin").compareToIgnoreCase(b.optString("pinyin"));
                }
            });
            String section = null;
            for (JSONObject city : all) {
                String pinyin = city.optString("pinyin");
                // For pinyin "beijing" the letter is "B". A city without pinyin sorts first, since
                // the empty string is smallest, and falls under "#".
                String letter = pinyin.length() > 0 ? pinyin.substring(0, 1).toUpperCase() : "#";
                // A new header starts whenever the letter changes; section starts as null, so the
                // first city always opens one.
                if (!letter.equals(section)) {
                    section = letter;
                    rows.add(new Row(section, null, null));
                }
                rows.add(new Row(section, city.optString("cityId"), city.optString("cityName")));
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void pickCity(Row row) {
        // The extra defaults to true, so a caller must pass false explicitly to keep the stored
        // city unchanged.
        if (getIntent().getBooleanExtra("isFlushCityInfo", true)) {
            UserCityCacher.getCityCacher().setCityInfo(getApplicationContext(), row.cityId, row.cityName);
            // Saving a new city also clears the stored region by passing nulls.
            UserCityCacher.getCityCacher().setRegionInfo(getApplicationContext(), null, null);
        }
        Intent data = new Intent();
        data.putExtra("city", row.cityName);
        // Ids beyond the int range also fail the parse and so are returned as 0, while "110" gives
        // 110.
        int cityId = 0;
        try {
            cityId = Integer.parseInt(row.cityId);
        } catch (NumberFormatException e) {
            // a non-numeric id is passed as 0, as callers read it with getInt
        }
        data.putExtra("city_id", cityId);
        if (getCallingActivity() == null) {
            // Opened by the start (PageTool.gotoCitySelectPage, not for a result): the main tabs
            // come next, and the home tab reads the picked city through "fromCitySelect".
            Intent main = new Intent(this, MainTabActivity.class);
            main.putExtras(data);
            main.putExtra("fromCitySelect", true);
            startActivity(main);
        }
        // Result code 1 with the name and id is read by the caller's onActivityResult when a
        // caller started this screen for a result.
        setResult(RESULT_CITY, data);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        }
    }

    /**
     * Has two view types, city (0) and header (1). isItemViewTypePinned tells
     * PinnedSectionListView to pin type 1, and isEnabled keeps headers from being clickable.
     */
    class CityAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return rows.get(position).isSection() ? 1 : 0;
        }

        @Override
        public boolean isItemViewTypePinned(int viewType) {
            return viewType == 1;
        }

        @Override
        public boolean isEnabled(int position) {
            return !rows.get(position).isSection();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every row is a bare TextView, so a recycled view of either type can be reused, with
            // only its text and background reset.
            TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
            Row row = rows.get(position);
            // The padding is 10dp converted to pixels; at density 2.0 that is 20 px on the sides
            // and 10 px above and below.
            int pad = (int) (10 * parent.getResources().getDisplayMetrics().density);
            text.setPadding(pad, pad / 2, pad, pad / 2);
            if (row.isSection()) {
                text.setText(row.section);
                text.setBackgroundColor(Color.rgb(0xee, 0xee, 0xee));
            } else {
                text.setText(row.cityName);
                text.setBackgroundColor(Color.WHITE);
            }
            return text;
        }
    }
}
