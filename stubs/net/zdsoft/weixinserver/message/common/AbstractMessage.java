/*
 * Plain stand-in for the chat server's message library (net.zdsoft.weixinserver); not the real
 * library. Written from this project's callers only.
 */
package net.zdsoft.weixinserver.message.common;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import net.zdsoft.weixinserver.message.httptype.GroupCreateVerisonII;
import net.zdsoft.weixinserver.message.httptype.GroupDetailVersionII;
import net.zdsoft.weixinserver.message.httptype.GroupRemoveMemberVersionII;
import net.zdsoft.weixinserver.message.httptype.SendMsgVersionII;
import net.zdsoft.weixinserver.message.httptype.resp.GroupCreateVerisonIIResp;
import net.zdsoft.weixinserver.message.httptype.resp.GroupDetailVersionIIResp;
import net.zdsoft.weixinserver.message.httptype.resp.GroupRemoveMemberVersionIIResp;
import net.zdsoft.weixinserver.message.httptype.resp.SendMsgVersionIIResp;

import java.util.UUID;

/**
 * Base of the messages exchanged with the chat server. On the wire a message is one JSON text
 * {"command":N,"messageId":"...","body":"..."}: the command tells the message type, the body is
 * the message's own JSON text, and a response carries the messageId of the request it answers.
 */
public abstract class AbstractMessage {

    private final String messageId;
    private final String body;

    /**
     * A message with a new random id (requests).
     */
    protected AbstractMessage(String body) {
        this(UUID.randomUUID().toString().replace("-", ""), body);
    }

    /**
     * A message with the given id (responses take the id of their request).
     */
    protected AbstractMessage(String messageId, String body) {
        this.messageId = messageId;
        this.body = body;
    }

    /** @return the code of this message type on the wire */
    public abstract int getCommand();

    /** @return the message's JSON body */
    public String getBody() {
        return body;
    }

    public String getMessageId() {
        return messageId;
    }

    /**
     * @return the message as one JSON text (see the class comment)
     */
    public String encode() {
        JSONObject frame = new JSONObject();
        frame.put("command", Integer.valueOf(getCommand()));
        frame.put("messageId", messageId);
        frame.put("body", getBody());
        return frame.toJSONString();
    }

    /**
     * Rebuilds a message from the text made by {@link #encode()}.
     *
     * @return the message, or null when the text is not a frame or its command is unknown
     */
    public static AbstractMessage decode(String text) {
        if (text == null || text.length() == 0) {
            return null;
        }
        JSONObject frame;
        try {
            frame = JSON.parseObject(text);
        } catch (Exception e) {
            return null;
        }
        if (frame == null || !frame.containsKey("command")) {
            return null;
        }
        String messageId = frame.getString("messageId");
        String body = frame.getString("body");
        switch (frame.getIntValue("command")) {
        case GroupCreateVerisonII.COMMAND:
            return new GroupCreateVerisonII(messageId, body);
        case GroupCreateVerisonIIResp.COMMAND:
            return new GroupCreateVerisonIIResp(messageId, body);
        case GroupDetailVersionII.COMMAND:
            return new GroupDetailVersionII(messageId, body);
        case GroupDetailVersionIIResp.COMMAND:
            return new GroupDetailVersionIIResp(messageId, body);
        case SendMsgVersionII.COMMAND:
            return new SendMsgVersionII(messageId, body);
        case SendMsgVersionIIResp.COMMAND:
            return new SendMsgVersionIIResp(messageId, body);
        case GroupRemoveMemberVersionII.COMMAND:
            return new GroupRemoveMemberVersionII(messageId, body);
        case GroupRemoveMemberVersionIIResp.COMMAND:
            return new GroupRemoveMemberVersionIIResp(messageId, body);
        default:
            return null;
        }
    }
}
