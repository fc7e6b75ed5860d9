/*
 * Wraps a status string with a typed payload or an error text; each two-argument constructor sets
 * only one of them.
 */
package su.priritia.pivnoidvor.network.model;

public class DataResponse<T> {

    public String status;

    public T payload;
    public String error;

    public DataResponse() {

    }

    public DataResponse(String status, T payload) {
        this.status = status;
        this.payload = payload;
    }

    public DataResponse(String status, String error) {
        this.status = status;
        this.error = error;
    }

    /**
     * Parsed on every call via Status.from, so null or unknown text yields ERROR.
     */
    public Status getStatus() {
        return Status.from(status);
    }

    public T getPayload() {
        return payload;
    }

    public String getError() {
        return error;
    }
}
