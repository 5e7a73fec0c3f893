package unnamed;

import com.ralreno.oncon.api.SIXmppMessage;

import java.util.Comparator;

/** Orders messages by send time, oldest first. */
public class MessageTimeComparator implements Comparator<SIXmppMessage> {

	@Override
	public int compare(SIXmppMessage a, SIXmppMessage b) {
		return a.time < b.time ? -1 : (a.time > b.time ? 1 : 0);
	}
}
