/*
 * Builds the ongoing playback notification for the playlist's current song and hands it to a
 * listener rather than posting it. updateSong picks a path: with no cached art and album info
 * present, it fetches the large image URL on an AsyncTask and builds the notification when the
 * bitmap arrives; otherwise it builds right away. The downloaded bitmap is cached in albumBitmap
 * and reused for later updates until release recycles it. Each notification carries previous,
 * pause or resume, and next buttons made from NotificationAction.
 */
package org.ixredor.simplemusicplayer.mediautils;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v7.app.NotificationCompat;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.ixredor.lastfm.objects.Image;
import org.ixredor.simplemusicplayer.R;
import org.ixredor.simplemusicplayer.activities.PlayerActivity;
import org.ixredor.simplemusicplayer.objects.Playlist;
import org.ixredor.simplemusicplayer.objects.Song;

public class NotificationHelper {

    public static final int NOTIFICATION_ID = 14;
    /**
     * These keys start with MusicService's class name, so the service and its notification share
     * one namespace.
     */
    public static final String NOTIFICATION_ACTION = MusicService.class.getName() + ".MUSIC_ACTION";
    public static final String NOTIFICATION_ACTION_EXTRA = MusicService.class.getName() + ".MUSIC_EXTRA";
    public static final String NOTIFICATION_PLAYLIST_EXTRA = MusicService.class.getName() + ".MUSIC_PLAYLIST_EXTRA";

    private OnNotificationReadyListener onNotificationReadyListener;
    private Playlist playlist;

    private Context context;

    /**
     * Null until a download finishes; a failed download stores null, so the next update tries
     * again.
     */
    private Bitmap albumBitmap;

    public NotificationHelper(Context context, Playlist playlist, OnNotificationReadyListener onNotificationReadyListener){
        this.context = context;
        this.playlist = playlist;
        this.onNotificationReadyListener = onNotificationReadyListener;
    }

    public void release(){
        // Recycling frees the pixel memory, and the bitmap can't be drawn afterwards.
        if(albumBitmap!= null) albumBitmap.recycle();
    }

    public void updateSong(boolean isPlaying){
        // With no album info at all, the else branch builds a notification without art.
        if(albumBitmap == null && playlist.getAlbum().getInfo() != null){
            String url = playlist.getAlbum().getInfo().getImage(Image.Size.large).getUrl();
            if(url == null || url.isEmpty()) {
                onNotificationReadyListener.onNotificationReady(constructNotification(null, isPlaying));
            }else{
                // The listener is called later from onPostExecute, and no notification is built
                // for this update until then.
                ImageDownloader downloader = new ImageDownloader(isPlaying);
                downloader.execute(url);
            }
        }else{
            onNotificationReadyListener.onNotificationReady(constructNotification(albumBitmap, isPlaying));
        }
    }

    private Notification constructNotification(Bitmap bitmap, boolean isPlaying){

        Song song = playlist.getSong();

        Notification notification;

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);

        notificationBuilder.setTicker(context.getString(R.string.app_name))
                .setSmallIcon(R.drawable.ic_av_play_circle_fill)
                .setContentTitle(song.getTrackNumber() + ". " + song.getTitle())
                .setContentText(song.getAlbumName() + ((song.getYear() == 0) ? "" : " (" + song.getYear() + ")"))
                .setContentIntent(getContentIntent())
        ;


        if(bitmap != null) notificationBuilder.setLargeIcon(bitmap);

        notificationBuilder.addAction(R.drawable.ic_av_skip_previous,  "", NotificationAction.previous.getPendingIntent(context, playlist))
                ;

        // The middle button matches the state: pause while playing, resume otherwise.
        if(isPlaying){
            notificationBuilder.addAction(R.drawable.ic_av_pause,  "", NotificationAction.pause.getPendingIntent(context, playlist));
        }else{
            notificationBuilder.addAction(R.drawable.ic_av_play_arrow, "", NotificationAction.resume.getPendingIntent( context, playlist));
        }

        notificationBuilder.addAction(R.drawable.ic_av_skip_next, "", NotificationAction.next.getPendingIntent(context, playlist));

        notification = notificationBuilder.build();
        // FLAG_ONGOING_EVENT stops the user from swiping the notification away.
        notification.flags = notification.flags | Notification.FLAG_ONGOING_EVENT;
        return notification;
    }

    public interface OnNotificationReadyListener{
        void onNotificationReady(Notification notification);
    }

    private class ImageDownloader extends AsyncTask<String, Void, Bitmap> {

        private boolean isPlaying;

        ImageDownloader(boolean isPlaying){
            this.isPlaying = isPlaying;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // Only the first URL passed to execute is used.
            String imageURL = params[0];
            Bitmap bitmap = null;
            InputStream inputStream = null;
            try {
                inputStream = (InputStream) new URL(imageURL).getContent();
                // decodeStream returns null for data it can't decode, which leads to a
                // notification with no art.
                bitmap = BitmapFactory.decodeStream(inputStream);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if(inputStream!= null) inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // onPostExecute runs on the main thread, so the cache is written and the listener
            // called there.
            albumBitmap = bitmap;
            onNotificationReadyListener.onNotificationReady(constructNotification(bitmap, isPlaying));
        }
    }

    private PendingIntent getContentIntent(){
        Intent notificationIntent = new Intent(context, PlayerActivity.class);
        notificationIntent.putExtra(MusicService.PLAYLIST_EXTRA, playlist);

        // Request code 1000 differs from the action codes 1001 to 1005, so tapping the
        // notification doesn't replace a button's intent.
        return PendingIntent.getActivity(context, 1000, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

}
