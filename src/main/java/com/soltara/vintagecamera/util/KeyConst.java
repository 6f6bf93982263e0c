/*
 * Central string constants used as keys for stored settings and for values passed between screens.
 * Stored data is looked up by these exact texts, so changing a value makes entries saved under the
 * old text unreachable. All the values are distinct, so no two constants address the same entry.
 * Most values share one common prefix; KEY_PHOTO_PATH does not.
 */
package com.soltara.vintagecamera.util;

public class KeyConst {

    public static final String KEY_AUTO_SAVE = "com.soltara.KEY_AUTO_SAVE";
    public static final String KEY_RATIO = "com.soltara.KEY_RATIO";
    public static final String KEY_TIMER = "com.soltara.KEY_TIMER";
    public static final String KEY_FLASH = "com.soltara.KEY_FLASH";
    public static final String KEY_SHOW_SPOTLIGHT = "com.soltara.KEY_SHOW_SPOTLIGHT";
    public static final String KEY_GRID = "com.soltara.KEY_GRID";
    public static final String KEY_PATH_SAVE = "com.soltara.KEY_PATH_SAVE";
    public static final String KEY_ROOT_PATH = "com.soltara.KEY_ROOT_PATH";
    public static final String KEY_PUT_POSITION_VIEW_PAGER = "com.soltara.KEY_PUT_POSITION_VIEW_PAGER";
    /**
     * The stored text reads as a current-position key rather than matching this constant's name;
     * any code that matches on the raw string must use this value.
     */
    public static final String KEY_PUT_AUTO_PLAY = "com.soltara.KEY_PUT_CURRENT_POSITION";
    /**
     * Its value also differs from its name; go by the string itself.
     */
    public static final String PUT_POSITION_CURRENT_PREVIEW = "com.soltara.PUT_PHOTO_MODEL";
    public static final String PUT_IS_GALLERY_PREVIEW = "com.soltara.PUT_IS_GALLERY_PREVIEW";
    public static final String KEY_SETTING_RES_SHOOTING_SOUND = "com.soltara.KEY_SETTING_RES_SHOOTING_SOUND";
    public static final String KEY_SETTING_SHOOTING_SOUND = "com.soltara.KEY_SETTING_SHOOTING_SOUND";
    public static final String KEY_SETTING_OPTION_CAM = "com.soltara.KEY_SETTING_OPTION_CAM";
    public static final String KEY_SETTING_DEFAULT_PHOTO = "com.soltara.KEY_SETTING_DEFAULT_PHOTO";
    public static final String KEY_SETTING_VIDEO_TIME = "com.soltara.KEY_SETTING_VIDEO_TIME";
    public static final String KEY_SETTING_VIDEO_RESOLUTION = "com.soltara.KEY_SETTING_VIDEO_RESOLUTION";
    public static final String KEY_SETTING_VOLUME_KEYS = "com.soltara.KEY_SETTING_VOLUME_KEYS";
    public static final String KEY_SETTING_START_APP = "com.soltara.KEY_SETTING_START_APP";

    public static final String KEY_PATH_PIC = "com.soltara.KEY_PATH_PIC";
    public static final String KEY_URI_PIC = "com.soltara.KEY_URI_PIC";
    /**
     * Its value names a path key rather than studio; lookups rely on this exact text.
     */
    public static final String KEY_STUDIO_FULL_VIEW = "com.soltara.KEY_PATH_FULL_VIEW";
    public static final String KEY_PUT_STUDIO_MODEL = "com.soltara.KEY_PUT_STUDIO_MODEL";

    public static final String KEY_ALBUM_SORT_BY = "com.soltara.KEY_ALBUM_SORT_BY";
    public static final String KEY_SORT_BY = "com.soltara.KEY_SORT_BY";
    public static final String KEY_IS_EDIT_STUDIO= "com.soltara.KEY_IS_EDIT_STUDIO";
    /**
     * The only key without the common prefix; it is stored and read under this plain text.
     */
    public static final String KEY_PHOTO_PATH = "key_photo_path";

    public static final String KEY_PHOTO_EDIT_PATH = "com.soltara.KEY_PHOTO_EDIT_PATH";
}
