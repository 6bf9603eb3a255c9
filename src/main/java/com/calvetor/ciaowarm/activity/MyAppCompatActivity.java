/*
 * Base activity that places each subclass's layout inside a shared frame, which also holds a
 * toolbar, a dim shade, an option notice and a connection-lost banner. onCreate inflates the
 * subclass layout into llMain, looks up the shared views and applies the default typeface across
 * the view tree. onResume then runs initToolbar, registers a fresh connectivity receiver and runs
 * the session check, and onPause unregisters that receiver. The error helpers show a dialog or a
 * toast and, for three specific non-server codes, call logout, which clears stored credentials,
 * removes the push alias and restarts at LoginActivity in a cleared task.
 */
package com.calvetor.ciaowarm.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.LogUtils;
import com.calvetor.ciaowarm.MainApplication;
import com.calvetor.ciaowarm.R;
import com.calvetor.ciaowarm.activity.loginRegister.LoginActivity;
import com.calvetor.ciaowarm.widget.MyToolBar;

import java.util.ArrayList;
import java.util.List;

import push.PushAliasHelper;

import util.ErrorMessages;
import util.NetworkStatus;

/**
 * Subclasses supply only the layout id and the toolbar setup; the frame, banners, dialogs and
 * logout are shared here.
 */
public abstract class MyAppCompatActivity extends AppCompatActivity {

    // widget
    protected FrameLayout llMain;

    // class
    private Context context;
    public MainApplication mainApplication;
    /**
     * Static, so every instance shares it; it holds the class name of whichever activity ran
     * onCreate most recently.
     */
    public static String TAG;

    // view
    private View vShade, vOptionNotice;
    private View vServerError;

    // handler
    private Handler handlerUI;

    private Button btnIKnow;

    // broadcast receiver
    private BroadcastReceiver networkStatusReceiver;

    public MyToolBar myToolBar;

    /**
     * Read by mainView during onCreate, before any base views are looked up.
     */
    public abstract int mainLayoutId();
    /**
     * Called on every onResume rather than once, so toolbar state is rebuilt each time the
     * activity returns to the foreground.
     */
    public abstract void initToolbar();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The debug flag can only turn logging on here; it is never switched off.
        if(MainApplication.getInstance().debugMode) {
            LogUtils.getConfig().setLogSwitch(true);
        }

        // 화면 status bar 색상, 글자색상
        setStatusBarColor();

        // Must be assigned before onResume uses sessionChecker and before logout reads the user.
        mainApplication = MainApplication.getInstance();
        setContentView(R.layout.activity_base);
        context = this;

        llMain = (FrameLayout) findViewById(R.id.llMain);
        // Clears anything activity_base put in the frame, so the subclass layout is its only
        // child.
        llMain.removeAllViews();
        llMain.addView(mainView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        vShade = findViewById(R.id.vShade);
        vOptionNotice = findViewById(R.id.vOptionNotice);

        vServerError = findViewById(R.id.vServerError);

        btnIKnow = findViewById(R.id.btnIKnow);
        // The button only hides the notice; showOptionNotice is the other way to toggle it.
        btnIKnow.setOnClickListener(v -> vOptionNotice.setVisibility(View.GONE));

        // 서버 연결 오류 클릭
        vServerError.setOnClickListener(v -> {

        });

        myToolBar = findViewById(R.id.myToolBar);

        // A Handler built without a Looper binds to the thread running onCreate, so the banner
        // changes posted to it run on the UI thread.
        handlerUI = new Handler();

        TAG = getClass().getName();

        // 기본 폰트 적용
        setTextViewTypeface(getWindow().getDecorView());
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pairs with the registration in onResume; unregistering a receiver that is not registered
        // throws IllegalArgumentException, so the two calls must stay matched.
        unregisterReceiver(networkStatusReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        initToolbar();

        // A new receiver object is created on each resume and replaces the field, so onPause must
        // release the previous one first.
        initNetworkStatusReceiver();

        // The session is checked on every resume, not only at creation.
        mainApplication.sessionChecker.check();
    }

    private void initNetworkStatusReceiver() {
        networkStatusReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(final Context context, final Intent intent) {
                String action = intent.getAction();
                // Only the connectivity action is handled; NetworkStatus.isConnected decides
                // whether to show or hide the banner.
                if(ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                    if(!NetworkStatus.isConnected(context)) {
                        handlerUI.post(this::showErrorBanner);
                    } else {
                        handlerUI.post(this::hideErrorBanner);
                    }
                }
            }

            private void showErrorBanner() {
                showServerError(true);
            }

            private void hideErrorBanner() {
                showServerError(false);
            }

        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkStatusReceiver, filter);
    }

    // 접속이 끊김 Banner show/hide
    public void showServerError(boolean show) {
        if(show) {
            // Visibility is checked first, so repeated broadcasts with the same state leave the
            // view untouched.
            if(vServerError.getVisibility() != View.VISIBLE) {
                vServerError.setVisibility(View.VISIBLE);
            }
        } else {
            if(vServerError.getVisibility() != View.GONE) {
                vServerError.setVisibility(View.GONE);
            }
        }
    }

    private boolean isDarkMode() {
        // Only UI_MODE_NIGHT_YES counts as dark; an undefined night mode is treated as light.
        return (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    protected View mainView() {
        // Inflated with a null parent, so the root layout params in the file are ignored; onCreate
        // supplies MATCH_PARENT instead.
        return getLayoutInflater().inflate(mainLayoutId(), null);
    }

    /**
     * The text is shown as the dialog title, and both buttons only dismiss it.
     */
    public void errorDialogPost(String msg) {
        new AlertDialog.Builder(this, R.style.mAlertDialog)
            .setTitle(msg)
            .setPositiveButton(android.R.string.ok, (dialog, which) -> {
            })
            .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
            })
            .show();
    }

    /**
     * The text comes from ErrorMessages, keyed by the code and by fromServer. The dialog is shown
     * before any logout, so LoginActivity may start right behind it.
     */
    public void errorDialogPost(int errorMessageId, boolean fromServer) {

        new AlertDialog.Builder(this, R.style.mAlertDialog)
            .setMessage(ErrorMessages.INSTANCE.getMessage(this, errorMessageId, fromServer))
            .setPositiveButton(android.R.string.ok, (dialog, which) -> {

            })
            .setNegativeButton(android.R.string.cancel, (dialog, which) -> {

            })
            .show();

        if (!fromServer) {

            // Only these three codes force a logout, and only when fromServer is false; any other
            // code just shows the message.
            if (errorMessageId == 500009 || errorMessageId == 500012 || errorMessageId == 500004) {
                logout();
            }
        }

    }

    /**
     * Same rule as the dialog version, but with a short toast instead.
     */
    public void errorPost(int errorMessageId, boolean fromServer) {
        Toast.makeText(this, ErrorMessages.INSTANCE.getMessage(this, errorMessageId, fromServer), Toast.LENGTH_SHORT).show();

        if (!fromServer) {

            if (errorMessageId == 500009 || errorMessageId == 500012 || errorMessageId == 500004) {
                logout();
            }
        }
    }

    /**
     * Requests only the permissions not yet granted, in the given order. For example, if CAMERA is
     * granted and RECORD_AUDIO is not, only RECORD_AUDIO is requested under requestCode.
     */
    public void permissionNotify(int requestCode, String... permissions) {
        List<String> permissionList = new ArrayList<>();

        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permissions[i]);
            }
        }

        String[] reqPermissions = new String[permissionList.size()];
        permissionList.toArray(reqPermissions);

        ActivityCompat.requestPermissions(this, reqPermissions, requestCode);
    }

    public boolean isDestroying() {
        // True once finish has been called or after destruction; lets callers avoid touching views
        // or showing dialogs late.
        return isFinishing() || isDestroyed();
    }

    private void setStatusBarColor() {
        Window window = getWindow();
        int flags;
        // Starts from the current flags so that only the light-status-bar bit changes. Dark mode
        // clears it, giving light icons; light mode sets it, giving dark icons.
        int oldFlags = window.getDecorView().getSystemUiVisibility();
        if(isDarkMode()) {
            flags = oldFlags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            window.getDecorView().setSystemUiVisibility(flags);
        } else {
            flags = oldFlags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            window.getDecorView().setSystemUiVisibility(flags);
        }
    }

    /**
     * Asks for confirmation first; only OK calls logout.
     */
    public void logoutSecConfirm() {
        new AlertDialog.Builder(this, R.style.mAlertDialog)
            .setTitle(getString(R.string.settings_logout_confirm))
            .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                logout();
            })
            .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
            })
            .show();
    }

    public void logout() {

        // In the "user" preferences, id is reset to 0 and token to an empty string; apply writes
        // asynchronously.
        SharedPreferences sharedPreferences = mainApplication.getSharedPreferences("user", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("id", 0);
        editor.putString("token", "");
        editor.apply();

        // unregister
        if(mainApplication.getUser() != null) {
            PushAliasHelper.removeAlias(mainApplication.getUser().getId());
        }

        // 초기화
        mainApplication.setUser(null);

        // 로그인 이동
        Intent intent = new Intent();
        intent.setClass(this, LoginActivity.class);
        // CLEAR_TASK together with NEW_TASK removes every activity in the task, so Back cannot
        // return to a logged-in screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void setShade(boolean on) {
        if(on) {
            vShade.setVisibility(View.VISIBLE);
        } else {
            vShade.setVisibility(View.GONE);
        }
    }

    public void showOptionNotice(boolean show) {
        if(show) {
            vOptionNotice.setVisibility(View.VISIBLE);
        } else {
            vOptionNotice.setVisibility(View.GONE);
        }
    }

    private final int MY_PERMISSIONS_REQUEST_WRITE_EX_STORAGE = 1;

    /**
     * A recursive walk: ViewGroups recurse into their children, and TextViews, Buttons included,
     * get defaultTypeface. It runs once in onCreate, so views added later keep their own font.
     */
    private void setTextViewTypeface(View root) {
        if (root instanceof ViewGroup) {
            int len = ((ViewGroup) root).getChildCount();
            for (int i = 0; i < len; i++) {
                View child = ((ViewGroup) root).getChildAt(i);
                setTextViewTypeface(child);
            }
        } else if (root instanceof TextView) {
            Typeface tf = ((TextView)root).getTypeface();
            // Compares by reference, so a TextView already using either app typeface is left as it
            // is.
            if(tf != MainApplication.defaultTypeface && tf != MainApplication.secondaryTypeface) {
                ((TextView)root).setTypeface(MainApplication.defaultTypeface);
            }
        }
    }

}
