/*
 * Base for web screens, built on the title-bar base. It holds page titles keyed by URL, plus the
 * photo output Uri and pending file-chooser callback that subclasses fill, and a progress bar.
 * Request headers for the logged-in user and clipboard copying are delegated to BaseActivityUtils.
 */
package com.selmelia.weike.android.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.ValueCallback;

import com.selmelia.weike.android.util.BaseActivityUtils;
import com.selmelia.weike.android.view.progress.WebViewProgressBar;

import java.util.HashMap;
import java.util.Map;

/**
 * 网页界面的基类：页面标题缓存、文件选择回调、进度条和网页相关的操作
 */
public abstract class WebViewBaseActivity extends BaseTitle2Activity {

    /** 页面地址对应的标题 */
    protected Map<String, String> titles = new HashMap<String, String>();

    /** 拍照输出文件 */
    protected Uri result;

    /** 网页选择文件的回调 */
    protected ValueCallback<Uri> mUploadMessage;

    protected WebViewProgressBar progressBar;

    protected Map<String, String> getWebViewHeader() {
        return BaseActivityUtils.getWebViewHeader(getLoginedUser());
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that is
     * mapped to false.
     */
    protected boolean isPkgInstalled(String packageName) {
        try {
            getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    protected void ClipboardUse(String copy) {
        BaseActivityUtils.ClipboardUse(copy, this);
    }

    protected void startSystemBrowser(String url) {
        // The system resolves which app handles ACTION_VIEW for the URL's scheme.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
