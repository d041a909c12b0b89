/*
 * After either setContentView overload, fills every @InjectView field with findViewById of its id.
 * Gives subclasses the logged-in user, a notice database for that user and the shared preference
 * model. The handler posts work to the main thread.
 */
package com.selmelia.weike.android.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.weike.android.AppApplication;
import com.selmelia.weike.android.db.NoticeDB;
import com.selmelia.weike.android.entity.LoginedUser;

import java.lang.reflect.Field;

/**
 * 所有界面的基类：设置布局后注入 @InjectView 字段，提供登录用户、用户配置和偏好设置
 */
public class BaseActivity extends Activity {

    protected Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        injectViews();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        injectViews();
    }

    private void injectViews() {
        // Walks from the runtime class up to, but not including, BaseActivity, so annotated fields
        // declared in intermediate subclasses are filled as well. An id that is missing from the
        // layout leaves the field null.
        for (Class<?> clazz = getClass(); clazz != BaseActivity.class; clazz = clazz.getSuperclass()) {
            for (Field field : clazz.getDeclaredFields()) {
                InjectView injectView = field.getAnnotation(InjectView.class);
                if (injectView == null) {
                    continue;
                }
                // Without this, setting a private annotated field would throw
                // IllegalAccessException.
                field.setAccessible(true);
                try {
                    field.set(this, findViewById(injectView.value()));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    public LoginedUser getLoginedUser() {
        return AppApplication.getLoginedUser();
    }

    public NoticeDB getNoticeDB() {
        // A new NoticeDB is made on each call, keyed by the current user id, so it follows a
        // change of user.
        return new NoticeDB(this, getLoginedUser().getUserId());
    }

    public PreferenceModel getPreferenceModel() {
        return PreferenceModel.instance(this);
    }

    /**
     * 申请的权限被允许
     */
    public void onGranted() {
    }

    /**
     * 申请的权限被拒绝
     */
    public void onDenied(String permission) {
    }
}
