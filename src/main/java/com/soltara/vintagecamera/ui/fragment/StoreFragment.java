package com.soltara.vintagecamera.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soltara.vintagecamera.R;
import com.soltara.vintagecamera.model.AppAd;
import com.soltara.vintagecamera.ui.adapter.MoreAppAdsAdapter;
import com.soltara.vintagecamera.ui.base.BaseFragment;
import com.soltara.vintagecamera.util.MoreAppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The "more apps" page, added over the home screen. It lists the promoted apps; a tap opens an
 * app, or its store page when it is not installed. The promotions come from the ad server at
 * Statistic.URL_ADS, which is not part of this app, so the list stays empty.
 */
public class StoreFragment extends BaseFragment implements View.OnClickListener, MoreAppAdsAdapter.AppMoreListener {
    private final List<AppAd> mAppAds = new ArrayList<>();

    public static StoreFragment newInstance() {
        StoreFragment fragment = new StoreFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_store, container, false);
    }

    @Override
    protected void addControl() {

    }

    @Override
    protected void addEvent() {
        findViewById(R.id.iv_back).setOnClickListener(this);
    }

    @Override
    protected void init() {
        RecyclerView rvStore = findViewById(R.id.rv_store);
        MoreAppAdsAdapter adapter = new MoreAppAdsAdapter(requireContext(), mAppAds);
        adapter.setAppMoreListener(this);
        rvStore.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false));
        rvStore.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            requireActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void appClick(AppAd appAd) {
        MoreAppUtils.openStore(requireContext(), appAd.getUrl(), appAd.getPackageName());
    }

    @Override
    public void appOnTouch(MotionEvent event) {

    }
}
