/*
 * Fills fields marked with ResourceId by resolving each annotation's name and type to a resource
 * id at run time, then assigning the matching view found under the given root. It walks the
 * object's class and each superclass below Object. A field with no matching id or view keeps its
 * value, while a failed assignment, such as a field type that cannot hold the view, aborts with
 * RuntimeException. The other three methods are aliases.
 */
package com.evdavan.sdk.util;

import android.content.Context;
import android.view.View;

import com.evdavan.sdk.annotation.ResourceId;

import java.lang.reflect.Field;

/**
 * 
 * 在Activity、Fragment或ViewHolder中注入View对象（包括父类中声明的字段）。
 * 布局中找不到的View不覆盖字段原有的值。
 * 
 */
public final class ViewInjector {

	public static void inject(Object obj, View view) {
		Context context = view.getContext();
		for (Class<?> c = obj.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ResourceId annotation = field.getAnnotation(ResourceId.class);
				if (annotation == null)
					continue;
				int id = context.getResources().getIdentifier(annotation.name(), annotation.type(),
						context.getPackageName());
				View v = id == 0 ? null : view.findViewById(id);
				if (v == null)
					continue;
				try {
					// Needed so that private fields can be set.
					field.setAccessible(true);
					field.set(obj, v);
				} catch (Exception ex) {
					throw new RuntimeException(annotation.name() + " map error!", ex);
				}
			}
		}
	}

	public static void injectViews(Object obj, View view) {
		inject(obj, view);
	}

	public static void injectAllViews(Object obj, View view) {
		inject(obj, view);
	}

	public static void injectIncludingSuper(Object obj, View view) {
		inject(obj, view);
	}
}
