/*
 * One test walks ManageMoreGroupActivity through adding groups returned by
 * AddGroupAdresseeActivity, listing them, returning them, then editing, deleting one and deleting
 * all through long-press and confirm dialogs. The last step checks the back button on a fresh
 * activity. The helpers confirm() and clickText() find the dialog and the option by its visible
 * text, since those dialogs are checked by label rather than by id.
 */
package com.selmelia.weike.android.activity.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.weike.android.R;
import com.selmelia.weike.android.entity.Clazz;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ManageMoreGroupActivityTest {

    @Test
    @SuppressWarnings("unchecked")
    public void managesRecipientGroups() {
        // The title must be the recipient-management heading.
        ManageMoreGroupActivity activity = Robolectric.buildActivity(ManageMoreGroupActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals("管理收信人", ((TextView) activity.findViewById(R.id.title)).getText().toString());

        // Adding starts AddGroupAdresseeActivity for a result, with isMoreManage set and
        // REQUEST_MORE_GROUP as the request code.
        activity.findViewById(R.id.addGroup).performClick();
        ShadowActivity.IntentForResult add = shadow.getNextStartedActivityForResult();
        assertEquals(AddGroupAdresseeActivity.class.getName(), add.intent.getComponent().getClassName());
        assertTrue(add.intent.getBooleanExtra("isMoreManage", false));
        assertEquals(ManageMoreGroupActivity.REQUEST_MORE_GROUP, add.requestCode);
        String[] names = {"六年级二班", "六年级三班", "初一(4)班"};
        for (String name : names) {
            // The same request intent is answered three times; each result adds one group named by
            // its "groupName" extra, in arrival order.
            shadow.receiveResult(add.intent, Activity.RESULT_OK, new Intent().putExtra("groupName", name));
        }
        ListView list = (ListView) activity.findViewById(R.id.moreAdresseeListView);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.moreAdresseeLayout).getVisibility());
        for (int i = 0; i < names.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.group_choose_name)).getText().toString());
        }

        // Confirming returns the groups as a serializable Clazz list under "moreGroupList" and
        // finishes. The finishing activity's list is still used below.
        activity.findViewById(R.id.rightBtn2).performClick();
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        List<Clazz> returned = (List<Clazz>) shadow.getResultIntent().getSerializableExtra("moreGroupList");
        assertEquals(names[2], returned.get(2).getName());
        assertEquals(3, returned.size());
        assertTrue(activity.isFinishing());

        // Builds a fresh row for position 0; a long press opens the options dialog.
        View row = list.getAdapter().getView(0, null, list);
        row.performLongClick();
        clickText(ShadowDialog.getLatestDialog(), "编辑分组");
        // Editing starts an activity with isEditGroup and the first group's name.
        Intent edit = shadow.getNextStartedActivity();
        assertTrue(edit.getBooleanExtra("isEditGroup", false));
        assertEquals(names[0], edit.getStringExtra("positionName"));

        row.performLongClick();
        clickText(ShadowDialog.getLatestDialog(), "删除分组");
        confirm("确定删除该组吗？");
        // Three groups less the deleted one leaves 2.
        assertEquals(2, list.getAdapter().getCount());

        activity.findViewById(R.id.deleteAll).performClick();
        confirm("确定删除所有分组吗？");
        assertEquals(0, list.getAdapter().getCount());

        activity = Robolectric.buildActivity(ManageMoreGroupActivity.class).setup().get();
        activity.findViewById(R.id.returnBtn).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Checks the confirm text, presses OK, then idles so the list update is applied before its
     * count is read.
     */
    private static void confirm(String message) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickText(Dialog dialog, String text) {
        assertTrue(dialog.isShowing());
        // The text doubles as the assertion message, so a failure names the option that was not
        // found.
        assertTrue(text, clickText(dialog.getWindow().getDecorView(), text));
    }

    /**
     * Searches depth first and clicks the first TextView, Buttons included, whose text equals the
     * label exactly. It returns performClick's result, which is true only if a click listener
     * handled it.
     */
    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
