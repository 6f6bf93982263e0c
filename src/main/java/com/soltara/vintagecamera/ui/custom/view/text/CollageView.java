package com.soltara.vintagecamera.ui.custom.view.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Overlay over the photo that draws its text and sticker items. A touch selects the topmost item
 * under the finger and drags it; the selected item shows a frame with a delete handle at its
 * top-left corner and a scale/rotate handle at its bottom-right corner. Tapping the selected item
 * again asks to edit it, and touching outside every item clears the selection. Each of these
 * reaches the item's OnItemInteractListener.
 */
public class CollageView extends View {
    private static final int MODE_NONE = 0;
    private static final int MODE_MOVE = 1;
    private static final int MODE_SCALE_ROTATE = 2;

    private final ListAdaptiveItem mListItem = new ListAdaptiveItem();
    private final Paint mItemPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mHandlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mHandleRadius;
    private final int mTouchSlop;
    private BaseItem mCurrentItem;
    private int mMode = MODE_NONE;
    private boolean mWasCurrent, mMoved;
    private float mDownX, mDownY;
    /**
     * The selected item's matrix when the finger went down; each move is applied to a copy of it.
     */
    private final Matrix mDownMatrix = new Matrix();

    public CollageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mHandleRadius = 12 * density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(2 * density);
        mFramePaint.setColor(Color.WHITE);
        mHandlePaint.setColor(Color.WHITE);
    }

    /**
     * The selected item, or null.
     */
    public BaseItem getCurrentItem() {
        return mCurrentItem;
    }

    public ListAdaptiveItem getListItem() {
        return mListItem;
    }

    /**
     * Adds the item on top, centred in a view of the given size, and selects it. A text is shown
     * at its own size but no wider than 80% of the view; a sticker takes a third of the width.
     */
    public void addItem(BaseItem item, int height, int width) {
        Bitmap bitmap = item.getBitmap();
        float scale = item.getItemType() == BaseItem.ItemType.TEXT ? Math.min(1f, width * 0.8f / bitmap.getWidth()) : width / 3f / bitmap.getWidth();
        item.getMatrix().setScale(scale, scale);
        item.getMatrix().postTranslate((width - bitmap.getWidth() * scale) / 2, (height - bitmap.getHeight() * scale) / 2);
        mListItem.add(item);
        mCurrentItem = item;
        invalidate();
    }

    /**
     * Clears the selection without telling the listener.
     */
    public void unSelectAllComponent() {
        mCurrentItem = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (BaseItem item : mListItem) {
            mItemPaint.setAlpha(item instanceof ItemStickerView ? ((ItemStickerView) item).getOpacity() : 255);
            canvas.drawBitmap(item.getBitmap(), item.getMatrix(), mItemPaint);
        }
        if (mCurrentItem == null) return;
        float[] c = mCurrentItem.getCorners();
        Path frame = new Path();
        frame.moveTo(c[0], c[1]);
        frame.lineTo(c[2], c[3]);
        frame.lineTo(c[4], c[5]);
        frame.lineTo(c[6], c[7]);
        frame.close();
        canvas.drawPath(frame, mFramePaint);
        canvas.drawCircle(c[0], c[1], mHandleRadius, mHandlePaint);
        canvas.drawCircle(c[4], c[5], mHandleRadius, mHandlePaint);
        // A cross marks the delete handle, a ring the scale/rotate handle.
        float d = mHandleRadius / 2;
        mFramePaint.setColor(Color.BLACK);
        canvas.drawLine(c[0] - d, c[1] - d, c[0] + d, c[1] + d, mFramePaint);
        canvas.drawLine(c[0] - d, c[1] + d, c[0] + d, c[1] - d, mFramePaint);
        canvas.drawCircle(c[4], c[5], d, mFramePaint);
        mFramePaint.setColor(Color.WHITE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = x;
                mDownY = y;
                mMoved = false;
                mMode = MODE_NONE;
                if (mCurrentItem != null) {
                    float[] c = mCurrentItem.getCorners();
                    if (isOnHandle(c[0], c[1], x, y)) {
                        BaseItem item = mCurrentItem;
                        mListItem.remove(item);
                        mCurrentItem = null;
                        invalidate();
                        if (item.getOnItemInteractListener() != null) item.getOnItemInteractListener().onItemDeleted(item);
                        return true;
                    }
                    if (isOnHandle(c[4], c[5], x, y)) {
                        mMode = MODE_SCALE_ROTATE;
                        mDownMatrix.set(mCurrentItem.getMatrix());
                        return true;
                    }
                }
                BaseItem touched = null;
                for (int i = mListItem.size() - 1; i >= 0 && touched == null; i--) {
                    if (mListItem.get(i).contains(x, y)) touched = mListItem.get(i);
                }
                if (touched == null) {
                    BaseItem item = mCurrentItem;
                    if (item != null) {
                        mCurrentItem = null;
                        invalidate();
                        if (item.getOnItemInteractListener() != null) item.getOnItemInteractListener().onItemUnselected(item);
                    }
                    return false;
                }
                mWasCurrent = touched == mCurrentItem;
                mCurrentItem = touched;
                mMode = MODE_MOVE;
                mDownMatrix.set(touched.getMatrix());
                invalidate();
                if (!mWasCurrent && touched.getOnItemInteractListener() != null) touched.getOnItemInteractListener().onItemClicked(touched, false);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mCurrentItem == null || mMode == MODE_NONE) return false;
                // Nothing moves until the finger passes the touch slop, so a tap stays a tap.
                mMoved |= Math.hypot(x - mDownX, y - mDownY) > mTouchSlop;
                if (!mMoved) return true;
                Matrix matrix = mCurrentItem.getMatrix();
                matrix.set(mDownMatrix);
                if (mMode == MODE_MOVE) {
                    matrix.postTranslate(x - mDownX, y - mDownY);
                } else {
                    // Scale by the finger's distance from the item's centre and rotate by its
                    // angle around it, both measured against where the finger went down.
                    float[] c = mCurrentItem.getCorners();
                    float cx = (c[0] + c[4]) / 2, cy = (c[1] + c[5]) / 2;
                    float scale = (float) (Math.hypot(x - cx, y - cy) / Math.hypot(mDownX - cx, mDownY - cy));
                    // The item never shrinks below four handle radii across.
                    scale = Math.max(scale, 4 * mHandleRadius / (float) Math.hypot(c[4] - c[0], c[5] - c[1]));
                    matrix.postScale(scale, scale, cx, cy);
                    matrix.postRotate((float) Math.toDegrees(Math.atan2(y - cy, x - cx) - Math.atan2(mDownY - cy, mDownX - cx)), cx, cy);
                }
                invalidate();
                if (mCurrentItem.getOnItemInteractListener() != null) mCurrentItem.getOnItemInteractListener().onMovingItem(mCurrentItem);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                BaseItem item = mCurrentItem;
                if (item != null && mMode != MODE_NONE && item.getOnItemInteractListener() != null) {
                    if (mMoved) {
                        item.getOnItemInteractListener().onStopMovingItem(item);
                    } else if (mWasCurrent && mMode == MODE_MOVE && event.getActionMasked() == MotionEvent.ACTION_UP) {
                        item.getOnItemInteractListener().onItemEdit(item);
                    }
                }
                mMode = MODE_NONE;
                return true;
        }
        return false;
    }

    private boolean isOnHandle(float handleX, float handleY, float x, float y) {
        return Math.hypot(handleX - x, handleY - y) <= mHandleRadius * 1.5f;
    }
}
