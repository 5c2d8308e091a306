/*
 * Shows a list of category names beside a child BankuaiFragment for the selected category. The
 * categories come from a "|"-separated preference string with a built-in default, and the
 * selection is saved under "selectedCatName", falling back to the first category. Each tap saves
 * the new name, rebuilds every category row so the highlight moves, and replaces the child
 * fragment with a new BankuaiFragment for that name.
 */
package com.lanlemex.bbs.leyuapp.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.StringUtils;
import com.lanlemex.bbs.leyuapp.LeyuApp;
import com.lanlemex.bbs.leyuapp.R;
import com.lanlemex.bbs.leyuapp.utils.SharedPreferencesUtil;
import com.lanlemex.bbs.leyuapp.utils.ThemeUtil;

import java.util.HashMap;
import java.util.Map;

public class BankuaiTestFragment extends Fragment {

    String[] cats;
    String selectedCatName;
    Toolbar toolbar;
    TextView textView;
    LinearLayout catNamesLayout;
    LeyuApp myapp;

    Map<Integer, String > titleMap = new HashMap<>(16);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bankuaitest,container,false);

        catNamesLayout = view.findViewById(R.id.catNamesLayout);

        initToolBar(view);
        myapp = (LeyuApp) getActivity().getApplication();

        // The pipe is escaped because split takes a regex; the default splits into eight names,
        // "推荐" first. An unescaped "|" would match the empty string and split between every
        // character.
        cats = SharedPreferencesUtil.getData(getContext(),
                "categoryName",
                "推荐|关注|玩机|学习|影音|游戏|休闲|站务").toString().split("\\|");

        selectedCatName = SharedPreferencesUtil.getData(getContext(),"selectedCatName","").toString();
        // With no saved selection the first category is used, which for the default list is "推荐".
        if(StringUtils.isEmpty(selectedCatName)){
            selectedCatName = cats[0];
        }

        int i =0 ;
        // Maps each category's index to its name, starting at 0.
        for(String item:cats){
            titleMap.put(i,item);
            i++;
        }

        initCatNameLayout();

        return view;
    }

    View createCatNameChildView(final String name){
        int theme = ThemeUtil.getThemeColor(getContext(), false);
        // ThemeUtil returns a color resource id, which is resolved here to an actual color value.
        int color = getResources().getColor(theme);
        View view = getLayoutInflater().inflate(R.layout.fragment_item_category,null);
        LinearLayout catColorLayout = view.findViewById(R.id.catColorLayout);
        LinearLayout catLayout = view.findViewById(R.id.catLayout);
        TextView catText = view.findViewById(R.id.catText);
        catText.setText(name);
        // The selected row gets the theme color on its bar and text and the widget_bg background;
        // the others use frag_bg with textColorAuto text.
        if(selectedCatName.equals(name)){
            catColorLayout.setBackgroundColor(color);
            catText.setTextColor(color);
            catLayout.setBackgroundColor(getResources().getColor(R.color.widget_bg));
        }else{
            catColorLayout.setBackgroundColor(getResources().getColor(R.color.frag_bg));
            catText.setTextColor(getResources().getColor(R.color.textColorAuto));
            catLayout.setBackgroundColor(getResources().getColor(R.color.frag_bg));
        }

        view.setOnClickListener(v -> {

            selectedCatName = name;
            SharedPreferencesUtil.saveData(getContext(),"selectedCatName",name);
            // Rebuilds the whole list rather than restyling two rows, and also replaces the child
            // fragment.
            initCatNameLayout();
        });
        return view;
    }

    //初始化分类列表
    void initCatNameLayout(){
        catNamesLayout.removeAllViews();
        for (String cat: cats){
            catNamesLayout.addView(createCatNameChildView(cat));
        }

        // replace keeps a single BankuaiFragment in the container; using the child fragment
        // manager ties it to this fragment's lifecycle.
        getChildFragmentManager().beginTransaction().
                replace(R.id.fragment_container,BankuaiFragment.getInstance(selectedCatName))
                .commit();
    }

    private void initToolBar(View view) {
        toolbar = view.findViewById(R.id.tb_bar);
        // Passes true to ThemeUtil, where the category rows pass false, and resolves the result as
        // a color resource.
        toolbar.setBackgroundColor(getResources().getColor(ThemeUtil.getThemeColor(getContext(), true)));
        toolbar.setTitleTextColor(Color.WHITE);
        textView = view.findViewById(R.id.toolbar_title);
        textView.setText("所有版块");
    }
}
