/*
 * Tests the model objects on Robolectric: Song built from cursor rows, Playlist's track numbering
 * and stepping, and AlbumInfo parsed from an album XML element. The songs helper gives Song a
 * cursor with only the title, _data and track columns.
 */
package org.ixredor.simplemusicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.MatrixCursor;

import java.util.ArrayList;
import java.util.List;

import org.ixredor.lastfm.objects.AlbumInfo;
import org.ixredor.lastfm.objects.Image;
import org.ixredor.lastfm.objects.TrackInfo;
import org.ixredor.simplemusicplayer.objects.Playlist;
import org.ixredor.simplemusicplayer.objects.Song;
import org.jdom2.input.SAXBuilder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObjectsTest {

    /**
     * Builds one Song per track number, with title and path taken from the row index. For example,
     * songs(0, 7, 0) gives "Song 0" at /music/0.mp3, "Song 1" at /music/1.mp3 and "Song 2" at
     * /music/2.mp3.
     */
    private static List<Song> songs(int... trackNumbers) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"title", "_data", "track"});
        for (int track : trackNumbers) {
            // getCount() is read before addRow, so it equals the index of the row being added.
            cursor.addRow(new Object[]{"Song " + cursor.getCount(), "/music/" + cursor.getCount() + ".mp3", track});
        }
        List<Song> songs = new ArrayList<>();
        while (cursor.moveToNext()) {
            songs.add(new Song(cursor));
        }
        return songs;
    }

    @Test
    public void playlistNumbersSongsWithoutATrackByTheirPosition() {
        // With tracks 0, 7, 0, each zero becomes its 1-based position (1 and 3) while 7 is kept.
        Playlist playlist = new Playlist(null, songs(0, 7, 0));

        assertEquals(1, playlist.getSong(0).getTrackNumber());
        assertEquals(7, playlist.getSong(1).getTrackNumber());
        assertEquals(3, playlist.getSong(2).getTrackNumber());
    }

    @Test
    public void playlistStepsStayInsideTheSongsAtBothEnds() {
        Playlist playlist = new Playlist(null, songs(1, 2, 3));

        // Before the first step no song is selected.
        assertFalse(playlist.hasValidSong());
        // The flag picks a direction: true asks for a next song, false for a previous one. Before
        // the first step only a next one exists.
        assertFalse(playlist.hasValidSong(false));
        assertTrue(playlist.hasValidSong(true));
        assertNull(playlist.getSong());
        assertNull(playlist.getSongStream());

        playlist.setNextSong();
        assertEquals("Song 0", playlist.getSongName());
        assertEquals("/music/0.mp3", playlist.getSongStream().getPath());
        // The first song has nothing before it.
        assertFalse(playlist.hasValidSong(false));

        playlist.setNextSong();
        playlist.setNextSong();
        assertEquals(3, playlist.getSongTrackNumber());
        // Two more steps reach the last of three songs: track 3, with a previous song but no next.
        assertFalse(playlist.hasValidSong(true));
        assertTrue(playlist.hasValidSong(false));
    }

    @Test
    public void albumInfoFallsBackToTheFirstImageAndKeepsTheNameOfATrackWithABadRank() throws Exception {
        // One album with two images, no wiki element, and a single track whose rank attribute is
        // not a number.
        AlbumInfo info = new AlbumInfo(new SAXBuilder().build(new java.io.StringReader("<album><name>A</name>"
                + "<image size=\"small\">s.png</image><image size=\"large\">l.png</image>"
                + "<tracks><track rank=\"x\"><name>T</name><duration>90</duration></track></tracks></album>")).getRootElement());

        assertEquals("l.png", info.getImage(Image.Size.large).getUrl());
        // No image has size medium, so the first image, s.png, is returned.
        assertEquals("s.png", info.getImage(Image.Size.medium).getUrl());
        assertNull(info.getWiki());
        TrackInfo track = info.getTracks().get(0);
        assertEquals("T", track.getName());
        // The unparsable rank "x" yields track number 0, while the name is still read.
        assertEquals(0, track.getTrackNumber());
    }
}
