/*
 * Maps each supported core base type to a fixed class name in the channel package and creates it
 * through its no-argument constructor. Classes are resolved with this class's own loader until
 * init switches to the Context's loader.
 */
package com.tortatix.sdk.core.util;

import android.content.Context;

import com.tortatix.sdk.core.open.SDKBase;
import com.tortatix.sdk.core.param.BaseInitParams;
import com.tortatix.sdk.core.param.BaseOrderParams;

import java.util.HashMap;

/**
 * Creates the channel's implementation of a core base type, found by class name in the channel
 * package.
 */
public final class SdkInstanceLoader {

	private static final String							CHANNEL_PACKAGE	= "tortatix.sdk.common.evdavan";
	private static final HashMap<Class<?>, String>		CLASS_NAMES		= new HashMap<Class<?>, String>();
	private static final SdkInstanceLoader				INSTANCE		= new SdkInstanceLoader();

	static {
		CLASS_NAMES.put(SDKBase.class, CHANNEL_PACKAGE + ".CommonSDK");
		CLASS_NAMES.put(BaseInitParams.class, CHANNEL_PACKAGE + ".params.CommonInitParams");
		CLASS_NAMES.put(BaseOrderParams.class, CHANNEL_PACKAGE + ".params.CommonOrderParams");
	}

	private ClassLoader	classLoader	= SdkInstanceLoader.class.getClassLoader();

	public static SdkInstanceLoader getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		classLoader = context.getClassLoader();
	}

	public <T> T load(Class<T> base) {
		try {
			// A type missing from the map gives a null name, so Class.forName fails; that, a
			// missing class, a non-subtype or a failing constructor all end as the
			// RuntimeException below.
			return Class.forName(CLASS_NAMES.get(base), true, classLoader).asSubclass(base).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new RuntimeException("no channel class for " + base.getName(), e);
		}
	}
}
