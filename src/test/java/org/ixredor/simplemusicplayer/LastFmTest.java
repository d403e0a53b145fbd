/*
 * Checks how Last.fm album info reaches the app through a local server. It covers grid covers, a
 * late reply for a reused cell, the large image in the playback notification, the wiki info
 * dialog, and the null results for unknown albums, malformed replies and failed connections. Each
 * test starts from the Harness setup and waits through waitFor, which idles the main looper
 * between checks.
 */
package org.ixredor.simplemusicplayer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.ixredor.lastfm.InfoRetriever;
import org.ixredor.lastfm.objects.AlbumInfo;
import org.ixredor.simplemusicplayer.activities.AlbumActivity;
import org.ixredor.simplemusicplayer.activities.PlayerActivity;
import org.ixredor.simplemusicplayer.adapters.PlayerAdapter;
import org.ixredor.simplemusicplayer.mediautils.MusicService;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

public class LastFmTest extends Harness {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cataloguedAlbumsShowTheirCoverAndOthersTheVinyl() throws Exception {
        PlayerActivity library = startLibrary(true);
        waitForCovers(library);

        // A GlideDrawable means Glide delivered a loaded image. Harbour Songs, which has no info,
        // keeps a drawable created from the ic_vinyl resource.
        assertTrue(cover(library, "First Light") instanceof GlideDrawable);
        // The colour of the catalogue's medium image of the album.
        assertEquals(0xFFC83C3C, ((GlideBitmapDrawable) cover(library, "First Light").getCurrent()).getBitmap().getPixel(1, 1));
        assertTrue(cover(library, "Paper Moons") instanceof GlideDrawable);
        assertEquals(R.drawable.ic_vinyl, shadowOf(cover(library, "Harbour Songs")).getCreatedFromResId());
    }

    @Test
    public void aLateAnswerLeavesACellThatNowShowsAnotherAlbum() throws Exception {
        PlayerActivity library = startLibrary(true);
        waitForCovers(library);
        RecyclerView grid = grid(library);
        PlayerAdapter adapter = (PlayerAdapter) grid.getAdapter();
        // The cell now showing Paper Moons is rebound twice to other positions, the way a scrolled
        // row is reused.
        RecyclerView.ViewHolder cell = grid.getChildViewHolder(albumCell(library, "Paper Moons"));
        int harbourSongs = grid.getChildAdapterPosition(albumCell(library, "Harbour Songs"));
        int firstLight = grid.getChildAdapterPosition(albumCell(library, "First Light"));

        // Harbour Songs has no info, so its bind asks again; First Light's is known.
        withLateAnswers(() -> {
            // With the executor swapped for direct execution, the request for Harbour Songs goes
            // out at once, but its answer is handled only after both binds, when the main looper
            // idles. The assertion then checks that this late answer leaves First Light's cover in
            // the cell.
            adapter.onBindViewHolder(cell, harbourSongs);
            adapter.onBindViewHolder(cell, firstLight);
        });
        assertTrue(((ImageView) cell.itemView.findViewById(R.id.imageViewItemAlbumCover)).getDrawable() instanceof GlideDrawable);
    }

    private static android.graphics.drawable.Drawable cover(PlayerActivity library, String album) {
        // The cell is found by its album name text, so the drawable comes from whichever cell
        // currently shows that album.
        return ((ImageView) albumCell(library, album).findViewById(R.id.imageViewItemAlbumCover)).getDrawable();
    }

    @Test
    public void playingACataloguedAlbumShowsItsLargeImageInTheNotification() throws Exception {
        PlayerActivity library = startLibrary(true);
        waitForCovers(library);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AlbumActivity album = openAlbum(library, "First Light");
        album.findViewById(R.id.fabPlay).performClick();
        MusicService service = startService(album);

        // The foreground notification may not exist right after the service starts, so it is
        // awaited before it is read.
        waitFor(() -> shadowOf(service).getLastForegroundNotification() != null);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The colour of the catalogue's large image of the album, not of its medium one.
        assertEquals(0xFFDC5A5A, ((BitmapDrawable) notification.getLargeIcon().loadDrawable(app)).getBitmap().getPixel(1, 1));
    }

    @Test
    public void albumWithAWikiHasAnInfoItemThatShowsItAndOthersHaveNone() throws Exception {
        PlayerActivity library = startLibrary(true);
        waitForCovers(library);

        AlbumActivity withWiki = openAlbum(library, "First Light");
        Toolbar toolbar = (Toolbar) withWiki.findViewById(R.id.toolbar);
        // performIdentifierAction runs the same handler as tapping the info item, and idling lets
        // the dialog it opens appear.
        toolbar.getMenu().performIdentifierAction(R.id.action_info, 0);
        shadowOf(getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("First Light", shadowOf(dialog).getTitle().toString());
        assertEquals("The first album of Northern Lanterns, recorded by the sea.",
                ((TextView) shadowOf(dialog).getView()).getText().toString());

        AlbumActivity withoutWiki = openAlbum(library, "Paper Moons");
        // An album without a wiki gets no info item at all, so findItem returns null.
        assertNull(((Toolbar) withoutWiki.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_info));
    }

    @Test
    public void infoIsNullForAnUnknownAlbumAnUnparseableReplyAndAFailedRequest() throws Exception {
        // An album the normal server does not know yields null.
        assertNull(albumInfo("Nowhere", "Northern Lanterns"));

        // The requests go through the proxy named by http.proxyPort, so changing that property
        // redirects them without changing the request URL. The old value is restored in finally.
        String proxyPort = System.getProperty("http.proxyPort");
        // A one-element array lets the server's handler read whatever reply the test sets between
        // requests.
        String[] reply = {"<lfm status=\"ok\"><album>"};
        // Port 0 takes any free port, and every path is answered with status 200 and the current
        // reply.
        HttpServer garbage = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        garbage.createContext("/", exchange -> {
            byte[] body = reply[0].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        garbage.start();
        try {
            System.setProperty("http.proxyPort", String.valueOf(garbage.getAddress().getPort()));
            // The first reply stops mid-document, so parsing fails and the callback gets null
            // rather than a partial album.
            assertNull(albumInfo("First Light", "Northern Lanterns"));
            // An album without tracks is still an album.
            reply[0] = "<lfm status=\"ok\"><album><name>First Light</name></album></lfm>";
            assertEquals("First Light", albumInfo("First Light", "Northern Lanterns").getName());

            int closedPort;
            // Opening and then closing a ServerSocket yields a port with no listener, so the
            // connection fails and the answer is null.
            try (ServerSocket socket = new ServerSocket(0)) {
                closedPort = socket.getLocalPort();
            }
            System.setProperty("http.proxyPort", String.valueOf(closedPort));
            assertNull(albumInfo("First Light", "Northern Lanterns"));
        } finally {
            garbage.stop(0);
            System.setProperty("http.proxyPort", proxyPort);
        }
        // With the proxy port restored, the normal server answers again, and differently cased
        // names still find the album.
        assertEquals("First Light", albumInfo("first light", "NORTHERN LANTERNS").getName());
    }

    private AlbumInfo albumInfo(String album, String artist) throws InterruptedException {
        // The callback hands its values back through these arrays. The answered flag separates a
        // null answer from no answer yet.
        AlbumInfo[] result = new AlbumInfo[1];
        boolean[] answered = new boolean[1];
        InfoRetriever.getInstance(app).getAlbumInfo(album, artist, info -> {
            result[0] = info;
            answered[0] = true;
        });
        // The callback runs when waitFor idles the main looper. If no answer comes within the
        // polling limit, the assertion in waitFor fails the test.
        waitFor(() -> answered[0]);
        return result[0];
    }
}
