/*
 * Converts the data objects of several server responses into app entities and DTOs. fastjson
 * accessors are used, so missing fields become null, 0 or false rather than throwing. Each method
 * accepts a null data object and returns an empty list, an empty DTO or a negative result. Two of
 * the methods return Object, the same return type as AsyncTaskDataCallback.dataCallback.
 */
package com.selmelia.weike.android.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.dto.MsgGroupAddedDto;
import com.selmelia.weike.android.entity.PublicInfo;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.chat.MsgGroupAdded;

import java.util.ArrayList;
import java.util.List;

/**
 * 把服务端返回的 data（JSON）转成实体对象
 */
public class JsonEntityUtils {

    /**
     * 取 key 对应的字符串，没有或为 null 时返回 ""
     */
    public static String getNotNullString(JSONObject json, String key) {
        if (json == null || key == null) {
            return "";
        }
        // fastjson's getString converts non-string values to text, so a numeric field still comes
        // back as a string.
        String value = json.getString(key);
        return value == null ? "" : value;
    }

    /**
     * bindJudge.json 的 data：{"publicList":[{"id","name","iconUrl"}, ...]}，转成已绑定的公众号列表（没有时为空列表）
     */
    public static List<PublicInfo> getBindSubList(JSONObject data) {
        List<PublicInfo> list = new ArrayList<PublicInfo>();
        JSONArray array = data == null ? null : data.getJSONArray("publicList");
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.size(); i++) {
            JSONObject object = array.getJSONObject(i);
            // JSON null items are skipped; fields missing from an item become null on the
            // PublicInfo.
            if (object == null) {
                continue;
            }
            PublicInfo info = new PublicInfo();
            info.setId(object.getString("id"));
            info.setName(object.getString("name"));
            info.setIconUrl(object.getString("iconUrl"));
            list.add(info);
        }
        return list;
    }

    /**
     * getHasAddedGroup.htm 的 data：{"version":N,"groups":[{"groupId","groupName","avatarUrl","addedTime"}, ...]}，
     * 转成属于 userId 的已添加群组列表和版本号。没有 addedTime 的群组按列表顺序给出递减的时间，
     * 使本地按时间倒序排列时保持服务端的顺序
     */
    public static MsgGroupAddedDto getMsgGroupAddedDto(JSONObject data, String userId) {
        MsgGroupAddedDto dto = new MsgGroupAddedDto();
        List<MsgGroupAdded> list = new ArrayList<MsgGroupAdded>();
        dto.setGroupAddeds(list);
        if (data == null) {
            return dto;
        }
        // A missing "version" field reads as 0.
        dto.setVersion(data.getLongValue("version"));
        JSONArray array = data.getJSONArray("groups");
        if (array == null) {
            return dto;
        }
        // The clock is read once so that all fill-in times share one base.
        long now = System.currentTimeMillis();
        for (int i = 0; i < array.size(); i++) {
            JSONObject object = array.getJSONObject(i);
            if (object == null) {
                continue;
            }
            long addedTime = object.getLongValue("addedTime");
            // Three groups without addedTime, read at time T, get T, T-1 and T-2, so a
            // newest-first sort keeps them in server order; groups with a real addedTime are left
            // as they are.
            if (addedTime <= 0) {
                addedTime = now - i;
            }
            list.add(new MsgGroupAdded(userId, object.getString("groupId"), object.getString("groupName"),
                    object.getString("avatarUrl"), addedTime));
        }
        return dto;
    }

    /**
     * /circle/addMember.json 的 data：{"memberIds":[...]}（或逗号分隔的字符串），返回服务端确认加入的成员 ID 列表
     */
    public static Object getMemberAdd(JSONObject data) {
        List<String> memberIds = new ArrayList<String>();
        if (data == null) {
            return memberIds;
        }
        // Both forms are accepted: the string "a, b,,c" yields [a, b, c] once blanks are dropped
        // and entries trimmed.
        Object value = data.get("memberIds");
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.size(); i++) {
                // Array entries are added as they are, with nulls and duplicates kept.
                memberIds.add(array.getString(i));
            }
        } else if (value != null) {
            for (String id : value.toString().split(",")) {
                if (id.trim().length() > 0) {
                    memberIds.add(id.trim());
                }
            }
        }
        return memberIds;
    }

    /**
     * sendAuthCode2Email / sendAuthCode2Mobile 的 data：{"hasUser":true|false}。
     * 返回的 Results 即请求结果：isSuccess() 表示该账号是否存在
     */
    public static Object getPwdHasUser(JSONObject data) {
        boolean hasUser = data != null && data.getBooleanValue("hasUser");
        // A false or missing hasUser, including null data, yields a failed Results with "该账号不存在";
        // the success case carries no message.
        return new Results(hasUser, hasUser ? null : "该账号不存在");
    }
}
