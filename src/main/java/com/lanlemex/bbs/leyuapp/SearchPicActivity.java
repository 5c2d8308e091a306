package com.lanlemex.bbs.leyuapp;

import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lanlemex.bbs.leyuapp.utils.FunctionTool;

/** Searches by the image in "url": opens the image search for it in X5WebActivity. */
public class SearchPicActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getExtras().getString("url");
        FunctionTool.startX5WebActivity(this, "http://pic.sogou.com/ris?flag=1&drag=0&query=" + Uri.encode(url));
        finish();
    }
}
