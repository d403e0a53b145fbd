/*
 * Gives the cursor-built model classes column readers that tolerate absent columns, and makes
 * those classes Serializable.
 */
package org.ixredor.simplemusicplayer.objects;

import android.database.Cursor;

import java.io.Serializable;

public class BaseObject implements Serializable{

    protected String getStringFromCursor(Cursor cursor, String columnName) {
        // getColumnIndex returns -1 for an absent column, so this yields null and the numeric
        // readers yield 0 instead of throwing. Each reads the cursor's current row, so the caller
        // must have moved the cursor onto a row first.
        final int index = cursor.getColumnIndex(columnName);
        String string = null;
        if (index > -1) {
            string = cursor.getString(index);
        }
        return string;
    }

    protected long getLongFromCursor(Cursor cursor, String columnName) {
        final int index = cursor.getColumnIndex(columnName);
        long result = 0;
        if (index > -1) {
            result = cursor.getLong(index);
        }
        return result;
    }

    protected int getIntFromCursor(Cursor cursor, String columnName) {
        final int index = cursor.getColumnIndex(columnName);
        int result = 0;
        if (index > -1) {
            result = cursor.getInt(index);
        }
        return result;
    }
}
