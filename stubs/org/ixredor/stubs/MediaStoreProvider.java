package org.ixredor.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.robolectric.Robolectric;

/**
 * Stand-in for the platform's media provider (authority "media"), which Robolectric lacks: one
 * SQLite table with the audio columns that the app reads and writes. Queries go through
 * SQLiteQueryBuilder, which wraps the selection in parentheses as the platform's provider does;
 * inserts give one album_id per album name.
 */
public class MediaStoreProvider extends ContentProvider {

    private static final String TABLE = "audio";

    private SQLiteOpenHelper helper;

    /**
     * Registers the provider and fills it from a songs file: one song a line,
     * "path|title|artist|album|year|track|duration", the path relative to the public Music folder.
     * Lines starting with # are comments.
     */
    public static void setUp(Context context, File songsFile) throws IOException {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        for (String line : Files.readAllLines(songsFile.toPath(), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] fields = line.split("\\|");
            insertSong(context, new File(music, fields[0]).getPath(), fields[1], fields[2], fields[3],
                    Integer.parseInt(fields[4]), Integer.parseInt(fields[5]), Integer.parseInt(fields[6]));
        }
    }

    public static Uri insertSong(Context context, String path, String title, String artist, String album,
                                 int year, int track, int duration) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DATA, path);
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.ALBUM, album);
        values.put(MediaStore.Audio.Media.YEAR, year);
        values.put(MediaStore.Audio.Media.TRACK, track);
        values.put(MediaStore.Audio.Media.DURATION, duration);
        return context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Override
    public boolean onCreate() {
        // No name: the table lives in memory for the life of the provider.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, "
                        + "artist TEXT, album TEXT, album_id INTEGER, _data TEXT, year INTEGER, track INTEGER, "
                        + "duration INTEGER, is_music INTEGER DEFAULT 1, is_notification INTEGER DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(TABLE);
        return builder.query(helper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        if (!values.containsKey(MediaStore.Audio.Media.ALBUM_ID)) {
            // The album's id when it is known already, else the next free one.
            try (Cursor cursor = db.rawQuery("SELECT IFNULL((SELECT album_id FROM " + TABLE + " WHERE album=? LIMIT 1), "
                    + "(SELECT IFNULL(MAX(album_id), 0) + 1 FROM " + TABLE + "))",
                    new String[]{values.getAsString(MediaStore.Audio.Media.ALBUM)})) {
                cursor.moveToFirst();
                values.put(MediaStore.Audio.Media.ALBUM_ID, cursor.getLong(0));
            }
        }
        return ContentUris.withAppendedId(uri, db.insert(TABLE, null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
