/*
 * Tests the chat DAO that stores group-added rows per owner user and group id, using the adapter
 * DBManager returns under Robolectric. One test checks that addOrModify overwrites the row for the
 * same owner and group, keeps other owners' rows, and answers lookups for unknown or empty ids.
 * The other test checks the order of a batch insert and both delete forms. The ids helper reduces
 * a user's list to group ids in the DAO's order, so order checks compare plain string lists.
 */
package com.selmelia.weike.android.db.chat;

import static org.junit.Assert.*;

import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.entity.chat.MsgGroupAdded;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MsgGroupAddedDaoAdapterTest {
    /**
     * Fetched when the test object is created, and JUnit creates one per test method.
     */
    private final MsgGroupAddedDaoAdapter dao = DBManager.getMsgGroupAddedDaoAdapter();

    private List<String> ids(String userId) {
        List<String> ids = new ArrayList<>();
        for (MsgGroupAdded added : dao.getMsgGroupAddedList(userId)) {
            ids.add(added.getGroupId());
        }
        return ids;
    }

    @Test
    public void addOrModifyKeepsOneRowPerOwnerAndGroup() {
        // A null record is rejected with false, and the first real insert reports true.
        assertFalse(dao.addOrModify(null));
        assertTrue(dao.addOrModify(new MsgGroupAdded("u1", "g1", "旧名", null, 1)));
        // Same group under another owner: this row must survive the u1 overwrite below and must
        // not appear in u1's list.
        dao.addOrModify(new MsgGroupAdded("u2", "g1", "他的", null, 1));
        // Overwrites u1/g1 with a new name, an avatar and a new last argument; the size check
        // below shows no second row is added.
        dao.addOrModify(new MsgGroupAdded("u1", "g1", "新名", "http://x/1.png", 2));
        List<MsgGroupAdded> rows = dao.getMsgGroupAddedList("u1");
        assertEquals(1, rows.size());
        assertEquals("新名", rows.get(0).getGroupName());
        assertEquals("http://x/1.png", rows.get(0).getAvatarUrl());
        assertEquals("u1", rows.get(0).getUserId());
        assertTrue(dao.isInTel("u1", "g1"));
        assertTrue(dao.isInTel("u2", "g1"));
        assertFalse(dao.isInTel("u1", "g2"));
        // An empty owner id finds nothing, both for isInTel and for the list.
        assertFalse(dao.isInTel("", "g1"));
        assertTrue(dao.getMsgGroupAddedList("").isEmpty());
    }

    @Test
    public void batchAddListsNewestFirstAndDeletesOneOrAllOfAUser() {
        // For u1 the last constructor arguments are 1, 3 and 2, which gives the expected order g2,
        // g3, g1 (largest first); u2's row with 9 must not leak into u1's list.
        dao.addMsgGroupAddedList(Arrays.asList(new MsgGroupAdded("u1", "g1", "a", null, 1),
                new MsgGroupAdded("u1", "g2", "b", null, 3), new MsgGroupAdded("u1", "g3", "c", null, 2),
                new MsgGroupAdded("u2", "g3", "c", null, 9)));
        // An empty batch must be accepted and change nothing.
        dao.addMsgGroupAddedList(new ArrayList<>());
        assertEquals(Arrays.asList("g2", "g3", "g1"), ids("u1"));
        // Only u1's g3 row goes; u2 also has g3 and keeps it.
        dao.deleteSingle("u1", "g3");
        assertEquals(Arrays.asList("g2", "g1"), ids("u1"));
        assertEquals(Arrays.asList("g3"), ids("u2"));
        // Clears every u1 row but leaves u2's.
        dao.deleteMultiForUser("u1");
        assertEquals(Arrays.asList(), ids("u1"));
        assertEquals(Arrays.asList("g3"), ids("u2"));
    }
}
