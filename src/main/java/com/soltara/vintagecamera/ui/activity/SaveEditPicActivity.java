/*
 * Shows a saved edited photo under an ad banner and offers sharing to three specific apps, sharing
 * to any app, or confirming and returning. The preview is loaded with Glide from a content URI on
 * API levels above Q and from a file path on older ones, and the app-specific share buttons pick
 * their source by the same rule. Each of those buttons first checks that the target package is
 * installed and shows a toast if it is not. Leaving through back or destroy calls the full-screen
 * ad helper with a timing value from remote config.
 */
package com.soltara.vintagecamera.ui.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import com.dallavan.core.AdmobAdaptiveBanner;
import com.dallavan.core.AdmobFull;
import com.soltara.vintagecamera.R;
import com.soltara.vintagecamera.ui.base.BaseActivity;
import com.soltara.vintagecamera.util.KeyConst;
import com.soltara.vintagecamera.util.SystemUtils;
import com.soltara.vintagecamera.util.firebase.FirebaseHelper;
import com.soltara.vintagecamera.util.firebase.RemoteConfigUtil;
import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;

public class SaveEditPicActivity extends BaseActivity implements View.OnClickListener {
    private String mPath = "";
    private String mUri = "";
    private PhotoView ivPreview;


    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_save_edit_pic;
    }

    @Override
    protected void initViews() {
        addControl();
        addEvent();
        initAds();
        // Both extras are read, but only one is used for the preview, chosen by API level, so the
        // caller has to supply the one that matches the device.
        mPath = getIntent().getStringExtra(KeyConst.KEY_PATH_PIC);
        mUri = getIntent().getStringExtra(KeyConst.KEY_URI_PIC);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q)
            Glide.with(this).load(mUri).into(ivPreview);
        else
            Glide.with(this).load(mPath).into(ivPreview);
    }

    private void addControl() {
        ivPreview = findViewById(R.id.iv_preview);
    }

    private void addEvent() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_twitter).setOnClickListener(this);
        findViewById(R.id.iv_instar).setOnClickListener(this);
        findViewById(R.id.iv_fb).setOnClickListener(this);
        findViewById(R.id.iv_more).setOnClickListener(this);
        findViewById(R.id.iv_save).setOnClickListener(this);
    }

    private void initAds() {
        AdmobAdaptiveBanner.init(this, findViewById(R.id.container_ads))
                .setAdUnitId(getString(R.string.admob_banner_ad))
                .loadAd();
    }


    @Override
    public void onClick(View view) {
        PackageManager pm = getPackageManager();
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_fb:
                // The share goes out only when the package is installed; the click event is logged
                // in both cases.
                if (isPackageInstalled("com.facebook.katana", pm)) {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                        SystemUtils.chooserIntentSharePic("com.facebook.katana", this, Uri.parse(mUri));
                    } else {
                        File filePic = new File(mPath);
                        SystemUtils.chooserIntentSharePic("com.facebook.katana", this, filePic);
                    }
                } else
                    Toast.makeText(this, getString(R.string.need_install_app), Toast.LENGTH_SHORT).show();
                FirebaseHelper.logEvent("edit_photo_save_share_facebook_click");
                break;
            case R.id.iv_instar:
                if (isPackageInstalled("com.instagram.android", pm)) {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                        SystemUtils.chooserIntentSharePic("com.instagram.android", this, Uri.parse(mUri));
                    } else {
                        File filePic = new File(mPath);
                        SystemUtils.chooserIntentSharePic("com.instagram.android", this, filePic);
                    }
                } else
                    Toast.makeText(this, getString(R.string.need_install_app), Toast.LENGTH_SHORT).show();
                FirebaseHelper.logEvent("edit_photo_save_share_instar_click");
                break;
            case R.id.iv_more:
                // The general share always uses the file path, whatever the API level.
                File filePic = new File(mPath);
                SystemUtils.shareFile(this, filePic, false);
                FirebaseHelper.logEvent("edit_photo_save_share_all_click");
                break;
            case R.id.iv_save:
                // The empty result intent only tells the caller that the user confirmed; it
                // carries no data.
                setResult(RESULT_OK, new Intent());
                finish();
                break;
            case R.id.iv_twitter:
                if (isPackageInstalled("com.twitter.android", pm)) {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                        SystemUtils.chooserIntentSharePic("com.twitter.android", this, Uri.parse(mUri));
                    } else {
                        File fileTwitter = new File(mPath);
                        SystemUtils.chooserIntentSharePic("com.twitter.android", this, fileTwitter);
                    }
                } else
                    Toast.makeText(this, getString(R.string.need_install_app), Toast.LENGTH_SHORT).show();
                FirebaseHelper.logEvent("edit_photo_save_share_twitter_click");
                break;
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package it cannot see, and that exception
     * is the only signal that the app is treated as missing.
     */
    private boolean isPackageInstalled(String packageName, PackageManager pm) {
        try {
            pm.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The ad call also runs in onBackPressed, so a back exit reaches it from both places; the
        // remote-config timing is passed through unchanged.
        AdmobFull.show(RemoteConfigUtil.getTimeToShowFullAd());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AdmobFull.show(RemoteConfigUtil.getTimeToShowFullAd());
    }

}
