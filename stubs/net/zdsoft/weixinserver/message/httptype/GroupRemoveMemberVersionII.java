/*
 * Plain stand-in for the chat server's message library (net.zdsoft.weixinserver); not the real
 * library. Written from this project's callers only.
 */
package net.zdsoft.weixinserver.message.httptype;

import net.zdsoft.weixinserver.message.common.AbstractMessage;

/**
 * Request to remove a member from a group chat. Its body is the JSON of groupId and memberId; the
 * server answers with a GroupRemoveMemberVersionIIResp.
 */
public class GroupRemoveMemberVersionII extends AbstractMessage {

    /** Wire code of this message. */
    public static final int COMMAND = 7;

    /**
     * A new request (fresh message id) with the JSON params.
     */
    public GroupRemoveMemberVersionII(String jsonParams) {
        super(jsonParams);
    }

    /**
     * A received request with its message id.
     */
    public GroupRemoveMemberVersionII(String messageId, String jsonParams) {
        super(messageId, jsonParams);
    }

    @Override
    public int getCommand() {
        return COMMAND;
    }
}
