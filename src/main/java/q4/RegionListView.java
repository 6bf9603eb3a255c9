package q4;

/** Screen told when the user's current home changed (new home id) or a request failed. */
public interface RegionListView {
    void onHomeChanged(int homeId);

    void onRequestError(int errorCode, boolean flag);
}
