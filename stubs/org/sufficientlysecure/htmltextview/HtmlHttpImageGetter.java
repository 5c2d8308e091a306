// Stand-in for HtmlTextView's HtmlHttpImageGetter (org.sufficientlysecure.htmltextview): fetches each <img> with
// Glide and lays the text out again once it has arrived, scaled down to the view's width.
package org.sufficientlysecure.htmltextview;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class HtmlHttpImageGetter implements Html.ImageGetter {
    private final TextView view;

    public HtmlHttpImageGetter(TextView view) {
        this.view = view;
    }

    @Override
    public Drawable getDrawable(String source) {
        final Holder holder = new Holder();
        Glide.with(view).load(source).into(new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable image, @Nullable Transition<? super Drawable> transition) {
                int w = image.getIntrinsicWidth(), h = image.getIntrinsicHeight();
                int max = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
                // With this one-argument constructor the library draws images at their intrinsic
                // size. Here an image wider than the text area is scaled down with its aspect
                // kept: 1200x800 into a 600 px area gives 600x400.
                if (max > 0 && w > max) {
                    h = h * max / w;
                    w = max;
                }
                image.setBounds(0, 0, w, h);
                holder.image = image;
                holder.setBounds(0, 0, w, h);
                view.setText(view.getText());
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
                holder.image = null;
            }
        });
        return holder;
    }

    /** Stands in the text for an image until it arrives. */
    private static class Holder extends Drawable {
        Drawable image;

        @Override
        public void draw(@NonNull Canvas canvas) {
            if (image != null) image.draw(canvas);
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(@Nullable ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
