/*
 * Holds one adjustment's code, display name and float range, with originValue as its starting
 * value; the constructor does not set icon, so it stays 0.
 */
package com.soltara.vintagecamera.model;

public class AdjustModel {
    public String code;
    public String name;
    public float minValue, maxValue, originValue;
    public int icon;


    public AdjustModel(String name, String code, float minValue, float originValue, float maxValue) {
        this.name = name;
        this.code = code;
        this.minValue = minValue;
        this.originValue = originValue;
        this.maxValue = maxValue;
    }
}
