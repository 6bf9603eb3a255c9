package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * Stand-in for Huawei Scan Kit's camera view (Scan Kit is not served here). A plain empty view:
 * the camera finds nothing by itself; only a picture held up to it (see()) is read, through
 * ScanUtil's zxing decoding. The torch stays off.
 */
public class RemoteView extends FrameLayout {

    private boolean lightOn;
    private OnResultCallback resultCallback;

    private RemoteView(Activity activity) {
        super(activity);
    }

    public void setOnResultCallback(OnResultCallback callback) {
        resultCallback = callback;
    }

    /** The camera sees this picture: a code found in it is reported to the result callback. */
    public void see(Bitmap picture) {
        com.huawei.hms.ml.scan.HmsScan[] found = ScanUtil.decodeWithBitmap(getContext(), picture, null);
        if (found.length > 0 && resultCallback != null) {
            resultCallback.onResult(found);
        }
    }

    public void setOnLightVisibleCallback(OnLightVisibleCallBack callback) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public boolean getLightStatus() {
        return lightOn;
    }

    /** There is no torch here: the light stays off. */
    public boolean switchLight() {
        return lightOn;
    }

    public static class Builder {
        private Activity activity;

        public Builder setContext(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setBoundingBox(Rect rect) {
            return this;
        }

        public Builder setFormat(int format, int... formats) {
            return this;
        }

        public Builder setContinuouslyScan(boolean continuously) {
            return this;
        }

        public RemoteView build() {
            return new RemoteView(activity);
        }
    }
}
