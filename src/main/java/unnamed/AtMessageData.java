package unnamed;

import java.io.Serializable;

/** A member picked for an @-mention: the member's id and the text that mentions him ("@name "). */
public class AtMessageData implements Serializable {
    public String memberId;
    public String text;
}
