/*
 * Stand-in for the chat server: not the real server. A small TCP server on 127.0.0.1 (a port of its
 * own) speaking the message library's wire form: one AbstractMessage.encode() text per line, each
 * request answered on its connection by a response with the request's messageId. It keeps its
 * groups in the AppServer's shared groups map (so both stand-ins see the same groups and users) and
 * the chat messages each user received in memory. Tests and the README's start command start it
 * in-process.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import net.zdsoft.weixinserver.enums.ToType;
import net.zdsoft.weixinserver.message.common.AbstractMessage;
import net.zdsoft.weixinserver.message.httptype.GroupCreateVerisonII;
import net.zdsoft.weixinserver.message.httptype.GroupDetailVersionII;
import net.zdsoft.weixinserver.message.httptype.GroupRemoveMemberVersionII;
import net.zdsoft.weixinserver.message.httptype.SendMsgVersionII;
import net.zdsoft.weixinserver.message.httptype.resp.GroupCreateVerisonIIResp;
import net.zdsoft.weixinserver.message.httptype.resp.GroupDetailVersionIIResp;
import net.zdsoft.weixinserver.message.httptype.resp.GroupRemoveMemberVersionIIResp;
import net.zdsoft.weixinserver.message.httptype.resp.SendMsgVersionIIResp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Answers GroupCreateVerisonII (create a group or add members), GroupRemoveMemberVersionII,
 * GroupDetailVersionII and SendMsgVersionII (a chat message to a user or a group). Replies are
 * JSON with success 1, or success 0 and a message for an unknown group or user or a bad request.
 */
public class ChatServer {
    private final AppServer appServer;
    private final ServerSocket serverSocket;

    /** userId -> chat messages received (the SendMsgVersionII JSON), oldest first */
    public final Map<String, List<JSONObject>> received = new HashMap<String, List<JSONObject>>();

    public ChatServer(AppServer appServer) throws IOException {
        this.appServer = appServer;
        serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread("chat-server") {
            @Override
            public void run() {
                try {
                    while (true) {
                        final Socket socket = serverSocket.accept();
                        Thread connection = new Thread("chat-server-connection") {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        };
                        connection.setDaemon(true);
                        connection.start();
                    }
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        };
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** host:port of the server, the form of the app's chat.server setting */
    public String address() {
        return "127.0.0.1:" + serverSocket.getLocalPort();
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    private void serve(Socket socket) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            Writer writer = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
            for (String line; (line = reader.readLine()) != null;) {
                AbstractMessage response = answer(AbstractMessage.decode(line));
                if (response != null) {
                    writer.write(response.encode() + "\n");
                    writer.flush();
                }
            }
        } catch (IOException e) {
            // client gone
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }

    /** @return the response to the request, null for a text that is no request */
    private AbstractMessage answer(AbstractMessage request) {
        if (request == null) {
            return null;
        }
        String id = request.getMessageId();
        synchronized (appServer) {
            JSONObject reply;
            try {
                JSONObject params = JSON.parseObject(request.getBody());
                if (request instanceof GroupCreateVerisonII) {
                    reply = create(params);
                } else if (request instanceof GroupDetailVersionII) {
                    reply = detail(params);
                } else if (request instanceof SendMsgVersionII) {
                    reply = send(params);
                } else if (request instanceof GroupRemoveMemberVersionII) {
                    reply = remove(params);
                } else {
                    return null;
                }
            } catch (RuntimeException e) {
                reply = fail("请求参数错误");
            }
            if (request instanceof GroupCreateVerisonII) {
                return new GroupCreateVerisonIIResp(id, reply.toJSONString());
            }
            if (request instanceof GroupDetailVersionII) {
                return new GroupDetailVersionIIResp(id, reply.toJSONString());
            }
            if (request instanceof GroupRemoveMemberVersionII) {
                return new GroupRemoveMemberVersionIIResp(id, reply.toJSONString());
            }
            return new SendMsgVersionIIResp(id, reply.toJSONString());
        }
    }

    /** isNew 1: a new group of the members; isNew 0: adds the members to the group groupId. */
    private JSONObject create(JSONObject params) {
        JSONArray memberIds = params.getJSONArray("memberIds");
        if (memberIds == null || memberIds.isEmpty()) {
            return fail("请求参数错误");
        }
        JSONObject group;
        if (params.getIntValue("isNew") == 1) {
            if (params.getString("masterId") == null || params.getString("masterId").length() == 0) {
                return fail("请求参数错误");
            }
            group = new JSONObject(true);
            group.put("groupId", UUID.randomUUID().toString().replace("-", ""));
            group.put("groupName", params.getString("groupName"));
            group.put("icon", "");
            group.put("masterId", params.getString("masterId"));
            group.put("memberIds", new JSONArray());
            appServer.groups.put(group.getString("groupId"), group);
        } else {
            group = appServer.groups.get(params.getString("groupId"));
            if (group == null) {
                return fail("群不存在");
            }
        }
        JSONArray members = group.getJSONArray("memberIds");
        for (Object memberId : memberIds) {
            if (!members.contains(memberId)) {
                members.add(memberId);
            }
        }
        rehash(group, members);
        JSONObject reply = ok();
        reply.put("groupId", group.getString("groupId"));
        reply.put("groupMemberHash", group.getString("memberHash"));
        reply.put("icon", group.getString("icon"));
        return reply;
    }

    /** Removes memberId from the group groupId. */
    private JSONObject remove(JSONObject params) {
        JSONObject group = appServer.groups.get(params.getString("groupId"));
        if (group == null) {
            return fail("群不存在");
        }
        JSONArray members = group.getJSONArray("memberIds");
        members.remove(params.getString("memberId"));
        rehash(group, members);
        return ok();
    }

    /** Stores the members and their hash (of the sorted ids) in the group. */
    private static void rehash(JSONObject group, JSONArray members) {
        List<String> sorted = new ArrayList<String>(members.toJavaList(String.class));
        Collections.sort(sorted);
        group.put("memberIds", members);
        group.put("memberHash", Integer.toHexString(sorted.toString().hashCode()));
    }

    /** The group's detail with its members (isHashUpdate 1). */
    private JSONObject detail(JSONObject params) {
        JSONObject group = appServer.groups.get(params.getString("groupId"));
        if (group == null) {
            return fail("群不存在");
        }
        JSONObject reply = ok();
        reply.put("groupName", group.getString("groupName"));
        reply.put("createId", group.getString("masterId"));
        reply.put("icon", group.getString("icon"));
        reply.put("isHigher", 0);
        reply.put("spaceNotice", 0);
        reply.put("summary", "");
        reply.put("allowSendTopic", 1);
        reply.put("isHashUpdate", 1);
        reply.put("memberHash", group.getString("memberHash"));
        reply.put("memberIds", group.getJSONArray("memberIds"));
        reply.put("isRemarkUpdate", 0);
        reply.put("lastUpdateTime", System.currentTimeMillis());
        return reply;
    }

    /** Keeps the message for its user, or for each member of its group but the sender. */
    private JSONObject send(JSONObject params) {
        String toId = params.getString("toId");
        List<String> to = new ArrayList<String>();
        if (params.getIntValue("toType") == ToType.GROUP.getValue()) {
            JSONObject group = appServer.groups.get(toId);
            if (group == null) {
                return fail("群不存在");
            }
            to.addAll(group.getJSONArray("memberIds").toJavaList(String.class));
            to.remove(params.getString("fromUserId"));
        } else if (appServer.users.containsKey(toId)) {
            to.add(toId);
        } else {
            return fail("用户不存在");
        }
        for (String userId : to) {
            if (!received.containsKey(userId)) {
                received.put(userId, new ArrayList<JSONObject>());
            }
            received.get(userId).add(params);
        }
        JSONObject reply = ok();
        reply.put("msgId", params.getString("msgId"));
        return reply;
    }

    private static JSONObject ok() {
        JSONObject reply = new JSONObject(true);
        reply.put("success", 1);
        return reply;
    }

    private static JSONObject fail(String message) {
        JSONObject reply = new JSONObject(true);
        reply.put("success", 0);
        reply.put("message", message);
        return reply;
    }
}
