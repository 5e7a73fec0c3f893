package com.ralreno.appad.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * A banner strip: shows one view of its adapter at a time and, while auto flow runs, moves to the
 * next one every time span, wrapping round after the side buffer (the banner count).
 */
public class ViewFlow extends FrameLayout {
    private Adapter adapter;
    private int selection;
    private int sideBuffer;
    private long timeSpan = 3000L;
    private boolean flowing;

    private final Runnable next = new Runnable() {
        public void run() {
            if (flowing && sideBuffer > 0) {
                setSelection((selection + 1) % sideBuffer);
                postDelayed(this, timeSpan);
            }
        }
    };

    public ViewFlow(Context context) {
        super(context);
    }

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTimeSpan(long timeSpan) {
        this.timeSpan = timeSpan;
    }

    public void setmSideBuffer(int sideBuffer) {
        this.sideBuffer = sideBuffer;
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        setSelection(0);
    }

    public void setSelection(int position) {
        selection = position;
        removeAllViews();
        if (adapter != null && position < adapter.getCount()) {
            addView(adapter.getView(position, null, this));
        }
    }

    public void startAutoFlow() {
        flowing = true;
        removeCallbacks(next);
        postDelayed(next, timeSpan);
    }

    public void stopAutoFlow() {
        flowing = false;
        removeCallbacks(next);
    }
}
