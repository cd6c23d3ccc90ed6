/*
 * Robolectric test of CommonCodeMultiSelectActivity in multi-select mode. The param_map extra
 * names the list API, its parentcode and the title used in messages. The activity loads the
 * options from the backend into rows, mirrors the ticked rows into a second layout, and returns
 * the picks as a JSON array under selectData.
 */
package com.app.huibo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.app.huibo.R;
import com.lorrera.testing.Backend;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class CommonCodeMultiSelectActivityTest {

    @Rule
    public Backend backend = new Backend();

    @Test
    public void picksAtMostFiveAndReturnsThem() throws Exception {
        backend.answer("get_callings", "{'success':true,'data':[{'name':'IT','code':'1'},{'name':'金融','code':'2'},"
                + "{'name':'教育','code':'3'},{'name':'医疗','code':'4'},{'name':'物流','code':'5'},{'name':'餐饮','code':'6'}]}");
        HashMap<String, String> params = new HashMap<>();
        params.put("widgetSelectedKey", "multiSelection");
        params.put("apiName", "get_callings");
        params.put("parentcode", "01");
        params.put("titleName", "所属行业");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonCodeMultiSelectActivity.class).putExtra("param_map", params);
        CommonCodeMultiSelectActivity activity = Robolectric.buildActivity(CommonCodeMultiSelectActivity.class, intent).setup().get();
        assertEquals("01", backend.last("get_callings").params.get("parentcode"));
        ViewGroup rows = activity.findViewById(R.id.ll_addDataLayout);
        // Six options are answered, one more than the limit of five.
        Backend.await(() -> rows.getChildCount() == 6);

        activity.findViewById(R.id.tv_right).performClick();
        // Confirming with nothing ticked only shows a toast and keeps the screen open.
        assertEquals("至少选择一条所属行业", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 6; i++) {
            rows.getChildAt(i).performClick();
        }
        // The sixth click is refused with a toast, which leaves five ticked.
        assertEquals("所属行业最多选择五条", ShadowToast.getTextOfLatestToast());
        assertEquals(5, ((ViewGroup) activity.findViewById(R.id.addOrDelSelectDataLayout)).getChildCount());
        // The first row is an ordinary one here, so another row can still be unticked.
        rows.getChildAt(1).performClick();
        // Each tick and untick is mirrored at once in the second layout's child count.
        assertEquals(4, ((ViewGroup) activity.findViewById(R.id.addOrDelSelectDataLayout)).getChildCount());

        activity.findViewById(R.id.tv_right).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        JSONArray picked = new JSONArray(shadowOf(activity).getResultIntent().getStringExtra("selectData"));
        assertEquals(4, picked.length());
        // Ticking codes 1 to 5 and then unticking 2 leaves 1, 3, 4 and 5 in order, so the fourth
        // entry is 5.
        assertEquals("5", picked.getJSONObject(3).getString("code"));
    }
}
