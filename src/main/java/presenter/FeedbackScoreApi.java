/*
 * Sends a score and comment for one feedback record through FeedbackApi. On success
 * FeedbackHistoryDetailActivity gets back the same score and content that were sent. On error it
 * gets the code and the network flag.
 */
package presenter;

import com.calvetor.api.biz.FeedbackApi;
import com.calvetor.ciaowarm.activity.settings.FeedbackHistoryDetailActivity;


/**
 * Sends the star rating (score = stars x 20) and comment of one feedback record.
 */
public class FeedbackScoreApi {
    private final FeedbackHistoryDetailActivity view;

    public FeedbackScoreApi(FeedbackHistoryDetailActivity view) {
        this.view = view;
    }

    public void scoreFeedback(int userId, int recordDetailsId, int score, String content) {
        FeedbackApi.scoreFeedback(userId, recordDetailsId, score, content, new JsonResultCallback() {
            @Override
            public void onOk(String json) {
                // The answer body is ignored, and the view gets the values passed in rather than
                // values from the server.
                view.onScoreSubmitted(score, content);
            }

            @Override
            public void onError(int code, boolean isTimeout) {
                view.onScoreFailed(code, isTimeout);
            }
        });
    }
}
