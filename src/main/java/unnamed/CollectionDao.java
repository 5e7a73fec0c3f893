/*
 * Stores the messages a user collects in the mycoll table of an SQLCipher database from
 * DatabaseHelper, and reads, deletes or clears them. saveMessage flattens an SIXmppMessage into
 * columns, skips null fields and stamps the collect time. getAllMessages reads every row back,
 * newest collected first, through cursorToMessage. All four public methods are synchronized on the
 * DAO instance, and each catches exceptions and logs them instead of throwing.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.application.MyApplication;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public class CollectionDao {
	
	private Context context;
	/**
	 * Handle to the database chosen by the name given to the constructor; every query in this
	 * class runs on it.
	 */
	private SQLiteDatabase db;
	
	public CollectionDao(String name) {
		this.context = MyApplication.getInstance().getApplicationContext();
		db = DatabaseHelper.getInstance().getDatabase(name);
	}

	/**
	 * 保存消息
	 */
	public synchronized void saveMessage(String chatter,boolean fromme,
			SIXmppMessage msg) {
		// Any exception from building the values or from the insert is logged and swallowed, so
		// the caller gets no signal and no row is written.
		try {
			//数据
			ContentValues values = new ContentValues();
			if(msg.id!=null){
				values.put("onconid",msg.id);
			}
			// A boolean is kept by SQLite as 1 or 0, so cursorToMessage later reads it back as the
			// string "1" or "0".
			values.put("msg_from", fromme);
			// For messages the user sent, chatter is looked up as a group; when ConnectionManager2
			// knows it, its name is stored, otherwise groupname stays unset.
			if(fromme){
				GroupInfo group=ConnectionManager2.getInstance().getGroupInfo(chatter);
				if(null!=group){
					values.put("groupname", group.getName());
				}
			}
			// msg_type holds the ordinal of the content type enum, so reordering that enum changes
			// the meaning of rows already saved.
			String tempString = "" + msg.contentType.ordinal();
			if (tempString != null) {
				values.put("msg_type",
						msg.contentType.ordinal());
			}
			
			if (msg.from != null) {
				values.put("who", msg.from);
			}
			
			tempString = "" + msg.time;
			if (tempString != null) {
				// The receive time is stored as text formatted by
				// ImMessageUtils.formatFullDateTime, unlike msg_colltime, which is raw
				// milliseconds.
				values.put("receivetime",
						ImMessageUtils.formatFullDateTime(msg.time));
			}
			// The title column takes the sender's nickname, and only when the message has text
			// content.
			if (msg.textContent != null) {
				values.put("msg_texttitle",
						msg.nickname);
			}
			if (msg.textContent != null) {
				values.put("msg_textdetail",
						msg.textContent);
			}
			if (msg.thumbnailPath != null) {
				values.put("msg_imagethumbnail",
						msg.thumbnailPath);
			}
			if (msg.imagePath != null) {
				values.put("msg_image_path",
						msg.imagePath);
			}
			if (msg.imageFileId != null) {
				values.put("msg_image_file",
						msg.imageFileId);
			}
			// The location text is split by SpannableTextBuilder.splitLocation: element 0 goes to
			// msg_locinfo, 1 to msg_loc_long and 2 to msg_loc_lan. A result with fewer than three
			// elements throws, the catch below logs it, and the message is not saved.
			if (SIXmppMessage.ContentType.TYPE_LOC == msg.contentType&&msg.textContent != null) {
				String[] contents = SpannableTextBuilder.splitLocation(msg.textContent);
				values.put("msg_loc_long", contents[1]);
				values.put("msg_loc_lan", contents[2]);
				values.put("msg_locinfo", contents[0]);
			}
			if (msg.audioPath != null) {
				values.put("msg_voicedetail_path",
						msg.audioPath);
				// The duration is computed from the audio file at save time and stored next to its
				// path.
				values.put("msg_voicetime",
						ImMessageUtils.getAudioDuration(msg.audioPath));
			}
			if (msg.audioFileId != null) {
				values.put("msg_voicedetail_file",
						msg.audioFileId);
			}
			// Collect time in epoch milliseconds; getAllMessages sorts on it, so later saves are
			// listed first.
			values.put("msg_colltime",
					System.currentTimeMillis());
			db.insert("mycoll", null, values);
		} catch (Exception ex) {
			Log.e(AppConstants.LOG_TAG, ex.getMessage(), ex);
		}
	}
	
	public synchronized ArrayList<CollectedMessage> getAllMessages() {
		// Returns an empty list when the table has no rows and null when the query fails, so
		// callers must handle both.
		ArrayList<CollectedMessage> result = null;
		try {
			result = new ArrayList<CollectedMessage>();
			Cursor cursor = db.rawQuery(
					"SELECT * FROM mycoll order by msg_colltime DESC", null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						result.add(cursorToMessage(cursor));
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
		} catch (Exception ex) {
			Log.e(AppConstants.LOG_TAG, ex.getMessage(), ex);
			result = null;
		}
		return result;
	}
	
	/**
	 * Matches on onconid, which saveMessage fills only when the message had an id; a row saved
	 * without one holds NULL, which this equality test never matches.
	 */
	public synchronized void deleteMessage(String recordId) {
		try {
			String sql = "DELETE FROM mycoll WHERE onconid=?";
			db.execSQL(sql, new Object[] { recordId });
		} catch (Exception ex) {
			Log.e(AppConstants.LOG_TAG, ex.getMessage(), ex);
		}
	}
	
	public synchronized void clearMessages() {
		try {
			String rawSQL = "DELETE FROM mycoll";
			db.execSQL(rawSQL);
		} catch (Exception ex) {
			Log.e(AppConstants.LOG_TAG, ex.getMessage(), ex);
		}
	}
	
	/**
	 * Reads each column by name and returns it as a string, numeric columns included: msg_colltime
	 * comes back as its millisecond value in text form. Every column named here must exist in
	 * mycoll, since a missing one gives index -1.
	 */
	private CollectedMessage cursorToMessage(Cursor cursor) {
		CollectedMessage msg = new CollectedMessage();
		msg.onconId = cursor.getString(cursor.getColumnIndex("onconid"));
		msg.msgFrom = cursor.getString(cursor.getColumnIndex("msg_from"));
		msg.msgType = cursor.getString(cursor.getColumnIndex("msg_type"));
		msg.who = cursor.getString(cursor.getColumnIndex("who"));
		msg.groupName = cursor.getString(cursor.getColumnIndex("groupname"));
		msg.receiveTime = cursor.getString(cursor.getColumnIndex("receivetime"));
		msg.textTitle = cursor.getString(cursor.getColumnIndex("msg_texttitle"));
		msg.textDetail = cursor.getString(cursor.getColumnIndex("msg_textdetail"));
		msg.imageThumbnail = cursor.getString(cursor.getColumnIndex("msg_imagethumbnail"));
		msg.imagePath = cursor.getString(cursor.getColumnIndex("msg_image_path"));
		msg.imageFile = cursor.getString(cursor.getColumnIndex("msg_image_file"));
		msg.longitude = cursor.getString(cursor.getColumnIndex("msg_loc_long"));
		msg.latitude = cursor.getString(cursor.getColumnIndex("msg_loc_lan"));
		msg.locationInfo = cursor.getString(cursor.getColumnIndex("msg_locinfo"));
		msg.voicePath = cursor.getString(cursor.getColumnIndex("msg_voicedetail_path"));
		msg.voiceFile = cursor.getString(cursor.getColumnIndex("msg_voicedetail_file"));
		msg.voiceTime = cursor.getString(cursor.getColumnIndex("msg_voicetime"));
		msg.collectTime = cursor.getString(cursor.getColumnIndex("msg_colltime"));
		return msg;
	}
}
