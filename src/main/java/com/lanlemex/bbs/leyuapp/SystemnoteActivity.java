/*
 * Lists the signed-in user's system messages, fetched as JSON from the app's server with a token
 * taken from the stored cookie string. onCreate colours the loading indicator, sets up the
 * toolbar, the list and a pull-down refresh header, then calls initData. initData parses the reply
 * into SystemListMsg; when it holds messages, it builds the adapter with a header for the server's
 * note and replaces the refresh listener with one that reloads into that same adapter. Long
 * presses on the note or on a message copy text to the clipboard. The reloading listener depends
 * on the adapter field, which is set only by a first load that brings messages.
 */
package com.lanlemex.bbs.leyuapp;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;
import com.lanlemex.bbs.leyuapp.adapter.QuickSystemListAdapter;
import com.lanlemex.bbs.leyuapp.myclass.SystemListMsg;
import com.lanlemex.bbs.leyuapp.utils.FunctionTool;
import com.lanlemex.bbs.leyuapp.utils.ThemeUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.wang.avi.AVLoadingIndicatorView;

import org.sufficientlysecure.htmltextview.HtmlHttpImageGetter;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class SystemnoteActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private LeyuApp myapp;
    private RecyclerView recyclerview;
    /**
     * Stays null until a first load returns at least one message, and it is reused by every later
     * refresh.
     */
    private QuickSystemListAdapter adapter;
    private TwinklingRefreshLayout refreshLayout;
    /**
     * Overlay shown while the first request runs; both callbacks of that request hide it, and
     * refreshes never show it again.
     */
    private LinearLayout loading;

    protected void onCreate(Bundle savedInstanceState ){
        super.onCreate(savedInstanceState);
        setTheme(ThemeUtil.getMyTheme(getApplicationContext()));
        setContentView(R.layout.activity_systemnote);
        loading=(LinearLayout)findViewById(R.id.loading);
        AVLoadingIndicatorView avLoadingIndicatorView = (AVLoadingIndicatorView) findViewById(R.id.avLoading);
        TextView loadText=(TextView) findViewById(R.id.loadText);
        // Here the flag is false, while the toolbar asks with true; the resulting colour tints
        // both the loading text and the spinner.
        int id= ThemeUtil.getThemeColor(getApplicationContext(),false);

        int color=getResources().getColor(id);
        loadText.setTextColor(color);
        avLoadingIndicatorView.setIndicatorColor(color);
        initToolBar();

        myapp=(LeyuApp)getApplication();

        recyclerview=(RecyclerView) findViewById(R.id.recyclerview);
        LinearLayoutManager llm = new LinearLayoutManager(this);

        recyclerview.setLayoutManager(llm);

        // Tells RecyclerView that changes to its items do not change its own size, so it can skip
        // measuring itself again when data changes.
        recyclerview.setHasFixedSize(true);
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout);

        ProgressLayout headerView = new ProgressLayout(this);

        refreshLayout.setHeaderView(headerView);
        // Load-more is turned off because the endpoint returns the whole list in one reply; only
        // the pull-down refresh applies.
        refreshLayout.setEnableLoadmore(false);
        // Until a first page has arrived, a pull asks for it again.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // The header is closed at once, before the request is sent, so this first-stage
                // refresh gives no spinner while initData waits for the reply.
                refreshLayout.finishRefreshing();
                initData();
            }
        });
        initData();
    }
    /**
     * Builds a new header view on every call. A null or empty note hides the note block but still
     * returns a view, so the adapter always gets a header.
     */
    private View getHeaderView(String note) {
        View view = getLayoutInflater().inflate(R.layout.layout_systemnote_head, null);

        LinearLayout noteLayout = (LinearLayout) view.findViewById(R.id.noteLayout);
        final HtmlTextView noteText = (HtmlTextView) view.findViewById(R.id.noteText);
        if(note!=null&&!note.isEmpty()){
            noteLayout.setVisibility(View.VISIBLE);
            // HtmlHttpImageGetter fetches the images that the note's HTML refers to and draws them
            // into the same text view.
            noteText.setHtml(note,new HtmlHttpImageGetter(noteText));

        }else{
            noteLayout.setVisibility(View.GONE);
            noteText.setHtml("");

        }
        noteText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

                // getText gives the rendered text, so the displayed words are copied without the
                // HTML markup.
                cm.setText(noteText.getText());
                Toast.makeText(getApplicationContext(), "该内容已成功复制到剪切板",Toast.LENGTH_LONG).show();

                // Returning false leaves the long press unconsumed, so other long-press handling
                // on the view can still run.
                return false;
            }
        });
        return view;
    }
    private void initToolBar() {
        toolbar=(Toolbar) findViewById(R.id.thread_bar);
        toolbar.setTitleTextColor(Color.WHITE);
        int id= ThemeUtil.getThemeColor(getApplicationContext(),true);

        int colorid=getResources().getColor(id);

        toolbar.setBackgroundColor(colorid);
        toolbar.setTitle("系统消息");

        toolbar.setNavigationIcon(R.drawable.icon_left_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                SystemnoteActivity.this.finish();
            }
        });
    }
    private void  initData(){
        // FunctionTool.search_string cuts the token out of the stored cookie string, using
        // "lytoken=" and ";" as its markers.
        final String lytoken= FunctionTool.search_string(myapp.bbstoken,"lytoken=",";");
        // The token goes into the query string as it is, and the same URL is used by the refresh
        // request further down.
        OkGo.<String>get(myapp.appdomain+"/index/user/appsystemnote?lytoken="+lytoken).execute(new StringCallback(){

            @Override
            public void onSuccess(Response<String> response) {
                // Hidden on success and on a network error alike.
                loading.setVisibility(View.GONE);
                Gson gson = new Gson();
                SystemListMsg systemListMsg = gson.fromJson(response.body(), SystemListMsg.class);
                // errno 0 means the server accepted the request; any other value leads to the else
                // branch, which shows the server's msg and builds no list.
                if (systemListMsg.errno== 0) {

                    // With no messages, no adapter is attached, and a pull later asks for the
                    // messages again.
                    if(systemListMsg.data.size()==0){
                        Toast.makeText(SystemnoteActivity.this,"您暂时没有系统消息！",Toast.LENGTH_SHORT).show();
                    }else{
                        adapter=new QuickSystemListAdapter(systemListMsg.data);
                        // The header is set before the adapter is attached, so it appears with the
                        // first layout of the list.
                        adapter.setHeaderView(getHeaderView(systemListMsg.note));

                        adapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
                            @Override
                            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                                // The text is read from the pressed row's note view, so the copy
                                // matches exactly what is shown.
                                TextView note=(TextView)view.findViewById(R.id.note);
                                String msgStr=note.getText().toString();
                                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                // A message that contains both "#" and "￥" is handled as carrying
                                // a code: the part search_string finds between "#" marks names the
                                // code in the dialog, and only the part between "￥" marks goes to
                                // the clipboard. Any other message is copied whole.
                                if (msgStr.contains("#")&&msgStr.contains("￥")){
                                    String subStr=FunctionTool.search_string(msgStr,"#","#");
                                    String copyStr=FunctionTool.search_string(msgStr,"￥","￥");
                                    cm.setText(copyStr);
                                    new MaterialDialog.Builder(SystemnoteActivity.this)
                                            .theme(myapp.theme)
                                            .content(subStr+"已成功复制到系统剪切板！")
                                            .positiveText("确定")

                                            .show();
                                }else{
                                    cm.setText(msgStr);
                                    Toast.makeText(SystemnoteActivity.this, "该消息已成功复制到剪切板",Toast.LENGTH_LONG).show();
                                }




                                // Returning false does not consume the long press.
                                return false;
                            }
                        });
                        // The adapter is attached only here, so after an empty or failed first
                        // load the list stays blank until a later pull brings messages.
                        recyclerview.setAdapter(adapter);

                        // This refresh listener is registered only after a first load that returned
                        // messages; before that a pull runs the first load again.
                        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {

                            @Override
                            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                                // The token is read again on each refresh, so a changed cookie
                                // string is used for later requests.
                                final String lytoken= FunctionTool.search_string(myapp.bbstoken,"lytoken=",";");

                                OkGo.<String>get(myapp.appdomain+"/index/user/appsystemnote?lytoken="+lytoken)
                                        .execute(new StringCallback() {
                                            @Override
                                            public void onSuccess(Response<String> response) {
                                                Gson gson = new Gson();
                                                SystemListMsg systemListMsg = gson.fromJson(response.body(), SystemListMsg.class);

                                                // A non-zero errno, such as an expired sign-in,
                                                // shows the server's msg and keeps the list.
                                                if (systemListMsg.errno != 0) {
                                                    Toast.makeText(SystemnoteActivity.this,systemListMsg.msg,Toast.LENGTH_SHORT).show();
                                                    refreshLayout.finishRefreshing();
                                                    return;
                                                }
                                                // An empty list still goes to setNewData and clears
                                                // the shown items, while the previous header stays.
                                                if(systemListMsg.data.size()==0){
                                                    Toast.makeText(SystemnoteActivity.this,"您暂时没有系统消息！",Toast.LENGTH_SHORT).show();
                                                }else{
                                                    // A new header view is built from the new note and
                                                    // handed to the adapter, so a changed note shows
                                                    // after the refresh.
                                                    adapter.setHeaderView(getHeaderView(systemListMsg.note));
                                                }
                                                // setNewData replaces the adapter's list with the
                                                // new reply, and this happens whether the reply is
                                                // empty or not.
                                                adapter.setNewData(systemListMsg.data);
                                                refreshLayout.finishRefreshing();

                                            }

                                            @Override
                                            public void onError(Response<String> response) {

                                                // On a network failure, only the refresh header is
                                                // closed; the list keeps its previous content.
                                                refreshLayout.finishRefreshing();

                                            }
                                        });
                            }
                        });
                    }
                } else {
                    Toast.makeText(SystemnoteActivity.this,systemListMsg.msg,Toast.LENGTH_SHORT).show();
                }




            }

            @Override
            public void onError(Response<String> response) {
                // The loading overlay is hidden before the toast, and super.onError then runs the
                // callback's default error handling.
                loading.setVisibility(View.GONE);
                Toast.makeText(SystemnoteActivity.this,"请求错误",Toast.LENGTH_SHORT).show();
                super.onError(response);
            }
        });
    }





}
