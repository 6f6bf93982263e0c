/*
 * Studio item that Realm persists (path, name, uri, duration, time added, video and selection
 * flags) and that can also be sent through a Parcel. The public getters and setters wrap the
 * realmGet$ and realmSet$ accessors, which here read and write the private fields. writeToParcel
 * and the Parcel constructor must keep one field order, because parcel reads are positional.
 */
package com.soltara.vintagecamera.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmObject;
import io.realm.com_soltara_vintagecamera_model_StudioModelRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class StudioModel extends RealmObject implements Parcelable,
        com_soltara_vintagecamera_model_StudioModelRealmProxyInterface {
    private String path;
    private String name;
    private String uri;

    private long duration;
    private long timeAdd;
    private boolean isVideo;
    private boolean isSelected;

    /**
     * No defaults are applied first here; every field comes straight from the parcel.
     */
    protected StudioModel(Parcel in) {
        // Injects the Realm object context when this is a RealmObjectProxy, before any accessor is
        // used.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Reads must mirror writeToParcel's order: path, name, uri, duration, isVideo, isSelected,
        // timeAdd. Moving timeAdd ahead of duration, for example, would swap the two longs without
        // any error.
        realmSet$path(in.readString());
        realmSet$name(in.readString());
        realmSet$uri(in.readString());
        realmSet$duration(in.readLong());
        // Each flag is one byte; the 1 written by writeToParcel reads back as true, and so would
        // any other nonzero value.
        realmSet$isVideo(in.readByte() != 0);
        realmSet$isSelected(in.readByte() != 0);
        realmSet$timeAdd(in.readLong());
    }

    /**
     * Lets Android rebuild StudioModel instances and arrays from parcels.
     */
    public static final Creator<StudioModel> CREATOR = new Creator<StudioModel>() {
        @Override
        public StudioModel createFromParcel(Parcel in) {
            return new StudioModel(in);
        }

        @Override
        public StudioModel[] newArray(int size) {
            return new StudioModel[size];
        }
    };
    /**
     * These accessors call realmGet$ and realmSet$ instead of using the fields, so any subclass
     * that overrides those methods also controls these getters and setters.
     */
    public String getUri() {
        return realmGet$uri();
    }
    public void setUri(String uri) {
        realmSet$uri(uri);
    }

    public long getTimeAdd() {
        return realmGet$timeAdd();
    }

    public void setTimeAdd(long timeAdd) {
        realmSet$timeAdd(timeAdd);
    }

    /**
     * Leaves the strings null, both longs 0 and both flags false.
     */
    public StudioModel() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public boolean isSelected() {
        return realmGet$isSelected();
    }

    /**
     * The selection flag is written to the parcel like every other field, so it is kept when the
     * model is passed on that way.
     */
    public void setSelected(boolean selected) {
        realmSet$isSelected(selected);
    }

    public long getDuration() {
        return realmGet$duration();
    }

    public void setDuration(long duration) {
        realmSet$duration(duration);
    }

    public String getPath() {
        return realmGet$path();
    }

    public void setPath(String path) {
        realmSet$path(path);
    }

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public boolean isVideo() {
        return realmGet$isVideo();
    }

    public void setVideo(boolean video) {
        realmSet$isVideo(video);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special contents are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(realmGet$path());
        dest.writeString(realmGet$name());
        dest.writeString(realmGet$uri());
        dest.writeLong(realmGet$duration());
        dest.writeByte((byte) (realmGet$isVideo() ? 1 : 0));
        dest.writeByte((byte) (realmGet$isSelected() ? 1 : 0));
        dest.writeLong(realmGet$timeAdd());
    }

    @Override
    public long realmGet$duration() {
        return duration;
    }

    @Override
    public boolean realmGet$isSelected() {
        return isSelected;
    }

    @Override
    public boolean realmGet$isVideo() {
        return isVideo;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public String realmGet$path() {
        return path;
    }

    @Override
    public long realmGet$timeAdd() {
        return timeAdd;
    }

    @Override
    public String realmGet$uri() {
        return uri;
    }

    @Override
    public void realmSet$duration(long duration) {
        this.duration = duration;
    }

    @Override
    public void realmSet$isSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    @Override
    public void realmSet$isVideo(boolean isVideo) {
        this.isVideo = isVideo;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$path(String path) {
        this.path = path;
    }

    @Override
    public void realmSet$timeAdd(long timeAdd) {
        this.timeAdd = timeAdd;
    }

    @Override
    public void realmSet$uri(String uri) {
        this.uri = uri;
    }
}
