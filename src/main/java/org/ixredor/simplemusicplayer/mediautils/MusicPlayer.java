/*
 * A MediaPlayer that always plays on the music stream and holds a partial wake lock, and that
 * wraps the caller's prepared and completion listeners with its own. When RECORD_AUDIO is granted,
 * each prepare attaches a Visualizer to the player's audio session and sends every waveform
 * capture as a local broadcast under DATA_CAPTURE_ACTION. startSong resets the player and prepares
 * it asynchronously, so the caller's prepared listener is where playback begins. start, pause and
 * stop record the playing flag in DataManager.
 */
package org.ixredor.simplemusicplayer.mediautils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.PowerManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

import org.ixredor.simplemusicplayer.db.DataManager;
import org.ixredor.simplemusicplayer.objects.Song;

public class MusicPlayer extends MediaPlayer{

    /**
     * Receivers register for this action and read the raw waveform bytes from the extra key below.
     */
    public static final String DATA_CAPTURE_ACTION = "data_capture_action";
    public static final String DATA_CAPTURE_EXTRA_BYTES = "data_capture_extra";

    private Context context;
    private Visualizer visualizer;

    public MusicPlayer(Context context, MediaPlayer.OnPreparedListener onPreparedListener, MediaPlayer.OnCompletionListener onCompletionListener) {
        this.context = context;
        init(onPreparedListener, onCompletionListener);
    }

    private void init(final OnPreparedListener onPreparedListener, final OnCompletionListener onCompletionListener) {
        // Only with the permission granted is the prepared listener wrapped to attach a
        // Visualizer; otherwise the caller's listener is set directly and no waveform is ever
        // broadcast.
        if(ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            setOnPreparedListener(new OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                // A new Visualizer is created on every prepare and is bound to this player's audio
                // session. The previous song's one is released first.
                if (visualizer != null) visualizer.release();
                visualizer = new Visualizer(mp.getAudioSessionId());

                // The Visualizer must be disabled while its capture size is changed, so it is
                // enabled again only after setup.
                visualizer.setEnabled(false);
                // getCaptureSizeRange returns the minimum and maximum sizes, and index 1 picks the
                // largest.
                visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
                // The rate is half the maximum capture rate in milliHertz, with waveform on and
                // FFT off, so only onWaveFormDataCapture is ever called.
                visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
                    @Override
                    public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                        Intent intent = new Intent(DATA_CAPTURE_ACTION);
                        intent.putExtra(DATA_CAPTURE_EXTRA_BYTES, bytes);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }

                    @Override
                    public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                    }
                }, Visualizer.getMaxCaptureRate() / 2, true, false);
                visualizer.setEnabled(true);

                // The caller's listener runs only after capture is enabled.
                onPreparedListener.onPrepared(mp);

                    }
            });
        }else{
            setOnPreparedListener(onPreparedListener);
        }

        setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Completion only disables capture; the Visualizer is kept until the next prepare
                // or release frees it.
                if (visualizer != null) visualizer.setEnabled(false);
                onCompletionListener.onCompletion(mp);
            }
        });
        setAudioStreamType(AudioManager.STREAM_MUSIC);
        setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
    }

    @Override
    public void release() {
        super.release();
        if(visualizer != null) visualizer.setEnabled(false);
        if(visualizer != null) visualizer.release();
    }

    public void startSong(Song song){
        // reset returns the player to Idle, so setDataSource is allowed from any state. If it
        // throws, the error is only printed and no prepared callback follows.
        reset();
        try {
            setDataSource(context, song.getDataUri());
            prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void start() throws IllegalStateException {
        super.start();
        // The flag is written only after the call to super returns, so an IllegalStateException
        // leaves it unchanged.
        DataManager.getInstance(context).setPlaying(true);
    }

    @Override
    public void stop() throws IllegalStateException {
        super.stop();
        DataManager.getInstance(context).setPlaying(false);
    }

    @Override
    public void pause() throws IllegalStateException {
        super.pause();
        DataManager.getInstance(context).setPlaying(false);
    }

}
