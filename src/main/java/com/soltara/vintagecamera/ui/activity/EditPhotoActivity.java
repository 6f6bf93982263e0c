/*
 * Runs a photo editing screen. It loads a bitmap from the path in the launching intent, shows it
 * in a GL preview that renders one space-joined filter config string, and lays a collage view of
 * draggable stickers and text bubbles over it. Three ordered maps of config strings keyed by slot
 * hold the shared state: mConfigs is the committed set, mConfigsEffect is the working copy while
 * the effect menu is open, and mConfigsEdit is the working copy for rotate and adjust. Menu
 * callbacks write into a copy and later commit into mConfigs, and each commit pushes a snapshot
 * onto a bounded undo list that undo and redo copy back. Saving reads the rendered bitmap, draws
 * the overlay items on it scaled from view to bitmap coordinates, and hands it to a background
 * save task before the result screen opens.
 */
package com.soltara.vintagecamera.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallavan.core.AdmobFull;
import com.soltara.vintagecamera.R;
import com.soltara.vintagecamera.listener.OnEffectListener;
import com.soltara.vintagecamera.model.AdjustModel;
import com.soltara.vintagecamera.model.FilterConfig;
import com.soltara.vintagecamera.model.Ratio;
import com.soltara.vintagecamera.model.StickerModel;
import com.soltara.vintagecamera.model.TextModel;
import com.soltara.vintagecamera.model.UndoConfig;
import com.soltara.vintagecamera.ui.adapter.FilterCamAdapter;
import com.soltara.vintagecamera.ui.base.BaseActivity;
import com.soltara.vintagecamera.ui.custom.view.SpacesItemDecoration;
import com.soltara.vintagecamera.ui.custom.view.text.BaseItem;
import com.soltara.vintagecamera.ui.custom.view.text.CollageView;
import com.soltara.vintagecamera.ui.custom.view.text.ItemBubbleTextView;
import com.soltara.vintagecamera.ui.custom.view.text.ItemStickerView;
import com.soltara.vintagecamera.ui.custom.view.text.ListAdaptiveItem;
import com.soltara.vintagecamera.ui.dialog.DialogLoading;
import com.soltara.vintagecamera.ui.dialog.ExitDialogClassPhoto;
import com.soltara.vintagecamera.ui.fragment.AdjustFragment;
import com.soltara.vintagecamera.ui.fragment.MenuEffectEditFragment;
import com.soltara.vintagecamera.ui.fragment.MenuTextFragment;
import com.soltara.vintagecamera.ui.fragment.StickerFragment;
import com.soltara.vintagecamera.ui.fragment.TextInputFragment;
import com.soltara.vintagecamera.util.AssetsHelper;
import com.soltara.vintagecamera.util.BitmapUtil;
import com.soltara.vintagecamera.util.BlurImage;
import com.soltara.vintagecamera.util.FiltersList;
import com.soltara.vintagecamera.util.KeyConst;
import com.soltara.vintagecamera.util.ResizeImageVintageCam;
import com.soltara.vintagecamera.util.SaveAysTask;
import com.soltara.vintagecamera.util.ScreenUtil;
import com.soltara.vintagecamera.util.Statistic;
import com.soltara.vintagecamera.util.firebase.FirebaseHelper;
import com.soltara.vintagecamera.util.firebase.RemoteConfigUtil;
import com.isseiaoki.simplecropview.CropImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.wysaid.nativePort.CGENativeLibrary;
import org.wysaid.view.ImageGLSurfaceView;

/**
 * The activity is the listener for its own toolbar clicks, the menu fragments, the filter strip,
 * the collage items, the save task, the effect seek bar and the exit dialog, so nearly every state
 * change arrives through one of the overridden callbacks below.
 */
public class EditPhotoActivity extends BaseActivity implements View.OnClickListener, MenuEffectEditFragment.OnMenuEffectEditListener, TextInputFragment.OnTextInputListener, FilterCamAdapter.FilterCamListener, StickerFragment.OnStickerFragmentListener, AdjustFragment.OnAdjustListener, OnEffectListener, BaseItem.OnItemInteractListener, SaveAysTask.OnSaveAysTaskSuccess, MenuTextFragment.OnMenuTextListener, SeekBar.OnSeekBarChangeListener, View.OnTouchListener, ExitDialogClassPhoto.OnExitDialogListener {

    /**
     * GL view that draws the current bitmap with the current config string; its rendered result is
     * also the bitmap that gets saved.
     */
    private ImageGLSurfaceView ivPreview;
    private MotionLayout motionLayoutEdit;
    /**
     * ivRotate shows the rotate/flip candidate in rotate mode, and ivBgBlur shows a blurred copy
     * of the committed bitmap behind the crop and rotate views.
     */
    private ImageView ivRotate, ivBgBlur, ivBack;
    private RecyclerView rvFilter;
    private List<FilterConfig> mFilterConfigList = new ArrayList<>();
    private FilterCamAdapter mFilterCamAdapter;
    private LinearLayoutManager linearLayoutManagerFilter;
    /**
     * Index of the selected entry in the filter strip; each undo snapshot stores it, and undo/redo
     * restore it and re-highlight it through the adapter.
     */
    private int mPositionCurrentFilter = 0;
    /**
     * Committed bitmap; only crop/rotate commits in adjustDone and undo/redo replace it, and
     * onDestroy recycles it.
     */
    private Bitmap mBitmap = null;

    /**
     * Holds slot 5 of mConfigsEdit while the compare button is held in adjust mode, so releasing
     * the button can put it back.
     */
    private String mConfigAdjust = "";

    /**
     * Selected position per effect slot, keys 0 to 10 starting at -1; the effect menu receives it,
     * and addUndoConfig copies it into mEffectPositionUndos at the same index as the matching
     * UndoConfig.
     */
    public HashMap<Integer, Integer> mEffectPositionConfigs;

    /**
     * Committed config per slot. A LinkedHashMap keeps first-insertion order, so slots 0 to 4
     * seeded in initViews always join first and slot 5 from an adjust commit joins after them.
     */
    private LinkedHashMap<Integer, String> mConfigs = new LinkedHashMap<>();
    /**
     * Working copy used while rotating or adjusting; filterClick, undo/redo, menuEffectSave and
     * adjustDestroy refill it from the committed configs.
     */
    private LinkedHashMap<Integer, String> mConfigsEdit = new LinkedHashMap<>();
    /**
     * Working copy for the effect menu; the effect button rebuilds it from mConfigs each time, and
     * menuEffectSave copies it back.
     */
    private LinkedHashMap<Integer, String> mConfigsEffect = new LinkedHashMap<>();

    /**
     * Every new text bubble from setTextClick is appended here as well as to the collage.
     */
    private ArrayList<ItemBubbleTextView> textBubble = new ArrayList<>();
    /**
     * Adjust values last committed; they go to AdjustFragment when it opens and into each undo
     * snapshot.
     */
    private ArrayList<AdjustModel> mAdjustModels = new ArrayList<>();
    /**
     * Latest adjust values from adjustChange; adjustDestroy moves them into mAdjustModels only
     * when an adjust commit happened.
     */
    private ArrayList<AdjustModel> mAdjustModelsChange = new ArrayList<>();
    private CropImageView cropImageView;
    private ImageView ivPreview2;
    /**
     * Undo history. mIndexUndo points at the snapshot now shown, and entries after it are redo
     * states.
     */
    private List<UndoConfig> mUndoConfigs = new ArrayList<>();
    private int mIndexUndo = 0;
    /**
     * Request code for the result screen; a RESULT_OK reply finishes this activity too.
     */
    private final int REQUEST_CODE_DONE = 1234;
    /**
     * Effect picked last in the effect menu; releasing the seek bar writes its new intensity here
     * and re-renders it.
     */
    private FilterConfig effectConfigCurrent;
    /**
     * Rotate/flip candidate. Rotate and flip transform it without touching mBitmap, and it becomes
     * mBitmap only in adjustDone.
     */
    private Bitmap mBitmapRotate;
    /**
     * Area the preview may fill, measured after layout and used to fit the bitmap's aspect ratio.
     */
    private int mHeightDesired = 0, mWidthDesired = 0;
    private TextView tvValueAdjust, tvAdjustName;
    /**
     * True after the adjust button and false after the effect button; it decides which map the
     * compare button empties in onTouch.
     */
    private boolean isUseAdjust = false;
    /**
     * mPositionCurrentEffect follows each pick (-1 after default); menuEffectSave copies it into
     * mPositionCurrentEffectSave, which the next effect menu receives.
     */
    private int mPositionCurrentEffect = 0, mPositionCurrentEffectSave = 0;
    /**
     * Effect-position snapshots kept at the same indexes as mUndoConfigs, trimmed and capped by
     * the same rules.
     */
    private List<HashMap<Integer, Integer>> mEffectPositionUndos = new ArrayList<>();
    /**
     * Hides the adjust value and name labels; setValueAdjust posts it with a one-second delay.
     */
    private Runnable mStatesViewRunnable;
    private CollageView mCollageviewPhoto;
    /**
     * Set when a text bubble is unselected; the next click on a text bubble then adds a new text
     * menu instead of updating one in place.
     */
    private boolean isCheckUnselected = false;

    MotionLayout.TransitionListener mMotionTransitionListener = new MotionLayout.TransitionListener() {
        @Override
        public void onTransitionStarted(MotionLayout motionLayout, int i, int i1) {

        }

        @Override
        public void onTransitionChange(MotionLayout motionLayout, int i, int i1, float v) {

        }

        @Override
        public void onTransitionCompleted(MotionLayout motionLayout, int i) {
            // Only the end state matters here: reaching the text/sticker start hides the second
            // preview, and reaching the edit-click start hides the rotate view and shows the
            // overlay again after clickTvEdit hid it.
            switch (i) {
                case R.id.startTextStciker:
                    ivPreview2.setVisibility(View.GONE);
                    break;
                case R.id.startClickEdit:
                    ivRotate.setVisibility(View.GONE);
                    mCollageviewPhoto.setVisibility(View.VISIBLE);
                    break;
            }
        }

        @Override
        public void onTransitionTrigger(MotionLayout motionLayout, int i, boolean b, float v) {

        }
    };
    /**
     * Intensity control for the current effect; its value is read only when the touch is released.
     */
    private AppCompatSeekBar mSeekbarEffect;
    /**
     * Loading dialog shown by the save button and dismissed by onSaveSuccess or onSaveFail.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Filled by saveView right before createFinalImage draws the overlay items.
     */
    private ArrayList<StickerModel> stickerModels = new ArrayList<>();
    private ArrayList<TextModel> textModels = new ArrayList<>();

    public EditPhotoActivity() {

    }

    /**
     * The order matters: views are bound and listeners set first, the native image callback is
     * registered before any filter renders, and the adapter starts on an empty list that
     * LoadFilter fills and notifies later.
     */
    @Override
    protected void initViews() {
        addControl();
        addEvent();
        initEffectConfig();
        // The native filter library loads images it needs by name through mLoadImageCallback,
        // which reads them from the app assets.
        CGENativeLibrary.setLoadImageCallback(mLoadImageCallback, null);
        initRvFilter();

        mProgressDialog = DialogLoading.newInstance(this);

        mStatesViewRunnable = () -> {
            tvValueAdjust.setVisibility(View.GONE);
            tvAdjustName.setVisibility(View.GONE);
        };
        // Both tasks run in parallel on the shared thread pool, so the filter list and assets load
        // while the bitmap is decoded on the main thread below.
        new LoadFilter().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        new LoadAssets().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        String path = getIntent().getStringExtra(KeyConst.KEY_PHOTO_EDIT_PATH);
        // A studio edit decodes the file at full size; any other path is scaled by
        // ResizeImageVintageCam against the screen width and height.
        if (getIntent().getBooleanExtra(KeyConst.KEY_IS_EDIT_STUDIO, false)) {
            mBitmap = BitmapFactory.decodeFile(path);
        } else {
            mBitmap = (new ResizeImageVintageCam(this)).getBitmap(path, ScreenUtil.getScreenWidth(this), ScreenUtil.getScreenHeight(this));
        }

        // A missing or zero-width bitmap shows an error toast and finishes; the return stops any
        // view from being given the bitmap.
        if (mBitmap == null) {
            Toast.makeText(this, R.string.photo_error, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        if (mBitmap.getWidth() == 0) {
            Toast.makeText(this, R.string.photo_error, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        initContentEdit();

        // Seeds slots 0 to 4 with empty strings so their join order is fixed before any filter or
        // effect writes them; later puts to these keys keep this order.
        mConfigs.put(0, "");
        mConfigs.put(1, "");
        mConfigs.put(2, "");
        mConfigs.put(3, "");
        mConfigs.put(4, "");
        // First snapshot at index 0; undo stays disabled until the next commit adds a second
        // entry.
        addUndoConfig(mBitmap, Statistic.TYPE_UNDO_BITMAP);
    }

    /**
     * Creates eleven entries, keys 0 through 10, each -1.
     */
    private void initEffectConfig() {
        mEffectPositionConfigs = new HashMap<>();
        for (int i = 0; i <= 10; i++) {
            mEffectPositionConfigs.put(i, -1);
        }
    }

    private void initContentEdit() {
        // The GL view can take a bitmap only once its surface exists, so the bitmap is set in the
        // surface-created callback.
        ivPreview.setSurfaceCreatedCallback(() -> ivPreview.setImageBitmap(mBitmap));
        ivPreview.setDisplayMode(ImageGLSurfaceView.DisplayMode.DISPLAY_ASPECT_FIT);
        cropImageView.setImageBitmap(mBitmap);
        cropImageView.setHandleShowMode(CropImageView.ShowMode.SHOW_ALWAYS);
        // The crop frame starts locked to the bitmap's own aspect ratio; adjustRatioClick changes
        // it later.
        cropImageView.setCustomRatio(mBitmap.getWidth(), mBitmap.getHeight());
        ivRotate.setImageBitmap(mBitmap);

        // Builds a blurred copy of the bitmap and puts it in the background view shown behind the
        // crop and rotate views.
        BlurImage.withContext(this);
        BlurImage.blur(mBitmap);

        BlurImage.into(ivBgBlur);

        // The rotate candidate starts as the same bitmap object, so rotate/flip begin from the
        // committed image.
        mBitmapRotate = mBitmap;

        ivPreview2.setImageBitmap(mBitmap);
        ivPreview2.setVisibility(View.GONE);

        motionLayoutEdit.setTransitionListener(mMotionTransitionListener);
        // The heights are known only after layout, so they are read in a posted task: the motion
        // layout height minus the toolbar and the menu container, with the full screen width.
        motionLayoutEdit.post(() -> {
            mHeightDesired = motionLayoutEdit.getHeight() - findViewById(R.id.toolbar).getHeight() - findViewById(R.id.container_menu).getHeight();
            mWidthDesired = ScreenUtil.getScreenWidth(this);
            invalidateCollageView(mBitmap);
        });
        // No snapshot exists yet at this point, so the empty-list branch disables both buttons
        // without changing their alpha.
        updateStatesUndo();
    }

    // Sizes the preview and the collage overlay to fit the bitmap's aspect ratio inside the available area.
    private void invalidateCollageView(Bitmap bitmap) {
        // The nested posts wait for both views to be laid out. With an area of 1080x1600 (ratio
        // 0.675) and a 1080x1920 bitmap (0.5625), the bitmap is narrower, so wScale is
        // 0.5625/0.675 = 0.833 and both views become 900x1600. A 4000x3000 bitmap (1.333) instead
        // gets hScale 0.506 and becomes 1080x810.
        mCollageviewPhoto.post(() -> {
            ivPreview.post(() -> {
                float ratioMar = mWidthDesired * 1.0f / mHeightDesired;
                float ratioBit = bitmap.getWidth() * 1.0f / bitmap.getHeight();
                float wScale = 1, hScale = 1;
                if (ratioBit > ratioMar) {
                    hScale = ratioMar / ratioBit;
                } else {
                    wScale = ratioBit / ratioMar;
                }

                int wSize = (int) (mWidthDesired * wScale);
                int hSize = (int) (mHeightDesired * hScale);
                ViewGroup.LayoutParams llParams = ivPreview.getLayoutParams();
                ViewGroup.LayoutParams llParams2 = mCollageviewPhoto.getLayoutParams();
                llParams.height = hSize;
                llParams2.height = hSize;
                llParams.width = wSize;
                llParams2.width = wSize;

                ivPreview.setLayoutParams(llParams);
                mCollageviewPhoto.setLayoutParams(llParams2);
                ivPreview.invalidate();
                mCollageviewPhoto.invalidate();
            });
        });
    }

    private void addControl() {
        motionLayoutEdit = findViewById(R.id.motion_layout_edit);
        rvFilter = findViewById(R.id.rv_filter);
        ivPreview = findViewById(R.id.iv_preview);
        ivRotate = findViewById(R.id.iv_rotate);
        ivBgBlur = findViewById(R.id.iv_bg_blur);
        cropImageView = findViewById(R.id.cropImageView);
        ivPreview2 = findViewById(R.id.iv_preview2);
        ivBack = findViewById(R.id.iv_back);
        mCollageviewPhoto = findViewById(R.id.collageview_photo);
        mSeekbarEffect = findViewById(R.id.seekbar_effect);
        tvAdjustName = findViewById(R.id.tv_adjust_name);
        tvValueAdjust = findViewById(R.id.tv_value_adjust);
    }

    /**
     * The compare button takes raw touches rather than clicks, so onTouch can act on press and
     * release separately.
     */
    private void addEvent() {
        findViewById(R.id.iv_effect).setOnClickListener(this);
        findViewById(R.id.iv_filter).setOnClickListener(this);
        findViewById(R.id.iv_text).setOnClickListener(this);
        findViewById(R.id.iv_sticker).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_adjust).setOnClickListener(this);
        findViewById(R.id.iv_save).setOnClickListener(this);
        findViewById(R.id.iv_undo).setOnClickListener(this);
        findViewById(R.id.iv_redo).setOnClickListener(this);
        findViewById(R.id.iv_original_parent).setOnTouchListener(this);
        findViewById(R.id.iv_reset_all).setOnClickListener(this);
        mSeekbarEffect.setOnSeekBarChangeListener(this);

    }

    /**
     * The adapter holds the same list object that LoadFilter fills later, which is why that task
     * clears and refills it instead of replacing it.
     */
    private void initRvFilter() {
        mFilterCamAdapter = new FilterCamAdapter(this, mFilterConfigList, mPositionCurrentFilter);
        mFilterCamAdapter.setFilterCamListener(this);
        linearLayoutManagerFilter = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        rvFilter.setLayoutManager(linearLayoutManagerFilter);
        int space = getResources().getDimensionPixelSize(R.dimen._6sdp);
        rvFilter.addItemDecoration(new SpacesItemDecoration(space));
        rvFilter.setAdapter(mFilterCamAdapter);
    }

    /**
     * Used during rotate/flip: shows the candidate bitmap in both previews and reapplies the
     * working edit config, so any adjust preview stays visible.
     */
    private void setImageGlsurEdit() {
        ivPreview.setImageBitmap(mBitmapRotate);
        ivPreview2.setImageBitmap(mBitmapRotate);
        applyFilterEdit();
    }

    /**
     * Shows the committed bitmap in both previews with the committed config; used after commits
     * and undo/redo.
     */
    private void setImageGlsur() {
        ivPreview.setImageBitmap(mBitmap);
        ivPreview2.setImageBitmap(mBitmap);
        applyFilter();
    }

    // Keeps at most 10 history entries and drops any redo states after the current index.
    private void addUndoConfig(Bitmap bitmap, int type) {
        // Drops the redo tail first: with five entries at index 2, entries 4 and 3 are removed and
        // the new snapshot becomes entry 3.
        if (mIndexUndo < (mUndoConfigs.size() - 1)) {
            for (int i = mUndoConfigs.size() - 1; i > mIndexUndo; i--) {
                mUndoConfigs.remove(i);
            }
        }
        if (mIndexUndo < (mEffectPositionUndos.size() - 1)) {
            for (int i = mEffectPositionUndos.size() - 1; i > mIndexUndo; i--) {
                mEffectPositionUndos.remove(i);
            }
        }
        // After trimming, a full list of ten loses its oldest entry, so it stays at ten once the
        // new snapshot is added.
        if (mUndoConfigs.size() >= 10) {
            mUndoConfigs.remove(0);
        }
        if (mEffectPositionUndos.size() >= 10) {
            mEffectPositionUndos.remove(0);
        }

        // Copies both maps, so later puts into mConfigs or mEffectPositionConfigs leave this
        // snapshot as it is.
        LinkedHashMap<Integer, String> configsCopy = new LinkedHashMap<>();

        for (Map.Entry<Integer, String> entry : mConfigs.entrySet()) {
            configsCopy.put(entry.getKey(), entry.getValue());
        }

        HashMap<Integer, Integer> effectPositionsCopy = new HashMap<>();
        for (Map.Entry<Integer, Integer> entry : mEffectPositionConfigs.entrySet()) {
            effectPositionsCopy.put(entry.getKey(), entry.getValue());
        }
        mEffectPositionUndos.add(effectPositionsCopy);
        // The snapshot keeps the bitmap reference, the config copy, the filter position and the
        // adjust model list; the index then moves to the new last entry.
        mUndoConfigs.add(new UndoConfig(type, bitmap, configsCopy, mPositionCurrentFilter, mAdjustModels));
        mIndexUndo = mUndoConfigs.size() - 1;
        updateStatesUndo();
    }

    /**
     * Joins the committed values in map order with a space after each and trims both ends; empty
     * slots leave runs of spaces between parts, and five empty slots give an empty string.
     */
    private void applyFilter() {
        String config = "";
        for (Map.Entry<Integer, String> entry : mConfigs.entrySet()) {
            config += entry.getValue() + " ";
        }

        ivPreview.setFilterWithConfig(config.trim());
    }

    /**
     * Renders the effect working copy with the same join as applyFilter.
     */
    private void applyEffect() {
        String config = "";
        for (Map.Entry<Integer, String> entry : mConfigsEffect.entrySet()) {
            config += entry.getValue() + " ";
        }
        ivPreview.setFilterWithConfig(config.trim());
    }

    /**
     * Renders the edit working copy with the same join as applyFilter.
     */
    private void applyFilterEdit() {
        String config = "";
        for (Map.Entry<Integer, String> entry : mConfigsEdit.entrySet()) {
            config += entry.getValue() + " ";
        }
        ivPreview.setFilterWithConfig(config.trim());
    }

    public void setStatesOriginal(boolean isShow) {
        // Only the compare button toggles; the reset-all button is made invisible in both
        // branches.
        if (isShow) {
            findViewById(R.id.iv_original_parent).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_reset_all).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.iv_original_parent).setVisibility(View.INVISIBLE);
            findViewById(R.id.iv_reset_all).setVisibility(View.INVISIBLE);
        }
    }

    public void setValueAdjust(int value, String nameAdjust) {
        // Removing the pending hide task first restarts the one-second timer, so the labels stay
        // up while values keep changing.
        tvValueAdjust.removeCallbacks(mStatesViewRunnable);
        tvValueAdjust.setVisibility(View.VISIBLE);
        tvAdjustName.setVisibility(View.VISIBLE);
        tvValueAdjust.setText("" + value);
        tvAdjustName.setText(nameAdjust);
        tvValueAdjust.postDelayed(mStatesViewRunnable, 1000);
    }

    /**
     * Mirrors the candidate left-right: flipping vertically and then rotating 180 degrees about
     * the center amounts to a horizontal flip. Only mBitmapRotate changes until adjustDone commits
     * it.
     */
    public void flip1() {
        Matrix matrix = new Matrix();
        matrix.postScale(1, -1, mBitmapRotate.getWidth() / 2, mBitmapRotate.getHeight() / 2);
        matrix.postRotate(180, mBitmapRotate.getWidth() / 2, mBitmapRotate.getHeight() / 2);
        Bitmap bitmap = Bitmap.createBitmap(mBitmapRotate, 0, 0, mBitmapRotate.getWidth(), mBitmapRotate.getHeight(), matrix, true);
        ivRotate.setImageBitmap(bitmap);
        mBitmapRotate = bitmap;
        Matrix matrix1 = ivRotate.getImageMatrix();
        matrix1.set(matrix1);

        ivRotate.invalidate();
        setImageGlsurEdit();

        // Re-fits the preview and overlay to the new candidate's size.
        invalidateCollageView(mBitmapRotate);
    }

    /**
     * Flips the candidate upside down: mirroring horizontally and then rotating 180 degrees about
     * the center amounts to a vertical flip.
     */
    public void flip2() {
        Matrix matrix = new Matrix();
        matrix.postScale(-1, 1, mBitmapRotate.getWidth() / 2, mBitmapRotate.getHeight() / 2);
        matrix.postRotate(180, mBitmapRotate.getWidth() / 2, mBitmapRotate.getHeight() / 2);
        Bitmap bitmap = Bitmap.createBitmap(mBitmapRotate, 0, 0, mBitmapRotate.getWidth(), mBitmapRotate.getHeight(), matrix, true);
        ivRotate.setImageBitmap(bitmap);
        mBitmapRotate = bitmap;

        Matrix matrix1 = ivRotate.getImageMatrix();
        matrix1.set(matrix1);

        ivRotate.invalidate();
        setImageGlsurEdit();

        invalidateCollageView(mBitmapRotate);
    }

    /**
     * Turns the candidate 90 degrees clockwise; createBitmap swaps its sides, so a 4000x3000 image
     * becomes 3000x4000, and the preview is re-fitted at the end.
     */
    public void rotateRight() {
        Matrix matrix = new Matrix();
        matrix.postRotate(90, mBitmapRotate.getWidth() / 2, mBitmapRotate.getHeight() / 2);
        Bitmap bitmap = Bitmap.createBitmap(mBitmapRotate, 0, 0, mBitmapRotate.getWidth(), mBitmapRotate.getHeight(), matrix, true);

        mBitmapRotate = bitmap;

        ivRotate.setImageBitmap(bitmap);
        matrix = ivRotate.getImageMatrix();
        matrix.set(matrix);

        ivRotate.invalidate();
        setImageGlsurEdit();

        invalidateCollageView(mBitmapRotate);
    }

    /**
     * Turns the candidate 90 degrees counterclockwise, the mirror of rotateRight; its sides swap
     * the same way.
     */
    public void rotateLeft() {
        Matrix matrix = new Matrix();
        matrix.postRotate(-90, mBitmapRotate.getWidth() / 2, mBitmapRotate.getHeight() / 2);
        Bitmap bitmap = Bitmap.createBitmap(mBitmapRotate, 0, 0, mBitmapRotate.getWidth(), mBitmapRotate.getHeight(), matrix, true);

        mBitmapRotate = bitmap;

        ivRotate.setImageBitmap(bitmap);
        matrix = ivRotate.getImageMatrix();
        matrix.set(matrix);

        ivRotate.invalidate();
        setImageGlsurEdit();

        invalidateCollageView(mBitmapRotate);
    }

    /**
     * Dragging anything other than a text bubble closes an open text menu.
     */
    @Override
    public void onMovingItem(BaseItem item) {
        if (!(item instanceof ItemBubbleTextView)) {
            if (getSupportFragmentManager().findFragmentById(R.id.container_menu) instanceof MenuTextFragment) {
                getSupportFragmentManager().popBackStack();
            }
        }
    }

    @Override
    public void onStopMovingItem(BaseItem item) {

    }

    /**
     * Deleting a text bubble closes the text menu that belonged to it.
     */
    @Override
    public void onItemDeleted(BaseItem item) {
        if (item instanceof ItemBubbleTextView) {
            if (getSupportFragmentManager().findFragmentById(R.id.container_menu) instanceof MenuTextFragment) {
                getSupportFragmentManager().popBackStack();
            }
        }
    }

    /**
     * Opens the text input over the second preview, filled with the bubble's text, with the edit
     * flag set so that saving updates the selected bubble instead of adding one.
     */
    @Override
    public void onItemEdit(BaseItem item) {
        if (item instanceof ItemBubbleTextView) {
            ivPreview2.setVisibility(View.VISIBLE);
            motionLayoutEdit.setTransition(R.id.startTextStciker, R.id.endTextSticker);
            motionLayoutEdit.post(() -> {
                motionLayoutEdit.transitionToEnd();
                addFragmentNoAni(TextInputFragment.newInstance(this, ((ItemBubbleTextView) item).getText(), true), R.id.container_edit, TextInputFragment.class.getSimpleName());
            });
        }
    }

    /**
     * Any other menu in the menu container is closed first; for the effect menu menuEffectClose
     * also restores the committed filter, dropping unsaved effect changes.
     */
    @Override
    public void onItemClicked(BaseItem item, boolean isTextInput) {
        if (item instanceof ItemBubbleTextView) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container_menu);
            if (fragment instanceof AdjustFragment) {
                getSupportFragmentManager().popBackStack();
            }
            if (fragment instanceof StickerFragment) {
                motionLayoutEdit.transitionToStart();
                getSupportFragmentManager().popBackStack();
            }
            if (fragment instanceof MenuEffectEditFragment) {
                menuEffectClose();
                getSupportFragmentManager().popBackStack();
            }
            // After an unselect the text menu was already popped, so a new one is added; otherwise
            // showMenuTextEdit updates an open menu or adds one.
            if (isCheckUnselected) {
                isCheckUnselected = false;
                addFragment2(MenuTextFragment.newInstance(this, ((ItemBubbleTextView) item).getTextColor(), ((ItemBubbleTextView) item).getPathTextFont()), R.id.container_menu, MenuTextFragment.class.getSimpleName());
            } else {
                showMenuTextEdit((ItemBubbleTextView) item);
            }

        }
    }

    /**
     * Marks the unselect so the next click adds a new text menu, and closes the current text menu
     * if it is shown.
     */
    @Override
    public void onItemUnselected(BaseItem item) {
        if (item instanceof ItemBubbleTextView) {
            isCheckUnselected = true;
            if (getSupportFragmentManager().findFragmentById(R.id.container_menu) instanceof MenuTextFragment) {
                getSupportFragmentManager().popBackStack();
            }
        }
    }

    private void showMenuTextEdit(ItemBubbleTextView item) {
        // Updates an open text menu in place so repeated clicks don't stack more text menus on the
        // back stack.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container_menu);
        if (fragment instanceof MenuTextFragment) {
            ((MenuTextFragment) fragment).updateColorAndFont(item.getTextColor(), item.getPathTextFont());
        } else {
            addFragment2(MenuTextFragment.newInstance(this, item.getTextColor(), item.getPathTextFont()), R.id.container_menu, MenuTextFragment.class.getSimpleName());
        }
    }

    @Override
    public void onSaveSuccess(String path, Uri uri) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        // The result is set before the stop check, so the caller receives RESULT_OK even when the
        // result screen isn't opened because the activity is stopped.
        setResult(RESULT_OK, new Intent());

        if (isStop) return;

        // On API 21 and newer the result screen opens with a shared-element transition pairing the
        // preview and the back button with the names "picture" and "back".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent intent = new Intent(EditPhotoActivity.this, SaveEditPicActivity.class);
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(EditPhotoActivity.this, Pair.create(ivPreview, "picture"), Pair.create(ivBack, "back"));
            intent.putExtra(KeyConst.KEY_PATH_PIC, path);
            if (uri != null) {
                intent.putExtra(KeyConst.KEY_URI_PIC, uri.toString());
            }
            EditPhotoActivity.this.startActivityForResult(intent, REQUEST_CODE_DONE, options.toBundle());
        } else {
            Intent intent = new Intent(EditPhotoActivity.this, SaveEditPicActivity.class);
            intent.putExtra(KeyConst.KEY_PATH_PIC, path);
            if (uri != null) {
                intent.putExtra(KeyConst.KEY_URI_PIC, uri.toString());
            }
            EditPhotoActivity.this.startActivityForResult(intent, REQUEST_CODE_DONE);
        }
        FirebaseHelper.logEvent("edit_photo_save_pic_success");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK reply from the result screen closes this editor as well.
        if (requestCode == REQUEST_CODE_DONE && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onSaveFail() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        FirebaseHelper.logEvent("edit_photo_save_pic_fail");
    }

    @Override
    public void menuColorClick(int color) {
        // Clears any pattern before setting the color on a selected text bubble. With no selected
        // item the NullPointerException is caught and ignored, so the call does nothing.
        try {
            if (mCollageviewPhoto.getCurrentItem().getItemType() == BaseItem.ItemType.TEXT) {
                ItemBubbleTextView itemBubbleTextView = (ItemBubbleTextView) mCollageviewPhoto.getCurrentItem();
                itemBubbleTextView.setPatternType(null, "");
                itemBubbleTextView.setTextColor(color);
                mCollageviewPhoto.invalidate();
            }
        } catch (NullPointerException ignored) {
        }
    }

    @Override
    public void menuFontClick(Typeface typeface, String pathFont, int position) {
        // Changes the font only when the selected collage item is text.
        if (mCollageviewPhoto.getCurrentItem().getItemType() == BaseItem.ItemType.TEXT) {
            ItemBubbleTextView itemBubbleTextView = (ItemBubbleTextView) mCollageviewPhoto.getCurrentItem();
            itemBubbleTextView.setFontType(typeface, pathFont);
            mCollageviewPhoto.invalidate();
        }
    }

    /**
     * Reopens text input in edit mode, filled with the selected bubble's text, the same way as
     * onItemEdit.
     */
    @Override
    public void keyboardClick() {
        ivPreview2.setVisibility(View.VISIBLE);
        motionLayoutEdit.setTransition(R.id.startTextStciker, R.id.endTextSticker);
        motionLayoutEdit.post(() -> {
            motionLayoutEdit.transitionToEnd();
            addFragmentNoAni(TextInputFragment.newInstance(this, ((ItemBubbleTextView) mCollageviewPhoto.getCurrentItem()).getText(), true), R.id.container_edit, TextInputFragment.class.getSimpleName());
        });
    }

    @Override
    public void destroyTextEdit() {
        // Unselecting all collage items when the text menu goes away also hides their selection
        // handles.
        mCollageviewPhoto.unSelectAllComponent();
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The intensity is applied only when the touch is released, so dragging doesn't re-render
        // on every step; the effect's format string takes the new intensity and replaces that
        // effect's slot in the working copy.
        if (seekBar.getId() == R.id.seekbar_effect) {
            if (effectConfigCurrent == null) return;
            effectConfigCurrent.intensive = seekBar.getProgress();
            mConfigsEffect.put(effectConfigCurrent.type, String.format(Locale.US, effectConfigCurrent.config, effectConfigCurrent.intensive));
            applyEffect();
        }
    }

    // Holding the original button hides the current adjust/effect configs; releasing restores them.
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.iv_original_parent) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (isUseAdjust) {
                    mConfigAdjust = mConfigsEdit.get(5);
                    mConfigsEdit.put(5, "");
                    applyFilterEdit();
                } else {
                    gradient = mConfigsEffect.get(3);
                    dust = mConfigsEffect.get(1);
                    light = mConfigsEffect.get(2);
                    mask = mConfigsEffect.get(4);
                    mConfigsEffect.put(1, "");
                    mConfigsEffect.put(2, "");
                    mConfigsEffect.put(3, "");
                    mConfigsEffect.put(4, "");
                    applyEffect();
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (isUseAdjust) {
                    mConfigsEdit.put(5, mConfigAdjust);
                    applyFilterEdit();
                } else {
                    mConfigsEffect.put(1, dust);
                    mConfigsEffect.put(2, light);
                    mConfigsEffect.put(3, gradient);
                    mConfigsEffect.put(4, mask);
                    applyEffect();
                }
            }
        }
        return false;
    }

    @Override
    public void onClickExitDialog() {
        // Finishes first, then asks for a full-screen ad with the remote-config timing and logs
        // the exit.
        finish();
        AdmobFull.show(RemoteConfigUtil.getTimeToShowFullAd());
        FirebaseHelper.logEvent("edit_photo_exit");
    }

    private void updateStatesUndo() {
        // With no snapshots both buttons are disabled. Otherwise, with three entries at index 0,
        // undo is disabled and dimmed to 0.5 while redo stays enabled.
        if (mUndoConfigs.size() == 0) {
            findViewById(R.id.iv_undo).setEnabled(false);
            findViewById(R.id.iv_redo).setEnabled(false);
            return;
        }
        if (mIndexUndo <= 0) {
            findViewById(R.id.iv_undo).setEnabled(false);
            findViewById(R.id.iv_undo).setAlpha(0.5f);
        } else {
            findViewById(R.id.iv_undo).setEnabled(true);
            findViewById(R.id.iv_undo).setAlpha(1f);
        }

        if (mIndexUndo >= (mUndoConfigs.size() - 1)) {
            findViewById(R.id.iv_redo).setEnabled(false);
            findViewById(R.id.iv_redo).setAlpha(0.5f);
        } else {
            findViewById(R.id.iv_redo).setEnabled(true);
            findViewById(R.id.iv_redo).setAlpha(1f);
        }
    }

    /**
     * Pushes the committed bitmap to every view that shows it and renders the committed config,
     * then refreshes the undo and redo buttons.
     */
    private void refreshUndo() {
        ivRotate.setImageBitmap(mBitmap);
        ivPreview2.setImageBitmap(mBitmap);
        cropImageView.setImageBitmap(mBitmap);
        setImageGlsur();
        updateStatesUndo();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_effect:
                // The effect menu is added in a post after the transition is set, so the motion
                // layout starts its run before the fragment appears.
                isUseAdjust = false;
                motionLayoutEdit.setTransition(R.id.start, R.id.end);
                motionLayoutEdit.post(() -> {
                    motionLayoutEdit.transitionToEnd();
                    addFragment2(MenuEffectEditFragment.newInstance(this, this, mEffectPositionConfigs, mPositionCurrentEffectSave), R.id.container_menu, MenuEffectEditFragment.class.getSimpleName());
                });


                // Rebuilds the effect working copy from the committed configs, so effect previews
                // never change mConfigs until menuEffectSave.
                mConfigsEffect.clear();
                mConfigsEffect = new LinkedHashMap<>();
                for (Map.Entry<Integer, String> entry : mConfigs.entrySet()) {
                    mConfigsEffect.put(entry.getKey(), entry.getValue());
                }
                AdmobFull.show(RemoteConfigUtil.getTimeToShowFullAd());
                FirebaseHelper.logEvent("edit_photo_effect_click");
                break;
            // The filter button has no action here; filters are picked from the strip through
            // filterClick.
            case R.id.iv_filter:
                break;
            case R.id.iv_text:
                ivPreview2.setVisibility(View.VISIBLE);
                motionLayoutEdit.setTransition(R.id.startTextStciker, R.id.endTextSticker);
                motionLayoutEdit.post(() -> {
                    motionLayoutEdit.transitionToEnd();
                    addFragmentNoAni(TextInputFragment.newInstance(this, "", false), R.id.container_edit, TextInputFragment.class.getSimpleName());
                });
                break;
            case R.id.iv_sticker:
                motionLayoutEdit.setTransition(R.id.start, R.id.end);

                // Takes the first asset path from each of the nine lists keyed sticker0 through
                // sticker8 and passes the nine paths to the sticker menu.
                List<String> listTemp = new ArrayList<>();
                for (int i = 0; i <= 8; i++) {
                    listTemp.add(AssetsHelper.listLayout.get("sticker" + i).get(0));
                }
                motionLayoutEdit.post(() -> {
                    motionLayoutEdit.transitionToEnd();
                    addFragment2(StickerFragment.newInstance(listTemp, this), R.id.container_menu, StickerFragment.class.getSimpleName());
                });

                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_adjust:
                // Marks adjust mode, so the compare button hides slot 5 instead of the effect
                // slots.
                isUseAdjust = true;
                motionLayoutEdit.setTransition(R.id.start, R.id.end);
                motionLayoutEdit.post(() -> {
                    motionLayoutEdit.transitionToEnd();
                    addFragment2(AdjustFragment.newInstance(this, mAdjustModels), R.id.container_menu, AdjustFragment.class.getSimpleName());
                });

                AdmobFull.show(RemoteConfigUtil.getTimeToShowFullAd());
                FirebaseHelper.logEvent("edit_photo_adjust_click");
                break;
            case R.id.iv_save:
                if (mProgressDialog != null)
                    mProgressDialog.show();

                // The rendered bitmap arrives in a callback; the overlay items are drawn onto it
                // and a save task on the thread pool writes it, reporting back through
                // onSaveSuccess or onSaveFail.
                ivPreview.getResultBitmap(bitmap -> {
                    Bitmap resultBitmap = createFinalImage(bitmap);
                    (new SaveAysTask(this, resultBitmap, this)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                });

                FirebaseHelper.logEvent("edit_photo_save_click");

                if (mConfigs != null) {
                    String config = "";
                    for (Map.Entry<Integer, String> entry : mConfigs.entrySet()) {
                        config += entry.getValue() + " ";
                    }
                }
                // Logs the selected filter position and the last picked effect position along with
                // the save.
                Bundle params = new Bundle();
                params.putString("position", mPositionCurrentFilter + "");
                FirebaseHelper.logEvent("edit_photo_filter", params);

                Bundle bundle = new Bundle();
                bundle.putString("position", mPositionCurrentEffect + "");
                FirebaseHelper.logEvent("edit_photo_effect", bundle);
                break;
            case R.id.iv_undo:
                if (mUndoConfigs != null && mUndoConfigs.size() > 0) {
                    // Steps back with a floor of 0, then refills both config maps from that
                    // snapshot.
                    mIndexUndo--;
                    if (mIndexUndo < 0) {
                        mIndexUndo = 0;
                    }
                    mConfigs.clear();
                    mConfigsEdit.clear();
                    for (Map.Entry<Integer, String> entry : mUndoConfigs.get(mIndexUndo).getConfigs().entrySet()) {
                        mConfigs.put(entry.getKey(), entry.getValue());
                        mConfigsEdit.put(entry.getKey(), entry.getValue());
                    }

                    mBitmap = mUndoConfigs.get(mIndexUndo).getBitmap();
                    mBitmapRotate = mUndoConfigs.get(mIndexUndo).getBitmap();
                    // If the snapshot's bitmap has been recycled, the method returns before any
                    // view is refreshed.
                    if (mBitmap.isRecycled()) {
                        return;
                    }
                    refreshUndo();
                    invalidateCollageView(mBitmap);
                    // Restores the filter selection, the effect positions from the list entry at
                    // the same index, and the snapshot's adjust models.
                    mPositionCurrentFilter = mUndoConfigs.get(mIndexUndo).getCurrentPositionFilter();
                    mFilterCamAdapter.itemFilterClick(mPositionCurrentFilter);
                    mEffectPositionConfigs.clear();
                    for (Map.Entry<Integer, Integer> entry : mEffectPositionUndos.get(mIndexUndo).entrySet()) {
                        mEffectPositionConfigs.put(entry.getKey(), entry.getValue());
                    }
                    mAdjustModels = mUndoConfigs.get(mIndexUndo).getAdjustModels();
                }
                FirebaseHelper.logEvent("edit_photo_undo_click");
                break;
            case R.id.iv_redo:
                if (mUndoConfigs != null && mUndoConfigs.size() > 0) {
                    // Steps forward with a ceiling at the last entry and then restores state the
                    // same way as undo.
                    mIndexUndo++;
                    if (mIndexUndo > mUndoConfigs.size() - 1) {
                        mIndexUndo = mUndoConfigs.size() - 1;
                    }

                    mConfigs.clear();
                    mConfigsEdit.clear();
                    for (Map.Entry<Integer, String> entry : mUndoConfigs.get(mIndexUndo).getConfigs().entrySet()) {
                        mConfigs.put(entry.getKey(), entry.getValue());
                        mConfigsEdit.put(entry.getKey(), entry.getValue());
                    }

                    mBitmap = mUndoConfigs.get(mIndexUndo).getBitmap();
                    mBitmapRotate = mUndoConfigs.get(mIndexUndo).getBitmap();
                    if (mBitmap.isRecycled()) {
                        return;
                    }
                    refreshUndo();
                    invalidateCollageView(mBitmap);
                    mPositionCurrentFilter = mUndoConfigs.get(mIndexUndo).getCurrentPositionFilter();
                    mFilterCamAdapter.itemFilterClick(mPositionCurrentFilter);
                    mEffectPositionConfigs.clear();
                    for (Map.Entry<Integer, Integer> entry : mEffectPositionUndos.get(mIndexUndo).entrySet()) {
                        mEffectPositionConfigs.put(entry.getKey(), entry.getValue());
                    }
                    mAdjustModels = mUndoConfigs.get(mIndexUndo).getAdjustModels();
                }
                FirebaseHelper.logEvent("edit_photo_redo_click");
                break;
            case R.id.iv_reset_all:
                Fragment fragmentReset = getSupportFragmentManager().findFragmentById(R.id.container_menu);
                // Acts only while the effect menu is shown: the menu resets its own selection and
                // the working copy's effect slots are emptied.
                if (fragmentReset instanceof MenuEffectEditFragment) {
                    ((MenuEffectEditFragment) fragmentReset).resetEffect();
                    clickResetEffect();
                }
                FirebaseHelper.logEvent("edit_photo_reset_all_click");
                break;
        }
    }

    public void clickTvEdit(int position) {
        // Hides the overlay during edit modes. Position 1 shows the crop view; any other position
        // shows the rotate view and plays the edit-click transition, whose completion at its start
        // state shows the overlay again.
        mCollageviewPhoto.setVisibility(View.INVISIBLE);
        if (position == 1) {
            findViewById(R.id.cropImageView).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_rotate).setVisibility(View.INVISIBLE);
            findViewById(R.id.iv_bg_blur).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.iv_rotate).setVisibility(View.VISIBLE);
            findViewById(R.id.cropImageView).setVisibility(View.GONE);
            findViewById(R.id.iv_bg_blur).setVisibility(View.VISIBLE);
            motionLayoutEdit.setTransition(R.id.startClickEdit, R.id.endClickEdit);
            motionLayoutEdit.transitionToEnd();
        }
    }

    public void clickTvAdjust() {
        // Hides the crop view and the blurred background, then returns the edit-click transition
        // to its start in a post, so the rotate view hides and the overlay shows again.
        findViewById(R.id.cropImageView).setVisibility(View.GONE);
        findViewById(R.id.iv_bg_blur).setVisibility(View.INVISIBLE);
        motionLayoutEdit.cancelPendingInputEvents();

        motionLayoutEdit.setTransition(R.id.startClickEdit, R.id.endClickEdit);
        motionLayoutEdit.post(() -> motionLayoutEdit.transitionToStart());
    }

    public void clickCropping() {
        // Switches the edit area from the rotate view to the crop view.
        findViewById(R.id.cropImageView).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_rotate).setVisibility(View.INVISIBLE);
    }

    public void clickRotates() {
        // Switches the edit area from the crop view to the rotate view.
        findViewById(R.id.cropImageView).setVisibility(View.GONE);
        findViewById(R.id.iv_rotate).setVisibility(View.VISIBLE);
    }

    @Override
    public void menuEffectClose() {
        // Renders the committed configs, so closing without saving drops the effect previews; the
        // working copy stays as it is until the effect button rebuilds it.
        motionLayoutEdit.transitionToStart();
        applyFilter();

        mSeekbarEffect.setVisibility(View.GONE);
        findViewById(R.id.iv_original_parent).setVisibility(View.GONE);
        findViewById(R.id.iv_reset_all).setVisibility(View.GONE);
    }

    @Override
    public void menuEffectSave() {
        // Commits the effect working copy into both the committed map and the edit copy, replacing
        // their contents.
        mConfigs.clear();
        mConfigs = new LinkedHashMap<>();
        mConfigsEdit.clear();

        for (Map.Entry<Integer, String> entry : mConfigsEffect.entrySet()) {
            mConfigs.put(entry.getKey(), entry.getValue());
            mConfigsEdit.put(entry.getKey(), entry.getValue());
        }

        // TYPE_UNDO_CONFIG is also used by filterClick. TYPE_UNDO_BITMAP marks a bitmap change and
        // TYPE_UNDO_BITMAP_AND_CONFIG an adjust commit.
        addUndoConfig(mBitmap, Statistic.TYPE_UNDO_CONFIG);
        // Keeps the committed effect position so the next effect menu opens with it.
        mPositionCurrentEffectSave = mPositionCurrentEffect;
    }

    @Override
    public void onCloseTextInput() {
        motionLayoutEdit.transitionToStart();
    }

    @Override
    public void onSaveTextInput(String text, boolean isEdit) {
        setTextClick(text, isEdit);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
            }
        }, 300);
    }

    private void addStickerView(String pathAssets) {
        int count = 0;
        // Counts only sticker items, and a new sticker is added only while fewer than 18 exist;
        // with 18 present the count exceeds 17 and a toast is shown instead.
        for (int i = 0; i < mCollageviewPhoto.getListItem().size(); i++) {
            if (mCollageviewPhoto.getListItem().get(i) instanceof ItemStickerView) {
                count++;
            }
        }
        if (count > 17) {
            Toast.makeText(this, "18 sticker max", Toast.LENGTH_SHORT).show();
        } else {
            ItemStickerView itemStickerView = new ItemStickerView(mCollageviewPhoto);
            itemStickerView.setOnItemInteractListener(this);
            itemStickerView.setBitmap(BitmapUtil.getImageFromAssetsFile(getResources(), pathAssets));
            // The new item gets the collage's size, height first, for placement.
            mCollageviewPhoto.addItem(itemStickerView, mCollageviewPhoto.getHeight(), mCollageviewPhoto.getWidth());
            mCollageviewPhoto.invalidate();
        }
    }

    private void setTextClick(String text, boolean isEdit) {
        // A new bubble starts with white text, is stored in textBubble and opens its text menu; in
        // edit mode only a selected text bubble gets the new text.
        if (!isEdit) {
            ItemBubbleTextView itemBubbleTextView = new ItemBubbleTextView(mCollageviewPhoto);
            itemBubbleTextView.setText(text);
            itemBubbleTextView.setOnItemInteractListener(this);
            itemBubbleTextView.setTextColor(getResources().getColor(R.color.colorWhite));
            textBubble.add(itemBubbleTextView);
            mCollageviewPhoto.addItem(itemBubbleTextView, mCollageviewPhoto.getHeight(), mCollageviewPhoto.getWidth());
            mCollageviewPhoto.invalidate();
            showMenuTextEdit(itemBubbleTextView);
        } else if (mCollageviewPhoto.getCurrentItem() instanceof ItemBubbleTextView) {
            ItemBubbleTextView item = (ItemBubbleTextView) mCollageviewPhoto.getCurrentItem();
            item.setText(text);
            showMenuTextEdit((ItemBubbleTextView) mCollageviewPhoto.getCurrentItem());
        }
    }

    // Draws the filtered bitmap and then all stickers and texts on top of it.
    private Bitmap createFinalImage(Bitmap src) {
        // Rebuilds the sticker and text models from the collage as it is now, so the output
        // matches what is on screen.
        saveView();
        Bitmap newImage;
        TextPaint textPaint = new TextPaint();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);

        // The output is a new ARGB_8888 bitmap the size of the rendered image, with the rendered
        // image drawn first as the background.
        newImage = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newImage);
        // The draw filter adds bitmap filtering to every draw on this canvas, which smooths the
        // scaled overlay bitmaps.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG));
        canvas.drawBitmap(src, 0, 0, paint);

        // All stickers are drawn before any text, so text lands above stickers whatever their
        // order in the collage; each sticker uses its own opacity as the paint alpha.
        for (int i = 0; i < stickerModels.size(); i++) {
            paint.setAlpha(stickerModels.get(i).getmOpacity());
            canvas.drawBitmap(stickerModels.get(i).getmBitmap(), stickerModels.get(i).getmMatrix(), paint);
        }
        for (int i = 0; i < textModels.size(); i++) {
            // Each text item is drawn as its bitmap with its matrix, using a paint that takes the
            // color, typeface and shader of the item's text paint.
            textPaint.setColor(textModels.get(i).getmTextPaint().getColor());
            textPaint.setTypeface(textModels.get(i).getmTextPaint().getTypeface());
            textPaint.setShader(textModels.get(i).getmTextPaint().getShader());
            canvas.drawBitmap(textModels.get(i).getmBitmap(), textModels.get(i).getmMatrix(), textPaint);
        }
        return newImage;
    }

    private void saveView() {
        // Walks the collage items in list order and converts each sticker's or text bubble's
        // matrix from view to bitmap coordinates; other item types are skipped.
        ListAdaptiveItem arrItems = mCollageviewPhoto.getListItem();
        textModels.clear();
        stickerModels.clear();

        Matrix itemMatrix = null;
        for (int i = 0; i < arrItems.size(); i++) {
            BaseItem item = arrItems.get(i);
            if (item instanceof ItemStickerView) {
                itemMatrix = item.getMatrix();
                Matrix matrix = fitRatioMatrix(itemMatrix, getProportion());
                StickerModel model = new StickerModel(item.getBitmap(), matrix, ((ItemStickerView) item).getOpacity());
                stickerModels.add(model);
            } else if (item instanceof ItemBubbleTextView) {
                itemMatrix = item.getMatrix();
                Matrix matrix = fitRatioMatrix(itemMatrix, getProportion());
                TextModel textModel = new TextModel(item.getBitmap(), matrix, ((ItemBubbleTextView) item).getTextFont());
                textModels.add(textModel);
            }

        }
    }

    /**
     * Ratio of bitmap width to overlay width, e.g. 3000 / 900 = 3.33; the overlay was fitted to
     * the bitmap's aspect ratio, so one factor serves both axes up to pixel rounding.
     */
    private float getProportion() {
        return mBitmap.getWidth() * 1.0f / mCollageviewPhoto.getWidth();
    }

    // Scales an item's view matrix from collage view coordinates to bitmap coordinates.
    private Matrix fitRatioMatrix(Matrix matrix, float proportion) {
        // preScale multiplies scale and skew by the proportion but leaves the translation, so (p -
        // 1) times the old translation is added after. With p = 3 and transX = 100, 200 is added
        // and the translation becomes 300 = 3 × 100.
        Matrix result = new Matrix(matrix);

        float[] valuesOriginMatrix = new float[9];
        matrix.getValues(valuesOriginMatrix);

        float transX = valuesOriginMatrix[Matrix.MTRANS_X];
        float transY = valuesOriginMatrix[Matrix.MTRANS_Y];

        result.preScale(proportion, proportion);

        Matrix translateMatrix = new Matrix();
        translateMatrix.setTranslate(proportion * transX - transX, proportion * transY - transY);

        result.postConcat(translateMatrix);

        return result;
    }

    @Override
    public void adjustDone(int mode, int crop, String content) {
        // Mode 1 with crop 0 commits the rotate candidate and mode 1 with crop 1 commits the crop
        // view's cropped bitmap; both rebuild the blur, re-fit the preview and push a bitmap
        // snapshot.
        if (mode == 1 && crop == 0) {
            mBitmap = mBitmapRotate;
            BlurImage.withContext(this);
            BlurImage.blur(mBitmap);

            BlurImage.into(ivBgBlur);

            cropImageView.setImageBitmap(mBitmap);
            ivRotate.setImageBitmap(mBitmap);
            setImageGlsur();
            invalidateCollageView(mBitmap);
            addUndoConfig(mBitmap, Statistic.TYPE_UNDO_BITMAP);
        } else if (mode == 1 && crop == 1) {
            Bitmap bitmap = cropImageView.getCroppedBitmap();
            // If the crop view returns no bitmap, the previous committed bitmap stays in place.
            if (bitmap != null)
                mBitmap = bitmap;

            BlurImage.withContext(this);
            BlurImage.blur(mBitmap);

            BlurImage.into(ivBgBlur);

            cropImageView.setImageBitmap(mBitmap);
            ivRotate.setImageBitmap(mBitmap);
            setImageGlsur();
            invalidateCollageView(mBitmap);
            addUndoConfig(mBitmap, Statistic.TYPE_UNDO_BITMAP);
        } else if (mode == 0) {
            // Mode 0 commits the adjust config: every comma is replaced with a dot, the result is
            // stored in committed slot 5, and a combined snapshot is pushed.
            content = content.replaceAll(",", ".");
            mBitmap = mBitmapRotate;
            cropImageView.setImageBitmap(mBitmap);
            mConfigs.put(5, content);
            setImageGlsur();
            addUndoConfig(mBitmap, Statistic.TYPE_UNDO_BITMAP_AND_CONFIG);
        }
        // Tells adjustDestroy that a commit happened, so it keeps the new adjust models.
        isAdjustDone = true;
    }

    private boolean isAdjustDone = false;

    @Override
    public void adjustDestroy() {
        // Leaving adjust hides the crop, rotate and blur views, shows the overlay again and
        // returns the main transition to its start.
        mCollageviewPhoto.setVisibility(View.VISIBLE);
        findViewById(R.id.cropImageView).setVisibility(View.GONE);
        findViewById(R.id.iv_rotate).setVisibility(View.INVISIBLE);
        findViewById(R.id.iv_bg_blur).setVisibility(View.INVISIBLE);

        motionLayoutEdit.setTransition(R.id.start, R.id.end);
        motionLayoutEdit.post(() -> motionLayoutEdit.transitionToStart());

        cropImageView.setCustomRatio(mBitmap.getWidth(), mBitmap.getHeight());

        // Resets the rotate candidate to the committed bitmap, dropping any rotation that wasn't
        // committed.
        mBitmapRotate = mBitmap;
        ivRotate.setImageBitmap(mBitmapRotate);
        // Without a commit the preview is restored to the committed state, and the pending models
        // are replaced by the committed ones so the next line keeps them unchanged.
        if (!isAdjustDone) {
            setImageGlsur();
            invalidateCollageView(mBitmap);
            mAdjustModelsChange = mAdjustModels;
        }

        mAdjustModels = mAdjustModelsChange;

        // Clears the commit flag for the next session and resyncs the edit copy with the committed
        // configs.
        isAdjustDone = false;
        setStatesOriginal(false);

        mConfigsEdit.clear();
        for (Map.Entry<Integer, String> entry : mConfigs.entrySet()) {
            mConfigsEdit.put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public void adjustChange(String config, ArrayList<AdjustModel> adjustModels) {
        // Previews only: the new string goes into slot 5 of the edit copy, and mConfigs stays
        // unchanged until adjustDone in mode 0.
        mAdjustModelsChange = adjustModels;
        mConfigsEdit.put(5, config);
        applyFilterEdit();
    }

    @Override
    public void adjustRatioClick(Ratio ratio) {
        // A ratio whose X value is 0 selects free cropping; any other value locks the crop frame
        // to that ratio.
        if (ratio.getRatioX() == 0) {
            cropImageView.setCropMode(CropImageView.CropMode.FREE);
        } else {
            cropImageView.setCustomRatio(ratio.getRatioX(), ratio.getRatioY());
        }
    }

    @Override
    public void filterClick(int position, FilterConfig itemModel, View pView) {
        // Centers the clicked item: with a 1080-pixel strip and a 200-pixel item the offset is 540
        // - 100 = 440.
        int x = rvFilter.getWidth() / 2 - pView.getWidth() / 2;
        linearLayoutManagerFilter.scrollToPositionWithOffset(position, x);
        mPositionCurrentFilter = position;
        // A filter commits right away: its formatted string goes into the committed slot named by
        // its type, the edit copy is resynced, and a snapshot is pushed.
        mConfigs.put(itemModel.type, String.format(Locale.US, itemModel.config, itemModel.intensive));

        mConfigsEdit.clear();
        for (Map.Entry<Integer, String> entry : mConfigs.entrySet()) {
            mConfigsEdit.put(entry.getKey(), entry.getValue());
        }
        applyFilter();
        addUndoConfig(mBitmap, Statistic.TYPE_UNDO_CONFIG);
    }

    @Override
    public void stickerDone() {
        // Only plays the transition back; the stickers added stay in the collage.
        motionLayoutEdit.transitionToStart();
    }

    @Override
    public void onItemIconClickListener(String pathIcon) {
        // Each sticker icon click adds one sticker, subject to the 18-sticker limit.
        addStickerView(pathIcon);
    }

    @Override
    public void defaultClick(FilterConfig filterConfig) {
        // Empties just this effect's slot in the working copy, hides the intensity controls and
        // sets the current effect position to -1.
        mConfigsEffect.put(filterConfig.type, "");
        applyEffect();

        mSeekbarEffect.setVisibility(View.GONE);
        findViewById(R.id.iv_original_parent).setVisibility(View.GONE);
        findViewById(R.id.iv_reset_all).setVisibility(View.GONE);
        mPositionCurrentEffect = -1;
    }

    @Override
    public void gradientClick(FilterConfig filterConfig, int position) {
        // Gradient, dust, mask, light and glitch clicks share this pattern: remember the config
        // for the seek bar, write its formatted string into its type's slot, render, then show the
        // controls with the seek bar at its intensity.
        effectConfigCurrent = filterConfig;
        mPositionCurrentEffect = position;
        mConfigsEffect.put(filterConfig.type, String.format(Locale.US, filterConfig.config, filterConfig.intensive));
        applyEffect();

        mSeekbarEffect.setVisibility(View.VISIBLE);
        findViewById(R.id.iv_original_parent).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_reset_all).setVisibility(View.VISIBLE);
        mSeekbarEffect.setProgress(filterConfig.intensive);
    }

    /**
     * Saved effect strings for slots 3, 1, 2 and 4 while the compare button is held in effect
     * mode.
     */
    private String gradient = "", dust = "", light = "", mask = "";

    @Override
    public void dustClick(FilterConfig filterConfig, int position) {
        // Dust pick; handled the same way as gradientClick.
        effectConfigCurrent = filterConfig;
        mPositionCurrentEffect = position;
        mConfigsEffect.put(filterConfig.type, String.format(Locale.US, filterConfig.config, filterConfig.intensive));
        applyEffect();

        mSeekbarEffect.setVisibility(View.VISIBLE);
        findViewById(R.id.iv_original_parent).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_reset_all).setVisibility(View.VISIBLE);
        mSeekbarEffect.setProgress(filterConfig.intensive);
    }

    @Override
    public void maskClick(FilterConfig filterConfig, int position) {
        // Mask pick; handled the same way as gradientClick.
        effectConfigCurrent = filterConfig;
        mPositionCurrentEffect = position;
        mConfigsEffect.put(filterConfig.type, String.format(Locale.US, filterConfig.config, filterConfig.intensive));
        applyEffect();

        mSeekbarEffect.setVisibility(View.VISIBLE);
        findViewById(R.id.iv_original_parent).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_reset_all).setVisibility(View.VISIBLE);
        mSeekbarEffect.setProgress(filterConfig.intensive);
    }

    @Override
    public void lightClick(FilterConfig filterConfig, int position) {
        // Light pick; handled the same way as gradientClick.
        effectConfigCurrent = filterConfig;
        mPositionCurrentEffect = position;
        mConfigsEffect.put(filterConfig.type, String.format(Locale.US, filterConfig.config, filterConfig.intensive));
        applyEffect();

        mSeekbarEffect.setVisibility(View.VISIBLE);
        findViewById(R.id.iv_original_parent).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_reset_all).setVisibility(View.VISIBLE);
        mSeekbarEffect.setProgress(filterConfig.intensive);
    }

    private void clickResetEffect() {
        // Empties effect slots 1 to 4 in the working copy only, leaving slot 0 and the committed
        // configs untouched, then hides the intensity controls.
        mConfigsEffect.put(1, "");
        mConfigsEffect.put(2, "");
        mConfigsEffect.put(3, "");
        mConfigsEffect.put(4, "");
        applyEffect();

        mSeekbarEffect.setVisibility(View.GONE);
        findViewById(R.id.iv_original_parent).setVisibility(View.GONE);
        findViewById(R.id.iv_reset_all).setVisibility(View.GONE);
    }

    @Override
    public void originalEffectClick() {
        // The original tile resets all effect slots, as reset-all does.
        clickResetEffect();
    }

    @Override
    public void glitchClick(FilterConfig filterConfig, int position) {
        // Glitch pick; handled the same way as gradientClick.
        effectConfigCurrent = filterConfig;
        mPositionCurrentEffect = position;
        mConfigsEffect.put(filterConfig.type, String.format(Locale.US, filterConfig.config, filterConfig.intensive));
        applyEffect();

        mSeekbarEffect.setVisibility(View.VISIBLE);
        findViewById(R.id.iv_original_parent).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_reset_all).setVisibility(View.VISIBLE);
        mSeekbarEffect.setProgress(filterConfig.intensive);
    }

    /**
     * Native loader for images the filter configs name; each name is opened as an asset path.
     */
    public CGENativeLibrary.LoadImageCallback mLoadImageCallback = new CGENativeLibrary.LoadImageCallback() {
        @Override
        public Bitmap loadImage(String name, Object arg) {
            Bitmap image = null;
            AssetManager am = EditPhotoActivity.this.getAssets();
            // The try-with-resources closes the asset stream; an IOException returns null to the
            // library.
            try (InputStream is = am.open(name)) {
                image = BitmapFactory.decodeStream(is);
            } catch (final IOException e) {
                return null;
            }
            return image;
        }

        @Override
        public void loadImageOK(Bitmap bmp, Object arg) {
            // Recycles the bitmap once the library reports the load done, freeing its pixels.
            bmp.recycle();
        }
    };

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_edit_photo;
    }

    /**
     * Recycles the committed bitmap and every snapshot bitmap, then empties the history; it runs
     * from onDestroy.
     */
    private void releaseData() {
        if (mBitmap != null)
            mBitmap.recycle();
        if (mUndoConfigs.size() > 0) {
            for (UndoConfig undoConfig : mUndoConfigs) {
                if (undoConfig.getBitmap() != null) {
                    undoConfig.getBitmap().recycle();
                }
            }
            mUndoConfigs.clear();
        }
    }

    /**
     * Set in onStop and cleared in onResume; onSaveSuccess checks it before opening the result
     * screen.
     */
    private boolean isStop = false;

    @Override
    protected void onStop() {
        super.onStop();
        isStop = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isStop = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseData();
    }

    @Override
    public void onBackPressed() {
        // popBackStack is asynchronous, so the count read next still includes the text menu; a
        // count of 1 means it was the only entry, and all collage items are unselected.
        if (getSupportFragmentManager().findFragmentById(R.id.container_menu) instanceof MenuTextFragment) {
            getSupportFragmentManager().popBackStack();
            if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
                mCollageviewPhoto.unSelectAllComponent();
            }
        } else {
            // With no menu on the back stack, back asks for confirmation through the exit dialog
            // instead of closing.
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                ExitDialogClassPhoto.newInstance(this).show(getSupportFragmentManager(), ExitDialogClassPhoto.class.getSimpleName());
            } else {
                super.onBackPressed();
            }
        }

    }

    /**
     * Loads the filter list once into the shared FiltersList instance off the main thread,
     * skipping the load when it already has entries.
     */
    public class LoadFilter extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg) {
            if (FiltersList.getInstance().getFilterConfigs() == null || FiltersList.getInstance().getFilterConfigs().size() == 0) {
                FiltersList.getInstance().init();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The adapter's list is filled here, on the main thread, where the strip reads it.
            mFilterConfigList.clear();
            // Refills the adapter's shared list and notifies it, so the strip shows the filters.
            mFilterConfigList.addAll(FiltersList.getInstance().getFilterConfigs());
            mFilterCamAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs AssetsHelper.loadAllAssets on a pool thread; nothing is done when it finishes.
     */
    public class LoadAssets extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg) {
            AssetsHelper.loadAllAssets();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }
}
