package unnamed;

import java.io.Serializable;

/** What a video-conference invitation card shows. */
public class VideoConf implements Serializable {
    public String title;
    public String content;
    public String imageUrl;
}
