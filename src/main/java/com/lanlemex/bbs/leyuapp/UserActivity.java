/*
 * Shows one forum user's profile page. It reads a username from the launching intent and fetches
 * that user's posts and profile from the forum API, then fills a collapsing header and a paged
 * post list. The toolbar and the follow button are set up first. The refresh, load-more and
 * item-click listeners are attached only after the first successful response, because they close
 * over the adapter built there. The page counter, the last parsed ListMsg and the follow button's
 * label are shared state across the asynchronous callbacks. The label doubles as the follow state.
 * The header background is a vertical gradient built from palette colours, first from the bundled
 * default avatar and then from the user's loaded avatar.
 */
package com.lanlemex.bbs.leyuapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.lanlemex.bbs.leyuapp.adapter.QuickListAdapter;
import com.lanlemex.bbs.leyuapp.database.HistoryBean;
import com.lanlemex.bbs.leyuapp.database.HistoryDao;
import com.lanlemex.bbs.leyuapp.myclass.ListMsg;
import com.lanlemex.bbs.leyuapp.myclass.MyList;
import com.lanlemex.bbs.leyuapp.myclass.User;
import com.lanlemex.bbs.leyuapp.utils.FunctionTool;
import com.lanlemex.bbs.leyuapp.utils.ThemeUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;

import de.hdodenhof.circleimageview.CircleImageView;

import java.net.URLDecoder;
import java.util.List;

/**
 * Most fields are assigned in onCreate or in the first network response and read later by
 * listeners running on the main thread.
 */
public class UserActivity extends AppCompatActivity {
    private RecyclerView recyclerview;
    LeyuApp myapp;
    /**
     * Zero-based index of the last requested page. It starts at the int default 0, load-more
     * raises it before asking, a successful refresh resets it to 0, and a failed load-more lowers
     * it again.
     */
    int page;
    Context context;
    List<MyList> mydata;
    CircleImageView avatar;
    QuickListAdapter adapter;
    LinearLayout loading;
    SmartRefreshLayout refreshLayout;
    /**
     * Inflated once and attached to the adapter only when the first response holds no posts.
     */
    View emptyView;
    Toolbar toolbar;
    /**
     * The most recently parsed response, overwritten by every refresh and load-more.
     */
    ListMsg lm;
    /**
     * Replaced by a newly allocated bitmap on each pre-draw pass in createLinearGradientBitmap.
     */
    Bitmap bgBitmap;
    ImageView userBack;
    /**
     * Its text is read back in the click listener to choose between follow and unfollow, so the
     * label itself is the follow state.
     */
    TextView guanzhu;
    /**
     * The decoded name is compared with myapp.username to detect the own profile, and it is
     * concatenated into query strings as is.
     */
    String username;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the inflated views resolve this theme's
        // attributes.
        setTheme(ThemeUtil.getMyTheme(getApplicationContext()));
        setContentView(R.layout.activity_user);
        myapp =  (LeyuApp)getApplication();
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        avatar = (CircleImageView) findViewById(R.id.avatar);
        userBack = (ImageView) findViewById(R.id.userBack);
        guanzhu = (TextView) findViewById(R.id.guanzhu);

        // Inflated without a parent, so the container below gets explicit params: full width and a
        // fixed height of 500 pixels.
        emptyView = getLayoutInflater().inflate(R.layout.empty_view,null);
        LinearLayout container = (LinearLayout) emptyView.findViewById(R.id.container);
        container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 500));

        // The launching intent must carry extras with a "username" string.
        Bundle bundle = this.getIntent().getExtras();
        username = bundle.getString("username");
        try {
            // Turns an encoded name such as "a%20b" into "a b". If decoding throws, the raw value
            // is kept.
            username = URLDecoder.decode(username, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This must run after username is set: initToolBar compares it with myapp.username, and
        // the follow and unfollow URLs include it.
        initToolBar();
        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerview.setLayoutManager(linearLayoutManager);

        // The first request sends no page parameter, which matches page 0. The first load-more
        // then asks for page=1.
        OkGo.<String>get(myapp.appdomain+"/index/api/appuserlistv2?username="+username+"&userid="+myapp.userid)
                .execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Gson gson = new Gson();
                lm = gson.fromJson(response.body(),ListMsg.class);
                // A non-zero errno shows the server message and closes the screen before any list
                // listener is attached.
                if(lm.errno != 0){
                    Toast.makeText(UserActivity.this,lm.msg,Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                mydata = lm.data;
                // The server's follow flag sets the button label that the follow click handler
                // later reads as state.
                initMenu(lm.follow);
                // A local final adapter that the refresh, load-more and click closures below
                // capture.
                final QuickListAdapter adapter =  new QuickListAdapter(mydata, FunctionTool.noimage(UserActivity.this),getApplicationContext(),myapp.is_moon);
                recyclerview.setAdapter(adapter);
                // With an empty first page, load-more is disabled so no page=1 request is ever
                // made from this state.
                if (lm.data.size()==0){
                    adapter.setEmptyView(emptyView);
                    refreshLayout.setEnableLoadMore(false);
                    Toast.makeText(UserActivity.this,"已全部加载完成！",Toast.LENGTH_SHORT).show();
                }
                // The header is filled from the user object in the same response.
                initHeaderView(lm.user);
                refreshLayout.setOnRefreshListener(new OnRefreshListener() {
                    @Override
                    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                        OkGo.<String>get(myapp.appdomain+"/index/api/appuserlistv2?username="+username+"&userid="+myapp.userid)
                                .execute(new StringCallback() {
                                    @Override
                                    public void onSuccess(Response<String> response) {
                                        // Only a successful refresh resets paging, so a failed
                                        // refresh leaves the load-more position where it was.
                                        page = 0;
                                        Gson gson = new Gson();
                                        lm = gson.fromJson(response.body(),ListMsg.class);
                                        // After these two calls the adapter shows exactly the
                                        // refreshed first page.
                                        adapter.setNewData(lm.data);
                                        adapter.replaceData(lm.data);
                                        refreshLayout.finishRefresh(true);
                                        // An empty refreshed page tells the layout there is
                                        // nothing more to load.
                                        if (lm.data.size()==0){
                                            refreshLayout.finishLoadMoreWithNoMoreData();
                                            Toast.makeText(UserActivity.this,"已全部加载完成！",Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                    @Override
                                    public void onError(Response<String> response) {
                                        refreshLayout.finishRefresh(false);
                                        super.onError(response);
                                    }
                                });
                    }
                });
                refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                    @Override
                    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                        // Incremented before the request. After the first load page is 0, so this
                        // asks for page=1.
                        page++;
                        OkGo.<String>get(myapp.appdomain+"/index/api/appuserlistv2?username="+username+"&page="+page+"&userid="+myapp.userid)
                                .execute(new StringCallback() {
                                    @Override
                                    public void onSuccess(Response<String> response) {
                                        // The load-more spinner stops before parsing, and the
                                        // parsed page is then appended to the list.
                                        refreshLayout.finishLoadMore(true);
                                        Gson gson = new Gson();
                                        lm = gson.fromJson(response.body(),ListMsg.class);
                                        adapter.addData(lm.data);
                                        // An empty page ends paging. page stays at that empty
                                        // page's number.
                                        if (lm.data.size()==0){
                                            refreshLayout.finishLoadMoreWithNoMoreData();
                                            Toast.makeText(UserActivity.this,"已全部加载完成！",Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                    @Override
                                    public void onError(Response<String> response) {
                                        // the next load-more asks for the failed page again
                                        page--;
                                        refreshLayout.finishLoadMore(false);
                                        super.onError(response);
                                    }
                                });
                    }
                });
                adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        // Thread id, title, board and author are read from the tapped row's
                        // TextViews rather than from the data list.
                        TextView mytid = (TextView) view.findViewById(R.id.mytid);
                        TextView author = (TextView) view.findViewById(R.id.author);
                        TextView mytitle = (TextView) view.findViewById(R.id.mytitle);
                        TextView bankuai = (TextView) view.findViewById(R.id.bankuai);
                        try {
                            // Long.valueOf throws if the id text is not numeric. The catch lets
                            // navigation still happen without a history entry. The timestamp is in
                            // seconds.
                            HistoryDao.insert(new HistoryBean(Long.valueOf(mytid.getText().toString()), System.currentTimeMillis()/1000, mytitle.getText().toString(),  bankuai.getText().toString(), author.getText().toString()));
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        //android跳转页面方法入参的封装
                        Intent intent = new Intent(UserActivity.this, ThreadActivity.class);
                        Bundle bundle = new Bundle();
                        // The thread page URL is the app domain plus "/t/" plus the thread id.
                        bundle.putString("url",myapp.appdomain+"/t/"+mytid.getText().toString());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
            }
        });
    }
    /**
     * Paints a top-to-bottom gradient from color1 to color2 into userBack, sized to its measured
     * size. The work happens inside a pre-draw listener that stays registered, so a new bitmap is
     * built on every pre-draw of that view.
     */
    private void createLinearGradientBitmap(final int color1, final int color2) {
        // Generate the gradient
        final int[] bgColors = new int[] { color1, color2 };

        final Canvas mCanvas = new Canvas();
        final Paint mPaint = new Paint();

        userBack.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Pre-draw runs after layout, so the measured size is known here. createBitmap
                // throws if either dimension is 0. ARGB_4444 uses half the memory of ARGB_8888,
                // with less colour depth.
                bgBitmap = Bitmap.createBitmap(userBack.getMeasuredWidth(),userBack.getMeasuredHeight(), Bitmap.Config.ARGB_4444);
                mCanvas.setBitmap(bgBitmap);
                // TODO: here you could verify if the view changed its measures and if yes redraw your bitmap
                mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                // Runs from y=0 to the bitmap height at a fixed x, so colour changes only
                // vertically. With a height of 600, row 0 is color1, row 600 is color2 and row 300
                // is halfway. CLAMP holds the end colours outside that span.
                Shader bgShader = new LinearGradient(0, 0, 0, bgBitmap.getHeight(), bgColors[0], bgColors[1], Shader.TileMode.CLAMP);
                mPaint.setShader(bgShader);

                RectF rectF = new RectF(0, 0, bgBitmap.getWidth(),bgBitmap.getHeight());
                mCanvas.drawRect(rectF, mPaint);
                userBack.setImageBitmap(bgBitmap);

                // Returning true lets the pending draw go ahead with the new image.
                return true;
            }
        });
    }
    /**
     * Fills the counts and join date, then loads the avatar, which feeds both the circular avatar
     * and the header gradient.
     */
    private void initHeaderView(User user){
        TextView time = (TextView) findViewById(R.id.time);
        TextView fan_follow = (TextView) findViewById(R.id.fan_follow);
        // For example, threads 12, follows 3 and fans 40 give "帖子 12 | 关注 3 | 粉丝 40".
        fan_follow.setText("帖子 "+user.threads+" | 关注 "+user.follows+" | 粉丝 "+user.fans);
        time.setText(user.create_date);
        try {
            // The Glide target is userBack, so super.onResourceReady first shows the raw avatar
            // there. The same bitmap goes into the circular avatar, and the gradient replaces
            // userBack's image on its next pre-draw.
            Glide.with(this).asBitmap().load(user.avatar).into(new BitmapImageViewTarget(userBack){ 
                @Override 
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) { 
                    super.onResourceReady(resource, transition); 
                    try {
                        avatar.setImageBitmap(resource);
                        // Palette generation runs asynchronously, and the chosen colours arrive in
                        // onGenerated.
                        Palette.from(resource)
                                .generate(new Palette.PaletteAsyncListener() {
                                    @Override
                                    public void onGenerated(Palette palette) {
                                        if (palette == null) {
                                            return;
                                        }
                                        // A result of 0 means the swatch is absent. The order
                                        // tried is dark vibrant with vibrant, then dark muted with
                                        // muted, then the light pair. The second colour of a pair
                                        // can still be 0 (transparent), which makes the gradient
                                        // fade out at the bottom.
                                        if (palette.getDarkVibrantColor(0) != 0) {
                                            //创建渐变图片
                                            createLinearGradientBitmap(palette.getDarkVibrantColor(0), palette.getVibrantColor(0));
                                        } else if (palette.getDarkMutedColor(0) != 0) {
                                            //创建渐变图片
                                            createLinearGradientBitmap(palette.getDarkMutedColor(0), palette.getMutedColor(0));
                                        } else {
                                            //如果获取不到，就获取浅色标签
                                            //创建渐变图片
                                            createLinearGradientBitmap(palette.getLightMutedColor(0), palette.getLightVibrantColor(0));
                                        }
                                    }
                                });
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * The follow flag is a boxed Boolean, so the response must include it; unboxing a null throws.
     */
    private void initMenu(final Boolean follow){
        if (follow){
            guanzhu.setText("取消关注");
        }else{
            guanzhu.setText("关注作者");
        }
    }
    private void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        AppBarLayout appBar = (AppBarLayout) findViewById(R.id.app_bar);
        CollapsingToolbarLayout toolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
        LinearLayout more = (LinearLayout) findViewById(R.id.more);
        // The scrim colour shown when the header collapses comes from the theme colour resource.
        toolbarLayout.setContentScrimColor(getResources().getColor(ThemeUtil.getThemeColor(getApplicationContext(),true)));
        // The status bar is made transparent so the header image extends underneath it.
        StatusBarUtil.setTransparent(this);
        /**
         * 初始化标签栏
         */
        toolbar.setTitle("");
        /**
         * 初始化折叠大图
         */
        appBar.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
            // verticalOffset is 0 when fully expanded and negative while collapsing. An offset of
            // -120 gives 120, which is above 70, so the collapsed title is shown.
            int absOffset = -verticalOffset;
            if (absOffset > 70) {
                toolbarLayout.setTitleEnabled(true);
                // The own profile is titled "我的帖子", and any other profile shows the user's name.
                if (username.equals(myapp.username)) {
                    toolbarLayout.setTitle("我的帖子");
                }else {
                    toolbarLayout.setTitle(username);
                }
            } else {
                toolbarLayout.setTitleEnabled(false);
                toolbar.setTitle("");
            }
        });

        toolbar.setNavigationIcon(R.drawable.icon_left_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // On the own profile the follow button and the more menu are hidden, so neither can act on
        // oneself.
        if (username.equals(myapp.username)) {
            guanzhu.setVisibility(View.GONE);
            toolbar.setTitle("我的帖子");
            more.setVisibility(View.GONE);
        }else {
            more.setVisibility(View.VISIBLE);
            more.setOnClickListener(v -> {
                onPopupButtonClick(v);
            });
        }

        // The label drives the flow: "关注作者" sends follow and "取消关注" sends unfollow. The in-between
        // labels "已关注" and "正在取消" match neither branch, so taps during a pending request do
        // nothing.
        guanzhu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String state = guanzhu.getText().toString();
                if (state.equals("关注作者")) {
                    // The lytoken value is taken from myapp.bbstoken using the "lytoken=" and ";"
                    // markers and sent with the request.
                    String url = myapp.appdomain + "/index/user/follow?username=" + username + "&lytoken=" + FunctionTool.search_string(myapp.bbstoken, "lytoken=", ";");

                    // The label changes before the request is sent, which also blocks repeat taps
                    // until the reply arrives.
                    guanzhu.setText("已关注");
                    // The logged URL leaves out the lytoken parameter.
                    Log.e("UserActivity", "url=" + myapp.appdomain + "/index/user/follow?username=" + username);
                    OkGo.<String>get(url)
                            .execute(new StringCallback() {
                                @Override
                                public void onSuccess(Response<String> response) {
                                    Log.e("UserActivity", response.body());
                                    Gson gson = new Gson();
                                    ListMsg listMsg = gson.fromJson(response.body(), ListMsg.class);
                                    // Only errno 0 raises the app-wide follow count and switches
                                    // the label to unfollow. Any other errno restores the follow
                                    // label.
                                    if (listMsg.errno == 0) {
                                        myapp.follows = myapp.follows + 1;
                                        guanzhu.setText("取消关注");
                                    } else {
                                        guanzhu.setText("关注作者");
                                    }
                                    Toast.makeText(UserActivity.this, listMsg.msg, Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onError(Response<String> response) {
                                    // A network failure restores the label so the user can try
                                    // again.
                                    guanzhu.setText("关注作者");
                                    Toast.makeText(UserActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                                    super.onError(response);
                                }
                            });
                } else if (state.equals("取消关注")) {
                    String url = myapp.appdomain + "/index/user/unfollow?username=" + username + "&lytoken=" + FunctionTool.search_string(myapp.bbstoken, "lytoken=", ";");
                    // Like follow, this in-between label makes further taps fall through until the
                    // reply arrives.
                    guanzhu.setText("正在取消");
                    Log.e("UserActivity", "url=" + myapp.appdomain + "/index/user/unfollow?username=" + username);
                    OkGo.<String>get(url)
                            .execute(new StringCallback() {
                                @Override
                                public void onSuccess(Response<String> response) {
                                    Log.e("UserActivity", response.body());
                                    Gson gson = new Gson();
                                    ListMsg listMsg = gson.fromJson(response.body(), ListMsg.class);
                                    if (listMsg.errno == 0) {
                                        // Success lowers the app-wide follow count and brings back
                                        // the follow label.
                                        myapp.follows = myapp.follows - 1;
                                        guanzhu.setText("关注作者");
                                    } else {
                                        guanzhu.setText("取消关注");
                                    }
                                    Toast.makeText(UserActivity.this, listMsg.msg, Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onError(Response<String> response) {
                                    // On failure the user is still followed, so the unfollow label
                                    // returns.
                                    guanzhu.setText("取消关注");
                                    Toast.makeText(UserActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                                    super.onError(response);
                                }
                            });
                }
            }
        });
        // The bundled default avatar gives the header a gradient before the network avatar loads.
        // initHeaderView later calls createLinearGradientBitmap again with the real avatar's
        // colours.
        Palette.from(BitmapFactory.decodeResource(getResources(), R.drawable.icon_avatar_default))
                .generate(new Palette.PaletteAsyncListener() {
                    @Override
                    public void onGenerated(Palette palette) {
                        if (palette == null) {
                            return;
                        }
                        if (palette.getDarkVibrantColor(0) != 0) {
                            //创建渐变图片
                            createLinearGradientBitmap(palette.getDarkVibrantColor(0), palette.getVibrantColor(0));
                        } else if (palette.getDarkMutedColor(0) != 0) {
                            //创建渐变图片
                            createLinearGradientBitmap(palette.getDarkMutedColor(0), palette.getMutedColor(0));
                        } else {
                            //如果获取不到，就获取浅色标签
                            //创建渐变图片
                            createLinearGradientBitmap(palette.getLightMutedColor(0), palette.getLightVibrantColor(0));
                        }
                    }
                });
    }
    /**
     * Shows the user_menu popup anchored to the more button. Only the blacklist item has an
     * action, and every click returns true as handled.
     */
    public void onPopupButtonClick(View button) {
        PopupMenu popup = new PopupMenu(this, button);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.user_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.action_black:
                        new MaterialDialog.Builder(UserActivity.this)
                                .theme(myapp.theme)
                                .content("加入黑名单后您将看不到对方的帖子，对方也无法给您发评论、消息和@通知，但对方可以看到您的动态。")
                                .positiveText("加入黑名单")
                                .negativeText("取消")
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                                        // A userid above 0 is taken as logged in. Otherwise only a
                                        // login prompt is shown.
                                        if (myapp.userid>0) {
                                            // The lytoken, the username and type "black" go as
                                            // request parameters on a GET to the blacklist
                                            // endpoint.
                                            OkGo.<String>get(myapp.appdomain + "/index/user/blacklist").params("lytoken", FunctionTool.search_string(myapp.bbstoken, "lytoken=", ";")).params("username",username).params("type","black")
                                                    .execute(new StringCallback() {
                                                        @Override
                                                        public void onSuccess(Response<String> response) {
                                                            // Parsing is inside the try so a malformed body
                                                            // shows the network-error toast instead of crashing.
                                                            try {
                                                                Gson gson = new Gson();
                                                                ListMsg listMsg = gson.fromJson(response.body(), ListMsg.class);
                                                                Toast.makeText(UserActivity.this,  listMsg.msg, Toast.LENGTH_SHORT).show();
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                                Toast.makeText(UserActivity.this,  "网络异常", Toast.LENGTH_SHORT).show();
                                                            }
                                                        }
                                                        @Override
                                                        public void onError(Response<String> response) {
                                                            Toast.makeText(UserActivity.this,  "网络异常", Toast.LENGTH_SHORT).show();
                                                            super.onError(response);
                                                        }
                                                    });
                                        }else {
                                            Toast.makeText(getApplicationContext(), "请先登录再进行此操作！", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                })
                                .show();
                        break;
                }
                return true;
            }
        });
        popup.show();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The Umeng session calls are paired here and in onPause so time on this screen is
        // counted.
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
