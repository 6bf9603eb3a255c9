/*
 * Stand-in for Espressif's BluFi library (not served here): the UUIDs this app compares with.
 */
package blufi.espressif.params;

import java.util.UUID;

public final class BlufiParameter {
    /** BluFi notify characteristic (0xFF02). */
    public static final UUID UUID_NOTIFICATION_CHARACTERISTIC = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");
    /** Client characteristic configuration descriptor (0x2902). */
    public static final UUID UUID_NOTIFICATION_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private BlufiParameter() {
    }
}
