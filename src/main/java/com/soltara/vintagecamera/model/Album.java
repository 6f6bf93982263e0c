package com.soltara.vintagecamera.model;

/**
 * One folder of the phone's gallery: its title, the date of its newest item, the path of the
 * picture shown as its icon and how many items it holds.
 */
public class Album {
    public String iconPath;
    public int total;
    private String title;
    private long date;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }
}
