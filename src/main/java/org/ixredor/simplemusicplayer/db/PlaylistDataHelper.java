/*
 * Defines the schema for a local SQLite playlist database with one table holding an album name, an
 * integer index and a playing flag stored as an integer. SQLiteOpenHelper calls onCreate when the
 * database file is first created and onUpgrade when a higher version is requested.
 */
package org.ixredor.simplemusicplayer.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PlaylistDataHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "playlist.db";
    private static int DB_VERSION = 1;

    public static final String TABLE_NAME = "Playlist";
    public static final String ALBUM_NAME = "_album";
    public static final String PLAYLIST_INDEX = "_index";
    public static final String IS_PLAYING = "_playing";

    public PlaylistDataHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        // create the table
        String command = "CREATE TABLE " + TABLE_NAME +
                                           " (" + ALBUM_NAME + " TEXT, " +
                                           PLAYLIST_INDEX + " INTEGER, " +
                                           IS_PLAYING + " INTEGER)";
        sqLiteDatabase.execSQL(command);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldV, int newV) {
        // Stores the new version in the static field, so helpers built later in the same process
        // pass it to the superclass constructor.
        DB_VERSION = newV;

        // make new table
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        // Rebuilds the table after the drop, so rows stored under the old version are discarded
        // rather than migrated.
        onCreate(sqLiteDatabase);
    }


}
