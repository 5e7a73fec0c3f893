/*
 * Binds a list of feed posts (AppNotice) to rows of a list view. getView fills a recycled row with
 * the poster's avatar, name and sex icon, either a shared-article card or a text body, a photo
 * grid, the time and location, and the comment and like sections, and wires a click listener for
 * each part. Display names are looked up by mobile number through ContactNameCache, and the sex
 * map is read once from ContactDao in the constructor. A delete goes through a confirm dialog to
 * deleteItem, which reports to the Handler passed in as message 18 or 19. Comment and like actions
 * reach the FeedCallback through CommentLayout and ActionPopupListener.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.LocationQueryActivity;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.activity.friendcircle.CommentLayout;
import com.ralreno.oncon.activity.friendcircle.Fc_shareToFriends;
import com.ralreno.oncon.activity.friendcircle.FeedLikeUserLayout;
import com.ralreno.oncon.activity.friendcircle.FriendCircleActivity;
import com.ralreno.oncon.widget.LineBreaksTextView;
import com.ralreno.oncon.widget.MsgRoundAngleImageView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class FriendCircleAdapter extends BaseAdapter{
    /**
     * Resolves display names by mobile number for comment authors, reply targets and likers.
     */
    private ContactNameCache textParser;
	private LegacyBlogApi opHelper;
	private ContactDao likeHelper;
	/**
	 * Maps a user id to a sex code. It is read once in the constructor, so later changes show only
	 * after a new adapter is built.
	 */
	private LinkedHashMap<String, String> sexMap;
	private NetworkChecker manager;
	/**
	 * The rows shown. The show-full-text listener also writes the expanded state back into these
	 * items by position.
	 */
	public ArrayList<AppNotice> items;
	public LayoutInflater inflater;
	/**
	 * Replaced on each bind of a row that has photos, so it refers only to the grid adapter of the
	 * most recently bound row.
	 */
	public MediaGridAdapter gridAdapter;
	/**
	 * Passed to each CommentLayout and ActionPopupListener so that their actions reach the hosting
	 * screen.
	 */
	public FriendCircleActivity.FeedCallback callback;
	public Context context;
	/**
	 * Receives delete results from deleteItem. sendMessage runs handleMessage on the handler's own
	 * looper thread, not on the request's thread.
	 */
	private Handler handler;

	/**
	 * AccountManager must already hold the user id, because ContactDao is opened for it and the
	 * sex map is loaded here on the calling thread.
	 */
	public FriendCircleAdapter(Context context, ArrayList<AppNotice> items, NetworkChecker manager, LegacyBlogApi opHelper,Handler handler,FriendCircleActivity.FeedCallback callback) {
		this.context = context;
		this.items = items;
		this.callback = callback;
		this.manager = manager;
		this.opHelper = opHelper;
		this.handler = handler;
		
		this.textParser = new ContactNameCache(context);
		
		this.likeHelper = new ContactDao(AccountManager.getInstance().getUserId());
		this.sexMap = likeHelper.getSexMobileMap();
		
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are drawn.
		return this.items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		// A null list gives null. Otherwise the position must be in range, or ArrayList throws.
		return this.items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id changes when items are inserted or removed
		// above it.
		return position;
	}
	
	/**
	 * Fills one row. Most parts are set to visible or gone on every call, because a recycled row
	 * still carries the state of the post it showed before.
	 */
	@Override
	public View getView(int position, View oldView, ViewGroup parent) {
		ViewHolder holder = null;
		// With no row to recycle, the layout is inflated and its child views are cached in a
		// ViewHolder stored as the tag, so later binds skip findViewById.
		if (oldView == null) {
			oldView = LayoutInflater.from(context).inflate(R.layout.fc_activity_friendcircle_item, null);
			holder = new ViewHolder();
			holder.avatar = (MsgRoundAngleImageView) oldView.findViewById(R.id.fc_item_avatar);
			holder.username = (TextView) oldView.findViewById(R.id.fc_item_username);
			holder.content = (LineBreaksTextView) oldView.findViewById(R.id.fc_item_txtContent);
			holder.showFullText = (TextView) oldView.findViewById(R.id.fc_item_show_full_txt);
			holder.imageGrid = (GridView) oldView.findViewById(R.id.fc_item_gridview);
			holder.time = (TextView) oldView.findViewById(R.id.fc_item_time);
			holder.deleteText = (TextView) oldView.findViewById(R.id.fc_item_delete);
			holder.commentButton = (TextView) oldView.findViewById(R.id.fc_item_commentANDup_popup);
			holder.commentLayout = (LinearLayout) oldView.findViewById(R.id.fc_item_comment_ll);
			holder.likeLayout = (LinearLayout) oldView.findViewById(R.id.fc_item_up_ll);
			holder.itemLayout = (LinearLayout) oldView.findViewById(R.id.fc_item_layout);
			holder.shareLayout = (LinearLayout) oldView.findViewById(R.id.fc_share_layout);
			holder.shareText = (TextView) oldView.findViewById(R.id.share_tv);
			holder.typeIcon = (ImageView) oldView.findViewById(R.id.type_iv);
			holder.fromText = (TextView) oldView.findViewById(R.id.fc_item_from);
			holder.sexIcon = (ImageView) oldView.findViewById(R.id.fc_item_sex);
			holder.locationText = (TextView) oldView.findViewById(R.id.location);
			oldView.setTag(holder);
		} else {
			holder = (ViewHolder) oldView.getTag();
		}
		
		final AppNotice appFeedItem = items.get(position);
		// Stays empty when the post has no userId, and in that case the avatar, name and sex steps
		// below are all skipped.
		String displayName = "";
		if(!StringUtils2.isEmpty(appFeedItem.userId)){
			displayName = new ContactNameCache(context).getDisplayName(appFeedItem.mobile,true,false);
		}
		if(!StringUtils2.isEmpty(appFeedItem.userId)){
			holder.avatar.setHead(appFeedItem.userId,displayName);
		}
		if (!StringUtils2.isEmpty(appFeedItem.userId)) {
		    // When the name resolves, it is shown and made clickable. Otherwise the raw userId is
		    // shown and the listener is cleared, so the row does not keep the previous poster's
		    // listener.
		    if (!StringUtils2.isEmpty(displayName)) {
		        holder.username.setText(displayName);    
		        UserNameClickListener userNameClickListener = new UserNameClickListener(context, displayName, appFeedItem.userId);
		        userNameClickListener.mobile = appFeedItem.mobile;
                holder.username.setOnClickListener(userNameClickListener);
            } else {
                holder.username.setText(appFeedItem.userId);
                holder.username.setOnClickListener(null);
            }
            holder.username.setTextColor(context.getResources().getColor(R.color.friendc_textlink_color));
            
            //处理性别
            String tag = sexMap.get(appFeedItem.userId) ;  //0女，1男
            if ("0".equals(tag)) {
                holder.sexIcon.setVisibility(View.VISIBLE);
                holder.sexIcon.setImageResource(R.drawable.ic_female);    
            }else if ("1".equals(tag)) {
                holder.sexIcon.setVisibility(View.VISIBLE);
                holder.sexIcon.setImageResource(R.drawable.ic_male);
            }else {
                holder.sexIcon.setVisibility(View.GONE);
            }
        }
		
		//分享的文章中内容部分丢弃
		holder.shareLayout.removeAllViews();
		// In the checked package, resType picks the icon: "blog" shows one icon and no source
		// line, "clubSubject" shows the club icon and the club name, which opens the club page,
		// and any other value hides both.
		String type = appFeedItem.resType;
		// postType "2" marks a shared article, whose card replaces the text body, so the content
		// and the expand link are hidden. nullToEmpty sends a null postType down the text path.
		if("2".equals(StringUtils2.nullToEmpty(appFeedItem.postType))){
			holder.typeIcon.setVisibility(View.VISIBLE);
			holder.shareText.setVisibility(View.VISIBLE);
			holder.shareLayout.setVisibility(View.VISIBLE);
			holder.content.setVisibility(View.GONE);
			holder.showFullText.setVisibility(View.GONE);
			// A new share card is built on each bind. The previous one was removed from
			// shareLayout just above.
			Fc_shareToFriends shareFriends = new Fc_shareToFriends(context);
			shareFriends.setShareInfo(appFeedItem.detail, appFeedItem.title, appFeedItem.link, appFeedItem.icon, appFeedItem.shareContent);
			holder.shareLayout.addView(shareFriends);
			// Type icons and the source line appear only when the running app's package name
			// equals this fixed value. In any other package the type icon is hidden.
			if("com.myyule.android".equals(context.getPackageName())){
				if("blog".equals(type)){
				    holder.typeIcon.setImageResource(R.drawable.m_domain_type);
				    holder.fromText.setVisibility(View.GONE);
			    }else if("clubSubject".equals(type)){
                    holder.typeIcon.setImageResource(R.drawable.m_club_type);
                    holder.fromText.setVisibility(View.VISIBLE);
                    holder.fromText.setText(StringUtils2.nullToEmpty(appFeedItem.club!=null?appFeedItem.club.name:""));
                    holder.fromText.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            // The club can be null even though its name was shown as empty text,
                            // and then the tap does nothing.
                            if(appFeedItem.club == null) return;
                            String url = appFeedItem.club.url;
                            String cid = appFeedItem.club.id;
                            // A club url is used first, and the literal text "null" in any case
                            // counts as missing. Otherwise the id is appended to the web prefix,
                            // so id "42" gives webUrlPrefix + "42". With neither, nothing opens.
                            if(!StringUtils2.isEmpty(url) && !url.equalsIgnoreCase("null")) {
                                Intent intent = new Intent(context, WebViewActivity.class);
                                intent.putExtra("url", url);
                                context.startActivity(intent);
                            } else if(!StringUtils2.isEmpty(cid)) {
                                Intent intent = new Intent(context, WebViewActivity.class);
                                intent.putExtra("url", AppConstants.webUrlPrefix + cid);
                                context.startActivity(intent);
                            }
                        }
                    });
			    }else{
			        holder.typeIcon.setVisibility(View.GONE);
			        holder.fromText.setVisibility(View.GONE);
			    }
			}else {
				holder.typeIcon.setVisibility(View.GONE);
			}
			
		}else{
			// An ordinary post follows the same type-icon rules as the share branch, but the share
			// label is hidden.
			holder.typeIcon.setVisibility(View.VISIBLE);
			holder.shareText.setVisibility(View.GONE);
			if("com.myyule.android".equals(context.getPackageName())){
			    if("blog".equals(type)){
	                holder.typeIcon.setImageResource(R.drawable.m_domain_type);
	                holder.fromText.setVisibility(View.GONE);
	            }else if("clubSubject".equals(type)){
	                holder.typeIcon.setImageResource(R.drawable.m_club_type);
	                holder.fromText.setVisibility(View.VISIBLE);
	                holder.fromText.setText(StringUtils2.nullToEmpty(appFeedItem.club!=null?appFeedItem.club.name:""));
	                holder.fromText.setOnClickListener(new View.OnClickListener() {
	                    
	                    @Override
	                    public void onClick(View v) {
	                        // The same url-then-id rule as in the share branch above.
	                        if(appFeedItem.club == null) return;
	                        String url = appFeedItem.club.url;
	                        String cid = appFeedItem.club.id;
	                        if(!StringUtils2.isEmpty(url) && !url.equalsIgnoreCase("null")) {
	                            Intent intent = new Intent(context, WebViewActivity.class);
	                            intent.putExtra("url", url);
	                            context.startActivity(intent);
	                        } else if(!StringUtils2.isEmpty(cid)) {
	                            Intent intent = new Intent(context, WebViewActivity.class);
	                            intent.putExtra("url", AppConstants.webUrlPrefix + cid);
	                            context.startActivity(intent);
	                        }
	                    }
	                });
	            }else{
	                holder.typeIcon.setVisibility(View.GONE);
	                holder.fromText.setVisibility(View.GONE);
	            }
			}else{
				holder.typeIcon.setVisibility(View.GONE);
			}
		}

		// The text body shows only for posts with no link and a non-empty detail. fullText wins
		// over detail when present, so detail "Hi…" with fullText "Hi there" shows "Hi there".
		if (StringUtils2.isEmpty(appFeedItem.link) && !StringUtils2.isEmpty(appFeedItem.detail)) {
			// An error while setting the text is printed, and the rest of the row still binds.
			try {
				holder.content.setVisibility(View.VISIBLE);
				String text="";
				if(TextUtils.isEmpty(appFeedItem.fullText))
					text=StringUtils2.nullToEmpty(appFeedItem.detail);
				else
					text=appFeedItem.fullText;
				holder.content.setMessage(text);
				// A long press offers to copy exactly the text that is displayed.
				holder.content.setOnLongClickListener(new CopyLongClickListener(text));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			holder.content.setVisibility(View.GONE);
		}
		
		
		// createTime must be a decimal long, since Long.valueOf throws NumberFormatException on
		// any other text and nothing here catches it.
		if(!StringUtils2.isEmpty(appFeedItem.createTime)){
			holder.time.setText(DateGrouper.format(context, Long.valueOf(appFeedItem.createTime)));
		}else{
			holder.time.setText("");
		}
		

		//负责用户删除自己的动态，删除权限：自己的ID与mem_id一致
	 	if (appFeedItem.userId != null && appFeedItem.userId.equals(AccountManager.getInstance().getUserId())) {
			// Only the poster's own rows get a delete link. The listener captures this row's feed
			// id and position for deleteItem.
			holder.deleteText.setVisibility(View.VISIBLE);
			holder.deleteText.setOnClickListener(new DeleteClickListener(context, appFeedItem.id, position));
		}else{
			holder.deleteText.setVisibility(View.GONE);
		}
		

		// A single photo keeps its natural height. More photos sit three to a row at 112 dp per
		// row, so 5 photos give 2 rows, or 224 dp, which is then converted to pixels.
		if (appFeedItem.photoList != null && appFeedItem.photoList.size() != 0) {
			holder.imageGrid.setVisibility(View.VISIBLE);
			int height = 0;
			if(appFeedItem.photoList.size() == 1){
				height = ViewGroup.LayoutParams.WRAP_CONTENT;
			}else {
				height = gridRowCount(appFeedItem.photoList.size())*112;
				height = DisplayUtil.dpToPx(context, height);
			}
			LinearLayout.LayoutParams lpa=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, height);
			// A transparent selector hides the default press highlight on the grid cells.
			holder.imageGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
			holder.imageGrid.setLayoutParams(lpa);
			// A fresh MediaGridAdapter is made per bind. The play overlay goes on every cell when
			// the post has any videos text.
			gridAdapter = new MediaGridAdapter(context, appFeedItem.photoList);
			
			if(StringUtils2.isEmpty(appFeedItem.videos)){
				gridAdapter.setShowPlay(false);
			}else{
				gridAdapter.setShowPlay(true);
			}
			holder.imageGrid.setAdapter(gridAdapter);
			
		} else {
			holder.imageGrid.setVisibility(View.GONE);
		}
		// This is set even when the grid is hidden, so the listener always refers to the current
		// post.
		holder.imageGrid.setOnItemClickListener(new GridItemClickListener(context, appFeedItem));
		
		// The location line shows only when its text is non-empty. A tap passes the longitude,
		// latitude and text to LocationQueryActivity.
		if(appFeedItem.locationDetail != null && !TextUtils.isEmpty(appFeedItem.locationDetail.locationContent)){
			holder.locationText.setVisibility(View.VISIBLE);
			holder.locationText.setText(appFeedItem.locationDetail.locationContent);
			holder.locationText.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, LocationQueryActivity.class);
                    intent.putExtra("LONGITUDE", appFeedItem.locationDetail.longitude);
                    intent.putExtra("LATITUDE", appFeedItem.locationDetail.latitude);
                    intent.putExtra("ADDRESS", appFeedItem.locationDetail.locationContent);
                    context.startActivity(intent);
                }
            });
		}else {
		    holder.locationText.setVisibility(View.GONE);
        }
		

		// index is shared by the comment loop and the like loop below.
		int  index = -1;
		//点赞、评论列表数据
		ArrayList<CommentItem> commentItemList = appFeedItem.commentList;
		ArrayList<LikeUser> likeUserList = appFeedItem.likeUserList; 
		// 加载评论
		holder.commentLayout.removeAllViews();
		// itemLayout, the box around comments and likes, ends up visible when either list has
		// entries and gone when both are null or empty. The like section below can turn it back
		// on.
		if (commentItemList != null) {
			if (commentItemList.size() > 0) {
			    holder.itemLayout.setVisibility(View.VISIBLE);
				holder.commentLayout.setVisibility(View.VISIBLE);
			}else{
			    if (likeUserList == null || likeUserList.size()== 0) {
			        holder.itemLayout.setVisibility(View.GONE);
				}
				holder.commentLayout.setVisibility(View.GONE);
				
			}
			
			String displayName1 = "";
			String replyToUserId = "";
			String cMobile = "";
			// Comments are walked from last to first and appended in that order, so the list's
			// last entry is drawn at the top. Entries with no userId are skipped.
			for (index = commentItemList.size() - 1; index >= 0; index --) {
				if(StringUtils2.isEmpty(commentItemList.get(index).userId))
					continue;
				// 回复对象只属于当前评论
				displayName1 = "";
				replyToUserId = "";
				cMobile = commentItemList.get(index).mobile;
				// displayName is reused here for the comment author. A comment whose author name
				// resolves empty is not drawn.
				displayName = textParser.getDisplayName(cMobile,true,false);
				// A non-empty toUserId makes the comment a reply, and the target's name is looked
				// up by toMobile. Otherwise both reply fields stay empty.
				if(!StringUtils2.isEmpty(commentItemList.get(index).toUserId)){
					replyToUserId = commentItemList.get(index).toUserId;
					displayName1 = textParser.getDisplayName(commentItemList.get(index).toMobile,true,false);
				}
				if(!StringUtils2.isEmpty(displayName)){
	                try {
	                    // Each CommentLayout gets the callback and the row position, so its
	                    // actions are tied to this post.
	                    CommentLayout commentLayout = new CommentLayout(context, callback, position);
	                    commentLayout.setComment(
	                    		    displayName, 
	                                commentItemList.get(index).content, 
	                                StringUtils2.nullToEmpty(commentItemList.get(index).userId), 
	                                StringUtils2.nullToEmpty(commentItemList.get(index).id),
	                                commentItemList.get(index).createTime, 
	                         displayName1,
	                               replyToUserId);
	                    holder.commentLayout.addView(commentLayout);
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
				}
			}		
		} else {
		    holder.itemLayout.setVisibility(View.GONE);
		}
		// 加载点赞
		boolean likeMyself = false;
		// likeMyself records whether the current user is among the likers. likeFlag stops the
		// check after the first match.
		boolean likeFlag = true;
		inflater = LayoutInflater.from(context);
		holder.likeLayout.removeAllViews();
		if (likeUserList != null) {
			if (likeUserList.size() > 0) {
			    holder.itemLayout.setVisibility(View.VISIBLE);
				holder.likeLayout.setVisibility(View.VISIBLE);
			}else{
			    // This is the same rule as for comments: the outer box is hidden only when both
			    // lists are null or empty.
			    if (commentItemList == null || commentItemList != null && commentItemList.size() == 0) {
			        holder.itemLayout.setVisibility(View.GONE);
				}
				holder.likeLayout.setVisibility(View.GONE);
			}
			
			FeedLikeUserLayout layout = null;
			String likeUser = "";
			String likeNames = "";
				// One FeedLikeUserLayout holds all likers. They are added from last to first, so
				// index 0 is added last and is the only one given false as the final argument.
				layout = new FeedLikeUserLayout(context);
				for(index = likeUserList.size()-1; index >=0; index --){
					if(StringUtils2.isEmpty(likeUserList.get(index).userId))
						continue;
					likeUser = likeUserList.get(index).phone;
					displayName = textParser.getDisplayName(likeUser,true,false);
					// likeNames only gathers resolved names, to decide below whether anything
					// visible was added.
					if(!StringUtils2.isEmpty(displayName)) {
						likeNames = likeNames + displayName;
						if (index == 0) {
							layout.addLikeUser(displayName, likeUserList.get(index).nickname, likeUserList.get(index).userId,false);
						} else {
							layout.addLikeUser(displayName, likeUserList.get(index).nickname, likeUserList.get(index).userId,true);
						}
					}
					if(likeFlag){
						// The current user counts as a liker even when their own name does not
						// resolve.
						if(AccountManager.getInstance().getUserId().equals(likeUserList.get(index).userId)){
							likeMyself=true;
							likeFlag = false;
						}
					}
				}
				if(layout !=null){
					holder.likeLayout.addView(layout);
				}
				// The like row shows only when at least one name resolved, even if the list itself
				// is non-empty.
				if(!StringUtils2.isEmpty(likeNames)){
				    holder.likeLayout.setVisibility(View.VISIBLE);
				    holder.itemLayout.setVisibility(View.VISIBLE);
				}else{
				    holder.likeLayout.setVisibility(View.GONE);
				}
		}else{
		    holder.likeLayout.setVisibility(View.GONE);
		}
		
		// The popup is told whether the current user already likes this post.
		ActionPopupListener actionPopupListener = new ActionPopupListener(context, callback, position, appFeedItem.id, likeMyself);
		holder.commentButton.setOnClickListener(actionPopupListener);
		final ViewHolder shownHolder = holder;
		// The line count is known only after layout, so a one-shot pre-draw listener checks it.
		// Over 5 lines clamps the text to 5 and shows the expand link, otherwise the link is
		// hidden. Either way expanded is reset to false, and the listener removes itself after the
		// first pass.
		shownHolder.content.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {  
	        @Override
	        public boolean onPreDraw() {  
	        	if(shownHolder.content.getLineCount()>5){
	        	    shownHolder.showFullText.setVisibility(View.VISIBLE);
	                shownHolder.content.setMaxLines(5);
	                shownHolder.content.requestLayout();
	                appFeedItem.expanded = false;
	                shownHolder.showFullText.setText(R.string.expand);
	        	}else{
	        	    shownHolder.showFullText.setVisibility(View.GONE);
	        	    appFeedItem.expanded = false;
	        	}
	            shownHolder.content.getViewTreeObserver().removeOnPreDrawListener(this);
	            return true;  
	        }  
	          
	    });  
		
		
		// Toggles between 5 lines and no limit, stores the new state in the item at this position,
		// and flips the label between expand and shrink.
		shownHolder.showFullText.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(appFeedItem.expanded){
                    shownHolder.content.setMaxLines(5);
                    shownHolder.content.requestLayout();
                    items.get(position).expanded = false;
                    shownHolder.showFullText.setText(R.string.expand);
                }else{
                    shownHolder.content.setMaxLines(Integer.MAX_VALUE);
                    shownHolder.content.requestLayout();
                    items.get(position).expanded = true;
                    shownHolder.showFullText.setText(R.string.shrink);
                }
            }
        });
		return oldView;
	}
	
	/**
	 * Returns photoCount / 3 rounded up: 7 leaves remainder 1, giving 2 + 1 = 3 rows, and 0 gives
	 * 0. A negative count has a negative remainder and returns 0.
	 */
	private int gridRowCount(int photoCount){
		int rowCount = 0;
		int remainder = photoCount%3;
		if( remainder == 0 ) {
			rowCount = photoCount/3;
		}else if(remainder > 0){
			rowCount = (photoCount/3)+1;
		}
		return rowCount;
	}
	
	/**
	 * Child views of one row, found once at inflation and kept as that row's tag.
	 */
	static class ViewHolder {
		MsgRoundAngleImageView avatar;
		TextView username;
		LineBreaksTextView content;
		TextView showFullText;
		GridView imageGrid;
		TextView time;
		TextView deleteText;
		TextView commentButton;
		LinearLayout commentLayout;
		LinearLayout likeLayout;
		/**
		 * Wraps both the comment and the like sections.
		 */
		LinearLayout itemLayout;
		LinearLayout shareLayout;
		TextView shareText;
		ImageView typeIcon;
		TextView fromText;
		ImageView sexIcon;
		TextView locationText;
	}
	
	

	/**
	 * Calls deleteItem only from the positive button. Cancel just closes the dialog.
	 */
	public class DeleteClickListener implements View.OnClickListener {
		private Context context;
		/**
		 * Captured when the row is bound, so the dialog acts on that post even if the list has
		 * scrolled.
		 */
		private String feedId;
		private int position;

		public DeleteClickListener(Context context, String feedId, int position) {
			this.context = context;
			this.feedId = feedId;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			new AlertDialog.Builder(context).setTitle(context.getString(R.string.memo)).setPositiveButton(context.getString(R.string.fc_confirm), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							deleteItem(feedId, position);
						}
					}).setNegativeButton(context.getString(R.string.fc_cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setMessage(context.getString(R.string.fc_delete_dynamic)).show();
		}

	}

	/**
	 * Status "0" sends message 18 with the position in arg1, and the handler's thread removes the item. Any other status, a null
	 * result, or an exception while starting the request sends 19.
	 */
	public void deleteItem(String feed_id, final int position) {

		// DialogRequestHandler sends the delete with the current user id and hands its ApiResult
		// to the callback. A null feed id is sent as an empty string.
		try {
			DialogRequestHandler 			deleteFeedHandler 
			= new DialogRequestHandler(context, new DialogRequestHandler.ResultCallback2() {

						@Override
						public void onResult(ApiResult result) {
							if (result!=null && result.getStatus()!=null) {
								if (result.getStatus().equals("0")) {
									// The row position travels in arg1, so the receiver knows
									// which item to drop.
									Message msg = new Message();
									msg.arg1 = position;
									msg.what = 18;
									handler.sendMessage(msg);
								} else {
									handler.sendEmptyMessage(19);
								}
							} else {
								handler.sendEmptyMessage(19);
							}
						}
					});
			deleteFeedHandler.deleteFeed(StringUtils2.nullToEmpty(feed_id),AccountManager.getInstance().getUserId());
		} catch (Exception e) {
			e.getStackTrace();
			handler.sendEmptyMessage(19);
		}
	}
	
	/**
	 * Shows a one-entry list, and tapping it copies the text through ClipboardUtil. Dismissing the
	 * dialog copies nothing.
	 */
	private void showCopyDialog(final String text){
	    String[] items = {
                context.getResources().getString(R.string.fc_del_dynamic_copy),
                };
        new AlertDialog.Builder(context).setItems(items, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ClipboardUtil.copy(context, text);
            }
        }).show();
	}
	
	/**
	 * Holds the text bound at getView time, so it copies what the row showed then.
	 */
	public class CopyLongClickListener implements View.OnLongClickListener {
        private String text;

        public CopyLongClickListener(String text) {
            this.text = text;
        }

        @Override
        public boolean onLongClick(View v) {
            showCopyDialog(text);
            // Returning false leaves the long press unconsumed, so the view's own long-click
            // handling can still run.
            return false;
        }

    }
}
