/*
 * Callbacks a helper sends after account binding, coupon-list loads and syncs.
 */
package unnamed;

public interface LuckyPacketListener {

    public void onAccountBound();

    public void onPacketStatus(String type, CouponListResult result);

    public void onPacketsSynced();

}
