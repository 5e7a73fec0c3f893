package com.ralreno.onloc.adapter.entry;

import android.content.Context;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.TextView;

import com.ralreno.oncon.R;

/** A titled text field; tagId names the field, multiFlag "1" makes it several lines, maxLen caps it. */
public class SimpleEditTextEntry extends BaseSelfControlInfoEntry {
    private final TextView titleTv;
    private final EditText valueEt;
    private final String tagId;

    public SimpleEditTextEntry(String title, String value, String tagId, Context context, String multiFlag, Integer maxLen) {
        this.tagId = tagId;
        view = LayoutInflater.from(context).inflate(R.layout.w_entry_edit_text, null);
        titleTv = (TextView) view.findViewById(R.id.entry_title);
        valueEt = (EditText) view.findViewById(R.id.entry_value);
        titleTv.setText(title);
        valueEt.setText(value);
        valueEt.setSingleLine(!"1".equals(multiFlag));
        if (maxLen != null) {
            valueEt.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLen)});
        }
    }

    public void setLines(int lines) {
        valueEt.setLines(lines);
    }

    public EditText getValueEt() {
        return valueEt;
    }

    public TextView getTitleTv() {
        return titleTv;
    }

    public String getTagId() {
        return tagId;
    }
}
