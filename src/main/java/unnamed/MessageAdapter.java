/*
 * Feeds a chat's messages to an Android ListView, turning each SIXmppMessage into a row view.
 * getItemViewType maps each message to a layout slot, and getView inflates a holder-backed layout
 * for that slot when no recycled view is offered. getView then tags the content view with its
 * position, attaches the shared long-click and content-click listeners and hands the message to
 * ChatMessageViewBinder for filling. The listeners and the binder are built once in the
 * constructor, and the listeners get the same messages list as the adapter, so all of them see the
 * same entries.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.app.im.ui.audio.MiniIlbcPlayerView;
import com.ralreno.oncon.widget.GifStaticImageView;
import com.ralreno.oncon.widget.LocationView;
import com.ralreno.oncon.widget.MsgDeviceView;
import com.ralreno.oncon.widget.MsgFileView;
import com.ralreno.oncon.widget.MsgHtmlTextView;
import com.ralreno.oncon.widget.MsgImageTextView;
import com.ralreno.oncon.widget.MsgImageView;
import com.ralreno.oncon.widget.MsgLinkView;
import com.ralreno.oncon.widget.MsgLuckyPacketNotiView;
import com.ralreno.oncon.widget.MsgLuckyPacketRefundView;
import com.ralreno.oncon.widget.MsgLuckyPacketView;
import com.ralreno.oncon.widget.MsgMusicView;
import com.ralreno.oncon.widget.MsgNewsView;
import com.ralreno.oncon.widget.MsgOfflineWebappView;
import com.ralreno.oncon.widget.MsgPublicAccountNameCardView;
import com.ralreno.oncon.widget.MsgRoundAngleImageView;
import com.ralreno.oncon.widget.MsgSIPCallView;
import com.ralreno.oncon.widget.MsgSIPView;
import com.ralreno.oncon.widget.MsgSendStatusView;
import com.ralreno.oncon.widget.MsgSnapPicView;
import com.ralreno.oncon.widget.MsgTextView;
import com.ralreno.oncon.widget.MsgTipView;
import com.ralreno.oncon.widget.MsgUrgeStatusView;
import com.ralreno.oncon.widget.MsgVideoConfView;
import com.ralreno.oncon.widget.MsgVideoView;
import com.ralreno.oncon.widget.TalkPicView;

import java.util.List;

/**
 * One adapter serves one chat: the chat id, peer and type given to the constructor stay fixed for
 * its lifetime, while the entries of the message list can change under it.
 */
public class MessageAdapter extends BaseAdapter {
    /**
     * The same list instance is handed to the long-click, name-click and content-click handlers,
     * so they all see the entries this adapter sees; a null list makes getCount report zero rows.
     */
    private List<SIXmppMessage> messages;
    private LayoutInflater inflater;
    private String peerId;
    private ChatThread.ThreadType chatMode;
    private ActionHandler actionHandler;
    /**
     * Fills every row's views; its chat-wide fields are set once in the constructor and reused for
     * all rows.
     */
    ChatMessageViewBinder binder;

    /**
     * One listener instance serves every row, so the R.id.tag_position tag that getView sets on
     * each content view is what ties a click to its row.
     */
    View.OnClickListener contentClickListener;
    public MiniIlbcPlayerView audioPlayer;
    /**
     * Shared across all rows in the same way as contentClickListener, with the same position tag
     * on each content view.
     */
    View.OnLongClickListener longClickListener;
    /**
     * Picked by chat type in the constructor; in the shown code it is only stored into
     * binder.retryClickListener.
     */
    View.OnClickListener nameClickListener;
    /**
     * The empty default is always overwritten by the constructor with synergyType.
     */
    private String threadId = "";

    /**
     * Builds all per-chat helpers up front; chatType must be non-null because its ordinal is read
     * at once. Comparing ordinals here gives the same result as comparing the enum constants
     * themselves.
     */
    public MessageAdapter(Context context, ActionHandler actionHandler,
                          String synergyType,
                          String to,
                          List<SIXmppMessage> messages,
                          ChatThread.ThreadType chatType) {
        // The inflater comes from the given Context and is used for every row layout that getView
        // builds.
        this.inflater = LayoutInflater.from(context);
        this.threadId = synergyType;
        this.chatMode = chatType;
        // Group chats skip these two assignments, leaving peerId and actionHandler null for the
        // rest of the adapter's life.
        if (chatType.ordinal() != ChatThread.ThreadType.GROUP.ordinal()) {
            this.peerId = to;
            this.actionHandler = actionHandler;
        }
        this.messages = messages;
        // Created for every chat type, unlike actionHandler; it receives the chat id and chat type
        // along with the list.
        longClickListener = new LongClickHandler(context, messages, synergyType,chatType);
        // Maps the chat's ThreadType to the matching SIXmppThreadInfo.Type: GROUP to GROUP, BATCH
        // to BATCH, and every other value to P2P.
        if (chatType.ordinal() == ChatThread.ThreadType.GROUP.ordinal()) {
            nameClickListener = new ChatItemClickListener(context, messages, synergyType, SIXmppThreadInfo.Type.GROUP);
        } else if (chatType.ordinal() == ChatThread.ThreadType.BATCH.ordinal()) {
            nameClickListener = new ChatItemClickListener(context, messages, synergyType, SIXmppThreadInfo.Type.BATCH);
        } else {
            nameClickListener = new ChatItemClickListener(context, messages, synergyType, SIXmppThreadInfo.Type.P2P);
        }
        // Built after the peerId and actionHandler assignments above so it receives their final
        // values, which are null in a group chat; it also gets this adapter itself.
        contentClickListener = new ContentClickHandler(context, messages, this, this.actionHandler, peerId,threadId);
        binder = new ChatMessageViewBinder();
        // The binder gets the chat's identity here: chatId is the synergyType string, chatName is
        // the to argument, and isGroupChat is true only for GROUP.
        binder.contactNames = new ContactNameCache(context);
        // The retry listener and the name listener are the very same object.
        binder.retryClickListener = nameClickListener;
        binder.chatId = synergyType;
        binder.chatName = to;
        binder.isGroupChat = chatType.ordinal() == ChatThread.ThreadType.GROUP.ordinal();
    }

    @Override
    public int getCount() {
        // Zero when there is no list, so ListView never reaches getItemViewType or getView, both
        // of which read messages directly.
        return messages == null ? 0 : messages.size();
    }

    @Override
    public Object getItem(int position) {
        // position must lie within the list; an index out of range throws from List.get.
        return messages == null ? null : messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id belongs to a slot in the list, not to a
        // message; inserting a message shifts the ids of every message after it.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Slots 0 to N-1, where N is the number of ContentType constants, mirror each content
        // type's ordinal; N marks SIP text and N+1 a video conference invite. With N = 30, a SIP
        // message gets 30 and an invite gets 31. The text checks come first, so they override the
        // message's own contentType. The -1 for null equals Adapter.IGNORE_ITEM_VIEW_TYPE, which
        // keeps such views out of ListView's recycler.
        SIXmppMessage m = messages.get(position);
        // A null entry gets type -1. getView returns an empty view for such entries.
        if (m == null) return -1;
        // SIP消息
        if (SpannableTextBuilder.SIP_MESSAGE_TEXT.equals(m.textContent) || SpannableTextBuilder.SIP_MESSAGE_ALT_TEXT.equals(m.textContent)) {
            // Checked before the invite test, so text that matched both rules would get the SIP
            // slot N.
            return SIXmppMessage.ContentType.values().length;
        }
        // 视频会议邀请消息
        if (StringUtils3.isVideoConfInvite(m.textContent)) {
            // Decided by the text alone; a message whose contentType is TYPE_VIDEO_CONF but whose
            // text is not an invite falls through to its ordinal and is drawn as a system row.
            return SIXmppMessage.ContentType.values().length + 1;
        }
        // contentType must be non-null here, since its ordinal is read.
        return m.contentType.ordinal();
    }

    @Override
    public int getViewTypeCount() {
        // Must exceed the highest type getItemViewType returns: N content types plus the two extra
        // slots give N+2, so slot N+1 is the last valid one. ListView keeps one recycle pool per
        // slot.
        int count = SIXmppMessage.ContentType.values().length;
        return count + 2;// 加2用以扩展SIP消息、视频邀请消息
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A null entry produces no row of its own. A passed-in convertView is returned as is,
        // otherwise an empty view is returned.
        SIXmppMessage model = messages.get(position);
        if (null == model) {
            return convertView != null ? convertView : new View(parent.getContext());
        }
        // Computed once and used by both the creation chain and the binding chain below, which
        // must test the slots in the same order and groupings. ListView only passes back a
        // convertView made for the same view type, and the casts in the binding chain assume the
        // holder class chosen by the matching creation branch.
        int layoutType = getItemViewType(position);
        // Every branch below assigns it, either with a freshly built holder or with the one stored
        // on a recycled view.
        BaseItemHolder holder;
        // convertView为空，创建新的convertView
        if (convertView == null) {
            // This is the same test that makes getItemViewType return the SIP type. It is repeated
            // here instead of comparing layoutType.
            boolean iSysMsg = SpannableTextBuilder.SIP_MESSAGE_TEXT.equals(model.textContent)
                    ||
                    SpannableTextBuilder.SIP_MESSAGE_ALT_TEXT
                            .equals(model.textContent);
            // SIP消息
            if (iSysMsg) {
                // Each creation branch follows one pattern: make the holder, inflate its layout
                // without attaching it to a parent, then pass both to binder.initHolder. The
                // binding chain below then uses the holder's view fields, and later calls read the
                // holder back from the view's tag.
                SipHolder sipHolder = new SipHolder();
                convertView = inflater.inflate(R.layout.app_im_message_listitem_sipmsg, null);
                binder.initHolder(sipHolder, convertView);
                holder = sipHolder;
                // 会议邀请消息
            } else if (layoutType == SIXmppMessage.ContentType.values().length + 1) {
                // Reached through layoutType N+1, while the SIP branch above tests the text again;
                // both agree because getItemViewType uses the same text tests.
                VideoConfHolder videoConfHolder = new VideoConfHolder();
                convertView = inflater.inflate(R.layout.app_im_message_listitem_videoconfmsg, null);
                binder.initHolder(videoConfHolder, convertView);
                holder = videoConfHolder;
                // layoutType是系统消息、会议、对讲等情况
            } else if (SIXmppMessage.ContentType.TYPE_SYSTEM.ordinal()
                    == layoutType
                    || SIXmppMessage.ContentType.TYPE_VIDEO_CONF.ordinal() == layoutType
                    || SIXmppMessage.ContentType.TYPE_INTERCOM.ordinal() == layoutType
                    || SIXmppMessage.ContentType.TYPE_TEAM.ordinal() == layoutType
                    || SIXmppMessage.ContentType.TYPE_REPEAL.ordinal() == layoutType) {
                // Five content types share the system row layout, TYPE_VIDEO_CONF among them; the
                // invite layout above is only for text recognised as an invite.
                SystemHolder systemHolder = new SystemHolder();
                convertView = inflater.inflate(R.layout.app_im_message_listitem_sysmsg,
                        null);
                binder.initHolder(systemHolder, convertView);
                holder = systemHolder;
                // 语音电话
            } else if (SIXmppMessage.ContentType.TYPE_SIP_CALL.ordinal() == layoutType) {
                SipCallHolder sipCallHolder = new SipCallHolder();
                convertView = inflater.inflate(R.layout.app_im_message_listitem_sipcallmsg,
                        null);
                binder.initHolder(sipCallHolder, convertView);
                holder = sipCallHolder;
                // 位置消息
            } else if (SIXmppMessage.ContentType.TYPE_LOC.ordinal() == layoutType) {
                LocationHolder locationHolder = new LocationHolder();
                convertView = inflater.inflate(R.layout.app_im_message_listitem_locmsg, null);
                binder.initHolder(locationHolder, convertView);
                holder = locationHolder;
                // 图片消息
            } else if (SIXmppMessage.ContentType.TYPE_IMAGE.ordinal() == layoutType) {
                ImageHolder imageHolder = new ImageHolder();
                convertView = inflater.inflate(R.layout.app_im_message_listitem_imgmsg, null);
                binder.initHolder(imageHolder, convertView);
                holder = imageHolder;
                // 动态表情
            } else if (SIXmppMessage.ContentType.TYPE_DYN_EXP.ordinal() == layoutType) {
                DynExpHolder dynExpHolder = new DynExpHolder();
                convertView = inflater.inflate(R.layout.app_im_message_listitem_dynexpmsg, null);
                binder.initHolder(dynExpHolder, convertView);
                holder = dynExpHolder;
                //文件
            } else if (SIXmppMessage.ContentType.TYPE_FILE.ordinal() == layoutType) {
                FileHolder fileHolder = new FileHolder();
                convertView = inflater.inflate(R.layout.app_im_message_listitem_filemsg, null);
                binder.initHolder(fileHolder, convertView);
                holder = fileHolder;
                //富文本
            } else if (SIXmppMessage.ContentType.TYPE_HTML_TEXT_2.ordinal() == layoutType
                    || SIXmppMessage.ContentType.TYPE_HTML_TEXT_GENERAL.ordinal() == layoutType) {
                // Both HTML content types share one layout and one holder class.
                HtmlTextHolder htmlTextHolder = new HtmlTextHolder();
                convertView = inflater.inflate(R.layout.app_im_message_listitem_htmltextmsg, null);
                binder.initHolder(htmlTextHolder, convertView);
                holder = htmlTextHolder;
                // 标准链接
            } else if (SIXmppMessage.ContentType.TYPE_LINK_MSG.ordinal() == layoutType) {
                LinkHolder linkHolder = new LinkHolder();
                convertView = inflater.inflate(R.layout.app_im_message_listitem_linkmsg, null);
                binder.initHolder(linkHolder, convertView);
                holder = linkHolder;
                //视频
            } else if (SIXmppMessage.ContentType.TYPE_VIDEO.ordinal() == layoutType) {
                VideoHolder videoHolder = new VideoHolder();
                convertView = inflater.inflate(R.layout.app_im_message_listitem_videomsg, null);
                binder.initHolder(videoHolder, convertView);
                holder = videoHolder;
                //音频
            } else if (SIXmppMessage.ContentType.TYPE_AUDIO.ordinal() == layoutType) {
                AudioHolder audioHolder = new AudioHolder();
                convertView = inflater.inflate(R.layout.app_im_message_listitem_audiomsg, null);
                binder.initHolder(audioHolder, convertView);
                holder = audioHolder;
                //普通图文消息
            } else if (SIXmppMessage.ContentType.TYPE_NEWS.ordinal() == layoutType) {
                NewsHolder newsHolder = new NewsHolder();
                convertView = inflater.inflate(R.layout.app_im_message_listitem_newsmsg, null);
                binder.initHolder(newsHolder, convertView);
                holder = newsHolder;
                //聊天分享图片
            } else if (SIXmppMessage.ContentType.TYPE_TALK_PIC.ordinal() == layoutType) {
                TalkPicHolder talkPicHolder = new TalkPicHolder();
                convertView = inflater.inflate(R.layout.app_im_message_listitem_talkpicmsg, null);
                binder.initHolder(talkPicHolder, convertView);
                holder = talkPicHolder;
                //阅后即焚图片
            } else if (SIXmppMessage.ContentType.TYPE_SNAP_PIC.ordinal() == layoutType) {
                SnapPicHolder snapPicHolder = new SnapPicHolder();
                convertView = inflater.inflate(R.layout.app_im_message_listitem_snappicmsg, null);
                binder.initHolder(snapPicHolder, convertView);
                holder = snapPicHolder;
                // 音乐
            } else if (SIXmppMessage.ContentType.TYPE_MUSIC.ordinal() == layoutType) {
                MusicHolder musicHolder = new MusicHolder();
                convertView = inflater.inflate(R.layout.app_im_message_listitem_musicmsg, null);
                binder.initHolder(musicHolder, convertView);
                holder = musicHolder;
                // 名片
            } else if (SIXmppMessage.ContentType.TYPE_PUBLICACCOUNT_NAMECARD.ordinal() == layoutType) {
                NameCardHolder nameCardHolder = new NameCardHolder();
                convertView = inflater.inflate(R.layout.app_im_message_listitem_pancmsg, null);
                binder.initHolder(nameCardHolder, convertView);
                holder = nameCardHolder;
                // 图文消息
            } else if (SIXmppMessage.ContentType.TYPE_IMAGE_TEXT.ordinal() == layoutType) {
                ImageTextHolder imageTextHolder = new ImageTextHolder();
                convertView = inflater.inflate(R.layout.app_im_message_listitem_imagetextmsg, null);
                binder.initHolder(imageTextHolder, convertView);
                holder = imageTextHolder;
                // web application
            } else if (SIXmppMessage.ContentType.TYPE_INVOKE_OFFLINE_WEBAPP.ordinal() == layoutType) {
                OfflineWebappHolder offlineWebappHolder = new OfflineWebappHolder();
                convertView = inflater.inflate(R.layout.app_im_message_listitem_iowamsg, null);
                binder.initHolder(offlineWebappHolder, convertView);
                holder = offlineWebappHolder;
            } else if (SIXmppMessage.ContentType.TYPE_LUCKY_PACKET_SEND.ordinal() == layoutType) {
                LuckyPacketHolder luckyPacketHolder = new LuckyPacketHolder();
                convertView = inflater.inflate(R.layout.app_im_message_listitem_luckypocketmsg, null);
                binder.initHolder(luckyPacketHolder, convertView);
                holder = luckyPacketHolder;
            } else if (SIXmppMessage.ContentType.TYPE_LUCKY_PACKET_EXPIRE.ordinal() == layoutType
                    || SIXmppMessage.ContentType.TYPE_LUCKY_PACKET_RECEIVE.ordinal() == layoutType
                    || SIXmppMessage.ContentType.TYPE_LUCKY_PACKET_ENTRY_RESULT.ordinal() == layoutType) {
                // Expire, receive and entry-result notices share one layout; the send type has its
                // own layout above and refunds have their own below.
                LuckyPacketNotiHolder luckyPacketNotiHolder = new LuckyPacketNotiHolder();
                convertView = inflater.inflate(R.layout.app_im_message_listitem_luckypocketnoti, null);
                binder.initHolder(luckyPacketNotiHolder, convertView);
                holder = luckyPacketNotiHolder;
                // 红包退款信息
            } else if (SIXmppMessage.ContentType.TYPE_LUCKY_PACKET_REFUND.ordinal() == layoutType) {
                RefundHolder refundHolder = new RefundHolder();
                convertView = inflater.inflate(R.layout.app_im_message_listitem_luckypocketrefund, null);
                binder.initHolder(refundHolder, convertView);
                holder = refundHolder;
            } else {
                // Any slot not matched above, including every remaining content type ordinal, gets
                // the plain text layout.
                TextHolder textHolder = new TextHolder();
                convertView = inflater.inflate(R.layout.app_im_message_listitem_textmsg, null);
                binder.initHolder(textHolder, convertView);
                holder = textHolder;
            }
        } else {
            // A recycled row already carries its holder as the view tag. The holder is of the
            // subclass the matching branch above created, because ListView only reuses a view for
            // the same view type.
            holder = (BaseItemHolder) convertView.getTag();
        }

        // 绑定时间
        this.bindTime(holder, ImMessageUtils.formatRelativeTime(model.time4show));
        // Same SIP text test as in getItemViewType, evaluated again to choose the binding branch.
        boolean iSysMsg = SpannableTextBuilder.SIP_MESSAGE_TEXT.equals(model.textContent)
                ||
                SpannableTextBuilder.SIP_MESSAGE_ALT_TEXT
                        .equals(model.textContent);

        if (iSysMsg) {
            SipHolder sipHolder = (SipHolder) holder;
            // Each binding branch sets the position tag again, because a recycled view may last
            // have shown a different row; without this, a click would be tied to the old position.
            sipHolder.sipView.setTag(R.id.tag_position, position);
            sipHolder.sipView.setOnLongClickListener(longClickListener);
            sipHolder.sipView.setOnClickListener(contentClickListener);
            // SIP, system, SIP-call and news rows use the bindMessage overload without a position;
            // all other rows pass it.
            binder.bindMessage(model, (SipHolder) holder);
        } else if (layoutType == SIXmppMessage.ContentType.values().length + 1) {
            VideoConfHolder videoConfHolder = (VideoConfHolder) holder;
            videoConfHolder.videoConfView.setTag(R.id.tag_position, position);
            videoConfHolder.videoConfView.setOnLongClickListener(longClickListener);
            videoConfHolder.videoConfView.setOnClickListener(contentClickListener);
            // Video conference invites bind with the position, unlike the SIP rows above.
            binder.bindMessage(model, videoConfHolder, position);
        } else if (SIXmppMessage.ContentType.TYPE_SYSTEM.ordinal() == layoutType
                || SIXmppMessage.ContentType.TYPE_VIDEO_CONF.ordinal() == layoutType
                || SIXmppMessage.ContentType.TYPE_INTERCOM.ordinal() == layoutType
                || SIXmppMessage.ContentType.TYPE_TEAM.ordinal() == layoutType
                || SIXmppMessage.ContentType.TYPE_REPEAL.ordinal() == layoutType) {
            SystemHolder systemHolder = (SystemHolder) holder;
            systemHolder.systemTextView.setTag(R.id.tag_position, position);
            systemHolder.systemTextView.setOnLongClickListener(longClickListener);
            systemHolder.systemTextView.setOnClickListener(contentClickListener);
            // System-like rows bind without a position, like SIP rows.
            binder.bindMessage(model, systemHolder);
        } else if (SIXmppMessage.ContentType.TYPE_SIP_CALL.ordinal() == layoutType) {
            SipCallHolder sipCallHolder = (SipCallHolder) holder;
            sipCallHolder.sipCallView.setTag(R.id.tag_position, position);
            sipCallHolder.sipCallView.setOnLongClickListener(longClickListener);
            sipCallHolder.sipCallView.setOnClickListener(contentClickListener);
            binder.bindMessage(model, sipCallHolder);
        } else if (SIXmppMessage.ContentType.TYPE_LOC.ordinal() == layoutType) {
            LocationHolder locationHolder = (LocationHolder) holder;
            locationHolder.locationView.setTag(R.id.tag_position, position);
            locationHolder.locationView.setOnLongClickListener(longClickListener);
            locationHolder.locationView.setOnClickListener(contentClickListener);
            binder.bindMessage(model, locationHolder, position);
        } else if (SIXmppMessage.ContentType.TYPE_IMAGE.ordinal() == layoutType) {
            ImageHolder imageHolder = (ImageHolder) holder;
            imageHolder.imageView.setTag(R.id.tag_position, position);
            imageHolder.imageView.setOnLongClickListener(longClickListener);
            imageHolder.imageView.setOnClickListener(contentClickListener);
            binder.bindMessage(model, imageHolder, position);
        } else if (SIXmppMessage.ContentType.TYPE_DYN_EXP.ordinal() == layoutType) {
            DynExpHolder dynExpHolder = (DynExpHolder) holder;
            dynExpHolder.gifView.setTag(R.id.tag_position, position);
            dynExpHolder.gifView.setOnLongClickListener(longClickListener);
            dynExpHolder.gifView.setOnClickListener(contentClickListener);
            binder.bindMessage(model, dynExpHolder, position);
        } else if (SIXmppMessage.ContentType.TYPE_FILE.ordinal() == layoutType) {
            FileHolder fileHolder = (FileHolder) holder;
            fileHolder.fileView.setTag(R.id.tag_position, position);
            fileHolder.fileView.setOnLongClickListener(longClickListener);
            fileHolder.fileView.setOnClickListener(contentClickListener);
            binder.bindMessage(model, fileHolder, position);
        } else if (SIXmppMessage.ContentType.TYPE_HTML_TEXT_2.ordinal() == layoutType
                || SIXmppMessage.ContentType.TYPE_HTML_TEXT_GENERAL.ordinal() == layoutType) {
            HtmlTextHolder htmlTextHolder = (HtmlTextHolder) holder;
            htmlTextHolder.htmlTextView.setTag(R.id.tag_position, position);
            htmlTextHolder.htmlTextView.setOnLongClickListener(longClickListener);
            htmlTextHolder.htmlTextView.setOnClickListener(contentClickListener);
            binder.bindMessage(model, htmlTextHolder, position);
        } else if (SIXmppMessage.ContentType.TYPE_LINK_MSG.ordinal() == layoutType) {
            LinkHolder linkHolder = (LinkHolder) holder;
            linkHolder.linkView.setTag(R.id.tag_position, position);
            linkHolder.linkView.setOnLongClickListener(longClickListener);
            linkHolder.linkView.setOnClickListener(contentClickListener);
            binder.bindMessage(model, linkHolder, position);
        } else if (SIXmppMessage.ContentType.TYPE_VIDEO.ordinal() == layoutType) {
            VideoHolder videoHolder = (VideoHolder) holder;
            videoHolder.videoView.setTag(R.id.tag_position, position);
            videoHolder.videoView.setOnLongClickListener(longClickListener);
            videoHolder.videoView.setOnClickListener(contentClickListener);
            binder.bindMessage(model, videoHolder, position);
        } else if (SIXmppMessage.ContentType.TYPE_AUDIO.ordinal() == layoutType) {
            AudioHolder audioHolder = (AudioHolder) holder;
            audioHolder.audioView.setTag(R.id.tag_position, position);
            audioHolder.audioView.setOnLongClickListener(longClickListener);
            audioHolder.audioView.setOnClickListener(contentClickListener);
            binder.bindMessage(model, audioHolder, position);
        } else if (SIXmppMessage.ContentType.TYPE_NEWS.ordinal() == layoutType) {
            NewsHolder newsHolder = (NewsHolder) holder;
            newsHolder.newsView.setTag(R.id.tag_position, position);
            newsHolder.newsView.setOnLongClickListener(longClickListener);
            newsHolder.newsView.setOnClickListener(contentClickListener);
            // News rows use a NewsHolder, which extends BaseItemHolder directly rather than
            // ChatItemHolder, and bind without the position.
            binder.bindMessage(model, newsHolder);
        } else if (SIXmppMessage.ContentType.TYPE_TALK_PIC.ordinal() == layoutType) {
            TalkPicHolder talkPicHolder = (TalkPicHolder) holder;
            talkPicHolder.talkPicView.setTag(R.id.tag_position, position);
            talkPicHolder.talkPicView.setOnLongClickListener(longClickListener);
            talkPicHolder.talkPicView.setOnClickListener(contentClickListener);
            binder.bindMessage(model, talkPicHolder, position);
        } else if (SIXmppMessage.ContentType.TYPE_SNAP_PIC.ordinal() == layoutType) {
            SnapPicHolder snapPicHolder = (SnapPicHolder) holder;
            snapPicHolder.snapPicView.setTag(R.id.tag_position, position);
            snapPicHolder.snapPicView.setOnLongClickListener(longClickListener);
            snapPicHolder.snapPicView.setOnClickListener(contentClickListener);
            binder.bindMessage(model, snapPicHolder, position);
        } else if (SIXmppMessage.ContentType.TYPE_MUSIC.ordinal() == layoutType) {
            MusicHolder musicHolder = (MusicHolder) holder;
            musicHolder.musicView.setTag(R.id.tag_position, position);
            musicHolder.musicView.setOnLongClickListener(longClickListener);
            musicHolder.musicView.setOnClickListener(contentClickListener);
            binder.bindMessage(model, musicHolder, position);
        } else if (SIXmppMessage.ContentType.TYPE_PUBLICACCOUNT_NAMECARD.ordinal() == layoutType) {
            NameCardHolder nameCardHolder = (NameCardHolder) holder;
            nameCardHolder.nameCardView.setTag(R.id.tag_position, position);
            nameCardHolder.nameCardView.setOnLongClickListener(longClickListener);
            nameCardHolder.nameCardView.setOnClickListener(contentClickListener);
            binder.bindMessage(model, nameCardHolder, position);
        } else if (SIXmppMessage.ContentType.TYPE_IMAGE_TEXT.ordinal() == layoutType) {
            ImageTextHolder imageTextHolder = (ImageTextHolder) holder;
            imageTextHolder.imageTextView.setTag(R.id.tag_position, position);
            imageTextHolder.imageTextView.setOnLongClickListener(longClickListener);
            imageTextHolder.imageTextView.setOnClickListener(contentClickListener);
            binder.bindMessage(model, imageTextHolder, position);
        } else if (SIXmppMessage.ContentType.TYPE_INVOKE_OFFLINE_WEBAPP.ordinal() == layoutType) {
            OfflineWebappHolder offlineWebappHolder = (OfflineWebappHolder) holder;
            offlineWebappHolder.offlineWebappView.setTag(R.id.tag_position, position);
            offlineWebappHolder.offlineWebappView.setOnLongClickListener(longClickListener);
            offlineWebappHolder.offlineWebappView.setOnClickListener(contentClickListener);
            binder.bindMessage(model, offlineWebappHolder, position);
        } else if (SIXmppMessage.ContentType.TYPE_LUCKY_PACKET_SEND.ordinal() == layoutType) {
            LuckyPacketHolder luckyPacketHolder = (LuckyPacketHolder) holder;
            luckyPacketHolder.luckyPacketView.setTag(R.id.tag_position, position);
            luckyPacketHolder.luckyPacketView.setOnLongClickListener(longClickListener);
            luckyPacketHolder.luckyPacketView.setOnClickListener(contentClickListener);
            binder.bindMessage(model, luckyPacketHolder, position);
        } else if (SIXmppMessage.ContentType.TYPE_LUCKY_PACKET_EXPIRE.ordinal() == layoutType
                || SIXmppMessage.ContentType.TYPE_LUCKY_PACKET_RECEIVE.ordinal() == layoutType
                || SIXmppMessage.ContentType.TYPE_LUCKY_PACKET_ENTRY_RESULT.ordinal() == layoutType) {
            LuckyPacketNotiHolder luckyPacketNotiHolder = (LuckyPacketNotiHolder) holder;
            luckyPacketNotiHolder.notiView.setTag(R.id.tag_position, position);
            luckyPacketNotiHolder.notiView.setOnLongClickListener(longClickListener);
            luckyPacketNotiHolder.notiView.setOnClickListener(contentClickListener);
            binder.bindMessage(model, luckyPacketNotiHolder, position);
        } else if (SIXmppMessage.ContentType.TYPE_LUCKY_PACKET_REFUND.ordinal() == layoutType) {
            RefundHolder refundHolder = (RefundHolder) holder;
            refundHolder.refundView.setTag(R.id.tag_position, position);
            refundHolder.refundView.setOnLongClickListener(longClickListener);
            refundHolder.refundView.setOnClickListener(contentClickListener);
            binder.bindMessage(model, refundHolder, position);
        } else {
            // This fallback cast matches the creation fallback: any slot not claimed by an earlier
            // branch was built as a TextHolder.
            TextHolder textHolder = (TextHolder) holder;
            textHolder.textView.setTag(R.id.tag_position, position);
            textHolder.textView.setOnLongClickListener(longClickListener);
            textHolder.textView.setOnClickListener(contentClickListener);
            binder.bindMessage(model, textHolder, position);
        }
        // The same view is returned whether it is new or recycled; its time, position tag,
        // listeners and content were all refreshed above.
        return convertView;
    }

    /**
     * Shows the formatted time when there is one and collapses the time view otherwise. GONE,
     * unlike INVISIBLE, removes the view's space from the row. The text is cleared as well, so a
     * recycled row never keeps an old time.
     */
    private void bindTime(BaseItemHolder holder, String timeString) {
        if (StringUtils2.isBlank(timeString)) {
            holder.timeView.setText("");
            holder.timeView.setVisibility(View.GONE);
        } else {
            holder.timeView.setText(timeString);
            holder.timeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only forwards to BaseAdapter, which makes the attached ListView call getCount and getView
     * again; call it after changing the shared messages list.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Views that every row layout has: the time header, the left and right layouts, the content
     * layout and the left and right avatars. bindTime uses timeView for every row, so it must be
     * set for each layout's holder.
     */
    public static class BaseItemHolder {
        public TextView timeView;
        public LinearLayout leftLayout;
        public LinearLayout rightLayout;
        public LinearLayout contentLayout;
        public MsgRoundAngleImageView leftAvatar;
        public MsgRoundAngleImageView rightAvatar;
    }

    /**
     * Adds status views on top of BaseItemHolder; SystemHolder, SipHolder, SipCallHolder and
     * NewsHolder extend BaseItemHolder directly and so lack all of them.
     */
    public static class ChatItemHolder extends BaseItemHolder {
        public ImageView avatar;
        public ProgressBar progressBar;
        public MsgSendStatusView sendStatusView;
        public MsgUrgeStatusView urgeStatusView;
        public MsgDeviceView deviceView;
        public MsgTipView tipView;
    }

    /**
     * 纯文本消息
     */
    public static class TextHolder extends ChatItemHolder {
        /**
         * Target of the fallback branch in getView, so any content type without a layout of its
         * own is drawn in this view.
         */
        public MsgTextView textView;
    }

    /**
     * Shared by the expire, receive and entry-result lucky packet content types.
     */
    public static class LuckyPacketNotiHolder extends ChatItemHolder {
        public MsgLuckyPacketNotiView notiView;
    }

    /**
     * Only for TYPE_LUCKY_PACKET_SEND rows.
     */
    public static class LuckyPacketHolder extends ChatItemHolder {
        public MsgLuckyPacketView luckyPacketView;
    }

    /**
     * 图片消息
     */
    public static class ImageHolder extends ChatItemHolder {
        public MsgImageView imageView;
    }

    /**
     * 位置消息
     */
    public static class LocationHolder extends ChatItemHolder {
        public LocationView locationView;
    }

    /**
     * 动态表情
     */
    public static class DynExpHolder extends ChatItemHolder {
        public GifStaticImageView gifView;
    }

    /**
     * 文件消息
     */
    public static class FileHolder extends ChatItemHolder {
        public MsgFileView fileView;
    }

    /**
     * 富文本
     */
    public static class HtmlTextHolder extends ChatItemHolder {
        public MsgHtmlTextView htmlTextView;
    }

    /**
     * 链接消息
     */
    public static class LinkHolder extends ChatItemHolder {
        public MsgLinkView linkView;
    }

    /**
     * 视频消息
     */
    public static class VideoHolder extends ChatItemHolder {
        public MsgVideoView videoView;
    }

    public static class AudioHolder extends ChatItemHolder {
        /**
         * Same view type as the adapter's public audioPlayer field.
         */
        public MiniIlbcPlayerView audioView;
    }

    /**
     * 普通图文消息
     */
    public static class NewsHolder extends BaseItemHolder {
        public MsgNewsView newsView;
    }

    /**
     * 聊天分享图片
     */
    public static class TalkPicHolder extends ChatItemHolder {
        public TalkPicView talkPicView;
    }

    /**
     * 阅后即焚图片
     */
    public static class SnapPicHolder extends ChatItemHolder {
        public MsgSnapPicView snapPicView;
    }

    /**
     * 音乐
     */
    public static class MusicHolder extends ChatItemHolder {
        public MsgMusicView musicView;
    }

    /**
     * 名片
     */
    public static class NameCardHolder extends ChatItemHolder {
        public MsgPublicAccountNameCardView nameCardView;
    }

    /**
     * 图文消息
     */
    public static class ImageTextHolder extends ChatItemHolder {
        public MsgImageTextView imageTextView;
    }

    /**
     * offline web application invoke
     */
    public static class OfflineWebappHolder extends ChatItemHolder {
        public MsgOfflineWebappView offlineWebappView;
    }

    /**
     * 视频会议邀请消息
     */
    public static class VideoConfHolder extends ChatItemHolder {
        /**
         * Used for text that StringUtils3.isVideoConfInvite accepts, not for the TYPE_VIDEO_CONF
         * content type, which goes to SystemHolder.
         */
        public MsgVideoConfView videoConfView;
    }

    /**
     * Holder for the five system-like content types; it holds only a plain TextView.
     */
    public static class SystemHolder extends BaseItemHolder {
        public TextView systemTextView;
    }

    /**
     * Chosen by matching the message text against the two SpannableTextBuilder SIP constants,
     * whatever the message's contentType.
     */
    public static class SipHolder extends BaseItemHolder {
        public MsgSIPView sipView;
    }

    /**
     * Holder for TYPE_SIP_CALL, which, unlike the SIP text rows, is chosen by content type.
     */
    public static class SipCallHolder extends BaseItemHolder {
        public MsgSIPCallView sipCallView;
    }

    /**
     * Holder for TYPE_LUCKY_PACKET_REFUND rows, which have their own layout.
     */
    public static class RefundHolder extends ChatItemHolder {
        public MsgLuckyPacketRefundView refundView;
    }
}
