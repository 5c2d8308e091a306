/*
 * Robolectric tests for WxDemoActivity, the editor used for new threads, replies and edits, run
 * against a live forum server after signing in. A helper opens the editor from a forum section's
 * post action or from a thread page's reply link. The editor is then filled, sent from its toolbar
 * and awaited until it finishes. Most results are checked by fetching server pages or the section
 * list through OkGo's OkHttp client, and the rest through the activity result, dialogs and toasts.
 * Subjects carry System.nanoTime() so each run finds only its own post.
 */
package com.lanlemex.bbs.leyuapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.lanlemex.bbs.leyuapp.myclass.ListMsg;
import com.lanlemex.bbs.leyuapp.myclass.MyList;
import com.lanlemex.bbs.leyuapp.utils.FunctionTool;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.okgo.OkGo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Request;

/** The post editor, opened from a section's post action and from a thread page's reply link. */
@RunWith(RobolectricTestRunner.class)
public class WxDemoActivityTest {
    private LeyuApp app;
    /**
     * Set by fromSection so the new-thread test can hand the editor's result back to the section
     * that started it.
     */
    private ForumActivity forum;

    @Before
    public void signIn() throws Exception {
        app = (LeyuApp) RuntimeEnvironment.getApplication();
        Screens.waitUntil(() -> "http://app.forum.standin".equals(app.appdomain));
        // Signs in first; building MainActivity then makes the application load the account, and
        // the wait confirms the username is set before any editor opens.
        Screens.signIn("alice", "alice123");
        Robolectric.buildActivity(MainActivity.class).setup();
        Screens.waitUntil(() -> "alice".equals(app.username));
    }

    @Test
    public void newThreadFromTheSectionIsPostedAndListed() {
        Intent started = fromSection();
        WxDemoActivity post = open(started).get();
        // A nanoTime suffix keeps the subject unique, so the later search of the section page
        // matches only this post.
        String subject = "新帖" + System.nanoTime();
        title(post).setText(subject);
        content(post).setText("第一行\n第二行");
        send(post);
        // The editor finishes with result code 0 on success.
        assertEquals(0, shadowOf(post).getResultCode());
        // Feeding the result to the forum screen makes it refresh its list and show the message
        // carried in the result intent.
        shadowOf(forum).receiveResult(started, 0, shadowOf(post).getResultIntent());
        Screens.waitUntil(() -> Screens.texts(forum.getWindow().getDecorView()).contains(subject));
        assertTrue(Screens.texts(forum.getWindow().getDecorView()).contains("发表成功"));
    }

    @Test
    public void replyFromTheThreadPageIsPostedAndShown() throws Exception {
        ThreadActivity page = thread(112);
        Intent started = follow(page, "post/mreply");
        WxDemoActivity post = open(started).get();
        // A reply has no subject, so the title field is hidden.
        assertEquals(View.GONE, title(post).getVisibility());
        String text = "回复" + System.nanoTime();
        content(post).setText(text);
        send(post);
        // The thread page gets the editor's real result and answers with the reply toast.
        shadowOf(page).receiveResult(started, shadowOf(post).getResultCode(), shadowOf(post).getResultIntent());
        assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
        assertTrue(fetch(app.appdomain + "/t/112").contains(text));
    }

    @Test
    public void editLoadsThePostAndSendsTheEdit() throws Exception {
        String subject = "待编辑" + System.nanoTime();
        // Cuts the lytoken value out of the cookie string; the appended ";" makes the closing
        // delimiter present even when lytoken is the last pair.
        String token = FunctionTool.search_string(app.bbstoken + ";", "lytoken=", ";");
        // The post is created directly on the server and not through the editor; close() releases
        // the response.
        Screens.post(app.bbsdomain + "/index/post/mpost", "lytoken", token, "type", "thread", "bid", "8",
                "title", subject, "content", "旧内容").close();
        int tid = tidOf(subject);
        // These extras ("type" post, "editable" true, tid, bid) open the editor in edit mode,
        // which fetches the post itself.
        WxDemoActivity post = open(new Intent().putExtra("tid", "" + tid).putExtra("bid", "8")
                .putExtra("type", "post").putExtra("editable", true)).get();
        // The subject arrives asynchronously, so the wait comes before the content and toolbar
        // title are checked.
        Screens.waitUntil(() -> subject.equals(title(post).getText().toString()));
        assertEquals("旧内容", content(post).getText().toString());
        assertEquals("更新主题", ((Toolbar) post.findViewById(R.id.post_bar)).getTitle());
        title(post).setText(subject + "改");
        content(post).setText("新内容");
        send(post);
        String page = fetch(app.appdomain + "/t/" + tid);
        assertTrue(page.contains(subject + "改") && page.contains("新内容"));
    }

    @Test
    public void pickedImagesAreCompressedUploadedAndPosted() throws Exception {
        WxDemoActivity post = open(follow(thread(112), "post/mreply")).get();
        post.findViewById(R.id.image).performClick();
        assertTrue(post.findViewById(R.id.llImage).isShown());
        RecyclerView grid = post.findViewById(R.id.recyclerView);
        // Position 0 of the image grid opens the source choice dialog, whose item 1 is the album.
        tap(grid, 0);
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.select_list);
        assertEquals("相册", choices.getAdapter().getItem(1));
        choices.performItemClick(null, 1, 1);
        Intent picker = shadowOf(post).getNextStartedActivityForResult().intent;
        assertEquals(ImageGridActivity.class.getName(), picker.getComponent().getClassName());
        byte[] gif = Base64.getDecoder().decode("R0lGODlhAQABAIAAAP///wAAACH5BAEAAAAALAAAAAABAAEAAAICRAEAOw==");
        // The two PNGs are written as large bitmaps and the GIF from fixed bytes, so the upload
        // can be compared byte for byte.
        ArrayList<ImageItem> items = new ArrayList<>(Arrays.asList(image("a.png", null), image("b.gif", gif), image("c.png", null)));
        shadowOf(post).receiveResult(picker, ImagePicker.RESULT_CODE_ITEMS, new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items));
        // Tapping a picked image opens the preview at its adapter position, 2 here.
        tap(grid, 2);
        Intent preview = shadowOf(post).getNextStartedActivityForResult().intent;
        assertEquals(2, preview.getIntExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, -1));
        items.remove(2);
        // The preview returns with the third item removed; the grid then holds 3 cells for the 2
        // remaining images.
        shadowOf(post).receiveResult(preview, ImagePicker.RESULT_CODE_BACK, new Intent().putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, items));
        assertEquals(3, grid.getAdapter().getItemCount());
        String text = "图" + System.nanoTime();
        content(post).setText(text);
        send(post);
        // The posted reply must be the text followed by one img tag per remaining image, each
        // after a <br />, in picked order.
        Matcher img = Pattern.compile(Pattern.quote(text) + "<br /><img src=\"([^\"]+)\" /><br /><img src=\"([^\"]+)\" />")
                .matcher(fetch(app.appdomain + "/t/112"));
        assertTrue(img.find());
        byte[] sent = bytes(img.group(1));
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the uploaded PNG was re-encoded as JPEG.
        assertTrue("the PNG was compressed to a JPEG", sent[0] == (byte) 0xFF && sent[1] == (byte) 0xD8);
        // The GIF is uploaded unchanged.
        assertTrue(Arrays.equals(gif, bytes(img.group(2))));
    }

    @Test
    public void emojiIsInsertedAtTheCursorAndDeletedWhole() {
        WxDemoActivity post = open(fromSection()).get();
        EditText content = content(post);
        content.requestFocus();
        content.setText("hi!");
        // The cursor sits between "hi" and "!", so the emoji must land there and not at the end.
        content.setSelection(2);
        post.findViewById(R.id.emoji).performClick();
        // Advancing the main looper 60 ms lets the emoji panel show before it is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        RecyclerView panel = post.findViewById(R.id.emojiRV);
        assertTrue(panel.isShown());
        tap(panel, 2);
        // Item 2 inserts its text tag at the cursor, giving "hi[哈哈]!", and a single ImageSpan
        // covers the tag.
        assertEquals("hi[哈哈]!", content.getText().toString());
        assertEquals(1, content.getText().getSpans(0, 7, ImageSpan.class).length);
        // One delete key removes the whole four-character tag, not just its last character.
        content.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals("hi!", content.getText().toString());
        title(post).requestFocus();
        tap(panel, 2);
        // With the title focused, the panel refuses to insert and shows a toast.
        assertEquals("标题栏不支持插入表情！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mentionAppendsTheUserName() {
        WxDemoActivity post = open(fromSection()).get();
        content(post).setText("看看");
        post.findViewById(R.id.at).performClick();
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The entered name "bo b" has its space removed and is appended as "@bob " with a trailing
        // space.
        ask.getInputEditText().setText("bo b");
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("看看@bob ", content(post).getText().toString());
    }

    @Test
    public void draftIsKeptWhenClosedUnsentAndRestored() {
        Intent started = fromSection();
        ActivityController<WxDemoActivity> first = open(started);
        title(first.get()).setText("草稿标题");
        content(first.get()).setText("草稿内容");
        // Back on an unsent editor sets result code 1 and keeps the draft; reopening with the same
        // intent restores both fields and shows the restore toast.
        first.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(first.get()).getResultCode());
        first.pause().stop().destroy();
        WxDemoActivity again = open(started).get();
        assertEquals("草稿标题", title(again).getText().toString());
        assertEquals("草稿内容", content(again).getText().toString());
        assertEquals("已自动恢复上次未成功发表的数据！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adWordWarnsAndContinuePostsAnyway() {
        WxDemoActivity post = open(fromSection()).get();
        title(post).setText("交友" + System.nanoTime());
        content(post).setText("有兴趣的加我微信");
        // The content holds an advertising word, so posting first shows a warning dialog and the
        // editor stays open.
        postAction(post);
        MaterialDialog warning = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("温馨提示", warning.getTitleView().getText().toString());
        assertFalse(post.isFinishing());
        // The negative button continues and posts anyway, and the editor finishes with the success
        // message in its result.
        warning.getActionButton(DialogAction.NEGATIVE).performClick();
        Screens.waitUntil(post::isFinishing);
        assertEquals("发表成功", shadowOf(post).getResultIntent().getStringExtra("msg"));
    }

    @Test
    public void rulesLinkOpensTheRulesThread() {
        WxDemoActivity post = open(fromSection()).get();
        // The rules link opens the rules thread under app.appdomain in ThreadActivity.
        post.findViewById(R.id.guifan).performClick();
        Intent next = shadowOf(post).getNextStartedActivity();
        assertEquals(ThreadActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(app.appdomain + "/t/4783", next.getStringExtra("url"));
    }

    @Test
    public void emptyContentServerErrnoAndFailedUpload() throws Exception {
        WxDemoActivity post = open(fromSection()).get();
        // Checks run in this order: empty content, then content and images both empty, then a
        // missing title.
        postAction(post);
        assertEquals("内容不能为空!", dialogText());
        title(post).setText("只有标题");
        postAction(post);
        assertEquals("内容和图片至少有一项不能为空!", dialogText());
        title(post).setText("");
        content(post).setText("没有标题");
        postAction(post);
        // The missing-title message comes later than the other two, so it is polled for instead of
        // read at once.
        Screens.waitUntil(() -> "标题不能为空".equals(dialogText()));
        assertFalse(post.isFinishing());
        String subject = "图没传上" + System.nanoTime();
        title(post).setText(subject);
        ImageItem gone = new ImageItem();
        // The path names a file that is never written, so uploading this picked image fails.
        gone.path = new File(post.getCacheDir(), "gone.png").getPath();
        // onActivityResult is called directly with the album request code, as the picker would
        // return it.
        post.onActivityResult(WxDemoActivity.REQUEST_CODE_SELECT, ImagePicker.RESULT_CODE_ITEMS,
                new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, new ArrayList<>(Arrays.asList(gone))));
        postAction(post);
        Screens.waitUntil(() -> "图片上传失败，请稍后重试！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(post.isFinishing());
        // A failed upload keeps the editor open and nothing is posted to the section list.
        assertFalse(fetch(app.appdomain + "/index/api/applist?bid=8&o=1").contains(subject));
    }

    private Intent fromSection() {
        // Opens section 8 and settles its first load, then fires the section's post action; the
        // intent it started for a result is what the editor is built from.
        forum = Robolectric.buildActivity(ForumActivity.class,
                new Intent().putExtra("bid", "8").putExtra("nickname", "闲聊灌水")).setup().get();
        Screens.settle();
        ((Toolbar) forum.findViewById(R.id.thread_bar)).getMenu().performIdentifierAction(R.id.action_post, 0);
        return shadowOf(forum).getNextStartedActivityForResult().intent;
    }

    private static ActivityController<WxDemoActivity> open(Intent intent) {
        return Robolectric.buildActivity(WxDemoActivity.class, intent).setup();
    }

    private static EditText title(WxDemoActivity post) {
        return post.findViewById(R.id.title);
    }

    private static EditText content(WxDemoActivity post) {
        return post.findViewById(R.id.content);
    }

    private static void postAction(WxDemoActivity post) {
        ((Toolbar) post.findViewById(R.id.post_bar)).getMenu().performIdentifierAction(R.id.action_post, 0);
    }

    static String dialogText() {
        Dialog shown = ShadowDialog.getLatestDialog();
        // Returns "" when the latest dialog is not a MaterialDialog, so a poll can run before the
        // expected dialog appears.
        return shown instanceof MaterialDialog ? ((MaterialDialog) shown).getContentView().getText().toString() : "";
    }

    /** Clicks the row at the adapter position, laying the list out first. */
    static void tap(RecyclerView list, int position) {
        // The list has no parent layout pass, so it is measured at 1080 wide and up to 1920 high
        // and laid out; without this no view holders exist and the lookup below returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** A picked file: the given bytes, or a large PNG. */
    private ImageItem image(String name, byte[] data) throws Exception {
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A null data argument writes a 1600x1200 PNG, large enough to be worth compressing.
            if (data != null) out.write(data);
            else Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageItem item = new ImageItem();
        item.path = file.getPath();
        return item;
    }

    private int tidOf(String subject) throws Exception {
        ListMsg list = new Gson().fromJson(fetch(app.appdomain + "/index/api/applist?bid=8&o=1"), ListMsg.class);
        // Walks the first listing page of section 8 and fails when the subject is absent.
        for (MyList t : list.data) if (subject.equals(t.subject)) return t.tid;
        throw new AssertionError(subject + " not listed");
    }

    private static byte[] bytes(String url) throws Exception {
        // Reads the body synchronously through OkGo's shared OkHttp client.
        return OkGo.getInstance().getOkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().bytes();
    }

    private static void send(WxDemoActivity post) {
        postAction(post);
        // Waits until the editor finishes, which it does only after a successful post.
        Screens.waitUntil(post::isFinishing);
    }

    private ThreadActivity thread(int tid) {
        Intent intent = new Intent().putExtra("url", app.appdomain + "/t/" + tid);
        return Robolectric.buildActivity(ThreadActivity.class, intent).setup().get();
    }

    /** Taps the page's link containing the part, as the web view hands it to its client. */
    private static Intent follow(ThreadActivity page, String part) throws Exception {
        // The thread page's HTML is fetched again from its own address, and the first href
        // containing the part is taken.
        com.tencent.smtt.sdk.WebView view = page.findViewById(R.id.thread_webview);
        Matcher link = Pattern.compile("href=\"([^\"]*" + Pattern.quote(part) + "[^\"]*)\"").matcher(fetch(view.getUrl()));
        assertTrue(link.find());
        // The link is given to the web view client as a tap would; it must take it over and start
        // the editor for a result.
        assertTrue(view.getWebViewClient().shouldOverrideUrlLoading(view, link.group(1)));
        return shadowOf(page).getNextStartedActivityForResult().intent;
    }

    static String fetch(String url) throws Exception {
        return new String(bytes(url), StandardCharsets.UTF_8);
    }
}
