/*
 * Checks that TDHelper tracking ends up as log lines under the TCAgent tag, in order: the resume
 * and pause of SearchActivity, then one custom event with its map printed.
 */
package com.norvania.bstong;

import static org.junit.Assert.assertEquals;

import com.norvania.bstong.ui.activity.SearchActivity;
import com.norvania.bstong.utils.TDHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void trackingCallsReachTheAnalyticsLog() {
        ShadowLog.clear();
        Robolectric.buildActivity(SearchActivity.class).setup().pause();
        // No line is expected for this call, so a page start with a null context must log nothing.
        TDHelper.onPageStart(null, "detached page");
        TDHelper.onEvent(TestSupport.app(), "share", "weather", new HashMap<String, String>(Collections.singletonMap("to", "friend")));

        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TCAgent")) {
            lines.add(item.msg);
        }
        // Pages are named by class name without the com.norvania.bstong prefix.
        assertEquals(List.of("onResume ui.activity.SearchActivity", "onPause ui.activity.SearchActivity",
                "onEvent share weather {to=friend}"), lines);
    }
}
