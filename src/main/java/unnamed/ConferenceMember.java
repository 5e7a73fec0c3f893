package unnamed;

/** A number in a phone meeting and its call state: "0" hung up, "1" being called, "2" in the call. */
public class ConferenceMember {
    public String userName;
    public String status;

    public boolean isIdle() {
        return !"2".equals(status);
    }
}
