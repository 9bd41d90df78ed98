/*
 * In onCreate, converts the serialized shop list into MapShop values, then adds one marker per
 * shop. markers and shops stay index-aligned, and each marker carries its merchant id so a tapped
 * info window can open the detail page. The camera centres on the first shop at zoom 13, or at
 * zoom 17 with its info window open when isSkip is set. The activity forwards its lifecycle calls
 * to the MapView.
 */
package com.zalnetia.weile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.LeShopEntity;
import com.zalnetia.weile.entity.leshop.gson.LeShopItemGsonEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 全部乐商位置: every shop of the list passed in "list_allLeShop" as a marker on the map. The list
 * may hold LeShopItemGsonEntity (delivery shops are one) or LeShopEntity items; those without
 * coordinates are left off. Tapping a marker's info window opens that shop's detail page.
 * "isSkip" (one shop passed in) zooms straight in on it.
 */
public class LeShopAllMapActivity extends BaseNomarlActivity implements View.OnClickListener,
        AMap.OnInfoWindowClickListener {

    /** One shop that can be put on the map. */
    public static class MapShop {
        /**
         * This may be null. The marker of such a shop then carries no object, and tapping its info
         * window opens nothing.
         */
        public final String merchantId;
        public final String name;
        public final LatLng position;

        MapShop(String merchantId, String name, LatLng position) {
            this.merchantId = merchantId;
            this.name = name;
            this.position = position;
        }
    }

    private MapView mapView;
    private AMap aMap;
    private final List<MapShop> shops = new ArrayList<MapShop>();
    private final List<Marker> markers = new ArrayList<Marker>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leshop_all_map);
        findViewById(R.id.btn_back).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText("乐商位置");
        mapView = (MapView) findViewById(R.id.map);
        // The MapView gets the saved state before getMap is called. Its onResume, onPause and
        // onDestroy are mirrored further down.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        aMap.setOnInfoWindowClickListener(this);

        Object extra = getIntent().getSerializableExtra("list_allLeShop");
        // Anything other than a List is ignored, which leaves an empty map. Items that toMapShop
        // rejects are skipped, so shops can be shorter than the list passed in.
        if (extra instanceof List) {
            for (Object item : (List<?>) extra) {
                MapShop shop = toMapShop(item);
                if (shop != null) {
                    shops.add(shop);
                }
            }
        }
        showShops(getIntent().getBooleanExtra("isSkip", false));
    }

    /** The shop's id, name and position, or null when the item has no usable coordinates. */
    static MapShop toMapShop(Object item) {
        // An item of any other type leaves lat and lng null. parseDouble then throws, and the
        // method returns null.
        String id = null, name = null, lat = null, lng = null;
        if (item instanceof LeShopItemGsonEntity) {
            LeShopItemGsonEntity e = (LeShopItemGsonEntity) item;
            id = e.getMerchantId();
            name = e.getName();
            lat = e.getLat();
            lng = e.getLng();
        } else if (item instanceof LeShopEntity) {
            LeShopEntity e = (LeShopEntity) item;
            id = e.getMerchantId();
            name = e.getName();
            lat = e.getLat();
            lng = e.getLng();
        }
        // Example: lat "30.5" with lng "114.3" gives a MapShop at (30.5, 114.3). Text that is not
        // a number ends in the catch, and the pair "0","0" is refused below. Only both coordinates
        // being zero is refused; one zero alone is kept.
        try {
            double la = Double.parseDouble(lat);
            double ln = Double.parseDouble(lng);
            if (la == 0 && ln == 0) {
                return null;
            }
            return new MapShop(id, name, new LatLng(la, ln));
        } catch (Exception e) {
            return null;
        }
    }

    private void showShops(boolean single) {
        for (MapShop shop : shops) {
            Marker marker = aMap.addMarker(new MarkerOptions().position(shop.position).title(shop.name));
            // The merchant id travels on the marker, so onInfoWindowClick needs no search through
            // shops.
            marker.setObject(shop.merchantId);
            markers.add(marker);
        }
        // An empty list adds no markers and leaves the camera at the map's starting view.
        if (!shops.isEmpty()) {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(shops.get(0).position, single ? 17f : 13f));
            if (single) {
                // markers.get(0) is the first shop's marker because the loop above fills both
                // lists together.
                markers.get(0).showInfoWindow();
            }
        }
    }

    /** The shops on the map, in list order. */
    public List<MapShop> getShops() {
        // Returns the field itself, not a copy.
        return shops;
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // The marker's title, which is the shop name, becomes the detail page's title.
        // String.valueOf turns the stored id into the extra's text.
        Object merchantId = marker.getObject();
        if (merchantId != null) {
            Intent intent = new Intent(this, LeShopDetailActivity.class);
            intent.putExtra("merchantId", String.valueOf(merchantId));
            intent.putExtra("title", marker.getTitle());
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        // The map is torn down before the activity's own onDestroy, the reverse of the order used
        // in onCreate.
        mapView.onDestroy();
        super.onDestroy();
    }
}
