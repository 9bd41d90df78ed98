/* Stand-in for the app's backend (WeiLeService): an action's refusal, answered as
 * {"resultCode": code, "msg": message, "encryptCode": 0, "data": null}. */
package stub.backend;

public class ApiException extends Exception {

    private final int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
