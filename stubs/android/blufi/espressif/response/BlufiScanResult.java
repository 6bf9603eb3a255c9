/*
 * Stand-in for Espressif's BluFi library (not served here): one Wi-Fi network the device found.
 * The stand-in client finds none.
 */
package blufi.espressif.response;

public class BlufiScanResult {
    private String ssid;

    public String getSsid() {
        return ssid;
    }

    @Override
    public String toString() {
        return "ssid: " + ssid;
    }
}
