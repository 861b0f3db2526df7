package idna.wikcionario;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "idna.wikcionario";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "5a";
  public static final int VERSION_CODE = 12;
}
