// Stand-in for Badge's BadgeDrawable (cn.nekocode.badge): a one-text badge (text on a rounded rectangle) for text spans.
package cn.nekocode.badge;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

public class BadgeDrawable extends Drawable {
    public static final int TYPE_ONLY_ONE_TEXT = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int color;
    private final String text;
    private final float radius;

    /**
     * Corner radius, text size and padding are fixed in this stub, unlike the library, whose
     * Builder lets them be set.
     */
    private BadgeDrawable(Builder builder) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        color = builder.badgeColor;
        text = builder.text1;
        radius = 2 * density;
        paint.setTextSize(12 * density);
        setBounds(0, 0, (int) (paint.measureText(text) + 4 * density), (int) (16 * density));
    }

    public SpannableString toSpannable() {
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new ImageSpan(this, ImageSpan.ALIGN_BOTTOM), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    @Override
    public void draw(Canvas canvas) {
        RectF box = new RectF(getBounds());
        paint.setColor(color);
        canvas.drawRoundRect(box, radius, radius, paint);
        paint.setColor(Color.WHITE);
        Paint.FontMetrics fm = paint.getFontMetrics();
        canvas.drawText(text, box.left + (box.width() - paint.measureText(text)) / 2,
                box.centerY() - (fm.ascent + fm.descent) / 2, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public static class Builder {
        private int badgeColor = Color.RED;
        private String text1 = "";

        /** Only the one-text badge is drawn, whatever the type. */
        public Builder type(int type) {
            return this;
        }

        public Builder badgeColor(int badgeColor) {
            this.badgeColor = badgeColor;
            return this;
        }

        public Builder text1(String text1) {
            this.text1 = text1;
            return this;
        }

        public BadgeDrawable build() {
            return new BadgeDrawable(this);
        }
    }
}
