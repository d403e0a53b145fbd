/*
 * Pairs an album with its songs and a current position that playback moves forward and back
 * through. The index starts at -1 unless given, and the single-song accessors check hasValidSong
 * first, falling back to null, an empty string or 1. Both filling constructors number songs
 * lacking a track number by list position, which changes the Song objects passed in.
 */
package org.ixredor.simplemusicplayer.objects;

import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public class Playlist implements Serializable {

    private Album album;
    private List<Song> songList;
    private int index;

    public Playlist() {

    }

    public Playlist(Album album, List<Song> songList) {
        this.album = album;
        initSongList(songList);
        this.songList = songList;
        // -1 means nothing is selected yet, so the first setNextSong lands on index 0.
        this.index = -1;
    }

    public Playlist(Album album, List<Song> songList, int index) {
        this.album = album;
        initSongList(songList);
        this.songList = songList;
        this.index = index;
    }

    // Songs without a track number get their position in the list (1-based)
    private void initSongList(List<Song> songList) {
        for(int i = 0; i < songList.size(); i++){
            final Song song = songList.get(i);
            if (song.getTrackNumber() == 0) {
                song.setTrackNumber(i + 1);
            }
        }
    }

    public List<Song> getSongList() {
        return songList;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Moves without a bounds check; callers ask hasValidSong(true) first, otherwise the index
     * leaves the list and the getters return their fallbacks.
     */
    public void setNextSong() {
        this.index++;
        Log.d("SONG","Loaded index: " + index);
    }

    public void setPreviousSong() {
        this.index--;
        Log.d("SONG","Loaded index: " + index);
    }

    public void setSongIndex(int index) {
        this.index = index;
        Log.d("SONG","Loaded index: " + index);

    }

    /**
     * Looks one step ahead or back without moving. For example, at index 2 of 3 songs, next gives
     * 3, which is not below the size of 3, so the result is false.
     */
    public boolean hasValidSong(boolean next) {
        int nextIndex;
        if (next) {
            nextIndex = index + 1;
        } else {
            nextIndex = index - 1;
        }
        return nextIndex < songList.size() && nextIndex >=0;
    }

    public boolean hasValidSong() {
        return index < songList.size() && index >= 0;
    }

    public Uri getSongStream() {
        return hasValidSong() ? Uri.fromFile(new File(songList.get(index).getData())) : null;
    }

    public String getSongName() {
        return hasValidSong() ? songList.get(index).getTitle() : "";
    }

    public int getSongTrackNumber() {
        return hasValidSong() ? songList.get(index).getTrackNumber() : 1;
    }

    public Song getSong() {
        return hasValidSong() ? songList.get(index) : null;
    }

    /**
     * Unlike getSong(), there is no range check here, so an out-of-range index throws
     * IndexOutOfBoundsException from the list.
     */
    public Song getSong(int index) {
        return songList.get(index);
    }

    public Album getAlbum() {
        return album;
    }
}
