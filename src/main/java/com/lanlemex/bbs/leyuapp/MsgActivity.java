/*
 * Shows the counts of unread replies, @-mentions and system notes that are kept on the shared
 * LeyuApp object, and opens the page for each kind. onCreate reads any counts from the launching
 * intent, adds them to myapp.notes, then draws the badges with updateMsg. A click on a row opens
 * that page, takes that kind's count off the total, zeroes the count and redraws. When the launch
 * carries a msgFlag extra, the toolbar arrow and the back key both start MainActivity before this
 * screen closes.
 */
package com.lanlemex.bbs.leyuapp;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lanlemex.bbs.leyuapp.utils.FunctionTool;
import com.lanlemex.bbs.leyuapp.utils.ThemeUtil;

public class MsgActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private LeyuApp myapp;
    private LinearLayout reply;
    private LinearLayout black;
    private LinearLayout at;
    private LinearLayout system;
    private TextView reply_note;
    private TextView at_note;
    private TextView system_note;
    /**
     * True only when the launch intent has a msgFlag extra. Both exit paths read it to decide
     * whether MainActivity is started first.
     */
    private Boolean msgFlag;
    private String TAG = "applog";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(ThemeUtil.getMyTheme(getApplicationContext()));
        Log.e(TAG, "onCreate: MsgActivity" );
        setContentView(R.layout.activity_msg);
        reply_note = (TextView) findViewById(R.id.reply_note);
        at_note = (TextView) findViewById(R.id.at_note);
        system_note = (TextView) findViewById(R.id.system_note);
        black = (LinearLayout) findViewById(R.id.black);
        reply = (LinearLayout) findViewById(R.id.reply);
        at = (LinearLayout) findViewById(R.id.at);
        system = (LinearLayout) findViewById(R.id.system);

        myapp = (LeyuApp) getApplication();
        msgFlag = false;
        Bundle extras = getIntent().getExtras();

        // The msgFlag check runs first, so notes is reset to 0 before the three counts are added:
        // replys 2, atcounts 1 and systemnotes 3 give notes 6. Without msgFlag, the counts are
        // added on top of whatever total notes already held, and a count missing from the extras
        // keeps its old value.
        if (extras!=null){
            if(extras.containsKey("msgFlag")){
                FunctionTool.syncCookie(getApplicationContext(),myapp);
                msgFlag = true;
                myapp.notes = 0;
            }
            if(extras.containsKey("replys")){
                myapp.replys = extras.getInt("replys");
                myapp.notes+=myapp.replys;
            }
            if(extras.containsKey("atcounts")){
                myapp.atcounts = extras.getInt("atcounts");
                myapp.notes+=myapp.atcounts;
            }
            if(extras.containsKey("systemnotes")){
                myapp.systemnotes = extras.getInt("systemnotes");
                myapp.notes+=myapp.systemnotes;
            }

        }
        if (msgFlag==false){
            myapp = (LeyuApp) getApplication();
        }
        Log.e(TAG, "onCreate: msgFlag = "+msgFlag + "myapp.notes = "+myapp.notes +" myapp.systemnotes = "+myapp.systemnotes);

        // Both calls run after the counts are final, so the badges show the values just read from
        // the extras.
        initToolBar();
        updateMsg();
        reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startLeyuWebActivity(myapp.appdomain + "/index/user/replynote");
                // The total is lowered by the reply count before that count is zeroed. In the
                // other order notes would not change: with notes 6 and replys 2, this gives 4.
                myapp.notes = myapp.notes -myapp.replys;
                myapp.replys = 0;
                updateMsg();
            }
        });
        black.setOnClickListener(view -> {
            Intent intent = new Intent(MsgActivity.this,BlackListActivity.class);
            startActivity(intent);

        });

        at.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startLeyuWebActivity(myapp.appdomain + "/index/user/atnote");
                // Same order as for replies. The @-count is taken off the total first and then
                // cleared.
                myapp.notes = myapp.notes -myapp.atcounts;
                myapp.atcounts = 0;
                updateMsg();
            }
        });

        system.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MsgActivity.this,SystemnoteActivity.class);
                startActivity(intent);
                // System notes open a native screen rather than a web page, but the count is taken
                // off the total and cleared in the same order.
                myapp.notes = myapp.notes -myapp.systemnotes;
                myapp.systemnotes = 0;
                updateMsg();
            }
        });

    }

    @Override
    protected void onRestart() {
        Log.e(TAG, "onRestart: MsgActivity" );
        super.onRestart();
    }

    @Override
    protected void onResume() {
        Log.e(TAG, "onResume: MsgActivity" );
        // On API 26 and up, two posted notifications are cancelled by their ids each time this
        // screen comes to the front.
        if (android.os.Build.VERSION.SDK_INT >= 26){
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(15739);
            nm.cancel(2332);
        }
        super.onResume();
    }

    /**
     * Each badge shows its number only when its count is above zero. Zero or a negative count
     * hides the badge entirely.
     */
    private void updateMsg(){
        if(myapp.replys > 0){
            reply_note.setVisibility(View.VISIBLE);
            reply_note.setText(Integer.toString(myapp.replys));
        }
        else {
            reply_note.setVisibility(View.GONE);
        }

        if(myapp.systemnotes > 0){
            system_note.setVisibility(View.VISIBLE);
            system_note.setText(Integer.toString(myapp.systemnotes));
        }
        else {
            system_note.setVisibility(View.GONE);
        }


        if(myapp.atcounts > 0){
            at_note.setVisibility(View.VISIBLE);
            at_note.setText(Integer.toString(myapp.atcounts));
        }
        else {
            at_note.setVisibility(View.GONE);
        }
    }

    private void initToolBar(){
        toolbar = (Toolbar) findViewById(R.id.msg_bar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setBackgroundColor(
                getResources().getColor(
                        ThemeUtil.getThemeColor(getApplicationContext(),true)));
        toolbar.setTitle("我的消息");
        toolbar.setNavigationIcon(R.drawable.icon_left_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without msgFlag the screen only finishes, which returns to whatever activity
                // started it.
                if (msgFlag==true){
                    Intent intent = new Intent(MsgActivity.this, MainActivity.class);
                    startActivity(intent);
                }
                finish();
            }
        });
    }

    /**
     * The page address is passed under the "url" extra key, which LeyuWebActivity reads.
     */
    private void startLeyuWebActivity(String url){
        Intent intent = new Intent(MsgActivity.this,LeyuWebActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url",url);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With msgFlag set, back starts MainActivity and finishes this screen. In every case the
        // key event is still handed to the superclass.
        if(keyCode == KeyEvent.KEYCODE_BACK && msgFlag==true){
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
