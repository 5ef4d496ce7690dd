package top.glimpse.tomatoplan;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "top.glimpse.tomatoplan";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "kuan";
    public static final int VERSION_CODE = 2289;
    public static final String VERSION_NAME = "2.28.9";
}
