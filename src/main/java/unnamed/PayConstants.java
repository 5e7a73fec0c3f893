/*
 * Holds shared key names for order and original ids as static, reassignable strings.
 */
package unnamed;

public class PayConstants {
    public static String orderIdKey = "orderid";
    public static String originalIdKey = "originalid";
}
