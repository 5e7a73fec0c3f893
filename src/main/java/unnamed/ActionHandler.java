package unnamed;

import android.content.Context;
import android.content.Intent;

import com.ralreno.oncon.app.cnf.ui.ConfLiveActivity;

/** The chat screen's actions that leave the chat: joining a video conference. */
public class ActionHandler {
    private Context context;

    public ActionHandler(Context context) {
        this.context = context;
    }

    /** Opens the live video conference of the room; name is the conference's shown name. */
    public void joinVideoConf(String roomId, String name) {
        Intent intent = new Intent(context, ConfLiveActivity.class);
        intent.putExtra("confid", roomId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
