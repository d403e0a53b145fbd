/*
 * Wraps one artist name read from a media cursor, with equality and hash taken from that name so
 * it can key the artist-to-albums map loaded by AlbumsRetriever.
 */
package org.ixredor.simplemusicplayer.objects;

import android.database.Cursor;
import android.provider.MediaStore;

public class Artist extends BaseObject {

    private String name;

    /**
     * If the cursor has no artist column, name stays null.
     */
    public Artist(Cursor cursor) {
        name = getStringFromCursor(cursor, MediaStore.Audio.Artists.ARTIST);
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj == null) {
            result = false;
        } else if (this == obj) {
            result = true;
        } else {
            if (this.getClass() == obj.getClass()) {
                Artist artist = (Artist) obj;
                result = name.equals(artist.name);
            }
        }

        return result;
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
