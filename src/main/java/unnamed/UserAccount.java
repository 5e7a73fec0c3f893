package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The user's account on the conference server: its number, remaining minutes and meetings. */
public class UserAccount {
    private static final UserAccount instance = new UserAccount();

    public String userName;
    public String displayNumber;
    public String balance;
    public List<ConferenceListener> listeners = new CopyOnWriteArrayList<ConferenceListener>();
    /** Read by the screens while a sync fills it, hence a copy-on-write list. */
    public List<Conference> conferences = new CopyOnWriteArrayList<Conference>();

    public static UserAccount getInstance() {
        return instance;
    }

    public Conference findConference(String conferenceName) {
        for (Conference conference : conferences) {
            if (conference.conferenceName != null && conference.conferenceName.equals(conferenceName)) {
                return conference;
            }
        }
        return null;
    }
}
