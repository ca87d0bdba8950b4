package com.gallavik.utils;

import android.content.Context;

public class ResourceUtils {

    // The mipmap's resource id, or 0 when the app has no mipmap of that name.
    public static int getMipmapIdByName(Context context, String name) {
        // name is the bare resource name, such as "ic_launcher", without an extension.
        return context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
    }
}
