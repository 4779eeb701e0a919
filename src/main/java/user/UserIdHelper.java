package user;

/**
 * Builds the user id the community page is opened with, from the Firebase uid and the app's
 * package name.
 */
public class UserIdHelper {
    public static final UserIdHelper helper = new UserIdHelper();

    public String buildUserId(String firebaseUid, String packageName) {
        return firebaseUid + "_" + packageName;
    }
}
