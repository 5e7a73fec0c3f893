/*
 * Shows a popup announcing a received packet. bindMessage fills in the sender's and the user's
 * avatars, display names, amount and wishing text from a send message. Tapping the content area
 * converts that message into packet info, hands it to a LuckyPacketHelper check-and-open flow and
 * dismisses. The popup also closes on a touch released above the content, on the back key, or on
 * the close view.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.core.im.dealer.LuckyPacketMsgDealer;
import com.ralreno.oncon.api.core.im.message.LuckyPackeSendMessage;
import com.ralreno.oncon.widget.HeadRoundImageView;

public class LuckyPacketPopup2 extends PopupWindow {
    private Context context;
    private View contentView;

    /**
     * The helper is built on the same activity, and its checkAndOpen casts that context to
     * BaseActivity, so a tap only works when the activity passed in is one.
     */
    LuckyPacketHelper packetHelper;
    ContactNameCache nameResolver;
    LuckyPacketMsgDealer msgDealer;

    LinearLayout popLayout;
    HeadRoundImageView senderHead;
    HeadRoundImageView myHead;
    TextView messageView;
    TextView nameView;
    TextView moneyView;
    TextView wishingView;
    TextView closeView;

    public LuckyPacketPopup2(Activity context) {
        super(context);

        this.context = context;

        this.msgDealer = new LuckyPacketMsgDealer();
        this.nameResolver = new ContactNameCache(context);
        this.packetHelper = new LuckyPacketHelper(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; the popup's own width and height set below size it.
        contentView = inflater.inflate(R.layout.app_luckypacket_noti, null);

        this.popLayout = (LinearLayout) contentView.findViewById(R.id.pop_layout);
        this.senderHead = (HeadRoundImageView) contentView.findViewById(R.id.head);
        this.myHead = (HeadRoundImageView) contentView.findViewById(R.id.head2);
        this.messageView = (TextView) contentView.findViewById(R.id.msg);
        this.nameView = (TextView) contentView.findViewById(R.id.name);
        this.moneyView = (TextView) contentView.findViewById(R.id.money);
        this.wishingView = (TextView) contentView.findViewById(R.id.wishing);
        this.closeView = (TextView) contentView.findViewById(R.id.close);

        this.setContentView(contentView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // Focus on the window and on the content in touch mode lets the content view receive key
        // events, which the back-key listener below depends on.
        this.setFocusable(true);

        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);

        this.setAnimationStyle(R.style.AnimBottom);
        // A drawable of colour 0 gives the window a background without painting anything visible.
        this.setBackgroundDrawable(new ColorDrawable(0));

        // Dismiss when the touch is released above the popup content
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The content area's top edge is the dismissal boundary. For example, with
                // pop_layout's top at 300 px, a release at y 120 dismisses, while one at y 450
                // does nothing here.
                int height = contentView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });

        contentView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode,
                                 KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        dismiss();
                        break;
                    default:
                        break;
                }
                // Returning false lets the key event continue to default handling after the
                // dismiss.
                return false;
            }
        });

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    public void bindMessage(LuckyPackeSendMessage msg) {
        senderHead.setMobile(msg.coupon_sender);
        myHead.setMobile(AccountManager.getInstance().getMobile());
        messageView.setText(context.getString(R.string.luckypacket_send_msg_special, nameResolver.getDisplayName(msg.coupon_sender)));
        nameView.setText(nameResolver.getDisplayName(AccountManager.getInstance().getMobile()));
        wishingView.setText(msg.wishing);
        // The amount is shown as text followed by the unit string; for example, "5" with the unit
        // suffix appended.
        moneyView.setText(msg.coupon_amount + context.getString(R.string.luckypacket_yuan));

        popLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new packet is built from the captured message on each tap before the server
                // check runs.
                LuckyPacketInfo packet = packetHelper.fromSendMessage(msg);
                packetHelper.checkAndOpen(packet);
                dismiss();
            }
        });
    }
}
