package unnamed;

import java.io.Serializable;

/** A comment on a friend-circle blog (commentList of get_user_blog). */
public class CommentItem implements Serializable {
    public String id;
    public String type;
    public String content;
    public String source;
    public String userId;
    public String mobile;
    public String commentTopicEntity;
    public String createTime;
    public String resId;
    public String resUserId;
    public String topicId;
    public String toUserId;
    public String resType;
    public String parentId;
    public String dynamicType;
    public String feedId;
    public String toMobile;
}
