// Stand-in for Baidu's location fix: a GPS fix read from the "lat,lng,city,cityCode" setting.
package com.baidu.location;

public class BDLocation {

    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;

    private final double latitude;
    private final double longitude;
    private final String city;

    BDLocation(String setting) {
        String[] parts = setting.split(",");
        latitude = Double.parseDouble(parts[0].trim());
        longitude = Double.parseDouble(parts[1].trim());
        city = parts.length > 2 ? parts[2].trim() : "";
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }

    /** The setting names no street, so the address is the city. */
    public String getAddrStr() {
        return city;
    }

    /**
     * Always 61, a GPS fix; Baidu's client reports the kind of fix actually obtained, such as 161
     * for a network fix.
     */
    public int getLocType() {
        return TypeGpsLocation;
    }
}
