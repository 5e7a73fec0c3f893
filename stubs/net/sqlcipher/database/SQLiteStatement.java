// Stand-in for SQLCipher for Android's SQLiteStatement: hands on to android.database.sqlite.SQLiteStatement (a null string is bound as NULL).
package net.sqlcipher.database;

public class SQLiteStatement {
    private final android.database.sqlite.SQLiteStatement st;

    SQLiteStatement(android.database.sqlite.SQLiteStatement st) {
        this.st = st;
    }

    public void bindString(int index, String value) {
        if (value == null) {
            st.bindNull(index);
        } else {
            st.bindString(index, value);
        }
    }

    public void bindLong(int index, long value) {
        st.bindLong(index, value);
    }

    public long executeInsert() {
        return st.executeInsert();
    }

    public int executeUpdateDelete() {
        return st.executeUpdateDelete();
    }

    public void close() {
        st.close();
    }
}
