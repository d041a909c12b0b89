package com.selmelia.weike.android.helper;

import android.content.Context;

import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;

/**
 * Application-wide configuration flags, kept in the app's PreferenceModel.
 */
public class ApplicationConfigHelper {

    /**
     * Preference key of the flag telling that the ad/start-page data must be fetched again.
     */
    public static final String AD_NEED_UPDATE = "ad.need.update";

    private ApplicationConfigHelper() {
    }

    /**
     * Marks whether the ad/start-page data must be refreshed (true after the app version changed).
     */
    public static void setAdNeedUpdate(Context context, boolean needUpdate) {
        PreferenceModel.instance(context).saveSystemProperties(AD_NEED_UPDATE, Boolean.valueOf(needUpdate), Types.BOOLEAN);
    }

}
