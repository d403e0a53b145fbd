/*
 * An unbound service that plays a Playlist from its start intent through one MusicPlayer, moves to
 * the next valid song on completion and broadcasts each song change locally. A start command
 * builds a new player and notification helper and calls setNextSong. The player's prepared
 * callback starts playback and updates the notification, which comes back through
 * onNotificationReady and keeps the service in the foreground. Notification buttons and phone call
 * state both send NOTIFICATION_ACTION broadcasts, and notificationReceiver handles them against
 * the shared playlist, player and notificationHelper.
 */
package org.ixredor.simplemusicplayer.mediautils;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import org.ixredor.simplemusicplayer.db.DataManager;
import org.ixredor.simplemusicplayer.objects.Playlist;

public class MusicService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, NotificationHelper.OnNotificationReadyListener {

    /**
     * The class name is joined to the suffix with no separator.
     */
    public static final String SONG_CHANGE_ACTION = MusicService.class.getName() + "ACTION_SONG_CHANGE";
    public static final String PLAYLIST_EXTRA = "playlist";
    public static final String SONG_INDEX_EXTRA = "song_index_extra";

    private MusicPlayer player;
    private Playlist playlist;
    private NotificationHelper notificationHelper;

    public MusicService() {
    }

    @Override
    public IBinder onBind(Intent intent) { return null; }

    @Override
    public void onCreate() {
        super.onCreate();
        // This uses a system-wide receiver, not LocalBroadcastManager, because notification
        // PendingIntents and the call listener deliver through sendBroadcast.
        registerReceiver(notificationReceiver, new IntentFilter(NotificationHelper.NOTIFICATION_ACTION));

        //Register the music service to telephony state listener
        TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE));
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //TODO: check for null
        playlist = (Playlist)intent.getSerializableExtra(PLAYLIST_EXTRA);

        // Each start command replaces the playlist, and the album name is saved for other readers
        // of DataManager.
        DataManager.getInstance(this).setAlbumName(playlist.getAlbum().getName());

        // Any earlier player is released before it is replaced, and a new helper follows, so
        // cached album art starts empty for each start.
        if(player != null) player.release();
        player = new MusicPlayer(MusicService.this, MusicService.this, MusicService.this);

        notificationHelper = new NotificationHelper(this , playlist, this);

        setNextSong();

        // START_NOT_STICKY means the system won't recreate the service after killing it unless
        // start intents are still pending.
        return START_NOT_STICKY;
    }

    private boolean setNextSong(){
        // Nothing changes when no valid song exists in that direction, and the caller gets false.
        boolean hasNext = playlist.hasValidSong(true);

        if(hasNext){
            playlist.setNextSong();

            // The index is saved before the asynchronous prepare, so the stored index moves even
            // if preparing later fails.
            DataManager.getInstance(this).setSongIndex(playlist.getIndex());

            player.startSong(playlist.getSong());
        }
        return hasNext;
    }

    private boolean setPreviousSong(){
        boolean hasPrevious = playlist.hasValidSong(false);

        if(hasPrevious){
            playlist.setPreviousSong();

            DataManager.getInstance(this).setSongIndex(playlist.getIndex());

            player.startSong(playlist.getSong());
        }
        return hasPrevious;
    }

    /**
     * When the MediaPlayer is ready
     * */
    @Override
    public void onPrepared(MediaPlayer mp) {
        // Runs after startSong's prepareAsync finishes, so every song change starts playback here.
        mp.start();

        // The broadcast and notification are sent only once the song is actually playing.
        sendSongChangeEvent(playlist.getIndex());
        notificationHelper.updateSong(true);
    }

    /**
     * When a song finishes playing
     * */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // With no valid next song the player stays completed, and listeners get index -1; the
        // notification is left as it was.
        if(playlist.hasValidSong(true)) {
            setNextSong();
        }else {
            //there are no more valid songs in the playlist. sending index -1 to indicate it.
            sendSongChangeEvent(-1);
        }
    }


    private void sendSongChangeEvent(int index) {
        Intent updateSongChangeIntent = new Intent(SONG_CHANGE_ACTION);
        // The whole playlist travels with each event, so receivers need no other source for it.
        updateSongChangeIntent.putExtra(PLAYLIST_EXTRA, playlist);

        updateSongChangeIntent.putExtra(SONG_INDEX_EXTRA, index);
        LocalBroadcastManager.getInstance(this).sendBroadcast(updateSongChangeIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(notificationReceiver);

        // true also removes the foreground notification.
        stopForeground(true);

        //clear all the data stored in the music notification helper
        notificationHelper.release();

        //release the player
        player.release();

        //unregister from telephony call state listener -> back to default.
        TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE));
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);

    }

    /**
     * updates the current notification
     * */
    @Override
    public void onNotificationReady(Notification notification) {
        // Reusing one ID replaces the same notification in place on every update.
        startForeground(NotificationHelper.NOTIFICATION_ID, notification);
    }


    /*------------ Listeners -------------*/

    /**
     * Telephony listener
     * */
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        // Whether the current call paused playback, so that its end resumes it.
        private boolean pausedByCall;

        //Handle call state changes
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Ringing or off-hook pauses, and idle resumes only what a call paused. These go
            // through the same broadcast the notification buttons use.
            Intent intent = null;
            switch (state) {
                case TelephonyManager.CALL_STATE_OFFHOOK:
                case TelephonyManager.CALL_STATE_RINGING:
                    // OR-ing keeps the flag across ringing followed by off-hook. Trace: playing,
                    // ringing sets true and pauses; off-hook finds the player paused but keeps
                    // true; idle sends resume and clears it. If nothing was playing at the ring,
                    // idle sends nothing.
                    pausedByCall |= player != null && player.isPlaying();
                    intent = NotificationAction.pause.getIntent(playlist);
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    if (pausedByCall) intent = NotificationAction.resume.getIntent(playlist);
                    pausedByCall = false;
                    break;
                default:
                    break;
            }
            // A plain broadcast reaches notificationReceiver just as a notification button press
            // would.
            if (intent != null)  sendBroadcast(intent);
        }

    };

    private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra gives -1, and the bounds check drops any index outside the enum.
            int actionIndex = intent.getIntExtra(NotificationHelper.NOTIFICATION_ACTION_EXTRA, -1);
            NotificationAction[] actions = NotificationAction.values();
            if(actionIndex > -1 && actionIndex < actions.length){
                NotificationAction action = actions[actionIndex];

                switch (action){
                    case previous:
                        // The notification is updated only if the song changed; onPrepared updates
                        // it again once the new song plays.
                        if(setPreviousSong()) notificationHelper.updateSong(true);
                        break;
                    case next:
                        if(setNextSong()) notificationHelper.updateSong(true);
                        break;
                    case pause:
                        player.pause();
                        notificationHelper.updateSong(false);
                        break;
                    case resume:
                        player.start();
                        notificationHelper.updateSong(true);
                        break;
                    case stop:
                        // stopSelf leads to onDestroy, which releases the player and the
                        // notification helper.
                        player.stop();
                        stopSelf();
                        break;
                }
            }
        }
    };

}
