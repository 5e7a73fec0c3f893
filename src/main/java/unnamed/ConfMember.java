package unnamed;

import java.io.Serializable;

/** A member of a live video conference, as video_conf_get_conf_info lists it (callStatus "2" = in the call). */
public class ConfMember implements Serializable {
    public String callStatus;
    public String mobile;
    public String memberId;
    public String hear;
    public String speak;
    public String talking;
    public String floor;
    public String video;
}
