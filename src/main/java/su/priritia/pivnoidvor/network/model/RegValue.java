/*
 * Id and string value pair, serialized as Id and Value; the empty constructor lets Gson create
 * instances.
 */
package su.priritia.pivnoidvor.network.model;

import com.google.gson.annotations.SerializedName;

public class RegValue {

    @SerializedName("Id")
    public int id;

    @SerializedName("Value")
    public String value;

    public RegValue(int id, String value) {
        this.id = id;
        this.value = value;
    }

    public RegValue() {

    }
}
