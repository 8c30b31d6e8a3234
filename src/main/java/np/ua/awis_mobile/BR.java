/*
 * Fixed integer ids, 0 through 11, for the data-binding variable names.
 * DataBinderMapperImpl.InnerBrLookup maps them back to the same names.
 */
package np.ua.awis_mobile;

/**
 * generated
 */
public class BR {
  public static final int _all = 0;

  public static final int address = 1;

  public static final int cargoPlace = 2;

  public static final int counterParty = 3;

  public static final int data = 4;

  public static final int isSender = 5;

  public static final int presenter = 6;

  public static final int service = 7;

  public static final int settlement = 8;

  public static final int street = 9;

  public static final int value = 10;

  public static final int warehouse = 11;
}
