/*
 * Shows a full-screen popup, animated from the bottom, for one lucky packet: the sender's avatar
 * and display name, the packet type and its wishing text. bindPacket fills the views and replaces
 * both button listeners on each call, so one popup can be reused for different packets. Both
 * buttons hand the packet to LuckyPacketHelper and then dismiss. A touch released above the
 * content panel, or the Back key, also dismisses.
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
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.widget.HeadRoundImageView;

public class LuckyPacketPopup extends PopupWindow {

    private Context context;
    private View contentView;

    HeadRoundImageView headView;
    TextView nameView;
    TextView typeView;
    TextView wishingView;

    TextView openButton;
    TextView operateButton;
    /**
     * Captured from the layout at construction so bindPacket can restore it after a group lucky
     * packet has changed the label.
     */
    private CharSequence defaultOperateText;

    LuckyPacketHelper actionHandler;
    ContactNameCache nameFormatter;

    public LuckyPacketPopup(Activity context) {
        super(context);
        this.context = context;

        nameFormatter = new ContactNameCache(context);
        actionHandler = new LuckyPacketHelper(context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.app_luckypacket_open, null);

        headView = (HeadRoundImageView) contentView.findViewById(R.id.head);
        nameView = (TextView) contentView.findViewById(R.id.name);
        typeView = (TextView) contentView.findViewById(R.id.type);
        wishingView = (TextView) contentView.findViewById(R.id.wishing);
        openButton = (TextView) contentView.findViewById(R.id.open);
        operateButton = (TextView) contentView.findViewById(R.id.operate);
        defaultOperateText = operateButton.getText();

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focus lets the content view receive the Back key through the key listener below.
        setFocusable(true);

        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);

        this.setAnimationStyle(R.style.AnimBottom);

        // ColorDrawable(0) is colour value 0, fully transparent, so only the layout's own drawing
        // shows.
        setBackgroundDrawable(new ColorDrawable(0));

        // 点击弹出内容上方的区域时关闭
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The panel's top edge in content-view coordinates separates the area above it
                // from the panel; only an ACTION_UP above that edge dismisses, and every touch is
                // consumed by returning true.
                int height = contentView.findViewById(
                        R.id.pop_layout).getTop();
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
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        dismiss();
                }
                // Returns false even for Back, so the event is not marked handled after dismiss.
                return false;
            }
        });
    }


    public void bindPacket(final LuckyPacketInfo packet) {
        headView.setMobile(packet.couponSender);
        nameView.setText(nameFormatter.getDisplayName(packet.couponSender));
        typeView.setText(packet.getTypeName());
        wishingView.setText(packet.wishing);

        // Only group lucky packets change the operate label; other packets get the layout's
        // original text back.
        if (LuckyPacketInfo.TO_TYPE_GROUP.equals(packet.toType) && LuckyPacketInfo.COUPON_TYPE_LUCKY.equals(packet.couponType)) {
            operateButton.setText(R.string.luckypacket_please_op_view_lucky);
        } else {
            operateButton.setText(defaultOperateText);
        }

        // Listeners are replaced on each bind, so clicks act on the last packet passed in.
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open grabs the packet while the other button fetches it; both close the popup
                // right after handing it off.
                actionHandler.grabPacket(packet);
                dismiss();
            }
        });

        operateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionHandler.fetchPacket(packet);
                dismiss();
            }
        });
    }
}
