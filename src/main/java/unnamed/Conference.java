package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A phone meeting on the conference server: its name (the id), subject, times and members. */
public class Conference {
    public String conferenceName;
    public String subject;
    public String startTime;
    /** Seconds since the meeting started, as the server last reported them. */
    public String spanTime;
    /** The call-status poll rewrites it while the screen reads it, hence a copy-on-write list. */
    public List<ConferenceMember> members = new CopyOnWriteArrayList<ConferenceMember>();

    public ConferenceMember findMember(String userName) {
        for (ConferenceMember member : members) {
            if (member.userName != null && member.userName.equals(userName)) {
                return member;
            }
        }
        return null;
    }
}
