package com.ralreno.oncon.activity.friendcircle;

import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.widget.TitleView;

import java.util.ArrayList;

import unnamed.ApiResult;
import unnamed.ApiVersions;
import unnamed.AppConfig;
import unnamed.ImageLoader;
import unnamed.LegacyBlogApi;
import unnamed.PhotoItem;

/** The album of a contact (extra "domain_mobile"): its photos, newest first. */
public class UI_MyDomainActivity extends BaseActivity {
    LinearLayout photos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TitleView title = new TitleView(this);
        title.setTitle(getString(R.string.album));
        layout.addView(title);
        photos = new LinearLayout(this);
        photos.setId(R.id.list);
        photos.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(photos);
        layout.addView(scroll);
        setContentView(layout);
        final String mobile = getIntent().getStringExtra("domain_mobile");
        final Handler handler = new Handler();
        new Thread() {
            public void run() {
                final ApiResult result = new LegacyBlogApi(UI_MyDomainActivity.this, null).getDomainPhotos(mobile);
                handler.post(new Runnable() {
                    public void run() {
                        if ("0".equals(result.getStatus()) && result.getValue() instanceof ArrayList) {
                            for (Object o : (ArrayList<?>) result.getValue()) {
                                PhotoItem item = (PhotoItem) o;
                                ImageView image = new ImageView(UI_MyDomainActivity.this);
                                photos.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 400));
                                ImageLoader.load(UI_MyDomainActivity.this, AppConfig.CONTACT_AVATAR_URL + item.url,
                                        ApiVersions.CACHE_DIR + item.url, R.drawable.defaultpic, image);
                            }
                        }
                    }
                });
            }
        }.start();
    }
}
