/*
 * A View that draws a byte array as one connected waveform line across its width. updateVisualizer
 * stores the latest array and invalidates, so each new array is drawn on the next pass, and
 * setColor changes the line colour for later draws. Nothing is drawn until the first array
 * arrives.
 */
package org.ixredor.simplemusicplayer.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.View;

public class VisualizerView extends View {

    private Rect mRect = new Rect();
    private byte[] mBytes = null;
    private Paint paint = new Paint();

    public VisualizerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        paint.setStrokeWidth(2f);
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
    }

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(2f);
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
    }

    public VisualizerView(Context context) {
        super(context);
        paint.setStrokeWidth(2f);
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
    }

    public void updateVisualizer(byte[] bytes) {
        mBytes = bytes;
        invalidate();
    }

    public void setColor(@ColorInt int color) {
        paint.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mBytes != null) {
            // The bounds are taken only while mRect is empty, so the first draw with data fixes
            // the drawing size.
            if (mRect.width() == 0) mRect.set(0, 0, getWidth(), getHeight());

            // Draw the waveform as connected line segments centred vertically
            for (int i = 0; i < mBytes.length - 1; i++) {
                // Arrays of 0 or 1 bytes draw nothing, since the loop needs two points, which also
                // avoids dividing by zero. The x math is integer: width 1000 with 501 bytes puts
                // point i at 1000*i/500 = 2i.
                float x1 = mRect.width() * i / (mBytes.length - 1);
                // Adding 128 and casting back to byte maps unsigned samples centred on 128 to
                // signed values: unsigned 128 (byte -128) becomes 0 at mid-height, unsigned 0
                // becomes -128 at the top, and unsigned 255 becomes 127 near the bottom.
                float y1 = mRect.height() / 2
                        + ((byte) (mBytes[i] + 128)) * (mRect.height() / 2)
                        / 128;
                float x2 = mRect.width() * (i + 1) / (mBytes.length - 1);
                float y2 = mRect.height() / 2
                        + ((byte) (mBytes[i + 1] + 128)) * (mRect.height() / 2)
                        / 128;

                canvas.drawLine(x1, y1, x2, y2, paint);
            }

        }
    }
}
