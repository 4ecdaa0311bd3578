package ai.mnemo.whoo;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ai.mnemo.whoo";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.24";
  public static final int VERSION_CODE = 166;
}
