package unnamed;

import com.ralreno.oncon.api.SIXmppGroupInfo;

/** A group as the app's screens see it. */
public class GroupInfo extends SIXmppGroupInfo {

	public String getName() {
		return name;
	}
}
