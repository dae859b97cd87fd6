/*
 * A callback that receives an HttpRequest through handleResponse.
 */
package unnamed;

public interface RequestListener {
    void handleResponse(HttpRequest request);
}
