package com.landedex.group.network;

public class AppConfig {

    /**
     * Eagerly created single instance. Both values start empty and are public, writable state
     * shared by all callers.
     */
    private static AppConfig INSTANCE = new AppConfig();
    public String longitude = "";
    public String latitude = "";
    private AppConfig() {

    }

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    /**
     * The shop server's address: the system property "landedex.server" when set, else the
     * address the app ships with. Every URL the app fetches starts with it.
     */
    public static String server() {
        return System.getProperty("landedex.server", "http://203.0.113.10");
    }

}
