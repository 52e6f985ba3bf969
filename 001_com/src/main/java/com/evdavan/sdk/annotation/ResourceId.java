/*
 * Kept at runtime and limited to fields, so reflection can read the resource name and type off
 * each annotated field.
 */
package com.evdavan.sdk.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 按资源名称与类型标注要注入的View，运行时由ViewInjector读取。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ResourceId {
	String name();

	String type();
}
