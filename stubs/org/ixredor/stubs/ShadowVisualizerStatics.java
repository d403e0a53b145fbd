package org.ixredor.stubs;

import android.media.audiofx.Visualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

/**
 * Stand-in for the host's audio effects: Robolectric's ShadowVisualizer leaves the static capture
 * size range null and the maximum capture rate 0. This gives them the platform's values and keeps
 * the rest of ShadowVisualizer. Listed in robolectric.properties.
 */
@Implements(Visualizer.class)
public class ShadowVisualizerStatics extends ShadowVisualizer {

    @Implementation
    protected static int[] getCaptureSizeRange() {
        return new int[]{128, 1024};
    }

    @Implementation
    protected static int getMaxCaptureRate() {
        return 20000;
    }
}
