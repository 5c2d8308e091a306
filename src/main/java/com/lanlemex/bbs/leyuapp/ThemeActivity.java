/*
 * Lets the user pick one of thirteen colour themes, each shown as its own layout in the screen. A
 * click stores that layout's index, from 0 to 12, through ThemeUtil.setTheme and then calls
 * reloadTheme. reloadTheme restarts this screen without animation so that it is drawn in the new
 * theme, and then sends a theme-change broadcast for any receiver registered for that action.
 * initToolBar colours the toolbar from the same stored theme.
 */
package com.lanlemex.bbs.leyuapp;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lanlemex.bbs.leyuapp.utils.ThemeUtil;

public class ThemeActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private LeyuApp myapp;
    protected void onCreate(Bundle savedInstanceState ){
        super.onCreate(savedInstanceState);
        // Must come before setContentView; the restart in reloadTheme depends on this line to show
        // the newly stored theme.
        setTheme(ThemeUtil.getMyTheme(getApplicationContext()));
        setContentView(R.layout.activity_theme);
        myapp=(LeyuApp)getApplication();
        initToolBar();

        LinearLayout defaultTheme=(LinearLayout)findViewById(R.id.defalutLayout);
        defaultTheme.setOnClickListener(view -> {
            // The index is stored first, and only then is the screen restarted, because the new
            // instance reads the stored value in its own onCreate.
            ThemeUtil.setTheme(getApplicationContext(),0);
            reloadTheme();
        });
        LinearLayout redTheme=(LinearLayout)findViewById(R.id.redLayout);
        redTheme.setOnClickListener(view -> {
            ThemeUtil.setTheme(getApplicationContext(),1);
            reloadTheme();
        });
        LinearLayout pinkTheme=(LinearLayout)findViewById(R.id.pinkLayout);

        pinkTheme.setOnClickListener(view -> {

            ThemeUtil.setTheme(getApplicationContext(),2);
            reloadTheme();
        });
        LinearLayout brownTheme=(LinearLayout)findViewById(R.id.brownLayout);

        brownTheme.setOnClickListener(view -> {

            ThemeUtil.setTheme(getApplicationContext(),3);
            reloadTheme();
        });
        LinearLayout blueTheme=(LinearLayout)findViewById(R.id.blueLayout);

        blueTheme.setOnClickListener(view -> {

            ThemeUtil.setTheme(getApplicationContext(),4);
            reloadTheme();
        });

        LinearLayout blueGryTheme=(LinearLayout)findViewById(R.id.blueGreyLayout);

        blueGryTheme.setOnClickListener(view -> {

            ThemeUtil.setTheme(getApplicationContext(),5);
            reloadTheme();
        });

        LinearLayout yellowTheme=(LinearLayout)findViewById(R.id.yellowLayout);

        yellowTheme.setOnClickListener(view -> {

            ThemeUtil.setTheme(getApplicationContext(),6);
            reloadTheme();
        });

        LinearLayout deep_purpleTheme=(LinearLayout)findViewById(R.id.deepPurpleLayout);

        deep_purpleTheme.setOnClickListener(view -> {

            ThemeUtil.setTheme(getApplicationContext(),7);
            reloadTheme();
        });

        LinearLayout greenTheme=(LinearLayout)findViewById(R.id.greenLayout);

        // Same pattern as the lambdas above: store this layout's index, then restart the screen.
        greenTheme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ThemeUtil.setTheme(getApplicationContext(),8);
                reloadTheme();
            }
        });

        LinearLayout deepOrangeTheme=(LinearLayout)findViewById(R.id.deepOrangeLayout);

        deepOrangeTheme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ThemeUtil.setTheme(getApplicationContext(),9);
                reloadTheme();
            }
        });

        LinearLayout gryTheme=(LinearLayout)findViewById(R.id.greyLayout);

        gryTheme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ThemeUtil.setTheme(getApplicationContext(),10);
                reloadTheme();
            }
        });

        LinearLayout cyanTheme=(LinearLayout)findViewById(R.id.cyanLayout);

        cyanTheme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ThemeUtil.setTheme(getApplicationContext(),11);
                reloadTheme();
            }
        });

        LinearLayout amberTheme=(LinearLayout)findViewById(R.id.amberLayout);

        amberTheme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ThemeUtil.setTheme(getApplicationContext(),12);
                reloadTheme();
            }
        });
    }

    /**
     * Starts a fresh instance of this screen, and overridePendingTransition(0, 0) removes the open
     * and close animations so the swap looks like a recolour in place. The current instance then
     * finishes so that only one copy stays on the back stack. The broadcast is sent after finish,
     * which only schedules the activity's destruction, so this context can still send it.
     */
    private void reloadTheme(){
        startActivity(new Intent(ThemeActivity.this,  ThemeActivity.class));
        overridePendingTransition(0, 0);
        finish();
        sendThemeBroadcast();
    }
    /**
     * Opens LoginActivity with the sign-in page address, made from the app domain plus "/signin"
     * and passed under the key "url".
     */
    private void startLoginActivity(){
        Intent intent = new Intent(this,LoginActivity.class);
        Bundle bundle=new Bundle();
        bundle.putString("url",myapp.appdomain+"/signin");
        intent.putExtras(bundle);
        startActivity(intent);
    }
    private void sendThemeBroadcast(){
        //发送主题变更广播
        Intent intent = new Intent();
        // Receivers must register for this exact action string to learn that the theme changed.
        intent.setAction("com.lanlemex.bbs.Theme");
        sendBroadcast(intent);
    }
    /**
     * Opens LeyuWebActivity with the given address passed under the key "url".
     */
    private void startLeyuWebActivity(String url){
        Intent intent = new Intent(this,LeyuWebActivity.class);
        Bundle bundle=new Bundle();
        bundle.putString("url", url);
        intent.putExtras(bundle);
        startActivity(intent);
    }
    private void initToolBar() {

        // This layout uses tb_bar together with a separate toolbar_title TextView, so the title is
        // written into that view and not set through setTitle.
        toolbar = (Toolbar) findViewById(R.id.tb_bar);
        toolbar.setTitleTextColor(Color.WHITE);
        int id= ThemeUtil.getThemeColor(getApplicationContext(),true);
        int colorid=getResources().getColor(id);
        toolbar.setBackgroundColor(colorid);
        TextView title=(TextView)findViewById(R.id.toolbar_title);
        title.setText("主题风格");
        toolbar.setNavigationIcon(R.drawable.icon_left_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The back arrow closes this screen; the theme that was picked stays stored.
                ThemeActivity.this.finish();
            }
        });
    }
}
