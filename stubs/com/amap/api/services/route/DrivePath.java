/* Stand-in for the AMap search SDK (com.amap.api.services.route): one driving route; it can be
 * passed in an Intent. */
package com.amap.api.services.route;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class DrivePath implements Parcelable {

    private final ArrayList<DriveStep> steps;
    private final float distance;
    private final long duration;

    public DrivePath(List<DriveStep> steps, float distance, long duration) {
        this.steps = new ArrayList<DriveStep>(steps);
        this.distance = distance;
        this.duration = duration;
    }

    @SuppressWarnings("unchecked")
    private DrivePath(Parcel in) {
        steps = (ArrayList<DriveStep>) in.readSerializable();
        distance = in.readFloat();
        duration = in.readLong();
    }

    public List<DriveStep> getSteps() {
        return steps;
    }

    /** Metres. */
    public float getDistance() {
        return distance;
    }

    /** Seconds. */
    public long getDuration() {
        return duration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(steps);
        dest.writeFloat(distance);
        dest.writeLong(duration);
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
