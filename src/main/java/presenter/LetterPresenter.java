/*
 * Fetches the user's usage statistics for the farewell letter and sends the account-deletion
 * request through UserApi. Results go to LetterActivity.
 */
package presenter;

import com.calvetor.api.biz.UserApi;
import com.calvetor.ciaowarm.activity.settings.LetterActivity;
import com.calvetor.model.CloseUserUseStatistics;
import com.calvetor.model.util.json.GsonBuilderUtil;

/**
 * Usage statistics for the farewell letter and the request that closes the account.
 */
public class LetterPresenter {
    /** Project id sent with the statistics request (the one the auth-code request uses). */
    private static final int PROJECT_ID = 26;

    private final LetterActivity view;

    public LetterPresenter(LetterActivity view) {
        this.view = view;
    }

    public void loadStatistics(int userId) {
        UserApi.getUseStatistics(userId, PROJECT_ID, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                // Unlike the list loaders, this parse has no try. An empty answer makes Gson
                // return null, and then nothing is shown and no error is reported.
                CloseUserUseStatistics statistics = GsonBuilderUtil.create().fromJson(json, CloseUserUseStatistics.class);
                if (statistics != null) {
                    view.showLetterContent(statistics);
                }
            }

            @Override
            public void onError(int code, boolean fromServer) {
                // The flag is true when the request failed before reaching the server, as
                // JsonResultCallback sets it.
                view.onErrorResult(code, fromServer);
            }
        });
    }

    public void requestClose(int userId) {
        UserApi.deleteAccount(userId, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                // The answer body is ignored, and any success reply counts as a closed account.
                view.onAccountClosed();
            }

            @Override
            public void onError(int code, boolean fromServer) {
                view.onCloseError(code, fromServer);
            }
        });
    }
}
