/*
 * Plain stand-in for the chat server's message library (net.zdsoft.weixinserver); not the real
 * library. Written from this project's callers only.
 */
package net.zdsoft.weixinserver.message.httptype;

import net.zdsoft.weixinserver.message.common.AbstractMessage;

/**
 * Request to create a group chat or add members to one. Its body is the JSON of groupId,
 * groupName, isNew (1 create, 0 add), masterId and memberIds; the server answers with a
 * GroupCreateVerisonIIResp.
 */
public class GroupCreateVerisonII extends AbstractMessage {

    /** Wire code of this message. */
    public static final int COMMAND = 1;

    /**
     * A new request (fresh message id) with the JSON params.
     */
    public GroupCreateVerisonII(String jsonParams) {
        super(jsonParams);
    }

    /**
     * A received request with its message id.
     */
    public GroupCreateVerisonII(String messageId, String jsonParams) {
        super(messageId, jsonParams);
    }

    @Override
    public int getCommand() {
        return COMMAND;
    }
}
