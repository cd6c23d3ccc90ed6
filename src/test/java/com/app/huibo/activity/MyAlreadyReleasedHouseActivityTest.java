/*
 * Drives the released-houses screen through one scenario. The get_my_rent_list answer supplies a
 * single house, and the test reads its row through the ReleasedHouseAdapter. It then taps that
 * row's delete control twice, each time through the confirm dialog. The first delete_rent answer
 * fails, so the row stays and the server message is toasted; the second succeeds, so the adapter
 * empties. Each answer is registered before the click that sends its request.
 */
package com.app.huibo.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.huibo.R;
import com.app.huibo.activity.adapter.ReleasedHouseAdapter;
import com.lorrera.testing.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyAlreadyReleasedHouseActivityTest {

    @Rule
    public Backend backend = new Backend();

    @Test
    public void listsTheUsersHousesAndARefusedDeleteKeepsOneAndAnAcceptedOneDropsIt() {
        backend.answer("get_my_rent_list", "{'success':true,'data':[{'out_flag':'h1','title':'一室'}]}");
        MyAlreadyReleasedHouseActivity activity = Robolectric.buildActivity(MyAlreadyReleasedHouseActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listView);
        ReleasedHouseAdapter adapter = (ReleasedHouseAdapter) list.getAdapter();
        // The list fills only after the reply arrives, so the count is polled instead of read
        // straight after setup.
        Backend.await(() -> adapter.getCount() == 1);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("一室", ((TextView) adapter.getView(0, null, list).findViewById(R.id.tv_houseTitleName)).getText().toString());

        backend.answer("delete_rent", "{'success':false,'msg':'审核中不能删除'}");
        // getView with a null convertView inflates a fresh row for position 0, so the click
        // reaches the adapter's delete handler without depending on laid-out children.
        adapter.getView(0, null, list).findViewById(R.id.rl_alreadyReleasedDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        // The delete request carries the row's out_flag, h1, taken from the listing reply.
        assertEquals("h1", backend.last("delete_rent").params.get("out_flag"));
        Backend.await(() -> "审核中不能删除".equals(ShadowToast.getTextOfLatestToast()));
        // A success:false reply leaves the adapter's data untouched, so one row remains.
        assertEquals(1, adapter.getCount());

        backend.answer("delete_rent", "{'success':true}");
        adapter.getView(0, null, list).findViewById(R.id.rl_alreadyReleasedDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        Backend.await(() -> adapter.getCount() == 0);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
    }
}
