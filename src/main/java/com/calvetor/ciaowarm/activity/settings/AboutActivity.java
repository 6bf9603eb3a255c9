/*
 * Shows what MainApplication already holds when the screen is created; nothing is fetched here.
 * The version line combines the package's versionName with VersionInfo's version code. The
 * new-version row appears only when an earlier check has stored a NewVersion, and it opens that
 * version's download link in a viewer. The two policy rows hand off to PolicyNavigator, and the
 * toolbar's left icon closes the screen.
 */
package com.calvetor.ciaowarm.activity.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.calvetor.ciaowarm.MainApplication;
import com.calvetor.ciaowarm.R;
import com.calvetor.ciaowarm.activity.MyAppCompatActivity;
import com.calvetor.ciaowarm.widget.MyToolBar;

import util.PolicyNavigator;

/**
 * About the app, opened from the user centre: the installed version, the new version the version
 * check found (with its notes and download link), and the service and privacy policies.
 */
public class AboutActivity extends MyAppCompatActivity {

    @Override
    public int mainLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    public void initToolbar() {
        myToolBar.setAllShow(true, false, false, true, false, false);
        myToolBar.setLeftIcon(R.drawable.icon_back);
        myToolBar.setMiddleText(getString(R.string.settings_about));
        myToolBar.setOnItemChosenListener(new MyToolBar.OnItemChosenListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onMiddleClick() {

            }

            @Override
            public void onRightClick() {

            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView versionText = findViewById(R.id.tvVersion);
        View newVersionItem = findViewById(R.id.itemNewVersion);
        TextView newVersionText = findViewById(R.id.tvNewVersion);
        TextView newVersionMsgText = findViewById(R.id.tvNewVersionMsg);

        MainApplication.VersionInfo versionInfo = mainApplication.getVersionInfo();
        // Uses the name from the package manager but the code stored in VersionInfo; an empty name
        // still renders.
        versionText.setText(getString(R.string.settings_about_version, versionName(), versionInfo.getVersionCode()));

        final MainApplication.NewVersion newVersion = versionInfo.getNewVersion();
        // Null until the version check has stored an offer, in which case the row stays hidden.
        if (newVersion != null) {
            newVersionItem.setVisibility(View.VISIBLE);
            // The name gets a "V" prefix; for example, a name of 2.1 is shown as V2.1.
            newVersionText.setText("V" + newVersion.getName());
            newVersionMsgText.setText(newVersion.getMsg());
            // The link is read when the row is clicked, from the NewVersion captured here.
            newVersionItem.setOnClickListener(v -> openDownload(newVersion.getDownload_url()));
        } else {
            newVersionItem.setVisibility(View.GONE);
        }

        findViewById(R.id.itemServicePolicy).setOnClickListener(v -> PolicyNavigator.openServicePolicy(this));
        findViewById(R.id.itemPrivacyPolicy).setOnClickListener(v -> PolicyNavigator.openPrivacyPolicy(this));
    }

    /**
     * Any failure of the package lookup yields an empty name rather than an exception.
     */
    private String versionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    private void openDownload(String url) {
        // A null or empty link makes the click do nothing.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            // If no installed app can open the link, the exception is caught and the link is shown
            // in a toast instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            Toast.makeText(this, url, Toast.LENGTH_SHORT).show();
        }
    }
}
