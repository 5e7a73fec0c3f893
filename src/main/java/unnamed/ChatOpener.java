package unnamed;

import android.content.Context;
import android.content.Intent;

import com.ralreno.oncon.app.im.ui.IMMessageListActivity;

/** Opens the one-to-one chat with a contact. */
public class ChatOpener {
    public static void open(Context context, String mobile) {
        Intent intent = new Intent(context, IMMessageListActivity.class);
        intent.putExtra("data", mobile);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
