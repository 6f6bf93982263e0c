/*
 * Shows a swipeable preview of captured or gallery photos and videos, with buttons to open, share,
 * delete, inspect, edit or view full screen the item on the current page. initViews picks the
 * source: the studio table read at once from RealmDAO, or the shared gallery list converted off
 * the main thread by ConvertData. Either way mStudioModel is set to the starting item and
 * initViewpager runs 200 ms later on the main thread. The page listener keeps mStudioModel and
 * mCurrentViewPager in step with the visible page, and every button except cancel acts on
 * mStudioModel. Deleting goes through MediaStore's system request after Q, otherwise through
 * DialogDeleteFile and clickConfirmDelete, with an SD card permission detour through
 * requestPermissionSd and onActivityResult.
 */
package com.soltara.vintagecamera.ui.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityOptionsCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ToxicBakery.viewpager.transforms.ScaleInOutTransformer;
import com.dallavan.core.AdmobAdaptiveBanner;
import com.dallavan.core.AdmobFull;
import com.soltara.vintagecamera.R;
import com.soltara.vintagecamera.model.GalleryModel;
import com.soltara.vintagecamera.model.StudioModel;
import com.soltara.vintagecamera.realm_helper.RealmDAO;
import com.soltara.vintagecamera.ui.adapter.ViewPagerPreviewAdapter;
import com.soltara.vintagecamera.ui.base.BaseActivity;
import com.soltara.vintagecamera.ui.custom.view.HackyViewPager;
import com.soltara.vintagecamera.ui.dialog.DialogDeleteFile;
import com.soltara.vintagecamera.ui.fragment.PreviewPagerFragment;
import com.soltara.vintagecamera.util.ContentProviderUtils;
import com.soltara.vintagecamera.util.ContentUrisFactory;
import com.soltara.vintagecamera.util.FileUtils;
import com.soltara.vintagecamera.util.GalleryUtils;
import com.soltara.vintagecamera.util.KeyConst;
import com.soltara.vintagecamera.util.PrefUtils;
import com.soltara.vintagecamera.util.Statistic;
import com.soltara.vintagecamera.util.SystemUtils;
import com.soltara.vintagecamera.util.firebase.RemoteConfigUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PreviewActivity extends BaseActivity implements View.OnClickListener, DialogDeleteFile.OnDialogDeleteListener {
    /**
     * Request code for the MediaStore delete confirmation; onActivityResult matches it before any
     * other result handling.
     */
    private static final int DELETE_FILE_RQ = 1234;
    /**
     * Item on the visible page. In gallery mode it stays null until ConvertData finishes, which is
     * why onClick guards against null.
     */
    private StudioModel mStudioModel;
    private ImageView ivCancel;
    /**
     * Backing list for the pager. onDestroy clears it and sets it to null, and
     * ConvertData.onPostExecute checks for that before touching it.
     */
    private List<StudioModel> mStudioModelList = new ArrayList<>();
    private HackyViewPager viewPager;
    private ViewPagerPreviewAdapter mAdapterViewPager;
    /**
     * Index of the page last selected, so the listener knows which page's video to pause and
     * onResume knows which page to replay.
     */
    private int mCurrentViewPager = 0;
    /**
     * isFirst suppresses the video switch for the first onPageSelected, which the posted
     * setCurrentItem fires when the start position is not 0. isGallery is true when the list comes
     * from the gallery instead of the studio table.
     */
    public boolean isVolume = false, isFirst = true, isGallery = false;
    /**
     * Set in onStop and cleared in onResume, so playback is re-synced only when the activity comes
     * back from being stopped, not after a plain pause.
     */
    private boolean isStop = false;
    /**
     * Start index from the intent. In both modes it indexes the filled list directly, so it must
     * be below the list size or get throws.
     */
    private int mCurrentPosition;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_preview;
    }

    @Override
    protected void initViews() {
        addControl();
        addEvent();

        // Defaults to 0 when the caller passed no position.
        mCurrentPosition = getIntent().getIntExtra(KeyConst.PUT_POSITION_CURRENT_PREVIEW, 0);
        isGallery = getIntent().getBooleanExtra(KeyConst.PUT_IS_GALLERY_PREVIEW, false);
        AdmobAdaptiveBanner.init(this, findViewById(R.id.container_ad_banner))
                .setAdUnitId(getString(R.string.admob_banner_ad))
                .loadAd();
        // Cleared first so the list holds only the rows from the source chosen below.
        mStudioModelList.clear();
        if (isGallery) {
            new ConvertData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // Studio mode reads the table synchronously, so the current item and button states are
            // ready at once; only the pager setup is delayed by 200 ms.
            mStudioModelList.addAll(RealmDAO.getDataTableStudio(this));
            mStudioModel = mStudioModelList.get(mCurrentPosition);
            new Handler().postDelayed(this::initViewpager, 200);
            statesButton();
        }
    }

    private void addControl() {
        ivCancel = findViewById(R.id.iv_cancel);
        viewPager = findViewById(R.id.view_pager);
    }

    private void addEvent() {
        ivCancel.setOnClickListener(this);
        findViewById(R.id.iv_open_with).setOnClickListener(this);
        findViewById(R.id.iv_share).setOnClickListener(this);
        findViewById(R.id.iv_delete).setOnClickListener(this);
        findViewById(R.id.iv_detail).setOnClickListener(this);
        findViewById(R.id.btn_edit).setOnClickListener(this);
        findViewById(R.id.iv_fullview).setOnClickListener(this);
        findViewById(R.id.btn_play_video).setOnClickListener(this);
    }

    /**
     * A video shows the play button and hides edit, a photo the reverse. INVISIBLE keeps both
     * buttons' layout space. Nothing changes while mStudioModel is null.
     */
    private void statesButton() {
        if (mStudioModel != null) {

            if (mStudioModel.isVideo()) {
                findViewById(R.id.btn_edit).setVisibility(View.INVISIBLE);
                findViewById(R.id.btn_play_video).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.btn_edit).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_play_video).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Worked cases: start position 3 posts setCurrentItem(3) after the listener is attached,
     * isFirst is still true, so the resulting onPageSelected(3) only records the index. Start
     * position 0 triggers no selection event, so isFirst is cleared here directly.
     */
    private void initViewpager() {
        mAdapterViewPager = new ViewPagerPreviewAdapter(getApplicationContext(), getSupportFragmentManager(), mStudioModelList, mCurrentPosition);
        viewPager.setAdapter(mAdapterViewPager);
        viewPager.setPageTransformer(true, new ScaleInOutTransformer());
        mCurrentViewPager = mCurrentPosition;
        if (mCurrentViewPager != 0) {
            viewPager.post(() -> viewPager.setCurrentItem(mCurrentPosition));
        } else {
            isFirst = false;
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // mStudioModel follows the selected page, so every later button acts on the item
                // now shown.
                mStudioModel = mStudioModelList.get(i);
                if (!isFirst) {
                    // The adapter's fragment for the page being left is fetched so its video can
                    // be paused before the new page starts its own.
                    Fragment oldFragment = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, mCurrentViewPager);
                    if (oldFragment instanceof PreviewPagerFragment) {
                        ((PreviewPagerFragment) oldFragment).pauseVideo();
                    }

                    // The newly selected page sets up its video and applies the current volume
                    // state.
                    Fragment newFragment = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, i);
                    if (newFragment instanceof PreviewPagerFragment) {
                        ((PreviewPagerFragment) newFragment).initVideo();
                        ((PreviewPagerFragment) newFragment).updateVolumeStates();
                    }
                }
                isFirst = false;
                mCurrentViewPager = i;
                statesButton();
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    /**
     * Refuses to open when the file is gone. On Lollipop and later the pager is the shared element
     * named "picture" for the transition; both branches pass the same item extra.
     */
    public void showFull() {
        if (!new File(mStudioModel.getPath()).exists()) {
            Toast.makeText(PreviewActivity.this, R.string.file_not_exits, Toast.LENGTH_SHORT).show();
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent intent = new Intent(PreviewActivity.this, FullViewActivity.class);
            intent.putExtra(KeyConst.KEY_STUDIO_FULL_VIEW, mStudioModel);
            startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(PreviewActivity.this, viewPager, "picture").toBundle());
        } else {
            Intent intent = new Intent(PreviewActivity.this, FullViewActivity.class);
            intent.putExtra(KeyConst.KEY_STUDIO_FULL_VIEW, mStudioModel);
            startActivity(intent);
        }
    }

    /**
     * Rereads the whole studio table and compares paths as exact strings, so the same file under a
     * differently written path is not found. A null table gives false.
     */
    private boolean isCheckFileStudio(String path) {
        List<StudioModel> studioModelList = RealmDAO.getDataTableStudio(PreviewActivity.this);

        if (studioModelList != null) {
            for (StudioModel studioModel : studioModelList) {
                if (studioModel.getPath().equals(path)) return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // In gallery mode there is no current item until ConvertData has run; only cancel works.
        if (v.getId() != R.id.iv_cancel && mStudioModel == null) {
            return;
        }
        // Every button but cancel needs the file still on disk; a missing file only shows a toast.
        if (v.getId() != R.id.iv_cancel && !new File(mStudioModel.getPath()).exists()) {
            Toast.makeText(PreviewActivity.this, R.string.file_not_exits, Toast.LENGTH_SHORT).show();
            return;
        }
        switch (v.getId()) {
            case R.id.iv_cancel:
                onBackPressed();
                break;
            case R.id.iv_open_with: {
                SystemUtils.showFileGallery(getApplicationContext(), new File(mStudioModel.getPath()), mStudioModel.isVideo());
                break;
            }
            case R.id.iv_share: {
                // After Q sharing uses the stored content URI, which ConvertData fills only after
                // Q; up to Q the file path is shared directly.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    SystemUtils.shareFile(this, Uri.parse(mStudioModel.getUri()), mStudioModel.isVideo());
                } else {
                    SystemUtils.shareFile(this, new File(mStudioModel.getPath()), mStudioModel.isVideo());
                }
                break;
            }
            case R.id.iv_delete: {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    List<Uri> uriList = new ArrayList<>();
                    uriList.add(Uri.parse(mStudioModel.getUri()));
                    // The system shows its own confirmation; the outcome arrives in
                    // onActivityResult with DELETE_FILE_RQ. A send failure is only logged and
                    // nothing is deleted.
                    PendingIntent pendingIntent = MediaStore.createDeleteRequest(getContentResolver(), uriList);
                    try {
                        startIntentSenderForResult(pendingIntent.getIntentSender(), DELETE_FILE_RQ, null, 0, 0, 0, null);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }

                } else {
                    DialogDeleteFile dialogDelete = new DialogDeleteFile();
                    dialogDelete.setOnDialogDeleteListener(this);
                    dialogDelete.show(getSupportFragmentManager(), DialogDeleteFile.class.getSimpleName());
                }
                break;
            }
            case R.id.iv_detail:
                showDialogDetail();
                break;
            case R.id.btn_edit: {
                Intent intent = new Intent(PreviewActivity.this, EditPhotoActivity.class);
                intent.putExtra(KeyConst.KEY_PHOTO_EDIT_PATH, mStudioModel.getPath());
                // In gallery mode the flag is true only when the path is also in the studio table.
                // In studio mode !isGallery always evaluates to true.
                if (isGallery) {
                    intent.putExtra(KeyConst.KEY_IS_EDIT_STUDIO, isCheckFileStudio(mStudioModel.getPath()));
                } else {
                    intent.putExtra(KeyConst.KEY_IS_EDIT_STUDIO, !isGallery);
                }
                startActivity(intent);
                AdmobFull.show(RemoteConfigUtil.getTimeToShowFullAd());
                break;
            }
            // Play video and full view share one path: both open FullViewActivity with the current
            // item.
            case R.id.btn_play_video:
            case R.id.iv_fullview:
                showFull();
                break;
        }
    }

    /**
     * Gallery durations are divided by 1000 before formatting while studio durations are used as
     * they are. Example: a gallery duration of 125000 becomes 125 and prints "02:05". Minutes are
     * not folded into hours, so 3725 prints "62:05".
     */
    private void showDialogDetail() {
        long duration = mStudioModel.getDuration();
        String message;
        if (mStudioModel.isVideo()) {
            if (isGallery) {
                duration /= 1000;
            }
            message = getString(R.string.title) + " " + mStudioModel.getName() + "\n\n" + getString(R.string.duration) + " " + String.format(Locale.US, "%02d:%02d",
                    duration / 60,
                    duration % 60) + "\n\n" + getString(R.string.path) + " " + mStudioModel.getPath();
        } else {
            message = getString(R.string.title) + " " + mStudioModel.getName() + "\n\n" + getString(R.string.path) + " " + mStudioModel.getPath();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.detail);
        builder.setMessage(message).setNegativeButton(android.R.string.ok, (dialog, id) -> dialog.cancel());
        builder.create().show();

    }

    @Override
    protected void onStop() {
        super.onStop();
        isStop = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only after onStop, and once the delayed pager setup has run. Plays the current page's
        // video and pauses the pages on either side. The previous page exists only above index 0,
        // the next only below the last index.
        if (viewPager != null && viewPager.getAdapter() != null && isStop) {
            Fragment newFragment = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, mCurrentViewPager);
            if (newFragment instanceof PreviewPagerFragment) {
                ((PreviewPagerFragment) newFragment).playVideo();
            }
            if (mCurrentViewPager > 0) {
                Fragment oldFragment = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, mCurrentViewPager - 1);
                if (oldFragment instanceof PreviewPagerFragment) {
                    ((PreviewPagerFragment) oldFragment).pauseVideo();
                }
            }
            // The lower-bound check always holds here; the upper bound skips the next page on the
            // last index, e.g. with 5 items and index 4.
            if (mCurrentViewPager >= 0 && mCurrentViewPager < mStudioModelList.size() - 1) {
                Fragment laterFragment = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, mCurrentViewPager + 1);
                if (laterFragment instanceof PreviewPagerFragment) {
                    ((PreviewPagerFragment) laterFragment).pauseVideo();
                }
            }
            // Cleared so a later resume without a stop does not replay.
            isStop = false;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping the list lets a still-running ConvertData see null and skip appending.
        if (mStudioModelList != null) {
            mStudioModelList.clear();
            mStudioModelList = null;
        }
    }

    @Override
    public void clickConfirmDelete() {
        // A result of 2 from checkWriteFolder sends the user to requestPermissionSd and deletes
        // nothing; any other result goes on to delete.
        if (FileUtils.checkWriteFolder(PreviewActivity.this, new File(mStudioModel.getPath()).getParentFile()) == 2) {
            requestPermissionSd();
        } else {
            // Order: file, then media store entry, then Realm row, then RESULT_OK and finish. A file
            // that could not be deleted stops it there.
            if (!deleteFile(PreviewActivity.this, new File(mStudioModel.getPath()))) {
                Toast.makeText(PreviewActivity.this, R.string.reques_faild, Toast.LENGTH_SHORT).show();
                return;
            }
            if (mStudioModel.isVideo()) {
                ContentProviderUtils.deleteVideo(PreviewActivity.this, mStudioModel.getPath());
            } else {
                ContentProviderUtils.deleteImage(PreviewActivity.this, mStudioModel.getPath());
            }
            RealmDAO.deleteStudio(mStudioModel.getPath(), PreviewActivity.this);
            Toast.makeText(PreviewActivity.this, R.string.delete_file, Toast.LENGTH_SHORT).show();
            setResult(Activity.RESULT_OK, new Intent());
            finish();
        }
    }

    /**
     * Tries FileUtils.rmdir and then File.delete, and either success returns true. When both fail:
     * on Lollipop and later with the file on an external SD card the DocumentFile delete decides,
     * or false if no document is found; on other releases except KitKat the result is whether the
     * file is now gone; on KitKat it deletes through the content resolver and checks existence,
     * returning false on a null URI or an exception.
     */
    private boolean deleteFile(Context context, File file) {
        boolean fileDelete = FileUtils.rmdir(file, context);
        // Runs even after rmdir succeeded; its false result then does not matter because
        // fileDelete already holds true.
        boolean deleteFlag = file.delete();
        if (!deleteFlag) {
            if (!fileDelete) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && FileUtils.isOnExtSdCard(file, context)) {
                    DocumentFile document = FileUtils.getDocumentFile(context, file, false);
                    if (document != null) {
                        return document.delete();
                    }
                } else if (Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT) {
                    return !file.exists();
                } else {
                    ContentResolver contentResolver = context.getContentResolver();
                    try {
                        Uri uri = FileUtils.getUriFromFile(file.getAbsolutePath(), context);
                        if (uri != null) {
                            contentResolver.delete(uri, null, null);
                            return !file.exists();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                return true;
            }
        } else {
            return true;
        }
        return false;
    }

    private Uri getRootUri(Intent resultData) {
        final Uri treeUri = resultData.getData();
        if (treeUri != null) {
            String uriString = treeUri.toString();
            final int percentIndex = uriString.indexOf("%");
            if (percentIndex > -1) {
                uriString = uriString.substring(0, percentIndex + 3);
            }
            PrefUtils.putString(PreviewActivity.this, KeyConst.KEY_ROOT_PATH, uriString);
            return Uri.parse(uriString);
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK removes the Realm row and closes with RESULT_OK, since the system already
        // removed the file. The return runs either way, so a cancelled delete never reaches the
        // guide dialog below.
        if (requestCode == DELETE_FILE_RQ) {
            if (resultCode == Activity.RESULT_OK) {
                RealmDAO.deleteStudio(mStudioModel.getPath(), PreviewActivity.this);
                Toast.makeText(PreviewActivity.this, R.string.delete_file, Toast.LENGTH_SHORT).show();
                setResult(Activity.RESULT_OK, new Intent());
                finish();
            }
            return;
        }
        // REQUEST_CODE_OPEN_DOCUMENT_TREE comes from requestPermissionSd. Any other non-delete
        // result, including a cancel, shows the guide dialog instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (resultCode == Activity.RESULT_OK && requestCode == Statistic.REQUEST_CODE_OPEN_DOCUMENT_TREE && data != null) {
                Uri treeUri = getRootUri(data);
                if (treeUri == null) {
                    return;
                }
                // Only the read and write grant bits from the returned intent are kept for the
                // persistable permission; if taking it throws, handling stops silently.
                int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                try {
                    getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                // Checks again whether the item's folder is now writable. On success only a
                // full-screen ad is shown; nothing here repeats the delete.
                boolean isWritable = FileUtils.isWritableNormalOrSaf(new File(mStudioModel.getPath()).getParentFile(), PreviewActivity.this);
                if (isWritable) {
                    AdmobFull.show(20);
                } else {
                    Toast.makeText(PreviewActivity.this, R.string.reques_faild, Toast.LENGTH_SHORT).show();
                }
            } else {
                FileUtils.guideDialogForLEXA(PreviewActivity.this);
            }
        }
    }

    /**
     * The last removable volume reported is used. From API N up to before Q, access to the whole
     * volume is requested with REQUEST_CODE_OPEN_DOCUMENT_TREE. Q and later, or below N, only show
     * the guide dialog. With no removable volume found on N and later, nothing happens.
     */
    private void requestPermissionSd() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StorageManager storageManager = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
            StorageVolume storageVolume = null;
            if (storageManager != null) {
                for (StorageVolume volume : storageManager.getStorageVolumes()) {
                    if (volume.isRemovable()) {
                        storageVolume = volume;
                    }
                }
            }
            if (storageVolume != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    FileUtils.guideDialogForLEXA(PreviewActivity.this);
                } else {
                    Intent intent = storageVolume.createAccessIntent(null);
                    startActivityForResult(intent, Statistic.REQUEST_CODE_OPEN_DOCUMENT_TREE);
                }
            }
        } else {
            FileUtils.guideDialogForLEXA(PreviewActivity.this);
        }
    }

    /**
     * Turns each GalleryModel into a StudioModel in the background. onPostExecute appends them to
     * mStudioModelList on the main thread, unless onDestroy has dropped the list.
     */
    public class ConvertData extends AsyncTask<Void, Void, Void> {
        /**
         * Results are gathered in the task's own list so mStudioModelList is touched only on the
         * main thread in onPostExecute.
         */
        private final List<StudioModel> mConverted = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... voids) {
            // Reads the shared static gallery list; when it is null nothing is converted and
            // onPostExecute finishes the activity.
            if (GalleryUtils.galleryDialogList != null) {
                for (GalleryModel galleryModel : GalleryUtils.galleryDialogList) {
                    StudioModel studioModel = new StudioModel();
                    studioModel.setName(new File(galleryModel.realmGet$path()).getName());
                    studioModel.setPath(galleryModel.realmGet$path());
                    // The content URI is built only after Q, matching the versions where share and
                    // delete use it.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                        if (galleryModel.realmGet$isVideo()) {
                            studioModel.setUri(ContentUrisFactory.withAppendedId(galleryModel.realmGet$id(), MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO).toString());
                        } else {
                            studioModel.setUri(ContentUrisFactory.withAppendedId(galleryModel.realmGet$id(), MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE).toString());
                        }
                    }
                    studioModel.setVideo(galleryModel.realmGet$isVideo());
                    studioModel.setDuration(galleryModel.realmGet$duration());
                    studioModel.setTimeAdd(galleryModel.realmGet$date());
                    mConverted.add(studioModel);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (mStudioModelList != null) {
                mStudioModelList.addAll(mConverted);
            }
            // An empty or dropped list closes the activity. Otherwise the start item and pager are
            // set up as in studio mode, with mCurrentPosition indexing the converted list.
            if (mStudioModelList != null && mStudioModelList.size() > 0) {
                mStudioModel = mStudioModelList.get(mCurrentPosition);
                new Handler().postDelayed(PreviewActivity.this::initViewpager, 200);
                statesButton();
            } else {
                finish();
            }
        }
    }
}
