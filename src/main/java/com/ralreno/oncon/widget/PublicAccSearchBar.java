package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralreno.oncon.R;

/** The public-account search bar: a search icon, the keyword field and a search button. */
public class PublicAccSearchBar extends LinearLayout {
    public final ImageView searchIcon;
    public final EditText editText;
    public final Button searchButton;

    public PublicAccSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        searchIcon = new ImageView(context);
        searchIcon.setImageResource(android.R.drawable.ic_menu_search);
        addView(searchIcon);
        editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        editText.setHint(R.string.enter_public_acc_name);
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        searchButton = new Button(context);
        searchButton.setText(R.string.search);
        addView(searchButton);
    }
}
