/*
 * Models one audio track: title, artist, album, file path, year and track number. It is filled
 * either from the current row of a MediaStore audio cursor or from a Parcel. writeToParcel and the
 * Parcel constructor must handle the fields in the same order, four strings and then two ints,
 * because a Parcel carries no field names.
 */
package org.ixredor.simplemusicplayer.objects;

import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

import java.io.File;

/**
 * A song is read from the current cursor row. It is Serializable through BaseObject, so a Playlist
 * can travel as an extra, and Parcelable for parcelable lists.
 */
public class Song extends BaseObject implements Parcelable {

    private String title;
    private String artist;
    private String albumName;
    private String data;
    private int year;
    private int trackNumber;

    /**
     * Reads the row the cursor currently points at, so the caller must position the cursor first.
     * The constructor neither moves nor closes the cursor.
     */
    public Song(Cursor cursor) {
        title = getStringFromCursor(cursor, MediaStore.Audio.Media.TITLE);
        artist = getStringFromCursor(cursor, MediaStore.Audio.Media.ARTIST);
        albumName = getStringFromCursor(cursor, MediaStore.Audio.Media.ALBUM);
        data = getStringFromCursor(cursor, MediaStore.Audio.Media.DATA);
        year = getIntFromCursor(cursor, MediaStore.Audio.Media.YEAR);
        trackNumber = getIntFromCursor(cursor, MediaStore.Audio.Media.TRACK);
    }

    protected Song(Parcel in) {
        title = in.readString();
        artist = in.readString();
        albumName = in.readString();
        data = in.readString();
        year = in.readInt();
        trackNumber = in.readInt();
    }

    public static final Creator<Song> CREATOR = new Creator<Song>() {
        @Override
        public Song createFromParcel(Parcel in) {
            return new Song(in);
        }

        @Override
        public Song[] newArray(int size) {
            return new Song[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getData() {
        return data;
    }

    public Uri getDataUri() {
        return Uri.fromFile(new File(data));
    }

    public int getYear() {
        return year;
    }

    public int getTrackNumber() {
        return trackNumber;
    }

    /**
     * trackNumber is the only field that can change after construction.
     */
    public void setTrackNumber(int trackNumber) {
        this.trackNumber = trackNumber;
    }

    @Override
    public int describeContents() {
        // No field is a file descriptor, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(albumName);
        dest.writeString(data);
        dest.writeInt(year);
        dest.writeInt(trackNumber);
    }
}
