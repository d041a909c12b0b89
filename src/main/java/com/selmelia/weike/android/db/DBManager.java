package com.selmelia.weike.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.weike.android.db.chat.MsgDetailDaoAdapter;
import com.selmelia.weike.android.db.chat.MsgGroupAddedDaoAdapter;
import com.selmelia.weike.android.db.chat.MsgGroupDaoAdapter;
import com.selmelia.weike.android.db.chat.MsgGroupMemberDaoAdapter;

/**
 * Static access point to the local database "weike.db": holds its schema, opens it for
 * {@link BasicDao2} and hands out the DAO singletons. {@link #init(Context)} is called by the
 * Application and rebuilds everything on each call.
 */
public class DBManager {

    public static final String DB_NAME = "weike.db";
    public static final int DB_VERSION = 1;

    /**
     * CREATE statements of every table the DAOs use.
     */
    private static final String[] CREATE_TABLES = new String[] {
            // 已添加到通讯录的群组（MsgGroupAddedDaoAdapter）
            "CREATE TABLE IF NOT EXISTS appstore_group_isadded (ownerUserId TEXT NOT NULL, groupId TEXT NOT NULL,"
                    + " groupName TEXT, avatarUrl TEXT, addedTime INTEGER)",
            // 联系人用户（EtohUserDaoAdapter）
            "CREATE TABLE IF NOT EXISTS etoh_user (userId TEXT PRIMARY KEY, name TEXT, headIcon TEXT)",
            // 好友备注名（FriendDaoAdapter）
            "CREATE TABLE IF NOT EXISTS friend (userId TEXT NOT NULL, friendUserId TEXT NOT NULL, remarkName TEXT,"
                    + " PRIMARY KEY (userId, friendUserId))",
            // 首页会话列表（HomePageMsgListDaoAdapter）
            "CREATE TABLE IF NOT EXISTS home_page_msg_list (ownerUserId TEXT NOT NULL, type INTEGER NOT NULL,"
                    + " id TEXT NOT NULL, modifyTime INTEGER, PRIMARY KEY (ownerUserId, type, id))",
            // 圈子（CircleListDao）
            "CREATE TABLE IF NOT EXISTS my_circle (id TEXT NOT NULL, owner_id TEXT NOT NULL, name TEXT, headIcon TEXT,"
                    + " summary TEXT, updatestamp INTEGER, shareTime INTEGER, isSpace INTEGER, allowSendTopic INTEGER,"
                    + " unReadStatus INTEGER, PRIMARY KEY (owner_id, id))",
            // 保存的登录账号，每个区域一条（LoginUserDaoAdapter）
            "CREATE TABLE IF NOT EXISTS login_user (region TEXT PRIMARY KEY, username TEXT, password TEXT,"
                    + " autoLogin INTEGER)",
            // 启动页图片及其显示时间段（StartDataDaoAdapter）
            "CREATE TABLE IF NOT EXISTS start_data (id INTEGER PRIMARY KEY AUTOINCREMENT, imageUrl TEXT,"
                    + " beginTime INTEGER, endTime INTEGER)",
            // 聊天消息（MsgDetailDaoAdapter）
            "CREATE TABLE IF NOT EXISTS msg_detail (" + MsgDetailDaoAdapter.COLUMNS_DEFINITION + ")",
            // 临时消息，如待转发的分享（MsgDetailDaoAdapter.addTempDetail）
            "CREATE TABLE IF NOT EXISTS msg_detail_temp (" + MsgDetailDaoAdapter.COLUMNS_DEFINITION + ")",
            // 聊天群组（MsgGroupDaoAdapter）
            "CREATE TABLE IF NOT EXISTS msg_group (id TEXT PRIMARY KEY, name TEXT, avatarUrl TEXT, memberHash TEXT,"
                    + " creatorId TEXT, isHigher INTEGER, summary TEXT)",
            // 群组成员（MsgGroupMemberDaoAdapter）
            "CREATE TABLE IF NOT EXISTS msg_group_member (groupId TEXT NOT NULL, userId TEXT NOT NULL,"
                    + " remarkName TEXT, isAllowTopic INTEGER, PRIMARY KEY (groupId, userId))",
            // 订阅号，每个用户一份（SubscriptionDaoAdapter）
            "CREATE TABLE IF NOT EXISTS subscription (id TEXT NOT NULL, userId TEXT NOT NULL, name TEXT, iconUrl TEXT,"
                    + " publicCode TEXT, cancelEnable INTEGER, publicType INTEGER, isShowInfo INTEGER,"
                    + " isShowAttention INTEGER, isSys INTEGER, type INTEGER, content TEXT, updateTime INTEGER,"
                    + " PRIMARY KEY (id, userId))",
            // 订阅号消息（SubMsgDetailDaoAdapter）
            "CREATE TABLE IF NOT EXISTS sub_msg_detail (id TEXT NOT NULL, userId TEXT NOT NULL, publicId TEXT,"
                    + " msgType INTEGER, title TEXT, remark TEXT, contentUrl TEXT, picsUrl TEXT, picsTip TEXT,"
                    + " squareImgUrl TEXT, createTime INTEGER, readed INTEGER, share INTEGER, preview INTEGER,"
                    + " subSubMsg TEXT, noticeMsg TEXT, PRIMARY KEY (id, userId))" };

    private static final String[] TABLES = new String[] { "appstore_group_isadded", "etoh_user", "friend",
            "home_page_msg_list", "my_circle", "login_user", "start_data", "msg_detail", "msg_detail_temp",
            "msg_group", "msg_group_member", "subscription", "sub_msg_detail" };

    private static SQLiteOpenHelper openHelper;

    private static CircleListDao circleListDao;
    private static EtohUserDaoAdapter etohUserDaoAdapter;
    private static FriendDaoAdapter friendDaoAdapter;
    private static HomePageMsgListDaoAdapter homePageMsgListDaoAdapter;
    private static LoginUserDaoAdapter loginUserDaoAdapter;
    private static StartDataDaoAdapter startDataDaoAdapter;
    private static SubMsgDetailDaoAdapter subMsgDetailDaoAdapter;
    private static SubscriptionDaoAdapter subscriptionDaoAdapter;
    private static MsgDetailDaoAdapter msgDetailDaoAdapter;
    private static MsgGroupAddedDaoAdapter msgGroupAddedDaoAdapter;
    private static MsgGroupDaoAdapter msgGroupDaoAdapter;
    private static MsgGroupMemberDaoAdapter msgGroupMemberDaoAdapter;

    private DBManager() {
    }

    /**
     * Opens "weike.db" for the given context (creating its tables when needed), hands it to
     * {@link BasicDao2} and creates new DAO singletons. A previous helper is closed first.
     */
    public static synchronized void init(Context context) {
        if (openHelper != null) {
            openHelper.close();
        }
        openHelper = new WeikeOpenHelper(context.getApplicationContext() == null ? context : context.getApplicationContext());
        BasicDao2.init(openHelper);

        circleListDao = new CircleListDao();
        etohUserDaoAdapter = new EtohUserDaoAdapter();
        friendDaoAdapter = new FriendDaoAdapter();
        homePageMsgListDaoAdapter = new HomePageMsgListDaoAdapter();
        loginUserDaoAdapter = new LoginUserDaoAdapter();
        startDataDaoAdapter = new StartDataDaoAdapter();
        subMsgDetailDaoAdapter = new SubMsgDetailDaoAdapter();
        subscriptionDaoAdapter = new SubscriptionDaoAdapter();
        msgDetailDaoAdapter = new MsgDetailDaoAdapter();
        msgGroupAddedDaoAdapter = new MsgGroupAddedDaoAdapter();
        msgGroupDaoAdapter = new MsgGroupDaoAdapter();
        msgGroupMemberDaoAdapter = new MsgGroupMemberDaoAdapter();
    }

    public static CircleListDao getCircleListDao() {
        return circleListDao;
    }

    public static EtohUserDaoAdapter getEtohUserDaoAdapter() {
        return etohUserDaoAdapter;
    }

    public static FriendDaoAdapter getFriendDaoAdapter() {
        return friendDaoAdapter;
    }

    public static HomePageMsgListDaoAdapter getHomePageMsgListDaoAdapter() {
        return homePageMsgListDaoAdapter;
    }

    public static LoginUserDaoAdapter getLoginUserDaoAdapter() {
        return loginUserDaoAdapter;
    }

    public static StartDataDaoAdapter getStartDataDaoAdapter() {
        return startDataDaoAdapter;
    }

    public static SubMsgDetailDaoAdapter getSubMsgDetailDaoAdapter() {
        return subMsgDetailDaoAdapter;
    }

    public static SubscriptionDaoAdapter getSubscriptionDaoAdapter() {
        return subscriptionDaoAdapter;
    }

    public static MsgDetailDaoAdapter getMsgDetailDaoAdapter() {
        return msgDetailDaoAdapter;
    }

    public static MsgGroupAddedDaoAdapter getMsgGroupAddedDaoAdapter() {
        return msgGroupAddedDaoAdapter;
    }

    public static MsgGroupDaoAdapter getMsgGroupDaoAdapter() {
        return msgGroupDaoAdapter;
    }

    public static MsgGroupMemberDaoAdapter getMsgGroupMemberDaoAdapter() {
        return msgGroupMemberDaoAdapter;
    }

    /**
     * Creates the tables of "weike.db"; an upgrade drops and recreates them (the data is a cache of
     * the server's).
     */
    private static class WeikeOpenHelper extends SQLiteOpenHelper {

        WeikeOpenHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (String sql : CREATE_TABLES) {
                db.execSQL(sql);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            for (String table : TABLES) {
                db.execSQL("DROP TABLE IF EXISTS " + table);
            }
            onCreate(db);
        }
    }

}
