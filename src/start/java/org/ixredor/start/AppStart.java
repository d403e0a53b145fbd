/*
 * Drives one full run of the app. It fills the media library, starts a local Last.fm server, takes
 * PlayerActivity through setup, answers its permission request, and polls the main looper until
 * every album cover in the grid is set. It then prints the grid as an outline. The server is
 * stopped in finally, so a failure while running the activity does not leave it listening.
 */
package org.ixredor.start;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import org.ixredor.simplemusicplayer.R;
import org.ixredor.simplemusicplayer.activities.PlayerActivity;
import org.ixredor.stubs.LastFmServer;
import org.ixredor.stubs.MediaStoreProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The app's start under Robolectric, its Android host here. Only the README's start command runs
 * it; it is not a test. It fills the MediaStore stand-in from stubs/songs.txt, starts the Last.fm
 * stand-in, launches PlayerActivity, grants the storage permission it asks for as a user would, and
 * prints what the library grid shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        MediaStoreProvider.setUp(application, new File("stubs/songs.txt"));
        LastFmServer lastFm = LastFmServer.start(new File("stubs/lastfm"));
        try {
            // The permission request is read right after setup, so it must already have been made
            // during create, start or resume.
            PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class).setup().get();

            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            shadowOf(application).grantPermissions(request.requestedPermissions);
            // Granting the permission does not notify the activity by itself. Calling
            // onRequestPermissionsResult delivers the answer the way the system would once the
            // user responds.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED});

            RecyclerView grid = (RecyclerView) activity.findViewById(R.id.gridView);
            // The albums and their covers load in the background.
            for (int i = 0; i < 200 && !isLoaded(grid); i++) {
                Thread.sleep(50);
                shadowOf(getMainLooper()).idle();
            }

            System.out.println("\n" + activity.getTitle());
            for (int i = 0; i < grid.getChildCount(); i++) {
                View cell = grid.getChildAt(i);
                TextView artist = (TextView) cell.findViewById(R.id.textViewItemArtistName);
                // Only artist header cells have an artist name view, so its absence marks an album
                // cell, which is printed indented with its cover kind.
                if (artist != null) {
                    System.out.println(artist.getText());
                } else {
                    TextView album = (TextView) cell.findViewById(R.id.textViewItemAlbumName);
                    System.out.println("    " + album.getText() + "  [" + describeCover(cell) + "]");
                }
            }
            System.out.println();
        } finally {
            lastFm.stop();
        }
    }

    private static boolean isLoaded(RecyclerView grid) {
        // An empty grid means the albums have not arrived yet, so it must not count as fully
        // loaded.
        if (grid.getChildCount() == 0) {
            return false;
        }
        for (int i = 0; i < grid.getChildCount(); i++) {
            ImageView cover = (ImageView) grid.getChildAt(i).findViewById(R.id.imageViewItemAlbumCover);
            // Only album cells have a cover view. A cover still without a drawable has not been
            // given either the placeholder or a fetched image.
            if (cover != null && cover.getDrawable() == null) {
                return false;
            }
        }
        return true;
    }

    private static String describeCover(View cell) {
        Drawable cover = ((ImageView) cell.findViewById(R.id.imageViewItemAlbumCover)).getDrawable();
        // Any drawable not created from ic_vinyl is reported as a fetched cover.
        return shadowOf(cover).getCreatedFromResId() == R.drawable.ic_vinyl ? "vinyl placeholder" : "cover from Last.fm";
    }
}
