package com.soltara.vintagecamera.util;

import android.content.res.AssetManager;

import com.soltara.vintagecamera.MyApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The sticker groups of the assets: key "stickerN" holds the asset-relative paths of the files in
 * the folder "sticker/stickerN", for N from 0 to 8.
 */
public class AssetsHelper {
    private static final String STICKER_FOLDER = "sticker";
    private static final int STICKER_GROUPS = 9;
    /**
     * Filled by loadAllAssets, which runs on a worker thread while the editor reads it.
     */
    public static Map<String, List<String>> listLayout = new ConcurrentHashMap<>();

    /**
     * Lists every sticker group from the application's assets.
     */
    public static void loadAllAssets() {
        AssetManager assets = MyApplication.getInstance().getAssets();
        for (int i = 0; i < STICKER_GROUPS; i++) {
            String folder = STICKER_FOLDER + "/sticker" + i;
            List<String> paths = new ArrayList<>();
            try {
                for (String name : assets.list(folder)) {
                    paths.add(folder + "/" + name);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            listLayout.put("sticker" + i, paths);
        }
    }
}
