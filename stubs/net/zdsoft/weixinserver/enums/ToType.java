/*
 * Plain stand-in for the chat server's message library (net.zdsoft.weixinserver); not the real
 * library. Written from this project's callers only.
 */
package net.zdsoft.weixinserver.enums;

/**
 * Target of a chat message: one user or a group. Stored as its int value ("toType").
 */
public enum ToType {

    /** One-to-one chat. */
    USER(1),
    /** Group chat. */
    GROUP(2);

    private final int value;

    ToType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
