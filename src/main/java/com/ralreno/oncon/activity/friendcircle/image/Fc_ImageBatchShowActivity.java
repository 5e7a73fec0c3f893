/*
 * Shows a swipeable set of full-screen images with a "current/total" title, taking the image
 * sources from the launching intent's extras. setupPages builds one Fc_NetImageView per page,
 * hands the list to an ImagePagerAdapter and loads only the starting page. onPageSelected then
 * loads each page's image when it first becomes current and updates the title. The back key and
 * onDestroy both set result code 20, and onDestroy also calls release on every page.
 */
package com.ralreno.oncon.activity.friendcircle.image;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.core.util.fastdfs.FastdfsHttp;
import com.ralreno.oncon.widget.TitleView;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppConstants;
import unnamed.StringUtils2;
import unnamed.PhotoItem;
import unnamed.ImagePagerAdapter;
import unnamed.ImagePathConfig;
import unnamed.ApiVersions;

/**
 * 批量显示图片activity
 *
 */
public class Fc_ImageBatchShowActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * Pages in pager order, one per photoList entry; every element is an Fc_NetImageView, which
     * the casts in onPageSelected and onDestroy rely on.
     */
    private List<View> pageViews;
    private ViewPager viewPager;
    private TitleView titleView;
    private ImagePagerAdapter adapter;
    private String[] titles;
    int position;
    private AlertDialog.Builder dialogBuilder;
    private int pageCount;
    /**
     * Index of the page whose image was last loaded; onPageSelected compares against it so that
     * reselecting the same page does not reload it.
     */
    private int currentPosition;
    private String filePath;
    private String fileId;
    private String webImageUrl;
    private ArrayList<PhotoItem> photoList = new ArrayList<PhotoItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_batch_show);
        titleView = (TitleView) findViewById(R.id.title);
        viewPager = (ViewPager) findViewById(R.id.content);

        setupPages();
        viewPager.setOnPageChangeListener(this);
    }

    private void setupPages() {
        titleView.setBG(R.color.transparent);
        titleView.setTitleShadow(1f, 0f, 3f, R.color.title_center_text_color);
        dialogBuilder = new AlertDialog.Builder(this);
        titles = getResources().getStringArray(R.array.batcheshow_image);

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            position = extras.getInt("position");
            // This can become null if the key is absent, which the null check before building
            // pages handles.
            photoList = (ArrayList<PhotoItem>) extras.getSerializable("photo_list");

            currentPosition = position;
            filePath = getIntent().getStringExtra("filepath");
            fileId = getIntent().getStringExtra("fileid");
            webImageUrl = extras.getString("webImage");
        } else {
            currentPosition = 0;
        }

        pageViews = new ArrayList<View>();

        // Sources are tried in this order: a single web image URL, then the photo list, then the
        // single filepath/fileid pair.
        if (TextUtils.isEmpty(webImageUrl)) //sdcard缓存图片
        {
            if (photoList != null && photoList.size()>0) {
                pageCount = photoList.size();

                for (int i = 0; i < pageCount; i++){
                    Fc_NetImageView page = new Fc_NetImageView(this);
                    PhotoItem item = photoList.get(i);
                    // An item with an empty url still gets a page, left unbound, so page indexes
                    // stay aligned with photoList.
                    if (!StringUtils2.isEmpty(item.url)){
                        // A relative url is cached under PHOTO_CACHE_DIR with the same relative
                        // path and downloaded from PHOTO_SERVER_URL plus that path.
                        if (item.url.indexOf("http://") == -1  &&  item.url.indexOf("https://")== -1){
                            page.bindImage(ApiVersions.PHOTO_CACHE_DIR+item.url, AppConstants.PHOTO_SERVER_URL + item.url, item);
                        }else{
                            String tempUrl = "";
                            if (item.url.lastIndexOf("/")!=-1){
                                tempUrl = item.url.substring(item.url.lastIndexOf("/")+"/".length());
                            }
                            String imgIdStr = tempUrl;
                            if (!StringUtils2.isEmpty(imgIdStr)){
                                page.bindImage(ApiVersions.NET_PHOTO_CACHE_DIR + imgIdStr,  item.url, item);
                            }
                        }
                    }
                    pageViews.add(page);
                }
            } else {
                Fc_NetImageView page = new Fc_NetImageView(this);
                pageCount = 1;
                // Drops the first 11 characters of fileId and appends the rest to the FastDFS
                // download URL, so fileId must be non-null and at least 11 characters long.
                String tempUrl = FastdfsHttp.DOWNLOAD_URL + fileId.substring(11);
                page.bindImageUrl(filePath, tempUrl);
                pageViews.add(page);
            }
        } else {
            Fc_NetImageView page = new Fc_NetImageView(this);
            pageCount = 1;
            // With no slash, lastIndexOf gives -1 and the +1 makes the start 0, so the whole URL
            // becomes the cache file name.
            String tempUrl = webImageUrl.substring(webImageUrl.lastIndexOf("/")+"/".length());
            String localUrl = ImagePathConfig.WEB_IMAGE_CACHE_DIR.concat(tempUrl);
            page.bindImageUrl(localUrl, webImageUrl);
            pageViews.add(page);
        }

        // The title is 1-based: starting index 2 of 5 pages shows "3/5".
        titleView.setTitle((currentPosition + 1) + "/" + pageCount);
        adapter = new ImagePagerAdapter(pageViews);
        viewPager.setAdapter(adapter);
        // Only the starting page is loaded here; the index must be below pageCount or the get on
        // the next line throws.
        viewPager.setCurrentItem(currentPosition);
        ((Fc_NetImageView) pageViews.get(currentPosition)).loadImage();
    }
	
@Override
public void onClick(View v) {
v.getId();
}

@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
if (keyCode == KeyEvent.KEYCODE_BACK) {
	// Back returns result code 20 with an empty intent and consumes the key, so the default back
	// handling does not run.
	setResult(20, new Intent());
	finish();
	return true;
} else {
	return super.onKeyDown(keyCode, event);
}
}

	@Override
	public void onPageScrollStateChanged(int state) {
	
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// The position parameter shadows the field; the range check and inequality skip
		// out-of-range indexes and a repeat selection of the loaded page.
		if (position >= 0 && position <= pageCount - 1 && currentPosition != position) {
			((Fc_NetImageView) pageViews.get(position)).loadImage();
			currentPosition = position;
			titleView.setTitle((currentPosition + 1) + "/" + pageCount);
		}
	}

	
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Each step has its own try so that a failure in setResult does not stop the pages from
    	// being released.
    	try {
			setResult(20, new Intent());
		} catch (Exception e) {
		}
    	try {
			if (pageViews != null) {
				for (View item : pageViews){
					((Fc_NetImageView)item).release();
				}
			}
		} catch (Exception e) {
		}
    }
}
