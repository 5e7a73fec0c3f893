package unnamed;

import java.io.Serializable;

/** A contact of the phone's own address book. */
public class LocalContact implements Serializable {
    public String name;
    public String mobile;
}
