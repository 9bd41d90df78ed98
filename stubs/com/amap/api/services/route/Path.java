/* Stand-in for the AMap search SDK (com.amap.api.services.route): what the bus, drive and walk
 * routes have in common, their steps, length and time; a route can be passed in an Intent (its
 * steps are serialized). */
package com.amap.api.services.route;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public abstract class Path<S> implements Parcelable {

    private final ArrayList<S> steps;
    private final float distance;
    private final long duration;

    Path(List<S> steps, float distance, long duration) {
        this.steps = new ArrayList<S>(steps);
        this.distance = distance;
        this.duration = duration;
    }

    @SuppressWarnings("unchecked")
    Path(Parcel in) {
        steps = (ArrayList<S>) in.readSerializable();
        distance = in.readFloat();
        duration = in.readLong();
    }

    public List<S> getSteps() {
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
}
