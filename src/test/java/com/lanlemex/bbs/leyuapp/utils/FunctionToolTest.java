/*
 * Checks search_string with a found pair of markers and with each marker missing; a missing marker
 * gives the empty string, not null.
 */
package com.lanlemex.bbs.leyuapp.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** search_string: how every caller cuts lytoken and the like out of a text. */
@RunWith(RobolectricTestRunner.class)
public class FunctionToolTest {

    @Test
    public void searchStringGivesTheTextBetweenTheMarkers() {
        assertEquals("abc", FunctionTool.search_string("user=u1; lytoken=abc;", "lytoken=", ";"));
        assertEquals("end marker is looked for after the start", "x", FunctionTool.search_string("#x#y#", "#", "#"));
    }

    @Test
    public void searchStringIsEmptyWithoutTheStart() {
        assertEquals("", FunctionTool.search_string("user=u1;", "lytoken=", ";"));
    }

    @Test
    public void searchStringIsEmptyWithoutTheEnd() {
        // The start marker is found but no ';' follows it, so the trailing "abc" is not returned.
        assertEquals("", FunctionTool.search_string("user=u1; lytoken=abc", "lytoken=", ";"));
    }
}
