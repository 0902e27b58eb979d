/*
 * Holds QUDAO, which CacheData sends as the qudao request parameter, and MAIN_URL.
 */
package com.config;

public class NewConfig {

    public static String QUDAO = "10035";

    public static final String MAIN_URL = "https://api.example/api";

}
