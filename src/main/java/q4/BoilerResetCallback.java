package q4;

/** Result of a boiler reset command. */
public interface BoilerResetCallback {
    void onResetAlready();

    void onResetFailed(int errorCode, boolean flag);
}
