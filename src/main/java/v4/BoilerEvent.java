package v4;

import java.util.ArrayList;
import java.util.List;

/**
 * LiveEventBus payload of the device channels ("gatewayData", "boilerData", "thermostatData",
 * "manifoldData", "removeThermostats", "removeManifold"): the device the change is about and the
 * ids that changed — property ids on the "…Data" channels (values are re-read from the cached
 * model), removed device ids on the "remove…" channels.
 */
public class BoilerEvent {

    private final int deviceId;
    private final List<Integer> propertyIds;

    public BoilerEvent(int deviceId, List<Integer> propertyIds) {
        this.deviceId = deviceId;
        this.propertyIds = propertyIds == null ? new ArrayList<>() : propertyIds;
    }

    /** The gateway, boiler, thermostat or manifold id (on "remove…" channels: the gateway id). */
    public int getDeviceId() {
        return deviceId;
    }

    /** Changed property ids, or removed device ids on the "remove…" channels. */
    public List<Integer> getPropertyIds() {
        return propertyIds;
    }
}
