/* Stand-in for the app's backend (WeiLeService): the resultCode values the app's screens test for. */
package stub.backend;

public final class Codes {

    private Codes() {
    }

    /** Success. */
    public static final int OK = 0;
    /** Server error; the app toasts "msg". */
    public static final int SERVER_ERROR = 8000;
    /** Session unknown or expired: DataFetcherRunnable logs in again and retries (also 9006, 9012, 9021). */
    public static final int SESSION_INVALID = 9000;
    /** The action needs a signed-in user, but the session is a visitor's. */
    public static final int NOT_LOGGED_IN = 9002;
    /** Encrypted data could not be decrypted with the session key (the app logs in again). */
    public static final int AUTH_KEY_INVALID = 9006;
    /** No such user. */
    public static final int USER_NOT_FOUND = 9008;
    /** A verification code was sent a short while ago (RegistActivity: register_tip13). */
    public static final int CODE_ALREADY_SENT = 9009;
    /** Wrong or expired verification code. */
    public static final int CODE_WRONG = 9010;
    /** The phone number is registered already (RegistActivity: register_tip12). */
    public static final int PHONE_REGISTERED = 9011;
    /** Sending a verification code failed; the app shows "msg". */
    public static final int CODE_SEND_FAILED = 9013;
    /** Wrong password. */
    public static final int PASSWORD_WRONG = 9018;
    /** Any other refusal or an unknown act; the app toasts "msg". */
    public static final int FAILED = 9999;
}
