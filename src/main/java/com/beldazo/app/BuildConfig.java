package com.beldazo.app;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String APPLICATION_ID = "com.example.beldazo";
    public static final String BUILD_TYPE = "debug";
    public static final int VERSION_CODE = 20;
    public static final String VERSION_NAME = "1.7.0";
    public static final String BRAND = "Retail Software";
    public static final String API_BASE = "https://portal.example/api";
}
