/*
 * Lets the user pick contacts and, when the confirm listener fires, acts on the picks in one of
 * five ways: forward a message to several people, add people to a circle over HTTP, open a
 * one-to-one chat, create a group, or add people to an existing group. Group creation and member
 * adding both send a GroupCreateVerisonII socket request, with isNew set to 1 or 0, and then write
 * the reply's group, member, avatar and notice data into the local DAOs. Adding to a small group
 * first starts avatar services; the broadcast receiver registered in onCreate then sends the add
 * request after the upload result arrives. The protected fields (selected users, initial ids,
 * group id, message id, circle flags) must be filled before confirm is pressed, because every
 * branch reads them. Each path ends in afterCreate, which either opens ChatActivity or broadcasts
 * a forward and finishes.
 */
package com.selmelia.weike.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
import com.selmelia.weike.android.activity.chat.ChatActivity;
import com.selmelia.weike.android.activity.chat.ForwordActivity;
import com.selmelia.weike.android.activity.mycircle.ChooseCircleMemberActivity;
import com.selmelia.weike.android.activity.socketservice.SocketServiceActivity;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.db.EtohUserDaoAdapter;
import com.selmelia.weike.android.db.HomePageMsgListDaoAdapter;
import com.selmelia.weike.android.db.chat.MsgGroupDaoAdapter;
import com.selmelia.weike.android.db.chat.MsgGroupMemberDaoAdapter;
import com.selmelia.weike.android.entity.EtohUser;
import com.selmelia.weike.android.entity.HomePageMsg;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.MyCircle;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.chat.MsgDetail;
import com.selmelia.weike.android.entity.chat.MsgGroup;
import com.selmelia.weike.android.entity.chat.MsgGroupAdded;
import com.selmelia.weike.android.enums.ChatSendEnum;
import com.selmelia.weike.android.enums.NewMsgTypeEnum;
import com.selmelia.weike.android.enums.VoiceMsgType;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.interfaces.NoDoubleClickListener;
import com.selmelia.weike.android.service.GroupAddPortraitService;
import com.selmelia.weike.android.service.GroupPortraitService;
import com.selmelia.weike.android.util.CacheUtils;
import com.selmelia.weike.android.util.ContextUtils;
import com.selmelia.weike.android.util.JsonEntityUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.NewTypeSocketUtil;
import com.selmelia.weike.android.util.ProgressDialogUtils;
import com.selmelia.weike.android.util.ReceiverUtils;
import com.selmelia.weike.android.util.SzxyHttpUtils;
import com.selmelia.weike.android.util.ToastUtils;
import com.selmelia.weike.android.util.alterdialog.CommonDialogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeoutException;

import net.zdsoft.weixinserver.enums.MsgType;
import net.zdsoft.weixinserver.enums.ToType;
import net.zdsoft.weixinserver.message.common.AbstractMessage;
import net.zdsoft.weixinserver.message.httptype.GroupCreateVerisonII;
import net.zdsoft.weixinserver.message.httptype.resp.GroupCreateVerisonIIResp;

import org.apache.commons.lang.StringUtils;

public class AddressChooseActivity extends SocketServiceActivity{
    
    /**
     * Users picked on this screen. The confirm listener compares its size with initUser, persists
     * these users, and uses their ids as the member list.
     */
    protected ArrayList<EtohUser> selectedUserList;
    /**
     * When true, confirm skips every group path and runs forwordMulti instead.
     */
    protected boolean isForwordSingle;
    
    /**
     * Id of a message being forwarded. When non-empty, afterCreate broadcasts a single forward
     * instead of opening ChatActivity.
     */
    protected String msgId;
    /**
     * Empty means confirm creates a new group or a one-to-one chat. Non-empty names an existing
     * group to add members to, and the receiver also reads it as the target group.
     */
    protected String msgGroupId;
    private HomePageMsgListDaoAdapter homePageMsgListDaoAdapter = DBManager.getHomePageMsgListDaoAdapter();
    private MsgGroupDaoAdapter msgGroupDaoAdapter = DBManager.getMsgGroupDaoAdapter();
    protected EtohUserDaoAdapter etohUserDaoAdapter = DBManager.getEtohUserDaoAdapter();
    protected MsgGroupMemberDaoAdapter msgGroupMemberDaoAdapter = DBManager.getMsgGroupMemberDaoAdapter();
    /**
     * Ids that were already chosen or already members when the screen opened. Confirm does nothing
     * when the selection size equals this size, and the circle path removes these ids from the
     * member set.
     */
    protected ArrayList<String> initUser = new ArrayList<String>();
    protected ArrayList<String> inCircleIdList = new ArrayList<String>();
    /**
     * Routes confirm to addCircleMemberTask and lifts the 500-member cap.
     */
    protected boolean isCircleAdd = false;
    /**
     * Circle id sent as the circleId parameter of the circle add-member request.
     */
    protected String circleId = "";
    protected String searchWord;
    /**
     * Log tag, resolved at runtime, so it carries the concrete class name.
     */
    private final String TAG=getClass().getSimpleName();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver stays registered until onDestroy, so an upload result that arrives while
        // the activity is paused or stopped still adds the members.
        initReceiver();
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// The null check lets onDestroy run safely when no receiver was registered.
    	if(groupPortraitUpload != null){
    		ReceiverUtils.unregisterReceiver(this, groupPortraitUpload);
    		LogUtils.debug("groupMember", "加人广播销毁");
    		groupPortraitUpload = null;
    	}
    }
  
    /**
     * Built once and kept for the activity's life; onDestroy unregisters it and clears it to null.
     */
    private BroadcastReceiver groupPortraitUpload;
	/**
	 * Handles the second half of adding members to a group with fewer than 9 members or fewer than
	 * 9 chosen ids. The confirm thread starts GroupAddPortraitService instances and returns, and
	 * the result for action.group.portrait.add.upload arrives here and sends the add-member socket
	 * request. The null check keeps a single receiver instance even if this is called twice.
	 */
	private void initReceiver() {
    	if(groupPortraitUpload == null){
    		groupPortraitUpload = new BroadcastReceiver(){
    			@Override
    			public void onReceive(Context context, Intent intent) {
    				if(intent != null){
    					LogUtils.debug("groupMember", "AddressChooseActivity群头像接收广播");
    					// A missing extra reads as false, so an intent without isSuccess takes the
    					// failure branch at the else below.
    					boolean isSuccess = intent.getBooleanExtra("isSuccess", false);
        				if(isSuccess){
        					// The request waits up to 6 s for the chat server, so it runs off the
        					// main thread, as the confirm listener's requests do.
        					new Thread(){
        					@Override
        					public void run() {
        					try {
    		                    // The confirm branch puts this list only on the last avatar
    		                    // intent, together with isEnd. The same ids go into the request
    		                    // and into the local member rows.
    		                    ArrayList<String> memberUserIds = intent.getStringArrayListExtra("memberUserIds");
    		                    Map<String, Object> map = new HashMap<String, Object>();
    		                    // The target group is read from the field when the thread runs,
    		                    // not from the intent, so msgGroupId must still hold the group
    		                    // this upload was for.
    		                    map.put("groupId", msgGroupId);
    		                    map.put("groupName", "");
    		                    // isNew 0 with an empty groupName and masterId marks this as an
    		                    // add to the existing group. Group creation below sends 1, a
    		                    // composed name and the logged-in user as master.
    		                    map.put("isNew", 0);
    		                    map.put("masterId", "");
    		                    map.put("memberIds", memberUserIds);
    		                    String jsonParams = NewTypeSocketUtil.getJsonStringParams(map);
    		                    GroupCreateVerisonII groupCreateVerisonII = new GroupCreateVerisonII(jsonParams);
    		                    LogUtils.debug("groupMember", "发送加人协议");
    		                    // This blocks this thread until the response arrives or the 6000
    		                    // wait ends. A TimeoutException shows the retry toast below.
    		                    AbstractMessage resp = sendForResp(null, null, groupCreateVerisonII, 6000);
    		                    LogUtils.debug("groupMember", "加人协议响应");
    		                    if(resp instanceof GroupCreateVerisonIIResp){
    		                        GroupCreateVerisonIIResp gr = (GroupCreateVerisonIIResp)resp;
    		                        String respJson = gr.getReturnJson();
    		                        // Returning here still runs the finally block, so the progress
    		                        // dialog is dismissed on this path too.
    		                        if(Validators.isEmpty(respJson)){
    		                            return;
    		                        }else{
    		                          LogUtils.debug(TAG, "GroupCreateVerisonIIResp:"+respJson);
    		                        }
    		                        
    		                        JSONObject object = null;
    		                        try{
    		                            object = JSON.parseObject(respJson);
    		                        }catch(Exception e) {
    		                            e.printStackTrace();
    		                        }
    		                        if(object != null) {
    		                            // fastjson's getIntValue yields 0 when the key is absent,
    		                            // so a reply without success is handled like a failure and
    		                            // shows the server's message.
    		                            int success = object.getIntValue("success");
    		                            if(success == 1){
    		                                String groupId = object.getString("groupId");
    		                                String groupMemberHash = object.getString("groupMemberHash");
    		                                String avatar = object.getString("icon");
    		                                // The reply's icon replaces the stored avatar of the
    		                                // group the server returned, and the new ids are
    		                                // merged into the member rows without removing
    		                                // existing ones.
    		                                msgGroupDaoAdapter.setUpdateGroupAvatar(avatar, groupId);
    		                                msgGroupMemberDaoAdapter.addGroupMembersIfNotExists(groupId, new HashSet<String>(memberUserIds));
    		                                
    		                                try {
    		                                    // The notice and the home-list time update are in
    		                                    // their own try, so a failure there is only printed
    		                                    // and afterCreate still runs.
    		                                    addChatNotice(selectedUserList, initUser, false, groupId);
    		                                    LogUtils.debug("groupMember", "Receiver 加人提示");
    		                                    homePageMsgListDaoAdapter.modifyModifyTime(groupId, ToType.GROUP.getValue(), getLoginedUser().getUserId());
    		                                } catch (Exception e) {
    		                                    e.printStackTrace();
    		                                }
    		                                // isCreateGroup false means no finish.chatActivity
    		                                // broadcast is sent before the group chat opens, or,
    		                                // when msgId is set, the message is forwarded instead.
    		                                afterCreate(ToType.GROUP.getValue(), groupId, false);
    		                            }else{
    		                                String message = object.getString("message");
    		                                ToastUtils.displayTextLong2Handler(AddressChooseActivity.this, message, handler);
    		                            }
    		                        }
    		                    }
    		                } catch (TimeoutException e) {
    		                    ToastUtils.displayTextLong2Handler(AddressChooseActivity.this, "处理超时,请稍后重试", handler);
    		                } finally{
    		                    // This finally closes the dialog that the confirm thread left open
    		                    // when it returned early to wait for this broadcast.
    		                    ProgressDialogUtils.instance(AddressChooseActivity.this).dismiss(AddressChooseActivity.this);
    		                }
        					}
        					}.start();
        				}else{
        					// A failed upload never reaches the socket request, so the dialog
        					// opened by confirm is closed here, and a toast goes through the
        					// handler.
        					ProgressDialogUtils.instance(AddressChooseActivity.this).dismiss(AddressChooseActivity.this);
        					ToastUtils.displayTextLong2Handler(AddressChooseActivity.this, "加人失败", handler);
        				}
    				}
    			}
    		};
    	}
    	// Registration happens on every call, outside the null check. onCreate is the only caller,
    	// so the receiver is registered once per activity instance.
    	ReceiverUtils.registerReceiver(this, groupPortraitUpload, "action.group.portrait.add.upload");
    	LogUtils.debug("groupMember", "加人广播注册");
	}
    
    /**
     * Dispatches confirm by state. Forwarding wins first; otherwise the checks run in order: no
     * change from initUser, more than 500 members, empty selection, circle add, then one-to-one
     * chat versus the network-bound group work.
     */
    protected NoDoubleClickListener mulSelConfirmBtnListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            if(isForwordSingle){
                forwordMulti();
            }else {
                // Equal sizes mean nothing was picked beyond the ids present at start, so the
                // click is ignored without a toast.
                if(selectedUserList.size() == initUser.size()){
                    return;
                }
                final Set<String> memberUserIds = new HashSet<String> ();
                
                // The set always contains the logged-in user, so the 500 cap counts the creator.
                // Example: 500 picked users plus self gives 501, which is rejected. A self id that
                // is also picked is counted once.
                memberUserIds.add(getLoginedUser().getUserId());
                for(EtohUser su : selectedUserList){
                    memberUserIds.add(su.getUserId());
                }
                if(memberUserIds.size()>500&&!isCircleAdd ){
                    ToastUtils.displayTextLong(AddressChooseActivity.this,"群聊人数不得超过500人");
                    return;
                }
                // This check runs after the cap check; an empty selection with a non-empty
                // initUser list reaches here and shows the branch's prompt.
                if(selectedUserList.isEmpty()){
                    if(isCircleAdd){
                        ToastUtils.displayTextLong(AddressChooseActivity.this,"请选择要添加的成员");
                    }else{
                        ToastUtils.displayTextLong(AddressChooseActivity.this,"请选择要发起聊天的用户");
                    }
                   return;
                }
                // Selected users are stored locally before branching, so every later path can look
                // them up by id.
                etohUserDaoAdapter.addOrModifyEtohUsers(selectedUserList);
                if(isCircleAdd){
                   
                    // Example: initUser [a, self] and picks a, b give the set {self, a, b};
                    // removing a and self leaves {b}, the only id sent to the circle. If self is
                    // not in initUser, self stays in the set and is sent too.
                    for (int i = 0; i < initUser.size(); i++) {
                        memberUserIds.remove(initUser.get(i));
                    }
                    if(memberUserIds.size()>0){
                        addCircleMemberTask(memberUserIds);
                    }else{
                        ToastUtils.displayTextLong(AddressChooseActivity.this,"请选择要添加的成员");
                    }
                    return;
                    
                }
                
                // A single pick with no group means a one-to-one chat. Picking yourself is
                // refused, and no network call is made.
                if(selectedUserList.size() == 1 && StringUtils.isEmpty(msgGroupId)){
                    EtohUser etohUser = selectedUserList.get(0);
                    if(etohUser.getUserId().equals(getLoginedUser().getUserId())){
                        ToastUtils.displayTextLong(AddressChooseActivity.this,"不能添加自己！");
                        return;
                    }
                    afterCreate(ToType.USER.getValue(), etohUser.getUserId(), false);
                }else{
                    // The network check guards only the group paths; forwarding, circle add and
                    // one-to-one chat run without it.
                    if(!ContextUtils.hasNetwork(AddressChooseActivity.this)){
                        ToastUtils.displayTextLong(AddressChooseActivity.this, "请先连接WIFI或蜂窝网络");
                    }else{
                       
                        // Shown on the main thread before the worker starts. Each exit of the
                        // worker's try closes it through finally, except the early return of the
                        // small-group add, which leaves it for the receiver.
                        ProgressDialogUtils.instance(AddressChooseActivity.this).show("请稍候...", false);
                        
                        Thread thread = new Thread(){
                            @Override
                            public void run() {
                                // Reaching here with an empty msgGroupId means at least two users
                                // are picked: size 0 returned earlier and size 1 took the
                                // one-to-one branch. That makes get(1) below in range.
                                if(StringUtils.isEmpty(msgGroupId)){
                                    //群聊
                                    StringBuilder str = new StringBuilder();
                                    str.append(getLoginedUser().getNickName()).append("、");
                                    // The name joins the creator and the first two picks. Example:
                                    // creator Li with picks Wang, Zhao, Qian gives
                                    // "Li、Wang、Zhao等"; further picks are not named.
                                    str.append(selectedUserList.get(0).getName()).append("、").append(selectedUserList.get(1).getName()).append("等");
                                    
                                    Map<String, Object> map = new HashMap<String, Object>();
                                    map.put("groupId", "");
                                    map.put("groupName", str.toString());
                                    map.put("isNew", 1);
                                    map.put("masterId", getLoginedUser().getUserId());
                                    map.put("memberIds", new ArrayList<String>(memberUserIds));
                                    String jsonParams = NewTypeSocketUtil.getJsonStringParams(map);
                                    GroupCreateVerisonII groupCreateVerisonII = new GroupCreateVerisonII(jsonParams);
                                    try {
                                        // Blocks this worker for up to 6000 in wait time. A
                                        // TimeoutException reaches the catch below, logs the error
                                        // and shows a toast through the handler.
                                        AbstractMessage resp = sendForResp(null, null, groupCreateVerisonII, 6000);
                                        if(resp instanceof GroupCreateVerisonIIResp){
                                            GroupCreateVerisonIIResp gr = (GroupCreateVerisonIIResp)resp;
                                            String respJson = gr.getReturnJson();
                                            if(Validators.isEmpty(respJson)){
                                                return;
                                            }else{
                                                LogUtils.debug(TAG, "GroupCreateVerisonIIResp:"+respJson);
                                            }
                                            
                                            JSONObject object = null;
                                            try{
                                                object = JSON.parseObject(respJson);
                                            }catch(Exception e) {
                                                e.printStackTrace();
                                            }
                                            if(object != null) {
                                                int success = object.getIntValue("success");
                                                if(success == 1){
                                                    String groupId = object.getString("groupId");
                                                    String groupMemberHash = object.getString("groupMemberHash");
                                                    String avatar = object.getString("icon");
                                                    
                                                    // The local group record is built from the server's
                                                    // groupId, icon and member hash, the composed name
                                                    // and the creator's id.
                                                    MsgGroup msgGroup = new MsgGroup(groupId, str.toString(),  avatar, groupMemberHash, getLoginedUser().getUserId(), 1,"");
                                                    
                                                    // The server call to mark the group as added runs as
                                                    // its own HTTP task; the local group, member and
                                                    // circle rows below are written without waiting for
                                                    // it.
                                                    saveNewVerToContactChatGroups(msgGroup);
                                                    msgGroupDaoAdapter.addOrModifyGroup(msgGroup);
                                                    // The member rows for the new group are rebuilt from
                                                    // the same id set that was sent, creator included.
                                                    msgGroupMemberDaoAdapter.removeAndAddGroupMembers(groupId, memberUserIds);
                                                    // The group is also stored as a circle entry with
                                                    // the same id, name and avatar, and with zeroed
                                                    // timestamps and unread status.
                                                    MyCircle myCircle = new MyCircle();
                                                    myCircle.setId(groupId);
                                                    myCircle.setOwner_id(getLoginedUser().getUserId());
                                                    myCircle.setUpdatestamp(0L);
                                                    myCircle.setShareTime(0L);
                                                    myCircle.setSummary("");
                                                    myCircle.setIsSpace(1);
                                                    myCircle.setName(str.toString());
                                                    myCircle.setHeadIcon(avatar);
                                                    myCircle.setAllowSendTopic(1);
                                                    myCircle.setUnReadStatus(0);
                                                    DBManager.getCircleListDao().addCircle(myCircle);
                                                    
                                                    // Members' user records are fetched and saved before
                                                    // the avatar step, so getHeadIconMap can find icons
                                                    // for users not yet stored locally.
                                                    List<EtohUser> users = SzxyHttpUtils.queryUsers(
                                                            getLoginedUser(), memberUserIds.toArray(new String[memberUserIds.size()]));
                                                    DBManager
                                                            .getEtohUserDaoAdapter()
                                                            .addOrModifyEtohUsers(users);
                                                    
                                                    //处理群头像
                                                    List<String> nineUserIds = msgGroupMemberDaoAdapter.getNineMemberUserIds(groupId);
                                                    Map<String, String> urlMap = DBManager.getEtohUserDaoAdapter().getHeadIconMap(nineUserIds);
                                                    List<String> urls = new ArrayList<String>();
                                                    for(String userId : nineUserIds){
                                                        urls.add(urlMap.get(userId));
                                                    }
                                                    // The whole URL list is cached under "portrait" plus
                                                    // the group id before any service starts, one entry
                                                    // per avatar slot in slot order.
                                                    CacheUtils.setObjectToCache("portrait"+groupId, urls);
                                                    // One service start per slot, with some skipped.
                                                    // Example: URLs [a, empty, c] start the service for
                                                    // slot 0 with url a and for slot 2 with isEnd,
                                                    // needUpload, the user and url c; slot 1 has neither
                                                    // extra and is skipped. The last slot always starts,
                                                    // even without a URL.
                                                    for(int i = 0; i < nineUserIds.size(); i++){
                                                        Intent intent = new Intent(AddressChooseActivity.this, GroupPortraitService.class);
                                                        if(i == nineUserIds.size() - 1){
                                                            intent.putExtra("isEnd", true);
                                                            intent.putExtra("needUpload", true);
                                                            intent.putExtra("loginedUser", getLoginedUser());
                                                        }
                                                        if(!Validators.isEmpty(urls.get(i))){
                                                            intent.putExtra("url", urls.get(i));
                                                        }
                                                        if(intent.hasExtra("isEnd") || intent.hasExtra("url")){
                                                            intent.putExtra("groupId", groupId);
                                                            startService(intent);
                                                        }
                                                    }
                                                    
                                                    try {
                                                        // Saving the invite notice, the home-list entry and
                                                        // the jump to chat share one try, so an exception in
                                                        // the first two skips afterCreate and leaves the
                                                        // user on this screen.
                                                        addChatNotice(selectedUserList, initUser, true, groupId);
                                                        
                                                        // The new group enters the home message list as a
                                                        // group-type entry owned by the logged-in user,
                                                        // stamped with the current time.
                                                        homePageMsgListDaoAdapter.addHomePageMsgList(new HomePageMsg(getLoginedUser().getUserId(), NewMsgTypeEnum.get(ToType.GROUP.getValue()), groupId, new Date()));
                                                        afterCreate(ToType.GROUP.getValue(), groupId, true);
                                                        
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }else{
                                                    String message = object.getString("message");

                                                    ToastUtils.displayTextLong2Handler(AddressChooseActivity.this, message, handler);
                                                }
                                            }
                                        }
                                    } catch (TimeoutException e) {
                                        LogUtils.error(TAG, "建群失败！");
                                        ToastUtils.displayTextLong2Handler(AddressChooseActivity.this, "建群失败", handler);
                                    } finally{
                                        ProgressDialogUtils.instance(AddressChooseActivity.this).dismiss(AddressChooseActivity.this);
                                    }
                                }else{
                                    //加人
                                    int oldCount = msgGroupMemberDaoAdapter.getMemberCount(msgGroupId);
                                    
                                    // With fewer than 9 current members or fewer than 9 chosen
                                    // ids, the avatar is rebuilt first and the socket request is
                                    // left to the receiver. Otherwise the request is sent directly
                                    // below.
                                    if(oldCount<9 || memberUserIds.size()<9){
                                        // 先重新生成群头像，上传完成后由广播接收器发送加人协议
                                        String masterId = DBManager.getMsgGroupDaoAdapter().getMasterId(msgGroupId);
                                        List<String> tempList = new ArrayList<String>();
                                        // The first 9 ids come from the HashSet's iteration order
                                        // and are then sorted by plain string order. The
                                        // comparator matches String's natural ordering.
                                        int i = 0;
                                        for(String id : memberUserIds){
                                            if(i >= 9){
                                                break;
                                            }
                                            tempList.add(id);
                                            i++;
                                        }
                                        Collections.sort(tempList, new Comparator<String>() {
                                            @Override
                                            public int compare(String o1, String o2) {
                                                return o1.compareTo(o2);
                                            }
                                        });
                                        List<String> nineUserIds = new ArrayList<String>();
                                        // When the master is among the ids, it moves to slot 0 and
                                        // the rest stay sorted. Otherwise the master is put in
                                        // front and the last sorted id is dropped. Example: sorted
                                        // [b, c, d] with master m gives [m, b, c]. In both cases
                                        // the list keeps tempList's size.
                                        if(tempList.contains(masterId)){
                                            for(String id : tempList){
                                                if(masterId.equals(id)){
                                                    nineUserIds.add(0, id);
                                                }else{
                                                    nineUserIds.add(id);
                                                }
                                            }
                                        }else{
                                            nineUserIds.add(0, masterId);
                                            nineUserIds.addAll(tempList);
                                            nineUserIds.remove(nineUserIds.size()-1);
                                        }
                                        
                                        Map<String, String> urlMap = DBManager.getEtohUserDaoAdapter().getHeadIconMap(nineUserIds);
                                        List<String> urls = new ArrayList<String>();
                                        for(String userId : nineUserIds){
                                            urls.add(urlMap.get(userId));
                                        }
                                        CacheUtils.setObjectToCache("portrait"+msgGroupId, urls);
                                        for(int j = 0; j < nineUserIds.size(); j++){
                                            // This uses GroupAddPortraitService, not the creation
                                            // path's GroupPortraitService, and the last intent
                                            // also carries the member ids that the receiver sends
                                            // later.
                                            Intent intent = new Intent(AddressChooseActivity.this, GroupAddPortraitService.class);
                                            if(j == nineUserIds.size() - 1){
                                                intent.putExtra("isEnd", true);
                                                intent.putExtra("needUpload", true);
                                                intent.putExtra("memberUserIds", new ArrayList<String>(memberUserIds));
                                                intent.putExtra("loginedUser", getLoginedUser());
                                            }
                                            if(!Validators.isEmpty(urls.get(j))){
                                                intent.putExtra("url", urls.get(j));
                                            }
                                            if(intent.hasExtra("isEnd") || intent.hasExtra("url")){
                                                intent.putExtra("groupId", msgGroupId);
                                                startService(intent);
                                            }
                                        }
                                        // The thread returns without closing the progress dialog;
                                        // the receiver closes it when the upload result arrives.
                                        return;
                                    }
                                    try {
                                        Map<String, Object> map = new HashMap<String, Object>();
                                        map.put("groupId", msgGroupId);
                                        map.put("groupName", "");
                                        map.put("isNew", 0);
                                        map.put("masterId", "");
                                        map.put("memberIds", new ArrayList<String>(memberUserIds));
                                        String jsonParams = NewTypeSocketUtil.getJsonStringParams(map);
                                        GroupCreateVerisonII groupCreateVerisonII = new GroupCreateVerisonII(jsonParams);
                                        // Same request shape as the receiver's: isNew 0 with empty
                                        // name and master. The ids are copied into an ArrayList
                                        // for the request, while the set itself goes to the member
                                        // DAO.
                                        AbstractMessage resp = sendForResp(null, null, groupCreateVerisonII, 6000);
                                        if(resp instanceof GroupCreateVerisonIIResp){
                                            GroupCreateVerisonIIResp gr = (GroupCreateVerisonIIResp)resp;
                                            String respJson = gr.getReturnJson();
                                            if(Validators.isEmpty(respJson)){
                                                return;
                                            }else{
                                              LogUtils.debug(TAG, "GroupCreateVerisonIIResp:"+respJson);
                                            }
                                            
                                            JSONObject object = null;
                                            try{
                                                object = JSON.parseObject(respJson);
                                            }catch(Exception e) {
                                                e.printStackTrace();
                                            }
                                            if(object != null) {
                                                int success = object.getIntValue("success");
                                                if(success == 1){
                                                    String groupId = object.getString("groupId");
                                                    String groupMemberHash = object.getString("groupMemberHash");
                                                    String avatar = object.getString("icon");
                                                    msgGroupDaoAdapter.setUpdateGroupAvatar(avatar, groupId);
                                                    msgGroupMemberDaoAdapter.addGroupMembersIfNotExists(groupId, memberUserIds);
                                                    
                                                    try {
                                                        addChatNotice(selectedUserList, initUser, false, groupId);
                                                        homePageMsgListDaoAdapter.modifyModifyTime(groupId, ToType.GROUP.getValue(), getLoginedUser().getUserId());
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    afterCreate(ToType.GROUP.getValue(), groupId, false);
                                                }else{
                                                    String message = object.getString("message");
                                                    ToastUtils.displayTextLong2Handler(AddressChooseActivity.this, message, handler);
                                                }
                                            }
                                        }
                                    } catch (TimeoutException e) {
                                        ToastUtils.displayTextLong2Handler(AddressChooseActivity.this, "处理超时,请稍后重试", handler);
                                    } finally{
                                        ProgressDialogUtils.instance(AddressChooseActivity.this).dismiss(AddressChooseActivity.this);
                                    }
                                    
                                }
                            }
                        };
                        thread.setName("addressBookChoose");
                        thread.start();
                    
                    }
                }
            }
        }
    };

    /**
     * Only a count of exactly 0 disables the button; any other value, negatives included, enables
     * it.
     */
    protected void setBtnEnable(int chooseNum,Button btn) {
        if (chooseNum == 0) {
            btn.setEnabled(false);
        } else {
            btn.setEnabled(true);
        }
    }
    
    /**
     * 通知服务器将新建的群标记为已添加，成功后保存到本地
     */
    private void saveNewVerToContactChatGroups(MsgGroup msgGroup) {
    	// The user is read once so the success callback stores the row under the same user who
    	// made the request.
    	final LoginedUser loginedUser = getLoginedUser();
        BaseHttpTask httpTask = new BaseHttpTask(this, false);
        httpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results result) {
            	// The local added-group row is written only on a success callback and is stamped
            	// with the time the reply arrives. A failure leaves no local row, since the fail
            	// callback is empty.
            	MsgGroupAdded groupAdded = new MsgGroupAdded(loginedUser.getUserId(), msgGroup.getId(), msgGroup.getName(), msgGroup.getAvatarUrl(), System.currentTimeMillis());
    			DBManager.getMsgGroupAddedDaoAdapter().addOrModify(groupAdded);
            }
        });
        httpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results result) {
            }
        });
        // The task receives its arguments in this order: ticket, URL, form map.
        // addCircleMemberTask passes its Params in the same order.
        Params ticket = new Params(loginedUser.getTicket());
        String url = loginedUser.getWebsiteConfig().getEtohUrl() + "/chat/group/updateIsAddValue.htm";
        Params urlParams = new Params(url);
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", loginedUser.getUserId());
        map.put("groupId", msgGroup.getId());
        map.put("isAdd", "1");
        Params mapParams = new Params(map);
        httpTask.execute(ticket,urlParams,mapParams);
    }

    /**
     * Allows 1 to 10 recipients. Within that range it asks for confirmation and then hands the
     * send to a broadcast rather than sending from this screen.
     */
    private void forwordMulti() {
        if(Validators.isEmpty(selectedUserList)){
            ToastUtils.displayTextShort(this, "请选择至少一个联系人");
        }else if(selectedUserList.size() > 10){
            ToastUtils.displayTextShort(this, "选择的联系人不能超过10个");
        }else {
            final ArrayList<String> toIds = new ArrayList<String>();
            StringBuilder builder = new StringBuilder("将分别发送给：");
            for(EtohUser etohUser : selectedUserList){
                toIds.add(etohUser.getUserId());

                // The check runs after the add, so sizes 1 to 3 are named. Example: five picks A
                // to E produce "将分别发送给：A、B、C等5人"; a single pick produces "将分别发送给：A等1人".
                if(toIds.size() < 4){
                    builder.append(etohUser.getName()).append("、");
                }
            }
            // At least one name is always appended in this branch, so the last character is a
            // separator and the delete is in range.
            builder.deleteCharAt(builder.length()-1);// 必须删除最后一个分隔符
            builder.append("等" + toIds.size() + "人");
            CommonDialogUtils.show(this, builder.toString(), null, "确定", new CommonDialogUtils.OkOnclickListner() {
                @Override
                public void onClick(View view, DialogInterface dialog, int which) {
                    Intent intent = new Intent();
                    // Broadcast type 4 carries the message id, the sender and every recipient id
                    // in one intent, addressed as user recipients.
                    intent.setAction("msg.client.service.broadcast");
                    intent.putExtra("broadcast.type", 4);// multi forword
                    intent.putExtra("msg.id", msgId);
                    intent.putExtra("userId", getLoginedUser().getUserId());
                    intent.putExtra("toType", ToType.USER.getValue());
                    intent.putStringArrayListExtra(ForwordActivity.PARAM_TO_IDS, toIds);
                    sendBroadcast(intent);
                    Intent data = new Intent();
                    data.putExtra(ForwordActivity.FORWORD_BACK, true);
                    // RESULT_OK with the forward-back flag tells the caller that the forward was
                    // dispatched. finish runs before dismiss, and both run in the same click.
                    setResult(RESULT_OK, data);
                    finish();
                    dialog.dismiss();
                }
            }, "取消", new CommonDialogUtils.CancelOnclickListner() {
                
                @Override
                public void onClick(View view, DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }, "", null);
        }
    }
    
    /**
     * Ends each successful path. Without msgId, it opens ChatActivity for the target and finishes;
     * a newly created group first broadcasts finish.chatActivity. With msgId, the message is
     * forwarded to the target through broadcast type 3 and the caller gets RESULT_OK.
     */
    private void afterCreate(int toType, String toId, boolean isCreateGroup){
        Intent intent = new Intent();
        intent.putExtra("toType", toType);
        intent.putExtra("toId", toId);
        if(TextUtils.isEmpty(msgId)){
            if(isCreateGroup) {
            	Intent finishIntent = new Intent("finish.chatActivity");
            	sendBroadcast(finishIntent);
            }
            intent.setClass(AddressChooseActivity.this, ChatActivity.class);
            startActivity(intent);
            finish();

        }else{
            // The intent built above already holds toType and toId, so the single-forward
            // broadcast reuses them as its target.
            intent.setAction("msg.client.service.broadcast");
            intent.putExtra("msg.id", msgId);
            intent.putExtra("userId", getLoginedUser().getUserId());
            intent.putExtra("broadcast.type", 3);// single forword
            sendBroadcast(intent);
            Intent data = new Intent();
            data.putExtra(ForwordActivity.FORWORD_BACK, true);
            setResult(RESULT_OK, data);
            finish();
        }
    }
    
  
    /**
     * Sends the ids as one comma-separated string in the set's iteration order. Example: {a, b, c}
     * can become "a,b,c" with no trailing comma, because the separator is skipped after the last
     * index.
     */
    private void addCircleMemberTask(Set<String> memberUserIds) {
        List<String> ids = new ArrayList<String>();
        for (Iterator<String> iterator = memberUserIds.iterator(); iterator.hasNext();) {
            String id = iterator.next();
            ids.add(id);
            
        }
        StringBuilder memberIds = new StringBuilder();
        for (int i = 0; i < ids.size(); i++) {
            String id = ids.get(i);
            memberIds.append(id);
            if (i < ids.size() - 1) {
                memberIds.append(",");
            }
        }
        
        
        BaseHttpTask addMemberTask = new BaseHttpTask(AddressChooseActivity.this, true);
        addMemberTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            
            @Override
            public void successCallback(Results result) {
                ToastUtils.displayTextLong(AddressChooseActivity.this, "添加成功");
                // After the server confirms, this broadcast lets circle screens refresh. CLEAR_TOP
                // with SINGLE_TOP returns to an existing ChooseCircleMemberActivity and removes
                // the activities above it rather than stacking a new one.
                sendBroadcast(new Intent("circle.addmember.change"));
                Intent intent = new Intent();
                intent.setClass(AddressChooseActivity.this, ChooseCircleMemberActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                
            }
        });
        
        addMemberTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            
            @Override
            public void failCallback(Results result) {
                // The failure toast shows the server's own message from the result.
                ToastUtils.displayTextShort(AddressChooseActivity.this, result.getMessage());
            }
        });
        
        // The task's JSON reply is parsed through this callback into the added-member data.
        addMemberTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            
            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                
                return JsonEntityUtils.getMemberAdd(jsonObject);
            }
        });
        Params param1 = new Params(getLoginedUser().getTicket());
        
        String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/circle/addMember.json";
        Params param2 = new Params(httpUrl);
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("memberIds", memberIds.toString());
        paramsMap.put("circleId", circleId);
        paramsMap.put("userId", getLoginedUser().getUserId());
        Params param3 = new Params(paramsMap);
        addMemberTask.execute(param1, param2, param3);
        
    }
    
    /**
     * Builds the invite notice text from the picked users and the initial ids, with isNewCreate
     * passed to getGroupChatAllMemberName, and stores it in the given group.
     */
    private void addChatNotice(ArrayList<EtohUser> users, ArrayList<String> initUserIds, boolean isNewCreate, String groupId){
        String notice = "2#你邀请" + getGroupChatAllMemberName(users, initUserIds, isNewCreate) + "加入了群聊";
        
        addChatNotice(notice, groupId);
    }

    private void addChatNotice(String notice,String groupId) {
        // Each notice gets a fresh id, so repeated adds create separate notice rows. The same id
        // goes into the broadcast so the new row can be found.
        String msgId = UUIDUtils.createId();
        // The notice is stored as a NOTICE-type group message from the logged-in user, already
        // marked read and sent, with its time set to now.
        DBManager.getMsgDetailDaoAdapter().addDetails(new MsgDetail(msgId, getLoginedUser().getUserId(), getLoginedUser().getUserId(), ToType.GROUP.getValue(), groupId,
                false, MsgType.NOTICE.getValue(),  notice, new Date(), VoiceMsgType.UNREAD, ChatSendEnum.READED.getValue(), 0, new Date()));
        // The broadcast carries the new message id, the group id and a request to scroll to the
        // bottom.
        Intent intent = new Intent("action.new.weixin.message.chat");
        intent.putExtra("id", msgId);
        intent.putExtra("toId", groupId);
        intent.putExtra("isRollToBottom", true);
        sendBroadcast(intent );
        
    }
   
}
