/*
 * Sends the owner's answers to requests to join a home and keeps the request list on the shared
 * Gateway object in step with the server. getApplyList replaces the gateway's list with the
 * server's copy. handleApply and updateApplyStatus change entries in that list through setStatus,
 * so they only find anything once a list has been loaded. Successes go to the SubUserView and
 * failures to the ErrorView.
 */
package w4;

import com.calvetor.api.biz.GatewayApi;
import com.calvetor.model.Apply;
import com.calvetor.model.Gateway;
import com.calvetor.model.util.json.GsonBuilderUtil;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import presenter.JsonResultCallback;
import q4.ErrorView;
import q4.SubUserView;

/**
 * Join-home requests of one gateway: list, accept / refuse. The list is kept on the gateway.
 */
public class ApplyPresenter {
    private final SubUserView view;
    private final ErrorView errorView;
    private final Gateway gateway;

    public ApplyPresenter(SubUserView view, ErrorView errorView, Gateway gateway) {
        this.view = view;
        this.errorView = errorView;
        this.gateway = gateway;
    }

    public void getApplyList(int userId, int gatewayId) {
        GatewayApi.getApplyList(userId, gatewayId, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                // A JSON null body parses to null; the gateway then keeps its previous list, but
                // the view is still told of success.
                List<Apply> applies = GsonBuilderUtil.create().fromJson(json, new TypeToken<List<Apply>>() {}.getType());
                if (applies != null) {
                    gateway.setApplies(applies);
                }
                view.onGetAppliesSuccess();
            }

            @Override
            public void onError(int code, boolean flag) {
                errorView.onGetAppliesError(code, flag);
            }
        });
    }

    /** applyId is the id of the applying user. */
    public void handleApply(int userId, int gatewayId, int applyId, boolean agree) {
        GatewayApi.agreeJoinHome(userId, gatewayId, applyId, agree, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                // The local entry is marked only after the server accepts the answer. If no loaded
                // entry has this id, nothing changes locally and the view is still told of
                // success.
                setStatus(applyId, agree ? Apply.CONSENT : Apply.REFUSE);
                view.onHandleApplySuccess();
            }

            @Override
            public void onError(int code, boolean flag) {
                errorView.onHandleApplyError(code, flag);
            }
        });
    }

    /** Changes the shown status of a request (no server call). */
    public void updateApplyStatus(int applyId, int status) {
        if (setStatus(applyId, status)) {
            view.onUpdateApplySuccess();
        } else {
            // Code 0 with flag false is how this path reports that no loaded request has this id,
            // or that no list is loaded.
            errorView.onUpdateApplyError(0, false);
        }
    }

    private boolean setStatus(int applyId, int status) {
        if (gateway.getApplies() == null) {
            return false;
        }
        boolean found = false;
        // Every entry with a matching id is updated, not just the first. The result is false when
        // the list is null or holds no match.
        for (Apply apply : gateway.getApplies()) {
            if (apply.getId() == applyId) {
                apply.setApplyStatus(status);
                found = true;
            }
        }
        return found;
    }
}
