/*
 * Shows the device's photos in a bottom-sheet dialog. It has a three-column photo grid, a
 * two-column album grid that a MotionLayout transition reveals, and a searchable album list. init
 * calls GalleryUtils.loadGallery. Its callback, onGalleryLoaded, fills the shared static
 * GalleryUtils.galleryDialogList that the photo adapter reads, then calls initRvAlbums to build
 * albums from GalleryUtils.allPhotoList, sortedFolderList and photoMap. Choosing an album refills
 * that same shared list through reloadRecycleView. Tapping an item opens the camera, a preview, a
 * video view or the editor, depending on the host activity and the item. The album sort choice is
 * saved under KEY_ALBUM_SORT_BY; it is read when albums are built and when the sort menu opens.
 */
package com.soltara.vintagecamera.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallavan.core.AdmobFull;
import com.soltara.vintagecamera.R;
import com.soltara.vintagecamera.listener.OnGalleryListener;
import com.soltara.vintagecamera.menu.PopupHelper;
import com.soltara.vintagecamera.model.Album;
import com.soltara.vintagecamera.model.GalleryModel;
import com.soltara.vintagecamera.model.StudioModel;
import com.soltara.vintagecamera.realm_helper.RealmDAO;
import com.soltara.vintagecamera.ui.activity.CameraActivity;
import com.soltara.vintagecamera.ui.activity.CameraActivity2;
import com.soltara.vintagecamera.ui.activity.EditPhotoActivity;
import com.soltara.vintagecamera.ui.activity.FullViewActivity;
import com.soltara.vintagecamera.ui.activity.MainActivity;
import com.soltara.vintagecamera.ui.activity.PreviewActivity;
import com.soltara.vintagecamera.ui.adapter.AlbumsAdapter;
import com.soltara.vintagecamera.ui.adapter.AlbumsSearchAdapter;
import com.soltara.vintagecamera.ui.adapter.GalleryAdapter;
import com.soltara.vintagecamera.ui.base.BaseDialogBottomSheet;
import com.soltara.vintagecamera.ui.custom.view.GridSpacingItemDecoration;
import com.soltara.vintagecamera.util.GalleryUtils;
import com.soltara.vintagecamera.util.KeyConst;
import com.soltara.vintagecamera.util.PermissionHelper;
import com.soltara.vintagecamera.util.PrefUtils;
import com.soltara.vintagecamera.util.Statistic;
import com.soltara.vintagecamera.util.firebase.FirebaseHelper;
import com.soltara.vintagecamera.util.firebase.RemoteConfigUtil;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DialogGallery extends BaseDialogBottomSheet implements OnGalleryListener, View.OnClickListener, AlbumsAdapter.AlbumListener, GalleryAdapter.OnGalleryAdapterListener, AlbumsSearchAdapter.AlbumSearchListener, PopupHelper.PopupMenuListener {
    /**
     * Request code the host activity receives back from PreviewActivity. That activity is started
     * through requireActivity(), not through this fragment.
     */
    public static final int REQUEST_CODE_DELETE_FILE = 1233;
    /**
     * Request code for the camera and photo-editor launches. These start from the fragment, so
     * their results arrive at this fragment's onActivityResult.
     */
    public static final int REQUEST_CODE_SAVE_PHOTO_EDIT = 1232;
    private OnDialogGalleryListener mOnDialogGalleryListener;
    private MotionLayout mMotionLayoutGallery;
    private GalleryAdapter mGalleryAdapter;
    private AlbumsAdapter mAlbumsAdapter;
    /**
     * Backing list of the album grid: the synthetic "All" entry first, then one entry per folder.
     * It is null until onGalleryLoaded runs initRvAlbums, and the null checks in filterListAlbum
     * and itemMenuPopupSelect rely on that.
     */
    private List<Album> mAlbumArrayList;

    private RecyclerView rvGallery;
    private RecyclerView rvAlbums;
    private RecyclerView rvAlbumSearch;
    /**
     * True while the photo grid shows "All". itemGalleryClick treats position 0 as the camera tile
     * only when this is true and the host is MainActivity. It is kept in step with
     * mGalleryAdapter.isCheckAll, which is set in the same places.
     */
    private boolean isCheckAll = true;
    private TextView tvAlbums;
    private ShimmerFrameLayout shimmerLoading;
    private AlbumsSearchAdapter mAlbumsSearchAdapter;
    /**
     * Search results: the same Album objects as mAlbumArrayList, minus "All". filterListAlbum
     * rebuilds it on each query.
     */
    private List<Album> mAlbumListSearch;
    private EditText edtSearch;
    /**
     * True when the host is MainActivity. The adapter receives it, and reloadRecycleView then puts
     * an empty GalleryModel at index 0 to serve as the camera tile.
     */
    private boolean isShowCamera;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_gallery,container,false);
    }

    @Override
    protected void addControl() {
        rvAlbumSearch = findViewById(R.id.rv_album_search);

        rvGallery = findViewById(R.id.rv_gallery);
        rvAlbums = findViewById(R.id.rv_albums);
        tvAlbums = findViewById(R.id.tv_albums);
        tvAlbums.setSelected(true);

        edtSearch = findViewById(R.id.edt_search);
        mMotionLayoutGallery = findViewById(R.id.motion_layout_gallery);
        shimmerLoading = findViewById(R.id.shimmer_loading);
        // The shimmer runs from creation until onGalleryLoaded hides it, once data has been placed
        // in the grid.
        shimmerLoading.startShimmerAnimation();
    }

    @Override
    protected void addEvent() {

        findViewById(R.id.tv_albums).setOnClickListener(this::onClick);
        findViewById(R.id.iv_back).setOnClickListener(this::onClick);
        findViewById(R.id.iv_sort).setOnClickListener(this::onClick);

        findViewById(R.id.iv_search).setOnClickListener(this::onClick);
        findViewById(R.id.iv_back_search).setOnClickListener(this::onClick);


        findViewById(R.id.iv_sort).setOnClickListener(this::onClick);

        // Filtering runs on every text change. If the user types before the albums exist,
        // filterListAlbum returns early and the keystrokes have no effect.
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                filterListAlbum(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    @Override
    protected void init() {
        // The static list may still hold items from an earlier dialog. It is created only when
        // absent, because initRvGallery hands this very list to the adapter.
        if (GalleryUtils.galleryDialogList ==null){
            GalleryUtils.galleryDialogList = new ArrayList<>();
        }
        // Decided once here. onGalleryLoaded and itemGalleryClick repeat the same MainActivity
        // test against requireActivity().
        isShowCamera = requireActivity() instanceof MainActivity;

        initMotionLayout();
        initRvGallery();
    }

    /**
     * The start state is the photo grid with the "Albums" title; the end state is the album grid
     * with back, search and sort icons. rvAlbums becomes visible as soon as a transition leaves
     * start, and becomes INVISIBLE only when it lands back on start, so it stays drawn for the
     * whole animation either way.
     */
    private void initMotionLayout() {
        mMotionLayoutGallery.setTransition(R.id.start, R.id.end);
        mMotionLayoutGallery.setTransitionListener(new MotionLayout.TransitionListener() {
            @Override
            public void onTransitionStarted(MotionLayout motionLayout, int startId, int endId) {
                if (startId == R.id.start) {
                    rvAlbums.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTransitionChange(MotionLayout motionLayout, int startId, int endId, float progress) {

            }

            @Override
            public void onTransitionCompleted(MotionLayout motionLayout, int currentId) {
                if (currentId == R.id.start) {
                    rvAlbums.setVisibility(View.INVISIBLE);
                    findViewById(R.id.imageView).setVisibility(View.VISIBLE);
                    findViewById(R.id.tv_albums).setVisibility(View.VISIBLE);
                    findViewById(R.id.iv_back).setVisibility(View.GONE);
                    findViewById(R.id.iv_search).setVisibility(View.GONE);
                    findViewById(R.id.iv_sort).setVisibility(View.GONE);
                }else if (currentId == R.id.end) {
                    findViewById(R.id.imageView).setVisibility(View.INVISIBLE);
                    findViewById(R.id.tv_albums).setVisibility(View.INVISIBLE);
                    findViewById(R.id.iv_back).setVisibility(View.VISIBLE);
                    findViewById(R.id.iv_search).setVisibility(View.VISIBLE);
                    findViewById(R.id.iv_sort).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTransitionTrigger(MotionLayout motionLayout, int triggerId, boolean positive, float progress) {

            }
        });
    }

    /**
     * The adapter receives the shared static list. onGalleryLoaded and reloadRecycleView later
     * update the grid by clearing and refilling that list, then calling notifyDataSetChanged.
     */
    private void initRvGallery() {
        mGalleryAdapter = new GalleryAdapter(requireContext(), GalleryUtils.galleryDialogList, true, isShowCamera);
        mGalleryAdapter.setOnGalleryAdapterListener(this);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(requireContext(), 3);
        rvGallery.setLayoutManager(gridLayoutManager);
        rvGallery.setAdapter(mGalleryAdapter);
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen._3sdp);
        // The span count given to the decoration is 3, matching the layout manager's columns; the
        // two must change together.
        rvGallery.addItemDecoration(new GridSpacingItemDecoration(3, spacingInPixels, false));

        // Loads even while another load runs: that one may belong to a dismissed dialog, whose
        // onGalleryLoaded would never reach this one.
        GalleryUtils.loadGallery(requireActivity(),this);
    }

    /**
     * Runs once per load, from onGalleryLoaded, after GalleryUtils has filled allPhotoList,
     * sortedFolderList and photoMap. It builds a synthetic "All" album with date 0 and the first
     * photo as its icon. It then builds one new Album per folder, counting that folder's photos
     * through photoMap keyed by folder title.
     */
    private void initRvAlbums() {
        mAlbumArrayList = new ArrayList<>();
        mAlbumListSearch = new ArrayList<>();

        rvGallery.setVisibility(View.VISIBLE);
        Album modelAll = new Album();
        modelAll.setTitle(getString(R.string.all));
        modelAll.setDate(0L);
        modelAll.total = GalleryUtils.allPhotoList.size();
        // With no photos, "All" gets no icon path and iconPath keeps its default.
        if (modelAll.total > 0)
            modelAll.iconPath = GalleryUtils.allPhotoList.get(0).realmGet$path();
        mAlbumArrayList.add(modelAll);

        int sortBy = PrefUtils.getInt(requireContext(), KeyConst.KEY_ALBUM_SORT_BY);
        // Collections.sort reorders GalleryUtils.sortedFolderList in place, so the order also
        // persists in the shared list. A saved value outside these four cases leaves the list in
        // its current order.
        switch (sortBy) {
            case Statistic.DATE_SORT_DESC:
                Collections.sort(GalleryUtils.sortedFolderList, new DialogGallery.SortByDateDes());
                break;
            case Statistic.DATE_SORT_ASC:
                Collections.sort(GalleryUtils.sortedFolderList, new DialogGallery.SortByDateAs());
                break;
            case Statistic.NAME_SORT_ASC:
                Collections.sort(GalleryUtils.sortedFolderList, new DialogGallery.SortByNameAs());
                break;
            case Statistic.NAME_SORT_DESC:
                Collections.sort(GalleryUtils.sortedFolderList, new DialogGallery.SortByNameDes());
                break;
        }

        for (int i = 0; i < GalleryUtils.sortedFolderList.size(); i++) {
            Album folder = GalleryUtils.sortedFolderList.get(i);

            Album albumModel = new Album();
            albumModel.setTitle(folder.getTitle());
            albumModel.setDate(folder.getDate());
            // Each folder title must be a photoMap key holding at least one photo; element 0
            // supplies the album icon.
            albumModel.total = GalleryUtils.photoMap.get(folder.getTitle()).size();
            albumModel.iconPath = GalleryUtils.photoMap.get(folder.getTitle()).get(0).realmGet$path();
            mAlbumArrayList.add(albumModel);
        }
        mAlbumsAdapter = new AlbumsAdapter(requireContext(), mAlbumArrayList);
        mAlbumsAdapter.setAlbumListener(this);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(requireContext(), 2);
        rvAlbums.setLayoutManager(gridLayoutManager);
        rvAlbums.setAdapter(mAlbumsAdapter);
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen._15sdp);
        rvAlbums.addItemDecoration(new GridSpacingItemDecoration(2, spacingInPixels, false));


        // The search list starts as the album list without "All". Since the synthetic entry sits
        // at index 0, the first title match is that entry. The break stops the for-each loop right
        // after the removal, so the iterator is never advanced over the changed list.
        mAlbumListSearch.addAll(mAlbumArrayList);
        for (Album albumModel : mAlbumListSearch) {
            if (albumModel.getTitle().equals(getString(R.string.all))) {
                mAlbumListSearch.remove(albumModel);
                break;
            }
        }

        mAlbumsSearchAdapter = new AlbumsSearchAdapter(requireContext(), mAlbumListSearch);
        mAlbumsSearchAdapter.setAlbumSearchListener(this);
        LinearLayoutManager manager = new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false);
        rvAlbumSearch.setLayoutManager(manager);
        rvAlbumSearch.setAdapter(mAlbumsSearchAdapter);

    }

    /**
     * Case-insensitive substring match on titles, using the default locale. An empty query matches
     * every album but "All".
     */
    private void filterListAlbum(String query) {
        // Before the first load completes, neither list exists, so there is nothing to filter.
        if (mAlbumArrayList == null) {
            return;
        }

        mAlbumListSearch.clear();
        for ( Album albumModel: mAlbumArrayList) {
            if (!albumModel.getTitle().equals(getString(R.string.all)) && albumModel.getTitle().toLowerCase().contains(query.toLowerCase())) {
                mAlbumListSearch.add(albumModel);
            }
        }
        mAlbumsSearchAdapter.notifyDataSetChanged();
    }

    /**
     * post queues the transition on the layout's message queue, so it runs after any pending
     * layout pass. true moves to the album grid; false moves back to the photos.
     */
    private void initAnimationMenu(boolean show) {
        mMotionLayoutGallery.post(() -> {

            if (show) {
                mMotionLayoutGallery.transitionToEnd();
            } else {
                mMotionLayoutGallery.transitionToStart();
            }
        });
    }

    /**
     * Switches the photo grid to one album by title and closes the album grid. For "All" it
     * restores the camera tile (only with a MainActivity host) plus every photo, and resets the
     * header to "Albums". For any other title it shows photoMap's list for that title and uses the
     * title as the header. A null title changes nothing.
     */
    public void reloadRecycleView(String album) {
        if (album != null) {
            initAnimationMenu(false);
            GalleryUtils.galleryDialogList.clear();
            if (album.equals(getString(R.string.all))) {
                mGalleryAdapter.isCheckAll = true;
                if (isShowCamera){
                    GalleryModel model = new GalleryModel();
                    GalleryUtils.galleryDialogList.add(model);
                }

                GalleryUtils.galleryDialogList.addAll(GalleryUtils.allPhotoList);
                mGalleryAdapter.notifyDataSetChanged();
                tvAlbums.setText(getString(R.string.albums));
                isCheckAll = true;
                return;
            }
            mGalleryAdapter.isCheckAll = false;
            // The title must be a photoMap key. Every entry initRvAlbums builds, other than "All",
            // takes its title from a folder in sortedFolderList, and initRvAlbums reads that same
            // title from photoMap.
            GalleryUtils.galleryDialogList.addAll(GalleryUtils.photoMap.get(album));
            mGalleryAdapter.notifyDataSetChanged();
            tvAlbums.setText(album);
            isCheckAll = false;
        }
    }

    /**
     * The shared list is emptied before the dialog check. A load that completes after dismissal
     * therefore still leaves the static list empty rather than holding old items.
     */
    @Override
    public void onGalleryLoaded(List<GalleryModel> list) {


        if (GalleryUtils.galleryDialogList != null){
            GalleryUtils.galleryDialogList.clear();
        }else {
            GalleryUtils.galleryDialogList = new ArrayList<>();
        }

        // Without a showing dialog the method stops here, before requireActivity() or any view is
        // used.
        if (getDialog() == null || !getDialog().isShowing()) return;

        // Example: with a MainActivity host and 5 loaded photos, the list ends with 6 items, and
        // index 0 is the empty camera tile.
        if (requireActivity() instanceof MainActivity){

            GalleryModel galleryModel = new GalleryModel();
            GalleryUtils.galleryDialogList.add(galleryModel);
        }
        GalleryUtils.galleryDialogList.addAll(list);

        mGalleryAdapter.isCheckAll = true;
        mGalleryAdapter.notifyDataSetChanged();

        initRvAlbums();
        shimmerLoading.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.iv_search:
                findViewById(R.id.view_search).setVisibility(View.VISIBLE);
                break;
            case R.id.iv_back_search:
                findViewById(R.id.view_search).setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);

                FirebaseHelper.logEvent("dialog_gallery_search_click");
                break;

            case R.id.iv_back:
                initAnimationMenu(false);
                break;
            case R.id.tv_albums:
                // With no photos there are no albums to show, so a toast appears and the album
                // grid stays closed.
                if (GalleryUtils.allPhotoList.size() == 0) {
                    Toast.makeText(mContext, R.string.no_albums, Toast.LENGTH_SHORT).show();
                    return;
                }

                // A collapsed sheet is expanded before the transition starts; any other sheet
                // state is left as it is.
                View bottomSheet = ((BottomSheetDialog) getDialog()).findViewById(R.id.design_bottom_sheet);
                if (BottomSheetBehavior.from(bottomSheet).getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
                }
                initAnimationMenu(true);
                break;
            case R.id.iv_sort:
                View viewAnchor = findViewById(R.id.iv_sort);
                // A new popup is built on each tap, and settingPopupSort marks the saved option
                // before the popup is shown.
                PopupMenu popupMenuSort = new PopupHelper(requireContext(), viewAnchor, R.menu.menu_item_sort, this).initMenuPopup();
                settingPopupSort(popupMenuSort);
                popupMenuSort.show();

                FirebaseHelper.logEvent("dialog_gallery_sort_click");
                break;

        }

    }

    /**
     * Maps the saved sort choice to a menu position: 0 is date ascending, 1 date descending, 2
     * name ascending and 3 name descending. This relies on menu_item_sort listing its items in
     * that order. If no saved value matches, no item is checked.
     */
    private void settingPopupSort(PopupMenu popupMenuSort) {
        switch (PrefUtils.getInt(requireContext(), KeyConst.KEY_ALBUM_SORT_BY)) {
            case Statistic.DATE_SORT_DESC:
                popupMenuSort.getMenu().getItem(1).setChecked(true);
                break;
            case Statistic.DATE_SORT_ASC:
                popupMenuSort.getMenu().getItem(0).setChecked(true);
                break;
            case Statistic.NAME_SORT_ASC:
                popupMenuSort.getMenu().getItem(2).setChecked(true);
                break;
            case Statistic.NAME_SORT_DESC:
                popupMenuSort.getMenu().getItem(3).setChecked(true);
                break;
        }
    }

    /**
     * Album grid taps reach here with the tapped Album; only its title is used.
     */
    @Override
    public void albumClick(Album album) {
        reloadRecycleView(album.getTitle());
    }


    /**
     * The keyboard and the search panel are hidden before switching, so the chosen album's photos
     * show in the grid.
     */
    @Override
    public void albumSearchClick(Album albumModel) {

        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
        findViewById(R.id.view_search).setVisibility(View.GONE);
        reloadRecycleView(albumModel.getTitle());
    }

    /**
     * Notifies the owner only when a listener was set through setOnDialogGalleryListener, and only
     * after super.onDestroy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mOnDialogGalleryListener != null) mOnDialogGalleryListener.galleryDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Chooses the camera screen from the saved option, defaulting to CAM_DEFAULT. CAM_DEFAULT uses
     * CameraActivity2 on Lollipop (API 21) and later and CameraActivity below it; CAM_1 and CAM_2
     * force one or the other. Any other value starts nothing.
     */
    private void startCameraPreview() {
        switch (PrefUtils.getInt(requireContext(),KeyConst.KEY_SETTING_OPTION_CAM, Statistic.CAM_DEFAULT)){
            case Statistic.CAM_DEFAULT:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    Intent intent = new Intent(requireContext(), CameraActivity2.class);
                    startActivityForResult(intent, REQUEST_CODE_SAVE_PHOTO_EDIT);
                }else {
                    Intent intent = new Intent(requireContext(), CameraActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_SAVE_PHOTO_EDIT);
                }
                break;
            case Statistic.CAM_1:
                 {
                    Intent intent = new Intent(requireContext(), CameraActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_SAVE_PHOTO_EDIT);
                }
                break;

            case Statistic.CAM_2:
                {
                    Intent intent1 = new Intent(requireContext(), CameraActivity2.class);
                    startActivityForResult(intent1, REQUEST_CODE_SAVE_PHOTO_EDIT);
                }

                break;
        }
    }

    /**
     * There are three outcomes. With a MainActivity host in the "All" grid, position 0 is the
     * camera tile. In any other host, every tap opens PreviewActivity at that position. Otherwise,
     * videos open in FullViewActivity and photos open in EditPhotoActivity.
     */
    @Override
    public void itemGalleryClick(GalleryModel model, int position) {
        boolean isEdit = requireActivity() instanceof MainActivity;

        if (position == 0 && isCheckAll && isEdit) {
            // The dialog closes before the permission check, so on a refusal the toast shows with
            // the dialog already gone.
            dismiss();
            if (!isCheckAllPermissionGranted()) {
                Toast.makeText(mContext, R.string.permission_required, Toast.LENGTH_SHORT).show();
                return;
            }

            startCameraPreview();
        } else {

            if (!isEdit){
                Intent intent1 = new Intent(requireContext(), PreviewActivity.class);
                // Outside MainActivity no camera tile is added, so position indexes photos
                // directly in the shared list.
                intent1.putExtra(KeyConst.PUT_POSITION_CURRENT_PREVIEW, position);
                intent1.putExtra(KeyConst.PUT_IS_GALLERY_PREVIEW,true);
                // Started from the host activity, so that activity receives the result with
                // REQUEST_CODE_DELETE_FILE; the dialog is dismissed right after.
                requireActivity().startActivityForResult(intent1, DialogGallery.REQUEST_CODE_DELETE_FILE);
                dismiss();
                AdmobFull.show(RemoteConfigUtil.getTimeToShowFullAd());

                FirebaseHelper.logEvent("dialog_gallery_choose_pic");
                return;
            }

            // The video branch leaves the dialog open; the photo branch dismisses it.
            if (model.realmGet$isVideo()){

                StudioModel studioModel = new StudioModel();
                studioModel.setPath(model.realmGet$path());
                studioModel.setVideo(true);

                Intent intent = new Intent(requireContext(), FullViewActivity.class);
                intent.putExtra(KeyConst.KEY_STUDIO_FULL_VIEW, studioModel);
                startActivity(intent);
                FirebaseHelper.logEvent("dialog_gallery_choose_video_play");
            }else {


                Intent intent = new Intent(requireContext(), EditPhotoActivity.class);
                intent.putExtra(KeyConst.KEY_PHOTO_EDIT_PATH, model.realmGet$path());
                // Tells the editor whether this path already has a record in the studio table.
                intent.putExtra(KeyConst.KEY_IS_EDIT_STUDIO, isCheckFileStudio(model.realmGet$path()));
                startActivityForResult(intent, REQUEST_CODE_SAVE_PHOTO_EDIT);
                AdmobFull.show(RemoteConfigUtil.getTimeToShowFullAd());
                dismiss();
                FirebaseHelper.logEvent("dialog_gallery_choose_pic_edit");
            }

        }
    }

    /**
     * Scans every studio record for an exact path match, returning at the first one; a null table
     * gives false.
     */
    private boolean isCheckFileStudio(String path) {
        List<StudioModel> studioList = RealmDAO.getDataTableStudio(requireContext());

        if (studioList != null) {
            for (StudioModel studioModel : studioList) {

                if (studioModel.getPath().equals(path)) {
                    return true;
                }
            }
        }
        return false;

    }
    
    /**
     * onDestroy notifies only when a listener has been set here.
     */
    public void setOnDialogGalleryListener(OnDialogGalleryListener onDialogGalleryListener) {
        mOnDialogGalleryListener = onDialogGalleryListener;
    }

    /**
     * Takes "All" out, sorts the folders, then reinserts a freshly counted "All" at index 0, so it
     * stays first whatever the order. The choice is saved so the next initRvAlbums and
     * settingPopupSort use it. Before the albums are built, the choice is ignored.
     */
    @Override
    public void itemMenuPopupSelect(MenuItem item) {
        // The album grid can be opened before this load has built the albums.
        if (mAlbumArrayList == null) {
            return;
        }
        Album allModel = new Album();
        allModel.setTitle(getString(R.string.all));
        allModel.setDate(0L);
        allModel.total = GalleryUtils.allPhotoList.size();
        if (allModel.total > 0)
            allModel.iconPath = GalleryUtils.allPhotoList.get(0).realmGet$path();

        // The search list is built without "All", so this removal is needed only in
        // mAlbumArrayList. The break ends the loop right after the change.
        for (Album albumModel: mAlbumArrayList) {
            if (albumModel.getTitle().equals(getString(R.string.all))) {
                mAlbumArrayList.remove(albumModel);
                break;
            }
        }

        // mAlbumListSearch is sorted too, so current search results follow the new order at once.
        // An unmatched item id saves nothing and sorts neither list, but "All" is still put back
        // at index 0.
        switch (item.getItemId()) {
            case R.id.btn_date_ascen:
                PrefUtils.putInt(requireContext(), KeyConst.KEY_ALBUM_SORT_BY, Statistic.DATE_SORT_ASC);
                Collections.sort(mAlbumArrayList, new SortByDateAs());
                Collections.sort(mAlbumListSearch, new SortByDateAs());
                break;
            case R.id.btn_date_descen:
                PrefUtils.putInt(requireContext(), KeyConst.KEY_ALBUM_SORT_BY, Statistic.DATE_SORT_DESC);
                Collections.sort(mAlbumArrayList, new SortByDateDes());
                Collections.sort(mAlbumListSearch, new SortByDateDes());
                break;

            case R.id.btn_name_ascen:
                PrefUtils.putInt(requireContext(), KeyConst.KEY_ALBUM_SORT_BY, Statistic.NAME_SORT_ASC);
                Collections.sort(mAlbumArrayList, new SortByNameAs());
                Collections.sort(mAlbumListSearch, new SortByNameAs());
                break;
            case R.id.btn_name_descen:
                PrefUtils.putInt(requireContext(), KeyConst.KEY_ALBUM_SORT_BY, Statistic.NAME_SORT_DESC);
                Collections.sort(mAlbumArrayList, new SortByNameDes());
                Collections.sort(mAlbumListSearch, new SortByNameDes());
                break;
        }

        mAlbumArrayList.add(0, allModel);
        mAlbumsAdapter.notifyDataSetChanged();
        mAlbumsSearchAdapter.notifyDataSetChanged();
    }

    /**
     * Newest first: passing model2 before model1 to Long.compare reverses the order. "All" has
     * date 0, so this order would put it last.
     */
    public class SortByDateDes implements Comparator<Album> {  //ham so sanh theo ngay tao

        @Override
        public int compare(Album model1, Album model2) {

            return Long.compare(model2.getDate(), model1.getDate());
        }
    }

    /**
     * Oldest first. "All", with date 0, would sort to the front here even if it were not
     * reinserted.
     */
    public class SortByDateAs implements Comparator<Album> {
        @Override
        public int compare(Album model1, Album model2) {

            return Long.compare(model1.getDate(), model2.getDate());
        }
    }

    /**
     * Compares titles lower-cased in the default locale, Z to A. "Beach" and "beach" compare equal
     * and keep their current relative order, because Collections.sort is stable.
     */
    public class SortByNameDes implements Comparator<Album> { //giam dan
        @Override
        public int compare(Album model1, Album model2) {
            return  model2.getTitle().toLowerCase().compareTo(model1.getTitle().toLowerCase());
        }
    }

    /**
     * The same case-insensitive title comparison as SortByNameDes, but A to Z.
     */
    public class SortByNameAs implements Comparator<Album> { //tang dan
        @Override
        public int compare(Album model1, Album model2) {

            return  (model1.getTitle().toLowerCase().compareTo(model2.getTitle().toLowerCase()));
        }
    }
    /**
     * Checked only before the camera tile launches a camera screen.
     */
    private boolean isCheckAllPermissionGranted() {

        return PermissionHelper.isCheckAllPermissionGranted(requireContext());
    }
    /**
     * Implemented by the owner to learn when this dialog has been destroyed.
     */
    public interface OnDialogGalleryListener {
        void galleryDestroy();
    }
}
