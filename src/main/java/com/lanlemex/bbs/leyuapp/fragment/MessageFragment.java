/*
 * Inflates the message screen layout into its container without attaching it; the fragment has no
 * other logic.
 */
package com.lanlemex.bbs.leyuapp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lanlemex.bbs.leyuapp.R;

/**
 * 消息界面
 */

public class MessageFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message,container,false);
    }

}
