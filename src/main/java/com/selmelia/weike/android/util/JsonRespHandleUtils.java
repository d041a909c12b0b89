/*
 * Turns server JSON replies about friends, groups and followed public accounts into database
 * writes, cache updates, broadcasts and service starts. Each public handler parses the text with
 * fastjson. It does nothing when the text is empty or won't parse, and it acts only on a success
 * flag of 1 where the reply carries one. The message handlers share getOneMsgFromJson, which
 * builds a SubMsgDetail, and updatePublicLastMsg, which stamps the owning Subscription with that
 * message's time and preview text. This way a stored message and its subscription summary change
 * together. Version and update-time markers go to NoticeDB or AppstoreConfigManager after each
 * applied reply.
 */
package com.selmelia.weike.android.util;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.db.NoticeDB;
import com.selmelia.weike.android.entity.EtohUser;
import com.selmelia.weike.android.entity.Friend;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.chat.MsgGroup;
import com.selmelia.weike.android.entity.chat.MsgGroupMember;
import com.selmelia.weike.android.entity.subscription.SubMsgDetail;
import com.selmelia.weike.android.entity.subscription.Subscription;
import com.selmelia.weike.android.enums.SubscriptionTypeEnum;
import com.selmelia.weike.android.service.GroupPortraitService;
import com.selmelia.weike.android.util.remarkname.RemarkNameCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JsonRespHandleUtils {
    private static final String TAG = "JsonRespHandleUtils";
    
    
    /**
     * Copies each element as a string, in array order. A null array gives an immutable empty list,
     * so callers may read the result but must not add to it.
     */
    private static List<String> getListFromJsonArray(JSONArray array){
        List<String> list;
        if (array == null) {
            list = Collections.emptyList();
        } else {
            list = new ArrayList<String>();
            for (int i = 0; i < array.size(); i++) {
                list.add(array.getString(i));
            }
        }
        return list;
    }
    
    /**
     * Applies a friend-list check reply and reports whether anything changed. It returns true when
     * isHashUpdate is 1, though only the flag is returned and no friend data is read for that
     * case. It also returns true when isRemarkUpdate is 1, and then it writes the remarks. It
     * returns false for empty or unparsable text or when success isn't 1.
     */
    public static boolean handleFromQueryFriendVersionIIResp(String respJson,String userId,NoticeDB noticeDB){
        boolean hasUpdate = false;
        
        if (!Validators.isEmpty(respJson)) {
            LogUtils.debug(TAG, "FromQueryFriendVersionIIResp:" + String.valueOf(respJson));
            JSONObject object = null;
            // A parse failure is only printed. object stays null and the method falls through to
            // return false.
            try {
                object = JSON.parseObject(respJson);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (object != null) {
                // The two flags are checked independently, so one reply can both report a hash
                // change and apply remarks.
                if (object.getIntValue("success") == 1) {
                    hasUpdate = false;
                    if (object.getIntValue("isHashUpdate") == 1) {
                        hasUpdate = true;
                       
                    }
                    
                    if (object.getIntValue("isRemarkUpdate") == 1) {
                        JSONArray arrayRemark = object.getJSONArray("remarks");
                        List<Friend> friendsForRemark = new ArrayList<Friend>();
                        for (int i = 0; i < arrayRemark.size(); i++) {
                            JSONObject remarkObj = arrayRemark.getJSONObject(i);
                            // Each remark entry becomes a Friend that carries only the owner id,
                            // the friend id and the remark text.
                            Friend friend = new Friend();
                            friend.setUserId(userId);
                            friend.setFriendUserId(remarkObj.getString("friendUserId"));
                            friend.setRemarkName(remarkObj.getString("remark"));
                            friendsForRemark.add(friend);
                        }
                        DBManager.getFriendDaoAdapter().batchUpdateFriendRemark(friendsForRemark);
                        // The cached remark map is cleared after the database write so it does not
                        // keep the names replaced here.
                        RemarkNameCache.setFriendRemarkMapNull();
                        // The time is taken from the device clock, not from the server reply.
                        noticeDB.setLongValue("friend.remark.name.updatetime", System.currentTimeMillis());
                        hasUpdate = true;
                    }
                    
                } else {
                    // On a reply without success 1, only the server message is logged and false is
                    // returned.
                    LogUtils.warn(TAG, "handleFromQueryFriendVersionIIResp:" + object.getString("message"));
                }
            }
        }
        return hasUpdate;
    }
    
    /**
     * Applies a group detail reply. It upserts the group row. When the member hash changed, it
     * replaces the member list and, if the portrait may show different faces, rebuilds it. It then
     * applies member remark names and announces any name change. userIds, when not null, collects
     * the new member ids; itemIndex travels only as the position extra on the final portrait
     * intent.
     */
    public static void handleGroupDetailVersionIIResp(Context context,String respJson, String groupId, Set<String> userIds
            ,LoginedUser loginedUser,int itemIndex){
        if (!Validators.isEmpty(respJson)) {
            LogUtils.debug(TAG, "GroupDetailVersionIIResp:" + String.valueOf(respJson));
            JSONObject object = null;
            try {
                object = JSON.parseObject(respJson);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (object != null) {
                if (object.getIntValue("success") == 1) {
                    String groupName = object.getString("groupName");
                    String createId = object.getString("createId");
                    int isHigher = object.getIntValue("isHigher");
                    int spaceNotice = object.getIntValue("spaceNotice");
                    String summary = object.getString("summary");
                    String avatarUrl =  object.getString("icon");
                    LogUtils.debug("JsonRespHandleUtils", "群头像：" + avatarUrl);
                    // Reusing the stored row keeps fields this reply does not carry. Only name,
                    // avatar, creator, isHigher and summary are overwritten.
                    MsgGroup group = DBManager.getMsgGroupDaoAdapter().getGroup(groupId);
                    if (group == null) {
                        group = new MsgGroup(groupId, groupName, avatarUrl, "0", createId, isHigher,summary);
                    } else {
                        group.setName(groupName);
                        group.setAvatarUrl(avatarUrl);
                        group.setCreatorId(createId);
                        group.setIsHigher(isHigher);
                        group.setSummary(summary);
                    }
                    DBManager.getMsgGroupDaoAdapter().addOrModifyGroup(group);

                    
                    // allowSendTopic is stored only inside the hash branch, so a reply without
                    // isHashUpdate 1 leaves the stored flag as it was.
                    int allowSendTopic = object.getIntValue("allowSendTopic");
                    // Set when either the member ids or the remark names change, so a single
                    // broadcast below covers both.
                    boolean isUpdateNickNameCache = false;
                    
                    // Members, portrait and the userIds collection are touched only when
                    // isHashUpdate is 1.
                    if (object.getIntValue("isHashUpdate") == 1) {
                        String memberHash = object.getString("memberHash");
                        DBManager.getMsgGroupDaoAdapter().updateMemberHash(groupId, memberHash);
                        JSONArray array = object.getJSONArray("memberIds");
                        // A missing memberIds array yields an empty immutable list, so both addAll
                        // and the member replacement receive zero ids.
                        List<String> memberIds = getListFromJsonArray(array);
                        if (userIds != null) {
                            userIds.addAll(memberIds);
                        }
                        // 判断是否要重新更新头像 旧的里面人数小于9 新的小于9 需要更新头像
                        int oldCount = DBManager.getMsgGroupMemberDaoAdapter().getMemberCount(groupId);
                        // The old count must be read before this call, because the call replaces
                        // the rows it counts.
                        DBManager.getMsgGroupMemberDaoAdapter().removeAndAddGroupMembers(groupId, memberIds);
                        // The topic flag is the logged-in user's own, so it is kept only while one is present.
                        if (loginedUser != null) {
                            DBManager.getMsgGroupMemberDaoAdapter().updateIsAllowTopic(String.valueOf(allowSendTopic), groupId, loginedUser.getUserId());
                        }
                        // A group that had nine or more members and still has nine or more keeps
                        // its picture. For example, old 12 and new 15 skips the rebuild, while old
                        // 12 and new 8, or old 5 and new 15, rebuilds it.
                        if (oldCount < 9 || memberIds.size() < 9) {
                            List<String> nineUserIds = DBManager.getMsgGroupMemberDaoAdapter().getNineMemberUserIds(groupId);
                            
                            // Users among the chosen ones who have no local EtohUser row are
                            // fetched from the server and stored, so the icon map below can cover
                            // them. The fetch is skipped when no user is logged in.
                            Set<String> userIdsSet = new HashSet<String>(nineUserIds);
                            Set<String> existsSet = DBManager.getEtohUserDaoAdapter().getExistUserIds(nineUserIds);
                            userIdsSet.removeAll(existsSet);

                            if (!Validators.isEmpty(userIdsSet) && loginedUser != null) {
                                List<EtohUser> users = SzxyHttpUtils.queryUsers(loginedUser, userIdsSet.toArray(new String[userIdsSet.size()]));
                                DBManager.getEtohUserDaoAdapter().addOrModifyEtohUsers(users);
                            }
                            // The url list follows the order of nineUserIds and holds null where a
                            // user still has no icon, so url index i belongs to member i.
                            Map<String, String> urlMap = DBManager.getEtohUserDaoAdapter().getHeadIconMap(nineUserIds);
                            List<String> urls = new ArrayList<String>();
                            for(String userId:nineUserIds){
                               urls.add(urlMap.get(userId));
                            }
                            
                            // Caches the ordered url list under the key "portrait" plus groupId.
                            CacheUtils.setObjectToCache("portrait"+groupId, urls);

                            // Starts one GroupPortraitService per member that has a url. The last
                            // member's intent also carries isEnd and position and is sent even
                            // without a url, so the batch always ends with a marked intent. An
                            // empty member list starts nothing.
                            for (int i = 0; i < nineUserIds.size(); i++) {
                                Intent intent = new Intent(context, GroupPortraitService.class);
                                if (i == nineUserIds.size() - 1) {
                                    intent.putExtra("isEnd", true);
                                    intent.putExtra("position", itemIndex);
                                }
                                if(!Validators.isEmpty(urls.get(i)))
                                    intent.putExtra("url", urls.get(i));
                                if (intent.hasExtra("isEnd")||intent.hasExtra("url")) {
                                    intent.putExtra("groupId", groupId);
                                    context.startService(intent);
                                }
                            }
                        }
                        
                        // Reached whenever the member hash changed, whether or not the portrait
                        // was rebuilt.
                        isUpdateNickNameCache = true;
                    }//是否更新朋友信息

                    if (object.getIntValue("isRemarkUpdate") == 1) {
                        JSONArray arrayRemark = object.getJSONArray("memberRemarkName");
                        // Each MsgGroupMember holds only the group id, user id and remark name for
                        // the batch update.
                        List<MsgGroupMember> list = new ArrayList<MsgGroupMember>();
                        for (int i = 0; i < arrayRemark.size(); i++) {
                            JSONObject remarkObj = arrayRemark.getJSONObject(i);
                            MsgGroupMember member = new MsgGroupMember();
                            member.setGroupId(groupId);
                            member.setUserId(remarkObj.getString("userId"));
                            member.setRemarkName(remarkObj.getString("remarkName"));
                            list.add(member);
                        }
                        DBManager.getMsgGroupMemberDaoAdapter().batchUpdateGroupUserName(list);
                        isUpdateNickNameCache = true;//是否更新朋友信息
                    }
                    
                    // One broadcast with param.is.group set to true and the group id as
                    // param.to.id signals that names in this group may have changed.
                    if (isUpdateNickNameCache) {
                        Intent intent = new Intent("action.friend.name.modify");
                        intent.putExtra("param.is.group", true);
                        intent.putExtra("param.to.id", groupId);
                        context.sendBroadcast(intent);
                    }
                    
                    // Stored on every successful reply, as 0 when the field is absent, under a key
                    // that ends with the group id.
                    long lastUpdateTime = object.getLongValue("lastUpdateTime");
                    AppstoreConfigManager.setLong("", "group.nickname.updatetime" + groupId, lastUpdateTime);
                    
                    
                } else {
                    // On a reply without success 1, nothing is written; only the server message is
                    // logged.
                    LogUtils.warn(TAG, "handleGroupDetailVersionIIResp" + object.getString("message"));
                }
            }
        }
        
    }
    
    
    /**
     * Builds an unread SubMsgDetail owned by userId from one message object. DOC messages take
     * their content url from docUrl, and all others from contentUrl. creationTime is read as epoch
     * milliseconds, so an absent field gives the 1970 epoch. noticeMsg is kept as a JSON string
     * only for NOTICEMSG messages that include it.
     */
    private static SubMsgDetail getOneMsgFromJson(JSONObject object, String userId) {
        SubMsgDetail msgDetail = new SubMsgDetail();
        msgDetail.setUserId(userId);
        msgDetail.setMsgType(object.getIntValue("msgType"));
        if (msgDetail.getMsgType() == SubscriptionTypeEnum.DOC.getValue()) {
            msgDetail.setContentUrl(object.getString("docUrl"));
        } else {
            msgDetail.setContentUrl(object.getString("contentUrl"));
        }
        long time = object.getLongValue("creationTime");
        msgDetail.setCreateTime(new Date(time));
        msgDetail.setId(object.getString("id"));
        msgDetail.setPicsUrl(object.getString("picsUrl"));
        msgDetail.setPublicId(object.getString("publicId"));
        msgDetail.setReaded(false);
        msgDetail.setRemark(object.getString("remark"));
        msgDetail.setTitle(object.getString("title"));
        msgDetail.setShare(object.getBooleanValue("share"));
        msgDetail.setSquareImgUrl(object.getString("squareImgUrl"));
        msgDetail.setPicsTip(object.getString("picsTip"));
        msgDetail.setPreview(object.getBooleanValue("preview"));
        msgDetail.setSubSubMsg(object.getString("subMsgList"));
        if(msgDetail.getMsgType() == SubscriptionTypeEnum.NOTICEMSG.getValue()){
        	JSONObject noticeMsg = object.getJSONObject("noticeMsg");
        	if (noticeMsg != null) {
        		msgDetail.setNoticeMsg(noticeMsg.toJSONString());
        	}
        }
        
        
        return msgDetail;
    }
    
    /**
     * Builds a Subscription holding the message's public id, owner, time and type, plus a preview
     * line chosen by type, and writes it through modifyModifyTime. Title-based types show the
     * title, WENZI and HTML show the remark, and DOC prefixes the title with a document tag.
     * NOTICEMSG shows msgTitle from the stored notice JSON. Any other type gets no content.
     */
    private static Subscription updatePublicLastMsg(SubMsgDetail subMsgDetail) {
        Subscription sub = new Subscription();
        sub.setId(subMsgDetail.getPublicId());
        sub.setUserId(subMsgDetail.getUserId());
        sub.setUpdateTime(subMsgDetail.getCreateTime());
        sub.setType(SubscriptionTypeEnum.get(subMsgDetail.getMsgType()));
        switch (sub.getType()) {
        case SHIPU:
            sub.setContent(subMsgDetail.getTitle());
            break;
        case TUWEN:
            sub.setContent(subMsgDetail.getTitle());
            break;
        case WENZI:
            sub.setContent(subMsgDetail.getRemark());
            break;
        case DOC:
            sub.setContent("[文档]" + subMsgDetail.getTitle());
            break;
        case HTML:
            sub.setContent(subMsgDetail.getRemark());
            break;
        case CUSTOMLINK:
            sub.setContent(subMsgDetail.getTitle());
            break;
        case TOACTIVITY:
        	sub.setContent(subMsgDetail.getTitle());
        	break;
        case NOTICEMSG:
        	// content starts empty and stays empty when the stored notice JSON parses to null.
        	String content = "";
        	String noticeJson = subMsgDetail.getNoticeMsg();
        	JSONObject object = JSON.parseObject(noticeJson);
        	if (object != null) {
        		content = JsonEntityUtils.getNotNullString(object, "msgTitle");
        	}
			sub.setContent(content);
			break;
        default:
            break;
        }

        // Only id, user, update time, type and content are set, so the returned object is a
        // partial subscription, not a full row.
        DBManager.getSubscriptionDaoAdapter().modifyModifyTime(sub);

        return sub;
    }
    
    /**
     * Applies the list of followed public accounts. There is no success flag, so any parsable
     * object is applied. System accounts in sysLists go to dealWithSysSubs whenever that array is
     * present. The user's own list in lists is applied through publicAttendedVersionUP only when a
     * non-empty ver came back.
     */
    public static void handlePublicAttentedInfoRespMessage(String respJson,String userId,NoticeDB noticeDB){
        if (!Validators.isEmpty(respJson)) {
            LogUtils.debug(TAG, "PublicAttentedInfoRespMessage:" + String.valueOf(respJson));
            JSONObject object = null;
            try {
                object = JSON.parseObject(respJson);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (object != null) {
                
                
                JSONArray sysArray = object.getJSONArray("sysLists");
                if (sysArray != null) {
                    List<Subscription> sysSubs = new ArrayList<Subscription>();
                    for (int i = 0; i < sysArray.size(); i++) {
                        JSONObject o = sysArray.getJSONObject(i);
                        Subscription subscription = new Subscription();
                        subscription.setId(o.getString("id"));
                        subscription.setUserId(userId);

                        subscription.setName(o.getString("name"));
                        subscription.setIconUrl(o.getString("iconUrl"));
                        subscription.setPublicCode(o.getString("publicCode"));
                        subscription.setCancelEnable(o.getIntValue("cancelEnable") == 1 ? true : false);
                        subscription.setPublicType(o.getIntValue("publicType"));
                        subscription.setIsShowInfo(o.getIntValue("isShowInfo"));
                        subscription.setIsShowAttention(o.getIntValue("isShowAttention"));
                        sysSubs.add(subscription);
                    }

                    // System accounts are handled before the version check, so they are applied
                    // even when ver is empty.
                    DBManager.getSubscriptionDaoAdapter().dealWithSysSubs(sysSubs);
                }
                
                String version = object.getString("ver");
                // Stored as received, before the emptiness check, so an empty or missing ver also
                // overwrites the previous value.
                noticeDB.setStringValue("public.attented.version", version);
                
                if (!Validators.isEmpty(version)) {
                    JSONArray array = object.getJSONArray("lists");
                    if (array != null) {
                        List<Subscription> subs = new ArrayList<Subscription>();
                        for (int i = 0; i < array.size(); i++) {
                            JSONObject o = array.getJSONObject(i);
                            Subscription subscription = new Subscription();
                            subscription.setId(o.getString("id"));
                            subscription.setUserId(userId);
                            subscription.setName(o.getString("name"));
                            subscription.setIconUrl(o.getString("iconUrl"));
                            subscription.setPublicCode(o.getString("publicCode"));
                            subscription.setCancelEnable(o.getIntValue("cancelEnable") == 1 ? true : false);
                            subscription.setPublicType(o.getIntValue("publicType"));
                            subscription.setIsShowInfo(o.getIntValue("isShowInfo"));
                            subscription.setIsShowAttention(o.getIntValue("isShowAttention"));
                            subs.add(subscription);
                        }

                        DBManager.getSubscriptionDaoAdapter().publicAttendedVersionUP(subs, userId);
                    }
                    
                }
            }
            
            
        }
    }
    
    /**
     * 处理公众号消息返回的未读信息
     * 
     * @param json
     * @param userId
     * @return 最新的一条订阅消息
     */
    public static Subscription handlePublicOnlineMsgMessage(String json, String userId) {
        // Stays null when json is empty or unparsable. Otherwise the message is stored first, and
        // then the subscription preview is rebuilt from it.
        Subscription subscription = null;

        if (!Validators.isEmpty(json)) {
            LogUtils.debug(TAG, "PublicOnlineMsgMessage:" + String.valueOf(json));
            JSONObject object = null;
            try {
                object = JSON.parseObject(json);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (object != null) {
                // The pushed object is read as a single message; no success flag is checked.
                SubMsgDetail msgDetail = getOneMsgFromJson(object, userId);
                DBManager.getSubMsgDetailDaoAdapter().addDetails(msgDetail);
                subscription = updatePublicLastMsg(msgDetail);
            }

        }

        return subscription;
    }
    
    /**
     * Makes sure the subscription row exists, then rebuilds its preview from the newest stored
     * message for that user and public id. The argument supplies only the ids; the returned
     * Subscription is a new object built from that message.
     */
    public static Subscription updatePublicLastMsgByLocalData(Subscription subscription){
        DBManager.getSubscriptionDaoAdapter().addSubscriptionIfNotExists(subscription);
        SubMsgDetail subMsgDetail = DBManager.getSubMsgDetailDaoAdapter().getLatestMsg(subscription.getUserId(), subscription.getId());
        return updatePublicLastMsg(subMsgDetail);
    }
    
    /**
     * Stores a batch of messages and returns a JSON array with one entry per public id, each
     * holding publicId and timestamp in epoch milliseconds. Empty or unparsable input returns an
     * empty string rather than an empty array.
     */
    public static String handlePublicMsgDetailsMessage(String json, String userId){
        String resultJson = "";
        if (Validators.isEmpty(json)) {
            return resultJson;
        }else{
            LogUtils.debug(TAG, "PublicMsgDetailsMessage:" + String.valueOf(json));
            
            JSONArray array = null;
            try {
                array = JSON.parseArray(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (array == null) {
                return resultJson;
            }else{
                JSONArray result =  new JSONArray();
                List<SubMsgDetail> msgDetails = new ArrayList<SubMsgDetail>();
                // Grouping by public id means each account's preview is updated once rather than
                // once per message.
                Map<String,List<SubMsgDetail>> subMsgMap = new HashMap<String,List<SubMsgDetail>>();
                for (int i = 0; i < array.size(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    String publicId = object.getString("publicId");
                    SubMsgDetail msgDetail = getOneMsgFromJson(object, userId);
                    msgDetails.add(msgDetail);
                    List<SubMsgDetail> publicMsgDetails = subMsgMap.get(publicId);
                    if (publicMsgDetails != null) {
                        publicMsgDetails.add(msgDetail);
                    }else{
                        List<SubMsgDetail> newPublicMsgDetails = new ArrayList<SubMsgDetail>();
                        newPublicMsgDetails.add(msgDetail);
                        subMsgMap.put(publicId, newPublicMsgDetails);
                    }
                }
                
                // All messages are written in one call before any preview is updated.
                DBManager.getSubMsgDetailDaoAdapter().addDetails(msgDetails.toArray(new SubMsgDetail[msgDetails.size()]));
                
                SubMsgDetail subMsgDetail;
                // HashMap key order is unspecified, so the result entries can come in any order.
                Set<String> ids = subMsgMap.keySet();
                for (String id : ids) {
                    List<SubMsgDetail> publicMsgDetails = subMsgMap.get(id);
                    // The first message received for each id supplies its preview and timestamp.
                    // For example, if the array lists A1 and then A2 for account A, A1 is used.
                    subMsgDetail = publicMsgDetails.get(0);
                    updatePublicLastMsg(subMsgDetail);
                    JSONObject resultObj = new JSONObject();
                    resultObj.put("publicId", id);
                    resultObj.put("timestamp", subMsgDetail.getCreateTime().getTime());
                    result.add(resultObj);
                }
                
                return result.toString();
            }
        }
    }
    
    
}
