/*
 * Gallery entry that Realm persists (path, folder, orientation, video flag, date, id, duration)
 * and that can also be sent through a Parcel. Fields are reached through the realmGet$ and
 * realmSet$ methods, which here read and write the plain fields. writeToParcel and the Parcel
 * constructor must keep the same field order and types, because parcel reads are positional.
 */
package com.soltara.vintagecamera.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmObject;
import io.realm.com_soltara_vintagecamera_model_GalleryModelRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class GalleryModel extends RealmObject implements Parcelable,
        com_soltara_vintagecamera_model_GalleryModelRealmProxyInterface {

    public String path;
    public String folderName;
    public boolean hasContent;
    public String orientation;
    public boolean isVideo;
    public long date;
    public long id;
    public long duration;

    public GalleryModel() {
        // When the instance is a RealmObjectProxy, its object context is injected before any
        // setter runs.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Defaults are empty strings, hasContent true, isVideo false, and date and duration 0; id
        // is not set and keeps 0.
        realmSet$path("");
        realmSet$folderName("");
        realmSet$hasContent(true);
        realmSet$orientation("");
        realmSet$isVideo(false);
        realmSet$date(0L);
        realmSet$duration(0L);
    }

    protected GalleryModel(Parcel in) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // The same defaults as the no-argument constructor are applied first, then each is
        // replaced from the parcel; id is read only from the parcel.
        realmSet$path("");
        realmSet$folderName("");
        realmSet$hasContent(true);
        realmSet$orientation("");
        realmSet$isVideo(false);
        realmSet$date(0L);
        realmSet$duration(0L);
        // Reads must follow writeToParcel's order: path, folderName, hasContent, orientation,
        // isVideo, date, id, duration. Swapping a pair such as date and id would exchange the two
        // longs without any error.
        realmSet$path(in.readString());
        realmSet$folderName(in.readString());
        // Booleans are sent as one byte; writeToParcel writes 1 or 0, and any nonzero byte reads
        // back as true.
        realmSet$hasContent(in.readByte() != 0);
        realmSet$orientation(in.readString());
        realmSet$isVideo(in.readByte() != 0);
        realmSet$date(in.readLong());
        realmSet$id(in.readLong());
        realmSet$duration(in.readLong());
    }

    /**
     * Lets Android rebuild GalleryModel instances and arrays from parcels.
     */
    public static final Creator<GalleryModel> CREATOR = new Creator<GalleryModel>() {
        @Override
        public GalleryModel createFromParcel(Parcel in) {
            return new GalleryModel(in);
        }

        @Override
        public GalleryModel[] newArray(int size) {
            return new GalleryModel[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special contents are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(realmGet$path());
        dest.writeString(realmGet$folderName());
        dest.writeByte((byte) (realmGet$hasContent() ? 1 : 0));
        dest.writeString(realmGet$orientation());
        dest.writeByte((byte) (realmGet$isVideo() ? 1 : 0));
        dest.writeLong(realmGet$date());
        dest.writeLong(realmGet$id());
        dest.writeLong(realmGet$duration());
    }

    @Override
    public long realmGet$date() {
        return date;
    }

    @Override
    public long realmGet$duration() {
        return duration;
    }

    @Override
    public String realmGet$folderName() {
        return folderName;
    }

    @Override
    public boolean realmGet$hasContent() {
        return hasContent;
    }

    @Override
    public long realmGet$id() {
        return id;
    }

    @Override
    public boolean realmGet$isVideo() {
        return isVideo;
    }

    @Override
    public String realmGet$orientation() {
        return orientation;
    }

    @Override
    public String realmGet$path() {
        return path;
    }

    @Override
    public void realmSet$date(long date) {
        this.date = date;
    }

    @Override
    public void realmSet$duration(long duration) {
        this.duration = duration;
    }

    @Override
    public void realmSet$folderName(String folderName) {
        this.folderName = folderName;
    }

    @Override
    public void realmSet$hasContent(boolean hasContent) {
        this.hasContent = hasContent;
    }

    @Override
    public void realmSet$id(long id) {
        this.id = id;
    }

    @Override
    public void realmSet$isVideo(boolean isVideo) {
        this.isVideo = isVideo;
    }

    @Override
    public void realmSet$orientation(String orientation) {
        this.orientation = orientation;
    }

    @Override
    public void realmSet$path(String path) {
        this.path = path;
    }
}
