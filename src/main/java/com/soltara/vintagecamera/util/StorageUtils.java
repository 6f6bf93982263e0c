/*
 * Reports storage space and collects paths of mounted storage. getTotalSpace and getUsedSpace
 * multiply StatFs block size by block counts to get bytes. getStorageDirectories builds a list
 * from environment variables, app-specific external directories and a USB mount guess, skipping
 * duplicates, with canListFiles and listFiles guarding directory access.
 */
package com.soltara.vintagecamera.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class StorageUtils {

    private static final Pattern DIR_SEPARATOR = Pattern.compile("/");
    private static final String TAG = StorageUtils.class.getSimpleName();

    /**
     * @param mPath is a path on the storage
     * @return the total bytes, given a path
     */
    public static long getTotalSpace(String mPath) {
        StatFs info = new StatFs(mPath);
        long total;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Bytes are block size times block count, computed in long.
            total = info.getBlockSizeLong() * info.getBlockCountLong();
        } else {
            // Casting to long before multiplying keeps the product from overflowing int on large
            // volumes.
            total = (long) info.getBlockSize() * info.getBlockCount();
        }
        return total;
    }

    /**
     * @param mPath is a path on the storage
     * @return the total used bytes given a path
     */
    public static long getUsedSpace(String mPath) {

        StatFs info = new StatFs(mPath);
        long freeSpace;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            freeSpace = info.getBlockSizeLong() * info.getAvailableBlocksLong();
        } else {
            freeSpace = (long) info.getBlockSize() * info.getAvailableBlocks();
        }

        long total;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            total = info.getBlockSizeLong() * info.getBlockCountLong();
        } else {
            total = (long) info.getBlockSize() * info.getBlockCount();
        }
        // Available blocks count only what apps may use, so reserved blocks are counted as used
        // here.
        return total - freeSpace;
    }


    /**
     * Returns all available SD-Cards in the system (include emulated)
     *
     * @return paths to all available SD-Cards in the system (include emulated)
     */
    public static synchronized ArrayList<String> getStorageDirectories(Context context) {
        // The list keeps insertion order, and later steps test contains() before adding to avoid
        // duplicates.
        ArrayList<String> pathArr = new ArrayList<>();

        // Primary physical SD-CARD (not emulated)
        final String rawExternalStorage = System.getenv("EXTERNAL_STORAGE");
        // All Secondary SD-CARDs (all exclude primary) separated by ":"
        final String rawSecondaryStoragesStr = System.getenv("SECONDARY_STORAGE");
        // Primary emulated SD-CARD
        final String rawEmulatedStorageTarget = System.getenv("EMULATED_STORAGE_TARGET");

        // With no emulated target the device is treated as having physical external storage.
        if (TextUtils.isEmpty(rawEmulatedStorageTarget)) {
            // Device has physical external storage; use plain paths.
            if (TextUtils.isEmpty(rawExternalStorage)) {
                // EXTERNAL_STORAGE undefined; falling back to default.
                pathArr.add("/storage/sdcard0");
            } else {
                pathArr.add(rawExternalStorage);
            }
        } else {
            // Device has emulated storage; external storage paths should have
            // userId burned into them.
            String rawUserId;
            // Below JELLY_BEAN_MR1 no user id is appended.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                rawUserId = "";
            } else {
                final String path = Environment.getExternalStorageDirectory().getAbsolutePath();
                final String[] folders = DIR_SEPARATOR.split(path);
                // For /storage/emulated/0 the last segment is "0", which parses as an integer and
                // becomes the user id, giving EMULATED_STORAGE_TARGET/0.
                final String lastFolder = folders[folders.length - 1];
                boolean isDigit = false;
                try {
                    Integer.valueOf(lastFolder);
                    isDigit = true;
                } catch (NumberFormatException ignored) {
                }
                rawUserId = isDigit ? lastFolder : "";
            }
            // /storage/emulated/0[1,2,...]
            if (TextUtils.isEmpty(rawUserId)) {
                pathArr.add(rawEmulatedStorageTarget);
            } else {
                pathArr.add(rawEmulatedStorageTarget + File.separator + rawUserId);
            }
        }
        // Add all secondary storages
        if (!TextUtils.isEmpty(rawSecondaryStoragesStr)) {
            // All Secondary SD-CARDs splitted into array
            final String[] rawSecondaryStorages = rawSecondaryStoragesStr.split(File.pathSeparator);
            Collections.addAll(pathArr, rawSecondaryStorages);
        }
        // From M on, when storage permission holds (always above Q), the list built so far is
        // dropped and only app-specific roots and a USB drive remain.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkStoragePermission(context)) {
            pathArr.clear();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String strings[] = getExtSdCardPathsForActivity(context);
            for (String s : strings) {
                File f = new File(s);
                // A root is added only when not already listed and it is a readable directory.
                if (!pathArr.contains(s) && canListFiles(f))
                    pathArr.add(s);
            }
        }
        File usbDrive = getUsbDrive();

        // Duplicates are checked against getPath(), the same form the list stores.
        if (usbDrive != null && !pathArr.contains(usbDrive.getPath()))
            pathArr.add(usbDrive.getPath());

        return pathArr;
    }

    public static boolean canListFiles(File f) {
        return f.canRead() && f.isDirectory();
    }

    /**
     * Returns an empty array instead of null for a missing, unreadable or non-directory root;
     * File.listFiles can still return null on an I/O error.
     */
    public static File[] listFiles(File root) {
        if (root != null && root.exists() && canListFiles(root)) {
            return root.listFiles();
        } else {
            return new File[0];
        }
    }

    private static File getUsbDrive() {
        File parent = new File("/storage");

        try {
            for (File f : listFiles(parent)) {
                // Matches any entry whose name contains "usb" in any case and that can be entered.
                if (f.exists() && f.getName().toLowerCase().contains("usb") && f.canExecute()) {
                    return f;
                }
            }
        } catch (Exception e) {
            // Fall back to the fixed USB paths below.
        }

        // Fixed fallbacks checked in order when nothing under /storage matched.
        parent = new File("/mnt/sdcard/usbStorage");
        if (parent.exists() && parent.canExecute()) {
            return parent;
        }

        parent = new File("/mnt/sdcard/usb_storage");
        if (parent.exists() && parent.canExecute()) {
            return parent;
        }
        return null;
    }

    private static boolean checkStoragePermission(Context context) {
        // Above Q this returns true without checking the permission.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q)
            return true;
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private static String[] getExtSdCardPathsForActivity(Context context) {
        List<String> paths = new ArrayList<>();
        // getExternalFilesDirs gives one directory per storage volume, with null entries for
        // volumes that are not available.
        for (File file : context.getExternalFilesDirs("external")) {
            if (file != null) {
                int index = file.getAbsolutePath().lastIndexOf("/Android/data");
                if (index >= 0) {
                    // From a directory such as /storage/emulated/0/Android/data/... only the part
                    // before /Android/data is kept, the volume root.
                    String path = file.getAbsolutePath().substring(0, index);
                    try {
                        path = new File(path).getCanonicalPath();
                    } catch (IOException e) {
                        // Keep non-canonical path.
                    }
                    paths.add(path);
                }
            }
        }
        // When no volume yields a root, /storage/sdcard1 is returned as the only entry.
        if (paths.isEmpty()) paths.add("/storage/sdcard1");
        return paths.toArray(new String[0]);
    }

    public static void debug(Context context, boolean isDebug) {
        if (isDebug) {
            ArrayList<String> paths = StorageUtils.getStorageDirectories(context);
            for (int i = 0; i < paths.size(); i++) {
            }
        }
    }
}
