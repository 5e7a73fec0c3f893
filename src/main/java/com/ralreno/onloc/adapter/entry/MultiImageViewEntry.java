package com.ralreno.onloc.adapter.entry;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.onloc.widget.InfoCollImageView;

import java.util.ArrayList;

/** A titled row of picture slots. */
public class MultiImageViewEntry extends BaseSelfControlInfoEntry {
    public MultiImageViewEntry(String title, ArrayList<InfoCollImageView> images, Context context) {
        view = LayoutInflater.from(context).inflate(R.layout.w_entry_images, null);
        ((TextView) view.findViewById(R.id.entry_title)).setText(title);
        LinearLayout row = (LinearLayout) view.findViewById(R.id.entry_images);
        for (InfoCollImageView iv : images) {
            if (iv.getParent() != null) {
                ((ViewGroup) iv.getParent()).removeView(iv);
            }
            row.addView(iv);
        }
    }
}
