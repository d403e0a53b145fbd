/*
 * Checks library actions from the user's side: searching the grid, editing an album's name and
 * artist, quitting, the album screen's title and track order, and SongsAdapter's clamping of the
 * selected index. Results are read back from views, from MediaStore through the content resolver,
 * or from DataManager.
 */
package org.ixredor.simplemusicplayer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.ixredor.simplemusicplayer.adapters.SongsAdapter;
import org.ixredor.simplemusicplayer.db.DataManager;
import org.ixredor.simplemusicplayer.mediautils.MusicService;
import org.ixredor.stubs.MediaStoreProvider;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class LibraryActionsTest extends Harness {

    /**
     * The grid in its full state, in the form gridRows returns: each artist followed by its
     * albums, indented by two spaces.
     */
    private static final List<String> ALL = Arrays.asList("Northern Lanterns", "  First Light", "  Harbour Songs",
            "The Quiet Hours", "  Paper Moons");

    @Test
    public void searchFiltersByAlbumOrArtistIgnoringCaseAndAnEmptyQueryShowsAll() throws Exception {
        library = startLibrary(true);
        // The search view is found by walking the window's whole view tree rather than by id.
        SearchView search = find(library.getWindow().getDecorView(), SearchView.class);

        search.setQuery("MOONS", false);
        // Matching ignores case, so "MOONS" keeps Paper Moons, and its artist's header stays above
        // it.
        waitFor(() -> gridRows(library).equals(Arrays.asList("The Quiet Hours", "  Paper Moons")));
        search.setQuery("lantern", false);
        // "lantern" matches the artist Northern Lanterns, so its header and both its albums
        // remain, the first three rows of ALL.
        waitFor(() -> gridRows(library).equals(ALL.subList(0, 3)));
        search.setQuery("", false);
        waitFor(() -> gridRows(library).equals(ALL));
    }

    private static <T> T find(View view, Class<T> type) {
        // Searches depth first: returns the view itself if it matches, otherwise the first match
        // among its children in order, or null when there is none.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // The instanceof check in the loop condition ends the loop at once for views that are not
        // groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void editAlbumRewritesEverySongOfTheAlbumAndIgnoresAnEmptyName() throws Exception {
        library = startLibrary(true);

        AlertDialog dialog = editAlbum("First Light");
        EditText name = (EditText) dialog.findViewById(R.id.editTextDialogEditAlbumName);
        EditText artist = (EditText) dialog.findViewById(R.id.editTextDialogEditAlbumArtist);
        assertEquals("First Light", name.getText().toString());
        assertEquals("Northern Lanterns", artist.getText().toString());
        name.setText("Sunrise");
        artist.setText("Lantern Trio");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The edited album now shows under its new artist, Lantern Trio, listed before Northern
        // Lanterns, which keeps only Harbour Songs.
        waitFor(() -> gridRows(library).equals(Arrays.asList("Lantern Trio", "  Sunrise", "Northern Lanterns",
                "  Harbour Songs", "The Quiet Hours", "  Paper Moons")));
        // The three songs now found under the new album name in MediaStore all carry the new
        // artist.
        assertEquals(Arrays.asList("Lantern Trio", "Lantern Trio", "Lantern Trio"), artistsOf("Sunrise"));

        dialog = editAlbum("Harbour Songs");
        ((EditText) dialog.findViewById(R.id.editTextDialogEditAlbumName)).setText("");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // The empty name changes nothing: both Harbour Songs rows still have that name and their
        // artist.
        assertEquals(Arrays.asList("Northern Lanterns", "Northern Lanterns"), artistsOf("Harbour Songs"));
    }

    private AlertDialog editAlbum(String album) {
        // A long press on an album cell opens the edit dialog, and idling lets it be shown before
        // it is fetched.
        albumCell(library, album).performLongClick();
        shadowOf(getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private List<String> artistsOf(String album) {
        List<String> artists = new ArrayList<>();
        // Reads MediaStore directly, with the album name as a bound argument, so the check does
        // not depend on the grid. The try block closes the cursor.
        try (Cursor cursor = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.ARTIST}, MediaStore.Audio.Media.ALBUM + "=?", new String[]{album}, null)) {
            while (cursor.moveToNext()) {
                artists.add(cursor.getString(0));
            }
        }
        return artists;
    }

    @Test
    public void quitForgetsTheAlbumStopsTheServiceAndCloses() throws Exception {
        library = startLibrary(true);
        // A remembered album is set first so the test can see quitting clear it.
        DataManager.getInstance(app).setAlbumName("First Light");

        shadowOf(library).clickMenuItem(R.id.action_quit);

        assertNull(DataManager.getInstance(app).getAlbumName());
        // Quitting must ask for MusicService to be stopped, checked by the class name in the stop
        // intent.
        assertEquals(MusicService.class.getName(), shadowOf(library).getNextStoppedService().getComponent().getClassName());
        assertTrue(library.isFinishing());
    }

    @Test
    public void albumScreenIsTitledAndListsItsSongsInTrackOrder() throws Exception {
        // Another artist's album of the same name, and a copy of one of its songs outside Music.
        MediaStoreProvider.insertSong(app, new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC),
                "Tide Band/Harbour Songs/01 Piers.mp3").getPath(), "Piers", "Tide Band", "Harbour Songs", 0, 1, 100000);
        // On the album screen Gulls is listed first with the album's other song, while Piers, by
        // another artist, is absent.
        MediaStoreProvider.insertSong(app, new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "Gulls.mp3").getPath(), "Gulls", "Northern Lanterns", "Harbour Songs", 0, 1, 150000);
        library = startLibrary(true);

        albumScreen = openAlbum(library, "First Light");
        // The toolbar title joins album and artist with " - ".
        assertEquals("First Light - Northern Lanterns", ((Toolbar) albumScreen.findViewById(R.id.toolbar)).getTitle());
        // Each row is the numbered song name, the artist, and the album info, as in "1. Dawn
        // Chorus|Northern Lanterns|First Light (2015)". The Harbour Songs rows show no year.
        assertEquals(Arrays.asList("1. Dawn Chorus|Northern Lanterns|First Light (2015)",
                "2. Morning Tide|Northern Lanterns|First Light (2015)", "3. Open Water|Northern Lanterns|First Light (2015)"),
                songRows());

        albumScreen = openAlbum(library, "Harbour Songs");
        assertEquals(Arrays.asList("1. Gulls|Northern Lanterns|Harbour Songs", "2. Quayside|Northern Lanterns|Harbour Songs"),
                songRows());
    }

    private List<String> songRows() {
        ListView list = (ListView) albumScreen.findViewById(R.id.listViewPlaylist);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Joining the three texts with "|" lets one list comparison check every visible row.
            rows.add(text(row, R.id.textViewItemSongName) + "|" + text(row, R.id.textViewItemSongArtistName)
                    + "|" + text(row, R.id.textViewItemSongAlbumInfo));
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void songsAdapterKeepsTheHighlightInsideTheList() {
        // Builds the adapter directly from the three First Light songs, with no activity involved.
        SongsAdapter adapter = new SongsAdapter(app, R.layout.item_song, DataManager.getInstance(app).getSongList(album("First Light")));

        // An index past the end clamps to the last song, so 7 becomes 2 for three songs; a
        // negative index clamps to 0.
        adapter.setSelectedIndex(7);
        assertEquals(2, adapter.getSelectedIndex());
        adapter.setSelectedIndex(-3);
        assertEquals(0, adapter.getSelectedIndex());
    }
}
