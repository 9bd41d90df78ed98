/* Stand-in for the AMap search SDK (com.amap.api.services.route): one bus route; it can be
 * passed in an Intent. */
package com.amap.api.services.route;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class BusPath implements Parcelable {

    private final ArrayList<BusStep> steps;
    private final float busDistance;
    private final float walkDistance;
    private final long duration;

    public BusPath(List<BusStep> steps, float busDistance, float walkDistance, long duration) {
        this.steps = new ArrayList<BusStep>(steps);
        this.busDistance = busDistance;
        this.walkDistance = walkDistance;
        this.duration = duration;
    }

    @SuppressWarnings("unchecked")
    private BusPath(Parcel in) {
        steps = (ArrayList<BusStep>) in.readSerializable();
        busDistance = in.readFloat();
        walkDistance = in.readFloat();
        duration = in.readLong();
    }

    public List<BusStep> getSteps() {
        return steps;
    }

    /** Metres ridden. */
    public float getBusDistance() {
        return busDistance;
    }

    /** Metres walked. */
    public float getWalkDistance() {
        return walkDistance;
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
        dest.writeFloat(busDistance);
        dest.writeFloat(walkDistance);
        dest.writeLong(duration);
    }

    public static final Parcelable.Creator<BusPath> CREATOR = new Parcelable.Creator<BusPath>() {
        @Override
        public BusPath createFromParcel(Parcel in) {
            return new BusPath(in);
        }

        @Override
        public BusPath[] newArray(int size) {
            return new BusPath[size];
        }
    };
}
