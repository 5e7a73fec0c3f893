package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.friendcircle.FriendCircleActivity;

/** The feed row's action button: a popup with like (or cancel like) and comment. */
public class ActionPopupListener implements View.OnClickListener {
    private final Context context;
    private final FriendCircleActivity.FeedCallback callback;
    private final int position;
    private final String feedId;
    private final boolean liked;

    public ActionPopupListener(Context context, FriendCircleActivity.FeedCallback callback, int position, String feedId,
                               boolean liked) {
        this.context = context;
        this.callback = callback;
        this.position = position;
        this.feedId = feedId;
        this.liked = liked;
    }

    @Override
    public void onClick(View anchor) {
        View content = LayoutInflater.from(context).inflate(R.layout.fc_action_popup, null);
        final PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        TextView like = (TextView) content.findViewById(R.id.fc_popup_like);
        like.setText(liked ? R.string.fc_cancel_like : R.string.fc_like);
        like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                callback.onLike(position, feedId, !liked);
            }
        });
        content.findViewById(R.id.fc_popup_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                callback.onComment(position, feedId, "", "");
            }
        });
        popup.showAsDropDown(anchor);
    }
}
