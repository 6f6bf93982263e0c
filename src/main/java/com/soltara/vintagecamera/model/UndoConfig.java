/*
 * One undo snapshot: an integer type, a bitmap, a map from integer keys to config strings kept in
 * insertion order, the selected filter position and a list of adjustment models. The constructor
 * and setters store the references they are given without copying, so later changes to the same
 * bitmap, map or list also show up in the snapshot.
 */
package com.soltara.vintagecamera.model;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class UndoConfig {
    private int type = 0;
    private int currentPositionFilter = 0;
    private Bitmap bitmap;
    private LinkedHashMap<Integer, String> mConfigs;
    private ArrayList<AdjustModel> adjustModels;
    /**
     * Leaves type and currentPositionFilter at 0, and bitmap, configs and adjustModels null until
     * they are set.
     */
    public UndoConfig(){

    }

    public UndoConfig(int type, Bitmap bitmap, LinkedHashMap<Integer, String> configs, int currentPositionFilter, ArrayList<AdjustModel> adjustModels) {
        this.type = type;
        this.bitmap = bitmap;
        mConfigs = configs;
        this.currentPositionFilter = currentPositionFilter;
        this.adjustModels = adjustModels;
    }

    public int getCurrentPositionFilter() {
        return currentPositionFilter;
    }

    public void setCurrentPositionFilter(int mCurrentPositionFilter) {
        this.currentPositionFilter = mCurrentPositionFilter;
    }

    public ArrayList<AdjustModel> getAdjustModels() {
        return adjustModels;
    }

    public void setAdjustModels(ArrayList<AdjustModel> adjustModels) {
        this.adjustModels = adjustModels;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public LinkedHashMap<Integer, String> getConfigs() {
        return mConfigs;
    }

    public void setConfigs(LinkedHashMap<Integer, String> configs) {
        mConfigs = configs;
    }
}
