/*
 * Lets the user pick a province, city and district from three chained spinners backed by a local
 * address table, then returns the choice to the caller. LoadAddressTask builds the address DAO and
 * the province names off the main thread, then fills the province spinner. Each spinner's
 * selection loads the next level's list and names, and stores the chosen id. An optional
 * "homeAddress" extra or id extras preselect entries. On submit the ids are looked up again and
 * the names are joined into "province city district". The result code is the caller's "index"
 * extra.
 */
package com.zalnetia.weile.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.NullSafeBaseAdapter;
import com.zalnetia.weile.db.ActivityTracker;
import com.zalnetia.weile.entity.AddressEntity;

import java.util.ArrayList;
import java.util.List;

/***
 * 标题： City_SelectionActivity(直接接上一步的操作直接获取省市区的id)
 */
public class City_SelectionActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Each *Names list runs parallel to the matching *List of entities: names[i] is the name of
     * list[i], so an index found in one is used in the other.
     */
    private List<String> provinceNames = new ArrayList<String>();
    private List<String> cityNames = new ArrayList<String>();
    private List<String> districtNames = new ArrayList<String>();
    private List<AddressEntity> provinceList = new ArrayList<AddressEntity>();
    private List<AddressEntity> cityList = new ArrayList<AddressEntity>();
    private List<AddressEntity> districtList = new ArrayList<AddressEntity>();
    private Spinner provinceSpinner;
    private Spinner citySpinner;
    private Spinner districtSpinner;
    /**
     * Currently chosen ids. They start from the Intent extras (0 when absent) and are overwritten
     * by each spinner selection; 0 means no preselection.
     */
    private int provinceId;
    private int cityId;
    private int districtId;
    /**
     * Null until LoadAddressTask's background step creates it; submit does nothing while it is
     * null.
     */
    private ActivityTracker addressDao;
    /**
     * Level tags handed to AddressSelectedListener so one listener class can tell the three
     * spinners apart.
     */
    private final int requestProvince = 600;
    private final int requestCity = 601;
    private final int requestDistrict = 602;
    /**
     * Also used as the result code passed to setResult.
     */
    private int requestIndex;
    private ImageButton backButton;


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                // Submit does nothing until the addresses are loaded and all three ids resolve in
                // the address table.
                if (addressDao == null) {
                    break;
                }
                AddressEntity province = addressDao.queryAddressById(provinceId + "");
                AddressEntity city = addressDao.queryAddressById(cityId + "");
                AddressEntity district = addressDao.queryAddressById(districtId + "");
                if (province == null || city == null || district == null) {
                    break;
                }
                String provinceName = province.getAddress_name();
                String cityName = city.getAddress_name();
                String districtName = district.getAddress_name();
                Intent intent = new Intent();
                // A caller index of 7 gets only the joined name string; any other index also gets
                // the three numeric ids.
                if (requestIndex == 7) {
                    intent.putExtra("home_location", provinceName + " " + cityName + " " + districtName);
                } else {
                    intent.putExtra("province_id", provinceId);
                    intent.putExtra("city_id", cityId);
                    intent.putExtra("district_id", districtId);
                    intent.putExtra("home_location", provinceName + " " + cityName + " " + districtName);
                }
                setResult(requestIndex, intent);
                finish();
                break;
            case R.id.back_button:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_address);
        // 把请求页面的标示传过来
        requestIndex = getIntent().getIntExtra("index", 0);

        provinceId = getIntent().getIntExtra("province_id", 0);
        cityId = getIntent().getIntExtra("city_id", 0);
        districtId = getIntent().getIntExtra("district_id", 0);
        provinceSpinner = (Spinner) findViewById(R.id.provinces);
        citySpinner = (Spinner) findViewById(R.id.city);
        districtSpinner = (Spinner) findViewById(R.id.district);
        provinceNames = new ArrayList<String>();
        cityNames = new ArrayList<String>();
        districtNames = new ArrayList<String>();
        // Selecting a province fills the city spinner, and selecting a city fills the district
        // spinner, so the three listeners form a chain.
        provinceSpinner.setOnItemSelectedListener(new AddressSelectedListener(
                requestProvince));
        citySpinner.setOnItemSelectedListener(new AddressSelectedListener(
                requestCity));
        districtSpinner.setOnItemSelectedListener(new AddressSelectedListener(
                requestDistrict));
        backButton = (ImageButton) this.findViewById(R.id.back_button);

        Button button = (Button) findViewById(R.id.submit);
        button.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // Loads provinces in the background; the spinners stay empty until onPostExecute runs.
        new LoadAddressTask().execute();
    }

    /**
     * Expects "province city district" separated by single spaces; e.g. "A B C" gives firstWhite 1
     * and secondWhite 3, so the names are "A", "B" and "C". A name updates its id only when it
     * appears in the matching name list, and its index there also picks the entity from the
     * parallel list.
     */
    private void parseHomeAddress(String homeAddress) {
        int firstWhite = homeAddress.indexOf(" ", 0);
        int secondWhite = homeAddress.indexOf(" ", firstWhite+1);

        String provinceName = homeAddress.substring(0, firstWhite);
        String cityName = homeAddress.substring(firstWhite+1, secondWhite);
        String districtName = homeAddress.substring(secondWhite+1, homeAddress.length());

        if (provinceNames != null && provinceNames.size() > 0
                && provinceNames.indexOf(provinceName)!=-1){
            provinceId = provinceList.get(provinceNames.indexOf(provinceName)).getAddress_id();
        }
        if (cityNames != null && cityNames.size() > 0
                && cityNames.indexOf(cityName)!=-1){
            cityId = cityList.get(cityNames.indexOf(cityName)).getAddress_id();
        }
        if (districtNames != null && districtNames.size() > 0
                && districtNames.indexOf(districtName)!=-1){
            districtId = districtList.get(districtNames.indexOf(districtName)).getAddress_id();
        }
    }

    /**
     * Passes two empty strings to the DAO query; loadCities puts the parent id in the first
     * argument and loadDistricts puts the city id in the second.
     */
    public List<AddressEntity> loadProvinces() {
        return addressDao.queryAddressList("", "");
    }

    public List<AddressEntity> loadCities(int parentCode) {
        return addressDao.queryAddressList(parentCode + "", "");
    }

    public List<AddressEntity> loadDistricts(int selectedItemAddressId) {
        return addressDao.queryAddressList("", selectedItemAddressId + "");
    }

    /**
     * getItem returns the position itself rather than the name. getView builds a new black 20sp
     * TextView on every call instead of reusing convertView.
     */
    class AddressAdapter extends NullSafeBaseAdapter {
        private List<String> items;

        AddressAdapter(List<String> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int arg0) {
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView = new TextView(City_SelectionActivity.this);
            textView.setText(items.get(position));
            textView.setTextSize(20);
            textView.setPadding(30, 10, 0, 10);
            textView.setTextColor(Color.BLACK);
            return textView;
        }

    }

    // 重写一个class表示Spinner选择事件
    private class AddressSelectedListener implements
            AdapterView.OnItemSelectedListener {
        private int level;

        AddressSelectedListener(int level) {
            this.level = level;
        }

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view,
                                   int position, long id) {
            // The province branch replaces cityList and cityNames and sets a new city adapter,
            // which leads the city spinner to report a selection and so runs the requestCity
            // branch in turn.
            if (level == requestProvince) {
                // 获取选中的省份
                provinceId = provinceList.get(position).getAddress_id();
                // 根据选中的省份获取城市列表
                cityList = loadCities(provinceId);
                // 清空cityNames list
                cityNames.clear();
                for (int i = 0; i < cityList.size(); i++) {
                    cityNames.add(cityList.get(i).getAddress_name());
                }
                // 将获取的城市数据显示
                citySpinner.setAdapter(new AddressAdapter(cityNames));
                // Re-selects a preselected city by looking up its name in the table and finding
                // that name's index in cityNames.
                if (cityId!=0){
                    citySpinner.setSelection(cityNames.indexOf(addressDao.queryAddressName(cityId+"")));
                }
            } else if (level == requestCity) {
                // The city branch uses cityList, which must already have been filled by an earlier
                // province selection.
                cityId = cityList.get(position).getAddress_id();
                districtList = loadDistricts(cityId);
                districtNames.clear();
                for (int i = 0; i < districtList.size(); i++) {
                    districtNames.add(districtList.get(i).getAddress_name());
                }
                districtSpinner.setAdapter(new AddressAdapter(districtNames));
                if (districtId!=0){
                    districtSpinner.setSelection(districtNames.indexOf(addressDao.queryAddressName(districtId+"")));
                }
            } else {
                // The district level is the end of the chain and only records the id.
                districtId = districtList.get(position).getAddress_id();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }

    /**
     * onPreExecute shows a progress dialog on the UI thread. doInBackground creates the DAO and
     * province names off it. onPostExecute dismisses the dialog and returns 1 when a province list
     * came back, 0 when it was null.
     */
    private class LoadAddressTask extends AsyncTask<Void, Void, Integer> {
        private ProgressDialog progressDialog;

        @Override
        protected Integer doInBackground(Void... params) {
            addressDao = new ActivityTracker(City_SelectionActivity.this);
            Integer success = 0;
            provinceList = loadProvinces();
            if (provinceList != null) {
                success = 1;
                for (int i = 0; i < provinceList.size(); i++) {
                    provinceNames.add(provinceList.get(i).getAddress_name());
                }
            }
            return success;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            switch (result) {
                case 1:
                    // Parsing runs before the province spinner gets its adapter, so a province id
                    // found in homeAddress decides the initial selection below.
                    String homeAddress = getIntent().getStringExtra("homeAddress");
                    if (homeAddress != null && homeAddress.length() > 0) {
                        parseHomeAddress(homeAddress);
                    }
                    provinceSpinner.setAdapter(new AddressAdapter(provinceNames));
                    // Finds the preselected province by name, since the spinner only holds names.
                    provinceSpinner.setSelection(provinceNames.indexOf(addressDao.queryAddressName(provinceId+"")));
                    break;
                case 0:
                    Toast.makeText(City_SelectionActivity.this, "", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(City_SelectionActivity.this);
            progressDialog.show();
        }
    }
}
