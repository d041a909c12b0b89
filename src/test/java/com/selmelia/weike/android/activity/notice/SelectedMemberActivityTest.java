package com.selmelia.weike.android.activity.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.selmelia.weike.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectedMemberActivityTest {

    @Test
    public void showsSelectionAndCloses() {
        SelectedMemberActivity activity = Robolectric.buildActivity(SelectedMemberActivity.class).setup().get();
        assertEquals("已选择人数：", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals("确定", ((TextView) activity.findViewById(R.id.rightBtn2)).getText().toString());

        activity.findViewById(R.id.returnBtn).performClick();
        assertTrue(activity.isFinishing());
    }
}
