package me.obnolio.uuchat.util;

import android.content.Context;

import me.obnolio.uuchat.location.LocationInfo;

/**
 * Keeps the last location fix so that lists asking for nearby content can send it.
 */
public class LocationUtil {

    private static final String LOCATION_INFO = "LOCATION_INFO";

    private LocationUtil() {
    }

    public static void storeLocationInfo(Context context, LocationInfo locationInfo) {
        Setting setting = Setting.newInstance(context);
        setting.setObject(LOCATION_INFO, locationInfo);
    }

    /**
     * Null until a fix has been stored.
     */
    public static LocationInfo getLocationInfo(Context context) {
        Setting setting = Setting.newInstance(context);
        return (LocationInfo) setting.getObject(LOCATION_INFO);
    }
}
