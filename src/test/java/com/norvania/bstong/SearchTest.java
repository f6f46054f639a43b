/*
 * Drives the search screen by typing into its field and reading back the tips line and the result
 * rows. The search helper sets the text and then idles the main looper, so the search that the
 * text change triggers has run before anything is read. setUp registers one launchable package so
 * that one result is an installed app.
 */
package com.norvania.bstong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norvania.bstong.ui.activity.FolderActivity;
import com.norvania.bstong.ui.activity.SearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private SearchActivity mActivity;
    private ListView mResults;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        MainScreenTest.installApp("com.sample.taxi");
        mActivity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        mResults = (ListView) mActivity.findViewById(R.id.search_result_list);
    }

    /**
     * Returns the tips line, which carries the keyword and the number of results.
     */
    private String search(String keyword) {
        ((EditText) mActivity.findViewById(R.id.search)).setText(keyword);
        TestSupport.idle();
        return ((TextView) mActivity.findViewById(R.id.search_tips)).getText().toString();
    }

    private String name(int position) {
        return ((TextView) mResults.getChildAt(position).findViewById(R.id.app_name)).getText().toString();
    }

    @Test
    public void chineseAndDigitsSearchNameAndDetailsLettersSearchTheAbbreviation() {
        assertEquals("搜索“查询”，共找到5项", search("查询"));
        // found by its details, first by sid
        assertEquals("万年历", name(0));
        assertEquals(View.INVISIBLE, mActivity.findViewById(R.id.no_result_iv).getVisibility());

        // Chinese keywords match by name as well as by details, and digits match too, each finding
        // one entry here.
        assertEquals("搜索“七天”，共找到1项", search("七天"));
        assertEquals("天气预报", name(0));
        assertEquals("搜索“12306”，共找到1项", search("12306"));

        // abbreviations are stored in lower case, so upper-case letters find them too
        assertEquals("搜索“CX”，共找到5项", search("CX"));
        assertEquals("文件夹", ((TextView) mResults.getChildAt(3).findViewById(R.id.app_type)).getText().toString());
    }

    @Test
    public void aWordThatMatchesNothingShowsTheNoResultPicture() {
        // A keyword with no match shows the no-result picture, while an empty keyword hides it.
        assertEquals("搜索“xyz”，共找到0项", search("xyz"));
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.no_result_iv).getVisibility());
        // letters mixed with digits are neither kind of keyword
        assertEquals("搜索“cx1”，共找到0项", search("cx1"));
        search("");
        assertEquals(View.INVISIBLE, mActivity.findViewById(R.id.no_result_iv).getVisibility());
        search("查询");
        // Clearing the field empties both the tips line and the result list, even after a search
        // that found five.
        assertEquals("", search(""));
        assertEquals(0, mResults.getAdapter().getCount());
    }

    @Test
    public void resultsAreTappedAndLongPressedLikeTheGrid() {
        search("cx");
        mResults.getChildAt(0).performClick();
        // Result rows act like grid cells: a web link opens its URL, and the folder row at index 3
        // opens the folder screen with its id and title.
        assertEquals("http://express.sample.test/", MainScreenTest.nextStarted().getDataString());
        mResults.getChildAt(3).performClick();
        Intent folder = MainScreenTest.nextStarted();
        assertEquals(FolderActivity.class.getName(), folder.getComponent().getClassName());
        assertEquals("100", folder.getStringExtra("folder_id"));
        assertEquals("出行", folder.getStringExtra("title"));

        search("dccx");
        // The installed app's abbreviation finds it alone, and that row offers the long-press
        // dialog.
        assertTrue(mResults.getChildAt(0).performLongClick());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("打车出行", ((TextView) dialog.findViewById(R.id.tv_app_name)).getText().toString());
        mResults.getChildAt(0).performClick();
        assertEquals("com.sample.taxi", MainScreenTest.nextStarted().getComponent().getPackageName());
        // the same row, now showing a web link, offers no options
        search("kdcx");
        assertFalse(mResults.getChildAt(0).performLongClick());
    }
}
