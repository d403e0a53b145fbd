package org.ixredor.simplemusicplayer.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.ixredor.simplemusicplayer.objects.Album;
import org.ixredor.simplemusicplayer.objects.Artist;
import org.ixredor.simplemusicplayer.objects.Song;

/**
 * Singleton class which handles all the heavy lifting with the db
 */
public class DataManager {

    /**
     * The RUNNING_* keys live in the "local.db" preferences and together describe the album,
     * position and play state to resume.
     */
    private static final String LONG_CLICK_INFO = "long_click_info";
    private static final String RUNNING_ALBUM_NAME = "_album";
    private static final String RUNNING_SONG_INDEX = "_index";
    private static final String RUNNING_PLAYING_FLAG = "_playing";

    // singleton instance
    private static DataManager instance = null;

    private ContentResolver resolver;
    private SharedPreferences preferences;
    private PlaylistDataHelper playlistDataHelper;

    /**
     * Constructor - just initialize the data fields. private for singleton
     * @param context calling context
     */
    private DataManager(Context context){
        // The first context's resolver and preferences are kept for the life of the singleton.
        this.resolver = context.getContentResolver();
        this.preferences = context.getSharedPreferences("local.db", Context.MODE_PRIVATE);
        this.playlistDataHelper = new PlaylistDataHelper(context);
    }

    // singleton instance
    public static DataManager getInstance(Context context) {
        // Only the first caller's context builds the instance; contexts passed later are ignored.
        if ( instance == null )
            instance = new DataManager(context);

        return instance;
    }

    /**
     * Get all the albums sorted by artists
     * @param query an optional query string for the artist
     */
    public Map<Artist, List<Album>> getAlbumsInfo(@Nullable String query) {

        // get Music path
        String musicDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getPath();

        // first check if there's a query string
        String querySelection = "";
        if ( query != null )
            querySelection = " AND artist LIKE ?";

        // first get all the different artists
        final String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Artists.ARTIST};
        // The stray ")" and "(" close and reopen the parentheses the provider wraps around the
        // selection, so GROUP BY gives one row per artist.
        final String selection = MediaStore.Audio.Media.IS_MUSIC + "=? AND " +
                                MediaStore.Audio.Media.IS_NOTIFICATION + "=? " + querySelection +
                                ") GROUP BY (" + MediaStore.Audio.Media.ARTIST;
        // Argument order must match the placeholders: IS_MUSIC=1, IS_NOTIFICATION=0, then the
        // optional LIKE pattern. Any "%" or "_" in query also acts as a wildcard.
        String[] selectionArgs;
        // optional query string for searching
        if ( query == null )
            selectionArgs = new String[] {String.valueOf(1), String.valueOf(0)};
        else
            selectionArgs = new String[] {String.valueOf(1), String.valueOf(0), "%"+query+"%"};

        // sort ascending by artist name
        final String orderBy = MediaStore.Audio.Artists.ARTIST + " ASC";

        // do the query
        Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, orderBy);

        // this holds the resulting objects
        final Map<Artist, List<Album>> data = new LinkedHashMap<Artist, List<Album>>();

        // Now add all the albums sorted by each time artist
        if ( cursor != null && cursor.moveToFirst() ) {
            do {
                // create the artist object
                Artist artist = new Artist(cursor);

                // get all the albums per said artist and add to map
                final String[] projection2 = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ALBUM,
                        MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DATA};
                // Same parenthesis trick, one row per album. The Music path is put straight into
                // the SQL, so only files under the public Music directory count.
                final String selection2 = MediaStore.Audio.Media.ARTIST + "=? AND " +
                        MediaStore.Audio.Media.IS_MUSIC + "=? AND _data LIKE '"+musicDirectory+"%') GROUP BY (" +
                        MediaStore.Audio.Media.ALBUM;
                // Artist name first, then IS_MUSIC=1, matching the placeholder order.
                final String[] selectionArgs2 = { artist.getName(), String.valueOf(1) };
                final String orderBy2 = MediaStore.Audio.Media.ALBUM + " ASC";
                final Cursor cursor2 = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection2, selection2, selectionArgs2, orderBy2);

                // now create the albums for this specific artist
                if ( cursor2 != null && cursor2.moveToFirst() ) {
                    final List<Album> albums = new ArrayList<Album>();
                    do {
                        albums.add( new Album(cursor2) );
                    } while (cursor2.moveToNext());

                    // link this artist to all his albums and add to map
                    data.put(artist, albums);
                }
                if ( cursor2 != null ) cursor2.close();
            } while (cursor.moveToNext());

        }
        if ( cursor != null ) cursor.close();

        // LinkedHashMap keeps artists in ascending name order. The map is empty when nothing
        // matches or the query returns null.
        return data;
    }

    /**
     * Gets the songs of an album
     * @param album album to analyze
     * @return list of songs
     */
    public List<Song> getSongList(Album album) {

        // get song list
        final String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                                        MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.YEAR,
                                        MediaStore.Audio.Media.TRACK, MediaStore.Audio.Media.DURATION};
        // Matches the album as getAlbumsInfo lists it: its name and artist, under the Music path.
        final String musicDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getPath();
        final String selection = MediaStore.Audio.Media.ALBUM + "=? AND " + MediaStore.Audio.Media.ARTIST + "=? AND _data LIKE ?";
        final String[] selectionArgs = {album.getName(), album.getArtist(), musicDirectory + "%"};
        // Orders by the raw TRACK value, ascending.
        final String orderBy = MediaStore.Audio.Media.TRACK + " ASC";
        final Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, orderBy);
        final List<Song> songList = new ArrayList<Song>();

        // create the songs
        if ( cursor != null && cursor.moveToFirst() ) {
            do {
                songList.add(new Song(cursor));
            } while (cursor.moveToNext());
        }
        if ( cursor != null ) cursor.close();

        // Empty list when the album has no rows or the query returns null.
        return songList;
    }

    /**
     * Updates album data with given details
     * @param currentAlbumID album to update
     * @param newName new album name
     * @param newArtist new artist for album
     * @return success status
     */
    public boolean updateAlbum(long currentAlbumID, String newName, String newArtist) {

        // init update objects
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.ALBUM, newName);
        values.put(MediaStore.Audio.Media.ARTIST, newArtist);
        // Every song row with this ALBUM_ID is rewritten, so all tracks of the album get the new
        // name and artist.
        final String where = MediaStore.Audio.Media.ALBUM_ID + "=?";
        final String[] args = {String.valueOf(currentAlbumID)};

        // perform update
        final int rows = resolver.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, where, args);

        // True when at least one row changed. False when no song has this album id.
        return rows > 0;
    }

    public boolean isNeededToShowLongClickSnackbar() {
        // Defaults to true, so the hint shows until removeLongClickSnackbar has been called once.
        return preferences.getBoolean(LONG_CLICK_INFO, true);
    }

    public void removeLongClickSnackbar() {
        preferences.edit()
                .putBoolean(LONG_CLICK_INFO, false)
                .apply();
    }

    public String getAlbumName() {
        // Null until an album has been stored.
        return preferences.getString(RUNNING_ALBUM_NAME, null);
    }

    /**
     * A new album clears the index and playing flag, so getSongIndex returns 0 and isPlaying false
     * until they are set again.
     */
    public void setAlbumName(String albumName) {
        preferences.edit()
                .putString(RUNNING_ALBUM_NAME, albumName)
                .remove(RUNNING_PLAYING_FLAG)
                .remove(RUNNING_SONG_INDEX)
                .apply();
    }

    public int getSongIndex() {
        return preferences.getInt(RUNNING_SONG_INDEX, 0);
    }

    public void setSongIndex(int index) {
        preferences.edit()
                .putInt(RUNNING_SONG_INDEX, index)
                .apply();
    }

    public boolean isPlaying() {
        return preferences.getBoolean(RUNNING_PLAYING_FLAG, false);
    }

    public void setPlaying(boolean playing) {
        preferences.edit()
                .putBoolean(RUNNING_PLAYING_FLAG, playing)
                .apply();
    }
}
