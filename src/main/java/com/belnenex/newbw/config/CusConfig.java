/*
 * Holds the preference key under which CacheStatic saves the custom shortcut list as JSON.
 */
package com.belnenex.newbw.config;

public class CusConfig {
    public static final String SP_SYSRECOMMEND = "SP_SYSRECOMMEND";
}
