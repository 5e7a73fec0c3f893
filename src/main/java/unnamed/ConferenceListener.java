package unnamed;

import java.util.List;

/** Told of changes to the user's phone meetings (UserAccount.listeners). */
public interface ConferenceListener {
    void onConferenceAdded(Conference conference);

    void onConferenceRemoved(Conference conference);

    void onConferenceChanged(Conference conference);

    void onConferencesUpdated(List<Conference> list);
}
