// Stand-in for indexablerv's me.yokeyword.indexablerv.IndexableLayout (library not available): a RecyclerView with an A-Z side bar and a letter overlay.
package me.yokeyword.indexablerv;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import unnamed.IndexContract;

public class IndexableLayout extends FrameLayout {
    private final RecyclerView recyclerView;
    private final LinearLayout sideBar;
    private final TextView overlay;
    private IndexContract<?> adapter;
    private int compareMode;

    public IndexableLayout(Context context) {
        this(context, null);
    }

    public IndexableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        sideBar = new LinearLayout(context);
        sideBar.setOrientation(LinearLayout.VERTICAL);
        sideBar.setGravity(Gravity.CENTER);
        addView(sideBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END));
        overlay = new TextView(context);
        overlay.setTextSize(36);
        overlay.setTextColor(Color.WHITE);
        overlay.setGravity(Gravity.CENTER);
        overlay.setVisibility(GONE);
        int size = (int) (72 * context.getResources().getDisplayMetrics().density);
        addView(overlay, new LayoutParams(size, size, Gravity.CENTER));
        sideBar.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int n = sideBar.getChildCount();
                if (n == 0) return false;
                int i = Math.max(0, Math.min(n - 1, (int) (event.getY() * n / Math.max(1, sideBar.getHeight()))));
                String letter = ((TextView) sideBar.getChildAt(i)).getText().toString();
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    overlay.setVisibility(GONE);
                } else {
                    overlay.setText(letter);
                    overlay.setVisibility(VISIBLE);
                    scrollTo(letter);
                }
                return true;
            }
        });
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public <T extends IndexableEntity> void setAdapter(IndexContract<T> adapter) {
        this.adapter = adapter;
        adapter.attach(this);
        recyclerView.setAdapter(adapter.getRecyclerAdapter());
    }

    /** The color of the letter overlay shown while the side bar is touched. */
    public void setOverlayStyle_MaterialDesign(int color) {
        overlay.setBackgroundColor(color);
    }

    /** 0: items sorted by their index letter only; 1: by the whole pinyin. */
    public void setCompareMode(int mode) {
        compareMode = mode;
    }

    public int getCompareMode() {
        return compareMode;
    }

    /** Rebuilds the side bar with the index letters present. */
    public void showLetters(List<String> letters) {
        sideBar.removeAllViews();
        for (String l : letters) {
            TextView tv = new TextView(getContext());
            tv.setText(l);
            tv.setTextSize(11);
            tv.setPadding(8, 0, 8, 0);
            sideBar.addView(tv);
        }
    }

    private void scrollTo(String letter) {
        int pos = adapter == null ? -1 : adapter.getTitlePosition(letter);
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (pos < 0 || lm == null) return;
        if (lm instanceof LinearLayoutManager) {
            ((LinearLayoutManager) lm).scrollToPositionWithOffset(pos, 0);
        } else {
            lm.scrollToPosition(pos);
        }
    }
}
