/*
 * Builds the lookup table of service modules for one activity. Each module is created, given the
 * activity through init, and stored under its fully qualified class name, so a caller can find a
 * module by that string. The modules start in a fixed order: Firebase, Facebook, LINE, billing,
 * then Instagram. An exception from any init stops the whole build. The billing client comes from
 * getInstance instead of new.
 */
package com.beltador.androidplugin.platform.dynamics;

import android.app.Activity;

import com.beltador.androidplugin.platform.dynamics.googlepay.GoogleBillingClient;

import java.util.HashMap;
import java.util.Map;

public class Dynamic$$Wrap {

    public static Map<String, BaseDynamic> getAllDynamicClazz(Activity context) {
        // A new map on every call; the keys are class names written out by hand, so moving or
        // renaming a module class needs its key changed to match.
        Map<String, BaseDynamic> dynamicClazzMap = new HashMap<>();
        FirebaseDynamic firebaseDynamic = new FirebaseDynamic();
        firebaseDynamic.init(context);
        dynamicClazzMap.put("com.beltador.androidplugin.platform.dynamics.FirebaseDynamic", firebaseDynamic);
        FacebookDynamic facebookDynamic = new FacebookDynamic();
        facebookDynamic.init(context);
        dynamicClazzMap.put("com.beltador.androidplugin.platform.dynamics.FacebookDynamic", facebookDynamic);
        LineDynamic lineDynamic = new LineDynamic();
        lineDynamic.init(context);
        dynamicClazzMap.put("com.beltador.androidplugin.platform.dynamics.LineDynamic", lineDynamic);
        GoogleBillingClient googleBillingClient = GoogleBillingClient.getInstance();
        googleBillingClient.init(context);
        dynamicClazzMap.put("com.beltador.androidplugin.platform.dynamics.googlepay.GoogleBillingClient", googleBillingClient);
        InstagramDynamic instagramDynamic = new InstagramDynamic();
        instagramDynamic.init(context);
        dynamicClazzMap.put("com.beltador.androidplugin.platform.dynamics.InstagramDynamic", instagramDynamic);
        return dynamicClazzMap;
    }

}
