// Stands in for the proxy interface that Realm's annotation processor generates for GalleryModel.
package io.realm;

public interface com_soltara_vintagecamera_model_GalleryModelRealmProxyInterface {
    long realmGet$date();

    long realmGet$duration();

    String realmGet$folderName();

    boolean realmGet$hasContent();

    long realmGet$id();

    boolean realmGet$isVideo();

    String realmGet$orientation();

    String realmGet$path();

    void realmSet$date(long date);

    void realmSet$duration(long duration);

    void realmSet$folderName(String folderName);

    void realmSet$hasContent(boolean hasContent);

    void realmSet$id(long id);

    void realmSet$isVideo(boolean isVideo);

    void realmSet$orientation(String orientation);

    void realmSet$path(String path);
}
