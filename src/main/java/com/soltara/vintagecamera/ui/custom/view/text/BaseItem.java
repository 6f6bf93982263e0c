package com.soltara.vintagecamera.ui.custom.view.text;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * An item drawn by CollageView: a bitmap placed on the view by a matrix that maps bitmap pixels
 * to view pixels, so moving, scaling and rotating the item only change the matrix.
 */
public abstract class BaseItem {
    protected final CollageView mCollageView;
    protected final Matrix mMatrix = new Matrix();
    protected Bitmap mBitmap;
    private OnItemInteractListener mOnItemInteractListener;

    protected BaseItem(CollageView collageView) {
        this.mCollageView = collageView;
    }

    public abstract ItemType getItemType();

    /**
     * The live matrix, in the collage view's coordinates.
     */
    public Matrix getMatrix() {
        return mMatrix;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void setOnItemInteractListener(OnItemInteractListener onItemInteractListener) {
        this.mOnItemInteractListener = onItemInteractListener;
    }

    OnItemInteractListener getOnItemInteractListener() {
        return mOnItemInteractListener;
    }

    /**
     * Whether the view point (x, y) falls on the item's bitmap.
     */
    boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        if (!mMatrix.invert(inverse)) return false;
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= mBitmap.getWidth() && point[1] <= mBitmap.getHeight();
    }

    /**
     * The bitmap's corners in view coordinates, as x, y pairs: top-left, top-right, bottom-right,
     * bottom-left.
     */
    float[] getCorners() {
        float w = mBitmap.getWidth(), h = mBitmap.getHeight();
        float[] points = {0, 0, w, 0, w, h, 0, h};
        mMatrix.mapPoints(points);
        return points;
    }

    public enum ItemType {
        TEXT, STICKER
    }

    /**
     * What the user does to an item on the collage.
     */
    public interface OnItemInteractListener {
        /**
         * Each step of a drag, scale or rotation.
         */
        void onMovingItem(BaseItem item);

        /**
         * The finger lifted after the item was moved.
         */
        void onStopMovingItem(BaseItem item);

        /**
         * The delete handle removed the item from the collage.
         */
        void onItemDeleted(BaseItem item);

        /**
         * The item was tapped again while already selected.
         */
        void onItemEdit(BaseItem item);

        /**
         * The item was touched and became the selected one. isTextInput is true when the click
         * comes from the text input rather than a touch; touches pass false.
         */
        void onItemClicked(BaseItem item, boolean isTextInput);

        /**
         * A touch outside every item cleared the selection of this item.
         */
        void onItemUnselected(BaseItem item);
    }
}
