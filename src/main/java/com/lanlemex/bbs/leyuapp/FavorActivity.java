/*
 * Shows the user's saved threads from `/index/user/getcollection` and lets the user tick rows and
 * delete them through `/index/user/deletecollect`. The inner `SelectAdapter` holds the rows, a
 * per-item `showCheck` flag and a `SparseBooleanArray` of checked positions. The edit label
 * toggles the checkboxes and the bottom board. The delete button reads the checked count and a
 * "#"-joined tid string from the adapter, asks for confirmation in a MaterialDialog, posts the
 * tids, and on `errno` 0 reloads through `updateData`. Dialogs use the dark theme when
 * `myapp.is_moon` is set. Tapping a row opens `ThreadActivity` with a thread URL built from that
 * row's tid.
 */
package com.lanlemex.bbs.leyuapp;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.google.gson.Gson;
import com.lanlemex.bbs.leyuapp.myclass.FavorList;
import com.lanlemex.bbs.leyuapp.myclass.FavorListMsg;
import com.lanlemex.bbs.leyuapp.utils.FunctionTool;
import com.lanlemex.bbs.leyuapp.utils.ThemeUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;

public class FavorActivity extends AppCompatActivity {
    private Toolbar toolbar;
    LeyuApp myapp;
    RecyclerView recyclerView; // 用来展示数据的RecyclerView;
    LinearLayoutManager layoutManager; // RecyclerView的LayoutManager;
    SelectAdapter mAdapter;
    private LinearLayout board;
    private Button deleteBtn;
    /**
     * Filled from the server in `initData`, and that same list object is passed to the adapter. A
     * later `setNewData` gives the adapter another list, and this field keeps the first one.
     */
    private ArrayList<FavorList> mList = new ArrayList<>();
    /**
     * Shows how many rows are checked. It is updated on each checkbox tap and set back to "0"
     * after a successful delete.
     */
    TextView selectNum;
    /**
     * Its text also holds the mode: "编辑" means the checkboxes are hidden, and any other text means
     * edit mode is on.
     */
    TextView edit;
    TextView nofavor;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before `setContentView` so the inflated views use it.
        setTheme(ThemeUtil.getMyTheme(getApplicationContext()));
        setContentView(R.layout.activity_favor);
        initToolBar();
        myapp = (LeyuApp) getApplication();
        deleteBtn = (Button) findViewById(R.id.btn_delete);
        selectNum = (TextView) findViewById(R.id.tv_select_num);
        edit = (TextView) findViewById(R.id.edit);
        nofavor = (TextView) findViewById(R.id.nofavor);
        board = (LinearLayout) findViewById(R.id.ll_mycollection_bottom_dialog);
        recyclerView = (RecyclerView) findViewById(R.id.my_favor);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        initData();
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // no adapter yet when the list is empty or still loading
                if(mAdapter == null) return;
                // The mode is decided by comparing this label, so both texts set below must stay
                // exactly as written here.
                if(edit.getText().toString().equals("编辑")){
                    edit.setText("取消");
                    board.setVisibility(View.VISIBLE);
                    // Flips every row's `showCheck` flag and redraws the list.
                    mAdapter.showCheckBox(true);
                }else{
                    edit.setText("编辑");
                    board.setVisibility(View.GONE);
                    mAdapter.showCheckBox(false);
                }

            }
        });
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Theme theme = Theme.LIGHT;
                // Every dialog on this screen picks its theme the same way: dark when `is_moon` is
                // set, light otherwise.
                if(myapp.is_moon) theme = Theme.DARK;
                // With nothing ticked, only an info dialog is shown and no request is sent.
                if(mAdapter.getSelectedNum()<=0){
                    new MaterialDialog.Builder(FavorActivity.this)
                            .theme(theme)
                            .content("至少需要选择一个删除项")
                            .positiveText("确认")
                            .build()
                            .show();
                    return;
                }
                new MaterialDialog.Builder(FavorActivity.this)
                        .theme(theme)
                        .title("删除提示")
                        .content("是否删除选中的"+mAdapter.getSelectedNum()+"个收藏？")
                        .positiveText("确认")
                        .negativeText("取消")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Checked rows with tids 12 and 34 give "12#34#", which is posted
                                // as the form field `t`.
                                String deletevalue = mAdapter.getSelectedItem();
                                String lytoken = FunctionTool.search_string(myapp.bbstoken,"lytoken=",";");
                                // The token goes in the query string and the selection goes in the
                                // POST body.
                                PostRequest<String> postRequest = OkGo.<String>post(myapp.appdomain+"/index/user/deletecollect?lytoken="+lytoken)
                                        .params("t",deletevalue);
                                postRequest.execute(new StringCallback() {
                                    @Override
                                    public void onSuccess(Response<String> response) {
                                        Log.e("FavorLog",response.body());
                                        Gson gson = new Gson();
                                        FavorListMsg msg = gson.fromJson(response.body(),FavorListMsg.class);
                                        // `errno` 0 means success. Any other value shows the
                                        // server's `msg` in an error dialog and leaves the list as
                                        // it is.
                                        if(msg.errno==0) {
                                            // The counter is reset here because the reload's
                                            // `setNewData` unchecks every row.
                                            selectNum.setText("0");
                                            Toast.makeText(FavorActivity.this, "删除收藏成功！", Toast.LENGTH_SHORT).show();
                                            updateData();
                                        }else{
                                            Theme theme = Theme.LIGHT;
                                            if(myapp.is_moon) theme = Theme.DARK;
                                            MaterialDialog errorDialog = new MaterialDialog.Builder(FavorActivity.this)
                                                    .theme(theme)
                                                    .title("错误提示")
                                                    .content(msg.msg)
                                                    .positiveText("确认")
                                                    .build();
                                            errorDialog.show();
                                        }
                                    }
                                });
                            }
                        })
                        .build()
                        .show();
            }
        });
    }
    private void initData(){
        String lytoken = FunctionTool.search_string(myapp.bbstoken,"lytoken=",";");
        // POST carrying only the token in the query string, with no body fields.
        OkGo.<String>post(myapp.appdomain+"/index/user/getcollection?lytoken="+lytoken)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.e("FavorLog",response.body());
                        Gson gson = new Gson();
                        FavorListMsg msg = gson.fromJson(response.body(),FavorListMsg.class);
                        if(msg.errno==0){
                            // With `count` at 0 or below, only the empty view is shown and no
                            // adapter is made. `mAdapter` stays null, so the edit label does
                            // nothing.
                            if(msg.count<=0){
                               nofavor.setVisibility(View.VISIBLE);
                            }else{
                                nofavor.setVisibility(View.GONE);
                                // The server list goes straight to a new adapter, and selection
                                // starts empty.
                                mList = msg.data;
                                mAdapter = new SelectAdapter(mList);
                                recyclerView.setAdapter(mAdapter);
                            }
                        }else{
                            Theme theme = Theme.LIGHT;
                            if(myapp.is_moon) theme = Theme.DARK;
                            MaterialDialog errorDialog = new MaterialDialog.Builder(FavorActivity.this)
                                    .theme(theme)
                                    .title("错误提示")
                                    .content(msg.msg)
                                    .positiveText("确认")
                                    .build();
                            errorDialog.show();
                        }
                    }
                });
    }
    /**
     * Sends the same request as `initData` but reuses the existing adapter. It is only reached
     * after a delete, and a delete needs at least one checked row, so `mAdapter` exists by then.
     */
    private void updateData(){
        String lytoken = FunctionTool.search_string(myapp.bbstoken,"lytoken=",";");
        OkGo.<String>post(myapp.appdomain+"/index/user/getcollection?lytoken="+lytoken)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.e("FavorLog",response.body());
                        Gson gson = new Gson();
                        FavorListMsg msg = gson.fromJson(response.body(),FavorListMsg.class);
                        if(msg.errno==0){
                            if(msg.count<=0){
                                nofavor.setVisibility(View.VISIBLE);
                                // An empty result is still handed to the adapter so that deleted
                                // rows disappear along with the shown empty view.
                                mAdapter.setNewData(msg.data);
                            }else{
                                nofavor.setVisibility(View.GONE);
                                mAdapter.setNewData(msg.data);
                            }
                        }else{
                            Theme theme = Theme.LIGHT;
                            if(myapp.is_moon) theme = Theme.DARK;
                            MaterialDialog errorDialog = new MaterialDialog.Builder(FavorActivity.this)
                                    .theme(theme)
                                    .title("错误提示")
                                    .content(msg.msg)
                                    .positiveText("确认")
                                    .build();
                            errorDialog.show();
                        }
                    }
                });
    }
    private void initToolBar(){
        toolbar = (Toolbar) findViewById(R.id.msg_bar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setBackgroundColor(getResources().getColor(ThemeUtil.getThemeColor(getApplicationContext(),true)));
        toolbar.setTitle("我的收藏");
        toolbar.setNavigationIcon(R.drawable.icon_left_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FavorActivity.this.finish();
            }
        });
    }
    /**
     * RecyclerView adapter keyed by position. Row data lives in `mList`, checked state in
     * `mSelectedPositions`, and checkbox visibility in each item's `showCheck`.
     */
    public class SelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<FavorList> mList = new ArrayList<>();
        /**
         * Maps a row position to its checked state. An absent position counts as unchecked.
         */
        private SparseBooleanArray mSelectedPositions = new SparseBooleanArray();
        private boolean mIsSelectable = false;

        public SelectAdapter(ArrayList<FavorList> list) {
            // A null list is rejected up front, so the constructor never stores null.
            if (list == null) {
                throw new IllegalArgumentException("model Data must not be null");
            }
            mList = list;
        }
        /**
         * Every new item gets `showCheck` set to true, so the list stays in edit mode after a
         * delete, matching the "取消" label. Positions 0 to size-1 are unchecked.
         */
        public void setNewData( ArrayList<FavorList> data) {
            this.mList = data;
            for(int i=0;i<mList.size();i++){
                mList.get(i).showCheck = true;
                setItemChecked(i,false);
            }
            notifyDataSetChanged();
        }
        /**
         * The same flag is written to every row, and then the whole list is redrawn.
         */
        public void showCheckBox(Boolean show){
            if(show){
                for(int i=0;i<mList.size();i++){
                    mList.get(i).showCheck = true;
                }
            }else{
                for(int i=0;i<mList.size();i++){
                    mList.get(i).showCheck = false;
                }
            }
            notifyDataSetChanged();
        }
        /**
         * Replaces the list with a fresh, empty selection map. It does not redraw the views
         * itself.
         */
        public void updateDataSet(ArrayList<FavorList> list) {
            mList = list;
            mSelectedPositions = new SparseBooleanArray();
            Log.e("FavorLog", "已选择0项");
        }
        /**
         * Walks the rows in list order and adds each checked tid followed by "#". It returns an
         * empty string when nothing is checked.
         */
        public String getSelectedItem(){
            String selectedtids = "";
            for (int i=0;i<mList.size();i++){
                if(isItemChecked(i)) selectedtids=selectedtids+mList.get(i).tid+"#";
            }
            return  selectedtids;
        }
        /**
         * Counts checked rows among the current list's positions only, so entries past the list's
         * end are ignored.
         */
        public int getSelectedNum(){
            int selectnum = 0;
            for (int i=0;i<mList.size();i++){
                if(isItemChecked(i)) selectnum=selectnum+1;
            }
            return  selectnum;
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_list_favor,
                    parent, false);
            return new ListItemViewHolder(view);
        }

        private void setItemChecked(int position, boolean isChecked) {
            mSelectedPositions.put(position, isChecked);
        }

        private boolean isItemChecked(int position) {
            // `SparseBooleanArray.get` returns false for a position never set, so new rows start
            // unchecked.
            return mSelectedPositions.get(position);
        }

        private boolean isSelectable() {
            return mIsSelectable;
        }

        private void setSelectable(boolean selectable) {
            mIsSelectable = selectable;
        }
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final ListItemViewHolder listItemViewHolder = (ListItemViewHolder) holder;
            listItemViewHolder.mainTitle.setText(mList.get(position).title);
            listItemViewHolder.tid.setText(mList.get(position).tid);
            // Views are recycled, so the checkbox state is restored from the map on each bind
            // rather than kept from the row shown before.
            listItemViewHolder.checkBox.setChecked(isItemChecked(position));
            if(mList.get(position).showCheck) listItemViewHolder.checkBox.setVisibility(View.VISIBLE);
            else  listItemViewHolder.checkBox.setVisibility(View.GONE);
            // The listener captures the bound position, toggles that entry, and shows the new
            // count in `selectNum`.
            listItemViewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isItemChecked(position)) {
                        setItemChecked(position, false);
                    } else {
                        setItemChecked(position, true);
                    }
                    selectNum.setText(Integer.toString(getSelectedNum()));
                    Log.e("FavorLog", "已选择"+getSelectedNum()+"项");
                }
            });
            listItemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tid is read from the row's TextView. A tid of 123 gives `appdomain +
                    // "/t/123?from=admin"`.
                    TextView tid = (TextView)v.findViewById(R.id.tid);
                    Intent intent = new Intent(FavorActivity.this,ThreadActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url",myapp.appdomain+"/t/"+tid.getText().toString()+"?from=admin");
                    intent.putExtras(bundle);
                    FavorActivity.this.startActivity(intent);
                }
            });
        }
        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return (null != mList ? mList.size() : 0);
        }
        public class ListItemViewHolder extends RecyclerView.ViewHolder {
            CheckBox checkBox;
            TextView mainTitle;
            TextView tid;
            /**
             * Child views are looked up once per holder so binding only sets their values.
             */
            ListItemViewHolder(View itemView) {
                super(itemView);
                mainTitle = (TextView) itemView.findViewById(R.id.title);
                tid = (TextView) itemView.findViewById(R.id.tid);
                checkBox = (CheckBox) itemView.findViewById(R.id.select_checkbox);
            }
        }
    }
}
