/*
 * Holds one album row read from a media cursor, with an AlbumInfo that can be attached later
 * through setInfo. Equality and hashing use only the album name, so two albums with the same title
 * by different artists count as one in sets and maps.
 */
package org.ixredor.simplemusicplayer.objects;

import android.database.Cursor;
import android.provider.MediaStore;

import org.ixredor.lastfm.objects.AlbumInfo;

public class Album extends BaseObject {

    private long id;
    private String path;
    private String album;
    private String artist;
    private AlbumInfo info;

    public Album() {

    }

    /**
     * Reads the album_id, album, artist and _data columns through the BaseObject helpers, so any
     * column the cursor lacks leaves id at 0 or the string at null.
     */
    public Album(Cursor cursor) {
        id = getLongFromCursor(cursor, "album_id");
        album = getStringFromCursor(cursor,MediaStore.Audio.Albums.ALBUM);
        artist = getStringFromCursor(cursor, MediaStore.Audio.Albums.ARTIST);
        path = getStringFromCursor(cursor, "_data");
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return album;
    }

    public String getArtist() {
        return artist;
    }

    public AlbumInfo getInfo() {
        return info;
    }

    public void setInfo(AlbumInfo info) {
        this.info = info;
    }

    public boolean hasInfo() {
        return info != null;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj == null) {
            result = false;
        } else {
            if (this == obj) {
                result = true;
            } else {
                if (this.getClass() == obj.getClass()) {
                    Album album = (Album) obj;
                    // Compares the name alone, ignoring id, artist and path; the exact class check
                    // means a subclass instance never equals a plain Album.
                    result = (this.album.equals(album.album));
                }
            }
        }

        return result;
    }

    // Equal albums share a hash, as maps and sets need, so it too comes from the name alone.
    @Override
    public int hashCode() {
        return album.hashCode();
    }
}
