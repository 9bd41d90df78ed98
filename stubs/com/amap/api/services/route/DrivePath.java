/* Stand-in for the AMap search SDK (com.amap.api.services.route): one driving route; it can be
 * passed in an Intent. */
package com.amap.api.services.route;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class DrivePath extends Path<DriveStep> {

    public DrivePath(List<DriveStep> steps, float distance, long duration) {
        super(steps, distance, duration);
    }

    private DrivePath(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<DrivePath> CREATOR = new Parcelable.Creator<DrivePath>() {
        @Override
        public DrivePath createFromParcel(Parcel in) {
            return new DrivePath(in);
        }

        @Override
        public DrivePath[] newArray(int size) {
            return new DrivePath[size];
        }
    };
}
