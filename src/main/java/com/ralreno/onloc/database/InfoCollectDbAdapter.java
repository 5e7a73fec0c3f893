package com.ralreno.onloc.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.ralreno.onloc.entry.ExtInfoCollect;
import com.ralreno.onloc.entry.InfoCollect;
import com.ralreno.onloc.preferences.PreferencesMan;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Collected records (table info_coll, the 18 columns nid ... latitude in that order) and the
 * values of their template fields (info_coll_custom). A template is the list of fields
 * {id, label} under its model id in the information-collection template the server pushed
 * (PreferencesMan "infoCollTemplateGet").
 */
public class InfoCollectDbAdapter extends SQLiteOpenHelper {
    private static final String COLUMNS = "nid, title, content, gettime, pic1, pic2, pic3, pic4, pic5, pic6, pic7, pic8, pic9, "
            + "id, states, infomodelid, longitude, latitude";
    private final Context context;

    InfoCollectDbAdapter(Context context) {
        super(context, "onloc_infocoll.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table info_coll (nid integer primary key autoincrement, title text, content text, gettime text, "
                + "pic1 text, pic2 text, pic3 text, pic4 text, pic5 text, pic6 text, pic7 text, pic8 text, pic9 text, "
                + "id text, states text, infomodelid text, longitude text, latitude text)");
        db.execSQL("create table info_coll_custom (infoid text, attrid text, value text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public Cursor fetchAllData() {
        return getReadableDatabase().rawQuery("select " + COLUMNS + " from info_coll order by nid desc", null);
    }

    public Cursor getDataToModelId(String modelId) {
        return getReadableDatabase().rawQuery("select " + COLUMNS + " from info_coll where infomodelid = ? order by nid desc",
                new String[] {modelId});
    }

    /** The record, moved to its row. */
    public Cursor fetchData(long nid) {
        Cursor c = getReadableDatabase().rawQuery("select " + COLUMNS + " from info_coll where nid = ?",
                new String[] {String.valueOf(nid)});
        c.moveToFirst();
        return c;
    }

    /** Adds the record; a record without a server id is known by its own nid. */
    public long insertData(InfoCollect data, String modelId) {
        long nid = getWritableDatabase().insert("info_coll", null, values(data, modelId));
        if (nid > 0 && TextUtils.isEmpty(data.getId())) {
            data.setId(String.valueOf(nid));
            ContentValues v = new ContentValues();
            v.put("id", data.getId());
            getWritableDatabase().update("info_coll", v, "nid = ?", new String[] {String.valueOf(nid)});
        }
        return nid < 0 ? 0 : nid;
    }

    public boolean updateData(long nid, InfoCollect data, String modelId) {
        return getWritableDatabase().update("info_coll", values(data, modelId), "nid = ?", new String[] {String.valueOf(nid)}) > 0;
    }

    public boolean deleteData(long nid) {
        Cursor c = fetchData(nid);
        String id = c.getCount() > 0 ? c.getString(13) : null;
        c.close();
        if (id != null) {
            getWritableDatabase().delete("info_coll_custom", "infoid = ?", new String[] {id});
        }
        return getWritableDatabase().delete("info_coll", "nid = ?", new String[] {String.valueOf(nid)}) > 0;
    }

    /** The template field values saved for the record id. */
    public ArrayList<ExtInfoCollect> findCustomDataFromId(long id) {
        ArrayList<ExtInfoCollect> list = new ArrayList<ExtInfoCollect>();
        Cursor c = getReadableDatabase().rawQuery("select attrid, value from info_coll_custom where infoid = ?",
                new String[] {String.valueOf(id)});
        while (c.moveToNext()) {
            ExtInfoCollect e = new ExtInfoCollect();
            e.setId(c.getString(0));
            e.setKey(findInfoCustomDataFromID(Long.parseLong(c.getString(0))));
            e.setValue(c.getString(1));
            list.add(e);
        }
        c.close();
        return list;
    }

    /** Keeps the field's value for the record (replacing an earlier one). */
    public long saveInfoCollAttrCustomInfo(String infoId, ExtInfoCollect collect) {
        getWritableDatabase().delete("info_coll_custom", "infoid = ? and attrid = ?", new String[] {infoId, collect.getId()});
        ContentValues v = new ContentValues();
        v.put("infoid", infoId);
        v.put("attrid", collect.getId());
        v.put("value", collect.getValue());
        long row = getWritableDatabase().insert("info_coll_custom", null, v);
        return row < 0 ? 0 : row;
    }

    /** The fields of the template (id and label as key), or null when there is none. */
    public ArrayList<ExtInfoCollect> findInfoCollAttrSpecInfo(String modelId) {
        JSONArray fields = templates().optJSONArray(modelId == null ? "" : modelId);
        if (fields == null) {
            return null;
        }
        ArrayList<ExtInfoCollect> list = new ArrayList<ExtInfoCollect>();
        for (int i = 0; i < fields.length(); i++) {
            ExtInfoCollect e = new ExtInfoCollect();
            e.setId(fields.optJSONObject(i).optString("id"));
            e.setKey(fields.optJSONObject(i).optString("label"));
            list.add(e);
        }
        return list;
    }

    /** The label of a template field, "" when no template has it. */
    public String findInfoCustomDataFromID(long attrId) {
        JSONObject all = templates();
        for (java.util.Iterator<String> it = all.keys(); it.hasNext(); ) {
            JSONArray fields = all.optJSONArray(it.next());
            for (int i = 0; fields != null && i < fields.length(); i++) {
                if (String.valueOf(attrId).equals(fields.optJSONObject(i).optString("id"))) {
                    return fields.optJSONObject(i).optString("label");
                }
            }
        }
        return "";
    }

    private JSONObject templates() {
        try {
            String t = PreferencesMan.getInstance(context).getData("infoCollTemplateGet");
            return TextUtils.isEmpty(t) ? new JSONObject() : new JSONObject(t);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private static ContentValues values(InfoCollect d, String modelId) {
        ContentValues v = new ContentValues();
        v.put("title", d.getTitle());
        v.put("content", d.getContent());
        v.put("gettime", d.getGetTime());
        String[] pics = {d.getPic1(), d.getPic2(), d.getPic3(), d.getPic4(), d.getPic5(), d.getPic6(), d.getPic7(), d.getPic8(), d.getPic9()};
        for (int i = 0; i < pics.length; i++) {
            v.put("pic" + (i + 1), pics[i]);
        }
        v.put("id", d.getId());
        v.put("states", d.getStates());
        v.put("infomodelid", modelId);
        v.put("longitude", d.getLongitude());
        v.put("latitude", d.getLatitude());
        return v;
    }
}
