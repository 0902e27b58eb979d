/*
 * Distinct integer codes for three ad locations: splash, dialog, list.
 */
package com.config;

public class Common {


    public static final int LOCATION_SPLASH = 1;

    public static final int LOCATION_DIALOG = 2;

    public static final int LOCATION_LIST = 3;

}
