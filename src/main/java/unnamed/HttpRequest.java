package unnamed;

/**
 * One request to the server: its type, parameters and listener, and the response code and result
 * the agent fills in.
 */
public final class HttpRequest extends Message {

    private final RequestListener listener;
    private int responseCode;
    private Object result;
    private Object payload;
    // Set by request 336; the listener of a cancelled request is not called.
    boolean cancelled;

    public HttpRequest(int type, RequestListener listener) {
        super(type);
        this.listener = listener;
    }

    /**
     * Same as put: a null value removes the parameter.
     */
    public final void addParam(String key, Object value) {
        put(key, value);
    }

    public final int getRequestType() {
        return type;
    }

    /**
     * The id is the request type, so requests of one type share it.
     */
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
        // Code and result are kept even when the request is cancelled or has no listener.
        responseCode = status;
        result = data;
        if (listener != null && !cancelled) {
            listener.handleResponse(this);
        }
    }
}
