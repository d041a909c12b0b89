/*
 * Hosts one web page in an Android WebView, set up from launch extras, and gives page script
 * access to native features. onCreate reads the start URL and display options, tunes WebSettings,
 * registers the JsInterface bridge, builds the bottom share/options popup, and loads the page with
 * the headers from getWebViewHeader. Page script calls back through JsInterface to store the share
 * fields (shareTitle, shareUrl, shareIcon, shareRemark, wxPicPath). The popup's onClick later
 * reads those fields to forward the link to chat, class or learning circles, WeChat or QQ.
 * MyWebViewChromeClient swaps the WebView for a fullscreen landscape video container and back. It
 * also runs file uploads through a chooser whose answer comes back in onActivityResult.
 */
package com.selmelia.weike.android.activity.common;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.selmelia.andframe.bigapple.io.IOUtils;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.BaseTitle2Activity;
import com.selmelia.weike.android.activity.WebViewBaseActivity;
import com.selmelia.weike.android.activity.chat.ForwordActivity;
import com.selmelia.weike.android.activity.clazzcircle.SendShareToClassActivity;
import com.selmelia.weike.android.activity.mycircle.ShareToChoseCircleActivity;
import com.selmelia.weike.android.common.Constants;
import com.selmelia.weike.android.common.JsInterface;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.entity.WebSettingConfig;
import com.selmelia.weike.android.entity.chat.MsgDetail;
import com.selmelia.weike.android.entity.learning.LearningCircle;
import com.selmelia.weike.android.enums.ChatSendEnum;
import com.selmelia.weike.android.enums.ShareStatusEnum;
import com.selmelia.weike.android.enums.ShareTypeEnum;
import com.selmelia.weike.android.enums.UserType;
import com.selmelia.weike.android.enums.VoiceMsgType;
import com.selmelia.weike.android.inputbox.EmotionEditText;
import com.selmelia.weike.android.service.LearningShareService;
import com.selmelia.weike.android.util.AreaPackageConfig;
import com.selmelia.weike.android.util.ImageUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.SecurityUtils;
import com.selmelia.weike.android.util.StringUtil;
import com.selmelia.weike.android.util.ThreadUtils;
import com.selmelia.weike.android.util.ToastUtils;
import com.selmelia.weike.android.util.WhiteListUtils;
import com.selmelia.weike.android.util.alterdialog.AlterDialogForShareGzhToLearn;
import com.selmelia.weike.android.view.progress.WebViewProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.zdsoft.weixinserver.enums.MsgType;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

/**
 * The lint suppression covers the setJavaScriptEnabled calls in onCreate and onPageFinished. The
 * activity is also the click listener for every entry of the share popup.
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends WebViewBaseActivity implements OnClickListener {
    
    /**
     * Used as the log tag and as the name of the icon download thread started in sendShare.
     */
    public static final String TAG = "WebViewActivity";
    
    /**
     * Keeps all launch extra keys under one "param." prefix, so PARAM_URL is "param.url".
     */
    private static final String PARAM_PRIFIX = "param.";
    public static final String PARAM_URL = PARAM_PRIFIX + "url";
    /**
     * onCreate reads this with a default of false, but every showWebViewPageByUrl overload writes
     * it explicitly, and it is true unless the caller passes false.
     */
    public static final String PARAM_SUPPORT_HTML5 = PARAM_PRIFIX + "support.html5";
    public static final String PARAM_USE_WIDE_VIEW_PORT = PARAM_PRIFIX + "use.wide.view.port";
    /**
     * Key for a serialized WebSettingConfig; onCreate reads only its custom-back flag and its bar
     * color.
     */
    public static final String PARAM_NAVIGATION_SETTINGS = PARAM_PRIFIX + "navigation.settings";

    
    @InjectView(R.id.webView)
    private WebView webView;
    
    @InjectView(R.id.root_layout)
    private RelativeLayout rootLayout;
    
    /**
     * Dim overlay that is shown while the bottom popup is open and hidden again by the popup's
     * dismiss listener.
     */
    @InjectView(R.id.foreground)
    private View foreGround;
    /**
     * Container that receives the page's fullscreen video view in onShowCustomView;
     * onHideCustomView and onDestroy empty it again.
     */
    @InjectView(R.id.video_view)
    private FrameLayout videoview;
    
    /**
     * Non-null only between onShowCustomView and onHideCustomView; the double-tap listener checks
     * customView before leaving fullscreen.
     */
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Kept in a field so onBackPress and the double-tap listener can call onHideCustomView on the
     * same instance the WebView uses.
     */
    private WebChromeClient webChromeClient;
    
    /**
     * Created and registered in initJsInterface and used only by the two WeChat share branches of
     * onClick.
     */
    private IWXAPI wxApi;
    private String wxPicPath; // 微信好友、朋友圈  用于获取本地图片分享的路径
    /**
     * Computed once when the class loads, under the external storage root. copyImagToSD fills it
     * from the raw share_icon resource, and it is the fallback thumbnail whenever wxPicPath cannot
     * be decoded.
     */
    public static final String SHARE_ICON_PATH =Environment.getExternalStorageDirectory()+"/weike/share_icon.png"; // 默认分享图标
    /**
     * Set only when WebView.onPause was actually called (API 11 and later), so onResume calls
     * WebView.onResume only after a matching pause.
     */
    private boolean isOnPause = false;
    
    private String url;
    /**
     * True when the start URL passes WhiteListUtils.checkInList. It is computed once in onCreate
     * and then makes shouldInterceptRequest block every non-listed resource, on later pages as
     * well.
     */
    private boolean needCheckResource = false;
    /**
     * Title bar color: first taken from WebSettingConfig, then replaced by the "wktc" query
     * parameter when the URL carries one.
     */
    private String headColor;
    
    /**
     * Package-private flag that is true only while a custom fullscreen view is shown; onBackPress
     * checks it before anything else.
     */
    boolean mIsVideoFullscreen = false; // 是否是全屏模式
    /**
     * Built once by initCommonPopupWindow; it is never built when onCreate finishes early because
     * the URL is empty.
     */
    private PopupWindow bottomPopupWindow=null;
    /**
     * Static, so it is shared by every instance of this activity and replaced each time
     * initJsInterface runs. onActivityResult forwards results to it for the QQ share callbacks.
     */
    public static Tencent mTencent;//分享到QQ时用到的sdk
    private String shareIcon; // 分享图片
    private String shareTitle;// 分享标题
    /**
     * Starts empty and keeps its previous value when a later share request passes a null remark.
     */
    private String shareRemark = "";// 分享说明
    private String shareUrl;// 分享url
    
    /**
     * When true, back presses go to the page's wkGoBack() function instead of the WebView history.
     */
    private boolean customBack = false; // 是否由页面处理返回键
    
    /**
     * The title bar's left action finishes the activity. The right "more" icon opens the bottom
     * popup with only the other_option section visible, the reverse of what resetPopupWindow does
     * for a share request.
     */
    @Override
    protected BaseTitle2Activity.TitleBarWraper initTitle() {
        return new BaseTitle2Activity.TitleBarWraper(null, new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
            
        }, 
        R.drawable.more_unclick,
        new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Switches the shared popup to its options section, because it may still show the
                // share section from the last share request.
                if (bottomPopupWindow != null && bottomPopupWindow.getContentView() != null) {
                    bottomPopupWindow.getContentView().findViewById(R.id.share_area).setVisibility(View.GONE);
                    bottomPopupWindow.getContentView().findViewById(R.id.other_option).setVisibility(View.VISIBLE);
                }
                
                popupWindwShowSeting();
            }
        });
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The layout must be set before the annotated views and progressBar are used below. The
        // default share icon is then copied to SHARE_ICON_PATH, but only if no file is there yet.
        setContentView(R.layout.common_webpage);

        // 复制图片到指定目录
        copyImagToSD(SHARE_ICON_PATH);

        // The chrome client is created up front because onBackPress and the touch listener call it
        // directly, not only through the WebView.
        webChromeClient = new MyWebViewChromeClient();
        
        
        Intent intent = getIntent();
        // Navigation settings are optional. Without them customBack stays false, and headColor
        // stays null unless the URL supplies a color.
        if(intent.hasExtra(PARAM_NAVIGATION_SETTINGS)) {
            WebSettingConfig webSettingConfig = (WebSettingConfig)intent.getSerializableExtra(PARAM_NAVIGATION_SETTINGS);
            if(webSettingConfig != null) {
                this.customBack = webSettingConfig.isCustomBack();
                this.headColor = webSettingConfig.getBarColor();
            }
        }
        
        // The "more" button drawable is resolved through SkinResourcesUtils rather than plain
        // resources.
        moreImage.setBackgroundDrawable(SkinResourcesUtils.getDrawable(R.drawable.more_selector));
        
        progressBar = (WebViewProgressBar)findViewById(R.id.progressBar);
        
        url = intent.getStringExtra(PARAM_URL);
        LogUtils.debug(TAG, url);
        
        if (!Validators.isEmpty(url) && !url.startsWith("http")) {
            url = "http://" + url;
        }
        
        // An empty URL closes the screen after a short toast and skips all WebView setup, popup
        // creation and loading.
        if (Validators.isEmpty(url)) {
            
            ToastUtils.displayTextShort(this, "请求地址为空");
            finish();
        } else {
            
            // URL地址可设置标题栏颜色
            try {
                // wktc=FF0000或者#FF0000
                String titleColor = Uri.parse(url).getQueryParameter("wktc");
                // For a URL ending in "?wktc=FF0000" the color becomes "#FF0000". A color from the
                // URL always overrides the bar color from the settings object.
                if(!Validators.isEmpty(titleColor)) {
                    headColor = titleColor;
                }

                // The "#" prefix is added when missing. Color.parseColor throws on a malformed
                // value; the catch below logs it and the page still loads with the default bar.
                if (!Validators.isEmpty(headColor)) {
                    if (!headColor.startsWith("#")) {
                        headColor = "#" + headColor;
                    }
                    
                    frameHead.setBackgroundColor(Color.parseColor(headColor));
                    
                    // Any bar color except white (compared case-insensitively) turns the title and
                    // right-button text white; "#FFFFFF" keeps the original text colors.
                    if (!headColor.toLowerCase().equals("#ffffff")) {
                        title.setTextColor(Color.WHITE);
                        rightBtn.setTextColor(Color.WHITE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.error(TAG, "webview set title color error");
            }
            
            // 判断是否是在webview中需要验证白名单的url
            needCheckResource = WhiteListUtils.checkInList(url);
            
            // When the extras are absent, the defaults are no HTML5 storage and wide viewport on.
            boolean isSupportHtml5 = intent.getBooleanExtra(PARAM_SUPPORT_HTML5, false);
            boolean isUseWideViewPort = intent.getBooleanExtra(PARAM_USE_WIDE_VIEW_PORT, true);
            
            // 设置webview的属性
            WebSettings webSettings = webView.getSettings();
            
            // 设置WebView支持缩放
            webSettings.setSupportZoom(true);
            // Built-in zoom enables pinch zoom. On API 11 and later the on-screen zoom buttons are
            // hidden, while pinching still works.
            webSettings.setBuiltInZoomControls(true);
            
 
            // 是否展示缩放按钮
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webSettings.setDisplayZoomControls(false);
            }
            
            if (isUseWideViewPort) {
                // 将图片调整到合适的WebView的大小
                webSettings.setUseWideViewPort(true);
            }
            
            // 缩放至屏幕大小
            webSettings.setLoadWithOverviewMode(true);
            // Overview mode together with NARROW_COLUMNS fits the page width to the screen on
            // first load.
            webSettings.setLayoutAlgorithm(LayoutAlgorithm.NARROW_COLUMNS);
            
            // 支持JavaScript
            webSettings.setJavaScriptEnabled(true);
            
            
            
            // 支持插件
            webSettings.setPluginState(PluginState.ON);
            
            // 新加UA标识
            String ua = webSettings.getUserAgentString();
            // Every request from this WebView carries the stock user agent with "_weike" appended:
            // a stock string S becomes S + "_weike".
            webSettings.setUserAgentString(ua + "_weike");
            
            // 不保存密码
            webSettings.setSavePassword(false);
            
            // 支持HTML5的离线存储功能
            if (isSupportHtml5) {
                // In HTML5 mode the app cache is capped at 8 * 1024 * 1024 = 8,388,608 bytes in
                // the app's private cache directory, and DOM storage and file access are enabled.
                // None of these are turned on otherwise.
                webSettings.setAppCacheEnabled(true);
                webSettings.setAppCacheMaxSize(8 * 1024 * 1024);// 设置离线缓存最大值，1024*1024为1MB
                String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
                webSettings.setAppCachePath(appCachePath);// 设置离线缓存路径
                webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);// 设置离线缓存使用模式
                
                // HTML5数据本地存储
                webSettings.setDomStorageEnabled(true);
                
                // HTML5文件系统存储方式
                webSettings.setAllowFileAccess(true);
            }
            
            // Must run before the first loadUrl so the "androidInterface" object exists when the
            // page script starts; it also builds the bottom popup.
            initJsInterface();
            
            // Decides which navigations stay in this WebView, filters resources, drives the
            // progress bar and injects the JS bridge after each page.
            webView.setWebViewClient(new WebViewClient() {
                
                @Override
                public void onScaleChanged(WebView view, float oldScale, float newScale) {
                    
                    LogUtils.debug(TAG, "onScaleChanged:" + oldScale + ":" + newScale);
                    super.onScaleChanged(view, oldScale, newScale);
                }
                
                // 需要验证白名单时，拦截不在白名单中的资源
                @Override
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                    LogUtils.debug(TAG, "resource:" + url);
                    if (needCheckResource) {
                        // A blocked resource gets a WebResourceResponse with null MIME type,
                        // encoding and stream, so the WebView uses this empty answer instead of
                        // loading it.
                        return WhiteListUtils.checkInList(url) ? super.shouldInterceptRequest(view, url) : new WebResourceResponse(null, null, null);
                    }
                    
                    return super.shouldInterceptRequest(view, url);
                }

                // Always returns true, so the WebView never navigates on its own. The bridge's
                // queue URL makes the page flush its queued messages, http and https links load
                // here with the app headers, and any other scheme goes to the system through
                // ACTION_VIEW.
                @Override
                public boolean shouldOverrideUrlLoading(final WebView view, final String url) { // 返回true表示自己处理url
                    LogUtils.debug(TAG, "override url:" + url);
                    
                    if ("weikescheme://__WEIKEJB_QUEUE_MESSAGE__".equals(url)) {
                        view.loadUrl("javascript:WeikeJSBridge.fetchQueue();");
                    } else if (url.startsWith("http")) {
                        view.loadUrl(url, getWebViewHeader());
                        // Navigating away drops any quick button the previous page set through
                        // setQuickBtn, because that button calls a function of that page.
                        rightBtn.setVisibility(View.GONE);
                        quickBtnArea.setVisibility(View.GONE);
                    } else {
                        
                        // If no app handles the scheme, startActivity throws and the exception is
                        // only printed; the WebView stays on the current page.
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        
                    }
                    return true;
                }
                
                
                
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                
                @Override
                public void onPageFinished(WebView view, String url) {
                    view.getSettings().setJavaScriptEnabled(true);// 默认为true，安卓JS调用无响应时，设置此属性为true
                    
                    progressBar.setVisibility(View.GONE);
                    
                    // onReceivedTitle caches titles per URL, so going back to a page restores its
                    // title even when no new title event arrives.
                    String titleStr = titles.get(webView.getUrl());
                    if (!Validators.isEmpty(titleStr)) {
                        title.setText(titleStr);
                    }
                    
                    try {
                        // The bridge script is read from assets and evaluated after every finished
                        // page, because each navigation starts a fresh script context. A read
                        // failure only leaves that page without the bridge.
                        String jsBridge = IOUtils.toString(getAssets().open("WeikeJSBridge.js"), "utf-8");
                        view.loadUrl("javascript:" + jsBridge);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    
                    super.onPageFinished(view, url);
                }
                
            });
            
            webView.setWebChromeClient(webChromeClient);
            
            // Downloads are not saved by this screen; the link is handed to whatever app handles
            // ACTION_VIEW for it.
            webView.setDownloadListener(new DownloadListener() {
                
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                            long contentLength) {
                    Uri uri = Uri.parse(url);//设置要下载的地址
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);//调用系统工具下载
                    startActivity(intent);
                }
            });
            
            webView.loadUrl(url, getWebViewHeader());
        }
        
        
    }
    
    
    /**
     * 重置触发点击事件的变量
     */
    private void clear(){
        // Called after every second tap, whether or not the pair was fast enough, so the next tap
        // starts a new pair.
        count = 0;
        firstClick = 0;
        lastClick = 0;
    }
    
    /**
     * Back handling goes in this order: leave fullscreen video, else let the page handle it when
     * customBack is set, else go back in WebView history, and close the screen only when there is
     * no history.
     */
    @Override
    protected void onBackPress() {
        if (mIsVideoFullscreen) { // 视频全屏状态
            
            webChromeClient.onHideCustomView();
        } else {
            
            if (customBack) {
                // The page's wkGoBack must do the navigation itself; this branch never finishes
                // the activity.
                webView.loadUrl("javascript:wkGoBack();");
            } else if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        }
    }
    
    
    @Override
    protected void onPause() {
        super.onPause();
        
        if (webView != null) {
            // The page's wkOnPause() is requested first. WebView.onPause, available from API 11,
            // then pauses the WebView's own processing.
            webView.loadUrl("javascript:wkOnPause()");
            
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webView.onPause();
                
                isOnPause = true;
            }
            
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        if (webView != null) {
            if (isOnPause) {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    webView.onResume();
                }
            }
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // The fullscreen container is emptied before the WebView is stopped and destroyed; the
        // WebView must not be used after destroy.
        videoview.removeAllViews();
        
        webView.stopLoading();
        webView.removeAllViews();
        webView.destroy();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        // Checks the orientation this activity requested, not newConfig; it is landscape only
        // while fullscreen video is shown. The page is told onRotate(1) for landscape and
        // onRotate(0) otherwise.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            webView.loadUrl("javascript:onRotate(1)");
        } else {
            webView.loadUrl("javascript:onRotate(0)");
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.debug("wangqg", "11");
        // The QQ SDK sees every result first, because its share flows also return here.
        if(mTencent!=null){
            mTencent.onActivityResult(requestCode, resultCode, data);
        }
        
        // 555 is the request code used by openFileChooser, so only the file chooser's answer
        // reaches this branch.
        if (requestCode == 555) {
            if (resultCode == RESULT_OK) {
                
                LogUtils.debug("wangqg", "22");
                if (null != mUploadMessage) {
                    LogUtils.debug("wangqg", "33:" + mUploadMessage.toString() + ";data:" + data + ";code:" + resultCode);
                    // A picker returns its choice in data, while the camera writes to the preset
                    // result URI and returns no data URI. So for a photo taken with the camera,
                    // data.getData() is null and the page receives a file URI for the temporary
                    // jpg.
                    Uri rlt = data == null ? null : data.getData();
                    LogUtils.debug("wangqg", "44:" + rlt + ";" + result);
                    if (rlt == null) {
                        if (result != null) {
                            String path = result.getPath();
                            File file = new File(path);
                            LogUtils.debug("wangqg", "441:" + file);
                            LogUtils.debug("wangqg", "4411");
                            // The callback and the camera target are both cleared so a later
                            // result cannot reuse them.
                            mUploadMessage.onReceiveValue(Uri.fromFile(file));
                            mUploadMessage = null;
                            result = null;
                            
                        }
                        
                    } else {
                        mUploadMessage.onReceiveValue(rlt);
                        mUploadMessage = null;
                        
                    }
                    LogUtils.debug("wangqg", "55");
                }
            } else {
                LogUtils.debug("wangqg", "一一一");
                // On cancel the page's callback is answered with null, which releases the pending
                // file input.
                if (null != mUploadMessage) {
                    LogUtils.debug("wangqg", "二二二");
                    mUploadMessage.onReceiveValue(null);
                }
            }
        }
    }
    
    private void initJsInterface() {
        // Replaces the static QQ instance using this build's app id. The WeChat API is then
        // created and registered with its own app id before any share request can use it.
        mTencent = Tencent.createInstance(AreaPackageConfig.getQQAppId(this), getApplicationContext());
        
        wxApi = WXAPIFactory.createWXAPI(this, AreaPackageConfig.getWeixinAppId(this), true);
        wxApi.registerApp(AreaPackageConfig.getWeixinAppId(this));
        
        // Connects page script to the activity. The bridge gets the WebView and the logged-in
        // user, and calls back into the methods below for quick buttons and share requests.
        JsInterface jsInterface=new JsInterface(this,this);
        jsInterface.setWebView(webView);
        jsInterface.setLoginedUser(getLoginedUser());
        jsInterface.setJsCallBack(new JsInterface.JSCallBack(){
    
            @Override
            public void setQuickBtn(final String iconUrl, final String nameValue, final String backFn) {
                initQuickArea(iconUrl,nameValue, backFn);
            }
    
    
            // Without an icon, shareIcon is the fixed default icon URL and wxPicPath is the local
            // default file. Otherwise the remote icon is cached in IMAGE_PATH_TEMP under the MD5
            // of its URL, and the download starts only if that file is missing.
            @Override
            public void sendShare(final String icon, final String title, final String remark, final String url, int type,
                                 List<String> innerType) {
                // 微信分享，判断分享图标是否为网络图标，需要保存
                if (Validators.isEmpty(icon)) {
                    shareIcon = "http://files.example//common/share_icon.png";
                    wxPicPath = SHARE_ICON_PATH;
                } else {
                    shareIcon = icon;
                    final String savePath = Constants.IMAGE_PATH_TEMP + SecurityUtils.encodeByMD5(icon);
                    
                    File file = new File(savePath);
                    if (!file.exists()) {
                        // wxPicPath points at the target file immediately. A WeChat share made
                        // before the download ends decodes nothing and falls back to
                        // SHARE_ICON_PATH in onClick.
                        Thread thread = new Thread(new Runnable() {
                            
                            @Override
                            public void run() {
                                ImageUtils.saveImage(icon, savePath);
                            }
                        });
                        thread.setName(TAG);
                        thread.start();
                    }

                    wxPicPath = savePath;
                }
                
                // A request without a title or URL updates only the icon fields and shows no
                // popup.
                if (Validators.isEmpty(title) || Validators.isEmpty(url)) {
                    
                } else {
                    if (remark != null) {
                        shareRemark = remark;
                    }
                    
                    shareTitle = title;
                    shareUrl = url;
                    
    
                    // The popup is reconfigured for the requested channels first and then shown
                    // through the handler.
                    resetPopupWindow(type, innerType);
                    
                    handler.post(new Runnable() {

                        public void run() {
                            popupWindwShowSeting();
                        }
                    });
                    
                }
            }
    
            // This callback is received but nothing is done with it.
            @Override
            public void sendSysSubInfo(String icon, String title, String remark, String publicIconUrl, String publicId) {
    
            }
        });
        
        // Page script sees the bridge as window.androidInterface; under WebView rules it becomes
        // available from the next page load.
        webView.addJavascriptInterface(jsInterface, "androidInterface");
    
        initCommonPopupWindow();
    }

    /**
     * 初始化快捷按钮
     * @param iconUrl
     * @param nameValue
     * @param backFn
     */
    private void initQuickArea(final String iconUrl,final String nameValue, final String backFn) {

        // A name takes priority over an icon: a name shows the text button, an icon alone shows
        // the image button area, and with neither nothing changes. Both buttons call the page
        // function backFn with no arguments, so backFn "share" runs "javascript:share();".
        if (!Validators.isEmpty(nameValue)) {

            rightBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    String javascript = "javascript:" + backFn + "();";
                    webView.loadUrl(javascript);
                }
            });
            // Only the visible button keeps a listener, so a handler left from an earlier call
            // cannot fire.
            quickBtnArea.setOnClickListener(null);


            // View changes are posted to the handler because bridge callbacks can arrive on a
            // thread other than the UI thread.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    rightBtn.setPadding(0, 0, 0, 0);
                    // The label is shortened with StringUtil.cutOut at a length of 6.
                    rightBtn.setText(StringUtil.cutOut(nameValue, 6,""));
                    rightBtn.setVisibility(View.VISIBLE);
                    quickBtnArea.setVisibility(View.GONE);
                }
            });

        } else if (!Validators.isEmpty(iconUrl)) {
            
            handler.post(new Runnable() {
                
                public void run() {

                    quickBtnArea.setVisibility(View.VISIBLE);
                    rightBtn.setVisibility(View.GONE);
                }
            });
            rightBtn.setOnClickListener(null);
            quickBtnArea.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    
                    String javascript = "javascript:" + backFn + "();";
                    webView.loadUrl(javascript);
                }
            });

            // The icon is fetched from iconUrl on a ThreadUtils worker and applied via
            // quickBtn.post on the UI thread. A failed download is only printed and leaves the
            // previous background.
            ThreadUtils.schedule(new Runnable() {
                
                public void run() {

                    try {
                        final Drawable drawable;
                        try (InputStream input = new URL(iconUrl).openStream()) {
                            drawable = Drawable.createFromStream(input, "");
                        }
                        quickBtn.post(new Runnable() {

                            @Override
                            public void run() {
                                quickBtn.setBackgroundDrawable(drawable);
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 重新设定分享样式
     * @param type
     * @param innerTypes
     */
    private void resetPopupWindow(int type, List<String> innerTypes) {
        // Does nothing if the popup was never built. Otherwise the share section replaces the
        // options section shown by the title bar button.
        if (bottomPopupWindow != null && bottomPopupWindow.getContentView() != null) {
            
            View view = bottomPopupWindow.getContentView();
            view.findViewById(R.id.other_option).setVisibility(View.GONE);
            view.findViewById(R.id.share_area).setVisibility(View.VISIBLE);
            
            LinearLayout innerShare = (LinearLayout)view.findViewById(R.id.inner_share);
            View outView = view.findViewById(R.id.out_share);
            
            // type picks the channel groups: 0 shows inner and outer, 1 inner only, 2 outer only,
            // and any other value leaves both as they were.
            switch (type) {
            case 0: { // all
                innerShare.setVisibility(View.VISIBLE);
                outView.setVisibility(View.VISIBLE);
                break;
            }
            case 1: { // inner
                innerShare.setVisibility(View.VISIBLE);
                outView.setVisibility(View.GONE);
                break;
            }
            case 2: { // outer
                innerShare.setVisibility(View.GONE);
                outView.setVisibility(View.VISIBLE);
                break;
            }
            default:
                break;
            }
            
            // An empty innerTypes hides every inner target, whatever type asked for.
            if (Validators.isEmpty(innerTypes)) {
                
                innerShare.setVisibility(View.GONE);
            } else {
                // innerTypes is trimmed in place to the known types, and allType keeps only the
                // types not requested; inner child i matches the type string i + 1. For example,
                // allType ["1","2","3"] with innerTypes ["2","7"] gives innerTypes ["2"] and
                // allType ["1","3"], so children 0 and 2 are hidden and child 1 keeps its state.
                List<String> allType = JsInterface.getInnerTypes();
    
                innerTypes.retainAll(allType);
                allType.removeAll(innerTypes);
    
                for (int i = 0; i < innerShare.getChildCount(); i++) {
                    // Every child of inner_share must be a TextView, or this cast throws.
                    TextView textView = (TextView)innerShare.getChildAt(i);
                    if (innerTypes.contains("" + (i + 1))) {
                        // A requested class_circle entry is shown only to teachers and hidden for
                        // every other user type.
                        if (textView.getId() == R.id.class_circle) {
                            if(getLoginedUser().getUserType() == UserType.TEACHER){
                                textView.setVisibility(View.VISIBLE);
                            }else{
                                textView.setVisibility(View.GONE);
                            }
                        }
                    }
    
                    if (allType.contains("" + (i + 1))) {
    
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        }

    }
    
    /**
     * 分享菜单布局设置
     */
    private void initCommonPopupWindow() {
        // The popup is inflated once. Every share entry, option entry and the cancel button route
        // to this activity's onClick, which dismisses the popup after each action. All children of
        // the three sections must be TextViews.
        LinearLayout popWindow=(LinearLayout)LayoutInflater.from(this).inflate(R.layout.webview_share, null);
        
        //判断是否安装微信，来控制是否显示微信好友，微信朋友圈
        TextView wxFriend=(TextView)popWindow.findViewById(R.id.weixin_friend);
        TextView wxMoment=(TextView)popWindow.findViewById(R.id.moment);
        // Whether WeChat is installed is checked only once, when the popup is built.
        if(!isPkgInstalled("com.tencent.mm")){//没安装微信的处理方法
            wxFriend.setVisibility(View.GONE);
            wxMoment.setVisibility(View.GONE);
        }else{
            wxFriend.setVisibility(View.VISIBLE);
            wxMoment.setVisibility(View.VISIBLE);
        }
        
        LinearLayout innerShare=(LinearLayout)popWindow.findViewById(R.id.inner_share);
        for (int i = 0; i < innerShare.getChildCount(); i++) {
            TextView view=(TextView)innerShare.getChildAt(i);
            view.setOnClickListener(this);
        }
        
        LinearLayout outShare=(LinearLayout)popWindow.findViewById(R.id.out_share);
        for (int i = 0; i < outShare.getChildCount(); i++) {
            TextView view=(TextView)outShare.getChildAt(i);
            view.setOnClickListener(this);
        }
        
        LinearLayout otherLayout=(LinearLayout)popWindow.findViewById(R.id.other_option);
        for (int i = 0; i < otherLayout.getChildCount(); i++) {
            TextView view=(TextView)otherLayout.getChildAt(i);
            view.setOnClickListener(this);
        }
        
        Button cancel=(Button)popWindow.findViewById(R.id.cancel);
        cancel.setOnClickListener(this);
        
        // A focusable popup of full width and content height. With outside touches enabled and the
        // empty BitmapDrawable background set below, a tap outside dismisses it.
        bottomPopupWindow=new PopupWindow(popWindow,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,true);
        bottomPopupWindow.setOutsideTouchable(true);
        bottomPopupWindow.setTouchable(true); 

        // However the popup is dismissed, the dim overlay is hidden, posted through the overlay
        // view.
        bottomPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            public void onDismiss()
            {
                foreGround.post(new Runnable(){
                    
                    public void run() {

                        foreGround.setVisibility(View.GONE);
                    }
                    
                });
                
            }
        });
        
        bottomPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        bottomPopupWindow.setAnimationStyle(R.style.anim_popupwindow);
    }
    
    /**
     * 菜单显示函数
     */
    public void popupWindwShowSeting(){
        
        // Anchored at the bottom of the root layout, and the overlay is then shown. This requires
        // the popup built by initCommonPopupWindow.
        bottomPopupWindow.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
        foreGround.post(new Runnable(){
            
            public void run() {
                
                foreGround.setVisibility(View.VISIBLE);
            }
            
        });
    }
    
    
    /**
     * 根据链接地址跳转到对应的webview页面
     * 
     * @param context
     * @param url
     */
    public static void showWebViewPageByUrl(Context context, String url) {
        
        // Defaults to HTML5 storage on.
        showWebViewPageByUrl(context, url, true);
    }
    
    /**
     * 根据链接地址跳转到对应的webview页面
     * 
     * @param context
     * @param url
     * @param isSupportHtml5
     */
    public static void showWebViewPageByUrl(Context context, String url, boolean isSupportHtml5) {
        
        // Defaults to wide viewport on.
        showWebViewPageByUrl(context, url, isSupportHtml5, true);
    }
    
    /**
     * 根据链接地址跳转到对应的webview页面
     * 
     * @param context
     * @param url
     * @param isSupportHtml5
     * @param isUseWideViewPort
     */
    public static void showWebViewPageByUrl(Context context, String url, boolean isSupportHtml5, boolean isUseWideViewPort) {
        // Passes only the URL and two flags, with no navigation settings, so customBack stays
        // false and the bar color can come only from the URL.
        Intent intent = new Intent();
        intent.setClass(context, WebViewActivity.class);
        intent.putExtra(PARAM_URL, url);
        intent.putExtra(PARAM_SUPPORT_HTML5, isSupportHtml5);
        intent.putExtra(PARAM_USE_WIDE_VIEW_PORT, isUseWideViewPort);
        // setFlags replaces all intent flags with FLAG_ACTIVITY_NO_USER_ACTION.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        
        context.startActivity(intent);
    }
    
    
    /**
     * 根据链接地址跳转到对应的webview页面
     * 
     * @param context
     * @param url
     * @param bundle
     * @param isSupportHtml5
     */
    public static void showWebViewPageByUrl(Context context, String url, Bundle bundle, boolean isSupportHtml5) {
        
        // Defaults to wide viewport on.
        showWebViewPageByUrl(context, url, bundle, isSupportHtml5, true);
    }
    
    /**
     * 根据链接地址跳转到对应的webview页面
     * 
     * @param context
     * @param url
     * @param bundle
     * @param isSupportHtml5
     * @param isUseWideViewPort
     */
    public static void showWebViewPageByUrl(Context context, String url, Bundle bundle, boolean isSupportHtml5, boolean isUseWideViewPort) {
        Intent intent = new Intent();
        intent.setClass(context, WebViewActivity.class);
        // The bundle's extras go in first, so the URL and flags written afterwards override any
        // keys of the same name. Callers use this route to pass PARAM_NAVIGATION_SETTINGS.
        intent.putExtras(bundle);
        intent.putExtra(PARAM_URL, url);
        intent.putExtra(PARAM_SUPPORT_HTML5, isSupportHtml5);
        intent.putExtra(PARAM_USE_WIDE_VIEW_PORT, isUseWideViewPort);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        
        context.startActivity(intent);
    }
    
    /**
     * Also acts as the VideoView's prepared, completion and error listener while in fullscreen, so
     * the end of playback returns to the normal page.
     */
    private class MyWebViewChromeClient extends WebChromeClient implements OnPreparedListener, OnCompletionListener, MediaPlayer.OnErrorListener {
        
        /**
         * Passes progress values from 0 to 100 to the progress bar; onPageStarted and
         * onPageFinished control its visibility.
         */
        public void onProgressChanged(WebView view, int newProgress) {
            LogUtils.debug(WebViewActivity.TAG, "onProgressChanged:" + newProgress);
            progressBar.updateProgress(newProgress);
        }
        @Override
        public View getVideoLoadingProgressView() {
            
            // An empty placeholder view is shown while the video loads.
            return new View(WebViewActivity.this);
        }
        
        @SuppressLint("NewApi")
        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            // Only FrameLayout custom views are handled; any other view is ignored and the page
            // stays in normal mode.
            if (view instanceof FrameLayout) {
                FrameLayout frameLayout = (FrameLayout)view;
                View focusedChild = frameLayout.getFocusedChild();
                
                mIsVideoFullscreen = true;
                customView = view;

                // Attaches the double-tap listener, which leaves fullscreen on two taps within 500
                // ms.
                customView.setOnTouchListener(listener);

                customViewCallback = callback;
                webView.setVisibility(View.GONE);
                frameHead.setVisibility(View.GONE);
                videoview.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                videoview.setVisibility(View.VISIBLE);
                
                LogUtils.debug(TAG, "onShowCustomView");
                
                // A VideoView child gets this client as its media listener. A SurfaceView child
                // instead gets a script that adds an 'ended' listener to the page's first video
                // element, guarded so the same element is hooked only once.
                if (focusedChild instanceof VideoView) {
                    VideoView videoView = (VideoView)focusedChild;
                    videoView.setOnPreparedListener(this);
                    videoView.setOnCompletionListener(this);
                    videoView.setOnErrorListener(this);
                } else if (webView != null && webView.getSettings().getJavaScriptEnabled() && focusedChild instanceof SurfaceView) {
                    // 注入监听视频播放结束的脚本
                    String js = "javascript:";
                    js += "var _ytrp_html5_video_last;";
                    js += "var _ytrp_html5_video = document.getElementsByTagName('video')[0];";
                    js += "if (_ytrp_html5_video != undefined && _ytrp_html5_video != _ytrp_html5_video_last) {";
                    js += "_ytrp_html5_video_last = _ytrp_html5_video;";
                    js += "function _ytrp_html5_video_ended() {";
                    js += "_VideoEnabledWebView.notifyVideoEnd();";
                    js += "}";
                    js += "_ytrp_html5_video.addEventListener('ended', _ytrp_html5_video_ended);";
                    js += "}";
                    // evaluateJavascript exists from API 19; older releases run the script through
                    // loadUrl.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        webView.evaluateJavascript(js, null);
                    } else {
                        webView.loadUrl("javascript:" + js);
                    }
                    
                }
                
                // Sets the fullscreen and keep-screen-on flags and low-profile system UI, then
                // forces landscape; onHideCustomView undoes each of these.
                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                getWindow().setAttributes(attrs);
                
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                }
                
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
        
        @SuppressLint("NewApi")
        @Override
        public void onHideCustomView() {
            if (mIsVideoFullscreen) {
                videoview.setVisibility(View.INVISIBLE);
                videoview.removeView(customView);
                webView.setVisibility(View.VISIBLE);
                frameHead.setVisibility(View.VISIBLE);
                
                // onCustomViewHidden is called only when the callback's class name lacks
                // ".chromium."; the rest of the reset runs either way.
                if (customViewCallback != null && !customViewCallback.getClass().getName().contains(".chromium.")) {
                    customViewCallback.onCustomViewHidden();
                }
                
                mIsVideoFullscreen = false;
                customView = null;
                customViewCallback = null;
                
                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                getWindow().setAttributes(attrs);
                
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }
                
                // Always returns to portrait, whatever orientation was requested before
                // fullscreen.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                LogUtils.debug(TAG, "onHideCustomView");
            }
        }
        
        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
        
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }
        
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            
            return super.onConsoleMessage(consoleMessage);
        }
        
        /**
         * Each received title is shown at once and stored under the view's current URL, for
         * onPageFinished to reuse.
         */
        @Override
        public void onReceivedTitle(WebView view, String t) {
            title.setText(t);
            String url = view.getUrl();
            titles.put(url, t);
        }
        
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooser(uploadMsg, "*/*");
        }
        
        // 选择文件或拍照
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            // The callback stays in the activity until onActivityResult answers it.
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType(acceptType);
            
            // A camera capture intent is offered next to the content picker. Its output goes to a
            // new UUID-named jpg under IMAGE_PATH_TEMP, whose directory is created first, and that
            // URI is kept in result as the fallback answer.
            Intent photo = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            final String filePath = Constants.IMAGE_PATH_TEMP + UUIDUtils.createId() + ".jpg";
            File file = new File(Constants.IMAGE_PATH_TEMP);
            if (!file.exists()) {
                file.mkdirs();
            }
            result = Uri.fromFile(new File(filePath));
            photo.putExtra(MediaStore.EXTRA_OUTPUT, result);
            
            Intent chooserIntent = Intent.createChooser(i, "文件选择");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] {photo});
            // 555 must match the request code checked in onActivityResult.
            startActivityForResult(chooserIntent, 555);
        }
        
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            
            openFileChooser(uploadMsg, acceptType);
        }
        
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            LogUtils.debug(WebViewActivity.TAG, "onCompletion");
            // When playback ends, fullscreen is left through the same path the back key uses.
            onHideCustomView();
        }
        
        @Override
        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
            LogUtils.error(WebViewActivity.TAG, "Error:" + what + ":" + extra);
            // Returning false makes MediaPlayer call the completion listener too, so an error also
            // leaves fullscreen.
            return false;
        }
        
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            // Video size changes are only logged.
            mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    
                    LogUtils.debug(WebViewActivity.TAG, "onVideoSizeChanged" + width + ":" + height);
                    
                }
            });
            LogUtils.debug(WebViewActivity.TAG, "onPrepared");
        }
    }

    /**
     * Double-tap state shared by MyOnTouchListener and clear(); the times are
     * System.currentTimeMillis values.
     */
    private int count=0;//点击次数
    private long firstClick=0;//第一次点击时间
    private long lastClick=0;//第二次点击时间

    private class MyOnTouchListener implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only ACTION_DOWN counts. Taps at 1000 and 1300 ms give count 2 and a gap of 300 ms,
            // under 500, so fullscreen ends. Taps at 1000 and 1700 ms reset count at the second
            // tap, which then becomes the new first tap.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (firstClick!=0&&System.currentTimeMillis()-firstClick>500) {
                    count=0; //两次点击间隔大于500毫秒，重新计算
                }
                count++;
                if (count==1) {
                    firstClick=System.currentTimeMillis();
                } else if (count==2) {
                    lastClick=System.currentTimeMillis();
                    //两次点击小于500ms 也就是连续点击
                    if (lastClick-firstClick<500) {
                        LogUtils.debug(WebViewActivity.TAG, "双击退出全屏");
                        if(customView!=null){
                            webChromeClient.onHideCustomView();
                        }
                    }
                    clear();
                }
            }
            // Returning false passes the touch on to the custom view, so the video controls still
            // receive it.
            return false;
        }
    }

    /**
     * One listener instance is reused for every fullscreen view.
     */
    private MyOnTouchListener listener = new MyOnTouchListener();
    /**
     * Each case reads the share fields last stored by sendShare. The popup is dismissed after
     * every click, including cancel and ids without a case.
     */
    @Override
    public void onClick(View v) {
        Bundle params = new Bundle();
        switch (v.getId()) {
        case R.id.qq_friend: {
            // QQ friend share: title, remark, link and icon URL are sent to shareToQQ with
            // req_type 1 and cflag 2 as given, and no result listener.
            params.putInt("req_type", 1);
            params.putString("title", shareTitle);
            params.putString("summary", shareRemark);
            params.putString("targetUrl", shareUrl);
            params.putString("imageUrl", shareIcon);
            params.putSerializable("cflag", 2);
            mTencent.shareToQQ(this, params,null);
            break;
        }
        case R.id.forward: {
            // The same fixed id is used for the temporary message record and for the forward
            // screen's PARAM_MSGID, so that screen receives the id of the record stored here. The
            // message is a share-type message carrying shareUrl, with icon, title and remark in
            // its extension fields.
            MsgDetail msgDetail = new MsgDetail("99999999999999999999999999999999", getLoginedUser().getUserId(), "", 0, getLoginedUser().getUserId(), true, MsgType.SHARE.getValue(), shareUrl, new Date(),
                VoiceMsgType.READED, ChatSendEnum.SENDING.getValue(), getNoticeDB().getIntegerValue("needBack"), new Date());
            msgDetail.setContentExt(shareIcon);
            msgDetail.setContentExtOne(shareTitle);
            msgDetail.setContentExtTwo("");
            msgDetail.setContentExtFour("");
            msgDetail.setContentExtFive(shareRemark);
            
            DBManager.getMsgDetailDaoAdapter().addTempDetail(msgDetail);
            Intent intent = new Intent(this, ForwordActivity.class);
            intent.putExtra(ForwordActivity.PARAM_MSGID, "99999999999999999999999999999999");
            startActivity(intent);
            break;
        }
        case R.id.class_circle: {
            // The class circle receives shareIcon under the "shareUrl" key and the page link under
            // "targetUrl"; the circle share below uses the same keys.
            Intent intent = new Intent(this,SendShareToClassActivity.class);
            intent.putExtra("shareUrl", shareIcon);
            intent.putExtra("shareTitle", shareTitle);
            intent.putExtra("shareRemark",shareRemark);
            intent.putExtra("targetUrl",shareUrl);
            startActivity(intent);
            break;
        }
        case R.id.circle_share: {
            Intent intent = new Intent(this,ShareToChoseCircleActivity.class);
            intent.putExtra("shareTitle", shareTitle);
            intent.putExtra("shareUrl", shareIcon);
            intent.putExtra("shareRemark",shareRemark);
            intent.putExtra("targetUrl",shareUrl);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_from_bottom, 0);
            break;
        }
        case R.id.learning_circle: {
            // The learning-circle dialog is posted to the handler. OK hides the keyboard and
            // uploads the typed words; cancel only closes the dialog.
            handler.post(new Runnable() {
                public void run() {
                    AlterDialogForShareGzhToLearn.show(WebViewActivity.this, "分享到学习圈", shareTitle, shareIcon, new AlterDialogForShareGzhToLearn.OkOnclickListener() {
                        
                        @Override
                        public void onClick(View view, DialogInterface dialog, int which) {
                            EmotionEditText saySomething = (EmotionEditText)view.findViewById(R.id.saySomething);
                            String words = saySomething.getText().toString().trim();

                            // 隐藏输入法
                            InputMethodManager imm = (InputMethodManager)WebViewActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm.isActive()) {
                                imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                            }
                            
                            uploadGzhToLearningCircle(words, dialog);
                        }
                    }, new AlterDialogForShareGzhToLearn.CancelOnclickListener() {
                        
                        @Override
                        public void onClick(View view, DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                }
            });
            break;
        }
        case R.id.moment: {
            WXWebpageObject webPage=new WXWebpageObject();
            webPage.webpageUrl=shareUrl;
            WXMediaMessage msg=new WXMediaMessage();
            msg.mediaObject=webPage;
            msg.title=shareTitle;
            msg.description=shareRemark;

            // The thumbnail comes from the cached icon at wxPicPath, or from the default icon file
            // when that is missing or not yet downloaded. It is scaled by SHARE_WX_ZOOM_PIC_VAL,
            // converted to bytes, and recycled after sending.
            Bitmap bm = BitmapFactory.decodeFile(wxPicPath);

            if (bm == null) {
                bm = BitmapFactory.decodeFile(SHARE_ICON_PATH);
            }

            msg.thumbData = ImageUtils.bmpToByteArray(ImageUtils.imageZoom(bm, Constants.SHARE_WX_ZOOM_PIC_VAL), true);
            SendMessageToWX.Req req=new SendMessageToWX.Req();
            // The current time in milliseconds serves as the request's transaction id.
            req.transaction=String.valueOf(System.currentTimeMillis());
            req.message=msg;
            req.scene=SendMessageToWX.Req.WXSceneTimeline;//朋友圈为Timeline，微信好友为Session
            
            wxApi.sendReq(req);
            
            ImageUtils.bitmapRecycle(bm);
            break;
        }
        case R.id.weixin_friend: {
            WXWebpageObject webPage=new WXWebpageObject();
            webPage.webpageUrl=shareUrl;
            WXMediaMessage msg=new WXMediaMessage();
            msg.mediaObject=webPage;
            msg.title=shareTitle;
            msg.description=shareRemark;

            Bitmap bitmap = BitmapFactory.decodeFile(wxPicPath);

            if (bitmap == null) {
                bitmap = BitmapFactory.decodeFile(SHARE_ICON_PATH);
            }

            msg.thumbData = ImageUtils.bmpToByteArray(ImageUtils.imageZoom(bitmap, Constants.SHARE_WX_ZOOM_PIC_VAL), true);

            LogUtils.debug("msg.thumbData.length:", msg.thumbData.length + "");
            
            SendMessageToWX.Req req=new SendMessageToWX.Req();
            req.transaction=String.valueOf(System.currentTimeMillis());
            req.message=msg;
            req.scene=SendMessageToWX.Req.WXSceneSession;//朋友圈为Timeline，微信好友为Session
            
            wxApi.sendReq(req);
            ImageUtils.bitmapRecycle(bitmap);
            break;
        }
        case R.id.qq_zone: {
            //分享到QQ空间
            params.putInt("req_type", 1);
            params.putString("title", shareTitle);
            params.putString("summary", shareRemark);
            params.putString("targetUrl", shareUrl);
            ArrayList<String> imageUrls = new ArrayList<String>();
            imageUrls.add(shareIcon);
            // The QQ zone share takes its image as a one-element list under "imageUrl".
            params.putStringArrayList("imageUrl", imageUrls);
            mTencent.shareToQzone(this, params, null);
            break;
        }
        case R.id.refresh: {
            webView.reload();
            break;
        }
        case R.id.copy: {
            // The copy and open-in-browser entries act on the WebView's current URL, not on
            // shareUrl.
            ClipboardUse(webView.getUrl());
            break;
        }
        case R.id.open_browser: {
            startSystemBrowser(webView.getUrl());
            break;
        }
        
        default:
            break;
        }
        bottomPopupWindow.dismiss();
    }

    /**
     * Builds a web-link post with a fresh UUID, the user's id, nickname and head icon, empty media
     * and document fields, and empty JSON arrays for comments and praises, then hands it to
     * LearningShareService.
     */
    private void uploadGzhToLearningCircle(String words, DialogInterface dialog) {
        final LearningCircle learningCircle= new LearningCircle();
        
        final String topId=UUIDUtils.createId();
        learningCircle.setId(topId);
        learningCircle.setUserId(getLoginedUser().getUserId());
        learningCircle.setRealName(getLoginedUser().getNickName());
        learningCircle.setHeadIconUrl(getLoginedUser().getHeadIcon());
        learningCircle.setWords(words);
        learningCircle.setPics("");
        learningCircle.setPictures("");
        learningCircle.setPicsTip("");
        learningCircle.setSounds("");
        learningCircle.setSoundVoices("");
        learningCircle.setTimeLength(0);
        learningCircle.setDocId("");
        learningCircle.setDocName("");
        learningCircle.setDocType(0);
        learningCircle.setDocSize("");
        learningCircle.setDocPath("");
        
        learningCircle.setWebTitle(shareTitle);
        // The fixed default icon URL set by sendShare is stored as an empty cover, so only an icon
        // supplied by the page becomes the cover picture.
        if("http://files.example//common/share_icon.png".equals(shareIcon)){
            learningCircle.setWebCoverPic("");
        }else{
            learningCircle.setWebCoverPic(shareIcon);
        }
        learningCircle.setWebRemark(shareRemark);
        learningCircle.setWebUrl(shareUrl);
        learningCircle.setWebParam("");
        learningCircle.setCreationTime(new Date().getTime());
        learningCircle.setShareType(ShareTypeEnum.WEB.getValue());
        learningCircle.setStatus(ShareStatusEnum.ING.getValue());
        learningCircle.setCommentData("[]");
        learningCircle.setPraiseData("[]");
        learningCircle.setCommentList(null);
        learningCircle.setPraiseList(null);

        // Marked as local data with status ING, owned by the logged-in user.
        learningCircle.setLocalData(true);//本地新发表数据
        learningCircle.setOwnerUserId(getLoginedUser().getUserId());
        
        dialog.dismiss();
        // The dialog is closed first; the service starts 800 ms later with the user and the post
        // as extras.
        handler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                
                Intent intent = new Intent(WebViewActivity.this, LearningShareService.class);
                intent.putExtra("loginedUser", getLoginedUser());
                intent.putExtra("learningCircle", learningCircle);
                startService(intent);
            }
        }, 800);
    }
    
    
    /**
     * 复制默认分享图标到指定路径
     */
    public void copyImagToSD(String strOutFileName) {
        // Copies only when the target file is missing, so an existing icon is never overwritten;
        // the parent directories are created first.
        File file=new File(strOutFileName);
        if(!file.exists()){
            file.getParentFile().mkdirs();
            try (InputStream myInput = getResources().openRawResource(R.raw.share_icon);
                    OutputStream myOutput = new FileOutputStream(strOutFileName)) {
                // Copies in 1024-byte chunks until read returns a count of zero or less; any
                // exception is only printed.
                byte[] buffer = new byte[1024];
                int length = myInput.read(buffer);
                while (length > 0) {
                    myOutput.write(buffer, 0, length);
                    length = myInput.read(buffer);
                }
                myOutput.flush();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }
}
