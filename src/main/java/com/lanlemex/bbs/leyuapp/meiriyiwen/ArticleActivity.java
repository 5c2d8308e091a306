/*
 * Shows one article at a time, fetched from a server whose base URL is kept in shared preferences.
 * The first request loads today's article, whose id becomes the upper bound for browsing. Tapping
 * the text opens a bottom sheet that steps to the previous or next id, jumps to a random one,
 * changes text size, or picks one of five colour schemes. Text size and scheme are saved to
 * preferences and applied again on the next launch. A night-mode flag on the application overrides
 * any chosen scheme.
 */
package com.lanlemex.bbs.leyuapp.meiriyiwen;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.lanlemex.bbs.leyuapp.LeyuApp;
import com.lanlemex.bbs.leyuapp.R;
import com.lanlemex.bbs.leyuapp.utils.FunctionTool;
import com.lanlemex.bbs.leyuapp.utils.SharedPreferencesUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.Random;

public class ArticleActivity extends AppCompatActivity {
    TextView title, article, author, bottomText;
    String mDhUrl;
    LinearLayout linearLayout;
    /**
     * todayId is the id of today's article and the highest id that can be reached; it stays 0
     * until the first response. currentId is the id being shown, and it changes before the new
     * article has arrived.
     */
    int todayId, currentId;
    ScrollView scrollView;
    View v1, v2;
    BottomSheetDialog bottomSheetDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, so this call comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        StatusBarUtil.setTransparent(this);
        setContentView(R.layout.activity_article);
        title = findViewById(R.id.title);
        article = findViewById(R.id.article);
        author = findViewById(R.id.author);
        linearLayout = findViewById(R.id.linearlayout);
        scrollView = findViewById(R.id.scrollView);
        bottomText = findViewById(R.id.bottom_text);
        v1 = findViewById(R.id.v1);
        v2 = findViewById(R.id.v2);
        // Every request below is built on this base URL, which is read once when the screen is
        // created.
        mDhUrl = SharedPreferencesUtil.getData(getApplicationContext(), "dhurl", "http://navsite.example").toString();
        initArticle();
        // The sheet is built here in onCreate, so it exists before the click listener below can
        // show it.
        initDialog();

        article.setOnClickListener(v -> {
            bottomSheetDialog.show();
        });
        // Default is 18; the small and big buttons keep the saved value between 10 and 30.
        // TextView.setTextSize(float) reads the value as scaled pixels.
        article.setTextSize((int) SharedPreferencesUtil.getData(getApplicationContext(), "readSize", 18));
        setColor((int) SharedPreferencesUtil.getData(getApplicationContext(), "readBg", 1));
    }

    //设置页面背色
    private void setColor(int bgId) {
        int color = getResources().getColor(R.color.read_bg_1);
        int fontColor = getResources().getColor(R.color.read_font_1);
        switch (bgId) {
            case 5:
                color = getResources().getColor(R.color.read_bg_5);
                fontColor = getResources().getColor(R.color.read_font_5);
                break;
            case 4:
                color = getResources().getColor(R.color.read_bg_4);
                fontColor = getResources().getColor(R.color.read_font_4);
                break;
            case 3:
                color = getResources().getColor(R.color.read_bg_3);
                fontColor = getResources().getColor(R.color.read_font_3);
                break;
            case 2:
                color = getResources().getColor(R.color.read_bg_2);
                fontColor = getResources().getColor(R.color.read_font_2);
                break;
            default:
                color = getResources().getColor(R.color.read_bg_1);
                fontColor = getResources().getColor(R.color.read_font_1);
                break;
        }
        // Checked after the switch, so in night mode the night colours win. A scheme tapped then
        // is still saved, but it only shows once night mode is off.
        if (((LeyuApp) getApplication()).is_moon) {
            color = getResources().getColor(R.color.read_bg_night);
            fontColor = getResources().getColor(R.color.read_font_night);
        }
        linearLayout.setBackgroundColor(color);
        title.setTextColor(fontColor);
        author.setTextColor(fontColor);
        article.setTextColor(fontColor);
        bottomText.setTextColor(fontColor);
        // The views v1 and v2 are painted in the text colour, not the background colour.
        v1.setBackgroundColor(fontColor);
        v2.setBackgroundColor(fontColor);
    }

    /**
     * Loads today's article and sets both ids from it. A non-zero errno shows the server message
     * and closes the screen. Only onSuccess is handled, so after a network error todayId stays 0.
     */
    private void initArticle() {
        OkGo.<String>get(mDhUrl + "/index/app/today")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        ArticleBean articleBean = new Gson().fromJson(response.body(), ArticleBean.class);
                        if (articleBean.getErrno() != 0) {
                            Toast.makeText(ArticleActivity.this, articleBean.getMsg(), Toast.LENGTH_LONG).show();
                            ArticleActivity.this.finish();
                            return;
                        }
                        // Ids are treated as running from 1 to todayId, which is why "next" and
                        // "random" stop at this value.
                        currentId = todayId = articleBean.getData().getId();
                        title.setText(articleBean.getData().getTitle());
                        String articleText = articleBean.getData().getArticle();
                        int charCount = FunctionTool.delHtmlTag(articleText).length();
                        bottomText.setText("全文完 共" + charCount + "字");
                        // Turns paragraphs into indented lines. For example, "<p>A</p><p>B</p>"
                        // becomes "\t\t\t\tA<br>\t\t\t\tB". replaceFirst has to run first;
                        // otherwise the first paragraph would also start with a <br>.
                        articleText = articleText.replaceFirst("<p>", "\t\t\t\t");
                        article.setText(Html.fromHtml(articleText.replace("<p>", "<br>\t\t\t\t").replace("</p>", "")));
                        author.setText(articleBean.getData().getAuthor());
                    }
                });
    }

    /**
     * Shows the article with the given id the same way initArticle does, but leaves todayId and
     * currentId alone; callers set currentId before calling. A non-zero errno here closes the
     * whole screen too.
     */
    private void getArticle(int id) {
        OkGo.<String>get(mDhUrl + "/index/app/article?id=" + id)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        ArticleBean articleBean = new Gson().fromJson(response.body(), ArticleBean.class);
                        if (articleBean.getErrno() != 0) {
                            Toast.makeText(ArticleActivity.this, articleBean.getMsg(), Toast.LENGTH_LONG).show();
                            ArticleActivity.this.finish();
                            return;
                        }
                        title.setText(articleBean.getData().getTitle());
                        String articleText = articleBean.getData().getArticle();
                        int charCount = FunctionTool.delHtmlTag(articleText).length();
                        bottomText.setText("全文完 共" + charCount + "字");
                        articleText = articleText.replaceFirst("<p>", "\t\t\t\t");
                        article.setText(Html.fromHtml(articleText.replace("<p>", "<br>\t\t\t\t").replace("</p>", "")));
                        author.setText(articleBean.getData().getAuthor());
                    }
                });
    }

    private void initDialog() {
        View dialogView = View.inflate(this, R.layout.read_bottom_dialog, null);
        bottomSheetDialog = new BottomSheetDialog(this);
        bottomSheetDialog.setContentView(dialogView);
        // design_bottom_sheet is the Material container that holds the sheet. Making it
        // transparent leaves only the inflated layout's own background visible.
        bottomSheetDialog.getDelegate().findViewById(R.id.design_bottom_sheet).setBackgroundColor(getResources().getColor(android.R.color.transparent));
        dialogView.findViewById(R.id.last).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Id 1 is the oldest article, so "previous" stops there.
                if (currentId == 1) {
                    Toast.makeText(ArticleActivity.this, "已经到第一篇了", Toast.LENGTH_SHORT).show();
                } else {
                    currentId--;
                    getArticle(currentId);
                    // Scrolls to the top at once, before the new article arrives, so the old text
                    // is briefly shown from its start.
                    scrollView.fullScroll(ScrollView.FOCUS_UP);
                }
                bottomSheetDialog.dismiss();
            }
        });

        dialogView.findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentId == todayId) {
                    Toast.makeText(ArticleActivity.this, "已经到最后一篇了", Toast.LENGTH_SHORT).show();
                } else {
                    currentId++;
                    getArticle(currentId);
                    scrollView.fullScroll(ScrollView.FOCUS_UP);
                }
                bottomSheetDialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.random).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // todayId is 0 until today's article has loaded: no range to draw from yet.
                if (todayId == 0) {
                    bottomSheetDialog.dismiss();
                    return;
                }
                Random random = new Random();
                // nextInt(todayId) returns 0 to todayId-1, and adding 1 gives 1 to todayId; with
                // todayId 500 the range is 1 to 500. The id shown now can be drawn again.
                int id = currentId = random.nextInt(todayId) + 1;
                getArticle(id);
                scrollView.fullScroll(ScrollView.FOCUS_UP);
                bottomSheetDialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.small).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The size is read from preferences rather than from the view. At 11 a tap saves
                // 10, and at 10 nothing changes. The sheet stays open so the user can tap again.
                int size = (int) SharedPreferencesUtil.getData(getApplicationContext(), "readSize", 18);
                if (size > 10) {
                    size--;
                    article.setTextSize(size);
                    SharedPreferencesUtil.saveData(getApplicationContext(), "readSize", size);
                }
            }
        });
        dialogView.findViewById(R.id.big).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int size = (int) SharedPreferencesUtil.getData(getApplicationContext(), "readSize", 18);
                // The upper limit mirrors the lower one: a tap at 29 saves 30, and at 30 nothing
                // changes.
                if (size < 30) {
                    size++;
                    article.setTextSize(size);
                    SharedPreferencesUtil.saveData(getApplicationContext(), "readSize", size);
                }
            }
        });
        dialogView.findViewById(R.id.r1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each scheme button saves its number before applying it, so onCreate restores it
                // on the next visit; r2 to r5 follow the same pattern.
                SharedPreferencesUtil.saveData(getApplicationContext(), "readBg", 1);
                setColor(1);
            }
        });
        dialogView.findViewById(R.id.r2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferencesUtil.saveData(getApplicationContext(), "readBg", 2);
                setColor(2);
            }
        });
        dialogView.findViewById(R.id.r3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferencesUtil.saveData(getApplicationContext(), "readBg", 3);
                setColor(3);
            }
        });
        dialogView.findViewById(R.id.r4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferencesUtil.saveData(getApplicationContext(), "readBg", 4);
                setColor(4);
            }
        });
        dialogView.findViewById(R.id.r5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferencesUtil.saveData(getApplicationContext(), "readBg", 5);
                setColor(5);
            }
        });
    }
}
