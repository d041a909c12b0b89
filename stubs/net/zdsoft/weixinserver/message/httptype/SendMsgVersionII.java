/*
 * Plain stand-in for the chat server's message library (net.zdsoft.weixinserver); not the real
 * library. Written from this project's callers only.
 */
package net.zdsoft.weixinserver.message.httptype;

import net.zdsoft.weixinserver.message.common.AbstractMessage;

/**
 * A chat message sent to a user or a group. Its body is the JSON of msgId, fromUserId, toType,
 * toId, msgType, content, needBack and contentExt, contentExtOne, contentExtTwo, contentExtFour,
 * contentExtFive; the server answers with a SendMsgVersionIIResp.
 */
public class SendMsgVersionII extends AbstractMessage {

    /** Wire code of this message. */
    public static final int COMMAND = 5;

    /**
     * A new request (fresh message id) with the JSON params.
     */
    public SendMsgVersionII(String jsonParams) {
        super(jsonParams);
    }

    /**
     * A received request with its message id.
     */
    public SendMsgVersionII(String messageId, String jsonParams) {
        super(messageId, jsonParams);
    }

    @Override
    public int getCommand() {
        return COMMAND;
    }
}
