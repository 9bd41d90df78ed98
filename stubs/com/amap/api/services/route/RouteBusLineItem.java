/* Stand-in for the AMap search SDK (com.amap.api.services.route): the bus ride of one step. */
package com.amap.api.services.route;

import com.amap.api.services.busline.BusStationItem;

import java.io.Serializable;

/**
 * Serializable here, whereas the AMap class is Parcelable.
 */
public class RouteBusLineItem implements Serializable {

    private final String busLineName;
    private final BusStationItem departureBusStation;
    private final BusStationItem arrivalBusStation;
    private final int passStationNum;

    public RouteBusLineItem(String busLineName, BusStationItem departureBusStation,
            BusStationItem arrivalBusStation, int passStationNum) {
        this.busLineName = busLineName;
        this.departureBusStation = departureBusStation;
        this.arrivalBusStation = arrivalBusStation;
        this.passStationNum = passStationNum;
    }

    public String getBusLineName() {
        return busLineName;
    }

    public BusStationItem getDepartureBusStation() {
        return departureBusStation;
    }

    public BusStationItem getArrivalBusStation() {
        return arrivalBusStation;
    }

    /** Stops passed between boarding and getting off. */
    public int getPassStationNum() {
        return passStationNum;
    }
}
