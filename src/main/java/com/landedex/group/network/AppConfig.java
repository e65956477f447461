package com.landedex.group.network;

public class AppConfig {

    /**
     * Eagerly created single instance. Both values start empty and are public, writable state
     * shared by all callers.
     */
    private static AppConfig INSTANCE = new AppConfig();
    public String firstValue = "";
    public String secondValue = "";
    private AppConfig() {

    }

    public static AppConfig getInstance() {
        return INSTANCE;
    }

}
