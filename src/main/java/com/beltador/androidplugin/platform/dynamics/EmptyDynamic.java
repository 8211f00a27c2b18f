/*
 * A module with no behaviour: init does nothing and getU3dCallbackObj returns null, so anything it
 * sends to Unity goes to the default receiver.
 */
package com.beltador.androidplugin.platform.dynamics;

import android.app.Activity;

import com.beltador.dynamicinstance.DynamicInstance;

@DynamicInstance
public class EmptyDynamic extends BaseDynamic{

    @Override
    public void init(Activity context) {

    }

    @Override
    public String getU3dCallbackObj() {
        return null;
    }
}
