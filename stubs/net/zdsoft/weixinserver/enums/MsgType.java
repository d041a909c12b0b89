/*
 * Plain stand-in for the chat server's message library (net.zdsoft.weixinserver); not the real
 * library. Written from this project's callers only.
 */
package net.zdsoft.weixinserver.enums;

/**
 * Type of a chat message, stored as its int value (e.g. in MsgDetail).
 */
public enum MsgType {

    /** System notice shown in a chat (e.g. "... joined the group chat"). */
    NOTICE(1),
    /** Shared link (title, icon, remark and url). */
    SHARE(2);

    private final int value;

    MsgType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
