/*
 * Runs as the OkHttp listener of one gateway's socket, parsing each text frame on the main thread.
 * apply() finds that gateway in the logged-in user's home list and writes the pushed fields into
 * its objects. It removes deleted thermostats and manifolds, then posts one BoilerEvent per
 * changed object. The listener holds only the gateway id and a main-thread Handler. The model it
 * edits is the one every screen reads from MainApplication's user.
 */
package w4;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.calvetor.ciaowarm.MainApplication;
import com.calvetor.model.Boiler;
import com.calvetor.model.Gateway;
import com.calvetor.model.Home;
import com.calvetor.model.Manifold;
import com.calvetor.model.Properties;
import com.calvetor.model.Thermostat;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jeremyliao.liveeventbus.LiveEventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import v4.BoilerEvent;

/**
 * Applies the changes the server pushes on one gateway's socket to the cached model (through
 * Properties.update*Property) and posts a BoilerEvent with the changed property ids on the bus.
 * One push is a JSON object holding any of:
 * <pre>
 * {"gateway_id":101,
 *  "gateway":{"online":false, ...},                      → "gatewayData"     (gateway id)
 *  "thermostats":[{"thermostat_id":5,"work_mode":1}],    → "thermostatData"  (thermostat id)
 *  "boilers":[{"boiler_id":7,"dhw_trg_temp":50}],        → "boilerData"      (boiler id)
 *  "manifolds":[{"manifold_id":3,"name":"M"}],          → "manifoldData"    (manifold id)
 *  "removed_thermostats":[5], "removed_manifolds":[3]}   → "removeThermostats" / "removeManifold"
 *                                                          (gateway id, removed ids)
 * </pre>
 * Keys are the JSON keys of Properties. Pushes are applied on the main thread, where the screens
 * read the model.
 */
public class GatewaySocketListener extends WebSocketListener {
    private static final String TAG = "GatewaySocketListener";
    private final int gatewayId;
    /**
     * Bound to the main looper, so model edits and bus posts happen on the thread the screens use,
     * not on OkHttp's socket thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public GatewaySocketListener(int gatewayId) {
        this.gatewayId = gatewayId;
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        // Each frame becomes its own posted task, so frames are applied one at a time in arrival
        // order.
        mainHandler.post(() -> {
            try {
                apply(JsonParser.parseString(text).getAsJsonObject());
            } catch (Exception e) {
                // Any failure drops the rest of that push and logs the frame text: text that is
                // not a JSON object, a missing id key, or a non-numeric id. Parts already applied
                // stay.
                Log.w(TAG, "push not applied: " + text, e);
            }
        });
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        // A failed socket is only logged; nothing in this class reopens it.
        Log.w(TAG, "socket of gateway " + gatewayId + " failed", t);
    }

    /**
     * Looks the gateway up on every push rather than keeping a reference, so a gateway whose home
     * has left the list stops receiving updates.
     */
    private Gateway findGateway() {
        if (MainApplication.getInstance().getUser() == null || MainApplication.getInstance().getUser().getHomeList() == null) {
            return null;
        }
        for (Home home : MainApplication.getInstance().getUser().getHomeList()) {
            if (home.getGateway() != null && home.getGateway().getGateway_id() == gatewayId) {
                return home.getGateway();
            }
        }
        return null;
    }

    /**
     * Each element must be a number; anything else throws and is caught in onMessage.
     */
    private static List<Integer> ids(JsonArray array) {
        List<Integer> ids = new ArrayList<>();
        for (JsonElement element : array) {
            ids.add(element.getAsInt());
        }
        return ids;
    }

    void apply(JsonObject push) {
        Gateway gateway = findGateway();
        // A push for a gateway not in the cached list is dropped whole.
        if (gateway == null) {
            return;
        }
        if (push.has("gateway")) {
            JsonObject data = push.getAsJsonObject("gateway");
            List<Integer> changed = new ArrayList<>();
            // Only keys listed in Properties are applied; other keys in the object are ignored,
            // and changed collects what updateGatewayProperty reports.
            for (Properties.Property property : Properties.getGatewayPropertyList()) {
                if (data.has(property.getName())) {
                    Properties.updateGatewayProperty(gateway, property.getId(), data.get(property.getName()), changed);
                }
            }
            // The event is posted even when changed stays empty, keyed by the gateway id.
            LiveEventBus.get("gatewayData").post(new BoilerEvent(gatewayId, changed));
        }
        // Items are matched to cached thermostats by thermostat_id, and an id with no cached
        // thermostat is skipped without an event. With no cached thermostat list the whole array
        // is ignored.
        if (push.has("thermostats") && gateway.getThermostats() != null) {
            for (JsonElement element : push.getAsJsonArray("thermostats")) {
                JsonObject data = element.getAsJsonObject();
                for (Thermostat thermostat : gateway.getThermostats()) {
                    if (thermostat.getThermostat_id() == data.get("thermostat_id").getAsInt()) {
                        List<Integer> changed = new ArrayList<>();
                        for (Properties.Property property : Properties.getThermostatPropertyList()) {
                            if (data.has(property.getName())) {
                                Properties.updateThermostatProperty(thermostat, property.getId(), data.get(property.getName()), changed);
                            }
                        }
                        // One event per matched thermostat, carrying its id and the properties
                        // changed in it.
                        LiveEventBus.get("thermostatData").post(new BoilerEvent(thermostat.getThermostat_id(), changed));
                    }
                }
            }
        }
        if (push.has("boilers") && gateway.getBoilers() != null) {
            for (JsonElement element : push.getAsJsonArray("boilers")) {
                JsonObject data = element.getAsJsonObject();
                // Same matching as for thermostats, here by boiler_id.
                for (Boiler boiler : gateway.getBoilers()) {
                    if (boiler.getBoiler_id() == data.get("boiler_id").getAsInt()) {
                        List<Integer> changed = new ArrayList<>();
                        for (Properties.Property property : Properties.getBoilerPropertyList()) {
                            if (data.has(property.getName())) {
                                Properties.updateBoilerProperty(boiler, property.getId(), data.get(property.getName()), changed);
                            }
                        }
                        LiveEventBus.get("boilerData").post(new BoilerEvent(boiler.getBoiler_id(), changed));
                    }
                }
            }
        }
        if (push.has("manifolds") && gateway.getManifolds() != null) {
            for (JsonElement element : push.getAsJsonArray("manifolds")) {
                JsonObject data = element.getAsJsonObject();
                // Same matching again, by manifold_id.
                for (Manifold manifold : gateway.getManifolds()) {
                    if (manifold.getManifold_id() == data.get("manifold_id").getAsInt()) {
                        List<Integer> changed = new ArrayList<>();
                        for (Properties.Property property : Properties.getManifoldPropertyList()) {
                            if (data.has(property.getName())) {
                                Properties.updateManifoldProperty(manifold, property.getId(), data.get(property.getName()), changed);
                            }
                        }
                        LiveEventBus.get("manifoldData").post(new BoilerEvent(manifold.getManifold_id(), changed));
                    }
                }
            }
        }
        // Removals run after the updates, so an object both updated and removed in one push first
        // gets its data event and is then dropped.
        if (push.has("removed_thermostats")) {
            List<Integer> removed = ids(push.getAsJsonArray("removed_thermostats"));
            if (gateway.getThermostats() != null) {
                // Removing through the iterator keeps the walk over the live list valid.
                for (Iterator<Thermostat> it = gateway.getThermostats().iterator(); it.hasNext(); ) {
                    if (removed.contains(it.next().getThermostat_id())) {
                        it.remove();
                    }
                }
            }
            // Posted with every listed id, including ids that were never cached, and even when the
            // gateway has no thermostat list.
            LiveEventBus.get("removeThermostats").post(new BoilerEvent(gatewayId, removed));
        }
        if (push.has("removed_manifolds")) {
            List<Integer> removed = ids(push.getAsJsonArray("removed_manifolds"));
            if (gateway.getManifolds() != null) {
                for (Iterator<Manifold> it = gateway.getManifolds().iterator(); it.hasNext(); ) {
                    if (removed.contains(it.next().getManifold_id())) {
                        it.remove();
                    }
                }
            }
            // Posted the same way for manifolds, whether or not anything was removed.
            LiveEventBus.get("removeManifold").post(new BoilerEvent(gatewayId, removed));
        }
    }
}
