package push;

/**
 * Removes the user's push alias on logout. The app sets no alias with any vendor push SDK (no
 * setAlias anywhere), so there is nothing to unbind: the call is kept for the logout flow and
 * does nothing.
 */
public class PushAliasHelper {

    public static void removeAlias(int userId) {
        // no alias was set for userId with any vendor service
    }
}
