/*
 * Fills each field of obj that carries ConfigKey with the view found under a resource looked up by
 * name. key is the resource name and label is its type, resolved in the view context's package.
 */
package com.evdavan.pay.util;

import android.content.Context;
import android.view.View;

import com.evdavan.pay.annotation.ConfigKey;

import java.lang.reflect.Field;

/**
 * 
 * 在Activity或Fragment中注入View对象
 * 
 */
public final class ViewInjector {

	public static void inject(Object obj, View view) {
		Class<?> c = obj.getClass();
		// getDeclaredFields covers only the fields of the object's own class, not those of its
		// superclasses.
		Field[] fields = c.getDeclaredFields();
		Context context = view.getContext();
		for (Field field : fields) {
			ConfigKey annotation = field.getAnnotation(ConfigKey.class);
			if (annotation != null) {
				try {
					String id = annotation.key();
					String def = annotation.label();
					field.setAccessible(true);
					field.set(obj, view.findViewById(context.getResources()
							.getIdentifier(id, def, context.getPackageName())));
				} catch (Exception ex) {
					// Any failure is rethrown with the key in the message.
					throw new RuntimeException(annotation.key() + " map error!");
				}
			}
		}
	}
}
