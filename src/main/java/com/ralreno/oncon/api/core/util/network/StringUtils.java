package com.ralreno.oncon.api.core.util.network;

/** String helpers of the IM core. */
public class StringUtils {

	/** "" for null. */
	public static String repNull(String s) {
		return s == null ? "" : s;
	}
}
