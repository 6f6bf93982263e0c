package com.soltara.vintagecamera.model;

/**
 * One promoted app in the store list: its title, the address of its icon, its store address and
 * its package name.
 */
public class AppAd {
    private final String title;
    private final String iconUrl;
    private final String url;
    private final String packageName;

    public AppAd(String title, String iconUrl, String url, String packageName) {
        this.title = title;
        this.iconUrl = iconUrl;
        this.url = url;
        this.packageName = packageName;
    }

    public String getTitle() {
        return title;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getPackageName() {
        return packageName;
    }
}
