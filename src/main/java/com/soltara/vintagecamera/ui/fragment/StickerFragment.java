/*
 * Shows a sticker picker made of a horizontal row of categories from the icon list and a
 * seven-column grid with the stickers of the selected category. The grid's entries come from
 * AssetsHelper.listLayout under the key sticker plus the category position. Category 0 is loaded
 * after the first layout pass. Every category tap reloads the grid through LoadListSticker.
 * Sticker taps are passed to OnStickerFragmentListener, which is also told stickerDone when the
 * fragment is destroyed.
 */
package com.soltara.vintagecamera.ui.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soltara.vintagecamera.R;
import com.soltara.vintagecamera.ui.adapter.IconStickerAdapter;
import com.soltara.vintagecamera.ui.adapter.StickerParentAdapter;
import com.soltara.vintagecamera.ui.base.BaseFragment;
import com.soltara.vintagecamera.ui.custom.view.GridSpacingItemDecoration;
import com.soltara.vintagecamera.util.AssetsHelper;

import java.util.ArrayList;
import java.util.List;

public class StickerFragment extends BaseFragment implements View.OnClickListener, StickerParentAdapter.OnStickerListener, IconStickerAdapter.OnIconListener {
    /**
     * Arguments key under which newInstance stores the category list and onAttach reads it back.
     */
    private static final String KEY_LIST_ICON = "key_list_icon";
    private RecyclerView rvStickerChild;
    private RecyclerView rvStickerParent;
    private OnStickerFragmentListener mOnStickerFragmentListener;
    /**
     * The very list instance given to IconStickerAdapter. It is cleared and refilled, never
     * reassigned, so the adapter sees each reload.
     */
    ArrayList<String> listSticker = new ArrayList<>();
    /**
     * Set in newInstance, then replaced in onAttach by the copy kept in the arguments.
     */
    private List<String> mListIcon = new ArrayList<>();
    private IconStickerAdapter mIconAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sticker, container, false);
    }

    /**
     * The icon list is also kept in the arguments, so a fragment that the system recreates reads
     * it back in onAttach, where it takes the host activity as its listener.
     */
    public static StickerFragment newInstance(List<String> listIcon, OnStickerFragmentListener onStickerFragmentListener) {
        StickerFragment fragment = new StickerFragment();
        fragment.mOnStickerFragmentListener = onStickerFragmentListener;
        fragment.mListIcon = listIcon;
        Bundle args = new Bundle();
        // putStringArrayList needs an ArrayList, so the list is copied into one before storing.
        args.putStringArrayList(KEY_LIST_ICON, new ArrayList<>(listIcon));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A listener passed to newInstance takes priority; the host activity is used only when
        // none is set and it implements the interface.
        if (mOnStickerFragmentListener == null && context instanceof OnStickerFragmentListener) {
            mOnStickerFragmentListener = (OnStickerFragmentListener) context;
        }
        // Reads the arguments copy on each attach, so the parent adapter built later in init gets
        // this list rather than the one passed in.
        mListIcon = requireArguments().getStringArrayList(KEY_LIST_ICON);
    }


    @Override
    protected void init() {
        initRecyclerView();
        // Posting defers the first load of category 0 to the grid's message queue, after init
        // returns.
        rvStickerChild.post(() -> new LoadListSticker(0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR));

    }

    @Override
    protected void addControl() {
        rvStickerChild = findViewById(R.id.rv_sticker_child);
        rvStickerParent = findViewById(R.id.rv_sticker_parent);
    }

    @Override
    protected void addEvent() {
        findViewById(R.id.iv_done).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_done:
                requireActivity().getSupportFragmentManager().popBackStack();

                break;
        }
    }

    private void initRecyclerView() {
        // init parent sticker
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        rvStickerParent.setLayoutManager(linearLayoutManager);
        // set list icon
        StickerParentAdapter parentAdapter = new StickerParentAdapter(getActivity(), mListIcon, this);
        rvStickerParent.setAdapter(parentAdapter);
        // init child


        mIconAdapter = new IconStickerAdapter(getActivity(), listSticker, this);
        rvStickerChild.setAdapter(mIconAdapter);
        // Seven columns; spanCount below must stay equal to this span for the spacing decoration
        // to match the grid.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 7, RecyclerView.VERTICAL, false);
        rvStickerChild.setLayoutManager(gridLayoutManager);


        int spanCount = 7;
        int spacing = getResources().getDimensionPixelSize(R.dimen._10sdp);
        // With includeEdge false, the spacing is meant to go only between cells, not along the
        // grid's outer edges.
        boolean includeEdge = false;
        rvStickerChild.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, includeEdge));


    }

    /**
     * Replaces listSticker with the entries stored under "sticker" plus the position; for example,
     * position 2 reads "sticker2". listSticker is the same list the grid adapter shows, so this
     * runs on the main thread.
     */
    private void getListStickerChild(int position) {
        listSticker.clear();
        List<String> list = AssetsHelper.listLayout.get("sticker" + position);
        for (int i = 0; i < list.size(); i++) {
            listSticker.add(list.get(i));
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mOnStickerFragmentListener != null) {
            // Fires on every destroy of this fragment, not only when the done button pops it.
            mOnStickerFragmentListener.stickerDone();
        }
    }

    public interface OnStickerFragmentListener {
        void onItemIconClickListener(String assetPath);

        void stickerDone();
    }

    @Override
    public void onItemParentStickerClick(int position) {
        // Each tap starts a new task; the grid is refilled only when that task's onPostExecute
        // runs.
        new LoadListSticker(position).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onItemIconClickListener(String assetPath) {
        // Passes the sticker's asset path through unchanged.
        if (mOnStickerFragmentListener != null) {
            mOnStickerFragmentListener.onItemIconClickListener(assetPath);
        }
    }

    /**
     * Loads one category's stickers into the grid and refreshes it in onPostExecute, on the UI
     * thread.
     */
    public class LoadListSticker extends AsyncTask<Void, Void, Void> {
        /**
         * Captured when the task is created, so a later tap cannot change which category this task
         * loads.
         */
        private int mPosition = 0;

        public LoadListSticker(int position) {
            mPosition = position;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            // onPostExecute runs on the main thread, so the list the adapter shows is changed and
            // announced there.
            getListStickerChild(mPosition);
            // Null-checked because the adapter exists only after initRecyclerView has run.
            if (mIconAdapter != null) {
                mIconAdapter.notifyDataSetChanged();
            }
        }
    }
}
