/*
 * Describes one effect: type picks a category from the constants FILTER through GLITCH (0 to 7),
 * config and preview hold strings, and intensive holds an integer strength.
 */
package com.soltara.vintagecamera.model;

public class FilterConfig {
    public static final int FILTER =0;
    public  static final  int DUST =1;
    public static final int LIGHT =2;
    public static  final  int GRADIENT =3;
    public static final int MASK =4;
    public static final int ADJUST =5;
    public static final int BUBBLE =6;
    public static final int GLITCH =7;

    public int intensive;
    /**
     * Every constructor except the six-argument one leaves this true.
     */
    public boolean changeValue = true;
    public int type;
    public String config;
    public String preview;
    public String nameFilter;

    public FilterConfig(int type, String config, String preview,int intensive, String nameFilter) {
        this.type = type;
        this.config = config;
        this.preview = preview;
        this.intensive = intensive;
        this.nameFilter = nameFilter;
    }

    /**
     * intensive keeps the int default 0 here, unlike the three-argument form.
     */
    public FilterConfig(int type, String config, String preview, String nameFilter) {
        this.type = type;
        this.config = config;
        this.preview = preview;
        this.nameFilter = nameFilter;
    }


    public FilterConfig(int type, String config, String preview,int intensive, String nameFilter,boolean changeValue) {
        this.type = type;
        this.config = config;
        this.preview = preview;
        this.intensive = intensive;
        this.nameFilter = nameFilter;
        this.changeValue = changeValue;
    }

    /**
     * Delegates with intensive 100 and an empty nameFilter, so FilterConfig(FILTER, c, p) builds
     * the same object as FilterConfig(FILTER, c, p, 100, "").
     */
    public FilterConfig(int type, String config, String preview) {
        this(type, config,preview ,100,"");
    }


}
