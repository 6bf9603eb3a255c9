package push;

import com.calvetor.ciaowarm.MainApplication;
import com.heytap.msp.push.callback.ICallBackResultService;

/**
 * Result of the OPPO (Heytap) push registration: a successful register id is kept as the app's
 * push token, as the other vendors' callbacks do.
 */
public class OppoPushCallback implements ICallBackResultService {

    @Override
    public void onRegister(int responseCode, String registerID) {
        if (responseCode == 0 && registerID != null && MainApplication.getInstance() != null) {
            MainApplication.getInstance().pushToken = registerID;
        }
    }
}
