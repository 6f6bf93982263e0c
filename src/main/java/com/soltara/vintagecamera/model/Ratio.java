/*
 * Plain holder for a named aspect ratio: an integer id plus integer X and Y parts, read and
 * changed through getters and setters.
 */
package com.soltara.vintagecamera.model;

public class Ratio {
    private int ratioX;
    private int ratioY;
    /**
     * Starts as an empty string, so the no-argument constructor never leaves the name null;
     * ratioX, ratioY and idRatio start at 0.
     */
    private String nameRatio = "";
    private int idRatio;

    public Ratio() {

    }

    public Ratio(String nameRatio, int idRatio, int ratioX, int ratioY) {
        this.nameRatio = nameRatio;
        this.idRatio = idRatio;
        this.ratioX = ratioX;
        this.ratioY = ratioY;
    }

    public int getRatioX() {
        return ratioX;
    }

    public void setRatioX(int ratioX) {
        this.ratioX = ratioX;
    }

    public int getRatioY() {
        return ratioY;
    }

    public void setRatioY(int ratioY) {
        this.ratioY = ratioY;
    }

    public String getNameRatio() {
        return nameRatio;
    }

    public void setNameRatio(String nameRatio) {
        this.nameRatio = nameRatio;
    }

    public int getIdRatio() {
        return idRatio;
    }

    public void setIdRatio(int idRatio) {
        this.idRatio = idRatio;
    }
}
