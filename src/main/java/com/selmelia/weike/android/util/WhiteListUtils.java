/*
 * Decides whether a URL's host is allowed. checkInList parses the host, lowercases it and compares
 * it against a list that getWhiteHosts rebuilds on every call from the logged-in user's site
 * config and the cloud URL preference. addHost turns each configured URL into a lowercase host.
 */
package com.selmelia.weike.android.util;

import android.net.Uri;

import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.weike.android.AppApplication;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.asynctask.CloudUploadTask;
import com.selmelia.weike.android.entity.LoginedUser;

import java.util.ArrayList;
import java.util.List;

/**
 * 网页白名单：应用服务器和云存储的域名（及其子域名）在白名单内。
 * 白名单内的网页只允许加载白名单内的资源
 */
public class WhiteListUtils {

    /**
     * url 的域名是否在白名单内（与白名单域名相同或是其子域名）；url 为空或没有域名时为 false
     */
    public static boolean checkInList(String url) {
        if (url == null || url.length() == 0) {
            return false;
        }
        // Uri.parse gives no host for relative or scheme-less strings, so those URLs are rejected.
        String host = Uri.parse(url).getHost();
        if (host == null || host.length() == 0) {
            return false;
        }
        // Both sides are lowercased (here and in addHost), so the comparison ignores case.
        host = host.toLowerCase();
        for (String allowed : getWhiteHosts()) {
            // The leading dot lets img.example.com match example.com, while notexample.com does
            // not match it.
            if (host.equals(allowed) || host.endsWith("." + allowed)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 白名单域名：当前用户的应用服务器地址、云存储地址（设置 cloud.url，默认取字符串资源 cloud_url）
     */
    private static List<String> getWhiteHosts() {
        // Rebuilt on each call, so a changed login or preference takes effect at once; an empty
        // list rejects every URL.
        List<String> hosts = new ArrayList<String>();
        LoginedUser loginedUser = AppApplication.getLoginedUser();
        if (loginedUser != null && loginedUser.getWebsiteConfig() != null) {
            addHost(hosts, loginedUser.getWebsiteConfig().getEtohUrl());
        }
        AppApplication application = AppApplication.getApplication();
        if (application != null) {
            // A stored preference value wins; the cloud_url string resource is used only as the
            // default.
            addHost(hosts, PreferenceModel.instance(application).getString(CloudUploadTask.CLOUD_URL,
                    application.getString(R.string.cloud_url)));
        }
        return hosts;
    }

    private static void addHost(List<String> hosts, String url) {
        if (url == null || url.length() == 0) {
            return;
        }
        String host = Uri.parse(url).getHost();
        if (host != null && host.length() > 0) {
            hosts.add(host.toLowerCase());
        }
    }
}
