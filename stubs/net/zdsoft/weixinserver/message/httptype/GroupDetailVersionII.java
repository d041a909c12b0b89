/*
 * Plain stand-in for the chat server's message library (net.zdsoft.weixinserver); not the real
 * library. Written from this project's callers only.
 */
package net.zdsoft.weixinserver.message.httptype;

import net.zdsoft.weixinserver.message.common.AbstractMessage;

/**
 * Request for a group's detail, members included. Its body is the JSON of groupId; the server
 * answers with a GroupDetailVersionIIResp.
 */
public class GroupDetailVersionII extends AbstractMessage {

    /** Wire code of this message. */
    public static final int COMMAND = 3;

    /**
     * A new request (fresh message id) with the JSON params.
     */
    public GroupDetailVersionII(String jsonParams) {
        super(jsonParams);
    }

    /**
     * A received request with its message id.
     */
    public GroupDetailVersionII(String messageId, String jsonParams) {
        super(messageId, jsonParams);
    }

    @Override
    public int getCommand() {
        return COMMAND;
    }
}
