/*
 * Checks the library grid against the seeded media store. With permission granted, each artist row
 * is followed by its albums, artist rows span all four columns and album cells one, and a song
 * under a Download path is left out. With permission refused, no adapter is set and the grid has
 * no rows.
 */
package org.ixredor.simplemusicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.Arrays;

import org.ixredor.simplemusicplayer.activities.PlayerActivity;
import org.ixredor.stubs.MediaStoreProvider;
import org.junit.Test;

public class LibraryTest extends Harness {

    @Test
    public void listsEachArtistFullWidthThenItsAlbumsFourToARowFromTheMusicFolderOnly() throws Exception {
        // Neither Outsider nor Voice Notes is in the expected rows, so this path must be skipped.
        MediaStoreProvider.insertSong(app, "/sdcard/Download/memo.mp3", "Memo", "Outsider", "Voice Notes", 2020, 1, 1000);

        PlayerActivity activity = startLibrary(true);

        assertEquals(Arrays.asList("Northern Lanterns", "  First Light", "  Harbour Songs", "The Quiet Hours", "  Paper Moons"),
                gridRows(activity));
        GridLayoutManager layout = (GridLayoutManager) grid(activity).getLayoutManager();
        assertEquals(4, layout.getSpanCount());
        // Position 0 is an artist row spanning all 4 columns, and position 1, its first album,
        // spans 1, so four albums fit a row.
        assertEquals(4, layout.getSpanSizeLookup().getSpanSize(0));
        assertEquals(1, layout.getSpanSizeLookup().getSpanSize(1));
    }

    @Test
    public void refusedPermissionLeavesTheListEmpty() throws Exception {
        PlayerActivity activity = startLibrary(false);
        Thread.sleep(200);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();

        RecyclerView grid = grid(activity);
        assertNull(grid.getAdapter());
        assertEquals(0, grid.getChildCount());
    }
}
