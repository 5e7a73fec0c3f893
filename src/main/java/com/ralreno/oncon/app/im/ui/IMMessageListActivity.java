package com.ralreno.oncon.app.im.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppChat;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppReceiveMessageListener;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.manager.LuckyPacketManager;
import com.ralreno.oncon.api.core.im.message.LuckyPackeSendMessage;
import com.ralreno.oncon.app.im.ui.common.IMMessageInputBar;
import com.ralreno.oncon.app.luckypacket.LuckyPacketGroupActivity;
import com.ralreno.oncon.app.luckypacket.LuckyPacketPersonActivity;
import com.ralreno.oncon.music.ChooseSongActivity;
import com.ralreno.oncon.widget.TitleView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;

import unnamed.AccountManager;
import unnamed.ActionHandler;
import unnamed.AudioRecordTouchListener;
import unnamed.ChatDataCleaner;
import unnamed.ChatThread;
import unnamed.ContactNameCache;
import unnamed.ImMessageUtils;
import unnamed.InputBarTouchListener;
import unnamed.LuckyPacketHelper;
import unnamed.LuckyPacketInfo;
import unnamed.LuckyPacketPopup2;
import unnamed.MessageAdapter;
import unnamed.MusicPlayerController;

/**
 * Chat screen with one contact or service (extra "data" = the peer; optional "entrance" = title):
 * the conversation from the IM store, the messages that arrive, and the input bar that sends text,
 * pictures, voice, songs and lucky packets to the peer. A special packet sent to the user in this
 * conversation pops up while the screen shows.
 */
public class IMMessageListActivity extends BaseActivity {
    private static final int REQUEST_PICTURE = 1;
    private static final int REQUEST_MUSIC = 3;
    protected TitleView titleView;
    private String peer;
    private SIXmppChat chat;
    private final ArrayList<SIXmppMessage> messages = new ArrayList<SIXmppMessage>();
    private MessageAdapter adapter;
    private IMMessageInputBar inputBar;
    /** P2P here; the group chat screen sets GROUP before this onCreate runs. */
    protected ChatThread.ThreadType threadType = ChatThread.ThreadType.P2P;

    private final SIXmppReceiveMessageListener receiveListener = new SIXmppReceiveMessageListener() {
        public void receiveMessage(String threadId, SIXmppMessage message) {
            if (peer.equals(threadId)) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        reload();
                    }
                });
            }
        }

        public void viewMessage(String threadId, ArrayList<SIXmppMessage> viewed) {
        }
    };

    /** MusicService's "buffering", "playing" and "stoped": the player's state, shown by the music rows. */
    private final BroadcastReceiver musicReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            MusicPlayerController.getInstance().player.state = MusicPlayerController.State.valueOf(intent.getAction().toUpperCase(Locale.ROOT));
            adapter.notifyDataSetChanged();
        }
    };

    /** A packet sent in this conversation (the group, or the peer's one-to-one): a special one for the user pops up. */
    private final BroadcastReceiver packetReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            LuckyPackeSendMessage msg = (LuckyPackeSendMessage) intent.getSerializableExtra("message");
            String thread = "0".equals(msg.ntfy_recv_type) ? msg.coupon_sender : msg.ntfy_recv;
            if (peer.equals(thread) && LuckyPacketInfo.COUPON_TYPE_SPECIAL.equals(msg.coupon_type)
                    && new LuckyPacketHelper(context).isRecipient(msg, AccountManager.getInstance().getMobile())) {
                LuckyPacketPopup2 popup = new LuckyPacketPopup2(IMMessageListActivity.this);
                popup.bindMessage(msg);
                popup.showAtLocation((View) findViewById(R.id.topLayout), Gravity.BOTTOM, 0, 0);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        peer = getIntent().getStringExtra("data");
        String entrance = getIntent().getStringExtra("entrance");
        setContentView(R.layout.im_message_list);
        titleView = (TitleView) findViewById(R.id.title);
        setTitle(TextUtils.isEmpty(entrance) ? new ContactNameCache(this).getDisplayName(peer) : entrance);
        chat = threadType == ChatThread.ThreadType.GROUP ? ChatDataCleaner.getInstance().getGroupChatManager().createChat(peer)
                : ChatDataCleaner.getInstance().getChatManager().createChat(peer);
        inputBar = (IMMessageInputBar) findViewById(R.id.im_message__input_bar);
        ListView list = (ListView) findViewById(R.id.im_message__list);
        adapter = new MessageAdapter(this, new ActionHandler(this), peer, peer, messages, threadType);
        list.setAdapter(adapter);
        list.setOnTouchListener(new InputBarTouchListener(inputBar));
        findViewById(R.id.im_message__button_record).setOnTouchListener(
                new AudioRecordTouchListener(this, inputBar, peer, threadType));
        inputBar.sendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String text = inputBar.editText.getText().toString();
                if (text.trim().length() > 0) {
                    show(chat.sendTextMessage(text));
                    inputBar.editText.setText("");
                }
            }
        });
        findViewById(R.id.im_message__picture).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICTURE);
            }
        });
        findViewById(R.id.im_message__luckypacket).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(IMMessageListActivity.this, threadType == ChatThread.ThreadType.GROUP
                        ? LuckyPacketGroupActivity.class : LuckyPacketPersonActivity.class).putExtra("data", peer));
            }
        });
        findViewById(R.id.im_message__music).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivityForResult(new Intent(IMMessageListActivity.this, ChooseSongActivity.class), REQUEST_MUSIC);
            }
        });
        ChatDataCleaner.getClient().addReceivedMessageListener(receiveListener);
        IntentFilter music = new IntentFilter("buffering");
        music.addAction("playing");
        music.addAction("stoped");
        registerReceiver(musicReceiver, music);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        titleView.setTitle(String.valueOf(title));
    }

    /** The title bar's back button. */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.common_title_TV_left) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        reload();
        registerReceiver(packetReceiver, new IntentFilter(LuckyPacketManager.ACTION_SEND));
    }

    @Override
    protected void onPause() {
        unregisterReceiver(packetReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        ChatDataCleaner.getClient().removeReceivedMessageListener(receiveListener);
        unregisterReceiver(musicReceiver);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICTURE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            String path = copyToFile(data.getData());
            if (path != null) {
                show(chat.sendImageMessage(path));
            }
        } else if (requestCode == REQUEST_MUSIC && resultCode == RESULT_OK && data != null) {
            show(chat.sendMusicMessage(data.getStringExtra("songId"), data.getStringExtra("songName"), data.getStringExtra("singer")));
        }
    }

    /** The picked picture as a file of this app's (a content picture is copied). */
    private String copyToFile(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        File file = new File(getCacheDir(), "pic_" + System.currentTimeMillis() + ".jpg");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getContentResolver().openInputStream(uri);
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            out.close();
            return file.getPath();
        } catch (Exception e) {
            file.delete();
            return null;
        } finally {
            try { if (in != null) in.close(); } catch (Exception ignored) { }
            try { if (out != null) out.close(); } catch (Exception ignored) { }
        }
    }

    /** A message just sent: shown at once, before the store has it. */
    private void show(SIXmppMessage message) {
        messages.add(message);
        ImMessageUtils.updateMessageTimeDisplay(messages);
        adapter.notifyDataSetChanged();
    }

    /** The conversation as the IM store holds it, with the sent messages it doesn't hold yet. */
    private void reload() {
        ArrayList<SIXmppMessage> stored = IMDataDB.getInstance().queryMessagesOfThread(peer);
        ArrayList<SIXmppMessage> pending = new ArrayList<SIXmppMessage>();
        for (SIXmppMessage shown : messages) {
            if (shown.sourceType == SIXmppMessage.SourceType.SEND_MESSAGE && IMDataDB.getInstance().queryMessageOfThreadById(peer, shown.id) == null) {
                pending.add(shown);
            }
        }
        messages.clear();
        messages.addAll(stored);
        messages.addAll(pending);
        ImMessageUtils.updateMessageTimeDisplay(messages);
        adapter.notifyDataSetChanged();
    }
}
