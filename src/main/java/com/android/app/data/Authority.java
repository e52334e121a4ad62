/*
 * Holds one constant string, the authority under which this app's calendar provider content is
 * addressed.
 */
package com.android.app.data;

/**
 * The content authority of this app's calendar provider. FileSelectionActivity and CustomList read
 * it by reflection to pick this app's layouts and font preferences.
 */
public class Authority {
    public static final String CONTENT_AUTHORITY = "com.tyczj.extendedcalendarview.pro.calendarprovider";
}
