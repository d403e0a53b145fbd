/*
 * Exercises three components directly, each in a host or view built by its test: AlbumsAdapter in
 * a SingleExpandableListView, SongsDialog on an activity that receives the playlist it creates,
 * and SwipeLayout's swipe threshold. Each test drives its component with clicks, touches or dialog
 * buttons. It reads the results back from fields or lists that the listeners fill.
 */
package org.ixredor.simplemusicplayer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.ixredor.simplemusicplayer.adapters.AlbumsAdapter;
import org.ixredor.simplemusicplayer.db.DataManager;
import org.ixredor.simplemusicplayer.dialogs.SongsDialog;
import org.ixredor.simplemusicplayer.objects.Album;
import org.ixredor.simplemusicplayer.objects.Artist;
import org.ixredor.simplemusicplayer.objects.Playlist;
import org.ixredor.simplemusicplayer.objects.Song;
import org.ixredor.simplemusicplayer.views.SingleExpandableListView;
import org.ixredor.simplemusicplayer.views.SwipeLayout;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class UnusedPartsTest extends Harness {

    @Test
    public void albumsAdapterKeepsOneArtistOpenAndReportsAlbums() throws Exception {
        // A plain Activity hosts the list so the adapter's rows get a real window and layout.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Map<Artist, List<Album>> data = DataManager.getInstance(app).getAlbumsInfo(null);
        List<Album> reported = new ArrayList<>();
        SingleExpandableListView list = new SingleExpandableListView(host);
        // Both the adapter's callback and the long-click listener below add to reported, so the
        // order of entries shows which path fired.
        list.setAdapter(new AlbumsAdapter(host, R.layout.item_album_group, R.layout.item_album,
                new ArrayList<>(data.keySet()), data, reported::add));
        list.setOnChildItemLongClickListener(album -> reported.add((Album) album));
        host.setContentView(list);

        // Expanding group 1 and then group 0 leaves only group 0 open, because the list keeps a
        // single group expanded.
        list.expandGroup(1);
        list.expandGroup(0);
        assertFalse(list.isGroupExpanded(1));
        assertTrue(list.isGroupExpanded(0));

        // Rows: Northern Lanterns, First Light, Harbour Songs, The Quiet Hours.
        waitFor(() -> list.getChildCount() == 4 && cover(list.getChildAt(2)).getDrawable() != null
                && list.getChildAt(1).findViewById(R.id.imageViewItemAlbumInfo).getVisibility() == View.VISIBLE);
        // Clicking First Light's info icon gives the first reported album.
        list.getChildAt(1).findViewById(R.id.imageViewItemAlbumInfo).performClick();
        assertEquals(View.INVISIBLE, list.getChildAt(2).findViewById(R.id.imageViewItemAlbumInfo).getVisibility());
        // Harbour Songs has no info icon and shows the ic_vinyl fallback cover.
        assertEquals(R.drawable.ic_vinyl, shadowOf(cover(list.getChildAt(2)).getDrawable()).getCreatedFromResId());

        View harbourSongs = list.getChildAt(2);
        // The touch lands at the vertical middle of the Harbour Songs row, 10 px in from the
        // list's left edge.
        float y = harbourSongs.getTop() + harbourSongs.getHeight() / 2f;
        // Only ACTION_DOWN is sent, never ACTION_UP. A second of looper time lets the long-press
        // timeout pass, which reports Harbour Songs as the second entry.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(2, reported.size());
        assertEquals("First Light", reported.get(0).getName());
        assertEquals("Harbour Songs", reported.get(1).getName());

        // Harbour Songs' row reused for First Light before Harbour Songs' answer comes.
        withLateAnswers(() -> {
            list.getExpandableListAdapter().getChildView(0, 1, false, harbourSongs, list);
            list.getExpandableListAdapter().getChildView(0, 0, false, harbourSongs, list);
        });
        // VISIBLE for First Light shows that Harbour Songs' late answer did not overwrite the
        // rebound row.
        assertEquals(View.VISIBLE, harbourSongs.findViewById(R.id.imageViewItemAlbumInfo).getVisibility());
    }

    private static ImageView cover(View row) {
        return (ImageView) row.findViewById(R.id.imageViewItemAlbumCover);
    }

    /**
     * Receives the playlist that SongsDialog creates and keeps it for the asserts. It is public
     * and static so Robolectric can instantiate it by reflection.
     */
    public static class Host extends Activity implements SongsDialog.OnPlaylistCreatedListener {
        Playlist playlist;

        @Override
        public void onPlaylistCreated(Playlist playlist) {
            this.playlist = playlist;
        }
    }

    @Test
    public void songsDialogHandsThePickedSongAndTheRestToItsActivity() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        ArrayList<Song> songs = new ArrayList<>(DataManager.getInstance(app).getSongList(album("Paper Moons")));
        // The second song's track is set to 0, yet the picker still lists "2. Paper Moons": a song
        // without a track is numbered by its position.
        songs.get(1).setTrackNumber(0);
        SongsDialog.newInstance(album("Paper Moons"), songs).show(host.getFragmentManager(), null);
        shadowOf(getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's custom view is the NumberPicker listing the songs.
        NumberPicker picker = (NumberPicker) shadowOf(dialog).getView();
        assertArrayEquals(new String[]{"1. Lamplight", "2. Paper Moons", "3. Slow Rivers", "4. Window Seat", "5. Last Tram"},
                picker.getDisplayedValues());
        // Value 2 picks "3. Slow Rivers". The created playlist holds it and the two songs after
        // it, so 3 of the 5.
        picker.setValue(2);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();

        assertEquals(3, host.playlist.getSongList().size());
        assertEquals("Slow Rivers", host.playlist.getSongList().get(0).getTitle());
        assertEquals("Last Tram", host.playlist.getSongList().get(2).getTitle());
    }

    @Test
    public void swipeLayoutReportsMovesOfMoreThanTwentyPixels() {
        SwipeLayout layout = new SwipeLayout(app);
        List<String> swipes = new ArrayList<>();
        layout.setOnLayoutSwipeListener(new SwipeLayout.OnLayoutSwipeListener() {
            @Override
            public void onLayoutSwipeDown() {
                swipes.add("down");
            }

            @Override
            public void onLayoutSwipeUp() {
                swipes.add("up");
            }
        });

        // Each pass starts with a fresh ACTION_DOWN at y 100. The targets 121 and 120 are moves of
        // 21 and 20 px down, and 79 and 80 are 21 and 20 px up. Only the 21-px moves are reported,
        // so a move of exactly 20 px does not count.
        for (float to : new float[]{121, 79, 120, 80}) {
            layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 100, 0));
            layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, to, 0));
        }
        assertEquals(List.of("down", "up"), swipes);
    }
}
