/*
 * Resolves layout, view and drawable ids from their names at runtime, always looking in the
 * context's own package.
 */
package com.obvifen.x3dgame.lib;

import android.content.Context;

/**
 * Looks up the ids of the context package's resources by name.
 */
public class X3DResUtil {

    public static int getLayoutId(Context context, String name) {
        return getResId(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getResId(context, name, "id");
    }

    public static int getDrawableId(Context context, String name) {
        return getResId(context, name, "drawable");
    }

    private static int getResId(Context context, String name, String type) {
        // getIdentifier returns 0 when no resource of that name and type exists, so a mistyped
        // name surfaces later as a lookup on id 0.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
