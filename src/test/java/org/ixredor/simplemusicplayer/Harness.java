package org.ixredor.simplemusicplayer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.ixredor.lastfm.InfoRetriever;
import org.ixredor.simplemusicplayer.activities.AlbumActivity;
import org.ixredor.simplemusicplayer.activities.PlayerActivity;
import org.ixredor.simplemusicplayer.db.DataManager;
import org.ixredor.simplemusicplayer.mediautils.MusicService;
import org.ixredor.simplemusicplayer.objects.Album;
import org.ixredor.stubs.LastFmServer;
import org.ixredor.stubs.MediaStoreProvider;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the host's parts as the README's start does: the MediaStore stand-in filled from
 * stubs/songs.txt and the Last.fm stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {

    protected Application app;
    protected PlayerActivity library;
    protected AlbumActivity albumScreen;
    protected MusicService service;
    protected MediaPlayer player;
    // Started once: covers still loading when a test ends find it there.
    protected static LastFmServer lastFm;

    @Before
    public void startHost() throws Exception {
        // Singletons live on between tests: new ones take this test's application, and a new Glide
        // forgets loads whose results went to an earlier test's main looper.
        for (java.lang.reflect.Field instance : new java.lang.reflect.Field[]{
                DataManager.class.getDeclaredField("instance"), Glide.class.getDeclaredField("glide")}) {
            instance.setAccessible(true);
            instance.set(null, null);
        }

        app = RuntimeEnvironment.getApplication();
        MediaStoreProvider.setUp(app, new File("stubs/songs.txt"));
        if (lastFm == null) {
            lastFm = LastFmServer.start(new File("stubs/lastfm"));
        }
    }

    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Launches the library; the user answers its permission request.
     */
    protected PlayerActivity startLibrary(boolean grant) throws InterruptedException {
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (grant) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        if (grant) {
            RecyclerView grid = grid(activity);
            waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == grid.getAdapter().getItemCount());
        }
        return activity;
    }

    protected static RecyclerView grid(PlayerActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.gridView);
    }

    /**
     * The grid's cells as shown: an artist's name, or "  " and an album's name.
     */
    protected static List<String> gridRows(PlayerActivity activity) {
        RecyclerView grid = grid(activity);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            TextView artist = (TextView) cell.findViewById(R.id.textViewItemArtistName);
            rows.add(artist != null ? artist.getText().toString()
                    : "  " + ((TextView) cell.findViewById(R.id.textViewItemAlbumName)).getText());
        }
        return rows;
    }

    protected static View albumCell(PlayerActivity activity, String name) {
        RecyclerView grid = grid(activity);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView albumName = (TextView) grid.getChildAt(i).findViewById(R.id.textViewItemAlbumName);
            if (albumName != null && albumName.getText().toString().equals(name)) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("no cell for " + name);
    }

    /**
     * Taps the album's cell in the library and opens the album screen that it starts.
     */
    protected AlbumActivity openAlbum(PlayerActivity library, String name) throws InterruptedException {
        albumCell(library, name).performClick();
        Intent intent = shadowOf(library).getNextStartedActivity();
        AlbumActivity activity = Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();
        waitFor(() -> ((android.widget.ListView) activity.findViewById(R.id.listViewPlaylist)).getChildCount() > 0);
        return activity;
    }

    /**
     * Waits until every album cell of the library shows its cover or the placeholder.
     */
    protected static void waitForCovers(PlayerActivity library) throws InterruptedException {
        RecyclerView grid = grid(library);
        waitFor(() -> {
            for (int i = 0; i < grid.getChildCount(); i++) {
                ImageView cover = (ImageView) grid.getChildAt(i).findViewById(R.id.imageViewItemAlbumCover);
                if (cover != null && cover.getDrawable() == null) {
                    return false;
                }
            }
            return true;
        });
    }

    /**
     * Starts MusicService from the intent that the activity asked to start it with, as the host
     * does; each song lasts a second.
     */
    protected MusicService startService(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedService();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player = created);
        service = Robolectric.buildService(MusicService.class, intent).create().startCommand(0, 1).get();
        shadowOf(getMainLooper()).idle();
        return service;
    }

    /**
     * Opens the album from the library and plays it with the play button, RECORD_AUDIO held.
     */
    protected void play(String albumName) throws InterruptedException {
        library = startLibrary(true);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        albumScreen = openAlbum(library, albumName);
        albumScreen.findViewById(R.id.fabPlay).performClick();
        startService(albumScreen);
    }

    /**
     * Runs the binds with each Last.fm request sent at once and its answer held back until they are
     * done, as when a row is reused before the answer for its earlier album comes.
     */
    protected void withLateAnswers(Runnable binds) throws Exception {
        java.lang.reflect.Field executor = InfoRetriever.class.getDeclaredField("executor");
        executor.setAccessible(true);
        Object pool = executor.get(InfoRetriever.getInstance(app));
        executor.set(InfoRetriever.getInstance(app), (java.util.concurrent.Executor) Runnable::run);
        try {
            binds.run();
        } finally {
            executor.set(InfoRetriever.getInstance(app), pool);
        }
        shadowOf(getMainLooper()).idle();
    }

    protected Album album(String name) {
        for (List<Album> albums : DataManager.getInstance(app).getAlbumsInfo(null).values()) {
            for (Album album : albums) {
                if (album.getName().equals(name)) {
                    return album;
                }
            }
        }
        throw new AssertionError("no album " + name);
    }
}
