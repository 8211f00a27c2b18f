package com.beltador.androidplugin;

/**
 * 错误码
 */
public class Constants {
    /**
     * 0 means success. PluginListener compares SDK result codes against NSDKCode,
     * not this constant.
     */
    public static final int Success = 0;            //成功
}
