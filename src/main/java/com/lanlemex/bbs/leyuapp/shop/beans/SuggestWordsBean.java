package com.lanlemex.bbs.leyuapp.shop.beans;

import java.util.List;

/**
 * Reply of the search suggestions: each entry is [word, count].
 */
public class SuggestWordsBean {
    private List<List<String>> result;

    public List<List<String>> getResult() {
        return result;
    }
}
