package unnamed;

import java.util.Hashtable;

/**
 * One request to the server: its type, parameters and listener, and the response code and result
 * the agent fills in.
 */
public final class HttpRequest {

    private final int type;
    private final RequestListener listener;
    private final Hashtable params = new Hashtable();
    private int responseCode;
    private Object result;
    private Object payload;
    // Set by request 336; the listener of a cancelled request is not called.
    boolean cancelled;

    public HttpRequest(int type, RequestListener listener) {
        this.type = type;
        this.listener = listener;
    }

    // A null value removes the parameter.
    public final void put(String key, Object value) {
        if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
    }

    public final void setParam(String key, Object value) {
        put(key, value);
    }

    public final void addParam(String key, Object value) {
        put(key, value);
    }

    public final Object get(String key) {
        return params.get(key);
    }

    final Hashtable getParams() {
        return params;
    }

    public final int getType() {
        return type;
    }

    public final int getRequestType() {
        return type;
    }

    public final int getId() {
        return type;
    }

    public final int getResponseCode() {
        return responseCode;
    }

    public final Object getResult() {
        return result;
    }

    public final Object getPayload() {
        return payload;
    }

    public final void setPayload(Object payload) {
        this.payload = payload;
    }

    // Sets code and result and tells the listener at once.
    public final void fireStatus(int status, Object data) {
        responseCode = status;
        result = data;
        if (listener != null && !cancelled) {
            listener.handleResponse(this);
        }
    }
}
