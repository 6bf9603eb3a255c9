package q4;

/** Result of applying to join another user's home. */
public interface ApplyResultCallback {
    void onApplySuccess(int gatewayId);
}
