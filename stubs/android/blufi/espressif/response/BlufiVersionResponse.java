/*
 * Stand-in for Espressif's BluFi library (not served here): the device's version answer.
 */
package blufi.espressif.response;

public class BlufiVersionResponse {
    public String getVersionString() {
        return "";
    }
}
