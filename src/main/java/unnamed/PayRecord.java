package unnamed;

import java.io.Serializable;

/** One share of a packet taken by a user (payto of the coupon module). */
public class PayRecord implements Serializable {
    public String userId;
    public String amount;
    public String payTime;
    public String payStatus;
}
