package com.beltador.androidplugin.platform;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * U3D将会自动根据U3D的名字调用对应的回调函数，用于方法上面，表示需要回调U3D的方法
 * UnitySendMessage（在真机环境才有实际作用）
 */
@Documented
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface CallToU3D {
}
