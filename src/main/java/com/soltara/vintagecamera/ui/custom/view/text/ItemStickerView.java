package com.soltara.vintagecamera.ui.custom.view.text;

import android.graphics.Bitmap;

/**
 * A sticker on the collage. Stickers are drawn fully opaque; there is no control that changes
 * the opacity.
 */
public class ItemStickerView extends BaseItem {
    private final int mOpacity = 255;

    public ItemStickerView(CollageView collageView) {
        super(collageView);
    }

    @Override
    public ItemType getItemType() {
        return ItemType.STICKER;
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    /**
     * Alpha from 0 to 255 used when the sticker is drawn.
     */
    public int getOpacity() {
        return mOpacity;
    }
}
