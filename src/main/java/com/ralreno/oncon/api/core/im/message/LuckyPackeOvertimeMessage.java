package com.ralreno.oncon.api.core.im.message;

import java.io.Serializable;

/** "A lucky packet expired" notice (type 1001, subtype 12). */
public class LuckyPackeOvertimeMessage implements Serializable {
	public String couponid;
	public String order_no;
	public String coupon_type;
	public String title;
	public String wishing;
	public String sys_alert;
	public String expire_time;
}
