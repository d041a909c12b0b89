/*
 * Stand-in for the app's server and its cloud storage: not the real server. A small HTTP server on
 * 127.0.0.1 (a port of its own) that keeps its state in memory and does the work of each call the
 * app makes. Tests and the README's start command start it in-process and give it its users,
 * public accounts and forbidden words before the app runs.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Replies use the app's format {"success":bool,"message":"...","code":N,"data":{...}}; requests are
 * form posts with the session ticket. Files uploaded to /upload?path=P (or put in files) are served
 * back at P.
 */
public class AppServer implements HttpHandler {
    private final HttpServer httpServer;
    private final Random random = new Random();

    /** userId -> user (userId, name, headIcon, email, phone, username, password, userType, ticket, ...) */
    public final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
    /** publicId -> public account (id, name, icon) */
    public final Map<String, JSONObject> publicAccounts = new LinkedHashMap<String, JSONObject>();
    /** userId -> bound public account ids */
    public final Map<String, List<String>> bindings = new HashMap<String, List<String>>();
    public final List<String> forbiddenWords = new ArrayList<String>();
    /** groupId -> group (groupId, groupName, icon, masterId, memberIds, memberHash); shared with ChatServer */
    public final Map<String, JSONObject> groups = new LinkedHashMap<String, JSONObject>();
    /** userId -> ids of the groups added to the contacts, newest last */
    public final Map<String, List<String>> addedGroups = new HashMap<String, List<String>>();
    /** userId -> version of the added groups, changed with each change */
    public final Map<String, Long> addedGroupVersions = new HashMap<String, Long>();
    /** circleId -> member ids */
    public final Map<String, List<String>> circles = new HashMap<String, List<String>>();
    /** mobile or e-mail -> last code sent (the SMS / mail outbox) */
    public final Map<String, String> outbox = new HashMap<String, String>();
    /** groupId -> notices, votes and document shares received */
    public final Map<String, List<Map<String, String>>> shares = new HashMap<String, List<Map<String, String>>>();
    public final List<Map<String, String>> learningPosts = new ArrayList<Map<String, String>>();
    /** path -> stored file */
    public final Map<String, byte[]> files = new HashMap<String, byte[]>();

    public AppServer() throws IOException {
        httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        httpServer.createContext("/", this);
        httpServer.start();
    }

    /** Base URL of the server, e.g. http://127.0.0.1:PORT */
    public String url() {
        return "http://127.0.0.1:" + httpServer.getAddress().getPort();
    }

    public void stop() {
        httpServer.stop(0);
    }

    /**
     * Adds a user who can log in with username and password (session ticket "ticket-" + userId until
     * a login makes a new one); returns it for more fields.
     */
    public synchronized JSONObject addUser(String userId, String name, String username, String password, String phone,
            String email) {
        JSONObject user = new JSONObject(true);
        user.put("userId", userId);
        user.put("name", name);
        user.put("username", username);
        user.put("password", password);
        user.put("phone", phone);
        user.put("email", email);
        user.put("userType", 1);
        user.put("headIcon", url() + "/icon/" + userId + ".png");
        user.put("ticket", "ticket-" + userId);
        users.put(userId, user);
        return user;
    }

    public synchronized void addPublicAccount(String id, String name, String icon) {
        JSONObject account = new JSONObject(true);
        account.put("id", id);
        account.put("name", name);
        account.put("icon", icon);
        publicAccounts.put(id, account);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = read(exchange.getRequestBody());
        byte[] reply;
        int status = 200;
        synchronized (this) {
            if (files.containsKey(path) || "GET".equals(exchange.getRequestMethod())) {
                reply = files.containsKey(path) ? files.get(path) : new byte[0];
                status = files.containsKey(path) ? 200 : 404;
            } else if ("/upload".equals(path)) {
                String remotePath = form(exchange.getRequestURI().getRawQuery()).get("path");
                remotePath = remotePath.startsWith("/") ? remotePath : "/" + remotePath;
                files.put(remotePath, body);
                reply = ok(data("url", url() + remotePath));
            } else {
                reply = answer(path, form(new String(body, "UTF-8")));
            }
        }
        exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    private byte[] answer(String path, Map<String, String> form) throws UnsupportedEncodingException {
        String userId = form.get("userId");
        if ("/mobile/login.htm".equals(path)) {
            for (JSONObject user : users.values()) {
                if (user.getString("username").equals(form.get("username")) && user.getString("password").equals(form.get("password"))) {
                    JSONObject logined = new JSONObject(user);
                    logined.remove("password");
                    logined.put("nickName", user.getString("name"));
                    logined.put("sequence", user.getString("username"));
                    logined.put("ticket", UUID.randomUUID().toString());
                    user.put("ticket", logined.getString("ticket"));
                    return ok(logined);
                }
            }
            return fail(1, "用户名或密码错误");
        }
        if (!"/message/sendAuthCode2Email.htm".equals(path) && !"/message/sendAuthCode2Mobile.htm".equals(path)
                && !ticketValid(form.get("ticket"))) {
            return fail(9, "登录已失效，请重新登录");
        }
        if ("/message/sendAuthCode2Email.htm".equals(path) || "/message/sendAuthCode2Mobile.htm".equals(path)) {
            String key = path.contains("Email") ? "email" : "phone";
            String to = form.get(path.contains("Email") ? "email" : "mobile");
            boolean hasUser = findUser(key, to) != null;
            if (hasUser) {
                outbox.put(to, code());
            }
            return ok(data("hasUser", hasUser));
        } else if ("/message/sendAuthCode2Mobile.json".equals(path)) {
            outbox.put(form.get("mobile"), code());
            return ok(null);
        } else if ("/user/validateAuthCode.json".equals(path)) {
            String code = outbox.get(form.get("mobile"));
            return code != null && code.equals(form.get("authCode")) ? ok(null) : fail(1, "验证码错误");
        } else if ("/user/queryUsers.json".equals(path)) {
            JSONArray list = new JSONArray();
            for (String id : form.get("userIds").split(",")) {
                JSONObject user = users.get(id.trim());
                if (user != null) {
                    JSONObject item = new JSONObject(true);
                    item.put("userId", user.get("userId"));
                    item.put("name", user.get("name"));
                    item.put("headIcon", user.get("headIcon"));
                    list.add(item);
                }
            }
            return ok(data("users", list));
        } else if ("/user/updateAccountV3.json".equals(path)) {
            JSONObject user = users.get(userId);
            if (user == null) {
                return fail(1, "用户不存在");
            }
            JSONObject account = JSON.parseObject(form.get("account"));
            if ("4".equals(form.get("tag"))) {
                user.put("phone", account.getString("phone"));
            }
            return ok(null);
        } else if ("/common/queryForbiddenWords.json".equals(path)) {
            JSONArray found = new JSONArray();
            for (String word : forbiddenWords) {
                if (form.get("content") != null && form.get("content").contains(word)) {
                    found.add(word);
                }
            }
            JSONObject data = data("forbidden", !found.isEmpty());
            data.put("words", found);
            return ok(data);
        } else if ("/public/2/bindJudge.json".equals(path)) {
            List<String> bound = bindings.get(userId);
            if (bound == null || bound.isEmpty()) {
                return fail(2, "尚未绑定公众号");
            }
            JSONArray list = new JSONArray();
            for (String id : bound) {
                JSONObject item = new JSONObject(true);
                item.put("id", id);
                item.put("name", publicAccounts.get(id).getString("name"));
                item.put("iconUrl", publicAccounts.get(id).getString("icon"));
                list.add(item);
            }
            return ok(data("publicList", list));
        } else if ("/public/2/bindPublicJudge.json".equals(path) || "/public/2/bindPublic.json".equals(path)) {
            JSONObject account = publicAccounts.get(form.get("publicId"));
            if (account == null) {
                return fail(1, "公众号不存在");
            }
            if (path.endsWith("bindPublic.json")) {
                list(bindings, userId).remove(form.get("publicId"));
                list(bindings, userId).add(form.get("publicId"));
            }
            return ok(account);
        } else if ("/chat/group/getHasAddedGroup.htm".equals(path)) {
            JSONArray list = new JSONArray();
            List<String> newestFirst = new ArrayList<String>(list(addedGroups, userId));
            Collections.reverse(newestFirst);
            for (String groupId : newestFirst) {
                JSONObject group = groups.get(groupId);
                JSONObject item = new JSONObject(true);
                item.put("groupId", groupId);
                item.put("groupName", group == null ? "" : group.getString("groupName"));
                item.put("avatarUrl", group == null ? "" : group.getString("icon"));
                list.add(item);
            }
            JSONObject data = data("version", addedGroupVersions.containsKey(userId) ? addedGroupVersions.get(userId) : 0L);
            data.put("groups", list);
            return ok(data);
        } else if ("/chat/group/updateIsAddValue.htm".equals(path)) {
            list(addedGroups, userId).remove(form.get("groupId"));
            if ("1".equals(form.get("isAdd"))) {
                list(addedGroups, userId).add(form.get("groupId"));
            }
            addedGroupVersions.put(userId, System.nanoTime());
            return ok(null);
        } else if ("/circle/addMember.json".equals(path)) {
            List<String> members = list(circles, form.get("circleId"));
            JSONArray added = new JSONArray();
            for (String id : form.get("memberIds").replaceAll("[\\[\\] ]", "").split(",")) {
                if (id.length() > 0 && !members.contains(id)) {
                    members.add(id);
                    added.add(id);
                }
            }
            return ok(data("memberIds", added));
        } else if ("/chat/group/modift_icon.json".equals(path)) {
            JSONObject group = groups.get(form.get("groupId"));
            if (group == null) {
                return fail(1, "群不存在");
            }
            group.put("icon", form.get("iconUrl"));
            return ok(null);
        } else if ("/clazzcircle/share/save.htm".equals(path)) {
            list(shares, form.get("groupId")).add(form);
            return ok(null);
        } else if ("/learning/circle/save.htm".equals(path)) {
            learningPosts.add(form);
            return ok(null);
        }
        return fail(404, "未知请求" + path);
    }

    private boolean ticketValid(String ticket) {
        for (JSONObject user : users.values()) {
            if (ticket != null && ticket.equals(user.getString("ticket"))) {
                return true;
            }
        }
        return false;
    }

    private JSONObject findUser(String key, String value) {
        for (JSONObject user : users.values()) {
            if (value != null && value.equals(user.getString(key))) {
                return user;
            }
        }
        return null;
    }

    private String code() {
        return String.valueOf(100000 + random.nextInt(900000));
    }

    private static <T> List<T> list(Map<String, List<T>> map, String key) {
        if (!map.containsKey(key)) {
            map.put(key, new ArrayList<T>());
        }
        return map.get(key);
    }

    private static JSONObject data(String key, Object value) {
        JSONObject data = new JSONObject(true);
        data.put(key, value);
        return data;
    }

    private static byte[] ok(JSONObject data) throws UnsupportedEncodingException {
        JSONObject reply = data("success", true);
        reply.put("code", 0);
        reply.put("data", data);
        return reply.toJSONString().getBytes("UTF-8");
    }

    private static byte[] fail(int code, String message) throws UnsupportedEncodingException {
        JSONObject reply = data("success", false);
        reply.put("code", code);
        reply.put("message", message);
        return reply.toJSONString().getBytes("UTF-8");
    }

    private static Map<String, String> form(String text) throws UnsupportedEncodingException {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
