package unnamed;

import android.database.Cursor;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.List;

/** The known circle rooms of departments, in the user's database (table deproom_relation). */
public class CircleRoomDao {
    private final SQLiteDatabase db;

    public CircleRoomDao(String dbKey) {
        db = DatabaseHelper.getInstance().getDatabase(dbKey);
    }

    /** The room of the circle under parentId, or null when none is known. */
    public String getRoomId(String parentId, String enterCode) {
        Cursor cursor = db.rawQuery("select roomid from deproom_relation where parentid=? and enter_code=?",
                new String[] {StringUtils2.nullToEmpty(parentId), StringUtils2.nullToEmpty(enterCode)});
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** Stores the rooms of a company, replacing its known rooms first when clearOld. */
    public void saveRooms(List<CircleRoom> rooms, String enterCode, boolean clearOld) {
        if (clearOld) {
            db.execSQL("delete from deproom_relation where enter_code=?", new Object[] {enterCode});
        }
        for (CircleRoom room : rooms) {
            db.execSQL("delete from deproom_relation where enter_code=? and roomid=?", new Object[] {enterCode, room.roomId});
            db.execSQL("insert into deproom_relation (enter_code, deptid, parentid, roomid) values (?,?,?,?)",
                    new Object[] {enterCode, room.deptId, room.parentId, room.roomId});
        }
    }
}
