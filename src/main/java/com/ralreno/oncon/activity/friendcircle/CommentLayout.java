package com.ralreno.oncon.activity.friendcircle;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;

import unnamed.AccountManager;

/** One comment row of a feed item: "name: text" or "name reply name: text"; a tap on another's comment replies to it. */
public class CommentLayout extends LinearLayout {
    private final FriendCircleActivity.FeedCallback callback;
    private final int position;
    private final TextView text;

    public CommentLayout(Context context, FriendCircleActivity.FeedCallback callback, int position) {
        super(context);
        this.callback = callback;
        this.position = position;
        text = new TextView(context);
        addView(text);
    }

    public void setComment(final String name, String content, final String userId, String commentId, String time,
                           String replyName, String replyUserId) {
        String who = replyName == null || replyName.length() == 0 ? name
                : getContext().getString(R.string.fc_reply_line, name, replyName);
        text.setText(who + ": " + (content == null ? "" : content));
        final String feedId = ((FriendCircleActivity) getContext()).items.get(position).id;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null && !userId.equals(AccountManager.getInstance().getUserId())) {
                    callback.onComment(position, feedId, userId, name);
                }
            }
        });
    }
}
