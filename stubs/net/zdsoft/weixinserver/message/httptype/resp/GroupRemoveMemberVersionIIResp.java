/*
 * Plain stand-in for the chat server's message library (net.zdsoft.weixinserver); not the real
 * library. Written from this project's callers only.
 */
package net.zdsoft.weixinserver.message.httptype.resp;

import net.zdsoft.weixinserver.message.common.AbstractMessage;

/**
 * Server's answer to a GroupRemoveMemberVersionII. Its body is the JSON of success (1 ok) and
 * message.
 */
public class GroupRemoveMemberVersionIIResp extends AbstractMessage {

    /** Wire code of this message. */
    public static final int COMMAND = 8;

    /**
     * @param requestMessageId message id of the request answered
     * @param returnJson       the reply JSON
     */
    public GroupRemoveMemberVersionIIResp(String requestMessageId, String returnJson) {
        super(requestMessageId, returnJson);
    }

    /** @return the reply JSON */
    public String getReturnJson() {
        return getBody();
    }

    @Override
    public int getCommand() {
        return COMMAND;
    }
}
