/*
 * One test starts SelectedMemberActivity with 2 groups and 3 members as serializable Clazz lists.
 * The title shows their total, 5; deleting the second member lowers it to 4, and rightBtn2 returns
 * both remaining lists and finishes.
 */
package com.selmelia.weike.android.activity.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.weike.android.R;
import com.selmelia.weike.android.entity.Clazz;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SelectedMemberActivityTest {

    @Test
    @SuppressWarnings("unchecked")
    public void showsEditsAndReturnsSelection() {
        // Groups and members are passed under separate extras; only names are set on each Clazz.
        Intent start = new Intent().putExtra("groupList", clazzes("一班", "二班")).putExtra("memberList", clazzes("陈晓", "林峰", "吴敏"));
        SelectedMemberActivity activity = Robolectric.buildActivity(SelectedMemberActivity.class, start).setup().get();
        TextView title = (TextView) activity.findViewById(R.id.title);
        ListView groups = (ListView) activity.findViewById(R.id.groupListView);
        ListView members = (ListView) activity.findViewById(R.id.memberListView);
        assertEquals("已选择人数：5", title.getText().toString());
        assertEquals(5, groups.getAdapter().getCount() + members.getAdapter().getCount());
        View row = members.getAdapter().getView(1, null, members);
        assertEquals("林峰", ((TextView) row.findViewById(R.id.group_choose_name)).getText().toString());

        // The row's delete button removes 林峰 at position 1, so 吴敏 moves to index 1 in the returned
        // member list.
        row.findViewById(R.id.deleteBtn).performClick();
        assertEquals("已选择人数：4", title.getText().toString());
        assertEquals(2, members.getAdapter().getCount());

        activity.findViewById(R.id.rightBtn2).performClick();
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(2, ((List<Clazz>) result.getSerializableExtra("groupList")).size());
        assertEquals("吴敏", ((List<Clazz>) result.getSerializableExtra("memberList")).get(1).getName());
        assertTrue(activity.isFinishing());
    }

    /**
     * Returns an ArrayList, which is Serializable, so it can be put as a serializable extra.
     */
    private static ArrayList<Clazz> clazzes(String... names) {
        ArrayList<Clazz> list = new ArrayList<Clazz>();
        for (String name : names) {
            Clazz clazz = new Clazz();
            clazz.setName(name);
            list.add(clazz);
        }
        return list;
    }
}
