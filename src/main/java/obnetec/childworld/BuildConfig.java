package obnetec.childworld;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "obnetec.childworld";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ObnetecProduction";
  public static final int VERSION_CODE = 34;
  public static final String VERSION_NAME = "1.6.4";
}
