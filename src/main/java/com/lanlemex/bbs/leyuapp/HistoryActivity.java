/*
 * Lists the threads the user has viewed, read from HistoryDao, in a vertical RecyclerView. Tapping
 * a row stores a fresh HistoryBean for that thread, with the current time in seconds, and then
 * opens ThreadActivity on the thread URL. The toolbar menu can delete all entries after a
 * confirmation. initData reloads the list and shows the rows, or an empty view, or, when the query
 * throws, a retry view that calls initData again. Resume and pause are reported to the analytics
 * agent.
 */
package com.lanlemex.bbs.leyuapp;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanlemex.bbs.leyuapp.adapter.QuickHistoryListAdapter;
import com.lanlemex.bbs.leyuapp.database.HistoryBean;
import com.lanlemex.bbs.leyuapp.database.HistoryDao;
import com.lanlemex.bbs.leyuapp.utils.ThemeUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class HistoryActivity extends AppCompatActivity {

    private RecyclerView recyclerview;
    private Toolbar toolbar;
    /**
     * Created with no data; initData fills it.
     */
    private QuickHistoryListAdapter adapter;
    LeyuApp myapp;
    View emptyView;
    View errorView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(ThemeUtil.getMyTheme(getApplicationContext()));
        setContentView(R.layout.activity_history);
        myapp = (LeyuApp)getApplication();
        initToolBar();
        // Inflated without a parent because the adapter installs it as its empty view.
        errorView = getLayoutInflater().inflate(R.layout.error_retry_view, null);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initData();
            }
        });

        emptyView = getLayoutInflater().inflate(R.layout.empty_view, null);
        TextView emptyWords = emptyView.findViewById(R.id.emptyWords);
        emptyWords.setText("您还没有看过任何帖子！");
        recyclerview = findViewById(R.id.recyclerview);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerview.setLayoutManager(layoutManager);
        recyclerview.setHasFixedSize(true);
        adapter = new QuickHistoryListAdapter(null);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Row values are read back from the row's own text views rather than from the
                // adapter's data.
                TextView tid = view.findViewById(R.id.tid);
                TextView author = view.findViewById(R.id.author);
                TextView subject = view.findViewById(R.id.subject);
                TextView bankuai = view.findViewById(R.id.bankuai);
                // If the tid text does not parse as a long, or the insert throws, only the trace
                // is printed. The thread still opens below.
                try {
                    // Time is stored in whole seconds, so 12,345 ms becomes 12.
                    HistoryDao.insert(new HistoryBean(Long.valueOf(tid.getText().toString()),
                            System.currentTimeMillis()/1000, subject.getText().toString(),
                            bankuai.getText().toString(), author.getText().toString()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Intent threadintent = new Intent(HistoryActivity.this, ThreadActivity.class);
                Bundle bundle = new Bundle();
                // For example, tid 42 gives appdomain + "/t/42?from=admin".
                bundle.putString("url",myapp.appdomain +"/t/"+tid.getText().toString()+"?from=admin");
                threadintent.putExtras(bundle);
                startActivity(threadintent);
            }
        });
        recyclerview.setAdapter(adapter);
        initData();
    }

    private void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.thread_bar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setBackgroundColor(getResources().getColor(ThemeUtil.getThemeColor(getApplicationContext(),true)));
        toolbar.setTitle("浏览历史");
        toolbar.setNavigationIcon(R.drawable.icon_left_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.inflateMenu(R.menu.history_menu);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if(item.getItemId() == R.id.action_clearAll){
                    // The dialog cannot be dismissed by touching outside it. Only the positive
                    // button deletes every entry and reloads, which then shows the empty view.
                    new MaterialDialog.Builder(HistoryActivity.this)
                            .theme(myapp.theme)
                            .canceledOnTouchOutside(false)
                            .content("您确定要删除所有的浏览历史？")
                            .positiveText("确定")
                            .negativeText("取消")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    HistoryDao.deleteAll();
                                    initData();
                                }
                            })
                            .show();
                    // Returning true marks the clear-all item as handled; any other item returns
                    // false.
                    return true;
                }
                return false;
            }
        });
    }

    private void initData() {
        try {

            List<HistoryBean> lst = HistoryDao.queryAll();
            // A null or empty result clears the adapter and shows the "no threads viewed" message.
            if(lst==null||lst.size()<=0){
                adapter.setNewData(null);
                adapter.setEmptyView(emptyView);
            }else{
                adapter.setNewData(lst);
            }
        } catch (Exception e) {
            // Any exception from the query installs the retry view as the empty view, and tapping
            // it runs initData again.
            adapter.setEmptyView(errorView);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with onPause so the analytics agent can track time spent on this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
