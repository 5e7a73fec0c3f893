package unnamed;

import android.content.Context;
import android.view.View;

/** A tap on a poster's name in the feed opens a chat with the poster's mobile. */
public class UserNameClickListener implements View.OnClickListener {
    private final Context context;
    private final String name;
    private final String userId;
    public String mobile;

    public UserNameClickListener(Context context, String name, String userId) {
        this.context = context;
        this.name = name;
        this.userId = userId;
    }

    @Override
    public void onClick(View v) {
        if (!StringUtils2.isEmpty(mobile)) {
            ChatOpener.open(context, mobile);
        }
    }
}
