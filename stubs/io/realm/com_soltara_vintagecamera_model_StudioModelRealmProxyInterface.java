// Stands in for the proxy interface that Realm's annotation processor generates for StudioModel.
package io.realm;

public interface com_soltara_vintagecamera_model_StudioModelRealmProxyInterface {
    long realmGet$duration();

    boolean realmGet$isSelected();

    boolean realmGet$isVideo();

    String realmGet$name();

    String realmGet$path();

    long realmGet$timeAdd();

    String realmGet$uri();

    void realmSet$duration(long duration);

    void realmSet$isSelected(boolean isSelected);

    void realmSet$isVideo(boolean isVideo);

    void realmSet$name(String name);

    void realmSet$path(String path);

    void realmSet$timeAdd(long timeAdd);

    void realmSet$uri(String uri);
}
