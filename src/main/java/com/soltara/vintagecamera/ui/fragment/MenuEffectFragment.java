/*
 * Shows a two-row effect picker: a title row of five effect types and one horizontal row holding
 * the effects of every type in a single list, grouped by type. A background task joins the glitch,
 * gradient, dust, light and mask configs, records where each group starts, and then restores one
 * selection per type. Scrolling the effect row highlights the type of its last fully visible item,
 * tapping a title jumps to that type's first effect, and tapping an effect stores it as its type's
 * selection and forwards it to OnEffectListener. Each selection is kept in step in three maps: the
 * adapter's, this fragment's and the activity's mEffectPositionConfigs, with -1 meaning no
 * selection.
 */
package com.soltara.vintagecamera.ui.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soltara.vintagecamera.R;
import com.soltara.vintagecamera.listener.OnEffectListener;
import com.soltara.vintagecamera.model.FilterConfig;
import com.soltara.vintagecamera.ui.activity.CameraActivityBase;
import com.soltara.vintagecamera.ui.adapter.EffectCamAdapter;
import com.soltara.vintagecamera.ui.adapter.TitleEffectAdapter;
import com.soltara.vintagecamera.ui.base.BaseFragment;
import com.soltara.vintagecamera.ui.custom.view.SpacesItemDecoration;
import com.soltara.vintagecamera.util.FiltersList;
import com.github.rubensousa.gravitysnaphelper.GravitySnapRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MenuEffectFragment extends BaseFragment implements View.OnClickListener, TitleEffectAdapter.TitleListener, EffectCamAdapter.EffectCamListener {
    /**
     * Type ids double as keys of the per-type maps and as indexes into the title list built by
     * getListTitle, whose order matches them.
     */
    public static final int TYPE_GLITCH = 0;
    public static final int TYPE_GRADIENT = 1;
    public static final int TYPE_DUST = 2;
    public static final int TYPE_LIGHT = 3;
    public static final int TYPE_MASK = 4;
    /**
     * Number of types; loops from 0 to MAX_TYPE - 1 visit every type key.
     */
    public static final int MAX_TYPE = 5;
    private RecyclerView rvTitle;
    private GravitySnapRecyclerView rvEffect;
    private LinearLayoutManager mLLManagerTitleEffect;
    private LinearLayoutManager mLLManagerEffect;
    private TitleEffectAdapter mTitleEffectAdapter;
    private EffectCamAdapter mEffectCamAdapter;
    private List<FilterConfig> mFilterConfigList = new ArrayList<>();
    // Start index of each effect type inside mFilterConfigList
    private HashMap<Integer, Integer> mPositionDefault;
    /**
     * Selected index in mFilterConfigList for each type, -1 when that type has none.
     */
    private HashMap<Integer, Integer> mEffectConfigs = new HashMap<>();
    private MenuEffectListener mMenuEffectListener;
    private OnEffectListener mOnEffectListener;
    /**
     * List index the effect row scrolls to once the effects are loaded.
     */
    private int mPositionCurrent = 0;
    /**
     * Effect index handed to defaultClick when the original button is pressed; it follows the
     * selection of the highlighted type and may be -1.
     */
    private int mPositionReset = 0;

    /**
     * Copies configs entries under keys 0 to configs.size() - 1. Listeners and position live only
     * in fields, so a fragment the system recreates has none of them.
     */
    public static MenuEffectFragment newInstance(MenuEffectListener menuEffectListener, OnEffectListener onEffectListener, HashMap<Integer, Integer> configs, int position) {
        MenuEffectFragment fragment = new MenuEffectFragment();
        fragment.mMenuEffectListener = menuEffectListener;
        fragment.mOnEffectListener = onEffectListener;
        fragment.mPositionCurrent = position;
        if (configs != null)
            for (int i = 0; i < configs.size(); i++) {
                fragment.mEffectConfigs.put(i, configs.get(i));
            }
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.menu_effect_camera_edit, container, false);
    }

    @Override
    protected void init() {
        initPositionDefault();
        // A fragment the system restores (after a rotation) has no configs: every type starts with
        // no selection, as in the activity's own map.
        for (int i = 0; i < MAX_TYPE; i++) {
            if (!mEffectConfigs.containsKey(i)) mEffectConfigs.put(i, -1);
        }
        initRvTitle();
        initRvEffect();
        // The adapter holds mFilterConfigList itself, so the effects are read in the background
        // and handed to that list, and the adapter notified, only in onPostExecute.
        new LoadEffect().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void addControl() {
        rvTitle = findViewById(R.id.rv_title);
        rvEffect = findViewById(R.id.rv_effect);
    }

    @Override
    protected void addEvent() {
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.iv_original).setOnClickListener(this);
        findViewById(R.id.btn_capture).setOnClickListener(this);
    }

    /**
     * Every start is 0 until LoadEffect fills in the real ones, so until then getTypeEffect
     * reports TYPE_MASK for any non-negative position.
     */
    private void initPositionDefault() {
        mPositionDefault = new HashMap<>();
        for (int i = 0; i < MAX_TYPE; i++) {
            mPositionDefault.put(i, 0);
        }
    }

    private void initRvTitle() {
        mTitleEffectAdapter = new TitleEffectAdapter(requireContext(), getListTitle());
        mLLManagerTitleEffect = new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false);
        rvTitle.setLayoutManager(mLLManagerTitleEffect);
        rvTitle.setAdapter(mTitleEffectAdapter);
        mTitleEffectAdapter.setTitleListener(this);
    }

    private void initRvEffect() {
        mEffectCamAdapter = new EffectCamAdapter(requireContext(), mFilterConfigList);
        mLLManagerEffect = new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false);
        mEffectCamAdapter.setEffectListener(this);
        rvEffect.setLayoutManager(mLLManagerEffect);
        // Spacing between effect items, read from the dimension resource in pixels.
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen._6sdp);
        rvEffect.addItemDecoration(new SpacesItemDecoration(spacingInPixels));
        rvEffect.setAdapter(mEffectCamAdapter);
        mEffectCamAdapter.notifyDataSetChanged();
        rvEffect.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When no item is fully visible this is -1 (RecyclerView.NO_POSITION), which
                // getTypeEffect maps to TYPE_GLITCH.
                int position = mLLManagerEffect.findLastCompletelyVisibleItemPosition();
                mTitleEffectAdapter.updatePositionCurrent(getTypeEffect(position));
                rvTitle.smoothScrollToPosition(getTypeEffect(position));
                // The reset target becomes the stored selection of the title adapter's current
                // type, -1 if it has none.
                mPositionReset = mEffectConfigs.get(mTitleEffectAdapter.mPositionCurrent);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Builds the combined effect list and the start index of each type, then restores the
     * selections on the main thread.
     */
    public class LoadEffect extends AsyncTask<Void, Void, Void> {
        // Filled off the main thread; the list and the starts that the views read are only
        // changed in onPostExecute.
        private final List<FilterConfig> mList = new ArrayList<>();
        private final HashMap<Integer, Integer> mStarts = new HashMap<>();

        @Override
        protected Void doInBackground(Void... voids) {
            // Each start is the list size before that group is appended. Example: with 10 glitch,
            // 8 gradient, 6 dust and 5 light configs the starts are 0, 10, 18, 24 and 29.
            mStarts.put(TYPE_GLITCH, 0);
            mList.addAll(FiltersList.getInstance().getGlitchConfigs());
            mStarts.put(TYPE_GRADIENT, mList.size());
            mList.addAll(FiltersList.getInstance().getGradientConfigs());
            mStarts.put(TYPE_DUST, mList.size());
            mList.addAll(FiltersList.getInstance().getDustConfigs());
            mStarts.put(TYPE_LIGHT, mList.size());
            mList.addAll(FiltersList.getInstance().getLightConfigs());
            mStarts.put(TYPE_MASK, mList.size());
            mList.addAll(FiltersList.getInstance().getMaskConfigs());
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            // The menu may have been closed while the effects loaded.
            if (!isAdded()) {
                return;
            }
            mFilterConfigList.clear();
            mFilterConfigList.addAll(mList);
            mPositionDefault.putAll(mStarts);
            mEffectCamAdapter.notifyDataSetChanged();
            if (mEffectConfigs == null || mEffectConfigs.isEmpty()) {
                return;
            }
            // Checks whether any type holds a selection; only if none does are all three maps
            // reset and the seek bar menu turned off.
            boolean isEmpty = true;
            for (int i = 0; i < MAX_TYPE; i++) {
                if (mEffectConfigs != null && mEffectConfigs.get(i) != -1) {
                    isEmpty = false;
                    break;
                }
            }
            if (isEmpty) {
                for (int i = 0; i < MAX_TYPE; i++) {
                    mEffectCamAdapter.mPositionCurrentConfig.put(i, -1);
                    mEffectCamAdapter.mPositionCurrentOldConfig.put(i, -1);
                    mEffectConfigs.put(i, -1);
                    ((CameraActivityBase) requireActivity()).mEffectPositionConfigs.put(i, -1);
                }
                ((CameraActivityBase) requireActivity()).setStatesMenuSeekBar(false, false);
            } else {
                ((CameraActivityBase) requireActivity()).setStatesMenuSeekBar(true, false);
                // Otherwise the adapter's current and previous selections both start from the
                // stored ones.
                for (int i = 0; i < MAX_TYPE; i++) {
                    mEffectCamAdapter.mPositionCurrentConfig.put(i, mEffectConfigs.get(i));
                    mEffectCamAdapter.mPositionCurrentOldConfig.put(i, mEffectConfigs.get(i));
                }
            }
            mEffectCamAdapter.notifyDataSetChanged();
            // Puts the item at mPositionCurrent at the left edge and highlights its type; the
            // reset target starts as that same list index.
            mLLManagerEffect.scrollToPositionWithOffset(mPositionCurrent, 0);
            mTitleEffectAdapter.updatePositionCurrent(getTypeEffect(mPositionCurrent));
            rvTitle.smoothScrollToPosition(getTypeEffect(mPositionCurrent));
            mPositionReset = mPositionCurrent;
        }
    }

    /**
     * Maps a list index to its type by comparing it with the group starts. Example with starts 0,
     * 10, 18, 24, 29: 20 is at least 18 and below 24, so TYPE_DUST; any index from 29 up, even
     * past the end of the list, is TYPE_MASK.
     */
    private int getTypeEffect(int position) {
        if (position < mPositionDefault.get(TYPE_GRADIENT)) return TYPE_GLITCH;
        if (position >= mPositionDefault.get(TYPE_GRADIENT) && position < mPositionDefault.get(TYPE_DUST))
            return TYPE_GRADIENT;
        if (position >= mPositionDefault.get(TYPE_DUST) && position < mPositionDefault.get(TYPE_LIGHT))
            return TYPE_DUST;
        if (position >= mPositionDefault.get(TYPE_LIGHT) && position < mPositionDefault.get(TYPE_MASK))
            return TYPE_LIGHT;
        return TYPE_MASK;
    }

    /**
     * Titles in the order of the TYPE_ constants, so a title's index is its type id.
     */
    private List<String> getListTitle() {
        List<String> list = new ArrayList<>();
        list.add("Glitch");
        list.add("Gradient");
        list.add("Dust");
        list.add("Light");
        list.add("Mask");
        return list;
    }

    @Override
    public void titleClick(int position) {
        // Puts the first effect of the tapped type at the left edge; the reset target becomes that
        // type's stored selection.
        mLLManagerEffect.scrollToPositionWithOffset(mPositionDefault.get(position), 0);
        mPositionReset = mEffectConfigs.get(position);
    }

    @Override
    public void effectClick(int position, FilterConfig filterConfig, View itemView) {
        // Offset that centers the tapped item: with a 1080 px row and a 200 px item, 540 - 100 =
        // 440 px from the left edge.
        int xScroll = rvEffect.getWidth() / 2 - itemView.getWidth() / 2;
        mLLManagerEffect.scrollToPositionWithOffset(position, xScroll);
        // The type's previous selection is saved before it is replaced, so both the old and the
        // new item are redrawn.
        mEffectCamAdapter.mPositionCurrentOldConfig.put(getTypeEffect(position), mEffectCamAdapter.mPositionCurrentConfig.get(getTypeEffect(position)));
        mEffectCamAdapter.mPositionCurrentConfig.put(getTypeEffect(position), position);
        mEffectCamAdapter.notifyItemChanged(mEffectCamAdapter.mPositionCurrentOldConfig.get(getTypeEffect(position)));
        mEffectCamAdapter.notifyItemChanged(mEffectCamAdapter.mPositionCurrentConfig.get(getTypeEffect(position)));
        // The same selection is written to this fragment's map and to the activity's.
        mEffectConfigs.put(getTypeEffect(position), position);
        ((CameraActivityBase) requireActivity()).mEffectPositionConfigs.put(getTypeEffect(position), position);
        // The reset target only follows the tap when the tapped effect's type is the highlighted
        // title.
        if (getTypeEffect(position) == mTitleEffectAdapter.mPositionCurrent) {
            mPositionReset = mEffectConfigs.get(mTitleEffectAdapter.mPositionCurrent);
        }
        // Dispatches to the listener method that matches the effect's type.
        switch (getTypeEffect(position)) {
            case TYPE_GLITCH:
                if (mOnEffectListener != null) mOnEffectListener.glitchClick(filterConfig, position);
                break;
            case TYPE_GRADIENT:
                if (mOnEffectListener != null)
                    mOnEffectListener.gradientClick(filterConfig, position);
                break;
            case TYPE_DUST:
                if (mOnEffectListener != null) mOnEffectListener.dustClick(filterConfig, position);
                break;
            case TYPE_LIGHT:
                if (mOnEffectListener != null) mOnEffectListener.lightClick(filterConfig, position);
                break;
            case TYPE_MASK:
                if (mOnEffectListener != null) mOnEffectListener.maskClick(filterConfig, position);
                break;
            default:
                if (mOnEffectListener != null) mOnEffectListener.lightClick(filterConfig, position);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((CameraActivityBase) requireActivity()).setStatesMenuSeekBar(false, false);
        ((CameraActivityBase) requireActivity()).menuEffectDestroy();
    }

    /**
     * Clears the selection of every type in all three maps, redraws the row and reports the
     * original image to the listener.
     */
    public void resetEffect() {
        for (int i = 0; i < MAX_TYPE; i++) {
            mEffectCamAdapter.mPositionCurrentConfig.put(i, -1);
            mEffectCamAdapter.mPositionCurrentOldConfig.put(i, -1);
            mEffectConfigs.put(i, -1);
            ((CameraActivityBase) requireActivity()).mEffectPositionConfigs.put(i, -1);
        }
        mEffectCamAdapter.notifyDataSetChanged();
        if (mOnEffectListener != null)
            mOnEffectListener.originalEffectClick();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                requireActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.iv_original:
                // Clears only the highlighted type's selection. mPositionReset is not cleared
                // here, so defaultClick receives the effect at the index it still holds; when it
                // is -1 nothing is sent.
                mEffectCamAdapter.mPositionCurrentConfig.put(mTitleEffectAdapter.mPositionCurrent, -1);
                mEffectCamAdapter.mPositionCurrentOldConfig.put(mTitleEffectAdapter.mPositionCurrent, -1);
                mEffectConfigs.put(mTitleEffectAdapter.mPositionCurrent, -1);
                ((CameraActivityBase) requireActivity()).mEffectPositionConfigs.put(mTitleEffectAdapter.mPositionCurrent, -1);
                if (mOnEffectListener != null)
                    if (mPositionReset >= 0)
                        mOnEffectListener.defaultClick(mFilterConfigList.get(mPositionReset));
                mEffectCamAdapter.notifyDataSetChanged();
                break;
            case R.id.btn_capture:
                // Closes the menu first, then asks the listener to capture.
                requireActivity().getSupportFragmentManager().popBackStack();
                if (mMenuEffectListener != null) mMenuEffectListener.captureEffect();
                break;
        }
    }

    public void setMenuEffectListener(MenuEffectListener menuEffectListener) {
        this.mMenuEffectListener = menuEffectListener;
    }

    public interface MenuEffectListener {
        void captureEffect();
    }

}
