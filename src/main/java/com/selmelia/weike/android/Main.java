/*
 * Shows a splash screen, makes sure the needed permissions are granted, then decides which screen
 * comes next. init runs from onCreate when the permission check passes, or from the permission
 * callback unless storage access was denied. init shows a splash image from the start-data table,
 * records the launch URI and the app version code, and routes to the gateway, login or main screen
 * after a two-second delay; after an update it may first try a background re-login. Every jump
 * goes through _gotoActivity, which starts the target and finishes this activity.
 */
package com.selmelia.weike.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.selmelia.weike.android.activity.BaseActivity2;
import com.selmelia.weike.android.activity.GatewayActivity;
import com.selmelia.weike.android.activity.LoginActivity;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.db.StartDataDaoAdapter;
import com.selmelia.weike.android.entity.LoginUser;
import com.selmelia.weike.android.enums.ImageEnums;
import com.selmelia.weike.android.helper.ApplicationConfigHelper;
import com.selmelia.weike.android.model.LoginModel;
import com.selmelia.weike.android.model.user.UserModel;
import com.selmelia.weike.android.tabfragment.MainActivity;
import com.selmelia.weike.android.util.AreaPackageConfig;
import com.selmelia.weike.android.util.BaseActivityUtils;
import com.selmelia.weike.android.util.DeviceUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.PermissionManager;
import com.selmelia.weike.android.util.SyncImageLoader;
import com.selmelia.weike.android.util.ThreadUtils;
import com.selmelia.weike.android.util.ToastUtils;
import com.selmelia.weike.android.util.UpdateWork;
import com.selmelia.weike.android.util.alterdialog.CommonDialogUtils;

import java.util.Date;

public class Main extends BaseActivity2 {
    /**
     * How long the splash stays up before each delayed jump, in milliseconds.
     */
    private static final int KEEP_TIME_MILLIS = 2000;
    private static final String TAG = Main.class.getSimpleName();
    /**
     * Set by the permission check in onCreate and recomputed in each permission callback; init
     * runs only while it is true.
     */
    private boolean isPermissionOK;
    /**
     * Guards the re-request in the empty-result case, so a nested callback that arrives during it
     * does not start yet another request.
     */
    private boolean isAskingAgain;

    @InjectView(R.id.mainImage)
    private ImageView mainImage;
    private StartDataDaoAdapter startDataDaoAdapter = DBManager.getStartDataDaoAdapter();
    /**
     * Receives the asynchronous splash image result; on error it puts back the default background
     * that getStartDataUrl set first.
     */
    private SyncImageLoader.OnImageLoadListener imageLoadListener = new SyncImageLoader.OnImageLoadListener() {
        @Override
        public void onImageLoad(int requestCode, Bitmap bitmap, ImageView imageView, ImageEnums type) {
            LogUtils.debug(Main.TAG, "启动页图片加载成功");
            Main.this.mainImage.setImageBitmap(bitmap);
        }

        @Override
        public void onError(int requestCode, ImageView iv_image, ImageEnums type) {
            LogUtils.debug(Main.TAG, "启动页图片加载失败");
            Main.this.mainImage.setImageResource(AreaPackageConfig.getMainBackground(Main.this));
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PermissionManager.REQUEST_MULTI_PERMISSION) {
            // Assumed granted here; the loop below clears it only for a denied storage permission.
            this.isPermissionOK = true;
            // An empty result means the request was interrupted: the missing permissions are asked
            // for again, and init runs at once if none is missing. A request made while another is
            // pending gets an empty result at once too; that one is left to the pending answer.
            if (permissions == null || permissions.length == 0) {
                if (!this.isAskingAgain) {
                    this.isAskingAgain = true;
                    if (PermissionManager.requestNecessaryPermission(this)) {
                        init();
                    }
                    this.isAskingAgain = false;
                }
                return;
            }
            for (int i = 0; i < permissions.length; i++) {
                // The break statements below leave only the switch, so the loop still visits the
                // remaining permissions.
                switch (permissions[i]) {
                    case "android.permission.WRITE_EXTERNAL_STORAGE":
                        // Only a denied storage permission clears the flag; other permissions are ignored.
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            this.isPermissionOK = false;
                            // If the system will still show a rationale, a toast is enough before
                            // closing; otherwise a dialog points the user to the app settings, and
                            // either button or a dismissal finishes the activity.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                                ToastUtils.displayTextShort(this, "不开启SD卡读写权限将无法使用微课");
                                finish();
                                break;
                            } else {
                                CommonDialogUtils.show(this, false, "不开启SD卡读写权限将无法使用微课，请在设置-应用中将微课的SD卡读写权限开启", Color.parseColor("#9b9b9b"), null, "确定", new CommonDialogUtils.OkOnclickListner() {
                                    @Override
                                    public void onClick(View view, DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        Main.this.finish();
                                    }
                                }, "取消", new CommonDialogUtils.CancelOnclickListner() {
                                    @Override
                                    public void onClick(View view, DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        Main.this.finish();
                                    }
                                }, "", null, new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        Main.this.finish();
                                    }
                                });
                                break;
                            }
                        }
                    default:
                }
            }
        }
        // A denied storage permission leaves this false, so init is skipped while the activity
        // closes.
        if (this.isPermissionOK) {
            init();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        this.isPermissionOK = PermissionManager.requestNecessaryPermission(this);
        if (this.isPermissionOK) {
            init();
        }
    }

    private void init() {
        MobclickAgent.setDebugMode(false);
        getStartDataUrl();
        PreferenceModel preferenceModel = getPreferenceModel();
        Uri uri = getIntent().getData();
        if (uri != null) {
            // The launch URI is kept in preferences under forword_uri so it outlives this
            // activity, which finishes on every jump.
            preferenceModel.saveSystemProperties("forword_uri", uri.toString(), Types.STRING);
        }
        String selectedRegion = (String) preferenceModel.getSystemProperties("weike.selectedRegion", AreaPackageConfig.getDefaultRegion(), Types.STRING);
        LoginUser loginUser = new UserModel(this).getLoginUser(selectedRegion);
        // The default 0 stands for no stored code, as on a first launch, so any nonzero current
        // code counts as a version change.
        int lastAppVersion = ((Integer) preferenceModel.getSystemProperties("app.code", 0, Types.INTEGER)).intValue();
        UpdateWork.onUpdate(lastAppVersion, this);
        int currentAppVersion = DeviceUtils.getAppVersionCode(this);
        boolean needReLogin = UpdateWork.checkReLogin(currentAppVersion, lastAppVersion);
        // Example: stored 121 and current 122 set the ad flag, and with a saved username routing
        // takes the version-changed branches below.
        if (currentAppVersion != lastAppVersion) {
            ApplicationConfigHelper.setAdNeedUpdate(this, true);
        }
        // No saved username, or the same version as last launch: ordinary routing with no re-login
        // attempt.
        if (Validators.isEmpty(loginUser.getUsername()) || currentAppVersion == lastAppVersion) {
            if (Validators.isEmpty(loginUser.getUsername())) {
                if (AreaPackageConfig.isJilin()) {
                    gotoActivity(LoginActivity.class, KEEP_TIME_MILLIS);
                } else {
                    gotoActivity(GatewayActivity.class, KEEP_TIME_MILLIS);
                }
            } else if (loginUser.isAutoLogin()) {
                // A true result from checkLoginedUser is treated as expired local user data.
                if (BaseActivityUtils.checkLoginedUser(getLoginedUser())) {
                    ToastUtils.displayTextShort(this, "本地用户资料过期，请重新登录");
                    gotoActivity(LoginActivity.class, KEEP_TIME_MILLIS);
                } else {
                    gotoActivity(MainActivity.class, KEEP_TIME_MILLIS);
                }
            } else {
                gotoActivity(LoginActivity.class, KEEP_TIME_MILLIS);
            }
        } else if (!BaseActivityUtils.checkLoginedUser(getLoginedUser()) && !needReLogin) {
            gotoActivity(MainActivity.class, KEEP_TIME_MILLIS);
        } else if (!needReLogin) {
            ToastUtils.displayTextShort(this, "本地用户资料过期，请重新登录");
            gotoActivity(LoginActivity.class, KEEP_TIME_MILLIS);
        } else {
            reLogin(loginUser);
        }
        // Written only after all reads and routing decisions, so lastAppVersion above still held
        // the previous launch's code.
        preferenceModel.saveSystemProperties("app.code", Integer.valueOf(currentAppVersion), Types.INTEGER);
    }

    private void reLogin(final LoginUser loginUser) {
        if (loginUser == null) {
            finish();
        }
        // Auto login is switched off and stored before the network login, so if the attempt fails
        // the next launch at this version routes to LoginActivity.
        loginUser.setUsername(getLoginedUser().getSequence());
        loginUser.setAutoLogin(false);
        DBManager.getLoginUserDaoAdapter().modifyLoginUser(loginUser);
        final LoginModel loginModel = new LoginModel(this, getLoginedUser().getWebsiteConfig(), loginUser, false, new Handler());
        // Login runs on ThreadUtils' scheduler; on success auto login is stored again and
        // MainActivity opens at once without the splash delay, otherwise LoginActivity opens.
        ThreadUtils.schedule(new Runnable() {
            @Override
            public void run() {
                if (loginModel.login().isSuccess()) {
                    loginUser.setAutoLogin(true);
                    DBManager.getLoginUserDaoAdapter().modifyLoginUser(loginUser);
                    Main.this._gotoActivity(MainActivity.class);
                    return;
                }
                Main.this._gotoActivity(LoginActivity.class);
            }
        });
    }

    private void getStartDataUrl() {
        // The default background goes in first so something shows when there is no URL or the
        // download is slow or fails.
        this.mainImage.setImageResource(AreaPackageConfig.getMainBackground(this));
        StringBuilder currentTime = new StringBuilder();
        currentTime.append(new Date().getTime());
        // The start data is looked up by the current time as epoch milliseconds in a decimal
        // string.
        String url = this.startDataDaoAdapter.getStartData(currentTime.toString());
        if (Validators.isEmpty(url)) {
            LogUtils.debug(TAG, "没有引导页图片");
            return;
        }
        LogUtils.debug(TAG, "加载启动页图片" + url);
        // Loading is asynchronous; the bitmap or the error arrives in imageLoadListener.
        SyncImageLoader.loadImage(0, url, this.mainImage, ImageEnums.IMAGE_L, this.imageLoadListener, null);
    }

    // Swallow these keys while the splash screen is shown
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_CALL || keyCode == KeyEvent.KEYCODE_SYM || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_STAR) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Defers the jump by delay milliseconds on ThreadUtils' scheduler, keeping the splash visible
     * meanwhile.
     */
    private void gotoActivity(final Class<?> cls, long delay) {
        ThreadUtils.schedule(new Runnable() {
            @Override
            public void run() {
                Main.this._gotoActivity(cls);
            }
        }, delay);
    }

    /**
     * Synchronized, so two scheduled jumps never run at the same time; each starts its target and
     * finishes this activity, so Back does not return to the splash.
     */
    private synchronized void _gotoActivity(Class<?> cls) {
        LogUtils.debug(TAG, "界面跳转" + cls.getSimpleName());
        Intent intent = new Intent();
        intent.setClass(this, cls);
        // Only MainActivity gets the is_sync_verify extra.
        if (cls == MainActivity.class) {
            intent.putExtra("is_sync_verify", true);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
