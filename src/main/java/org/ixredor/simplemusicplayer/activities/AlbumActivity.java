/*
 * Shows the songs of one album received in the intent and controls playback for it. onCreate
 * starts a SongsRetriever, and getResult fills the list. If DataManager's stored album name
 * matches this album, getResult also restores the selected song and the play or pause state.
 * Starting playback from the play button or a list tap builds a Playlist, checks the
 * audio-recording permission, and starts MusicService with it; pause and resume go out as
 * broadcasts. musicReceiver, registered from onStart to onStop, keeps state, the button icon, the
 * selection and the visualizer in step with notification actions for this album.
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
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.ixredor.simplemusicplayer.R;
import org.ixredor.simplemusicplayer.VisualizerFragment;
import org.ixredor.simplemusicplayer.adapters.SongsAdapter;
import org.ixredor.simplemusicplayer.db.DataManager;
import org.ixredor.simplemusicplayer.dialogs.InfoDialog;
import org.ixredor.simplemusicplayer.mediautils.MusicService;
import org.ixredor.simplemusicplayer.mediautils.NotificationAction;
import org.ixredor.simplemusicplayer.mediautils.NotificationHelper;
import org.ixredor.simplemusicplayer.objects.Album;
import org.ixredor.simplemusicplayer.objects.Playlist;
import org.ixredor.simplemusicplayer.objects.Song;
import org.ixredor.simplemusicplayer.workers.BackgroundTask;
import org.ixredor.simplemusicplayer.workers.SongsRetriever;

public class AlbumActivity extends AppCompatActivity implements BackgroundTask.Callback<List<Song>> {

    /**
     * Request code matched again in onRequestPermissionsResult.
     */
    private static final int RECORD_AUDIO_PERMISSION_CODE = 11;

    /**
     * Intent extra key for the Album, which is read back as a Serializable in onCreate and set by
     * PlayerActivity when an album is opened.
     */
    public static final String ALBUM_EXTRA = "_album";

    /**
     * Decides what the play button does: off starts a new playlist, onPause sends resume, and
     * onPlay sends pause.
     */
    private enum State {
        off, onPause, onPlay
    }

    private State state;
    private Album album;
    /**
     * Stays null until SongsRetriever returns, and the play button does nothing while it is null.
     */
    private List<Song> allSongs;
    /**
     * Rebuilt whenever playback starts from this screen or a stored state is restored, and sent
     * with every pause and resume broadcast.
     */
    private Playlist playlist;
    private SongsAdapter adapter;

    private View visualizerContainer;
    private ListView listView;
    private ImageButton playButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist);

        visualizerContainer = findViewById(R.id.container);
        // The visualizer fragment is added once here; a recreated screen gets it back restored. Its
        // container is shown only while playing.
        if (savedInstanceState == null)
            getFragmentManager().beginTransaction().add(visualizerContainer.getId(), new VisualizerFragment()).commit();

        // Starts as off; getResult, startPlayerService and musicReceiver are the only places that
        // change it.
        state = State.off;
        listView = (ListView) findViewById(R.id.listViewPlaylist);

        // Without this extra no songs are loaded and initActionBar sets no title.
        album = (Album) getIntent().getSerializableExtra(ALBUM_EXTRA);
        if (album != null) {
            SongsRetriever retriever = new SongsRetriever(this, this);
            retriever.execute(album);
        }

        playButton = (ImageButton) findViewById(R.id.fabPlay);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The playlist starts at position - 1 while the adapter selection uses position
                // itself. For example, a tap on list position 3 starts the playlist at index 2 and
                // highlights position 3.
                playlist = new Playlist(album, new ArrayList<>(allSongs), position - 1);
                onPlaylistCreated();

                // The pause icon is shown at once, even when the service only starts later after
                // the permission result.
                playButton.setImageResource(R.drawable.ic_av_pause);
                adapter.setSelectedIndex(position);
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageButton play = (ImageButton) v;

                switch (state) {
                    case off:
                        // Until the songs have loaded there is nothing to play.
                        if (allSongs == null) break;
                        playlist = new Playlist(album, new ArrayList<>(allSongs));
                        onPlaylistCreated();

                        play.setImageResource(R.drawable.ic_av_pause);
                        break;
                    case onPause:
                        // The state field is not changed here; it changes only when musicReceiver
                        // receives the matching broadcast.
                        Intent resume = NotificationAction.resume.getIntent(playlist);
                        sendBroadcast(resume);

                        play.setImageResource(R.drawable.ic_av_pause);
                        break;
                    case onPlay:
                        Intent pause = NotificationAction.pause.getIntent(playlist);
                        sendBroadcast(pause);

                        play.setImageResource(R.drawable.ic_av_play_arrow);
                        break;
                }
            }
        });

        initActionBar();
    }

    private void initActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is not null once setSupportActionBar has run with the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (album != null) {
            setTitle(album.getName() + " - " + album.getArtist());

            // Let long titles scroll in the toolbar
            for (int i = 0; i < toolbar.getChildCount(); i++) {
                View view = toolbar.getChildAt(i);
                if (view instanceof TextView) {
                    TextView textView = (TextView) view;
                    textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    // A repeat limit of -1 makes the marquee scroll forever, and it only scrolls
                    // while the view is selected.
                    textView.setMarqueeRepeatLimit(-1);
                    textView.setSelected(true);
                }
            }
        }
    }

    /**
     * The permission is checked each time playback starts. When it is not yet granted,
     * startPlayerService runs later from onRequestPermissionsResult instead of here.
     */
    private void onPlaylistCreated() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, RECORD_AUDIO_PERMISSION_CODE);
        } else {
            startPlayerService();
        }
    }

    private void startPlayerService() {
        Intent intent = new Intent(this, MusicService.class);
        // The service receives the playlist under the key "playlist".
        intent.putExtra("playlist", playlist);
        startService(intent);

        setVisualizerVisibility(true);
        // The visualizer is shown and state becomes onPlay right after the start request, without
        // waiting for the service.
        state = State.onPlay;
    }

    @Override
    public void getResult(List<Song> songs) {
        // The songs are kept so that a later button press or list tap can copy them into a new
        // Playlist.
        allSongs = songs;
        adapter = new SongsAdapter(this, R.layout.item_song, songs);
        listView.setAdapter(adapter);

        String albumName = DataManager.getInstance(this).getAlbumName();
        // The stored album is compared with this one by name only. A null name, as set by
        // PlayerActivity on quit, never matches.
        if (albumName != null && albumName.equals(album.getName())) {
            int songIndex = DataManager.getInstance(this).getSongIndex();
            boolean isPlaying = DataManager.getInstance(this).isPlaying();
            // The playlist is rebuilt so that the pause and resume broadcasts carry it.
            playlist = new Playlist(album, new ArrayList<>(allSongs), songIndex);
            adapter.setSelectedIndex(songIndex);

            // The visualizer is shown only when playback was stored as playing; a paused album
            // shows only the play icon.
            if (isPlaying) {
                state = State.onPlay;
                playButton.setImageResource(R.drawable.ic_av_pause);
                setVisualizerVisibility(true);
            } else {
                state = State.onPause;
                playButton.setImageResource(R.drawable.ic_av_play_arrow);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The receiver is active only while the screen is visible, and onStop must unregister it
        // so the pair stays balanced.
        registerReceiver(musicReceiver, new IntentFilter(NotificationHelper.NOTIFICATION_ACTION));
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(musicReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull
                                                int[] grantResults) {
        switch (requestCode) {
            case RECORD_AUDIO_PERMISSION_CODE: {
                // Any non-empty result starts the service; an empty result, as when the request is
                // interrupted, starts nothing.
                if (grantResults.length > 0) {
                    startPlayerService();
                }
            }
        }
    }

    private void setVisualizerVisibility(boolean visible) {
        // GONE also frees the space that the visualizer container takes up in the layout.
        visualizerContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private boolean isSamePlaylistPlaying(Playlist newPlaylist) {
        // A broadcast counts only when its playlist's album equals this screen's album; a missing
        // playlist never matches.
        return newPlaylist != null && newPlaylist.getAlbum().equals(album);
    }

    private BroadcastReceiver musicReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Playlist newPlaylist = (Playlist) intent.getSerializableExtra(NotificationHelper
                    .NOTIFICATION_PLAYLIST_EXTRA);
            boolean isSamePlaylist = isSamePlaylistPlaying(newPlaylist);

            // The extra holds the action's ordinal, so the order of NotificationAction.values()
            // has to be the same as the sender's. A missing extra gives -1 and is ignored.
            int requestCode = intent.getIntExtra(NotificationHelper.NOTIFICATION_ACTION_EXTRA, -1);
            if (requestCode != -1) {
                NotificationAction action = NotificationAction.values()[requestCode];

                // Actions for other albums leave the screen unchanged, and any other action falls
                // through without effect.
                switch (action) {
                    case pause:
                        if (isSamePlaylist) {
                            state = State.onPause;
                            playButton.setImageResource(R.drawable.ic_av_play_arrow);
                            setVisualizerVisibility(false);
                        }
                        break;
                    case resume:
                        if (isSamePlaylist) {
                            state = State.onPlay;
                            playButton.setImageResource(R.drawable.ic_av_pause);
                            setVisualizerVisibility(true);
                        }
                        break;
                    case next:
                        if (isSamePlaylist) {
                            state = State.onPlay;
                            playButton.setImageResource(R.drawable.ic_av_pause);
                            // Moves the highlight one row from its current position, for example
                            // from 4 to 5, without reading a song index from the broadcast.
                            adapter.setSelectedIndex(adapter.getSelectedIndex() + 1);
                            setVisualizerVisibility(true);
                        }
                        break;
                    case previous:
                        if (isSamePlaylist) {
                            state = State.onPlay;
                            playButton.setImageResource(R.drawable.ic_av_pause);
                            adapter.setSelectedIndex(adapter.getSelectedIndex() - 1);
                            setVisualizerVisibility(true);

                        }
                        break;
                }
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu, and with it the info item, is inflated only when the album has loaded info
        // with a wiki summary. Returning true shows a menu even when nothing was inflated.
        if (album.getInfo() != null && album.getInfo().getWiki() != null) {
            getMenuInflater().inflate(R.menu.album_menu, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_info) {
            // The dialog receives the album's loaded info.
            InfoDialog infoDialog = InfoDialog.newInstance(album.getInfo());
            infoDialog.show(getFragmentManager(), null);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
