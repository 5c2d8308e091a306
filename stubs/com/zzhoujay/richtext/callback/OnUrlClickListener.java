// Stand-in for RichText's OnUrlClickListener (com.zzhoujay.richtext.callback): true when the click was handled.
package com.zzhoujay.richtext.callback;

public interface OnUrlClickListener {
    boolean urlClicked(String url);
}
