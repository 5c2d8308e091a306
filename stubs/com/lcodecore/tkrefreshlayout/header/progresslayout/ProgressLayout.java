// Stand-in for TwinklingRefreshLayout's circular progress header (com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout).
package com.lcodecore.tkrefreshlayout.header.progresslayout;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.lcodecore.tkrefreshlayout.IHeaderView;

/**
 * Draws no progress circle here, unlike the library's.
 */
public class ProgressLayout extends FrameLayout implements IHeaderView {
    public ProgressLayout(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        return this;
    }
}
