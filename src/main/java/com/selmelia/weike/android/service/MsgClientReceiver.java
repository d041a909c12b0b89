/*
 * Runs chat-server requests on behalf of broadcasts, each on its own background thread while
 * goAsync keeps the broadcast pending. onReceive picks the work by broadcast.type and hands it to
 * groupDetail, removeMember or forward. Each of these builds a JSON parameter map, sends one
 * message per request through SocketServiceActivity.sendForResp, and waits for the reply within
 * TIMEOUT. Results go into the local database through DBManager, and for member removal also into
 * a follow-up broadcast. Timeouts are logged rather than rethrown. Types 3 and 4 share forward and
 * differ only in whether one toId or a list is read.
 */
package com.selmelia.weike.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
import com.selmelia.weike.android.AppApplication;
import com.selmelia.weike.android.activity.chat.ForwordActivity;
import com.selmelia.weike.android.activity.socketservice.SocketServiceActivity;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.entity.EtohUser;
import com.selmelia.weike.android.entity.chat.MsgDetail;
import com.selmelia.weike.android.entity.chat.MsgGroup;
import com.selmelia.weike.android.enums.ChatSendEnum;
import com.selmelia.weike.android.enums.VoiceMsgType;
import com.selmelia.weike.android.util.JsonRespHandleUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.NewTypeSocketUtil;

import net.zdsoft.weixinserver.enums.ToType;
import net.zdsoft.weixinserver.message.common.AbstractMessage;
import net.zdsoft.weixinserver.message.httptype.GroupDetailVersionII;
import net.zdsoft.weixinserver.message.httptype.GroupRemoveMemberVersionII;
import net.zdsoft.weixinserver.message.httptype.SendMsgVersionII;
import net.zdsoft.weixinserver.message.httptype.resp.GroupDetailVersionIIResp;
import net.zdsoft.weixinserver.message.httptype.resp.GroupRemoveMemberVersionIIResp;
import net.zdsoft.weixinserver.message.httptype.resp.SendMsgVersionIIResp;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

/**
 * 消息客户端：接收广播 msg.client.service.broadcast，在后台线程经聊天服务器完成请求。
 * broadcast.type 1（msgGroup、position）：取群详情，交 JsonRespHandleUtils 更新群、成员与群头像；
 * 3（msg.id、userId、toType、toId）：把已存的消息转发给该用户或群；
 * 4（msg.id、userId、toType、ForwordActivity.PARAM_TO_IDS）：转发给其中每一个；
 * 6（etohUser、toId）：把该成员移出群 toId，成功后删除本地成员记录，
 * 并广播 action.group.portrait.delete.upload（isSuccess，超时时 isTimeOut 为 true）。
 * 转发的消息经聊天服务器发出，并作为自己发出的消息存入本地消息表（发送状态为已发送或发送失败）。
 */
public class MsgClientReceiver extends BroadcastReceiver {
    private static final String TAG = "MsgClientReceiver";
    /**
     * The wait limit passed to each sendForResp call. Every forward target waits separately, so a
     * four-target forward can wait up to four times this.
     */
    private static final long TIMEOUT = 6000;

    @Override
    public void onReceive(Context context, final Intent intent) {
        final int type = intent.getIntExtra("broadcast.type", 0);
        // Other types return before goAsync, so no thread is started and the broadcast ends
        // normally.
        if (type != 1 && type != 3 && type != 4 && type != 6) {
            return;
        }
        final Context app = context.getApplicationContext();
        // goAsync lets the work outlive onReceive. The application context is captured because the
        // thread runs after this call returns.
        final PendingResult result = goAsync();
        new Thread("msg-client") {
            @Override
            public void run() {
                try {
                    if (type == 1) {
                        groupDetail(app, (MsgGroup) intent.getSerializableExtra("msgGroup"), intent.getIntExtra("position", -1));
                    } else if (type == 6) {
                        removeMember(app, ((EtohUser) intent.getSerializableExtra("etohUser")).getUserId(), intent.getStringExtra("toId"));
                    } else {
                        // Type 3 wraps its single toId in a one-element list so that both types
                        // can share forward; type 4 reads the list stored under
                        // ForwordActivity.PARAM_TO_IDS.
                        List<String> toIds = type == 3 ? Collections.singletonList(intent.getStringExtra("toId"))
                                : intent.getStringArrayListExtra(ForwordActivity.PARAM_TO_IDS);
                        // toType defaults to the user code when the intent does not carry it.
                        forward(app, intent.getStringExtra("msg.id"), intent.getStringExtra("userId"),
                                intent.getIntExtra("toType", ToType.USER.getValue()), toIds);
                    }
                } finally {
                    // Calling finish in finally ends the pending broadcast even when a handler
                    // throws.
                    result.finish();
                }
            }
        }.start();
    }

    private static void groupDetail(Context context, MsgGroup msgGroup, int position) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("groupId", msgGroup.getId());
        try {
            // Blocks this background thread until a response arrives or TIMEOUT passes.
            AbstractMessage resp = SocketServiceActivity.sendForResp(context,
                    new GroupDetailVersionII(NewTypeSocketUtil.getJsonStringParams(map)), TIMEOUT);
            // Only a GroupDetailVersionIIResp is processed; any other response is ignored without
            // logging.
            if (resp instanceof GroupDetailVersionIIResp) {
                // position is passed through unchanged, and is -1 when the intent carried none.
                JsonRespHandleUtils.handleGroupDetailVersionIIResp(context, ((GroupDetailVersionIIResp) resp).getReturnJson(),
                        msgGroup.getId(), null, AppApplication.getLoginedUser(), position);
            }
        } catch (TimeoutException e) {
            LogUtils.warn(TAG, "群详情请求超时：" + msgGroup.getId());
        }
    }

    private static void removeMember(Context context, String userId, String groupId) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("groupId", groupId);
        map.put("memberId", userId);
        boolean success = false;
        boolean timeOut = false;
        try {
            AbstractMessage resp = SocketServiceActivity.sendForResp(context,
                    new GroupRemoveMemberVersionII(NewTypeSocketUtil.getJsonStringParams(map)), TIMEOUT);
            // Success requires the expected response type and a success value of 1 in its JSON;
            // anything else counts as a failure that was not a timeout.
            success = resp instanceof GroupRemoveMemberVersionIIResp
                    && JSON.parseObject(((GroupRemoveMemberVersionIIResp) resp).getReturnJson()).getIntValue("success") == 1;
        } catch (TimeoutException e) {
            LogUtils.warn(TAG, "移除群成员超时：" + groupId);
            timeOut = true;
        }
        // The local member row is removed only after the server confirms.
        if (success) {
            DBManager.getMsgGroupMemberDaoAdapter().deleteGroupMember(groupId, userId);
        }
        // Sent for every outcome that returns normally. After a timeout, isSuccess is false and
        // isTimeOut is true; when the server refuses, both are false.
        Intent intent = new Intent("action.group.portrait.delete.upload");
        intent.putExtra("isSuccess", success);
        intent.putExtra("isTimeOut", timeOut);
        context.sendBroadcast(intent);
    }

    private static void forward(Context context, String msgId, String userId, int toType, List<String> toIds) {
        MsgDetail stored = DBManager.getMsgDetailDaoAdapter().getMsgDetail(userId, msgId);
        // A missing source message or target list ends the forward with only a log line.
        if (stored == null || toIds == null) {
            LogUtils.warn(TAG, "没有要转发的消息：" + msgId);
            return;
        }
        for (String toId : toIds) {
            // Each target gets a fresh id and current timestamps, is marked READED, and starts
            // with status FAIL until the server confirms.
            MsgDetail detail = new MsgDetail(UUIDUtils.createId(), userId, userId, toType, toId, true, stored.getMsgType(),
                    stored.getContent(), new Date(), VoiceMsgType.READED, ChatSendEnum.FAIL.getValue(), stored.getNeedBack(), new Date());
            detail.setContentExt(stored.getContentExt());
            detail.setContentExtOne(stored.getContentExtOne());
            detail.setContentExtTwo(stored.getContentExtTwo());
            detail.setContentExtFour(stored.getContentExtFour());
            detail.setContentExtFive(stored.getContentExtFive());
            Map<String, Object> map = new HashMap<String, Object>();
            // The request carries the new id, so the server message and the local copy share it.
            map.put("msgId", detail.getId());
            map.put("fromUserId", userId);
            map.put("toType", toType);
            map.put("toId", toId);
            map.put("msgType", detail.getMsgType());
            map.put("content", detail.getContent());
            map.put("needBack", detail.getNeedBack());
            map.put("contentExt", detail.getContentExt());
            map.put("contentExtOne", detail.getContentExtOne());
            map.put("contentExtTwo", detail.getContentExtTwo());
            map.put("contentExtFour", detail.getContentExtFour());
            map.put("contentExtFive", detail.getContentExtFive());
            try {
                AbstractMessage resp = SocketServiceActivity.sendForResp(context,
                        new SendMsgVersionII(NewTypeSocketUtil.getJsonStringParams(map)), TIMEOUT);
                // Only a SendMsgVersionIIResp whose success is 1 upgrades the status to SUCCESS.
                if (resp instanceof SendMsgVersionIIResp
                        && JSON.parseObject(((SendMsgVersionIIResp) resp).getReturnJson()).getIntValue("success") == 1) {
                    detail.setSendStatus(ChatSendEnum.SUCCESS.getValue());
                }
            } catch (TimeoutException e) {
                LogUtils.warn(TAG, "转发超时：" + toId);
            }
            // The copy is saved whatever the outcome, so a timed-out forward still appears locally
            // as failed.
            DBManager.getMsgDetailDaoAdapter().addDetails(detail);
        }
    }
}
