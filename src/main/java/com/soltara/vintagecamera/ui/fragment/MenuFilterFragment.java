/*
 * Shows the camera filters in one horizontal row and reports taps and the capture button to
 * MenuFilterListener. A background task fills the row's list, and the row is then scrolled to the
 * index given to newInstance, which is also handed to the adapter. Opening the menu turns the
 * activity's seek bar menu on and destroying it turns it off.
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
import com.soltara.vintagecamera.model.FilterConfig;
import com.soltara.vintagecamera.ui.activity.CameraActivityBase;
import com.soltara.vintagecamera.ui.adapter.FilterCamAdapter;
import com.soltara.vintagecamera.ui.base.BaseFragment;
import com.soltara.vintagecamera.ui.custom.view.SpacesItemDecoration;
import com.soltara.vintagecamera.util.FiltersList;

import java.util.ArrayList;
import java.util.List;

public class MenuFilterFragment extends BaseFragment implements View.OnClickListener, FilterCamAdapter.FilterCamListener {
    private RecyclerView rvFilter;
    private LinearLayoutManager mLLManagerFilter;
    private FilterCamAdapter mFilterCamAdapter;
    private List<FilterConfig> mFilterConfigList = new ArrayList<>();
    private MenuFilterListener menuFilterListener;
    /**
     * Index of the filter selected when the menu opens; used both by the adapter and for the first
     * scroll.
     */
    private int mPositionCurrentFilter = 0;

    /**
     * Listener and position are kept only in fields, so a fragment the system recreates starts
     * without a listener and at index 0.
     */
    public static MenuFilterFragment newInstance(MenuFilterListener filterListener, int position) {
        MenuFilterFragment fragment = new MenuFilterFragment();
        fragment.menuFilterListener = filterListener;
        fragment.mPositionCurrentFilter = position;
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_menu_filter, container, false);
    }

    @Override
    protected void init() {
        initRvFilter();
        // Loads in the background. The adapter reads mFilterConfigList directly, which is filled
        // and notified in onPostExecute.
        new LoadFilter().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        ((CameraActivityBase) requireActivity()).setStatesMenuSeekBar(true, false);
    }

    @Override
    protected void addControl() {
        rvFilter = findViewById(R.id.rv_filter);
    }

    @Override
    protected void addEvent() {
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.btn_capture).setOnClickListener(this);
    }

    private void initRvFilter() {
        // The adapter receives the list object itself, which stays empty until LoadFilter fills
        // it.
        mFilterCamAdapter = new FilterCamAdapter(requireContext(), mFilterConfigList, mPositionCurrentFilter);
        mFilterCamAdapter.setFilterCamListener(this);
        mLLManagerFilter = new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false);
        rvFilter.setLayoutManager(mLLManagerFilter);
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen._6sdp);
        rvFilter.addItemDecoration(new SpacesItemDecoration(spacingInPixels));
        rvFilter.setAdapter(mFilterCamAdapter);
    }

    public class LoadFilter extends AsyncTask<Void, Void, Void> {
        // Filled off the main thread; the adapter's list is only changed in onPostExecute.
        private final List<FilterConfig> mList = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... voids) {
            mList.addAll(FiltersList.getInstance().getFilterConfigs());
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            mFilterConfigList.clear();
            mFilterConfigList.addAll(mList);
            mFilterCamAdapter.notifyDataSetChanged();
            // The item at mPositionCurrentFilter only exists once the data has arrived, so the
            // scroll is done here and puts that item at the left edge.
            mLLManagerFilter.scrollToPositionWithOffset(mPositionCurrentFilter, 0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((CameraActivityBase) requireActivity()).setStatesMenuSeekBar(false, false);
        ((CameraActivityBase) requireActivity()).menuFilterDestroy();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                requireActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.btn_capture:
                // Closes the menu before asking the listener to capture.
                requireActivity().getSupportFragmentManager().popBackStack();
                if (menuFilterListener != null) menuFilterListener.captureFilter();
                break;
        }
    }

    @Override
    public void filterClick(int position, FilterConfig filterConfig, View itemView) {
        // Centers the tapped item with half the row width minus half the item width, e.g. 540 -
        // 100 = 440 px for a 1080 px row and a 200 px item.
        int xScroll = rvFilter.getWidth() / 2 - itemView.getWidth() / 2;
        mLLManagerFilter.scrollToPositionWithOffset(position, xScroll);
        if (menuFilterListener != null)
            menuFilterListener.itemFilterClick(position, filterConfig);
    }

    /**
     * Implemented by the host: captureFilter for the capture button, itemFilterClick with the list
     * index and config of a tapped filter.
     */
    public interface MenuFilterListener {
        void captureFilter();

        void itemFilterClick(int position, FilterConfig filterConfig);
    }
}
