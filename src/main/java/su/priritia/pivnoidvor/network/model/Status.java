/*
 * Two-value status that DataResponse reads from its raw status string.
 */
package su.priritia.pivnoidvor.network.model;

import android.util.Log;

public enum Status {
    OK, ERROR;

    /**
     * Upper-cased before valueOf, so "ok" gives OK; null, and unknown text after a logged warning,
     * give ERROR.
     */
    public static Status from(String value) {
        if (value == null) return ERROR;
        try {
            return valueOf(value.toUpperCase());
        } catch (IllegalArgumentException e) {
            Log.w(Status.class.toString(), "from: ".concat(value), e);
        }
        return ERROR;
    }
}
