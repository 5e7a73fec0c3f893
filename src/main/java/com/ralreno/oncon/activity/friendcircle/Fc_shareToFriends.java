package com.ralreno.oncon.activity.friendcircle;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.WebViewActivity;

import unnamed.ImageLoader;
import unnamed.ImagePathConfig;
import unnamed.StringUtils2;

/** The card of a shared link in the feed: the poster's words, the link's picture, title and summary; a tap opens the link. */
public class Fc_shareToFriends extends LinearLayout {

    public Fc_shareToFriends(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.fc_share_card, this, true);
    }

    public void setShareInfo(String content, String title, final String link, String image, String desc) {
        ((TextView) findViewById(R.id.fc_share_content)).setText(StringUtils2.nullToEmpty(content));
        ((TextView) findViewById(R.id.fc_share_title)).setText(StringUtils2.nullToEmpty(title));
        ((TextView) findViewById(R.id.fc_share_desc)).setText(StringUtils2.nullToEmpty(desc));
        ImageView icon = (ImageView) findViewById(R.id.fc_share_icon);
        if (StringUtils2.isEmpty(image)) {
            icon.setImageResource(R.drawable.defaultpic);
        } else {
            ImageLoader.load(getContext(), image, ImagePathConfig.imageCacheDir + Integer.toHexString(image.hashCode()),
                    R.drawable.defaultpic, icon);
        }
        findViewById(R.id.fc_share_card).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StringUtils2.isEmpty(link)) {
                    Intent intent = new Intent(getContext(), WebViewActivity.class);
                    intent.putExtra("url", link);
                    getContext().startActivity(intent);
                }
            }
        });
    }
}
