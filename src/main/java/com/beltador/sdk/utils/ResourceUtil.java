package com.beltador.sdk.utils;

import android.content.Context;

/**
 * Looks resources up by name in the context's own package. A missing string throws
 * Resources.NotFoundException; a missing drawable gives 0.
 */
public class ResourceUtil {

	public static String getString(Context context, String name) {
		return context.getResources().getString(getId(context, name, "string"));
	}

	public static int getDrawableId(Context context, String name) {
		return getId(context, name, "drawable");
	}

	private static int getId(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
