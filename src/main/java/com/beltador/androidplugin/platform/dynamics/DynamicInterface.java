/*
 * Contract each service module meets: give the name of its Unity callback receiver and accept the
 * host activity.
 */
package com.beltador.androidplugin.platform.dynamics;

import android.app.Activity;

public interface DynamicInterface {
    /**
     * 获取Unity回调的类名
     */
    String getU3dCallbackObj();

    void init(Activity context);
}
