/* Stand-in for the app's backend (WeiLeService): one or more act= actions. An implementation gets
 * the parsed request and returns the reply built with Reply; it throws ApiException to refuse. */
package stub.backend;

import java.util.Map;

public interface Action {

    Map<String, Object> handle(Request request) throws ApiException;
}
