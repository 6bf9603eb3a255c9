/*
 * Stand-in for Espressif's BluFi library (not served here): the device's status answer.
 */
package blufi.espressif.response;

public class BlufiStatusResponse {
    public String generateValidInfo() {
        return "";
    }
}
