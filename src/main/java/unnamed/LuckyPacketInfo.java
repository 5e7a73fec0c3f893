package unnamed;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One lucky packet (a coupon of the coupon module): what the order sends, what the detail and
 * list queries return, and the receivers of a special packet.
 */
public class LuckyPacketInfo implements Serializable {
    public static final String COUPON_TYPE_LUCKY = "1";
    public static final String COUPON_TYPE_SPECIAL = "2";
    /** ntfy_recv to_type of a group chat; "0" is a person (see LuckyPacketMsgDealer). */
    public static final String TO_TYPE_GROUP = "1";
    /** The send screens' packet kinds are the ntfy_recv to_type: a person ("0") or a group. */
    public static final String PACKET_PERSON = "0";
    public static final String PACKET_GROUP = TO_TYPE_GROUP;
    public static final String KIND_LUCKY = TO_TYPE_GROUP;
    /** The send screens' receive modes are the amt_type: shares of random size, or one amount a head. */
    public static final String RECEIVE_RANDOM = "1";
    public static final String RECEIVE_SPECIAL = "2";

    public static class Order implements Serializable {
        public String requestNo;
        public String orderNo;
    }

    public String couponId;
    public String couponType;
    public String couponSender;
    public String couponAmount;
    public String title;
    public String wishing;
    public String sysAlert;
    public String alertMsg;
    public String sendTime;
    public String expireTime;
    public String totalAmount;
    public String totalNum;
    public String payNum;
    public String payCostTime;
    public String payAmount;
    public String payStatus;
    public String payTime;
    public String amountType;
    public String toType;
    public String toId;
    public String notifyRecvType;
    public String notifyRecv;
    public String signBizParams;
    public String signStr;
    public Order order = new Order();
    public ArrayList<PayRecord> payRecords = new ArrayList<>();
    public ArrayList<String> receivers = new ArrayList<>();

    /** The receivers of a special packet, comma separated. */
    public String getCouponRecv() {
        StringBuilder sb = new StringBuilder();
        for (String r : receivers) {
            if (sb.length() > 0) sb.append(',');
            sb.append(r);
        }
        return sb.toString();
    }

    public String getTypeName() {
        return MyApplication.getInstance().getString(COUPON_TYPE_SPECIAL.equals(couponType)
                ? R.string.luckypacket_special : R.string.luckypacket_lucky);
    }

    /** The open popup is for a packet this user has not taken yet and that still has shares left. */
    public boolean shouldShowPopup() {
        String me = AccountManager.getInstance().getMobile();
        for (PayRecord r : payRecords) {
            if (r.userId != null && r.userId.equals(me)) return false;
        }
        try {
            return Integer.parseInt(payNum) < Integer.parseInt(totalNum);
        } catch (Exception e) {
            return true;
        }
    }
}
