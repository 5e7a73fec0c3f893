package com.ralreno.oncon.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;

/** A text field with a clear button and a drop-down of earlier values (the saved accounts). */
public class EditableSpinner extends LinearLayout {
    public final EditText editText;
    public final ImageView clearButton;
    private final ImageView dropButton;
    private final ListPopupWindow popup;
    private ArrayAdapter adapter;

    public EditableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        editText = new EditText(context);
        editText.setSingleLine();
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        clearButton = new ImageView(context);
        clearButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        clearButton.setVisibility(GONE);
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
                clearButton.setVisibility(GONE);
            }
        });
        addView(clearButton);
        dropButton = new ImageView(context);
        dropButton.setImageResource(android.R.drawable.arrow_down_float);
        addView(dropButton);
        popup = new ListPopupWindow(context);
        popup.setAnchorView(this);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setValue(String.valueOf(adapter.getItem(position)));
                popup.dismiss();
            }
        });
        dropButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null && adapter.getCount() > 0) {
                    popup.show();
                }
            }
        });
    }

    public void setAdapter(ArrayAdapter adapter) {
        this.adapter = adapter;
        popup.setAdapter(adapter);
        dropButton.setVisibility(adapter != null && adapter.getCount() > 0 ? VISIBLE : GONE);
        if (adapter != null && adapter.getCount() > 0 && editText.length() == 0) {
            setValue(String.valueOf(adapter.getItem(0)));
        }
    }

    public void setValue(String value) {
        editText.setText(value);
        editText.setSelection(editText.length());
    }

    public String getValue() {
        return editText.getText().toString();
    }
}
