/*
 * Bridges Unity C# calls into Java and sends results back. invoke takes a class name, a method
 * name and string arguments and moves to the UI thread of the activity saved by init. There
 * invokeJava finds the first method with that name by reflection and runs it on this singleton,
 * the current activity, or an instance from the map of dynamic classes filled during init.
 * UnitySendMessage wraps a key and a payload as JSON and posts them to a Unity object on the UI
 * thread. The lifecycle callbacks pass each activity event on to every non-null instance in the
 * map. init must run first, since invoke and UnitySendMessage return early while the activity
 * reference is unset.
 */
package com.beltador.androidplugin.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.beltador.androidplugin.platform.dynamics.BaseDynamic;
import com.beltador.androidplugin.platform.dynamics.Dynamic$$Wrap;
import com.beltador.androidplugin.platform.dynamics.DynamicLifecycle;
import com.beltador.sdk.utils.LogUtil;
import com.unity3d.player.UnityPlayer;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * android平台管理类，提供统一的接口给C#调用java函数逻辑
 */
public class PlatformManager implements DynamicLifecycle {

    public static final String TAG = "PlatformManager";
    public static final String noMethod = "invokeNoMethod";

    /**
     * Created lazily by getInstance; invoke refuses to run while it is null.
     */
    public static PlatformManager mInstance;
    /**
     * A weak reference, so holding it here does not keep a finished activity alive; every use
     * checks get() for null.
     */
    public static WeakReference<Activity> currentActivity;

    /**
     * Keyed by class name: invokeJava looks instances up by Class.getName, so keys must be fully
     * qualified names. It is null before init and replaced on each init; the lifecycle methods and
     * safeCheck check for null.
     */
    private static Map<String, BaseDynamic> mDynamicInstances;

    private PlatformManager() {}

    /**
     * Double-checked locking: the lock is taken only on the first calls, while no instance exists
     * yet.
     */
    public static PlatformManager getInstance() {
        if (mInstance == null) {
            synchronized (PlatformManager.class) {
                if (mInstance == null) {
                    mInstance = new PlatformManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Call this with the activity before anything else. Calling it again replaces both the
     * activity reference and the whole map, which drops instances added through
     * addDynamicInstance.
     */
    public void init(Activity activity) {
        LogUtil.d(TAG, "! -->>init!!!");
        currentActivity = new WeakReference<>(activity);
        initDynamic(activity);
    }

    /**
     * 加载所有动态类
     *
     * @param activity currentActivity
     */
    private void initDynamic(Activity activity) {
        // 获取所有动态注册类的实例
        mDynamicInstances = Dynamic$$Wrap.getAllDynamicClazz(activity);
    }

    /**
     * 由C#直接调到Java的方法:
     * <p>
     * 通过反射的方式调用Java类中的函数,
     * 参数分别为:
     * args[0]: className 包含方法的类名
     * args[1]: methodName 要调用的方法名
     * args[2]: parameter 方法所需要的参数，
     * 如有多个参数，则将另一参数放在args[3]中，各参数以此类推。
     */
    @CalledByU3D
    public static void invoke(final String... args) {
        LogUtil.d(TAG,"! -->>C#CallJavaJNI invoke start");
        try {
            if (mInstance == null) {
                LogUtil.e(TAG, "! -->>SDKManager invoke error! platformManager is null");
                return;
            }

            if (currentActivity == null || currentActivity.get() == null) {
                LogUtil.e(TAG, "! -->>SDKManager invoke error! currentActivity is null");
                return;
            }

            // At least a class name and a method name are required; exactly two elements means a
            // call with no arguments.
            if (args == null || args.length <= 1) {
                LogUtil.e(TAG, "! -->>C#CallJavaJNI invoke error! args is null");
                return;
            }

            final String clazzName = args[0];
            final String methodName = args[1];

            if (TextUtils.isEmpty(clazzName)) {
                LogUtil.e(TAG, "! -->>C#CallJavaJNI invoke error! className is null");
                return;
            }

            if (TextUtils.isEmpty(methodName)) {
                LogUtil.e(TAG, "! -->>C#CallJavaJNI invoke error! methodName is null");
                return;
            }

            LogUtil.d(TAG, "C#CallJavaJNI invokeJava clazzName: %s, methodName: %s",
                    clazzName,
                    methodName);

            // 由于不知道调用到的Java函数是否需要在UI线程中执行，此处用弱引用统一在UI线程中执行
            currentActivity.get().runOnUiThread(new Runnable() {
                @SuppressWarnings("rawtypes")
                @Override
                public void run() {
                    Object[] parameter = null;
                    // For example, args {"a.B","m","x","y"} gives parameterLength 2 and parameter
                    // {"x","y"}; with only two elements parameter stays null. Every argument
                    // arrives as a String, so the target method must take that many String
                    // parameters.
                    int parameterLength = args.length - 2;
                    if (parameterLength > 0) {
                        parameter = new Object[parameterLength];
                        System.arraycopy(args, 2, parameter, 0, parameterLength);
                    }

                    try {
                        // Needs the fully qualified class name, since Class.forName resolves it as
                        // written.
                        Class className = Class.forName(clazzName);
                        mInstance.invokeJava(className, methodName, parameter);
                    } catch (ClassNotFoundException e) {
                        LogUtil.e(TAG, String.format("! -->>C#CallJavaJNI invokeJava ClassNotFoundException clazz: %s,  methodName: %s",
                                clazzName,
                                methodName));
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            // Only exceptions thrown before the task is posted reach this handler; failures inside
            // run are handled there or in invokeJava.
            LogUtil.w(TAG, "! -->>C#CallJavaJNI invokeJava exception: %s", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * @param clazz      要通过反射调用方法的类
     * @param methodName 要调用的方法名
     * @param parameter  方法所需要的参数
     */
    private void invokeJava(final Class<?> clazz, final String methodName, final Object[] parameter) {
        try {
            Method[] methods;
            // For Activity subclasses getMethods lists public methods, inherited ones included.
            // For other classes getDeclaredMethods lists only methods declared in the class
            // itself, of any access level.
            if (Activity.class.isAssignableFrom(clazz)) {
                methods = clazz.getMethods();
            } else {
                methods = clazz.getDeclaredMethods();
            }
            for (Method method : methods) {
                // The first method with a matching name wins; overloads are not told apart, so the
                // order of the array decides.
                if (method.getName().equals(methodName)) {
                    // 检测是否添加 @CalledByU3D 注解，检测为了调用者更安全的使用，但不能保证调用者正确使用，使用者需要注意是否为该方法添加了该注解
                    if (method.getAnnotation(CalledByU3D.class) == null) {
                        LogUtil.w(TAG, "! -->>SDKManager invoke warning! method not add @CalledByU3D annotation");
                    }

                    // 如果没有参数，则parameter为空值，调用method.invoke方法传参的时候也只需要传一个o即可，不然会出现异常
                    final String clsName =clazz.getName();
                    LogUtil.d(TAG, "invokeJava clazzInstance is %s class", clsName);
                    Object clazzInstance;
                    Activity activity = currentActivity.get();
                    // Choosing the receiver: this singleton for PlatformManager, the live activity
                    // when the class is exactly its class, and otherwise the instance registered
                    // under the class name.
                    if (clazz == PlatformManager.class) {
                        clazzInstance = PlatformManager.mInstance;
                    } else if (activity != null && clazz == activity.getClass()) {
                        clazzInstance = activity;
                    } else {
                        clazzInstance = getDynamicInstance(clazz.getName());
                        LogUtil.d(TAG, "invokeJava clazzInstance is %s class,get from map",clsName);
                    }
                    // The instance check comes before the call, so even a static method is skipped
                    // when no instance can be resolved.
                    if (clazzInstance == null) {//找不到合适的instance实例，退出
                        LogUtil.d(TAG, "invokeJava clazzInstance is null, %s, %s",clsName, methodName);
                        return;
                    }
                    if (method.getParameterTypes() == null) {
                        method.invoke(clazzInstance);
                        LogUtil.d(TAG, "C#CallJavaJNI invoke Java success methodName: %s", methodName);
                    } else {
                        // A null parameter array works for a method with no arguments. A wrong
                        // argument count or type throws, and the handler below catches it.
                        method.invoke(clazzInstance, parameter);
                    }
                    // Returns after the first match, whether or not the call succeeded.
                    return;
                }
            }
        } catch (Exception e) {
            // Also catches InvocationTargetException, which wraps anything the invoked method
            // itself throws.
            LogUtil.e(TAG, String.format("! -->>C#CallJavaJNI invokeJava clazz: %s,  methodName: %s",
                    clazz.getName(),
                    methodName));
            e.printStackTrace();
        }
    }

    /**
     * Returns false for an empty key, for a null value when isCheckNull is set, or while the map
     * does not exist yet. getDynamicInstance passes false because it has no value to check.
     */
    private static boolean safeCheck(String key, Object value, boolean isCheckNull) {
        if (TextUtils.isEmpty(key)) {
            LogUtil.w(TAG, "! -->>addDynamicInstance key is null");
            return false;
        }
        if (value == null && isCheckNull){
            LogUtil.w(TAG, "! -->>addDynamicInstance value is null");
            return false;
        }
        if (mDynamicInstances == null) {
            LogUtil.e(TAG, "! -->>addDynamicInstance map is null");
            return false;
        }
        return true;
    }

    /**
     * Must be called only after safeCheck has confirmed that the map exists.
     */
    private static boolean isContainer(String key){
        if (mDynamicInstances.containsKey(key)) {
            LogUtil.w(TAG, "! -->>addDynamicInstance map containsKey:" + key);
            return true;
        }
        return false;
    }

    /**
     * The first registration for a key wins; a later add under the same key is ignored, not
     * replaced.
     */
    public static void addDynamicInstance(String key, BaseDynamic dynamic) {
        if (!safeCheck(key, dynamic, true)) {
            return;
        }
        if (isContainer(key)) {
            return;
        }
        LogUtil.w(TAG, "! -->>addDynamicInstance :" + key);
        mDynamicInstances.put(key, dynamic);
    }

    /**
     * The cast is unchecked, so a wrong type only fails with ClassCastException where the caller
     * assigns the result.
     */
    public static <T extends BaseDynamic> T getDynamicInstance(String className) {
        if (!safeCheck(className, null, false)) {
            return null;
        }
        if (!isContainer(className)) {
            return null;
        }
        LogUtil.w(TAG, "! -->>getDynamicInstance :" + className);
        return (T) mDynamicInstances.get(className);
    }

    /**
     * 函数将会自动按照U3D中的默认UnitySendMessage($cbObj,$cbMethod,$data)进行回调
     * 其中:
     * $cbObj = "PlatformAdapter"
     * $cbMethod = "OnCallback"
     * $data = "{"callbackKey":callbackKey,"callbackData":msg}"
     *
     * @param callbackKey 回调的唯一标识
     * @param msg         如果msg为空时，代表没有回传值
     */
    @CallToU3D
    public static void UnitySendMessage(final String callbackKey, final String msg) {
        // For example, key "k" and msg "m" send {"callbackKey":"k","callbackData":"m"} to
        // PlatformAdapter.OnCallback.
        UnitySendMessage("PlatformAdapter", "OnCallback", callbackKey, msg);
    }

    /**
     * 函数将会自动按照U3D中的默认UnitySendMessage($cbObj,$cbMethod,$data)进行回调
     * 其中:
     * $data = "{"callbackKey":callbackKey,"callbackData":msg}"
     *
     * @param cbObj       要发送消息的对象
     * @param cbMethod    接收消息的方法
     * @param callbackKey 回调的唯一标识
     * @param msg         如果msg为空时，代表没有回传值
     */
    @CallToU3D
    public static void UnitySendMessage(final String cbObj, final String cbMethod, final String callbackKey, final String msg) {
        // Both checks run on the caller's thread before anything is posted; an empty key drops the
        // message.
        if (currentActivity == null || currentActivity.get() == null) {
            LogUtil.d(TAG, "sendMsg2U3d, currentActivity is null");
            return;
        }
        if (TextUtils.isEmpty(callbackKey)) {
            LogUtil.d(TAG, "sendMsg2U3d, callbackKey is null pls check");
            return;
        }
        currentActivity.get().runOnUiThread(new Runnable() {
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("callbackKey", callbackKey);
                    // JSONObject.put with a null value removes the key, so a null msg sends
                    // {"callbackKey":"k"} with no callbackData.
                    jsonObject.put("callbackData", msg);
                    LogUtil.d(TAG, "sendMsg2U3d key = %s, data = %s:",
                                    callbackKey,
                                    msg);
                    // Unity routes the JSON string to method cbMethod on the scene object named
                    // cbObj.
                    UnityPlayer.UnitySendMessage(cbObj, cbMethod, jsonObject.toString());
                } catch (Exception e) {
                    LogUtil.d(TAG, "sendMsg2U3d Exception");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Forwards the event to every non-null registered instance, in the map's iteration order;
     * before init the map is null and nothing happens.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (mDynamicInstances == null) return;
        Iterator<Map.Entry<String, BaseDynamic>> it = mDynamicInstances.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, BaseDynamic> entry = it.next();
            if (entry.getValue() == null) continue;
            entry.getValue().onCreate(savedInstanceState);
        }
    }

    /**
     * Same forwarding pattern as onCreate, for the start event.
     */
    @Override
    public void onStart() {
        if (mDynamicInstances == null) return;
        Iterator<Map.Entry<String, BaseDynamic>> it = mDynamicInstances.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, BaseDynamic> entry = it.next();
            if (entry.getValue() == null) continue;
            entry.getValue().onStart();
        }
    }

    @Override
    public void onRestart() {
        if (mDynamicInstances == null) return;
        Iterator<Map.Entry<String, BaseDynamic>> it = mDynamicInstances.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, BaseDynamic> entry = it.next();
            if (entry.getValue() == null) continue;
            entry.getValue().onRestart();
        }
    }

    /**
     * Same forwarding pattern, for the resume event.
     */
    @Override
    public void onResume() {
        if (mDynamicInstances == null) return;
        Iterator<Map.Entry<String, BaseDynamic>> it = mDynamicInstances.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, BaseDynamic> entry = it.next();
            if (entry.getValue() == null) continue;
            entry.getValue().onResume();
        }
    }

    @Override
    public void onPause() {
        if (mDynamicInstances == null) return;
        Iterator<Map.Entry<String, BaseDynamic>> it = mDynamicInstances.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, BaseDynamic> entry = it.next();
            if (entry.getValue() == null) continue;
            entry.getValue().onPause();
        }
    }

    @Override
    public void onStop() {
        if (mDynamicInstances == null) return;
        Iterator<Map.Entry<String, BaseDynamic>> it = mDynamicInstances.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, BaseDynamic> entry = it.next();
            if (entry.getValue() == null) continue;
            entry.getValue().onStop();
        }
    }

    @Override
    public void onDestroy() {
        if (mDynamicInstances == null) return;
        Iterator<Map.Entry<String, BaseDynamic>> it = mDynamicInstances.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, BaseDynamic> entry = it.next();
            if (entry.getValue() == null) continue;
            entry.getValue().onDestroy();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (mDynamicInstances == null) return;
        Iterator<Map.Entry<String, BaseDynamic>> it = mDynamicInstances.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, BaseDynamic> entry = it.next();
            if (entry.getValue() == null) continue;
            entry.getValue().onNewIntent(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each instance receives every result, so each must check requestCode and ignore the ones
        // it did not start.
        if (mDynamicInstances == null) return;
        Iterator<Map.Entry<String, BaseDynamic>> it = mDynamicInstances.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, BaseDynamic> entry = it.next();
            if (entry.getValue() == null) continue;
            entry.getValue().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // The arrays are passed on as they are, so an instance that changes them changes what the
        // instances after it see.
        if (mDynamicInstances == null) return;
        Iterator<Map.Entry<String, BaseDynamic>> it = mDynamicInstances.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, BaseDynamic> entry = it.next();
            if (entry.getValue() == null) continue;
            entry.getValue().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
