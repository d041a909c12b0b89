package com.selmelia.andframe.bigapple.utils.sharepreference.helper;

/**
 * Value-type selector for PreferenceModel's get/saveSystemProperties.
 */
public enum Types {
    STRING, INTEGER, BOOLEAN, LONG, FLOAT
}
