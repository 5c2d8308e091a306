/*
 * Bottom-anchored dialog that lists the given names with a plain list-item layout and has a
 * separate cancel view. The constructor only stores the listener and names; the list is built from
 * them in onCreate, which runs when the dialog is first shown. A tap on a row dismisses the dialog
 * and then passes the AdapterView arguments to the listener, while cancel only dismisses.
 */
package com.lanlemex.bbs.leyuapp;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * A choice dialog at the bottom of the screen: one row per name and a cancel row. Picking a row
 * closes the dialog and tells the listener its position.
 */
public class SelectDialog extends Dialog {
    private SelectDialogListener mListener;
    private List<String> mNames;

    public interface SelectDialogListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    public SelectDialog(Activity activity, int theme, SelectDialogListener listener, List<String> names) {
        super(activity, theme);
        mListener = listener;
        mNames = names;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select);
        getWindow().setGravity(Gravity.BOTTOM);
        // Full width, with the height wrapped to the rows, so the dialog sits as a sheet along the
        // bottom edge.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ListView list = findViewById(R.id.select_list);
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, mNames));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The dialog is dismissed before the callback runs, so the listener can open another
            // dialog without this one still on screen.
            dismiss();
            // position counts the rows of mNames from 0; the cancel view is outside the list and
            // never reaches the listener.
            mListener.onItemClick(parent, view, position, id);
        });
        findViewById(R.id.select_cancel).setOnClickListener(v -> dismiss());
    }
}
