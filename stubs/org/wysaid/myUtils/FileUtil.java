// Stand-in for org.wysaid.myUtils.FileUtil of android-gpuimage-plus (file helpers): real file work,
// the app's database folder and MIME types by file extension.
package org.wysaid.myUtils;

import android.content.Context;

import java.io.File;
import java.util.Locale;

public class FileUtil {

    /**
     * The app's database folder (files/db), created if missing.
     */
    public static String getPathDB(Context context) {
        File dir = new File(context.getFilesDir(), "db");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * The MIME type of the file's extension, or the fallback for an unknown extension.
     */
    public static String getMimeType(String path, String fallback) {
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        switch (ext) {
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
            case "webp":
            case "gif":
            case "bmp":
            case "heic":
                return "image/" + ext;
            case "mp4":
            case "webm":
                return "video/" + ext;
            case "3gp":
                return "video/3gpp";
            case "mkv":
                return "video/x-matroska";
            case "mov":
                return "video/quicktime";
            default:
                return fallback;
        }
    }
}
