package com.ralreno.onloc.adapter.entry;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.ralreno.oncon.R;

/** A titled value that the user cannot edit. */
public class SimpleTextViewEntry extends BaseSelfControlInfoEntry {
    private final TextView valueTv;

    public SimpleTextViewEntry(String title, String value, Context context) {
        this(title, value, context, 0);
    }

    /** Style 1 is the read-only look of a record's details (bold titles). */
    public SimpleTextViewEntry(String title, String value, Context context, int style) {
        view = LayoutInflater.from(context).inflate(R.layout.w_entry_text, null);
        TextView titleTv = (TextView) view.findViewById(R.id.entry_title);
        titleTv.setText(title);
        titleTv.getPaint().setFakeBoldText(style == 1);
        valueTv = (TextView) view.findViewById(R.id.entry_value);
        valueTv.setText(value);
    }

    public void setValue(String value) {
        valueTv.setText(value);
    }

    public String getValue() {
        return valueTv.getText().toString();
    }
}
