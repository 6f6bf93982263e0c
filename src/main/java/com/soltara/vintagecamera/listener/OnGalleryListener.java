/*
 * Callback delivering loaded gallery entries as a single list.
 */
package com.soltara.vintagecamera.listener;

import com.soltara.vintagecamera.model.GalleryModel;

import java.util.List;

public interface OnGalleryListener {
    void onGalleryLoaded(List<GalleryModel> listGallery);
}
