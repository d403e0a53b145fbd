/*
 * Playback controls for the notification, each turning itself into a broadcast Intent that carries
 * its ordinal and the playlist. MusicService maps the ordinal back to the constant.
 */
package org.ixredor.simplemusicplayer.mediautils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import org.ixredor.simplemusicplayer.objects.Playlist;

public enum  NotificationAction {

    /**
     * Ordinals are the value that is sent, so reordering these changes what pending intents mean.
     */
    stop(1001),
    resume(1002),
    pause(1003),
    previous(1004),
    next(1005);

    private int requestCode;

    NotificationAction(int requestCode){
        this.requestCode = requestCode;
    }

    @NonNull
    public PendingIntent getPendingIntent(Context context, Playlist playlist) {
        // A distinct request code per action keeps five separate PendingIntents, and
        // FLAG_UPDATE_CURRENT refreshes the playlist extra.
        return PendingIntent.getBroadcast(context, requestCode, this.getIntent(playlist), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @NonNull
    public Intent getIntent(Playlist playlist) {
        Intent intent = new Intent(NotificationHelper.NOTIFICATION_ACTION);
        intent.putExtra(NotificationHelper.NOTIFICATION_ACTION_EXTRA, ordinal());
        intent.putExtra(NotificationHelper.NOTIFICATION_PLAYLIST_EXTRA, playlist);
        return intent;
    }
}
