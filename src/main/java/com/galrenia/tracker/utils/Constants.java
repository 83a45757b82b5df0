/*
 * Shared constants: a log tag, a preferences file name and keys for stored favourite contacts, a
 * site address, and a default geofence distance.
 */
package com.galrenia.tracker.utils;

public class Constants {

    public static final String TAG = "com.galrenia.tracker";
    public static final String SHARED_PREFS_NAME = "com.galrenia.tracker.prefs";
    public static final String FAVORITE_CONTACTS_LENGTH = "FavoritesLength";
    public static final String FAVORITES_CONTACT = "FavoriteContact";
    public static final String SITE_URL = "http://www.fieldmonitor.example/";

    public static final int GEO_FENCE_OUT_DIST_DEFAULT = 500;
}
