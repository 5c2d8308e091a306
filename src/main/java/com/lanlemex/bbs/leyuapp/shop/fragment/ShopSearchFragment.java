/*
 * Shows a search entry screen with two tap targets: the search area opens ShopSearchActivity, and
 * the tutorial entry opens a fixed thread on the app's own domain. The inflated WaveView is kept
 * in waveView.
 */
package com.lanlemex.bbs.leyuapp.shop.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.king.view.waveview.WaveView;
import com.lanlemex.bbs.leyuapp.LeyuApp;
import com.lanlemex.bbs.leyuapp.R;
import com.lanlemex.bbs.leyuapp.shop.ShopSearchActivity;
import com.lanlemex.bbs.leyuapp.utils.FunctionTool;

public class ShopSearchFragment extends Fragment {

    WaveView waveView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_shop_search, container, false);

        waveView=(WaveView)rootView.findViewById(R.id.waveView);

        rootView.findViewById(R.id.search_layout).setOnClickListener( (v)-> startActivity(new Intent(getActivity(), ShopSearchActivity.class)));
        rootView.findViewById(R.id.jiaocheng).setOnClickListener( (v)->
        {
            LeyuApp myapp=(LeyuApp) getActivity().getApplication();
            // The link is the LeyuApp appdomain plus a fixed thread path. The cast requires the
            // host Application to be LeyuApp.
            FunctionTool.startThreadActivity(getContext(),myapp.appdomain+"/t/116841");
        });


        return rootView;
    }
}
