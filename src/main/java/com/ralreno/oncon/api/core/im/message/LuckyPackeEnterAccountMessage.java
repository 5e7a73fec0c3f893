package com.ralreno.oncon.api.core.im.message;

import java.io.Serializable;

/** "The grabbed amount reached the account" notice (type 1001, subtype 11). */
public class LuckyPackeEnterAccountMessage implements Serializable {
	public String couponid;
	public String order_no;
	public String coupon_type;
	public String coupon_payto;
	public String coupon_sender;
	public String pay_status;
	public String pay_time;
	public String alert_msg;
	public String ntfy_recv_type;
	public String ntfy_recv;
}
