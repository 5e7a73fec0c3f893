/*
 * Backs an information-collection form. It reads and writes records through InfoCollectDbAdapter
 * and builds the form's entries: title, time, coordinates, content, nine photo slots and optional
 * extension fields. It then reads those entries back into an InfoCollect, either for a local save
 * or for an upload payload. Location comes either from the GoogleGPSBuilder/LocationManager path
 * or from MapConfig, and both report through UIHandler messages that update the coordinate
 * entries. The form methods share the fields flag, latitude, longitude, picPaths, picIVs and
 * extEntry. initDatabase must run before any data call, and editData must run before getBean4Save
 * or getBean4Net, because those read titleET and contentET.
 */
package com.ralreno.onloc.ability;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralreno.camera.CameraIMActivity;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.onloc.activity.BaseActivity;
import com.ralreno.onloc.activity.PicPreviewActivity;
import com.ralreno.onloc.adapter.entry.BaseSelfControlInfoEntry;
import com.ralreno.onloc.adapter.entry.MultiImageViewEntry;
import com.ralreno.onloc.adapter.entry.SimpleEditTextEntry;
import com.ralreno.onloc.adapter.entry.SimpleTextViewEntry;
import com.ralreno.onloc.adapter.entry.SingleImageViewEntry;
import com.ralreno.onloc.common.constants.OnlocContants;
import com.ralreno.onloc.common.util.DateUtil;
import com.ralreno.onloc.common.util.StringUtil;
import com.ralreno.onloc.database.DatabaseMan;
import com.ralreno.onloc.database.InfoCollectDbAdapter;
import com.ralreno.onloc.entry.ExtInfoCollect;
import com.ralreno.onloc.entry.InfoCollPicListJsonBean;
import com.ralreno.onloc.entry.InfoCollPicUrlJsonBean;
import com.ralreno.onloc.entry.InfoCollect;
import com.ralreno.onloc.entry.InfoJsonBean;
import com.ralreno.onloc.receiver.GoogleGPSBuilder;
import com.ralreno.onloc.widget.InfoCollImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import unnamed.AppConstants;
import unnamed.StringUtils2;
import unnamed.PhotoUtil;
import unnamed.MapConfig;
import unnamed.MapOverlay;
import unnamed.MapLatLng;
import com.bumptech.glide.Glide;

/**
 * Form state is kept in fields so that calls made at different times (editData, readPhotoInfo, the
 * photo click handlers, the location callbacks) all work on the same entries and paths; mActivity
 * comes from BaseAbility.
 */
public class InfoCollectAbility extends BaseAbility {
	private static final int phone_fail = 9;
	/**
	 * Message codes consumed by UIHandler: the GET code follows a successful fix and the OVERTIME
	 * code follows a failed one.
	 */
	private static final int MESSAGE_LOCATION_GET = 8;
	private static final int MESSAGE_LOCATION_OVERTIME = 6;
	/**
	 * One SimpleEditTextEntry per extension attribute, in display order. editData appends to it
	 * and the two bean builders read it back by index; nothing here clears it.
	 */
	ArrayList<BaseSelfControlInfoEntry> extEntry = new ArrayList<BaseSelfControlInfoEntry>();
	/**
	 * Attribute definitions found for modelID in editData.
	 */
	ArrayList<ExtInfoCollect> extInfoList;

	private SimpleEditTextEntry titleET;

	private SimpleEditTextEntry contentET;

	/**
	 * Template id recorded by editData; when it is non-null, it is copied into the beans built for
	 * saving and uploading.
	 */
	private String modelID;
	private Bitmap tempb;
	private InfoCollectDbAdapter dbAdapter;

	private MultiImageViewEntry picIV;
	private SingleImageViewEntry iv;

	/**
	 * Nine photo slots; slot i carries the tag "pic(i+1)IV", which the click handlers and
	 * readPhotoInfo parse back into a slot number.
	 */
	private ArrayList<InfoCollImageView> picIVs = new ArrayList<InfoCollImageView>();

	/**
	 * Photo paths in slot order; index i is shown in picIVs[i], and at most nine fit.
	 */
	private ArrayList<String> picPaths = new ArrayList<String>();

	/**
	 * Photo paths keyed by the slot tag name that produced them; readPhotoInfo fills it.
	 */
	public HashMap<String, String> picPathMap = new HashMap<String, String>();

	/**
	 * Display density, read once in the constructor from the activity's window metrics.
	 */
	private float screenDensity = 0f;
	/**
	 * Thumbnail edge and padding in pixels, resolved from dimension resources when the class
	 * loads.
	 */
	static final int thumbSize = MyApplication.getInstance().getResources()
			.getDimensionPixelSize(R.dimen.dp100);
	static final int paddingIV = MyApplication.getInstance().getResources()
			.getDimensionPixelSize(R.dimen.dp5);
	/**
	 * Square thumbnail layout shared by every view that setPicIVWH sizes.
	 */
	private static final ViewGroup.LayoutParams defaultLP = new ViewGroup.LayoutParams(
			InfoCollectAbility.thumbSize, InfoCollectAbility.thumbSize);

	/**
	 * Coordinate and time display entries kept as fields so the location callbacks can change
	 * their values after the form is built.
	 */
	SimpleTextViewEntry aActuralTime;
	SimpleTextViewEntry aActuralLongitude;
	SimpleTextViewEntry aActuralLatitude;

	protected static final int NOT_FOUND_SATELLITE = 2;
	protected static final int SHOW_OPENGPS_DIALOG = 1;
	/**
	 * Posted after a failed fix from getLoc, and makes UIHandler register LocationManager GPS
	 * updates.
	 */
	protected static final int RELOC = 10;

	private String infoModelId1 = "";

	private LocationManager locationManager;

	/**
	 * The BaseActivity passed in, used to create slot views and to start the preview screen.
	 */
	private Context context;

	public InfoCollectAbility(BaseActivity context) {
		super(context);
		this.context = context;
		DisplayMetrics metrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenDensity = metrics.density;
	}

	@Override
	public void initDatabase() {
		// Must run before any data method: every query and write goes through dbAdapter, which
		// stays null until this call.
		dbAdapter = (InfoCollectDbAdapter) DatabaseMan.getInstance(mActivity)
				.getDbAdapter("InfoCollectDbAdapter");
	}

	@Override
	public void initPreferences() {

	}

	@Override
	public void onDestroy() {
		// Drops a pending RELOC so no GPS registration happens after teardown, and unregisters the
		// listener if a RELOC was already handled.
		mUIHandler.removeMessages(RELOC);
		if (locationManager != null) {
			locationManager.removeUpdates(locationListener);
		}
	}

	public boolean deleteData(long nid) {
		return dbAdapter.deleteData(nid);
	}

	/**
	 * Maps each row by column position: 0 nid, 1 title, 2 content, 3 time, 4 to 12 pic1 to pic9,
	 * 13 server id, 14 states, 15 template id, 16 longitude, 17 latitude.
	 */
	public ArrayList<InfoCollect> getAllData() {
		Cursor cursor = dbAdapter.fetchAllData();
		ArrayList<InfoCollect> list = new ArrayList<InfoCollect>();
		int num = cursor.getCount();
		for (int i = 0; i < num; i++) {
			cursor.moveToPosition(i);
			InfoCollect data = new InfoCollect();
			data.setNid(cursor.getInt(0) + "");
			data.setTitle(cursor.getString(1));
			data.setContent(cursor.getString(2));
			String gettime = cursor.getString(3);
			// Keeps only the first 16 characters of the stored time; a null or empty time becomes
			// "" rather than being cut.
			data.setGetTime(StringUtil.isNull(gettime) ? "" : gettime
					.substring(0, 16));
			data.setPic1(cursor.getString(4));
			data.setPic2(cursor.getString(5));
			data.setPic3(cursor.getString(6));
			data.setPic4(cursor.getString(7));
			data.setPic5(cursor.getString(8));
			data.setPic6(cursor.getString(9));
			data.setPic7(cursor.getString(10));
			data.setPic8(cursor.getString(11));
			data.setPic9(cursor.getString(12));
			String id = cursor.getString(13);
			String states = cursor.getString(14);
			String infoModelId = cursor.getString(15);
			String longitude = cursor.getString(16);
			String latitude = cursor.getString(17);
			data.setLongitude(longitude);
			data.setLatitude(latitude);
			data.setTemplateId(infoModelId);
			data.setStates(states);
			// Extension values load only when the server id is non-empty, and that id must parse
			// as a long or Long.valueOf throws.
			if (!StringUtil.isNull(id)) {
				data.setId(id);
				ArrayList<ExtInfoCollect> list2 = dbAdapter
						.findCustomDataFromId(Long.valueOf(id));
				InfoJsonBean infoJsonBean = new InfoJsonBean();
				infoJsonBean.setInfoTemplateList(list2);
				data.setInfoTemplateList(infoJsonBean);
			}
			list.add(data);
		}
		// The cursor is closed once every row has been copied, so the returned objects do not
		// depend on it.
		if (cursor != null) {
			cursor.close();
		}

		return list;
	}

	/**
	 * Same column mapping as getAllData, limited to rows whose template id matches modleid.
	 */
	public ArrayList<InfoCollect> getDataToModelId(String modleid) {
		Cursor cursor = dbAdapter.getDataToModelId(modleid);
		ArrayList<InfoCollect> list = new ArrayList<InfoCollect>();
		int num = cursor.getCount();

		for (int i = 0; i < num; i++) {
			cursor.moveToPosition(i);
			InfoCollect data = new InfoCollect();
			data.setNid(cursor.getInt(0) + "");
			data.setTitle(cursor.getString(1));
			data.setContent(cursor.getString(2));
			// The time is cut without a null check here, so every matching row must hold a time of
			// at least 16 characters.
			data.setGetTime(cursor.getString(3).substring(0, 16));
			data.setPic1(cursor.getString(4));
			data.setPic2(cursor.getString(5));
			data.setPic3(cursor.getString(6));
			data.setPic4(cursor.getString(7));
			data.setPic5(cursor.getString(8));
			data.setPic6(cursor.getString(9));
			data.setPic7(cursor.getString(10));
			data.setPic8(cursor.getString(11));
			data.setPic9(cursor.getString(12));
			String id = cursor.getString(13);
			String states = cursor.getString(14);
			String infoModelId = cursor.getString(15);
			String longitude = cursor.getString(16);
			String latitude = cursor.getString(17);
			data.setLongitude(longitude);
			data.setLatitude(latitude);
			data.setTemplateId(infoModelId);
			data.setStates(states);
			// Only a null id is skipped here; a non-null id must be numeric.
			if (id != null) {
				data.setId(id);
				ArrayList<ExtInfoCollect> list2 = dbAdapter
						.findCustomDataFromId(Long.valueOf(id));
				InfoJsonBean infoJsonBean = new InfoJsonBean();
				infoJsonBean.setInfoTemplateList(list2);
				data.setInfoTemplateList(infoJsonBean);
			}
			list.add(data);
		}
		if (cursor != null) {
			cursor.close();
		}

		return list;
	}

	// 获取单个数据
	public InfoCollect getData(long nid) {

		// Returns one record by local id, or null when the query finds no row; the cursor is
		// closed on both paths.
		Cursor cursor = dbAdapter.fetchData(nid);
		if (cursor.getCount() != 0) {

			InfoCollect data = new InfoCollect();
			data.setNid(cursor.getInt(0) + "");
			data.setTitle(cursor.getString(1));
			data.setContent(cursor.getString(2));
			data.setGetTime(cursor.getString(3).substring(0, 16));
			data.setPic1(cursor.getString(4));
			data.setPic2(cursor.getString(5));
			data.setPic3(cursor.getString(6));
			data.setPic4(cursor.getString(7));
			data.setPic5(cursor.getString(8));
			data.setPic6(cursor.getString(9));
			data.setPic7(cursor.getString(10));
			data.setPic8(cursor.getString(11));
			data.setPic9(cursor.getString(12));
			String id = cursor.getString(13);
			String states = cursor.getString(14);
			String infoModelId = cursor.getString(15);
			String longitude = cursor.getString(16);
			String latitude = cursor.getString(17);

			data.setLongitude(longitude);
			data.setLatitude(latitude);
			data.setTemplateId(infoModelId);
			data.setStates(states);
			// The id is set even when null, so getId mirrors the column exactly.
			data.setId(id);
			if (id != null) {
				data.setId(id);
				ArrayList<ExtInfoCollect> list = dbAdapter
						.findCustomDataFromId(Long.valueOf(id));
				InfoJsonBean infoJsonBean = new InfoJsonBean();
				infoJsonBean.setInfoTemplateList(list);
				data.setInfoTemplateList(infoJsonBean);
			}
			if (cursor != null) {
				cursor.close();
			}
			return data;
		}
		cursor.close();
		return null;
	}

	/**
	 * Builds the entries of a form and returns them in display order. nid == 0 builds a blank
	 * form; any other nid loads the row dataid. The latitude and longitude entries are created and
	 * held in fields, but they are not added to the returned list.
	 */
	public ArrayList<BaseSelfControlInfoEntry> editData(long nid,
			String modelID, boolean isGeneral, long dataid, String dataIdType) {
		ArrayList<BaseSelfControlInfoEntry> editentry = new ArrayList<BaseSelfControlInfoEntry>();
		this.modelID = modelID;
		// Blank form: the title gets a 300 limit argument and the time shows the current full
		// date-time.
		if (nid == 0) {
			titleET = new SimpleEditTextEntry(mActivity
					.getString(R.string.info_title), null, "0", mActivity,
					null, 300);
			editentry.add(titleET);

			aActuralTime = new SimpleTextViewEntry(mActivity
					.getString(R.string.info_coll_time), DateUtil
					.getFullDateTimeString("-", ":"), mActivity);
			editentry.add(aActuralTime);

			// flag chooses the coordinate text: 1 shows the "getting" tip, 2 the error tip, and
			// any other value the last stored coordinate string.
			aActuralLatitude = new SimpleTextViewEntry(
					mActivity.getString(R.string.actural_Latitude),
					flag == 1 ? mActivity
							.getString(R.string.tip_location_geting)
							: flag == 2 ? mActivity
									.getString(R.string.tip_location_err)
									: latitude, mActivity);
			aActuralLongitude = new SimpleTextViewEntry(
					mActivity.getString(R.string.actural_longitude),
					flag == 1 ? mActivity
							.getString(R.string.tip_location_geting)
							: flag == 2 ? mActivity
									.getString(R.string.tip_location_err)
									: longitude, mActivity);
			contentET = new SimpleEditTextEntry(mActivity
					.getString(R.string.info_content), null, "0", mActivity,
					"1", 300);
			contentET.setLines(6);
			editentry.add(contentET);

			// picIVs must be rebuilt before MultiImageViewEntry is constructed, since the entry is
			// given that list.
			initPicIVs();
			picIV = new MultiImageViewEntry(mActivity
					.getString(R.string.info_pic), picIVs, mActivity);
			editentry.add(picIV);

			// For a template form, adds one empty field per attribute, tagged with the attribute
			// id that getBean4Net later sends as the key.
			if (!isGeneral) {
				extInfoList = dbAdapter.findInfoCollAttrSpecInfo(modelID);
				if (extInfoList != null) {
					if (extInfoList.size() > 0) {
						for (int i = 0; i < extInfoList.size(); i++) {
							String infoname = extInfoList.get(i).getKey();

							// 创建扩展父信息本地属性标题
							SimpleEditTextEntry entry = new SimpleEditTextEntry(
									infoname, "", extInfoList.get(i).getId(),
									mActivity, null, null);
							extEntry.add(entry);
							// 加载到UI列表
							editentry.add(entry);
						}
					}
				}
			}
		} else {
			// The row is looked up by dataid; nid only chooses between the blank and edit
			// branches.
			Cursor cursor = dbAdapter.fetchData(dataid);
			if (cursor.getCount() != 0) {
				titleET = new SimpleEditTextEntry(mActivity
						.getString(R.string.info_title), cursor.getString(1),
						"0", mActivity, null, null);
				editentry.add(titleET);

				// Edit mode shows getDateTimeString, not the full date-time string used for a
				// blank form.
				aActuralTime = new SimpleTextViewEntry(mActivity
						.getString(R.string.info_coll_time), DateUtil
						.getDateTimeString("-", ":"), mActivity);
				editentry.add(aActuralTime);

				aActuralLatitude = new SimpleTextViewEntry(
						mActivity.getString(R.string.actural_Latitude),
						flag == 1 ? mActivity
								.getString(R.string.tip_location_geting)
								: flag == 2 ? mActivity
										.getString(R.string.tip_location_err)
										: latitude, mActivity);
				aActuralLongitude = new SimpleTextViewEntry(
						mActivity.getString(R.string.actural_longitude),
						flag == 1 ? mActivity
								.getString(R.string.tip_location_geting)
								: flag == 2 ? mActivity
										.getString(R.string.tip_location_err)
										: longitude, mActivity);
				contentET = new SimpleEditTextEntry(mActivity
						.getString(R.string.info_content), cursor.getString(2),
						"0", mActivity, "1", null);
				editentry.add(contentET);

				// Columns 4 to 12 hold pic1 to pic9, and empty ones are skipped, so the paths are
				// packed together: pic1 and pic3 set with pic2 empty gives picPaths [pic1, pic3],
				// shown in slots 1 and 2.
				for (int i = 4; i < 13; i++) {
					if (!TextUtils.isEmpty(cursor.getString(i))) {
						picPaths.add(cursor.getString(i));
					}
				}
				initPicIVs();
				// Runs after initPicIVs, which has just made all nine slot views, because it fills
				// them by index.
				initPicIVsWithPath();
				picIV = new MultiImageViewEntry(mActivity
						.getString(R.string.info_pic), picIVs, mActivity);
				editentry.add(picIV);
				if (!isGeneral) {
					extInfoList = dbAdapter.findInfoCollAttrSpecInfo(modelID);
					// Saved extension values are fetched by dataIdType, which must parse as a
					// long.
					ArrayList<ExtInfoCollect> customlist = dbAdapter
							.findCustomDataFromId(Long.valueOf(dataIdType));
					if (customlist != null) {
						if (customlist.size() > 0) {
							for (int i = 0; i < customlist.size(); i++) {
								// Attributes with a null or empty saved value are skipped, so no
								// field appears for them in edit mode.
								if (customlist.get(i).getValue() == null
										|| (customlist.get(i).getValue()
												.length() <= 0)) {
									continue;
								}
								// The field title is looked up from the attribute id, because the
								// saved value list carries only ids and values.
								String infoname = dbAdapter
										.findInfoCustomDataFromID(Long
												.valueOf(customlist.get(i).getId()));

								// 创建扩展父信息本地属性标题
								SimpleEditTextEntry entry = new SimpleEditTextEntry(
										infoname,
										StringUtil.repNull(customlist.get(i)
												.getValue()), customlist
												.get(i).getId(), mActivity,
										null, null);
								extEntry.add(entry);
								// 加载到UI列表
								editentry.add(entry);
							}
						}
					}
				}
				if (cursor != null) {
					cursor.close();
				}
			} else {
				cursor.close();
			}
		}
		return editentry;
	}

	/**
	 * Reads the current form into an InfoCollect for local storage. The time saved is the moment
	 * of saving, not the displayed time. picPaths fill pic1 to pic9 and missing ones become "":
	 * two paths give pic1 and pic2, with pic3 to pic9 set to "".
	 */
	public InfoCollect getBean4Save() {
		InfoCollect infoCollect = new InfoCollect();
		ArrayList<ExtInfoCollect> extInfoCollectRequestList = new ArrayList<ExtInfoCollect>();
		infoCollect.setTitle(titleET.getValueEt().getText().toString());
		infoCollect.setContent(contentET.getValueEt().getText().toString());
		infoCollect.setGetTime(DateUtil.getFullDateTimeString("-", ":"));

		infoCollect.setLongitude(longitude);
		infoCollect.setLatitude(latitude);
		infoCollect.setPic1(picPaths.size() > 0 ? picPaths.get(0) : "");
		infoCollect.setPic2(picPaths.size() > 1 ? picPaths.get(1) : "");
		infoCollect.setPic3(picPaths.size() > 2 ? picPaths.get(2) : "");
		infoCollect.setPic4(picPaths.size() > 3 ? picPaths.get(3) : "");
		infoCollect.setPic5(picPaths.size() > 4 ? picPaths.get(4) : "");
		infoCollect.setPic6(picPaths.size() > 5 ? picPaths.get(5) : "");
		infoCollect.setPic7(picPaths.size() > 6 ? picPaths.get(6) : "");
		infoCollect.setPic8(picPaths.size() > 7 ? picPaths.get(7) : "");
		infoCollect.setPic9(picPaths.size() > 8 ? picPaths.get(8) : "");

		if (modelID != null) {
			infoCollect.setTemplateId(modelID);
		}

		// Each extension entry becomes id = tag id, key = displayed title and value = typed text.
		// The cast holds because editData only adds SimpleEditTextEntry objects.
		for (int i = 0; i < extEntry.size(); i++) {
			SimpleEditTextEntry editExtEntry = (SimpleEditTextEntry) extEntry
					.get(i);
			if (editExtEntry != null) {
				ExtInfoCollect extInfoCollect = new ExtInfoCollect();
				String name = editExtEntry.getTitleTv().getText().toString();
				String value = editExtEntry.getValueEt().getText().toString();
				extInfoCollect.setId(editExtEntry.getTagId());
				extInfoCollect.setKey(name);
				extInfoCollect.setValue(value);
				extInfoCollectRequestList.add(extInfoCollect);
			}

		}

		InfoJsonBean infoJsonBean = new InfoJsonBean();
		infoJsonBean.setInfoTemplateList(extInfoCollectRequestList);
		infoCollect.setInfoTemplateList(infoJsonBean);
		return infoCollect;
	}

	/**
	 * Builds the upload form of the record. It uses the displayed collection time, clears pic1 to
	 * pic3, and sends photos as a URL list only when urlList has at least one item.
	 */
	public InfoCollect getBean4Net(ArrayList<String> urlList) {
		InfoCollect infoCollect = new InfoCollect();
		ArrayList<ExtInfoCollect> extInfoCollectRequestList = new ArrayList<ExtInfoCollect>();
		ArrayList<InfoCollPicUrlJsonBean> infoCollPicUrlJsonBeans = new ArrayList<InfoCollPicUrlJsonBean>();
		infoCollect.setTitle(titleET.getValueEt().getText().toString());
		infoCollect.setContent(contentET.getValueEt().getText().toString());
		infoCollect.setGetTime(aActuralTime.getValue());

		infoCollect.setLongitude(longitude);
		infoCollect.setLatitude(latitude);
		if (modelID != null) {
			infoCollect.setTemplateId(modelID);
		}

		infoCollect.setPic1("");
		infoCollect.setPic2("");
		infoCollect.setPic3("");

		if (!(urlList == null || urlList.size() <= 0)) {
			for (int i = 0; i < urlList.size(); i++) {
				InfoCollPicUrlJsonBean infoCollPicUrlJsonBean = new InfoCollPicUrlJsonBean();
				String picUrl = urlList.get(i);
				infoCollPicUrlJsonBean.setUrl(picUrl);
				infoCollPicUrlJsonBeans.add(infoCollPicUrlJsonBean);
			}
			InfoCollPicListJsonBean infoCollPicListJsonBean = new InfoCollPicListJsonBean();
			infoCollPicListJsonBean.setPicList(infoCollPicUrlJsonBeans);
			infoCollect.setPicList(infoCollPicListJsonBean);
		}
		if (extEntry != null) {

			for (int i = 0; i < extEntry.size(); i++) {
				ExtInfoCollect extInfoCollect = new ExtInfoCollect();
				SimpleEditTextEntry editExtEntry = (SimpleEditTextEntry) extEntry
						.get(i);
				if (editExtEntry != null) {
					// Unlike the local bean, the key here is the attribute tag id rather than the
					// title, and no id is set.
					String name = editExtEntry.getTagId();
					String value = editExtEntry.getValueEt().getText()
							.toString();
					extInfoCollect.setKey(name);
					extInfoCollect.setValue(value);
					extInfoCollectRequestList.add(extInfoCollect);
				}
			}
		}
		InfoJsonBean infoJsonBean = new InfoJsonBean();
		infoJsonBean.setInfoTemplateList(extInfoCollectRequestList);
		infoCollect.setInfoTemplateList(infoJsonBean);

		return infoCollect;
	}

	/**
	 * Inserts when nid is "0" or empty and writes the new row id back into data, so a later save
	 * of the same object updates it. Returns false when the insert yields 0 or the update fails.
	 */
	public boolean save(InfoCollect data, String infoModelId) {
		boolean result = false;

		if ("0".equals(data.getNid()) || StringUtil.isNull(data.getNid())) {
			long nid = dbAdapter.insertData(data, infoModelId);
			// 如果插入不成功返回为0
			if (nid != 0) {
				data.setNid(nid + "");
				result = true;
			}
		} else if (!StringUtil.isNull(data.getNid())) {
			result = dbAdapter.updateData(Long.parseLong(data.getNid()), data,
					infoModelId);
		}
		return result;
	}

	/**
	 * True when the adapter returns a non-zero row id for the stored attribute value.
	 */
	public boolean saveCustomInfo(String infoid, ExtInfoCollect collect) {
		boolean result = false;
		long nid = dbAdapter.saveInfoCollAttrCustomInfo(infoid, collect);
		if (nid != 0) {
			result = true;
		}
		return result;
	}

	/**
	 * 读取相机拍照成功回来的照片路径
	 * 
	 */
	public void readPhotoInfo(final String path, final String fromViewName) {
		// fromViewName has the form "picNIV", and the character at index 3 is the slot number. For
		// "pic3IV", position is 3, the path is inserted at picPaths index 2 and shown in
		// picIVs[2], and picIVs[3] becomes the next camera slot. Any exception here, such as a bad
		// name or an index past the list size, only logs and shows a toast.
		try {
			int position = Integer.parseInt(fromViewName.substring(3, 4));
			picPaths.add(position - 1, path);
			if (!StringUtil.isNull(path)) {
				loadLocalPic(path, picIVs.get(position - 1));
				picPathMap.put(fromViewName, path);

				setPreviewListener(picIVs.get(position - 1));
			}

			// Slot 9 is the last one, so no following camera slot is opened after it.
			if (position < 9) {
				picIVs.get(position).setVisibility(View.VISIBLE);
				setCameraListener(picIVs.get(position));
			}

			PhotoUtil.reset();
		} catch (Throwable e) {
			Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
			Toast.makeText(
					mActivity,
					mActivity
							.getString(R.string.w_read_photo_fail),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * A null location posts OVERTIME, then RELOC. The handler runs them in that order: it shows
	 * the error, then registers LocationManager updates. A non-null location stores the coordinate
	 * strings, sets flag to 3 and posts GET.
	 */
	private void getLoc(Location loc) {
		if (loc == null) {
			Log.d(AppConstants.LOG_TAG, "google定位失败原因location = null");
			mUIHandler.sendEmptyMessage(MESSAGE_LOCATION_OVERTIME);
			mUIHandler.sendEmptyMessage(RELOC);
		} else {
			flag = 3;
			latitude = StringUtil.parseStringFromDouble(loc.getLatitude());
			longitude = StringUtil.parseStringFromDouble(loc.getLongitude());
			Log.d(AppConstants.LOG_TAG, "google 定位成功" + " latitude=" + latitude
					+ " longitude=" + longitude + "时间:"
					+ StringUtil.getNowTime(new Date()));
			mUIHandler.sendEmptyMessage(MESSAGE_LOCATION_GET);

		}
	}

	/**
	 * Handles the first GPS fix, then unregisters itself through GoogleGPSBuilder; its other
	 * callbacks do nothing.
	 */
	LocationListener locationListener = new LocationListener() {

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onLocationChanged(Location location) {
			getLoc(location);
			Log.d(AppConstants.LOG_TAG, "通过GPS获取");
			GoogleGPSBuilder.removeLocationListener(context, locationListener);
		}
	};

	/**
	 * Location state read by editData and startLocationListener: flag is 1 while locating, 2 after
	 * a failure and 3 after a fix. The coordinates are held as strings.
	 */
	int flag = 1;
	String latitude = "";
	String longitude = "";
	/**
	 * 定位结束的监听
	 */
	MapOverlay bdListener = new MapOverlay() {

		@Override
		public void locFinish(MapLatLng location) {
			// A null result counts as a failure and posts OVERTIME without stopping the listener
			// here; the handler stops it.
			if (location == null) {
				Log.d(AppConstants.LOG_TAG, "定位失败原因location = null");
				mUIHandler.sendEmptyMessage(MESSAGE_LOCATION_OVERTIME);
				return;
			}
			// Only GPS or network fixes are accepted. Any other location type is logged and
			// treated as a failure.
			if (MapConfig.isGpsLocation(location)
					|| MapConfig.isNetworkLocation(location)) {// 定位成功获取
				// The buffer only feeds the debug log. Speed and satellite count are added for GPS
				// fixes, and the address for network fixes.
				StringBuffer sb = new StringBuffer(256);
				sb.append("time : ");
				sb.append(location.getTime());
				sb.append("\\error code : ");
				sb.append(location.getLocType());
				sb.append("\\latitude : ");
				sb.append(location.getLatitude());
				sb.append("\\lontitude : ");
				sb.append(location.getLongitude());
				sb.append("\\radius : ");
				sb.append(location.getRadius());
				if (MapConfig.isGpsLocation(location)) {
					sb.append("\\speed : ");
					sb.append(location.getSpeed());
					sb.append("\\satellite : ");
					sb.append(location.getSatelliteNumber());
				} else if (MapConfig.isNetworkLocation(location)) {
					sb.append("\\addr : ");
					sb.append(location.getAddrStr());

				}
				Log.d(AppConstants.LOG_TAG, "sb.toString()=" + sb.toString());
				// Records the fix and posts GET; the handler then also calls stopLocationListener.
				flag = 3;
				latitude = "" + location.latitude;
				longitude = "" + location.longitude;
				mUIHandler.sendEmptyMessage(MESSAGE_LOCATION_GET);
				stopLocationListener(); // 停止定位
			} else {

				Log.d(AppConstants.LOG_TAG, "定位失败原因=" + location.getLocType());
				mUIHandler.sendEmptyMessage(MESSAGE_LOCATION_OVERTIME);

			}
		}

	};

	/**
	 * Created as a field initializer with the no-argument Handler constructor, so it binds to the
	 * Looper of the thread constructing this object.
	 */
	private UIHandler mUIHandler = new UIHandler();

	/**
	 * Interrupted by stopLocationListener when it is set.
	 */
	Thread locationOvertimeThread;

	/**
	 * Sets flag back to 1 and shows the last coordinates if any are held, or the "getting" tip if
	 * none are. Both checks test longitude, so the latitude is shown only when a longitude is
	 * present.
	 */
	public void startLocationListener() {
		flag = 1;
		if (longitude != null && (longitude.length() > 0)
				&& aActuralLatitude != null) {
			aActuralLatitude.setValue(latitude);
		} else if (aActuralLatitude != null) {
			aActuralLatitude.setValue(mActivity
					.getString(R.string.tip_location_geting));
		}
		if (longitude != null && (longitude.length() > 0)
				&& aActuralLongitude != null) {
			aActuralLongitude.setValue(longitude);
		} else if (aActuralLongitude != null) {
			aActuralLongitude.setValue(mActivity
					.getString(R.string.tip_location_geting));
		}
		// ONLY_GPS_LOC selects the path. With GPS on, GoogleGPSBuilder is used, and its offline
		// callback feeds a cached location through the same getLoc. With GPS off, a dialog asks
		// the user to enable it. Otherwise MapConfig is used.
		if (OnlocContants.ONLY_GPS_LOC) {
			if (GoogleGPSBuilder.isGPSOpen(mActivity)) {
				GoogleGPSBuilder.getLocation(mActivity, locationListener,
						new GoogleGPSBuilder.OfflineLocationListener() {
							@Override
							public void offlineLocation(Location loc) {
								getLoc(loc);
								Log.d(AppConstants.LOG_TAG, "通过缓存获取");
							}
						});
			} else {
				Message msg = new Message();
				msg.what = SHOW_OPENGPS_DIALOG;
				mUIHandler.sendMessage(msg);
			}
		} else {
			initLoc();
		}
	}

	private void initLoc() {
		MapConfig.getInstance().start(null, bdListener);
	}

	/**
	 * Stops the MapConfig listener and interrupts the timeout thread if one exists.
	 * locationListener is removed elsewhere: after its first fix, and in onDestroy.
	 */
	public void stopLocationListener() {

		if (locationOvertimeThread != null) {
			locationOvertimeThread.interrupt();
		}
		MapConfig.getInstance().stop(bdListener);

	}

	/**
	 * Clears and rebuilds all nine slots. The container, the image and the delete button each get
	 * the same "picNIV" tag, so any clicked view gives back its slot. Only slot 1 starts visible,
	 * with the camera action.
	 */
	private void initPicIVs() {
		picIVs.clear();
		for (int i = 0; i < 9; i++) {
			final InfoCollImageView iv = new InfoCollImageView(context);
			iv.setTag(R.id.name, "pic" + (i + 1) + "IV");
			iv.iv.setTag(R.id.name, "pic" + (i + 1) + "IV");
			iv.del.setTag(R.id.name, "pic" + (i + 1) + "IV");
			switch (i) {
			case 0:
				iv.setId(R.id.iv1);
				break;
			case 1:
				iv.setId(R.id.iv2);
				break;
			case 2:
				iv.setId(R.id.iv3);
				break;
			case 3:
				iv.setId(R.id.iv4);
				break;
			case 4:
				iv.setId(R.id.iv5);
				break;
			case 5:
				iv.setId(R.id.iv6);
				break;
			case 6:
				iv.setId(R.id.iv7);
				break;
			case 7:
				iv.setId(R.id.iv8);
				break;
			case 8:
				iv.setId(R.id.iv9);
				break;
			}
			if (i == 0) {
				iv.setVisibility(View.VISIBLE);
				setCameraListener(iv);
			} else {
				iv.setVisibility(View.GONE);
			}
			picIVs.add(iv);
		}
	}

	/**
	 * Shows each stored path in its slot with the preview and delete actions, then opens the next
	 * slot for the camera. With three paths, slots 1 to 3 show photos and slot 4 opens the camera.
	 * Requires at most nine paths.
	 */
	private void initPicIVsWithPath() {
		for (int i = 0; i < picPaths.size(); i++) {
			InfoCollImageView iv = picIVs.get(i);
			loadLocalPic(picPaths.get(i), iv);
			iv.setVisibility(View.VISIBLE);
			setPreviewListener(iv);
		}
		if (picPaths.size() < 9) {
			InfoCollImageView iv = picIVs.get(picPaths.size());
			picIVs.get(picPaths.size()).setVisibility(View.VISIBLE);
			setCameraListener(iv);
		}
	}

	/**
	 * Forces a square thumbnail of thumbSize with right and bottom padding.
	 */
	private void setPicIVWH(ImageView iv) {
		iv.setAdjustViewBounds(true);
		iv.setMinimumHeight(thumbSize);
		iv.setMinimumWidth(thumbSize);
		iv.setMaxHeight(thumbSize);
		iv.setMaxWidth(thumbSize);
		iv.setLayoutParams(defaultLP);
		iv.setPadding(0, 0, paddingIV, paddingIV);
	}

	/**
	 * Loads through Glide with the application context, so the request follows the application
	 * lifecycle rather than the activity's.
	 */
	private void loadLocalPic(String picPath, InfoCollImageView iv1) {
		Glide.with(MyApplication.getInstance()).load(picPath)
				.into(iv1.iv);
	}

	/**
	 * Turns a slot into an empty camera slot. A tap starts CameraIMActivity for a result and
	 * passes the slot tag as fromViewName, the same form readPhotoInfo parses. The delete button
	 * is hidden.
	 */
	private void setCameraListener(InfoCollImageView iv) {
		iv.iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String viewname = (String) v.getTag(R.id.name);
				Intent i = new Intent(mActivity,
						CameraIMActivity.class);
				i.putExtra("fromViewName", viewname);
				i.putExtra("type", 257);
				mActivity.startActivityForResult(i, 200102);
			}
		});
		iv.del.setVisibility(View.GONE);
	}

	/**
	 * Turns a slot into a filled photo slot. The slot number is parsed from the tag and checked
	 * against picPaths before use, so a tap on a stale slot does nothing.
	 */
	private void setPreviewListener(final InfoCollImageView iv) {
		iv.iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String viewname = (String) v.getTag(R.id.name);
				int position = Integer.parseInt(viewname.substring(3, 4));
				if ((position - 1) >= 0 && (position) <= picPaths.size()) {
					String path = picPaths.get(position - 1);
					Intent i = new Intent(context, PicPreviewActivity.class);
					i.putExtra("localPath", StringUtils2.formatLocalPath(path));
					context.startActivity(i);
				}
			}
		});
		iv.del.setVisibility(View.VISIBLE);
		// Delete removes the path, hides every slot and resets it to the placeholder, then
		// rebuilds from picPaths so later photos shift left. Deleting slot 2 of [a, b, c] leaves a
		// and c in slots 1 and 2, with slot 3 as the camera slot.
		iv.del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String viewname = (String) v.getTag(R.id.name);
				int position = Integer.parseInt(viewname.substring(3, 4));
				if ((position - 1) >= 0 && (position) <= picPaths.size()) {
					picPaths.remove((position - 1));
					for (int i = 0; i < picIVs.size(); i++) {
						InfoCollImageView iv2 = picIVs.get(i);
						iv2.setVisibility(View.GONE);
						iv2.iv
								.setImageResource(R.drawable.w_common_add_photo_a);
					}
					initPicIVsWithPath();
				}
			}
		});
	}

	/**
	 * Runs location results and dialogs on its Looper, so the UI entries are updated from one
	 * thread.
	 */
	class UIHandler extends Handler {

		private UIHandler() {

		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Fallback GPS registration with a 100000 ms minimum interval and a 500 m minimum
			// distance. The manager is kept so onDestroy can unregister it.
			case RELOC:
				locationManager = (LocationManager) mActivity
						.getSystemService(Context.LOCATION_SERVICE);
				locationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, 100000L, 500.0F,
						locationListener);
				break;

			case MESSAGE_LOCATION_GET:
				stopLocationListener(); // 停止定位
				if (aActuralLongitude != null) {
					aActuralLongitude.setValue(longitude);
				}
				if (aActuralLatitude != null) {
					aActuralLatitude.setValue(latitude);
				}
				break;
			// Sets flag to 2 so a later editData shows the error tip, and puts that tip in both
			// coordinate entries.
			case MESSAGE_LOCATION_OVERTIME:
				stopLocationListener();
				flag = 2;
				if (aActuralLongitude != null) {
					aActuralLongitude.setValue(mActivity
							.getString(R.string.tip_location_err));
				}
				if (aActuralLatitude != null) {
					aActuralLatitude.setValue(mActivity
							.getString(R.string.tip_location_err));
				}

				break;
			// The settings button tries the location settings screen first, falls back to general
			// settings if that activity is missing, and silently ignores a second failure.
			case SHOW_OPENGPS_DIALOG:
				// GPS功能没有打开时 , 弹出对话框提示打开GPS功能
				new AlertDialog.Builder(mActivity)
						.setCancelable(false)
						.setTitle("提示")
						.setMessage("没有打开GPS,请点击设置打开GPS,然后重新定位")
						.setNegativeButton("设置",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// 跳转到设置界面
										Intent callGPSSettingIntent = new Intent();
										callGPSSettingIntent
												.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
										callGPSSettingIntent
												.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										try {
											mActivity
													.startActivity(callGPSSettingIntent);
										} catch (ActivityNotFoundException ex) {
											callGPSSettingIntent
													.setAction(Settings.ACTION_SETTINGS);
											try {
												mActivity
														.startActivity(callGPSSettingIntent);
											} catch (Exception ex2) {

											}
										}
									}
								})
						.setPositiveButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).create().show();
				break;
			// Informational dialog about weak satellite signal; its only button dismisses it.
			case NOT_FOUND_SATELLITE:
				new AlertDialog.Builder(mActivity)
						.setCancelable(false)
						.setTitle("提示")
						.setMessage("GPS信号太差,没有搜到卫星,请在室外或者信号好的地方重试.")
						.setPositiveButton("知道了",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).create().show();
				break;
			default:
				break;
			}
		}

	}
}
