/*
 * Stand-in for Espressif's BluFi library (not served here): the station settings this app fills
 * in and passes between its screens.
 */
package blufi.espressif.params;

import java.io.Serializable;

public class BlufiConfigureParams implements Serializable {
    private int opMode;
    private byte[] staSSIDBytes;
    private String staPassword;

    public int getOpMode() {
        return opMode;
    }

    public void setOpMode(int opMode) {
        this.opMode = opMode;
    }

    public byte[] getStaSSIDBytes() {
        return staSSIDBytes;
    }

    public void setStaSSIDBytes(byte[] staSSIDBytes) {
        this.staSSIDBytes = staSSIDBytes;
    }

    public String getStaPassword() {
        return staPassword;
    }

    public void setStaPassword(String staPassword) {
        this.staPassword = staPassword;
    }
}
