/*
 * Stand-in for Espressif's BluFi client (library not served here). There is no BLE device: connect
 * opens no GATT link and reports, on the main thread, the one error after which the caller shows
 * its connect-failed state (CODE_GATT_WRITE_TIMEOUT). The requests do nothing.
 */
package blufi.espressif;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCallback;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import blufi.espressif.params.BlufiConfigureParams;

public class BlufiClient {
    private BlufiCallback blufiCallback;
    private boolean closed;

    public BlufiClient(Context context, BluetoothDevice device) {
    }

    public void setGattCallback(BluetoothGattCallback callback) {
    }

    public void setBlufiCallback(BlufiCallback callback) {
        this.blufiCallback = callback;
    }

    public void setGattWriteTimeout(long timeout) {
    }

    public void setPostPackageLengthLimit(int lengthLimit) {
    }

    public void connect() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!closed && blufiCallback != null) {
                blufiCallback.onError(this, BlufiCallback.CODE_GATT_WRITE_TIMEOUT);
            }
        });
    }

    public void requestDeviceWifiScan() {
    }

    public void configure(BlufiConfigureParams params) {
    }

    public void requestCloseConnection() {
    }

    public void close() {
        closed = true;
    }
}
