/*
 * Lists collected messages and picks one of four row layouts (text, image, location or audio) from
 * each message's msgType. msgType holds a SIXmppMessage.ContentType ordinal written as a decimal
 * string. Every row shows an icon, a title and the collection date. The title is the message's own
 * textTitle when present; otherwise it is the sender's display name, with a cached avatar.
 * getItemViewType, getViewTypeCount and the switch in getView must agree on the same four type
 * numbers.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;

import java.util.ArrayList;
import java.util.Date;

public class CollectionListAdapter extends BaseAdapter  {
	
	private LayoutInflater inflater;
	private CollectionDao dataStore;
	private Context context;
	private ArrayList<CollectedMessage> items;
	private LinearLayout headerLayout = null;
	
	/**
	 * Turns a sender id into the name shown as the row title.
	 */
	private ContactNameCache titleResolver;
	
	/**
	 * The list sizes its view-recycling pools from this value, so it must match the distinct types
	 * getItemViewType returns.
	 */
	private int viewTypeCount = 4;
	private final int textType = 0;
	private final int imageType = 1;
	private final int locType = 2;
	private final int audioType = 3;

	public CollectionListAdapter(Context context,
			ArrayList<CollectedMessage> items) {
		super();
		this.context = context;
		this.inflater = LayoutInflater
				.from(this.context);
		
		this.dataStore = new CollectionDao(AccountManager.getInstance().getUserId());
		
		this.items = items;
		
		titleResolver=new ContactNameCache(context);
	}
	
    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Compares msgType with each ordinal as text. If TYPE_IMAGE were ordinal 1, a msgType of "1"
     * would map to imageType. Any other value returns -1.
     */
    @Override
    public int getItemViewType(int position) {
    	String contentType = items.get(position).msgType;
		String TEXT_TYPE = ""+SIXmppMessage.ContentType.TYPE_TEXT.ordinal();
		String IMAGE_TYPE = ""+SIXmppMessage.ContentType.TYPE_IMAGE.ordinal();
		String POS_TYPE = ""+SIXmppMessage.ContentType.TYPE_LOC.ordinal();
		String AUDIO_TYPE = ""+SIXmppMessage.ContentType.TYPE_AUDIO.ordinal();
		
		
		if (TEXT_TYPE.equals(contentType)) {
			return textType;
		} else if (IMAGE_TYPE.equals(contentType)) {
			return imageType;
		} else if (POS_TYPE.equals(contentType)) {
			return locType;
		} else if (AUDIO_TYPE.equals(contentType)) {
			return audioType;
		} else {
			return -1;
		}
    }


	@Override
	public int getViewTypeCount() {
		return viewTypeCount;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		ViewHolder holder;

		// Types outside the four, including -1, take the default branch and get the text layout.
		if (convertView == null) {
			holder = new ViewHolder();
			switch (type) {
			case textType:
			default:
				convertView = inflater.inflate(
						R.layout.mycoll_lv_textitem, parent, false);
				holder.icon = (ImageView) convertView.findViewById(R.id.image);
				holder.title = (TextView) convertView
						.findViewById(R.id.title);
				holder.content = (TextView) convertView
						.findViewById(R.id.content);
				holder.collTime = (TextView) convertView
						.findViewById(R.id.coll_time);
				convertView.setTag(holder);
				break;

			case imageType:
				convertView = inflater.inflate(
						R.layout.mycoll_lv_picitem, parent, false);
				holder.icon = (ImageView) convertView.findViewById(R.id.image);
				holder.title = (TextView) convertView
						.findViewById(R.id.title);
				holder.picImage = (ImageView) convertView
						.findViewById(R.id.picimage);
				holder.collTime = (TextView) convertView
						.findViewById(R.id.coll_time);
				convertView.setTag(holder);
				break;

			case locType:
				convertView = inflater.inflate(
						R.layout.mycoll_lv_locitem, parent, false);
				holder.icon = (ImageView) convertView.findViewById(R.id.image);
				holder.title = (TextView) convertView
						.findViewById(R.id.title);
				holder.locContent = (TextView) convertView
						.findViewById(R.id.content);
				holder.collTime = (TextView) convertView
						.findViewById(R.id.coll_time);
				convertView.setTag(holder);
				break;

			case audioType:
				convertView = inflater.inflate(
						R.layout.mycoll_lv_voiceitem, parent, false);
				holder.icon = (ImageView) convertView.findViewById(R.id.image);
				holder.title = (TextView) convertView
						.findViewById(R.id.title);
				holder.voiceTime = (TextView) convertView
						.findViewById(R.id.voice_time);
				holder.collTime = (TextView) convertView
						.findViewById(R.id.coll_time);
				convertView.setTag(holder);
				break;
			}
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// A non-empty textTitle gets a fixed icon and that title. Otherwise the avatar cached for
		// the sender is used, or the same fixed icon if none is cached.
		if (!TextUtils.isEmpty(items.get(position).textTitle)) {
			holder.icon.setImageResource(R.drawable.qmen);
			holder.title.setText(items.get(position).textTitle);
		}else{
			Bitmap imgIcon = BitmapCache.getInstance().getBitmap(items.get(position).who);
			if (imgIcon != null) {
				holder.icon.setImageBitmap(imgIcon);
			} else {
				holder.icon
						.setImageResource(R.drawable.qmen);
			}
			String titleStr = titleResolver.getDisplayName(items.get(position).who);
			holder.title.setText(titleStr);
		}

		// collectTime holds epoch milliseconds as a decimal string. A non-numeric value throws
		// NumberFormatException. If the formatted date is empty, the field keeps whatever a
		// recycled row showed before.
		long colltime = Long.parseLong(items.get(position).collectTime);
		String dateStr=DateParser.formatDate(new Date(colltime), "-");
		if (!TextUtils.isEmpty(dateStr)) {
			holder.collTime.setText(dateStr);
		}
		
		// Each branch fills only the holder field that its own layout inflated, so the type used
		// here must be the one that built convertView.
		if (type == textType) {
			holder.content.setText(items.get(position).textDetail);
		} else if (type == imageType) {
			// Decodes the full image if imagePath is set, otherwise the thumbnail. The decode runs
			// on the calling thread on every bind.
			Bitmap bitmap = BitmapFactory.decodeFile(TextUtils.isEmpty(items
					.get(position).imagePath) ? items.get(position).imageThumbnail
					: items.get(position).imagePath);
			holder.picImage.setImageBitmap(bitmap);
		} else if (type == locType) {
			holder.locContent.setText(items.get(position).locationInfo);
		} else if (type == audioType) {
			holder.voiceTime.setText(items.get(position).voiceTime);
		}
		
		return convertView;
	}
	
	static class ViewHolder {
		ImageView icon;
		TextView title;
		TextView content;
		TextView collTime;
		
		//img
		ImageView picImage;
		
		//loc
		TextView locContent;
		
		//audio
		TextView voiceTime;
		
		
	}

}
