/*
 * Value holding one site on the party-building map: its latitude, longitude, name, address and a
 * server flag, all set once in the constructor and only read afterwards.
 */
package com.galdaro.gxdj.modol.bean;

/**
 * 党建地图上的站点
 */
public class DJInfo {
    private double lat;
    private double lng;
    private String name;
    private String address;
    private String serverFlag;

    /**
     * Latitude comes first, then longitude; since both are plain doubles, callers must keep that
     * order.
     */
    public DJInfo(double lat, double lng, String name, String address, String serverFlag) {
        this.lat = lat;
        this.lng = lng;
        this.name = name;
        this.address = address;
        this.serverFlag = serverFlag;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getServerFlag() {
        return serverFlag;
    }

    @Override
    public String toString() {
        return "DJInfo{lat=" + lat + ", lng=" + lng + ", name=" + name + ", address=" + address + ", serverFlag=" + serverFlag + "}";
    }
}
