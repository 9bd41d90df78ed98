/* Stand-in for the AMap search SDK (com.amap.api.services.route): one bus route, its length
 * the metres ridden and walked; it can be passed in an Intent. */
package com.amap.api.services.route;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class BusPath extends Path<BusStep> {

    private final float busDistance;
    private final float walkDistance;

    public BusPath(List<BusStep> steps, float busDistance, float walkDistance, long duration) {
        super(steps, busDistance + walkDistance, duration);
        this.busDistance = busDistance;
        this.walkDistance = walkDistance;
    }

    private BusPath(Parcel in) {
        super(in);
        busDistance = in.readFloat();
        walkDistance = in.readFloat();
    }

    /** Metres ridden. */
    public float getBusDistance() {
        return busDistance;
    }

    /** Metres walked. */
    public float getWalkDistance() {
        return walkDistance;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeFloat(busDistance);
        dest.writeFloat(walkDistance);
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
