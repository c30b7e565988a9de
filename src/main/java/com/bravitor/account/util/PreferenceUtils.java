package com.bravitor.account.util;

/**
 * 与com.u8.control.PreferenceUtils共用同一份存储
 */
public class PreferenceUtils extends com.u8.control.PreferenceUtils {
}
