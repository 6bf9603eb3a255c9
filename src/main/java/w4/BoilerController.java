/*
 * Sends boiler commands through BoilerApi and routes each outcome to its own success or error
 * method of Callback, so a screen can tell which control's request failed. Only the heating target
 * temperature is also written into the Boiler model, and only after the server accepts it. The
 * other commands change no local state.
 */
package w4;

import com.calvetor.api.biz.BoilerApi;
import com.calvetor.model.Boiler;

import presenter.JsonResultCallback;
import q4.BoilerResetCallback;

/**
 * Boiler commands of the boiler settings screens: boiler on/off, heating (season) on/off,
 * automatic temperature control, heating target temperature and reset. The screens show the
 * requested state at once and hear the result through Callback.
 */
public class BoilerController {

    /** What a boiler settings screen hears back; one success / error pair per command. */
    public interface Callback extends BoilerResetCallback {
        /** boiler on/off (setSwitchCtrl) */
        void onSwitchSuccess();

        /**
         * Each error method receives the code and flag exactly as JsonResultCallback delivered
         * them.
         */
        void onSwitchError(int code, boolean flag);

        /** heating on/off (setSeasonCtrl) */
        void onHeatingSuccess();

        void onHeatingError(int code, boolean flag);

        /** automatic temperature control (setAutoCtrl) */
        void onAutoCtrlSuccess();

        void onAutoCtrlError(int code, boolean flag);

        /** heating target temperature (setHeatingTrgTemp) */
        void onBoilerSuccess();

        void onBoilerError(int code, boolean flag);
    }

    /**
     * Every pending request callback holds the screen until that request completes.
     */
    private final Callback view;
    /**
     * May be null; then setHeatingTrgTemp still reports success but stores nothing.
     */
    private final Boiler boiler;

    public BoilerController(Callback view, Boiler boiler) {
        this.view = view;
        this.boiler = boiler;
    }

    /**
     * The state is sent as given. Nothing here reverts the state the screen has already shown, so
     * after onSwitchError any undoing is up to the screen.
     */
    public void setSwitchCtrl(int userId, int gatewayId, int boilerId, boolean on) {
        BoilerApi.setSwitchCtrl(userId, gatewayId, boilerId, on, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                view.onSwitchSuccess();
            }

            @Override
            public void onError(int code, boolean flag) {
                view.onSwitchError(code, flag);
            }
        });
    }

    public void setSeasonCtrl(int userId, int gatewayId, int boilerId, boolean on) {
        BoilerApi.setSeasonCtrl(userId, gatewayId, boilerId, on, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                view.onHeatingSuccess();
            }

            @Override
            public void onError(int code, boolean flag) {
                view.onHeatingError(code, flag);
            }
        });
    }

    public void setAutoCtrl(int userId, int gatewayId, int boilerId, boolean on) {
        BoilerApi.setAutoCtrl(userId, gatewayId, boilerId, on, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                view.onAutoCtrlSuccess();
            }

            @Override
            public void onError(int code, boolean flag) {
                view.onAutoCtrlError(code, flag);
            }
        });
    }

    public void setHeatingTrgTemp(int userId, int gatewayId, int boilerId, int temp) {
        BoilerApi.setHeatingTrgTemp(userId, gatewayId, boilerId, temp, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                // The id check keeps a request for another boiler from overwriting this model. For
                // example, boilerId 7 against a model holding boiler 5 leaves its temperature
                // unchanged, yet the screen still hears onBoilerSuccess.
                if (boiler != null && boiler.getBoiler_id() == boilerId) {
                    boiler.setHeating_trg_temp(temp);
                }
                view.onBoilerSuccess();
            }

            @Override
            public void onError(int code, boolean flag) {
                view.onBoilerError(code, flag);
            }
        });
    }

    /**
     * Reset results use the methods Callback inherits from BoilerResetCallback rather than a pair
     * declared here.
     */
    public void resetBoiler(int userId, int gatewayId, int boilerId) {
        BoilerApi.resetBoiler(userId, gatewayId, boilerId, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                view.onResetAlready();
            }

            @Override
            public void onError(int code, boolean flag) {
                view.onResetFailed(code, flag);
            }
        });
    }
}
