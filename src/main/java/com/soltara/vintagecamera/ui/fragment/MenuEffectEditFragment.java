/*
 * Runs the photo editor's effect picker: a row of ten category titles sits above one flat,
 * horizontal list of every effect, and each category fills one contiguous block of that list.
 * LoadEffect builds the flat list and each block's start index off the main thread; until it
 * finishes, every start is 0. Tapping an effect records its flat index for its category in
 * mEffectConfigs, mirrors it in the adapter's current and old maps, and reports it through
 * OnEffectListener. Scrolling the effect list moves the title highlight, and tapping a title
 * scrolls the effect list. Save copies the choices into EditPhotoActivity's map, Close does not,
 * and both pop the fragment, whose onDestroy calls menuEffectClose.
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
import com.soltara.vintagecamera.ui.activity.EditPhotoActivity;
import com.soltara.vintagecamera.ui.adapter.EffectCamAdapter;
import com.soltara.vintagecamera.ui.adapter.TitleEffectAdapter;
import com.soltara.vintagecamera.ui.base.BaseFragment;
import com.soltara.vintagecamera.ui.custom.view.SpacesItemDecoration;
import com.soltara.vintagecamera.util.FiltersList;
import com.github.rubensousa.gravitysnaphelper.GravitySnapRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own click listener for the three header buttons, its own title-tap listener and its
 * own effect-tap listener.
 */
public class MenuEffectEditFragment extends BaseFragment implements View.OnClickListener, TitleEffectAdapter.TitleListener, EffectCamAdapter.EffectCamListener {
  /**
   * Number of categories; the loops over 0 to MAX_TYPE - 1 rely on the TYPE_ constants, the title
   * list and the LoadEffect blocks all using the same indices 0 to 9.
   */
  public static final int MAX_TYPE = 10;
  private RecyclerView rvTitle;
  private GravitySnapRecyclerView rvEffect;
  private EffectCamAdapter mEffectCamAdapter;
  private LinearLayoutManager mLLManagerEffect;
  private LinearLayoutManager mLLManagerTitleEffect;
  private TitleEffectAdapter mTitleEffectAdapter;
  private List<FilterConfig> mFilterConfigList = new ArrayList<>();
  /**
   * Category index to the flat index of its chosen effect, or -1 when that category has none.
   */
  private HashMap<Integer, Integer> mEffectConfigs = new HashMap<>();
  /**
   * These values are the title adapter positions and the keys of every per-category map here and
   * in the adapter.
   */
  public final int TYPE_GRADIENT = 0;
  public final int TYPE_DUST = 1;
  public final int TYPE_LIGHT = 2;
  public final int TYPE_MASK = 3;
  public final int TYPE_BUBBLE = 4;
  public final int TYPE_CONFETTI = 5;
  public final int TYPE_DREAM_LIGHT = 6;
  public final int TYPE_FIRE_WORK = 7;
  public final int TYPE_FOG = 8;
  public final int TYPE_HEART = 9;
  private OnMenuEffectEditListener mOnMenuEffectEditListener;
  private OnEffectListener mOnEffectListener;
  /**
   * Category index to the flat index where its block starts; getTypeEffect and titleClick read it.
   */
  private HashMap<Integer, Integer> mPositionDefault;
  /**
   * Flat index that the effect list scrolls to once loading finishes; it stays 0 when the fragment
   * was not made through newInstance.
   */
  private int mPositionCurrent = 0;
  /**
   * Flat index of the chosen effect in the highlighted category, sent to defaultClick by the
   * Original button; a negative value skips that call.
   */
  private int mPositionReset = 0;

  /**
   * menuEffectSave runs on Save after the activity's map is updated, and menuEffectClose runs from
   * onDestroy.
   */
  public interface OnMenuEffectEditListener {
    void menuEffectSave();

    void menuEffectClose();
  }

  /**
   * Copies keys 0 to size - 1 into the fragment's own map, so edits made here leave the passed map
   * unchanged; the listeners go into fields, not the empty Bundle.
   */
  public static MenuEffectEditFragment newInstance(OnMenuEffectEditListener listener, OnEffectListener listenerEffect, HashMap<Integer, Integer> effectConfigs, int position) {
    MenuEffectEditFragment fragment = new MenuEffectEditFragment();
    fragment.mOnMenuEffectEditListener = listener;
    fragment.mOnEffectListener = listenerEffect;
    fragment.mPositionCurrent = position;
    if (effectConfigs != null) {
      for (int i = 0; i < effectConfigs.size(); i++) {
        fragment.mEffectConfigs.put(i, effectConfigs.get(i));
      }
    }
    Bundle args = new Bundle();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_menu_effect_edit, container, false);
  }

  @Override
  protected void init() {
    // A fragment that the system recreates has none of what newInstance sets, so it takes the
    // listeners and the effect choices from the editor, as the editor hands them to newInstance.
    if (mOnEffectListener == null) {
      EditPhotoActivity activity = (EditPhotoActivity) requireActivity();
      mOnMenuEffectEditListener = activity;
      mOnEffectListener = activity;
      for (int i = 0; i < activity.mEffectPositionConfigs.size(); i++) {
        mEffectConfigs.put(i, activity.mEffectPositionConfigs.get(i));
      }
    }
    // Start indices must exist before the recyclers and their scroll listener use getTypeEffect,
    // and LoadEffect starts last because its onPostExecute uses both adapters and layout managers.
    initPositionDefault();
    initRvTitle();
    initRvEffect();
    new LoadEffect().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  @Override
  protected void addControl() {
    rvTitle = findViewById(R.id.rv_title);
    rvEffect = findViewById(R.id.rv_effect);
  }

  @Override
  protected void addEvent() {
    findViewById(R.id.iv_close_effect).setOnClickListener(this);
    findViewById(R.id.iv_save_effect).setOnClickListener(this);
    findViewById(R.id.iv_original).setOnClickListener(this);
  }

  /**
   * Every block start is 0 until LoadEffect replaces them, so any position before then maps to
   * TYPE_HEART in getTypeEffect.
   */
  private void initPositionDefault() {
    mPositionDefault = new HashMap<>();
    for (int i = 0; i < MAX_TYPE; i++) {
      mPositionDefault.put(i, 0);
    }
  }

  private void initRvTitle() {
    mTitleEffectAdapter = new TitleEffectAdapter(requireContext(), getListTitle());
    mLLManagerTitleEffect = new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false);
    rvTitle.setLayoutManager(mLLManagerTitleEffect);
    rvTitle.setAdapter(mTitleEffectAdapter);
    mTitleEffectAdapter.setTitleListener(this);
  }

  private void initRvEffect() {
    mEffectCamAdapter = new EffectCamAdapter(requireContext(), mFilterConfigList);
    mLLManagerEffect = new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false);
    mEffectCamAdapter.setEffectListener(this);
    rvEffect.setLayoutManager(mLLManagerEffect);
    int spacing = getResources().getDimensionPixelSize(R.dimen._6sdp);
    rvEffect.addItemDecoration(new SpacesItemDecoration(spacing));
    rvEffect.setAdapter(mEffectCamAdapter);
    mEffectCamAdapter.notifyDataSetChanged();
    rvEffect.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // The last fully visible effect decides which category title is highlighted and scrolled
        // into view.
        int currentPosition = mLLManagerEffect.findLastCompletelyVisibleItemPosition();
        mTitleEffectAdapter.updatePositionCurrent(getTypeEffect(currentPosition));
        rvTitle.smoothScrollToPosition(getTypeEffect(currentPosition));
        // The Original button then resets the chosen effect of the newly highlighted category, or
        // -1 if it has none.
        mPositionReset = mEffectConfigs.get(mTitleEffectAdapter.mPositionCurrent);
      }

      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
      }
    });

  }

  /**
   * Returns true when position is the first item of some block; before loading, all starts are 0,
   * so only position 0 matches.
   */
  private boolean isTypeDefault(int position) {
    for (int i = 0; i < mPositionDefault.size(); i++) {
      if (position == mPositionDefault.get(i)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Walks the block starts in order and returns the first category whose next block starts after
   * position. With starts 0, 5, 9, position 7 fails 7 < 5 and passes 7 < 9, giving TYPE_DUST. An
   * empty block shares its start with the next one, so no position maps to it.
   */
  private int getTypeEffect(int position) {
    if (position < mPositionDefault.get(TYPE_DUST)) {
      return TYPE_GRADIENT;
    } else if (position < mPositionDefault.get(TYPE_LIGHT)) {
      return TYPE_DUST;
    } else if (position < mPositionDefault.get(TYPE_MASK)) {
      return TYPE_LIGHT;
    } else if (position < mPositionDefault.get(TYPE_BUBBLE)) {
      return TYPE_MASK;
    } else if (position < mPositionDefault.get(TYPE_CONFETTI)) {
      return TYPE_BUBBLE;
    } else if (position < mPositionDefault.get(TYPE_DREAM_LIGHT)) {
      return TYPE_CONFETTI;
    } else if (position < mPositionDefault.get(TYPE_FIRE_WORK)) {
      return TYPE_DREAM_LIGHT;
    } else if (position < mPositionDefault.get(TYPE_FOG)) {
      return TYPE_FIRE_WORK;
    } else if (position < mPositionDefault.get(TYPE_HEART)) {
      return TYPE_FOG;
    } else {
      return TYPE_HEART;
    }
  }

  private List<String> getListTitle() {
    List<String> titles = new ArrayList<>();
    titles.add("Gradient");
    titles.add("Dust");
    titles.add("Light");
    titles.add("Mask");
    titles.add("Bubble");
    titles.add("Confetti");
    titles.add("Dream Light");
    titles.add("FireWork");
    titles.add("Fog");
    titles.add("Heart");
    return titles;
  }

  @Override
  public void titleClick(int position) {
    // Targets the Original button at the tapped category's chosen effect, then puts that block's
    // first item at the left edge.
    mPositionReset = mEffectConfigs.get(position);
    mLLManagerEffect.scrollToPositionWithOffset(mPositionDefault.get(position), 0);
  }


  /**
   * Gives one selection to all of LIGHT and BUBBLE through HEART: each such category other than
   * the tapped one has its choice set to -1. Old rows are redrawn, and MASK keeps its choice, as
   * do GRADIENT and DUST.
   */
  private void refreshTypeLight(int position) {
    for (int i = TYPE_LIGHT; i < MAX_TYPE; i++) {
      if (i != TYPE_MASK) {
        if (i != getTypeEffect(position)) {
          mEffectCamAdapter.mPositionCurrentOldConfig.put(i, mEffectCamAdapter.mPositionCurrentConfig.get(i));
          mEffectCamAdapter.mPositionCurrentConfig.put(i, -1);
          mEffectCamAdapter.notifyItemChanged(mEffectCamAdapter.mPositionCurrentOldConfig.get(i));
          mEffectCamAdapter.notifyItemChanged(mEffectCamAdapter.mPositionCurrentConfig.get(i));
          mEffectConfigs.put(i, -1);
        }
      }
    }
  }

  @Override
  public void effectClick(int position, FilterConfig config, View view) {
    // Centres the tapped item: with a 1080 px list and a 200 px item, the offset is 440 - 200 / 2
    // = 440.
    int offset = (rvEffect.getWidth() / 2) - (view.getWidth() / 2);
    mLLManagerEffect.scrollToPositionWithOffset(position, offset);
    // The previous choice is saved as old before the new one is stored, so both the old row and
    // the new row get redrawn.
    mEffectCamAdapter.mPositionCurrentOldConfig.put(getTypeEffect(position), mEffectCamAdapter.mPositionCurrentConfig.get(getTypeEffect(position)));
    mEffectCamAdapter.mPositionCurrentConfig.put(getTypeEffect(position), position);
    mEffectCamAdapter.notifyItemChanged(mEffectCamAdapter.mPositionCurrentOldConfig.get(getTypeEffect(position)));
    mEffectCamAdapter.notifyItemChanged(mEffectCamAdapter.mPositionCurrentConfig.get(getTypeEffect(position)));

    mEffectConfigs.put(getTypeEffect(position), position);
    // The reset target changes only when the tapped effect is in the highlighted category.
    if (getTypeEffect(position) == mTitleEffectAdapter.mPositionCurrent) {
      mPositionReset = mEffectConfigs.get(mTitleEffectAdapter.mPositionCurrent);
    }
    // GRADIENT, DUST and MASK each have their own callback; every other category clears the other
    // categories that share one selection and reports through lightClick.
    switch (getTypeEffect(position)) {
      case TYPE_GRADIENT:
        if (mOnEffectListener != null) {
          mOnEffectListener.gradientClick(config, position);
        }
        break;
      case TYPE_DUST:
        if (mOnEffectListener != null) {
          mOnEffectListener.dustClick(config, position);
        }
        break;
      case TYPE_LIGHT:
        refreshTypeLight(position);
        if (mOnEffectListener != null) {
          mOnEffectListener.lightClick(config, position);
        }
        break;
      case TYPE_MASK:
        if (mOnEffectListener != null) {
          mOnEffectListener.maskClick(config, position);
        }
        break;
      default:
        refreshTypeLight(position);
        if (mOnEffectListener != null) {
          mOnEffectListener.lightClick(config, position);
        }
        break;
    }
  }

  /**
   * Clears every category here and in the adapter, then redraws the whole list and tells the
   * editor to show the original photo.
   */
  public void resetEffect() {
    for (int i = 0; i < MAX_TYPE; i++) {
      mEffectCamAdapter.mPositionCurrentConfig.put(i, -1);
      mEffectCamAdapter.mPositionCurrentOldConfig.put(i, -1);
      mEffectConfigs.put(i, -1);
    }
    mEffectCamAdapter.notifyDataSetChanged();
    if (mOnEffectListener != null) {
      mOnEffectListener.originalEffectClick();
    }
  }

  /**
   * Runs after either button pops the fragment, and on any other destroy, so menuEffectClose is
   * reported in every one of those cases.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    if (mOnMenuEffectEditListener != null) {
      mOnMenuEffectEditListener.menuEffectClose();
    }
  }

  @Override
  public void onClick(View view) {
    int id = view.getId();
    // Leaves EditPhotoActivity's map as it was, so choices made here are not kept there.
    if (id == R.id.iv_close_effect) {
      requireActivity().getSupportFragmentManager().popBackStack();
    } else if (id == R.id.iv_save_effect) {
      // The editor's map is updated before menuEffectSave runs, so the callback reads the new
      // choices.
      for (int i = 0; i < MAX_TYPE; i++) {
        ((EditPhotoActivity) requireActivity()).mEffectPositionConfigs.put(i, mEffectConfigs.get(i));
      }
      if (mOnMenuEffectEditListener != null) {
        mOnMenuEffectEditListener.menuEffectSave();
      }
      requireActivity().getSupportFragmentManager().popBackStack();
    } else if (id == R.id.iv_original) {
      mEffectCamAdapter.mPositionCurrentConfig.put(mTitleEffectAdapter.mPositionCurrent, -1);
      mEffectCamAdapter.mPositionCurrentOldConfig.put(mTitleEffectAdapter.mPositionCurrent, -1);
      boolean isReset = false;
      for (int j = TYPE_LIGHT; j < MAX_TYPE; j++) {
        if (j != TYPE_MASK && mTitleEffectAdapter.mPositionCurrent == j) {
          isReset = true;
          break;
        }
      }
      if (isReset) {
        for (int j = TYPE_LIGHT; j < MAX_TYPE; j++) {
          if (j != TYPE_MASK) {
            mEffectConfigs.put(j, -1);
            mEffectCamAdapter.mPositionCurrentOldConfig.put(j, -1);
            mEffectCamAdapter.mPositionCurrentConfig.put(j, -1);
          }
        }
      } else {
        mEffectConfigs.put(mTitleEffectAdapter.mPositionCurrent, -1);
      }

      // Sends the effect that was chosen in this category when it was last highlighted or tapped;
      // no call is made when that index is negative.
      if (mOnEffectListener != null && mPositionReset >= 0) {
        mOnEffectListener.defaultClick(mFilterConfigList.get(mPositionReset));
      }
      mEffectCamAdapter.notifyDataSetChanged();
    }
  }

  /**
   * Fills the flat effect list and the block start indices, then restores the selection and scroll
   * state.
   */
  public class LoadEffect extends AsyncTask<Void, Void, Void> {
    /**
     * Built off the main thread, then handed to the adapter's list and the block starts in
     * onPostExecute, so the views never read them half filled.
     */
    private final List<FilterConfig> mConfigs = new ArrayList<>();
    private final HashMap<Integer, Integer> mStarts = new HashMap<>();

    @Override
    protected Void doInBackground(Void... voids) {
      mConfigs.clear();
      // Each start is the list size before its block is added: with 12 gradient and 8 dust
      // effects, DUST starts at 12 and LIGHT at 20. The add order must match the TYPE_ order.
      mStarts.put(TYPE_GRADIENT, 0);
      mConfigs.addAll(FiltersList.getInstance().getGradientConfigs());
      mStarts.put(TYPE_DUST, mConfigs.size());
      mConfigs.addAll(FiltersList.getInstance().getDustConfigs());
      mStarts.put(TYPE_LIGHT, mConfigs.size());
      mConfigs.addAll(FiltersList.getInstance().getLightConfigs());
      mStarts.put(TYPE_MASK, mConfigs.size());
      mConfigs.addAll(FiltersList.getInstance().getMaskConfigs());
      mStarts.put(TYPE_BUBBLE, mConfigs.size());
      mConfigs.addAll(FiltersList.getInstance().getBubbleConfigs());
      mStarts.put(TYPE_CONFETTI, mConfigs.size());
      mConfigs.addAll(FiltersList.getInstance().getConfettiConfigs());
      mStarts.put(TYPE_DREAM_LIGHT, mConfigs.size());
      mConfigs.addAll(FiltersList.getInstance().getDreamLightConfigs());
      mStarts.put(TYPE_FIRE_WORK, mConfigs.size());
      mConfigs.addAll(FiltersList.getInstance().getFireWorkConfigs());
      mStarts.put(TYPE_FOG, mConfigs.size());
      mConfigs.addAll(FiltersList.getInstance().getFogConfigs());
      mStarts.put(TYPE_HEART, mConfigs.size());
      mConfigs.addAll(FiltersList.getInstance().getHeartConfigs());
      return null;
    }

    @Override
    protected void onPostExecute(Void unused) {
      super.onPostExecute(unused);
      mFilterConfigList.clear();
      mFilterConfigList.addAll(mConfigs);
      // Replaces the all-zero placeholders, so getTypeEffect works on real block bounds from here
      // on.
      mPositionDefault.putAll(mStarts);
      // Stays true only if every category from DUST to HEART has a choice other than -1; GRADIENT
      // is not checked.
      boolean allTypeSet = true;
      for (int i = 1; i < MAX_TYPE; i++) {
        if (mEffectConfigs.get(i) == -1) {
          allTypeSet = false;
          break;
        }
      }
      if (allTypeSet) {
        // In that case every choice is cleared here, in the adapter and in the editor's map.
        for (int i = 0; i < MAX_TYPE; i++) {
          mEffectCamAdapter.mPositionCurrentConfig.put(i, -1);
          mEffectCamAdapter.mPositionCurrentOldConfig.put(i, -1);
          mEffectConfigs.put(i, -1);
          ((EditPhotoActivity) requireActivity()).mEffectPositionConfigs.put(i, -1);
        }
      } else {
        for (int i = 0; i < MAX_TYPE; i++) {
          // Otherwise the adapter's current and old maps start from the stored choices, so the
          // chosen items draw as selected.
          mEffectCamAdapter.mPositionCurrentConfig.put(i, mEffectConfigs.get(i));
          mEffectCamAdapter.mPositionCurrentOldConfig.put(i, mEffectConfigs.get(i));
        }
      }
      mEffectCamAdapter.notifyDataSetChanged();
      // Scrolls the effect list to the starting position and highlights that position's category,
      // which now resolves against the loaded block starts.
      mLLManagerEffect.scrollToPositionWithOffset(mPositionCurrent, 0);
      mTitleEffectAdapter.updatePositionCurrent(getTypeEffect(mPositionCurrent));
      rvTitle.smoothScrollToPosition(getTypeEffect(mPositionCurrent));
      mPositionReset = mPositionCurrent;
    }
  }
}
