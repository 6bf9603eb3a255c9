package q4;

/** Result of binding a scanned gateway. */
public interface BindResultCallback {
    /** Bound; homeIndex is the new home's index in the refreshed home list. */
    void onBindSuccess(int homeIndex);

    /** The request itself failed (network or server error). */
    void onBindError(int errorCode, boolean flag);

    /** The server refused the binding; body is the server's message_info text (500021: JSON {user_id, gateway_id, nickname}). */
    void onBindFailed(int errorCode, String body, boolean flag);
}
