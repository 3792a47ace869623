package id.alsavan.app;

/** Build-time configuration. */
public final class BuildConfig {
    public static final String APPLICATION_ID = "id.alsavan.app";
    public static final String BUILD_TYPE = "debug";
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final int VERSION_CODE = 6;
    public static final String VERSION_NAME = "0.4.1";

    /** REST API base URL. */
    public static final String API_BASE_URL = "https://api.healthapp.example/api/v1/";

    /** Public website base URL. */
    public static final String WEB_BASE_URL = "https://healthapp.example";
}
