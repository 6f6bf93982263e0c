/*
 * Shows the filter configs of one filter type, taken from the FiltersList singleton, in a
 * horizontal list. onViewCreated reads the type from the arguments and builds a FilterAdapter from
 * the configs and the listener. The listener is the host, when the host implements
 * OnFilterSelectedListener. loadFilters later swaps the type inside the same adapter.
 */
package com.soltara.vintagecamera.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soltara.vintagecamera.R;
import com.soltara.vintagecamera.model.FilterConfig;
import com.soltara.vintagecamera.ui.adapter.FilterAdapter;
import com.soltara.vintagecamera.util.FiltersList;

import java.util.List;

public class SelectFilterFragment extends Fragment {
    private static final String KEY_FILTER_TYPE = "key_filter_type";
    private RecyclerView recyclerView;
    private FilterAdapter adapter;
    private int filterType;
    /**
     * Taken from the host context in onAttach; it stays null if the host does not implement the
     * interface, and that null is what the adapter receives.
     */
    private OnFilterSelectedListener listener;

    public static SelectFilterFragment newInstance(int filterType) {
        Bundle args = new Bundle();
        args.putInt(KEY_FILTER_TYPE, filterType);
        SelectFilterFragment fragment = new SelectFilterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFilterSelectedListener) {
            listener = (OnFilterSelectedListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_filter, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // newInstance always puts the type, and loadFilters keeps it current, so a recreated view
        // shows the last loaded type.
        filterType = getArguments().getInt(KEY_FILTER_TYPE);
        List<FilterConfig> filterConfigs = FiltersList.getInstance().getFilterConfigs(filterType);
        adapter = new FilterAdapter(requireContext(), filterConfigs, listener);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Must be called after onViewCreated, since it uses the adapter and the list built there.
     */
    public void loadFilters(int filterType) {
        // Reloading the same type is skipped, so the current scroll position is kept. A new type
        // swaps the configs in the existing adapter and scrolls back to the first item; it is kept
        // in the arguments too, which a recreated view reads.
        if (filterType == this.filterType) {
            return;
        }
        this.filterType = filterType;
        getArguments().putInt(KEY_FILTER_TYPE, filterType);
        List<FilterConfig> filterConfigs = FiltersList.getInstance().getFilterConfigs(this.filterType);
        adapter.setFilterConfigs(filterConfigs);
        recyclerView.scrollToPosition(0);
    }

    /**
     * Implemented by the hosting context, which onAttach picks up and hands to the adapter.
     */
    public interface OnFilterSelectedListener {
        void onFilterSelected(FilterConfig filterConfig);
    }
}
