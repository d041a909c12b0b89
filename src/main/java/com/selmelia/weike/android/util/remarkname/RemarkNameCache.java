package com.selmelia.weike.android.util.remarkname;

import java.util.Map;

/**
 * In-memory cache of the remark names the logged-in user gave to friends (friendUserId to remark
 * name). Dropping it makes the next lookup reload the names from the friend table.
 */
public class RemarkNameCache {

    /**
     * friendUserId to remark name; null when not loaded or after a drop.
     */
    private static volatile Map<String, String> friendRemarkMap;

    private RemarkNameCache() {
    }

    /**
     * Drops the cached friend remark-name map, e.g. after the friend table's remark names were
     * rewritten from the server.
     */
    public static void setFriendRemarkMapNull() {
        friendRemarkMap = null;
    }

}
