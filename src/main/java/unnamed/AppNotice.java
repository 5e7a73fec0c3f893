package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A friend-circle post (blog) as get_user_blog returns it; every scalar is the server's text.
 * MoreAppManager also keys its app badge notices by appId with this type.
 */
public class AppNotice implements Serializable {
	private static final long serialVersionUID = 1L;
	public String appId;
	public String id;
	public String resId;
	public String resType;
	public String title;
	public String userId;
	public String nickName;
	public String source;
	public String mobile;
	public String createTime;
	public String detail;
	public String likeNum;
	public String singer;
	public String commentNum;
	public String location;
	public String link;
	public String icon;
	public String shareContent;
	public String shareType;
	public String postType;
	public String type;
	public String tag;
	public String videos;
	public String songs;
	public String startTime;
	public String endTime;
	public Location2 locationDetail;
	public ArrayList<PhotoItem> photoList;
	public ArrayList<CommentItem> commentList;
	public ArrayList<LikeUser> likeUserList;
	/** The whole text where the server cut detail short. */
	public String fullText;
	/** The club a clubSubject post came from. */
	public Club club;
	/** The feed row shows the whole text. */
	public boolean expanded;

	public static class Club implements Serializable {
		public String id;
		public String name;
		public String url;
	}
}
