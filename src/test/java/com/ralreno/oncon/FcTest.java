package com.ralreno.oncon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import backend.FcArea;
import com.ralreno.oncon.activity.LocationQueryActivity;
import com.ralreno.oncon.activity.friendcircle.FriendCircleActivity;
import com.ralreno.oncon.activity.friendcircle.image.Fc_ImageBatchShowActivity;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import unnamed.AccountManager;
import unnamed.ApiResult;
import unnamed.ApiVersions;
import unnamed.AppConstants;
import unnamed.AppNotice;
import unnamed.DialogRequestHandler;
import unnamed.Location2;
import unnamed.MediaFileUtil;
import unnamed.PhotoItem;

@RunWith(RobolectricTestRunner.class)
public class FcTest extends FlowTest {

    /** Logs zhangsan in as a user would and waits for the contact sync. */
    private void login() throws Exception {
        login("zhangsan", "123456");
    }

    private void login(String account, String password) throws Exception {
        loginAndSync(account, password);
        AppConstants.fileUrlPrefix = server.url() + "/photo/";
        AppConstants.PHOTO_SERVER_URL = server.url() + "/photo/";
    }

    private FcArea fc() throws Exception {
        Field f = server.getClass().getDeclaredField("areas");
        f.setAccessible(true);
        for (Object a : (java.util.List<?>) f.get(server)) {
            if (a instanceof FcArea) {
                return (FcArea) a;
            }
        }
        throw new AssertionError("no FcArea");
    }

    private FriendCircleActivity openFeed() throws Exception {
        FriendCircleActivity feed = Robolectric.buildActivity(FriendCircleActivity.class).setup().get();
        assertNotNull(waitFor(() -> feed.items.size() == 2));
        return feed;
    }

    private static View row(Activity feed, int i) {
        ListView list = feed.findViewById(R.id.fc_listview);
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        return list.getAdapter().getView(i, null, list);
    }

    /** Rows show text, photos, location and the share card; only one's own post can be deleted, and deleting reaches the server. */
    @Test
    public void feedShowsPostsAndDeletesOwnPost() throws Exception {
        login();
        FriendCircleActivity feed = openFeed();
        View first = row(feed, 0);
        assertEquals("Release 2.1 is out, thanks everyone!", ((TextView) first.findViewById(R.id.fc_item_txtContent)).getText().toString());
        assertEquals(2, ((GridView) first.findViewById(R.id.fc_item_gridview)).getAdapter().getCount());
        assertEquals(View.GONE, first.findViewById(R.id.fc_item_delete).getVisibility());
        TextView place = first.findViewById(R.id.location);
        assertEquals("Research building", place.getText().toString());
        place.performClick();
        Intent map = shadowOf(app).getNextStartedActivity();
        assertEquals(LocationQueryActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("116.3975", map.getStringExtra("LONGITUDE"));

        View own = row(feed, 1);
        assertEquals(View.VISIBLE, own.findViewById(R.id.fc_share_layout).getVisibility());
        assertEquals("How we ship", ((TextView) own.findViewById(R.id.fc_share_desc)).getText().toString());
        own.findViewById(R.id.fc_item_delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertNotNull(waitFor(() -> feed.items.size() == 1));
        assertNull(fc().blog("F2"));
        assertNotNull(fc().blog("F1"));
    }

    /** The poster, the commenter and the liker show under their contact names. */
    @Test
    public void feedShowsContactNames() throws Exception {
        login();
        View first = row(openFeed(), 0);
        assertEquals("Li Si", ((TextView) first.findViewById(R.id.fc_item_username)).getText().toString());
        String texts = OnlocTest.texts(first);
        assertTrue(texts, texts.contains("Zhang San") && texts.contains("Wang Wu") && !texts.contains("u100"));
    }

    /** Like and comment: the row's popup likes, the comment dialog sends, both kept by the server and shown as the reopened feed shows them. */
    @Test
    public void likeAndCommentReachTheServer() throws Exception {
        login();
        FriendCircleActivity feed = openFeed();
        row(feed, 0).findViewById(R.id.fc_item_commentANDup_popup).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        TextView like = popup.getContentView().findViewById(R.id.fc_popup_like);
        assertEquals(feed.getString(R.string.fc_like), like.getText().toString());
        like.performClick();
        assertNotNull(waitFor(() -> fc().blog("F1").getJSONArray("feedLikeUserList").toString().contains("u1001")));
        assertNotNull(waitFor(() -> feed.items.get(0).likeUserList.size() == 2));
        assertTrue(OnlocTest.texts(row(feed, 0).findViewById(R.id.fc_item_up_ll)).contains("Zhang San"));

        row(feed, 0).findViewById(R.id.fc_item_commentANDup_popup).performClick();
        popup = shadowOf(app).getLatestPopupWindow();
        assertEquals(feed.getString(R.string.fc_cancel_like), ((TextView) popup.getContentView().findViewById(R.id.fc_popup_like)).getText().toString());
        popup.getContentView().findViewById(R.id.fc_popup_comment).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((TextView) shadowOf(dialog).getView()).setText("Congrats");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertNotNull(waitFor(() -> fc().blog("F1").getJSONArray("commentList").toString().contains("Congrats")));
        assertNotNull(waitFor(() -> feed.items.get(0).commentList.size() == 2));
        String open = OnlocTest.texts(row(feed, 0).findViewById(R.id.fc_item_comment_ll));
        assertTrue(open, open.startsWith("Zhang San: Congrats"));
        assertEquals(OnlocTest.texts(row(openFeed(), 0).findViewById(R.id.fc_item_comment_ll)), open);
    }

    /** Reply: a tap on another's comment replies to its author on the same feed, shown "me reply author" as after reopening. */
    @Test
    public void replyToACommentReachesItsFeed() throws Exception {
        login("lisi", "lisi2024");
        FriendCircleActivity feed = openFeed();
        ViewGroup comments = row(feed, 0).findViewById(R.id.fc_item_comment_ll);
        assertEquals("Zhang San: Well done", OnlocTest.texts(comments).trim());
        comments.getChildAt(0).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((TextView) shadowOf(dialog).getView()).setText("Thanks");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertNotNull(waitFor(() -> fc().blog("F1").getJSONArray("commentList").length() == 2));
        JSONObject reply = fc().blog("F1").getJSONArray("commentList").getJSONObject(1);
        assertEquals("Thanks", reply.getString("content"));
        assertEquals("u1001", reply.getString("toUserId"));
        assertNotNull(waitFor(() -> feed.items.get(0).commentList.size() == 2));
        String open = OnlocTest.texts(row(feed, 0).findViewById(R.id.fc_item_comment_ll));
        assertTrue(open, open.startsWith("Li Si reply Zhang San: Thanks"));
        assertEquals(OnlocTest.texts(row(openFeed(), 0).findViewById(R.id.fc_item_comment_ll)), open);
    }

    /** A post (3.0 with photos and place, through DialogRequestHandler) and a share reach the server, and the feed pages through them. */
    @Test
    public void postAndShareThenPageThroughTheFeed() throws Exception {
        login();
        String mobile = AccountManager.getInstance().getMobile();
        ApiResult[] got = new ApiResult[1];
        Location2 place = new Location2();
        place.longitude = "116.1";
        place.latitude = "39.1";
        place.locationContent = "Office";
        new DialogRequestHandler(app, r -> got[0] = r).postBlog(mobile, "Lunch", "fc/lunch.png", "", 0, "blog", "", null, place);
        assertNotNull(waitFor(() -> got[0]));
        assertEquals("0", got[0].getStatus());
        ApiResult shared = new unnamed.BlogApi(app).shareBlog(mobile, "", "A good read", "See this", "1", "http://127.0.0.1/a", "", 0, null);
        assertEquals("0", shared.getStatus());
        JSONObject share = fc().blog((String) shared.getValue());
        assertEquals("2", share.getString("postType"));

        ApiResult page1 = new unnamed.BlogApi(app).getSchoolBlogs(mobile, "1", "", 3);
        ArrayList<?> items = ((unnamed.BlogPage) page1.getValue()).items;
        assertEquals(3, items.size());
        AppNotice newest = (AppNotice) items.get(0);
        assertEquals("See this", newest.detail);
        assertEquals("Lunch", ((AppNotice) items.get(1)).detail);
        assertEquals("fc/lunch.png", ((AppNotice) items.get(1)).photoList.get(0).url);
        ArrayList<?> page2 = ((unnamed.BlogPage) new unnamed.BlogApi(app).getSchoolBlogs(mobile, "2", "", 3).getValue()).items;
        assertEquals(1, page2.size());
    }

    /** A photo tap opens the viewer at that photo, which downloads it from the server. */
    @Test
    public void photoTapOpensTheViewerWhichDownloadsThePhoto() throws Exception {
        login();
        FriendCircleActivity feed = openFeed();
        GridView grid = row(feed, 0).findViewById(R.id.fc_item_gridview);
        grid.performItemClick(null, 1, 1);
        Intent open = shadowOf(feed).getNextStartedActivityForResult().intent;
        assertEquals(Fc_ImageBatchShowActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("position", -1));

        Robolectric.buildActivity(Fc_ImageBatchShowActivity.class, open).setup().get();
        PhotoItem photo = ((ArrayList<PhotoItem>) open.getSerializableExtra("photo_list")).get(1);
        File cached = new File(ApiVersions.PHOTO_CACHE_DIR + photo.url);
        assertNotNull(waitFor(() -> cached.length() > 0));
    }

    /** A tap on a post whose video is an https link opens the player on that link. */
    @Test
    public void httpsVideoTapOpensThePlayer() throws Exception {
        login();
        String video = "https://127.0.0.1/fc/clip.mp4";
        ApiResult posted = new unnamed.BlogApi(app).postBlogV3(AccountManager.getInstance().getMobile(), "Clip", "fc/clip.png", "[\"" + video + "\"]", 0, "blog", "", null, null);
        assertEquals("0", posted.getStatus());
        FriendCircleActivity feed = Robolectric.buildActivity(FriendCircleActivity.class).setup().get();
        assertNotNull(waitFor(() -> feed.items.size() == 3));
        GridView grid = row(feed, 0).findViewById(R.id.fc_item_gridview);
        grid.performItemClick(null, 0, 0);
        Intent play = shadowOf(feed).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(video, play.getDataString());
        assertEquals("video/mp4", play.getType());
    }

    /** MediaFileUtil: a camera picture is saved as a JPEG under Files/Cameras/Image, a video's thumbnail beside the name. */
    @Test
    public void cameraImagesAndThumbnailsAreSaved() throws Exception {
        Bitmap bmp = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        String path = MediaFileUtil.saveImage(app, bmp);
        assertTrue(path.contains("/Files/Cameras/Image/"));
        assertTrue(new File(path).length() > 0);
        String thumb = MediaFileUtil.saveThumbnail(app, "clip.mp4", bmp);
        assertTrue(thumb.endsWith("clip.jpg"));
        assertTrue(new File(thumb).exists());
    }
}
