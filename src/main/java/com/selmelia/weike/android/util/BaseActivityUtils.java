/*
 * Static helpers for activities: they join a logged-in user's class names or ids, route scanned QR
 * code URLs to app screens, build QR URLs, launch activities, install an APK, copy text to the
 * clipboard, build web view headers, check the network and test phone numbers. For QR routing, a
 * URL containing "/qrCode.htm" is split into query parameters, and qrcodeType picks the action.
 * The subscription login and bind types first call the server through BaseHttpTask, and that
 * task's callbacks open the next screen. PC login and the ordinary types open a screen at once,
 * and any other URL goes to the system's ACTION_VIEW handler. No state is kept between calls; each
 * method works only on the Context, user and strings it is given.
 */
package com.selmelia.weike.android.util;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.AppApplication;
import com.selmelia.weike.android.AppConstants;
import com.selmelia.weike.android.activity.BindSubscriptionActivity;
import com.selmelia.weike.android.activity.PCLoginActivity;
import com.selmelia.weike.android.activity.SubscriptionLoginActivity;
import com.selmelia.weike.android.activity.UserInfoActivity;
import com.selmelia.weike.android.activity.common.WebViewActivity;
import com.selmelia.weike.android.activity.mycircle.CircleInfoActivity;
import com.selmelia.weike.android.activity.myclass.MyClassSearchAddTwoActivity;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.entity.Clazz;
import com.selmelia.weike.android.entity.EtohUser;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.PublicInfo;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.WebsiteConfig;
import com.selmelia.weike.android.enums.QRCodeEnum;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holder of static methods only; it has no fields, so callers never need an instance.
 */
public class BaseActivityUtils {

    /**
     * 对用户对象进行检查和处理
     * 
     * @param loginedUser 用户对象
     * @return TRUE则需要重新登录进行处理，否则不需要
     */
    public static boolean checkLoginedUser(LoginedUser loginedUser) {
        // 检查域名是否失效
        WebsiteConfig websiteConfig = loginedUser.getWebsiteConfig();
        // True only when the user has no website config; the loginedUser argument itself must be
        // non-null, because getWebsiteConfig is called on it directly.
        return websiteConfig == null;
    }

    /**
     * Joins the names of the user's classes with commas, in list order; for classes named A and B
     * the result is "A,B". A null user, or an empty or null class list, gives "".
     */
    public static String getAllClassName(LoginedUser loginedUser) {
        if (loginedUser == null) {
            return "";
        }
        List<Clazz> clazzList = loginedUser.getClassList();
        if (Validators.isEmpty(clazzList)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Clazz clazz : clazzList) {
            sb.append(clazz.getName()).append(",");
        }
        // Drops the comma after the last name; the isEmpty check above guarantees at least one
        // comma was appended, so length() - 1 is a valid index. A null name is appended as the
        // text "null".
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * Same as getAllClassName but joins class ids; ids 3 and 7 give "3,7", and a null user or
     * empty list gives "".
     */
    public static String getAllClassId(LoginedUser loginedUser) {
        if (loginedUser == null) {
            return "";
        }
        List<Clazz> clazzList = loginedUser.getClassList();
        if (Validators.isEmpty(clazzList)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Clazz clazz : clazzList) {
            sb.append(clazz.getId()).append(",");
        }
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * <b>描述：</b>二维码扫描处理，若为相应连接则进行相应动作，若为其他连接则提示并访问.
     * @param context
     * @param loginedUser
     * @param url
     * @param isFromCircleSearch
     */
    public static void dealQRScanResult(Context context, LoginedUser loginedUser, String url, boolean isFromCircleSearch) {
        // With no network it shows a toast and returns before the URL is even parsed, so no screen
        // or request is started.
        if (!ContextUtils.hasNetwork(context)) {
            ToastUtils.displayTextShort(context, "请先连接Wifi或蜂窝网络");
            return;
        }
        Uri uri = Uri.parse(url);
        // This is a substring test on the whole URL, so the marker counts wherever it appears, not
        // only in the path.
        if (url.contains("/qrCode.htm")) {
            // App codes are handled by addAction, which also carries isFromCircleSearch through to
            // the circle screen.
            addAction(context, loginedUser, uri, isFromCircleSearch);
        } else {
            try {
                // Any other scanned text is handed to whatever app handles its URI; if none can,
                // startActivity throws and the catch below shows a toast instead.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
            } catch (Exception e) {
                ToastUtils.displayTextShort(context, "暂不支持该类型条码!");
                e.printStackTrace();
            }
        }
    }

    /**
     * <b>描述：</b>二维码扫描处理，若为相应连接则进行相应动作(用于切换班级)，若为其他连接则提示并访问.
     * @param context
     * @param loginedUser
     * @param isParentAdd
     *            是否为家长加入班级操作
     * @param url
     */
    public static void dealQRScanResult(Context context, LoginedUser loginedUser, boolean isParentAdd, String childId, String url) {

        // Unlike the other overload, this one has no network check, adds parent-join extras in the
        // CLAZZ case and has no isFromCircleSearch extra for circles.
        Uri uri = Uri.parse(url);
        if (url.contains("/qrCode.htm")) {
            // All four query parameters are read up front; a parameter missing from the URL comes
            // back as null.
            String objectId = uri.getQueryParameter("objectId");
            String qrcodeType = uri.getQueryParameter("qrcodeType");
            final String qrcodeValue = uri.getQueryParameter("qrcodeValue");
            final String publicId = uri.getQueryParameter("publicId");

            // One Intent is shared by every branch; it is final so the anonymous callbacks below
            // can capture it and fill it in later, when the server answers.
            final Intent intent = new Intent();

            // 订阅号动作
            if (QRCodeEnum.valueOfStr(qrcodeType) == QRCodeEnum.SUBSCRIPTION_LOGIN) {
                // 先判断是否绑了订阅号（是否登录过）
                BaseHttpTask bindJudgeTask = new BaseHttpTask(context, false);
                // Runs when bindJudge succeeds: a non-empty list of bound subscriptions opens the
                // subscription login screen with success true, the scanned qrcodeValue and the
                // list; an empty list opens nothing.
                bindJudgeTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void successCallback(Results results) {
                        List<PublicInfo> publicList = (List<PublicInfo>) results.getObject();
                        if (!Validators.isEmpty(publicList)) {

                            intent.setClass(context, SubscriptionLoginActivity.class);
                            intent.putExtra("success", true);
                            intent.putExtra("qrcodeValue", qrcodeValue);
                            // The cast picks the Serializable overload of putExtra; the list's
                            // runtime class must be Serializable or the cast throws.
                            intent.putExtra("publicList", (Serializable) publicList);
                            context.startActivity(intent);
                        }
                    }
                });
                // On failure the result object is read as a JSON string; a code of 2 opens the
                // login screen with success false and no list, and any other code shows the server
                // message if there is one. An empty result string does nothing.
                bindJudgeTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                    @Override
                    public void failCallback(Results results) {
                        String resultStr = (String) results.getObject();
                        if (!Validators.isEmpty(resultStr)) {
                            JSONObject resultJson = JSON.parseObject(resultStr);
                            // fastjson's getIntValue gives 0 when "code" is absent, so a reply
                            // without a code falls to the message branch.
                            int code = resultJson.getIntValue("code");
                            if (code == 2) {
                                intent.setClass(context, SubscriptionLoginActivity.class);
                                intent.putExtra("success", false);
                                context.startActivity(intent);
                            } else {
                                if (!Validators.isEmpty(results.getMessage())) {
                                    ToastUtils.displayTextShort(context, results.getMessage());
                                }
                            }
                        }
                    }
                });
                // Turns the raw reply into the subscription list; the success callback casts
                // results.getObject() to List<PublicInfo>, matching what this returns.
                bindJudgeTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

                    @Override
                    public Object dataCallback(JSONObject jsonData) throws JSONException {
                        return JsonEntityUtils.getBindSubList(jsonData);
                    }
                });

                // The task gets three positional Params, in order: the user's ticket, the endpoint
                // URL and the form fields. Every request in this file uses that same order.
                Params param1 = new Params(loginedUser.getTicket());

                // The endpoint is built from the user's website config, so that config must be
                // non-null, the same condition checkLoginedUser tests; a base of B gives
                // B/public/2/bindJudge.json.
                String webbindJudgeUrl = loginedUser.getWebsiteConfig().getEtohUrl() + "/public/2/bindJudge.json";
                Params param2 = new Params(webbindJudgeUrl);

                Map<String, String> paramsMap = new HashMap<String, String>();
                paramsMap.put("userId", loginedUser.getUserId());
                Params param3 = new Params(paramsMap);

                // All three callbacks are registered before execute, so they are in place before
                // the request starts.
                bindJudgeTask.execute(param1, param2, param3);
            } else if (QRCodeEnum.valueOfStr(qrcodeType) == QRCodeEnum.SUBSCRIPTION_BIND) {
                // 先判断是否绑了订阅号（是否登录过）
                BaseHttpTask bindTask = new BaseHttpTask(context, false);
                // The data callback below passes the JSON through unchanged, so the result object
                // here is that JSONObject; its name and icon go, with the publicId taken from the
                // scanned URL, to the bind screen.
                bindTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                    @Override
                    public void successCallback(Results results) {
                        JSONObject resultJson = (JSONObject) results.getObject();

                        if (resultJson != null) {
                            String name = JsonEntityUtils.getNotNullString(resultJson, "name");
                            String iconUrl = JsonEntityUtils.getNotNullString(resultJson, "icon");

                            intent.setClass(context, BindSubscriptionActivity.class);
                            intent.putExtra("publicId", publicId);
                            intent.putExtra("iconUrl", iconUrl);
                            intent.putExtra("name", name);

                            context.startActivity(intent);
                        }

                    }
                });
                // A failed bind check only shows the server message; no screen is opened.
                bindTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                    @Override
                    public void failCallback(Results results) {
                        if (!Validators.isEmpty(results.getMessage())) {
                            ToastUtils.displayTextShort(context, results.getMessage());
                        }
                    }
                });
                bindTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

                    @Override
                    public Object dataCallback(JSONObject jsonData) throws JSONException {
                        return jsonData;
                    }
                });

                Params param1 = new Params(loginedUser.getTicket());

                // Same base URL rule as above, but this endpoint also receives the publicId next
                // to the userId.
                String webbindJudgeUrl = loginedUser.getWebsiteConfig().getEtohUrl() + "/public/2/bindPublicJudge.json";
                Params param2 = new Params(webbindJudgeUrl);

                Map<String, String> paramsMap = new HashMap<String, String>();
                paramsMap.put("userId", loginedUser.getUserId());
                paramsMap.put("publicId", publicId);
                Params param3 = new Params(paramsMap);

                bindTask.execute(param1, param2, param3);
            } else if (QRCodeEnum.valueOfStr(qrcodeType) == QRCodeEnum.PC_LOGIN) {
                // PC登录
                intent.setClass(context, PCLoginActivity.class);
                // PC login needs no server call here; the scanned qrcodeValue is passed straight
                // to the PC login screen.
                intent.putExtra("qrcodeValue", qrcodeValue);
                context.startActivity(intent);
            } else {
                // 普通动作
                switch (QRCodeEnum.valueOfStr(qrcodeType)) {
                    // Joining a class: is_parent_add is always sent, but child_id only when it is
                    // a parent joining for a child.
                    case CLAZZ:// 加班动作
                        intent.setClass(context, MyClassSearchAddTwoActivity.class);
                        intent.putExtra("class_id", objectId);
                        intent.putExtra("is_qr_scan", true);
                        intent.putExtra("is_parent_add", isParentAdd);
                        if (isParentAdd) {
                            intent.putExtra("child_id", childId);
                        }
                        break;
                    case CIRCLE:// 进入圈子动作
                        intent.setClass(context, CircleInfoActivity.class);
                        intent.putExtra("circleId", objectId);
                        break;
                    case USER:// 添加联系人
                        intent.setClass(context, UserInfoActivity.class);
                        EtohUser etohUser = new EtohUser();
                        etohUser.setUserId(objectId);
                        intent.putExtra("userinfo", etohUser);
                        break;
                    // Unknown types open the full scanned URL in the in-app web view and return,
                    // so the Intent, which has no target class, is never started.
                    default:
                        WebViewActivity.showWebViewPageByUrl(context, uri.toString());
                        return;
                }
                // Reached only from the three cases above, so the Intent always has a target class
                // here; this call has no try/catch.
                context.startActivity(intent);
            }
        } else {
            try {
                // Same fallback as the other overload: non-app URLs go to the system viewer, and a
                // failure ends in a toast.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
            } catch (Exception e) {
                ToastUtils.displayTextShort(context, "暂不支持该类型条码!");
                e.printStackTrace();
            }
        }
    }

    /**
     * <b>描述：</b>执行二维码地址相应动作
     * @param context
     * @param loginedUser
     * @param uri
     * @param isFromCircleSearch
     */
    private static void addAction(Context context, LoginedUser loginedUser, Uri uri, final boolean isFromCircleSearch) {
        // Same routing as the switching overload, except that publicId and objectId are read only
        // in the branches that use them, CLAZZ carries no parent extras and CIRCLE carries
        // isFromCircleSearch.
        final Intent intent = new Intent();
        String qrcodeType = uri.getQueryParameter("qrcodeType");
        final String qrcodeValue = uri.getQueryParameter("qrcodeValue");
        // Logs the raw qrcodeType before it is mapped to a QRCodeEnum.
        LogUtils.debug("QRCodeEnum:", qrcodeType);

        // 如果是订阅号，改动
        if (QRCodeEnum.valueOfStr(qrcodeType) == QRCodeEnum.SUBSCRIPTION_LOGIN) {
            // 先判断是否绑了订阅号（是否登录过）
            BaseHttpTask bindJudgeTask = new BaseHttpTask(context, false);
            // If the user has bound subscriptions, opens the subscription login screen with
            // success true, the scanned value and the list; an empty list opens nothing.
            bindJudgeTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                @SuppressWarnings("unchecked")
                @Override
                public void successCallback(Results results) {
                    List<PublicInfo> publicList = (List<PublicInfo>) results.getObject();
                    if (!Validators.isEmpty(publicList)) {

                        intent.setClass(context, SubscriptionLoginActivity.class);
                        intent.putExtra("success", true);
                        intent.putExtra("qrcodeValue", qrcodeValue);
                        intent.putExtra("publicList", (Serializable) publicList);
                        context.startActivity(intent);
                    }
                }
            });
            // Code 2 in the failure JSON opens the login screen with success false; other codes
            // only show the message; an empty result string does nothing.
            bindJudgeTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                @Override
                public void failCallback(Results results) {
                    String resultStr = (String) results.getObject();
                    if (!Validators.isEmpty(resultStr)) {
                        JSONObject resultJson = JSON.parseObject(resultStr);
                        int code = resultJson.getIntValue("code");
                        if (code == 2) {
                            intent.setClass(context, SubscriptionLoginActivity.class);
                            intent.putExtra("success", false);
                            context.startActivity(intent);
                        } else {
                            if (!Validators.isEmpty(results.getMessage())) {
                                ToastUtils.displayTextShort(context, results.getMessage());
                            }
                        }
                    }
                }
            });
            bindJudgeTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

                @Override
                public Object dataCallback(JSONObject jsonData) throws JSONException {
                    return JsonEntityUtils.getBindSubList(jsonData);
                }
            });

            Params param1 = new Params(loginedUser.getTicket());

            // Requires a non-null website config; the reply is turned into the bound subscription
            // list by the data callback above.
            String webbindJudgeUrl = loginedUser.getWebsiteConfig().getEtohUrl() + "/public/2/bindJudge.json";
            Params param2 = new Params(webbindJudgeUrl);

            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("userId", loginedUser.getUserId());
            Params param3 = new Params(paramsMap);

            bindJudgeTask.execute(param1, param2, param3);
        } else if (QRCodeEnum.valueOfStr(qrcodeType) == QRCodeEnum.SUBSCRIPTION_BIND) {
            // 先判断是否绑了订阅号（是否登录过）
            final String publicId = uri.getQueryParameter("publicId");
            // The bind check sends userId and publicId; on success, the name and icon from the
            // reply go, with publicId, to the bind screen.
            BaseHttpTask bindTask = new BaseHttpTask(context, false);
            bindTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                @Override
                public void successCallback(Results results) {
                    JSONObject resultJson = (JSONObject) results.getObject();

                    if (resultJson != null) {
                        String name = JsonEntityUtils.getNotNullString(resultJson, "name");
                        String iconUrl = JsonEntityUtils.getNotNullString(resultJson, "icon");

                        intent.setClass(context, BindSubscriptionActivity.class);
                        intent.putExtra("publicId", publicId);
                        intent.putExtra("iconUrl", iconUrl);
                        intent.putExtra("name", name);

                        context.startActivity(intent);
                    }

                }
            });
            bindTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                @Override
                public void failCallback(Results results) {
                    if (!Validators.isEmpty(results.getMessage())) {
                        ToastUtils.displayTextShort(context, results.getMessage());
                    }
                }
            });
            bindTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

                @Override
                public Object dataCallback(JSONObject jsonData) throws JSONException {
                    return jsonData;
                }
            });

            Params param1 = new Params(loginedUser.getTicket());

            String webbindJudgeUrl = loginedUser.getWebsiteConfig().getEtohUrl() + "/public/2/bindPublicJudge.json";
            Params param2 = new Params(webbindJudgeUrl);

            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("userId", loginedUser.getUserId());
            paramsMap.put("publicId", publicId);
            Params param3 = new Params(paramsMap);

            bindTask.execute(param1, param2, param3);
        } else if (QRCodeEnum.valueOfStr(qrcodeType) == QRCodeEnum.PC_LOGIN) {
            // PC登录
            intent.setClass(context, PCLoginActivity.class);
            intent.putExtra("qrcodeValue", qrcodeValue);
            // Opens the PC login screen with the scanned qrcodeValue; no request is made.
            context.startActivity(intent);
        } else {
            // objectId is read only for the ordinary types, where it names the class, circle or
            // user to open.
            String objectId = uri.getQueryParameter("objectId");
            // 普通动作
            switch (QRCodeEnum.valueOfStr(qrcodeType)) {
                case CLAZZ:// 加班动作
                    intent.setClass(context, MyClassSearchAddTwoActivity.class);
                    intent.putExtra("class_id", objectId);
                    intent.putExtra("is_qr_scan", true);
                    break;
                case CIRCLE:// 进入圈子动作
                    intent.setClass(context, CircleInfoActivity.class);
                    intent.putExtra("circleId", objectId);
                    // Tells the circle screen whether the scan started from circle search, as
                    // given by the caller.
                    intent.putExtra("isFromCircleSearch", isFromCircleSearch);
                    break;
                case USER:// 添加联系人
                    intent.setClass(context, UserInfoActivity.class);
                    EtohUser etohUser = new EtohUser();
                    // Only the userId is set on the EtohUser; the profile screen receives it as
                    // the userinfo extra.
                    etohUser.setUserId(objectId);
                    intent.putExtra("userinfo", etohUser);
                    break;
                default:// 其他动作，直接访问
                    // Returns early so the untargeted Intent is not started; the URL is shown in
                    // the in-app web view.
                    WebViewActivity.showWebViewPageByUrl(context, uri.toString());
                    return;
            }
            // Unlike the switching overload, a failure to start the chosen screen is caught and
            // shown as a toast.
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                ToastUtils.displayTextShort(context, "暂不支持该类型条码!");
                e.printStackTrace();
            }
        }
    }

    /**
     * Appends the three query parameters to url as given, with no encoding; url U, objectId 5,
     * qrcodeType t and mapType 1 give "U?objectId=5&qrcodeType=t&mapType=1". A null objectId or
     * qrcodeType is appended as "null".
     */
    public static String getQRUrl(String url, String objectId, String qrcodeType, int mapType) {
        StringBuilder sb = new StringBuilder();
        sb.append(url);
        sb.append("?objectId=").append(objectId);
        sb.append("&qrcodeType=").append(qrcodeType);
        sb.append("&mapType=").append(mapType);

        return sb.toString();
    }

    /**
     * Loads the activity class by its fully qualified name and starts it with source attached as a
     * string extra; an unknown name only prints the stack trace and starts nothing.
     */
    public static void gotoActivity(Context context, String className, String source) {
        try {
            @SuppressWarnings("rawtypes")
            Class activityClass = Class.forName(className);
            Intent intent = new Intent(context, activityClass);
            intent.putExtra("", source);
            context.startActivity(intent);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void installApk(Context context, File file) {
        if (file != null && file.exists()) {
            Intent intent = new Intent();
            // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an Activity, such
            // as the application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.fromFile(file);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent);
        }
    }

    /**
     * 复制文本列子
     * 
     * @param copy
     * @param context
     */
    @SuppressLint("NewApi")
    public static void ClipboardUse(String copy, Context context) {
        // Both branches fetch the same system service and differ only in which ClipboardManager
        // class they cast it to; API 11 and above use the android.content one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {// 如果大于 or 等于 11 就调用 新的 API
            ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(copy);
        } else {
            // 否则如果小于 11，调用老的 API
            android.text.ClipboardManager cc = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            cc.setText(copy);
        }
    }

    /**
     * 获取公共webview headers参数
     * 
     * @param loginedUser
     * @return
     */
    public static Map<String, String> getWebViewHeader(LoginedUser loginedUser) {
        // Builds a new map on each call, so callers may add to it. wkver and app are always
        // present, and userId only when a user is given.
        Map<String, String> map = new HashMap<String, String>();

        map.put("wkver", AppConstants.appVersion);// 版本号
        map.put("app", AreaPackageConfig.getAreaType());// 区域包类型类型

        if (loginedUser != null) {
            map.put("userId", loginedUser.getUserId());// 用户Id
        }
        return map;
    }

    /**
     * 检查手机网络状况
     */
    public static boolean checkNetWork() {
        // 检查网络情况
        if (!ContextUtils.hasNetwork(AppApplication.getApplication())) {
            // Uses the application context, so it can be called without an Activity; when offline
            // it shows a toast and returns false.
            ToastUtils.displayTextShort(AppApplication.getApplication(), "网络不可用，请检查网络设置");
            return false;
        }
        return true;
    }

    public static boolean matchPhone(String phone) {

        // matches() requires the whole string to fit: 11 digits, the first 1 and the second 3 to
        // 8. An 11-digit string starting 13 passes, but one starting 12, or one of 10 digits,
        // fails. The pattern is compiled again on each call.
        Pattern p = Pattern.compile("^[1][3-8]\\d{9}");

        Matcher m = p.matcher(phone);

        return m.matches();
    }

}
