package com.selmelia.weike.android.common;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.WhiteListUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 网页可调用的本地接口，以 "androidInterface" 加到 WebView 上。网页直接调用带 @JavascriptInterface 的方法，
 * 或经 WeikeJSBridge.callHandler(方法名, 参数...) 排队调用同名方法。快捷按钮和分享请求在主线程交给 JSCallBack，
 * 且只接受白名单内网页（WhiteListUtils）的调用。
 */
public class JsInterface {

    private static final String TAG = JsInterface.class.getSimpleName();

    /**
     * 应用内分享方式的类型码，依次对应分享菜单 inner_share 的各项：转发给联系人、班级圈、朋友圈、学习圈
     */
    private static final String[] INNER_TYPES = { "1", "2", "3", "4" };

    /**
     * 网页请求的回调，都在主线程调用
     */
    public interface JSCallBack {
        /**
         * 设置标题栏快捷按钮：有 nameValue 时显示文字按钮，否则显示 iconUrl 图标按钮；点击时执行网页的 backFn()
         */
        void setQuickBtn(String iconUrl, String nameValue, String backFn);

        /**
         * 打开分享菜单
         *
         * @param type 0 全部，1 只有应用内分享，2 只有应用外分享
         * @param innerType 允许的应用内分享类型码（可修改的列表）
         */
        void sendShare(String icon, String title, String remark, String url, int type, List<String> innerType);

        /**
         * 分享公众号信息
         */
        void sendSysSubInfo(String icon, String title, String remark, String publicIconUrl, String publicId);
    }

    private final Activity activity;
    private WebView webView;
    private LoginedUser loginedUser;
    private JSCallBack jsCallBack;

    /**
     * @param context 网页所在的界面；activity 为 null 时用它
     * @param activity 用于切换到主线程（没有时用 WebView 切换）
     */
    public JsInterface(Context context, Activity activity) {
        this.activity = activity != null ? activity : (context instanceof Activity ? (Activity) context : null);
    }

    /**
     * 全部应用内分享类型码（每次返回新的可修改列表）
     */
    public static List<String> getInnerTypes() {
        return new ArrayList<String>(Arrays.asList(INNER_TYPES));
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    public void setLoginedUser(LoginedUser loginedUser) {
        this.loginedUser = loginedUser;
    }

    public void setJsCallBack(JSCallBack jsCallBack) {
        this.jsCallBack = jsCallBack;
    }

    @JavascriptInterface
    public void setQuickBtn(final String iconUrl, final String nameValue, final String backFn) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (jsCallBack != null) {
                    jsCallBack.setQuickBtn(iconUrl, nameValue, backFn);
                }
            }
        });
    }

    /**
     * @param innerTypes 允许的应用内分享类型码：JSON 数组（如 ["1","4"]）或逗号分隔（如 "1,4"）
     */
    @JavascriptInterface
    public void sendShare(final String icon, final String title, final String remark, final String url, final int type,
            String innerTypes) {
        final List<String> innerTypeList = parseTypes(innerTypes);
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (jsCallBack != null) {
                    jsCallBack.sendShare(icon, title, remark, url, type, innerTypeList);
                }
            }
        });
    }

    @JavascriptInterface
    public void sendSysSubInfo(final String icon, final String title, final String remark, final String publicIconUrl,
            final String publicId) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (jsCallBack != null) {
                    jsCallBack.sendSysSubInfo(icon, title, remark, publicIconUrl, publicId);
                }
            }
        });
    }

    private static List<String> parseTypes(String types) {
        List<String> list = new ArrayList<String>();
        if (TextUtils.isEmpty(types)) {
            return list;
        }
        String text = types.trim();
        if (text.startsWith("[")) {
            try {
                JSONArray array = JSON.parseArray(text);
                for (int i = 0; i < array.size(); i++) {
                    list.add(array.getString(i));
                }
            } catch (RuntimeException e) {
                LogUtils.error(TAG, "分享类型格式有误：" + types, e);
            }
        } else {
            for (String type : text.split(",")) {
                if (!TextUtils.isEmpty(type.trim())) {
                    list.add(type.trim());
                }
            }
        }
        return list;
    }

    /**
     * 网页的调用在 JavaBridge 线程上，回调转到主线程执行；WebView 当前网页不在白名单内时不执行
     */
    private void runOnUi(final Runnable call) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (webView != null && WhiteListUtils.checkInList(webView.getUrl())) {
                    call.run();
                }
            }
        };
        if (activity != null) {
            activity.runOnUiThread(runnable);
        } else if (webView != null) {
            webView.post(runnable);
        }
    }
}
