package unnamed;

import android.database.Cursor;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/** The cached industry list of the public-account directory, in the user's database (table industry). */
public class MessageSyncTask {
    private final SQLiteDatabase db;

    public MessageSyncTask(String dbKey) {
        db = DatabaseHelper.getInstance().getDatabase(dbKey);
    }

    public ArrayList<Industry> getAll() {
        ArrayList<Industry> list = new ArrayList<Industry>();
        Cursor cursor = db.rawQuery("select code, name, upd_time from industry order by _id", null);
        try {
            while (cursor.moveToNext()) {
                Industry industry = new Industry();
                industry.code = cursor.getString(0);
                industry.name = cursor.getString(1);
                industry.updateTime = cursor.getString(2);
                list.add(industry);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public void clear() {
        db.execSQL("delete from industry");
    }

    public void insertAll(List<Industry> industries) {
        for (Industry industry : industries) {
            db.execSQL("insert into industry (code, name, upd_time) values (?, ?, ?)",
                    new Object[]{industry.code, industry.name, industry.updateTime});
        }
    }
}
