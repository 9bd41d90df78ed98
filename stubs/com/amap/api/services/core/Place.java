/* Stand-in for the AMap search SDK (com.amap.api.services.core): the place data that the place
 * search and the geocoder search, a few dozen places in 福州, 厦门 and 北京 read from places.txt
 * beside this file. */
package com.amap.api.services.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class Place {

    private static List<Place> all;

    public final String name;
    public final String address;
    public final String province;
    public final String city;
    public final String cityCode;
    public final String district;
    public final LatLonPoint point;

    private Place(String[] f) {
        name = f[0];
        address = f[1];
        province = f[2];
        city = f[3];
        cityCode = f[4];
        district = f[5];
        point = new LatLonPoint(Double.parseDouble(f[6]), Double.parseDouble(f[7]));
    }

    /** The full address, as AMap writes it: 福建省福州市鼓楼区湖滨路70号. */
    public String formatAddress() {
        return province.equals(city) ? city + address : province + city + address;
    }

    /**
     * The places whose name, address or city holds the text, in the city (its name or code), within
     * radius metres of the centre, nearest first; an empty text or city or a null centre leaves
     * that out.
     */
    public static List<Place> find(String text, String city, final LatLonPoint centre, double radius) {
        List<Place> found = new ArrayList<Place>();
        for (Place p : all()) {
            if ((isEmpty(text) || (p.name + p.address + p.city).contains(text))
                    && (isEmpty(city) || (p.city + p.cityCode).contains(city))
                    && (centre == null || distance(centre, p.point) <= radius)) {
                found.add(p);
            }
        }
        if (centre != null) {
            Collections.sort(found, new Comparator<Place>() {
                @Override
                public int compare(Place a, Place b) {
                    return Double.compare(distance(centre, a.point), distance(centre, b.point));
                }
            });
        }
        return found;
    }

    /** Metres between two points on the earth. */
    public static double distance(LatLonPoint a, LatLonPoint b) {
        double lat1 = Math.toRadians(a.getLatitude());
        double lat2 = Math.toRadians(b.getLatitude());
        double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2)
                * Math.pow(Math.sin(Math.toRadians(b.getLongitude() - a.getLongitude()) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    private static synchronized List<Place> all() {
        if (all == null) {
            all = new ArrayList<Place>();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(
                    Place.class.getResourceAsStream("places.txt"), StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    if (!line.startsWith("#") && line.trim().length() > 0) {
                        all.add(new Place(line.split("\t")));
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("places.txt", e);
            }
        }
        return all;
    }
}
