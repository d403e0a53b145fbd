/*
 * Builds its view in code rather than from a layout, and feeds it waveform bytes only between
 * onStart and onStop, through a receiver on the app-local broadcast manager.
 */
package org.ixredor.simplemusicplayer;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.ixredor.simplemusicplayer.mediautils.MusicPlayer;
import org.ixredor.simplemusicplayer.views.VisualizerView;

/**
 * Shows a VisualizerView that draws each waveform capture MusicPlayer broadcasts locally while the
 * fragment is started.
 */
public class VisualizerFragment extends Fragment {

    private VisualizerView visualizerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        visualizerView = new VisualizerView(getActivity());
        return visualizerView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop keeps the two calls paired. A stopped
        // fragment gets no captures, and the receiver is not left registered once the fragment
        // goes away.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(captureReceiver,
                new IntentFilter(MusicPlayer.DATA_CAPTURE_ACTION));
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(captureReceiver);
    }

    private BroadcastReceiver captureReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // onCreateView runs before onStart, so visualizerView is already set by the time any
            // capture can arrive.
            visualizerView.updateVisualizer(intent.getByteArrayExtra(MusicPlayer.DATA_CAPTURE_EXTRA_BYTES));
        }
    };
}
