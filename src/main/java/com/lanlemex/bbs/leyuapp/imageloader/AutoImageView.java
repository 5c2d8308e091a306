/*
 * Sizes the image view to exactly the width and height its parent offers whenever a drawable is
 * set, whatever the measure modes or the drawable's own size; with no drawable it measures like a
 * normal image view.
 */
package com.lanlemex.bbs.leyuapp.imageloader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatImageView;

public class AutoImageView extends AppCompatImageView {

    public AutoImageView(Context context) {
        super(context);
    }

    public AutoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The drawable's intrinsic width and height only go to the debug log here and play no part
        // in the size.
        Drawable d = this.getDrawable();
        if (d != null) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            Log.d("sunzn", "onMeasure: " + widthMeasureSpec +" " + heightMeasureSpec+" "+width+" "+height+" "+d.getIntrinsicWidth()+" "+d.getIntrinsicHeight());
            // Uses only the size part of each spec and ignores the mode, so under an AT_MOST spec
            // the view takes the whole limit instead of wrapping its content.
            this.setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
