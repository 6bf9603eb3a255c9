package com.calvetor.ciaowarm;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.provider.Settings;

import com.calvetor.model.User;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The app: holds the logged-in user, the typefaces, the WeChat API and the push ids for every
 * screen.
 */
public class MainApplication extends Application {

    private static MainApplication instance;

    /** Regular text. */
    public static Typeface defaultTypeface;
    /** Numbers and emphasis. */
    public static Typeface secondaryTypeface;
    /** WeChat customer-service link, set once the main screen has fetched it. */
    public static String serviceUrl;

    public boolean debugMode;
    /** True until the start-up screen runs; a screen restored without it restarts the app. */
    public boolean launchFlag = true;
    public boolean animationEnabled;
    public final SessionChecker sessionChecker = new SessionChecker();

    public IWXAPI wxApi;
    /** Random state sent with a WeChat login request and checked on its answer. */
    public String wxState;

    public String fcmToken;
    public String huaweiPushToken;
    public String pushToken;
    public String meizuPushId;
    public String xiaomiPushId;
    public String vivoRegId;

    private User user;
    private VersionInfo versionInfo;

    public static MainApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        defaultTypeface = Typeface.DEFAULT;
        secondaryTypeface = Typeface.DEFAULT_BOLD;
        debugMode = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        animationEnabled = Settings.Global.getFloat(getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1f) != 0f;
        versionInfo = new VersionInfo();
        try {
            versionInfo.versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            versionInfo.versionCode = 0;
        }
    }

    /**
     * The SDKs that may only start once the user has agreed to the privacy policy.
     */
    public void initSdks() {
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    public IWXAPI getWxApi() {
        return wxApi;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public VersionInfo getVersionInfo() {
        return versionInfo;
    }

    /**
     * This build's version and, once the server has been asked, the newer one it offers.
     */
    public static class VersionInfo {
        /** 1 marks the Google Play build; this build takes updates from the server's link. */
        private int mainVersion;
        private int versionCode;
        private NewVersion newVersion;

        public int getMainVersion() {
            return mainVersion;
        }

        public int getVersionCode() {
            return versionCode;
        }

        public NewVersion getNewVersion() {
            return newVersion;
        }

        public void setNewVersion(NewVersion newVersion) {
            this.newVersion = newVersion;
        }
    }

    /**
     * A newer version as the server describes it.
     */
    public static class NewVersion {
        private String name;
        private String msg;
        private String download_url;
        /** 1 when the app may not be used without it. */
        private int is_forced;

        public String getName() {
            return name;
        }

        public String getMsg() {
            return msg;
        }

        public String getDownload_url() {
            return download_url;
        }

        public int isForced() {
            return is_forced;
        }
    }

    /**
     * Run by every screen as it resumes: a screen that Android restored after the process was
     * ended, without the start-up screen, has no user, so the app starts again from the start-up
     * screen.
     */
    public class SessionChecker {
        public void check() {
            if (launchFlag && user == null) {
                Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        }
    }
}
