package com.ralreno.oncon.api.core.im.message;

import java.io.Serializable;
import java.util.ArrayList;

/** "A lucky packet was sent" notice (type 1001, subtype 9). */
public class LuckyPackeSendMessage implements Serializable {
	public String couponid;
	public String order_no;
	public String coupon_type;
	public String title;
	public String wishing;
	public String sys_alert;
	public String send_time;
	public String expire_time;
	public String coupon_sender;
	/** "0" one-to-one, otherwise group. */
	public String ntfy_recv_type;
	public String ntfy_recv;
	public ArrayList<String> coupon_recv = new ArrayList<String>();
	public String coupon_amount;
}
