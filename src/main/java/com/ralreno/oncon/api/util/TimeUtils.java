package com.ralreno.oncon.api.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/** Message times in millis. */
public class TimeUtils {

	/** The stamped send time, or now when there is none (0): a message without a delay stamp is live. */
	public static long sendTimeOrNow(long millis) {
		return millis == 0 ? System.currentTimeMillis() : millis;
	}

	/** A "yyyy-MM-dd HH:mm:ss" record time in millis; now when it can't be read. */
	public static long getTimeMillis(String time) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time).getTime();
		} catch (ParseException e) {
			return System.currentTimeMillis();
		} catch (NullPointerException e) {
			return System.currentTimeMillis();
		}
	}
}
