package com.ralreno.oncon.api.core.im.message;

import java.io.Serializable;

/** "A lucky packet was grabbed" notice (type 1001, subtype 10). */
public class LuckyPackeDisburseMessage implements Serializable {
	public String couponid;
	public String order_no;
	public String coupon_type;
	public String coupon_payto;
	public String coupon_sender;
	public String alert_msg;
	public String ntfy_recv_type;
	public String ntfy_recv;
}
