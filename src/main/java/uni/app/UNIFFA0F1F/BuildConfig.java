package uni.app.UNIFFA0F1F;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "uni.app.UNIFFA0F1F";
  public static final String BUILD_TYPE = "release";
  public static final String OAK = "YOUR_OAK";
  public static final String UTSVersion = "46464130463146";
  public static final int VERSION_CODE = 100;
  public static final String VERSION_NAME = "1.0.2";
}
