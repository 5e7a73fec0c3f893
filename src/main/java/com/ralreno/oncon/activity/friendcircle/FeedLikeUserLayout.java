package com.ralreno.oncon.activity.friendcircle;

import android.content.Context;
import android.widget.TextView;

/** The names of a feed item's likers, comma separated in the order they are added. */
public class FeedLikeUserLayout extends TextView {

    public FeedLikeUserLayout(Context context) {
        super(context);
    }

    /** more: another name follows, so a separator is written after this one. */
    public void addLikeUser(String displayName, String username, String userId, boolean more) {
        append(displayName + (more ? ", " : ""));
    }
}
