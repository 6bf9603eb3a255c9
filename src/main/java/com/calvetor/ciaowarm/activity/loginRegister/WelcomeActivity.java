/*
 * Runs the app's launch sequence: a version check, a one-time privacy consent, crash-report, SDK
 * and push setup, and then routing to login, phone binding or the home screens. onCreate loads the
 * stored user id and token and starts the version check through WelcomePresenter. The public
 * methods onVersionChecked, showUpdateDialog, ensurePhoneBound and onRequestError are entry points
 * for results reported from outside this class. Consent leads to startInitialization, then the
 * notification permission, push registration and routeByToken, which either opens login or
 * requests user info. The phone-binding screen reports back through onActivityResult with request
 * code 0.
 */
package com.calvetor.ciaowarm.activity.loginRegister;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.LogUtils;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.heytap.msp.push.HeytapPushManager;
import com.hihonor.push.sdk.HonorPushClient;
import com.huawei.agconnect.AGConnectOptionsBuilder;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.calvetor.api.ConstParameter;
import com.calvetor.ciaowarm.MainApplication;
import com.calvetor.ciaowarm.R;
import com.calvetor.ciaowarm.activity.MainControlActivity;
import com.calvetor.ciaowarm.activity.MyAppCompatActivity;
import com.calvetor.ciaowarm.activity.settings.PhoneNumEditActivity;
import com.calvetor.ciaowarm.util.Push;
import com.meizu.cloud.pushsdk.PushManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.vivo.push.util.VivoPushException;
import com.xiaomi.mipush.sdk.MiPushClient;

import presenter.WelcomePresenter;

import push.OppoPushCallback;

import util.DeviceIdUtils;
import util.PolicyNavigator;

/**
 * Launch screen that owns the whole start-up chain and finishes itself once it has handed off to
 * another screen or the user has declined.
 */
public class WelcomeActivity extends MyAppCompatActivity {
    private WelcomePresenter welcomePresenter;

    /**
     * Stored user id read in onCreate; 0 means no saved login, and routeByToken then sends the
     * user to login.
     */
    private int userId;
    /**
     * Stored session token from the "user" preferences, defaulting to the empty string, which
     * routeByToken treats as logged out.
     */
    private String token;

    /**
     * Counts user-info retries after a type-4 error; onRequestError allows at most five before
     * falling back to login.
     */
    private int retryCount = 0;
    /**
     * Optional "action" extra from the launching intent, passed on unchanged to
     * MainControlActivity.
     */
    private String action;
    /**
     * Kept so that showPrivacyDialog builds the consent dialog only once and the agree and refuse
     * handlers can dismiss it.
     */
    private androidx.appcompat.app.AlertDialog privacyDialog;

    /**
     * Phone id returned by PhoneNumEditActivity; -1 means the result carried no id.
     */
    private int pendingPhoneId = -1;

    /**
     * Registered as a field initializer because a result launcher has to be registered before the
     * activity reaches the started state.
     */
    private final ActivityResultLauncher<String> permissionLauncher =
        registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> onPermissionResult(granted));

    /**
     * Notification permission exists only from Android 13 (TIRAMISU); older versions register push
     * directly. If permission must be asked, the flow continues in onPermissionResult.
     */
    private void requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                    == PackageManager.PERMISSION_GRANTED) {
                registerPush();
            } else {
                permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            }
        } else {
            registerPush();
        }
    }

    /**
     * Users with no homes go to ScanQRCodeActivity with first=true; otherwise MainControlActivity
     * opens, carrying the launch action if there was one. Either way this screen finishes, so Back
     * does not return to it.
     */
    private void navigateToHome() {
        if (mainApplication.getUser().getHomeList() == null
                || mainApplication.getUser().getHomeList().size() == 0) {
            Intent intent = new Intent();
            intent.setClass(this, ScanQRCodeActivity.class);
            intent.putExtra("first", true);
            startActivity(intent);
        } else {
            Intent intent = new Intent();
            if (action != null) {
                intent.putExtra("action", action);
            }
            intent.setClass(this, MainControlActivity.class);
            startActivity(intent);
        }
        finish();
    }

    /**
     * A denial skips push registration entirely but still routes the user, so launch never stalls
     * on this answer.
     */
    private void onPermissionResult(Boolean granted) {
        if (granted) {
            registerPush();
        } else {
            routeByToken();
        }
    }

    /**
     * When the task failed, fcmToken keeps its previous value.
     */
    private static void onFcmTokenResult(Task<String> task) {
        if (!task.isSuccessful()) {
            LogUtils.d(task.getException());
            return;
        }
        MainApplication.getInstance().fcmToken = task.getResult();
        LogUtils.d(MainApplication.getInstance().fcmToken);
    }

    /**
     * Stores the consent flag in the "app" preferences that showPrivacyDialog reads, so the dialog
     * is not shown on later launches.
     */
    private void onPrivacyAgreed(final SharedPreferences sharedPreferences, View v) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("privacyPolicyRead", true);
        editor.apply();
        startInitialization();
        if (privacyDialog != null) {
            privacyDialog.dismiss();
        }
    }

    /**
     * Refusing consent closes the launch screen without initializing anything.
     */
    private void onPrivacyRefused(View v) {
        if (privacyDialog != null) {
            privacyDialog.dismiss();
        }
        finish();
    }

    /**
     * Sets the device id on the crash-report strategy before initialization, so reports carry it.
     */
    private void initCrashReport() {
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        strategy.setDeviceID(DeviceIdUtils.getDeviceId(this));
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false, strategy);
    }

    /**
     * Either the empty token or a zero id counts as logged out. Otherwise the user info request
     * goes out, and its result arrives through ensurePhoneBound or onRequestError.
     */
    private void routeByToken() {
        if (token.equals("") || userId == 0) {
            Log.d("WelcomeAct", "token无效，重新登录");
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            Log.d("WelcomeAct", "已有token，自动查询用户信息");
            welcomePresenter.getUserInfo(userId);
        }
    }

    /**
     * The launch screen shows no toolbar.
     */
    @Override
    public void initToolbar() {
        myToolBar.setVisibility(View.GONE);
    }

    @Override
    public int mainLayoutId() {
        return R.layout.activity_welcome;
    }

    /**
     * Handles only request code 0, the phone-binding screen opened by ensurePhoneBound. A
     * cancelled result, or an OK result with no data, logs the user out.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // A returned id replaces the user's id, is written to the "user" preferences
                    // and triggers a fresh user-info request. An OK result with no id goes
                    // straight home.
                    pendingPhoneId = data.getIntExtra("phoneId", -1);
                    if (pendingPhoneId != -1) {
                        mainApplication.getUser().setId(pendingPhoneId);
                        SharedPreferences.Editor editor = mainApplication.getSharedPreferences("user", Context.MODE_PRIVATE).edit();
                        editor.putInt("id", mainApplication.getUser().getId());
                        editor.apply();
                        welcomePresenter.getUserInfo(mainApplication.getUser().getId());
                    } else {
                        navigateToHome();
                    }
                    return;
                }
            }
            logout();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Cleared before super.onCreate, so the base class already sees the cleared flag.
        MainApplication.getInstance().launchFlag = false;
        super.onCreate(savedInstanceState);
        action = getIntent().getStringExtra("action");
        welcomePresenter = new WelcomePresenter(this);

        SharedPreferences sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        // The stored "recycle" entry is dropped on every launch.
        sharedPreferences.edit().remove("recycle").apply();
        userId = sharedPreferences.getInt("id", 0);
        token = sharedPreferences.getString("token", "");
        // Token and content type are set globally before the version check request is issued.
        ConstParameter.setToken(token);
        ConstParameter.setContentType("application/x-www-form-urlencoded");
        welcomePresenter.checkVersion(userId, getString(R.string.app_language), mainApplication.getVersionInfo().getMainVersion(), mainApplication.getVersionInfo().getVersionCode());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Both arguments are ignored; every version-check outcome reported here continues to the
     * privacy step.
     */
    public void onVersionChecked(int value, boolean isOld) {
        showPrivacyDialog();
    }

    /**
     * A forced update (isForced() == 1) leaves only two exits, updating or closing the app. An
     * optional update lets Cancel continue to the privacy step. With no new version, the privacy
     * step follows at once.
     */
    public void showUpdateDialog() {
        androidx.appcompat.app.AlertDialog updateAlertDialog;
        if (mainApplication.getVersionInfo().getNewVersion() != null && mainApplication.getVersionInfo().getNewVersion().isForced() == 1) {
            updateAlertDialog = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.mAlertDialog).setTitle(Html.fromHtml("<font color='red'>" + getString(R.string.welcome_forced_update) + "</font>")).setMessage(mainApplication.getVersionInfo().getNewVersion().getMsg()).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // A main version of 1 means the Play Store. The launch intent is redirected to
                    // the store's URL handler for this package, and the web URL is used only if
                    // that activity is missing. Any other main version opens the server's download
                    // URL.
                    if (mainApplication.getVersionInfo().getMainVersion() == 1) {
                        try {
                            Intent intent = getPackageManager().getLaunchIntentForPackage("com.android.vending");
                            if (intent != null) {
                                intent.setComponent(new ComponentName("com.android.vending", "com.google.android.finsky.activities.LaunchUrlHandlerActivity"));
                                intent.setData(Uri.parse("market://details?id=com.calvetor.ciaowarm"));
                                startActivity(intent);
                            }
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.calvetor.ciaowarm")));
                        }
                    } else {
                        Uri uri = Uri.parse(mainApplication.getVersionInfo().getNewVersion().getDownload_url());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                    // After a forced update the app closes whichever store path ran, so the old
                    // version cannot be used.
                    finish();
                }
            }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    finish();
                }
            }).create();
            // Not cancelable, so Back cannot skip a forced update.
            updateAlertDialog.setCancelable(false);
            updateAlertDialog.show();
        } else if (mainApplication.getVersionInfo().getNewVersion() != null) {
            updateAlertDialog = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.mAlertDialog).setTitle(getString(R.string.welcome_normal_update)).setMessage(mainApplication.getVersionInfo().getNewVersion().getMsg() + getString(R.string.welcome_notice_update)).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Same store selection as the forced case, but the app stays open. This
                    // handler does not continue to the privacy step; only Cancel does.
                    if (mainApplication.getVersionInfo().getMainVersion() == 1) {
                        try {
                            Intent intent = getPackageManager().getLaunchIntentForPackage("com.android.vending");
                            if (intent != null) {
                                intent.setComponent(new ComponentName("com.android.vending", "com.google.android.finsky.activities.LaunchUrlHandlerActivity"));
                                intent.setData(Uri.parse("market://details?id=com.calvetor.ciaowarm"));
                                startActivity(intent);
                            }
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.calvetor.ciaowarm")));
                        }
                    } else {
                        Uri uri = Uri.parse(mainApplication.getVersionInfo().getNewVersion().getDownload_url());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                }
            }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    showPrivacyDialog();
                }
            }).create();
            // Not cancelable, so the user has to pick OK or Cancel to leave the dialog.
            updateAlertDialog.setCancelable(false);
            updateAlertDialog.show();
        } else {
            showPrivacyDialog();
        }
    }

    /**
     * Starts registration with whichever vendor push service Push.detectService reports, then
     * routes at once. Most tokens arrive asynchronously into MainApplication fields, so routing
     * does not wait for any registration to finish.
     */
    private void registerPush() {
        switch (Push.detectService()) {
            case HUAWEI:
                // The HMS token call runs on a separate thread, off the UI thread. Only a
                // non-empty token is stored; a failure is logged and leaves the previous token
                // unchanged.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            String appId = new AGConnectOptionsBuilder().build(WelcomeActivity.this).getString("client/app_id");
                            String token = HmsInstanceId.getInstance(WelcomeActivity.this).getToken(appId, "HCM");
                            Log.i("WelcomeAct", "get token:" + token);
                            if (!TextUtils.isEmpty(token)) {
                                mainApplication.huaweiPushToken = token;
                            }
                        } catch (ApiException e) {
                            Log.e("WelcomeAct", "get token failed, " + e);
                        }
                    }
                }.start();
                break;
            case HONOR:
                HonorPushClient.getInstance().init(getApplicationContext(), true);
                break;
            case OPPO:
                // Devices that report no Heytap push support are skipped.
                if (HeytapPushManager.isSupportPush(this)) {
                    HeytapPushManager.register(getApplicationContext(), "YOUR_OPPO_APP_KEY", "YOUR_OPPO_APP_SECRET", new OppoPushCallback());
                    break;
                }
                break;
            case VIVO:
                try {
                    PushClient.getInstance(getApplicationContext()).initialize();
                    PushClient.getInstance(getApplicationContext()).turnOnPush(new IPushActionListener() {
                        @Override
                        public void onStateChanged(int state) {
                            // The registration id is read only when the turn-on state is 0, which
                            // this code treats as success.
                            if (state == 0) {
                                MainApplication.getInstance().vivoRegId = PushClient.getInstance(getApplicationContext()).getRegId();
                            }
                        }
                    });
                    break;
                } catch (VivoPushException e) {
                    e.printStackTrace();
                    break;
                }
            case MEIZU:
                PushManager.register(this, "YOUR_MEIZU_APP_ID", "YOUR_MEIZU_APP_KEY");
                break;
            case XIAOMI:
                MiPushClient.registerPush(this, "YOUR_XIAOMI_APP_ID", "YOUR_XIAOMI_APP_KEY");
                break;
            case FCM:
                // Completes asynchronously; onFcmTokenResult stores the token later.
                FirebaseMessaging.getInstance().getToken().addOnCompleteListener(WelcomeActivity::onFcmTokenResult);
                break;
        }
        routeByToken();
    }

    /**
     * Only shown type-4 errors are retried, re-requesting user info with the stored id. Example:
     * errors one to five retry and raise retryCount to 5, and the sixth goes to login. When userId
     * is 0, that branch issues no request and does not navigate. Every other error is posted
     * through errorPost and leads to login.
     */
    public void onRequestError(int type, boolean show) {
        if (show && type == 4 && retryCount < 5) {
            if (userId != 0) {
                welcomePresenter.getUserInfo(userId);
                retryCount++;
            }
        } else {
            errorPost(type, show);
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * A missing or empty phone number opens PhoneNumEditActivity in login mode with request code
     * 0. Its answer is handled in onActivityResult; users with a phone go home.
     */
    public void ensurePhoneBound() {
        if (mainApplication.getUser().getPhone() == null || mainApplication.getUser().getPhone().equals("")) {
            Intent intent = new Intent();
            intent.putExtra("isLogin", true);
            intent.setClass(this, PhoneNumEditActivity.class);
            startActivityForResult(intent, 0);
        } else {
            navigateToHome();
        }
    }

    /**
     * A stored consent skips the dialog. The null check on privacyDialog keeps repeat calls from
     * stacking a second dialog.
     */
    private void showPrivacyDialog() {
        SharedPreferences sharedPreferences = mainApplication.getSharedPreferences("app", Context.MODE_PRIVATE);
        if (sharedPreferences.getBoolean("privacyPolicyRead", false)) {
            startInitialization();
        } else if (privacyDialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_privacy, null);
            TextView tvPolicyContent = view.findViewById(R.id.tvPolicyContent);
            final Button btAgree = view.findViewById(R.id.btAgree);
            Button btRefuse = view.findViewById(R.id.btRefuse);
            SpannableString serviceContent = new SpannableString(getString(R.string.settings_service_policy));
            SpannableString policyContent = new SpannableString(getString(R.string.settings_privacy_policy));
            // Each span covers its whole string, so the full service or privacy title is tappable
            // and opens that policy.
            serviceContent.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    PolicyNavigator.openServicePolicy(WelcomeActivity.this);
                }
            }, 0, serviceContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            policyContent.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    PolicyNavigator.openPrivacyPolicy(WelcomeActivity.this);
                }
            }, 0, policyContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvPolicyContent.append(serviceContent);
            tvPolicyContent.append(getString(R.string.login_register_policy_4));
            tvPolicyContent.append(policyContent);
            tvPolicyContent.append(getString(R.string.welcome_privacy_content_2));
            // LinkMovementMethod is what lets the clickable spans in the TextView receive taps.
            tvPolicyContent.setMovementMethod(LinkMovementMethod.getInstance());
            btAgree.setOnClickListener(v -> onPrivacyAgreed(sharedPreferences, v));
            btRefuse.setOnClickListener(v -> onPrivacyRefused(v));
            privacyDialog = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.mTransparentDialog).setView(view).show();
            // Not cancelable, so the user has to agree or refuse.
            privacyDialog.setCancelable(false);
        }
    }

    /**
     * Order matters: crash reporting and the SDKs start only after consent, and the permission
     * step then leads on to routing.
     */
    private void startInitialization() {
        initCrashReport();
        MainApplication.getInstance().initSdks();
        requestNotificationPermission();
    }
}
