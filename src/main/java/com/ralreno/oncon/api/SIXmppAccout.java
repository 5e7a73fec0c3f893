package com.ralreno.oncon.api;

import org.json.JSONException;
import org.json.JSONObject;

/** The IM account, kept as JSON; the server address is shared by all accounts. */
public class SIXmppAccout {

	/** Set from the server config (IM_HOST, else IM_DOMAIN). */
	public static String host = "";
	public static int port = 5222;
	/** The XMPP service name; the IM client sets it before each login (IM_DOMAIN, else host). */
	public static String domain = "";

	public String username;
	public String password;
	public String resource;
	public String IMNameInGroup;

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getResouce() {
		return resource;
	}

	public String getIMNameInGroup() {
		return IMNameInGroup;
	}

	public String getJSONString() {
		JSONObject o = new JSONObject();
		try {
			o.put("username", username).put("password", password).put("resource", resource)
					.put("IMNameInGroup", IMNameInGroup);
		} catch (JSONException e) {
		}
		return o.toString();
	}

	public void parseJSONString(String json) {
		try {
			JSONObject o = new JSONObject(json);
			username = o.optString("username", null);
			password = o.optString("password", null);
			resource = o.optString("resource", null);
			IMNameInGroup = o.optString("IMNameInGroup", null);
		} catch (JSONException e) {
		}
	}
}
