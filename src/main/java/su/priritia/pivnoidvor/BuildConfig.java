package su.priritia.pivnoidvor;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final boolean dev = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "ru.pivnoydvor.mobile";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prod";
  public static final int VERSION_CODE = 174;
  public static final String VERSION_NAME = "1.2.174";
  public static final int releaseVersion = 2;
  public static final String APP_SCHEME = "pivdvor";
}
