// Stand-in for WaveView (com.king.view.waveview): two translucent white sine waves rolling along the bottom.
package com.king.view.waveview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class WaveView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float phase;

    public WaveView(Context context) {
        this(context, null);
    }

    /**
     * XML attributes are passed to View only; the library's wave attributes are not read, so the
     * color is fixed.
     */
    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0x55FFFFFF);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        for (int wave = 0; wave < 2; wave++) {
            path.reset();
            path.moveTo(0, h);
            for (int x = 0; x <= w; x += 4) {
                double angle = 2 * Math.PI * x / Math.max(w, 1) + phase + wave * Math.PI / 2;
                path.lineTo(x, (float) (h / 2 + h / 4 * Math.sin(angle)));
            }
            path.lineTo(w, h);
            path.close();
            canvas.drawPath(path, paint);
        }
        phase += 0.05f;
        if (isShown()) postInvalidateOnAnimation();
    }
}
