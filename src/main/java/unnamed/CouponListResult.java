package unnamed;

import java.util.ArrayList;

/** One page of query_my_coupon: the totals and the coupons on the page. */
public class CouponListResult {
    public String total;
    public String totalAmount;
    public ArrayList<LuckyPacketInfo> coupons = new ArrayList<>();
}
