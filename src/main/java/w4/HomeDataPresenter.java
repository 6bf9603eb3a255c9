/*
 * Keeps MainApplication's cached homes in step with the server for the main screen and calls back
 * MainControlActivity. loadHomes adds and removes homes. loadHomeStatus, loadGateway and
 * refreshBoiler fold fetched state into the cached objects with merge, after keepBoilers has put
 * the cached boilers into the answer. The other calls fetch side data and hand it to the view.
 * Sockets open only after startPolling, one per gateway id, and are cancelled when their home
 * disappears.
 */
package w4;

import presenter.JsonResultCallback;

import com.calvetor.api.ConstParameter;
import com.calvetor.api.biz.AdvertisingApi;
import com.calvetor.api.biz.BoilerApi;
import com.calvetor.api.biz.GatewayApi;
import com.calvetor.api.biz.ProductApi;
import com.calvetor.api.biz.UserApi;
import com.calvetor.api.biz.WebSocketApi;
import com.calvetor.api.entity.Instruction;
import com.calvetor.ciaowarm.MainApplication;
import com.calvetor.ciaowarm.activity.MainControlActivity;
import com.calvetor.ciaowarm.activity.ad.AdImage;
import com.calvetor.model.Boiler;
import com.calvetor.model.Gateway;
import com.calvetor.model.Home;
import com.calvetor.model.OutdoorTemp;
import com.calvetor.model.User;
import com.calvetor.model.util.json.GsonBuilderUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.WebSocket;

/**
 * Loads the main screen's data: the user's homes (UserApi.getUserInfo), each gateway's state
 * (GatewayApi.getGatewayData), boilers (BoilerApi.getData), the outdoor temperature, the service
 * URL, the ads; and opens each gateway's socket for live updates. Results are written into the
 * cached Home/Gateway/Boiler objects in place (the screens keep references to them) and the view
 * is called back.
 */
public class HomeDataPresenter {
    private final MainControlActivity view;
    private final Gson gson = GsonBuilderUtil.create();
    /**
     * Open sockets by gateway id. connect checks it so no gateway gets a second socket, and
     * loadHomes cancels and drops the entry of a removed home.
     */
    private final Map<Integer, WebSocket> sockets = new HashMap<>();
    /**
     * False until startPolling; before that connect opens nothing, and nothing in this class sets
     * it back to false.
     */
    private boolean polling;
    /**
     * Sent with the ad-list request; null until setLanguage is called.
     */
    private String language;

    public HomeDataPresenter(MainControlActivity view) {
        this.view = view;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Copies every non-null, non-transient field of from into to, so fields the answer leaves out
     * (outdoor temperature, boilers loaded apart, ...) keep their values.
     */
    static void merge(Object from, Object to) {
        // Walks from's class and its superclasses up to Object, so inherited fields are copied
        // too. to must have those fields, or field.set fails and the catch skips that field.
        for (Class<?> type = from.getClass(); type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers())) {
                    continue;
                }
                // Failures are caught per field, so one field that cannot be set does not stop the
                // rest.
                try {
                    field.setAccessible(true);
                    Object value = field.get(from);
                    // A null leaves the target's value, so a field missing from the answer is
                    // kept. Primitive fields come back boxed, never null, so they are always
                    // copied, zeros included.
                    if (value != null) {
                        field.set(to, value);
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Puts the gateway's own Boiler objects, brought up to date, in place of the fresh ones of the
     * same id: the pages and editors hold those objects and save into them.
     */
    private static void keepBoilers(Gateway fresh, Gateway gateway) {
        if (fresh.getBoilers() == null || gateway.getBoilers() == null) {
            return;
        }
        // Trace: cached boilers [A id 7], fresh [B id 7, C id 9]. B is merged into A and the fresh
        // list becomes [A, C]. merge(fresh, gateway) then copies this list, so a cached boiler
        // absent from the answer drops out and a new one stays as parsed.
        for (int i = 0; i < fresh.getBoilers().size(); i++) {
            for (Boiler boiler : gateway.getBoilers()) {
                if (boiler.getBoiler_id() == fresh.getBoilers().get(i).getBoiler_id()) {
                    merge(fresh.getBoilers().get(i), boiler);
                    fresh.getBoilers().set(i, boiler);
                }
            }
        }
    }

    /**
     * Null when no user is loaded.
     */
    private static List<Home> homes() {
        User user = MainApplication.getInstance().getUser();
        return user == null ? null : user.getHomeList();
    }

    /**
     * Searches the current list each time, so an answer for a gateway whose home has since been
     * removed finds nothing.
     */
    private static Gateway findGateway(int gatewayId) {
        List<Home> homes = homes();
        if (homes != null) {
            for (Home home : homes) {
                if (home.getGateway() != null && home.getGateway().getGateway_id() == gatewayId) {
                    return home.getGateway();
                }
            }
        }
        return null;
    }

    /**
     * Brings the cached home list in line with the server's: new homes are added (and loaded),
     * gone ones removed, known ones kept as they are (their state comes from loadHomeStatus).
     */
    public void loadHomes(int userId) {
        UserApi.getUserInfo(userId, new JsonResultCallback() {
            @Override
            public void onError(int code, boolean flag) {
                view.onGatewayError(code, flag);
            }

            @Override
            public void onOk(String response) {
                User fresh = gson.fromJson(response, User.class);
                List<Home> homes = homes();
                // Nothing changes if the answer, its home list or the cached list is missing.
                if (fresh == null || fresh.getHomeList() == null || homes == null) {
                    return;
                }
                // First pass: a cached home whose id is not in the answer is removed. Its
                // gateway's socket is cancelled and taken out of sockets, so that gateway can
                // connect again if it comes back.
                for (Iterator<Home> it = homes.iterator(); it.hasNext(); ) {
                    Home cached = it.next();
                    boolean kept = false;
                    for (Home home : fresh.getHomeList()) {
                        // The |= runs over the whole answer, so duplicate ids there count once.
                        kept |= home.getId() == cached.getId();
                    }
                    if (!kept) {
                        if (cached.getGateway() != null) {
                            WebSocket socket = sockets.remove(cached.getGateway().getGateway_id());
                            if (socket != null) {
                                socket.cancel();
                            }
                        }
                        it.remove();
                    }
                }
                // Second pass: homes the cache does not know are appended, and each gets a socket
                // (only while polling) and a full gateway load. Homes already known are not
                // touched here.
                for (Home home : fresh.getHomeList()) {
                    boolean known = false;
                    for (Home cached : homes) {
                        known |= home.getId() == cached.getId();
                    }
                    if (!known) {
                        homes.add(home);
                        if (home.getGateway() != null) {
                            connect(userId, home.getGateway().getGateway_id());
                            loadGateway(userId, home.getGateway().getGateway_id(), false);
                        }
                    }
                }
            }
        });
    }

    /**
     * One status request of the view's count: answered by onGatewayRequestDone or onRequestFailed.
     */
    public void loadHomeStatus(int userId, Home home) {
        // Without a gateway the request is answered at once with id 0, so the view's count still
        // completes.
        if (home == null || home.getGateway() == null) {
            view.onGatewayRequestDone(0);
            return;
        }
        int gatewayId = home.getGateway().getGateway_id();
        GatewayApi.getGatewayData(userId, gatewayId, new JsonResultCallback() {
            @Override
            public void onError(int code, boolean flag) {
                view.onRequestFailed(code, flag);
            }

            @Override
            public void onOk(String response) {
                Gateway fresh = gson.fromJson(response, Gateway.class);
                // The home's gateway is read again when the answer arrives. keepBoilers must run
                // before merge so that the boiler list merge copies holds the cached Boiler
                // objects.
                if (fresh != null && home.getGateway() != null) {
                    keepBoilers(fresh, home.getGateway());
                    merge(fresh, home.getGateway());
                }
                // Called even when the answer could not be parsed, so each request still ends the
                // count once.
                view.onGatewayRequestDone(gatewayId);
            }
        });
    }

    /**
     * Shared by loadHomes, loadBoilers and refreshGateway. The gateway is looked up by id when the
     * answer arrives, and an answer for a gateway no longer cached is dropped without calling the
     * view.
     */
    private void loadGateway(int userId, int gatewayId, boolean boilersOnly) {
        GatewayApi.getGatewayData(userId, gatewayId, new JsonResultCallback() {
            @Override
            public void onError(int code, boolean flag) {
                view.onGatewayError(code, flag);
            }

            @Override
            public void onOk(String response) {
                Gateway fresh = gson.fromJson(response, Gateway.class);
                Gateway gateway = findGateway(gatewayId);
                if (fresh == null || gateway == null) {
                    return;
                }
                keepBoilers(fresh, gateway);
                // With boilersOnly only the boiler list is replaced; every other gateway field
                // keeps its cached value.
                if (boilersOnly) {
                    if (fresh.getBoilers() != null) {
                        gateway.setBoilers(fresh.getBoilers());
                    }
                } else {
                    merge(fresh, gateway);
                }
                // The view gets the gateway's tri-part boiler data from ext, or null when ext or
                // its boiler is missing.
                view.onBoilerFaultChanged(gateway.getExt() != null && gateway.getExt().getBoiler() != null ? gateway.getExt().getBoiler().getTriPartBoiler() : null);
            }
        });
    }

    /** Boilers of a gateway whose state came without them (project 42). */
    public void loadBoilers(int userId, int gatewayId) {
        loadGateway(userId, gatewayId, true);
    }

    public void refreshGateway(int userId, int gatewayId) {
        loadGateway(userId, gatewayId, false);
    }

    public void refreshBoiler(int userId, int gatewayId, int boilerId) {
        BoilerApi.getData(userId, gatewayId, boilerId, new JsonResultCallback() {
            @Override
            public void onError(int code, boolean flag) {
                view.onGatewayError(code, flag);
            }

            @Override
            public void onOk(String response) {
                Boiler fresh = gson.fromJson(response, Boiler.class);
                Gateway gateway = findGateway(gatewayId);
                if (fresh == null || gateway == null || gateway.getBoilers() == null) {
                    return;
                }
                // Every cached boiler with that id gets the answer merged in place, so pages
                // holding those objects see the new values.
                for (Boiler boiler : gateway.getBoilers()) {
                    if (boiler.getBoiler_id() == boilerId) {
                        merge(fresh, boiler);
                    }
                }
                // The view is called with three zeros once the merge is done.
                view.onTimeRangeChanged(0, 0, 0);
            }
        });
    }

    public void loadOutdoorTemp(int userId, Home home, String regionId, String countryCode) {
        if (home == null || home.getGateway() == null) {
            return;
        }
        // Errors are ignored and the cached temperature stays.
        GatewayApi.getOutdoorTemp(userId, home.getGateway().getGateway_id(), regionId, countryCode, new JsonResultCallback() {
            @Override
            public void onError(int code, boolean flag) {
            }

            @Override
            public void onOk(String response) {
                OutdoorTemp temp = gson.fromJson(response, OutdoorTemp.class);
                if (temp != null && home.getGateway() != null) {
                    home.getGateway().setOutdoorTemp(temp);
                    // The view redraws only if the answered home is still the one it shows,
                    // compared by identity.
                    if (view.getHome() == home) {
                        view.refreshOutdoorTemp();
                    }
                }
            }
        });
    }

    /** Customer-service URL: the latest "manual" of the given product code. */
    public void logEvent(int userId, String productCode) {
        // Errors go to view.onRequestDone with the code and flag; a null answer leaves the view
        // uncalled.
        ProductApi.getLatestManual(userId, productCode, new JsonResultCallback() {
            @Override
            public void onError(int code, boolean flag) {
                view.onRequestDone(code, flag);
            }

            @Override
            public void onOk(String response) {
                Instruction instruction = gson.fromJson(response, Instruction.class);
                if (instruction != null) {
                    view.onUrlReceived(instruction.getInstruction_url());
                }
            }
        });
    }

    /** A failure only leaves the banner hidden. */
    public void loadAdList(int userId, int gatewayId) {
        AdvertisingApi.getAdList(userId, gatewayId, language, new JsonResultCallback() {
            @Override
            public void onError(int code, boolean flag) {
            }

            @Override
            public void onOk(String response) {
                // A null answer becomes an empty list, so the view always gets a list.
                List<AdImage> ads = gson.fromJson(response, new TypeToken<List<AdImage>>() {}.getType());
                view.onAdListLoaded(ads == null ? new ArrayList<>() : ads);
            }
        });
    }

    public void reportAdClick(int userId, int adId) {
        // Neither outcome reaches the view.
        AdvertisingApi.addAdClick(userId, adId, new JsonResultCallback() {
            @Override
            public void onError(int code, boolean flag) {
            }

            @Override
            public void onOk(String response) {
            }
        });
    }

    public void reportAdDisplayTime(int userId, int adId, int displayTimeSpend, int detailTimeSpend) {
        AdvertisingApi.addTimeSpend(userId, adId, displayTimeSpend, detailTimeSpend, new JsonResultCallback() {
            @Override
            public void onError(int code, boolean flag) {
                view.onAddAdDisplayTimeSpendFailed(code, flag);
            }

            @Override
            public void onOk(String response) {
                view.onAddAdDisplayTimeSpendSuccess();
            }
        });
    }

    /** Opens the live-update socket of every gateway of the user's homes (once each). */
    public void startPolling() {
        // Set before the user check, so homes added later by loadHomes still get sockets even when
        // no user is loaded now.
        polling = true;
        User user = MainApplication.getInstance().getUser();
        if (user == null || user.getHomeList() == null) {
            return;
        }
        for (Home home : user.getHomeList()) {
            if (home.getGateway() != null) {
                connect(user.getId(), home.getGateway().getGateway_id());
            }
        }
    }

    private void connect(int userId, int gatewayId) {
        // Opens a socket only while polling and only once per gateway id, using the token from the
        // current request headers. The new listener applies this gateway's pushes.
        if (polling && !sockets.containsKey(gatewayId)) {
            sockets.put(gatewayId, WebSocketApi.connect(userId, gatewayId, ConstParameter.getHeader().get("token"), new GatewaySocketListener(gatewayId)));
        }
    }
}
