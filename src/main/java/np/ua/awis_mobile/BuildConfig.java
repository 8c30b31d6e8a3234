package np.ua.awis_mobile;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "np.ua.awis_mobile";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "address";
  public static final int VERSION_CODE = 206;
  public static final String VERSION_NAME = "1.206.2";
  // Field from product flavor: address
  public static final String COOKIES_URL = "https://api.courier.example/";
  public static final String EXTERNAL_URL = "https://api.courier.example/mcourier";
  public static final String RPC_URL = "https://api.courier.example/nwp-ap/clients/courier/index.php";
  public static final String WEB_VIEW_URL = "https://api.courier.example/nwp/clients/extjs/index.php";
}
