/*
 * Starts the detail screen with type 1 in its intent, checks the title that type produces, and
 * checks that the back control finishes the activity.
 */
package com.app.huibo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.app.huibo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A system row of the message tab opens this screen, which shows its title and goes back. */
@RunWith(RobolectricTestRunner.class)
public class SystemMessageDetailActivityTest {

    @Test
    public void showsItsTitleAndGoesBack() {
        // The type extra 1 leads to the 系统消息 title.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SystemMessageDetailActivity.class).putExtra("type", 1);
        SystemMessageDetailActivity activity = Robolectric.buildActivity(SystemMessageDetailActivity.class, intent).setup().get();
        assertEquals("系统消息", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
