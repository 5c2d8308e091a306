// Stand-in for RichText's OnImageClickListener (com.zzhoujay.richtext.callback): all image URLs and the tapped one.
package com.zzhoujay.richtext.callback;

import java.util.List;

public interface OnImageClickListener {
    void imageClicked(List<String> imageUrls, int position);
}
