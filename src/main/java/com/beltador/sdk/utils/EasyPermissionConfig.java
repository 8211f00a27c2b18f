/*
 * Constants for the permission helpers: the DEBUG switch and log tag read by EasyPermissionLog,
 * two permission names, and two description strings.
 */
package com.beltador.sdk.utils;

import android.Manifest;

import com.beltador.androidplugin.PluginApplication;

public class EasyPermissionConfig {
    public static final boolean DEBUG = true;

    //权限说明
    public static final String permisionCameraDes = ResourceUtil.getString(PluginApplication.getInstance(), "permission_camera_description");
    /**
     * Both description strings are read through ResourceUtil when the class is first initialised,
     * so PluginApplication.getInstance() must already be usable by then.
     */
    public static final String permissionRecordAudio = ResourceUtil.getString(PluginApplication.getInstance(), "permission_record_audio");


    public static final String LOG_TAG = "EasyPermissionLog";

    /**
     * 摄像头权限
     */
    public static final String CameraPermission = Manifest.permission.CAMERA;

    public static final String MicrophonePermission = Manifest.permission.RECORD_AUDIO;
}
