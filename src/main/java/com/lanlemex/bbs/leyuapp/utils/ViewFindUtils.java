/*
 * Finds child views by id; hold caches each result in a SparseArray stored as the container's tag,
 * so repeated lookups skip findViewById.
 */
package com.lanlemex.bbs.leyuapp.utils;

import android.util.SparseArray;
import android.view.View;

public class ViewFindUtils {
    public static <T extends View> T hold(View view, int id) {
        // The tag must hold this cache or be null, since any other tag object causes a
        // ClassCastException.
        SparseArray<View> viewSparseArray = (SparseArray<View>) view.getTag();
        if (viewSparseArray == null) {
            viewSparseArray = new SparseArray<>();
            view.setTag(viewSparseArray);
        }
        View childView = viewSparseArray.get(id);
        if (childView == null) {
            //在容器View中查找id
            childView = view.findViewById(id);
            viewSparseArray.put(id, childView);
        }
        return (T) childView;
    }

    public static <T extends View> T find(View view, int id) {
        return view.findViewById(id);
    }
}
