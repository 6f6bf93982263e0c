/*
 * Supplies one PreviewPagerFragment per studio model to a pager, passing the model, its page index
 * and an auto-play flag as fragment arguments. Only the page whose index equals mCurrentPosition
 * gets auto-play set to true.
 */
package com.soltara.vintagecamera.ui.adapter;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.soltara.vintagecamera.model.StudioModel;
import com.soltara.vintagecamera.ui.fragment.PreviewPagerFragment;
import com.soltara.vintagecamera.util.KeyConst;

import java.util.List;

public class ViewPagerPreviewAdapter extends FragmentPagerAdapter {

    public Context mContext;
    public int mCurrentPosition;
    private List<StudioModel> mStudioModelList;

    public ViewPagerPreviewAdapter(Context context, FragmentManager fm, List<StudioModel> studioModelList, int currentPosition) {
        super(fm);
        this.mContext = context;
        this.mStudioModelList = studioModelList;
        this.mCurrentPosition = currentPosition;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        Fragment fragment = new PreviewPagerFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KeyConst.KEY_PUT_STUDIO_MODEL, mStudioModelList.get(position));
        // FragmentPagerAdapter calls getItem only for pages it has not already created, so a later
        // change to mCurrentPosition affects only fragments built after the change.
        bundle.putBoolean(KeyConst.KEY_PUT_AUTO_PLAY, mCurrentPosition == position);
        bundle.putInt(KeyConst.KEY_PUT_POSITION_VIEW_PAGER, position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return mStudioModelList.size();
    }
}
