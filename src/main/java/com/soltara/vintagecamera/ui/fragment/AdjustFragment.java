/*
 * Runs a photo-adjust panel with two modes. In adjust mode, one of six tonal settings is changed
 * with a horizontal wheel. In edit mode, the panel offers rotate/flip buttons or a list of crop
 * ratios. Wheel scrolls turn a position in [-50, 50] into a value in the chosen AdjustModel's
 * range and store it in that model's originValue. Each scroll passes the position to the host,
 * which the code casts to EditPhotoActivity. When a scroll ends, the six stored values are
 * formatted into one filter string and sent to OnAdjustListener; save sends adjustDone with the
 * current menu selection. The menu choices live in two int fields, and the two update methods turn
 * them into view visibility and alpha.
 */
package com.soltara.vintagecamera.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soltara.vintagecamera.R;
import com.soltara.vintagecamera.model.AdjustModel;
import com.soltara.vintagecamera.model.Ratio;
import com.soltara.vintagecamera.ui.activity.EditPhotoActivity;
import com.soltara.vintagecamera.ui.adapter.RatioAdapter;
import com.soltara.vintagecamera.ui.base.BaseFragment;
import com.soltara.vintagecamera.ui.custom.view.HorizontalProgressWheelView;
import com.soltara.vintagecamera.util.firebase.FirebaseHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Every button bound in addEvent goes to onClick, and ratio taps from RatioAdapter come back
 * through ratioClick.
 */
public class AdjustFragment extends BaseFragment implements View.OnClickListener, RatioAdapter.RatioListener {
    private HorizontalProgressWheelView degreeSeekBar;
    /**
     * The parent constants (SELECT_ADJUST, SELECT_EDIT) and the child constants (SELECT_ROTATE,
     * SELECT_CROPPING) share the values 0 and 1, so they only mean something within their own
     * field.
     */
    public static final int SELECT_ADJUST = 0;
    public static final int SELECT_EDIT = 1;
    public static final int SELECT_ROTATE = 0;
    public static final int SELECT_CROPPING = 1;
    /**
     * The panel opens in adjust mode, and edit mode starts on rotate until cropping is picked.
     */
    private int typeSelectMenuParent = SELECT_ADJUST;
    private int typeSelectMenuChild = SELECT_ROTATE;
    private RecyclerView rvRatio;
    private RatioAdapter mRatioAdapter;
    /**
     * The adapter holds this same list instance, so it starts empty and is filled in place by the
     * post in init.
     */
    private List<Ratio> ratioList = new ArrayList<>();
    private OnAdjustListener mOnAdjustListener;
    private ArrayList<AdjustModel> mListAdjusts;
    /**
     * Index into mListAdjusts. Positions 0 to 5 match the brightness, contrast, saturation,
     * vignette, sharpen and temp buttons, and also the placeholder order in
     * FILTER_CONFIG_TEMPLATE.
     */
    private int mPositionAdjust = 0;
    /**
     * Kept as a float so that small scroll deltas add up between steps. onScroll clamps it to
     * [-50, 50].
     */
    private float mProgressCurrent = 0.0f;
    /**
     * Six %f placeholders are filled in list order by getFilterConfig. The numbers 0.7 and 1 after
     * vignette, sharpen and whitebalance are fixed and not taken from the list.
     */
    private String FILTER_CONFIG_TEMPLATE = "@adjust brightness %f @adjust contrast %f @adjust saturation %f " +
            "@vignette %f 0.7 @adjust sharpen %f 1 @adjust whitebalance %f 1";

    public static AdjustFragment newInstance(OnAdjustListener onAdjustListener, ArrayList<AdjustModel> listAdjusts) {
        AdjustFragment fragment = new AdjustFragment();
        fragment.mOnAdjustListener = onAdjustListener;
        // The listener and list live only in fields, and the arguments Bundle stays empty; a
        // fragment that the system recreates takes the host as its listener in onAttach. The
        // caller's list is kept by reference, so originValue edits show up through it.
        fragment.mListAdjusts = listAdjusts;
        // An empty arguments Bundle is attached.
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A listener given to newInstance wins. The host context is used only when none was set
        // and it implements the interface.
        if (mOnAdjustListener == null && context instanceof OnAdjustListener) {
            mOnAdjustListener = (OnAdjustListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_adjust, container, false);
    }

    /**
     * The order here matters. initRvRatio must create mRatioAdapter before the posted block uses
     * it. initListAdjust may build the default list, so it must run before getValueSeekBar reads
     * mListAdjusts.
     */
    @Override
    protected void init() {
        updateStatesMenuParent();
        updateStateMenuAdjust();
        initRvRatio();
        // The ratio list is filled in a posted runnable, so it runs after init returns. The
        // adapter is then told that the whole data set changed.
        rvRatio.post(() -> {
            ratioList.clear();
            ratioList.addAll(getListRatio());
            mRatioAdapter.notifyDataSetChanged();
        });
        initListAdjust();
        updateStateMenuAdjust();
        // The wheel position is seeded from the stored value of the selected adjustment, so it
        // resumes where an earlier session left it instead of at zero.
        mProgressCurrent = getValueSeekBar();
        degreeSeekBar.setScrollingListener(new HorizontalProgressWheelView.ScrollingListener() {
            @Override
            public void onScrollStart() {

            }

            @Override
            public void onScroll(float delta, float totalDistance) {
                // Each scroll delta is divided by 10, so a delta of 30 moves the position by 3.
                mProgressCurrent += delta / 10;
                if (mProgressCurrent > 50) {
                    mProgressCurrent = 50;
                }
                if (mProgressCurrent < -50) {
                    mProgressCurrent = -50;
                }
                // The int cast snaps the value to whole steps. For example, a position of 12.7
                // becomes 12, and for brightness that gives -1 + 62 × 0.02 = 0.24.
                mListAdjusts.get(mPositionAdjust).originValue = getValueAdjust((int) mProgressCurrent);
                ((EditPhotoActivity) requireActivity()).setValueAdjust((int) mProgressCurrent,
                        mListAdjusts.get(mPositionAdjust).name);
            }

            @Override
            public void onScrollEnd() {
                ((EditPhotoActivity) requireActivity()).setValueAdjust((int) mProgressCurrent,
                        mListAdjusts.get(mPositionAdjust).name);
                // The full filter string goes to the listener only when a scroll ends, not on
                // every scroll step. Any commas are turned into dots before sending.
                if (mOnAdjustListener != null) {
                    String filterConfig = getFilterConfig().replaceAll(",", ".");
                    mOnAdjustListener.adjustChange(filterConfig, mListAdjusts);
                }
            }
        });
    }

    @Override
    protected void addControl() {
        // Both views must be bound before init uses degreeSeekBar and rvRatio.
        degreeSeekBar = findViewById(R.id.degree_seek_bar);
        rvRatio = findViewById(R.id.rv_ratio);
    }

    @Override
    protected void addEvent() {
        findViewById(R.id.iv_close_effect).setOnClickListener(this);
        findViewById(R.id.iv_save_effect).setOnClickListener(this);
        findViewById(R.id.tv_edit).setOnClickListener(this);
        findViewById(R.id.tv_adjust).setOnClickListener(this);
        findViewById(R.id.tv_cropping).setOnClickListener(this);
        findViewById(R.id.tv_rotate).setOnClickListener(this);
        findViewById(R.id.btn_flip2).setOnClickListener(this);
        findViewById(R.id.btn_flip1).setOnClickListener(this);
        findViewById(R.id.btn_rotates_90_).setOnClickListener(this);
        findViewById(R.id.btn_rotates_90).setOnClickListener(this);
        findViewById(R.id.btn_brightness).setOnClickListener(this);
        findViewById(R.id.btn_contrast).setOnClickListener(this);
        findViewById(R.id.btn_saturation).setOnClickListener(this);
        findViewById(R.id.btn_vignette).setOnClickListener(this);
        findViewById(R.id.btn_sharpen).setOnClickListener(this);
        findViewById(R.id.btn_temp).setOnClickListener(this);
    }

    private void initRvRatio() {
        mRatioAdapter = new RatioAdapter(requireContext(), ratioList);
        mRatioAdapter.setRatioListener(this);
        // The ratios scroll horizontally, in the order getListRatio returns them.
        LinearLayoutManager manager = new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false);
        rvRatio.setLayoutManager(manager);
        rvRatio.setAdapter(mRatioAdapter);

    }

    /**
     * Adjust mode shows the adjust menu and the wheel, and hides both edit sub-menus directly.
     * Edit mode hides the wheel and leaves the sub-menu choice to updateStatesMenuChild. In both
     * cases the active title is set to full alpha and the other to 0.3. The host is told through
     * setStatesOriginal which mode is showing.
     */
    private void updateStatesMenuParent() {
        switch (typeSelectMenuParent) {
            case SELECT_ADJUST:
                findViewById(R.id.menu_adjust).setVisibility(View.VISIBLE);
                findViewById(R.id.degree_seek_bar).setVisibility(View.VISIBLE);
                findViewById(R.id.menu_title_edit).setVisibility(View.GONE);
                findViewById(R.id.menu_rotate).setVisibility(View.GONE);
                findViewById(R.id.rv_ratio).setVisibility(View.GONE);
                findViewById(R.id.tv_adjust).setAlpha(1.0f);
                findViewById(R.id.tv_edit).setAlpha(0.3f);
                ((EditPhotoActivity) requireActivity()).setStatesOriginal(true);
                break;
            case SELECT_EDIT:
                findViewById(R.id.menu_adjust).setVisibility(View.GONE);
                findViewById(R.id.degree_seek_bar).setVisibility(View.GONE);
                findViewById(R.id.menu_title_edit).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_adjust).setAlpha(0.3f);
                findViewById(R.id.tv_edit).setAlpha(1.0f);
                updateStatesMenuChild();
                ((EditPhotoActivity) requireActivity()).setStatesOriginal(false);
                break;
            default:
                break;
        }
    }

    /**
     * Shows either the rotate buttons or the ratio list, and sets the alpha of the two child
     * titles to match.
     */
    private void updateStatesMenuChild() {
        switch (typeSelectMenuChild) {
            case SELECT_ROTATE:
                findViewById(R.id.menu_rotate).setVisibility(View.VISIBLE);
                findViewById(R.id.rv_ratio).setVisibility(View.GONE);
                findViewById(R.id.tv_rotate).setAlpha(1.0f);
                findViewById(R.id.tv_cropping).setAlpha(0.3f);
                break;
            case SELECT_CROPPING:
                findViewById(R.id.menu_rotate).setVisibility(View.GONE);
                findViewById(R.id.rv_ratio).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_rotate).setAlpha(0.3f);
                findViewById(R.id.tv_cropping).setAlpha(1.0f);
                break;
            default:
                break;
        }
    }

    private List<Ratio> getListRatio() {
        List<Ratio> list = new ArrayList<>();
        // This entry is the only one with zero for both parts. Every other entry carries the width
        // and height parts shown in its label.
        list.add(new Ratio("Original ratio", R.drawable.ic_or_ratio, 0, 0));
        list.add(new Ratio("1:1", R.drawable.ic_11, 1, 1));
        list.add(new Ratio("3:4", R.drawable.ic_34, 3, 4));
        list.add(new Ratio("4:3", R.drawable.ic_43, 4, 3));
        list.add(new Ratio("2:3", R.drawable.ic_23, 2, 3));
        list.add(new Ratio("3:2", R.drawable.ic_32, 3, 2));
        list.add(new Ratio("9:16", R.drawable.ic_916, 9, 16));
        list.add(new Ratio("16:9", R.drawable.ic_169, 16, 9));
        return list;
    }

    private void initListAdjust() {
        // A null or empty list is replaced by six defaults, and the listener is not told about
        // them. A list passed in with values is pushed to the listener at once, so the host's
        // preview matches the values restored from it.
        if (mListAdjusts == null || mListAdjusts.size() == 0) {
            //init default adjust
            mListAdjusts = new ArrayList<>();
            mListAdjusts.add(new AdjustModel("Brightness", "brightness", -1.0f, 0.0f, 1.0f));
            mListAdjusts.add(new AdjustModel("Contrast", "contrast", 0.1f, 1.0f, 3.0f));
            mListAdjusts.add(new AdjustModel("Saturation", "saturation", 0.0f, 1.0f, 3.0f));
            mListAdjusts.add(new AdjustModel("Vignette", "vignette", 0.0f, 0.6f, 0.6f));
            mListAdjusts.add(new AdjustModel("Sharpen", "sharpen", -1.0f, 0.0f, 10.0f));
            mListAdjusts.add(new AdjustModel("Temp", "whitebalance", -1.0f, 0.0f, 1.0f));
        } else if (mOnAdjustListener != null) {
            String filterConfig = getFilterConfig();
            filterConfig = filterConfig.replaceAll(",", ".");
            mOnAdjustListener.adjustChange(filterConfig, mListAdjusts);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mOnAdjustListener != null) {
            // The listener hears about the teardown whether the panel was saved or closed.
            mOnAdjustListener.adjustDestroy();
        }
    }

    private String getFilterConfig() {
        // Locale.US keeps the decimal separator a dot, and %f writes six decimals, so 0.24 becomes
        // "0.240000". The list needs at least six entries, because indices 0 to 5 are read
        // directly.
        return String.format(Locale.US, FILTER_CONFIG_TEMPLATE, mListAdjusts.get(0).originValue,
                mListAdjusts.get(1).originValue, mListAdjusts.get(2).originValue, mListAdjusts.get(3).originValue,
                mListAdjusts.get(4).originValue, mListAdjusts.get(5).originValue);
    }


    /**
     * Maps a wheel position in [-50, 50] onto the selected adjustment's range, min to max, with
     * position 0 at its middle. Brightness spans 2.0, so each step is 0.02: position 50 gives 1.0
     * and -25 gives -0.5.
     */
    private float getValueAdjust(float progress) {
        return mListAdjusts.get(mPositionAdjust).minValue + (progress + 50) * ((mListAdjusts.get(mPositionAdjust).maxValue - mListAdjusts.get(mPositionAdjust).minValue) / 100f);
    }

    private int getValueSeekBar() {
        // This is the inverse of getValueAdjust, and the int cast truncates toward zero. A
        // brightness originValue of 0.5 gives (0.5 + 1) / 0.02 - 50 = 25.
        return (int) ((mListAdjusts.get(mPositionAdjust).originValue - mListAdjusts.get(mPositionAdjust).minValue) / ((mListAdjusts.get(mPositionAdjust).maxValue - mListAdjusts.get(mPositionAdjust).minValue) / 100f) - 50);
    }

    private void updateStateMenuAdjust() {
        // All six adjust buttons are dimmed first, and then the one at mPositionAdjust is raised
        // to full alpha. A position outside 0 to 5 leaves all six dimmed.
        findViewById(R.id.btn_brightness).setAlpha(0.3f);
        findViewById(R.id.btn_contrast).setAlpha(0.3f);
        findViewById(R.id.btn_saturation).setAlpha(0.3f);
        findViewById(R.id.btn_vignette).setAlpha(0.3f);
        findViewById(R.id.btn_sharpen).setAlpha(0.3f);
        findViewById(R.id.btn_temp).setAlpha(0.3f);
        switch (mPositionAdjust) {
            case 0:
                findViewById(R.id.btn_brightness).setAlpha(1.0f);
                break;
            case 1:
                findViewById(R.id.btn_contrast).setAlpha(1.0f);
                break;
            case 2:
                findViewById(R.id.btn_saturation).setAlpha(1.0f);
                break;
            case 3:
                findViewById(R.id.btn_vignette).setAlpha(1.0f);
                break;
            case 4:
                findViewById(R.id.btn_sharpen).setAlpha(1.0f);
                break;
            case 5:
                findViewById(R.id.btn_temp).setAlpha(1.0f);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close_effect:
                // Close pops the back stack without calling adjustDone, so only the onScrollEnd
                // updates have reached the listener.
                requireActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.iv_save_effect:
                if (mOnAdjustListener != null) {
                    // Save passes the mode, the sub-mode and the current filter string. The panel
                    // is popped only when a listener is present.
                    mOnAdjustListener.adjustDone(typeSelectMenuParent, typeSelectMenuChild, getFilterConfig());
                    requireActivity().getSupportFragmentManager().popBackStack();
                }
                break;
            case R.id.tv_adjust:
                // A tap on the mode that is already active does nothing. If edit mode was left on
                // cropping, the child is reset to rotate and the host is told first, so edit mode
                // reopens on rotate.
                if (typeSelectMenuParent == SELECT_ADJUST) return;
                if (typeSelectMenuChild == SELECT_CROPPING) {
                    typeSelectMenuChild = SELECT_ROTATE;
                    updateStatesMenuChild();
                    ((EditPhotoActivity) requireActivity()).clickRotates();
                }
                typeSelectMenuParent = SELECT_ADJUST;
                updateStatesMenuParent();
                ((EditPhotoActivity) requireActivity()).clickTvAdjust();
                FirebaseHelper.logEvent("adjust_photo_adjsut_click");
                break;
            case R.id.tv_edit:
                if (typeSelectMenuParent == SELECT_EDIT) return;
                typeSelectMenuParent = SELECT_EDIT;
                updateStatesMenuParent();
                ((EditPhotoActivity) requireActivity()).clickTvEdit(typeSelectMenuChild);
                FirebaseHelper.logEvent("adjust_photo_edit_click");
                break;
            case R.id.tv_rotate:
                // Rotate and cropping change only the child field. The parent mode stays as it
                // was.
                typeSelectMenuChild = SELECT_ROTATE;
                updateStatesMenuChild();
                ((EditPhotoActivity) requireActivity()).clickRotates();
                FirebaseHelper.logEvent("adjust_photo_rotates_click");
                break;
            case R.id.tv_cropping:
                typeSelectMenuChild = SELECT_CROPPING;
                updateStatesMenuChild();
                ((EditPhotoActivity) requireActivity()).clickCropping();
                FirebaseHelper.logEvent("adjust_photo_cropping_click");
                break;
            case R.id.btn_flip2:
                ((EditPhotoActivity) requireActivity()).flip2();
                break;
            case R.id.btn_flip1:
                ((EditPhotoActivity) requireActivity()).flip1();
                break;
            case R.id.btn_rotates_90_:
                ((EditPhotoActivity) requireActivity()).rotateLeft();
                break;
            case R.id.btn_rotates_90:
                ((EditPhotoActivity) requireActivity()).rotateRight();
                break;
            case R.id.btn_brightness:
                // Each adjust button selects its index and reseeds mProgressCurrent from that
                // adjustment's stored value. Without this reseed, the next scroll would carry over
                // the previous adjustment's wheel position.
                mPositionAdjust = 0;
                mProgressCurrent = getValueSeekBar();
                updateStateMenuAdjust();
                FirebaseHelper.logEvent("adjust_photo_brightness_click");
                break;
            case R.id.btn_contrast:
                mPositionAdjust = 1;
                mProgressCurrent = getValueSeekBar();
                updateStateMenuAdjust();
                FirebaseHelper.logEvent("adjust_photo_contrast_click");
                break;
            case R.id.btn_saturation:
                mPositionAdjust = 2;
                mProgressCurrent = getValueSeekBar();
                updateStateMenuAdjust();
                FirebaseHelper.logEvent("adjust_photo_saturation_click");
                break;
            case R.id.btn_vignette:
                mPositionAdjust = 3;
                mProgressCurrent = getValueSeekBar();
                updateStateMenuAdjust();
                FirebaseHelper.logEvent("adjust_photo_vignette_click");
                break;
            case R.id.btn_sharpen:
                mPositionAdjust = 4;
                mProgressCurrent = getValueSeekBar();
                updateStateMenuAdjust();
                FirebaseHelper.logEvent("adjust_photo_sharpen_click");
                break;
            case R.id.btn_temp:
                mPositionAdjust = 5;
                mProgressCurrent = getValueSeekBar();
                updateStateMenuAdjust();
                FirebaseHelper.logEvent("adjust_photo_temp_click");
                break;
            default:
                break;
        }
    }

    @Override
    public void ratioClick(Ratio ratio) {
        // Ratio taps are passed to the listener as they are, and nothing is stored here.
        if (mOnAdjustListener != null) {
            mOnAdjustListener.adjustRatioClick(ratio);
        }
    }

    /**
     * Callbacks from the panel to its host. adjustChange receives the same list instance that this
     * fragment writes originValue into.
     */
    public interface OnAdjustListener {
        void adjustRatioClick(Ratio ratio);

        void adjustChange(String filterConfig, ArrayList<AdjustModel> listAdjusts);

        void adjustDestroy();

        /**
         * The first two arguments are the parent and child menu values, with the meanings given by
         * the SELECT_ constants.
         */
        void adjustDone(int typeSelectMenuParent, int typeSelectMenuChild, String filterConfig);
    }
}
