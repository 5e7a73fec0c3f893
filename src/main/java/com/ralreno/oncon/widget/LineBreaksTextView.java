package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A feed post's text, its line breaks kept. */
public class LineBreaksTextView extends TextView {

    public LineBreaksTextView(Context context) {
        super(context);
    }

    public LineBreaksTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMessage(String text) {
        setText(text == null ? "" : text.replace("\r\n", "\n"));
    }
}
