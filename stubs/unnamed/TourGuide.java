// Stand-in for worker8 TourGuide (renamed in the app): a first-run guide that dims the screen and shows a tooltip by a view, step by step.
package unnamed;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TourGuide {
    private final Activity activity;
    private TourGuideText toolTip;
    private TourGuideOverlay overlay;
    private View target;
    private TourGuideSequence sequence;
    private int step;
    private FrameLayout shown;

    private TourGuide(Activity activity) {
        this.activity = activity;
    }

    public static TourGuide from(Activity activity) {
        return new TourGuide(activity);
    }

    public TourGuide setToolTip(TourGuideText toolTip) {
        this.toolTip = toolTip;
        return this;
    }

    public TourGuide setOverlay(TourGuideOverlay overlay) {
        this.overlay = overlay;
        return this;
    }

    /** The view the step points at; a step of a sequence waits for playSequence. */
    public TourGuide playOn(View target) {
        this.target = target;
        return this;
    }

    public TourGuide playSequence(TourGuideSequence sequence) {
        this.sequence = sequence;
        step = 0;
        show();
        return this;
    }

    /** The step's tooltip text now on screen, or null. */
    public String getShownText() {
        return shown == null ? null : ((TextView) shown.getChildAt(0)).getText().toString();
    }

    /** A tap on the overlay now on screen. */
    public void clickOverlay() {
        if (shown != null) {
            shown.performClick();
        }
    }

    /** Ends the step on screen; in a sequence the next step follows. */
    public void cleanUp() {
        if (shown != null) {
            ((ViewGroup) shown.getParent()).removeView(shown);
            shown = null;
        }
        if (sequence != null && ++step < sequence.steps.size()) {
            show();
        }
    }

    private void show() {
        if (sequence == null || step >= sequence.steps.size()) {
            return;
        }
        TourGuide s = sequence.steps.get(step);
        TourGuideOverlay o = s.overlay != null ? s.overlay : sequence.overlay;
        shown = new FrameLayout(activity);
        shown.setBackgroundColor(o == null ? 0x44000000 : o.backgroundColor);
        TextView tip = new TextView(activity);
        tip.setText(s.toolTip.text);
        tip.setTextColor(s.toolTip.textColor);
        tip.setTypeface(null, s.toolTip.bold ? Typeface.BOLD : Typeface.NORMAL);
        if (s.toolTip.background != null) {
            tip.setBackground(s.toolTip.background);
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(s.toolTip.width > 0 ? s.toolTip.width
                : ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL | (s.toolTip.gravity == Gravity.TOP ? Gravity.BOTTOM : Gravity.TOP);
        shown.addView(tip, lp);
        if (o != null && o.onClickListener != null) {
            shown.setOnClickListener(o.onClickListener);
        }
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(shown,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (sequence.listener != null) {
            sequence.listener.onStepShown(s);
        }
    }
}
