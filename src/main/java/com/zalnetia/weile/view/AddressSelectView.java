/*
 * Lets the user pick a province, a city and optionally a district from wheels filled from the
 * address table, and reports the choice or a cancel through onSubmitListener. After construction,
 * callers may call setInitialData and setShowWheelMode, then must call init. init inflates the
 * layout, gives any level still unset the first entry under its parent, and wires the wheels. The
 * selected ids and names and the three entity lists are shared state: a province change reloads
 * cities and districts, a city change reloads districts, and onClick reads whatever the listeners
 * last stored.
 */
package com.zalnetia.weile.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.zalnetia.weile.R;
import com.zalnetia.weile.db.ActivityTracker;
import com.zalnetia.weile.entity.AddressEntity;
import com.zalnetia.weile.utils.system.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Province / city / district picker built from three wheels.
 */
public class AddressSelectView extends FrameLayout implements android.view.View.OnClickListener {
    private Context context;
    private View contentView;
    private WheelView wheel_province;
    private WheelView wheel_city;
    private WheelView wheel_district;
    /**
     * Text size for every wheel, one twenty-fifth of the screen width; for example, 1080 px gives
     * 43.
     */
    private int width;
    private onSubmitListener onSubmitListener;
    /**
     * Selected ids are kept as strings, but they are parsed with Integer.parseInt when child lists
     * are loaded, so they must hold numeric ids.
     */
    private String province_id;
    private String city_id;
    private String district_id;
    private String province_str;
    private String city_str;
    private String district_str;
    private Button btn_submit;
    private Button btn_cancel;
    /**
     * These lists back the three wheels; the change listeners replace them together with the
     * adapters, so positions and index lookups stay aligned.
     */
    private List<AddressEntity> provinceEntity = new ArrayList<AddressEntity>();
    private List<AddressEntity> cityEntity = new ArrayList<AddressEntity>();
    private List<AddressEntity> districtEntity = new ArrayList<AddressEntity>();
    private ActivityTracker addressHelper;
    /**
     * Every constructor defaults to three wheels.
     */
    private ShowWheelMode mode;

    public AddressSelectView(Context context) {
        super(context);
        this.context = context;
        this.width = ScreenUtil.getScreenWidth(this.context) / 25;
        this.addressHelper = new ActivityTracker(this.context);
        this.mode = ShowWheelMode.ThressWheelMode;
    }

    public AddressSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.width = ScreenUtil.getScreenWidth(this.context) / 25;
        this.addressHelper = new ActivityTracker(this.context);
        this.mode = ShowWheelMode.ThressWheelMode;
    }

    public AddressSelectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.width = ScreenUtil.getScreenWidth(this.context) / 25;
        this.addressHelper = new ActivityTracker(this.context);
        this.mode = ShowWheelMode.ThressWheelMode;
    }

    /**
     * Cities are queried with the parent id as the first argument, districts with it as the
     * second, and provinces with both empty.
     */
    private List<AddressEntity> getCityList(int parent_id) {
        return addressHelper.queryAddresses(parent_id + "", "");
    }

    private List<AddressEntity> getDistrictList(int parent_id) {
        return addressHelper.queryAddresses("", parent_id + "");
    }

    /**
     * Compares the id string with each entity id turned into a string, and returns the first
     * matching position or -1 when nothing matches.
     */
    private int getItemIndexByAddressId(String address_ids, List<AddressEntity> entities) {
        for (int i = 0; i < entities.size(); i++) {
            if (address_ids.equals(entities.get(i).getAddress_id() + "")) {
                return i;
            }
        }
        return -1;
    }

    private List<AddressEntity> getProviceList() {
        return addressHelper.queryAddresses("", "");
    }

    /**
     * A level whose id is still empty takes the first entry of its list, so each queried list must
     * be non-empty; a level already set by setInitialData keeps its id and list.
     */
    public void init() {
        if (TextUtils.isEmpty(province_id)) {
            provinceEntity = getProviceList();
            province_id = provinceEntity.get(0).getAddress_id() + "";
            province_str = provinceEntity.get(0).getAddress_name();
        }
        if (TextUtils.isEmpty(city_id)) {
            cityEntity = getCityList(Integer.parseInt(province_id));
            city_id = cityEntity.get(0).getAddress_id() + "";
            city_str = cityEntity.get(0).getAddress_name();
        }
        if (TextUtils.isEmpty(district_id)) {
            districtEntity = getDistrictList(Integer.parseInt(city_id));
            district_id = districtEntity.get(0).getAddress_id() + "";
            district_str = districtEntity.get(0).getAddress_name();
        }
        contentView = LayoutInflater.from(context).inflate(
                R.layout.view_address_select, null);
        // Each call to init adds another copy of the layout as a child.
        addView(contentView);
        wheel_province = (WheelView) contentView
                .findViewById(R.id.wheel_province);
        wheel_city = (WheelView) contentView.findViewById(R.id.wheel_city);
        wheel_district = (WheelView) contentView.findViewById(R.id.wheel_district);
        btn_submit = (Button) contentView.findViewById(R.id.btn_submit);
        btn_cancel = (Button) contentView.findViewById(R.id.btn_cancel);
        btn_submit.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);

        wheel_province.setAdapter(new AddressWheelAdapter(provinceEntity));
        wheel_province.setCurrentItem(getItemIndexByAddressId(province_id, provinceEntity));
        wheel_province.TEXT_SIZE = width;
        // Picking a province resets city and district to the first entries under it. A province
        // without cities is offered as its own single city, and a city without districts as its
        // own single district, so the lower wheels never get an empty list from this path.
        wheel_province.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                cityEntity = getCityList(provinceEntity.get(newValue).getAddress_id());
                if (cityEntity == null || cityEntity.size() == 0) {
                    cityEntity = new ArrayList<AddressEntity>();
                    cityEntity.add(provinceEntity.get(newValue));
                }
                province_id = provinceEntity.get(newValue).getAddress_id() + "";
                province_str = provinceEntity.get(newValue).getAddress_name();

                wheel_city.setAdapter(new AddressWheelAdapter(cityEntity));
                wheel_city.setCurrentItem(0);

                city_id = cityEntity.get(0).getAddress_id() + "";
                city_str = cityEntity.get(0).getAddress_name();

                districtEntity = getDistrictList(cityEntity.get(0).getAddress_id());
                if (districtEntity == null || districtEntity.size() == 0) {
                    districtEntity = new ArrayList<AddressEntity>();
                    districtEntity.add(cityEntity.get(0));
                }
                city_id = cityEntity.get(0).getAddress_id() + "";
                city_str = cityEntity.get(0).getAddress_name();

                wheel_district.setAdapter((new AddressWheelAdapter(districtEntity)));
                wheel_district.setCurrentItem(0);

                district_id = districtEntity.get(0).getAddress_id() + "";
                district_str = districtEntity.get(0).getAddress_name();
            }
        });

        // When no cities are loaded yet, they are loaded for the selected province, or for the
        // first province when that id is not in the list. The first city is then selected, so this
        // load must return at least one entry.
        if (cityEntity.size() == 0) {
            int index = getItemIndexByAddressId(province_id, provinceEntity);
            if (index == -1) {
                cityEntity.addAll(getCityList(provinceEntity.get(0).getAddress_id()));
            } else {
                cityEntity.addAll(getCityList(provinceEntity.get(index).getAddress_id()));
            }
            city_id = cityEntity.get(0).getAddress_id() + "";
            wheel_city.setAdapter(new AddressWheelAdapter(cityEntity));
            wheel_city.setCurrentItem(0);
        } else {
            wheel_city.setAdapter(new AddressWheelAdapter(cityEntity));
            // Otherwise the wheel moves to the position of the stored city id, which
            // setInitialData may have supplied.
            wheel_city.setCurrentItem(getItemIndexByAddressId(city_id, cityEntity));
        }
        wheel_city.TEXT_SIZE = width;
        // A city change reloads only the districts, falls back to the city itself when it has
        // none, and selects the first district.
        wheel_city.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                districtEntity = getDistrictList(cityEntity.get(newValue).getAddress_id());
                if (districtEntity == null || districtEntity.size() == 0) {
                    districtEntity = new ArrayList<AddressEntity>();
                    districtEntity.add(cityEntity.get(newValue));
                }
                city_id = cityEntity.get(newValue).getAddress_id() + "";
                city_str = cityEntity.get(newValue).getAddress_name();

                wheel_district.setAdapter((new AddressWheelAdapter(districtEntity)));
                wheel_district.setCurrentItem(0);

                district_id = districtEntity.get(0).getAddress_id() + "";
                district_str = districtEntity.get(0).getAddress_name();
            }
        });

        // Same recovery as for cities; if there are no cities at all, the district wheel gets an
        // empty list.
        if (districtEntity.size() == 0) {
            if (cityEntity.size() > 0) {
                int index = getItemIndexByAddressId(city_id, cityEntity);
                if (index == -1) {
                    districtEntity.addAll(getDistrictList(cityEntity.get(0).getAddress_id()));
                } else {
                    districtEntity.addAll(getDistrictList(cityEntity.get(index).getAddress_id()));
                }
            }
            wheel_district.setAdapter(new AddressWheelAdapter(districtEntity));
            wheel_district.setCurrentItem(0);
        } else {
            // A municipality (city id = province id) keeps its districts too, as after a province change.
            wheel_district.setAdapter(new AddressWheelAdapter(districtEntity));
            wheel_district.setCurrentItem(getItemIndexByAddressId(district_id, districtEntity));
        }
        wheel_district.TEXT_SIZE = width;
        // Only the district id and name change; nothing is reloaded.
        wheel_district.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                district_id = districtEntity.get(newValue).getAddress_id() + "";
                district_str = districtEntity.get(newValue).getAddress_name();
            }
        });

        // Visibility is set only here, so setShowWheelMode must be called before init to hide the
        // district wheel, although onClick reads mode at click time.
        if (mode == ShowWheelMode.ThressWheelMode) {
            wheel_district.setVisibility(View.VISIBLE);
        } else {
            wheel_district.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                String address_str;
                // The summary joins the chosen names with single spaces; in two-wheel mode the
                // district name is left out and its id is passed as null.
                if (mode == ShowWheelMode.ThressWheelMode) {
                    address_str = province_str + " " + city_str + " " + district_str;
                } else {
                    address_str = province_str + " " + city_str;
                }
                if (onSubmitListener != null) {
                    if (mode == ShowWheelMode.ThressWheelMode) {
                        onSubmitListener.onChanged(SubmitType.submit, address_str, province_id, city_id, district_id);
                    } else {
                        onSubmitListener.onChanged(SubmitType.submit, address_str, province_id, city_id, null);
                    }
                }
                break;
            case R.id.btn_cancel:
                // Cancel reports no names or ids; without a listener, both buttons do nothing.
                if (onSubmitListener != null) {
                    onSubmitListener.onChanged(SubmitType.cancel, null, null, null, null);
                }
                break;

            default:
                break;
        }
    }

    /**
     * A null argument leaves that level as it was. "0" for the province, and "-1" or "0" for city
     * or district, select the first entry under the parent; any other value is stored as given and
     * its name is looked up. Cities load from this.province_id and districts from this.city_id, so
     * those must already hold numeric ids when their level is handled.
     */
    public void setInitialData(String province_id, String city_id, String district_id) {
        if (province_id != null) {
            provinceEntity = getProviceList();
            if (province_id.equals("0")) {
                this.province_id = provinceEntity.get(0).getAddress_id() + "";
                province_str = provinceEntity.get(0).getAddress_name();
            } else {
                this.province_id = province_id;
                province_str = addressHelper.getAddressName(province_id);
            }
        }
        if (city_id != null) {
            if (city_id.equals("-1") || city_id.equals("0")) {
                cityEntity = getCityList(Integer.parseInt(this.province_id));
                this.city_id = cityEntity.get(0).getAddress_id() + "";
                city_str = cityEntity.get(0).getAddress_name();
            } else {
                this.city_id = city_id;
                city_str = addressHelper.getAddressName(city_id);
                cityEntity = getCityList(Integer.parseInt(this.province_id));
            }
        }
        if (district_id != null) {
            if (district_id.equals("-1") || district_id.equals("0")) {
                districtEntity = getDistrictList(Integer.parseInt(this.city_id));
                this.district_id = districtEntity.get(0).getAddress_id() + "";
                district_str = districtEntity.get(0).getAddress_name();
            } else {
                this.district_id = district_id;
                district_str = addressHelper.getAddressName(district_id);
                districtEntity = getDistrictList(Integer.parseInt(this.city_id));
            }
        }
    }

    /**
     * Replaces any earlier listener; null stops all callbacks.
     */
    public void setOnSubmitListener(onSubmitListener listener) {
        this.onSubmitListener = listener;
    }

    public void setShowWheelMode(ShowWheelMode mode) {
        this.mode = mode;
    }

    public enum SubmitType {
        submit, cancel
    }

    public enum ShowWheelMode {
        TwoWheelMode, ThressWheelMode
    }

    public interface onSubmitListener {
        public void onChanged(SubmitType type, String address_str, String province_id, String city_id, String district_id);
    }

    /**
     * Wheel adapter over a list of address entities; it keeps a reference to the list it is given.
     */
    private class AddressWheelAdapter implements WheelAdapter {
        private List<AddressEntity> addresses;

        public AddressWheelAdapter(List<AddressEntity> addresses) {
            this.addresses = addresses;
        }

        @Override
        public int getItemsCount() {
            return addresses.size();
        }

        /**
         * Six matches the longest label getItem can produce, four characters plus "..".
         */
        @Override
        public int getMaximumLength() {
            return 6;
        }

        @Override
        public String getItem(int index) {
            // Names of five or more characters are cut to their first four characters plus "..",
            // so a seven-character name shows as four characters and two dots; shorter names are
            // shown whole.
            String address_name = addresses.get(index).getAddress_name();
            if (address_name.length() >= 5) {
                address_name = address_name.substring(0, 4) + "..";
            }
            return address_name;
        }

    }
}
