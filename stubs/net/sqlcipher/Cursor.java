// Stand-in for SQLCipher for Android's net.sqlcipher.Cursor: the android.database.Cursor of a query, as is.
package net.sqlcipher;

import android.database.CursorWrapper;

public class Cursor extends CursorWrapper {
    public Cursor(android.database.Cursor cursor) {
        super(cursor);
    }
}
