/*
 * A LinearLayout that watches its own touches and reports vertical drags of more than 20 units as
 * a swipe up or down to one registered listener. ACTION_DOWN records the starting y, and each
 * ACTION_MOVE measures the distance from it, so the listener hears about a drag while the finger
 * is still moving, not on release.
 */
package org.ixredor.simplemusicplayer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class SwipeLayout extends LinearLayout implements View.OnTouchListener {

    /**
     * Compared with differences of MotionEvent.getY values, which are in pixels relative to this
     * view.
     */
    private static final float MIN_DISTANCE = 20;
    private float y;
    private OnLayoutSwipeListener onLayoutSwipeListener;
    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setOnTouchListener(this);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOnTouchListener(this);
    }

    public SwipeLayout(Context context) {
        super(context);

        setOnTouchListener(this);
    }

    public interface OnLayoutSwipeListener {
        void onLayoutSwipeDown();
        void onLayoutSwipeUp();
    }

    public void setOnLayoutSwipeListener(OnLayoutSwipeListener onLayoutSwipeListener) {
        this.onLayoutSwipeListener = onLayoutSwipeListener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                y = event.getY();
            break;
            case MotionEvent.ACTION_MOVE:
                // A drag from y=100 to y=125 reports a swipe down. One drag reports one swipe:
                // past the threshold y becomes NaN, which no later move exceeds until the next down.
                if ((event.getY() - y) > MIN_DISTANCE && onLayoutSwipeListener != null)
                    onLayoutSwipeListener.onLayoutSwipeDown();
                // Mirrors the check above: a drag from y=125 to y=100 reports a swipe up.
                if ((y - event.getY()) > MIN_DISTANCE && onLayoutSwipeListener != null)
                    onLayoutSwipeListener.onLayoutSwipeUp();
                // The reset comes after both checks so that the listener is told before y is
                // cleared.
                if (Math.abs(event.getY() - y) > MIN_DISTANCE)
                    y = Float.NaN;
            break;
        }
        // Consuming every event is what keeps ACTION_MOVE events arriving after ACTION_DOWN.
        return true;
    }
}
