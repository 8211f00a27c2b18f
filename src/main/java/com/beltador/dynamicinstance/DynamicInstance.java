/*
 * Annotates types with an optional string value, empty when omitted, and is not readable by
 * reflection at run time.
 */
package com.beltador.dynamicinstance;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)  //確定注解效用範圍。CLASS：注解在 class 檔案中有效，JVM 將會忽略注解，這是預設值
public @interface DynamicInstance {

   String value() default "";

}
