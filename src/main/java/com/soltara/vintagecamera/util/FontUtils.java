package com.soltara.vintagecamera.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The fonts that the system ships, for the text tool's font list.
 */
public class FontUtils {
    private static final File SYSTEM_FONTS = new File("/system/fonts");

    /**
     * One font file under /system/fonts, named by its file name without the extension.
     */
    public static class SystemFont {
        public final String name;
        public final String path;

        SystemFont(String name, String path) {
            this.name = name;
            this.path = path;
        }
    }

    /**
     * The .ttf and .otf files under /system/fonts, sorted by name; an empty list when the folder is
     * missing or cannot be read.
     */
    public static List<SystemFont> safelyGetSystemFonts() {
        List<SystemFont> fonts = new ArrayList<>();
        File[] files = SYSTEM_FONTS.listFiles();
        if (files == null) {
            return fonts;
        }
        for (File file : files) {
            String fileName = file.getName();
            String lower = fileName.toLowerCase();
            if (file.isFile() && (lower.endsWith(".ttf") || lower.endsWith(".otf"))) {
                fonts.add(new SystemFont(fileName.substring(0, fileName.lastIndexOf('.')), file.getAbsolutePath()));
            }
        }
        Collections.sort(fonts, (a, b) -> a.name.compareToIgnoreCase(b.name));
        return fonts;
    }
}
