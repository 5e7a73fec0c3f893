package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;

/** A poster's head picture in the feed, by the user's id, named for accessibility. */
public class MsgRoundAngleImageView extends HeadImageView {

    public MsgRoundAngleImageView(Context context) {
        super(context);
    }

    public MsgRoundAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUser(String userId, String name) {
        setMobile(userId);
        setContentDescription(name);
    }
}
