package unnamed;

import java.util.ArrayList;

/** The blogs of one day label, with the createTime of the group's first blog. */
public class BlogGroup {
    public String createTime;
    public String groupLabel;
    public ArrayList<AppNotice> blogs;

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setGroupLabel(String groupLabel) {
        this.groupLabel = groupLabel;
    }

    public void setBlogs(ArrayList<AppNotice> blogs) {
        this.blogs = blogs;
    }
}
