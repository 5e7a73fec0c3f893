package unnamed;

import java.io.Serializable;

/** A user who liked a friend-circle blog (feedLikeUserList of get_user_blog). */
public class LikeUser implements Serializable {
    public String id;
    public String userId;
    public String feedId;
    public String nickname;
    public String createTime;
    public String phone;
}
