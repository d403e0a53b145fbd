/*
 * Drives playback through the library screen, the album screen, MusicService and its foreground
 * notification. Each test checks one or more of: the player state, what DataManager records, the
 * notification text and actions, the highlighted song row, the play button icon, the visualizer,
 * and the library's playing mark. Tests act through views, notification PendingIntents or the
 * telephony call state. They idle the main looper so that posted work and broadcasts run before
 * each check. The service and player fields are inherited and are read only after startService.
 */
package org.ixredor.simplemusicplayer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.audiofx.Visualizer;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.ixredor.simplemusicplayer.activities.AlbumActivity;
import org.ixredor.simplemusicplayer.db.DataManager;
import org.ixredor.simplemusicplayer.mediautils.MusicPlayer;
import org.ixredor.simplemusicplayer.mediautils.MusicService;
import org.ixredor.simplemusicplayer.objects.Playlist;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowVisualizer;

public class PlaybackTest extends Harness {

    @Test
    public void playButtonPlaysTheWholeAlbumSongAfterSong() throws Exception {
        library = startLibrary(true);
        albumScreen = openAlbum(library, "First Light");
        // The first press asks for RECORD_AUDIO. The test grants it and hands the result to the
        // activity, which then starts the service with the album's playlist.
        albumScreen.findViewById(R.id.fabPlay).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(albumScreen).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        shadowOf(app).grantPermissions(request.requestedPermissions);
        albumScreen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // peek rather than get, so the started-service intent stays queued.
        Intent start = shadowOf(albumScreen).peekNextStartedService();
        assertEquals(3, ((Playlist) start.getSerializableExtra(MusicService.PLAYLIST_EXTRA)).getSongList().size());

        List<Integer> indexes = new ArrayList<>();
        // Registered before the service starts so the first change, index 0, is caught. The value
        // -2 would mark a broadcast without the index extra.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                indexes.add(intent.getIntExtra(MusicService.SONG_INDEX_EXTRA, -2));
            }
        }, new IntentFilter(MusicService.SONG_CHANGE_ACTION));
        startService(albumScreen);
        waitFor(() -> shadowOf(service).getLastForegroundNotification() != null);

        assertEquals(State.STARTED, shadowOf(player).getState());
        assertEquals("First Light", DataManager.getInstance(app).getAlbumName());
        assertEquals(0, DataManager.getInstance(app).getSongIndex());
        assertTrue(DataManager.getInstance(app).isPlaying());
        android.app.Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("1. Dawn Chorus", notification.extras.getCharSequence(android.app.Notification.EXTRA_TITLE).toString());
        assertEquals("First Light (2015)", notification.extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());
        // Three actions: the later tests use 0 as previous and 2 as next.
        assertEquals(3, notification.actions.length);
        assertEquals(View.VISIBLE, albumScreen.findViewById(R.id.container).getVisibility());

        // Four seconds of looper time let the songs end one after another. The expected list is
        // indexes 0, 1, 2 and then a final -1 after the last song.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(Arrays.asList(0, 1, 2, -1), indexes);
    }

    @Test
    public void playButtonDoesNothingUntilTheSongsHaveLoaded() throws Exception {
        library = startLibrary(true);
        albumCell(library, "First Light").performClick();
        // create() alone does not start or resume the activity, and the button is pressed after
        // only a short sleep.
        albumScreen = Robolectric.buildActivity(AlbumActivity.class, shadowOf(library).getNextStartedActivity()).create().get();
        Thread.sleep(200);

        albumScreen.findViewById(R.id.fabPlay).performClick();
        // No service and no permission request: a press that comes this early has no effect.
        assertNull(shadowOf(albumScreen).getNextStartedService());
        assertNull(shadowOf(albumScreen).getLastRequestedPermission());
    }

    @Test
    public void tappingTheThirdSongPlaysItAndHighlightsItsRow() throws Exception {
        library = startLibrary(true);
        // Granted up front, so no permission request has to be answered before the row tap plays.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        albumScreen = openAlbum(library, "Paper Moons");
        ListView list = (ListView) albumScreen.findViewById(R.id.listViewPlaylist);
        // Position 2 is the third row, which the notification title and highlight must then match.
        list.performItemClick(list.getChildAt(2), 2, 2);
        startService(albumScreen);

        waitFor(() -> shadowOf(service).getLastForegroundNotification() != null);
        assertEquals("3. Slow Rivers", shadowOf(service).getLastForegroundNotification().extras
                .getCharSequence(android.app.Notification.EXTRA_TITLE).toString());
        assertEquals(State.STARTED, shadowOf(player).getState());
        assertEquals(2, highlightedRow());
    }

    @Test
    public void playButtonPausesAndResumesAndTheScreenFollows() throws Exception {
        play("Harbour Songs");
        View button = albumScreen.findViewById(R.id.fabPlay);

        // Each press toggles. Pausing swaps the icon to play and hides the visualizer container,
        // and resuming restores both.
        button.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(State.PAUSED, shadowOf(player).getState());
        assertFalse(DataManager.getInstance(app).isPlaying());
        assertEquals(R.drawable.ic_av_play_arrow, icon());
        assertEquals(View.GONE, albumScreen.findViewById(R.id.container).getVisibility());

        button.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(State.STARTED, shadowOf(player).getState());
        assertEquals(R.drawable.ic_av_pause, icon());
        assertEquals(View.VISIBLE, albumScreen.findViewById(R.id.container).getVisibility());
    }

    @Test
    public void notificationPreviousAndNextMoveTheSongAndStopAtBothEnds() throws Exception {
        play("First Light");
        // Previous at the first song leaves the index at 0.
        tapNotificationAction(0);
        assertEquals(0, DataManager.getInstance(app).getSongIndex());
        assertEquals(0, highlightedRow());

        // Three nexts from index 0 stop at 2, the last index of this three-song album, instead of
        // running past it.
        tapNotificationAction(2);
        tapNotificationAction(2);
        tapNotificationAction(2);
        assertEquals(2, DataManager.getInstance(app).getSongIndex());
        assertEquals(2, highlightedRow());

        tapNotificationAction(0);
        assertEquals(1, DataManager.getInstance(app).getSongIndex());
        assertEquals(1, highlightedRow());
        // Stepping back keeps the player started.
        assertEquals(State.STARTED, shadowOf(player).getState());
    }

    @Test
    public void eachSongReleasesThePreviousSongsVisualizer() throws Exception {
        play("First Light");
        // Captured before the song change, so the same object can be checked after it.
        Visualizer first = visualizer();
        tapNotificationAction(2);
        assertNotSame(first, visualizer());
        // setEnabled throws IllegalStateException on a released Visualizer, so this proves the
        // first one was released when the next song began.
        assertThrows(IllegalStateException.class, () -> first.setEnabled(true));
    }

    /**
     * Reads MusicPlayer's private visualizer field from the current player by reflection, since
     * the class exposes no getter.
     */
    private Visualizer visualizer() throws Exception {
        java.lang.reflect.Field field = MusicPlayer.class.getDeclaredField("visualizer");
        field.setAccessible(true);
        return (Visualizer) field.get(player);
    }

    @Test
    public void ringingPausesAndIdleResumesOnlyWhatTheCallPaused() throws Exception {
        play("Harbour Songs");
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);

        // The shadow's call-state change reaches the app's call-state listener, and idling the
        // main looper lets its pause or resume run.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(getMainLooper()).idle();
        assertEquals(State.PAUSED, shadowOf(player).getState());

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        shadowOf(getMainLooper()).idle();
        assertEquals(State.STARTED, shadowOf(player).getState());

        // Paused by the user before the call: its end leaves the song paused.
        albumScreen.findViewById(R.id.fabPlay).performClick();
        shadowOf(getMainLooper()).idle();
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        shadowOf(getMainLooper()).idle();
        assertEquals(State.PAUSED, shadowOf(player).getState());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void waveformCaptureIsDrawnByTheVisualizerView() throws Exception {
        play("Harbour Songs");
        // The shadow lets the test supply the waveform data and fire a capture on demand.
        ShadowVisualizer visualizer = Shadow.extract(visualizer());
        // Silence: every sample on the centre line.
        visualizer.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getWaveForm(byte[] waveform) {
                Arrays.fill(waveform, (byte) 0x80);
                return Visualizer.SUCCESS;
            }
        });
        // The container's first child is the view that draws the waveform.
        View view = ((ViewGroup) albumScreen.findViewById(R.id.container)).getChildAt(0);

        // Before any capture the centre pixel is 0, fully transparent, so the later black pixel
        // can only come from the captured waveform.
        assertEquals(0, draw(view).getPixel(view.getWidth() / 2, view.getHeight() / 2));
        visualizer.triggerDataCapture();
        shadowOf(getMainLooper()).idle();
        // With every sample at the centre value, the drawn line crosses the view's centre pixel in
        // black.
        assertEquals(Color.BLACK, draw(view).getPixel(view.getWidth() / 2, view.getHeight() / 2));
    }

    private static Bitmap draw(View view) {
        // Uses the view's laid-out size, so the view must already be measured and laid out. Pixels
        // that nothing draws stay 0.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void libraryMarksTheAlbumThatIsPlaying() throws Exception {
        play("Paper Moons");

        // Polled rather than checked once, since the mark need not be set when play returns. The
        // other albums' marks are INVISIBLE, not GONE.
        waitFor(() -> albumCell(library, "Paper Moons").findViewById(R.id.imageViewItemAlbumPlaying).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, albumCell(library, "First Light").findViewById(R.id.imageViewItemAlbumPlaying).getVisibility());
        assertEquals(View.INVISIBLE, albumCell(library, "Harbour Songs").findViewById(R.id.imageViewItemAlbumPlaying).getVisibility());
    }

    @Test
    public void reopenedAlbumScreenRestoresTheSongAndThePauseIcon() throws Exception {
        play("First Light");
        // Moves to index 1, so reopening must restore that song and not the album's first.
        tapNotificationAction(2);

        albumScreen = openAlbum(library, "First Light");
        assertEquals(1, highlightedRow());
        assertEquals(R.drawable.ic_av_pause, icon());
        assertEquals(View.VISIBLE, albumScreen.findViewById(R.id.container).getVisibility());
    }

    /**
     * Waits for the foreground notification and fires the action's PendingIntent. It then idles
     * the main looper so the service and the album screen both react before the caller's checks.
     */
    private void tapNotificationAction(int index) throws Exception {
        waitFor(() -> shadowOf(service).getLastForegroundNotification() != null);
        shadowOf(service).getLastForegroundNotification().actions[index].actionIntent.send();
        shadowOf(getMainLooper()).idle();
    }

    private int icon() {
        // Robolectric's shadow records which resource id the drawable was created from, so the
        // icon is compared by id.
        return shadowOf(((ImageButton) albumScreen.findViewById(R.id.fabPlay)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The row of the album screen's list that is drawn highlighted, or -1.
     */
    private int highlightedRow() {
        ListView list = (ListView) albumScreen.findViewById(R.id.listViewPlaylist);
        int marked = app.getColor(R.color.marked_color);
        for (int i = 0; i < list.getCount(); i++) {
            // Each row is built fresh from the adapter instead of reading the list's children, so
            // rows off screen count too.
            Drawable background = list.getAdapter().getView(i, null, list).getBackground();
            if (background instanceof ColorDrawable && ((ColorDrawable) background).getColor() == marked) {
                return i;
            }
        }
        return -1;
    }
}
