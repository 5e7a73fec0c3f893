package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.app.im.ui.IMGroupMessageListActivity;

/**
 * Asks about a department's circle: mode 0 offers to join the existing room chatId (opening its
 * group chat), mode 1 tells that the department has no circle yet.
 */
public class CircleDialog extends Dialog {

    public CircleDialog(final Context context, String message, final int mode, int themeRes, final String chatId, String user) {
        super(context, themeRes);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(24, 24, 24, 24);
        TextView text = new TextView(context);
        text.setText(message);
        layout.addView(text);
        Button ok = new Button(context);
        ok.setText(R.string.confirm);
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
                if (mode == 0 && !StringUtils2.isEmpty(chatId)) {
                    Intent intent = new Intent(context, IMGroupMessageListActivity.class);
                    intent.putExtra("data", chatId);
                    context.startActivity(intent);
                }
            }
        });
        layout.addView(ok);
        setContentView(layout);
    }
}
