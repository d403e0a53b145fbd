/*
 * Main screen that lists albums grouped by artist, loaded by AlbumsRetriever once the storage
 * permission is granted. The resulting map feeds a PlayerAdapter, which also supplies the
 * RecyclerView's layout manager. A tap opens AlbumActivity, and a long press opens
 * EditAlbumDialog, reloading the grid after a successful DataManager update. A local receiver
 * marks the album that is playing, the search field filters the adapter, and the quit item clears
 * the stored album name, stops MusicService and closes the screen.
 */
package org.ixredor.simplemusicplayer.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.ixredor.simplemusicplayer.R;
import org.ixredor.simplemusicplayer.adapters.PlayerAdapter;
import org.ixredor.simplemusicplayer.db.DataManager;
import org.ixredor.simplemusicplayer.dialogs.EditAlbumDialog;
import org.ixredor.simplemusicplayer.mediautils.MusicService;
import org.ixredor.simplemusicplayer.objects.Album;
import org.ixredor.simplemusicplayer.objects.Artist;
import org.ixredor.simplemusicplayer.objects.Playlist;
import org.ixredor.simplemusicplayer.workers.AlbumsRetriever;
import org.ixredor.simplemusicplayer.workers.BackgroundTask;

public class PlayerActivity extends AppCompatActivity implements PlayerAdapter.OnAlbumClickListener {


    private RecyclerView recyclerView;
    private PlayerAdapter adapter;

    /**
     * Request code matched again in onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQ = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        recyclerView = (RecyclerView) findViewById(R.id.gridView);

        // The albums are loaded only when the permission is held. Otherwise the first load waits
        // for onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED) {

            initData(null);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, PERMISSION_REQ);
        }
    }

    /**
     * query goes to AlbumsRetriever unchanged; every caller here passes null.
     */
    private void initData(String query) {
        AlbumsRetriever albumsRetriever = new AlbumsRetriever(this, new BackgroundTask.Callback<Map<Artist, List<Album>>>() {
            @Override
            public void getResult(Map<Artist, List<Album>> result) {
                // The artist order follows the map's key set order, which depends on the map
                // AlbumsRetriever returns.
                List<Artist> artists = new ArrayList<>(result.keySet());
                // Each load makes a fresh adapter that replaces the earlier one, so a reload after
                // an edit rebuilds the whole grid.
                adapter = new PlayerAdapter(PlayerActivity.this, R.layout.item_album_group, R.layout.item_album, artists, result, PlayerActivity.this);
                recyclerView.setLayoutManager(adapter.getLayoutManager());
                recyclerView.setHasFixedSize(true);
                recyclerView.setAdapter(adapter);
            }
        });

        albumsRetriever.execute(query);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Local broadcasts reach only this app's process, and onStop unregisters the receiver to
        // keep the pair balanced.
        LocalBroadcastManager.getInstance(this).registerReceiver(songChangeReceiver, new IntentFilter(MusicService.SONG_CHANGE_ACTION));
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(songChangeReceiver);
    }

    /**
     * Marks the playing album in the grid; index -1 means the playlist has run out.
     */
    private BroadcastReceiver songChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Song changes that arrive before the first load finishes are ignored.
            if (adapter != null) {
                Playlist playlist = (Playlist) intent.getSerializableExtra(MusicService.PLAYLIST_EXTRA);
                // An index of -1, or a missing index extra, clears the mark without reading the
                // playlist.
                boolean playing = intent.getIntExtra(MusicService.SONG_INDEX_EXTRA, -1) != -1;
                adapter.setCurrentAlbum(playing ? playlist.getAlbum() : null);
            }
        }
    };

    @Override
    public void onAlbumClicked(Album album) {
        Intent intent = new Intent(this, AlbumActivity.class);
        // AlbumActivity reads this album back under the same key.
        intent.putExtra(AlbumActivity.ALBUM_EXTRA, album);
        startActivity(intent);
    }

    @Override
    public void onAlbumLongClicked(final Album album) {
        EditAlbumDialog editAlbumDialog = EditAlbumDialog.newInstance(album.getName(), album.getArtist());
        editAlbumDialog.setOnEditAlbumListener(new EditAlbumDialog.OnEditAlbumListener() {
            @Override
            public void onEditAlbum(String name, String artist) {
                // An empty name or artist is ignored, and the grid reloads only when updateAlbum
                // reports success.
                if (!name.isEmpty() && !artist.isEmpty()) {
                    if (DataManager.getInstance(PlayerActivity.this).updateAlbum(album.getId(), name, artist)) {
                        initData(null);
                    }
                }
            }
        });

        editAlbumDialog.show(getFragmentManager(), null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);

        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to SearchView's default handling, because
                // filtering already happens on each text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (adapter != null) {
                    // Text typed before the albums load is not applied to the adapter created
                    // later.
                    adapter.getFilter().filter(newText);
                }

                return true;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_quit) {
            // Consumes the quit item so the default handling does not run.
            cleanups();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void cleanups() {
        // Clearing the stored album name means no AlbumActivity restores a play or pause state
        // after quitting.
        DataManager.getInstance(this).setAlbumName(null);

        Intent intent = new Intent(this, MusicService.class);
        stopService(intent);

        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQ: {
                // Only a granted first result triggers the load; otherwise the grid stays empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initData(null);
                }
            }
        }
    }
}
