/*
 * Holds two static places: the address picked by the user, and a POI built from the stored
 * position fix. getSelection prefers the picked address and otherwise falls back to the fix.
 * refresh must run after a new fix is stored, because currentLocationPoi is only rebuilt there.
 */
package com.app.huibo.utils;

import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

/**
 * The address the user picked on the home page, and the place of the last position fix as a
 * POI (rebuilt by refresh from JobFlagUtils). The selection falls back to the current place.
 */
public class AddressSelectionHolder {

    private static PoiInfo selectedAddress;
    private static PoiInfo currentLocationPoi;

    public static void setSelectedAddress(PoiInfo poiInfo) {
        selectedAddress = poiInfo;
    }

    public static PoiInfo getSelection() {
        // If no address has been picked, this returns the fix-based POI. If refresh found no fix,
        // that POI is null, so the result can be null.
        return selectedAddress != null ? selectedAddress : currentLocationPoi;
    }

    public static PoiInfo getCurrentLocationPoi() {
        return currentLocationPoi;
    }

    /** The current place from the stored fix; none while no fix is stored. */
    public static void refresh() {
        String lat = JobFlagUtils.getValue("1");
        String lon = JobFlagUtils.getValue("2");
        // Both coordinates are needed. Clearing the POI here stops an earlier fix from outliving
        // the stored values.
        if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lon)) {
            currentLocationPoi = null;
            return;
        }
        PoiInfo poi = new PoiInfo();
        // The name comes from value "17" when it is set, otherwise from value "3", which is also
        // used as the address.
        poi.name = TextUtils.isEmpty(JobFlagUtils.getValue("17")) ? JobFlagUtils.getValue("3") : JobFlagUtils.getValue("17");
        poi.address = JobFlagUtils.getValue("3");
        poi.city = JobFlagUtils.getValue("15");
        // Double.parseDouble throws NumberFormatException on non-numeric text, and this method
        // does not catch it.
        poi.location = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
        // The field is assigned only after every property is set.
        currentLocationPoi = poi;
    }
}
