package org.vellezo.notchlib.utils;

import android.os.Build;

import java.util.Arrays;
import java.util.Locale;

/**
 * Tells the device's ROM from its maker.
 */
public class RomUtils {
    private static final String[] COLOR_ICON_ROMS = {"xiaomi", "huawei", "honor", "oppo", "vivo", "meizu"};

    /** True when the maker is none of the ROMs whose status bar takes a coloured icon. */
    public static boolean isOther() {
        return !Arrays.asList(COLOR_ICON_ROMS).contains(Build.MANUFACTURER.toLowerCase(Locale.ROOT));
    }
}
