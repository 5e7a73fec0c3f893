/*
 * Fills the views of chat list rows through two overload families: initHolder looks child views up
 * by id into a holder, and bindMessage writes one message into them. Both are layered, so each
 * message-type overload first delegates, through an explicit cast, to the ChatItemHolder or
 * BaseItemHolder version and then handles its own content view. This sets time, avatars, bubble
 * and send status in one place. Which side a row uses depends on whether the message was sent or
 * received. The public fields supply the conversation context that binding reads, so they must be
 * set before any bind.
 */
package unnamed;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.im.ui.audio.MiniIlbcPlayerView;
import com.ralreno.oncon.application.MyApplication;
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

/**
 * 聊天消息的View绑定。
 * 根据消息类型，查找相应的View；将消息设置到相应View上。
 */
public class ChatMessageViewBinder {
    /**
     * Switches between group behaviour (per-sender names and avatars, device line always shown)
     * and one-to-one behaviour (peer avatar, urge and tip status).
     */
    public boolean isGroupChat;
    /**
     * Resolves ids to display names for avatars, system texts and device lines, including the
     * account's own avatar, so it must be set before binding any row.
     */
    public ContactNameCache contactNames;
    /**
     * Peer id for one-to-one avatars; it is passed to the send status view only in group chats,
     * and a null or empty value turns off urge and tip status.
     */
    public String chatId;
    public String chatName;
    /**
     * Attached to the error image of failed outgoing messages, with the row position stored in
     * that view's tag_position tag.
     */
    public View.OnClickListener retryClickListener;

    /**
     * Adds the status widgets of ordinary chat rows on top of the base views. It does not set the
     * tag, which each type-specific caller does after finding its content view. The avatar field
     * receives the errorstatus view, which binding later shows for failed sends.
     */
    public void initHolder(MessageAdapter.ChatItemHolder holder, View convertView){
        // Without the cast, overload resolution would pick this same method again and recurse
        // without end; the cast selects the BaseItemHolder version.
        initHolder((MessageAdapter.BaseItemHolder) holder, convertView);
        holder.avatar = (ImageView) convertView.findViewById(R.id.errorstatus);
        holder.progressBar = (ProgressBar) convertView.findViewById(R.id.loadingstatus);
        holder.deviceView = (MsgDeviceView) convertView.findViewById(R.id.device);
        holder.sendStatusView = (MsgSendStatusView) convertView.findViewById(R.id.sendstatus);
        holder.urgeStatusView = (MsgUrgeStatusView) convertView.findViewById(R.id.urgestatus);
        holder.tipView = (MsgTipView) convertView.findViewById(R.id.msgtip);
    }

    /**
     * Finds the views shared by every avatar-and-bubble row: time, both avatars and the nested
     * layouts that bindMessage aligns left or right.
     */
    public void initHolder(MessageAdapter.BaseItemHolder holder, final View convertView){
        holder.timeView = (TextView) convertView.findViewById(R.id.time);
        holder.leftAvatar = (MsgRoundAngleImageView) convertView.findViewById(R.id.lefthead);
        holder.rightAvatar = (MsgRoundAngleImageView) convertView.findViewById(R.id.righthead);
        holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.msgbg);
        holder.leftLayout = (LinearLayout) convertView.findViewById(R.id.msg);
        holder.rightLayout = (LinearLayout) convertView.findViewById(R.id.innermsg);
    }

    public void initHolder(MessageAdapter.SystemHolder holder, View convertView){
        holder.timeView = (TextView) convertView.findViewById(R.id.im_message_listitem_TextView_time);
        holder.systemTextView = (TextView) convertView.findViewById(R.id.message_system);
        // System rows have no avatars or bubble; their text width is capped at the screen width
        // minus SYSTEM_MSG_MARGIN, e.g. 1080 - 100 = 980 pixels if the margin were 100.
        holder.systemTextView.setMaxWidth(BaseActivity.screenWidth - SpannableTextBuilder.SYSTEM_MSG_MARGIN);
        // Storing the holder as the tag lets it be fetched back with getTag; the base and
        // chat-item overloads leave this step to the type-specific ones.
        convertView.setTag(holder);
    }

    /**
     * SIP and news rows get only a time view and a content view, with no avatars or status
     * widgets.
     */
    public void initHolder(MessageAdapter.SipHolder holder, View convertView){
        holder.timeView = (TextView) convertView.findViewById(R.id.time);
        holder.sipView  = (MsgSIPView ) convertView.findViewById(R.id.sip);
        convertView.setTag(holder);
    }

    /**
     * SIP call rows use the avatar-and-bubble base but skip the send-status widgets of
     * ChatItemHolder.
     */
    public void initHolder(MessageAdapter.SipCallHolder holder, View convertView){
        initHolder((MessageAdapter.BaseItemHolder) holder, convertView);
        holder.sipCallView = (MsgSIPCallView) convertView.findViewById(R.id.sipcall);
        convertView.setTag(holder);
    }

    public void initHolder(MessageAdapter.NewsHolder holder, View convertView){
        holder.timeView = (TextView) convertView.findViewById(R.id.time);
        holder.newsView = (MsgNewsView) convertView.findViewById(R.id.news);
        convertView.setTag(holder);
    }

    public void initHolder(MessageAdapter.FileHolder holder, View convertView){
        // Each ChatItemHolder-based overload casts like this so the shared lookup runs first
        // without recursing into itself, then finds its own content view.
        initHolder((MessageAdapter.ChatItemHolder) holder, convertView);
        holder.fileView = (MsgFileView) convertView.findViewById(R.id.file);
        convertView.setTag(holder);
    }

    public void initHolder(MessageAdapter.LocationHolder holder, View convertView){
        initHolder((MessageAdapter.ChatItemHolder) holder, convertView);
        holder.locationView = (LocationView) convertView.findViewById(R.id.location);
        convertView.setTag(holder);
    }

    public void initHolder(MessageAdapter.VideoHolder holder, View convertView){
        initHolder((MessageAdapter.ChatItemHolder) holder, convertView);
        holder.videoView = (MsgVideoView) convertView.findViewById(R.id.video);
        convertView.setTag(holder);
    }

    public void initHolder(MessageAdapter.AudioHolder holder, View convertView){
        initHolder((MessageAdapter.ChatItemHolder) holder, convertView);
        holder.audioView = (MiniIlbcPlayerView) convertView.findViewById(R.id.audio);
        convertView.setTag(holder);
    }

    public void initHolder(MessageAdapter.LinkHolder holder, View convertView){
        initHolder((MessageAdapter.ChatItemHolder) holder, convertView);
        holder.linkView = (MsgLinkView) convertView.findViewById(R.id.link);
        convertView.setTag(holder);
    }

    public void initHolder(MessageAdapter.TextHolder holder, View convertView){
        initHolder((MessageAdapter.ChatItemHolder) holder, convertView);
        holder.textView = (MsgTextView) convertView.findViewById(R.id.text);
        convertView.setTag(holder);
    }

    public void initHolder(MessageAdapter.ImageTextHolder holder, View convertView){
        initHolder((MessageAdapter.ChatItemHolder) holder, convertView);
        holder.imageTextView = (MsgImageTextView) convertView.findViewById(R.id.imagetext);
        convertView.setTag(holder);
    }

    public void initHolder(MessageAdapter.HtmlTextHolder holder, View convertView){
        initHolder((MessageAdapter.ChatItemHolder) holder, convertView);
        holder.htmlTextView = (MsgHtmlTextView) convertView.findViewById(R.id.htmltext);
        convertView.setTag(holder);
    }

    public void initHolder(MessageAdapter.ImageHolder holder, View convertView){
        initHolder((MessageAdapter.ChatItemHolder) holder, convertView);
        holder.imageView = (MsgImageView) convertView.findViewById(R.id.image);
        convertView.setTag(holder);
    }

    public void initHolder(MessageAdapter.VideoConfHolder holder, View convertView){
        initHolder((MessageAdapter.ChatItemHolder) holder, convertView);
        holder.videoConfView = (MsgVideoConfView) convertView.findViewById(R.id.videoconf);
        convertView.setTag(holder);
    }

    /**
     * Refund and lucky-packet notice rows, like system rows, carry only a time view and a content
     * view.
     */
    public void initHolder(MessageAdapter.RefundHolder holder, View convertView){
        holder.timeView = (TextView) convertView.findViewById(R.id.time);
        holder.refundView = (MsgLuckyPacketRefundView) convertView.findViewById(R.id.luckypacketrefund);
        convertView.setTag(holder);
    }

    public void initHolder(MessageAdapter.LuckyPacketNotiHolder holder,View convertView){
        holder.timeView = (TextView) convertView.findViewById(R.id.time);
        holder.notiView = (MsgLuckyPacketNotiView) convertView.findViewById(R.id.luckypacketnoti);
        convertView.setTag(holder);
    }

    public void initHolder(MessageAdapter.LuckyPacketHolder holder, View convertView){
        initHolder((MessageAdapter.ChatItemHolder) holder, convertView);
        holder.luckyPacketView = (MsgLuckyPacketView) convertView.findViewById(R.id.luckypacket);
        convertView.setTag(holder);
    }

    public void initHolder(MessageAdapter.OfflineWebappHolder holder, View convertView){
        initHolder((MessageAdapter.ChatItemHolder) holder, convertView);
        holder.offlineWebappView = (MsgOfflineWebappView) convertView.findViewById(R.id.iowa);
        convertView.setTag(holder);
    }

    public void initHolder(MessageAdapter.TalkPicHolder holder, View convertView){
        initHolder((MessageAdapter.ChatItemHolder) holder, convertView);
        holder.talkPicView = (TalkPicView) convertView.findViewById(R.id.talkpic);
        convertView.setTag(holder);
    }

    public void initHolder(MessageAdapter.MusicHolder holder, View convertView){
        initHolder((MessageAdapter.ChatItemHolder) holder, convertView);
        holder.musicView = (MsgMusicView) convertView.findViewById(R.id.music);
        convertView.setTag(holder);
    }

    public void initHolder(MessageAdapter.SnapPicHolder holder, View convertView){
        initHolder((MessageAdapter.ChatItemHolder) holder, convertView);
        holder.snapPicView = (MsgSnapPicView) convertView.findViewById(R.id.snappic);
        convertView.setTag(holder);
    }

    public void initHolder(MessageAdapter.DynExpHolder holder, View convertView){
        initHolder((MessageAdapter.ChatItemHolder) holder, convertView);
        // Dynamic expressions reuse the image id, but the view found there is read as a
        // GIF-capable image view.
        holder.gifView = (GifStaticImageView) convertView.findViewById(R.id.image);
        convertView.setTag(holder);
    }

    public void initHolder(MessageAdapter.NameCardHolder holder, View convertView){
        initHolder((MessageAdapter.ChatItemHolder) holder, convertView);
        holder.nameCardView = (MsgPublicAccountNameCardView) convertView.findViewById(R.id.panc);
        convertView.setTag(holder);
    }

    /**
     * Text is chosen by content type first and by text prefix only for other types. So a TEAM
     * message matching neither team subtype is shown raw instead of going to
     * buildSystemNoticeText. A null textContent is replaced first so the startsWith checks cannot
     * fail on null.
     */
    public void bindMessage(SIXmppMessage message, MessageAdapter.SystemHolder holder) {
        String systemMsg = message.textContent == null ? "" : message.textContent;
        if(message.contentType == SIXmppMessage.ContentType.TYPE_INTERCOM){
            // Intercom lines name the sender for received messages and use a fixed start text for
            // sent ones.
            if(message.sourceType == SIXmppMessage.SourceType.RECEIVE_MESSAGE){
                systemMsg = contactNames.getDisplayName(message.from) + MyApplication.getInstance().getString(R.string.im_intercom_msg);
            } else {
                systemMsg = MyApplication.getInstance().getString(R.string.im_intercom_init_msg);
            }
        } else if(message.contentType == SIXmppMessage.ContentType.TYPE_TEAM){
            // Subtype 1 is shown as team creation and subtype 2 as team closing, each prefixed
            // with the sender's display name.
            if (systemMsg.startsWith("m1_extend_msg@@@ralreno-oncon@@@v1.0|||type=32|||subtype=1")) {
                systemMsg = contactNames.getDisplayName(message.from) + MyApplication.getInstance().getString(R.string.create_team);
            } else if (systemMsg.startsWith("m1_extend_msg@@@ralreno-oncon@@@v1.0|||type=32|||subtype=2")) {
                systemMsg = contactNames.getDisplayName(message.from) + MyApplication.getInstance().getString(R.string.close_team);
            }
        } else if(message.contentType == SIXmppMessage.ContentType.TYPE_REPEAL){
            String suffix =  MyApplication.getInstance().getString(R.string.repeal_a_msg);
            String prefix;
            // A sent recall reads as "you" plus the suffix; a received one names the sender in
            // groups and uses a generic other-party word one-to-one.
            if(message.sourceType == SIXmppMessage.SourceType.SEND_MESSAGE){
                prefix = MyApplication.getInstance().getString(R.string.you);
            } else {
                prefix = isGroupChat ? contactNames.getDisplayName(message.from) : MyApplication.getInstance().getString(R.string.the_other_side);
            }
            systemMsg = prefix + suffix;
        } else if (systemMsg.startsWith("m1_chatroom_msg@@@ralreno-oncon@@@v1.0")) {
            // Group membership changes and other extended notices are built by ImMessageUtils from
            // the whole message, not from the raw text.
            systemMsg = ImMessageUtils.buildGroupChangeText(message, contactNames);
        }  else if (systemMsg.startsWith("m1_extend_msg@@@ralreno-oncon@@@v1.0")) {       //扩展消息
            systemMsg = ImMessageUtils.buildSystemNoticeText(message, contactNames);
        }
        holder.systemTextView.setText(systemMsg);
    }

    /**
     * SIP, news and refund rows pass the message straight to their content view; no avatar, bubble
     * or time binding happens for them here.
     */
    public void bindMessage(SIXmppMessage message, MessageAdapter.SipHolder holder){
        holder.sipView.setMessage(message);
    }

    /**
     * The cast routes to the BaseItemHolder overload, which applies the default bubble background
     * before the SIP call view is filled.
     */
    public void bindMessage(SIXmppMessage message, MessageAdapter.SipCallHolder holder){
        bindMessage(message, (MessageAdapter.BaseItemHolder) holder);
        holder.sipCallView.setMessage(message);
    }

    public void bindMessage(SIXmppMessage message, MessageAdapter.BaseItemHolder holder){
        bindMessage(message, holder, true);
    }

    /**
     * Sent messages go right with the outgoing bubble and the account's own avatar. Received ones
     * go left with the incoming bubble, showing the sender in groups or the chat peer one-to-one.
     * With setBackground false no bubble drawable is applied, so whatever background the row
     * already had stays.
     */
    public void bindMessage(SIXmppMessage message, MessageAdapter.BaseItemHolder holder, boolean setBackground){
        if (message.sourceType == SIXmppMessage.SourceType.SEND_MESSAGE) {
            holder.contentLayout.setGravity(Gravity.RIGHT);
            holder.leftLayout.setGravity(Gravity.RIGHT);

            if (setBackground){
                holder.rightLayout.setBackgroundResource(R.drawable.bg_msg_outgoing);
            }
            holder.leftAvatar.setVisibility(View.GONE);

            holder.rightAvatar.setVisibility(View.VISIBLE);
            // The account's own avatar is keyed by its mobile number and named through the contact
            // cache.
            holder.rightAvatar.setMobile(AccountManager.getInstance().getMobile());
            holder.rightAvatar.setHead(AccountManager.getInstance().getMobile(), contactNames.getDisplayName(AccountManager.getInstance().getMobile()));
        } else {
            holder.contentLayout.setGravity(Gravity.LEFT);
            holder.leftLayout.setGravity(Gravity.LEFT);

            if (setBackground){
                holder.rightLayout.setBackgroundResource(R.drawable.bg_msg_incoming);
            }
            holder.leftAvatar.setVisibility(View.VISIBLE);
            if (isGroupChat) {
                holder.leftAvatar.groupMember = true;
                String name = contactNames.getDisplayName(message.from);
                holder.leftAvatar.setHead(message.from, name);
            } else {
                holder.leftAvatar.setHead(chatId, chatName);
            }
            holder.rightAvatar.setVisibility(View.GONE);
        }
    }

    public void bindMessage(SIXmppMessage message, MessageAdapter.NewsHolder holder){
        holder.newsView.setMessage(message);
    }

    /**
     * Overloads with a position run the ChatItemHolder binding first; as in initHolder, the cast
     * keeps resolution from landing back on this method.
     */
    public void bindMessage(SIXmppMessage message, MessageAdapter.FileHolder holder, int position){
        bindMessage(message, (MessageAdapter.ChatItemHolder) holder, position);
        holder.fileView.setMessage(message);
    }

    public void bindMessage(SIXmppMessage message, MessageAdapter.LocationHolder holder, int position){
        bindMessage(message, (MessageAdapter.ChatItemHolder) holder, position);
        holder.locationView.setMessage(message);
    }

    public void bindMessage(SIXmppMessage message, MessageAdapter.VideoHolder holder, int position){
        // Video, link, image-text, HTML text, image, lucky packet, offline webapp and dynamic
        // expression rows call the four-argument form with false, so they get no chat bubble
        // drawable.
        bindMessage(message, holder, position, false);
        holder.videoView.setMessage(message);
    }

    public void bindMessage(SIXmppMessage message, MessageAdapter.AudioHolder holder, int position){
        bindMessage(message, (MessageAdapter.ChatItemHolder) holder, position);
        holder.audioView.setMessage(message);
    }

    public void bindMessage(SIXmppMessage message, MessageAdapter.LinkHolder holder, int position){
        bindMessage(message, holder, position, false);
        holder.linkView.setMessage(message);
    }

    public void bindMessage(SIXmppMessage message, MessageAdapter.TextHolder holder, int position){
        bindMessage(message, (MessageAdapter.ChatItemHolder) holder, position);
        holder.textView.setMessage(message);
    }

    public void bindMessage(SIXmppMessage message, MessageAdapter.ImageTextHolder holder, int position){
        bindMessage(message, holder, position, false);
        holder.imageTextView.setMessage(message);
    }

    public void bindMessage(SIXmppMessage message, MessageAdapter.HtmlTextHolder holder, int position){
        bindMessage(message, holder, position, false);
        holder.htmlTextView.setMessage(message);
    }

    public void bindMessage(SIXmppMessage message, MessageAdapter.ImageHolder holder, int position){
        bindMessage(message, holder, position, false);
        holder.imageView.setMessage(message);
    }

    public void bindMessage(SIXmppMessage message, MessageAdapter.VideoConfHolder holder, int position){
        bindMessage(message, (MessageAdapter.ChatItemHolder) holder, position);
        holder.videoConfView.setMessage(message);
    }

    public void bindMessage(SIXmppMessage message, MessageAdapter.RefundHolder holder, int position){
        holder.refundView.setMessage(message);
    }

    /**
     * The notice view is told whether this is a group chat before it receives the message.
     */
    public void bindMessage(SIXmppMessage message, MessageAdapter.LuckyPacketNotiHolder holder, int position){
        holder.notiView.isGroupChat = isGroupChat;
        holder.notiView.setMessage(message);
    }

    public void bindMessage(SIXmppMessage message, MessageAdapter.LuckyPacketHolder holder, int position){
        bindMessage(message, holder, position, false);
        holder.luckyPacketView.setMessage(message);
    }

    public void bindMessage(SIXmppMessage message, MessageAdapter.OfflineWebappHolder holder, int position){
        bindMessage(message, holder, position, false);
        holder.offlineWebappView.setMessage(message);
    }

    public void bindMessage(SIXmppMessage message, MessageAdapter.SnapPicHolder holder, int position){
        bindMessage(message, (MessageAdapter.ChatItemHolder) holder, position);
        holder.snapPicView.setMessage(message);
    }

    public void bindMessage(SIXmppMessage message, MessageAdapter.TalkPicHolder holder, int position){
        bindMessage(message, (MessageAdapter.ChatItemHolder) holder, position);
        holder.talkPicView.setMessage(message);
    }

    public void bindMessage(SIXmppMessage message, MessageAdapter.DynExpHolder holder, int position) {
        bindMessage(message, holder, position, false);
        holder.gifView.setMessage(message);
    }

    /**
     * Besides the content, this sets the play state: only the message whose id equals the
     * currently playing id can show as playing.
     */
    public void bindMessage(SIXmppMessage message, MessageAdapter.MusicHolder holder, int position){
        bindMessage(message, (MessageAdapter.ChatItemHolder) holder, position);
        holder.musicView.setMessage(message);

        String playingMsgId = MusicPlayManager.getInstance().getPlayingMsgId();
        // A null playing id is replaced before equals is called on it.
        if (playingMsgId == null){
            playingMsgId = "";
        }
        if (playingMsgId.equals(message.id)){
            // PLAYING, BUFFERING and PREPARING show the playing state, while ERROR and STOPED show
            // stopped; any other player state leaves the view as setMessage left it.
            switch (MusicPlayerController.getInstance().player.state){
                case PLAYING:
                case BUFFERING:
                case PREPARING:
                    holder.musicView.showPlaying();
                    break;
                case ERROR:
                case STOPED:
                    holder.musicView.showStopped();
                    break;
            }
        } else {
            holder.musicView.showStopped();
        }
    }

    public void bindMessage(SIXmppMessage message, MessageAdapter.NameCardHolder holder, int position){
        bindMessage(message, (MessageAdapter.ChatItemHolder) holder, position);
        holder.nameCardView.setMessage(message);
    }



    public void bindMessage(SIXmppMessage message, MessageAdapter.ChatItemHolder holder, int position){
        bindMessage(message, holder, position, true);
    }

    /**
     * Every status widget is hidden first, because a reused row keeps its last visibility; only
     * the widgets that apply are shown again.
     */
    public void bindMessage(SIXmppMessage message, MessageAdapter.ChatItemHolder holder, int position, boolean setBackground){
        bindMessage(message, holder, setBackground);
        holder.avatar.setVisibility(View.GONE);
        holder.progressBar.setVisibility(View.GONE);
        holder.sendStatusView.setVisibility(View.GONE);

        holder.urgeStatusView.setVisibility(View.GONE);
        holder.tipView.setVisibility(View.GONE);
        holder.deviceView.setVisibility(View.GONE);

        // For received messages in groups, the device line always shows with the sender name;
        // one-to-one, it shows only if the device view sets needShow after setMessage.
        if (message.sourceType == SIXmppMessage.SourceType.RECEIVE_MESSAGE) {
            if (this.isGroupChat) {
                holder.deviceView.setFromName(contactNames.getDisplayName(message.from));
                holder.deviceView.setMessage(message);
                holder.deviceView.setVisibility(View.VISIBLE);
            } else {
                holder.deviceView.setMessage(message);
                if (holder.deviceView.needShow){
                    holder.deviceView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // For sent messages, a draft shows the progress spinner, and a failed send shows the
            // error image tagged with its position and wired to retryClickListener. Other statuses
            // show neither.
            switch (message.status) {
                case STATUS_DRAFT:
                    holder.progressBar.setVisibility(View.VISIBLE);
                    break;
                case STATUS_ERROR:
                    holder.avatar.setVisibility(View.VISIBLE);
                    holder.avatar.setTag(R.id.tag_position, position);
                    holder.avatar.setOnClickListener(retryClickListener);
                    break;
            }
            holder.sendStatusView.setPosition(position);
            // The send status view gets the chat id only in group chats and an empty string
            // otherwise, and is shown only if it then reports needShow.
            holder.sendStatusView.setStatus(message, this.isGroupChat?this.chatId:"");
            if(holder.sendStatusView.needShow) {
                holder.sendStatusView.setVisibility(View.VISIBLE);
            }
            // Urge and tip status apply only to one-to-one chats with a non-empty chat id and with
            // SHOW_MSG_STATUS on; the null checks cover layouts where findViewById found no such
            // view.
            if(!this.isGroupChat && !StringUtils2.isEmpty(this.chatId)){
                if(AppConstants.SHOW_MSG_STATUS && holder.urgeStatusView != null){
                    holder.urgeStatusView.setPosition(position);
                    holder.urgeStatusView.setMessage(message, this.chatName);
                }
                if(AppConstants.SHOW_MSG_STATUS && holder.tipView != null){
                    holder.tipView.setPosition(position);
                    holder.tipView.setMessage(message);
                }
            }
        }
    }

}
