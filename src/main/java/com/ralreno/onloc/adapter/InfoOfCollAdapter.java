/*
 * Shows collected-information records in an expandable list. Each record in mList is one group,
 * and each group has exactly one child. The group row shows the title, the content and a status
 * text. The child row shows the template fields that have values, then the content, up to nine
 * pictures, and edit and delete buttons. The delete button calls the activity's ability and, on
 * success, makes the activity reload through onRefresh. dbAdapter is set in the constructor and
 * supplies the field labels used in getChildView. Until setMList is called, getGroupCount returns
 * 0, so neither view method runs.
 */
package com.ralreno.onloc.adapter;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.onloc.ability.InfoCollectAbility;
import com.ralreno.onloc.activity.BaseActivity;
import com.ralreno.onloc.activity.InfoOfCollAddUpdateActivity;
import com.ralreno.onloc.adapter.entry.BaseSelfControlInfoEntry;
import com.ralreno.onloc.adapter.entry.SimpleTextViewEntry;
import com.ralreno.onloc.common.util.StringUtil;
import com.ralreno.onloc.database.DatabaseMan;
import com.ralreno.onloc.database.InfoCollectDbAdapter;
import com.ralreno.onloc.entry.ExtInfoCollect;
import com.ralreno.onloc.entry.InfoCollect;
import com.ralreno.onloc.widget.ScaleImageView;
import com.ralreno.onloc.widget.SelfControlInfoListView;

import java.util.ArrayList;

import com.bumptech.glide.Glide;

public class InfoOfCollAdapter extends BaseExpandableListAdapter {

	private static final int MESSAGE_NETWORK_SUCCESS = 1;
	private static final int MESSAGE_NETWORK_FAIL = 2;
	private ArrayList<InfoCollect> mList;
	/**
	 * When this handler receives a message, it ends the activity's progress indicator and stops
	 * location updates in either case. On success it also shows msg.obj, which must be a String,
	 * as a toast, goes back with the activity's back animations and calls publicSuc. On failure it
	 * passes the message to publicDilog.
	 */
	private UIHandler mUIHandler = new UIHandler();
	private BaseActivity activity;
	private InfoCollectAbility mAbility;
	/**
	 * Both fields are replaced on every getChildView call, so they hold only the entries and
	 * adapter of the child bound most recently.
	 */
	ArrayList<BaseSelfControlInfoEntry> entryList;
	SelfControlInfoAdapter mSelfControlInfoAdapter;

	class UIHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_NETWORK_SUCCESS:
				activity.stopPro(1);
				Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_SHORT)
						.show();
				activity.onBackPressed();
				activity.overridePendingTransition(activity.keyCodeBackInAnim,
						activity.keyCodeBackOutAnim);
				mAbility.stopLocationListener();
				activity.publicSuc();
				break;
			case MESSAGE_NETWORK_FAIL:
				activity.stopPro(1);
				activity.publicDilog(msg);
				mAbility.stopLocationListener();
				break;
			default:
				break;
			}
		}
	}

	public InfoOfCollAdapter(BaseActivity activity, InfoCollectAbility mAbility) {

		this.activity = activity;
		this.mAbility = mAbility;
		// The database adapter is looked up by the name string and cast. getChildView uses it to
		// turn a template field id into its label.
		dbAdapter = (InfoCollectDbAdapter) DatabaseMan.getInstance(
				this.activity).getDbAdapter("InfoCollectDbAdapter");

	}

	static class ViewHolder {
		ImageView iconIv;
		TextView titleTv;
		TextView rightTv;
		TextView infoTv;
		ImageView rightIv;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	static class ChildViewHolder {
		SelfControlInfoListView mListView;
		TextView contentTv;
		TextView imageTitleTv;
		ScaleImageView pic1Iv;
		ScaleImageView pic2Iv;
		ScaleImageView pic3Iv;
		ScaleImageView pic4Iv;
		ScaleImageView pic5Iv;
		ScaleImageView pic6Iv;
		ScaleImageView pic7Iv;
		ScaleImageView pic8Iv;
		ScaleImageView pic9Iv;
		ImageView editButtonIv;
		ImageView delButtonIv;
		LinearLayout imageValueLl;
	}

	private InfoCollectDbAdapter dbAdapter;

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// This flag becomes true as soon as any of the nine picture paths is non-empty. It decides
		// whether the picture title and picture container are shown; for example, a record with
		// only pic3 set shows one picture and the section.
		boolean isSetImg = false;
		ChildViewHolder childHolder;
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.w_info_coll, null);
			childHolder = new ChildViewHolder();

			childHolder.mListView = (SelfControlInfoListView) convertView
					.findViewById(R.id.info_lv);

			childHolder.imageTitleTv = (TextView) convertView
					.findViewById(R.id.ic_image_title_tv);

			childHolder.imageValueLl = (LinearLayout) convertView
					.findViewById(R.id.ic_image_value_ll);

			childHolder.pic1Iv = (ScaleImageView) convertView
					.findViewById(R.id.ic_iv_pic1);

			childHolder.pic2Iv = (ScaleImageView) convertView
					.findViewById(R.id.ic_iv_pic2);

			childHolder.pic3Iv = (ScaleImageView) convertView
					.findViewById(R.id.ic_iv_pic3);

			childHolder.pic4Iv = (ScaleImageView) convertView
					.findViewById(R.id.ic_iv_pic4);

			childHolder.pic5Iv = (ScaleImageView) convertView
					.findViewById(R.id.ic_iv_pic5);

			childHolder.pic6Iv = (ScaleImageView) convertView
					.findViewById(R.id.ic_iv_pic6);

			childHolder.pic7Iv = (ScaleImageView) convertView
					.findViewById(R.id.ic_iv_pic7);

			childHolder.pic8Iv = (ScaleImageView) convertView
					.findViewById(R.id.ic_iv_pic8);

			childHolder.pic9Iv = (ScaleImageView) convertView
					.findViewById(R.id.ic_iv_pic9);

			childHolder.editButtonIv = (ImageView) convertView
					.findViewById(R.id.ic_iv_edit);

			childHolder.delButtonIv = (ImageView) convertView
					.findViewById(R.id.ic_iv_del);
			convertView.setTag(childHolder);
		} else {
			childHolder = (ChildViewHolder) convertView.getTag();
		}

		// Each group has a single child, so the record is found by groupPosition alone.
		final InfoCollect mInfoCollect = (InfoCollect) mList.get(groupPosition);
		// The edit button appears only for state "1", the same state the group row marks in red as
		// a failed submit.
		if ("1".equals(mInfoCollect.getStates())) {
			childHolder.editButtonIv.setVisibility(View.VISIBLE);
		} else {
			childHolder.editButtonIv.setVisibility(View.GONE);
		}
		entryList = new ArrayList<BaseSelfControlInfoEntry>();
		mSelfControlInfoAdapter = new SelfControlInfoAdapter(activity);
		// 先加载模板字段信息
		if (mInfoCollect.getInfoTemplateList() != null) {
			ArrayList<ExtInfoCollect> extInfoCollectList = mInfoCollect
					.getInfoTemplateList().getInfoTemplateList();
			if (extInfoCollectList != null && extInfoCollectList.size() > 0) {
				for (int i = 0; i < extInfoCollectList.size(); i++) {

					// Fields with a null or empty value are skipped, so a record whose template
					// fields are all blank shows only the content row.
					if (extInfoCollectList.get(i).getValue() == null
							|| extInfoCollectList.get(i).getValue().length() <= 0) {
						continue;
					}

					// The label shown for each field is read from the database by the field's id,
					// not taken from the field itself.
					String keyStr = dbAdapter.findInfoCustomDataFromID(Long
							.valueOf(extInfoCollectList.get(i).getId()));
					SimpleTextViewEntry entry = new SimpleTextViewEntry(keyStr,
							extInfoCollectList.get(i).getValue(), activity, 1);
					entryList.add(entry);
				}
			}
		}
		// The content row is always added last, after any template fields, whatever the content
		// holds.
		SimpleTextViewEntry entry = new SimpleTextViewEntry(activity
				.getResources().getString(R.string.info_content),
				mInfoCollect.getContent(), activity, 1);
		entryList.add(entry);

		mSelfControlInfoAdapter.setList(entryList);
		childHolder.mListView.setAdapter(mSelfControlInfoAdapter);
		// 最后加载图片
		if (!StringUtil.isNull(mInfoCollect.getPic1())) {
			isSetImg = true;
			loadLocalPic(mInfoCollect.getPic1(), childHolder.pic1Iv);
			childHolder.pic1Iv.setLocalPath(mInfoCollect.getPic1());
			childHolder.pic1Iv.setVisibility(View.VISIBLE);
		} else {
			// Hiding an empty slot matters because a recycled view may still show a picture from
			// another record.
			childHolder.pic1Iv.setVisibility(View.GONE);
		}

		if (!StringUtil.isNull(mInfoCollect.getPic2())) {
			isSetImg = true;
			loadLocalPic(mInfoCollect.getPic2(), childHolder.pic2Iv);
			childHolder.pic2Iv.setLocalPath(mInfoCollect.getPic2());
			childHolder.pic2Iv.setVisibility(View.VISIBLE);
		} else {
			childHolder.pic2Iv.setVisibility(View.GONE);
		}

		if (!StringUtil.isNull(mInfoCollect.getPic3())) {
			isSetImg = true;
			loadLocalPic(mInfoCollect.getPic3(), childHolder.pic3Iv);
			childHolder.pic3Iv.setLocalPath(mInfoCollect.getPic3());
			childHolder.pic3Iv.setVisibility(View.VISIBLE);
		} else {
			childHolder.pic3Iv.setVisibility(View.GONE);
		}

		// Pictures 4 to 9 are read directly from the record's fields, while 1 to 3 use getters;
		// the handling of each slot is otherwise identical.
		if (!StringUtil.isNull(mInfoCollect.pic4)) {
			isSetImg = true;
			loadLocalPic(mInfoCollect.pic4, childHolder.pic4Iv);
			childHolder.pic4Iv.setLocalPath(mInfoCollect.pic4);
			childHolder.pic4Iv.setVisibility(View.VISIBLE);
		} else {
			childHolder.pic4Iv.setVisibility(View.GONE);
		}

		if (!StringUtil.isNull(mInfoCollect.pic5)) {
			isSetImg = true;
			loadLocalPic(mInfoCollect.pic5, childHolder.pic5Iv);
			childHolder.pic5Iv.setLocalPath(mInfoCollect.pic5);
			childHolder.pic5Iv.setVisibility(View.VISIBLE);
		} else {
			childHolder.pic5Iv.setVisibility(View.GONE);
		}

		if (!StringUtil.isNull(mInfoCollect.pic6)) {
			isSetImg = true;
			loadLocalPic(mInfoCollect.pic6, childHolder.pic6Iv);
			childHolder.pic6Iv.setLocalPath(mInfoCollect.pic6);
			childHolder.pic6Iv.setVisibility(View.VISIBLE);
		} else {
			childHolder.pic6Iv.setVisibility(View.GONE);
		}

		if (!StringUtil.isNull(mInfoCollect.pic7)) {
			isSetImg = true;
			loadLocalPic(mInfoCollect.pic7, childHolder.pic7Iv);
			childHolder.pic7Iv.setLocalPath(mInfoCollect.pic7);
			childHolder.pic7Iv.setVisibility(View.VISIBLE);
		} else {
			childHolder.pic7Iv.setVisibility(View.GONE);
		}
		if (!StringUtil.isNull(mInfoCollect.pic8)) {
			isSetImg = true;
			loadLocalPic(mInfoCollect.pic8, childHolder.pic8Iv);
			childHolder.pic8Iv.setLocalPath(mInfoCollect.pic8);
			childHolder.pic8Iv.setVisibility(View.VISIBLE);
		} else {
			childHolder.pic8Iv.setVisibility(View.GONE);
		}

		if (!StringUtil.isNull(mInfoCollect.pic9)) {
			isSetImg = true;
			loadLocalPic(mInfoCollect.pic9, childHolder.pic9Iv);
			childHolder.pic9Iv.setLocalPath(mInfoCollect.pic9);
			childHolder.pic9Iv.setVisibility(View.VISIBLE);
		} else {
			childHolder.pic9Iv.setVisibility(View.GONE);
		}

		// Both views are set in both branches because a recycled child view may keep the
		// visibility left by a previous record.
		if (isSetImg) {
			childHolder.imageValueLl.setVisibility(View.VISIBLE);
			childHolder.imageTitleTv.setVisibility(View.VISIBLE);
			childHolder.imageTitleTv.getPaint().setFakeBoldText(true);

		} else {
			childHolder.imageValueLl.setVisibility(View.GONE);
			childHolder.imageTitleTv.setVisibility(View.GONE);
		}

		// A new listener is attached on every bind so that it captures the record now shown, not
		// the one the recycled view held before.
		childHolder.editButtonIv
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity,
								InfoOfCollAddUpdateActivity.class);
						// The edit screen receives "_ID" as "1" plus the template id, NID and
						// record id. Each value passes through repNull before it is added.
						intent.putExtra("_ID", "1");
						intent.putExtra("modelID",
								StringUtil.repNull(mInfoCollect.getTemplateId()));
						intent.putExtra("NID",
								StringUtil.repNull(mInfoCollect.getNid()));
						intent.putExtra("infoNum",
								StringUtil.repNull(mInfoCollect.getId()));

						activity.startActivity(intent);
						activity.overridePendingTransition(
								R.anim.w_activity_bottom_in, R.anim.w_hold);

					}
				});

		childHolder.delButtonIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null or empty NID is reported as a failed delete; Long.parseLong throws
				// NumberFormatException when the NID is not numeric.
				// The activity's ability must be an InfoCollectAbility or the cast fails. Only a
				// successful delete reloads the list through onRefresh; a failure leaves the list
				// as it was.
				if (!StringUtil.isNull(mInfoCollect.getNid())
						&& ((InfoCollectAbility) activity.mAbility).deleteData(Long
						.parseLong(mInfoCollect.getNid()))) {
					Toast.makeText(activity,
							activity.getString(R.string.info_coll_del_succ),
							Toast.LENGTH_SHORT).show();
					activity.onRefresh();
				} else {
					Toast.makeText(activity,
							activity.getString(R.string.info_coll_del_fail),
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every group, including an empty one, reports one child, so expanding any group builds
		// the detail view.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		// A null list counts as no groups, which keeps the view methods from calling mList.get
		// before setMList.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.w_common_list_item, null);
			holder = new ViewHolder();
			holder.iconIv = (ImageView) convertView
					.findViewById(R.id.cli_icon_iv);
			holder.titleTv = (TextView) convertView
					.findViewById(R.id.cli_title_tv);
			holder.rightTv = (TextView) convertView
					.findViewById(R.id.cli_right_tv);
			holder.infoTv = (TextView) convertView
					.findViewById(R.id.cli_info_tv);
			holder.rightIv = (ImageView) convertView
					.findViewById(R.id.cli_right_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		InfoCollect mInfoCollect = (InfoCollect) mList.get(groupPosition);

		holder.iconIv.setBackgroundResource(R.drawable.w_ic_task_list);
		holder.rightIv.setImageResource(R.drawable.w_ic_down);

		holder.titleTv.setText(mInfoCollect.getTitle());
		holder.infoTv.setText(mInfoCollect.getContent());
		// State "1" shows the red submit-failure text. Any other state shows the time in black.
		// The colour is set in both branches because the row views are recycled.
		if ("1".equals(mInfoCollect.getStates())) {
			holder.rightTv.setTextColor(activity.getResources().getColor(
					R.color.red));
			holder.rightTv.setText(activity.getResources().getString(
					R.string.w_submit_fail));
		} else {
			holder.rightTv.setTextColor(activity.getResources().getColor(
					R.color.black));
			holder.rightTv.setText(mInfoCollect.getGetTime());
		}

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions and so change when the list changes.
		return false;
	}

	@Override
	public boolean isChildSelectable(int arg0, int arg1) {
		return false;
	}

	public ArrayList<InfoCollect> getMList() {
		return mList;
	}

	public void setMList(ArrayList<InfoCollect> mList) {
		// Only the reference is stored; this method sends no change notification.
		this.mList = mList;
	}

	/**
	 * The image is loaded through the application instance rather than the activity.
	 */
	private void loadLocalPic(String file, ImageView imageView) {

		// Glide sizes the image to the view. A file that fails to load shows
		// w_common_lose_photo instead.
		Glide.with(MyApplication.getInstance()).load(file)
				.error(R.drawable.w_common_lose_photo).into(imageView);
	}

}
