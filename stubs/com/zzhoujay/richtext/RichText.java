// Stand-in for RichText (com.zzhoujay.richtext): HTML into a TextView through android.text.Html, with link and
// image taps handed to the listeners.
package com.zzhoujay.richtext;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zzhoujay.richtext.callback.OnImageClickListener;
import com.zzhoujay.richtext.callback.OnUrlClickListener;

import org.sufficientlysecure.htmltextview.HtmlHttpImageGetter;

import java.util.ArrayList;
import java.util.List;

public class RichText {
    private final String html;
    private boolean clickable;
    private OnUrlClickListener urlClick;
    private OnImageClickListener imageClick;

    private RichText(String html) {
        this.html = html;
    }

    /**
     * In the library, fromHtml returns a config builder rather than a RichText, and into returns
     * the RichText it makes; here into returns nothing.
     */
    public static RichText fromHtml(String html) {
        return new RichText(html);
    }

    /** Images are held by Glide, which frees them itself; nothing is cached here. */
    public static void recycle() {
    }

    public RichText clickable(boolean clickable) {
        this.clickable = clickable;
        return this;
    }

    public RichText urlClick(OnUrlClickListener urlClick) {
        this.urlClick = urlClick;
        return this;
    }

    public RichText imageClick(OnImageClickListener imageClick) {
        this.imageClick = imageClick;
        return this;
    }

    public void into(TextView textView) {
        SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(html, new HtmlHttpImageGetter(textView), null));
        for (final URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(span), end = text.getSpanEnd(span);
            text.removeSpan(span);
            text.setSpan(new URLSpan(span.getURL()) {
                @Override
                public void onClick(@NonNull View widget) {
                    if (urlClick == null || !urlClick.urlClicked(getURL())) super.onClick(widget);
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        final List<String> urls = new ArrayList<>();
        for (ImageSpan span : text.getSpans(0, text.length(), ImageSpan.class)) {
            final int position = urls.size();
            urls.add(span.getSource());
            if (imageClick != null) {
                text.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        imageClick.imageClicked(urls, position);
                    }
                }, text.getSpanStart(span), text.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(text);
        if (clickable) textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
