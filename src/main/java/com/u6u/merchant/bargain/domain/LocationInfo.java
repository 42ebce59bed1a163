package com.u6u.merchant.bargain.domain;

import java.io.Serializable;

/**
 * 当前位置（LocationService 定位所得）
 *
 */
public class LocationInfo implements Serializable {
    private static final long serialVersionUID = -2329620478370317316L;

    private double lat;
    private double lon;
    private String name;

    public LocationInfo(double lat, double lon, String name) {
        this.lat = lat;
        this.lon = lon;
        this.name = name;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public String getName() {
        return name;
    }
}
