/*
 * Composes a new forum thread or reply, or edits an existing one. The launching extras supply tid,
 * bid, an optional pid, a type and an editable flag, and these choose whether the title is shown,
 * the toolbar caption and the post type sent to the server. The content field takes emoji through
 * a grid of bracketed names drawn as asset images, @ mentions through a dialog, and images through
 * picker activities whose results land in onActivityResult. The post menu item validates the
 * input, may show a warning dialog, then sends message 2 to mHandler; its worker thread uploads
 * each selected image into an HTML string and then sends message 1, which calls reply() or
 * post_thread(). Outside edit mode, unsent title and content are saved to shared preferences in
 * onDestroy and restored in onCreate, and a successful post clears them.
 */
package com.lanlemex.bbs.leyuapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.lanlemex.bbs.leyuapp.adapter.ImagePickerAdapter;
import com.lanlemex.bbs.leyuapp.adapter.QuickEmojiListAdapter;
import com.lanlemex.bbs.leyuapp.myclass.EditContentOutBean;
import com.lanlemex.bbs.leyuapp.myclass.EmojiList;
import com.lanlemex.bbs.leyuapp.myclass.ListMsg;
import com.lanlemex.bbs.leyuapp.utils.ADFilterTool;
import com.lanlemex.bbs.leyuapp.utils.FunctionTool;
import com.lanlemex.bbs.leyuapp.utils.IntenetUtil;
import com.lanlemex.bbs.leyuapp.utils.SharedPreferencesUtil;
import com.lanlemex.bbs.leyuapp.utils.ThemeUtil;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.umeng.analytics.MobclickAgent;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.steamcrafted.materialiconlib.MaterialIconView;

/**
 * Implements the image adapter's click callback, so taps on a thumbnail or on the add cell arrive
 * in onItemClick.
 */
public class WxDemoActivity extends AppCompatActivity implements ImagePickerAdapter.OnRecyclerViewItemClickListener {

    /**
     * onItemClick treats this position as the add cell and opens the camera/album chooser for it;
     * any other position opens the preview for that image.
     */
    public static final int IMAGE_ITEM_ADD = -1;
    /**
     * Request codes that onActivityResult checks together with the picker's result code, to tell a
     * fresh selection from a return from preview.
     */
    public static final int REQUEST_CODE_SELECT = 100;
    public static final int REQUEST_CODE_PREVIEW = 101;

    private int oo;
    /**
     * Compared with "reply" throughout: that value hides the title and routes submission to
     * reply(), and any other value is handled as a thread.
     */
    private String type;
    private EditText title;     //title
    private EditText content;   //content
    private Toolbar toolbar;
    /**
     * str_title and str_content are trimmed snapshots taken when the post item is tapped, then
     * rewritten for sending; uppics collects the HTML for the uploaded images.
     */
    private String str_title, str_content, uppics;
    /**
     * Overall image limit. The adapter receives it once, and each picker launch gets the remaining
     * room, maxImgCount minus the images already selected.
     */
    private int maxImgCount = 9;
    /**
     * Reference to this activity, used where an inner class or the upload thread needs the
     * activity as a Context.
     */
    private WxDemoActivity th;
    private LeyuApp myapp;
    private ImagePickerAdapter adapter;
    private ProgressDialog progressDialog;
    /**
     * Created in initWidget and shared by reference with the adapter; it is read by validation and
     * by the upload thread, and it is changed only in onActivityResult.
     */
    private ArrayList<ImageItem> selImageList; //当前选择的所有图片
    /**
     * In edit mode, bid and pid are overwritten with the values returned by initEditorContent.
     */
    private String tid, bid, pid; //tid bid pid
    private TextView at;
    TextView guifan;
    LinearLayout mLlImage;
    MaterialIconView image;
    RecyclerView emojiRV;
    MaterialIconView emoji;
    List<EmojiList> mEl;
    /**
     * Filled by initEmoji; doDelete checks bracketed text against it to decide whether a backspace
     * removes a whole emoji name.
     */
    List<String> mEmojiName = new ArrayList<>();    //emoji名字list
    /**
     * When true, drafts are neither restored nor saved, and the post types become editthread or
     * editreply.
     */
    Boolean bEidtable; //是否是编辑模式

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView, so the layout inflates with the user's
        // chosen theme.
        setTheme(ThemeUtil.getMyTheme(getApplicationContext()));
        setContentView(R.layout.activity_wxdemo);
        myapp = (LeyuApp) getApplication();
        type = "";
        str_title = "";
        str_content = "";
        uppics = "";
        th = this;

        title = findViewById(R.id.title);
        content = findViewById(R.id.content);

        mLlImage = findViewById(R.id.llImage);
        image = findViewById(R.id.image);
        emoji = findViewById(R.id.emoji);
        // Must run before the listeners below, because they use emojiRV, which is assigned inside
        // initEmoji.
        initEmoji();
        // Toggles the image panel and always hides the emoji grid, so at most one of the two
        // panels is open at a time.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FunctionTool.hideSoftInput(view);
                if(mLlImage.isShown()) {
                    mLlImage.setVisibility(View.GONE);
                } else {
                    mLlImage.setVisibility(View.VISIBLE);
                }
                emojiRV.setVisibility(View.GONE);
            }
        });
         // When either text field gains focus, both panels close. The click listeners further down
         // do the same when the field is tapped while it already has focus, since no focus change
         // fires in that case.
         title.setOnFocusChangeListener((view, hasFocus) -> {
            if(hasFocus) {
                if(mLlImage.isShown()) {
                    mLlImage.setVisibility(View.GONE);
                }
                if(emojiRV.isShown()) {
                    emojiRV.setVisibility(View.GONE);
                }
            }
        });
        content.setOnFocusChangeListener((view, hasFocus) -> {
            if(hasFocus) {
                if(mLlImage.isShown()) {
                    mLlImage.setVisibility(View.GONE);
                }
                if(emojiRV.isShown()) {
                    emojiRV.setVisibility(View.GONE);
                }
            }
        });

        // Only key-down DEL is intercepted. If doDelete removes a whole emoji name it returns true
        // and consumes the key; otherwise false lets the normal one-character delete happen.
        content.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DEL) {
                        return doDelete();
                    }
                }
                return false;
            }
        });

        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mLlImage.isShown()) {
                    mLlImage.setVisibility(View.GONE);
                }
                if(emojiRV.isShown()) {
                    emojiRV.setVisibility(View.GONE);
                }
            }
        });
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mLlImage.isShown()) {
                    mLlImage.setVisibility(View.GONE);
                }
                if(emojiRV.isShown()) {
                    emojiRV.setVisibility(View.GONE);
                }
            }
        });

        at = findViewById(R.id.at);
        guifan = findViewById(R.id.guifan);
        // The accent color is resolved once and shared by the rules link, the image and emoji
        // icons and the @ button.
        int accentColor = getResources().getColor(ThemeUtil.getThemeColor(getApplicationContext(), false));
        guifan.setTextColor(accentColor);
        image.setColor(accentColor);
        at.setTextColor(accentColor);
        emoji.setColor(accentColor);


        // The launching intent must carry extras with a non-null "type", because type.equals is
        // called directly on it.
        Bundle bundle = this.getIntent().getExtras();     //接受传递过来的参数
        tid = bundle.getString("tid");
        bid = bundle.getString("bid");
        type = bundle.getString("type");
        // A reply has no subject, so the title field is hidden and the cursor starts in the
        // content.
        if (type.equals("reply")) {
            title.setVisibility(View.GONE);
            content.requestFocus();
        } else {
            title.requestFocus();
        }
        if (bundle.containsKey("pid"))
            pid = bundle.getString("pid");
        bEidtable = false;
        // initEditorContent loads asynchronously, so in edit mode the fields fill in only after
        // the server replies.
        if (bundle.containsKey("editable")) {
            bEidtable = bundle.getBoolean("editable");
            if(bEidtable) {
                initEditorContent();
            }
        }

        //----------------------恢复内容----------------------
        if(!bEidtable) {
            // Reads the drafts that onDestroy wrote under cgTitle and cgContent, and puts the
            // cursor after any restored text.
            String cTitle = SharedPreferencesUtil.getData(getApplicationContext(), "cgTitle", "").toString();
            if(!TextUtils.isEmpty(cTitle)){
                title.setText(cTitle);
                title.setSelection(cTitle.length());
            }
            String cContent = SharedPreferencesUtil.getData(getApplicationContext(), "cgContent", "").toString();
            if(!TextUtils.isEmpty(cContent)){
                content.setText(cContent);
                content.setSelection(cContent.length());
                // One toast is shown for the whole restore. It appears when content was restored,
                // or, failing that, when only a title was restored for a thread.
                Toast.makeText(this, "已自动恢复上次未成功发表的数据！", Toast.LENGTH_SHORT).show();
            } else if(!TextUtils.isEmpty(cTitle) && !type.equals("reply")) {
                // Reached only when the content draft was empty. A restored title alone counts
                // only outside reply mode, because the title field is hidden for replies.
                Toast.makeText(this, "已自动恢复上次未成功发表的数据！", Toast.LENGTH_SHORT).show();
            }
        }

        if(bundle.containsKey("hint")) {
            // Both a literal backslash-n and '#' in the extra become line breaks, so "a#b" shows
            // as "a" and "b" on separate lines, between fixed lines above and below it.
            String hint = "请在此输入您想发表的内容\n温馨提示：\n" + bundle.getString("hint").replace("\\n","\n").replace("#","\n") + "\n更多发帖规则请参考社区版规，和谐社区，你我共建!\n";
            content.setHint(hint);
        }
        //初始化toolbar
        initToolBar();

        //初始化图片选择控件
        initImagePicker();

        //初始化布局
        initWidget();

        //@
        at.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both panels and the keyboard are closed before the mention dialog opens.
                mLlImage.setVisibility(View.GONE);
                emojiRV.setVisibility(View.GONE);
                FunctionTool.hideSoftInput(view);
                new MaterialDialog.Builder(WxDemoActivity.this)
                        .theme(myapp.theme)
                        .title("输入您要@的用户")
                        .inputType(InputType.TYPE_CLASS_TEXT)
                        .input("需要@的用户名，如：ExampleUser", "", new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                String username = input.toString().replace(" ","");
                                if(username.length() > 0){
                                    // The mention is appended at the end of the text, not at the
                                    // cursor. Spaces in the input are removed, and empty input
                                    // adds nothing.
                                    // appended to the text as it is, so emoji spans stay
                                    content.append("@"+ username + " ");
                                    // The cursor moves past the appended mention, so typing
                                    // continues after the trailing space.
                                    content.setSelection(content.length());
                                    content.requestFocus();
                                }
                            }
                        }).show();
            }
        });

        guifan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(WxDemoActivity.this, ThreadActivity.class);
                Bundle bundle = new Bundle();
                // Opens a fixed thread under the app domain in ThreadActivity, as the
                // posting-rules link.
                bundle.putString("url", myapp.appdomain + "/t/4783");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

    }
    private View getEmojiHeaderView(){
        // Inflated without a parent view and handed to the emoji adapter as its header.
        return getLayoutInflater().inflate(R.layout.emoji_list_top, null);
    }
    /**
     * Inserts an emoji into the content field only. The inserted text is the bracketed name,
     * covered by an ImageSpan that shows the asset image, so getText().toString() still yields the
     * name for sending and for drafts.
     */
    private void insertEmoji(String name,String url){
        if (!content.hasFocus()) {
            Toast.makeText(this, "标题栏不支持插入表情！", Toast.LENGTH_SHORT).show();
            return;
        }
        SpannableString spannableString = new SpannableString(name);
        Drawable emoji = FunctionTool.loadImageFromAsserts(getApplicationContext(), url);
        // The utility library is initialised with the application before SizeUtils converts the
        // 23dp size to pixels.
        Utils.init(getApplication());
        int size = SizeUtils.dp2px(23);
        emoji.setBounds(0, 0, size, size);
        ImageSpan span = new ImageSpan(emoji , ImageSpan.ALIGN_BOTTOM);
        spannableString.setSpan(span, 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        Editable editable = content.getEditableText();
        int curIdx = content.getSelectionStart();
        // A missing cursor (negative) or a cursor at the end appends the emoji; otherwise it goes
        // in at the cursor.
        if(curIdx < 0 ||curIdx >=editable.length() ){
            editable.append(spannableString);
        }else{
            editable.insert(curIdx, spannableString);
        }
    }



    private void initEmoji() {
        mEmojiName.clear();
        emojiRV = findViewById(R.id.emojiRV);
        // The emoji grid has seven columns, with a header view added below.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), 7);
        emojiRV.setLayoutManager(mLayoutManager);
        String[] emojisName = {"[呵呵]", "[哈哈]", "[吐舌]", "[啊]", "[酷]",
        "[怒]", "[开心]", "[汗]", "[泪]", "[黑线]", "[鄙视]", "[不高兴]",
                "[真棒]", "[钱]", "[疑问]", "[阴脸]", "[吐]", "[咦]", "[委屈]",
                "[花心]", "[呼~]", "[笑脸]", "[冷]", "[太开心]", "[滑稽]", "[勉强]",
                "[狂汗]", "[乖]", "[睡觉]", "[惊哭]", "[生气]", "[惊讶]", "[喷]",
                "[爱心]", "[心碎]", "[玫瑰]", "[礼物]", "[彩虹]", "[星星月亮]", "[太阳]",
                "[钱币]", "[灯泡]", "[茶杯]", "[蛋糕]", "[音乐]", "[haha]", "[胜利]",
                "[大拇指]", "[弱]", "[OK]", "[吃瓜]", "[去屎]", "[惊悚]","[抛媚眼]",
                "[害羞]", "[偷乐]", "[阴笑]", "[愤怒]", "[萎靡]", "[哈切]","[笑哭]",
                "[扣鼻屎]", "[怒视]", "[额~]", "[被揍]", "[沙发]","[卷纸]","[香蕉]",
                "[屎]","[药丸]","[红领巾]","[蜡烛]","[三条杠]"};

        mEl = new ArrayList<>();
        // Names map to asset files by 1-based position: the first name gets "1.png", the second
        // "2.png", and so on. Reordering the array would therefore pair names with different
        // images.
        for (int i = 1; i <= emojisName.length; i++) {
            EmojiList e = new EmojiList();
            e.name = emojisName[i - 1];
            e.imgName = Integer.toString(i) + ".png";
            // Full asset URI used by the adapter for display. insertEmoji instead receives the
            // relative "tieba/" path, rebuilt from the cell's text.
            e.img = "file:///android_asset/"+ "tieba/" + e.imgName;
            mEl.add(e);
            mEmojiName.add(e.name);
        }

        QuickEmojiListAdapter qAdapter = new QuickEmojiListAdapter(mEl);
        qAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The name and file name are read back from the tapped cell's text views rather
                // than from mEl, so the adapter must bind both views.
                TextView imgNameView = view.findViewById(R.id.imgName);
                TextView nameView = view.findViewById(R.id.name);
                String name = nameView.getText().toString();
                String url = imgNameView.getText().toString();
                insertEmoji(name,"tieba/" + url);
            }
        });

        qAdapter.setHeaderView(getEmojiHeaderView());
        emojiRV.setAdapter(qAdapter);

        emoji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FunctionTool.hideSoftInput(view);
                // Hides the keyboard first and then toggles the grid 50 ms later. The image panel
                // is always closed.
                new Handler().postDelayed(new Runnable(){
                    @Override
                    public void run() {
                        if(emojiRV.isShown()) {
                            emojiRV.setVisibility(View.GONE);
                        } else {
                            emojiRV.setVisibility(View.VISIBLE);
                        }
                        mLlImage.setVisibility(View.GONE);
                    }
                }, 50);

            }
        });
    }



    /**
     * Loads the post being edited with a GET carrying the version, tid, pid and uid. When errno is
     * 0, the HTML content becomes styled text and the subject fills the title, and bid and pid are
     * replaced from the response. A nonzero errno shows the message and finishes the activity. Any
     * parse exception is only printed, which leaves the fields empty.
     */
    private void initEditorContent() {
        OkGo.<String>get(myapp.appdomain + "/index/app/getAppContentOut")
                .params("v", myapp.version)
                .params("tid", tid)
                .params("pid", pid)
                .params("uid", myapp.userid)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try{
                           EditContentOutBean data = new Gson().fromJson(response.body(), EditContentOutBean.class);
                           if(data.getErrno() == 0) {
                               EditContentOutBean.DataBean dataBean = data.getData();
                               // The cursor goes to the end of the content only when there is no
                               // subject; otherwise the title receives the cursor below.
                               if(!TextUtils.isEmpty(dataBean.getContent())) {
                                   content.setText(Html.fromHtml(dataBean.getContent()));
                                   if(TextUtils.isEmpty(dataBean.getSubject())) {
                                       content.setSelection(Html.fromHtml(dataBean.getContent()).length());
                                   }
                               }
                               if(!TextUtils.isEmpty(dataBean.getSubject())) {
                                   title.setText(dataBean.getSubject());
                                   title.setSelection(dataBean.getSubject().length());
                               }
                               bid = Integer.toString(dataBean.getBid());
                               pid = Integer.toString(dataBean.getPid());
                               // A long orange snackbar warns that saving from the app drops
                               // advanced formatting.
                               Snackbar snackbar = Snackbar.make(content, "APP编辑模式下更新帖子会丢失高级样式！", Snackbar.LENGTH_LONG)
                                       .setAction("Action", null);
                               snackbar.getView().setBackgroundColor(getResources().getColor(R.color.deep_orange_primary));
                               snackbar.show();
                           }else{
                               Toast.makeText(getApplicationContext(), data.getMsg(), Toast.LENGTH_LONG).show();
                               finish();
                           }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                    }
                });
    }

    /**
     * Removes a whole emoji name on backspace. With text "ab[哈哈]" and the cursor at 6, the last
     * character before the cursor is ']', the last '[' is at 2, and "[哈哈]" is a known name, so
     * characters 2 to 6 are deleted and true is returned. Bracketed text that is not a known name,
     * such as "[x]", returns false, as does a cursor at 0.
     */
    private Boolean doDelete() {
        int mSelectionStart = content.getSelectionStart();
        if (mSelectionStart > 0) {
            String body = content.getText().toString();
            if (!TextUtils.isEmpty(body)) {
                String tempStr = body.substring(0, mSelectionStart);
                String tempStr_lastStr = tempStr.substring(mSelectionStart - 1);
                if ("]".equals(tempStr_lastStr)) {
                    int start = tempStr.lastIndexOf("[");
                    int end = mSelectionStart;
                    if (start != -1) {
                        CharSequence s = tempStr.subSequence(start, end);
                        if(mEmojiName.contains(s.toString())){
                            content.getEditableText().delete(start, end);
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Must run after type and bEidtable are set in onCreate, because both choose the caption:
     * reply or thread, and update or publish.
     */
    private void initToolBar() {
        toolbar = findViewById(R.id.post_bar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setBackgroundColor(getResources().getColor(ThemeUtil.getThemeColor(getApplicationContext(),true)));
        if (type.equals("reply")) {
            if(bEidtable) {
                toolbar.setTitle("更新回复");
            } else {
                toolbar.setTitle("发表回复");
            }
        } else {
            if(bEidtable) {
                toolbar.setTitle("更新主题");
            } else {
                toolbar.setTitle("发表主题");
            }
        }
        toolbar.setNavigationIcon(R.drawable.icon_left_arrow); //设置返回箭头
        toolbar.inflateMenu(R.menu.post_menu);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow returns result code 1 with the launching intent, the same code
                // the hardware back key uses in onKeyDown.
                Intent intent = getIntent();
                setResult(1, intent);
                finish();
            }
        });
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem item) {
                int action_id = item.getItemId();
                // Validation rules, applied to trimmed text: a reply needs content or at least one
                // image; a thread with a title needs content or an image; a thread without a title
                // needs content, and images alone do not pass.
                if (action_id == R.id.action_post) {
                    str_title = title.getText().toString().trim();
                    str_content = content.getText().toString().trim();
                    if (type.equals("reply")) {
                        if (str_content.isEmpty() && selImageList.size() == 0) {
                            new MaterialDialog.Builder(WxDemoActivity.this).theme(myapp.theme)
                                    .canceledOnTouchOutside(false)
                                    .content("内容和图片至少有一项不能为空!")
                                    .positiveText("确定").show();
                            return true;
                        }
                    } else {
                        if (!str_title.isEmpty()) {
                            if (str_content.isEmpty() && selImageList.size() == 0) {
                                new MaterialDialog.Builder(WxDemoActivity.this).theme(myapp.theme)
                                        .canceledOnTouchOutside(false)
                                        .content("内容和图片至少有一项不能为空!")
                                        .positiveText("确定").show();
                                return true;
                            }
                        } else {
                            if (str_content.isEmpty()) {
                                new MaterialDialog.Builder(WxDemoActivity.this).theme(myapp.theme)
                                        .canceledOnTouchOutside(false)
                                        .content("内容不能为空!")
                                        .positiveText("确定").show();
                                return true;
                            }
                        }
                    }
                    FunctionTool.hideSoftInput(content);
                    // Title and content are checked together. A non-empty result is shown in a
                    // dialog whose positive button only closes it and whose negative button
                    // continues the post; both the continue path and a clean check send message 2.
                    String warning = ADFilterTool.adwords(str_title + str_content);
                    Log.e("sunzn", "r=" + warning);
                    if(!warning.isEmpty()) {
                        //显示温馨提示
                        new MaterialDialog.Builder(th).theme(myapp.theme)
                                .title("温馨提示")
                                .content(warning)
                                .positiveText("好的，知道了")
                                .negativeText("继续发表")
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        Message msg = Message.obtain();
                                        msg.what = 2;
                                        mHandler.sendMessage(msg);
                                    }
                                }).show();
                    } else {
                        Message msg = Message.obtain();
                        msg.what = 2;
                        mHandler.sendMessage(msg);
                    }
                }
                return true;
            }
        });
    }

    /**
     * Created during field initialisation on the main thread, so messages run on the UI thread.
     * Message 2 starts the upload thread, and that thread posts message 1 to send the text.
     */
    public Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 1:  //发表主题或回复
                    if (type.equals("reply")) {
                        reply();
                    } else {
                        post_thread();
                    }
                    break;
                case 2:  //上传图片
                    // This dialog stays up until the post or reply callbacks, or an upload
                    // failure, dismiss it.
                    progressDialog = ProgressDialog.show(th, "", "正在拼命提交中，请稍后...");
                    // The title is sent on one line; in the content, each newline is replaced by a
                    // fixed marker string before sending.
                    str_title = str_title.replace("\n", " ");
                    //帖子内容有回车的进行处理
                    str_content = str_content.replace("\n", "F0738F");
                    //如果选择了图片的需要先上传图片
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Reset for each submission, so a retry after a server error does not
                            // repeat the image tags.
                            uppics = "";
                            for (int i = 0; i < selImageList.size(); i++) {
                                String s = selImageList.get(i).path;
                                Log.e("sunzn", "pp=" + s);
                                try {
                                    File file = new File(s);
                                    File compress_file = null;
                                    // Every image passes through the compressor, but for a GIF the
                                    // compressed result is discarded and the original file is
                                    // uploaded.
                                    compress_file = new Compressor(th).compressToFile(file);
                                    if (s.toLowerCase().endsWith(".gif")) {
                                        compress_file = file;
                                    }
                                    // A blocking multipart upload, which is why it runs on a
                                    // worker thread. The text between "url":" and the next quote
                                    // in the response becomes the image path.
                                    String responsePostStr = OkGo.<String>post(myapp.bbsdomain + "/static/umeditor/php/imageUp.php?editorid=myEditor")
                                            .tag(this)
                                            .isMultipart(true)       // 这里表示是分块上传文件
                                            .params("upfile", compress_file)   //这里上传的是图片
                                            .execute().body().string();
                                    Log.e("sunzn", "res=" + responsePostStr);
                                    String urlPrefix = FunctionTool.search_string(responsePostStr, "\"url\":\"", "\"");
                                    // When no url is found, that image is skipped without error
                                    // and the loop continues.
                                    if (urlPrefix != null && !urlPrefix.isEmpty()) {
                                        // Escaped slashes are undone and a leading "..\/" is
                                        // dropped, so "..\/upload\/a.jpg" becomes "upload/a.jpg".
                                        // The path is wrapped in a br plus img tag with a literal
                                        // [#picdomain#] prefix.
                                        String imgUrl = "<br /><img src=\"[#picdomain#]/" + urlPrefix.replace("..\\/", "").replace("\\/", "/") + "\" />";
                                        uppics += imgUrl;
                                    }
                                    // With empty content, the leading six-character "<br />" is
                                    // stripped, so the image HTML does not begin with a blank
                                    // line.
                                    if(str_content.isEmpty()) {
                                        if(uppics.startsWith("<br />")){
                                            uppics = uppics.substring(6);
                                        }
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // The dismiss and the toast both happen here. The toast is
                                    // posted to the UI thread because this code runs on the
                                    // worker.
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    // a picture that did not go up stops the post, and the user is told
                                    runOnUiThread(() -> Toast.makeText(th, "图片上传失败，请稍后重试！", Toast.LENGTH_SHORT).show());
                                    return;
                                }
                            }
                            // Message 1 is posted after the loop, even with no images, so every
                            // submission goes through this upload step first; a failed upload
                            // returns before it.
                            Message msg = Message.obtain();
                            msg.what = 1;
                            mHandler.sendMessage(msg);
                        }
                    }).start();
                    break;
            }
            return true;
        }
    });

    //发表主题
    private void post_thread() {
        //取出lytoken
        String lytoken = FunctionTool.search_string(myapp.bbstoken + ";", "lytoken=", ";");
        String m_type = "thread";
        if(bEidtable) { //如果是编辑
            m_type = "editthread";
        }
        // A thread is posted to bbsdomain with the token as a form field, while reply() posts to
        // appdomain with the token in the query string.
        OkGo.<String>post(myapp.bbsdomain + "/index/post/mpost")
                .params("lytoken", lytoken)
                .params("v", myapp.version)
                .params("title", str_title)
                .params("bid", bid)
                .params("tid", tid)
                .params("pid", pid)
                .params("content", str_content)
                .params("type", m_type)
                .params("ttype", "")
                .params("myimg", uppics)
                .params("network", IntenetUtil.getNetwork(getApplicationContext()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // On errno 0, the activity returns result code 0 with the server message.
                        // It empties both fields before finishing, so onDestroy writes empty
                        // drafts, and it also clears the stored drafts. Any other errno shows the
                        // message, keeps the text and leaves the page open.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Log.e("sunzn", response.body());
                        ListMsg lm = new Gson().fromJson(response.body(), ListMsg.class);
                        if (lm.errno == 0) {
                            Intent intent = getIntent();
                            intent.putExtra("msg", lm.msg);
                            th.setResult(0, intent);
                            title.setText("");
                            content.setText("");
                            SharedPreferencesUtil.saveData(getApplicationContext(), "cgContent", "");
                            SharedPreferencesUtil.saveData(getApplicationContext(), "cgTitle", "");
                            finish();
                        } else {
                            new MaterialDialog.Builder(WxDemoActivity.this).theme(myapp.theme)
                                    .title("错误提示")
                                    .canceledOnTouchOutside(false)
                                    .content(lm.msg)
                                    .positiveText("确定").show();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // A network failure only dismisses the progress dialog and logs; the
                        // entered text stays, so the user can tap post again.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Log.e("sunzn", "error:" + response.body());
                        super.onError(response);
                    }
                });
    }

    //回复
    private void reply() {
        //取出lytoken
        String lytoken = FunctionTool.search_string(myapp.bbstoken + ";", "lytoken=", ";");
        // Same flow as post_thread, with type reply or editreply and no title field.
        Log.e("sunzn", "myimg =" + uppics);
        String m_type = "reply";
        if(bEidtable) { //如果是编辑
            m_type = "editreply";
        }
        OkGo.<String>post(myapp.appdomain + "/index/post/mpost?lytoken=" + lytoken)
                .params("tid", tid)
                .params("bid", bid)
                .params("pid", pid)
                .params("content", str_content)
                .params("type", m_type)
                .params("myimg", uppics)
                .params("v", myapp.version)
                .params("network", IntenetUtil.getNetwork(getApplicationContext()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.e("sunzn", response.body());
                        ListMsg lm = new Gson().fromJson(response.body(), ListMsg.class);
                        // The response is parsed before the progress dialog is dismissed; on
                        // success, the result code and draft clearing match post_thread.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (lm.errno == 0) {
                            Intent intent = getIntent();
                            intent.putExtra("msg", lm.msg);
                            th.setResult(0, intent);
                            title.setText("");
                            content.setText("");
                            SharedPreferencesUtil.saveData(getApplicationContext(), "cgContent", "");
                            SharedPreferencesUtil.saveData(getApplicationContext(), "cgTitle", "");
                            finish();
                        } else {
                            new MaterialDialog.Builder(WxDemoActivity.this).theme(myapp.theme)
                                    .title("错误提示")
                                    .canceledOnTouchOutside(false)
                                    .content(lm.msg)
                                    .positiveText("确定").show();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Log.e("sunzn", "error:" + response.body());
                        super.onError(response);
                    }
                });
    }

    //按键监听
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The hardware back key sets result code 1 with an empty intent and finishes, so the
            // caller sees the same code as for the toolbar arrow.
            case KeyEvent.KEYCODE_BACK:
                Intent intent = new Intent();
                setResult(1, intent);
                finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // The emoji grid is hidden when the activity pauses, so it is closed when the user comes
        // back.
        if(emojiRV != null) {
            if(emojiRV.isShown()) {
                emojiRV.setVisibility(View.GONE);
            }
        }
        super.onPause();
        // Paired with the analytics onResume call below for session tracking.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }


    private void initImagePicker() {
        ImagePicker imagePicker = ImagePicker.getInstance();
        // Sets the picker's initial global limit to 9. The per-launch limit is set again in
        // onItemClick before each picker opens.
        imagePicker.setSelectLimit(maxImgCount);
    }

    private void initWidget() {
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        selImageList = new ArrayList<>();
        // The adapter receives selImageList itself and lays it out in four columns; later updates
        // pass the same list back through setImages.
        adapter = new ImagePickerAdapter(this, selImageList, maxImgCount);
        adapter.setOnItemClickListener(this);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }

    /**
     * 显示选择对话框
     */
    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> names) {
        SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle,
                listener, names);
        if (!this.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    @Override
    protected void onDestroy() {
        // Saves drafts only outside edit mode. Text that is blank once newlines and spaces are
        // removed, such as " \n ", is stored as "". Emoji spans are saved as their bracketed names
        // and come back as plain text.
        if(!bEidtable) {
            String cContent = content.getText().toString();
            if(!TextUtils.isEmpty(cContent) && !TextUtils.isEmpty(cContent.replace("\n","").replace(" ",""))) {
                SharedPreferencesUtil.saveData(getApplicationContext(), "cgContent", cContent);
            } else {
                SharedPreferencesUtil.saveData(getApplicationContext(), "cgContent","");
            }
            String cTitle = title.getText().toString();
            if(!TextUtils.isEmpty(cTitle)  && !TextUtils.isEmpty(cTitle.replace("\n","").replace(" ",""))) {
                SharedPreferencesUtil.saveData(getApplicationContext(), "cgTitle", cTitle);
            } else {
                SharedPreferencesUtil.saveData(getApplicationContext(), "cgTitle", "");
            }
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(View view, int position) {
        // The switch has only a default branch, so every position goes through the IMAGE_ITEM_ADD
        // test.
        switch (position) {
            default:
                //打开选择,本次允许选择的数量
                if(position != IMAGE_ITEM_ADD) {
                    Intent intent = new Intent(WxDemoActivity.this, ImagePreviewDelActivity.class);
                    // The preview receives the current images and the tapped index, and its result
                    // comes back as REQUEST_CODE_PREVIEW.
                    intent.putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, (ArrayList<ImageItem>) adapter.getImages());
                    intent.putExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, position);
                    intent.putExtra(ImagePicker.EXTRA_FROM_ITEMS, true);
                    startActivityForResult(intent, REQUEST_CODE_PREVIEW);
                } else {
                    List<String> names = new ArrayList<>();
                    names.add("拍照");
                    names.add("相册");
                    showDialog(new SelectDialog.SelectDialogListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            switch (position) {
                                case 0: // 直接调起相机
                                    //限制相册选取最多达到9张图片
                                    ImagePicker.getInstance().setSelectLimit(maxImgCount - selImageList.size());
                                    //打开选择
                                    Intent cameraIntent = new Intent(WxDemoActivity.this, ImageGridActivity.class);
                                    // EXTRAS_TAKE_PICKERS makes the grid activity open the camera
                                    // directly; the album case below opens the plain grid.
                                    cameraIntent.putExtra(ImageGridActivity.EXTRAS_TAKE_PICKERS, true);
                                    startActivityForResult(cameraIntent, REQUEST_CODE_SELECT);
                                    break;
                                case 1:
                                    //打开选择,本次允许选择的数量
                                    ImagePicker.getInstance().setSelectLimit(maxImgCount - selImageList.size());
                                    Intent intent = new Intent(WxDemoActivity.this, ImageGridActivity.class);
                                    startActivityForResult(intent, REQUEST_CODE_SELECT);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }, names);
                }

        }
    }

    /**
     * Holds the most recent list returned by the picker or the preview; it is kept as a field but
     * read only inside onActivityResult.
     */
    ArrayList<ImageItem> images = null; //选择或预览返回的图片
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //添加图片返回
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                if (images != null) {
                    selImageList.addAll(images);
                    adapter.setImages(selImageList);
                }
            }
        } else if (resultCode == ImagePicker.RESULT_CODE_BACK) {
            //预览图片返回
            if (data != null && requestCode == REQUEST_CODE_PREVIEW) {
                images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS);
                if (images != null) {
                    selImageList.clear();
                    selImageList.addAll(images);
                    adapter.setImages(selImageList);
                }
            }
        }
    }
}
