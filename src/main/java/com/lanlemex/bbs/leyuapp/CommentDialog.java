/*
 * Shows a reply dialog docked at the bottom of the screen for a thread floor, and posts the typed
 * text to the forum server. newInstance stores replyto, bid, tid and pid as arguments, and
 * onCreate reads them back. onCreateDialog then inflates the layout, pre-fills a "回复 name：" prefix
 * unless replyto is "层主", and wires up the send button, the emoji grid and the delete key. An
 * emoji is inserted as its bracketed name with an ImageSpan over it, so the posted text carries
 * the names. doDelete removes a whole name at once, checking it against mEmojiName, which
 * initEmoji fills. The send handler disables tvSend before calling post_infloor, and the request's
 * onFinish enables it again.
 */
package com.lanlemex.bbs.leyuapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.lanlemex.bbs.leyuapp.adapter.QuickEmojiListAdapter;
import com.lanlemex.bbs.leyuapp.myclass.EmojiList;
import com.lanlemex.bbs.leyuapp.myclass.ListMsg;
import com.lanlemex.bbs.leyuapp.utils.ADFilterTool;
import com.lanlemex.bbs.leyuapp.utils.FunctionTool;
import com.lanlemex.bbs.leyuapp.utils.ThemeUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

import net.steamcrafted.materialiconlib.MaterialIconView;

/**
 * Reply box for a thread floor, docked at the bottom of the screen. The replyto, bid, tid and pid
 * arguments are fixed at creation. A successful post broadcasts "com.lanlemex.bbs.Comment" with the
 * server message and dismisses the dialog.
 */
public class CommentDialog extends DialogFragment {

    /**
     * Application object that supplies the theme, the domains, the token and the version number.
     * It is set in onCreateDialog, so it is null until the dialog has been built.
     */
    LeyuApp myapp;
    private Context mContext;
    /**
     * Copied from the fragment arguments in onCreate. replyto also decides the prefix and the
     * empty-text check; bid, tid and pid go to the server unchanged.
     */
    String bid,replyto,pid,tid;
    TextView tvSend;
    EditText content;
    MaterialIconView emoji;
    RecyclerView emojiRV;
    List<EmojiList> mEmojiList;
    /**
     * Holds the emoji names in the same order as mEmojiList. doDelete checks a bracketed run of
     * text against this list, and initEmoji clears it first so that building the dialog again does
     * not duplicate entries.
     */
    List<String> mEmojiName = new ArrayList<String>();
    public interface DismissListener {
        void onDismissComplete(boolean confirmed);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after the dialog exists, so the window layout set here overrides the dialog theme's
        // defaults each time the fragment starts.
        Window dialogWindow = getDialog().getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.dimAmount = 0.5f;
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // getAttributes returns the same object as lp, so the gravity, width and height set
        // through p are applied by setAttributes(lp) below.
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        p.gravity = Gravity.BOTTOM;
        // 宽度充满整个屏幕，停靠在底部
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
    }


    ///自定义参数类型和个数的Creator
    public static final CommentDialog newInstance(String replyto ,String bid,String tid,String pid) {
        // The values go into the arguments Bundle rather than into fields, so the framework can
        // give them back when it recreates the fragment.
        CommentDialog f = new CommentDialog();
        Bundle bundle = new Bundle();
        bundle.putString("pid", pid);
        bundle.putString("replyto", replyto);
        bundle.putString("bid", bid);
        bundle.putString("tid", tid);
        f.setArguments(bundle);
        return f;
    }
    @Override
    public void onCreate(@androidx.annotation.Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // 设置对话框主题
        setStyle(DialogFragment.STYLE_NORMAL,R.style.dialog_fragment);
        // These reads expect the Bundle set by newInstance. replyto must be non-null, because
        // onCreateDialog calls equals on it.
        replyto = getArguments().getString("replyto");
        bid = getArguments().getString("bid");
        pid = getArguments().getString("pid");
        tid = getArguments().getString("tid");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup container, @androidx.annotation.Nullable Bundle savedInstanceState) {
        // The dialog is already built by the time the view is created, so getDialog() returns it
        // here.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());


        // 获取 comment_dialog.xml 视图
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View layout = layoutInflater.inflate(R.layout.comment_dialog, null);
        myapp = (LeyuApp) getActivity().getApplication();

        content = (EditText) layout.findViewById(R.id.et_text);
        content.requestFocus();
        // The 150 ms delay gives the dialog window time to attach before the soft keyboard is
        // requested.
        content.postDelayed(() -> FunctionTool.showSoftInput(content), 150);



        builder.setView(layout);

        Dialog dialog = builder.create();

        // Tapping outside cancels the dialog, which passes through onCancel and then onDismiss.
        dialog.setCanceledOnTouchOutside(true);
        content = (EditText) layout.findViewById(R.id.et_text);
        emoji = (MaterialIconView) layout.findViewById(R.id.emoji);
        emojiRV = (RecyclerView) layout.findViewById(R.id.emojiRV);

        // A reply to "层主" gets no prefix. For anyone else the text starts as "回复 name：" and the
        // cursor is placed after it, so typing continues the reply.
        if(!replyto.equals("层主")){
            content.setText("回复 "+replyto+"："  );
            //获取内容
            Editable etext = content.getEditableText();
            //光标移动到末尾
            Selection.setSelection(etext, etext.length());
        }

        tvSend = (TextView) layout.findViewById((R.id.tv_send));


        TextView guifan = layout.findViewById(R.id.guifan);

        tvSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FunctionTool.hideSoftInput(v);
                // The prefix is removed only for this test; the full text, prefix included, is
                // what gets sent. A text that is nothing but the prefix counts as empty and shows
                // the error dialog instead. Example: with replyto "abc", the text "回复 abc：hi"
                // leaves "hi", so it posts.
                if(!content.getText().toString().replace("回复 "+replyto+"：","").isEmpty()) {

                    /**
                     *
                     * 检测广告关键字，命中时显示提示弹窗
                     */
                    String warning = ADFilterTool.adwords(content.getText().toString());
                    Log.e("sunzn","r="+warning);
                    // A non-empty warning means an ad keyword matched. "好的，知道了" only closes the warning,
                    // while "继续发表" still posts the unchanged text.
                    if(!warning.isEmpty()){
                        new MaterialDialog.Builder(getDialog().getContext())
                                .theme(myapp.theme)
                                .title("温馨提示")
                                .content(warning)
                                .positiveText("好的，知道了")
                                .negativeText("继续发表")
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        tvSend.setEnabled(false);
                                        post_infloor(bid, tid,pid,content.getText().toString());
                                    }

                                })
                                .show();
                    }else{
                        // tvSend stays disabled until the request's onFinish, so repeated taps
                        // cannot start a second post while one is pending.
                        tvSend.setEnabled(false);
                        post_infloor(bid, tid,pid,content.getText().toString());
                    }
                }
                else{
                    new MaterialDialog.Builder(getDialog().getContext())
                            .theme(myapp.theme)
                            .title("错误提示")
                            .canceledOnTouchOutside(false)
                            .content("回帖内容不能为空！")
                            .positiveText("确定")
                            .show();
                }
            }
        });

        // ThemeUtil yields a colour resource id. It is resolved once here and applied to the emoji
        // icon, the send button and the guifan text.
        int color = getResources().getColor(ThemeUtil.getThemeColor(getActivity().getApplicationContext(), false));
        emoji.setColor(color);
        tvSend.setTextColor(color);
        guifan.setTextColor(color);
        guifan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens path /t/4783 under appdomain in ThreadActivity, passing the address as the
                // "url" extra.
                Intent intent = new Intent(getActivity().getApplicationContext(), ThreadActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", myapp.appdomain+"/t/4783");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // initEmoji uses emoji and emojiRV, so it must run after the findViewById calls above.
        initEmoji();

        // Gaining focus closes the emoji grid so that it and the keyboard are not open together;
        // losing focus hides the keyboard.
        content.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    if (emojiRV.isShown()) {
                        emojiRV.setVisibility(View.GONE);
                    }
                }
                else{
                    FunctionTool.hideSoftInput(content);
                }


            }
        });

        content.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Only the down event of the delete key is handled. When doDelete returns true the
                // event is consumed, so the EditText does not also remove one more character.
                if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN)&& (keyCode == KeyEvent.KEYCODE_DEL)) {
                    return doDelete();
                }
                return false;
            }
        });

        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Tapping a field that already has focus fires no focus change, so the click also
                // closes the grid.
                if (emojiRV.isShown()) {
                    emojiRV.setVisibility(View.GONE);
                }
            }
        });

        return dialog;

    }

    /**
     * Inflated with no parent and passed to setHeaderView, so it sits above the emoji grid.
     */
    private View getEmojiHeaderView(){
        return getActivity().getLayoutInflater().inflate(R.layout.emoji_list_top, null);
    }

    /**
     * Appends the emoji name, such as "[哈哈]", at the end of the text whatever the cursor position.
     * An ImageSpan draws the asset picture over all of its characters. The characters themselves
     * stay in the text, which is why doDelete and the server both see the name.
     */
    private void insertEmoji(String text, String imgFile) {
        //定义 ImageSpan 的 span 对象
        SpannableString spanString = new SpannableString(text);

        //定义 ImageSpan 对象
        Drawable drawable = FunctionTool.loadImageFromAsserts(getActivity().getApplicationContext(), imgFile);
        // Utils is initialised before SizeUtils is used; 23 dp is converted to pixels to give the
        // picture square bounds.
        Utils.init(getActivity().getApplication());
        int unit = SizeUtils.dp2px(23);
        drawable.setBounds(0, 0, unit, unit);

        ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);

        //用 ImageSpan 对象替换你指定的文字
        spanString.setSpan(imageSpan, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        //插入到输入框中
        content.append(spanString);
        //获取内容
        Editable etext = content.getEditableText();
        //光标移动到末尾
        Selection.setSelection(etext, etext.length());
    }

    private void initEmoji () {
        mEmojiName.clear();
        // Seven emoji per row.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity().getApplicationContext(), 7);
        emojiRV.setLayoutManager(layoutManager);
        String[] items = new String[]{"[呵呵]","[哈哈]","[吐舌]","[啊]","[酷]","[怒]","[开心]","[汗]","[泪]","[黑线]","[鄙视]","[不高兴]","[真棒]","[钱]","[疑问]","[阴脸]","[吐]","[咦]","[委屈]","[花心]","[呼~]","[笑脸]","[冷]","[太开心]","[滑稽]","[勉强]","[狂汗]","[乖]","[睡觉]","[惊哭]","[生气]","[惊讶]","[喷]","[爱心]","[心碎]","[玫瑰]","[礼物]","[彩虹]","[星星月亮]","[太阳]","[钱币]","[灯泡]","[茶杯]","[蛋糕]","[音乐]","[haha]","[胜利]","[大拇指]","[弱]","[OK]","[吃瓜]","[去屎]","[惊悚]","[抛媚眼]","[害羞]","[偷乐]","[阴笑]","[愤怒]","[萎靡]","[哈切]","[笑哭]","[扣鼻屎]","[怒视]","[额~]","[被揍]","[沙发]","[卷纸]","[香蕉]","[屎]","[药丸]","[红领巾]","[蜡烛]","[三条杠]"};
        mEmojiList = new ArrayList<>();
        // Counting from 1 ties each name to its picture by position. For example items[1], "[哈哈]",
        // gets 2.png, and the 73rd name gets 73.png.
        for (int i = 1; i <= items.length; i++) {
            EmojiList em = new EmojiList();
            em.name = items[i-1];
            em.imgName = Integer.toString(i) + ".png";
            em.img = "file:///android_asset/tieba/" + em.imgName;
            mEmojiList.add(em);
            mEmojiName.add(em.name);
        }
        QuickEmojiListAdapter quickAdapter = new QuickEmojiListAdapter(mEmojiList);
        quickAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Reads the file name and the emoji name back from the item's text views rather
                // than from mEmojiList, then prefixes tieba/ to form the asset path.
                TextView tv = view.findViewById(R.id.imgName);
                TextView name = view.findViewById(R.id.name);
                String imgname = tv.getText().toString();
                imgname = "tieba/" + imgname;
                insertEmoji(name.getText().toString(), imgname);
            }
        });
        quickAdapter.setHeaderView(getEmojiHeaderView());
        emojiRV.setAdapter(quickAdapter);


        emoji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // After 50 ms the runnable hides the keyboard and switches the grid between GONE
                // and VISIBLE, with isShown deciding the direction.
                new Handler().postDelayed(new Runnable(){
                    public void run() {
                        FunctionTool.hideSoftInput(v);
                        if (emojiRV.isShown()) {
                            emojiRV.setVisibility(View.GONE);
                        } else {
                            emojiRV.setVisibility(View.VISIBLE);
                        }
                    }
                }, 50);
            }
        });

    }

    //删除键逻辑：光标前是完整的表情名时整体删除
    private Boolean doDelete() {
        // Example: text "你好[哈哈]" with the cursor at 6. The last character before the cursor is "]"
        // and the last "[" is at 2. "[哈哈]" is in mEmojiName, so characters 2 to 6 are deleted and
        // true is returned. An unknown bracketed run returns false, and the key deletes one
        // character as usual.
        int keyCursor = content.getSelectionStart();
        if (keyCursor > 0) {
            CharSequence subSequence;
            String etContent = content.getText().toString();
            if (!TextUtils.isEmpty(etContent)) {
                String beforeCursor = etContent.substring(0, keyCursor);
                // beforeCursor has exactly keyCursor characters, so this picks its last one.
                String lastChar = beforeCursor.substring(keyCursor - 1);
                if ("]".equals(lastChar)) {
                    int emojiStart = beforeCursor.lastIndexOf("[");
                    if (emojiStart != -1) {
                        subSequence = beforeCursor.subSequence(emojiStart, keyCursor);
                        if (mEmojiName.contains(subSequence.toString())) {
                            content.getEditableText().delete(emojiStart, keyCursor);
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private void post_infloor(String bid,String tid,String pid,String content) {

        // bbstoken with ";" appended is passed to FunctionTool.search_string with the markers
        // "lytoken=" and ";" to get the token.
        String token = FunctionTool.search_string(myapp.bbstoken+";", "lytoken=", ";");
        // The token goes in the query string. The reply fields and the app version, as v, go as
        // form parameters.
        OkGo.<String>post(myapp.bbsdomain + "/index/post/appinfloor?lytoken=" + token)
                .params("bid", bid)
                .params("content", content)
                .params("pid", pid)
                .params("tid", tid)
                .params("v", Integer.toString(myapp.version))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.e("sunzzn", response.body());
                        Gson gson = new Gson();
                        // Gson parses the body into ListMsg; only errno and msg are read below.
                        ListMsg lm = gson.fromJson(response.body(), ListMsg.class);
                        // errno 0 is success. Any other value shows the server's msg and leaves
                        // the dialog open for another try.
                        // The dialog may have been dismissed while the reply was on its way; the
                        // broadcast still goes out, through the application.
                        if(lm.errno==0){
                            Intent intent = new Intent();
                            intent.setAction("com.lanlemex.bbs.Comment");
                            intent.putExtra("msg", lm.msg);
                            myapp.sendBroadcast(intent);
                            if (getDialog() != null)
                                getDialog().dismiss();

                        }
                        else if (getDialog() != null){
                            new MaterialDialog.Builder(getDialog().getContext())
                                    .theme(myapp.theme)
                                    .title("错误提示")
                                    .canceledOnTouchOutside(false)
                                    .content(lm.msg)
                                    .positiveText("确定")
                                    .show();
                        }
                    }
                    @Override
                    public void onFinish() {
                        // onFinish follows both success and error, so the send button is enabled
                        // again in either case.
                        tvSend.setEnabled(true);
                        super.onFinish();
                    }

                });

    }


    @Override
    public void onCancel(DialogInterface dialog)
    {
        Log.e("ssss","onCancel");
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        Log.e("ssss","onDismiss");
        super.onDismiss(dialog);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
