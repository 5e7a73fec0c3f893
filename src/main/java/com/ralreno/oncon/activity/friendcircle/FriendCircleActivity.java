package com.ralreno.oncon.activity.friendcircle;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;

import java.util.ArrayList;
import java.util.Iterator;

import unnamed.AccountManager;
import unnamed.ApiResult;
import unnamed.AppNotice;
import unnamed.BlogApi;
import unnamed.BlogPage;
import unnamed.CommentItem;
import unnamed.DialogRequestHandler;
import unnamed.FriendCircleAdapter;
import unnamed.LegacyBlogApi;
import unnamed.LikeUser;
import unnamed.NetworkChecker;

/**
 * The friend-circle feed: pages of get_user_blog (10 a page, the next page when the list is
 * scrolled to its end), likes and comments through send_message, and deleting one's own posts
 * (the adapter's messages 18, with the deleted position, and 19).
 */
public class FriendCircleActivity extends BaseActivity implements AbsListView.OnScrollListener {

    /** The row's like/comment actions (ActionPopupListener, CommentLayout). */
    public interface FeedCallback {
        void onLike(int position, String feedId, boolean like);

        void onComment(int position, String feedId, String replyUserId, String replyName);
    }

    static final int PAGE_SIZE = 10;

    public final ArrayList<AppNotice> items = new ArrayList<AppNotice>();
    private FriendCircleAdapter adapter;
    private int page = 0;
    private boolean loading;
    private boolean lastPage;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 18) {
                items.remove(msg.arg1);
                adapter.notifyDataSetChanged();
                toastToMessage(R.string.fc_deleted);
            } else if (msg.what == 19) {
                toastToMessage(R.string.fc_delete_failed);
            }
        }
    };

    private final FeedCallback callback = new FeedCallback() {
        @Override
        public void onLike(final int position, String feedId, final boolean like) {
            final AppNotice item = items.get(position);
            send(feedId, like ? "like" : "unlike", item.userId, "", new Runnable() {
                @Override
                public void run() {
                    String me = AccountManager.getInstance().getUserId();
                    if (item.likeUserList == null) {
                        item.likeUserList = new ArrayList<LikeUser>();
                    }
                    for (Iterator<LikeUser> it = item.likeUserList.iterator(); it.hasNext(); ) {
                        if (me.equals(it.next().userId)) {
                            it.remove();
                        }
                    }
                    if (like) {
                        LikeUser user = new LikeUser();
                        user.userId = me;
                        user.phone = AccountManager.getInstance().getMobile();
                        user.feedId = item.id;
                        item.likeUserList.add(user);
                    }
                }
            });
        }

        @Override
        public void onComment(int position, final String feedId, final String replyUserId, String replyName) {
            final AppNotice item = items.get(position);
            final EditText input = new EditText(FriendCircleActivity.this);
            new AlertDialog.Builder(FriendCircleActivity.this)
                    .setTitle(replyName == null || replyName.length() == 0 ? getString(R.string.fc_comment)
                            : getString(R.string.fc_reply_to, replyName))
                    .setView(input)
                    .setPositiveButton(R.string.fc_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final String text = input.getText().toString().trim();
                            if (text.length() == 0) {
                                return;
                            }
                            String to = replyUserId == null || replyUserId.length() == 0 ? item.userId : replyUserId;
                            send(feedId, "comment", to, text, new Runnable() {
                                @Override
                                public void run() {
                                    CommentItem comment = new CommentItem();
                                    comment.userId = AccountManager.getInstance().getUserId();
                                    comment.mobile = AccountManager.getInstance().getMobile();
                                    // as the server keeps it: a reply to the poster is a plain comment
                                    comment.toUserId = to.equals(item.userId) ? "" : to;
                                    comment.toMobile = "";
                                    comment.content = text;
                                    comment.createTime = String.valueOf(System.currentTimeMillis());
                                    comment.feedId = item.id;
                                    if (item.commentList == null) {
                                        item.commentList = new ArrayList<CommentItem>();
                                    }
                                    // the replied-to author's mobile, from the tapped comment's author
                                    for (CommentItem c : item.commentList) {
                                        if (comment.toUserId.length() > 0 && comment.toUserId.equals(c.userId)) {
                                            comment.toMobile = c.mobile;
                                        }
                                    }
                                    // the server keeps comments oldest first (the adapter shows the last at the top)
                                    item.commentList.add(comment);
                                }
                            });
                        }
                    }).setNegativeButton(R.string.fc_cancel, null).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fc_activity_friendcircle);
        setTitle(R.string.friend_circle);
        ListView list = (ListView) findViewById(R.id.fc_listview);
        adapter = new FriendCircleAdapter(this, items, new NetworkChecker(this), new LegacyBlogApi(this, null), handler,
                callback);
        list.setAdapter(adapter);
        list.setOnScrollListener(this);
        loadPage();
    }

    /** Asks for the next page; the items are added on the main thread. */
    private void loadPage() {
        if (loading || lastPage) {
            return;
        }
        loading = true;
        final String lastTime = items.isEmpty() ? "" : items.get(items.size() - 1).createTime;
        final int next = page + 1;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ApiResult result = new BlogApi(FriendCircleActivity.this).getSchoolBlogs(
                        AccountManager.getInstance().getMobile(), String.valueOf(next), lastTime, PAGE_SIZE);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading = false;
                        if (!"0".equals(result.getStatus())) {
                            toastToMessage(R.string.fc_load_failed);
                            return;
                        }
                        page = next;
                        BlogPage blogs = (BlogPage) result.getValue();
                        ArrayList<?> got = blogs == null ? null : blogs.items;
                        if (got == null || got.size() < PAGE_SIZE) {
                            lastPage = true;
                        }
                        if (got != null) {
                            for (Object o : got) {
                                items.add((AppNotice) o);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    /** send_message with the feed's id as message_id; done runs on the main thread after status "0". */
    private void send(String feedId, String key, String receiver, String text, final Runnable done) {
        new DialogRequestHandler(this, new DialogRequestHandler.ResultCallback2() {
            @Override
            public void onResult(final ApiResult result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if ("0".equals(result.getStatus())) {
                            done.run();
                            adapter.notifyDataSetChanged();
                        } else {
                            toastToMessage(R.string.fc_send_failed);
                        }
                    }
                });
            }
        }).sendMessage(feedId, key, AccountManager.getInstance().getUserId(), receiver, text, "blog");
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loadPage();
        }
    }
}
