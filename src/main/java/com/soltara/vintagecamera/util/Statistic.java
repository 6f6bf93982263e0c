/*
 * Shared constants for camera and app settings: timer choices, flash modes, video length options,
 * volume-key actions, preview ratios, save types, move directions, video resolutions, sort orders,
 * camera API choice and undo types. Values are plain ints or strings compared by callers, so each
 * group must keep distinct values within itself.
 */
package com.soltara.vintagecamera.util;

public class Statistic {
    public static final int REQUEST_CODE_OPEN_DOCUMENT_TREE = 2245;
    public static final String DES = "exSTUDIO";
    public static final String STUDIO = "STUDIO";
    public static final int TYPE_TIMER_OFF = 0;
    public static final int TYPE_TIMER_3 = 3;
    public static final int TYPE_TIMER_7 = 7;
    public static final int TYPE_TIMER_10 = 10;
    public static final int TYPE_FLASH_OFF = 0;
    public static final int TYPE_FLASH_ON = 1;
    public static final int TYPE_FLASH_AUTO = 2;

    public static final int VIDEO_TIME_5 = 5;
    public static final int VIDEO_TIME_15 = 15;
    public static final int VIDEO_TIME_30 = 30;

    public static final int TYPE_VOLUME_TAKE_A_SHOT = 0;
    public static final int TYPE_VOLUME_ZOOM = 1;
    public static final int TYPE_VOLUME_ADJUST_VOLUME = 2;

    /**
     * Each ratio constant holds the first number of its ratio, so 9:16 is 9, 3:4 is 3 and 1:1 is
     * 1.
     */
    public static final int RATIO_9_16 = 9;
    public static final int RATIO_3_4 = 3;
    public static final int RATIO_1_1 = 1;

    public static final int TYPE_SAVE_PIC = 0;
    public static final int TYPE_SAVE_VIDEO = 1;

    public static final int MOVE_UP = 1;
    public static final int MOVE_DOWN = 2;
    public static final int MOVE_LEFT = 3;
    public static final int MOVE_RIGHT = 4;

    public static final int VIDEO_RESOLUTION_720 = 0;
    public static final int VIDEO_RESOLUTION_1080 = 1;
    public static final int VIDEO_RESOLUTION_2K = 2;

    /**
     * Full HD height in pixels.
     */
    public static final int HEIGHT_FULL_HD_DEFAULT = 1920;

    public static final int DATE_SORT_DESC = 0;
    public static final int DATE_SORT_ASC = 1;
    public static final int NAME_SORT_ASC = 2;
    public static final int NAME_SORT_DESC = 3;

    //camera api
    public static final int CAM_DEFAULT = 0;
    /**
     * CAM_DEFAULT is 0, distinct from the two explicit camera API choices.
     */
    public static final int CAM_1 = 1;
    public static final int CAM_2 = 2;

    public static final int TYPE_UNDO_BITMAP = 0;
    public static final int TYPE_UNDO_CONFIG = 1;
    public static final int TYPE_UNDO_BITMAP_AND_CONFIG = 2;


    public static final String URL_ADS = "http://api.vendor.example/afc_game/index.php/AppRoom/FetchInfo/bapps/priority/10/YOUR_API_KEY";
}
