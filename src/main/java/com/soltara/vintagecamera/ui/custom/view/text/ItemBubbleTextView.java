package com.soltara.vintagecamera.ui.custom.view.text;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.TypedValue;

/**
 * A text on the collage. The text is rendered with its paint (colour, font, pattern) into the
 * item's bitmap, one centred row per line; every change renders it again, keeping the item's
 * centre where it was.
 */
public class ItemBubbleTextView extends BaseItem {
    private final TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private String mText = "";
    private String mPathTextFont = "";

    public ItemBubbleTextView(CollageView collageView) {
        super(collageView);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40, collageView.getResources().getDisplayMetrics()));
        mTextPaint.setColor(Color.WHITE);
        renderText();
    }

    @Override
    public ItemType getItemType() {
        return ItemType.TEXT;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
        renderText();
    }

    public int getTextColor() {
        return mTextPaint.getColor();
    }

    public void setTextColor(int color) {
        mTextPaint.setColor(color);
        renderText();
    }

    /**
     * The font's path as the font list names it; "" is the default font.
     */
    public String getPathTextFont() {
        return mPathTextFont;
    }

    public void setFontType(Typeface typeface, String fontPath) {
        mTextPaint.setTypeface(typeface);
        mPathTextFont = fontPath;
        renderText();
    }

    /**
     * Fills the letters with a repeated pattern bitmap instead of the plain colour; null clears
     * it. Only the bitmap is used, patternPath just names it.
     */
    public void setPatternType(Bitmap pattern, String patternPath) {
        mTextPaint.setShader(pattern == null ? null : new BitmapShader(pattern, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        renderText();
    }

    public TextPaint getTextFont() {
        return mTextPaint;
    }

    private void renderText() {
        String[] lines = mText.split("\n");
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        float lineHeight = metrics.descent - metrics.ascent;
        float width = 1;
        for (String line : lines) {
            width = Math.max(width, mTextPaint.measureText(line));
        }
        float padding = lineHeight / 4;
        Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(width + 2 * padding), (int) Math.ceil(lineHeight * lines.length + 2 * padding), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], padding + (width - mTextPaint.measureText(lines[i])) / 2, padding + i * lineHeight - metrics.ascent, mTextPaint);
        }
        if (mBitmap != null) {
            mMatrix.preTranslate((mBitmap.getWidth() - bitmap.getWidth()) / 2f, (mBitmap.getHeight() - bitmap.getHeight()) / 2f);
        }
        mBitmap = bitmap;
        mCollageView.invalidate();
    }
}
