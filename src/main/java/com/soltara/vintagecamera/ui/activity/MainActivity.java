/*
 * Runs the home screen: a grid of saved studio items from RealmDAO, a fixed three-column sample
 * grid, and a toolbar for camera, gallery import, settings, store, sharing, deleting and sorting.
 * On first launch a spotlight on the add button must be dismissed before other taps do anything.
 * Camera and gallery actions first pass through a permission dialog, runtime requests and, if
 * needed, app settings, and clickType carries the chosen action across these steps. Selection mode
 * is shared between StudioAdapter, the select toolbar and the selected flags on each StudioModel.
 * Full-screen ads, Firebase events and a rate dialog on exit are wired around these actions.
 */
package com.soltara.vintagecamera.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallavan.core.AdmobFull;
import com.dallavan.core.AdmobFullHelper;
import com.dallavan.core.BRateApp;
import com.dallavan.core.PreloadNativeAdsList;
import com.soltara.vintagecamera.R;
import com.soltara.vintagecamera.menu.PopupHelper;
import com.soltara.vintagecamera.model.StudioModel;
import com.soltara.vintagecamera.realm_helper.RealmDAO;
import com.soltara.vintagecamera.service.LoadAdsService;
import com.soltara.vintagecamera.ui.adapter.StudioAdapter;
import com.soltara.vintagecamera.ui.adapter.StudioDefaultAdapter;
import com.soltara.vintagecamera.ui.base.BaseActivity;
import com.soltara.vintagecamera.ui.custom.view.GridSpacingItemDecoration;
import com.soltara.vintagecamera.ui.dialog.DialogDeleteFile;
import com.soltara.vintagecamera.ui.dialog.DialogGallery;
import com.soltara.vintagecamera.ui.dialog.DialogPermission;
import com.soltara.vintagecamera.ui.fragment.SettingFragment;
import com.soltara.vintagecamera.ui.fragment.StoreFragment;
import com.soltara.vintagecamera.util.AdNativeHelper;
import com.soltara.vintagecamera.util.ContentProviderUtils;
import com.soltara.vintagecamera.util.FileUtils;
import com.soltara.vintagecamera.util.FiltersList;
import com.soltara.vintagecamera.util.GalleryUtils;
import com.soltara.vintagecamera.util.KeyConst;
import com.soltara.vintagecamera.util.PermissionHelper;
import com.soltara.vintagecamera.util.PrefUtils;
import com.soltara.vintagecamera.util.RatioHelper;
import com.soltara.vintagecamera.util.SoundManager;
import com.soltara.vintagecamera.util.Statistic;
import com.soltara.vintagecamera.util.SystemUtils;
import com.soltara.vintagecamera.util.firebase.FirebaseHelper;
import com.soltara.vintagecamera.util.firebase.RemoteConfigUtil;
import com.takusemba.spotlight.OnSpotlightListener;
import com.takusemba.spotlight.Spotlight;
import com.takusemba.spotlight.Target;
import com.takusemba.spotlight.shape.Circle;
import com.tbruyelle.rxpermissions3.RxPermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener,
    DialogPermission.DialogPermissionListener, StudioAdapter.OnStudioListener, DialogDeleteFile.OnDialogDeleteListener,
    PopupHelper.PopupMenuListener {

  /**
   * Other components can post a message here to reload the studio list. It is created in initViews
   * and set to null in onDestroy, so senders must check for null.
   */
  public static Handler sHandlerUpdate;
  /**
   * True from initViews until onDestroy, so other code can tell whether this screen is alive.
   */
  public static boolean isMainActivity;
  /**
   * Set by the full-screen ad callbacks: true after a load succeeds, false after a load fails.
   */
  public static boolean isLoadAd;
  private static final int RQ_PERMISSION_SETTING = 1909;
  private final static int REQ_CODE_SELECT_PICTURE = 11;
  private final static int REQ_CODE_SELECT_VIDEO = 12;
  private RecyclerView rvStudio, rvDefault;
  private TextView tvNumber;
  private List<StudioModel> mStudioModelList = new ArrayList<>();
  /**
   * Holds the items chosen when the delete button is tapped, until the confirmation dialog calls
   * clickConfirmDelete.
   */
  private List<StudioModel> mFilesDelete;
  private BRateApp bRateApp;
  private Spotlight mSpotlight;
  private ImageView ivCheck, ivAdsHome;
  /**
   * Set in onStop so the next onResume re-reads the camera picture sizes once.
   */
  private boolean isStop = false;
  private StudioAdapter mAdapterStudio;

  @Override
  protected int getLayoutResourceId() {
    return R.layout.activity_main;
  }

  @Override
  protected void initViews() {
    // addControl must run before addEvent and the grid setup, since those use the views it looks
    // up.
    isMainActivity = true;
    addControl();
    addEvent();
    // Remote config and Firebase are set up only if an earlier start has not already loaded remote
    // config.
    if (!RemoteConfigUtil.IS_FIRE_BASE_REMOTE_SUCCESS) {
      RemoteConfigUtil.init(this);
      FirebaseHelper.init(this);
    }
    AdmobFull.init(this, getString(R.string.admob_full_id), new AdmobFullHelper.AdFullListener() {
      @Override
      public void onAdLoaded() {
        isLoadAd = true;
      }

      @Override
      public void onAdFailedToLoad(int i) {
        isLoadAd = false;
      }

      @Override
      public void onAdClosed() {

      }
    });
    buildAppRate();
    startService(new Intent(this, LoadAdsService.class));
    GalleryUtils.initGallery();
    initRvDefault();
    initRvStudio();

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
    // The no-argument Handler binds to the looper of the thread running initViews, the UI thread.
    // Each message reloads the list only when every permission is granted, because reading the
    // items needs storage access.
    sHandlerUpdate = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        if (isCheckAllPermissionGranted()) {

          mStudioModelList.clear();
          mStudioModelList.addAll(RealmDAO.getDataTableStudio(MainActivity.this));

          mAdapterStudio.notifyDataSetChanged();
        }

        super.handleMessage(msg);
      }
    };
    // The spotlight is started last so it sits over the fully built screen.
    initSpotlight();
    FirebaseHelper.logEvent("main_start");
  }

  private void addControl() {
    rvDefault = findViewById(R.id.rv_default);
    rvStudio = findViewById(R.id.rv_studio);
    tvNumber = findViewById(R.id.tv_number);
    ivCheck = findViewById(R.id.iv_check);
    ivAdsHome = findViewById(R.id.iv_ads_home);
    // The iv_ads_home image must be an animation-list drawable, or this cast throws
    // ClassCastException.
    AnimationDrawable frameAnimation = (AnimationDrawable) ivAdsHome.getDrawable();
    frameAnimation.start();
  }

  private void addEvent() {
    findViewById(R.id.iv_camera).setOnClickListener(this);
    findViewById(R.id.btn_add).setOnClickListener(this);
    findViewById(R.id.iv_setting).setOnClickListener(this);
    findViewById(R.id.iv_store).setOnClickListener(this);
    findViewById(R.id.iv_share).setOnClickListener(this);
    findViewById(R.id.iv_check).setOnClickListener(this);
    findViewById(R.id.iv_more).setOnClickListener(this);
    findViewById(R.id.iv_delete).setOnClickListener(this);
    findViewById(R.id.iv_ads_home).setOnClickListener(this);
  }

  private void initRvDefault() {
    StudioDefaultAdapter adapterDefault = new StudioDefaultAdapter(this);
    GridLayoutManager gridLayout = new GridLayoutManager(this, 3);
    rvDefault.setLayoutManager(gridLayout);
    rvDefault.setAdapter(adapterDefault);
    // The listener returns true for every touch event, so the sample grid cannot be scrolled or
    // tapped.
    rvDefault.setOnTouchListener((v, event) -> true);
    int spacingInPixels = getResources().getDimensionPixelSize(R.dimen._4sdp);
    rvDefault.addItemDecoration(new GridSpacingItemDecoration(3, spacingInPixels, false));
  }

  private void initRvStudio() {

    mAdapterStudio = new StudioAdapter(this, mStudioModelList, this);
    GridLayoutManager gridLayout = new GridLayoutManager(this, 3);
    rvStudio.setLayoutManager(gridLayout);
    rvStudio.setAdapter(mAdapterStudio);
    int spacingInPixels = getResources().getDimensionPixelSize(R.dimen._4sdp);
    rvStudio.addItemDecoration(new GridSpacingItemDecoration(3, spacingInPixels, false));
  }

  private void initSpotlight() {
    if (PrefUtils.getBoolean(this, KeyConst.KEY_SHOW_SPOTLIGHT, false)) {
      return;
    } else {
      // Posting delays the build until btn_add has been laid out, so the spotlight can use its
      // position as the anchor.
      findViewById(R.id.btn_add).post(() -> {

        FrameLayout view = new FrameLayout(MainActivity.this);
        View overlay = getLayoutInflater().inflate(R.layout.layout_target, view);
        float w = getResources().getDimension(R.dimen._90sdp);
        // The circle radius is the _90sdp dimension divided by 2.2. For example, 99 px gives a
        // radius of 45 px.
        Target target = new Target.Builder().setAnchor(findViewById(R.id.btn_add))
            .setShape(new Circle(w / 2.2f)).setOverlay(overlay).build();

        mSpotlight = new Spotlight.Builder(MainActivity.this)
            .setTargets(target)
            .setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.colorBlack))
            .setDuration(500L).setAnimation(new DecelerateInterpolator(2f))
            .setOnSpotlightListener(new OnSpotlightListener() {
              @Override
              public void onStarted() {
              }

              @Override
              public void onEnded() {
                // onEnded runs once the spotlight finishes, and it goes straight into the gallery
                // flow. If permissions are missing, it opens the same permission dialog as the add
                // button.
                clickType = DialogPermission.CLICK_GALLERY;
                if (!isCheckAllPermissionGranted()) {
                  DialogPermission dialogPermission = DialogPermission.newInstance(DialogPermission.CLICK_GALLERY);
                  dialogPermission.setListener(MainActivity.this);
                  dialogPermission.show(getSupportFragmentManager(), DialogPermission.class
                      .getSimpleName());
                }
              }
            }).build();
        mSpotlight.start();
      });

    }
  }

  /**
   * The native ad is loaded only once there is at least one item. The sample grid is hidden from
   * five items up, keeping its space because it is INVISIBLE rather than GONE. For example, 4
   * items leave it visible and 5 hide it.
   */
  private void setStatesTooltip() {
    if (mStudioModelList == null) {
      return;
    }
    if (mStudioModelList.size() > 0) {
      AdNativeHelper.initAdNativeHome(this, R.id.container_ad_native);
    }
    if (mStudioModelList.size() >= 5) {
      rvDefault.setVisibility(View.INVISIBLE);
    } else {
      rvDefault.setVisibility(View.VISIBLE);
    }
  }

  /**
   * The select toolbar and the camera, ads and setting buttons replace each other, so exactly one
   * group shows at a time.
   */
  private void setStatesMenuSelect(boolean isShow) {
    if (isShow) {
      findViewById(R.id.menu_select_item).setVisibility(View.VISIBLE);
      findViewById(R.id.iv_camera).setVisibility(View.GONE);
      findViewById(R.id.iv_ads_home).setVisibility(View.GONE);
      findViewById(R.id.iv_setting).setVisibility(View.GONE);
    } else {
      findViewById(R.id.menu_select_item).setVisibility(View.GONE);
      findViewById(R.id.iv_camera).setVisibility(View.VISIBLE);
      findViewById(R.id.iv_ads_home).setVisibility(View.VISIBLE);
      findViewById(R.id.iv_setting).setVisibility(View.VISIBLE);
    }
  }

  /**
   * Recounts the selected items on each call. Any count above zero shows the checked icon, and
   * zero shows the unchecked one.
   */
  private void updateTextNumber() {
    int number = 0;
    for (StudioModel model : mStudioModelList) {
      if (model.isSelected()) {
        number++;
      }
    }
    tvNumber.setText(number + "");
    if (number > 0) {
      ivCheck.setImageResource(R.drawable.ic_check_black);
    } else {
      ivCheck.setImageResource(R.drawable.ic_un_check_black);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A picked picture is resolved to a file path and passed to EditPhotoActivity. RESULT_OK is
    // required here because data is read.
    if (requestCode == REQ_CODE_SELECT_PICTURE && resultCode == RESULT_OK) {
      String photoPath = FileUtils.getPath(this, data.getData());
      Intent intent = new Intent(this, EditPhotoActivity.class);
      intent.putExtra(KeyConst.KEY_PHOTO_PATH, photoPath);
      startActivity(intent);
    } else if (requestCode == RQ_PERMISSION_SETTING) {
      if (isCheckAllPermissionGranted()) {
        // The action that started the permission flow resumes here: the camera for CLICK_CAMERA,
        // and the gallery dialog for anything else.
        if (clickType == DialogPermission.CLICK_CAMERA) {
          startCameraPreview();
        } else {
          DialogGallery dialog = new DialogGallery();
          dialog.show(getSupportFragmentManager(), DialogGallery.class.getSimpleName());
        }
        getSupportedPictureSizes();
        FiltersList.getInstance().init();
      }
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    isStop = true;
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Sound playback is shut down whenever this screen returns to the front.
    SoundManager.getInstance().shutdown();

    // The list is reloaded only with all permissions granted; otherwise the items already in it
    // stay. The tooltip state and the adapter are refreshed in both cases.
    if (isCheckAllPermissionGranted()) {
      mStudioModelList.clear();
      mStudioModelList.addAll(RealmDAO.getDataTableStudio(this));
    }

    setStatesTooltip();
    if (mAdapterStudio != null) {
      mAdapterStudio.notifyDataSetChanged();
    }

    // Picture sizes are re-read only after a real stop, not after a short pause.
    if (isStop) {
      isStop = false;
      getSupportedPictureSizes();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    FiltersList.getInstance().destroy();
    GalleryUtils.releaseData();
    PreloadNativeAdsList.getInstance().destroy();
    AdmobFull.destroy();
    // Clearing the static handler means later senders find null instead of posting to this
    // destroyed screen.
    if (sHandlerUpdate != null) {
      sHandlerUpdate = null;
    }
    isMainActivity = false;
  }

  /**
   * Records whether the camera or the gallery started the permission flow, so it can resume after
   * a round trip through settings.
   */
  int clickType = 0;

  @Override
  public void onClick(View v) {

    new RxPermissions(this);

    // Until the spotlight has been dismissed, every button except btn_add is ignored.
    if (!PrefUtils.getBoolean(this, KeyConst.KEY_SHOW_SPOTLIGHT, false) && v.getId() != R.id.btn_add) {
      return;
    }
    // A timed full-screen ad is shown for every button except camera, add, delete and the ads
    // button. Add shows one itself, only once the gallery opens.
    if (v.getId() != R.id.iv_camera && v.getId() != R.id.btn_add && v.getId() != R.id.iv_delete
        && v.getId() != R.id.iv_ads_home) {
      AdmobFull.show(RemoteConfigUtil.getTimeToShowFullAd());
    }
    switch (v.getId()) {
      case R.id.iv_camera:

        clickType = DialogPermission.CLICK_CAMERA;
        if (!isCheckAllPermissionGranted()) {
          DialogPermission dialogPermission = DialogPermission.newInstance(DialogPermission.CLICK_CAMERA);
          dialogPermission.setListener(this);
          dialogPermission.show(getSupportFragmentManager(), DialogPermission.class
              .getSimpleName());
        } else {
          startCameraPreview();
        }
        FirebaseHelper.logEvent("main_camera_click");
        break;
      case R.id.iv_setting:
        addFragment(SettingFragment.newInstance(), R.id.container_main, SettingFragment.class.getSimpleName());
        FirebaseHelper.logEvent("main_setting_click");
        break;
      case R.id.iv_check:
        // Toggles all at once: if any item is selected, all are cleared; otherwise all are
        // selected. For example, 3 of 7 selected gives count "0", and none selected gives "7". The
        // flags are set inside a transaction on the studio Realm, as in itemLongClick and
        // onBackPressed.
        int numberCheck = 0;
        for (StudioModel model : mStudioModelList) {
          if (model.isSelected()) {
            numberCheck++;
          }
        }
        RealmDAO.getRealmStudio(this).beginTransaction();

        if (numberCheck > 0) {

          for (StudioModel model : mStudioModelList) {
            model.setSelected(false);
          }
          ivCheck.setImageResource(R.drawable.ic_un_check_black);
          tvNumber.setText("0");
        } else {

          for (StudioModel model : mStudioModelList) {
            model.setSelected(true);
          }
          ivCheck.setImageResource(R.drawable.ic_check_black);
          tvNumber.setText(mStudioModelList.size() + "");
        }
        RealmDAO.getRealmStudio(this).commitTransaction();

        mAdapterStudio.notifyDataSetChanged();
        break;
      case R.id.btn_add:
        // The first tap while the spotlight shows only dismisses it and stores that it was seen.
        // The gallery flow then continues from the spotlight's onEnded.
        if (mSpotlight != null) {

          mSpotlight.finish();
          mSpotlight = null;
          PrefUtils.putBoolean(MainActivity.this, KeyConst.KEY_SHOW_SPOTLIGHT, true);
          return;
        }
        clickType = DialogPermission.CLICK_GALLERY;
        if (!isCheckAllPermissionGranted()) {
          DialogPermission dialogPermission = DialogPermission.newInstance(DialogPermission.CLICK_GALLERY);
          dialogPermission.setListener(this);
          dialogPermission.show(getSupportFragmentManager(), DialogPermission.class
              .getSimpleName());
        } else {
          DialogGallery dialog = new DialogGallery();
          dialog.show(getSupportFragmentManager(), DialogGallery.class.getSimpleName());
          AdmobFull.show(RemoteConfigUtil.getTimeToShowFullAd());
        }
        FirebaseHelper.logEvent("main_add_click");
        break;
      case R.id.iv_store:
        addFragment(StoreFragment.newInstance(), R.id.container_main, StoreFragment.class.getSimpleName());
        FirebaseHelper.logEvent("main_store_click");
        break;
      case R.id.iv_share:
        List<File> filesShare = new ArrayList<>();
        // isVideo ends up as the flag of the last selected item. It is only passed on in the
        // single-file case, where that item is the one shared.
        boolean isVideo = false;
        for (StudioModel model : mStudioModelList) {
          if (model.isSelected()) {
            filesShare.add(new File(model.getPath()));
            isVideo = model.isVideo();
          }
        }
        // With nothing selected, a toast asks the user to choose a file and nothing is shared.
        if (filesShare.size() == 0) {
          Toast.makeText(this, R.string.choose_file, Toast.LENGTH_SHORT).show();
          return;
        }
        if (filesShare.size() == 1) {
          SystemUtils.shareFile(this, filesShare.get(0), isVideo);
        } else {
          SystemUtils.shareMultiple(filesShare, this);
        }
        break;
      case R.id.iv_delete:
        // The list is rebuilt on every tap, so it always matches the current selection. An empty
        // selection shows a toast instead of the dialog.
        mFilesDelete = new ArrayList<>();
        for (StudioModel model : mStudioModelList) {
          if (model.isSelected()) {
            mFilesDelete.add(model);
          }
        }
        if (mFilesDelete.size() == 0) {
          Toast.makeText(this, R.string.choose_file, Toast.LENGTH_SHORT).show();
          return;
        }
        DialogDeleteFile dialogDeleteFile = new DialogDeleteFile();

        dialogDeleteFile.setOnDialogDeleteListener(this);
        dialogDeleteFile
            .show(getSupportFragmentManager(), DialogDeleteFile.class.getSimpleName());
        break;
      case R.id.iv_more:
        View targetView = findViewById(R.id.iv_more);
        PopupHelper popupHelper = new PopupHelper(this,
            targetView, R.menu.menu_item_sort, this);
        final PopupMenu popupMenu = popupHelper.initMenuPopup();
        // Marks the stored sort order as checked before the menu is shown.
        settingPopupSort(popupMenu);
        popupMenu.show();
        break;
      case R.id.iv_ads_home:
        AdmobFull.show();
        break;
    }
  }

  private void startCameraPreview() {
    // CAM_DEFAULT picks the camera screen by API level (CameraActivity2 on Lollipop and above),
    // CAM_1 forces CameraActivity and CAM_2 forces CameraActivity2. Any other value starts nothing.
    int optionCam = PrefUtils.getInt(this, KeyConst.KEY_SETTING_OPTION_CAM, Statistic.CAM_DEFAULT);
    switch (optionCam) {
      case Statistic.CAM_DEFAULT:
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          startActivity(new Intent(MainActivity.this, CameraActivity2.class));
        } else {
          startActivity(new Intent(MainActivity.this, CameraActivity.class));
        }
        break;
      case Statistic.CAM_1:
        startActivity(new Intent(MainActivity.this, CameraActivity.class));
        break;
      case Statistic.CAM_2:
        startActivity(new Intent(MainActivity.this, CameraActivity2.class));
        break;
    }
  }

  private void settingPopupSort(PopupMenu popupMenu) {
    int sortBy = PrefUtils.getInt(getApplicationContext(), KeyConst.KEY_SORT_BY);
    switch (sortBy) {
      case Statistic.NAME_SORT_DESC:
        // Menu items are found by index, so this relies on menu_item_sort listing date ascending,
        // date descending, name ascending and name descending in that order. A stored value that
        // matches no case checks nothing.
        popupMenu.getMenu().getItem(3).setChecked(true);
        break;
      case Statistic.NAME_SORT_ASC:
        popupMenu.getMenu().getItem(2).setChecked(true);
        break;
      case Statistic.DATE_SORT_DESC:
        popupMenu.getMenu().getItem(1).setChecked(true);
        break;
      case Statistic.DATE_SORT_ASC:
        popupMenu.getMenu().getItem(0).setChecked(true);
        break;
    }
  }

  @Override
  public void allowPermission(int type) {
    RxPermissions rxPermissions = new RxPermissions(this);

    // Above Android Q, WRITE_EXTERNAL_STORAGE is left out of the request. requestEachCombined
    // emits one result: it is granted only if every permission is granted, and it asks for a
    // rationale if any permission does.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
      rxPermissions.requestEachCombined(Manifest.permission.READ_EXTERNAL_STORAGE,
          Manifest.permission.CAMERA,
          Manifest.permission.RECORD_AUDIO
      ).subscribe(permission -> {
        if (permission.granted) {
          // PermissionHelper's check is repeated before continuing, since it decides access across
          // this screen.
          if (isCheckAllPermissionGranted()) {
            if (type == DialogPermission.CLICK_CAMERA) {
              startCameraPreview();
            } else {
              DialogGallery dialog = new DialogGallery();
              dialog.show(getSupportFragmentManager(), DialogGallery.class.getSimpleName());
            }
            getSupportedPictureSizes();
            FiltersList.getInstance().init();
          }
        } else if (!permission.shouldShowRequestPermissionRationale) {
          showDialogSettingPermiss();
        }

      });
    } else {
      rxPermissions.requestEachCombined(
          Manifest.permission.READ_EXTERNAL_STORAGE,
          Manifest.permission.WRITE_EXTERNAL_STORAGE,
          Manifest.permission.CAMERA,
          Manifest.permission.RECORD_AUDIO
      ).subscribe(permission -> {
        // Same flow as the branch above, with write storage also requested.
        if (permission.granted) {

          if (isCheckAllPermissionGranted()) {
            if (type == DialogPermission.CLICK_CAMERA) {
              startCameraPreview();
            } else {
              DialogGallery dialog = new DialogGallery();
              dialog.show(getSupportFragmentManager(), DialogGallery.class.getSimpleName());
            }
            getSupportedPictureSizes();
            FiltersList.getInstance().init();
          }

        } else if (!permission.shouldShowRequestPermissionRationale) {
          showDialogSettingPermiss();
        }

      });
    }

  }

  private void showDialogSettingPermiss() {
    String title = getString(R.string.permission_required);
    // The message is the reason followed by three numbered steps for enabling the permission in
    // settings.
    String message = getString(R.string.vintage_cam_needs_access)
        + "\n \n1. " + getString(R.string.open_setting)
        + "\n2. " + getString(R.string.tap_permission)
        + "\n3. " + getString(R.string.turn_on_permiss);
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(title);
    builder.setMessage(message);
    builder.setNegativeButton(getString(R.string.open_setting), (dialog, which) -> {
      Intent intent = new Intent();
      intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      // A "package:" URI opens the details page for this app. Its result comes back to
      // onActivityResult under RQ_PERMISSION_SETTING.
      intent.setData(Uri.parse("package:" + getPackageName()));
      startActivityForResult(intent, RQ_PERMISSION_SETTING);
      dialog.cancel();
    });
    AlertDialog alert = builder.create();
    alert.show();
  }

  /**
   * Fills RatioHelper's list of supported ratios once per process. It returns early without
   * permissions or when the list is already filled.
   */
  private void getSupportedPictureSizes() {
    if (!isCheckAllPermissionGranted()) {
      return;
    }
    if (RatioHelper.getInstance().mRatioList != null && RatioHelper.getInstance().mRatioList.size() > 0) {
      return;
    }
    Camera camera = null;
    try {
      // Camera.open() opens the first back-facing camera and returns null if there is none. The
      // finally block releases it so other screens can open it.
      camera = Camera.open();
      if (camera != null) {
        Camera.Parameters params = camera.getParameters();
        List<Camera.Size> sizeList = params.getSupportedPictureSizes();
        RatioHelper.getInstance().initListRatioSupported(this, sizeList, true);
      }
    } catch (RuntimeException e) {
      // Another app holds the camera or its service failed: the sizes stay unread, and the next
      // call reads them.
    } finally {
      if (camera != null) {
        camera.release();
      }
    }
  }

  @Override
  public void itemClickStudio(int position, StudioModel model, boolean isSelected, View view) {
    // Item taps do nothing until the spotlight has been dismissed.
    if (!PrefUtils.getBoolean(this, KeyConst.KEY_SHOW_SPOTLIGHT, false)) {
      return;
    }
    // A tap that selects an item only updates the counter. Any other tap opens the preview at this
    // position, unless the file is gone from disk.
    if (isSelected) {
      updateTextNumber();
    } else {
      File f = new File(model.getPath());
      if (!f.exists()) {
        Toast.makeText(this, R.string.pic_not_exists, Toast.LENGTH_SHORT).show();
        return;
      }
      Intent intent = new Intent(this, PreviewActivity.class);
      intent.putExtra(KeyConst.PUT_POSITION_CURRENT_PREVIEW, position);
      intent.putExtra(KeyConst.PUT_IS_GALLERY_PREVIEW, false);
      startActivity(intent);
    }
    FirebaseHelper.logEvent("main_item_studio_click");
  }

  @Override
  public void itemLongClick(boolean isShow) {
    if (!PrefUtils.getBoolean(this, KeyConst.KEY_SHOW_SPOTLIGHT, false)) {
      return;
    }
    // Hiding the select toolbar also clears every selected flag, so leaving selection mode never
    // keeps a selection.
    setStatesMenuSelect(isShow);
    if (!isShow) {

      RealmDAO.getRealmStudio(this).beginTransaction();
      for (StudioModel model : mStudioModelList) {
        model.setSelected(false);
      }
      RealmDAO.getRealmStudio(this).commitTransaction();
    }
    updateTextNumber();
  }

  private void buildAppRate() {
    // finish() is passed as the callback the rate dialog runs, and the dialog is set to show every
    // time.
    bRateApp = new BRateApp.Builder(this,
        getString(R.string.admob_native_ad),
        () -> finish())
        .isPremium(false)
        .displayDoNotShowAgain(false)
        .useBottomSheetDialog(true)
        .setAlwaysRate(true)
        .build();
  }

  private void showAppRate() {
    if (bRateApp != null) {
      // The full-screen ad is shown only when the rate dialog reports that it was displayed.
      if (bRateApp.show()) {
        AdmobFull.show();
      }
    }
  }

  @Override
  public void onBackPressed() {
    // Back presses first pop added fragments such as settings or store. Next they leave selection
    // mode, and only then show the rate dialog.
    if (getSupportFragmentManager().getBackStackEntryCount() <= 0) {
      if (mAdapterStudio != null && mAdapterStudio.isCheckSelect) {
        mAdapterStudio.isCheckSelect = false;

        RealmDAO.getRealmStudio(this).beginTransaction();
        for (StudioModel model : mStudioModelList) {
          model.setSelected(false);
        }
        RealmDAO.getRealmStudio(this).commitTransaction();

        mAdapterStudio.notifyDataSetChanged();
        setStatesMenuSelect(false);
      } else {
        showAppRate();
      }
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public void clickConfirmDelete() {

    // Each selected item's media is deleted through the content provider that matches its type,
    // and its Realm row is removed. The list is then reloaded from RealmDAO, not trimmed in place.
    if (mFilesDelete != null) {
      for (StudioModel model : mFilesDelete) {
        if (model.isVideo()) {
          ContentProviderUtils.deleteVideo(MainActivity.this, model.getPath());
        } else {
          ContentProviderUtils.deleteImage(MainActivity.this, model.getPath());
        }

        RealmDAO.deleteStudio(model, this);
      }
    }
    mAdapterStudio.isCheckSelect = false;
    mStudioModelList.clear();
    mStudioModelList.addAll(RealmDAO.getDataTableStudio(this));

    mAdapterStudio.notifyDataSetChanged();
    setStatesTooltip();
    setStatesMenuSelect(false);
  }

  @Override
  public void itemMenuPopupSelect(MenuItem menuItem) {
    // Only the chosen order is stored; nothing is sorted here. The list is re-read from RealmDAO
    // after the choice is saved.
    switch (menuItem.getItemId()) {
      case R.id.btn_date_ascen:
        PrefUtils.putInt(this, KeyConst.KEY_SORT_BY, Statistic.DATE_SORT_ASC);
        break;
      case R.id.btn_date_descen:
        PrefUtils.putInt(this, KeyConst.KEY_SORT_BY, Statistic.DATE_SORT_DESC);
        break;
      case R.id.btn_name_ascen:
        PrefUtils.putInt(this, KeyConst.KEY_SORT_BY, Statistic.NAME_SORT_ASC);
        break;
      case R.id.btn_name_descen:
        PrefUtils.putInt(this, KeyConst.KEY_SORT_BY, Statistic.NAME_SORT_DESC);
        break;
    }

    mStudioModelList.clear();
    mStudioModelList.addAll(RealmDAO.getDataTableStudio(this));

    mAdapterStudio.notifyDataSetChanged();
  }

  /**
   * Delegates to PermissionHelper with the application context, and it is the single check used
   * throughout this screen.
   */
  final boolean isCheckAllPermissionGranted() {
    return PermissionHelper.isCheckAllPermissionGranted(getApplicationContext());
  }
}
