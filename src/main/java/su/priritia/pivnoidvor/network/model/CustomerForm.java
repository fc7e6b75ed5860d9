/*
 * One choice option with value, label text and selected flag, listed inside ProfileInfo.
 */
package su.priritia.pivnoidvor.network.model;

import com.google.gson.annotations.SerializedName;

public class CustomerForm {
    @SerializedName("Selected")
    public boolean selected;
    @SerializedName("Value")
    public String value;
    @SerializedName("Text")
    public String text;

}
