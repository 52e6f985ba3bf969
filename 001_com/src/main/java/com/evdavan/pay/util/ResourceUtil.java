/*
 * Looks up resources by name in the app's own package. For an unknown string name, getIdentifier
 * returns 0 and getString then throws.
 */
package com.evdavan.pay.util;

import android.content.Context;

public final class ResourceUtil {

	public static int getResourceId(Context ctx, String name, String type) {
		return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
	}

	public static String getString(Context ctx, String name) {
		return ctx.getResources().getString(getResourceId(ctx, name, "string"));
	}
}
