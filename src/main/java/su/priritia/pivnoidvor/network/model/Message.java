/*
 * Error body whose getError prefers desc, then message, then the literal "error" when both are
 * null.
 */
package su.priritia.pivnoidvor.network.model;

import com.google.gson.annotations.SerializedName;

public class Message {

    public String desc;
    @SerializedName("Message")
    public String message;

    public String getError() {
        return desc == null
                ? (message == null ? "error" : message)
                : desc;
    }

}
